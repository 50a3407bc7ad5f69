/*
 * Static helpers for the chat module covering toasts, network checks, the soft keyboard, progress
 * dialogs, service and task lookups, dispatching messages to screens held by AppManager, unit
 * conversion, package info and head image compression.
 */
package com.solvivo.zxchat.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 聊天模块的常用工具
 */
public class Utils {

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param duration Toast.LENGTH_SHORT / Toast.LENGTH_LONG，其它值按毫秒数，超过2秒为长提示
	 */
	public static void toast(Context context, String text, int duration) {
		// LENGTH_SHORT and LENGTH_LONG are 0 and 1; larger values are read as milliseconds, e.g.
		// 3000 becomes LONG and 1500 becomes SHORT.
		if (duration > Toast.LENGTH_LONG) {
			duration = duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		}
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 是否有可用网络 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Available means the active network can be used, not that it is connected; isNetConn
		// checks connection instead.
		return info != null && info.isAvailable();
	}

	/** 网络是否已连接 */
	public static boolean isNetConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void hideSoftKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to hide the keyboard from.
		if (activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void showSoftKeyBroad(Activity activity, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 界面显示后再弹出键盘 */
	public static void showKeyBoardLater(final Context context, final EditText editText) {
		// Waits 300 ms so the layout is shown before the keyboard is requested; a Handler created
		// here binds to the calling thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	public static Dialog showProcessDialog(Context context) {
		return showProcessDialog(context, "正在加载...");
	}

	public static Dialog showProcessDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Touches outside do not dismiss it; the caller must dismiss the returned dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/** 服务是否在运行 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The full list is requested so no running service is left out.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : list) {
			// Matches by fully qualified class name, as passed by getName().
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 顶层界面是否为指定的 activity（这些界面上不弹聊天提醒）
	 */
	public static boolean isNotNoticeActivity(Context context, String activityName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is inspected.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return false;
		}
		ComponentName cn = tasks.get(0).topActivity;
		// The leading dot forces a whole simple-name match, e.g. "ChatActivity" does not match
		// "GroupChatActivity".
		return cn.getClassName().endsWith("." + activityName);
	}

	/**
	 * 把消息交给指定的界面处理（界面在栈中且实现了 Handler.Callback）
	 */
	public static void notifyDataChanged(String activityName, Message msg) {
		for (final Activity activity : AppManager.getAppManager().getActivityStack()) {
			// activityName must be the fully qualified class name; every matching instance in the
			// stack receives the message.
			if (activity.getClass().getName().equals(activityName) && activity instanceof Handler.Callback) {
				// Each screen gets its own copy, because the caller's Message may be recycled
				// before the posted run executes.
				final Message copy = Message.obtain(msg);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((Handler.Callback) activity).handleMessage(copy);
					}
				});
			}
		}
	}

	public static boolean checkSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest, e.g. 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 设置窗口背景透明度（弹窗时变暗） */
	public static void backgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Changing alpha on the whole window dims it behind a popup; pass 1.0 to restore.
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/** 当前版本名 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isApkInstalled(Context context, String packageName) {
		try {
			// Throws NameNotFoundException when the package is absent, so reaching the next line
			// means it is installed.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 压缩头像图片，保存到小图目录，返回保存后的路径（失败返回空串）
	 */
	public static String CropHeadImageNew(String imagePath, Context context) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Same two-pass sampled decode as ImageUtils.fitSizeImg: bounds first, then pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		opts.inSampleSize = ChatFileCacheManager.getInstance().computeSampleSize(opts, -1, 300 * 1024);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(imagePath, opts);
		} catch (OutOfMemoryError e) {
			return "";
		}
		if (bitmap == null) {
			return "";
		}
		ChatFileCacheManager cacheManager = ChatFileCacheManager.getInstance();
		// A new file name is created in the small-image directory for each call.
		String path = cacheManager.getSmallImgPath() + File.separator + cacheManager.createImgFile();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// JPEG at quality 80 re-encodes the decoded bitmap, whatever the source format was.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} catch (Exception e) {
			// Any write failure returns an empty string instead of a path.
			return "";
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
		return path;
	}
}
