/*
 * Shows the comments for one post, identified by the "id" extra, in a pull-to-refresh list that
 * pages 20 at a time. Pulling down resets to page 1. Reaching the last row requests the next page
 * until a short page marks the end. The fields pageno, pagecount and loading hold the paging state
 * shared by these callbacks. Sending a comment needs a logged-in user; otherwise LoginActivity is
 * opened for a result, and the comment is sent once login returns. A successful post is inserted
 * at the top of the list.
 */
package com.ralnoro.wlmq.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.adapter.CommentAdapter;
import com.ralnoro.wlmq.model.Comment;
import com.ralnoro.wlmq.model.Comments;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_news_comment_list_layout)
public class CommentListActivity extends HeaderBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {
    @ViewInject(R.id.left_image)
    private ImageView left;
    @ViewInject(R.id.right_image)
    private ImageView right;
    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;
    @ViewInject(R.id.comments_pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;// 新闻评论列表
    /**
     * This is the page being requested. It is 1-based and moves up one step per scroll-to-end.
     */
    private int pageno = 1;
    private CommentAdapter adapter;// 新闻评论列表用到的adapter
    private BitmapUtils mBitmapUtils;
    /**
     * This is the last page known to exist. It stays at MAX_VALUE until a page comes back with
     * fewer than 20 items.
     */
    private int pagecount = Integer.MAX_VALUE;
    // 评论页请求进行中
    private boolean loading;
    private String id;
    @ViewInject(R.id.comment_content_et)
    private EditText comment_content_et;
    protected ProgressDialog progressDialog;
    private final static int LOGIN_REQUEST = 1003;
    /**
     * This view is inflated once and used as the list's empty view only after a page request
     * fails.
     */
    private ImageView load_failure_image;
    private LayoutInflater inflater;//布局填充
    @ViewInject(R.id.alert_tv)
    private TextView alert_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the content view through @ContentView. That must happen before
        // ViewUtils.inject can find the annotated views.
        super.onCreate(savedInstanceState);
        //使用xUtils框架，开始使用自带的ViewUtils将当前activity中的view进行注入
        ViewUtils.inject(this);

        //设置表头内容
        settingActionBar();

        //获取带入该activity的信息内容
        id = getIntent().getStringExtra("id");

        //布局填充器
        if (inflater == null) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        //当由于网络问题评论数据加载不到时显示
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        init();
    }


    /**
     * 设置表头内容
     */
    private void settingActionBar() {
        //设置表头的返回键
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });

        //表头右侧图标设置消失
        right.setVisibility(View.GONE);

        //表头标题消失
        actionBarTitle.setVisibility(View.GONE);
    }


    private void init() {
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.comment_list_item_head_icon);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.comment_list_item_head_icon);
        // Twenty threads let many avatar images load in parallel while the list scrolls.
        mBitmapUtils.configThreadPoolSize(20);
        // 设置下拉刷新的模式(从顶部下拉刷新)
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置是否允许弹跳
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        adapter = new CommentAdapter(this, mBitmapUtils);
        mPullRefreshListView.setAdapter(adapter);
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));//第二个参数控制当列表正在滚动时，是否加载图片
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        // The first page is requested immediately, with pageno already at 1.
        loadComments();//加载评论数据
    }

    /**
     * 加载评论数据
     */
    private void loadComments() {
        ArrayMap<String, Object> paras = new ArrayMap<String, Object>();
        paras.put("action", "list");
        // The page size of 20 must match the size check in onSuccess, which uses a short page to
        // detect the end.
        paras.put("per", 20);
        paras.put("page", pageno);
        paras.put("post_id", id);
        paras.put("db", WomediaConstants.DB_VALUE);
        String url = Womedia.getInstance(this).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/comments.ashx", paras);//请求url
        // Setting the flag before send means a scroll to the end during the request is ignored.
        loading = true;
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // If parsing fails or returns null, the catch shows a JSON error toast. The
                    // finally block still clears loading and stops the refresh animation.
                    Comments comments = JsonParser.parseJsonStrToBean(responseInfo.result, Comments.class);
                    //返回数据正常
                    if (comments.getError() == 0) {
                        List<Comment> data = comments.getData();
                        //评论少于20条
                        if (data == null || data.size() < 20) {
                            pagecount = pageno;
                        }
                        //第一页
                        if (pageno == 1) {
                            adapter.setList(data);

                        } else if (data != null) {
                            for (Comment entity : data) {
                                adapter.getList().add(entity);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The empty-list notice is checked after every page, so it also clears
                        // once comments appear.
                        if (adapter.getList().size() == 0) {
                            alert_tv.setVisibility(View.VISIBLE);
                            alert_tv.setText(R.string.comment_list_null);
                        } else {
                            alert_tv.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Womedia.getInstance(CommentListActivity.this).toast(getResources().getString(R.string.json_error));
                } finally {
                    loading = false;
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                loading = false;
                // This undoes the increment from onLastItemVisible so the same page is retried.
                // Example: a failed request for page 3 sets pageno back to 2, and the next scroll
                // asks for 3 again.
                if (pageno > 1) {
                    pageno--;
                }
                mPullRefreshListView.setEmptyView(load_failure_image);
                mPullRefreshListView.onRefreshComplete();
                Womedia.getInstance(CommentListActivity.this).toast(getResources().getString(R.string.http_error));
            }
        });
    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        // pageno stays below pagecount while more pages may exist. When they are equal, only the
        // toast is shown and the refresh indicator is released.
        if (pageno < pagecount) {
            pageno++;
            loadComments();
        } else {
            Womedia.getInstance(CommentListActivity.this).toast(getResources().getString(R.string.is_last_page));
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Both paging values are reset, so a refresh reopens paging even after an earlier short
        // page marked the end.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadComments();
    }

    @OnClick({R.id.send_comment_tv})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.send_comment_tv) {
            User user = Womedia.getInstance(this).getApp().getLoginUser();
            // A missing user or an empty user id counts as logged out. The typed text stays in the
            // field, so onActivityResult can send it after login.
            if (user == null || TextUtils.isEmpty(user.getUser_id())) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, LOGIN_REQUEST);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            } else {
                if (TextUtils.isEmpty(comment_content_et.getText().toString().trim())) {
                    Womedia.getInstance(this).toast(getResources().getString(R.string.comment_null_alert));
                } else {
                    sendComment(user.getUser_id());
                }
            }
        }
    }

    private void sendComment(String user_id) {
        ArrayMap<String, Object> paras = new ArrayMap<String, Object>();
        paras.put("action", "add");
        // The comment text goes into the query string built by getUrl, because the request is a
        // GET.
        paras.put("comment_content", comment_content_et.getText().toString().trim());
        paras.put("post_id", id);
        paras.put("user_id", user_id);
        paras.put("db", WomediaConstants.DB_VALUE);
        String url = Womedia.getInstance(this).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/comments.ashx", paras);//请求url
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // One dialog is created lazily and reused for later sends.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(CommentListActivity.this, null, getString(R.string.sending));
                } else {
                    progressDialog.setMessage(getString(R.string.sending));
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int error = jsonObject.getInt("error");
                    if (error == 0) {
                        User user = Womedia.getInstance(CommentListActivity.this).getApp().getLoginUser();
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Only the first entry of data is used to build the new comment.
                        JSONObject commentJson = data.getJSONObject(0);
                        Comment comment = new Comment();
                        comment.setComment_ID(commentJson.getString("comment_ID"));
                        comment.setComment_post_ID(commentJson.getString("comment_post_ID"));
                        comment.setComment_author(commentJson.getString("comment_author"));
                        comment.setComment_date(commentJson.getString("comment_date"));
                        comment.setComment_content(commentJson.getString("comment_content"));
                        comment.setUser_id(commentJson.getString("user_id"));
                        comment.setComment_approved(commentJson.getString("comment_approved"));
                        comment.setComment_author_email(commentJson.getString("comment_author_email"));
                        comment.setComment_parent(commentJson.getString("comment_parent"));
                        // The avatar comes from the logged-in user, not from the response.
                        comment.setUser_head(user.getUser_head());
                        // The new comment goes to position 0, so it shows at the top without
                        // reloading the list.
                        adapter.getList().add(0, comment);
                        adapter.notifyDataSetInvalidated();
                        alert_tv.setVisibility(View.GONE);
                        // Clearing the field keeps onActivityResult from sending the same text
                        // again.
                        comment_content_et.setText("");
                        Womedia.getInstance(CommentListActivity.this).toast(getResources().getString(R.string.comment_suc));
                    } else {
                        Womedia.getInstance(CommentListActivity.this).toast(getResources().getString(R.string.comment_fail));
                    }
                } catch (Exception e) {
                    Womedia.getInstance(CommentListActivity.this).toast(getResources().getString(R.string.json_error));
                } finally {
                    // The dialog is dismissed on every outcome, including parse errors.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Womedia.getInstance(CommentListActivity.this).toast(getResources().getString(R.string.http_error));
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result intent must carry a user_id. The comment is sent only if text is still in the
        // field when login returns.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK && !TextUtils.isEmpty(comment_content_et.getText().toString().trim())) {
            sendComment(data.getStringExtra("user_id"));
        }
    }
}
