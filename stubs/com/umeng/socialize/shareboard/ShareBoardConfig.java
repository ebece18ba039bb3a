// Stand-in for the Umeng Share SDK (com.umeng.socialize), which no registry serves: the share board's title and cancel texts.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    String titleText;
    String cancelButtonText;

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }
}
