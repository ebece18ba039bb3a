/*
 * A live listing entry with a title, content, share address, article id and ali_url. It is keyed
 * by the string ID, which xUtils uses as its primary key; that value comes from the data rather
 * than from auto-increment. Every field is read-only here.
 */
package com.ralnoro.wlmq.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

public class LiveIndexItem {
    @Id
    @NoAutoIncrement
    private String ID;
    private String post_title;
    private String post_content;
    private String share_url;
    private String article_id;
    private String ali_url;

    public String getID() {
        return ID;
    }

    public String getPost_title() {
        return post_title;
    }

    public String getPost_content() {
        return post_content;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getArticle_id() {
        return article_id;
    }

    public String getAli_url() {
        return ali_url;
    }
}
