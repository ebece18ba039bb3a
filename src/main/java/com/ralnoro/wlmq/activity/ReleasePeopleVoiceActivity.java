/*
 * Form for submitting a report: a title, content and a type picked from a popup list, sent as a
 * GET query to baoliao.ashx. The popup is filled from the release_people_voice_states array, and
 * its first entry is selected on open, so state is set before send can run. A reply with error 0
 * closes the page with RESULT_OK. Any other error shows the server's data text, and an unparsable
 * body or an HTTP failure shows a generic message.
 */
package com.ralnoro.wlmq.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.adapter.ReleasPopAdapter;
import com.ralnoro.wlmq.utils.HttpUtilsClient;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * 我要爆料：标题、内容和从弹出列表选的类型，提交到 baoliao.ashx
 */
public class ReleasePeopleVoiceActivity extends ActionBarBaseActivity {
    private EditText titleEt;
    private EditText contentEt;
    private TextView stateTv;
    /**
     * The type text sent as the state parameter; setState keeps it in step with stateTv.
     */
    private String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_people_voice_screen);
        titleEt = findViewById(R.id.release_voice_title);
        contentEt = findViewById(R.id.release_voice_content);
        stateTv = findViewById(R.id.release_voice_state);
        actionBarTitle.setText(R.string.release_people_voice);
        left.setOnClickListener(v -> finish());
        right.setImageResource(R.drawable.submit_icon);
        right.setOnClickListener(v -> send());

        ReleasPopAdapter popAdapter = new ReleasPopAdapter(this);
        popAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.release_people_voice_states)));
        ListPopupWindow pop = new ListPopupWindow(this);
        pop.setAdapter(popAdapter);
        pop.setAnchorView(stateTv);
        // Modal, so a touch outside dismisses the popup instead of reaching the form underneath.
        pop.setModal(true);
        pop.setOnItemClickListener((parent, view, position, id) -> {
            setState(popAdapter.getItem(position));
            pop.dismiss();
        });
        stateTv.setOnClickListener(v -> pop.show());
        // Requires at least one entry in the string array; getItem(0) becomes the default type.
        setState(popAdapter.getItem(0));
    }

    private void setState(String state) {
        this.state = state;
        stateTv.setText(getString(R.string.current_selection) + state);
    }

    private void send() {
        String title = titleEt.getText().toString().trim();
        String content = contentEt.getText().toString().trim();
        // Text is trimmed first, so input made only of spaces counts as empty and nothing is sent.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            Womedia.getInstance(this).toast(getString(R.string.voice_input_alert));
            return;
        }
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("action", "add");
        // Precondition: a user is logged in, since getLoginUser returns null when nobody is.
        params.put("user_id", Womedia.getInstance(this).getApp().getLoginUser().getUser_id());
        params.put("cart", title);
        params.put("con", content);
        params.put("state", state);
        params.put("db", WomediaConstants.DB_VALUE);
        // getUrl encodes each value, so a title or content with spaces, & or non-ASCII text
        // arrives intact in the query.
        String url = Womedia.getInstance(this).getApp().getUrl(WomediaConstants.ROOT_API_URL + "baoliao.ashx", params);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // A missing error field makes getInt throw, which lands in the json_error
                    // branch.
                    if (json.getInt("error") == 0) {
                        Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(getString(R.string.submit_success));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // optString gives an empty string when data is absent, so the toast then
                        // shows only the failure prefix.
                        Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(getString(R.string.operation_failure) + json.optString("data"));
                    }
                } catch (Exception e) {
                    Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(getString(R.string.json_error));
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(getString(R.string.http_error));
            }
        });
    }
}
