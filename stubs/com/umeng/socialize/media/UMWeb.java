// Stand-in for the Umeng Share SDK (com.umeng.socialize), which no registry serves: a web page to share.
package com.umeng.socialize.media;

public class UMWeb {
    private final String mUrl;
    private String mTitle;
    private String mDescription;
    private UMImage mThumb;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setThumb(UMImage thumb) {
        // The thumbnail is kept but is not part of the shared text.
        mThumb = thumb;
    }

    // 分享时发出的文字: 标题、描述、链接, 各占一行
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{mTitle, mDescription, mUrl}) {
            if (part != null) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        return text.toString();
    }
}
