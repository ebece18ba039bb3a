/*
 * Shows the district list from the area endpoint and returns the tapped district to the caller. A
 * fragment starts it through the static helper and passes the current district name, which goes
 * into the title. onCreate builds the views before loadData so the adapter exists when the reply
 * arrives. A tap returns the DistrictEntity as selected_district with RESULT_OK and closes the
 * screen; the back icon closes it without a result.
 */
package com.ralnoro.wlmq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.adapter.SelectDistrictAdapter;
import com.ralnoro.wlmq.listener.OnItemClickListener;
import com.ralnoro.wlmq.model.DistrictEntity;
import com.ralnoro.wlmq.model.DistrictSet;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;

import java.util.List;

/**
 * 选择地区
 */

public class SelectDistrictActivity extends HeaderBaseActivity {

    /**
     * Starts the picker from a fragment, so the result comes back to that fragment with
     * requestCode; currentDistrict is only shown in the title.
     */
    public static void startActivityForResult(Fragment fragment, String currentDistrict, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), SelectDistrictActivity.class);
        intent.putExtra("current_district", currentDistrict);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The field initializer runs at construction, so this holds the activity itself; it is used
     * for the app singleton, the HTTP client and toasts.
     */
    private Context mContext = this;
    private RecyclerView mRecyclerView;
    private SelectDistrictAdapter mSelectDistrictAdapter;
    private String mCurrentDistrict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_district);
        mCurrentDistrict = getIntent().getStringExtra("current_district");

        initView();
        loadData();
    }

    private void initView() {
        // The title is the current-selection text followed by the name the caller passed in.
        String title = getString(R.string.current_selection) + mCurrentDistrict;
        ((TextView) findViewById(R.id.actionbar_title)).setText(title);
        findViewById(R.id.right_image).setVisibility(View.GONE);
        // Calling finish without setResult hands the caller RESULT_CANCELED.
        findViewById(R.id.left_image).setOnClickListener(v -> finish());

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Adds dividers between rows, matching the vertical linear layout.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(layoutManager);
        mSelectDistrictAdapter = new SelectDistrictAdapter(this);
        mRecyclerView.setAdapter(mSelectDistrictAdapter);

        mSelectDistrictAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(DistrictEntity item) {
                Intent data = new Intent();
                data.putExtra("selected_district", item);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadData() {
        // Only action and db are sent, so the whole list comes back in one request with no paging.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("action", "list");
        params.put("db", WomediaConstants.DB_VALUE);
        String url = Womedia.getInstance(mContext).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/area.ashx", params);
        HttpUtilsClient.getHttpClient(mContext).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    DistrictSet districtSet = JsonParser.parseJsonStrToBean(responseInfo.result, DistrictSet.class);
                    // Only error "0" fills the list. A parse failure leaves it empty and says so in a
                    // toast; a network failure is swallowed and leaves it empty.
                    if (districtSet != null && "0".equals(districtSet.getError())) {
                        List<DistrictEntity> data = districtSet.getData();
                        mSelectDistrictAdapter.setData(data);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(mContext).toast(getString(R.string.json_error));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }
}
