/*
 * Lets the user pick an app theme colour from a three-column grid, then confirm or cancel the
 * choice. The colours come from the application's shared colours list. Tapping one stores it as a
 * temporary colour in SPCommonUtil preferences and recreates the activity. The checkmark commits
 * the temporary colour as the stored old theme, and reports RESULT_OK only when the two actually
 * differ. The cross and the back key instead write the stored old theme back through
 * saveThemeColor before finishing.
 */
package com.ralnoro.wlmq.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaApplication;
import com.ralnoro.wlmq.adapter.PersonalThemeAdapter;
import com.ralnoro.wlmq.model.PersonalTheme;
import com.ralnoro.wlmq.utils.DensityUtil;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.view.GridSpacingItemDecoration;

import java.util.List;

@ContentView(R.layout.activity_personal_theme)
public class PersonalThemeActivity extends HeaderBaseActivity implements PersonalThemeAdapter.OnItemClickListener {

    /**
     * 定义打开个性化主题activity的请求
     **/
    private final static int THEME_UPDATE_REQUEST = 1019;

    private Context mContext;

    private WomediaApplication app;

    /**
     * This is the same list the adapter shows, and onItemClick indexes it by adapter position, so
     * the two must stay in step.
     */
    private List<PersonalTheme> colorsList;


    private PersonalThemeAdapter adapter;

    /**
     * 标题栏左侧图片按钮
     */
    @ViewInject(R.id.left_image)
    private ImageView left;

    /**
     * 标题栏右侧图片按钮
     */
    @ViewInject(R.id.right_image)
    private ImageView right;

    /**
     * 标题栏居中标题
     */
    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;

    /**
     * 主题颜色列表
     */
    @ViewInject(R.id.rv_personal_theme)
    private RecyclerView mRecyclerView;

    /**
     * @param activity 启动PersonalThemeActivity的activity
     * @param requestCode 请求码
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        // The caller gets RESULT_OK only when the checkmark changed the stored theme; otherwise it
        // gets the default canceled result.
        Intent intent = new Intent(activity, PersonalThemeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    private String oldTheme;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mContext= this;

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        app = Womedia.getInstance(PersonalThemeActivity.this).getApp();
        
        //标题
        actionBarTitle.setText(getResources().getString(R.string.personal_theme_title_str));
        left.setImageResource(R.drawable.cross);
        right.setImageResource(R.drawable.checkmark);
        colorsList   = ((WomediaApplication) getApplication()).getColorsList();

        mRecyclerView.setLayoutManager(new GridLayoutManager(this,3, GridLayoutManager.VERTICAL,false));

        // Each cell gets a third of the screen width after 10dp of spacing is taken off. For
        // example, a 1080px screen where dip2px gives 30 yields (1080 - 30) / 3 = 350px per cell.
        adapter = new PersonalThemeAdapter(colorsList, (screenWidth-DensityUtil.dip2px(this,10))/3,this);


        adapter.setOnItemClickListener(this);

        int spanCount = 3; // 3 columns
        int spacing = DensityUtil.dip2px(this,10);
        boolean includeEdge = false;
        // The spacing matches the 10dp subtracted for cell width, and the span count matches the
        // layout manager's 3 columns; includeEdge is false.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

        mRecyclerView.setAdapter(adapter);

        //保存主题号
        right.setOnClickListener(new View.OnClickListener() {
            // Commits the choice only when both values are non-empty and different. If either is
            // empty, or no new colour was picked, nothing is saved and the caller sees the default
            // canceled result.
            @Override
            public void onClick(View v) {
                //取出临时主题号
                String oldTemp= SPCommonUtil.getOldTempColor(mContext);
                //取出旧主题号
                String oldTheme =  SPCommonUtil.getOldThemeColor(mContext);
                //如果临时主题和旧主题不相等，则更新旧主题
                if(!TextUtils.isEmpty(oldTemp)&&!TextUtils.isEmpty(oldTheme)&&!oldTemp.equals(oldTheme)){
                    //取出临时主题号
                    String  tempTheme= SPCommonUtil.getOldTempColor(mContext);
                    //保存最新主题号
                    SPCommonUtil.saveOldThemeColor(mContext,tempTheme);
                    //标记新主题号被修改
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        //恢复主题号
        left.setOnClickListener(new View.OnClickListener() {
            // Cancels by writing the stored old theme back as the current theme colour, then
            // closes without setting a result.
            @Override
            public void onClick(View v) {
                // 取出旧主题号
                String oldTheme= SPCommonUtil.getOldThemeColor(mContext);
                //保存旧主题号
                SPCommonUtil.saveThemeColor(mContext,oldTheme);
                finish();

            }
        });

    }

    @Override
    public void onItemClick(int position, View view) {
        // Only the temporary colour is saved here; the committed old theme stays untouched until
        // the checkmark is pressed.
        SPCommonUtil.saveOldTempColor(mContext, colorsList.get(position).getColorId());
        // Runs onCreate again, which re-reads the colours list and rebinds all views and
        // listeners.
        recreate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the cross button, plus an exit animation. Returning true stops the
        // default back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //取出旧主题号
            String oldTheme= SPCommonUtil.getOldThemeColor(mContext);
            //保存旧主题号
            SPCommonUtil.saveThemeColor(mContext,oldTheme);
            finish();
            //activity间跳转的动画
            overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 通过ActivityManager查看任务栈的状态
     * @param cls 需要判断的Activity的类
     * @return true-存在，false-不存在
     */
    private boolean isExistMainActivity(Class<?> cls) {

        Intent intent = new Intent(this, cls);
        ComponentName cmpNameMain = intent.resolveActivity(PersonalThemeActivity.this.getPackageManager());
        boolean flag = false;
        if (cmpNameMain != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);

            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpNameMain)) {
                    //说明它已经启动了
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

}
