/*
 * Mutable bean grouping what a share needs: a link, title, image and description. Each is a plain
 * String with a getter and setter, and nothing here validates or derives them.
 */
package com.ralnoro.wlmq.model;

public class Share {
    private String sharelink;
    private String shareTitle;
    private String shareImage;
    private String shareDes;

    public String getSharelink() {
        return sharelink;
    }

    public void setSharelink(String sharelink) {
        this.sharelink = sharelink;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getShareDes() {
        return shareDes;
    }

    public void setShareDes(String shareDes) {
        this.shareDes = shareDes;
    }
}
