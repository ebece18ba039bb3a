// Stand-in for CustomPopWindow (com.example.zhouwei.library), which no registry serves: string settings kept in SharedPreferences.
package com.example.zhouwei.library;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private final SharedPreferences mPreferences;

    private SharedPreferenceUtil(Context context) {
        mPreferences = context.getSharedPreferences("shared_preference_util", Context.MODE_PRIVATE);
    }

    // 系统按名字缓存 SharedPreferences, 每次取都是同一份数据
    public static SharedPreferenceUtil getInstance(Context context) {
        return new SharedPreferenceUtil(context);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }
}
