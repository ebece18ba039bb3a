/*
 * A font size label paired with a selected flag; the label is fixed at construction and only the
 * flag can change.
 */
package com.ralnoro.wlmq.model;

public class FontSize {
    private String fontSize;
    private boolean select;

    public FontSize(String fontSize, boolean select) {
        this.fontSize = fontSize;
        this.select = select;
    }

    public String getFontSize() {
        return fontSize;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
