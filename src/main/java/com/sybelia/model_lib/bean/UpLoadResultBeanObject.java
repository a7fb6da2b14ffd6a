package com.sybelia.model_lib.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads an upload reply: file_url at the top level, or inside "data" (an object or the first
 * element of an array). A reply without one gives file_url "".
 */
public class UpLoadResultBeanObject {
    public static UpLoadResultBean getUpLoadResultBean(String json) {
        UpLoadResultBean bean = new UpLoadResultBean();
        bean.file_url = "";
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonElement holder = root;
            if (!root.has("file_url") && root.has("data")) {
                holder = root.get("data");
                if (holder.isJsonArray() && holder.getAsJsonArray().size() > 0) {
                    holder = holder.getAsJsonArray().get(0);
                }
            }
            if (holder.isJsonObject()) {
                JsonElement url = holder.getAsJsonObject().get("file_url");
                if (url != null && !url.isJsonNull()) {
                    bean.file_url = url.getAsString();
                }
            }
        } catch (RuntimeException e) {
            // not JSON: file_url stays empty
        }
        return bean;
    }
}
