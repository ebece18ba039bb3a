/*
 * Read-only record of seven strings: zhibo_id, ali_url, url, cart, con, pic and dat. There are
 * getters but no setters, so the values come only from whatever fills the fields directly.
 */
package com.ralnoro.wlmq.model;

public class PeopleVoice {
    private String zhibo_id;
    private String ali_url;
    private String url;
    private String cart;
    private String con;
    private String pic;
    private String dat;

    public String getZhibo_id() {
        return zhibo_id;
    }

    public String getAli_url() {
        return ali_url;
    }

    public String getUrl() {
        return url;
    }

    public String getCart() {
        return cart;
    }

    public String getCon() {
        return con;
    }

    public String getPic() {
        return pic;
    }

    public String getDat() {
        return dat;
    }
}
