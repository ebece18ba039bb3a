/*
 * Loads one font from assets and applies it to every TextView under a view, walking the view
 * hierarchy depth-first.
 */
package com.ralnoro.wlmq.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypefaceUtil {
    /** 把 root 下所有 TextView 的字体换成 assets 中的 assetPath */
    public static void replaceFont(View root, String assetPath) {
        setTypeface(root, Typeface.createFromAsset(root.getContext().getAssets(), assetPath));
    }

    private static void setTypeface(View view, Typeface typeface) {
        // Subclasses such as Button and EditText also match here, and any other leaf view is left
        // unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypeface(group.getChildAt(i), typeface);
            }
        }
    }
}
