/*
 * A News item with its own integer database key hid, plus more, timg, turl and tname, the same
 * four header values that Newses carries. Newses stores its list as Huodong items, so every entry
 * of a group has this shape.
 */
package com.ralnoro.wlmq.model;

import com.lidroid.xutils.db.annotation.Id;

public class Huodong extends News {
    @Id
    private int hid;
    private String more;
    private String timg;
    private String turl;
    private String tname;

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public String getTimg() {
        return timg;
    }

    public void setTimg(String timg) {
        this.timg = timg;
    }

    public String getTurl() {
        return turl;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }
}
