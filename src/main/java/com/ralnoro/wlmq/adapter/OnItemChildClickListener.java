/*
 * Callback receiving the position of an item whose child view was clicked.
 */
package com.ralnoro.wlmq.adapter;

public interface OnItemChildClickListener {
	public void onItemChildClick(final int position);
}
