/*
 * Lets the user submit feedback with a contact detail and a message. After checking that both
 * fields are non-empty, it sends them as a GET request to the feedback endpoint. The screen closes
 * only when the server answers with error 0. Any other answer shows the server's own message, so
 * the user can correct the input and retry.
 */
package com.ralnoro.wlmq.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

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
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.utils.HttpUtilsClient;

import org.json.JSONObject;

@ContentView(R.layout.activity_feedback_layout)
public class FeedbackActivity extends HeaderBaseActivity {

    @ViewInject(R.id.left_image)
    private ImageView left;
    @ViewInject(R.id.right_image)
    private ImageView right;
    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;
    @ViewInject(R.id.contact_information_ed)
    private EditText contact_information_ed;//联系方式
    @ViewInject(R.id.content_ed)

    private EditText content_ed;//内容

    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate applies the @ContentView layout, which must exist before ViewUtils.inject
        // looks up the annotated views.
        super.onCreate(savedInstanceState);
        //使用xUtils框架，开始使用自带的ViewUtils将当前activity中的view进行注入
        ViewUtils.inject(this);
        //设置表头内容
        settingActionBar();
    }

    /**
     * 设置表头内容
     */
    private void settingActionBar() {
        //设置表头的返回按钮
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });

        //设置表头的提交按钮
        right.setVisibility(View.GONE);
        right.setImageResource(R.drawable.submit_icon);

        //设置表头的标题
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(R.string.feedback);
    }


    @OnClick(R.id.submit_tv)
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.submit_tv) {
            // Both values are trimmed, so input that is only whitespace counts as empty and fails
            // validation.
            String contactInformation = contact_information_ed.getText().toString().trim();//联系方式
            String content = content_ed.getText().toString().trim();//内容

            // The contact detail is checked before the content, so when both are empty only the
            // contact alert is shown.
            if (TextUtils.isEmpty(contactInformation)) {
                Womedia.getInstance(this).toast(getResources().getString(R.string.contact_type_alert));
            } else if (TextUtils.isEmpty(content)) {
                Womedia.getInstance(this).toast(getResources().getString(R.string.content_null_alert));
            } else {
                submit(contactInformation, content);
            }
        }
    }

    private void submit(String contactInformation, String content) {
        ArrayMap<String, Object> paras = new ArrayMap<String, Object>();
        paras.put("action", "add");
        paras.put("tel", contactInformation);
        paras.put("con", content);
        paras.put("db", WomediaConstants.DB_VALUE);
        // getUrl builds the request URL from the shared API root and these parameters. The root
        // and db value come from the language chosen when the activity was attached.
        String url = Womedia.getInstance(this).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/feedback.ashx", paras);//请求url

        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int error = jsonObject.getInt("error");
                    // On success the activity finishes with the same slide-out animation used by
                    // the back button.
                    if (error == 0) {
                        Womedia.getInstance(FeedbackActivity.this).toast(getResources().getString(R.string.feedback_thanks));
                        finish();
                        overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
                    } else {
                        // On any non-zero error the server's data field is shown as the toast
                        // text. A missing data field throws and falls into the JSON error toast.
                        String data = jsonObject.getString("data");
                        Womedia.getInstance(FeedbackActivity.this).toast(data);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(FeedbackActivity.this).toast(getResources().getString(R.string.json_error));
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // A transport failure only shows a toast. The fields keep their text, so the user
                // can tap submit again.
                Womedia.getInstance(FeedbackActivity.this).toast(getResources().getString(R.string.http_error));
            }
        });

    }

}
