/*
 * Uploads a picture path on a background thread and reports one result string to a single static
 * callback. contentUpload stores the context and path, and uploadThead builds a parameter map from
 * the "user_data" preferences, turns it into JSON with Gson, DES-encrypts it and posts it together
 * with the path. releaseContentJson decrypts and parses the reply into returnUrl, which is either
 * the returned URL or a failure text. Results go back through handler, which also shows the
 * no-network or connection-failure toast; setCallBackUpload must be called before uploading, since
 * each outcome invokes callBackUpload.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.UploadBean;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadContentUtil {
	/**
	 * Static, so every instance shares it and the last registration wins.
	 */
	private static CallBackUpload callBackUpload;

	public void contentUpload(Context context, String path) {
		MyPath = path;
		MyContext = context;
		// A null path reports failure right away, on the caller's thread, with no network call.
		if (MyPath == null) {
			returnUrl = "上传失败";
			callBackUpload.myCallBack(returnUrl);
			return;
		}
		uploadThead();
	}

	public void uploadThead() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String uploadUrl = Constant.PETFINET_TYPE + Constant.UPLOAD_IMAGE;
				LogManagerControl.ShowLog("UploadContentUtil", "上传头像uploadUrl=" + uploadUrl, "V");
				SharedPreferences userInfoShare = MyContext.getApplicationContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
				HashMap<String, String> map = new HashMap<String, String>();
				// Missing preference keys are sent as empty strings.
				map.put("deviceId", userInfoShare.getString("deviceId", ""));
				map.put("resourceIdRsa", userInfoShare.getString("useId", ""));
				map.put("lastLoginIp", Utils.getLoginIp(MyContext));
				map.put("token", userInfoShare.getString("token", ""));
				UtilsLog.e("xxxx", "-----上传头像接口-----");
				String jsonData = new Gson().toJson(map);
				Map<String, String> encryptMap = new HashMap<String, String>();
				try {
					// If encryption throws, neither entry is added and an empty map is posted.
					String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
					encryptMap.put("OAInterEncryptPara", encryptData);
					encryptMap.put("picture", MyPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isNetWorking = Utils.isHaveInternet(MyContext);
				if (isNetWorking) {
					String json = null;
					try {
						// If the call throws, json stays null and is handled by
						// releaseContentJson, which turns a failed parse into the failure text.
						json = HttpApi.postFileOrString(uploadUrl, encryptMap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogManagerControl.ShowLog("UploadContentUtil", "上传头像json=" + json, "V");
					if ("NO_CONNECTION".equals(json)) {
						// server_status chooses the toast in handler: "1" shows no connection,
						// anything else shows connection failure.
						server_status = "1";
						returnUrl = "无网络";
						postCallBack(returnUrl);
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					} else if ("CONNECTION_FAIL".equals(json)) {
						server_status = "2";
						returnUrl = "连接失败";
						postCallBack(returnUrl);
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					} else {
						// Both branches post returnUrl, which releaseContentJson has set to either
						// the URL or a failure text.
						if (!releaseContentJson(json)) {
							//上传失败
							postCallBack(returnUrl);
						} else {
							//上传成功,获取返回的url
							postCallBack(returnUrl);
						}
					}
				} else {
					server_status = "1";
					returnUrl = "无网络";
					postCallBack(returnUrl);
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
				}

			}
		}).start();
	}

	private void postCallBack(final String s) {
		// The callback runs on the looper thread that created handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBackUpload.myCallBack(s);
			}
		});
	}

	protected boolean releaseContentJson(String json) {
		boolean isSuccessful = false;
		try {
			JSONObject obj = new JSONObject(json);
			String data = obj.getString("OAInterEncrypt");
			// If decryption fails, json keeps the raw reply and parsing is attempted on that
			// instead.
			json = DESUtils.decrypt(data, Constant.APP_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			downLoadImgResultBean = JsonParser.json2Bean(json, UploadBean.class);
			// Code "1" is success. returnUrl is replaced only when data is non-empty, otherwise it
			// keeps its earlier value.
			if ("1".equals(downLoadImgResultBean.getCode())) {
				isSuccessful = true;
				if (!TextUtils.isEmpty(downLoadImgResultBean.getData()) && downLoadImgResultBean.getData() != null) {
					returnUrl = downLoadImgResultBean.getData();
				}
			} else if ("7".equals(downLoadImgResultBean.getCode())) {// 设备更换
				returnUrl = "设备更换";
				Utils.userLogined(MyContext);
			} else {
				returnUrl = "上传失败";
			}
		} catch (Exception e) {
			returnUrl = "上传失败";
		}
		return isSuccessful;
	}

	private String returnUrl = "";
	private boolean isNetWorking;
	private String MyType = "";
	private static final int SHOW_DIALOG_MSG = 0;
	private static final int FINISH_DIALOG_MSG = 1;

	private static final int NET_NO_CONNECTION_MSG = 4;// 无网络
	private MyProgressDialog myProgressDialog;
	private Context MyContext;
	private String toastStr = "";
	private String server_status = "2";
	private String MyPath = "";
	private UploadBean downLoadImgResultBean = new UploadBean();// 下载图片的bean

	/**
	 * A Handler built with no Looper argument binds to the creating thread's looper, so this class
	 * must be built on a thread that has one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog((Activity) MyContext, true);
					myProgressDialog.show();
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case NET_NO_CONNECTION_MSG:
				if ("1".equals(server_status)) {
					Toast.makeText(MyContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
				} else {
					Toast.makeText(MyContext, R.string.connection_fail, Constant.TOAST_TIME).show();
				}
				break;
			}
		}

	};

	// 暴露回调接口，告知页面状态
	public interface CallBackUpload {
		void myCallBack(String s);
	}

	public static void setCallBackUpload(CallBackUpload myCallBackUpload) {
		callBackUpload = myCallBackUpload;
	}
}
