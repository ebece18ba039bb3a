package com.ralnoro.wlmq.model;

import java.util.List;

/**
 * User profile fields exposed through getters only, plus a cookie list that can be set but is
 * never read back by this class.
 */
public class User {
    private String user_id;
    private String user_head;
    private String display_name;
    private List<String> cookies;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_head() {
        return user_head;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setCookies(List<String> cookies) {
        this.cookies = cookies;
    }
}
