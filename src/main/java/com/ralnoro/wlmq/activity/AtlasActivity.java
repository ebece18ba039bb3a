/*
 * Shows a photo set in a swipeable pager and lets the user page through it, save the current
 * photo, mark it as a favourite, comment on it and share it. The set is fetched by the category id
 * passed in the intent. onCreate reads the intent extras, checks the local database for an
 * existing favourite and calls loadAtlas, whose callback fills list and total and attaches
 * MyPagerAdapter; onPageSelected and downloadImage then index into list. Favouriting and
 * commenting need a logged-in user; without one they open LoginActivity with a request code, and
 * onActivityResult retries the action. All network calls share one progressDialog, created by the
 * first request to start and reused after that.
 */
package com.ralnoro.wlmq.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.model.Atlas;
import com.ralnoro.wlmq.model.Atlases;
import com.ralnoro.wlmq.model.Collection;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;
import com.ralnoro.wlmq.view.WomediaPhotoPreview;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * to show photos
 * 
 */
@ContentView(R.layout.activity_atlas_layout)
public class AtlasActivity extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * Request codes passed to startActivityForResult for LoginActivity and matched in
	 * onActivityResult to choose which action to retry.
	 */
	private static final int COLLECT_LOGIN_REQUEST = 1000;
	private static final int SHARE_LOGIN_REQUEST = 1001;
	private static final int SEND_LOGIN_REQUEST = 1002;
	@ViewInject(R.id.top_rl)
	private RelativeLayout top_rl;
	@ViewInject(R.id.current_image_textview)
	private TextView current_image_textview;
	@ViewInject(R.id.total_image_textview)
	private TextView total_image_textview;
	@ViewInject(R.id.image_title_tv)
	private TextView image_title_tv;
	@ViewInject(R.id.bottom_ly)
	private LinearLayout bottom_ly;
	@ViewInject(R.id.atlas_send_comment_imageview)
	private ImageView atlas_send_comment_imageview;
	@ViewInject(R.id.comment_content_et)
	private EditText comment_content_et;

	@ViewInject(R.id.image_viewPager)
	private ViewPager image_viewPager;

	@ViewInject(R.id.collection_iv)
	private ImageView collection_iv;

	@ViewInject(R.id.image_connect_tv)
	private TextView image_connect_tv;

	/**
	 * Shared by loading, downloading, favouriting and commenting; whichever request starts first
	 * creates it, and later requests only change its message and show it again.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Photos of the set, null until loadAtlas succeeds; the pager, the page counter and
	 * downloadImage all read it by position.
	 */
	private List<Atlas> list;

	/**
	 * Taken from the intent extra "id"; used as the set category in loadAtlas, the item id for
	 * favourites and the post id for comments.
	 */
	private String category;

	private String des;

	@ViewInject(R.id.atlas_null_image)
	private ImageView atlas_null_image;

	/**
	 * Number of photos, set once from list.size() and shown as "/total" beside the current page.
	 */
	private int total;

	@ViewInject(R.id.atlas_framelayout)
	private FrameLayout atlas_framelayout;

	@ViewInject(R.id.atlas_send_comment_tv)
	private TextView atlas_send_comment_tv;

	/**
	 * Thumbnail for shared links: the sharePic extra when given, otherwise the launcher icon.
	 */
	private UMImage shareImage;

	private DbUtils db;

	private User user;

	private Activity mActivity = this;
	private ShareAction mShareAction;
	private String title;

	/**
	 * Page address to share when no sharelink extra was given.
	 */
	private String link;
	private String share_title;
	private String share_des;
	private String sharelink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// Each text extra falls back when empty: title and share_title to the app name, des and
		// share_des to the share_content string.
		category = intent.getStringExtra("id");
		link = intent.getStringExtra("link");
		title = intent.getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = this.getResources().getString(R.string.app_name);
		}
		share_title = intent.getStringExtra("share_title");
		if (TextUtils.isEmpty(share_title)) {
			share_title = this.getResources().getString(R.string.app_name);
		}
		sharelink = intent.getStringExtra("sharelink");
		String sharepic = intent.getStringExtra("sharePic");
		if (TextUtils.isEmpty(sharepic)) {
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		} else {
			shareImage = new UMImage(this, sharepic);
		}
		des = intent.getStringExtra("des");
		if (TextUtils.isEmpty(des)) {
			des = this.getResources().getString(R.string.share_content);
		}
		share_des = intent.getStringExtra("share_des");
		if (TextUtils.isEmpty(share_des)) {
			share_des = this.getResources().getString(R.string.share_content);
		}

		// Lets onPageSelected keep the counter and caption in step with swipes.
		image_viewPager.setOnPageChangeListener(this);
		// Alpha 51 of 255 leaves the top and bottom bars about 20% opaque, so the photo shows
		// through them.
		bottom_ly.getBackground().setAlpha(51);
		top_rl.getBackground().setAlpha(51);
		// Switches between the send text and the send icon as the comment box fills or empties.
		comment_content_et.addTextChangedListener(mTextWatcher);
		db = Womedia.getInstance(this).getApp().getDb();
		user = Womedia.getInstance(this).getApp().getLoginUser();
		// Only a logged-in user with a non-empty id can have a saved favourite. The local
		// Collection table is matched on both the set id and the user id, and any match switches
		// the icon to its selected state. A database error is printed and leaves the icon
		// unselected.
		if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
			try {
				// 查询是否收藏过
				List<Collection> collections = db.findAll(Selector.from(Collection.class).where(
						WhereBuilder.b("collectionid", "=", category).and("userid", "=",
								user.getUser_id())));
				if (collections != null && collections.size() > 0) {
					collection_iv.setImageResource(R.drawable.news_collection_select_icon);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// The pager stays empty until this request's callback sets the adapter.
		loadAtlas();
		// Only success and error produce a toast; cancel and start are ignored.
		mUMShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(AtlasActivity.this).toast(getResources().getString(R.string.share_suc_str));
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Womedia.getInstance(AtlasActivity.this).toast(getResources().getString(R.string.share_fail_str));
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {

			}

			@Override
			public void onStart(SHARE_MEDIA share_media) {

			}
		};
		// The board offers the platforms in displaylist. Choosing one builds a web link from
		// sharelink, or from link when sharelink is empty, adds the share title, thumbnail and
		// description, and shares it with mUMShareListener reporting the result.
		mShareAction = new ShareAction(this).setDisplayList(displaylist).setShareboardclickCallback(
				new ShareBoardlistener() {

					@Override
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						UMWeb web = new UMWeb(TextUtils.isEmpty(sharelink) ? link : sharelink);
						web.setTitle(share_title);
						web.setThumb(shareImage);
						web.setDescription(share_des);
						new ShareAction(AtlasActivity.this).withMedia(web).setPlatform(share_media)
								.setCallback(mUMShareListener).share();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still on screen so it does not outlive the window.
		if (progressDialog != null) {
			progressDialogDismiss();
		}
	}

	/**
	 * Requests the list with action=list, the category and DB_VALUE. On success it stores the
	 * list, attaches a new adapter and swaps the placeholder image for the pager. It then shows
	 * page 1 of total with the first photo's title. Any exception after parsing, including get(0)
	 * on an empty list, shows the json_error toast, and the dialog is dismissed in every outcome.
	 */
	private void loadAtlas() {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("action", "list");
		params.put("category", category);
		params.put("db", WomediaConstants.DB_VALUE);
		String url = Womedia.getInstance(this).getApp()
				.getUrl(WomediaConstants.ROOT_API_URL + "api/d/posts_tuji.ashx", params);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Atlases atlases = JsonParser.parseJsonStrToBean(responseInfo.result, Atlases.class);
					list = atlases.getData();
					total = list.size();
					image_viewPager.setAdapter(new MyPagerAdapter());
					atlas_null_image.setVisibility(View.GONE);
					atlas_framelayout.setVisibility(View.VISIBLE);
					image_title_tv.setText(title);
					current_image_textview.setText("1");
					total_image_textview.setText("/" + total);
					image_connect_tv.setText(list.get(0).getTitle());
				} catch (Exception e) {
					Womedia.getInstance(AtlasActivity.this).toast(
							AtlasActivity.this.getResources().getString(R.string.json_error));
				} finally {
					progressDialogDismiss();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				Womedia.getInstance(AtlasActivity.this).toast(
						AtlasActivity.this.getResources().getString(R.string.http_error));
				progressDialogDismiss();
			}

			// Creates the shared dialog with the loading message on first use; later it only
			// changes the message and shows it again.
			@Override
			public void onStart() {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(AtlasActivity.this, null,
							getString(R.string.loading_image));
				} else {
					progressDialog.setMessage(getString(R.string.loading_image));
					progressDialog.show();
				}
			}

		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * ViewPager positions start at zero, so index 2 shows as "3"; the caption is the title of list
	 * entry index.
	 */
	@Override
	public void onPageSelected(int index) {
		image_title_tv.setText(title);
		current_image_textview.setText("" + (index + 1));
		total_image_textview.setText("/" + total);
		image_connect_tv.setText(list.get(index).getTitle());
	}

	/**
	 * One handler for the toolbar and comment-bar taps, bound through the xUtils OnClick
	 * annotation; atlas_send_comment_imageview is bound here but matches no case.
	 */
	@OnClick({ R.id.download_iv, R.id.collection_iv, R.id.atlas_send_comment_tv, R.id.back_iv, R.id.share_iv,
			R.id.atlas_send_comment_imageview })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.atlas_send_comment_tv:
			// 发表评论
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				sendComment(user.getUser_id());
			} else {
				// The login result comes back to onActivityResult, which sends the comment once a
				// user exists.
				startActivityForResult(new Intent(AtlasActivity.this, LoginActivity.class), SEND_LOGIN_REQUEST);
				AtlasActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
			break;
		case R.id.back_iv:
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			break;
		case R.id.collection_iv:
			// The button stays disabled while a request or the login screen is pending. The
			// request callbacks turn it back on, and so does onActivityResult when login is not
			// confirmed.
			collection_iv.setClickable(false);
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				collection(user.getUser_id());
			} else {
				startActivityForResult(new Intent(AtlasActivity.this, LoginActivity.class), COLLECT_LOGIN_REQUEST);
				AtlasActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
			break;
		case R.id.share_iv:
			mShareAction.open();
			break;
		case R.id.download_iv:
			// 下载图片
			downloadImage();
			break;
		}

	}

	/**
	 * Saves the photo on the current page under SAVE_DIR/download, named from the last slash of
	 * its URL onward; if that file already exists it only reports the path. Example: a picurl
	 * ending "/a/b.jpg" gives "/b.jpg", so the path ends "download" + separator + "/b.jpg". A URL
	 * with no slash keeps its whole text as the name.
	 */
	private void downloadImage() {
		Atlas atlas = list.get(image_viewPager.getCurrentItem());
		String filename = atlas.getPicurl();
		filename = filename.substring(filename.lastIndexOf("/") == -1 ? 0 : filename.lastIndexOf("/"));
		final String savePath = WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + filename;
		File file = new File(savePath);
		if (file.exists()) {
			Womedia.getInstance(this).toast(getString(R.string.image_save_at) + savePath);
		} else {
			// 保存
			Log.e("atlas", atlas.getPicurl() + "," + savePath);
			HttpUtilsClient.getHttpClient(this).download(atlas.getPicurl(), savePath, true, true,
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							progressDialogDismiss();
							Womedia.getInstance(AtlasActivity.this).toast(
									getString(R.string.image_save_at) + savePath);
						}

						@Override
						public void onFailure(HttpException exception, String msg) {
							Womedia.getInstance(AtlasActivity.this).toast(
									AtlasActivity.this.getResources().getString(R.string.http_error));
							progressDialogDismiss();
						}

						@Override
						public void onStart() {
							if (progressDialog == null) {
								progressDialog = ProgressDialog.show(AtlasActivity.this, null,
										getString(R.string.downloading_image));
							} else {
								progressDialog.setMessage(getString(R.string.downloading_image));
								progressDialog.show();
							}
						}
					});
		}
	}

	/**
	 * Sends an add request for this set and user and lets the reply's "data" field decide the
	 * result. A value of 0 means it was already a favourite, so the local row is deleted and the
	 * icon cleared; any other number saves a new Collection row and selects the icon. The local
	 * table thus follows the server's answer, and onCreate reads it on the next visit.
	 */
	private void collection(final String userId) {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("action", "add");
		params.put("user_id", userId);
		params.put("inf_id", category);
		params.put("db", WomediaConstants.DB_VALUE);
		String url = Womedia.getInstance(this).getApp()
				.getUrl(WomediaConstants.ROOT_API_URL + "api/d/user_collection.ashx", params);
		// A separate client with a 100 ms default cache expiry, so a second tap soon after reaches
		// the server rather than an earlier cached reply.
		HttpUtils utils = new HttpUtils();
		utils.configDefaultHttpCacheExpiry(100);
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Re-enabled before parsing, so a bad reply cannot leave the button dead.
				collection_iv.setClickable(true);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int data = jsonObject.getInt("data");
					if (data == 0) {
						// 已经收藏过
						db.delete(
								Collection.class,
								WhereBuilder.b("collectionid", "=", category).and("userid",
										"=", user.getUser_id()));
						Womedia.getInstance(AtlasActivity.this).toast(
								getResources().getString(R.string.cancel_collection_suc));
						collection_iv.setImageResource(R.drawable.news_collection_icon_white);
					} else {
						db.save(new Collection(category, user.getUser_id()));
						Womedia.getInstance(AtlasActivity.this).toast(
								getResources().getString(R.string.collection_suc));
						collection_iv.setImageResource(R.drawable.news_collection_select_icon);
					}
				} catch (Exception e) {
					Womedia.getInstance(AtlasActivity.this).toast(
							AtlasActivity.this.getResources().getString(R.string.json_error));
				} finally {
					progressDialogDismiss();
				}
			}

			@Override
			public void onFailure(HttpException exception, String error) {
				Womedia.getInstance(AtlasActivity.this).toast(
						AtlasActivity.this.getResources().getString(R.string.http_error));
				collection_iv.setClickable(true);
				progressDialogDismiss();
			}

			@Override
			public void onStart() {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(AtlasActivity.this, null, getResources().getString(
							R.string.collectioning));
				} else {
					progressDialog
							.setMessage(getResources().getString(R.string.collectioning));
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * 发表评论
	 */
	private void sendComment(String userId) {

		// Posts the trimmed text of the comment box as a comment on this set. An "error" of 0
		// clears the box, and through mTextWatcher that brings the send icon back; any other value
		// shows comment_fail.
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("action", "add");
		params.put("comment_content", comment_content_et.getText().toString().trim());
		params.put("post_id", category);
		params.put("user_id", userId);
		params.put("db", WomediaConstants.DB_VALUE);
		String url = Womedia.getInstance(this).getApp()
				.getUrl(WomediaConstants.ROOT_API_URL + "api/d/comments.ashx", params);
		HttpUtilsClient.getHttpClient(AtlasActivity.this).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int error = jsonObject.getInt("error");
							if (error == 0) {
								comment_content_et.setText("");
								Womedia.getInstance(AtlasActivity.this).toast(
										getResources().getString(R.string.comment_suc));
							} else {
								Womedia.getInstance(AtlasActivity.this).toast(
										getResources().getString(R.string.comment_fail));
							}
						} catch (Exception e) {
							Womedia.getInstance(AtlasActivity.this).toast(
									AtlasActivity.this.getResources().getString(R.string.json_error));
						} finally {
							progressDialogDismiss();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						Womedia.getInstance(AtlasActivity.this).toast(
								AtlasActivity.this.getResources().getString(R.string.http_error));
						progressDialogDismiss();

					}

					@Override
					public void onStart() {
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(AtlasActivity.this, null,
									getString(R.string.sending));
						} else {
							progressDialog.setMessage(getString(R.string.sending));
							progressDialog.show();
						}

					}
				});
	}

	private UMShareListener mUMShareListener;

	/**
	 * Builds one WomediaPhotoPreview per page. Each is added to the pager and returned as that
	 * page's key, so isViewFromObject compares by identity and destroyItem removes that same view.
	 * The count is 0 while list is null.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			if (list == null) {
				return 0;
			} else {
				return list.size();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			WomediaPhotoPreview imageView = new WomediaPhotoPreview(getApplicationContext());
			((ViewPager) container).addView(imageView);
			imageView.loadImage(list.get(position).getPicurl());
			return imageView;
		}

	}

	/**
	 * Shows the send text only while the box holds non-blank text, otherwise the icon; for example
	 * "  " trims to length 0 and keeps the icon.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable e) {
			if (comment_content_et.getText().toString().trim().length() > 0) {
				atlas_send_comment_tv.setVisibility(View.VISIBLE);
				atlas_send_comment_imageview.setVisibility(View.GONE);
			} else {
				atlas_send_comment_tv.setVisibility(View.GONE);
				atlas_send_comment_imageview.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Instance initialisers run at construction, before onCreate passes this array to the share
	 * board.
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };

	/**
	 * Forwards every result to the share SDK first, then reloads the logged-in user, since login
	 * may have changed it. After a favourite login, RESULT_OK retries the favourite and any other
	 * result re-enables the button. After a comment login, the comment is sent whenever a user is
	 * present, whatever the result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		user = Womedia.getInstance(this).getApp().getLoginUser();
		switch (requestCode) {
		case COLLECT_LOGIN_REQUEST:
			// 收藏返回
			if (resultCode == Activity.RESULT_OK) {
				collection(user.getUser_id());
			} else {
				collection_iv.setClickable(true);
			}
			break;
		case SEND_LOGIN_REQUEST:
			// login may have been cancelled
			if (user != null) {
				sendComment(user.getUser_id());
			}
			break;
		case SHARE_LOGIN_REQUEST:

			break;
		}
	}

	/**
	 * Closes with RESULT_CANCELED and the same slide-out animation as the back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each call applies a freshly defaulted Configuration to the activity's resources before
	 * returning them, so every string looked up through this method passes through that reset.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// reset the configuration to its defaults on every access
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Called from every request callback and from onDestroy. mActivity is set to this at
	 * construction, so the check passes and progressDialog must already exist.
	 */
	private void progressDialogDismiss() {
		if (mActivity != null) {
			progressDialog.dismiss();
		}
	}

}
