/*
 * Generic wrapper that holds one list of T under the field list.
 */
package com.ralnoro.wlmq.model;

import java.util.List;

public class Data<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
