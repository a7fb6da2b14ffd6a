package com.sybelia.model_hn.bean;

/** Answer of /sms/verify_code/: response "ok" when the code is right. */
public class VerifyCodeBean {
    private String response;

    public String getResponse() {
        return response;
    }
}
