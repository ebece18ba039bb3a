/*
 * Builds a screen with three swipeable pages: entering an invite code, the user's own invite code,
 * and the invite history. A title strip above the pages links to them through a MagicIndicator.
 * onCreate fills the title list and then calls initView. initView creates the three fragments in
 * the same order as the titles, so each title index matches its fragment index. Tapping a title
 * moves the ViewPager to that page. Each page selection is passed to a FragmentContainerHelper,
 * which animates the indicator.
 */
package com.ralnoro.wlmq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.adapter.InviteFriendsAdapter;
import com.ralnoro.wlmq.fragment.InputInviteFragment;
import com.ralnoro.wlmq.fragment.InviteRecordFragment;
import com.ralnoro.wlmq.fragment.MyInviteFragment;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.TypefaceUtil;
import com.ralnoro.wlmq.utils.Util;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 邀请好友页面
 */
public class InviteFriendsActivity extends HeaderBaseActivity {

    /**
     * Kept so the anonymous navigator and drawable classes below can reach resources and convert
     * dp to pixels.
     */
    private Context mContext = this;
    private TextView actionBarTitle;//标题
    private ImageView right;//右边图片
    private ViewPager mViewPager;
    /**
     * Page titles. Their order must match mFragments, because the adapter and the navigator both
     * look up entries by the same index.
     */
    private List<String> mDataList = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();

    /**
     * 启动邀请好友页面的方法
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, InviteFriendsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //data
        mDataList.add(getResources().getString(R.string.input_invite_code));
        mDataList.add(getResources().getString(R.string.my_invite_code));
        mDataList.add(getResources().getString(R.string.invite_record));
        setContentView(R.layout.activity_invite_friends);
        initView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is first given to Util.autoHidSoftInput and then dispatched as usual, so the
        // dispatch result is unchanged.
        Util.autoHidSoftInput(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    private void initView() {
        String title = getString(R.string.invite_friends);
        actionBarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionBarTitle.setText(title);
        right = (ImageView) findViewById(R.id.right_image);
        right.setVisibility(View.GONE);
        mViewPager = findViewById(R.id.view_pager);
        // data fragment
        mFragments.add(new InputInviteFragment());
        mFragments.add(new MyInviteFragment());
        mFragments.add(new InviteRecordFragment());
        // With three pages, a limit of 3 keeps every fragment alive, so switching tabs never
        // rebuilds a page.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        InviteFriendsAdapter myFragmentPager = new InviteFriendsAdapter(getSupportFragmentManager(), mFragments, mDataList);
        mViewPager.setAdapter(myFragmentPager);
        final MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                final SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.GRAY);
                simplePagerTitleView.setSelectedColor(Color.BLACK);
                simplePagerTitleView.setText(mDataList.get(index));
                // Only the last title gets a layout listener, so the font swap runs once rather
                // than once per title.
                if (index == mDataList.size() - 1) {
                    simplePagerTitleView.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself first, so later layout passes do
                                    // not apply the font again.
                                    simplePagerTitleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    String currentLanguage = SPCommonUtil.getLanguage(getApplicationContext());
                                    if ("ug-CN".equals(currentLanguage)) {
                                        // The font is replaced across the whole indicator, not
                                        // only this title. This happens only when the saved
                                        // language is "ug-CN".
                                        TypefaceUtil.replaceFont(magicIndicator, "fonts/AlmasSoft_Tuz_Tom.ttf");
                                    }
                                }
                            });
                }
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title changes the page, and the page-change listener below
                        // then moves the indicator.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(mContext.getResources().getColor(R.color.them_color));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // The default ColorDrawable has no colour set, so the divider only adds blank space. At
        // 20dp on a screen with a density of 3, each gap between titles is 60px.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(mContext, 20);
            }
        });
        final FragmentContainerHelper fragmentContainerHelper = new FragmentContainerHelper(magicIndicator);
        fragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        // An overshoot tension of 2.0 over 300ms makes the indicator slide slightly past its
        // target and settle back.
        fragmentContainerHelper.setDuration(300);

        //ViewPager滑动时动画跟随滑动
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator reacts only when a page is selected, not to the scroll offset
                // while dragging, so it animates once the swipe settles.
                fragmentContainerHelper.handlePageSelected(position);
            }
        });
        findViewById(R.id.left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
