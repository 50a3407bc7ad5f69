/*
 * Checks the phone clock against the server and records the result under the shared-preference key
 * serverTime. run() posts the local time as systime, then stores the phone time when the reply has
 * code 1, the server time read from msg when code is -1, and an empty string on the
 * CONNECTION_FAIL or CONNECTION_TIME_OUT replies or any other code. When msg cannot be parsed,
 * nothing is stored and the earlier value stays.
 */
package cn.com.pelveno.fang_com.personal_center.common_task;

import android.annotation.SuppressLint;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过与服务器作对比的方式用来纠正服务器与本机返回的时间误差
 */
@SuppressLint("SimpleDateFormat")
public class ServerTimeThread extends Thread {

	public ServerTimeThread() {

	}

	@Override
	public void run() {
		String mobileCurrentTime = getStringDate();
		String url = "https://oa.example/platform/app/dynamicpwd/DynaPwdLoginAct.do?method=verifySystime";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user", "USER_PLACEHOLDER");
		map.put("pwd", "PASSWORD_PLACEHOLDER");
		map.put("systime", mobileCurrentTime);
		String json = "";
		try {
			json = HttpApi.postRequest(url, map);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the post is folded into this marker string, so it takes the
			// empty-serverTime branch below.
			json = "CONNECTION_FAIL";
		}
		LogManagerControl.ShowLog("common_task.ServerTimeThread", "客户端时间与服务器时间对比,json=" + json, "V");
		if ("CONNECTION_FAIL".equals(json)) {
			LogManagerControl.ShowLog("MobileTokenFragment", "网络请求失败，请重试！", "V");
			SharedPrefUtils.putString(AppAplication.getContext(), "serverTime", "");
		} else if ("CONNECTION_TIME_OUT".equals(json)) {
			LogManagerControl.ShowLog("MobileTokenFragment", "请求超时，请重试！", "V");
			SharedPrefUtils.putString(AppAplication.getContext(), "serverTime", "");
		} else {

			JSONObject jo = null;
			// code stays 0 if the reply is not JSON or lacks code, which lands in the final
			// branch; if code parses but msg is missing, code keeps its value and message stays
			// null.
			int code = 0;
			String message = null;
			try {
				jo = new JSONObject(json);
				code = jo.getInt("code");
				message = jo.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (1 == code) {
				SharedPrefUtils.putString(AppAplication.getContext(), "serverTime", mobileCurrentTime);
			} else if (-1 == code && message != null) {
				// the server puts its own time into the message text
				SimpleDateFormat sd = new SimpleDateFormat("请将手机时间与网络同步，时间要精准yyyy-MM-dd HH:mm:ss");
				Date serv = null;
				try {
					// parse reads from the start of msg, so msg must begin with exactly this
					// literal prefix followed by the date; on a mismatch serv stays null and
					// nothing is stored.
					serv = sd.parse(message);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (serv != null) {
					long serverTime = serv.getTime();
					sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String time = sd.format(serverTime);
					SharedPrefUtils.putString(AppAplication.getContext(), "serverTime", time);
					LogManagerControl.ShowLog("MobileTokenFragment", "time=" + serv.getTime(), "V");
				}
			} else {
				SharedPrefUtils.putString(AppAplication.getContext(), "serverTime", "");
			}
		}
	}

	/**
	 * 获取当前系统时间的字符串
	 */
	public String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(currentTime);
	}
}
