/*
 * Runs an in-app update. initDownloadUpdateUtil binds the context, the activity and the
 * "is_waittoupdate" preferences, which every later method reads, so it must succeed first.
 * showUpdateDialog shows the prompt. showDownloadDialog opens a progress dialog and then calls
 * downloadApk, which takes the stored URL, downloads the file into the external cache directory
 * and updates the dialog's progress views. When the download finishes, installApk opens the system
 * installer, but only for an archive whose package name matches this app's.
 */
package com.solvivo.zxchat.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.CommonDialogForUpdate;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 下载新版本工具类
 *
 */
public class DownloadUpdateUtil {

    /**
     * Target file of the current download. downloadApk sets it; installApk and the failure
     * callback read it.
     */
    public File apkFile;
    public AlertDialog updateDialog;

    public int DOWNLOAD_THE_LATEST_VERSION_MSG = 185101;

    public Context mContext;
    public Activity mActivity;
    SharedPreferences updateShare;
    public TextView tv_soft_progress;
    public ProgressBar update_progress;
    public CommonDialogForUpdate updateDlg = null;
    /**
     * Kept so that the cancel button can stop the running download.
     */
    public HttpHandler httpHandle;
    /**
     * Rebinds the context, the activity and the preferences and returns true only when no update
     * dialog is showing. While a dialog is showing, it changes nothing and returns false.
     */
    public boolean initDownloadUpdateUtil(Context context, Activity activity) {
        if (updateDlg == null || !updateDlg.isShowing()) {
            updateDlg = null;
            mContext = context;
            mActivity = activity;
            updateShare = context.getSharedPreferences("is_waittoupdate",
                    Context.MODE_PRIVATE);
            return true;
        }
        return false;
    }

    public static DownloadUpdateUtil util;

    /**
     * Each call builds a fresh instance and overwrites the static util field.
     */
    public static DownloadUpdateUtil getInstanceUtil() {
        util = new DownloadUpdateUtil();
        return util;
    }

    /**
     * The prompt text is read from the preference "mUpdateMsg" and is empty when that key is
     * absent. The handler and DOWNLOAD_THE_LATEST_VERSION_MSG are passed along to the dialog.
     */
    public void showUpdateDialog(Handler mHandler) {
        updateDlg = new CommonDialogForUpdate(mContext, mHandler,
                DOWNLOAD_THE_LATEST_VERSION_MSG, "升级提示",
                updateShare.getString("mUpdateMsg", ""),
                3, "立即更新", "稍后提醒");
        updateDlg.show();
    }

    public void cancelDoalog() {
        if (updateDlg != null && updateDlg.isShowing()) {
            updateDlg.dismiss();
        }
    }

    /**
     * The dialog is sized from the activity's display width after show(). For example, a width of
     * 1080 px gives a dialog 864 px wide (4/5).
     */
    public void showDownloadDialog() {
        int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // 给下载对话框增加进度条
        View v = View.inflate(mContext.getApplicationContext(),
                R.layout.soft_start_update_progress, null);
        updateDialog = builder.create();
        updateDialog.show();
        WindowManager.LayoutParams attributes = updateDialog.getWindow()
                .getAttributes();
        attributes.width = width * 4 / 5;
        updateDialog.getWindow().setAttributes(attributes);
        updateDialog.getWindow().setContentView(v);
        updateDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button soft_update_cancel = (Button) v
                .findViewById(R.id.soft_update_cancel);
        update_progress = (ProgressBar) v.findViewById(R.id.update_progress);
        tv_soft_progress = (TextView) v.findViewById(R.id.tv_soft_progress);
        // The download is cancelled only while the dialog is still showing, together with
        // dismissing it.
        soft_update_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                    if (httpHandle != null) {
                        httpHandle.cancel();
                    }
                }
            }
        });
        // The download starts only after the progress views are looked up, because the callbacks
        // write to them.
        downloadApk();
    }

    /**
     * Does nothing when external storage is not mounted. mkdir creates only the last directory
     * level of the save path.
     */
    public  <T> void downloadApk() {
        String downloadUrl = updateShare.getString("downloadUrl", "");
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String mSavePath = mActivity.getExternalCacheDir() + "/Solvivo_home/apk";
            File file = new File(mSavePath);
            if (!file.exists()) {
                file.mkdir();
            }

            // The file name is taken from the URL after any query is removed. For example,
            // ".../files/app.apk?v=2" gives "app.apk".
            int end =downloadUrl.indexOf("?");
            // 去掉查询参数（如有）
            if (end != -1) {
                downloadUrl = downloadUrl.substring(0, end);
            }
            int start=downloadUrl.lastIndexOf("/");
            String apkName = downloadUrl.substring(start + 1);
            apkFile = new File(mSavePath, apkName);
            HttpUtils httpUtils = new HttpUtils();
            httpHandle = httpUtils.download(downloadUrl, apkFile.getAbsolutePath(), true, true,  new RequestCallBack<File>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current,
                                      boolean isUploading) {
                    // Progress is a whole percentage. For example, 512 of 2048 bytes gives 25,
                    // which is shown as "25/100".
                    int pro = (int) ((current / (float) total) * 100);
                    update_progress.setProgress(pro);
                    tv_soft_progress.setText(pro + "/100");
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // Installs only if the dialog is still open, so a finished download after the
                    // user has cancelled is not installed.
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                        installApk();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                    // On failure, a file already at the target path is still offered for install.
                    // Without such a file, the error message is shown as a toast.
                    if (!apkFile.exists()) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        installApk();
                    }
                }
            });

        }
    }

    /**
     * 安装apk
     */
    public void installApk() {
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
        if (apkFile.exists() && isPackageOfThisApp(apkFile)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    /**
     * getPackageArchiveInfo returns null for an archive it cannot parse, which makes this method
     * return false.
     */
    private boolean isPackageOfThisApp(File file) {
        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(
                file.getAbsolutePath(), 0);
        return info != null && mContext.getPackageName().equals(info.packageName);
    }
}
