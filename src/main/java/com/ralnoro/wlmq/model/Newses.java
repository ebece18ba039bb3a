/*
 * A group of Huodong items, together with the group's type and its more, timg, turl and tname
 * header values.
 */
package com.ralnoro.wlmq.model;

import java.util.List;

public class Newses {
    private String type;
    private String more;
    private String timg;
    private String turl;
    private String tname;
    private List<Huodong> list;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    // 既作 List<Huodong> 也作 List<News> 使用
    @SuppressWarnings("unchecked")
    public <T extends News> List<T> getList() {
        // Returns the stored list itself, with an unchecked cast to the caller's T; the elements
        // stay Huodong at runtime, so only Huodong may be added through any typed view of this
        // list.
        return (List<T>) list;
    }

    public void setList(List<Huodong> list) {
        this.list = list;
    }
}
