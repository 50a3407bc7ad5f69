/*
 * Shows the notices one sender sent in an IM chat, loaded from the local notice table by a sender
 * ID parsed out of the Chat passed in the intent. initData rebuilds mNotificationInfos and then
 * either refreshes the adapter or creates it. It runs from onCreate, from onResume unless search
 * results are on screen, and from an observer registered on the chat message manager. When the
 * list holds the user's own notices, getReaded sends a batchGetNoticeRead command over the
 * WebSocket, and batchGetNoticeReadStart passes the reply through the handler to the adapter. The
 * top-right button opens either search, whose results return through onActivityResult, or the send
 * screen, which gets permission entries from a server response or from the copy cached in
 * SharedPreferences.
 */
package com.solvivo.zxchat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.AllQABean;
import cn.com.pelveno.fang_com.personal_center.protocol.UploadBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.NoticeListAdapter;
import com.solvivo.zxchat.chatmanager.ObserverManager;
import com.solvivo.zxchat.chatmanager.WebSocketClient;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe :查看通知列表(来自通知消息)
 */
public class SomebodyNotificationListActivity extends BaseActivity implements View.OnClickListener {

	public static final String INTENT_NOTICE_INFO = "intentNoticeInfo";
	public static final String IS_FIRST_READED = "isfirstreaded";
	private LinearLayout ll_header_left;
	private ImageView mToSendImageView;// 去发送通知消息界面
	private TextView mNoticeTopBarTitle;// 顶部标题
	private XListView mNoticeListView;// 消息列表
	private NoticeListAdapter mNoticeListAdapter;// 消息列表适配器
	private Context mContext;
	private List<NotificationInfo> mNotificationInfos;
	private ImDbManager mNoiticeDbManager;
	private ProgressBar loadingProgressBar;
	private RelativeLayout rl_notitylist_none;
	private RelativeLayout rl_listview;
	private String fromActivity;
	private ArrayList<NotificationInfo> searchResultList = new ArrayList<NotificationInfo>();
	private Observer mNoticeListObserver;
	private ChatDbManager chatManager;
	private String judgeTitle;
	private Chat chat;
	private boolean canObserve;// 为true时,回复数变化才刷新数据
	/**
	 * Permission entries passed to the send screen as the "showRight" extra. They are built either
	 * from the server response (keys name and type) or from the cached JSON array read in onClick.
	 */
	private ArrayList<Map> list;
	/**
	 * Set true only after a permission response with code 1, so that onClick can reuse list
	 * without reading preferences again.
	 */
	private boolean permissionFlag;

	private static final int NOTICE_INFO = 200;
	private String noticeContent;
	private String[] hasBeenReadAndAll;

	/**
	 * Carries the read-status pieces to the thread that created the activity, so the adapter and
	 * ListView are only changed there.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTICE_INFO:
				String[] hasBeenReadAndAll = (String[]) msg.obj;
				// The adapter is reused only while changeNoticeID is empty. Once a notice has been
				// marked replied, every read-status result builds a new adapter instead.
				if (mNoticeListAdapter != null && StringUtils.isNullOrEmpty(changeNoticeID)) {
					mNoticeListAdapter.updateNoiticeList(mNotificationInfos, hasBeenReadAndAll);
					mNoticeListAdapter.notifyDataSetChanged();
				} else {
					mNoticeListAdapter = new NoticeListAdapter(SomebodyNotificationListActivity.this, mNotificationInfos,
							chat, hasBeenReadAndAll);
					mNoticeListView.setAdapter(mNoticeListAdapter);
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Assigned only in the 1001 branch of onActivityResult and never cleared, so it stays set for
	 * the rest of the activity's life.
	 */
	private String changeNoticeID;
	/**
	 * Comma-joined notice IDs, sent as the message body of batchGetNoticeRead.
	 */
	private String allMyNoticeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_somebody_notice_list);
		mContext = this;
		chatManager = new ChatDbManager(mContext);
		/* 数据库模块,对有关通知的表进行操作 */
		mNoiticeDbManager = new ImDbManager(mContext);
		// A missing "message" extra leaves chat null, and initData then shows only the empty view.
		if (this.getIntent() != null) {
			chat = (Chat) this.getIntent().getSerializableExtra("message");
		}
		// initView must run first, because both initListener and initData use the views it looks
		// up.
		initView();
		initListener();
		initData();

		// Four notice events re-run initData. New-notice events do so only while canObserve is
		// true, and canObserve starts false and is set true only on back press and in onDestroy.
		mNoticeListObserver = new Observer() {

			@Override
			public void update(Observable observable, Object data) {
				if (data instanceof ObserverManager) {
					ObserverManager noticeObserverManager = (ObserverManager) data;

					switch (noticeObserverManager.observerType) {
					case ObserverManager.OM_NOTICE_DETAIL_RECEIVE_REPLY:
						initData();
						break;
					case ObserverManager.OM_NOTICE_LIST_RECEIVE_NOTICE:
						if (canObserve) {
							initData();
						}
						break;
					case ObserverManager.OM_NOTICE_LIST_DELETE_NOTICE:
						initData();
						break;
					case ObserverManager.OM_NOTICE_DELETENOTICEREPLY:
						initData();
						break;
					default:
						break;
					}
				}
			}
		};
		/* 通过观察的方式,对界面实时对的刷新 */
		ChatManager.getInstance().getChatMsgManager().addObserver(mNoticeListObserver);
	}

	/**
	 * @describe :初始化数据
	 */
	private void initData() {
		try {
			/**
			 * 没有传入消息时,显示空列表
			 */
			if (chat == null) {
				rl_listview.setVisibility(View.GONE);
				rl_notitylist_none.setVisibility(View.VISIBLE);
			} else {
				/**
				 * 移除带有messageID的通知
				 */
				if (0 == chat.isComMsg) {
					// The chat was sent by the current user, so the sender ID is the part after
					// the first colon of sendto; for example "oa:123" gives "123".
					mNotificationInfos = mNoiticeDbManager.getAllImNotifyInfoBySenderId(chat.sendto.split(":")[1], "0");
					// Drops notices that carry a messageID. The i-- keeps the index on the element
					// that shifted into the freed slot: for [a(has ID), b], a is removed, i goes
					// back to 0, and b is still checked.
					for (int i = 0; i < mNotificationInfos.size(); i++) {
						if (!com.solvivo.zxchat.utils.StringUtils
								.isNullOrEmpty(mNotificationInfos.get(i).messageID)) {
							mNotificationInfos.remove(i);
							i--;
						}
					}
				} else {
					/**
					 * 收到一条通知消息,里面有多条通知信息,获取存在的通知信息
					 */
					mNotificationInfos = mNoiticeDbManager.getAllImNotifyInfoBySenderId(chat.form.split(":")[1], "0");
					for (int i = 0; i < mNotificationInfos.size(); i++) {
						if (!mNotificationInfos.get(i).sentToId.equals(ChatInit.getImusername())) {
							mNotificationInfos.remove(i);
							i--;
						}
					}
					// msgContent must parse as JSON; if it does not, the catch below leaves the
					// views as they were.
					judgeTitle = com.solvivo.zxchat.utils.StringUtils.getJsonNodeString(new JSONObject(chat.msgContent.toString()), "UserTitle");
					// This title switches the top-right icon to search, and onClick then opens the
					// search screen instead of the send screen.
					if (!com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(judgeTitle) && "公司制度".equals(judgeTitle)) {
						mToSendImageView.setImageResource(R.drawable.zxchat_search);
					}
				}

				/**
				 * 非空显示列表,为空显示空白界面
				 */
				if (mNotificationInfos != null && mNotificationInfos.size() > 0) {
					rl_listview.setVisibility(View.VISIBLE);
					rl_notitylist_none.setVisibility(View.GONE);
					// When the chat's username is "oa:" plus the first notice's sender, these are
					// the user's own notices. In that case the adapter is built later by the
					// handler, once read status comes back, rather than here.
					if (chat.username.equals("oa:" + mNotificationInfos.get(0).sendUserId)) {
						mNoticeTopBarTitle.setText("我的通知");
						allMyNoticeID = getAllMineID();

						getReaded();
					} else {
						// Otherwise the first notice's author is used as the title.
						mNoticeTopBarTitle.setText(mNotificationInfos.get(0).notifyAuthor);
						/**
						 * 当adapter不是空时改变adapter中的list,不改变ListView的位置
						 */
						if (mNoticeListAdapter != null) {
							mNoticeListAdapter.updateNoiticeList(mNotificationInfos);
							mNoticeListAdapter.notifyDataSetChanged();
						} else {
							mNoticeListAdapter = new NoticeListAdapter(this, mNotificationInfos, chat);
							mNoticeListView.setAdapter(mNoticeListAdapter);
						}
					}
				} else {
					rl_listview.setVisibility(View.GONE);
					rl_notitylist_none.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @describe :更新评论数目
	 */
	protected void updateReplyCount() {
		// Redraws from the list the adapter already holds; nothing is reloaded from the database.
		if (mNoticeListAdapter != null) {
			mNoticeListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the manager created in onCreate on every resume.
		mNoiticeDbManager = new ImDbManager(mContext);
		checkForceRead();
		// When search returned that marker, reloading would overwrite the search results with the
		// full list. The marker is never reset, so reloads on resume stay off afterwards.
		if (!"ChatNotifySearchActivity".equals(fromActivity)) {
			initData();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the observer here pairs with addObserver in onCreate, so the manager no longer
		// calls initData on a destroyed activity.
		canObserve = true;
		/* 解除对界面的监听 */
		ChatManager.getInstance().getChatMsgManager().deleteObserver(mNoticeListObserver);
	}

	/**
	 * @describe :加载控件
	 */
	private void initView() {
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		mNoticeTopBarTitle = (TextView) findViewById(R.id.tv_header_middle);
		mNoticeListView = (XListView) findViewById(R.id.xlv_chat_notice_lsit);
		loadingProgressBar = (ProgressBar) findViewById(R.id.pb_chat_notifylist_loading);
		/** 禁止下拉刷新和加载更多 */
		mNoticeListView.setPullRefreshEnable(false);
		mNoticeListView.setPullLoadEnable(false);
		mToSendImageView = (ImageView) findViewById(R.id.iv_notice_top_to_send_activity);
		rl_notitylist_none = (RelativeLayout) findViewById(R.id.rl_notitylist_none);
		rl_listview = (RelativeLayout) findViewById(R.id.rl_listview);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Matches the request code used when onClick starts the search screen.
		case 456:// 搜素界面返回到这里
			if (data != null) {
				canObserve = false;// 同步数据时,不在获取初始化的数据
				fromActivity = data.getStringExtra("fromActivity");
				mNotificationInfos.clear();
				mNotificationInfos = (ArrayList<NotificationInfo>) data.getSerializableExtra("searchResultList");
				if (mNotificationInfos != null && mNotificationInfos.size() > 0) {
					if (mNoticeListAdapter != null) {
						mNoticeListAdapter.updateNoiticeList(mNotificationInfos);
						mNoticeListAdapter.notifyDataSetChanged();
						mNoticeListView.setSelection(1);
					} else {
						mNoticeListAdapter = new NoticeListAdapter(this, mNotificationInfos, chat);
						mNoticeListView.setAdapter(mNoticeListAdapter);
					}
				} else {
					rl_listview.setVisibility(View.GONE);
					rl_notitylist_none.setVisibility(View.VISIBLE);
				}

			}
			break;
		// The result counts only when the fromDetail extra names the detail screen. That notice is
		// stored as replied (state 1), and its ID is kept so later read-status results rebuild the
		// adapter.
		case 1001:
			if (data != null) {
				if ("ChatNotifyDetailActivity".equals(data.getStringExtra("fromDetail"))) {
					/** 更改数据库已回复的状态 */
					changeNoticeID = data.getStringExtra("noticeID");
					UtilsLog.e("NoticeDebug", "getNoticeID====>" + changeNoticeID);
					mNoiticeDbManager.updateNoticeReplyStateByNoticeId(changeNoticeID, 1);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @describe :设置监听
	 */
	private void initListener() {
		ll_header_left.setOnClickListener(this);
		mToSendImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_left:
			canObserve = true;
			finish();
			break;
		case R.id.iv_notice_top_to_send_activity:// 跳转到发送通知消息界面
			// 判断权限,若是公司制度不判断权限,直接跳到搜索界面
			if ("公司制度".equals(judgeTitle)) {
				Intent intent = new Intent(mContext, ChatNotifySearchActivity.class);
				intent.putExtra("from", "ChatNotifySearchActivity");
				startActivityForResult(intent, 456);
				
			} else {
				if (permissionFlag) {
					Intent intent = new Intent(mContext, ChatNotifySendActivity.class);
					intent.putExtra("showRight", list);
					startActivity(intent);
					
				} else {
					// 从sp里取出权限列表,若没有则不跳转
					SharedPreferences sp = getSharedPreferences("user_data", Context.MODE_PRIVATE);
					String permissionCode = sp.getString("notifyPermissionCode", "");
					if ("1".equals(permissionCode)) {
						String notifyPermission = sp.getString("notifyPermission", "");
						list = new ArrayList<Map>();
						try {
							JSONArray jsonArray = new JSONArray(notifyPermission);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								list.add(getMap(jsonObject.toString()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(mContext, ChatNotifySendActivity.class);
						intent.putExtra("showRight", list);
						startActivity(intent);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each request gets a fresh UUID messagekey. The activity registers on the event bus for that
	 * command and key before sending, so the reply has a receiver. The WebSocket client is created
	 * here if the service has none yet.
	 */
	private void getReaded() {
		HashMap<String, String> map = new HashMap<String, String>();

		String messagekey = UUID.randomUUID().toString();
		map.put("command", "batchGetNoticeRead");

		map.put("messagekey", messagekey);

		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "oa");
		map.put("message", allMyNoticeID);
		UtilsLog.e("xxxx", "=======send message getReaded======");
		ChatManager.getInstance().geteBus().register(this, "batchGetNoticeRead", messagekey);
		if (ZXChat_ChatService.client == null)
			ZXChat_ChatService.client = WebSocketClient.getInstance();
		ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
	}

	/**
	 * Takes the text after the first "msgContent", drops the three characters that follow it, and
	 * cuts at the next quote. It then splits on a literal backslash followed by t:
	 * `"msgContent":"3\t10"` gives ["3","10"]. The string steps run outside the try, so a reply
	 * without msgContent throws to the caller.
	 */
	public void batchGetNoticeReadStart(String content) {
		noticeContent = content.split("msgContent")[1];
		noticeContent = noticeContent.substring(3, noticeContent.length());
		noticeContent = noticeContent.split("\"")[0];
			try {
				Message msg = new Message();
				hasBeenReadAndAll = noticeContent.split("\\\\t");
				msg.what = NOTICE_INFO;
				msg.obj = hasBeenReadAndAll;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Intentionally empty.
	 */
	public void batchGetNoticeReadEnd(String content) {
		
	}

	/**
	 * Asks for the same sender's notices with flag "1" and falls back to the shown list when that
	 * query is empty. The list is therefore never empty here, and deleteCharAt always has a
	 * trailing comma to drop; for example, IDs 5 and 8 give "5,8".
	 */
	private String getAllMineID() {
		List<NotificationInfo> nInfos = mNoiticeDbManager.getAllImNotifyInfoBySenderId(
				mNotificationInfos.get(0).sendUserId, "1");
		if (nInfos.isEmpty()) {
			nInfos = mNotificationInfos;
		}
		StringBuilder stb = new StringBuilder();
		for (int i = 0; i < nInfos.size(); i++) {
			stb.append(nInfos.get(i).ID);
			stb.append(",");
		}
		// 去除最后多余的逗号
		stb.deleteCharAt(stb.length() - 1);
		return stb.toString();
	}

	/** 判断是否有发送权限的异步请求类 */
	private class getNotifyRightTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			// A blank token or user ID is reloaded from preferences into the static Constant
			// fields, so later requests reuse them.
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				SharedPreferences userInfoShare = getSharedPreferences("user_data", Context.MODE_PRIVATE);
				Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
			}
			if (TextUtils.isEmpty(Constant.USER_ID)) {
				SharedPreferences userInfoShare = getSharedPreferences("user_data", Context.MODE_PRIVATE);
				Constant.USER_ID = userInfoShare.getString("useId", "");
			}
			map.put("resourceId", Constant.USER_ID);
			map.put("token", Constant.ACCESSTOKEN);
			Gson gson = new Gson();
			String jsonData = gson.toJson(map);
			Map<String, String> encryptMap = new HashMap<String, String>();
			try {
				// The JSON body is DES-encrypted with APP_CODE into one parameter. If encryption
				// throws, the request is still sent with an empty parameter map.
				String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
				encryptMap.put("OAInterEncryptPara", encryptData);

			} catch (Exception e2) {
				e2.printStackTrace();
			}
			String url = Constant.PETFINET_TYPE + Constant.GETSENDPERMISSION;

			// 请求封装原始的json
			String json = "";
			// A network failure leaves json as "", which onPostExecute ignores.
			try {
				json = HttpApi.getRequest(url, encryptMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (json != null && !com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(json) && (json != "CONNECTION_FAIL")) {
				AllQABean aqb = JsonParser.json2Bean(json, AllQABean.class);
				if (aqb != null && 1 == aqb.getCode()) {
					JsonArray arr = null;
					list = new ArrayList<Map>();
					try {

						arr = aqb.getData();
						for (int i = 0; i < arr.size(); i++) {
							String itemJson = arr.get(i).toString();
							Map<String, String> map = new HashMap<String, String>();
							UploadBean ub = JsonParser.json2Bean(itemJson, UploadBean.class);
							map.put("name", ub.getPermissionName());
							map.put("type", ub.getPermissionType());
							list.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					SharedPreferences userInfoShare = getApplicationContext().getSharedPreferences("user_data",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = userInfoShare.edit();
					// Stores the raw array, or "[]" if it was never read, so onClick can rebuild
					// list when permissionFlag is false, for example after the activity is
					// recreated.
					editor.putString("notifyPermission", arr == null ? "[]" : arr.toString());
					editor.putString("notifyPermissionCode", aqb.getCode() + "");
					editor.commit();
					permissionFlag = true;
				} else {
					Toast.makeText(mContext, aqb.getMessage(), Toast.LENGTH_LONG).show();
					permissionFlag = false;
				}

			}

		}

	}

	/**
	 * Turns a flat JSON object into a string map and returns null on malformed JSON. A value that
	 * is not a JSON string makes the cast throw ClassCastException, which this catch does not
	 * handle.
	 */
	public static Map<String, String> getMap(String jsonString) {
		JSONObject jsonObject;
		Map<String, String> map = null;
		try {
			jsonObject = new JSONObject(jsonString);

			Iterator<String> keyIter = jsonObject.keys();
			String key;
			String value;
			map = new HashMap<String, String>();
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = (String) jsonObject.get(key);
				map.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}
}
