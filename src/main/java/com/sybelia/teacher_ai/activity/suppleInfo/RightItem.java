/*
 * Holds a single name string, set once in the constructor and read through getName.
 */
package com.sybelia.teacher_ai.activity.suppleInfo;

public class RightItem {
    private String name;

    public RightItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


}
