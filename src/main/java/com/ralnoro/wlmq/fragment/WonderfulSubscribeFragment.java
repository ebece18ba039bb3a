package com.ralnoro.wlmq.fragment;

/**
 * 精彩订阅：没有推荐订阅号的接口，列出本地保存的订阅号
 */
public class WonderfulSubscribeFragment extends MySubscribeFragment {
}
