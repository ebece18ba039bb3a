/*
 * Lets the user enter an invite code, either by typing it or by scanning a QR code, and sends it
 * to the server. The submit button is enabled only while the text field holds text. A scan opens
 * CaptureActivity for a result, and onActivityResult passes the returned text to scanResult, which
 * fills the field. Submitting sends a GET request with the code, the logged-in user's id and fixed
 * action and db values, then shows a toast with the server's reply or the network error message.
 */
package com.ralnoro.wlmq.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.model.BaseData;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;
import com.ralnoro.wlmq.zxing.activity.CaptureActivity;

public class InputInviteFragment extends Fragment implements View.OnClickListener, TextWatcher{

	private Context mContext;
	/**
	 * Ties the scan activity's result back to onActivityResult; results under any other request
	 * code are ignored there.
	 */
	private static final int REQUEST_CODE_SCAN_QR = 2223;
	private EditText mEtInputInvite;
	private Button mBtnSubmit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity serves as the context for the scan intent, the HTTP client, the URL
		// builder and every toast in this fragment.
		mContext = getActivity();
		return inflater.inflate(R.layout.fragment_input_invite, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ImageView ivQrCode = view.findViewById(R.id.iv_qr_code);
		mEtInputInvite = view.findViewById(R.id.et_input_invite);
		mBtnSubmit = view.findViewById(R.id.btn_submit);
		ivQrCode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		// With the fragment as the watcher, afterTextChanged runs after each edit, including text
		// set by scanResult, and updates the button.
		mEtInputInvite.addTextChangedListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan, or any result other than RESULT_OK, leaves the field as it was; a
		// successful scan's text is read from the "result" extra.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_SCAN_QR:
					scanResult(data.getStringExtra("result"));
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_qr_code:
				Intent intent = new Intent(mContext, CaptureActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SCAN_QR);
				// Runs after startActivityForResult so that the scan screen slides in from the
				// right while this screen stays still.
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				break;
			case R.id.btn_submit:
				submitInviteCode();
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// TextUtils.isEmpty does not trim, so whitespace-only text still enables the button.
		if(TextUtils.isEmpty(s.toString())){
			mBtnSubmit.setEnabled(false);
		}else{
			mBtnSubmit.setEnabled(true);
		}
	}

	private void submitInviteCode(){
		String inviteCode = mEtInputInvite.getText().toString();
		// The user id comes from the app's current login user and is sent with the code so the
		// server can tie the code to that user.
		String uid = Womedia.getInstance(mContext).getApp().getLoginUser().getUser_id();

		ArrayMap<String,Object> map = new ArrayMap<String,Object>();
		map.put("action", "add");
		map.put("yqm", inviteCode);
		map.put("uid",uid);
		map.put("db", WomediaConstants.DB_VALUE);

		// The endpoint and the parameter map go to getUrl to build the GET address;
		// InviteRecordFragment uses the same endpoint with action "list".
		String url = Womedia.getInstance(mContext).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/yaoqing.ashx", map);
		HttpUtilsClient.getHttpClient(mContext).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String responeStr = responseInfo.result;

				try {
					BaseData result = JsonParser.parseJsonStrToBean(responeStr, BaseData.class);
					String tip;
					// An error value of "0" means success; any other value shows the reply's data
					// text, and a reply that parses to null shows the JSON error string.
					if (result == null || !"0".equals(result.getError())) {
						//请求失败
						tip = result == null ? getString(R.string.json_error) : result.getData();
					} else {
						//请求成功
						tip = getString(R.string.submit_success);
					}
					Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
				}catch (Exception e) {

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On a network failure the toast shows the message xUtils passes to onFailure.
				Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void scanResult(String result){
		String prefixStr = "https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.wlmq";
		// Only codes built on this fixed prefix, with a code after the five characters that follow
		// it, are accepted; anything else asks the user to scan the right code.
		if(result.startsWith(prefixStr) && result.length() > prefixStr.length() + 5){
			// Example: if the result is the prefix followed by 8 characters, the first 5 are
			// dropped and the last 3 go into the field; a result exactly 5 characters longer than
			// the prefix fails the strict greater-than check.
			String resultStr = result.substring(prefixStr.length() + 5);
			mEtInputInvite.setText(resultStr);
		}else{
			Toast.makeText(mContext, R.string.please_scan_zswlmq_qr_code, Toast.LENGTH_SHORT).show();
		}
	}


}
