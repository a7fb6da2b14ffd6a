/*
 * Maps the profile reply on top of the ResultBean envelope. data describes the signed-in user
 * (platform_id, real_name, phone, portrait, sid, user_type), a set of int switches in
 * platform_config, and the user's units. DataBean and both of its nested types implement
 * Serializable, so the whole data object can be written with Java serialization, for example as an
 * Intent extra.
 */
package com.sybelia.model_lib.bean;

import java.io.Serializable;
import java.util.List;

/** /account/profile/: the signed-in teacher, the platform's switches and the teacher's classes. */
public class UserResultBean extends ResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Java serialization of DataBean also writes platform_config and every entry of units, so
     * those types must stay Serializable; if either stops being so, writing DataBean throws
     * NotSerializableException.
     */
    public static class DataBean implements Serializable {
        /**
         * platform_id is a String while sid is an int; the two are separate values.
         */
        private String platform_id;
        private String real_name;
        private String phone;
        private String portrait;
        private int sid;
        private int user_type;
        /**
         * is_show_gift is separate from platform_config.show_gift and from HomeSettingResultBean's
         * show_gift; this class does not combine them.
         */
        private int is_show_gift;
        private PlatformConfigBean platform_config;
        /**
         * Each unit carries its own sid, unit_name, unit_class_id and school_id.
         */
        private List<UnitsBean> units;

        public String getPlatform_id() {
            return platform_id;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getPhone() {
            return phone;
        }

        public String getPortrait() {
            return portrait;
        }

        public int getSid() {
            return sid;
        }

        public int getUser_type() {
            return user_type;
        }

        public int getIs_show_gift() {
            return is_show_gift;
        }

        public PlatformConfigBean getPlatform_config() {
            return platform_config;
        }

        public List<UnitsBean> getUnits() {
            return units;
        }

        /**
         * Every switch is an int, read as given; this class gives no value a meaning.
         */
        public static class PlatformConfigBean implements Serializable {
            private int show_gift;
            private int show_jxgt;
            private int show_unit;
            private int show_unit_open;
            private int show_unit_wm;

            public int getShow_gift() {
                return show_gift;
            }

            public int getShow_jxgt() {
                return show_jxgt;
            }

            public int getShow_unit() {
                return show_unit;
            }

            public int getShow_unit_open() {
                return show_unit_open;
            }

            public int getShow_unit_wm() {
                return show_unit_wm;
            }
        }

        public static class UnitsBean implements Serializable {
            private int sid;
            private String unit_name;
            private int unit_class_id;
            private int school_id;

            public int getSid() {
                return sid;
            }

            public String getUnit_name() {
                return unit_name;
            }

            public int getUnit_class_id() {
                return unit_class_id;
            }

            public int getSchool_id() {
                return school_id;
            }
        }
    }
}
