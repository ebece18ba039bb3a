/*
 * Shows a modal progress dialog whose text comes from the message argument set by newInstance.
 * onCreate makes the dialog uncancelable and untitled before it is built. onViewCreated then
 * clears the window background and fills in the text, and show swallows any exception thrown while
 * showing.
 */
package com.ralnoro.wlmq.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.wlmq.R;

public class ProgressDialogFragment extends DialogFragment {

	@ViewInject(R.id.message)
	private TextView message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.progress_dialog, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A transparent background leaves only the progress_dialog layout visible, without the
		// default dialog frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		message.setText(getMessage());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Create the dialog through this method. getMessage reads the argument bundle, and a plain
	 * constructor leaves that bundle unset.
	 */
	public static ProgressDialogFragment newInstance(String message) {
		ProgressDialogFragment progressdialog = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		progressdialog.setArguments(args);
		return progressdialog;
	}

	private final String getMessage() {
		return getArguments().getString("message");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both calls must come before the dialog is created. With setCancelable(false), neither
		// back press nor outside taps dismiss the dialog.
		setCancelable(false);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	// 重写此方法，忽略显示时抛出的异常
	public void show(FragmentManager manager, String tag) {
		try {
			super.show(manager, tag);
		} catch (Exception ne) {
		}
	}
}
