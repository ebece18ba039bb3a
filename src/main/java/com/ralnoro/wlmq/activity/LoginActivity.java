/*
 * Shows a sign-in screen where a user can log in with email and password, authorize through WEIXIN
 * or QQ via UMShareAPI, or open registration, and every one of these actions first requires the
 * agreement checkbox. Both login paths end in login(), which sends the request to the login.ashx
 * endpoint. When the JSON reply has an error value of 0, it stores the parsed User with its
 * Set-Cookie values and finishes with RESULT_OK and the user id. The third-party path runs in
 * order: dialogShow, doOauthVerify, getPlatformInfo, then login. Two progress indicators are
 * shared across these callbacks: a ProgressDialogFragment for the authorization phase and a
 * ProgressDialog for the HTTP phase, and each terminal callback dismisses whichever exists.
 */
package com.ralnoro.wlmq.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.fragment.ProgressDialogFragment;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;
import com.ralnoro.wlmq.utils.SPCommonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends HeaderBaseActivity {
	@ViewInject(R.id.actionbar_title)
	private TextView actionBarTitle;
	@ViewInject(R.id.left_image)
	private ImageView left;
	@ViewInject(R.id.login)
	private TextView login;
	@ViewInject(R.id.right_image)
	private ImageView right;
	@ViewInject(R.id.user_email_et)
	private EditText user_email_et;
	@ViewInject(R.id.user_pass_et)
	private EditText user_pass_et;
	@ViewInject(R.id.customMultiHyperLink_tv)
	private TextView customMultiHyperLinkTv;
	@ViewInject(R.id.off_on_cb)
	private CheckBox offOnCb;

	/**
	 * Held so the anonymous listeners below can pass the activity as a Context without qualifying
	 * this.
	 */
	private Context mContext = this;

	/**
	 * Created lazily by the first request's onStart and reused for later attempts.
	 */
	protected ProgressDialog progressDialog;
	private final static String ALERT_LOGING_DIALOG_TAG = "ALERT_LOGING_DIALOG_TAG";
	private static final int REGISTERED_REQUEST_CODE = 1004;
	/**
	 * Handled in onActivityResult, where a RESULT_OK opens MyVoiceActivity.
	 */
	private static final int RELEASE_PEOPLE_VOICE = 1011;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields and binds the @OnClick handler, so it has to run before any
		// of the views are used on the next lines.
		ViewUtils.inject(this);
		// Without LinkMovementMethod the ClickableSpans set below would not receive taps.
		customMultiHyperLinkTv.setMovementMethod(LinkMovementMethod.getInstance());
		customMultiHyperLinkTv.setText(getClickableSpan());
		settingActionBar();
	}

	private SpannableString getClickableSpan() {
		// The offsets below are fixed character indexes into this string resource. If a
		// translation is shorter than an end offset, setSpan throws, so the offsets must change
		// whenever the text does.
		SpannableString spanStr = new SpannableString(getResources().getString(R.string.agree_user_agreement_str));
		String lang = SPCommonUtil.getLanguage(getApplicationContext());
		// The Uyghur text places the agreement links at different offsets
		if ("ug-CN".equals(lang)) {
			ClickableSpan agreementSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					AboutMeActivity.startActivity(mContext, getResources().getString(R.string.user_agreement_str));
					overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			};
			// The link and the red color share the range 1 to 23 with an exclusive end, which is
			// 22 characters starting at index 1.
			spanStr.setSpan(agreementSpan, 1, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanStr.setSpan(new ForegroundColorSpan(Color.RED), 1, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ClickableSpan privacySpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					AboutMeActivity.startActivity(mContext, getResources().getString(R.string.secret_str));
					overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			};
			spanStr.setSpan(privacySpan, 27, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanStr.setSpan(new ForegroundColorSpan(Color.RED), 27, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ClickableSpan agreementSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					AboutMeActivity.startActivity(mContext, getResources().getString(R.string.user_agreement_str));
					overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			};
			// The range 7 to 11 with an exclusive end covers indexes 7, 8, 9 and 10, four
			// characters. The privacy link at 12 to 16 leaves index 11 uncovered between the two
			// links.
			spanStr.setSpan(agreementSpan, 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanStr.setSpan(new ForegroundColorSpan(Color.RED), 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ClickableSpan privacySpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					AboutMeActivity.startActivity(mContext, getResources().getString(R.string.secret_str));
					overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			};
			spanStr.setSpan(privacySpan, 12, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanStr.setSpan(new ForegroundColorSpan(Color.RED), 12, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanStr;
	}

	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving returns RESULT_OK only when the launching intent carries the extra
				// "myvoice" with exactly that value; otherwise the caller gets the default
				// canceled result.
				if (getIntent().getStringExtra("myvoice") != null && getIntent().getStringExtra("myvoice").equals("myvoice")) {
					setResult(RESULT_OK);
				}
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		// The right icon is given an image but stays hidden, and the title is hidden as well.
		right.setVisibility(View.GONE);
		right.setImageResource(R.drawable.submit_icon);
		actionBarTitle.setVisibility(View.GONE);
	}

	@OnClick({ R.id.registered, R.id.login, R.id.customMultiHyperLink_tv, R.id.login_weixin, R.id.login_qq })
	public void onClick(View v) {
		// Every action branch first requires offOnCb to be checked; otherwise it shows a toast and
		// returns before doing anything. The link text view is bound here but has no case, so its
		// taps reach only its spans.
		switch (v.getId()) {
		case R.id.registered:
			if (!offOnCb.isChecked()) {
				Womedia.getInstance(this).toast(getResources().getString(R.string.check_user_agreement_str));
				return;
			}
			startActivityForResult(new Intent(LoginActivity.this, RegisteredActivity.class), REGISTERED_REQUEST_CODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		case R.id.login:
			if (!offOnCb.isChecked()) {
				Womedia.getInstance(this).toast(getResources().getString(R.string.check_user_agreement_str));
				return;
			}
			if (TextUtils.isEmpty(user_email_et.getText().toString().trim())) {
				Womedia.getInstance(LoginActivity.this).toast(getResources().getString(R.string.username_null_alert));
				return;
			}
			if (TextUtils.isEmpty(user_pass_et.getText().toString().trim())) {
				Womedia.getInstance(LoginActivity.this).toast(getResources().getString(R.string.password_null_alert));
				return;
			}
			// The action, email and db go to getUrl to build the address, while the password goes
			// only into the POST body. A non-null body is also what makes login() choose POST.
			ArrayMap<String, String> params = new ArrayMap<String, String>();
			params.put("action", "login");
			RequestParams body = new RequestParams();
			body.addBodyParameter("user_pass", user_pass_et.getText().toString().trim());
			params.put("user_email", user_email_et.getText().toString().trim());
			params.put("db", WomediaConstants.DB_VALUE);
			String url = Womedia.getInstance(this).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/login.ashx", params);
			login(url, body);
			break;
		case R.id.login_weixin: {
			if (!offOnCb.isChecked()) {
				Womedia.getInstance(this).toast(getResources().getString(R.string.check_user_agreement_str));
				return;
			}
			// The chosen platform is written to a shared static field before authorization begins.
			WomediaConstants.THIRD_PARTY_LOGIN_TYPE = SHARE_MEDIA.WEIXIN;
			authorize(SHARE_MEDIA.WEIXIN);
			break;
		}
		case R.id.login_qq: {
			if (!offOnCb.isChecked()) {
				Womedia.getInstance(this).toast(getResources().getString(R.string.check_user_agreement_str));
				return;
			}
			WomediaConstants.THIRD_PARTY_LOGIN_TYPE = SHARE_MEDIA.QQ;
			authorize(SHARE_MEDIA.QQ);
			break;
		}
		}
	}

	private UMShareAPI mShareAPI;

	/**
	 * Shows the progress fragment, creates the UMShareAPI instance on first use, and starts
	 * authorization. Error and cancel dismiss the fragment, and a completed authorization moves on
	 * to getUserInfo.
	 */
	private void authorize(SHARE_MEDIA share_media) {
		dialogShow();
		if (mShareAPI == null)
			mShareAPI = UMShareAPI.get(this);
		mShareAPI.doOauthVerify(this, share_media, new UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {

			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Womedia.getInstance(LoginActivity.this).toast(getResources().getString(R.string.licensing_fail));
				if (myDialog != null) {
					myDialog.dismiss();
				}

			}

			@Override
			public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> oauthMap) {
				// Only action 0 continues to the profile request. Any other value sends no request
				// and leaves the progress fragment showing.
				if (action == 0) {
					getUserInfo(share_media, oauthMap);
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				if (myDialog != null) {
					myDialog.dismiss();
				}
			}
		});
	}

	private ProgressDialogFragment myDialog;

	/**
	 * The fragment is built once and reused, and each call adds it again under
	 * ALERT_LOGING_DIALOG_TAG. commitAllowingStateLoss lets the transaction go through even after
	 * the activity state has been saved.
	 */
	private void dialogShow() {
		if (myDialog == null) {
			myDialog = ProgressDialogFragment.newInstance(getResources().getString(R.string.logining_str));
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(myDialog, ALERT_LOGING_DIALOG_TAG);
		ft.commitAllowingStateLoss();
	}

	private void getUserInfo(SHARE_MEDIA share_media, final Map<String, String> oauthMap) {
		mShareAPI.getPlatformInfo(this, share_media, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {

			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Womedia.getInstance(LoginActivity.this).toast(getResources().getString(R.string.licensing_fail));
				if (myDialog != null) {
					myDialog.dismiss();
				}
			}

			@Override
			public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				// The token comes from a different place for each platform. WEIXIN sends the
				// profile's unionid, SINA the profile's access_token, and QQ the access_token from
				// the earlier authorization result, which is why oauthMap is passed in. Any other
				// platform sends no action and no token.
				switch (share_media) {
				case WEIXIN:
					params.put("action", "wxlogin");
					params.put("accesstoken", map.get("unionid"));
					break;
				case SINA:
					params.put("action", "wblogin");
					params.put("accesstoken", map.get("access_token"));
					break;
				case QQ:
					params.put("action", "qqlogin");
					params.put("accesstoken", oauthMap.get("access_token"));
					break;
				default:
					break;
				}
				// These keys are read from the profile map for every platform, so a missing key
				// puts null into params.
				params.put("openid", map.get("uid"));
				params.put("nickname", map.get("name"));
				params.put("user_head", map.get("iconurl"));
				params.put("db", WomediaConstants.DB_VALUE);
				String url = Womedia.getInstance(LoginActivity.this).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/login.ashx", params);
				// A null body makes login() send a GET, with everything carried in the URL.
				login(url, null);

			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				if (myDialog != null) {
					myDialog.dismiss();
				}
			}
		});
	}

	private void login(String url, RequestParams body) {
		// a password login posts its body; a third-party login has none and stays a GET
		HttpUtilsClient.getHttpClient(this).send(body == null ? HttpRequest.HttpMethod.GET : HttpRequest.HttpMethod.POST, url, body, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The dialog is cancelable, so the user can dismiss it with back while the request
				// runs. A dialog that is already showing is left as it is.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(LoginActivity.this, null, getResources().getString(R.string.logining), false, true);
				} else {
					if (!progressDialog.isShowing()) {
						progressDialog.setMessage(getResources().getString(R.string.logining));
						progressDialog.show();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(LoginActivity.this).toast(getResources().getString(R.string.http_error));
				progressDialog.dismiss();
				if (myDialog != null) {
					myDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// The reply must be a JSON object with an integer "error" and a string "data".
					// Missing keys or malformed JSON throw and end in the json_error toast.
					int error = object.getInt("error");
					String data = object.getString("data");
					// A nonzero error shows the server's data text directly as the message and
					// keeps the screen open.
					if (error != 0) {
						Womedia.getInstance(LoginActivity.this).toast(data);
					} else {
						User user = JsonParser.parseJsonStrToBean(data, User.class);
						SPCommonUtil.saveUserInfo(getApplicationContext(), user);
						// Every Set-Cookie header value is kept in arrival order and attached to
						// the user. The user is then saved again so the stored copy includes the
						// cookies.
						Header[] cookiesHeaders = responseInfo.getHeaders("Set-Cookie");
						ArrayList<String> cookies = new ArrayList<String>();
						for (Header header : cookiesHeaders) {
							cookies.add(header.getValue());
						}
						user.setCookies(cookies);
						SPCommonUtil.saveUserInfo(mContext, user);

						if (myDialog != null) {
							myDialog.dismiss();
						}

						{
							// The launching intent is reused as the result, so the caller receives
							// its own extras plus user_id.
							Intent intent = getIntent();
							intent.putExtra("user_id", user.getUser_id());
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
						}
					}
				} catch (Exception e) {
					Womedia.getInstance(LoginActivity.this).toast(getResources().getString(R.string.json_error));
				} finally {
					progressDialog.dismiss();
					if (myDialog != null) {
						myDialog.dismiss();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded first so the UMShareAPI authorization flow receives the result of the screen
		// it opened, whatever request code that screen used.
		if (mShareAPI != null) {
			mShareAPI.onActivityResult(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case REGISTERED_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The address is read under the key "emaill" and the password under "password".
				// The fields are prefilled and focus moves to the login button, but no login is
				// sent automatically.
				user_email_et.setText(data.getStringExtra("emaill"));
				user_pass_et.setText(data.getStringExtra("password"));
				login.setFocusable(true);
				login.requestFocus();
			}
			break;

		case RELEASE_PEOPLE_VOICE:
			if (RESULT_OK == resultCode) {
				Intent personIntent = new Intent(this, MyVoiceActivity.class);
				startActivity(personIntent);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the toolbar back button and returns true so the default back handling does not
		// also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().getStringExtra("myvoice") != null && getIntent().getStringExtra("myvoice").equals("myvoice")) {
				setResult(RESULT_OK);
			}
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
