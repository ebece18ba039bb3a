/*
 * Shows a news item's images as a swipeable gallery with a 1-based page counter and a caption for
 * each image, and saves the current image to local storage. onCreate parses the "news" intent
 * extra into a News, then loadAtlas copies its images into the list and total fields, which the
 * pager adapter, onPageSelected and downloadImage all read. When the News or its image list is
 * missing or empty, only the empty-state image is shown and no adapter is set. Download progress
 * uses one ProgressDialog that is created on the first download and reused.
 */
package com.ralnoro.wlmq.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.model.Atlas;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;
import com.ralnoro.wlmq.view.WomediaPhotoPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_atlas_layout)
public class ShowElectronicNewspaperActivity extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * Parsed from the "news" extra and may be null, which loadAtlas treats as the empty case.
	 */
	private News atlasSet;
	private ProgressDialog progressDialog;
	/**
	 * Copy of the News images in pager order, so pager position n is list.get(n); stays null until
	 * loadAtlas finds at least one image.
	 */
	private List<Atlas> list;
	private int total;
	@ViewInject(R.id.image_viewPager)
	private ViewPager image_viewPager;
	@ViewInject(R.id.atlas_null_image)
	private ImageView atlas_null_image;
	@ViewInject(R.id.atlas_send_comment_imageview)
	private ImageView atlas_send_comment_imageview;
	@ViewInject(R.id.atlas_send_comment_tv)
	private TextView atlas_send_comment_tv;
	@ViewInject(R.id.comment_content_et)
	private EditText comment_content_et;
	@ViewInject(R.id.share_iv)
	private ImageView share_iv;
	@ViewInject(R.id.current_image_textview)
	private TextView current_image_textview;
	@ViewInject(R.id.total_image_textview)
	private TextView total_image_textview;
	@ViewInject(R.id.image_title_tv)
	private TextView image_title_tv;
	@ViewInject(R.id.image_connect_tv)
	private TextView image_connect_tv;
	@ViewInject(R.id.atlas_framelayout)
	private FrameLayout atlas_framelayout;
	@ViewInject(R.id.collection_iv)
	private ImageView collection_iv;
	@ViewInject(R.id.bottom_ly)
	private LinearLayout bottom_ly;
	
	@ViewInject(R.id.top_rl)
	private RelativeLayout top_rl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		atlasSet = JsonParser.parseJsonStrToBean(getIntent().getStringExtra("news"), News.class);
		image_viewPager.setOnPageChangeListener(this);
		// 0x33 equals the 51 used on the next line, so both bars get the same alpha out of 255,
		// about 20% opaque.
		bottom_ly.getBackground().setAlpha(0x33);
		top_rl.getBackground().setAlpha(51);
		// INVISIBLE rather than GONE, so these buttons still take their space and neighbouring
		// views keep their positions.
		collection_iv.setVisibility(View.INVISIBLE);
		share_iv.setVisibility(View.INVISIBLE);
		loadAtlas();
	}
	
	private void loadAtlas(){
		// Needs a parsed News whose image list has at least one entry; anything else falls to the
		// empty-state branch.
		if(atlasSet != null && atlasSet.getImgs() != null && atlasSet.getImgs().size() > 0){
			list = new ArrayList<Atlas>();
			for(Atlas a : atlasSet.getImgs()){
				list.add(a);
			}
			total = list.size();
			// The adapter reads list, so list must be filled before this call.
			image_viewPager.setAdapter(new MyPagerAdapter());
			atlas_null_image.setVisibility(View.GONE);
			atlas_framelayout.setVisibility(View.VISIBLE);
			image_title_tv.setText(atlasSet.getTitle());
			// The first page is labelled here because onPageSelected has not run yet; with 5
			// images this shows "1" and "/5".
			current_image_textview.setText("1");
			total_image_textview.setText("/" + total);
			image_connect_tv.setText(list.get(0).getTitle());
		}else{
			atlas_null_image.setVisibility(View.VISIBLE);
			atlas_framelayout.setVisibility(View.GONE);
			return;
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		image_title_tv.setText(atlasSet.getTitle());
		current_image_textview.setText((position + 1) + "");
		total_image_textview.setText("/" + total);
		image_connect_tv.setText(list.get(position).getTitle());
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@OnClick(value = { R.id.back_iv, R.id.download_iv })
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back_iv :
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);

				break;
			case R.id.download_iv :
				// 下载当前图片
				downloadImage();

				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit as the back icon, but it also sets RESULT_CANCELED, and returns true so the
		// default back handling does not run as well.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
		
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Resources getResources() {
		// Each call resets the shared Resources configuration to framework defaults, such as a
		// font scale of 1, so system text-size settings do not change this screen.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());

		return res;
	}

	/**
	 * Builds one image view per page when the pager asks; the pager removes views for pages it
	 * drops through destroyItem.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			WomediaPhotoPreview matrixImage = new WomediaPhotoPreview(getApplicationContext());
			((ViewPager) container).addView(matrixImage);
			matrixImage.loadImage(list.get(position).getPicurl());

			return matrixImage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}
	}
	
	/**
	 * 下载当前图片
	 */
	private void downloadImage() {
		Atlas atlas = list.get(image_viewPager.getCurrentItem());
		String picUrl = atlas.getPicurl();
		// The name keeps its leading slash: for ".../a/b.jpg" it is "/b.jpg", giving
		// "SAVE_DIR/download//b.jpg". A URL with no slash is used whole.
		String fileName = picUrl.substring(picUrl.lastIndexOf("/") == -1 ? 0 : picUrl.lastIndexOf("/"));

		// When the file already exists, only its path is shown and no request is made.
		if(new File(WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + fileName).exists()) {
			Womedia.getInstance(ShowElectronicNewspaperActivity.this).toast(getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + fileName);
		} else {
			HttpUtilsClient.getHttpClient(this).download(atlas.getPicurl(), WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + fileName, true, true, new RequestCallBack<File>() {
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// progressDialog was set in onStart, which runs before success or failure.
					progressDialog.dismiss();
					
					Womedia.getInstance(ShowElectronicNewspaperActivity.this).toast(getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + fileName);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Womedia.getInstance(ShowElectronicNewspaperActivity.this).toast(getResources().getString(R.string.http_error));
					progressDialog.dismiss();
				}

				@Override
				public void onStart() {
					// The first download creates the dialog and later downloads reuse it.
					if(progressDialog == null) {
						progressDialog = ProgressDialog.show(ShowElectronicNewspaperActivity.this, null, getString(R.string.downloading_image));
					} else {
						progressDialog.setMessage(getString(R.string.downloading_image));
						progressDialog.show();
					}
				}
			});
		}
	}
}
