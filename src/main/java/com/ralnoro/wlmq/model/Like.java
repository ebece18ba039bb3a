/*
 * Stores one liked item id; the int id stays 0 when unset.
 */
package com.ralnoro.wlmq.model;

public class Like {
    private int id;
    private String likeId;

    public Like() {
    }

    public Like(String likeId) {
        this.likeId = likeId;
    }
}
