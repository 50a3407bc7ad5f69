/*
 * Builds a personal-center screen whose rows are shown or hidden from a JSON array of permission
 * groups, taken from the fragment arguments or, failing that, the "moreList" entry of the
 * "user_data" preferences. onCreateView reads the arguments, initView turns them into flags
 * through judgeView and sets each row's visibility, and onClick sends taps to activities, web
 * pages or confirmation dialogs. Every resume starts an encrypted wallet request on a worker
 * thread. That thread, and the other background jobs, post message codes to a Handler, which
 * toggles the progress dialog, updates isShowWalletSetting through populateUI, shows toasts or
 * logs out. Token, user id and device id live in static Constant fields, filled lazily from
 * preferences, and the host activity must implement onReGetRightListener.
 */
package cn.com.pelveno.fang_com.beta_content.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.login.protocol.BaseBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.activity.CompanyRulesListActivity;
import cn.com.pelveno.fang_com.personal_center.activity.ContractListActivity;
import cn.com.pelveno.fang_com.personal_center.activity.GesturePasswordActivity;
import cn.com.pelveno.fang_com.personal_center.activity.LiCaiActivity;
import cn.com.pelveno.fang_com.personal_center.activity.MessageCenterActivity;
import cn.com.pelveno.fang_com.personal_center.activity.MyAttendanceActivity;
import cn.com.pelveno.fang_com.personal_center.activity.MySettingActivity;
import cn.com.pelveno.fang_com.personal_center.activity.PersonalInforActivity;
import cn.com.pelveno.fang_com.personal_center.activity.ShareDownloadActivity;
import cn.com.pelveno.fang_com.personal_center.activity.TaskTraceActivity;
import cn.com.pelveno.fang_com.personal_center.activity.UserFeedbackActivity;
import cn.com.pelveno.fang_com.personal_center.common_task.ServerTimeThread;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.personal_center.protocol.EmployeeWalletPayrollBean;
import cn.com.pelveno.fang_com.personal_center.protocol.SolvivoRightBean;
import cn.com.pelveno.fang_com.utils.ActivityListUtil;
import cn.com.pelveno.fang_com.utils.CommonDialog;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.CustomEditDialog;
import cn.com.pelveno.fang_com.utils.CustomRoundImageView;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;
import cn.com.pelveno.fang_com.utils.Utils;
import cn.com.pelveno.fang_com.utils.WalletServiceAgreementDialog;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatNotifyManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.activity.ChatCommonWebActivity;
import com.solvivo.zxchat.service.SynchImService;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.tencentcloud.utils.PrefUtils;
import com.solvivo.zxchat.utils.JsonLogUtils;
import com.solvivo.zxchat.utils.StringUtils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.whtsg.xiner.bitmap.core.DisplayImageOptions;
import com.whtsg.xiner.bitmap.core.ImageLoader;
import com.whtsg.xiner.bitmap.core.ImageLoaderConfiguration;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ActivityInterface gives the fragment the initView and initData hooks that
 * onCreateView calls in that order; the click listener interface lets every row in the layout
 * share the single onClick switch.
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener, ActivityInterface {
	private static final String TAG = "PersonalCenterFragment_xgq";
	/**
	 * Holds the instance most recently built by either newInstance; onCreateView reads its
	 * arguments from here rather than from getArguments() on the current object.
	 */
	private static PersonalCenterFragment mPersonalCenterFragment;
	/**
	 * Turned on by judgeView only when the fourth permission group holds type 15; it makes
	 * signatrue_layout visible.
	 */
	private boolean signatrueFlag;
	/**
	 * Shared by every instance of this class; onCreateView initialises it with a default
	 * configuration each time a view is created.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	private CustomRoundImageView headerImage;
	/**
	 * Rebuilt on each initMune call, so the header reload triggered by the upload broadcast uses
	 * the same placeholder and cache settings.
	 */
	private static DisplayImageOptions options;
	private View view;
	private View view001;
	private View view002;
	private View view003;
	private Context context;
	/**
	 * Copied from the "isclick" preference; only the value "1" leaves modify_data_layout
	 * clickable.
	 */
	private String isclick;
	/**
	 * isShow and isRead come from the wallet response, each falling back to "" when the field is
	 * empty; only isShow equal to "true" is read later, by populateUI, to turn on
	 * isShowWalletSetting.
	 */
	private String version, isShow = "false", isRead = "";
	private MyProgressDialog myProgressDialog;

	private String name;
	private String mailbox;
	/**
	 * Bundle keys shared by both newInstance overloads and onCreateView; mList, the third key, is
	 * declared further down beside the three-argument overload.
	 */
	private static String mName = "UserName";
	private static String mMail = "MailBox";
	private CustomEditDialog mEditDialog;
	private SharedPreferences sp;
	/**
	 * Holds the last parsed wallet-agreement response; isParseWalletAgreementSuccess replaces it
	 * with each parse.
	 */
	private BaseBean mBean;
	/**
	 * Server message from the last agreement response, copied before the code is checked; the
	 * handler shows it on agreement success and on parse failures that are neither code 0 nor code
	 * 7.
	 */
	private String message;
	private boolean analysisFlag;
	/**
	 * Parsed rows of the first four permission groups, one map per entry with "permissionName" and
	 * "permissionType"; judgeView rebuilds all four on each call.
	 */
	private ArrayList<Map<String, String>> list1;
	private ArrayList<Map<String, String>> list2;
	private ArrayList<Map<String, String>> list3;
	private ArrayList<Map<String, String>> list4;
	/**
	 * JSON text for an array of arrays, one inner array per permission group; group position
	 * decides which types judgeView looks for.
	 */
	private String stringList;
	/**
	 * One flag per optional row; initView resets them all to false and judgeView can only set them
	 * to true, so each flag reflects the current permission text alone.
	 */
	private boolean gongzuotaiFlag;
	private boolean saoyisaoFlag;
	private boolean gongzuohuibaoFlag;
	private boolean wodeqianbaoFlag;
	private boolean wodekaoqinFlag;
	private boolean fenxiangxiazaiFlag;
	private boolean yijianfankuiFlag;
	private boolean shezhiFlag;
	private boolean gongsizhiduFlag;
	private RelativeLayout commit_layout, analysis_layout, suggestion_feedback_layout, myWalletRLayout, comrules_layout,signatrue_layout;
	private LinearLayout ll_nodata;
	protected String downloadUrl;
	private WalletServiceAgreementDialog dialog;
	/**
	 * Code handed to the logout CommonDialog; handleMessage maps it to exitLogin.
	 */
	private final int LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG = 0;
	/**
	 * Written by the worker threads: "1" means no network and "2" means the request threw. Only
	 * NET_NO_CONNECTION_MSG2 reads it to choose a toast, and it starts at "2".
	 */
	private String server_status = "2";
	/**
	 * Message codes for handler. NET_NO_CONNECTION_MSG and ISNOT_ANALYSIS_JSON_MSG lead to
	 * populateUI(false), while the codes ending in 2 only show toasts for the agreement request.
	 */
	private final int NET_NO_CONNECTION_MSG = 1, SHOW_DIALOG_MSG = 2, FINISH_DIALOG_MSG = 3, CLEAR_CAHE = 4,
			ISNOT_ANALYSIS_JSON_MSG = 5, ISOK_ANALYSIS_PAYROLL_JSON_MSG = 6, ISOK_ANALYSIS_WALLET_AGREEMENT = 7,
			NET_NO_CONNECTION_MSG2 = 8, ISNOT_ANALYSIS_JSON_MSG2 = 9;
	private EmployeeWalletPayrollBean mPayrollBean;
	/**
	 * Passed to MySettingActivity when the settings row is tapped; populateUI only ever sets it to
	 * true, and the shown code never sets it back to false.
	 */
	private boolean isShowWalletSetting = false;
	/**
	 * Records why the last parse failed: 1 for server code "0", 2 for code "7". The
	 * ISNOT_ANALYSIS_JSON_MSG2 case reads it to pick a toast, and any other value shows the server
	 * message.
	 */
	private int mParserFailFlag = 0;
	/**
	 * Host activity cast in onAttach; the "no permissions" placeholder calls it when tapped.
	 */
	private onReGetRightListener mCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once and used later for preferences, dialogs, intents and the casts to Activity
		// for transitions, including from worker threads that outlive this call.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_personal_center_layout, container, false);
		// Runs on every view creation, before initMune displays the header image through the same
		// loader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Arguments come from the static last-built instance, so with no factory call yet, name,
		// mailbox and stringList stay null and initView falls back to preferences.
		if(mPersonalCenterFragment != null){
			Bundle mBundle = mPersonalCenterFragment.getArguments();
			if(mBundle != null){
				name = mBundle.getString(mName);
				mailbox = mBundle.getString(mMail);
				stringList = mBundle.getString(mList);
			}
		}
		// initView must run first, because it creates headerImage, which the receiver registered
		// next reloads when a new header upload is broadcast.
		initView();
		initData();
		registerBoradcastReceiver();
		return view;
	}

	/**
	 * Leaves StringList unset, so initView takes the permission text from the "moreList"
	 * preference.
	 */
	public static PersonalCenterFragment newInstance(String name, String mailbox) {
		mPersonalCenterFragment = new PersonalCenterFragment();
		Bundle bundle = new Bundle();
		bundle.putString(mName, name);
		bundle.putString(mMail, mailbox);
		mPersonalCenterFragment.setArguments(bundle);
		return mPersonalCenterFragment;
	}

	private static String mList = "StringList";

	/**
	 * Carries the permission text directly; an empty or null stringList still drops initView back
	 * to the "moreList" preference.
	 */
	public static PersonalCenterFragment newInstance(String name, String mailbox, String stringList) {
		mPersonalCenterFragment = new PersonalCenterFragment();
		Bundle bundle = new Bundle();
		bundle.putString(mName, name);
		bundle.putString(mMail, mailbox);
		bundle.putString(mList, stringList);
		mPersonalCenterFragment.setArguments(bundle);
		return mPersonalCenterFragment;
	}

	/**
	 * Resets every permission flag, parses the permission text, then sets the visibility and
	 * listener of each row from the flags, the login type and the "isclick" preference. It ends by
	 * showing the placeholder when no flag is on.
	 */
	@Override
	public void initView() {
		// Reads the same "user_data" file that the other methods open through context, so values
		// written by either path are seen by both.
		sp = AppAplication.getContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
		isclick = sp.getString("isclick", null);
		gongzuotaiFlag = false;
		saoyisaoFlag = false;
		gongzuohuibaoFlag = false;
		wodeqianbaoFlag = false;
		wodekaoqinFlag = false;
		fenxiangxiazaiFlag = false;
		yijianfankuiFlag = false;
		shezhiFlag = false;
		analysisFlag = false;
		gongsizhiduFlag = false;
		signatrueFlag = false;
		// Both branches end in judgeView; if the text cannot be parsed, judgeView's catch leaves
		// every flag false and the placeholder appears.
		if(!StringUtils.isNullOrEmpty(stringList)){
			judgeView();
		}else{
			stringList = sp.getString("moreList", null);
			judgeView();
		}
		
		/***判断三组权限之间分割线是否显示**/
		view001 =  view.findViewById(R.id.view001);
		view002 =  view.findViewById(R.id.view002);
		view003 =  view.findViewById(R.id.view003);
		if(!wodeqianbaoFlag&&!wodekaoqinFlag){
			view001.setVisibility(View.GONE);
		}
		if(!yijianfankuiFlag&&!fenxiangxiazaiFlag){
			view001.setVisibility(View.GONE);
		}
		if(!shezhiFlag){
			view001.setVisibility(View.GONE);
		}
		/**
		 * 公司制度
		 */
		comrules_layout = (RelativeLayout) view.findViewById(R.id.comrules_layout);
		   if (gongsizhiduFlag) {
			   comrules_layout.setVisibility(View.VISIBLE);
		}else{
			comrules_layout.setVisibility(View.GONE);
		}
		   comrules_layout.setOnClickListener(this);
		   /**
			 * 电子签名
			 */
			signatrue_layout = (RelativeLayout) view.findViewById(R.id.signatrue_layout);
			   if (signatrueFlag) {
				   signatrue_layout.setVisibility(View.VISIBLE);
			}else{
				signatrue_layout.setVisibility(View.GONE);
			}
			   signatrue_layout.setOnClickListener(this);   
		/**
		 * 工作汇报登录入口
		 */
		commit_layout = (RelativeLayout) view.findViewById(R.id.commit_layout);
		if (!gongzuohuibaoFlag) {
			commit_layout.setVisibility(View.GONE);
		}else{
			commit_layout.setVisibility(View.VISIBLE);
		}
		commit_layout.setOnClickListener(this);
		analysis_layout = (RelativeLayout) view.findViewById(R.id.analysis_layout);
		if (!analysisFlag) {
			analysis_layout.setVisibility(View.GONE);
		}else {
			analysis_layout.setVisibility(View.VISIBLE);
		}
		analysis_layout.setOnClickListener(this);
		// A loginType of "0" or "1" sets isHaveSalary. It decides whether several rows get click
		// listeners, while the permission flags checked afterwards decide their final visibility.
		String type = sp.getString("loginType", "");
		sp.getString("useId", "");
		boolean isHaveSalary;
        if ("0".equals(type)||"1".equals(type)) {
        	isHaveSalary = true;
        } else {
        	isHaveSalary = false;
        }
	
		version = Utils.versionName(context);

		MyTextView mTextView = (MyTextView) view.findViewById(R.id.name_title_main_textView);
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setText(R.string.my_things_text);

		/**
		 * 修改资料
		 */
		RelativeLayout modify_data_layout = (RelativeLayout) view.findViewById(R.id.modify_data_layout);
		// Without isHaveSalary no listener is attached and the right-hand arrow of the row is
		// hidden.
		if (isHaveSalary) {
			modify_data_layout.setOnClickListener(this);
		}else{
			view.findViewById(R.id.PersonalCenterFragment_centerdata_right).setVisibility(View.GONE);
		}
		// This must come after setOnClickListener, because attaching a listener makes a view
		// clickable; only "1" in the "isclick" preference keeps it clickable.
		if ("1".equals(isclick)) {
			modify_data_layout.setClickable(true);
		} else {
			modify_data_layout.setClickable(false);
		}
		/**
		 * 建议反馈
		 */
		RelativeLayout userFeedbackLayout = (RelativeLayout) view.findViewById(R.id.user_feedback);
		// The listener depends on isHaveSalary, but the following flag check sets visibility
		// again, so the final visibility follows yijianfankuiFlag alone.
		if (isHaveSalary) {
			userFeedbackLayout.setOnClickListener(this);
		}else{
			userFeedbackLayout.setVisibility(View.GONE);
		}
		if(!yijianfankuiFlag){
			userFeedbackLayout.setVisibility(View.GONE);
		}else {
			userFeedbackLayout.setVisibility(View.VISIBLE);
		}
		/**
		 * 分享下载
		 */
		RelativeLayout shareDownloadLayout = (RelativeLayout) view.findViewById(R.id.share_oa_download);
		// Same pattern as the feedback row: the listener needs isHaveSalary, while the share
		// permission flag alone decides whether the row shows.
		if (isHaveSalary) {
			shareDownloadLayout.setOnClickListener(this);
		}else{
			shareDownloadLayout.setVisibility(View.GONE);
		}
		if(!fenxiangxiazaiFlag){
			shareDownloadLayout.setVisibility(View.GONE);
		}else{
			shareDownloadLayout.setVisibility(View.VISIBLE);
		}
		
		/**
		 * 打开二维码扫描界面
		 */
		RelativeLayout scan_layout = (RelativeLayout) view.findViewById(R.id.scan_layout);
		// The scan row follows the same rule: a listener only with isHaveSalary, and visibility
		// from saoyisaoFlag.
		if (isHaveSalary) {
			scan_layout.setOnClickListener(this);
		} else {
			scan_layout.setVisibility(View.GONE);
		}
		if(!saoyisaoFlag){
			scan_layout.setVisibility(View.GONE);
		}else {
			scan_layout.setVisibility(View.VISIBLE);
		}

		/** 工作台 */
		RelativeLayout my_work_table_layout = (RelativeLayout) view.findViewById(R.id.my_work_table_layout);
		// The work-table row always gets a listener; only the permission flag decides whether it
		// can be seen.
		if(!gongzuotaiFlag){
			my_work_table_layout.setVisibility(View.GONE);
		}else {
			my_work_table_layout.setVisibility(View.VISIBLE);
		}
		my_work_table_layout.setOnClickListener(this);
		/**
		 * 我的钱包
		 */
		myWalletRLayout = (RelativeLayout) view.findViewById(R.id.my_wallet_layout);
        // The wallet row is shown or hidden here, but the wodeqianbaoFlag check below overrides
        // that; populateUI later shows it again whenever the flag is on.
        if (isHaveSalary) {
			myWalletRLayout.setVisibility(View.VISIBLE);
        	myWalletRLayout.setOnClickListener(this);
		} else {
			myWalletRLayout.setVisibility(View.GONE);
		}
		if(!wodeqianbaoFlag){
			myWalletRLayout.setVisibility(View.GONE);
		}else {
			myWalletRLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * 考勤记录
		 */
		RelativeLayout attendance_record_layout = (RelativeLayout) view.findViewById(R.id.attendance_record_layout);
		// The attendance row always has a listener, and its visibility follows wodekaoqinFlag
		// only.
		if(!wodekaoqinFlag){
			attendance_record_layout.setVisibility(View.GONE);
		}else {
			attendance_record_layout.setVisibility(View.VISIBLE);
		}
		attendance_record_layout.setOnClickListener(this);
		/**
		 * 消息中心
		 */
		RelativeLayout message_center_layout = (RelativeLayout) view.findViewById(R.id.message_center_layout);
		// Message center has no permission flag, so it is always shown and clickable.
		message_center_layout.setOnClickListener(this);
		/**
		 * 提醒设置
		 */
		RelativeLayout alert_setting_layout = (RelativeLayout) view.findViewById(R.id.alert_setting_layout);
		// The settings row gets its listener unconditionally, and shezhiFlag decides its
		// visibility.
		alert_setting_layout.setOnClickListener(this);
		if(!shezhiFlag){
			alert_setting_layout.setVisibility(View.GONE);
		}else {
			alert_setting_layout.setVisibility(View.VISIBLE);
		}
		// Only looked up here; initMune sets its visibility and listener from the user's
		// department.
		suggestion_feedback_layout = (RelativeLayout) view.findViewById(R.id.suggestion_feedback_layout);
		/**
		 * 检查更新
		 */
		RelativeLayout check_update_layout = (RelativeLayout) view.findViewById(R.id.check_update_layout);
		check_update_layout.setOnClickListener(this);
		/**
		 * 显示当前版本号
		 */
		MyTextView version_number_textview = (MyTextView) view.findViewById(R.id.version_number_textview);
		// Shows the product name and, on a second line, "V" followed by the version name read from
		// the package.
		version_number_textview.setText("星河办公系统" + "\n" + "V" + version);
		/**
		 * 注销登录
		 */
		MyTextView logging_out_button = (MyTextView) view.findViewById(R.id.logging_out_button);
		logging_out_button.setOnClickListener(this);

		MyTextView user_name_text = (MyTextView) view.findViewById(R.id.user_name_text);
		// This local shadows the name field, so the header shows the preference value and not the
		// name passed in the arguments.
		String name = sp.getString("name", "");

		user_name_text.setText(name);

		headerImage = (CustomRoundImageView) view.findViewById(R.id.user_header_imageview);

		MyTextView mail_box_text = (MyTextView) view.findViewById(R.id.mail_box_text);
		String email = sp.getString("email", "");
		mail_box_text.setText(email);
		// Must follow the lookup of suggestion_feedback_layout, which initMune changes directly.
		initMune(headerImage);
		
		getActivity().getWindowManager();

		DisplayMetrics dm = this.getActivity().getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels; 
		ll_nodata = (LinearLayout) view.findViewById(R.id.ll_nodata);
		// The placeholder shows only when all eleven flags are false, for example when the
		// permission text is missing; tapping it hands a fixed id to the host through onTest.
		if(gongzuotaiFlag||saoyisaoFlag||gongzuohuibaoFlag||wodeqianbaoFlag||wodekaoqinFlag||fenxiangxiazaiFlag||yijianfankuiFlag||shezhiFlag||analysisFlag||gongsizhiduFlag||signatrueFlag){
			ll_nodata.setVisibility(View.GONE);
		}else {
			ll_nodata.setVisibility(View.VISIBLE);
			ll_nodata.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCallback.onTest("9527");
				}
			});
		}
	}

	/**
	 * Reads stringList as an outer array of inner arrays and sets flags by group position: group
	 * one checks types 5, 6, 12, 13 and 14, group two 7 to 11, group three 9 to 11, group four 11
	 * and 15. A type found in any other group is ignored, so type 15 in group one turns nothing
	 * on.
	 */
	private void judgeView() {
		try {
			JSONArray jar = new JSONArray(stringList);
			ArrayList<JSONArray> list = new ArrayList<JSONArray>();
			for (int i = 0; i < jar.length(); i++) {
				// An element that is not itself an array throws here, before any flag is set, so
				// all flags stay false.
				list.add((JSONArray) jar.get(i));
			}
			UtilsLog.e("Bluebird", list.toString());
			JSONArray jar1=null,jar2=null,jar3 =null,jar4=null;
			// The nested size checks leave later groups null when fewer than four exist; three
			// groups, for example, leave jar4 null and signatrueFlag false.
			if (list.size() > 0) {
				jar1 =list.get(0);
				if (list.size() > 1) {
					jar2 = list.get(1);
					if (list.size()>2) {
						jar3 = list.get(2);
						if (list.size()>3) {
							jar4 = list.get(3);
						}
					}
				}
			}
			list1 = new ArrayList<Map<String, String>>();
			list2 = new ArrayList<Map<String, String>>();
			list3 = new ArrayList<Map<String, String>>();
			list4 = new ArrayList<Map<String, String>>();
			if (jar1 != null) {
				for (int i = 0; i < jar1.length(); i++) {
					String temp = jar1.get(i).toString();

					Map<String, String> map = new HashMap<String, String>();
					// Each entry is mapped through SolvivoRightBean, and only its permission name
					// and type are kept for the flag loops below.
					SolvivoRightBean ub = JsonParser.json2Bean(temp, SolvivoRightBean.class);
					map.put("permissionName", ub.getPermissionName());
					map.put("permissionType", ub.getPermissionType());
					list1.add(map);
				}
				// Each loop scans the whole list and only sets its flag to true, so duplicate
				// entries change nothing and the order of the loops does not matter.
				for (int i = 0; i < list1.size(); i++) {
					if("5".equals(list1.get(i).get("permissionType"))){
						gongzuotaiFlag=true;
					}
				}
				for (int i = 0; i < list1.size(); i++) {
					if("6".equals(list1.get(i).get("permissionType"))){
						saoyisaoFlag=true;
					}
				}
				for (int i = 0; i < list1.size(); i++) {
					if("12".equals(list1.get(i).get("permissionType"))){
						gongzuohuibaoFlag=true;
					}
				}
				for (int i = 0; i < list1.size(); i++) {
					if("13".equals(list1.get(i).get("permissionType"))){
						analysisFlag=true;
					}
				}
				for (int i = 0; i < list1.size(); i++) {
					if("14".equals(list1.get(i).get("permissionType"))){
						gongsizhiduFlag=true;
					}
				}
			}
			if (jar2 != null) {
				for (int i = 0; i < jar2.length(); i++) {
					String temp = jar2.get(i).toString();

					Map<String, String> map = new HashMap<String, String>();
					SolvivoRightBean ub = JsonParser.json2Bean(temp, SolvivoRightBean.class);
					map.put("permissionName", ub.getPermissionName());
					map.put("permissionType", ub.getPermissionType());
					list2.add(map);
				}
				for (int i = 0; i < list2.size(); i++) {
					if("7".equals(list2.get(i).get("permissionType"))){
						wodeqianbaoFlag=true;
					}
				}
				for (int i = 0; i < list2.size(); i++) {
					if("8".equals(list2.get(i).get("permissionType"))){
						wodekaoqinFlag=true;
					}
				}
				for (int i = 0; i < list2.size(); i++) {
					if("9".equals(list2.get(i).get("permissionType"))){
						fenxiangxiazaiFlag=true;
					}
				}
				for (int i = 0; i < list2.size(); i++) {
					if("10".equals(list2.get(i).get("permissionType"))){
						yijianfankuiFlag=true;
					}
				}
				for (int i = 0; i < list2.size(); i++) {
					if("11".equals(list2.get(i).get("permissionType"))){
						shezhiFlag=true;
					}
				}
			}
			if (jar3 !=null) {
				for (int i = 0; i < jar3.length(); i++) {
					String temp = jar3.get(i).toString();

					Map<String, String> map = new HashMap<String, String>();
					SolvivoRightBean ub = JsonParser.json2Bean(temp, SolvivoRightBean.class);
					map.put("permissionName", ub.getPermissionName());
					map.put("permissionType", ub.getPermissionType());
					list3.add(map);
				}
				// Types 9, 10 and 11 are also accepted in the third group, so those rows can be
				// turned on from either the second or the third group.
				for (int i = 0; i < list3.size(); i++) {
					if("9".equals(list3.get(i).get("permissionType"))){
						fenxiangxiazaiFlag=true;
					}
				}
				for (int i = 0; i < list3.size(); i++) {
					if("10".equals(list3.get(i).get("permissionType"))){
						yijianfankuiFlag=true;
					}
				}
				for (int i = 0; i < list3.size(); i++) {
					if("11".equals(list3.get(i).get("permissionType"))){
						shezhiFlag=true;
					}
				}
				
			}
			if (jar4 !=null) {
				for (int i = 0; i < jar4.length(); i++) {
					String temp = jar4.get(i).toString();
					
					Map<String, String> map = new HashMap<String, String>();
					SolvivoRightBean ub = JsonParser.json2Bean(temp, SolvivoRightBean.class);
					map.put("permissionName", ub.getPermissionName());
					map.put("permissionType", ub.getPermissionType());
					list4.add(map);
				}
				// Type 11 can come from the second, third or fourth group; type 15 is only read
				// from this fourth group.
				for (int i = 0; i < list4.size(); i++) {
					if("11".equals(list4.get(i).get("permissionType"))){
						shezhiFlag=true;
					}
				}
				for (int i = 0; i < list4.size(); i++) {
					if("15".equals(list4.get(i).get("permissionType"))){
						signatrueFlag=true;
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the suggestion row only for users whose stored departmentId equals
	 * Constant.DEPARTMENTID. It then loads the stored header image URL, using the same drawable
	 * while loading, for an empty URL and on failure.
	 */
	private void initMune(CustomRoundImageView headerImage) {
		SharedPreferences userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		String departmentId = userInfoShare.getString("departmentId", "");
		String imgUrl = userInfoShare.getString("imgUrl", "");
		if (Constant.DEPARTMENTID.equals(departmentId)) {
			suggestion_feedback_layout.setVisibility(View.VISIBLE);
			suggestion_feedback_layout.setOnClickListener(this);
		} else {
			suggestion_feedback_layout.setVisibility(View.GONE);
		}
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.header_background)
				.showImageForEmptyUri(R.drawable.header_background).showImageOnFail(R.drawable.header_background)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The header receiver calls this method again after an upload, so the URL is read from
		// preferences each time rather than cached.
		imageLoader.displayImage(imgUrl, headerImage, options);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onResume() {
		requestWalletPermissionData();
		super.onResume();
	}

	/**
	 * 请求钱包权限
	 */
	private void requestWalletPermissionData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> pairs = new HashMap<String, String>();
				if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
					SharedPreferences userInfoShare = null;
					if (userInfoShare == null) {
						userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					// Constant fields are shared with the rest of the app, so a value written here
					// from the worker thread is reused by later requests without another
					// preference read.
					Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
				}
				if (TextUtils.isEmpty(Constant.USER_ID)) {
					SharedPreferences userInfoShare = null;
					if (userInfoShare == null) {
						userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}
				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(context);
				}
				pairs.put("token", Constant.ACCESSTOKEN);
				pairs.put("deviceId", Constant.DEVICEID);
				pairs.put("resourceIdRsa", Constant.USER_ID);
				UtilsLog.e("xxxx", "-----获取人员钱包信息接口-----");
				Gson gson = new Gson();
				String jsonData = gson.toJson(pairs);
				Map<String, String> encryptMap = new HashMap<String, String>();
				try {
					// If encryption throws, encryptMap stays empty and the post goes out without
					// the encryptPara field.
					String encryptData = DESUtils.encrypt(jsonData, Constant.WALLET_DES_KEY);
					encryptMap.put("encryptPara", encryptData);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				String url = Constant.SERVER_SITE_WALLET + "app/salary/userSalaryAct.do?method=getUserSalary";
				LogManagerControl.ShowLog(TAG, "url= " + url, "V");
				String json = "";
				// The sentinel strings let the code below tell a missing network apart from a
				// thrown request, which is why the catch swaps in "CONNECTION_FAIL".
				if (Utils.isHaveInternet(context)) {
					try {
						json = HttpApi.postRequest(url, encryptMap);
					} catch (Exception e) {
						e.printStackTrace();
						json = "CONNECTION_FAIL";
					}
				} else {
					json = "NO_CONNECTION";
				}
				LogManagerControl.ShowLog(TAG, "json=" + json, "V");
				if ("NO_CONNECTION".equals(json)) {
					// server_status only changes the toast for NET_NO_CONNECTION_MSG2; here
					// NET_NO_CONNECTION_MSG is sent, which calls populateUI(false) and falls back
					// to the cached wallet data.
					server_status = "1";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "无网络", "V");
				} else if ("CONNECTION_FAIL".equals(json)) {
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
				}
				try {
					// A true result makes the handler close the dialog and call populateUI(true);
					// false makes it call populateUI(false), which reparses the cached copy.
					boolean isParseSuccess = isParseWalletPayrollInfo(json);
					if (isParseSuccess) {
						handler.sendEmptyMessage(ISOK_ANALYSIS_PAYROLL_JSON_MSG);
					} else {
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Unwraps the "appencrypt" field by DES decryption, then maps the JSON to
	 * EmployeeWalletPayrollBean and acts on its code. When the text has no such field, as with the
	 * cached copy that populateUI passes, the JSONException is swallowed and the text is parsed as
	 * it stands. Codes "1" and "-3" succeed; "0" and "7" fail with mParserFailFlag 1 or 2; "-50"
	 * opens login.
	 */
	private boolean isParseWalletPayrollInfo(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(object.getString("appencrypt"))) {
				json = DESUtils.decrypt(object.getString("appencrypt"), Constant.WALLET_DES_KEY);
				LogManagerControl.ShowLog(TAG, "解密后的json=" + json, "V");
			} else {
				// An empty appencrypt value queues the no-connection and dialog-close messages,
				// and parsing then continues on the outer envelope text.
				handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mPayrollBean == null)
			mPayrollBean = new EmployeeWalletPayrollBean();
		Log.e("EmployeeWalletPayrollBean", json);
		// json2Bean's result replaces the bean; a null result skips every code branch and returns
		// false.
		mPayrollBean = JsonParser.json2Bean(json, EmployeeWalletPayrollBean.class);
		if (mPayrollBean != null) {
			if ("0".equals(mPayrollBean.getCode())) {
				mParserFailFlag = 1;
				return false;
			} else if ("1".equals(mPayrollBean.getCode())||"-3".equals(mPayrollBean.getCode())) {
				if (mPayrollBean.getData() != null) {
					// A non-empty sfut value is stored in the shared Constant.SFUT field for other
					// screens; an empty one leaves the previous value in place.
					if (!StringUtils.isNullOrEmpty(mPayrollBean.getData().getSfut())) {
						Constant.SFUT = mPayrollBean.getData().getSfut();
					}
					if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(mPayrollBean.getData().getIsshow())) {
						isShow = mPayrollBean.getData().getIsshow();
					} else {
						isShow = "";
					}
					if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(mPayrollBean.getData().getIsagree())) {
						isRead = mPayrollBean.getData().getIsagree();
					} else {
						isRead = "";
					}
					if (TextUtils.isEmpty(Constant.USER_ID)) {
						SharedPreferences userInfoShare = null;
						if (userInfoShare == null) {
							userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
						}
						Constant.USER_ID = userInfoShare.getString("useId", "");
					}
					// The decrypted JSON is cached under the user id, and this is the copy
					// populateUI(false) reads back when the network call fails.
					SharedPrefUtils.getInstance().saveWalletJson(getActivity(), Constant.USER_ID, json);
					String isAutoCashMoney;
					// Missing isautocashmoney or isplanmaxmoney values are saved as "false";
					// commit writes synchronously, which here runs on the caller's thread.
					if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(mPayrollBean.getData().getIsautocashmoney())) {
						isAutoCashMoney = mPayrollBean.getData().getIsautocashmoney();
					} else {
						isAutoCashMoney = "false";
					}
					String isPlanMaxMoney;
					if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(mPayrollBean.getData().getIsplanmaxmoney())) {
						isPlanMaxMoney = mPayrollBean.getData().getIsplanmaxmoney();
					} else {
						isPlanMaxMoney = "false";
					}
					SharedPreferences userInfoShare = null;
					if (userInfoShare == null) {
						userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					SharedPreferences.Editor edit = userInfoShare.edit();
					edit.putString("isAutoCashMoney", isAutoCashMoney);
					edit.putString("isPlanMaxMoney", isPlanMaxMoney);
					edit.commit();
				}
				return true;
	} else if ("7".equals(mPayrollBean.getCode())) {
		mParserFailFlag = 2;
		finishDialog();
		Utils.userLogined(context);
		return false;
	}else if("-50".equals(mPayrollBean.getCode())){
		Intent intent = new Intent(getContext(),LoginActivity.class);
		startActivity(intent);
	}
     }
		return false;	
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 201:
			if(Constant.BIND_SUCCESS != resultCode){
				synchronized (ActivityListUtil.class) {
					ListIterator<Activity> iterator = ActivityListUtil.activityList.listIterator();
					while(iterator.hasNext()){
						Activity activity = iterator.next();
						if(activity.isFinishing() == false){
							activity.finish();
						}
						try {
							iterator.remove();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				System.exit(0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转另外一个Activity
	 * 
	 * @param goalClass
	 *            需要跳转到Activity
	 */
	private void jumpToActivity(Class<?> goalClass) {
		Intent intent = new Intent(context, goalClass);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 修改资料
		 */
		case R.id.modify_data_layout:
			jumpToActivity(PersonalInforActivity.class);
			break;

		/**
		 * 工作台
		 */
		case R.id.my_work_table_layout:
			gotoBrowser();
			break;
		/**
		 * 打开二维码扫描界面
		 */
		case R.id.scan_layout:
			jumpToActivity(CaptureActivity.class);
			break;
		case R.id.commit_layout: {
			// Builds the same token and device id JSON, encrypts it with Constant.APP_CODE as the
			// key, and appends it as OAInterEncryptPara; an encryption failure appends an empty
			// value.
			String secretToken = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", Constant.ACCESSTOKEN);
			map.put("deviceId", Constant.DEVICEID);
			Gson gson = new Gson();
			String jsonData = gson.toJson(map);
			try {
				secretToken = DESUtils.encrypt(jsonData, Constant.APP_CODE);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			weekReportUrl = Constant.WEEKLYREPORTENTRY + "&OAInterEncryptPara=" + secretToken;
			if (StringUtils.isNullOrEmpty(weekReportUrl)) {
				Toast.makeText(getContext(), "没有收到工作汇报", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(getActivity(), ChatCommonWebActivity.class);
				// CLEAR_TOP reuses an open ChatCommonWebActivity in the task instead of stacking
				// another; the same URL goes in both the chatCommonUrl and needParsedUrl extras.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("chatCommonUrl", weekReportUrl);
				intent.putExtra("needParsedUrl", weekReportUrl);
				intent.putExtra("hasShareOp", true);
				intent.putExtra("fromActivity", "MainActivity");
				getActivity().startActivity(intent);
			}
		}
			break;
		    case R.id.comrules_layout: {
				Intent intentCR = new Intent(getActivity(),CompanyRulesListActivity.class);
				startActivity(intentCR);
			}
		    break;
		case R.id.analysis_layout: {
			// The analysis page opens with a fixed URL and needs no token here, and
			// "MainActivityAnalysis" tells the web activity where it came from.
			String urlString = Constant.JINGYINGFENXI;
			Intent intent = new Intent(getActivity(), ChatCommonWebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("chatCommonUrl", urlString);
			intent.putExtra("needParsedUrl", urlString);
			intent.putExtra("hasShareOp", true);
			intent.putExtra("fromActivity", "MainActivityAnalysis");
			getActivity().startActivity(intent);
		}
			break;
		/**
		 * 意见反馈
		 */
		case R.id.suggestion_feedback_layout:
			jumpToActivity(TaskTraceActivity.class);
			break;
		/**
		 * 消息中心
		 */
		case R.id.message_center_layout:
			jumpToActivity(MessageCenterActivity.class);
			break;
		/**
		 * 进入我的钱包界面
		 */
		case R.id.my_wallet_layout: 
			// Starts a UserBehaviorStatTask with "4" before opening the wallet; the handler's
			// agreement-success case runs the same pair.
			new UserBehaviorStatTask("4").execute();
			Intent mintent = new Intent();
			mintent.setClass(context, LiCaiActivity.class);
			startActivity(mintent);
			break;
		/**
		 * 考勤记录
		 */
		case R.id.attendance_record_layout:
			jumpToActivity(MyAttendanceActivity.class);
			break;
		case R.id.gestures_password_layout:
			jumpToActivity(GesturePasswordActivity.class);
			break;
		/**
		 * 清楚缓存
		 */
		case R.id.clear_cahe_layout:
			// The dialog is handed the handler and the CLEAR_CAHE code, which handleMessage maps
			// to ClearCahe.
			CommonDialog commonDialog_clear = new CommonDialog(context, handler, CLEAR_CAHE, "", context
					.getString(R.string.clear_Str), 3);
			commonDialog_clear.show();
			break;

		/** 分享下载 */
		case R.id.share_oa_download:
			jumpToActivity(ShareDownloadActivity.class);
			break;
		/** 意见反馈 */
		case R.id.user_feedback:
			jumpToActivity(UserFeedbackActivity.class);
			break;
		/**
		 * 电子签名
		 */
		case R.id.signatrue_layout:
			 startActivity(new Intent(getActivity(),ContractListActivity.class));
			break;
		/**
		 * 进入设置界面
		 */
		case R.id.alert_setting_layout:
			Intent intent = new Intent(context, MySettingActivity.class);
			// Passes the flag that populateUI worked out from the wallet response or its cached
			// copy.
			intent.putExtra("isShowWalletSetting", isShowWalletSetting);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		/**
		 * 注销登录
		 */
		case R.id.logging_out_button:
			// Logout confirmation reaches exitLogin through the handler's code 0 case.
			CommonDialog commonDialog = new CommonDialog(context, handler,
			LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG, "", context
			.getString(R.string.logout_user_message), 3);
			commonDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses a single edit dialog, fills the account from "fang_email_accout" and the password by
	 * DES-decrypting "fang_email_pwd", greys the hints when either is empty or fails to decrypt,
	 * and wires the clear icons and buttons before showing it.
	 */
	private void showMailBoxDialog() {
		if (mEditDialog == null)
			mEditDialog = new CustomEditDialog(context, 1, "我的邮箱", "取消", "确定");
		final EditText mMailAccoutEt = mEditDialog.getEditTextOne();
		if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(SharedPrefUtils.getString(context, "fang_email_accout",
				""))) {
			mMailAccoutEt.setText(SharedPrefUtils.getString(context, "fang_email_accout", ""));
		} else {
			mMailAccoutEt.setHintTextColor(context.getResources().getColor(
					R.color.button_not_get_verification_code_b3b6be));
		}
		final ImageView clearAccoutTxtIv = mEditDialog.getImageViewOne();
		final ImageView clearPwdTxtIv = mEditDialog.getImageViewTwo();
		mMailAccoutEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
				String mailAccoutTxt = text.toString().trim();
				LogManagerControl.ShowLog("PersonalCenterFragment_xgq", "mailAccoutTxt=" + mailAccoutTxt, "V");
				// The clear icon is visible only while the trimmed account text is non-empty;
				// whitespace alone counts as empty.
				if (mailAccoutTxt.length() == 0) {
					clearAccoutTxtIv.setVisibility(View.INVISIBLE);
				} else {
					clearAccoutTxtIv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable text) {
			}
		});
		final EditText mMailPwdEt = mEditDialog.getEditTextTwo();
		if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(SharedPrefUtils.getString(context, "fang_email_pwd",
				""))) {
			String string = SharedPrefUtils.getString(context, "fang_email_pwd", "");
			String decPwd = null;
			try {
				decPwd = DESUtils.decrypt(string, "emailkey");
				mMailPwdEt.setText(decPwd);
			} catch (Exception e) {
				mMailPwdEt.setHintTextColor(context.getResources().getColor(
						R.color.button_not_get_verification_code_b3b6be));
				e.printStackTrace();
			}
		} else {
			mMailPwdEt.setHintTextColor(context.getResources().getColor(
					R.color.button_not_get_verification_code_b3b6be));
		}

		mMailPwdEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
				String mailAccoutTxt = text.toString().trim();
				// only the length is logged, never the password itself
				LogManagerControl.ShowLog("PersonalCenterFragment_xgq", "mailPwdLength=" + mailAccoutTxt.length(), "V");
				if (mailAccoutTxt.length() == 0) {
					clearPwdTxtIv.setVisibility(View.INVISIBLE);
				} else {
					clearPwdTxtIv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		mEditDialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order: empty account, then email format, then empty password, each
				// ending in its own toast. Only a value that passes all three is encrypted with
				// the same key used for prefilling and sent on.
				String mailAccout = mMailAccoutEt.getText().toString().trim();
				if (cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(mailAccout)) {
					Toast.makeText(context, "邮箱账号不能为空，请输入！", Toast.LENGTH_LONG).show();
				} else if (!Utils.isEmailFormat(mailAccout)) {
					Toast.makeText(context, "您输入的邮箱账号不正确，请重新输入！", Toast.LENGTH_LONG).show();
				} else {
					String mailPwd = mMailPwdEt.getText().toString().trim();
					if (cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(mailPwd)) {
						Toast.makeText(context, "邮箱密码不能为空，请输入！", Toast.LENGTH_LONG).show();
					} else {
						try {
							mailPwd = DESUtils.encrypt(mailPwd, "emailkey");
						} catch (Exception e) {
							e.printStackTrace();
						}
						bindOrUnbindFangMailbox(mailAccout, mailPwd);
					}
				}
			}
		});
		mEditDialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both fields are cleared before dismissing, though the next showing refills them
				// from preferences.
				mMailAccoutEt.setText("");
				mMailPwdEt.setText("");
				if (mEditDialog != null && mEditDialog.isShowing()) {
					mEditDialog.dismiss();
				}
			}
		});
		clearAccoutTxtIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mailAccout = mMailAccoutEt.getText().toString().trim();
				if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(mailAccout) && mailAccout.length() > 0) {
					mMailAccoutEt.setText("");
				}

			}
		});
		clearPwdTxtIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mailPwd = mMailPwdEt.getText().toString().trim();
				if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(mailPwd) && mailPwd.length() > 0) {
					mMailPwdEt.setText("");
				}
			}
		});
		mEditDialog.show();

	}

	/**
	 * Called from onPause and before the mailbox task starts, so the edit dialog never stays open
	 * behind the progress dialog.
	 */
	private void finishEmailDialog() {
		if (mEditDialog != null && mEditDialog.isShowing()) {
			mEditDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		finishEmailDialog();
		super.onPause();
	}

	/**
	 * Without network the edit dialog stays open and only a toast appears; with network it closes
	 * and the task runs.
	 */
	private void bindOrUnbindFangMailbox(String mailAccout, String mailPwd) {
		if (Utils.isHaveInternet(context)) {
			finishEmailDialog();
			MailBoxDataTask task = new MailBoxDataTask(mailAccout, mailPwd);
			task.execute();
		} else {
			Toast.makeText(context, R.string.no_net_connection, Constant.TOAST_TIME).show();
		}
	}

	/**
	 * 获取服务器返回的值
	 * 
	 */

	class MailBoxDataTask extends AsyncTask<String, String, String> {
		private String mailAccout, mailPwd;

		public MailBoxDataTask(String mailAccout, String mailPwd) {
			this.mailAccout = mailAccout;
			this.mailPwd = mailPwd;
		}

		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> pairs = new HashMap<String, String>();
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				SharedPreferences userInfoShare = null;
				if (userInfoShare == null) {
					userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
				}
				Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
			}
			if (TextUtils.isEmpty(Constant.USER_ID)) {
				SharedPreferences userInfoShare = null;
				if (userInfoShare == null) {
					userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
				}
				Constant.USER_ID = userInfoShare.getString("useId", "");
			}
			if (TextUtils.isEmpty(Constant.DEVICEID)) {
				Constant.DEVICEID = Utils.getDeviceId(context);
			}
			pairs.put("token", Constant.ACCESSTOKEN);
			pairs.put("deviceId", Constant.DEVICEID);
			pairs.put("resourceIdRsa", Constant.USER_ID);
			pairs.put("emailAccount", mailAccout);
			pairs.put("emailPwdDes", mailPwd);
			UtilsLog.e("xxxx", "----- APP获取未读邮件数目接口-----");
			Gson gson = new Gson();
			String jsonData = gson.toJson(pairs);
			Map<String, String> encryptMap = new HashMap<String, String>();
			try {
				String encryptData = DESUtils.encrypt(jsonData, Constant.WALLET_DES_KEY);
				encryptMap.put("encryptPara", encryptData);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Only the account is logged; the password entry goes into the encrypted payload
			// alone.
			LogManagerControl.ShowLog("PersonalCenterFragment_xgq", "eamilAccount=" + mailAccout, "V");
			String url = Constant.PETFINET_TYPE + "app/email/AppEmailAct.do?method=getUnreadEmailCount";
			LogManagerControl.ShowLog("PersonalCenterFragment_xgq", "url=" + url, "V");
			String json = null;
			try {
				// An exception leaves json null, which onPostExecute reports with the
				// connection-failure toast.
				json = HttpApi.postRequest(url, encryptMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogManagerControl.ShowLog("PersonalCenterFragment_xgq", "json=" + json, "V");
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(context, R.string.connection_fail, Constant.TOAST_TIME).show();
			} else if ("CONNECTION_TIME_OUT".equals(result)) {
				Toast.makeText(context, R.string.connection_time_out, Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject object = new JSONObject(result);
					// If the response is not an envelope with appencrypt, the error is swallowed
					// and result keeps the raw text for the parse below.
					result = DESUtils.decrypt(object.getString("appencrypt"), Constant.WALLET_DES_KEY);
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					String message = object.getString("message");
					// Code 1 reads data.total, stores the account and the already-encrypted
					// password, and broadcasts the total as "msgEmail" under an action string
					// equal to this class's full name.
					if (code == 1) {
						String data = object.getString("data");
						JSONObject object2 = new JSONObject(data);
						String eamilNum = object2.getString("total");
						SharedPrefUtils.putString(context, "fang_email_accout", mailAccout);
						SharedPrefUtils.putString(context, "fang_email_pwd", mailPwd);
						Intent intent = new Intent();
						intent.setAction("cn.com.pelveno.fang_com.beta_content.fragment.PersonalCenterFragment");
						intent.putExtra("msgEmail", eamilNum);
						context.sendBroadcast(intent);
					}else if(code == -50){
						Intent intent = new Intent(getContext(),LoginActivity.class);
						startActivity(intent);
					}
					// The server message is shown for every code that parses; a missing code or
					// message throws JSONException, so no toast appears, though the dialog is
					// still closed.
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			finishDialog();
			super.onPostExecute(result);
		}
	}

	/**
	 * Clears the tracked activities, opens login with the right-push transition, empties the
	 * shared user id and token, wipes stored data, stops both chat services and cancels
	 * notifications. It then resets mailbox settings and the equipment flag and starts an
	 * asynchronous logout from the Tencent live SDK.
	 */
	public static void exitLogin(Context context) {
		ActivityListUtil.getInstence().cleanActivityList();
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		Constant.USER_ID = "";
		Constant.ACCESSTOKEN = "";
		Utils.ClearAllData(context);
		context.stopService(new Intent(context, SynchImService.class));
		context.stopService(new Intent(context, ZXChat_ChatService.class));
		// getInstance is called before the static notifiManager field is read on the next line.
		ChatNotifyManager.getInstance(context);
		ChatNotifyManager.notifiManager.cancelAll();
		SharedPrefUtils.resetEmailInfo(context);
		PrefUtils.putString(AppAplication.getContext(), "isEquipmentChanged", "default");
		// 退出腾讯云
		ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
			@Override
			public void onSuccess(Object data) {
				Log.e(TAG, "onSuccess:" + "退出腾讯云成功 ");
				JsonLogUtils.writeStringLog(ILiveLoginManager.getInstance().getMyUserId() + "|logout success");
			}
			@Override
			public void onError(String module, int errCode, String errMsg) {
				Log.e(TAG, "onError: " + "退出腾讯云失败");
				JsonLogUtils.writeStringLog(ILiveLoginManager.getInstance().getMyUserId() + "|logout faild|fail_module:module|fail_errCode:" + errCode + "|fail_errMsg:" + errMsg);
			}
		});
	}

	/**
	 * Reloads the header through initMune whenever a successful upload is broadcast; it is
	 * registered in onCreateView and unregistered once in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.UPLOAD_IMAGE_HEADIMG_SUCCESS)) {
				Log.i("tssc", "头像上床成功收到广播:");
				initMune(headerImage);
			}
		}

	};

	/**
	 * Bound to the looper of the thread that constructs the fragment; the worker threads only send
	 * codes here, so toasts, dialogs, activity starts and view changes happen on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG:
				exitLogin(context);
				break;
			case NET_NO_CONNECTION_MSG:
				// populateUI(false) falls back to the cached wallet JSON so the settings flag can
				// still be worked out offline.
				populateUI(false);
				break;
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			case CLEAR_CAHE:
				ClearCahe(context);
				break;
			// Closes the progress dialog before the view update so the dialog is gone once the
			// wallet state is applied.
			case ISOK_ANALYSIS_PAYROLL_JSON_MSG:
				finishDialog();
				populateUI(true);
				break;
			case ISNOT_ANALYSIS_JSON_MSG:
				populateUI(false);
				finishDialog();
				break;
			// Runs once the agreement is accepted: records the statistic, opens LiCaiActivity and
			// shows the server message stored by isParseWalletAgreementSuccess.
			case ISOK_ANALYSIS_WALLET_AGREEMENT:
				new UserBehaviorStatTask("4").execute();
				LogManagerControl.ShowLog(TAG, "执行了ISOK_ANALYSIS_WALLET_AGREEMENT", "V");
				Intent mintent = new Intent();
				mintent.setClass(context, LiCaiActivity.class);
				startActivity(mintent);
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				break;
			case NET_NO_CONNECTION_MSG2:
				// Reads the status the agreement thread wrote before sending this code: "1" shows
				// the no-network toast and "2" the connection-failure toast.
				if (server_status.equals("1")) {
					Toast.makeText(context, R.string.no_net_connection, Toast.LENGTH_SHORT).show();
				} else if (server_status.equals("2")) {
					Toast.makeText(context, R.string.connection_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			case ISNOT_ANALYSIS_JSON_MSG2:
				// Flag 1 means server code "0" and flag 2 means code "7"; any other value shows
				// the server message saved from the response.
				if (mParserFailFlag == 1) {
					Toast.makeText(context, "数据解析失败！", Toast.LENGTH_SHORT).show();
				} else if (mParserFailFlag == 2) {
					Toast.makeText(context, "设备变更！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Deletes the image directory, then pic_cache, then its parent cache directory, and finally
	 * asks JsonLogUtils to clear the local log and database files.
	 */
	public static void ClearCahe(Context context) {
		Utils.deleteFile(new File(Constant.STORAGE_IMAGE_PATH_STR));
		Utils.deleteFile(new File(Constant.STORAGE_ROOT_PATH_STR.concat("/Solvivo_home/cache/pic_cache")));
		Utils.deleteFile(new File(Constant.STORAGE_ROOT_PATH_STR.concat("/Solvivo_home/cache")));
		JsonLogUtils.clearLocaLogAndDbFile(context);
	}

	/**
	 * 界面UI更新
	 */
	private void populateUI(boolean flag) {
		if (wodeqianbaoFlag) {
			myWalletRLayout.setVisibility(View.VISIBLE);
			if (flag) {
				if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(isShow) && TextUtils.equals(isShow, "true")) {
					isShowWalletSetting = true;
				}
			} else {
				// The user id may still be empty if no request has filled it, and the cache is
				// keyed by it, so it is loaded from preferences first.
				if (TextUtils.isEmpty(Constant.USER_ID)) {
					SharedPreferences userInfoShare = null;
					if (userInfoShare == null) {
						userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}
				if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(SharedPrefUtils.getInstance().getWalletJson(context, Constant.USER_ID))) {
					String json = SharedPrefUtils.getInstance().getWalletJson(getActivity(), Constant.USER_ID);
					boolean isParseSuccess = isParseWalletPayrollInfo(json);
					if (isParseSuccess) {
						if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(isShow) && TextUtils.equals(isShow, "true")) {
							isShowWalletSetting = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Creates the progress dialog once and reuses it, so later show and dismiss calls all work on
	 * the same instance.
	 */
	private void showDialog() {
		if (myProgressDialog == null)
			myProgressDialog = new MyProgressDialog((Activity) context, true, "正在检查，请稍候...");
		myProgressDialog.show();
	}

	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing())
			myProgressDialog.dismiss();
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.UPLOAD_IMAGE_HEADIMG_SUCCESS);
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			context.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		if (myProgressDialog != null && myProgressDialog.isShowing())
			myProgressDialog.dismiss();
	}

	private String weekReportUrl;
	/**
	 * Falls back to the stored token and, if that is still empty, shows an expired-account toast
	 * instead of opening anything. Otherwise the workbench URL is built and opened in a browser.
	 */
	public void gotoBrowser() {
		try {
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				Constant.ACCESSTOKEN = sp.getString("token", "");
			}
			if (cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(Constant.ACCESSTOKEN)) {
				Toast.makeText(
						context,
						"您的部分账号信息可能已过期，请退出账号重新登陆OA或稍候重试 ！",
						Toast.LENGTH_LONG).show();
			} else {
				// The server time is asked for on its own thread, which then opens the browser on
				// the main thread, so that a slow answer does not hold up the screen.
				ServerTimeThread thread = new ServerTimeThread() {
					@Override
					public void run() {
						super.run();
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									String time = SharedPrefUtils.getString(context, "serverTime", null);

									// Uses the server time saved in the "serverTime" preference
									// and falls back to getStringDate() when it is null or empty.
									if (time == null || TextUtils.isEmpty(time)) {
										time = getStringDate();
									}
									// Any occurrence of getWorkplatform in the workbench path
									// becomes togetWorkplatformDes, and "&data=" is appended to
									// take the encoded parameters.
									String workUrl = Constant.URL_NEW_LOGIN + Constant.EMPLOYEES_WOKRBENCHS.replace("getWorkplatform", "togetWorkplatformDes")
											+ "&data=";
									String pra = "resourceIdRsa=" + Constant.USER_ID + "&" + "token=" + Constant.ACCESSTOKEN + "&" + "Time="
											+ time;
									try {
										// User id, token and time are DES-encoded together; if
										// encoding throws, the plain parameter string is appended
										// instead.
										pra = Utils.encodeDES(pra, "work_ben", "work_ben");
									} catch (Exception e) {
										e.printStackTrace();
									}
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(workUrl + pra);
									LogManagerControl.ShowLog("PersonalCenterFragment_xgq", "workUrl=" + content_url, "V");
									intent.setData(content_url);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				};
				thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any open agreement dialog is dismissed before a new one is made, so at most one is
	 * referenced; confirming closes it and starts notificationBackstage.
	 */
	private void showWalletServiceAgreementDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new WalletServiceAgreementDialog(context);
		dialog.show();
		dialog.setConfirmClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				notificationBackstage();

			}
		});
	}

	/**
	 * Shows the progress dialog through the handler, then on a worker thread posts the same
	 * encrypted session payload to the agreement endpoint. The sentinel failure cases return early
	 * with NET_NO_CONNECTION_MSG2; otherwise the parse result picks the success or failure
	 * message, each followed by closing the dialog.
	 */
	private void notificationBackstage() {
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> pairs = new HashMap<String, String>();
				if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
					SharedPreferences userInfoShare = null;
					if (userInfoShare == null) {
						userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
				}
				if (TextUtils.isEmpty(Constant.USER_ID)) {
					SharedPreferences userInfoShare = null;
					if (userInfoShare == null) {
						userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}
				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(context);
				}
				pairs.put("token", Constant.ACCESSTOKEN);
				pairs.put("deviceId", Constant.DEVICEID);
				pairs.put("resourceIdRsa", Constant.USER_ID);
				UtilsLog.e("xxxx", "-----钱包协议同意接口-----");
				Gson gson = new Gson();
				String jsonData = gson.toJson(pairs);
				Map<String, String> encryptMap = new HashMap<String, String>();
				try {
					String encryptData = DESUtils.encrypt(jsonData, Constant.WALLET_DES_KEY);
					encryptMap.put("encryptPara", encryptData);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				String url = Constant.SERVER_SITE_WALLET + "app/salary/userSalaryAct.do?method=toUserAgree";
				String json = "";
				if (Utils.isHaveInternet(context)) {
					try {
						json = HttpApi.postRequest(url, encryptMap);
					} catch (Exception e) {
						e.printStackTrace();
						json = "CONNECTION_FAIL";
					}
				} else {
					json = "NO_CONNECTION";
				}
				LogManagerControl.ShowLog(TAG, "json=" + json, "V");
				if ("NO_CONNECTION".equals(json)) {
					server_status = "1";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG2);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "无网络", "V");
					return;
				} else if ("CONNECTION_FAIL".equals(json)) {
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG2);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
					return;
				}
				// Only responses that are neither sentinel reach this parse.
				boolean isParseSuccess = isParseWalletAgreementSuccess(json);
				if (!isParseSuccess) {
					handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG2);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
				} else {
					handler.sendEmptyMessage(ISOK_ANALYSIS_WALLET_AGREEMENT);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}

			}
		}).start();
	}

	/**
	 * Decrypts appencrypt as the payroll parser does and maps the result to BaseBean. The message
	 * is stored before the code is checked so every parsed response supplies toast text. Code "1"
	 * succeeds, "0" and "7" fail with mParserFailFlag 1 or 2, and "-50" opens login and returns
	 * false.
	 */
	private boolean isParseWalletAgreementSuccess(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (!cn.com.pelveno.fang_com.utils.StringUtils.isEmpty(object.getString("appencrypt"))) {
				json = DESUtils.decrypt(object.getString("appencrypt"), Constant.WALLET_DES_KEY);
				LogManagerControl.ShowLog(TAG, "解密后的json=" + json, "V");
			} else {
				handler.sendEmptyMessage(NET_NO_CONNECTION_MSG2);
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
			}
		} catch (Exception e) {
			// Any failure in the unwrap closes the dialog, and json keeps the raw text for the
			// bean parse below.
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			e.printStackTrace();
		}
		if (mBean == null) {
			mBean = new BaseBean();
		}
		mBean = JsonParser.json2Bean(json, BaseBean.class);
		if (mBean != null) {
			message = mBean.getMessage();
			if ("0".equals(mBean.getCode())) {
				mParserFailFlag = 1;
				return false;
			} else if ("1".equals(mBean.getCode())) {
				return true;
			} else if ("7".equals(mBean.getCode())) {
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(context);
				return false;
			}else if("-50".equals(mBean.getCode())){
				Intent intent = new Intent(getContext(),LoginActivity.class);
				startActivity(intent);
			}
		}
		return false;
	
	}

	/**
	 * Implemented by the host activity; onTest is called from the "no permissions" placeholder
	 * with a fixed id.
	 */
	public interface onReGetRightListener {
		public void onTest(String id);
	}

	/**
	 * Casts the host to onReGetRightListener; a host that does not implement it fails at attach
	 * time with a ClassCastException naming that activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (onReGetRightListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

}
