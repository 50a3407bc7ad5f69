/*
 * Relays between the feedback screen and the system camera. It opens the camera with a temp file
 * from AlbumAndCamera as the output, then returns that file's path to the caller as the
 * "image_file_uri" extra with RESULT_OK. If the activity is recreated while the camera is open,
 * onSaveInstanceState has stored the path, and onCreate returns it at once instead of reopening
 * the camera. A cancelled or failed capture finishes without setting a result.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.utils.AlbumAndCamera;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.StringUtils;

import java.io.File;

/**
 * 反馈页面调用相机的中转Activity，相机拍照完成后把拍摄的照片传回UserFeedbackActivity
 */

public class UserFeedbackMidForCameraActivity extends InitActivity {

	private static final String TAG = "UserFeedbackMidForCameraActivity";
	/**
	 * The file the camera writes into; its string form is the path returned to the caller.
	 */
	private File mTempFile;
	
	/** 相机拍照返回标识 */
	private static final int CAREMA_IMAGE_REQEST = 5000;
	/** 从相机返回传回来的照片 */
	private String mImageFileUri = "";
	/**
	 * Key used both for the result extra and for the saved instance state.
	 */
	private static final String IMAGE_FILE_URI = "image_file_uri";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means this is a recreated instance, so the saved path is returned
		// without checking the capture outcome.
		if (null != savedInstanceState) {
			mImageFileUri = savedInstanceState.getString(IMAGE_FILE_URI);
			LogManagerControl.ShowLog(TAG, "onCreate,mImageFileUri=" + mImageFileUri, "V");
			backToFeedbackActivity();
			return;
		}
		mContext = this;
		initCarema();
	}
	
	/**
	 * 初始化相机
	 */
	public void initCarema(){
		// Without a temp path only a toast is shown and no camera is started.
		if (AlbumAndCamera.getTempPath() == null) {
			Toast.makeText(this, "sd卡不可用", Toast.LENGTH_LONG).show();
		} else {
			mTempFile = AlbumAndCamera.getTempPath();
			showCamera(mTempFile);
		}
	}

	/**
	 * 打开相机
	 */
	private void showCamera(File out) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 启动系统相机
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		startActivityForResult(intent, CAREMA_IMAGE_REQEST);
	}

	/**
	 * 处理相机拍照返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both the request code and RESULT_OK must match; otherwise the activity finishes without
		// setResult, and the caller receives RESULT_CANCELED.
		if ((CAREMA_IMAGE_REQEST == requestCode) && (Activity.RESULT_OK == resultCode)) { // 相机照拍
			mImageFileUri = mTempFile.toString();
			LogManagerControl.ShowLog(TAG, "onActivityResult,mImageFileUri=" + mImageFileUri, "V");
			backToFeedbackActivity();
		}else {
			((Activity)mContext).finish();
		}
	}
	
	/**
	 * 把拍摄保存的图片返回UserFeedbackActivity
	 */
	private void backToFeedbackActivity() {
		Intent intent = new Intent();
		intent.putExtra(IMAGE_FILE_URI, mImageFileUri);
		LogManagerControl.ShowLog(TAG, "backToFeedbackActivity(),mImageFileUri=" + mImageFileUri, "V");
		((Activity) mContext).setResult(Activity.RESULT_OK, intent);
		((Activity) mContext).finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The path is saved only once the camera has been started with a temp file.
		if (mTempFile != null) {
			outState.putString(IMAGE_FILE_URI, mTempFile.toString());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
