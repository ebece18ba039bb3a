/*
 * Keeps one fragment per tab alive and switches tabs by hiding and showing fragments in a single
 * transaction. setup stores the FragmentManager, context and container, and addTab records each
 * tab's class and arguments. Every tab change made while the host is attached goes through
 * showTab, which creates the selected fragment on first use. The listener passed to
 * setOnTabChangedListener is stored here rather than installed on the TabHost, and onTabChanged
 * calls it after switching.
 */
package com.ralnoro.wlmq.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换标签时隐藏/显示Fragment（而非detach/attach），各标签页保持自己的状态。
 * Fragment以标签tag加入FragmentManager。
 */
public class MyFragmentTabHost extends FragmentTabHost {
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private OnTabChangeListener onTabChangeListener;
    private boolean attached;

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
    }

    @Override
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // Each tab gets an empty View, because the visible content is the fragment placed in
        // containerId.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(context);
            }
        });
        tabs.add(new TabInfo(tabSpec.getTag(), clss, args));
        addTab(tabSpec);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        // The listener is only stored, so the host's own change handling stays in place.
        onTabChangeListener = l;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // 未setup时（例如只作为弹窗锚点被加载）没有要显示的标签
        if (fragmentManager != null) {
            showTab(getCurrentTabTag());
            // Runs the transaction at once, so the current tab's fragment exists as soon as the
            // host is on screen.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Changes made before attachment, such as those while tabs are being added, skip the
        // transaction; onAttachedToWindow later shows whichever tab is current.
        if (attached) {
            showTab(tabId);
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    /**
     * 显示tag对应的Fragment（首次时创建并加入），隐藏其余已加入的
     */
    private void showTab(String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (TabInfo tab : tabs) {
            Fragment fragment = fragmentManager.findFragmentByTag(tab.tag);
            if (tab.tag.equals(tag)) {
                if (fragment == null) {
                    // The fragment is created through the FragmentFactory and tagged with the tab
                    // tag, so later calls find it with findFragmentByTag instead of creating a
                    // duplicate.
                    fragment = fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), tab.clss.getName());
                    fragment.setArguments(tab.args);
                    ft.add(containerId, fragment, tab.tag);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null && !fragment.isHidden()) {
                ft.hide(fragment);
            }
        }
        ft.commit();
    }

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }
}
