/*
 * Carries one city name as a plain value object, set through the constructor or the setter and
 * shown by toString; the name is not checked and may be null.
 */
package com.sybelia.teacher_ai.activity.suppleInfo.eventBean;

public class SelectCityEeventBean {
    private String City_name;

    public String getCity_name() {
        return City_name;
    }

    public void setCity_name(String city_name) {
        City_name = city_name;
    }

    @Override
    public String toString() {
        return "SelectCityEeventBean{" +
                "City_name='" + City_name + '\'' +
                '}';
    }

    public SelectCityEeventBean(String city_name) {
        City_name = city_name;
    }
}
