/*
 * Registration screen: the checkmark validates nickname, email and password, then posts them to
 * the login.ashx API with action register. The nickname, email and db value go into the URL query
 * built by the app's getUrl, while the password goes in the POST body. On a success reply the
 * email and password go back to the caller in the result intent and the screen closes. Any other
 * reply, parse failure or network failure shows a toast and keeps the form open.
 */
package com.ralnoro.wlmq.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.utils.HttpUtilsClient;

import org.json.JSONObject;

/**
 * 用户注册页面
 */
@ContentView(R.layout.activity_registered_layout)
public class RegisteredActivity extends HeaderBaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.left_image)
	private ImageView left;
	@ViewInject(R.id.right_image)
	private ImageView right;
	@ViewInject(R.id.actionbar_title)
	private TextView actionBarTitle;
	/*
	 * 昵称
	 * */
	@ViewInject(R.id.nickname_et)
	private EditText nickname_et;
	/*
	 * 邮件
	 * */
	@ViewInject(R.id.emaill_et)
	private EditText emaill_et;
	/*
	 * 密码
	 * */
	@ViewInject(R.id.password_et)
	private EditText password_et;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		settingActionBar();
	}

	/**
	 * 标题的样式
	 */
	private void settingActionBar() {

		// 设置标题栏左右图片按钮和标题
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(this);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.submit_icon);
		right.setOnClickListener(this);

		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.registered_str);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.left_image:

				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);

				break;
			case R.id.right_image:
				// Fields are trimmed before checking, so spaces-only input counts as empty. Checks
				// run nickname, email, password and stop at the first empty one with its own
				// toast. The password is trimmed too, so edge spaces never reach the server.
				final String nickname = nickname_et.getText().toString().trim();
				if (TextUtils.isEmpty(nickname)) {
					Womedia.getInstance(this).toast(getResources().getString(R.string.nickname_null_alert));
					return;
				}
				final String email = emaill_et.getText().toString().trim();
				if (TextUtils.isEmpty(email)) {
					Womedia.getInstance(this).toast(getResources().getString(R.string.email_null_alert));
					return;
				}

				final String password = password_et.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					Womedia.getInstance(this).toast(getResources().getString(R.string.password_null_alert));
					return;
				}

				register(nickname, email, password);

				break;
		}
	}

	private void register(final String nickname, final String email, final String password) {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("action", "register");
		params.put("nickname", nickname);
		params.put("user_email", email);
		params.put("db", WomediaConstants.DB_VALUE);
		RequestParams body = new RequestParams();
		// The password travels only in the POST body, never in the query string built below.
		body.addBodyParameter("user_pass", password);
		String url = Womedia.getInstance(this).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/login.ashx", params);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.POST, url, body, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Expects an object with an integer error and a string data. A missing key or
					// non-JSON body throws and lands in the catch with the json_error toast.
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					int error=jsonObject.getInt("error");
					String data=jsonObject.getString("data");
					// Error 0 means success; any other value shows the server's data text as the
					// message.
					if(error==0){

						// Reuses the launching intent as the result; the caller must read the keys
						// emaill, spelled exactly so, and password.
						Intent intent = getIntent();
						intent.putExtra("emaill", email);
						intent.putExtra("password", password);
						setResult( RESULT_OK, intent);
						RegisteredActivity.this.finish();
						overridePendingTransition(R.anim.no_change, R.anim.out_to_right);

					}else{
						Womedia.getInstance(RegisteredActivity.this).toast(data);
					}
				}catch (Exception e){
					Womedia.getInstance(RegisteredActivity.this).toast(getResources().getString(R.string.json_error));
				}finally {
					// Dismisses the dialog on every success-callback path, including parse
					// failures.
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Womedia.getInstance(RegisteredActivity.this).toast(getResources().getString(R.string.http_error));
				progressDialog.dismiss();
			}
			@Override
			public void onStart() {
				// The first request creates and shows the dialog. A retry after a failure reuses
				// the same instance, resetting its message and showing it again.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(RegisteredActivity.this, null, "正在注册...");
				} else {
					progressDialog.setMessage("正在注册...");
					progressDialog.show();
				}
			}
		});

	}
}
