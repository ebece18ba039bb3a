/*
 * Plays news audio, either one article (type "1") or a list fetched from the server, through
 * ExoPlayerService and the ExoPlayerManager singleton. The application object holds the current
 * type and article. onCreate and onResume compare the intent extras with it to decide whether to
 * fetch, bind and start again. voiceindex and remainingCount track the current item. The next,
 * previous and list-popup actions move them and hand a reordered list to the manager. The service
 * reports progress, player state and track changes back through OnProgressLis, and these callbacks
 * redraw the time bar, the labels, the play icon, the title and the cover.
 */
package com.ralnoro.wlmq.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.zhouwei.library.CustomPopWindow;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaApplication;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.adapter.MyAdapter;
import com.ralnoro.wlmq.model.Data;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.model.ResponseData;
import com.ralnoro.wlmq.model.Voice;
import com.ralnoro.wlmq.myplayer.ExoPlayerManager;
import com.ralnoro.wlmq.myplayer.ExoPlayerService;
import com.ralnoro.wlmq.myplayer.LogUtil;
import com.ralnoro.wlmq.permission.FloatWindowManager;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.Util;
import com.ralnoro.wlmq.view.ScrollBanner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_knowledge_music)
public class ExoPlayerActivity extends HeaderBaseActivity implements ExoPlayerService.OnProgressLis {

    @ViewInject(R.id.iv_cover)
    private ImageView ivCover;

    @ViewInject(R.id.exo_progress)
    private DefaultTimeBar exoProgress;

    @ViewInject(R.id.tv_start_time)
    private TextView tvStartTime;

    @ViewInject(R.id.tv_end_time)
    private TextView tvEndTime;

    @ViewInject(R.id.chapter_title)
    private TextView chapterTitle;

    @ViewInject(R.id.iv_music_previous)
    private ImageView ivMusicPrevious;

    @ViewInject(R.id.iv_audio_switch)
    private ImageView ivAudioSwitch;

    @ViewInject(R.id.iv_music_next)
    private ImageView ivMusicNext;

    @ViewInject(R.id.layout_list_controller)
    private LinearLayout layoutListController;

    @ViewInject(R.id.iv_ar_scan)
    private ImageView ivArScan;

    @ViewInject(R.id.layout_controller)
    private FrameLayout layoutController;

    @ViewInject(R.id.sb_demographic)
    private ScrollBanner sbDemographic;

    @ViewInject(R.id.left_image)
    private ImageView left;
    @ViewInject(R.id.right_image)
    private ImageView right;

    @ViewInject(R.id.search_et)
    private EditText search_et;

    @ViewInject(R.id.lblist)
    private TextView lbList;

    @ViewInject(R.id.wglist)
    private TextView wglist;

    /**
     * Set in onCreate. Glide uses it inside click handlers and service callbacks, where "this"
     * would be the anonymous class.
     */
    private Context mContext;

    /**
     * Set only by loadVoiceList and stays null in single-article mode. For each entry, only
     * getList().get(0) is read, for its title, cover, link and check flag.
     */
    private List<Data<Voice>> voiceList;

    private News news;

    /**
     * Null until the first onServiceConnected, so the back handlers test it before touching the
     * floating window.
     */
    private ExoPlayerService mService;
    private Intent serviceIntent;
    private ServiceConnection serviceConnection;

    private CustomPopWindow mListPopWindow;
    /**
     * True from onCreate until the first onResume, so that onResume skips the intent check that
     * onCreate has just done.
     */
    private Boolean skipResumeCheck=false;

    /**
     * voiceindex is the position of the current item in voiceList. remainingCount is how many items
     * remain from that position to the end. Next and auto-advance keep voiceindex + remainingCount
     * equal to the list size, e.g. size 5, index 2, remaining 3.
     */
    private Integer voiceindex ;
    private Integer remainingCount ;
    private String starturi;

    /**
     * Once true, each bindService overload builds and binds a new connection even if one already
     * exists. No code here sets it back to false.
     */
    private Boolean forceRebind=false;
    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);//视图组件注入才可以初始化空间
        Intent intent=getIntent();

        WomediaApplication womediaApplication=Womedia.getInstance(this).getApp();
        //strtype 当前点击的ｔｙｐｅ
        String strtype=intent.getStringExtra("type");
        news= (News)intent.getSerializableExtra("news");
        // Without this flag, the onResume that directly follows onCreate would compare the same
        // extras again.
        skipResumeCheck=true;

        // 页面初始化，判断 context中的type是否为空
        if(womediaApplication.getType()==null){
            Log.i("页面初始化--","application的数据是空的---开始第一次请求");
            // 判断strtype 是否是点击单个新闻进来的 ，执行获取视频的方法
            womediaApplication.setType(strtype);
            womediaApplication.setNews(news);
            // Single-article mode hides list navigation because voiceList is never loaded there,
            // and every list button indexes into it.
            if (womediaApplication.getType().equals("1")) {
                // 单个新闻处理
                Log.i("页面初始化--","当前请求单个的新闻");
                wglist.setVisibility(View.GONE);
                ivMusicPrevious.setVisibility(View.GONE);
                ivMusicNext.setVisibility(View.GONE);
                lbList.setVisibility(View.GONE);
                // The counters are set to one item at index 0, so setView and the next-button
                // logic see the article as the last item.
                remainingCount=1;
                voiceindex=0;
                bindService(womediaApplication.getNews());
            }else {
                Log.i("页面初始化--","开始请求播放列表");
                loadVoiceList();
            }

        }else{
            Log.i("页面初始化--","application的数据不是空的，判断application中的和取到的是否相同");
            // A new screen holds no list, counters or connection yet, so it fetches or binds even
            // when the stored type and article equal the incoming ones; playback starts again.
            Log.i("页面初始化--","俩不同，去请求数据！！！");

            // Makes the bind below create a connection even though the application already held
            // data.
            forceRebind=true;
            // A null incoming type keeps the stored type and article, so the screen replays
            // whatever the application last held.
            if(strtype!=null){
                womediaApplication.setType(strtype);
                womediaApplication.setNews(news);
            }

            if(womediaApplication.getType().equals("1")){
                wglist.setVisibility(View.GONE);
                ivMusicPrevious.setVisibility(View.GONE);
                ivMusicNext.setVisibility(View.GONE);
                lbList.setVisibility(View.GONE);
                remainingCount=1;
                voiceindex=0;
                bindService(womediaApplication.getNews());

            }else{
                loadVoiceList();
            }
        }

        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });

        right.setVisibility(View.GONE);
        right.setImageResource(R.drawable.submit_icon);
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText("新闻播报");
        mContext = this;
        // This listener is set after the one above, so the back arrow keeps the task alive. It may
        // show the floating window, then moves the task to the background instead of finishing.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mService != null) {
                    //申请了悬浮窗权限且当前没有在悬浮窗时，则显示悬浮窗，否则退出到后台
                    if (FloatWindowManager.getInstance().applyOrShowFloatWindow(mContext) && !ExoPlayerManager.getDefault().isStoped())
                        mService.showWindow();
                    else if (!mService.isWindowDismiss())
                        mService.dismissWindow();
                }
                moveTaskToBack(true);
            }
        });

        right.setVisibility(View.GONE);
        // Runs before any startRadio call, because connection callbacks are delivered on the main
        // thread and cannot arrive until onCreate returns.
        initWidget();
    }

    /**
     * One handler serves the play/pause toggle, next, previous, the list popup and the web link.
     * Each navigation branch updates the title, the cover, the counters and the check flags
     * together.
     */
    @OnClick({R.id.iv_audio_switch
            , R.id.chapter_title
            , R.id.iv_music_previous,R.id.lblist,R.id.iv_music_next,R.id.wglist})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chapter_title:
                ExoPlayerManager.getDefault().getMediaSource();
                break;

            //播放/暂停切换按钮
            case R.id.iv_audio_switch:
                // The icon is set before the manager call. The play icon marks the playing state,
                // and the suspended icon marks the paused state.
                if (ExoPlayerManager.getDefault().isPaused()) {
                    ivAudioSwitch.setImageResource(R.drawable.ic_knowledge_audio_play);
                    ExoPlayerManager.getDefault().resumeRadio();
                } else {
                    ivAudioSwitch.setImageResource(R.drawable.ic_knowledge_audio_suspended);
                    ExoPlayerManager.getDefault().pauseRadio();
                }
                break;

            //点击下一首按钮
            case R.id.iv_music_next:
                // More items remain after the current one, so the index advances in place.
                // Example: size 5, index 2, remaining 3 becomes index 3, remaining 2.
                if (remainingCount>1) {
                    //剩余条数 -1
                    remainingCount--;
                    //记录当前位置到页面+1
                    voiceindex++;
                    //替换掉标题
                    chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
                    //加载图片
                    if (!Util.activityIsDestroy(this)) {
                        Glide.with(mContext)
                                .load(voiceList.get(voiceindex).getList().get(0).getPic())
                                .into(ivCover);
                    }

                    // Only the manager is told to move on, and the list it already holds is kept.
                    // The counters above must mirror that list's order.
                    ExoPlayerManager.getDefault().nextStart(0);
                    //修改列表的索引状态
                    for (int i=0;i<voiceList.size();i++){
                        if(i==voiceindex){
                            voiceList.get(i).getList().get(0).setIscheck(true);
                        }else{
                            voiceList.get(i).getList().get(0).setIscheck(false);
                        }
                    }
                }else{
                    Log.i("开始从头播放",String.valueOf(voiceindex));

                    // The current item is the last one, so playback wraps to the top. Example:
                    // size 5, index 4, remaining 1 becomes index 0, remaining 5.
                    voiceindex=0;
                    remainingCount=voiceList.size();
                    //替换掉标题
                    chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
                    //加载图片
                    if (!Util.activityIsDestroy(this)) {
                        Glide.with(mContext)
                                .load(voiceList.get(voiceindex).getList().get(0).getPic())
                                .into(ivCover);
                    }

                    // The manager gets the full list again in its original order, because the list
                    // it holds may be a rotated copy.
                    ExoPlayerManager.getDefault().addAll(voiceList);
                    for (int i=0;i<voiceList.size();i++){
                        if(i==voiceindex){
                            voiceList.get(i).getList().get(0).setIscheck(true);
                        }else{
                            voiceList.get(i).getList().get(0).setIscheck(false);
                        }
                    }
                }



                break;
            //点击播放列表按钮
            case R.id.lblist:
                showPopListView();
                break;
            case R.id.iv_music_previous:
                // At index 0 there is no earlier item, so the else branch only shows a toast and
                // keeps the first entry checked.
                if (voiceindex!= 0) {
                    //记录当前位置到页面 -1
                    voiceindex--;
                    // remainingCount is set to the size here only to serve as the subList end
                    // below. The next statement fixes it to size minus index.
                    remainingCount=voiceList.size();
                    //替换掉标题
                    chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
                    //加载图片
                    if (!Util.activityIsDestroy(this)) {
                        Glide.with(mContext)
                                .load(voiceList.get(voiceindex).getList().get(0).getPic())
                                .into(ivCover);
                    }

                    // A rotated copy starting at the new index is built. Example: size 5, new
                    // index 2 gives [2,3,4], then items 0 and 1 are appended, giving [2,3,4,0,1].
                    // When the new index is 0, the copy is the whole list and nothing is appended.
                    List<Data<Voice>> rotatedList = new ArrayList(voiceList.subList(voiceindex, remainingCount));
                    // Restores the rule that index plus remaining equals size. Example: 5 - 2 = 3.
                    remainingCount-=voiceindex;

                    if(voiceindex!=0){
                        for (int i=0;i<voiceList.size();i++){
                            if(i<voiceindex){
                                rotatedList.add(voiceList.get(i));
                            }
                        }
                    }
                    // The player restarts from the rotated copy, so later "next" steps move
                    // through it from its head.
                    ExoPlayerManager.getDefault().backStart(rotatedList);
                    //修改列表的索引状态
                    for (int i=0;i<voiceList.size();i++){
                        if(i==voiceindex){
                            voiceList.get(i).getList().get(0).setIscheck(true);
                        }else{
                            voiceList.get(i).getList().get(0).setIscheck(false);
                        }
                    }
                }else{
                    Womedia.getInstance(mContext).toast("这是第一条哦");
                    voiceList.get(0).getList().get(0).setIscheck(true);
                }
                break;
            case R.id.wglist:
                Intent intent=new Intent(this,NewsWebviewActivity.class);
                // Opens the current item's link in the web view. The button is hidden in
                // single-article mode, where voiceList is null.
                intent.putExtra("link",voiceList.get(voiceindex).getList().get(0).getLink());
                startActivity(intent);
                break;
        }
    }

    /**
     * Fetches page 1 of the list and starts playback on success. A null response or an error code
     * other than "0" changes nothing and shows no message.
     */
    protected void loadVoiceList() {
        final Womedia womedia = Womedia.getInstance(ExoPlayerActivity.this);
        Map<String, Object> parameters = new ArrayMap<String, Object>();
        parameters.put("action", "list");
        parameters.put("page", 1);
        parameters.put("db", WomediaConstants.DB_VALUE);
        // The application builds the final GET URL from the endpoint and the action, page and db
        // parameters.
        String url = womedia.getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/yinpin.ashx", parameters);
        HttpUtilsClient.getHttpClient(ExoPlayerActivity.this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Parsing and setup run in this try. An empty data list throws at get(0) and ends
                // in the json-error toast, so binding never happens.
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseData<Voice>>(){}.getType();
                    ResponseData<Voice> responseData = gson.fromJson(responseInfo.result, type);
                    if (responseData != null && "0".equals(responseData.getError())) {
                        voiceList = responseData.getData();
                        remainingCount=voiceList.size();
                        voiceindex=0;
                        // The first item starts as current, matching voiceindex 0 and the
                        // startRadio call made after binding.
                        voiceList.get(0).getList().get(0).setIscheck(true);
                        bindService(voiceList);
                    }
                } catch (Exception e) {
                    womedia.toast(getResources().getString(R.string.json_error));
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure only logs and shows a toast. voiceList and the counters keep
                // their previous values.
                Log.i("报错啦！！", msg);
                womedia.toast(getResources().getString(R.string.http_error));
            }
        });
    }

    /**
     * Sets up the manager and the scrub listener. The time bar position itself comes from
     * onPositionChanged.
     */
    private void initWidget() {
        ExoPlayerManager.getDefault().init(this);
        exoProgress.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                Log.i("进度条position---" + position, "");
                // Shows the touched position at once, using the manager's builder and formatter
                // with ExoPlayer's time formatter.
                tvStartTime.setText(com.google.android.exoplayer2.util.Util.getStringForTime(ExoPlayerManager.getDefault().getFormatBuilder(), ExoPlayerManager.getDefault().getFormatter(), position));
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                // Seeks on every move event, so playback follows the thumb while dragging.
                // onScrubStop does nothing.
                ExoPlayerManager.getDefault().seekToTimeBarPosition(position);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
            }
        });
    }

    /**
     * Unbinds only once and clears the field, so a second call does nothing. The service was also
     * started with startService, so it keeps running after the unbind.
     */
    private void unbindService() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Binds to the service for a list. When connected it shows the first item and hands the whole
     * list to the player. It does nothing if a connection exists and forceRebind is false.
     */
    private void bindService(final List<Data<Voice>> list) {
        serviceIntent = new Intent(ExoPlayerActivity.this, ExoPlayerService.class);
        // A new connection is built and bound when none exists or forceRebind is set.
        if (serviceConnection == null || forceRebind == true) {
            serviceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // The binder is cast to ExoPlayerService.MusicBinder to reach the service
                    // instance.
                    mService = ((ExoPlayerService.MusicBinder) binder).getService();
                    //设置Service发送过来的进度事件
                    mService.setOnProgressLis(ExoPlayerActivity.this).initListener();
                    chapterTitle.setText(list.get(0).getList().get(0).getTitle());
                    if (!Util.activityIsDestroy(ExoPlayerActivity.this)) {
                        Glide.with(mContext)
                                .load(list.get(0).getList().get(0).getPic())
                                .into(ivCover);
                    }
                    //开始播放
                    ExoPlayerManager.getDefault().startRadio(list);
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };
            // Binding creates the service if needed. startService then keeps it alive beyond this
            // activity's binding.
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
        }
    }

    /**
     * Same connection logic as the list overload, but for one article. It shows that article's
     * title and cover and plays it through startRadioNews.
     */
    private void bindService(final News news) {
        serviceIntent = new Intent(ExoPlayerActivity.this, ExoPlayerService.class);
        if (serviceConnection == null || forceRebind == true) {
            serviceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    mService = ((ExoPlayerService.MusicBinder) binder).getService();
                    //设置Service发送过来的进度事件
                    mService.setOnProgressLis(ExoPlayerActivity.this).initListener();
                    chapterTitle.setText(news.getTitle());
                    if (!Util.activityIsDestroy(ExoPlayerActivity.this)) {
                        Glide.with(mContext)
                                .load(news.getPic())
                                .into(ivCover);
                    }
                    //开始播放
                    ExoPlayerManager.getDefault().startRadioNews(news);
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
        }
    }



    /**
     * Each callback writes directly into one view. The null check skips the write when the field
     * is not set.
     */
    @Override
    public void onPositionChanged(long position) {
        if (exoProgress != null) exoProgress.setPosition(position);
    }

    @Override
    public void onDurationChanged(long duration) {
        if (exoProgress != null) exoProgress.setDuration(duration);
    }

    @Override
    public void onBufferedPositionChanged(long bufferedPosition) {
        if (exoProgress != null) exoProgress.setBufferedPosition(bufferedPosition);
    }

    @Override
    public void onCurTimeStringChanged(String curTime) {
        if (tvStartTime != null) tvStartTime.setText(curTime);
    }

    @Override
    public void onDurationTimeStringChanged(String durationTime) {
        if (tvEndTime != null) tvEndTime.setText(durationTime);
    }

    /**
     * Keeps the toggle icon and the manager's paused flag in step with the player. Only READY
     * together with playWhenReady counts as playing.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        LogUtil.i("onPlayerStateChanged");
        if (playWhenReady) {
            switch (playbackState) {
                // The end of a track only logs here. Screen updates for the next track arrive
                // through setView.
                case Player.STATE_ENDED:
                    //自动播放到下一首
                    LogUtil.i("播放下一首");
                    break;
                case Player.STATE_READY:
                    LogUtil.d("----time5");
                    ivAudioSwitch.setImageResource(R.drawable.ic_knowledge_audio_play);
                    ExoPlayerManager.getDefault().setPaused(false);
                    break;
                // With playWhenReady set, any other state, such as buffering or idle, shows the
                // suspended icon and marks the manager as paused.
                default:
                    ivAudioSwitch.setImageResource(R.drawable.ic_knowledge_audio_suspended);
                    ExoPlayerManager.getDefault().setPaused(true);
                    break;

            }
        } else {
            ivAudioSwitch.setImageResource(R.drawable.ic_knowledge_audio_suspended);
            ExoPlayerManager.getDefault().setPaused(true);
        }
    }

    /**
     * Called by the service when playback moves to another track. It advances or wraps the
     * counters like the next button but never calls the manager, because the player has already
     * moved.
     */
    @Override
    public void setView() {
        //切换到下一首后更新标题和封面
        Log.e("获取到view更新", "执行操作和下一首一致");
        // Example: size 5, index 1, remaining 4 becomes index 2, remaining 3.
        if(remainingCount>1) {
            voiceindex++;
            remainingCount--;
            chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
            if (!Util.activityIsDestroy(this)) {
                Glide.with(mContext)
                        .load(voiceList.get(voiceindex).getList().get(0).getPic())
                        .into(ivCover);
            }
        }else{
            // At the last item (remaining 1), the screen wraps to index 0 with remaining equal to
            // the list size.
            voiceindex=0;
            remainingCount=voiceList.size();
            chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
            if (!Util.activityIsDestroy(this)) {
                Glide.with(mContext)
                        .load(voiceList.get(voiceindex).getList().get(0).getPic())
                        .into(ivCover);
            }
        }
        Log.e("voiceindex-----",voiceindex+"");
        // Rewrites every check flag so only the new current item is marked.
        for (int i=0;i<voiceList.size();i++){
            if(i==voiceindex){
                voiceList.get(i).getList().get(0).setIscheck(true);
            }else{
                voiceList.get(i).getList().get(0).setIscheck(false);
            }
        }
    }


    /**
     * The task goes to the background instead of finishing, so the activity, its binding and
     * playback stay alive.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * The connection is released before super.onDestroy. The started service itself is not stopped
     * here.
     */
    @Override
    protected void onDestroy() {
        unbindService();
        super.onDestroy();
    }

    /**
     * The volume keys change the music stream with the system volume UI. Back shows or dismisses
     * the floating window, then hides the task.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //获取声音管理者对象
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Only the first press acts. Repeats from a held key are ignored.
                if (event.getRepeatCount() == 0) {
                    if (mService != null) {
                        //申请了悬浮窗权限且当前没有在悬浮窗时，则显示悬浮窗，否则退出到后台
                        if (FloatWindowManager.getInstance().applyOrShowFloatWindow(this) && !ExoPlayerManager.getDefault().isStoped())
                            mService.showWindow();
                        else if (!mService.isWindowDismiss())
                            mService.dismissWindow();
                    }
                    moveTaskToBack(true);
                }
                break;

            default:
                break;
        }
        // Returning true for every key consumes all key presses, including those that fall to the
        // default branch.
        return true;
    }

    /**
     * Builds the list view first, then shows it as a dimmed full-width popup 20 px below the list
     * button.
     */
    private void showPopListView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_list, null);
        //处理popWindow 显示内容
        handleListView(contentView);
        //创建并显示popWindow
        mListPopWindow= new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f) // 控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
                .showAsDropDown(lbList, 0, 20);
    }
    /**
     * The adapter shows voiceList directly. The item click handler is attached in a posted
     * Runnable, after the adapter is set.
     */
    private void handleListView(View contentView) {
        RecyclerView recyclerView = (RecyclerView)contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        final MyAdapter adapter = new MyAdapter();
        adapter.setData(voiceList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setOnclick(new MyAdapter.ClickInterface() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Choosing the first item restores the original order and hands the whole
                        // list to the manager, as in the wrap case of the next button.
                        if(position==0){
                            voiceindex=0;
                            remainingCount=voiceList.size();
                            //替换掉标题
                            chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
                            //加载图片
                            if (!Util.activityIsDestroy(ExoPlayerActivity.this)) {
                                Glide.with(mContext)
                                        .load(voiceList.get(voiceindex).getList().get(0).getPic())
                                        .into(ivCover);
                            }
                            ExoPlayerManager.getDefault().addAll(voiceList);
                            adapter.notifyDataSetChanged();
                        }else{
                            // Any other item rotates the list to start at it. Example: size 5,
                            // position 3 gives [3,4] plus [0,1,2], with remaining 2.
                            voiceindex=position;
                            remainingCount=voiceList.size();
                            //替换掉标题
                            chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
                            //加载图片
                            if (!Util.activityIsDestroy(ExoPlayerActivity.this)) {
                                Glide.with(mContext)
                                        .load(voiceList.get(voiceindex).getList().get(0).getPic())
                                        .into(ivCover);
                            }
                            List<Data<Voice>> rotatedList = new ArrayList(voiceList.subList(voiceindex, remainingCount));
                            remainingCount-=voiceindex;

                            if(voiceindex!=0){
                                for (int i=0;i<voiceList.size();i++){
                                    if(i<voiceindex){
                                        rotatedList.add(voiceList.get(i));
                                    }
                                }
                            }
                            // The popup uses addAll, while the previous button uses backStart.
                            // Both pass the rotated copy.
                            ExoPlayerManager.getDefault().addAll(rotatedList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks the current intent against the application's data and restarts playback when they
     * differ. onNewIntent supplies the intent read here.
     */
    @Override
    protected void onResume() {


        // Skipped once right after onCreate. Each later resume runs the check.
        if(skipResumeCheck==false){
            WomediaApplication womediaApplication=Womedia.getInstance(this).getApp();
            Intent intent=getIntent();
            //strtype 当前点击的ｔｙｐｅ
            String strtype=intent.getStringExtra("type");
            news= (News)intent.getSerializableExtra("news");
            //判断context中的type是否为空
            if(womediaApplication.getType()!=null){
                Log.i("onResume--","application的数据不是空的");
                //判断strtype 是否是点击单个新闻进来的，也判断当前activity缓存是否被删除掉
                if(strtype!=null){
                    // A null type leaves the current playback alone. A matching type and article
                    // also need no work.
                    if(womediaApplication.getType().equals(strtype) && isSameNews(womediaApplication.getNews(), news)){
                        //都不为空，且相同 不用处理直接退出
                    }else{
                        Log.i("onResume--","对比数据不同，重新赋值application，同时去请求新数据");
                        //都不为空，且不同 清掉原先的。重新赋值
                        womediaApplication.setType(strtype);
                        womediaApplication.setNews(news);
                        // Forces a new connection, because one from the earlier session may still
                        // be held.
                        forceRebind=true;
                        if(strtype.equals("1")){
                            wglist.setVisibility(View.GONE);
                            ivMusicPrevious.setVisibility(View.GONE);
                            ivMusicNext.setVisibility(View.GONE);
                            lbList.setVisibility(View.GONE);
                            remainingCount=1;
                            voiceindex=0;

                            bindService(womediaApplication.getNews());

                        }else{
                            // The list buttons may have been hidden by an earlier single-article
                            // session, so they are shown again.
                            loadVoiceList();
                            wglist.setVisibility(View.VISIBLE);
                            ivMusicPrevious.setVisibility(View.VISIBLE);
                            ivMusicNext.setVisibility(View.VISIBLE);
                            lbList.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else{
                Log.i("onResume--","application的数据是空的，去重新请求塞入application");
                // With no stored session and no incoming type, nothing is fetched or bound.
                if(strtype!=null){
                    Log.i("onResume--","取到的type不是空的");
                    womediaApplication.setType(strtype);
                    womediaApplication.setNews(news);
                    if (womediaApplication.getType().equals("1")) {
                        Log.i("onResume--","我是单个新闻，开始请求");
                        wglist.setVisibility(View.GONE);
                        ivMusicPrevious.setVisibility(View.GONE);
                        ivMusicNext.setVisibility(View.GONE);
                        lbList.setVisibility(View.GONE);
                        remainingCount=1;
                        voiceindex=0;
                        bindService(womediaApplication.getNews());
                    }else{
                        loadVoiceList();
                    }
                }
            }
        }else {
            // Clears the one-time skip so the next resume runs the check.
            skipResumeCheck=false;
        }

        super.onResume();
    }
    /** 同一条新闻：音频地址相同；播放列表时两边都没有新闻 */
    private static boolean isSameNews(News stored, News incoming) {
        // Two null articles count as equal, as in list mode. Otherwise both must be present with
        // equal audio URLs. Example: stored null and incoming non-null gives false, which triggers
        // a reload.
        return stored == null ? incoming == null : incoming != null && TextUtils.equals(stored.getAudio_url(), incoming.getAudio_url());
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onResume's getIntent reads the new type and article
        // extras.
        setIntent(intent);
    }
}
