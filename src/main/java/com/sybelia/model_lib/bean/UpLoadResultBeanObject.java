package com.sybelia.model_lib.bean;

import com.google.gson.Gson;

/** Reads an upload reply; file_url stays "" when it has none. */
public class UpLoadResultBeanObject {
    public static UpLoadResultBean getUpLoadResultBean(String json) {
        return new Gson().fromJson(json, UpLoadResultBean.class);
    }
}
