package com.sybelia.model_lib.bean;

/** An upload's reply: file_url is the stored path, relative to view_url. */
public class UpLoadResultBean {
    public String file_url = "";
}
