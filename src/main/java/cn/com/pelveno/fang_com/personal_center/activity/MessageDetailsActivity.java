/*
 * Shows the detail of one message and lets the user move to the previous or next message or change
 * its level (finish, important or none). onCreate reads "msgId" from the launching intent and
 * fetches that message on a background thread. The parsed result is stored in fields, and the
 * main-thread handler is told what to do through the message codes below. The handler then fills
 * the header, the level icon, the popup ticks and the receiver list. Level changes go out on a
 * separate worker thread, and a success result feeds the new level back through `state`. Each
 * request asks for the progress dialog at its start and queues FINISH_DIALOG_MSG to close it.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.adapter.ReceiverListAdapter;
import cn.com.pelveno.fang_com.personal_center.protocol.MessageDetailBean;
import cn.com.pelveno.fang_com.personal_center.protocol.SignResultBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.HttpUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements View.OnClickListener so that one onClick method handles every clickable view,
 * including the rows inside the popup view.
 */
public class MessageDetailsActivity extends InitActivity implements View.OnClickListener, ActivityInterface{

	private static final String TAG = "MessageDetailsActivity";
	private ListView message_receiver_list;
	private ImageView noticeLevel_icon;
	private LayoutInflater inflater;
	private MyTextView message_title,message_time,message_content;
	private RelativeLayout message_check_flow_layout;
	private ImageButton left_imageButton,right_imageButton,importance_hook,no_mark_hook,finish_hook;
	private LinearLayout popwindow_background;
	private RelativeLayout message_details_layout;
	private View pop_view;
	private PopupWindow popupWindow;
	/**
	 * "1" means no connection and "2" means the connection failed; each worker sets it just before
	 * sending NET_NO_CONNECTION_MSG, and the handler uses it to pick the toast text.
	 */
	private String server_status = "2";
	/**
	 * Starts as the intent extra and is replaced only after a message loads successfully;
	 * changeMsgType sends it as the id of the message being marked.
	 */
	private String msgId = "";
	private MyProgressDialog myProgressDialog;
	/**
	 * Passed as the height, together with the screen width, to Utils.ShowBottomPopupWindow each
	 * time the popup is shown.
	 */
	private int popwindowHegight = 220;
	private ReceiverListAdapter receiverListAdapter;
	private MessageDetailBean.DataBean dataBean;
	/**
	 * One map per receiver, keyed by messageKey; the parser clears and refills this same list on
	 * every successful load, and the adapter is given this list.
	 */
	private List<Map<String, Object>> messageList = new ArrayList<Map<String,Object>>();
	/**
	 * Key order matters: index 0 holds status, 1 receiverName and 2 checkTime, both when rows are
	 * built and in the adapter, which receives this array.
	 */
	private String[] messageKey = {"status","receiverName","checkTime"};
	/**
	 * Emptied on each load and set to the level the server accepted last; onClick prefers it over
	 * the level in dataBean.
	 */
	private String state = "";
	/**
	 * 1 marks a generic parse failure and 2 a login on another device; the ISNOT_ANALYSIS_JSON_MSG
	 * case shows a toast only for these two values.
	 */
	private int mParserFailFlag = 0;

	// 错误码解析失败
	private final int ISNOT_ANALYSIS_JSON_MSG = 1;
	// json解析成功
	private final int ISOK_ANALYSIS_JSON_MSG = 2;
	// 网络异常
	private final int NET_NO_CONNECTION_MSG = 3;
	// 显示progress
	private final int SHOW_DIALOG_MSG = 4;
	// 取消显示progress
	private final int FINISH_DIALOG_MSG = 5;
	// 修改成功
	private final int ISOK_CHANGE_TYPECODE_MSG = 6;
	// 修改失败
	private final int ISNOT_CHANGE_TYPECODE_MSG = 7;

	/**
	 * 网络获取成功，刷新界面
	 */
	private Handler handler = new Handler(){
		// Runs on the main thread, because the Handler is built while the activity is created
		// there; this is why worker threads post codes here instead of touching views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISNOT_ANALYSIS_JSON_MSG:
				// With a flag of 0, for example when the parser returned null or threw, no toast
				// is shown.
				if (mParserFailFlag == 1)
					Toast.makeText(MessageDetailsActivity.this, "数据加载失败,请重试！",
							Constant.TOAST_TIME).show();
				else if (mParserFailFlag == 2)
					Toast.makeText(MessageDetailsActivity.this, "您的OA账号已在其他设备上登陆，需要重新登陆！",
							Toast.LENGTH_LONG).show();
				break;
			case ISOK_ANALYSIS_JSON_MSG:
				// The views are filled before the dialog is closed, so the dialog stays up until
				// the new content is bound.
				initDetailData();
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;
			case NET_NO_CONNECTION_MSG:
				// Only "1" selects the no-connection text; any other value, including the default
				// "2", selects the connection-failed text.
				if ("1".equals(server_status)) {
					Toast.makeText(MessageDetailsActivity.this, R.string.no_net_connection, Constant.TOAST_TIME).show();
				} else {
					Toast.makeText(MessageDetailsActivity.this, R.string.connection_fail, Constant.TOAST_TIME).show();
				}
				break;
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			case ISOK_CHANGE_TYPECODE_MSG:
				// state takes the level sent by the request that succeeded, so the icon follows
				// that request.
				state = (String) msg.obj;
				// Any level other than important or finish, the normal level included, hides the
				// icon.
				if (Constant.MESSAGE_STATE_IMPORTANT.equals(state)) {
					noticeLevel_icon.setBackgroundResource(R.drawable.important_icon);
					noticeLevel_icon.setVisibility(View.VISIBLE);
				} else if (Constant.MESSAGE_STATE_FINISH.equals(state)) {
					noticeLevel_icon.setBackgroundResource(R.drawable.finish_icon);
					noticeLevel_icon.setVisibility(View.VISIBLE);
				} else {
					noticeLevel_icon.setVisibility(View.GONE);
				}
				Toast.makeText(MessageDetailsActivity.this, "修改成功", Constant.TOAST_TIME).show();
				break;
			case ISNOT_CHANGE_TYPECODE_MSG:
				Toast.makeText(MessageDetailsActivity.this, "修改失败", Constant.TOAST_TIME).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// inflater must be set before initView, which inflates the list header and the popup with
		// it. initView must run before initData, because initView reads msgId from the intent.
		setContentView(R.layout.activity_message_details);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		
		ImageButton back_button = (ImageButton) findViewById(R.id.title_left_imageButton);
		// The title bar's back button shares onClick with every other view and leads to
		// backToLastActivity.
		back_button.setBackgroundResource(R.drawable.back_click_file);
		back_button.setVisibility(View.VISIBLE);
		back_button.setOnClickListener(this);
		MyTextView message_title_backButton = (MyTextView) findViewById(R.id.name_title_main_textView);
		message_title_backButton.setText(R.string.content_Str);
		message_title_backButton.setVisibility(View.VISIBLE);
		//消息详情列表
		message_receiver_list = (ListView) findViewById(R.id.message_receiver_list);
		//list头部
		View contentDetailView = inflater.inflate(R.layout.message_details_header, null);
		// The header is added here, before initDetailData first calls setAdapter on this list.
		message_receiver_list.addHeaderView(contentDetailView);
		//流程页
		message_check_flow_layout = (RelativeLayout) findViewById(R.id.message_check_flow_layout);
		// This row opens the process page; initDetailData shows it only when the message reports
		// hasProcess "1".
		message_check_flow_layout.setOnClickListener(this);
		//状态图标
		noticeLevel_icon = (ImageView) findViewById(R.id.noticeLevel_icon);
		//时间
		message_time = (MyTextView) findViewById(R.id.message_time);
		//标题
		message_title = (MyTextView) findViewById(R.id.message_title);
		//内容
		message_content = (MyTextView) findViewById(R.id.message_content);
		//上
		left_imageButton = (ImageButton) findViewById(R.id.left_imageButton);
		left_imageButton.setOnClickListener(this);
		//下
		right_imageButton = (ImageButton) findViewById(R.id.right_imageButton);
		right_imageButton.setOnClickListener(this);
		//消息id
		msgId = getIntent().getStringExtra("msgId");

		//popwindow背景
		popwindow_background = (LinearLayout) findViewById(R.id.popwindow_background);
		message_details_layout = (RelativeLayout) findViewById(R.id.message_details_layout);
		ImageButton middle_imageButton = (ImageButton) findViewById(R.id.midd_imageButton);
		middle_imageButton.setOnClickListener(this);
		//popwindow
		pop_view = inflater.inflate(R.layout.popupwindow_three_view, null);
		//pop完成
		MyTextView finish_textView = (MyTextView) pop_view.findViewById(R.id.finish_textView);
		finish_textView.setOnClickListener(this);
		//钩
		finish_hook = (ImageButton) pop_view.findViewById(R.id.finish_hook);
		//pop重要
		MyTextView importance_textView = (MyTextView) pop_view.findViewById(R.id.importance_textView);
		importance_textView.setOnClickListener(this);
		//钩
		importance_hook = (ImageButton) pop_view.findViewById(R.id.importance_hook);
		//pop 未标记
		MyTextView no_mark_textView = (MyTextView) pop_view.findViewById(R.id.no_mark_textView);
		no_mark_textView.setOnClickListener(this);
		//钩
		no_mark_hook = (ImageButton) pop_view.findViewById(R.id.no_mark_hook);
		//pop 取消
		MyTextView cancel_textView = (MyTextView) pop_view.findViewById(R.id.cancel_textView);
		cancel_textView.setOnClickListener(this);
	}

	@Override
	public void initData() {
		getMessageDetails(msgId);
	}

	/**
	 * 获取消息详情
	 * @param msgId
	 */
	private void getMessageDetails(String msgId) {

		// Each call starts its own thread, so pressing prev or next several times can run several
		// requests at once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The dialog is requested through the handler because this code runs off the
					// main thread.
					handler.sendEmptyMessage(SHOW_DIALOG_MSG);
					String json;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The id passed in is sent, so prev/next can load other messages. The msgId
					// field follows the message last loaded.
					params.add(new BasicNameValuePair("id", msgId));
					String url = Constant.PETFINET_TYPE + Constant.MESSAGE_DETAILS;
					LogManagerControl.ShowLog(TAG, "url=" + url, "V");
					json = HttpUtils.postHeadBodyParams(
							MessageDetailsActivity.this, url, params);

					LogManagerControl.ShowLog(TAG, "json=" + json, "V");

					// HttpUtils reports network problems with the sentinel strings "NO_CONNECTION"
					// and "CONNECTION_FAIL" instead of a JSON body.
					if ("NO_CONNECTION".equals(json)) {// 网络异常,无连接
						server_status = "1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else if ("CONNECTION_FAIL".equals(json)) {// 连接失败
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else { // 连接正常
						// On failure the dismiss is queued ahead of the error toast, so the dialog
						// closes first.
						if (!releaseAttestationLogin(json)) {
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
							handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						} else { // 成功更新数据
							// Updated only on success, so a failed prev or next request leaves
							// msgId on the message still on screen.
							MessageDetailsActivity.this.msgId = msgId;
							handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
			}
		}).start();
	}

	/**
	 * 解析
	 * @param json
	 * @return
	 */
	private boolean releaseAttestationLogin(String json) {
		// Returns true only for code "1". A null bean or a thrown exception returns false and
		// leaves mParserFailFlag unchanged.
		boolean isOK = false;
		try {
			MessageDetailBean bean = new MessageDetailBean();
			bean = JsonParser.json2Bean(json, MessageDetailBean.class);

			if (bean != null) { //判断数据是否为空
				if ("1".equals(bean.getCode())) { //判断数据code是否是 "1"
					// Written on the worker thread and read later on the main thread by
					// initDetailData and onClick.
					dataBean = bean.getData();
					List<MessageDetailBean.DataBean.ReceiveDataBean> receiveDataBean = bean.getData().getMsgReceivedList();
					// Cleared even when the new list is empty or null; moving from a message with
					// 3 receivers to one with none leaves 0 rows instead of the old 3.
					messageList.clear();
					if (receiveDataBean != null && receiveDataBean.size() > 0) {
						for (int i = 0; i < receiveDataBean.size(); i++) {
							Map<String,Object> msg_map = new HashMap<String, Object>();
							String status = receiveDataBean.get(i).getStatus();
							String receiver = receiveDataBean.get(i).getReceiverName();
							String checkTime = receiveDataBean.get(i).getCheckTime();
							msg_map.put(messageKey[0],status);
							msg_map.put(messageKey[1],receiver);
							msg_map.put(messageKey[2],checkTime);

							messageList.add(msg_map);
						}
					}
					isOK = true;
				} else if ("7".equals(bean.getCode())) {// 账号已在其他设备登录
					mParserFailFlag = 2;
					finishDialog();
					Utils.userLogined(MessageDetailsActivity.this);
					return isOK;
				} else { // 解析错误
					isOK = false;
					mParserFailFlag = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOK;
	}

	private void showDialog(){
		// Created once on first use and shown again on later requests.
		if(myProgressDialog == null){
			myProgressDialog = new MyProgressDialog(MessageDetailsActivity.this, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	/**
	 * 加载数据
	 */
	private void initDetailData(){
		String name = dataBean.getMsgTitle();
		String time = dataBean.getTime();
		String content = dataBean.getIntroduction();
		String typeCode = dataBean.getNoticeLevel();
		String hasProcess = dataBean.getHasProcess();
		// Cleared so that the newly loaded message's own level governs onClick until a level
		// change succeeds for it.
		state = "";
		message_title.setText(name);
		message_time.setText(time);
		message_content.setText(content);

		if ("1".equals(hasProcess)) {
			message_check_flow_layout.setVisibility(View.VISIBLE);
		} else {
			message_check_flow_layout.setVisibility(View.GONE);
		}

		// The ticks mirror the server level; anything that is neither important nor finish,
		// including null, counts as unmarked.
		if (Constant.MESSAGE_STATE_IMPORTANT.equals(typeCode)) {
			noticeLevel_icon.setBackgroundResource(R.drawable.important_icon);
			noticeLevel_icon.setVisibility(View.VISIBLE);
			importance_hook.setVisibility(View.VISIBLE);
			finish_hook.setVisibility(View.GONE);
			no_mark_hook.setVisibility(View.GONE);
		} else if (Constant.MESSAGE_STATE_FINISH.equals(typeCode)) {
			noticeLevel_icon.setBackgroundResource(R.drawable.finish_icon);
			noticeLevel_icon.setVisibility(View.VISIBLE);
			importance_hook.setVisibility(View.GONE);
			finish_hook.setVisibility(View.VISIBLE);
			no_mark_hook.setVisibility(View.GONE);
		} else {
			noticeLevel_icon.setVisibility(View.GONE);
			importance_hook.setVisibility(View.GONE);
			finish_hook.setVisibility(View.GONE);
			no_mark_hook.setVisibility(View.VISIBLE);
		}

		// The adapter is built on the first load; later loads pass the refilled list through
		// updateList.
		if (receiverListAdapter == null) {
			receiverListAdapter = new ReceiverListAdapter(MessageDetailsActivity.this, messageList, messageKey);
			message_receiver_list.setAdapter(receiverListAdapter);
		} else {
			receiverListAdapter.updateList(messageList);
		}
	}

	private void finishDialog(){
		// Guarded because the dialog may never have been created, or may already be closed when
		// several FINISH_DIALOG_MSG messages arrive.
		if(myProgressDialog != null && myProgressDialog.isShowing()){
			myProgressDialog.dismiss();
		}
	}

	/**
	 * 点击处理
	 */
	@Override
	public void onClick(View v) {
		// Worked out before the switch, so it is the level from before this click: the server
		// value, or the last choice the server accepted for this message.
		String noticeLevel = "";
		// Example: the server says important and the user picks finish, which succeeds, so state
		// becomes finish; picking finish again then only shows the "already" toast.
		if (dataBean != null) {
			noticeLevel = dataBean.getNoticeLevel();
		}
		if (!TextUtils.isEmpty(state)) {
			noticeLevel = state;
		}
		switch (v.getId()) {
		case R.id.title_left_imageButton:  //返回
			backToLastActivity();
			break;
		case R.id.left_imageButton:
			if (dataBean != null) {
				String upId = dataBean.getUpId();
				if (upId != null) {
					getMessageDetails(upId);
				} else {
					Toast.makeText(MessageDetailsActivity.this, "没有上一条", Constant.TOAST_TIME).show();
				}
			}
			break;
		case R.id.midd_imageButton:
			// The dim background is shown here and hidden again by the dismiss listener set in
			// showPopupWindow.
			popwindow_background.setVisibility(View.VISIBLE);
			showPopupWindow();
			break;
		case R.id.right_imageButton:
			if (dataBean != null) {
				String downId = dataBean.getDownId();
				if (downId != null) {
					getMessageDetails(downId);
				} else {
					Toast.makeText(MessageDetailsActivity.this, "没有下一条", Constant.TOAST_TIME).show();
				}
			}
			break;
		case R.id.message_check_flow_layout:
			if (dataBean != null) {
				Intent intent = new Intent(MessageDetailsActivity.this, CheckProcessWebView.class);
				String processUrl = dataBean.getLink();
				intent.putExtra("processUrl", processUrl);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.cancel_textView:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.finish_textView:
			// The tick moves at once, before the result of the request is known.
			importance_hook.setVisibility(View.GONE);
			finish_hook.setVisibility(View.VISIBLE);
			no_mark_hook.setVisibility(View.GONE);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// The request is skipped when the chosen level equals the current one, and a toast is
			// shown instead.
			if (Constant.MESSAGE_STATE_FINISH.equals(noticeLevel)) {
				Toast.makeText(MessageDetailsActivity.this, "已是完成标记", Constant.TOAST_TIME).show();
			} else {
				changeMsgType(Constant.MESSAGE_STATE_FINISH);
			}
			break;
		case R.id.importance_textView:
			importance_hook.setVisibility(View.VISIBLE);
			finish_hook.setVisibility(View.GONE);
			no_mark_hook.setVisibility(View.GONE);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (Constant.MESSAGE_STATE_IMPORTANT.equals(noticeLevel)) {
				Toast.makeText(MessageDetailsActivity.this, "已是重要标记", Constant.TOAST_TIME).show();
			} else {
				changeMsgType(Constant.MESSAGE_STATE_IMPORTANT);
			}
			break;
		case R.id.no_mark_textView:
			importance_hook.setVisibility(View.GONE);
			finish_hook.setVisibility(View.GONE);
			no_mark_hook.setVisibility(View.VISIBLE);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (Constant.MESSAGE_STATE_NORMAL.equals(noticeLevel)) {
				Toast.makeText(MessageDetailsActivity.this, "已是未标记", Constant.TOAST_TIME).show();
			} else {
				changeMsgType(Constant.MESSAGE_STATE_NORMAL);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更改消息类型
	 * @param type
	 */
	private void changeMsgType(String type) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					handler.sendEmptyMessage(SHOW_DIALOG_MSG);
					// Starts as the failure sentinel, so if the post throws, the connection-failed
					// path below is taken.
					String json = "CONNECTION_FAIL";
					boolean isOnline = HttpUtils.isOnline(AppAplication.getContext());
					HashMap<String, String> params = new HashMap<String, String>();
					// This is the msgId field, the id of the message last loaded, so prev/next
					// navigation changes it.
					params.put("id", msgId);
					params.put("msgType",type);
					String url = Constant.PETFINET_TYPE + Constant.MESSAGE_MARK;

					try {
						// When offline, no request is sent and the result is treated as a failed
						// connection.
						if (isOnline) {
							json = HttpApi.postFileOrString(url, params);
						} else {
							json = "CONNECTION_FAIL";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if ("NO_CONNECTION".equals(json)) {
						server_status = "1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else if ("CONNECTION_FAIL".equals(json)) {
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else {
						try {
							SignResultBean bean = new SignResultBean();
							bean = JsonParser.json2Bean(json, SignResultBean.class);

							if (bean != null) {
								if ("1".equals(bean.getCode())) {
									// The chosen type travels as msg.obj, and the handler copies
									// it into state.
									handler.obtainMessage(ISOK_CHANGE_TYPECODE_MSG, type).sendToTarget();
								} else {
									handler.sendEmptyMessage(ISNOT_CHANGE_TYPECODE_MSG);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						}
						// Queued after the success or failure message, so the result toast is
						// posted before the dialog closes.
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
			}
		}).start();
	}

	/**
	 * 显示Pop
	 */
	private void showPopupWindow() {
		// The popup spans the full display width and uses the fixed height popwindowHegight.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, pop_view, width, popwindowHegight, message_details_layout);
		// The listener goes through the static Utils hook. On dismiss it hides the dim background
		// and clears popupWindow, so the next showing passes null to ShowBottomPopupWindow.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				popwindow_background.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through backToLastActivity, so it gets the same slide animation
		// as the title back button; returning true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回上个activity
	 */
	private void backToLastActivity() {
		onBackPressed();
		// Called right after onBackPressed so that the right-slide animation applies to this
		// activity as it closes.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
