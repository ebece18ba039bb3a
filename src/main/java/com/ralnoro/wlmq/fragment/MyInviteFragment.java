/*
 * Shows the current user's id as an invite code, with a QR image that encodes the app download
 * link carrying that id, and shares an invite link through a four-platform share board. The user
 * comes from the app's logged-in user, or from stored user info when there is none. onViewCreated
 * builds the share action before onActivityCreated fills the views, and the button click only
 * opens the board. Picking a platform then starts a second, single-platform share that reports
 * success or failure through a toast.
 */
package com.ralnoro.wlmq.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.utils.QRUtil;
import com.ralnoro.wlmq.utils.SPCommonUtil;

/**
 * 我的邀请码
 */
public class MyInviteFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onCreateView and used by both loadData and initUMengShare, so neither may run before
     * it.
     */
    private Context mContext;
    private ImageView mIvAppQRCode;
    private TextView mTvInviteCode;


    private ShareAction mShareAction;
    private UMShareListener mUMShareListener;
    /**
     * Passed as the thumbnail of every shared web link.
     */
    private UMImage shareImage;



    //分享面板显示的平台
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        return inflater.inflate(R.layout.fragment_my_invite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIvAppQRCode = (ImageView) view.findViewById(R.id.iv_app_qr_code);
        mTvInviteCode = (TextView) view.findViewById(R.id.tv_invite_code);
        Button btnInviteFriends = (Button) view.findViewById(R.id.btn_invite_friends);
        // The button opens mShareAction, so initUMengShare must build it before any click can
        // arrive.
        btnInviteFriends.setOnClickListener(this);

        //初始化友盟分享
        initUMengShare();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so mTvInviteCode and mIvAppQRCode are already found.
        loadData();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test","test");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //邀请好友
            case R.id.btn_invite_friends:
                mShareAction.open();
                break;
            default:
                break;
        }
    }

    private void loadData(){
        User user = Womedia.getInstance(mContext).getApp().getLoginUser();
        String uid;
        // Falls back to stored user info when nobody is logged in through the app object.
        if(user == null){
            User userInfo = SPCommonUtil.getUserInfo(mContext);
            uid = userInfo.getUser_id();
        }else {
            uid = user.getUser_id();
        }


        mTvInviteCode.setText(uid);
        // The uid in the query string is the same value shown as the invite code.
        String content = "https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.wlmq&uid="+uid;
        Bitmap qrBitmap = QRUtil.createQRImage(mContext, content);
        mIvAppQRCode.setImageBitmap(qrBitmap);
    }


    /**
     * 自定义分享
     */
    private void initUMengShare() {
        final User appUser = Womedia.getInstance(mContext).getApp().getLoginUser();
        // The user is read once here and captured by the board callback, so a later login change
        // is not seen by shares from this instance.
        final User user = appUser == null ? SPCommonUtil.getUserInfo(mContext) : appUser;

        mUMShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // Only success and error give feedback. Start and cancel are ignored.
                Womedia.getInstance(mContext).toast(getResources().getString(R.string.share_suc_str));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Womedia.getInstance(mContext).toast(getResources().getString(R.string.share_fail_str));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        };


        mShareAction = new ShareAction(getActivity()).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // The shared link has no uid. The invite code travels in the description instead.
                String url = "https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.wlmq";
                UMWeb web = new UMWeb(url);
                web.setTitle(user.getDisplay_name() + getString(R.string.invite_you_use_zswlmq));//标题
                web.setThumb(shareImage); //缩略图
                web.setDescription(getString(R.string.login_input_invite_code)+user.getUser_id());//描述

                // A new single-platform action does the share, while mShareAction only serves as
                // the selection board.
                new ShareAction(getActivity()).withMedia(web).setPlatform(share_media).setCallback(mUMShareListener).share();
            }
        });
    }



}
