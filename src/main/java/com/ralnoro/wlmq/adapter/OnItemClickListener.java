/*
 * Callback receiving the adapter position of a clicked list item.
 */
package com.ralnoro.wlmq.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
