package com.sybelia.teacher_ai.bean.common;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /unit/area/area_list/: the cities, each with its counties. The nested beans travel
 * between screens as Serializable extras.
 */
public class AreaBean {
    private String response;
    private String message;
    private List<CityBean> data;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public List<CityBean> getData() {
        return data;
    }

    public static class CityBean implements Serializable {
        private String city_name;
        private List<CountyBean> county_list;

        public String getCity_name() {
            return city_name;
        }

        public List<CountyBean> getCounty_list() {
            return county_list;
        }
    }

    public static class CountyBean implements Serializable {
        private String county_id;
        private String county_name;
        // The city the county belongs to, for the pick RightAdapter posts.
        private String city_name;

        public String getCounty_id() {
            return county_id;
        }

        public String getCounty_name() {
            return county_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }
    }
}
