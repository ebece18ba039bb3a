/*
 * Generic response envelope: an error string plus a list of Data wrappers that carry T.
 */
package com.ralnoro.wlmq.model;

import java.util.List;

public class ResponseData<T> {
    private String error;
    private List<Data<T>> data;

    public String getError() {
        return error;
    }

    public List<Data<T>> getData() {
        return data;
    }
}
