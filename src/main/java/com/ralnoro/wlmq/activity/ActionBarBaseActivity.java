/*
 * Wraps every page layout in a vertical LinearLayout with the shared title bar on top, and exposes
 * its left, right and title views to subclasses.
 */
package com.ralnoro.wlmq.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.wlmq.R;

/**
 * 带标题栏的页面：setContentView 时把 title_bar 放在页面布局上方
 */
public class ActionBarBaseActivity extends HeaderBaseActivity {
    protected ImageView left;
    protected ImageView right;
    protected TextView actionBarTitle;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(R.layout.title_bar, root);
        View content = getLayoutInflater().inflate(layoutResID, root, false);
        // Height 0 with weight 1 lets the page fill whatever space the title bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        // These fields stay null until setContentView(int) runs; the other setContentView
        // overloads are not overridden and add no title bar.
        left = findViewById(R.id.left_image);
        right = findViewById(R.id.right_image);
        actionBarTitle = findViewById(R.id.actionbar_title);
    }
}
