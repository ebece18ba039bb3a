/*
 * Single callback that takes the index of the bottom tab to switch to.
 */
package com.ralnoro.wlmq.callback;

/**
 * 新闻列表请求切换底部标签时回调
 */
public interface SelectTabCallback {
    void selectTab(int position);
}
