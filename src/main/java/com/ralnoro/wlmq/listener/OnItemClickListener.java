/*
 * Callback that receives the district the user tapped in a list.
 */
package com.ralnoro.wlmq.listener;

import com.ralnoro.wlmq.model.DistrictEntity;

/**
 * 区县列表点击回调
 */
public interface OnItemClickListener {
    void onItemClick(DistrictEntity item);
}
