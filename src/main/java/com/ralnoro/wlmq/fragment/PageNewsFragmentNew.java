/*
 * Shows a news page: a top bar with language switches, a scrolling banner of search words, a
 * camera button and a button that opens a channel editor, above a ViewPager of channel pages tied
 * to a TabLayout. On view creation the application is asked to load channel data, and its three
 * callbacks post messages to mHandler. The INIT_DATA_END message starts InitAsyncTask, which reads
 * the subscribed, shown channels from the database and builds the pager adapter over the shared
 * newsClassifys list. The channel popup edits that same list, refreshes the pager when it closes,
 * and rewrites the channel rows on a background thread. The camera button checks the camera
 * permission, then offers AR or code scanning, and their results come back through
 * onActivityResult.
 */
package com.ralnoro.wlmq.fragment;

import android.Manifest;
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
import android.view.ViewTreeObserver;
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

import com.google.android.material.tabs.TabLayout;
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
import com.ralnoro.wlmq.activity.SearchActivity;
import com.ralnoro.wlmq.activity.WelcomeActivity;
import com.ralnoro.wlmq.adapter.DragViewAdapter;
import com.ralnoro.wlmq.adapter.NewsPagerFixLeakAdapter;
import com.ralnoro.wlmq.callback.SelectTabCallback;
import com.ralnoro.wlmq.listener.DragGridViewOnItemClickListener;
import com.ralnoro.wlmq.model.NewsClassify;
import com.ralnoro.wlmq.utils.DensityUtil;
import com.ralnoro.wlmq.utils.LanguageUtil;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.TypefaceUtil;
import com.ralnoro.wlmq.utils.UpdateThemeUtil;
import com.ralnoro.wlmq.utils.Util;
import com.ralnoro.wlmq.view.DragGridView;
import com.ralnoro.wlmq.view.NavigationHorizontalScrollView;
import com.ralnoro.wlmq.view.ScrollBanner;
import com.ralnoro.wlmq.widget.ActionSheetDialog;
import com.ralnoro.wlmq.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class PageNewsFragmentNew extends Fragment implements NavigationHorizontalScrollView.OnItemClickListener, View.OnClickListener {
    /**
     * Null until InitAsyncTask first finishes and rebuilt each time it finishes. The popup's
     * dismiss handler calls notifyDataSetChanged on it, which is why add_column stays unclickable
     * until it exists.
     */
    private NewsPagerFixLeakAdapter mNewsPagerAdapter;
    @ViewInject(R.id.news_viewPager)
    private ViewPager news_viewPager;
    /**
     * 分类
     */
    private List<NewsClassify> newsClassifys;

    @ViewInject(R.id.column_linearlayout)
    private LinearLayout column_linearlayout;
    @ViewInject(R.id.left_image)   // 中文
    private ImageView left_image;
    @ViewInject(R.id.add_column)
    private ImageView add_column;
    /**
     * Created on the first showPopupWindow call and reused afterwards. Its layout, both grids and
     * both adapters are built only at that point.
     */
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private DragGridView userDragGridView;
    private DragGridView otherDragGridView;
    @ViewInject(R.id.rl_top)
    private RelativeLayout rl_top;
    @ViewInject(R.id.tabs)
    private TabLayout tabs;

    @ViewInject(R.id.news_top_vertical_line)
    private ImageView news_top_vertical_line;
    /**
     * Page that InitAsyncTask selects after building the adapter. This class assigns it only from
     * the saved state in onCreateView, so it is 0 unless restored.
     */
    private int oldCurrentItem;

    @ViewInject(R.id.right_image)
    private ImageView right_image; //维
    @ViewInject(R.id.right_text)
    private TextView right_text;
    @ViewInject(R.id.sb_demographic)
    private ScrollBanner sb_demographic;



    /**
     * The adapter over subscribed channels (built with true) and the adapter over the rest (built
     * with false). Their channel lists are read back when the popup is dismissed.
     */
    private DragViewAdapter userAdapter;
    private DragViewAdapter otherAdapter;

    private DbUtils db;
    /**
     * Grid column count for the popup. Computed once, and 0 means not computed yet.
     */
    private int numColumns;
    private WomediaApplication app;
    /**
     * The three values below are the message codes mHandler switches on.
     */
    private static final int JSON_EXCEPTION = 1;
    private static final int HTTP_EXCEPTION = 2;
    private static final int INIT_DATA_END = 3;
    /**
     * Request codes used to match activity and permission results in onActivityResult and
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_NEWS_SCAN_QR = 51;
    private static final int REQUEST_PERMISSION_CAMERA = 30;
    private static final int SKIP_REQUEST_CODE = 1998;

    /**
     * Kept so onDestroy can cancel it. Only tasks started from the INIT_DATA_END message are
     * stored here.
     */
    private InitAsyncTask mInitAsyncTask;

    /**
     * Loads the visible channel list from the database off the main thread, then binds the pager
     * and tabs to it on the main thread.
     */
    class InitAsyncTask extends AsyncTask<Void, Void, List<NewsClassify>> {

        @Override
        protected List<NewsClassify> doInBackground(Void... params) {
            // from db read
            List<NewsClassify> list = null;
            try {
                if (db != null){
                    // Selects rows with subscription true and isshow equal to "1", sorted by
                    // orderId. A DbException yields an empty list, while a null db leaves list
                    // null, which onPostExecute replaces with an empty list.
                    list = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", true).and("isshow", "=", "1").orderBy("orderId"));
                }
            } catch (DbException e) {
                list = new ArrayList<NewsClassify>();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<NewsClassify> list) {
            // The task can finish after the fragment is detached. getChildFragmentManager and
            // getActivity need the fragment to be attached, so the whole binding is skipped then.
            if (isAdded()){
                if (list == null) {
                    list = new ArrayList<NewsClassify>();
                }
                // The list is cleared and refilled in place rather than replaced, so every holder
                // of this same object sees the new contents.
                newsClassifys.clear();
                // newsClassifys is the adapter's list, so edits to it or to its objects show up
                // after a notify.
                newsClassifys.addAll(list);
                // The callback casts the host to FragmentTabs, so this fragment must be hosted by
                // that activity for tab selection to work.
                mNewsPagerAdapter = new NewsPagerFixLeakAdapter(getChildFragmentManager(), newsClassifys, new SelectTabCallback() {
                    @Override
                    public void selectTab(int currentItem) {
                        ((FragmentTabs) getActivity()).selectCurrentTab(currentItem);
                    }
                });
                news_viewPager.setAdapter(mNewsPagerAdapter);
                tabs.setupWithViewPager(news_viewPager);
                // Tab views exist only after setupWithViewPager and a layout pass. The listener
                // removes itself first so that the font replacement runs once per binding, and
                // only when the stored language is "ug-CN".
                tabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if ("ug-CN".equals(SPCommonUtil.getLanguage(getContext()))) {
                            TypefaceUtil.replaceFont(tabs, "fonts/AlmasSoft_Tuz_Tom.ttf");
                        }
                    }
                });
                news_viewPager.setOffscreenPageLimit(5); // 预加载 5
                // Restores the saved page through the same path the navigation bar uses.
                click(oldCurrentItem);
                // Enabled only now, because opening and dismissing the popup needs
                // mNewsPagerAdapter.
                add_column.setClickable(true);
            }
        }
    }

    /**
     * Carries the callbacks from app.initData to the thread of this handler's looper, where the
     * views and the AsyncTask can be used.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The request can end after the user has left the page.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case INIT_DATA_END: {
                    // Each INIT_DATA_END starts a fresh task and replaces the reference kept for
                    // onDestroy.
                    mInitAsyncTask = new InitAsyncTask();
                    mInitAsyncTask.execute();
                }
                break;
                case JSON_EXCEPTION: {
                    // Both error cases only show a message, so the pager stays unbound and
                    // add_column stays unclickable.
                    Womedia.getInstance(getContext()).toast(getResources().getString(R.string.json_error));
                }
                break;
                case HTTP_EXCEPTION: {
                    Womedia.getInstance(getContext()).toast(getResources().getString(R.string.http_error));
                }
                break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so fields such as db, numColumns and
        // oldCurrentItem survive while the views are recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Restores the page index written by onSaveInstanceState under the same key.
            oldCurrentItem = savedInstanceState.getInt("oldCurrentItem");
        }
        // Clones the inflater onto the themed context from UpdateThemeUtil, so the inflated layout
        // uses the current theme.
        LayoutInflater localInflater = inflater.cloneInContext(UpdateThemeUtil.UpadateFragmentTheme(getActivity()));
        // Inflated with a null parent, so the root is not attached here and the returned view is
        // what the fragment hosts.
        View view = localInflater.inflate(R.layout.fragment_page_news_update, null);
        // Fills every @ViewInject field from the inflated view. onViewCreated depends on these
        // fields being set.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The db can be null. Both database readers check it before querying.
        db = Womedia.getInstance(getContext()).getApp().getDb();
        app = (WomediaApplication) getActivity().getApplication();
        add_column.setOnClickListener(this);
        // The listener made it clickable; InitAsyncTask turns it on once the pager adapter exists.
        add_column.setClickable(false);

        // 切换中文/维文
        this.left_image.setVisibility(View.VISIBLE);
        this.left_image.setOnClickListener(this);
        this.left_image.setImageResource(R.drawable.switch_zh);
        this.right_image.setImageResource(R.drawable.switch_ug);
        this.right_text.setOnClickListener(this);
        this.right_text.setVisibility(View.GONE);
        this.right_image.setOnClickListener(this);

        ImageView iv_ar_scan = view.findViewById(R.id.iv_ar_scan);
        iv_ar_scan.setOnClickListener(this);

        // The banner gets the parsed search words before scrolling starts and opens SearchActivity
        // with the current word when tapped.
        sb_demographic.setList(getSearchList());
        sb_demographic.startScroll();
        sb_demographic.setOnClickListener(this);

        // Created before app.initData so that InitAsyncTask always finds a list to clear and
        // refill.
        newsClassifys = new ArrayList<NewsClassify>();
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
        // cancel(true) may interrupt doInBackground. A cancelled AsyncTask does not call
        // onPostExecute.
        if (null != mInitAsyncTask) {
            mInitAsyncTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_NEWS_SCAN_QR:
                    // Result of the code scanner started by startScanCode, passed on as text under
                    // the "result" extra.
                    String result = data.getStringExtra("result");
                    scanResult(result);
                    break;
                case SKIP_REQUEST_CODE:
                    // The AR screen returns a "url" extra, which is opened in NewsWebviewActivity
                    // under the "link" key.
                    if (data != null) {
                        String link = data.getStringExtra("url");
                        Intent intent = new Intent(getContext(), NewsWebviewActivity.class);
                        intent.putExtra("link", link);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                // An empty grantResults array, as when the request is interrupted, is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startArOrScan();
                } else {
                    Toast.makeText(getActivity(), R.string.need_camera_permission, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 获取滑动列表的list
     *
     * @return
     */
    public List<String> getSearchList() {
        getArguments();
        List<String> list = new ArrayList<>();
        String content = SPCommonUtil.getSearchContent(getActivity());
        list.add("");
        if (!TextUtils.isEmpty(content)) {
            // listSize is the '#' count plus one. Taking getStrPosition(content, n, "#") as the
            // index of the n-th '#', piece 0 ends at the first '#', middle pieces lie between '#'
            // n and n+1, and the last runs to the end. So "ab#c#de" gives "ab", "c" and "de" after
            // the leading entry.
            int listSize = Util.countStr(content, "#") + 1;
            // With no '#', the whole stored string becomes one entry.
            if (listSize == 1) {
                list.add(content);
            } else {
                for (int i = 0; i < listSize; i++) {
                    if (i == 0) {
                        list.add(content.substring(0, Util.getStrPosition(content, 1, "#")));
                    } else {
                        if (i + 1 == listSize) {
                            list.add(content.substring(Util.getStrPosition(content, i, "#") + 1, content.length()));
                        } else {
                            list.add(content.substring(Util.getStrPosition(content, i, "#") + 1, Util.getStrPosition(content, i + 1, "#")));
                        }
                    }
                }
            }
        }
        return list;
    }

    public void updateFontSize() {

    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreateView.
        outState.putInt("oldCurrentItem", oldCurrentItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_column:
                showPopupWindow();
                break;
            case R.id.iv_ar_scan: // AR扫描
                runtimeCameraPermissions();
                break;
            case R.id.sb_demographic: // 搜索热词
                // Opens search prefilled with the word the banner currently shows, sliding in from
                // the right.
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("searchContent", sb_demographic.getCurrentText()));
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.left_image:
                // Switches only when the stored language differs, handing the target language and
                // WelcomeActivity to LanguageUtil. Tapping the current language does nothing.
                if (!"zh-CN".equals(SPCommonUtil.getLanguage(requireContext()))){
                    LanguageUtil.switchLanguage("zh-CN", requireActivity(), WelcomeActivity.class);
                }
                break;
            case R.id.right_image:
                if (!"ug-CN".equals(SPCommonUtil.getLanguage(requireContext()))){
                    LanguageUtil.switchLanguage("ug-CN", requireActivity(), WelcomeActivity.class);
                }
                break;
        }
    }

    /**
     * 弹出PopupWindow
     */
    private void showPopupWindow() {
        // Hidden while the popup is open. The dismiss listener shows it again.
        this.left_image.setVisibility(View.GONE);
        if (popupWindow == null) {
            if (inflater == null){
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.addchannel_pop_layout, null);
            userDragGridView = (DragGridView) layout.findViewById(R.id.have_channel_gridview);
            otherDragGridView = (DragGridView) layout.findViewById(R.id.no_have_channel_gridview);
            // Measures one channel item unconstrained to get its natural width, then fits as many
            // as the screen width allows. It drops one column when the leftover width cannot hold
            // numColumns + 1 gaps of 10dp. Example: width 1080, item 200 and 30px per gap gives 5
            // columns, 80 left against 180 needed, so 4 columns.
            if (0 == numColumns) {
                View channelItem = inflater.inflate(R.layout.channel_item, layout, false);
                channelItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int itemWidth = channelItem.getMeasuredWidth();
                int width = Womedia.getInstance(getActivity()).getApp().getMetric().widthPixels;
                numColumns = width / itemWidth;
                int margin = DensityUtil.dip2px(getActivity(), 10f);
                int margin_width = (numColumns + 2 - 1) * margin;
                int left_width = width - itemWidth * numColumns;
                if (left_width - margin_width < 0) {
                    numColumns = numColumns - 1;
                }
            }
            userDragGridView.setNumColumns(numColumns);
            otherDragGridView.setNumColumns(numColumns);
            try {
                if (db != null) {
                    // Same query as InitAsyncTask, so the popup starts from the order the pager
                    // shows.
                    List<NewsClassify> userlist = db.findAll(Selector
                            .from(NewsClassify.class)
                            .where("subscription", "is", true)
                            .and("isshow", "=", "1").orderBy("orderId"));
                    userAdapter = new DragViewAdapter(getActivity(), userlist, true);
                    // Unsubscribed, shown channels with no ordering clause.
                    List<NewsClassify> otherlist = db.findAll(Selector
                            .from(NewsClassify.class)
                            .where("subscription", "is", false)
                            .and("isshow", "=", "1"));
                    otherAdapter = new DragViewAdapter(getActivity(), otherlist, false);
                }
            } catch (DbException e) {
                Womedia.getInstance(getActivity()).toast(getResources().getString(R.string.db_error));
            }
            // The close button only dismisses the popup. Saving happens in the dismiss listener.
            layout.findViewById(R.id.pop_add_column).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
            DisplayMetrics metric = Womedia.getInstance(getActivity()).getApp().getMetric();
            int pop_width = metric.widthPixels;
            int pop_height = metric.heightPixels;
            // Height is the screen minus the top bar, because the popup is anchored just below
            // rl_top.
            int console_height = rl_top.getHeight();
            popupWindow = new PopupWindow(layout, pop_width, pop_height - console_height);
        }
        // A new listener object is constructed on every opening with both grids and both adapters.
        // This class keeps no reference to it.
        new DragGridViewOnItemClickListener(getActivity(), userDragGridView, otherDragGridView, userAdapter, otherAdapter);
        // Set on every opening, so the latest listener reads the adapters' current lists.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                left_image.setVisibility(View.VISIBLE);
                final List<NewsClassify> userList = userAdapter.getChannelLst();
                final List<NewsClassify> otherList = otherAdapter.getChannelLst();

                // Refills the shared list in place with the user's chosen channels and their
                // order, then tells the pager about it.
                newsClassifys.clear();
                newsClassifys.addAll(userList);
                mNewsPagerAdapter.notifyDataSetChanged();
                news_viewPager.setOffscreenPageLimit(3);
                // After editing, the pager always returns to the first channel.
                click(0);
                // The database rewrite runs off the main thread. All rows are deleted, then the
                // user channels are saved with subscription true and orderId 0, 1, 2 and so on in
                // display order, then the others are saved with subscription false.
                new Thread() {
                    public void run() {
                        try {
                            db.deleteAll(NewsClassify.class);
                            int ordernum = 0;
                            for (NewsClassify classify : userList) {
                                classify.setOrderId(ordernum);
                                classify.setSubscription(true);
                                ordernum++;
                            }
                            db.saveAll(userList);

                            for (NewsClassify classify : otherList) {
                                classify.setOrderId(ordernum);
                                classify.setSubscription(false);
                            }
                            db.saveAll(otherList);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        // Focus, outside touch and a non-null background together let a tap outside or the back
        // key dismiss the popup, which runs the save path above.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.anim_add_channel_pop);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Drops the popup directly under the top bar with no offset.
        popupWindow.showAsDropDown(rl_top, 0, 0);
    }

    @Override
    public void click(int position) {
        news_viewPager.setCurrentItem(position);
    }

    /**
     * 运行时权限处理
     */
    private void runtimeCameraPermissions() {
        // From Android 6.0 camera access is granted at runtime. Below that it is granted at
        // install, so the chooser opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // The fragment's own requestPermissions is used, so the answer arrives in this
                // fragment's onRequestPermissionsResult under REQUEST_PERMISSION_CAMERA.
                this.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            } else {
                //有权限，直接do anything.
                startArOrScan();
            }
        } else {
            //版本在6.0以下不用动态申请权限
            startArOrScan();
        }
    }

    /**
     * 启动AR或者code扫描
     */
    private void startArOrScan() {
        // Offers two choices. The red item starts the AR screen and the blue item starts the code
        // scanner.
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity()).builder();
        actionSheetDialog.setTitle(getResources().getString(R.string.camera_operate))
                .addSheetItem(getResources().getString(R.string.ar), ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                startScanAR();
                            }
                        }).addSheetItem(getResources().getString(R.string.scan_code), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        startScanCode();
                    }
                })
                .show();
    }

    /**
     * AR扫描
     */
    private void startScanAR() {
        // Launched with SKIP_REQUEST_CODE, so a returned "url" extra is opened in the in-app web
        // view.
        startActivityForResult(new Intent(getActivity(), MainActivity.class), SKIP_REQUEST_CODE);
    }

    /**
     * code扫描
     */
    private void startScanCode() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_NEWS_SCAN_QR);
    }

    public void updateTheme() {
        // Unlike onResume, this parses the stored colour string directly. Color.parseColor throws
        // IllegalArgumentException for text it cannot parse.
        String topColor = SPCommonUtil.getThemeColor(getActivity());
        this.rl_top.setBackgroundColor(Color.parseColor(topColor));
    }

    /**
     * 二维码扫描结果
     *
     * @param result
     */
    private void scanResult(String result) {
        if (result.startsWith("http://") || result.startsWith("https://")) {
            Uri uri = Uri.parse(result);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (result.startsWith("www.")) {
            Uri uri = Uri.parse("http://" + result);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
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

    @Override
    public void onResume() {
        super.onResume();
        // The status theme is reapplied and the stored colour string is mapped to a colour
        // resource on each resume. Any value not listed falls back to the same resource as the
        // first case.
        UpdateThemeUtil.UpdateStatusTheme(getActivity());
        String color = SPCommonUtil.getThemeColor(getActivity());
        switch (color) {
            case "#5870ae":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_blue_color));
                break;
            case "#249df5":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_light_blue_color));
                break;
            case "#f53f31":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_red_color));
                break;
            case "#999999":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_gray_color));
                break;
            case "#ffffff":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_white_color));
                break;
            case "#000000":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_black_color));
                break;
            default:
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_blue_color));
                break;
        }
    }

    /**
     * Reloads the channel list from the database, using a new InitAsyncTask for each channel
     * matching both the fixed id and the fixed title.
     */
    public void refreshNewTab(){
        if (newsClassifys != null) {
            for (int i = 0; i < newsClassifys.size(); i++) {
                NewsClassify classify = newsClassifys.get(i);
                if (classify.getId().equals("797") && classify.getCart().equals("\u53bf\u533a")) {
                    new InitAsyncTask().execute();
                }
            }
        }
    }

    /**
     * Renames the first channel with the fixed id, then notifies the adapter so the tab text can
     * pick up the new title.
     */
    public void refreshDistrictTitle(String title) {
        if (newsClassifys != null) {
            for (int i = 0; i < newsClassifys.size(); i++) {
                NewsClassify classify = newsClassifys.get(i);
                if (classify.getId().equals("797")) {
                    classify.setCart(title);
                    break;
                }
            }
            mNewsPagerAdapter.notifyDataSetChanged();
        }
    }
}
