/*
 * Lists a teacher's classes: each UnitsBean gives a unit_name and its int unit_class_id, the same
 * pair UserResultBean's UnitsBean carries.
 */
package com.sybelia.model_lib.bean;

/**
 * 教师所带班级列表
 */
public class UnitClassBean {

    public static class DataBean {
        public static class UnitsBean {
            private String unit_name;
            private int unit_class_id;

            public String getUnit_name() {
                return unit_name;
            }

            public int getUnit_class_id() {
                return unit_class_id;
            }
        }
    }
}
