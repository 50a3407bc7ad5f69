/*
 * Runs the update check on a new thread and reports the result to the caller's Handler as one of
 * three what codes. The request sends the version name, user id, token and device id as
 * DES-encrypted JSON, and the reply is parsed into UpDataBean. Code "11" with data present gives
 * NEW_VERSION_MSG; any other parsed reply gives LATEST_VERSION_MSG; a null parse or any exception
 * gives CHECK_FAILED_MSG.
 */
package cn.com.pelveno.fang_com.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.pelveno.fang_com.login.protocol.UpDataBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面打开时检查新版本：有新版本（code 11）发11110，Bundle里msg为更新说明、url为下载地址；
 * 已是最新版本发11111；请求失败发11115
 */
public class CheckVersion {

	public static final int NEW_VERSION_MSG = 11110;
	public static final int LATEST_VERSION_MSG = 11111;
	public static final int CHECK_FAILED_MSG = 11115;

	private Activity mActivity;
	private Handler mHandler;

	/**
	 * Messages are sent from the worker thread, so a handler that updates views must be bound to
	 * the main looper.
	 */
	public CheckVersion(Activity activity, Handler handler) {
		this.mActivity = activity;
		this.mHandler = handler;
	}

	public void checkVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("version", Utils.versionName(mActivity));
					params.put("resourceId", Constant.USER_ID);
					params.put("token", Constant.ACCESSTOKEN);
					params.put("deviceId", Constant.DEVICEID);
					Map<String, String> encryptMap = new HashMap<String, String>();
					encryptMap.put("OAInterEncryptPara", DESUtils.encrypt(new Gson().toJson(params), Constant.APP_CODE));
					String json = HttpApi.postRequest(Constant.PETFINET_TYPE + Constant.CHECK_UPDATE, encryptMap);
					UpDataBean bean = JsonParser.json2Bean(json, UpDataBean.class);
					if (bean == null) {
						mHandler.sendEmptyMessage(CHECK_FAILED_MSG);
					} else if ("11".equals(bean.getCode()) && bean.getData() != null) {
						Message msg = mHandler.obtainMessage(NEW_VERSION_MSG);
						Bundle data = new Bundle();
						data.putString("msg", bean.getData().getVersionMsg());
						data.putString("url", bean.getData().getUrl());
						msg.setData(data);
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(LATEST_VERSION_MSG);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(CHECK_FAILED_MSG);
				}
			}
		}).start();
	}
}
