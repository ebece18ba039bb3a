/*
 * Channel list, held under the field named cart.
 */
package com.ralnoro.wlmq.model;

import java.util.List;

public class NewsClassifys {
    private List<NewsClassify> cart;

    public List<NewsClassify> getCart() {
        return cart;
    }
}
