/*
 * Holds one county's school list as read-only values: the response string plus one record per
 * school with its name, numeric id and stage type.
 */
package com.sybelia.teacher_ai.bean.common;

import java.util.List;

/**
 * Reply of /unit/area/school_list/: the schools of one county.
 */
public class SchoolBean {
    private String response;
    private List<DataBean> data;

    public String getResponse() {
        return response;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String school_name;
        /**
         * An int here, while AreaBean keeps county_id as a String.
         */
        private int school_id;
        // 1 小学, 2 初中, other values both
        private int school_type;

        public String getSchool_name() {
            return school_name;
        }

        public int getSchool_id() {
            return school_id;
        }

        public int getSchool_type() {
            return school_type;
        }
    }
}
