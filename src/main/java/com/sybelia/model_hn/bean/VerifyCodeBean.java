package com.sybelia.model_hn.bean;

/** Answer of /sms/verify_code/: response "ok" when the code is right. */
public class VerifyCodeBean {
    private String response;
    private String message;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
