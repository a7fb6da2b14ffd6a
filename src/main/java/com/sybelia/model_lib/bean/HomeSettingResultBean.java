/*
 * Maps the home-settings reply on top of the ResultBean envelope. data carries a gift flag,
 * whether to show a pop-up and its image and link, the banner entries, and lists of task counts by
 * unit name.
 */
package com.sybelia.model_lib.bean;

import java.util.List;

/** /system/home_extra/: gift switch, the pop-up activity, banners and task counts per class. */
public class HomeSettingResultBean extends ResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * show_gift is an int flag while modal_show is a boolean, so one is read with getShow_gift
         * and the other with isModal_show.
         */
        private int show_gift;
        private boolean modal_show;
        private ModalBean modal;
        /**
         * Banners reuse ModalBean, so each banner is only an image address and a link address.
         */
        private List<ModalBean> banners;
        private List<ClassNumBean> task_num_new;

        public int getShow_gift() {
            return show_gift;
        }

        public boolean isModal_show() {
            return modal_show;
        }

        public ModalBean getModal() {
            return modal;
        }

        public List<ModalBean> getBanners() {
            return banners;
        }

        public List<ClassNumBean> getTask_num_new() {
            return task_num_new;
        }
    }

    public static class ModalBean {
        private String image_url;
        private String link_url;

        public String getImage_url() {
            return image_url;
        }

        public String getLink_url() {
            return link_url;
        }
    }

    public static class ClassNumBean {
        /**
         * Inside ClassNumBean the name DataBean means the nested ClassNumBean.DataBean (unit_name,
         * task_count), which shadows the reply's outer DataBean of the same name.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String unit_name;
            private int task_count;

            public String getUnit_name() {
                return unit_name;
            }

            public int getTask_count() {
                return task_count;
            }
        }
    }
}
