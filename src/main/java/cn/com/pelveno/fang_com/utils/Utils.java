/*
 * Static helpers that mostly stand alone, apart from shared login state. getUserInfo builds a
 * UserInfo from the user_data preferences once and caches it in a static field. ClearAllData
 * clears that file except the username and drops the cache. exitLogin runs ClearAllData after
 * calling cleanActivityList and blanking the Constant ids, then opens the login screen.
 * ShowBottomPopupWindow dims the window and reports dismissal to the single listener set through
 * setPopupWindowListener.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternUtils;

import com.solvivo.zxchat.entity.UserInfo;
import com.whtsg.xiner.album.multiplechoice.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 公共工具：设备、网络、提示、加密、登录状态等
 */
public class Utils {

	/** 裁剪头像时消息里的键：裁剪后的Uri、裁剪的Intent */
	public static final String[] cropArray = { "uri", "intent" };

	/**
	 * Resolved against this app's package by the ComponentName in exitLogin.
	 */
	private static final String LOGIN_ACTIVITY = "cn.com.pelveno.fang_com.login.activity.LoginActivity";
	/**
	 * Shared by every caller of isFastDoubleClick.
	 */
	private static long lastClickTime;
	private static PopupWindowListener popupWindowListener;
	/**
	 * Filled by getUserInfo and set to null by ClearAllData.
	 */
	private static UserInfo userInfo;

	/**
	 * 设备号（ANDROID_ID）
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Settings can return null; callers get an empty string instead.
		return id == null ? "" : id;
	}

	/**
	 * 当前版本名
	 */
	public static String versionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isHaveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 用应用的私钥证书（assets下的Constant.PRIVATE_KEY_FILE）做RSA加密，Base64编码
	 */
	public static String getRsaData(Context context, String data) {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			// The stream is closed in finally even if load fails.
			InputStream in = context.getAssets().open(Constant.PRIVATE_KEY_FILE);
			try {
				ks.load(in, Constant.KEYSTORE_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			// Only the first alias in the store is used.
			String alias = ks.aliases().nextElement();
			PrivateKey key = (PrivateKey) ks.getKey(alias, Constant.KEYSTORE_PASSWORD.toCharArray());
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// PKCS#1 v1.5 padding caps input at the key size minus 11 bytes, for example 245 bytes
			// for a 2048-bit key. Longer data throws, and the method then returns an empty string.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * MD5，32位小写
	 */
	public static String Md5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The mask turns the signed byte into 0..255, so -1 prints ff and 10 prints 0a; 16
				// bytes give 32 chars.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 本机IPv4地址
	 */
	public static String getLoginIp(Context context) {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			// Returns the first non-loopback IPv4 address in enumeration order. With none found,
			// or on an error, it falls back to 127.0.0.1.
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	/**
	 * 收起键盘
	 */
	public static void hideKeyboard(Context context) {
		// Only an Activity has a focused view to take the window token from; other contexts do
		// nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		View view = ((Activity) context).getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 防止连续点击：500毫秒内的第二次点击返回true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		lastClickTime = time;
		// Every call updates lastClickTime. Calls at 1000 and 1300 ms give 300, so true; a further
		// call at 2000 gives 700, so false. The first call compares with 0 and is false, and a
		// clock that moves backwards also gives false.
		return interval >= 0 && interval < 500;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Constant.TOAST_TIME).show();
	}

	/**
	 * 屏幕中间显示的提示
	 */
	public static void showCenterToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Constant.TOAST_TIME);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 清除登录数据：用户信息（保留账号以便下次登录显示）、首次登录标记和手势密码
	 */
	public static void ClearAllData(Context context) {
		SharedPreferences user = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		String username = user.getString("username", "");
		// The username is read before clear and written back in the same commit, so it survives.
		user.edit().clear().putString("username", username).commit();
		context.getSharedPreferences("first_data", Context.MODE_PRIVATE).edit().clear().commit();
		new LockPatternUtils(context).clearLock();
		// Dropping the cache makes the next getUserInfo rebuild from preferences, or return null
		// if useId is gone.
		userInfo = null;
	}

	private static SharedPreferences getUserData() {
		return AppAplication.getContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
	}

	/**
	 * 当前登录用户（聊天模块使用），未登录返回null；同一个对象，修改头像等会保留
	 */
	public static UserInfo getUserInfo() {
		SharedPreferences sp = getUserData();
		// Built once from preferences when useId is present. Later calls return the same object,
		// so changes made to it persist until ClearAllData, and preference edits made in between
		// are not picked up.
		if (userInfo == null && sp.contains("useId")) {
			userInfo = new UserInfo();
			userInfo.username = sp.getString("loginId", "");
			userInfo.agentname = sp.getString("name", "");
			userInfo.cityname = sp.getString("city", "");
			userInfo.photourl = sp.getString("imgUrl", "");
			userInfo.soufunid = sp.getString("useId", "");
			userInfo.mobilecode = sp.getString("mobile", "");
			userInfo.companyname = sp.getString("subCompanyName", "");
		}
		return userInfo;
	}

	/**
	 * 用户类型
	 */
	public static String getType() {
		return getUserData().getString("type", "");
	}

	/**
	 * 用户的通知可见级别
	 */
	public static String getShowLevel() {
		return getUserData().getString("showLevel", "");
	}

	/**
	 * 读取相册图片，供选图页面使用
	 */
	public static void initImageManager(Context context) {
		ImageManager.init(context);
	}

	/**
	 * 账号在其他设备登录（code 7）：清除登录数据，回到登录页
	 */
	public static void userLogined(Context context) {
		exitLogin(context);
	}

	/**
	 * 退出登录：关闭所有页面，清除登录数据，打开登录页
	 */
	public static void exitLogin(Context context) {
		ActivityListUtil.getInstence().cleanActivityList();
		// The Constant ids are blanked and stored data is cleared before the login screen starts.
		Constant.USER_ID = "";
		Constant.ACCESSTOKEN = "";
		ClearAllData(context);
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(context.getPackageName(), LOGIN_ACTIVITY));
		// Needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 是否有SD卡
	 */
	public static boolean DetectionSDCardExists(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 秒数按格式转为时间
	 */
	public static String formatTime(long seconds, String pattern) {
		// Input is in seconds, so it is multiplied by 1000; formatting uses the default time zone
		// and locale.
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	/**
	 * 时间按格式转为秒数，解析失败为0
	 */
	public static long dateToSForL(String date, String pattern) {
		try {
			// Integer division drops the milliseconds. Parse errors, a null date or a bad pattern
			// give 0.
			return new SimpleDateFormat(pattern).parse(date).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 字节长度：汉字等非ASCII字符算2个
	 */
	public static int getByteLength(String str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			// Example: ab中 counts 1+1+2 = 4; a surrogate pair counts 4.
			length += str.charAt(i) < 0x80 ? 1 : 2;
		}
		return length;
	}

	/**
	 * 按字节长度截取
	 */
	public static String getCutString(String str, int byteLength) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) < 0x80 ? 1 : 2;
			if (length > byteLength) {
				// Stops before the char that would pass the limit, so a two-count char is never
				// split; ab中文 with limit 3 gives ab.
				return str.substring(0, i);
			}
		}
		return str;
	}

	public static boolean isEmailFormat(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * 删除文件或目录
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Children are deleted first so that the directory is empty when its own
					// delete runs.
					deleteFile(f);
				}
			}
		}
		file.delete();
	}

	/**
	 * DES/CBC加密，结果为十六进制（GBK编码）
	 */
	public static String encodeDES(String plaintext, String authKey, String authIv) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the GBK key and throws if there are fewer; the IV
		// must be exactly 8 bytes.
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(authKey.getBytes("GBK"))),
				new IvParameterSpec(authIv.getBytes("GBK")));
		byte[] bytes = cipher.doFinal(plaintext.getBytes("GBK"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		// Output is lowercase hex, two chars per byte: 8 plaintext bytes pad to 16 cipher bytes,
		// giving 32 hex chars.
		return sb.toString();
	}

	/**
	 * 把图片存入相册
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		File dir = new File(Constant.STORAGE_IMAGE_PATH_STR);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			// insertImage also adds an entry to the system image store, and the broadcast below
			// asks the media scanner to index the written file.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * 图片的压缩副本路径
	 */
	public static String copyImagePath(String filePath) {
		File dir = new File(Constant.STORAGE_IMAGE_PATH_STR);
		dir.mkdirs();
		return new File(dir, "copy_" + new File(filePath).getName()).getAbsolutePath();
	}

	/**
	 * 按照片的拍摄方向旋转
	 */
	public static Bitmap ImageRotation(String path, Bitmap bitmap) {
		int degree = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are handled; flipped or transposed orientations keep
			// degree 0.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A read error, normal orientation or a null bitmap returns the input unchanged.
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 从底部弹出的选择框，背景变暗；关闭时恢复并通知监听
	 */
	public static PopupWindow ShowBottomPopupWindow(final Activity activity, PopupWindow popupWindow, View view,
			int width, int heightDp, View parent) {
		// A passed-in window is reused with its own size. Otherwise width is taken in px and
		// height is converted from dp.
		if (popupWindow == null) {
			int height = (int) (heightDp * activity.getResources().getDisplayMetrics().density);
			popupWindow = new PopupWindow(view, width, height);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background lets outside touches dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(activity, 1f);
				// One static listener serves every popup, and the latest setPopupWindowListener
				// call wins.
				if (popupWindowListener != null) {
					popupWindowListener.myDissmiss();
				}
			}
		});
		// Dimmed before showing; onDismiss restores alpha 1.
		backgroundAlpha(activity, 0.7f);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		return popupWindow;
	}

	public static void setPopupWindowListener(PopupWindowListener listener) {
		popupWindowListener = listener;
	}

	/**
	 * 页面背景透明度
	 */
	public static void backgroundAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 底部弹出框关闭的回调
	 */
	public interface PopupWindowListener {
		void myDissmiss();
	}
}
