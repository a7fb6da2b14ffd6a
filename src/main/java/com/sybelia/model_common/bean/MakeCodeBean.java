/*
 * Gson target for the class-share reply: a response status, a message and a list of share items.
 * Each item carries a type string alongside the fields for both uses: code_img for an image, and
 * url, title and content for a page. active_id is present for either kind.
 */
package com.sybelia.model_common.bean;

import java.util.List;

/**
 * Description:班级分享内容（/unit/region/teacher/share/link）：type 1 二维码图片，type 2 网页
 */
public class MakeCodeBean {
    private String response;
    private String message;
    private List<DataBean> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String type;
        private String active_id;
        private String code_img;
        private String url;
        private String content;
        private String title;

        public String getType() {
            return type;
        }

        public String getActive_id() {
            return active_id;
        }

        public String getCode_img() {
            return code_img;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }
    }
}
