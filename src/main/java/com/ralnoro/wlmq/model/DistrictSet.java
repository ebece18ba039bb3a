/*
 * DistrictEntity list under data, with a string error value beside it.
 */
package com.ralnoro.wlmq.model;

import java.util.List;

public class DistrictSet {
    private String error;
    private List<DistrictEntity> data;

    public String getError() {
        return error;
    }

    public List<DistrictEntity> getData() {
        return data;
    }
}
