package com.ralnoro.wlmq.fragment;

import androidx.fragment.app.Fragment;

/**
 * 直播页的第一页；直播内容现在由 LiveActivity 的网页显示
 */
public class LiveFragment extends Fragment {
}
