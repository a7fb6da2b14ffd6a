/*
 * Makes AiCameraActivity's capture lead to EditImagesActivity for handwriting removal, under the
 * title 去手写.
 */
package com.sybelia.model_hn.shijuan;

import com.sybelia.model_hn.activity.camera.AiCameraActivity;

/**
 * 去手写：拍照或从相册选图，交给 EditImagesActivity。
 */
public class CamearActivity_ShiJuan extends AiCameraActivity {

    @Override
    protected Class<?> editActivity() {
        return EditImagesActivity.class;
    }

    @Override
    protected String titleText() {
        return "去手写";
    }
}
