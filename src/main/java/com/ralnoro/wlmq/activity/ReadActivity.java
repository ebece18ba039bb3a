/*
 * Hosts the subscription screen: a two-page ViewPager built by NewsPagerAdapter from fragment
 * classes. The two shaped buttons jump to page 0 or 1, and onPageSelected restyles them so the
 * current page's button shows the selected drawable and theme text colour. The right title image
 * opens AddSubscribeActivity for a result, and any return from it reloads the pager through
 * dataChange.
 */
package com.ralnoro.wlmq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.adapter.NewsPagerAdapter;
import com.ralnoro.wlmq.fragment.MySubscribeFragment;
import com.ralnoro.wlmq.fragment.WonderfulSubscribeFragment;
import com.ralnoro.wlmq.utils.UpdateThemeUtil;

import java.util.ArrayList;

@ContentView(R.layout.fragment_page_subscribe)
public class ReadActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	/**已支持的新闻fragment集合*/
	private ArrayList<Class<? extends Fragment>> fragmentNewsFList;
	/**viewPager切换的适配器*/
	private NewsPagerAdapter mNewsPagerAdapter;
	/**显示精彩订阅的button*/
	@ViewInject(R.id.left_shape_bt)
	private Button left_shape_bt;
	/**显示我的订阅的button*/
	@ViewInject(R.id.right_shape_bt)
	private Button right_shape_bt;
	/**标题栏左面的图片事件*/
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	/**标题栏右面的图片事件*/
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	/**切换界面的ViewPager*/
	@ViewInject(R.id.subscrib_viewPager)
	private ViewPager subscrib_viewPager;


	/**
	 * 添加订阅的请求码
	 * */
	private final static int ADD_SUBSCRIBE_REQUEST = 1012;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before ViewUtils.inject, which sets the @ContentView layout and binds the annotated
		// fields; those fields are usable only after that call.
		UpdateThemeUtil.updateNoActionActivity(this);
		ViewUtils.inject(this);
		fragmentNewsFList=new ArrayList<>();
		// List order fixes the page indices: 0 is WonderfulSubscribeFragment and 1 is
		// MySubscribeFragment. The button cases and onPageSelected both rely on this order.
		fragmentNewsFList.add(WonderfulSubscribeFragment.class);
		fragmentNewsFList.add(MySubscribeFragment.class);
		mNewsPagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), fragmentNewsFList);
		subscrib_viewPager.setAdapter(mNewsPagerAdapter);
		subscrib_viewPager.setOnPageChangeListener(this);
	}
	/**
	 * xUtils binds this handler to all four listed ids, and the view id decides the action.
	 */
	@OnClick({R.id.left_image,R.id.right_image,R.id.left_shape_bt,R.id.right_shape_bt})
	public void onClick(View v){
		switch(v.getId()){
			case R.id.left_image:
				this.finish();
				break;
			// Uses a request code so that onActivityResult can reload the pages when the add
			// screen returns.
			case R.id.right_image:
				Intent intent = new Intent(ReadActivity.this, AddSubscribeActivity.class);
				startActivityForResult(intent,ADD_SUBSCRIBE_REQUEST);
				overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
				break;
			case R.id.left_shape_bt:
				subscrib_viewPager.setCurrentItem(0);
				break;
			case R.id.right_shape_bt:
				subscrib_viewPager.setCurrentItem(1);

				break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	@Override
	public void onPageSelected(int position) {
		// This fires only when the page changes, so the look at start comes from the layout. A
		// position other than 0 or 1 leaves both buttons unchanged.
		switch (position){
			case 0: // 精彩订阅界面
				left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_select);
				left_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
				right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_normal);
				right_shape_bt.setTextColor(getResources().getColor(R.color.white));
				break;
			case 1: //我的订阅界面
				left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_normal);
				left_shape_bt.setTextColor(getResources().getColor(R.color.white));
				right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_select);
				right_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
				break;

		}
	}
	/**
	 * 刷新订阅页面
	 */
	public void dataChange() {
		// 栏目重载
		mNewsPagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			// Reloads on every return from AddSubscribeActivity whatever the result code, so
			// backing out also refreshes the pages.
			case ADD_SUBSCRIBE_REQUEST:
				data.getBooleanExtra("dataChange",false);
				dataChange();
				break;

		}
	}
}
