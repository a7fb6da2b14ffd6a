package com.sybelia.model_hn.bean;

/**
 * Reply of /new_tool/make/ type 3 (handwriting removal): data is the link of the result image.
 */
public class Ai_Img_Bean_1 {
    private String data;

    public String getData() {
        return data;
    }
}
