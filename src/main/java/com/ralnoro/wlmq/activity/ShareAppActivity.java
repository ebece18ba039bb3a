/*
 * Shows a screen for sharing the app itself through the Umeng share board. onCreate builds one
 * listener for share outcomes and a board limited to four platforms, and the right header icon
 * opens that board. Choosing a platform builds a web share with a fixed download link, title,
 * description and the launcher icon as thumbnail. It sends that share to the chosen platform with
 * the shared listener, which shows a toast on success or error and stays silent on cancel.
 */
package com.ralnoro.wlmq.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;

@ContentView(R.layout.activity_share_app)
public class ShareAppActivity extends HeaderBaseActivity {

    @ViewInject(R.id.left_image)
    private ImageView left;
    @ViewInject(R.id.right_image)
    private ImageView right;
    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;
    private String title;
    private ShareAction mShareAction;
    private UMShareListener mUMShareListener;
    private Bitmap qrCodeBitmap;
    private String link;
    /**
     * Platforms offered on the board, in this order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
    };
    private String sharelink;
    /**
     * Launcher icon used as the link thumbnail; it is created in onCreate before any board click
     * can read it.
     */
    private UMImage shareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Called before mShareAction is assigned. This works because the right icon's click
        // handler reads the field only when tapped.
        settingActionBar();
        title = getString(R.string.app_name);
        shareImage = new UMImage(this, R.drawable.ic_launcher);


        // A single listener instance is passed to every share made from the board.
        mUMShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                //分享开始的回调
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Womedia.getInstance(ShareAppActivity.this).toast(getResources().getString(R.string.share_suc_str));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Womedia.getInstance(ShareAppActivity.this).toast(getResources().getString(R.string.share_fail_str));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        };
        mShareAction = new ShareAction(this)
                .setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb umWeb = new UMWeb("https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.wlmq");
                        umWeb.setTitle("乌鲁木齐人必备的神器[掌上乌鲁木齐],快来下载吧");//设置分享title
                        umWeb.setThumb(shareImage);
                        umWeb.setDescription("[掌上乌鲁木齐]专注于本地化新闻资讯与生活服务.大家都在用,你还在等什么..");
                        new ShareAction(ShareAppActivity.this).withMedia(umWeb)
                                .setPlatform(share_media)
                                .setCallback(mUMShareListener)
                                .share();
                    }
                });
    }


    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.drawable.news_share_icon_white);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the board built in onCreate; nothing is shared until a platform is picked.
                mShareAction.open();
            }
        });
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(R.string.share_app);

    }
}
