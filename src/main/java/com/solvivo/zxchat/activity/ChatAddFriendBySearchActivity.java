/*
 * Searches a remote user directory as the user types, pages the hits into a pull-to-refresh list
 * with a load-more footer, and opens a detail screen for a tapped result. Each text change resets
 * searchIndex to 1 and calls requestSearch, which records keyword and starts a KeyTask. The task
 * fetches one page off the main thread, then on the main thread appends it to friendList, updates
 * the footer and empty or error views, and advances searchIndex. Adding a contact runs through
 * addConmact, which sends an addbuddy command over the chat client; addbuddyStart or addbuddyEnd
 * turn a reply into a Message for the Handler built in onCreate. listMyFriend is reloaded from the
 * local database in onResume and handed to the adapter.
 */
package com.solvivo.zxchat.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatSearchInfo;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.AddfListAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.QueryResult;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.NewPullToRefreshListView;
import com.solvivo.zxchat.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ChatAddFriendBySearchActivity extends BaseActivity {
	public static String TAG = "ChatAddFriendBySearchActivity";

	private EditText et_keyword;
	private TextView tv_header_left;
	private ImageView iv_delete;
	private Button tv_cancel;
	private NewPullToRefreshListView lv_friend;
	/**
	 * Backing list for every AddfListAdapter made here; it is changed in place with clear and
	 * addAll and then announced with notifyDataSetChanged.
	 */
	private List<ImContact> friendList = new ArrayList<ImContact>();
	/**
	 * KeyTask's request offset and its footer checks use the literal 20 rather than this field, so
	 * they line up only while this stays 20.
	 */
	private int pagesize = 20;
	private LinearLayout ll_error, ll_friend;
	private ProgressBar pb_loading;
	private TextView tv_more;
	private View footmore;
	/**
	 * Last term passed to requestSearch; a finishing KeyTask compares its own term with it to drop
	 * results that are out of date.
	 */
	private String keyword;
	private ImDbManager idb;

	// 添加好友时的加载对话框
	private Dialog dialog;
	// 本地数据库用户集合
	private List<ImContact> listMyFriend;
	// 待添加为好友的用户
	public ImContact member;
	private LinearLayout ll_friend_searh;

	private TextView tv_nodata;
	private AddfListAdapter fadapter;
	// 进入页面加载的index
	private int searchIndex = 1;
	// 搜索结果总数
	public int count = -1;

	/**
	 * Scroll state of the list, saved in onPause and restored in onResume.
	 */
	private Parcelable lv_friend_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.zxchat_chat_add_friend_by_search);
		setLeft("返回");
		setTitle("添加好友");
		initView();
		Drawable db = getResources().getDrawable(R.drawable.zxchat_back_small);
		db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
		tv_header_left.setCompoundDrawables(db, null, null, null);
		initData();
		registerLister();
		// Codes: 0 success (refresh the adapter's friend set), 2 failure, 3 friend limit reached,
		// 5 duplicate; any code first dismisses the dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (msg.what == 0) {
					if (fadapter != null) {
						if (listMyFriend != null) {
							fadapter.setMyFriends(listMyFriend);
							fadapter.notifyDataSetChanged();
						}
					}
					Utils.toast(mContext, "添加成功");
				} else if (2 == msg.what) {
					Utils.toast(mContext, "添加失败，请稍后再试");
				} else if (3 == msg.what) {
					showDialog_1btn("", "添加好友人数已经达到300人上限，不能继续添加");
				} else if (5 == msg.what) {
					Utils.toast(mContext, "您不能重复添加好友");
				}
			}
		};
	}

	/**
	 * A null or empty title falls back to the default title; the dialog is kept in the field so
	 * the Handler can dismiss it.
	 */
	public void showDialog_1btn(String title, String info) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		dialog = builder
				.setTitle(StringUtils.isNullOrEmpty(title) ? "提示" : title)
				.setMessage(info)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	private void initView() {
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		tv_cancel = (Button) findViewById(R.id.tv_cancel);
		tv_cancel.setVisibility(View.GONE);
		lv_friend = (NewPullToRefreshListView) findViewById(R.id.lv_friend);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
		ll_error = (LinearLayout) findViewById(R.id.my_ll_error);
		// Inflated once and reused as the list footer; item clicks identify the footer by
		// comparing the clicked view with this instance.
		footmore = LayoutInflater.from(mContext).inflate(R.layout.zxchat_zf_more, null);
		tv_more = (TextView) footmore.findViewById(R.id.tv_more);
		pb_loading = (ProgressBar) footmore.findViewById(R.id.pb_loading);
		ll_friend_searh = (LinearLayout) findViewById(R.id.ll_friend_searh);
		ll_friend_searh.setVisibility(View.GONE);
	}

	private void initData() {
		if (idb == null) {
			idb = new ImDbManager(mContext);
		}
	}

	private void registerLister() {
		et_keyword.addTextChangedListener(new TextListener());
		iv_delete.setOnClickListener(clickListener);
		tv_cancel.setOnClickListener(clickListener);
		ll_error.setOnClickListener(clickListener);
		lv_friend.setOnItemClickListener(listener);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume; if no search has run yet, fadapter is null and the list only
		// waits for the next adapter.
		listMyFriend = idb.getListContact();
		if (fadapter != null) {
			lv_friend.setAdapter(fadapter);
			fadapter.setMyFriends(listMyFriend);
			fadapter.notifyDataSetChanged();
			if (lv_friend_state != null) {
				lv_friend.onRestoreInstanceState(lv_friend_state);
			}
		}
	}

	/**
	 * With searchIndex 1 a fresh adapter is built over friendList; a term that differs from the
	 * last one also clears friendList, so old hits never mix with a new term's pages.
	 */
	private void requestSearch(String s) {
		UtilsLog.e(TAG, "requestSearch.searchIndex:" + searchIndex);
		if (1 == searchIndex) {
			friendList.clear();
			UtilsLog.e(TAG, "requestSearch.searchList.clear1");
			fadapter = new AddfListAdapter(this, friendList, listMyFriend);
			lv_friend.setAdapter(fadapter);
		}
		if (!StringUtils.equals(s, keyword)) {
			friendList.clear();
			UtilsLog.e(TAG, "requestSearch.searchList.clear2.keyword:" + keyword + " s:" + s);
			fadapter.notifyDataSetChanged();
		}
		keyword = s;
		// The empty array is never read; doInBackground uses only the term given to the
		// constructor.
		new KeyTask(keyword).execute(new HashMap[0]);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// A RuntimeException here leaves the previously saved scroll state in place.
			lv_friend_state = lv_friend.onSaveInstanceState();
		} catch (RuntimeException e) {
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		et_keyword.setText("");
		friendList.clear();
		keyword = "";
	}

	/**
	 * 
	 * 添加好友
	 * */
	private void addConmact(ImContact member) {
		this.member = member;
		try {
			if (!Utils.isNetConn(this)) {
				Utils.toast(this, R.string.zxchat_no_net_tip);
			} else {
				// When no user is logged in the self-add check is skipped and the request goes
				// ahead.
				if (ChatInit.getImusername() == null || !ChatInit.getImusername().equals(member.imusername)) {
					if (!isFinishing()) {
						dialog = Utils.showProcessDialog(this, "正在添加好友...");
					}
					HashMap<String, String> map = new HashMap<String, String>();
					// A random key pairs this request with its reply; the activity is registered
					// on the bus under it before sending, so the listener exists before any reply
					// can arrive.
					String messagekey = UUID.randomUUID().toString();
					map = getMap("addbuddy", "我的好友", messagekey, member);
					ChatManager.getInstance().geteBus().register(this, "addbuddy", messagekey);
					ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
				} else {
					Utils.toast(this, "不能添加自己为好友");
				}
			}
		} catch (Exception e) {
			// Any exception, including one from the client send, is reported as a failure through
			// the Handler.
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Builds the request map; msgContent and sendto both carry the target's imusername, and the
	 * sender fields come from ChatInit.
	 */
	private HashMap<String,String> getMap(String command, String message, String messagekey, ImContact m) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		map.put("form", ChatInit.getImusername());
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());
		map.put("message", message);
		map.put("agentname", ChatInit.getNickname());
		map.put("messagekey", messagekey);
		map.put("msgContent", m.imusername);
		map.put("sendto", m.imusername);
		return map;
	}

	private Handler handler;

	/**
	 * 添加好友完成
	 * */
	public void addbuddyStart(String b) {
		// Parses the reply with Chat and reads the second comma-separated field of its message as
		// a status: 1 success, 0 failure, 2 limit, 4 duplicate. For example, a message "x,4" posts
		// code 5. Other statuses post nothing, and fewer than two fields throws, is logged and
		// posts nothing, so in both cases the dialog stays open.
		UtilsLog.e("aaaa", "start=====" + b);
		try {
			Chat chat = new Chat(b);
			String[] arr = chat.message.split(",");
			switch (Integer.valueOf(arr[1])) {
			case 1:
				/* 添加好友成功 */
				ImContact buddy = new ImContact();
				// member is the contact stored by addConmact, so this branch relies on addConmact
				// having run first.
				buddy.username = member.imusername;
				buddy.agentname = member.nickname;
				buddy.imusername = member.imusername;
				buddy.usertype = member.usertype;
				buddy.LogoUrl = member.LogoUrl;
				buddy.online = "0";
				buddy.RemarksName = "";
				buddy.isdelete = "1";
				buddy.name = member.imusername;
				buddy.TrueName = member.TrueName;
				buddy.nickname = member.nickname;
				idb.insertContact(buddy);

				// Appending here lets the Handler's refresh show the new friend without reloading
				// the database.
				if (listMyFriend != null) {
					listMyFriend.add(buddy);
				}
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
				break;
			case 0:
				/* 添加好友失败 */
				Message msgm = new Message();
				msgm.what = 2;
				handler.sendMessage(msgm);
				break;
			case 2:
				/* 添加好友人数已经达到300人上限，不能继续添加 */
				Message template_msg2 = new Message();
				template_msg2.what = 3;
				handler.sendMessage(template_msg2);
				break;
			case 4:
				// 添加重复系统提示
				Message msg_repeat = new Message();
				msg_repeat.what = 5;
				handler.sendMessage(msg_repeat);

				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always reports failure (code 2) after closing any open dialog.
	 */
	public void addbuddyEnd(String b) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}
	
	public void addBuddy(ImContact con) {
		addConmact(con);
	}

	/**
	 * s_before is captured before each change, so onTextChanged can skip a request when only
	 * surrounding spaces changed, e.g. "ab" to "ab ".
	 */
	private class TextListener implements TextWatcher {
		private String s_before;

		public TextListener() {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			s_before = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Every edit, even a whitespace-only one, resets paging to the first page.
			searchIndex = 1;
			if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
				if (!StringUtils.equals(s.toString().trim(), s_before.trim())) {
					requestSearch(s.toString());
				}
				iv_delete.setVisibility(View.VISIBLE);
				tv_cancel.setVisibility(View.VISIBLE);
				ll_friend_searh.setVisibility(View.VISIBLE);
				UtilsLog.e(TAG, "TextListener.onTextChanged().is not null");
			} else {
				ll_friend_searh.setVisibility(View.GONE);
				UtilsLog.e(TAG, "TextListener.onTextChanged().is null");
				fadapter = new AddfListAdapter(ChatAddFriendBySearchActivity.this, friendList);
				friendList.clear();
				lv_friend.setAdapter(fadapter);
				if (lv_friend.getFooterViewsCount() > 0) {
					lv_friend.removeFooterView(footmore);
				}
				lv_friend.invalidate();
				fadapter.notifyDataSetChanged();
				tv_nodata.setVisibility(View.GONE);
				iv_delete.setVisibility(View.GONE);
				tv_cancel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The term is fixed at construction, so a task keeps its own term even when keyword changes
	 * meanwhile.
	 */
	private class KeyTask extends AsyncTask<HashMap<String, String>, Void, QueryResult<ImContact>> {
		private String s = "";

		public KeyTask(String keyword) {
			s = keyword;
		}

		/**
		 * Shows the error layout only when the first page was being loaded; on later pages the
		 * loaded hits stay visible.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			if (1 == searchIndex){
				ll_error.setVisibility(View.VISIBLE);
				tv_nodata.setVisibility(View.GONE);
				ll_friend.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The footer is added only when absent, so repeated requests do not stack footers.
			if (lv_friend.getFooterViewsCount() < 1) {
				lv_friend.addFooterView(footmore);
			}
			pb_loading.setVisibility(View.VISIBLE);
			tv_more.setText("正在加载...");
		}

		@Override
		protected QueryResult<ImContact> doInBackground(HashMap<String, String>... params) {
			try {
				if (Utils.isNetworkAvailable(mContext)) {
					QueryResult<ImContact> friendList;
					// searchIndex is read on the background thread when the task runs, not when it
					// was created.
					ChatSearchInfo udzInfo = ChatInterfaceManager.SearchFriend(s,(searchIndex - 1) * 20+ "",pagesize + "");
					friendList = new QueryResult<ImContact>();
					friendList.count = udzInfo.getSearchinfo().count + "";
					ArrayList<ImContact> nuserlist = new ArrayList<ImContact>();
					for (int i = 0; i < udzInfo.getHits().size(); i++) {
						ImContact user = new ImContact();
						ChatSearchInfo.ChatSearchInfoUser chatSearchUser = udzInfo.getHits().get(i);
						user.username = chatSearchUser.username;
						user.nickname = chatSearchUser.nickname;
						user.imusername = chatSearchUser.imusername;
						user.usertype = chatSearchUser.usertype;
						// managername is filled from username; the item click compares it with the
						// logged-in user to block adding oneself.
						user.managername = chatSearchUser.username;
						user.photourl=chatSearchUser.logourl;
						nuserlist.add(user);
					}
					friendList.setList(nuserlist);
					return friendList;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null means no network or an exception; onPostExecute handles both in its else
			// branch.
			return null;
		}

		@Override
		protected void onPostExecute(QueryResult<ImContact> result) {
			super.onPostExecute(result);
			if (isCancelled()){
				if (1 == searchIndex){
					ll_error.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					ll_friend.setVisibility(View.GONE);
				}
				return;
			}
			// Drops stale pages: if "ab" was searched and the user then typed "abc", the "ab"
			// result is discarded once keyword is "abc".
			if (!s.equals(keyword)) {
				return;
			}
			if (result != null) {
				try {
					// A count that does not parse leaves the previous value.
					count = Integer.valueOf(result.count);
				} catch (Exception e) {
				}
				if (1 == searchIndex && friendList != null) {
					friendList.clear();
				}
				// A short page is treated as the last one and removes the footer. After a full
				// page the footer stays only while count exceeds searchIndex * 20; count 40 after
				// full page 2 removes it, while count 45 keeps it.
				if (result.getList().size() < pagesize) {
					lv_friend.removeFooterView(footmore);
				} else {
					if (lv_friend.getFooterViewsCount() < 1 && count > searchIndex * 20) {
						lv_friend.addFooterView(footmore);
					} else {
						if (count <= searchIndex * 20) {
							lv_friend.removeFooterView(footmore);
						}
					}
					tv_more.setText("点击加载");
					pb_loading.setVisibility(View.GONE);
				}
				friendList.addAll(result.getList());

				// If the field was emptied while the request ran, the page is discarded and the
				// footer removed.
				if ("".equals(et_keyword.getText().toString().trim())) {
					friendList.clear();
					UtilsLog.e(TAG, "网络延迟.searchList.clear");
					if (lv_friend.getFooterViewsCount() > 0) {
						lv_friend.removeFooterView(footmore);
					}
				}
				if (count == 0) {
					tv_nodata.setText("无结果");
					ll_error.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
					ll_friend.setVisibility(View.GONE);
				} else {
					ll_error.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.GONE);
					ll_friend.setVisibility(View.VISIBLE);
				}
				fadapter.notifyDataSetChanged();
				lv_friend.onRefreshComplete();
				// searchIndex advances only when the page had hits, so an empty page is asked for
				// again at the same offset.
				if (result.getList().size() > 0) {
					searchIndex = searchIndex + 1;
				}
			} else {
				// A null result with items already shown keeps the list; an empty list shows the
				// error layout, which can be tapped to retry.
				if (!Utils.isNetworkAvailable(mContext)) {
					tv_nodata.setText("请连接网络后查询");
				}
				UtilsLog.e(TAG,"lv_friend.getCount()"+ String.valueOf(lv_friend.getCount()));
				if (friendList.size() == 0) {
					ll_error.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					ll_friend.setVisibility(View.GONE);
				} else {
					ll_error.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.GONE);
					ll_friend.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Clearing the text fires TextListener's empty branch, which resets the list; a tap on the
	 * error layout retries the current text without resetting searchIndex.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_delete:
				et_keyword.setText("");
				break;
			case R.id.tv_cancel:
				et_keyword.setText("");
				ll_friend_searh.setVisibility(View.GONE);
				break;
			case R.id.my_ll_error:
				ll_error.setVisibility(View.GONE);
				pb_loading.setVisibility(View.VISIBLE);
				if (!StringUtils.isNullOrEmpty(et_keyword.getText().toString())){
					requestSearch(et_keyword.getText().toString());
				}
				break;
			default:
				break;
			}
		}
	};
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A footer tap requests the next page for the same keyword; searchIndex is above 1
			// then, so the current adapter and hits are kept.
			if (footmore.equals(view)) {
				pb_loading.setVisibility(View.VISIBLE);
				tv_more.setText("正在加载更多...");
				requestSearch(keyword);
			} else {
				if (!Utils.isNetworkAvailable(mContext)) {
					Utils.toast(mContext, "网络链接失败，请联网后查看经纪人详情");
				} else {
					/* 不能添加自己为好友 */
					if (ChatInit.getImusername() != null && ChatInit.getImusername().equals(friendList.get(position - 1).managername)) {
						Utils.toast(mContext, getResources().getString(R.string.zxchat_add_self));
						return;
					}

					Intent inChatUserDetail = new Intent(mContext, ChatUserDetailAgentActivity.class);
					ImContact user = friendList.get(position - 1);

					// Only the user's imusername and online flag are passed to the detail screen.
					inChatUserDetail.putExtra("agentName", user.imusername);
					inChatUserDetail.putExtra("onLine", user.online);
					inChatUserDetail.putExtra("fromActivity", "ChatAddFriendBySearchActivity");
					
					startActivity(inChatUserDetail);
				}
			}
		}
	};
}
