/*
 * Gson target for the user-lookup reply: a status plus a list of users. Only DataBean is
 * Serializable, which lets the list travel as an intent extra to the student-selection screen.
 */
package com.sybelia.model_common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description:按手机号查到的用户（/user/list/）
 */
public class RoleBean {
    private String response;
    private List<DataBean> data;

    public String getResponse() {
        return response;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String user_id;
        private String real_name;
        private String phone;

        public String getUser_id() {
            return user_id;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getPhone() {
            return phone;
        }
    }
}
