/*
 * A news item kept as one flat record that covers article, picture-set, audio and video fields,
 * mostly strings with getters and only a few setters. It is Serializable so it can be passed
 * through an Intent, and Huodong extends it with a database key.
 */
package com.ralnoro.wlmq.model;

import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.List;

public class News implements Serializable {
    private String id;
    private String title;
    private String link;
    private String pic;
    private String pics;
    private String label;
    private String keys;
    private String ali_url;
    /**
     * A primitive boolean, so it is false unless it is set.
     */
    private boolean iscomment;
    private String share_url;
    private String share_title;
    private String share_pic;
    private String share_des;
    private String des;
    private String audio_url;
    private String laiyuan;
    private String dat;
    private String picurl;
    private String desc;
    private String m3u8_fd;
    private String mp4_fd;
    private String duration;
    private String hits;
    private String link_url;
    @Transient
    private List<Atlas> imgs;
    /**
     * category has a setter but no getter in this class.
     */
    private String category;
    private String type;
    /**
     * postion is spelled the same way in its getter and setter, so a rename must change all three.
     */
    private int postion;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPics() {
        return pics;
    }

    public String getLabel() {
        return label;
    }

    public String getKeys() {
        return keys;
    }

    public String getAli_url() {
        return ali_url;
    }

    public boolean isIscomment() {
        return iscomment;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public void setShare_pic(String share_pic) {
        this.share_pic = share_pic;
    }

    public String getShare_des() {
        return share_des;
    }

    public String getDes() {
        return des;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getLaiyuan() {
        return laiyuan;
    }

    public String getDat() {
        return dat;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getDesc() {
        return desc;
    }

    public String getM3u8_fd() {
        return m3u8_fd;
    }

    public String getMp4_fd() {
        return mp4_fd;
    }

    public String getDuration() {
        return duration;
    }

    public String getHits() {
        return hits;
    }

    public String getLink_url() {
        return link_url;
    }

    public List<Atlas> getImgs() {
        return imgs;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }
}
