/*
 * Links a collection id to a user id; the no-argument constructor leaves every field unset, with
 * id at 0.
 */
package com.ralnoro.wlmq.model;

public class Collection {
    private int id;
    private String collectionid;
    private String userid;

    public Collection() {
    }

    public Collection(String collectionid, String userid) {
        this.collectionid = collectionid;
        this.userid = userid;
    }
}
