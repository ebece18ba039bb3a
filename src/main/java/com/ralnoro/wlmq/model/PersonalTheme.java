/*
 * A theme colour id paired with a selected flag; the colour id is fixed at construction and only
 * the flag can change.
 */
package com.ralnoro.wlmq.model;

public class PersonalTheme {
    private String colorId;
    private boolean select;

    public PersonalTheme(String colorId, boolean select) {
        this.colorId = colorId;
        this.select = select;
    }

    public String getColorId() {
        return colorId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
