package com.sybelia.model_lib.bean;

import java.io.Serializable;

/** The envelope of every reply: response "ok" or "fail", with a message. */
public class ResultBean implements Serializable {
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
