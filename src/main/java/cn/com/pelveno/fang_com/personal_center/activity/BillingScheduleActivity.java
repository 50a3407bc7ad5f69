/*
 * Shows one withdrawal record, chosen by the "recordId" intent extra, as a header of amount,
 * payout method, time and status above a list of processing steps. onCreate binds the views first
 * and then starts WithdrawTask. WithdrawTask fills any empty credentials in Constant's static
 * fields from the "user_data" preferences and posts them with the record id. On the UI thread it
 * hides the loading dialog, fills the header and gives the step list to BillingScheduleAdapter,
 * which colours each row by its status.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.personal_center.protocol.BillingScheduleBean;
import cn.com.pelveno.fang_com.personal_center.protocol.BillingScheduleDataItem;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.StringUtils;

import com.google.gson.Gson;
import com.solvivo.zxchat.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 账单 出账记录界面
 * 
 */

public class BillingScheduleActivity extends InitActivity implements View.OnClickListener{

	/**
	 * Created in initView, shown in WithdrawTask.onPreExecute and dismissed in onPostExecute, so
	 * it must exist before the task starts.
	 */
	private MyProgressDialog dialog;
	private Context mContext;
	private ListView lv_bill_schedule;	// 账单进度 ListView
	private TextView tv_money;			// 提现金额
	private TextView tv_turn_out_way_name;	// 提现方式
	private TextView tv_turn_out_way;		// 提现方式  卡号
	private TextView tv_turn_out_time;		// 提现时间
	private TextView tv_status;				// 提现状态
	private List<BillingScheduleDataItem> mList;		// 列表
	/**
	 * Read in initData before the task runs and sent as the "recordId" request parameter; it is
	 * null when the extra is absent.
	 */
	private String mRecordId;		// Recordid
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing_schedule);
		mContext = this;
		// initView must run before initData, because the task shows the dialog and writes the text
		// views that initView looks up.
		initView();
		initData();
	}

	private void initView(){
		ImageButton bt_back = (ImageButton) findViewById(R.id.title_left_imageButton);
		bt_back.setBackgroundResource(R.drawable.back_click_file);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setOnClickListener(this);
		TextView tv_main_title = (TextView) findViewById(R.id.name_title_main_textView);
		tv_main_title.setText("账单");
		tv_main_title.setVisibility(View.VISIBLE);
		ImageButton bt_share = (ImageButton) findViewById(R.id.title_right_imageButton);
		bt_share.setBackgroundResource(R.drawable.ic_about);
		bt_share.setVisibility(View.VISIBLE);
		bt_share.setOnClickListener(this);
		lv_bill_schedule = (ListView) findViewById(R.id.lv_bill_schedule);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_turn_out_way_name = (TextView) findViewById(R.id.tv_turn_out_way_name);
		tv_turn_out_way      = (TextView) findViewById(R.id.tv_turn_out_way);
		tv_turn_out_time     = (TextView) findViewById(R.id.tv_turn_out_time);
		tv_status            = (TextView) findViewById(R.id.tv_status);
		dialog = new MyProgressDialog(mContext, true, getResources().getString(R.string.process_loading));
	}
    private void initData(){
    	mRecordId = getIntent().getStringExtra("recordId");
    	new WithdrawTask().execute();
    }
	
	@Override
	public void onClick(View v) {
		// Back closes this screen with a slide-right animation; the right title button opens the
		// explanation screen and reports behaviour code "21".
		switch (v.getId()) {
		case R.id.title_left_imageButton:// 返回
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.title_right_imageButton:// 提现说明
			Intent mIntent = new Intent();
			mIntent.setClass(BillingScheduleActivity.this,
					MyWalleteExplanationActivity.class);
			startActivity(mIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			new UserBehaviorStatTask("21").execute();// 用户行为统计
			break;
		}

	}
	// 居中显示的Toast
	public void ToastMessage(String message) {
		// A null or empty message is replaced by a generic "load failed" text, so a toast is shown
		// in every case.
		Toast toast = Toast.makeText(mContext, message, Constant.TOAST_TIME);
		toast.setGravity(Gravity.CENTER, 0, 0);
		if (!TextUtils.isEmpty(message)) {
			toast.setText(message);
			toast.show();
		} else {
			toast.setText("加载失败，请稍后重试！");
			toast.show();
		}

	}
	
	// 获取提现数据
	class WithdrawTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialog!=null){
				dialog.show();
			}
		}
		@Override
		protected String doInBackground(String... params) {
			String resultJson = "";
			try {
				SharedPreferences mSPsettings  = getSharedPreferences("user_data", Context.MODE_PRIVATE);
				// Each static credential is loaded only while it is empty, so values already set
				// elsewhere in the process win, and loaded values stay set for later requests.
				if(TextUtils.isEmpty(Constant.ACCESSTOKEN)){
					Constant.ACCESSTOKEN = mSPsettings.getString("token", "");
				}
				if(TextUtils.isEmpty(Constant.USER_ID)){
					Constant.USER_ID = mSPsettings.getString("useId", "");
				}
				if(TextUtils.isEmpty(Constant.DEVICEID)){
					Constant.DEVICEID = mSPsettings.getString("deviceId", "");
				}
				HashMap<String, String> mParams = new HashMap<String, String>();
				mParams.put("resourceIdRsa", Constant.USER_ID);
				mParams.put("token", Constant.ACCESSTOKEN);
				mParams.put("deviceId",Constant.DEVICEID);
				mParams.put("resourcename", Constant.USER_ID);
				mParams.put("recordId", mRecordId);
				Gson gson = new Gson();
                // Serialized before "encryptPara" is added, so the DES-encrypted copy covers only
                // the five plain fields, which are also sent unencrypted.
                String json = gson.toJson(mParams);
                String encryptData = DESUtils.encrypt(json,Constant.WALLET_DES_KEY);
                LogManagerControl.ShowLog("BillingScheduleActivity", "encryptData=" + encryptData, "V");
				mParams.put("encryptPara",encryptData);
				String mURL = Constant.SERVER_SITE_WALLET + Constant.BILLING_SCHEDULE;
				resultJson = HttpApi.postRequest(mURL, mParams);
                LogManagerControl.ShowLog("BillingScheduleActivity", "返回的数据=" + resultJson, "V");
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, not only a timeout, becomes this sentinel, so onPostExecute shows
				// the network-failure toast instead of parsing.
				resultJson ="CONNECTION_TIME_OUT";
			}
			return resultJson;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any result is handled, so it closes on success and on
			// every failure path.
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			// These sentinel strings and the timeout one all give the same toast; any other result
			// is parsed as a BillingScheduleBean.
			if("NO_CONNECTION".equals(result)||"CONNECTION_FAIL".equals(result)){
				ToastMessage("网络请求失败");
			}else if("CONNECTION_TIME_OUT".equals(result)){
				ToastMessage("网络请求失败");
			}else{
				BillingScheduleBean mBean = JsonParser.json2Bean(result, BillingScheduleBean.class);
		
				int code = mBean.getCode();
				String message = mBean.getMessage();
				// Code 1 means success; for any other code the server message is toasted only when
				// it is non-empty, otherwise nothing is shown.
				if (1 == code) {
					tv_money.setText(mBean.getData().getMoney());
					tv_turn_out_way_name.setText(mBean.getData().getPayoutinstructions());
					// An empty payout target clears the view rather than leaving earlier text.
					if(!StringUtils.isEmpty(mBean.getData().getPayoutto())){
						tv_turn_out_way.setText(mBean.getData().getPayoutto());
					}else{
						tv_turn_out_way.setText("");
					}
					tv_turn_out_time.setText(mBean.getData().getCreatetime());
					tv_status.setText(mBean.getData().getPayoutstatus());
					List<BillingScheduleDataItem> mDataTemp = new ArrayList<BillingScheduleDataItem>();
					mDataTemp = mBean.getData().getProcesslist();
					// An empty step list is treated as a failed request: a retry toast is shown
					// and no adapter is set, even though the header fields were already filled.
					if(mDataTemp.size() == 0){
						ToastMessage("请求失败，请重试！");
					}else{
						BillingScheduleAdapter adapter = new BillingScheduleAdapter(mContext, mDataTemp);
						lv_bill_schedule.setAdapter(adapter);
					}
			

				} else {
					if (!StringUtils.isNullOrEmpty(message)) {
						ToastMessage(message);
					}
				}
			}
		}
	}
	
	/**
	 * Renders one row per processing step from mValues, the list handed to the BaseListAdapter
	 * constructor.
	 */
	class BillingScheduleAdapter extends BaseListAdapter<BillingScheduleDataItem>{

		public BillingScheduleAdapter(Context context,
				List<BillingScheduleDataItem> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a new row is inflated.
			ViewHolder holder = null;
			BillingScheduleDataItem item = mValues.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.billing_schedule_item,
						null);
				holder = new ViewHolder();

				holder.tv_schedule = (TextView) convertView.findViewById(R.id.tv_schedule);
				holder.tv_schedule_time   = (TextView) convertView.findViewById(R.id.tv_schedule_time);
				holder.v_vertical_bar      = convertView.findViewById(R.id.v_vertical_bar);
				holder.iv_schedule_status     = (ImageView) convertView.findViewById(R.id.iv_schedule_status);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The vertical bar is hidden only on the first row; for three steps, rows 1 and 2 show
			// it and row 0 does not.
			if(position == 0){
				holder.v_vertical_bar.setVisibility(View.GONE);
			}else{
				holder.v_vertical_bar.setVisibility(View.VISIBLE);
			}
			holder.tv_schedule_time.setText(item.getOperatetime());
			holder.tv_schedule.setText(item.getContent());
			// Status "1" is finished (blue) and "-1" is failed (red); any other value, null
			// included, falls to the grey pending style.
			if ("1".equals(item.getStatus())) {
				holder.tv_schedule.setTextColor(getResources().getColor(R.color.blue_background_4b95f2));
				holder.iv_schedule_status.setBackgroundResource(R.drawable.schedule_finished);
				holder.v_vertical_bar.setBackgroundColor(getResources().getColor(R.color.blue_background_4b95f2));
			} else if ("-1".equals(item.getStatus())) {
				holder.tv_schedule.setTextColor(getResources().getColor(R.color.salary_withdraw_red));
				holder.iv_schedule_status.setBackgroundResource(R.drawable.schedule_failure);
				holder.v_vertical_bar.setBackgroundColor(getResources().getColor(R.color.salary_withdraw_red));
			} else {
				holder.tv_schedule.setTextColor(getResources().getColor(R.color.billing_schedule_status));
				// Pending steps clear the time that was set just above, so a recycled row never
				// keeps a stale time.
				holder.tv_schedule_time.setText("");
				holder.iv_schedule_status.setBackgroundResource(R.drawable.schedule_unfinished);
				holder.v_vertical_bar.setBackgroundColor(getResources().getColor(R.color.billing_schedule_status));
			}
			return convertView;
		}
		
		/**
		 * Holds the four row views that were looked up once and attached to the row with setTag.
		 */
		class ViewHolder{
			public TextView tv_schedule;      // 进度文字
			public View v_vertical_bar;         // 竖的线
			public TextView tv_schedule_time;     // 时间
			public ImageView iv_schedule_status;    // 进度的状态  是否完成
		}
		
	}

}
