/*
 * Shows two wallet on/off switches whose state is saved in the user_data preferences as
 * "true"/"false" and held in memory as "0"/"1". Tapping a row flips its in-memory flag and starts
 * WalletSettingTask, which DES-encrypts the user id, token, device id and both flags and posts
 * them to the wallet server. A reply with code 1 writes the flags back to preferences and changes
 * the switch images. Connection failures, other codes and unparsable replies call restoreSettings
 * so the in-memory flags again match what is saved.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.pelveno.fang_com.BaseNewActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletSettingActivity extends BaseNewActivity {

	private SharedPreferences user_data;

	// 钱包相关参数
	private String isAutoCashMoney = "false";
	/**
	 * Both flags hold the saved "true"/"false" strings only between initData and initView; after
	 * that they hold "0" or "1", the values sent to the server.
	 */
	private String isPlanMaxMoney = "false";

	// 业务
	private RelativeLayout rl_setting_auto_cash_money;
	private RelativeLayout rl_setting_plan_max_money;
	private ImageButton ib_setting_auto_cash_money;
	private ImageButton ib_setting_plan_max_money;

	/**
	 * Each tap toggles one flag between "0" and "1" and sends both flags; the switch image is left
	 * unchanged until the server accepts the change.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_setting_auto_cash_money:

				if ("1".equals(isAutoCashMoney)) {
					isAutoCashMoney = "0";
				} else {
					isAutoCashMoney = "1";
				}
				new WalletSettingTask().execute();

				break;
			case R.id.rl_setting_plan_max_money:
				if ("1".equals(isPlanMaxMoney)) {
					isPlanMaxMoney = "0";
				} else {
					isPlanMaxMoney = "1";
				}
				new WalletSettingTask().execute();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_my_wallet_setting, 1);
		setHeaderBar("设置");

		// initData must run first, because initView reads the flags it loaded to pick each switch
		// image and converts them to "0"/"1".
		initData();
		initView();

		registerListener();

	}

	private void initData() {
		user_data = getSharedPreferences("user_data", Context.MODE_PRIVATE);
		isAutoCashMoney = user_data.getString("isAutoCashMoney", "false");
		isPlanMaxMoney = user_data.getString("isPlanMaxMoney", "false");

	}

	private void initView() {
		rl_setting_auto_cash_money = (RelativeLayout) findViewById(R.id.rl_setting_auto_cash_money);
		rl_setting_plan_max_money = (RelativeLayout) findViewById(R.id.rl_setting_plan_max_money);
		ib_setting_auto_cash_money = (ImageButton) findViewById(R.id.ib_setting_auto_cash_money);
		ib_setting_plan_max_money = (ImageButton) findViewById(R.id.ib_setting_plan_max_money);

		// Any saved value other than "false", including "true", counts as on; for example a saved
		// "true" shows switch_on and sets the flag to "1".
		if ("false".equals(isAutoCashMoney)) {
			ib_setting_auto_cash_money.setBackgroundResource(R.drawable.switch_off);
			isAutoCashMoney = "0";
		} else {
			ib_setting_auto_cash_money.setBackgroundResource(R.drawable.switch_on);
			isAutoCashMoney = "1";
		}

		if ("false".equals(isPlanMaxMoney)) {
			ib_setting_plan_max_money.setBackgroundResource(R.drawable.switch_off);
			isPlanMaxMoney = "0";
		} else {
			ib_setting_plan_max_money.setBackgroundResource(R.drawable.switch_on);
			isPlanMaxMoney = "1";
		}
	}

	private void registerListener() {
		rl_setting_auto_cash_money.setOnClickListener(click);
		rl_setting_plan_max_money.setOnClickListener(click);

	}

	/**
	 * commit writes the preference before returning; this is called from onPostExecute after a
	 * successful reply.
	 */
	private void preferencePutString(String key, String value) {
		SharedPreferences.Editor editor = user_data.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Rebuilds both in-memory flags from preferences after a failed request, undoing the tap's
	 * toggle; the switch images need no change because they are only updated on success.
	 */
	private void restoreSettings() {
		isAutoCashMoney = "false".equals(user_data.getString("isAutoCashMoney", "false")) ? "0" : "1";
		isPlanMaxMoney = "false".equals(user_data.getString("isPlanMaxMoney", "false")) ? "0" : "1";
	}

	public class WalletSettingTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog("设置中，请稍后...");
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;

			String useId = user_data.getString("useId", "");
			String token = user_data.getString("token", "");
			// The device id is looked up fresh for each request, and both current flags are sent,
			// not only the one tapped.
			String mDeviceId = Utils.getDeviceId(mContext);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("resourceIdRsa", useId);
			map.put("token", token);
			map.put("deviceId", mDeviceId);
			map.put("isautocashmoney", isAutoCashMoney);
			map.put("isplanmaxmoney", isPlanMaxMoney);
			Log.i("info", "本地保存的useId:" + useId);
			String jsonData = new Gson().toJson(map);
			Map<String, String> encryptMap = new HashMap<String, String>();
			String encryptData = null;
			try {
				encryptData = DESUtils.encrypt(jsonData, Constant.WALLET_DES_KEY);
				encryptMap.put("encryptPara", encryptData);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			String json = new Gson().toJson(encryptMap);
			String url = Constant.SERVER_SITE_WALLET + Constant.SET_WALLET_CYC;
			try {
				result = HttpApi.postRequest(url, encryptMap);
			} catch (Exception e) {
				result = "CONNECTION_FAIL";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("info", "返回的结果:" + result);
			if ("NO_CONNECTION".equals(result) || "CONNECTION_FAIL".equals(result)) {
				restoreSettings();
				finishDialog();
				showToast("网络连接错误，请重新设置");
			} else if ("CONNECTION_TIME_OUT".equals(result)) {
				restoreSettings();
				finishDialog();
				showToast("网络连接错误，请重新设置");
			} else {
				try {
					Log.i("info", "返回的结果（解密后）:" + result);
					// The reply must be JSON with code and message fields; a missing field or a
					// non-JSON body throws JSONException, which is handled like a failed setting.
					JSONObject jo = new JSONObject(result);
					int code = jo.getInt("code");
					String message = jo.getString("message");

					switch (code) {
					case 1:
						finishDialog();
						showToast(message);
						// On success the saved preferences and the switch images are both set from
						// the flags just sent, so the screen, memory and storage agree.
						if ("1".equals(isAutoCashMoney)) {
							preferencePutString("isAutoCashMoney", "true");
							ib_setting_auto_cash_money.setBackgroundResource(R.drawable.switch_on);
						} else {
							preferencePutString("isAutoCashMoney", "false");
							ib_setting_auto_cash_money.setBackgroundResource(R.drawable.switch_off);
						}
						if ("1".equals(isPlanMaxMoney)) {
							preferencePutString("isPlanMaxMoney", "true");
							ib_setting_plan_max_money.setBackgroundResource(R.drawable.switch_on);
						} else {
							preferencePutString("isPlanMaxMoney", "false");
							ib_setting_plan_max_money.setBackgroundResource(R.drawable.switch_off);
						}
						break;
					// -50 restores the flags and opens LoginActivity without a toast.
					case -50:
						restoreSettings();
						finishDialog();
						Intent intent = new Intent(mContext, LoginActivity.class);
						startActivity(intent);
						break;
					default:
						restoreSettings();
						finishDialog();
						showToast(message);
						break;
					}
				} catch (JSONException e) {
					restoreSettings();
					finishDialog();
					showToast("设置失败，请重新设置");
					e.printStackTrace();
				}
			}
		}
	}
}
