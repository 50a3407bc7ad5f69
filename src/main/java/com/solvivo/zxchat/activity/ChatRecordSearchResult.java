/*
 * Searches the chat history of one conversation for the text typed into the search box and lists
 * the matching messages page by page. Each text change resets the paging state and starts a
 * GetHistorySearchData task that signs and sends the query on a background thread. Its
 * onPostExecute fills the list and adds a tap-to-load footer when a full page came back. Tapping
 * that footer requests the next page, using the id of the last shown message as the cursor. The
 * activity fields carry the paging state shared by the watcher, the footer listener and the task.
 */
package com.solvivo.zxchat.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatLog;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.chat.comment.manage.net.ChatHttpApi;
import com.solvivo.zxchat.adapter.ChatMessageAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.entity.ChatMsgHistoryInfo;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.NewPullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatRecordSearchResult extends BaseActivity implements
		OnClickListener {
	private EditText et_search;
	private ImageView iv_delete;
	private Button bt_cancel;
	private TextView tv_header_left;
	private TextView tv_nodata_search;
	private NewPullToRefreshListView lv_result;
	private ChatMessageAdapter chatMessageAdapter;
	/**
	 * Holds the latest text typed; finished tasks whose own text differs from it drop their
	 * results.
	 */
	private String mySearchText;
	private ArrayList<Chat> listSearch;
	private TextView foot_tv_more;
	private View footmore;
	private ProgressBar foot_pb_loading;
	/**
	 * 1 means the next result is a fresh search that replaces the list; higher values make
	 * onPostExecute append instead.
	 */
	private int searchIndex = 1;
	/**
	 * Sent unchanged as the "fn" request field and signed with it; every path here sets it to "p".
	 */
	private String fn = "p";
	private String secretKey = "YOUR_SECRET_KEY";
	/**
	 * Only messageid gets the initializer: "0" is the cursor for a first page, and later pages use
	 * the id of the last listed message.
	 */
	private String user_key, sendToUser, fromUser, chat_type, groupid,
			messageid = "0";
	/**
	 * A reply with at least this many messages is treated as a full page, so the load-more footer
	 * is shown.
	 */
	private int pagesize = 20;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_chat_record_search_result);
		initView();
		initDatas();
		registerLister();
	}

	private void initDatas() {
		user_key = getIntent().getStringExtra("user_key");
		chat_type = getIntent().getStringExtra("chat_type");
		groupid = getIntent().getStringExtra("groupid");
		sendToUser = getIntent().getStringExtra("from");
		fromUser = getIntent().getStringExtra("sendto");
		listSearch = new ArrayList<Chat>();
	}

	/**
	 * Only taps on the footer view react; ordinary result rows are ignored here.
	 */
	OnItemClickListener listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (footmore.equals(view)) {
				// If the box was cleared while the footer was still attached, the footer is simply
				// removed instead of requesting more.
				if (et_search.getText().toString().trim().equals("")) {
					lv_result.removeFooterView(footmore);
				} else {
					searchIndex++;
					foot_pb_loading.setVisibility(View.VISIBLE);
					foot_tv_more.setText("正在加载更多...");
					// Paging cursor: e.g. with 20 results listed, the messageid of item 19 is sent
					// so the server continues after it.
					messageid = listSearch.get(listSearch.size() - 1).messageid;
					fn = "p";
					new GetHistorySearchData(mySearchText).execute();
				}
			}
		}
	};

	private void registerLister() {
		lv_result.setOnItemClickListener(listener);
	}

	private void initView() {
		setTitle("搜索");
		setLeft("");
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		et_search = (EditText) findViewById(R.id.et_search);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		tv_nodata_search = (TextView) findViewById(R.id.tv_nodata_search);
		lv_result = (NewPullToRefreshListView) findViewById(R.id.lv_result);

		footmore = LayoutInflater.from(mContext).inflate(
				R.layout.zxchat_zf_more, null);
		foot_tv_more = (TextView) footmore.findViewById(R.id.tv_more);
		foot_pb_loading = (ProgressBar) footmore.findViewById(R.id.pb_loading);
		foot_pb_loading.setVisibility(View.GONE);

		bt_cancel.setVisibility(View.GONE);

		et_search.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		// Every edit of the search box goes through TextListener, so typing alone starts searches.
		et_search.addTextChangedListener(new TextListener());

		Drawable drawable = getResources().getDrawable(
				R.drawable.zxchat_back_small);
		// Shifts the back icon 20 px to the right: for a 40 px wide icon, the bounds become 20..60
		// horizontally.
		drawable.setBounds(20, 0, drawable.getMinimumWidth() + 20,
				drawable.getMinimumHeight());
		tv_header_left.setWidth(110);
		tv_header_left.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.et_search:
			et_search.setFocusableInTouchMode(true);
			et_search.requestFocus();
			Utils.showSoftKeyBroad(this, et_search);
			bt_cancel.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_delete:
			// Clearing the text also fires afterTextChanged, which resets the paging fields and
			// hides the list.
			et_search.setText("");
			tv_nodata_search.setVisibility(View.GONE);
			if (listSearch.size() > 0) {
				listSearch.clear();
			}
			lv_result.setVisibility(View.GONE);
			break;
		case R.id.bt_cancel:
			// The button label decides the action: the label set by afterTextChanged for an empty
			// box collapses the search UI and drops focus.
			if (bt_cancel.getText().toString().equals("取消")) {
				tv_nodata_search.setVisibility(View.GONE);
				bt_cancel.setVisibility(View.GONE);
				iv_delete.setVisibility(View.GONE);
				lv_result.setVisibility(View.GONE);
				Utils.hideSoftKeyBoard(ChatRecordSearchResult.this);
				et_search.setText("");
				et_search.setFocusableInTouchMode(false);
				et_search.clearFocus();
			} else {
				Utils.hideSoftKeyBoard(ChatRecordSearchResult.this);
				// 获取搜索框信息
				String search = et_search.getText().toString().trim();
				if (TextUtils.isEmpty(search)) {

				} else {

				}
			}
			break;
		default:
			break;
		}
	}

	private class TextListener implements TextWatcher {

		public TextListener() {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * Runs after each change: it resets the cursor and page state and empties the list before
		 * starting a new search. Earlier tasks may still be running, and the mySearchText check in
		 * onPostExecute discards them.
		 */
		public void afterTextChanged(Editable s) {
			searchIndex = 1;
			fn = "p";
			messageid = "0";
			if (listSearch.size() > 0) {
				listSearch.clear();
			}
			lv_result.removeFooterView(footmore);
			tv_nodata_search.setVisibility(View.GONE);
			mySearchText = s.toString();

			// Whitespace-only input counts as empty, so no request is sent for it.
			if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
				bt_cancel.setVisibility(View.GONE);
				iv_delete.setVisibility(View.VISIBLE);
				new GetHistorySearchData(mySearchText).execute();
			} else {
				fn = "p";
				messageid = "0";
				bt_cancel.setText("取消");
				iv_delete.setVisibility(View.GONE);
				lv_result.setVisibility(View.GONE);
				foot_pb_loading.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each task keeps the text it was started with, so a later comparison can tell whether its
	 * reply still matches the box.
	 */
	class GetHistorySearchData extends
			AsyncTask<Void, Void, ChatMsgHistoryInfo> {
		private String searchText;

		public GetHistorySearchData(String searchText) {
			this.searchText = searchText;
		}

		@Override
		protected ChatMsgHistoryInfo doInBackground(Void... params) {
			// The sign is an MD5 over key=value pairs in alphabetical key order, followed by the
			// public key and secretKey. Any change to the order, field names or values yields a
			// different hash.
			String vc = null;
			Map<String, String> map = new HashMap<String, String>();
			// For a chat_type other than group or single, no command is put and vc stays null, so
			// sign is sent as null.
			if ("chat_group".equals(chat_type)) {
				map.put("command", "getGroupChatMsgHistory");
				map.put("fn", fn);
				map.put("groupid", groupid);
				if (StringUtils.isNullOrEmpty(messageid)) {
					map.put("messageid", messageid);
					vc = StringUtils
							.getMD5Str("command=getGroupChatMsgHistory"
									+ "filter=" + searchText + "fn=" + fn
									+ "groupid=" + groupid + "messageid="
									+ messageid + ChatInit.publicKey
									+ secretKey);
				} else {
					map.put("messageid", messageid);
					vc = StringUtils
							.getMD5Str("command=getGroupChatMsgHistory"
									+ "filter=" + searchText + "fn=" + fn
									+ "groupid=" + groupid + "messageid="
									+ messageid + ChatInit.publicKey
									+ secretKey);
				}
			} else if ("chat_single".equals(chat_type)) {
				map.put("command", "getChatMsgHistory");
				map.put("fn", fn);
				map.put("from", fromUser);
				map.put("sendto", sendToUser);
				if (StringUtils.isNullOrEmpty(messageid)) {
					map.put("messageid", messageid);
					ChatLog.e("command=getChatMsgHistory" + "fn=" + fn + "from="
							+ fromUser + "sendto=" + sendToUser
							+ ChatInit.publicKey);
					vc = StringUtils.getMD5Str("command=getChatMsgHistory"
							+ "filter=" + searchText + "fn=" + fn + "from="
							+ fromUser + "messageid=" + messageid + "sendto="
							+ sendToUser + ChatInit.publicKey + secretKey);
				} else {
					map.put("messageid", messageid);
					vc = StringUtils.getMD5Str("command=getChatMsgHistory"
							+ "filter=" + searchText + "fn=" + fn + "from="
							+ fromUser + "messageid=" + messageid + "sendto="
							+ sendToUser + ChatInit.publicKey + secretKey);
				}
			}
			// These fields are shared by both chat types and added after the branch-specific ones.
			map.put("im_username", ChatInit.getImusername());
			map.put("sign", vc);
			map.put("filter", searchText); // 搜索内容
			UtilsLog.e("chat_type====", chat_type);
			UtilsLog.e("command=====", map.get("command"));
			UtilsLog.e("fn====", map.get("fn"));
			if (map.get("groupid") != null) {
				UtilsLog.e("groupid====", map.get("groupid"));
			}
			if (map.get("from") != null) {
				UtilsLog.e("from====", map.get("from"));
			}
			if (map.get("sendto") != null) {
				UtilsLog.e("sendto====", map.get("sendto"));
			}
			if (map.get("messageid") != null) {
				UtilsLog.e("messageid====", map.get("messageid"));
			}
			UtilsLog.e("im_username====", map.get("im_username"));
			UtilsLog.e("sign--vc====", map.get("sign"));
			UtilsLog.e("filter====", map.get("filter"));
			// Blocking network call; it runs here because doInBackground is off the UI thread.
			ChatMsgHistoryInfo chatMsgHistory = ChatHttpApi
					.getSearchChatMsgHistory(map);
			return chatMsgHistory;
		}

		@Override
		protected void onPostExecute(ChatMsgHistoryInfo chatMsgHistoryInfo) {
			super.onPostExecute(chatMsgHistoryInfo);
			// Stale replies are dropped: after typing "ab" then "abc", the reply for "ab" arrives
			// with a searchText that no longer matches and is ignored.
			if (!searchText.equals(mySearchText)) {
				return;
			}
			if (chatMsgHistoryInfo != null) {
				if (chatMsgHistoryInfo.message != null
						&& chatMsgHistoryInfo.message.size() > 0) {
					tv_nodata_search.setVisibility(View.GONE);
					// First page: the list content is replaced and a new adapter is built.
					if (searchIndex == 1) {
						if (chatMsgHistoryInfo.message.size() > 0) {
							UtilsLog.e("chatMsgHistoryInfo.message.size()====",
									chatMsgHistoryInfo.message.size() + "");
							tv_nodata_search.setVisibility(View.GONE);
							lv_result.setVisibility(View.VISIBLE);
							listSearch.clear();
							listSearch.addAll(chatMsgHistoryInfo.message);
							chatMessageAdapter = new ChatMessageAdapter(
									ChatRecordSearchResult.this, listSearch);
							chatMessageAdapter.notifyDataSetChanged();
							lv_result.onRefreshComplete();
							searchIndex++;
							if (chatMsgHistoryInfo.message.size() >= pagesize) {
								// The footer is added before setAdapter below, which older
								// ListView versions require for footers to appear.
								lv_result.addFooterView(footmore);
								foot_tv_more.setText("点击加载");
								foot_pb_loading.setVisibility(View.GONE);
							} else {
								lv_result.removeFooterView(footmore);
							}
							lv_result.setAdapter(chatMessageAdapter);
						} else {
							if (listSearch.size() == 0) {
								tv_nodata_search.setVisibility(View.VISIBLE);
								lv_result.setVisibility(View.GONE);
								lv_result.removeFooterView(footmore);
							}
						}
					} else { // 加载更多
						// Load-more path: results are appended to the same list the existing
						// adapter already shows.
						if (chatMsgHistoryInfo.message.size() > 0) {
							UtilsLog.e("chatMsgHistoryInfo.message.size()====",
									chatMsgHistoryInfo.message.size() + "");
							tv_nodata_search.setVisibility(View.GONE);
							listSearch.addAll(chatMsgHistoryInfo.message);
							chatMessageAdapter.notifyDataSetChanged();
							lv_result.onRefreshComplete();
							searchIndex++;
							// The footer is removed first so that re-adding it never leaves two
							// footers attached.
							lv_result.removeFooterView(footmore);
							if (chatMsgHistoryInfo.message.size() >= pagesize) {
								lv_result.addFooterView(footmore);
								foot_tv_more.setText("点击加载");
								foot_pb_loading.setVisibility(View.GONE);
							} else {
								lv_result.removeFooterView(footmore);
							}
						} else {
							// A load-more reply without messages hides the spinner, drops the
							// footer and tells the user there is nothing more.
							foot_pb_loading.setVisibility(View.GONE);
							lv_result.removeFooterView(footmore);
							Utils.toast(mContext, "无更多数据！");
						}
					}
				} else {
					// An empty message list means the end of the results when some are already
					// shown, and "no results" when none are.
					if (listSearch.size() > 0) {
						foot_pb_loading.setVisibility(View.GONE);
						Utils.toast(mContext, "无更多数据！");
					} else {
						lv_result.setVisibility(View.GONE);
						tv_nodata_search.setVisibility(View.VISIBLE);
					}
				}
			}
			// Runs for every non-stale reply, including a null one, so the footer never stays on
			// the loading text.
			foot_tv_more.setText("点击加载");
		}
	}

	/**
	 * The back key closes the activity directly instead of using the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DEL) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
