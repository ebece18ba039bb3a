/*
 * Audio entry read by ExoPlayerManager, which plays audio_url and labels it with title. Only the
 * ischeck flag can be written.
 */
package com.ralnoro.wlmq.model;

public class Voice {
    private String title;
    private String pic;
    private String link;
    private String audio_url;
    /**
     * Mutable selection flag; it is false until setIscheck is called.
     */
    private boolean ischeck;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getLink() {
        return link;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
