/*
 * Makes AiCameraActivity's capture lead to EditImagesActivity_Tiqu for text extraction, under the
 * title 提取文字.
 */
package com.sybelia.model_hn.tiqu;

import com.sybelia.model_hn.activity.camera.AiCameraActivity;

/**
 * 提取文字：拍照或从相册选图，交给 EditImagesActivity_Tiqu。
 */
public class CamearActivity_Tiqu extends AiCameraActivity {

    @Override
    protected Class<?> editActivity() {
        return EditImagesActivity_Tiqu.class;
    }

    @Override
    protected String titleText() {
        return "提取文字";
    }
}
