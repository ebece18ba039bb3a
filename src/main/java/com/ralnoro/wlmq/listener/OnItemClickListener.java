package com.ralnoro.wlmq.listener;

import com.ralnoro.wlmq.model.DistrictEntity;

public interface OnItemClickListener {
    void onItemClick(DistrictEntity item);
}
