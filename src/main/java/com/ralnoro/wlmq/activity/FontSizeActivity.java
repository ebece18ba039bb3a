/*
 * Lets the user pick one of four font sizes kept in shared preferences through SPCommonUtil, and
 * shows a check mark next to the current choice. onCreate fills two lists in matching index order,
 * FontSize entries and their check views, and marks the stored size. Tapping a row runs
 * selectFont, which saves the size and moves the check mark. The back key and the left header
 * image both run returnPrevious, which reports RESULT_OK only when the stored size differs from
 * the one read on entry.
 */
package com.ralnoro.wlmq.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaApplication;
import com.ralnoro.wlmq.model.FontSize;
import com.ralnoro.wlmq.utils.SPCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout comes from this annotation, but the view fields and the OnClick handler are only
 * bound when ViewUtils.inject runs in onCreate.
 */
@ContentView(R.layout.activity_font_size)
public class FontSizeActivity extends HeaderBaseActivity {
	private Context mContext = this;

	@ViewInject(R.id.iv_small_check)
	private ImageView iv_small_check;
	@ViewInject(R.id.iv_standard_check)
	private ImageView iv_standard_check;
	@ViewInject(R.id.iv_large_check)
	private ImageView iv_large_check;
	@ViewInject(R.id.iv_extra_large_check)
	private ImageView iv_extra_large_check;
	private WomediaApplication app;
	@ViewInject(R.id.actionbar_title)
	private TextView actionBarTitle;
	@ViewInject(R.id.right_image)
	private ImageView right;
	@ViewInject(R.id.left_image)
	private ImageView left;
	/**
	 * Index i here pairs with index i of viewList, so both lists must be filled in the same order:
	 * small, standard, large, extraLarge.
	 */
	private List<FontSize> fontList;
	// 用于保存界面显示
	private List<View> viewList;
	// 进入页面时的字体大小
	private String oldFont;

	/**
	 * The caller receives RESULT_OK in onActivityResult only if the font size was changed.
	 */
	public static void startActivityForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, FontSizeActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		app = Womedia.getInstance(mContext).getApp();
		// This is a snapshot taken on entry, which returnPrevious compares against the saved
		// value.
		oldFont = SPCommonUtil.getFontSize(mContext);
		fontList = new ArrayList<FontSize>();
		viewList = new ArrayList<View>();
		actionBarTitle.setText(getResources().getString(R.string.font_size));
		right.setVisibility(View.GONE);

		fontList.add(new FontSize("small", false));
		fontList.add(new FontSize("standard", false));
		fontList.add(new FontSize("large", false));
		fontList.add(new FontSize("extraLarge", false));

		viewList.add(iv_small_check);
		viewList.add(iv_standard_check);
		viewList.add(iv_large_check);
		viewList.add(iv_extra_large_check);
		int i = 0;
		// If the stored value matches none of the four names, every check mark stays hidden.
		for (FontSize font : fontList) {
			String curFont = SPCommonUtil.getFontSize(mContext);
			if (font.getFontSize().equals(curFont)) {
				font.setSelect(true);
				viewList.get(i).setVisibility(View.VISIBLE);
			} else {
				font.setSelect(false);
				viewList.get(i).setVisibility(View.GONE);
			}
			i++;
		}
	}

	@OnClick({ R.id.rl_small_check, R.id.rl_standard_check,
			R.id.rl_large_check, R.id.rl_extra_large_check, R.id.left_image })
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {
		case R.id.rl_small_check:
			// 获取选择字体大小
			selectFont("small");
			break;
		case R.id.rl_standard_check:
			// 获取选择字体大小
			selectFont("standard");
			break;
		case R.id.rl_large_check:
			// 获取选择字体大小
			selectFont("large");
			break;
		case R.id.rl_extra_large_check:
			// 获取选择字体大小
			selectFont("extraLarge");
			break;
		case R.id.left_image:
			// 返回上一页
			returnPrevious();
			break;
		}

	}

	/**
	 * 选择并保存字体大小
	 */
	public void selectFont(String fontSize) {
		int i = 0;
		for (FontSize font : fontList) {
			// Only a known name is saved. An unknown name hides all check marks and leaves the
			// preference unchanged.
			if (fontSize.equals(font.getFontSize())) {
				SPCommonUtil.saveFontSize(mContext, fontSize);
				font.setSelect(true);
				viewList.get(i).setVisibility(View.VISIBLE);
			} else {
				font.setSelect(false);
				viewList.get(i).setVisibility(View.GONE);
			}
			i++;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default back handling, so the result is set before finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnPrevious();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 返回上一页
	 */
	public void returnPrevious() {
		String newFont = SPCommonUtil.getFontSize(mContext);

		// Entering with "standard", picking "large" and then "standard" again sets no result, and
		// the caller gets the default RESULT_CANCELED.
		if (!oldFont.equals(newFont)) {
			setResult(RESULT_OK);
		}
		finish();
		// This is called after finish so the exit slides out to the right instead of using the
		// default animation.
		overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
	}

	/**
	 * 判断该Activity是否在运行的任务中
	 */
	private boolean isExistMainActivity(Class<?> mainActivityClass) {
		Intent intent = new Intent(this, mainActivityClass);
		// The result is null when no installed activity matches this class.
		ComponentName componentName = intent.resolveActivity(getPackageManager());
		// 系统中存在这个activity
		if (componentName != null) {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// 获取最多10个任务
			List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(10);
			for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
				// 根据ComponentName判断
				if (taskInfo.baseActivity.equals(componentName)) {
					return true;
				}
			}
		}

		return false;
	}
}
