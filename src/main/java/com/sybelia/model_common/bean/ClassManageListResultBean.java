/*
 * Gson target for the class-list reply: a response status plus data holding school_list, where
 * each school has its name, id and a units list of classes. Field names match the JSON keys. There
 * are only getters, so instances are filled by deserialization; missing keys leave objects null
 * and ints 0.
 */
package com.sybelia.model_common.bean;

import java.util.List;

/**
 * Description:班级列表（/unit/region/class_list/），按学校分组
 */
public class ClassManageListResultBean {
    private String response;
    private DataBean data;

    public String getResponse() {
        return response;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<SchoolBean> school_list;

        public List<SchoolBean> getSchool_list() {
            return school_list;
        }
    }

    public static class SchoolBean {
        private String school_name;
        private int school_id;
        private List<ClassBean> units;

        public String getSchool_name() {
            return school_name;
        }

        public int getSchool_id() {
            return school_id;
        }

        public List<ClassBean> getUnits() {
            return units;
        }
    }

    public static class ClassBean {
        private String unit_name;
        private int sid;
        /**
         * Compared, as text, with the class id string that is passed between screens.
         */
        private int unit_class_id;
        private int grade_id;
        //班级学生人数
        private int stu_num;

        public String getUnit_name() {
            return unit_name;
        }

        public int getSid() {
            return sid;
        }

        public int getUnit_class_id() {
            return unit_class_id;
        }

        public int getGrade_id() {
            return grade_id;
        }

        public int getStu_num() {
            return stu_num;
        }
    }
}
