/*
 * Holds a selected county's id and name together with the name of its city as a plain value
 * object; all three are set through the constructor or the setters and printed by toString, and
 * none of them is checked, so any may be null.
 */
package com.sybelia.teacher_ai.activity.suppleInfo.eventBean;

public class SelectCountyEeventBean {
    private String County_id;
    private String City_name;
    private String County_name;

    public String getCounty_id() {
        return County_id;
    }

    public void setCounty_id(String county_id) {
        County_id = county_id;
    }

    public String getCity_name() {
        return City_name;
    }

    public void setCity_name(String city_name) {
        City_name = city_name;
    }

    public String getCounty_name() {
        return County_name;
    }

    public void setCounty_name(String county_name) {
        County_name = county_name;
    }

    /**
     * Arguments follow the field order: county id, city name, then county name; swapping the two
     * name strings still compiles because every parameter is a String.
     */
    public SelectCountyEeventBean(String county_id, String city_name, String county_name) {
        County_id = county_id;
        City_name = city_name;
        County_name = county_name;
    }

    @Override
    public String toString() {
        return "SelectCountyEeventBean{" +
                "County_id='" + County_id + '\'' +
                ", City_name='" + City_name + '\'' +
                ", County_name='" + County_name + '\'' +
                '}';
    }
}
