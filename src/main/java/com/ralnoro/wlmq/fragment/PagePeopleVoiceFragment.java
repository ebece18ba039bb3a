/*
 * Shows a two-page pager of tip-off lists, with a pair of segmented buttons above it and an add
 * icon on the right. Page 0 holds TipOffFragment and page 1 holds MyVoiceFragment. The buttons
 * switch pages, and onPageSelected restyles the buttons. Page 1 and the add icon both need a login
 * user with a non-empty user_id; without one, LoginActivity is started through the host activity.
 * onResume sends the pager back to page 0 whenever no such user is present.
 */
package com.ralnoro.wlmq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.activity.LoginActivity;
import com.ralnoro.wlmq.activity.ReleasePeopleVoiceActivity;
import com.ralnoro.wlmq.adapter.NewsPagerAdapter;
import com.ralnoro.wlmq.model.User;

import java.util.ArrayList;

/**
 * 爆料 视图显示视图
 * 
 */
public class PagePeopleVoiceFragment extends Fragment implements ViewPager.OnPageChangeListener {
	@ViewInject(R.id.subscrib_viewPager)
	private ViewPager subscrib_viewPager;
	private NewsPagerAdapter mNewsPagerAdapter;
	@ViewInject(R.id.left_shape_bt)
	private Button left_shape_bt;
	@ViewInject(R.id.right_shape_bt)
	private Button right_shape_bt;
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	/**
	 * Request code for opening the release screen from the add icon.
	 */
	private final static int RELEASE_PEOPLE_VOICE = 1011;
	private ArrayList<Class<? extends Fragment>> fragmentNewsFList;
	/**
	 * Login request codes: this one is used when reaching page 1 and the next one for the add
	 * icon, so the host activity can tell which action asked for login.
	 */
	private static final int BAOLIAO_LOGIN_REQUEST = 1017;
	private static final int SEND_LOGIN_REQUEST = 1018;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so its fields survive while
		// its view is rebuilt.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_page_subscribe, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		left_shape_bt.setText(R.string.da_jia);
		right_shape_bt.setText(R.string.mine);
		right_image.setImageResource(R.drawable.add_people_voice_icon);
		// The list order fixes the page indices that onClick and onPageSelected use: 0 is
		// TipOffFragment and 1 is MyVoiceFragment.
		fragmentNewsFList = new ArrayList<>();
		fragmentNewsFList.add(TipOffFragment.class);
		fragmentNewsFList.add(MyVoiceFragment.class);
		mNewsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), fragmentNewsFList);
		subscrib_viewPager.setAdapter(mNewsPagerAdapter);
		subscrib_viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	@OnClick({ R.id.left_shape_bt, R.id.right_shape_bt, R.id.right_image })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_shape_bt:
			subscrib_viewPager.setCurrentItem(0);
			break;
		case R.id.right_shape_bt:
			// Logged in means a non-null user with a non-empty user_id. The same test guards the
			// add icon, page 1 selection and onResume.
			User user = Womedia.getInstance(getActivity()).getApp().getLoginUser();
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				subscrib_viewPager.setCurrentItem(1);
			} else {
				// Started through the host activity rather than the fragment, so the result with
				// BAOLIAO_LOGIN_REQUEST is delivered to the activity and not to this fragment.
				getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class),
						BAOLIAO_LOGIN_REQUEST);
			}
			break;
		case R.id.right_image:
			User muser = Womedia.getInstance(getActivity()).getApp().getLoginUser();
			if (muser != null && !TextUtils.isEmpty(muser.getUser_id())) {
				Intent intent = new Intent(getActivity(), ReleasePeopleVoiceActivity.class);
				getActivity().startActivityForResult(intent, RELEASE_PEOPLE_VOICE);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			} else {
				getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class),
						SEND_LOGIN_REQUEST);
			}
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
		switch (position) {
		case 0:
			left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_select);
			left_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_normal);
			right_shape_bt.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			// Swiping to page 1 while logged out opens login but leaves the pager on page 1 with
			// the old button styles. When onResume runs afterwards and the user is still not
			// logged in, it moves the pager to page 0, which restyles the buttons through case 0.
			User user = Womedia.getInstance(getActivity()).getApp().getLoginUser();
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_normal);
				left_shape_bt.setTextColor(getResources().getColor(R.color.white));
				right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_select);
				right_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			} else {
				getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class),
						BAOLIAO_LOGIN_REQUEST);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Jumps to page 1 directly; the only login check on this path is the one in onPageSelected.
	 */
	public void refresh() {
		subscrib_viewPager.setCurrentItem(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers a return from LoginActivity without a login, so page 1 stays visible only for a
		// logged-in user.
		if (Womedia.getInstance(getActivity()).getApp().getLoginUser() == null
				|| TextUtils.isEmpty(Womedia.getInstance(getActivity()).getApp().getLoginUser().getUser_id())) {
			if (subscrib_viewPager != null) {
				subscrib_viewPager.setCurrentItem(0);
			}
		}
	}
}
