/*
 * A news channel with its name cart, a show flag, subscription state, order and a last time value.
 */
package com.ralnoro.wlmq.model;

import java.util.Objects;

public class NewsClassify {
    private String id;
    private String cart;
    private String isshow;
    private boolean subscription;
    private int orderId;
    private long lastTime;

    public String getId() {
        return id;
    }

    public String getCart() {
        return cart;
    }

    public void setCart(String cart) {
        this.cart = cart;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash use id alone, so two channels with the same id match in lists and
        // sets whatever their name, order or subscription; two channels with a null id are equal
        // and both hash to 0.
        return o instanceof NewsClassify && Objects.equals(id, ((NewsClassify) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
