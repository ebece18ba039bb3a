/*
 * LiveIndexItem list under data, with a string error value.
 */
package com.ralnoro.wlmq.model;

import java.util.List;

public class LiveIndexNew {
    private String error;
    private List<LiveIndexItem> data;

    public String getError() {
        return error;
    }

    public List<LiveIndexItem> getData() {
        return data;
    }
}
