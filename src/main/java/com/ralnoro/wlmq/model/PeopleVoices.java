/*
 * PeopleVoice list under data, with an integer error code.
 */
package com.ralnoro.wlmq.model;

import java.util.List;

public class PeopleVoices {
    private int error;
    private List<PeopleVoice> data;

    public int getError() {
        return error;
    }

    public List<PeopleVoice> getData() {
        return data;
    }
}
