/*
 * List of InviteRecord entries under data, with a string error value.
 */
package com.ralnoro.wlmq.model;

import java.util.List;

public class InviteRecordSet {
    private String error;
    private List<InviteRecord> data;

    public String getError() {
        return error;
    }

    public List<InviteRecord> getData() {
        return data;
    }
}
