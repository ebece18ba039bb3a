package com.ralnoro.wlmq.model;

/**
 * Write-only pair of gzhid and sourcename: the class offers setters but no getters.
 */
public class Subscribe {
    private String gzhid;
    private String sourcename;

    public void setGzhid(String gzhid) {
        this.gzhid = gzhid;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }
}
