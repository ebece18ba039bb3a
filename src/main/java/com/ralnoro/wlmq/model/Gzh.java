/*
 * A subscription source with a name and an id. The id is the xUtils primary key and is supplied by
 * the data, not auto-incremented.
 */
package com.ralnoro.wlmq.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

public class Gzh {
    @Id
    @NoAutoIncrement
    private String gzhid;
    private String sourcename;

    public String getGzhid() {
        return gzhid;
    }

    public String getSourcename() {
        return sourcename;
    }
}
