package com.sybelia.teacher_ai.activity.suppleInfo.fragment;

/**
 * What the grade/class sheet hands its host: grade 1-9, class number, stage (1 小学, 2 初中).
 */
public class DialogBean {
    private int grade_id;
    private int class_id;
    private int deptId;

    public int getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }
}
