/*
 * Builds the wallet page URL from stored preferences instead of reading one from the intent, and
 * sets a fixed title; loading and navigation come from WebViewActivity.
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
 * 理财（员工理财产品页）：个人中心、员工首页的“我的钱包”和钱包里的“理财”打开。
 * 加载钱包服务器的 toStaffInvestItem 页面，带上加密的 token、deviceId、resourceIdRsa
 */
public class LiCaiActivity extends WebViewActivity {

	@Override
	protected String getUrl() {
		SharedPreferences userInfoShare = getSharedPreferences("user_data", Context.MODE_PRIVATE);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", userInfoShare.getString("token", ""));
		paramsMap.put("deviceId", userInfoShare.getString("deviceId", ""));
		paramsMap.put("resourceIdRsa", userInfoShare.getString("useId", ""));
		// If encryption fails, the parameter is sent empty and the page still loads.
		String encryptPara = "";
		try {
			// The JSON of token, deviceId and the stored useId (sent as resourceIdRsa) is
			// DES-encrypted with the wallet key, then URL-encoded because it goes into a query
			// string. A missing preference becomes "" in the JSON.
			encryptPara = URLEncoder.encode(DESUtils.encrypt(new Gson().toJson(paramsMap), Constant.WALLET_DES_KEY),
					"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Constant.SERVER_SITE_WALLET + Constant.FANG_STAFFINVEST_LIST + "&encryptPara=" + encryptPara;
	}

	@Override
	protected String getPageTitle() {
		return "理财";
	}
}
