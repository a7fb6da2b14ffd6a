package com.sybelia.model_hn.bean;

import java.util.Objects;

/** One of the teacher's classes as kept in the "unit_ids" preference (JSON list). */
public class CommitClassBean {
    private String unit_name;
    private int unit_class_id;

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setUnit_class_id(int unit_class_id) {
        this.unit_class_id = unit_class_id;
    }

    /** Same class: same name and id, so a class listed twice is kept once. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CommitClassBean)) {
            return false;
        }
        CommitClassBean other = (CommitClassBean) o;
        return Objects.equals(unit_name, other.unit_name) && unit_class_id == other.unit_class_id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(unit_name, unit_class_id);
    }
}
