/*
 * One invite record with a display name, a head image and dat, all read-only strings.
 */
package com.ralnoro.wlmq.model;

public class InviteRecord {
    private String display_name;
    private String user_head;
    private String dat;

    public String getDisplay_name() {
        return display_name;
    }

    public String getUser_head() {
        return user_head;
    }

    public String getDat() {
        return dat;
    }
}
