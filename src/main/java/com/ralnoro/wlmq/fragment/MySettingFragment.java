/*
 * Settings page of the personal center, with four click targets bound through annotations.
 * Feedback and About start their activities with a slide-in animation. Clear cache asks for
 * confirmation and then recursively deletes the directory named by WomediaConstants.SAVE_DIR.
 * Logout saves null user info and finishes the host activity. Deletion works depth-first through
 * deleteFolder, deleteDirectory and deleteFile, and stops at the first item that cannot be
 * removed.
 */
package com.ralnoro.wlmq.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.activity.AboutMeActivity;
import com.ralnoro.wlmq.activity.FeedbackActivity;
import com.ralnoro.wlmq.utils.SPCommonUtil;

import java.io.File;

/**
 * @作用说明：个人中心-设置
 */
public class MySettingFragment extends Fragment{

	public MySettingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test","test");
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_setting_layout, container, false);
		//注解框架...
		ViewUtils.inject(this, root);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@OnClick({R.id.feedback_tv,R.id.clear_cache_tv,R.id.logout_tv,R.id.about_we_tv})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.feedback_tv://意见反馈
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		case R.id.clear_cache_tv://清除缓存
			showDialog();
			break;
		case R.id.about_we_tv://关于我们
			startActivity(new Intent(getActivity(), AboutMeActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		case R.id.logout_tv://退出登录
			// Saving null user info is what marks the user as logged out. Finishing the activity
			// then leaves the settings screen with a slide-out animation.
			SPCommonUtil.saveUserInfo(getActivity(), null);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 清除缓存Dialog
	 */
	private void showDialog(){
		// Nothing is deleted unless the positive button is pressed. The negative button only
		// closes the dialog.
		new AlertDialog.Builder(getActivity()).setTitle("是否清空缓存").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override  
            public void onClick(DialogInterface dialog, int which) {
            	deleteFolder(WomediaConstants.SAVE_DIR);
            }  
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            }  
        }).create().show();
	}
	
	/**
     * 删除文件夹和文件夹里面的文件
     * @param pPath
     */
    private boolean deleteFolder(String pPath) {
        File dir = new File(pPath);
        // A missing path counts as failure, so deleting a cache that was never written returns
        // false.
        if (!dir.exists()) {
        	return false;
        }
        if (dir.isFile()) {
        	return deleteFile(pPath);
        } else {
        	return deleteDirectory(pPath);
        }
    }

    /**
     * 删除单个文件
     * @param pPath
     * @return
     */
    private boolean deleteFile(String pPath) {
        boolean flag = false;
        File file = new File(pPath);
        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     * @param pPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    private boolean deleteDirectory(String pPath) {
        //如果pPath不以文件分隔符结尾，自动添加文件分隔符
        if (!pPath.endsWith(File.separator)) {
        	// Normalises the path so that a path with and without a trailing separator behave the
        	// same.
        	pPath = pPath + File.separator;
        }
        File dirFile = new File(pPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag){
                    break;
                }
            } //删除子目录
            else {
                // Subdirectories are emptied through recursion before their own delete. Example:
                // for dir/a.txt and dir/sub/b.txt, a.txt is deleted, then b.txt, then sub, and dir
                // comes last.
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag){
                    break;
                }
            }
        }

        // After the first failure, later siblings are left alone and the directory itself is not
        // attempted.
        if (!flag){
            return false;
        }

        //删除当前目录
        if (dirFile.delete()) {
        	return true;
        } else {
        	return false;
        }
    }

}
