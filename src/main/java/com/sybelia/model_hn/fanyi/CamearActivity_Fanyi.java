/*
 * Makes AiCameraActivity's capture lead to EditImagesActivity_Fanyi, under the title 图片翻译.
 */
package com.sybelia.model_hn.fanyi;

import com.sybelia.model_hn.activity.camera.AiCameraActivity;

/**
 * 图片翻译：拍照或从相册选图，交给 EditImagesActivity_Fanyi。
 */
public class CamearActivity_Fanyi extends AiCameraActivity {

    @Override
    protected Class<?> editActivity() {
        return EditImagesActivity_Fanyi.class;
    }

    @Override
    protected String titleText() {
        return "图片翻译";
    }
}
