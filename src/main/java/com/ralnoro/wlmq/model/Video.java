/*
 * Video entry that Gson maps from snake-case JSON keys to camel-case fields through
 * SerializedName. It is Serializable so that an ArrayList of them can travel inside an Intent
 * extra, as TikTok2Activity.start does. Every field is a String with a plain getter and setter.
 * This includes duration and hits, which look numeric but are kept as text and never parsed here.
 */
package com.ralnoro.wlmq.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Video implements Serializable {
    private String id;
    private String title;
    /**
     * Gson reads and writes this field under the JSON key picurl. The Java field name plays no
     * part in the JSON.
     */
    @SerializedName("picurl")
    private String picUrl;
    /**
     * HLS playlist address, read from the JSON key m3u8_fd.
     */
    @SerializedName("m3u8_fd")
    private String m3u8Fd;
    /**
     * The mp4 address: this is the one TikTok2Activity hands to its player.
     */
    @SerializedName("mp4_fd")
    private String mp4Fd;
    private String duration;
    private String hits;
    private String desc;
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("share_pic")
    private String sharePic;
    @SerializedName("share_des")
    private String shareDes;
    @SerializedName("link_url")
    private String linkUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getM3u8Fd() {
        return m3u8Fd;
    }

    public void setM3u8Fd(String m3u8Fd) {
        this.m3u8Fd = m3u8Fd;
    }

    public String getMp4Fd() {
        return mp4Fd;
    }

    public void setMp4Fd(String mp4Fd) {
        this.mp4Fd = mp4Fd;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSharePic() {
        return sharePic;
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    public String getShareDes() {
        return shareDes;
    }

    public void setShareDes(String shareDes) {
        this.shareDes = shareDes;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
