/*
 * A comment list with an integer error code, where most sets here use a string.
 */
package com.ralnoro.wlmq.model;

import java.util.List;

public class Comments {
    private int error;
    private List<Comment> data;

    public int getError() {
        return error;
    }

    public List<Comment> getData() {
        return data;
    }
}
