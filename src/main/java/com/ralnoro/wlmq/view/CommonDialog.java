/*
 * Shows a fixed layout as a dialog that neither the back key nor an outside tap can dismiss, and
 * forwards clicks on its four clickable views to one OnClickBottomListener. setSingle must be
 * called before the dialog is first shown, because isSingle is read only in onCreate. The listener
 * is looked up at click time and must be set before any click.
 */
package com.ralnoro.wlmq.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralnoro.wlmq.R;

/**
 * 隐私政策确认对话框，不可取消
 */
public class CommonDialog extends Dialog {
    private boolean isSingle;
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog_layout);
        Window window = getWindow();
        // A transparent window background leaves only the layout's own drawable visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is 85% of the screen, for example 918px on a 1080px-wide display, and the
        // height follows the content.
        window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 单按钮时隐藏“不同意”
        if (isSingle) {
            // The divider between the two buttons is hidden along with the negative button, so the
            // remaining button stands alone.
            findViewById(R.id.common_dialog_negative).setVisibility(View.GONE);
            findViewById(R.id.common_dialog_column_line).setVisibility(View.GONE);
        }
        findViewById(R.id.common_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBottomListener.onPositiveClick();
            }
        });
        findViewById(R.id.common_dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBottomListener.onNegtiveClick();
            }
        });
        findViewById(R.id.common_dialog_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBottomListener.onTextViewClick();
            }
        });
        findViewById(R.id.common_dialog_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBottomListener.onUserAgreementViewClick();
            }
        });
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    /**
     * Returns this so that calls can be chained onto the constructor.
     */
    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();

        void onTextViewClick();

        void onUserAgreementViewClick();
    }
}
