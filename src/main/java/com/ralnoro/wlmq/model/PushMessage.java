/*
 * Read-only title and url of a pushed message; the class itself never sets them.
 */
package com.ralnoro.wlmq.model;

public class PushMessage {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
