package com.sybelia.model_hn.bean;

/**
 * Reply of /new_tool/make/ type 5 (image translation).
 */
public class Ai_Img_Bean_1_fanyi {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int style; // 1中译英 2英译中
        private String file_url; // 翻译后的图片链接

        public int getStyle() {
            return style;
        }

        public String getFile_url() {
            return file_url;
        }
    }
}
