/*
 * Builds the task tracking URL from stored preferences and sets a fixed title; loading and
 * navigation come from WebViewActivity.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 任务追踪：个人中心打开，加载 TASK_TRACKING 页面，带上加密的 token、deviceId（同工作汇报入口）
 */
public class TaskTraceActivity extends WebViewActivity {

	@Override
	protected String getUrl() {
		SharedPreferences userInfoShare = getSharedPreferences("user_data", Context.MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userInfoShare.getString("token", ""));
		map.put("deviceId", userInfoShare.getString("deviceId", ""));
		// The JSON of token and deviceId is DES-encrypted with APP_CODE and URL-encoded; on
		// failure the parameter is left empty. It is appended with "&", so TASK_TRACKING must
		// already carry a query.
		String secretToken = "";
		try {
			secretToken = URLEncoder.encode(DESUtils.encrypt(new Gson().toJson(map), Constant.APP_CODE), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Constant.TASK_TRACKING + "&OAInterEncryptPara=" + secretToken;
	}

	@Override
	protected String getPageTitle() {
		return "任务追踪";
	}
}
