package com.sybelia.teacher_ai.activity.password;

/**
 * Reply of /sms/get_img_code/: data is the URL of the captcha image.
 */
public class ImgYanzhengmaBean {
    private String data;

    public String getData() {
        return data;
    }
}
