/*
 * Lets the user choose how often to-do reminders are pushed: every two hours (cycle value "1") or
 * instantly (cycle value "0"). The current choice lives under "cyctype" in the "user_data"
 * preferences. onCreate reads it and paints the two switch buttons to match. A click on a row or a
 * switch re-reads the preferences; if that cycle is already active it only shows a toast,
 * otherwise it stores the new value in mCyctype and starts RemindSettingTask. The task posts the
 * encrypted request and, only when the server answers with code 1, saves the new cycle and swaps
 * the switch images.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.BaseNewActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒方式
 */
public class RemindSettingCustomNofificationActivity extends BaseNewActivity {

	private TextView mCustomNotiText;
	private ImageButton iv_remind_two;
	private ImageButton iv_remind_instance;
	private String notif_instant_key = "isInstant";
	
	/**
	 * These defaults are overwritten by initDatas before any view or click reads them.
	 */
	private boolean mChecked_per_two_hours = true;
	private boolean mChecked_instantly = false;
	
	/**
	 * Holds "1" or "0"; it is set by onClick before the task starts and read again in
	 * doInBackground and onPostExecute, so it must not change while a request is in flight.
	 */
	private String mCyctype;
	private SharedPreferences user_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_custom_nofication_syn_setting, 1);
		setHeaderBar(mContext.getResources().getString(R.string.custom_notification_syc));
		// initDatas must run before initViews, because initViews picks the switch images from the
		// flags that initDatas sets.
		initDatas();
		initViews();
		fetchIntent();
		registerListener();
	}

	private void initViews() {
		RelativeLayout rl_setting_two_hours = (RelativeLayout)findViewById(R.id.rl_setting_two_hours);
		rl_setting_two_hours.setOnClickListener(this);
		RelativeLayout rl_setting_instance = (RelativeLayout)findViewById(R.id.rl_setting_instance);
		rl_setting_instance.setOnClickListener(this);
		
		iv_remind_two = (ImageButton)findViewById(R.id.iv_remind_two);
		iv_remind_two.setOnClickListener(this);
		iv_remind_instance = (ImageButton)findViewById(R.id.iv_remind_instance);
		iv_remind_instance.setOnClickListener(this);
		if (mChecked_per_two_hours) {
			iv_remind_two.setBackgroundResource(R.drawable.switch_on);
		} else {
			iv_remind_two.setBackgroundResource(R.drawable.switch_off);
		}
		if (mChecked_instantly) {
			iv_remind_instance.setBackgroundResource(R.drawable.switch_on);
		} else {
			iv_remind_instance.setBackgroundResource(R.drawable.switch_off);
		}
	}

	private void registerListener() {
		
	}
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_setting_two_hours:
		case R.id.iv_remind_two:
			// Re-reads the saved value rather than trusting mCyctype, which a failed earlier
			// request may have left changed; for example, a failed switch to "0" leaves mCyctype
			// at "0" while the preferences still hold "1".
			initDatas();
			if (mChecked_per_two_hours) {
				showToast("当前待办提醒周期已经是2小时提醒一次");
			} else {
				mCyctype = "1";
				// 设置提醒周期
				new RemindSettingTask().execute();
			}
			break;
		case R.id.rl_setting_instance:
		case R.id.iv_remind_instance:
			initDatas();
			if (mChecked_instantly) {
				showToast("当前待办提醒周期已经是实时提醒");
			} else {
				mCyctype = "0";
				// 设置提醒周期
				new RemindSettingTask().execute();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Any stored value other than "0", including a missing key, is treated as the two-hour cycle.
	 */
	private void initDatas(){
		user_data = getSharedPreferences("user_data", MODE_PRIVATE);
		mCyctype = user_data.getString("cyctype", "1");
		if("1".equals(mCyctype)){
			mChecked_per_two_hours = true;
			mChecked_instantly = false;
		}else if("0".equals(mCyctype)){
			mChecked_per_two_hours = false;
			mChecked_instantly = true;
		}else{
			mChecked_per_two_hours = true;
			mChecked_instantly = false;
		}
	}
	private void fetchIntent() {
	}
	public class RemindSettingTask extends AsyncTask<String, Void, String>{

		private TextView mTvCustomNotiShow;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog("设置中，请稍后...");
		}
		@Override
		protected String doInBackground(String... arg0) {
			String userId = user_data.getString("useId", "");
			String token = user_data.getString("token", "");
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", userId);
			map.put("token", token);
			map.put("cyctype", mCyctype); 
			map.put("pushtype", "0");
			UtilsLog.e("xxxx", "-----设置推送周期接口(APP)-----");
			// Serialises the four fields as one JSON object; pushtype is always sent as "0".
			String jsondata = new Gson().toJson(map);
			// 1传输使用DES加密
			Map<String, String> mapResult = new HashMap<String, String>();
			// If encryption throws, mapResult stays empty and the request is still posted without
			// the OAInterEncryptPara field.
			try {
				String encryptPara = DESUtils.encrypt(jsondata, Constant.APP_CODE);
				mapResult.put("OAInterEncryptPara", encryptPara);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("info", "本地保存的useId:" + userId);
			String url = Constant.PETFINET_TYPE + Constant.SET_CUSTOM_NOTI_CYC;
			// Stays CONNECTION_FAIL if postRequest throws, so onPostExecute takes its
			// network-error branch.
			String info = "CONNECTION_FAIL";
			try {
				info = HttpApi.postRequest(url, mapResult);
			} catch (Exception e) {
			}
			return info;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String info = result;
			Log.i("info", "返回的结果:" + info);
			// The three sentinel strings NO_CONNECTION, CONNECTION_FAIL and CONNECTION_TIME_OUT
			// all end in the same error toast; any other result is parsed as JSON carrying code
			// and message.
			if (!"NO_CONNECTION".equals(info) && !"CONNECTION_FAIL".equals(info)) {
				if("CONNECTION_TIME_OUT".equals(info)){
					finishDialog();
					showToast("网络连接错误，请重新设置");
				}else{
					try {
						JSONObject jo = new JSONObject(info);
						int code = jo.getInt("code");
						String message = jo.getString("message");
						// Code 1 means success, -50 sends the user to LoginActivity, and any other
						// code is treated as a failure; every branch closes the progress dialog.
						switch (code) {
						case 1:
							finishDialog();
							showToast(message);
							// The preference is written only on success, so the next click's
							// initDatas sees the newly confirmed cycle.
							if("1".equals(mCyctype)){
								preferencePutString("cyctype", "1"); 
								iv_remind_two.setBackgroundResource(R.drawable.switch_on);
								iv_remind_instance.setBackgroundResource(R.drawable.switch_off);
							}
							if("0".equals(mCyctype)){
								preferencePutString("cyctype", "0"); 
								iv_remind_two.setBackgroundResource(R.drawable.switch_off);
								iv_remind_instance.setBackgroundResource(R.drawable.switch_on);
							}
							break;
						case -50:
							Intent intent = new Intent(mContext,LoginActivity.class);
							startActivity(intent);
							finishDialog();
							showToast("网络连接错误，请重新设置");
							break;
						default:
							finishDialog();
							showToast("网络连接错误，请重新设置");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						finishDialog();
						showToast("网络连接错误，请重新设置");
					}
				}
			}else{
				finishDialog();
				showToast("网络连接错误，请重新设置");
			}
		}
	}
	/**
	 * Called from onPostExecute, so commit writes to disk synchronously on the UI thread.
	 */
	private void preferencePutString(String key,String value){
	      SharedPreferences.Editor editor = user_data.edit();
	      editor.putString(key, value);
	      editor.commit();	
	}
}
