/*
 * Result with an error string and a plain string data payload.
 */
package com.ralnoro.wlmq.model;

public class BaseData {
    private String error;
    private String data;

    public String getError() {
        return error;
    }

    public String getData() {
        return data;
    }
}
