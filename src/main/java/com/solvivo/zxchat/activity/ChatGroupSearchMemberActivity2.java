/*
 * A search screen for the members of one group chat. Each edit of the search box clears
 * memberList_1, resets paging to page one and sends a paged "getgroupuserlistpagingv2" request
 * over ZXChat_ChatService's client. getgroupuserlistpagingv2Start parses the JSON reply into
 * GroupMembersBean and posts it to handler2. handler2 then fills the list, shows or hides the
 * no-result text and pull-to-load, and creates or refreshes the adapter. Scrolling to the end
 * requests the next page while the reported total exceeds the rows already requested. A
 * "changegroupcardnamecast" broadcast closes the screen.
 */
package com.solvivo.zxchat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.ChangeGroupMembersCardAdapter;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.GroupMembersBean;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 群成员名片界面
 * 
 */
public class ChatGroupSearchMemberActivity2 extends BaseActivity implements TextWatcher, XListView.IXListViewListener {
	private EditText et_search;
	private ImageView iv_delete;
	private Button bt_cancel;
	private TextView tv_nodata_search;
	protected static final int MSG_SHOW = 100;
	protected static final int MSG_NODATA = 101;
	private XListView group_members_search_lv;
	private ChangeGroupMembersCardAdapter mAdapter;
	private MyBroadcastReceiver mReceiver;
	/**
	 * Backing list handed to ChangeGroupMembersCardAdapter; created in initData and cleared on
	 * every text change and on every first-page reply.
	 */
	private static ArrayList<ImChatGroupMember> memberList_1;
	private String filter;
	private String houseid;
	private int pageSize = 20;
	/**
	 * One-based page number, sent with pageSize in the request's "message" field.
	 */
	private int pageIndex = 1;
	public static final int GET_LIST = 10001;
	private LinearLayout ll_header_back;
	 /**
	  * Taken from the reply's total; when a reply carries an empty total, the previous value is
	  * kept.
	  */
	 private int count;//群成员总数

	/**
	 * Created without a looper argument, so it runs on the thread that builds the activity; list
	 * and view changes from replies happen there.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIST:
				// A first-page reply replaces the list, while later pages append to it.
				if (pageIndex == 1) {
					memberList_1.clear();
				}
				GroupMembersBean mGroupMembersBean = (GroupMembersBean) msg.obj;
				List<GroupMembersBean.DataEntity> data = mGroupMembersBean.getData();
				if (!StringUtils.isNullOrEmpty(mGroupMembersBean.getTotal())) {
					count = Integer.valueOf(mGroupMembersBean.getTotal());
				}
				if (data.size() > 0) {
					for (int i = 0; i < data.size(); i++) {
						ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
						imChatGroupMember.name = data.get(i).getUsername();
						imChatGroupMember.nickname = data.get(i).getNickname();
						imChatGroupMember.username = data.get(i).getNickname();
						imChatGroupMember.LogoUrl = data.get(i).getIcon();
						imChatGroupMember.Role = data.get(i).getRoleid();
						imChatGroupMember.groupCardName = data.get(i).getCardname();
						// Rows equal to one already present (by ImChatGroupMember.equals) and the
						// logged-in user's own row are skipped.
						if (!memberList_1.contains(imChatGroupMember)) {
							if (!ChatInit.getImusername().equals(imChatGroupMember.name)) {
								memberList_1.add(imChatGroupMember);
							}
						}
					}
				}
				group_members_search_lv.setPullLoadEnable(true);
				if (memberList_1 != null && memberList_1.size() > 0) {
					tv_nodata_search.setVisibility(View.GONE);
					// With pageSize 20 and count 45, page 2 covers 40 rows so loading stays
					// enabled, while page 3 covers 60 rows, which is at least 45, so loading is
					// turned off.
					if (count <= pageIndex * pageSize) {
						group_members_search_lv.setPullLoadEnable(false);
					}
				} else {
					tv_nodata_search.setVisibility(View.VISIBLE);
					group_members_search_lv.setPullLoadEnable(false);
				}
				// A new adapter is bound only for page one; later pages just notify the existing
				// one.
				if (pageIndex == 1) {
					mAdapter = new ChangeGroupMembersCardAdapter(mContext, memberList_1, houseid);
					group_members_search_lv.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_group_searchmember);
		initView();
		initData();
		registerListener();
		new MyHandler(this);
	}

	private void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		tv_nodata_search = (TextView) findViewById(R.id.tv_nodata_search);
		ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.zxchat_zf_more, null);
		// 成员列表
		group_members_search_lv = (XListView) findViewById(R.id.group_members_search_lv);
		group_members_search_lv.setPullLoadEnable(true);
		// Only pull-up paging is used, so onRefresh does nothing.
		group_members_search_lv.setPullRefreshEnable(false);
		group_members_search_lv.setXListViewListener(this);
	}

	private void initData() {
		// Group id, sent as the request's msgContent.
		houseid = getIntent().getStringExtra("houseid");
		memberList_1 = new ArrayList<ImChatGroupMember>();
	}

	private void registerListener() {
		et_search.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		iv_delete.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		ll_header_back.setOnClickListener(this);

		mReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("changegroupcardnamecast");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		memberList_1.clear();
		// Blank text hides the list, but a request is still sent below with the untrimmed text as
		// filter.
		if (TextUtils.isEmpty(s.toString().trim())) {
			group_members_search_lv.setVisibility(View.GONE);
		} else {
			group_members_search_lv.setVisibility(View.VISIBLE);
		}
		if (s != null) {
			filter = s.toString();
		} else {
			filter = "";
		}
		// Reset before the request so a new filter always starts at page one.
		pageIndex = 1;
		getUsernames(filter);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_back:
			finish();
			break;
		case R.id.bt_cancel:
			tv_nodata_search.setVisibility(View.GONE);
			bt_cancel.setVisibility(View.GONE);
			iv_delete.setVisibility(View.GONE);
			Utils.hideSoftKeyBoard(ChatGroupSearchMemberActivity2.this);
			// Clearing the text fires onTextChanged, which empties the list and sends a request;
			// the list is hidden afterwards.
			et_search.setText("");
			et_search.setFocusableInTouchMode(false);
			et_search.clearFocus(); // 设置不获得焦点
			group_members_search_lv.setVisibility(View.GONE);
			break;

		case R.id.et_search:
			et_search.setFocusableInTouchMode(true);
			et_search.requestFocus();
			Utils.showSoftKeyBroad(ChatGroupSearchMemberActivity2.this, et_search);
			bt_cancel.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_delete:
			// Also fires onTextChanged, with the same clearing and request.
			et_search.getText().clear();
			iv_delete.setVisibility(View.GONE);
			group_members_search_lv.setVisibility(View.GONE);
			tv_nodata_search.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Each call uses a fresh UUID message key. The activity registers on the event bus under the
	 * command and that key before the send, so the subscription exists by the time a reply can
	 * arrive.
	 */
	private void getUsernames(String filter) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupuserlistpagingv2");
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		map.put("form", ChatInit.getImusername());
		map.put("msgContent", houseid);
		// For example, page 3 at the default size is sent as "20,3".
		map.put("message", pageSize + "," + pageIndex);
		map.put("filter", filter);
		try {
			ChatManager.getInstance().geteBus().register(this, "getgroupuserlistpagingv2", messagekey);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			e.printStackTrace();
			// Undoes the increment made by onLoadMore, so the next scroll retries the same page;
			// page one is never decremented.
			if (pageIndex > 1) {
				pageIndex--;
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			Utils.toast(mContext, "网络连接失败，请稍后重试");
		}
	}

	/**
	 * Parse or delivery errors are only printed, which leaves the list and views as they were.
	 */
	public void getgroupuserlistpagingv2Start(String json) {
		try {
			UtilsLog.e("xxxx", "ChatGroupSearchMemberActivity =  " + json);
			GroupMembersBean mGroupMembersBean = new Gson().fromJson(json, GroupMembersBean.class);
			Message msg = Message.obtain();
			msg.obj = mGroupMembersBean;
			msg.what = GET_LIST;
			handler2.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getgroupuserlistpagingv2End(String json) {

	}

	static class MyHandler extends Handler {
		WeakReference<ChatGroupSearchMemberActivity2> mActivity;

		public MyHandler(ChatGroupSearchMemberActivity2 activity) {
			mActivity = new WeakReference<ChatGroupSearchMemberActivity2>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets the activity be collected; messages arriving after that are
			// ignored.
			ChatGroupSearchMemberActivity2 theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			// 重置条目
			case MSG_SHOW:
				theActivity.tv_nodata_search.setVisibility(View.GONE);
				theActivity.group_members_search_lv.setVisibility(View.VISIBLE);
				theActivity.mAdapter.notifyDataSetChanged();
				break;
			// 显示无结果
			case MSG_NODATA:
				theActivity.group_members_search_lv.setVisibility(View.GONE);
				theActivity.tv_nodata_search.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen when the member-card name change broadcast arrives.
			if ("changegroupcardnamecast".equals(intent.getAction())) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// With count 45 and pageIndex 2, 45 > 40, so page 3 is requested. With pageIndex 3, 45 >
		// 60 fails, so the end toast shows and loading is disabled.
		if (count > pageIndex * pageSize) {
			pageIndex++;
			getUsernames(filter);
		} else {
			Utils.toast(mContext, "加载结束");
			group_members_search_lv.setPullLoadEnable(false);
		}
	}
}
