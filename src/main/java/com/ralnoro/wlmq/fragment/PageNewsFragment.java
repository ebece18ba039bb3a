/*
 * Runs a news page: a horizontally scrolling channel bar above a ViewPager with one page per
 * subscribed channel, and a top bar with language switches, a camera entry for AR or QR scanning,
 * and a scrolling search banner. onViewCreated asks the application to load channel data; its
 * callbacks post to mHandler, and on success InitAsyncTask reads the subscribed, visible channels
 * from the database, builds the bar and pager adapters, reselects oldCurrentItem and enables the
 * add-channel button. Page changes from the pager or from a bar click both go through
 * onPageSelected, which scrolls the bar so the selected tab stays in view and records
 * oldCurrentItem. The add-channel popup edits the two subscription lists; when it closes with a
 * changed list it rebuilds both adapters and rewrites the channel table on a background thread.
 */
package com.ralnoro.wlmq.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.easyar.samples.helloarvideo.MainActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaApplication;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.activity.WelcomeActivity;
import com.ralnoro.wlmq.adapter.DragViewAdapter;
import com.ralnoro.wlmq.adapter.NavigationAdapter;
import com.ralnoro.wlmq.adapter.NewsPagerFixLeakAdapter;
import com.ralnoro.wlmq.callback.SelectTabCallback;
import com.ralnoro.wlmq.listener.DragGridViewOnItemClickListener;
import com.ralnoro.wlmq.model.NewsClassify;
import com.ralnoro.wlmq.utils.DensityUtil;
import com.ralnoro.wlmq.utils.LanguageUtil;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.UpdateThemeUtil;
import com.ralnoro.wlmq.utils.Util;
import com.ralnoro.wlmq.view.DragGridView;
import com.ralnoro.wlmq.view.NavigationHorizontalScrollView;
import com.ralnoro.wlmq.view.ScrollBanner;
import com.ralnoro.wlmq.widget.ActionSheetDialog;
import com.ralnoro.wlmq.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the pager's page listener, as the channel bar's item-click target (click) and as the
 * click listener for the top-bar views.
 */
public class PageNewsFragment extends Fragment implements ViewPager.OnPageChangeListener, NavigationHorizontalScrollView.OnItemClickListener, View.OnClickListener {
    //json数据异常
    private static final int JSON_EXCEPTION = 1;
    //http请求异常
    private static final int HTTP_EXCEPTION = 2;
    //数据库保存数据完毕
    private static final int INIT_DATA_END = 3;
    //导航条适配器
    private NavigationAdapter mNavigationAdapter;
    //新闻页适配器
    private NewsPagerFixLeakAdapter mNewsPagerAdapter;
    //频道管理栏
    @ViewInject(R.id.column)
    private NavigationHorizontalScrollView mHorizontalScrollView;
    //导航栏宽度
    private int mHorizontalScrollViewWidth;
    //原先中间位置
    private int oldCurrentItem;
    /**
     * Pager whose pages follow the order of the channel list built in InitAsyncTask or rebuilt
     * when the popup closes.
     */
    @ViewInject(R.id.news_viewPager)
    private ViewPager news_viewPager;
    @ViewInject(R.id.add_column)
    private ImageView add_column;
    @ViewInject(R.id.rl_top)
    private RelativeLayout rl_top;
    @ViewInject(R.id.column_linearlayout)
    private LinearLayout column_linearlayout;
    @ViewInject(R.id.news_top_vertical_line)
    private ImageView news_top_vertical_line;
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.right_image)
    private ImageView right_image;
    @ViewInject(R.id.right_text)
    private TextView right_text;
    @ViewInject(R.id.sb_demographic)
    private ScrollBanner sb_demographic;
    private WomediaApplication app;
    //显示的View
    private int showViewNum;
    /**
     * Width of the tab that the last edge scroll in onPageSelected moved the bar by.
     */
    private int convertViewWidth;
    /*
     * 弹出popupwindow
     */
    private PopupWindow popupWindow;
    /**
     * Grid column count for the popup, computed once from the measured channel item; zero means
     * not measured yet.
     */
    private int numColumns;
    private LayoutInflater inflater;
    /**
     * Database taken from the application in onViewCreated and used by the popup queries,
     * InitAsyncTask and the save thread.
     */
    private DbUtils db;
    /**
     * Created with no looper argument, so it delivers on the thread that constructs the fragment;
     * the init callbacks only post here so their UI work happens on that thread.
     */
    private Handler mHandler= new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // The request can end after the user has left the page.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case JSON_EXCEPTION:
                    Womedia.getInstance(getContext()).toast(getResources().getString(R.string.json_error));
                    break;
                case HTTP_EXCEPTION:
                    Womedia.getInstance(getContext()).toast(getResources().getString(R.string.http_error));
                    break;
                case INIT_DATA_END:
                    // Kept in a field so onDestroy can cancel the read if the fragment goes away
                    // before it finishes.
                    mInitAsyncTask = new InitAsyncTask();
                    mInitAsyncTask.execute();
                    break;
            }
        }

    };

    /**
     * Request code for the AR activity; its result may carry a "url" extra that onActivityResult
     * opens in the in-app web view.
     */
    private static final int SKIP_REQUEST_CODE = 1998;

    private DragViewAdapter userAdapter;
    private DragViewAdapter otherAdapter;
    private DragGridView userDragGridView;
    private DragGridView otherDragGridView;
    private InitAsyncTask mInitAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so values computed once (bar width, column
        // count, popup) are kept while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the selected tab index saved in onSaveInstanceState; InitAsyncTask reselects it
        // once the adapters exist.
        if (savedInstanceState != null) {
            oldCurrentItem = savedInstanceState.getInt("oldCurrentItem");
        }
        // Inflates through a clone of the inflater bound to the themed context, so theme
        // attributes in the layout resolve against the chosen theme.
        LayoutInflater themedInflater=inflater.cloneInContext(UpdateThemeUtil.UpadateFragmentTheme(getActivity()));
        View view = themedInflater.inflate(R.layout.fragment_page_news, null);
        // Fills every @ViewInject field from the inflated view; all of them are used in
        // onViewCreated, so this must run first.
        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = Womedia.getInstance(getContext()).getApp().getDb();
        mHorizontalScrollView.setOnItemClickListener(this);
        app = (WomediaApplication)getActivity().getApplication();

        // Measured only once per instance. Both views are measured with UNSPECIFIED specs to get
        // their natural widths, and the bar gets what is left of the screen: a 1080 px screen with
        // a 120 px button and a 2 px divider leaves 958 px.
        if (mHorizontalScrollViewWidth == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            add_column.measure(w, h);
            news_top_vertical_line.measure(w, h);

            // Display metrics are cached on the application; this fills the cache when empty, and
            // showPopupWindow later reads the same cached value.
            DisplayMetrics metric = Womedia.getInstance(getActivity()).getApp().getMetric();
            if (metric == null) {
                metric = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
                Womedia.getInstance(getActivity()).getApp().setMetric(metric);
            }

            mHorizontalScrollViewWidth = metric.widthPixels- add_column.getMeasuredWidth()- news_top_vertical_line.getMeasuredWidth();
        }

        add_column.setOnClickListener(this);
        // The listener made it clickable; InitAsyncTask turns it on once the pager adapter exists.
        add_column.setClickable(false);

        // Left image switches the app to "zh-CN" and right image to "ug-CN" (see onClick).
        left_image.setVisibility(View.VISIBLE);
        left_image.setOnClickListener(this);
        left_image.setImageResource(R.drawable.switch_zh);

        right_image.setImageResource(R.drawable.switch_ug);
        right_text.setOnClickListener(this);
        right_text.setVisibility( View.GONE);
        right_image.setOnClickListener(this);

        ImageView iv_ar_scan=view.findViewById(R.id.iv_ar_scan);
        iv_ar_scan.setOnClickListener(this);

        // Banner text comes from the saved search content, split in getSearchList.
        sb_demographic.setList(getSearchList());
        sb_demographic.startScroll();
        sb_demographic.setOnClickListener(this);
        // Registered before any adapter exists; onPageSelected reads mNavigationAdapter, which
        // InitAsyncTask creates before setting the pager adapter.
        news_viewPager.setOnPageChangeListener(this);

        // Each callback only posts a message, so the handler does the work and drops it when the
        // fragment is no longer added.
        app.initData(new WomediaApplication.InitNewsClassifyDataCallback() {

            @Override
            public void initdataHttpException() {
                Message msg = mHandler.obtainMessage(HTTP_EXCEPTION);
                mHandler.sendMessage(msg);
            }

            @Override
            public void initdataException() {
                Message msg = mHandler.obtainMessage(JSON_EXCEPTION);
                mHandler.sendMessage(msg);
            }

            @Override
            public void initdataEnd() {
                Message msg = mHandler.obtainMessage(INIT_DATA_END);
                mHandler.sendMessage(msg);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInitAsyncTask != null) {
            // Cancelling with true stops onPostExecute from running for this task, so a finished
            // read cannot touch views after destruction.
            mInitAsyncTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled scan or AR session is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_NEWS_SCAN_QR:
                    // The scanner returns the decoded text in the "result" extra.
                    String result = data.getStringExtra("result");
                    scanResult(result);
                    break;
                case SKIP_REQUEST_CODE:
                    if (data!=null){
                        // The url is passed to NewsWebviewActivity under the "link" extra.
                        String url = data.getStringExtra("url");
                        Intent intent = new Intent(getContext(), NewsWebviewActivity.class);
                        intent.putExtra("link",url);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * 获取搜索内容
     */
    public List<String> getSearchList() {
        getArguments();
        // The list always begins with an empty entry, followed by the pieces of the saved search
        // text split at '#'.
        List<String> list = new ArrayList<String>();
        String searchStr = SPCommonUtil.getSearchContent(getActivity());
        list.add("");
        if (!TextUtils.isEmpty(searchStr)) {
            int strNum = Util.countStr(searchStr, "#");
            // No '#' in the text means the whole string is the single entry after the empty one.
            if (strNum == 0) {
                list.add(searchStr);
            } else {
                //分割后数组长度多1
                int splitNum = strNum + 1;
                // First piece runs up to the first '#', middle pieces lie between the i-th and
                // (i+1)-th '#', and the last runs from after the final '#' to the end; if
                // getStrPosition gives the n-th '#' index, "a#bb#c" has strNum 2, splitNum 3 and
                // yields "", "a", "bb", "c".
                for (int i = 0; i < splitNum; i++) {
                    if (i == 0) {
                        list.add(searchStr.substring(0, Util.getStrPosition(searchStr, 1, "#")));
                    } else if (i + 1 == splitNum) {
                        list.add(searchStr.substring(Util.getStrPosition(searchStr, i, "#") + 1, searchStr.length()));
                    } else {
                        list.add(searchStr.substring(Util.getStrPosition(searchStr, i, "#") + 1, Util.getStrPosition(searchStr, i + 1, "#")));
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreateView restore the selected tab when the view is recreated.
        outState.putInt("oldCurrentItem", oldCurrentItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_column:
                // Reached only after InitAsyncTask has enabled add_column, so mNewsPagerAdapter
                // already exists for the popup's dismiss handling.
                showPopupWindow();
                break;
            case R.id.iv_ar_scan:
                runtimeCameraPermissions();
                break;
            case R.id.left_image:
                // Switches only when the saved language differs, handing LanguageUtil the activity
                // and WelcomeActivity as the target.
                if (!"zh-CN".equals(SPCommonUtil.getLanguage(requireContext()))) {
                    LanguageUtil.switchLanguage("zh-CN", requireActivity(), WelcomeActivity.class);
                }
                break;

            case R.id.right_image:
                if (!"ug-CN".equals(SPCommonUtil.getLanguage(requireContext()))) {
                    LanguageUtil.switchLanguage("ug-CN", requireActivity(), WelcomeActivity.class);
                }
                break;

        }
    }

    private void showPopupWindow() {
        // Hidden while the popup is open; onDismiss shows it again.
        left_image.setVisibility(View.GONE);
        // Popup, grids, adapters and size are built on the first call and reused; later calls only
        // re-attach the listeners and show it again.
        if (popupWindow == null) {
            if (inflater == null) {
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.addchannel_pop_layout, null);
            userDragGridView = (DragGridView) layout.findViewById(R.id.have_channel_gridview);
            otherDragGridView = (DragGridView) layout.findViewById(R.id.no_have_channel_gridview);
            // Columns are the screen width divided by one measured channel item, less one if items
            // plus 10dp gaps between them and 10dp margins on both sides overflow. Example: 1080
            // px screen, 200 px item, 30 px padding gives 5 columns, 5*200+4*30+60 = 1180 > 1080,
            // so 4.
            if (numColumns == 0) {
                View view = inflater.inflate(R.layout.channel_item, layout, false);
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(w, h);
                int width = view.getMeasuredWidth();
                int screenWidth = Womedia.getInstance(getActivity()).getApp().getMetric().widthPixels;
                numColumns = screenWidth / width;
                int cellPadding = DensityUtil.dip2px(getActivity(), 10);
                int realWidth = numColumns * width + (numColumns - 1) * cellPadding + cellPadding * 2;
                if (realWidth > screenWidth) {
                    numColumns -= 1;
                }
            }
            userDragGridView.setNumColumns(numColumns);
            otherDragGridView.setNumColumns(numColumns);
            try {
                if (db != null) {
                    // Subscribed list uses the same query as InitAsyncTask (ordered by orderId);
                    // the unsubscribed list is visible channels with no ordering.
                    List<NewsClassify> userList = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", true).and("isshow", "=", "1").orderBy("orderId"));
                    userAdapter = new DragViewAdapter(getActivity(), userList, true);
                    List<NewsClassify> otherList = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", false).and("isshow", "=", "1"));
                    otherAdapter = new DragViewAdapter(getActivity(), otherList, false);
                }
            } catch (DbException e) {
                Womedia.getInstance(getActivity()).toast(getResources().getString(R.string.db_error));
            }

            // This button closes the popup, which runs the dismiss listener below.
            View addColumn = layout.findViewById(R.id.pop_add_column);
            addColumn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            DisplayMetrics metric = Womedia.getInstance(getActivity()).getApp().getMetric();
            // Sized to full screen width and the screen height minus the top bar, since it drops
            // down below rl_top.
            popupWindow = new PopupWindow(layout, metric.widthPixels, metric.heightPixels - rl_top.getHeight());
        }
        // Built on every show with the current grids and adapters; the reference is not kept here.
        new DragGridViewOnItemClickListener(getActivity(), userDragGridView, otherDragGridView, userAdapter, otherAdapter);
        // Replaced on every show; it compares the edited subscribed list with the bar's list and
        // only acts when their contents or order differ.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                left_image.setVisibility(View.VISIBLE);

                final List<NewsClassify> userList = userAdapter.getChannelLst();
                final List<NewsClassify> otherList = otherAdapter.getChannelLst();
                List<NewsClassify> lst = null;
                if (mNavigationAdapter != null) {
                    lst = mNavigationAdapter.getList();
                }
                if (!arrayListCompare(lst, userList)) {
                    // A changed list resets the selection to the first tab.
                    oldCurrentItem = 0;
                    if (mNavigationAdapter != null) {
                        if (mNavigationAdapter.getList() == null) {
                            mNavigationAdapter.setList(new ArrayList<NewsClassify>());
                        }
                        mNavigationAdapter.getList().clear();
                    } else {
                        mNavigationAdapter = new NavigationAdapter(getActivity(), new ArrayList<NewsClassify>());
                    }

                    // The pager adapter's list is cleared and the navigation adapter's list
                    // refilled with userList, then both adapters are notified.
                    if (mNewsPagerAdapter.getNewsClassifys() != null) {
                        mNewsPagerAdapter.getNewsClassifys().clear();
                    }
                    for (NewsClassify channel : userList) {
                        mNavigationAdapter.getList().add(channel);
                    }
                    mNewsPagerAdapter.notifyDataSetChanged();
                    mNavigationAdapter.notifyDataSetChanged();
                    news_viewPager.setOffscreenPageLimit(5);

                    // Goes through setCurrentItem, so onPageSelected runs if the page actually
                    // changes.
                    click(0);

                    mHorizontalScrollView.scrollTo(0, 0);

                    // Persists on a background thread: all rows are deleted, subscribed channels
                    // saved with orderId 0..n-1, and every unsubscribed one with orderId n. With 3
                    // subscribed channels they get 0, 1, 2 and all others get 3.
                    new Thread() {
                        public void run() {
                            try {
                                db.deleteAll(NewsClassify.class);
                                int count = 0;
                                for (NewsClassify channel : userList) {
                                    channel.setOrderId(count++);
                                    channel.setSubscription(true);
                                }
                                db.saveAll(userList);
                                for (NewsClassify channel : otherList) {
                                    channel.setOrderId(count);
                                    channel.setSubscription(false);
                                }
                                db.saveAll(otherList);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        });
        // Focusable, outside-touchable and a background drawable together let a touch outside or
        // the back key dismiss the popup and run onDismiss.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.anim_add_channel_pop);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(rl_top, 0, 0);
    }

    /**
     * Lists are equal when both are null, or both non-null with the same size and each pair equal
     * by equals in the same position; the same channels in a different order compare unequal.
     */
    private boolean arrayListCompare(List<?> one, List<?> another) {
        if (one == null && another == null) {
            return true;
        } else if (one == null && another != null) {
            return false;
        } else if (one != null && another == null) {
            return false;
        } else if (one.size() != another.size()) {
            return false;
        } else {
            for (int i = 0; i < one.size(); i++) {
                if (!one.get(i).equals(another.get(i))) return false;
            }
            return true;
        }
    }

    /**
     * In right-to-left layouts onPageSelected skips all bar scrolling and only updates the current
     * item.
     */
    private boolean isLayoutRtl() {
        return this.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Decides bar scrolling from the move direction. Moving right past the adapter's big-side
     * threshold scrolls right by one tab width; moving left to or below the small-side threshold
     * scrolls left. Selecting the same position queues a scroll on mScrollHandler. Requires
     * mNavigationAdapter to exist.
     */
    @Override
    public void onPageSelected(int position) {
        if (showViewNum == 0) {
            showViewNum = mNavigationAdapter.getShowViewNum(position, true);
        }
        if (!isLayoutRtl()) {
            if (position > oldCurrentItem) {
                if (position >= mNavigationAdapter.getBigSideThreshold()) { //向右-
                    convertViewWidth = mNavigationAdapter.getConvertViewWidth(mNavigationAdapter.getSmallSideThreshold());
                    mHorizontalScrollView.smoothScrollBy(convertViewWidth, 0);

                    // At the last tab the visible count is taken from the end; otherwise it
                    // restarts just past the small-side threshold.
                    if (position == mNavigationAdapter.getCount() - 1) {
                        showViewNum = mNavigationAdapter.getShowViewNum(position, false);
                    } else {
                        showViewNum = mNavigationAdapter.getShowViewNum(mNavigationAdapter.getSmallSideThreshold() + 1, true);
                    }
                }
            } else if (position == oldCurrentItem) {
                // The equal case happens when InitAsyncTask reselects the restored tab; the scroll
                // is queued so it runs after the current main-thread work, such as setting the
                // adapter.
                mHorizontalScrollView.resetFirstTextColor();
                Message msg = mScrollHandler.obtainMessage(1, position);
                mScrollHandler.sendMessage(msg);
            } else {
                if (position <= mNavigationAdapter.getSmallSideThreshold()) {
                    convertViewWidth = mNavigationAdapter.getConvertViewWidth(mNavigationAdapter.getBigSideThreshold());
                    mHorizontalScrollView.smoothScrollBy(-convertViewWidth, 0);

                    // At the first tab the visible count is taken from the start; otherwise it
                    // counts back from just before the big-side threshold.
                    if (position == 0) {
                        showViewNum = mNavigationAdapter.getShowViewNum(0, true);
                    } else {
                        showViewNum = mNavigationAdapter.getShowViewNum(mNavigationAdapter.getBigSideThreshold() - 1, false);
                    }
                }
            }
        }

        mHorizontalScrollView.setCurrentItem(position);
        // Recorded after the checks above, which compare against the previous value.
        oldCurrentItem = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void click(int position) {
        news_viewPager.setCurrentItem(position);
    }


    /**
     * 刷新新闻Tab
     */

    public void refreshNewTab() {
        // Reloads the whole channel list with a new InitAsyncTask for each channel whose id is
        // "797" and whose cart is "县区"; these tasks are not stored, so onDestroy does not cancel
        // them.
        if (mNavigationAdapter != null) {
            List<NewsClassify> list = mNavigationAdapter.getList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    NewsClassify newsClassify = list.get(i);

                    if (newsClassify.getId().equals("797") && newsClassify.getCart().equals("县区")) {
                        new InitAsyncTask().execute();
                    }
                }
            }
        }
    }

    /**
     * 刷新新闻tab的title
     */
    public void refreshDistrictTitle(String title) {
        // Renames the first channel with id "797" and redraws only that tab in the bar; requires
        // mNavigationAdapter to exist.
        List<NewsClassify> list = mNavigationAdapter.getList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                NewsClassify newsClassify = list.get(i);

                if (newsClassify.getId().equals("797")) {
                    newsClassify.setCart(title);
                    mNavigationAdapter.notifyItemDataChange(mHorizontalScrollView, i);
                    break;
                }
            }
        }
    }

    /**
     * msg.obj is the target position as an Integer. At or beyond the big threshold it scrolls
     * right by the widths of tabs from the threshold up to position-1; at or below the small
     * threshold it scrolls left by the widths of tabs from position+1 to the threshold. Example:
     * big threshold 4 and position 6 scrolls by the widths of tabs 4 and 5.
     */
    Handler mScrollHandler = new Handler() {

        public void handleMessage(Message msg) {
            int position = (Integer) msg.obj;
            int bigThreshold = mNavigationAdapter.getBigSideThreshold();
            int smallThreshold = mNavigationAdapter.getSmallSideThreshold();
            if (position >= bigThreshold) {
                int tempLeft = 0;
                for (int i = bigThreshold; i < position; i++) {
                    tempLeft += mNavigationAdapter.getConvertViewWidth(i);
                }
                mHorizontalScrollView.smoothScrollBy(tempLeft, 0);
                //保存位置
                showViewNum = mNavigationAdapter.getShowViewNum(position, false);
            } else if (position <= smallThreshold) {
                int tempLeft = 0;

                for (int i = smallThreshold; i > position; i--) {
                    tempLeft += mNavigationAdapter.getConvertViewWidth(i);
                }
                mHorizontalScrollView.smoothScrollBy(-tempLeft, 0);
                //保存位置
                showViewNum = mNavigationAdapter.getShowViewNum(position, true);
            }
            // Tells the bar which tab is now selected so its later color and scroll handling
            // starts from here.
            mHorizontalScrollView.setOldPosition(position);
            super.handleMessage(msg);
        }
    };

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 30;
    private void runtimeCameraPermissions() {
        // Runtime camera permission exists only from API 23; below that it is granted at install,
        // so the chooser opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            } else {
                startArOrScan();
            }
        } else {
            startArOrScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // An empty grantResults array means the request was interrupted, treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startArOrScan();
            } else {
                Toast.makeText(getActivity(), R.string.need_camera_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startArOrScan() {
        // Offers AR and code scanning; each item starts its activity for a result handled in
        // onActivityResult.
        new ActionSheetDialog(getActivity()).builder().setTitle(getResources().getString(R.string.camera_operate)).addSheetItem(getResources().getString(R.string.ar), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                startScanAR();
            }
        }).addSheetItem(getResources().getString(R.string.scan_code), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                startScanCode();
            }
        }).show();
    }

    private void startScanAR() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivityForResult(intent, SKIP_REQUEST_CODE);
    }

    private static final int REQUEST_CODE_NEWS_SCAN_QR = 51;
    private void startScanCode() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_NEWS_SCAN_QR);
    }

    /**
     * 修改主题色
     */
    public void updateTheme() {
        // Parses the saved theme string directly as a color, while onResume maps known values to
        // color resources.
        rl_top.setBackgroundColor(Color.parseColor(SPCommonUtil.getThemeColor(getActivity())));
    }

    public void updateFontSize() {
    }

    private void scanResult(String result) {
        Intent intent;
        Uri uri;
        if (result.startsWith("http://") || result.startsWith("https://")) {
            uri = Uri.parse(result);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (result.startsWith("www.")) {
            uri = Uri.parse("http://" + result);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.scan_result);
            builder.setMessage(result);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Reads the subscribed, visible channels ordered by orderId off the main thread, then builds
     * the bar and pager adapters on it.
     */
    class InitAsyncTask extends AsyncTask<Void, Void, List<NewsClassify>> {

        @Override
        protected List<NewsClassify> doInBackground(Void... params) {
            List<NewsClassify> list = null;
            try {
                list = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", true).and("isshow", "=", "1").orderBy("orderId"));
            } catch (DbException e) {
                // A database error yields an empty list, so the page shows no channels instead of
                // failing.
                list = new ArrayList<NewsClassify>();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<NewsClassify> result) {
            // The fragment may have been detached while the query ran; views are touched only when
            // it is still added.
            if (isAdded()) {
                mNavigationAdapter = new NavigationAdapter(getActivity(), result);
                // Gives the adapter the bar width measured in onViewCreated.
                mNavigationAdapter.setParentWidth(mHorizontalScrollViewWidth);
                mHorizontalScrollView.setAdapter(mNavigationAdapter);

                if (result == null) {
                    result = new ArrayList<NewsClassify>();
                }

                // Uses the child fragment manager because the pages are fragments nested in this
                // one; the tab callback casts the host to FragmentTabs, so the host activity must
                // be one.
                mNewsPagerAdapter = new NewsPagerFixLeakAdapter(getChildFragmentManager(), result, new SelectTabCallback() {
                    @Override
                    public void selectTab(int position) {
                        ((FragmentTabs) getActivity()).selectCurrentTab(position);
                    }
                });
                news_viewPager.setAdapter(mNewsPagerAdapter);
                news_viewPager.setOffscreenPageLimit(5);
                // Reselects the saved tab; since position equals oldCurrentItem this takes the
                // same-position branch and queues the bar scroll.
                onPageSelected(oldCurrentItem);
                // Enabled only now, because the popup's dismiss handler needs mNewsPagerAdapter.
                add_column.setClickable(true);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UpdateThemeUtil.UpdateStatusTheme(getActivity());
        // Maps each known saved theme value to its color resource; any other value falls back to
        // the same blue as "#5870ae".
        switch (SPCommonUtil.getThemeColor(getActivity())) {
            case "#000000":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_black_color));
                break;
            case "#f53f31":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_red_color));
                break;
            case "#5870ae":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_blue_color));
                break;
            case "#249df5":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_light_blue_color));
                break;
            case "#999999":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_gray_color));
                break;
            case "#ffffff":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_white_color));
                break;
            default:
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_blue_color));
                break;
        }
    }
}
