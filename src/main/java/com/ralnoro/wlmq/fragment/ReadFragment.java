/*
 * Shows the subscription screen: a two-page pager with WonderfulSubscribeFragment at 0 and
 * MySubscribeFragment at 1, segmented buttons to switch between them, and a right icon that opens
 * AddSubscribeActivity. The layout is inflated with the theme context from UpdateThemeUtil.
 * updateTabTheme colors the buttons from the theme color saved in SPCommonUtil, first for page 0
 * and then on each page change. dataChange lets callers make the pager adapter refresh.
 */
package com.ralnoro.wlmq.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.activity.AddSubscribeActivity;
import com.ralnoro.wlmq.adapter.NewsPagerAdapter;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.UpdateThemeUtil;

import java.util.ArrayList;

public class ReadFragment extends Fragment implements ViewPager.OnPageChangeListener {
	@ViewInject(R.id.subscrib_viewPager)
	private ViewPager subscrib_viewPager;
	private NewsPagerAdapter mNewsPagerAdapter;
	@ViewInject(R.id.left_shape_bt)
	private Button left_shape_bt;
	@ViewInject(R.id.right_shape_bt)
	private Button right_shape_bt;
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	/**
	 * Request code used when opening AddSubscribeActivity from the right icon.
	 */
	private final static int ADD_SUBSCRIBE_REQUEST = 1012;
	private ImageView load_failure_image;
	private ArrayList<Class<? extends Fragment>> fragmentNewsFList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cloned inflater with the theme context makes the pager layout pick up the saved theme.
		// The failure image below uses the plain inflater instead.
		LayoutInflater themedInflater = inflater.cloneInContext(UpdateThemeUtil.UpadateFragmentTheme(getActivity()));
		View view = themedInflater.inflate(R.layout.fragment_page_subscribe, null);
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this, view);
		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fragmentNewsFList = new ArrayList<>();
		fragmentNewsFList.add(WonderfulSubscribeFragment.class);
		fragmentNewsFList.add(MySubscribeFragment.class);
		mNewsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), fragmentNewsFList);
		subscrib_viewPager.setAdapter(mNewsPagerAdapter);
		subscrib_viewPager.setOnPageChangeListener(this);
		// Only the right icon is used on this screen.
		left_image.setVisibility(View.GONE);
		// Styles the buttons for page 0 up front, since the pager starts there and no page change
		// has happened yet.
		updateTabTheme(0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	@OnClick({ R.id.left_shape_bt, R.id.right_shape_bt, R.id.right_image, R.id.left_image })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_shape_bt:
			subscrib_viewPager.setCurrentItem(0);
			break;
		case R.id.right_shape_bt:
			subscrib_viewPager.setCurrentItem(1);
			break;
		case R.id.right_image:
			Intent intent = new Intent(getActivity(), AddSubscribeActivity.class);
			// Started from the fragment itself, so the result with ADD_SUBSCRIBE_REQUEST comes
			// back to this fragment.
			startActivityForResult(intent, ADD_SUBSCRIBE_REQUEST);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		default:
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
		updateTabTheme(position);
	}

	/**
	 * Needs onViewCreated to have run first, since the adapter is created there.
	 */
	public void dataChange() {
		mNewsPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Normal backgrounds are filled with the theme color, while selected backgrounds keep their
	 * drawable unchanged. The selected button's text takes the theme color and the other button's
	 * text is white.
	 */
	private void updateTabTheme(int currentItem) {
		Context context = getActivity();
		GradientDrawable leftSelected = (GradientDrawable) context.getResources()
				.getDrawable(R.drawable.left_shape_button_select);
		GradientDrawable rightSelected = (GradientDrawable) context.getResources()
				.getDrawable(R.drawable.right_shape_button_select);
		GradientDrawable leftNormal = (GradientDrawable) context.getResources()
				.getDrawable(R.drawable.left_shape_button_normal);
		GradientDrawable rightNormal = (GradientDrawable) context.getResources()
				.getDrawable(R.drawable.right_shape_button_normal);
		String colorStr = SPCommonUtil.getThemeColor(context);
		int color = 0;
		// Maps the stored color string to a color resource, and any string not listed falls back
		// to them_color. For example, "#249df5" gives theme_light_blue_color for both the normal
		// fills and the selected text.
		switch (colorStr) {
		case "#f53f31":
			color = R.color.theme_red_color;
			break;
		case "#999999":
			color = R.color.theme_gray_color;
			break;
		case "#249df5":
			color = R.color.theme_light_blue_color;
			break;
		case "#000000":
			color = R.color.theme_black_color;
			break;
		default:
			color = R.color.them_color;
			break;
		}
		leftNormal.setColor(context.getResources().getColor(color));
		rightNormal.setColor(context.getResources().getColor(color));
		// Only positions 0 and 1 restyle the buttons; any other value leaves them unchanged.
		switch (currentItem) {
		case 0:
			left_shape_bt.setBackground(leftSelected);
			left_shape_bt.setTextColor(getResources().getColor(color));
			right_shape_bt.setBackground(rightNormal);
			right_shape_bt.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			left_shape_bt.setBackground(leftNormal);
			left_shape_bt.setTextColor(getResources().getColor(R.color.white));
			right_shape_bt.setBackground(rightSelected);
			right_shape_bt.setTextColor(getResources().getColor(color));
			break;
		default:
			break;
		}

	}

}
