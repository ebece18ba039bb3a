/*
 * Shows the comments for one post in a pull-to-refresh list, 20 per page, and lets a logged-in
 * user post a new comment. The post id comes from the fragment arguments under "id". loadComments
 * fetches the page held in pageno from comments.ashx. A pull refresh resets paging and reloads
 * page 1, and reaching the last row asks for the next page until a short page fixes pagecount. The
 * send button either opens LoginActivity or calls sendComment, which posts the text with action
 * "add" and puts the returned comment at the top of the list.
 */
package com.ralnoro.wlmq.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.activity.LoginActivity;
import com.ralnoro.wlmq.adapter.CommentAdapter;
import com.ralnoro.wlmq.model.Comment;
import com.ralnoro.wlmq.model.Comments;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;

import java.util.List;

import org.json.JSONObject;

public class CommentFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	private LayoutInflater inflater;

	private ImageView load_failure_image;

	private BitmapUtils mBitmapUtils;

	/**
	 * `pageno` is 1-based. `pagecount` stays at MAX_VALUE until a short page reveals the real
	 * count; a pull refresh sets it back.
	 */
	private int pageno = 1;
	private int pagecount = Integer.MAX_VALUE;

	// true while a page request is in flight
	private boolean loading;

	/**
	 * Request code for LoginActivity. This fragment starts it when no logged-in user id is found.
	 */
	private static final int LOGIN_REQUEST = 0x3EB;

	@ViewInject(R.id.alert_tv)
	private TextView alert_tv;

	private ProgressDialog progressDialog;

	private CommentAdapter adapter;

	@ViewInject(R.id.comments_pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;

	private String id;

	@ViewInject(R.id.comment_content_et)
	private EditText comment_content_et;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_news_comment_list_layout,
				null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// getArguments() must carry an "id" string. It becomes post_id in both the list request
		// and the add request.
		id = getArguments().getString("id");

		// The inflater is fetched from the activity once and kept. Its only use here is to build
		// the failure image, which becomes the list's empty view after a failed request.
		if (inflater == null) {
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);

		init();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	private void init() {
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.comment_list_item_head_icon);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.comment_list_item_head_icon);
		mBitmapUtils.configThreadPoolSize(20);

		// Pulling only refreshes from the top. Further pages come from onLastItemVisible, not from
		// a pull at the bottom.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter = new CommentAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);

		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(CommentFragment.this);
		mPullRefreshListView.setOnRefreshListener(CommentFragment.this);

		loadComments();
	}

	private void loadComments() {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "list");
		// per must stay at 20 to match the size check in onSuccess, which treats any smaller page
		// from the server as the last page.
		params.put("per", 20);
		params.put("page", pageno);
		params.put("post_id", id);
		params.put("db", WomediaConstants.DB_VALUE);

		String url =  Womedia.getInstance(getActivity()).getApp().getUrl(
				WomediaConstants.ROOT_API_URL + "api/d/comments.ashx",
				params);

		// Set before sending, so onLastItemVisible ignores further triggers until one of the
		// callbacks clears it.
		loading = true;
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						loading = false;
						// the failed page is asked again on the next end-scroll
						if (pageno > 1) {
							pageno -= 1;
						}
						// With the failure image as the empty view, it shows only while the
						// adapter has no rows. Rows that were already loaded stay visible.
						mPullRefreshListView.setEmptyView(load_failure_image);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(getActivity()).toast(
								getResources().getString(R.string.http_error));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Comments comments = JsonParser.parseJsonStrToBean(
									responseInfo.result, Comments.class);
							// A nonzero error code changes neither the list nor the paging fields;
							// only the finally block runs.
							if (comments.getError() == 0) {
								List<Comment> commentList = comments.getData();
								// a short page means there are no further pages
								if (commentList == null
										|| commentList.size() < 20) {
									// Example: page 3 returns 7 comments, so pagecount becomes 3
									// and the next end-scroll shows the last-page toast instead of
									// loading.
									pagecount = pageno;
								}
								// Page 1 replaces the whole list, which is how a pull refresh
								// drops old rows. Later pages are appended in the order the server
								// returns them.
								if (pageno == 1) {
									adapter.setList(commentList);
								} else {
									if (commentList != null) {
										for (Comment comment : commentList) {
											adapter.getList().add(comment);
										}
									}
								}

								adapter.notifyDataSetChanged();

								// The empty-list notice depends on the total row count after
								// merging, not on the size of this page.
								if (adapter.getList().size() == 0) {
									alert_tv.setVisibility(View.VISIBLE);
									alert_tv.setText(R.string.comment_list_null);
								} else {
									alert_tv.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							// Any exception while parsing or merging ends here with the JSON error
							// toast. The finally block still clears loading and stops the refresh
							// indicator.
							Womedia.getInstance(getActivity()).toast(
									getResources()
											.getString(R.string.json_error));
						} finally {
							loading = false;
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});
	}

	@Override
	public void onLastItemVisible() {
		// The listener can fire again while the last row stays visible. Returning here keeps a
		// second request for the same page from starting.
		if (loading) {
			return;
		}
		// Once a short page has set `pagecount`, further scrolling only shows the last-page toast
		// until a pull refresh.
		if (pageno < pagecount) {
			pageno += 1;
			loadComments();
		} else {
			Womedia.getInstance(getActivity()).toast(
					getResources().getString(R.string.is_last_page));
			// No request is made here. This call only stops a refresh indicator that may be
			// showing.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(
				getActivity().getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting both fields makes the response replace the list and reopens paging after a
		// short page.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadComments();
	}

	@OnClick({ R.id.send_comment_tv })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_comment_tv:
			User mUser = Womedia.getInstance(getActivity()).getApp().getLoginUser();
			// A missing user or an empty user id counts as logged out. In that case the login
			// screen is started for a result from this fragment.
			if (mUser == null
					|| TextUtils.isEmpty(mUser.getUser_id())) {
				Intent intent= new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, LOGIN_REQUEST);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.no_change);
			} else {
				// Text made only of whitespace counts as empty. sendComment sends the trimmed
				// text.
				if (TextUtils.isEmpty(comment_content_et.getText().toString()
						.trim())) {
					Womedia.getInstance(getActivity()).toast(
							getResources().getString(R.string.comment_null_alert));
				} else {
					sendComment(mUser.getUser_id());
				}
			}
			break;
		}
	}

	public void sendComment(String user_id) {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "add");
		params.put("comment_content", comment_content_et.getText().toString()
				.trim());
		params.put("post_id", id);
		params.put("user_id", user_id);
		params.put("db", WomediaConstants.DB_VALUE);

		String url = Womedia.getInstance(getActivity()).getApp().getUrl(
				WomediaConstants.ROOT_API_URL + "api/d/comments.ashx",
				params);

		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The dialog is created on the first send and reused afterwards, with its
						// message set again each time.
						if (progressDialog == null) {
							progressDialog = ProgressDialog
									.show(getActivity(),
											null,
											getString(R.string.sending));
						} else {
							progressDialog
									.setMessage(getString(R.string.sending));
							progressDialog.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Womedia.getInstance(getActivity()).toast(
								getResources().getString(R.string.http_error));
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject responseJson = new JSONObject(
									responseInfo.result);
							// Only error 0 counts as success. Any other code shows the failure
							// toast and leaves the list and the text field unchanged.
							if (responseJson.getInt("error") == 0) {
								User mUser = Womedia.getInstance(getActivity()).getApp().getLoginUser();

								// The new comment is read from the first element of the data
								// array. A missing key or an empty array throws and falls through
								// to the JSON error toast.
								JSONObject commentJson = responseJson
										.getJSONArray("data").getJSONObject(0);

								Comment comment = new Comment();
								comment.setComment_ID(commentJson
										.getString("comment_ID"));
								comment.setComment_post_ID(commentJson
										.getString("comment_post_ID"));
								comment.setComment_author(commentJson
										.getString("comment_author"));
								comment.setComment_date(commentJson
										.getString("comment_date"));
								comment.setComment_content(commentJson
										.getString("comment_content"));
								comment.setUser_id(commentJson
										.getString("user_id"));
								comment.setComment_approved(commentJson
										.getString("comment_approved"));
								comment.setComment_author_email(commentJson
										.getString("comment_author_email"));
								comment.setComment_parent(commentJson
										.getString("comment_parent"));
								// The head image comes from the logged-in user held by the app,
								// not from the response.
								comment.setUser_head(mUser
										.getUser_head());
								// Inserting at index 0 puts the new comment on top. The text field
								// is cleared only after a successful send, so a failed send keeps
								// the typed text.
								adapter.getList().add(0, comment);
								adapter.notifyDataSetInvalidated();
								alert_tv.setVisibility(View.GONE);
								comment_content_et.setText("");
								Womedia.getInstance(getActivity()).toast(
										getResources()
												.getString(
														R.string.comment_suc));
							} else {
								Womedia.getInstance(getActivity()).toast(
										getResources().getString(
												R.string.comment_fail));
							}
						} catch (Exception e) {
							Womedia.getInstance(getActivity()).toast(
									getResources()
											.getString(R.string.json_error));
						} finally {
							// The finally block runs on every outcome of onSuccess, so the dialog
							// is dismissed after any response that reaches it.
							progressDialog.dismiss();
						}
					}
				});
	}

}
