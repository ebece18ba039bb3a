/*
 * One picture of a set, with a title and a picture address; it is Serializable so it can go into
 * an Intent or Bundle.
 */
package com.ralnoro.wlmq.model;

import java.io.Serializable;

public class Atlas implements Serializable {
    private String title;
    private String picurl;

    public String getTitle() {
        return title;
    }

    public String getPicurl() {
        return picurl;
    }
}
