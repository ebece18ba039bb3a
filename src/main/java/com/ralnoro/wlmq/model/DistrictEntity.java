/*
 * One district, holding only its area name; it is Serializable so it can be put into an Intent or
 * Bundle.
 */
package com.ralnoro.wlmq.model;

import java.io.Serializable;

public class DistrictEntity implements Serializable {
    private String area;

    public String getArea() {
        return area;
    }
}
