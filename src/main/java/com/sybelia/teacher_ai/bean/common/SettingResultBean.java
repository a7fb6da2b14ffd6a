/*
 * Holds the configuration reply as a two-level tree: data carries an upload key, a QR host, a kefu
 * string and a domain record, and the domain record carries one host string per service. Every
 * value is a raw string behind a getter, and nothing here checks or normalises a host.
 */
package com.sybelia.teacher_ai.bean.common;

/**
 * Reply of /system/config/: the service hosts WelcomeActivity stores in preferences.
 */
public class SettingResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Stays null when nothing fills it, so a caller reading a host through getDomain() has to
         * allow for that.
         */
        private DomainBean domain;
        private String upload_key;
        private String qr_domain;
        private String kefu;

        public DomainBean getDomain() {
            return domain;
        }

        public String getUpload_key() {
            return upload_key;
        }

        public String getQr_domain() {
            return qr_domain;
        }

        public String getKefu() {
            return kefu;
        }
    }

    public static class DomainBean {
        private String base;
        private String view_url;
        private String ai;
        private String task;
        private String task_vue;
        private String upload;
        private String wap_url;

        public String getBase() {
            return base;
        }

        public String getView_url() {
            return view_url;
        }

        public String getAi() {
            return ai;
        }

        public String getTask() {
            return task;
        }

        public String getTask_vue() {
            return task_vue;
        }

        public String getUpload() {
            return upload;
        }

        public String getWap_url() {
            return wap_url;
        }
    }
}
