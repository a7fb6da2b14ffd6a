/*
 * Nested value types for one day's test records: each UserListBean holds one record's strings
 * (username, add_date, c_name, book_name, portrait), exposed through getters only, with no
 * setters.
 */
package com.sybelia.model_lib.bean;

/**
 * 某一天的测试记录（每个学生一条）
 */
public class CurrentDayRecordBean {

    public static class DataBean {
        public static class UserListBean {
            private String username;
            private String add_date;
            private String c_name;
            private String book_name;
            /**
             * portrait is an image address; Util.buildGlideUrl turns a null or empty one into no
             * image.
             */
            private String portrait;

            public String getUsername() {
                return username;
            }

            public String getAdd_date() {
                return add_date;
            }

            public String getC_name() {
                return c_name;
            }

            public String getBook_name() {
                return book_name;
            }

            public String getPortrait() {
                return portrait;
            }
        }
    }
}
