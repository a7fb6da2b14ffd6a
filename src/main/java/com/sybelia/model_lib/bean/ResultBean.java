package com.sybelia.model_lib.bean;

import java.io.Serializable;

/** The envelope of every reply: response "ok" or "fail", with a message. */
public class ResultBean implements Serializable {
    private String response;
    private String message;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
