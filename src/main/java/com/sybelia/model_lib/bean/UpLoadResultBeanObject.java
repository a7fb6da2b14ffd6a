package com.sybelia.model_lib.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

/** Reads an upload reply: file_url inside "data"; "" when the reply has none (a failed upload). */
public class UpLoadResultBeanObject {
    public static UpLoadResultBean getUpLoadResultBean(String json) {
        UpLoadResultBean bean = new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject().get("data"), UpLoadResultBean.class);
        return bean != null ? bean : new UpLoadResultBean();
    }
}
