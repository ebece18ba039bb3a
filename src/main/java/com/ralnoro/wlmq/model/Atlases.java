/*
 * Holds a list of Atlas pictures under the field data.
 */
package com.ralnoro.wlmq.model;

import java.util.List;

public class Atlases {
    private List<Atlas> data;

    public List<Atlas> getData() {
        return data;
    }
}
