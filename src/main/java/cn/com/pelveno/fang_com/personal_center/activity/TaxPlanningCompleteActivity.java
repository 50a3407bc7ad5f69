/*
 * Loads one salary plan's details from the wallet server and shows six amounts on this screen.
 * onCreate builds the views and then calls requestData. Its worker thread fills missing
 * credentials into the Constant statics, DES-encrypts the request parameters as JSON, posts them,
 * and sorts the reply into no network, connection failure, parse failure or success. Each outcome
 * posts message codes to mHandler, which shows toasts, fills the views through showView and
 * dismisses the progress dialog. The worker writes server_status, mParserFailFlag and
 * mSalaryDetailsBean before posting, and the handler reads them afterwards.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.SalaryDetailsBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 税务规划完成Activity
 */
public class TaxPlanningCompleteActivity extends InitActivity implements View.OnClickListener{

	private static final String TAG = "TaxPlanningCompleteActivity" ;
	private Context mContext;
	private MyProgressDialog dialog;
	/**
	 *  服务器状态，1.无网 ，2.服务器异常
	 */
	private String server_status = "2";
	/**
	 * Message codes for mHandler; the worker thread posts them and the main thread handles them.
	 */
	private final int ISNOT_ANALYSIS_JSON_MSG = 1;
	private final int ISOK_ANALYSIS_JSON_MSG = 2;
	private final int NET_NO_CONNECTION_MSG = 3;
	private final int SHOW_DIALOG_MSG = 4;
	private final int FINISH_DIALOG_MSG = 5;
	/**
	 *  解析失败标志，值为0时表示没有解析
	 */
	private int mParserFailFlag = 0;
	/** 申报工资 */
	private String apply_wage_str;
	/** 应扣税款 */
	private String real_pay_tax_str;
	/** 抵扣金额 */
	private String deduct_money_str;
	/** 实发工资 */
	private String real_wages_str;
	/** 截至上月收入合计 */
	private String total_jieyu_str;
	/** 截至上月缴纳税款合计 */
	private String total_jieshui_str;
	/**
	 * Replaced on each parse by the worker thread and read by mHandler on the main thread.
	 */
	private SalaryDetailsBean mSalaryDetailsBean;
	/** 申报工资 */
	private TextView tv_apply_wage;
	/** 应扣税款 */
	private TextView tv_real_pay_tax;
	/** 抵扣金额 */
	private TextView tv_deduct_money;
	/** 实发工资 */
	private TextView tv_real_wages;
	/** 截至上月收入合计 */
	private TextView tv_total_jieyu;
	/** 截至上月缴纳税款合计 */
	private TextView tv_total_jieshui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tax_planning_complete);
		mContext = this;
		initView();
		initData();
		setListener();
	}
	/**
	 * 添加数据成功后添加到页面上
	 */
	private void showView() {
		// Called only after isParseTaxPlanningComplete returned true, so the bean is non-null
		// here.
		if(mSalaryDetailsBean.getSalaryDetail() != null && mSalaryDetailsBean.getSalaryDetail().getItemBeanOne() != null){
			List<SalaryDetailsBean.SalaryItemBean> list = mSalaryDetailsBean.getSalaryDetail().getItemBeanOne() ;
			// Items are read by position, index 0 to 5 in the order of the fields above, so at
			// least six are needed; a list of five shows nothing. Empty values keep whatever text
			// the layout already holds.
			if(list != null && list.size() > 5){
				apply_wage_str = list.get(0).getNumber(); // 申报工资
				real_pay_tax_str = list.get(1).getNumber(); // 应扣税款
				deduct_money_str = list.get(2).getNumber(); // 抵扣金额
				real_wages_str = list.get(3).getNumber(); // 实发工资
				total_jieyu_str = list.get(4).getNumber(); // 截至上月收入合计
				total_jieshui_str = list.get(5).getNumber(); // 截至上月缴纳税款合计
				if(!TextUtils.isEmpty(apply_wage_str)){
					tv_apply_wage.setText(apply_wage_str);
				}
				if(!TextUtils.isEmpty(real_pay_tax_str)){
					tv_real_pay_tax.setText(real_pay_tax_str);
				}
				if(!TextUtils.isEmpty(deduct_money_str)){
					tv_deduct_money.setText(deduct_money_str);
				}
				if(!TextUtils.isEmpty(real_wages_str)){
					tv_real_wages.setText(real_wages_str);
				}
				if(!TextUtils.isEmpty(total_jieyu_str)){
					tv_total_jieyu.setText(total_jieyu_str);
				}
				if(!TextUtils.isEmpty(total_jieshui_str)){
					tv_total_jieshui.setText(total_jieshui_str);
				}
			}
		}
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton) ;
		backButton.setBackgroundResource(R.drawable.back_click_file) ;
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView) ;
		title.setText(R.string.tax_planning_str) ;
		title.setVisibility(View.VISIBLE) ;
		ImageButton rightButton = (ImageButton) findViewById(R.id.title_right_imageButton) ;
		rightButton.setBackgroundResource(R.drawable.ic_about) ;
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		tv_apply_wage = (TextView) findViewById(R.id.apply_wage) ;	
		tv_real_pay_tax = (TextView) findViewById(R.id.real_pay_tax) ;
		tv_deduct_money = (TextView) findViewById(R.id.deduct_money) ;
		tv_real_wages = (TextView) findViewById(R.id.real_wages) ;
		tv_total_jieyu = (TextView) findViewById(R.id.total_jieyu) ;
		tv_total_jieshui = (TextView) findViewById(R.id.total_jieshui) ;
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		requestData();
	}
	/**
	 * 从网络上获取数据
	 */
	private void requestData() {
		// The dialog is requested through the handler so that showDialog runs on the main thread;
		// this message is queued before the worker starts.
		mHandler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String,String> map = new HashMap<String, String>();
				// Shared preferences are opened at most once, and only when a cached static is
				// empty; the statics filled here are reused by later requests.
				SharedPreferences userInfoShare = null;
				if(TextUtils.isEmpty(Constant.ACCESSTOKEN)){
					if(userInfoShare ==null)
						userInfoShare =mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
				}
				if(TextUtils.isEmpty(Constant.USER_ID)){
					if(userInfoShare ==null)
						userInfoShare =mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}
				if(TextUtils.isEmpty(Constant.DEVICEID)){
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}
				map.put("resourceIdRsa", Constant.USER_ID);
				map.put("token", Constant.ACCESSTOKEN);
				map.put("id", getIntent().getStringExtra("hrmSalaryDatailId"));
				map.put("deviceId", Constant.DEVICEID);
				UtilsLog.e("xxxx", "-----工资清单详情页接口-----");
				
				Gson gson = new Gson();

				String userString = gson.toJson(map);

				Map<String,String> param = new HashMap<String, String>();

				try {
					// If encryption throws, param stays empty and the request is still sent
					// without encryptPara.
					String encryptPara = DESUtils.encrypt(userString, Constant.WALLET_DES_KEY);

					param.put("encryptPara",encryptPara);
				} catch (Exception e2) {

					e2.printStackTrace();
				}			
				String url = Constant.SERVER_SITE_WALLET + "app/salary/userSalaryAct.do?method=getSalaryPlanById" ;
				String result = "";
				// The sentinel strings "NO_CONNECTION" and "CONNECTION_FAIL" stand in for a reply
				// so that the branches below can tell the failure kinds apart.
				if(Utils.isHaveInternet(mContext)){
					try {
						result = HttpApi.postRequest(url, param) ;
					} catch (Exception e) {
						e.printStackTrace();
						result = "CONNECTION_FAIL";
					}
				}else{
					result="NO_CONNECTION";
				}
				LogManagerControl.ShowLog(TAG,  result , "V");
				// Each failure posts its toast message before FINISH_DIALOG_MSG. The success
				// branch sends no finish message, because ISOK_ANALYSIS_JSON_MSG dismisses the
				// dialog itself.
				if("NO_CONNECTION".equals(result)){
					server_status ="1";
					mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "无网络" , "V");
				}else if("CONNECTION_FAIL".equals(result)){
					server_status = "2" ;
					mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
				}else if(!isParseTaxPlanningComplete(result)){
					mHandler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG) ;
					mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "解析失败", "V");
				}else{
					mHandler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG) ;
				}
			}
		}).start();
	}
	/**
	 * 解析返回来的数据
	 * @return
	 * 			true : 表示解析成功 ； false : 表示解析失败
	 */
	private boolean isParseTaxPlanningComplete(String result) {
		if(mSalaryDetailsBean == null){
			mSalaryDetailsBean = new SalaryDetailsBean();
		}
		// json2Bean may return null, which falls through to false with mParserFailFlag unchanged.
		// If mParserFailFlag was never set, the handler then shows no toast unless the bean
		// carries a message.
		mSalaryDetailsBean = JsonParser.json2Bean(result, SalaryDetailsBean.class) ;
		if(mSalaryDetailsBean !=null){
			// Code "1" is the only success. Code "0" sets flag 1, and code "7" sets flag 2,
			// dismisses the dialog and calls Utils.userLogined. Code "-50" opens LoginActivity and
			// still returns false at the end. Any other code returns false.
			if("0".equals(mSalaryDetailsBean.getCode())){
				mParserFailFlag = 1;
				return false;
			}
			else if ("1".equals(mSalaryDetailsBean.getCode())) {
				return true;
			}
			else if ("7".equals(mSalaryDetailsBean.getCode())) {
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(mContext);
				return false;
			}
			else if ("-50".equals(mSalaryDetailsBean.getCode())) {
				Intent login = new Intent(mContext, LoginActivity.class);
				startActivity(login);
			} else
				return false;
		}
		return false;
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
	}

	@Override
	public void onClick(View v) {
		// The left title button goes back. The right one opens MyWalleteExplanationActivity with a
		// push-left animation.
		switch (v.getId()) {
		case R.id.title_left_imageButton:// 后退当前界面
			backToLastActivity();
			break;
		case R.id.title_right_imageButton:
			Intent intent = new Intent();
			intent.setClass(TaxPlanningCompleteActivity.this, MyWalleteExplanationActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 键盘监听事件，实现返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is routed through backToLastActivity so it gets the same
		// push-right animation; returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 后退上一个Activity */
	private void backToLastActivity() {
		this.onBackPressed();
		// Applied right after onBackPressed so that the closing transition uses the push-right
		// animations.
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	/**
	 * Created with no Looper argument while the activity is constructed, so it binds to the main
	 * thread's Looper and handleMessage can touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_NO_CONNECTION_MSG :
				// server_status "1" means the device had no network; any other value means the
				// request failed to reach the server.
				if("1".equals(server_status)){
					Utils.showCenterToast(mContext, getResources().getString(R.string.no_net_connection));
				}else{
					Utils.showCenterToast(mContext, getResources().getString(R.string.connection_fail));
				}
				
				break;
			case ISNOT_ANALYSIS_JSON_MSG :
				// A message sent by the server takes priority over the local fallback text, which
				// depends on mParserFailFlag (1 for code "0", 2 for code "7").
				if(mSalaryDetailsBean != null && mSalaryDetailsBean.getMessage() != null ){
					Utils.showCenterToast(mContext, mSalaryDetailsBean.getMessage());
				}else{
					if(mParserFailFlag ==1){
						Utils.showCenterToast(mContext, "数据加载失败"+","+"请重试！");
					}else if(mParserFailFlag ==2){
						Utils.showCenterToast(mContext, "您的OA账号已在其他设备上登陆，"+"需要重新登陆！");
					}
				}
				break;
			case ISOK_ANALYSIS_JSON_MSG:
				showView();
				finishDialog();
				break;
			case SHOW_DIALOG_MSG :
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			default :
				break ;
			}
		}
		
	};
	private void showDialog(){
		// The dialog is created once and reused on later shows.
		if (dialog == null) {
			dialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
		}
		dialog.show();
	}
	private void finishDialog(){
		// The guard makes repeated calls no-ops, for example when code "7" dismisses the dialog
		// and FINISH_DIALOG_MSG arrives afterwards.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		try {
			// Exceptions during dismissal are swallowed so that super.onDestroy always runs.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
