/*
 * Groups test records by time: each DataBean pairs a time_name label with an int timestamp.
 */
package com.sybelia.model_lib.bean;

/**
 * 测试记录（按时间分组）
 */
public class TestRecordBean {

    public static class DataBean {
        private String time_name;
        private int timestamp;

        public String getTime_name() {
            return time_name;
        }

        public int getTimestamp() {
            return timestamp;
        }
    }
}
