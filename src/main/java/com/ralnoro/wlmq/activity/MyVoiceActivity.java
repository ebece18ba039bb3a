/*
 * Lists the logged-in user's own posts from baoliao.ashx, 20 per page, with pull-to-refresh and
 * paging when the last row is reached. onCreate sends a user who is not logged in to LoginActivity
 * and wires the list, but loading starts in onResume, which resets to page 1 each time the screen
 * comes back to the foreground. loadMyVoices reads the login user on each call and returns at once
 * when there is none or the id is blank. Its callback replaces the adapter list for page 1 and
 * appends otherwise, sharing pageno and pagecount with onRefresh and onLastItemVisible. The
 * header's right button opens the release screen, and a tapped row opens either a detail view or a
 * live screen.
 */
package com.ralnoro.wlmq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.adapter.EveryoneVoiceAdapter;
import com.ralnoro.wlmq.model.PeopleVoice;
import com.ralnoro.wlmq.model.PeopleVoices;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;

import java.util.List;

/**
 * 我的爆料list
 * 
 */
@ContentView(R.layout.fragment_my_voice)
public class MyVoiceActivity extends HeaderBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {

    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;

    /**
     * The header views are injected from fragment_my_voice: left closes the screen and right opens
     * the release screen.
     */
    @ViewInject(R.id.left_image)
    private ImageView left;

    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;

    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;

    private ImageView load_failure_image;

    @ViewInject(R.id.right_image)
    private ImageView right;

    private BitmapUtils mBitmapUtils;

    private EveryoneVoiceAdapter adapter;

    /**
     * Page requested last; onRefresh and onResume reset it to 1, and it is stepped back when a
     * later page fails or is rejected.
     */
    private int pageno = 1;

    /**
     * Highest page known to exist; a response shorter than 20 entries fixes it at that page.
     */
    private int pagecount = Integer.MAX_VALUE;

    /**
     * Request code used both for the login launch in onCreate and for the release screen; the list
     * reloads in onResume after either one returns.
     */
    private final static int RELEASE_PEOPLE_VOICE = 1011;

    private final static int SEND_LOGIN_REQUEST = 1018;

    private static final int MYVOICE_RETURN = 300;
    
    private static final int BAOLIAO_LOGIN_REQUEST = 1017;

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        ViewUtils.inject(this);
        User user = Womedia.getInstance(this).getApp().getLoginUser();
        // With no logged-in user, the login screen is launched with a myvoice marker, but the
        // setup below still runs so the screen is ready when it comes back.
        if (user == null || TextUtils.isEmpty(user.getUser_id())) {
            // 没有登录去跳转到登录页面
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("myvoice", "myvoice");
            startActivityForResult(intent, RELEASE_PEOPLE_VOICE);
        }
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        // Only pull-down refresh is enabled; later pages come from onLastItemVisible.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        adapter = new EveryoneVoiceAdapter(this, mBitmapUtils);
        mPullRefreshListView.setAdapter(adapter);
        // Image loading pauses during flings but not during a normal drag.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        actionBarTitle.setText(getResources().getString(R.string.voice_person_str));
        // No data is requested here; onResume, which always follows onCreate, does the first load.
        right.setImageResource(R.drawable.add_subscribe_icon);
    }

    /**
     * xUtils binds this to both header images.
     */
    @OnClick({ R.id.left_image, R.id.right_image })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image: {
                finish();
                break;
            }
            case R.id.right_image: {
                // Opened for a result; on return, onResume reloads page 1, so a newly released
                // entry is fetched with the rest.
                Intent intent = new Intent(this, ReleasePeopleVoiceActivity.class);
                startActivityForResult(intent, RELEASE_PEOPLE_VOICE);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            }
            default:
                break;
        }
    }

    private void loadMyVoices() {
        User user = Womedia.getInstance(this).getApp().getLoginUser();
        // Checked on every load: a missing user or a blank id sends no request, and the refresh
        // indicator is still completed.
        if (user == null || "".equals(user.getUser_id().trim())) {
            mPullRefreshListView.onRefreshComplete();
            return;
        }
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("action", "list");
        params.put("per", 20);
        params.put("page", pageno);
        params.put("user_id", user.getUser_id());
        params.put("db", WomediaConstants.DB_VALUE);
        // The URL is built from the current pageno, so callers set pageno before calling.
        String url = Womedia.getInstance(this).getApp()
                .getUrl(WomediaConstants.ROOT_API_URL + "baoliao.ashx", params);
        // A new HttpUtils is created for each request instead of a shared client.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(500);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    PeopleVoices peopleVoices = JsonParser.parseJsonStrToBean(responseInfo.result, PeopleVoices.class);
                    // getError is compared as an int, with 0 meaning success; a null parse result
                    // throws into the catch, which shows json_error.
                    if (peopleVoices.getError() == 0) {
                        List<PeopleVoice> voices = peopleVoices.getData();
                        // The request asks for 20 per page. A page with fewer entries, or none,
                        // fixes pagecount at the current page and stops further paging until the
                        // list is reloaded from page 1.
                        if (voices == null || voices.size() < 20) {
                            pagecount = pageno;
                        }
                        if (pageno == 1) {
                            // Page 1 replaces the list wholesale, so reloads from onResume or
                            // onRefresh do not duplicate rows.
                            adapter.setList(voices);
                        } else {
                            if(voices != null){
                                for (PeopleVoice voice : voices) {
                                    adapter.getList().add(voice);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Hidden after any accepted page, even an empty one.
                        load_null_image.setVisibility(View.GONE);
                    } else if (pageno > 1) {
                        // the next scroll to the bottom asks for the same page again
                        pageno -= 1;
                    }
                } catch (Exception e) {
                    Womedia.getInstance(MyVoiceActivity.this).toast(
                            getResources().getString(R.string.json_error));
                } finally {
                    // Settles the refresh indicator whichever branch the success response took.
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // No toast is shown on failure; the failure image becomes the empty view, and a
                // later page is rolled back so the next scroll retries it.
                mPullRefreshListView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
                mPullRefreshListView.onRefreshComplete();
                if (pageno > 1) {
                    pageno -= 1;
                }
            }
        });
    }

    /**
     * Loads whatever page pageno holds without resetting it, whereas onRefresh and onResume reset
     * to page 1 first.
     */
    public void refresh() {
        loadMyVoices();
    }

    @OnItemClick({ R.id.pull_to_refresh_listview })
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The pull-to-refresh list puts one row ahead of the adapter's first entry, so position 1
        // is entry 0.
        PeopleVoice peopleVoice = adapter.getList().get(index - 1);
        Intent intent;
        // A zhibo_id of "0" opens the detail screen with the whole entry passed as JSON; any other
        // value, including null, opens the live screen keyed by that id.
        if ("0".equals(peopleVoice.getZhibo_id())) {
            intent = new Intent(MyVoiceActivity.this, PeopleVoiceDetailsActivity.class);
            intent.putExtra("peopleVoice", JsonParser.parseBeanToJson(peopleVoice));
        } else {
            intent = new Intent(MyVoiceActivity.this, LiveActivity.class);
            intent.putExtra("category", peopleVoice.getZhibo_id());
            intent.putExtra("ali_url", peopleVoice.getAli_url());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    @Override
    public void onLastItemVisible() {
        // pagecount holds Integer.MAX_VALUE until a short page arrives, so paging continues until
        // then.
        if (pageno < pagecount) {
            pageno += 1;
            loadMyVoices();
        } else {
            // No request is sent, so the indicator is settled here.
            Womedia.getInstance(this).toast(getResources().getString(R.string.is_last_page));
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The last-updated label shows the current time of day.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME);

        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Both fields are reset so that paging reopens and page 1 replaces the list.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadMyVoices();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, including the return from login, from the release
        // screen or from an opened entry, so the list is replaced and not appended to.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadMyVoices();
    }

}
