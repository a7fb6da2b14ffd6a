/*
 * Maps the version-check reply on top of ResultBean: data holds the update level, the new version
 * string, the title and content of the update text, and the package's download_url.
 */
package com.sybelia.model_lib.bean;

/** /system/version_check/: is_update 0 none, 1 optional, 2 forced. */
public class VersionResultBean extends ResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int is_update;
        private String new_version;
        private String title;
        private String content;
        /**
         * download_url is the kind of address DownloadManager.download takes; it names the saved
         * file after the text following the last slash.
         */
        private String download_url;

        public int getIs_update() {
            return is_update;
        }

        public String getNew_version() {
            return new_version;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getDownload_url() {
            return download_url;
        }
    }
}
