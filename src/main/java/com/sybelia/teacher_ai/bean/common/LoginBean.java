/*
 * Holds the login reply as read-only values: a response string and a list of records carrying
 * account id, user id and session token.
 */
package com.sybelia.teacher_ai.bean.common;

import java.util.List;

/**
 * Reply of /account/code/login/: the account, the user and the session token.
 */
public class LoginBean {
    private String response;
    private List<DataBean> data;

    public String getResponse() {
        return response;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Prints data through the list's own toString; DataBean does not override toString, so each
     * entry appears in Object's default form.
     */
    @Override
    public String toString() {
        return "LoginBean{response='" + response + "', data=" + data + '}';
    }

    public static class DataBean {
        private int account_id;
        private int user_id;
        private String tbkt_token;

        public int getAccount_id() {
            return account_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getTbkt_token() {
            return tbkt_token;
        }
    }
}
