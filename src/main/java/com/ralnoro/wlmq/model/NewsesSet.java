/*
 * List of Newses groups under data, with a string error value.
 */
package com.ralnoro.wlmq.model;

import java.util.List;

public class NewsesSet {
    private String error;
    private List<Newses> data;

    public String getError() {
        return error;
    }

    public List<Newses> getData() {
        return data;
    }
}
