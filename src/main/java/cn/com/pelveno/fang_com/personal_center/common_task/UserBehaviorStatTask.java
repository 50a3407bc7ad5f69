/*
 * Posts one user-behaviour record to the server off the main thread, built from the behaviour id
 * given to the constructor, the useId and token values from the user_data preferences, and the
 * device id. doInBackground returns NO_CONNECTION when there is no network and null otherwise; the
 * server reply is only written to the log.
 */
package cn.com.pelveno.fang_com.personal_center.common_task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.Utils;

import java.util.HashMap;

public class UserBehaviorStatTask extends AsyncTask<String, String, String>{

	private String mBehaviorId;
	public UserBehaviorStatTask(String behaviorId) {
		mBehaviorId = behaviorId;
	}

	@Override
	protected String doInBackground(String... params) {
		String returnValue = null;
		if (!Utils.isHaveInternet(AppAplication.getContext())) {
			returnValue = "NO_CONNECTION";
		} else {
			SharedPreferences user_data = AppAplication.getContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
			// Missing keys give empty strings, and the request is still sent with them.
			String userId = user_data.getString("useId", "");
			String token = user_data.getString("token", "");
			// Constant.DEVICEID is static and filled on first use, so later tasks reuse it without
			// asking the device again.
			if(TextUtils.isEmpty(Constant.DEVICEID)){
				Constant.DEVICEID = Utils.getDeviceId(AppAplication.getContext());
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("resourceIdRsa", userId);
			map.put("token", token);
			map.put("behaviorId", mBehaviorId);
			map.put("deviceId", Constant.DEVICEID);
			map.put("behaviorSource", "App");
			String url = Constant.PETFINET_TYPE + "app/salary/appResFuncAct.do?method=insertResFunc";
			String json = "";
			try {
				json = HttpApi.postRequest(url, map);
			} catch (Exception e) {
				e.printStackTrace();
				json = "CONNECTION_FAIL";
			}
			LogManagerControl.ShowLog("统计用户行为UserBehaviorStatTask", "json=" + json, "V");
		}
		return returnValue;
	}

	@Override
	protected void onPostExecute(String json) {
	
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	
}
