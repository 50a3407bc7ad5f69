/*
 * Searches a chat group's members page by page over the chat service connection. A tap on a member
 * opens that member's detail screen, or, when the screen was opened from
 * ChangeGroupMasterActivity, transfers group ownership to the chosen member. Every text change
 * resets paging to the first page and sends a getgroupuserlistpagingv2 request carrying the
 * filter, page size and page index. The reply arrives in getgroupuserlistpagingv2Start, is parsed
 * with Gson and is posted to handler2, which merges it into memberList_1 and updates the list and
 * its load-more state. Ownership transfer follows a similar route through handler2, setGroupMaster
 * and the transfergroup callbacks, with every request registered on the event bus under its
 * command name and a fresh UUID message key.
 */
package com.solvivo.zxchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.CommonDialog;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.GroupMembersListAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.GroupMembersBean;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.manager.ImDbManager;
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
 * 
 * @Description 群成员搜索
 */
public class ChatGroupSearchMemberActivity extends BaseActivity implements TextWatcher ,AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private ImageView iv_delete;
	private Button bt_cancel;
	private EditText et_search;
	private TextView tv_nodata_search;
	private ImDbManager dbManager;
	private LinearLayout ll_header_back;
	private String frompage;
	private String housetitle;
	private String houseid;
	/**
	 * Static, so the list is not tied to one instance; initData replaces it on each creation, and
	 * it is cleared for page one and on every keystroke.
	 */
	private static ArrayList<ImChatGroupMember> memberList_1;
	private GroupMembersListAdapter mAdapter;
	private XListView group_members_search_lv;//群成员搜索界面
	private CommonDialog commonDialog = null;
	public static final int GET_LIST = 10001;

	private String filter;// 过滤条件，按什么过滤
	protected static final int MSG_SHOW = 100;
	protected static final int MSG_NODATA = 101;
	private final int LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG = 2;
	private final int GROUP_MASTER_OVER = 1;
	private final int GROUP_MASTER_ERROR = 0;
	private String newmasterid;
	private String newmastername;
	private String serverid;//群ID
	/**
	 * count holds the server's total number of matches; with pageSize 20, a total of 45 needs
	 * pages 1 to 3.
	 */
	private int pageSize = 20, pageIndex = 1, count;
	
	
	
 /**
  * Holds the activity only weakly, so queued messages do not keep a finished activity alive; it
  * switches between the result list and the no-data text.
  */
 static class MyHandler extends Handler{
		
		WeakReference<ChatGroupSearchMemberActivity> mActivity;
		
		public MyHandler(ChatGroupSearchMemberActivity activity) {
			mActivity = new WeakReference<ChatGroupSearchMemberActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ChatGroupSearchMemberActivity theActivity = mActivity.get();
			// Messages that arrive after the activity has been collected are ignored.
			if (theActivity != null) {
				switch (msg.what) {
				case MSG_SHOW:
					{
						theActivity.tv_nodata_search.setVisibility(View.GONE);
						theActivity.group_members_search_lv.setVisibility(View.VISIBLE);
						theActivity.mAdapter.notifyDataSetChanged();
					}
					break;
				case MSG_NODATA:
					{
						theActivity.group_members_search_lv.setVisibility(View.GONE);
						theActivity.tv_nodata_search.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		}
	}
	

	/***
	 * 0：转让失败 1:转让成功
	 * 
	 */
	private Handler handler2 = new Handler() {
		// Created with the activity on the main thread, so the service callbacks below post here
		// rather than touching views directly.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIST:
				// Page one replaces earlier results, and later pages append to them.
				if (pageIndex == 1) {
					memberList_1.clear();
				}
				GroupMembersBean mGroupMembersBean = (GroupMembersBean) msg.obj;
				List<GroupMembersBean.DataEntity> data = mGroupMembersBean.getData();
				
				// An empty total leaves count at its previous value.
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
						// contains relies on ImChatGroupMember's equals to skip members that are
						// already listed.
						if (!memberList_1.contains(imChatGroupMember)) {
							memberList_1.add(imChatGroupMember);
						}
					}
				}

				// Load-more is re-enabled on each reply and switched off below once every result
				// is in.
				group_members_search_lv.setPullLoadEnable(true);
				
				// With count 45 and pageSize 20, page 2 tests 45 <= 40, which is false, so loading
				// stays on; page 3 tests 45 <= 60 and turns it off. An empty list shows the
				// no-data text instead.
				if (memberList_1 != null && memberList_1.size() > 0) {
					tv_nodata_search.setVisibility(View.GONE);
					// 判断加载更多数据 如果当前数据大于总数则不能加载更多
					if (count <= pageIndex * pageSize) {
						group_members_search_lv.setPullLoadEnable(false);
					}
				} else {
					tv_nodata_search.setVisibility(View.VISIBLE);
					group_members_search_lv.setPullLoadEnable(false);
				}

				// A new adapter is attached only for the first page; later pages just notify the
				// existing one.
				if (pageIndex == 1) {
					mAdapter = new GroupMembersListAdapter(mContext, memberList_1);
					group_members_search_lv.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				break;
			case LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG:
				// This is the code handed to CommonDialog in onItemClick; receiving it starts the
				// transfer.
				setGroupMaster();
				break;
			case GROUP_MASTER_OVER:
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			case GROUP_MASTER_ERROR:
				Toast.makeText(mContext, "转让群主失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_group_searchmember);

		initView();
		initData();
		registerListener();
		@SuppressWarnings("unused")
		MyHandler myHandler = new MyHandler(this);
	}
	
	private void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		tv_nodata_search = (TextView) findViewById(R.id.tv_nodata_search);
		ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
		final View group_members_header = LayoutInflater.from(mContext).inflate(R.layout.zxchat_zf_more, null);
		group_members_search_lv = (XListView) findViewById(R.id.group_members_search_lv);
		// Paging works by pull-up load-more only; pull-to-refresh is disabled.
		group_members_search_lv.setPullLoadEnable(true);
		group_members_search_lv.setPullRefreshEnable(false);
		group_members_search_lv.setXListViewListener(this);
	}
	
	private void initData() {
		dbManager = new ImDbManager(mContext);
		Intent intent = getIntent();
		frompage = intent.getStringExtra("from");
		housetitle = intent.getStringExtra("housetitle");
		houseid = intent.getStringExtra("houseid");
		memberList_1 = new ArrayList<ImChatGroupMember>();
		serverid = intent.getStringExtra("serverid");
	}
	
	
private void registerListener() {
	et_search.setOnClickListener(this);
	et_search.addTextChangedListener(this);
	iv_delete.setOnClickListener(this);
	bt_cancel.setOnClickListener(this);
	group_members_search_lv.setOnItemClickListener(this);
	ll_header_back.setOnClickListener(this);
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke discards the results and restarts from page one with the full current
		// text, so an emptied box still sends a request with an empty filter.
		memberList_1.clear();
		if (s != null) {
			filter = s.toString();
		}else{
			filter = "";
		}
		pageIndex = 1;
		getUsernames(filter);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Hides the list when only whitespace remains, although the request from onTextChanged is
		// still sent.
		if (TextUtils.isEmpty(s.toString().trim())) {
			group_members_search_lv.setVisibility(View.GONE);
		} else {
			group_members_search_lv.setVisibility(View.VISIBLE);
		}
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
			Utils.hideSoftKeyBoard(this);
			et_search.setText("");
			et_search.setFocusableInTouchMode(false);
			et_search.clearFocus();
			group_members_search_lv.setVisibility(View.GONE);
			break;
		case R.id.et_search:
			et_search.setFocusableInTouchMode(true);
			et_search.requestFocus();
			Utils.showSoftKeyBroad(this, et_search);
			bt_cancel.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_delete:
			et_search.getText().clear();
			iv_delete.setVisibility(View.GONE);
			group_members_search_lv.setVisibility(View.GONE);
			tv_nodata_search.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is reduced by one to index memberList_1, matching a row that sits ahead of the
		// data in the XListView.
		ImChatGroupMember member_selected = memberList_1.get(position - 1);
		if (!StringUtils.isNullOrEmpty(frompage) && frompage.equals("ChangeGroupMasterActivity")) {
			newmasterid = member_selected.name;
			newmastername = member_selected.nickname;
			// Without a nickname, the confirmation shows the member's name passed through
			// StringUtils.deleteMH.
			if (StringUtils.isNullOrEmpty(newmastername)) {
				newmastername = StringUtils.deleteMH(member_selected.name);
			}
			// Only the dialog is shown here; the transfer itself starts when handler2 receives
			// LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG.
			commonDialog = new CommonDialog(this, handler2, LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG, "",
					"确定将群主转让给：" + newmastername, 3);
			commonDialog.show();
		} else {
			Intent intentToDetail = new Intent(mContext, ChatUserDetailAgentActivity.class);
			intentToDetail.putExtra("agentName", member_selected.name);
			intentToDetail.putExtra("form", member_selected.name);
			intentToDetail.putExtra("group_name", "我的好友");
			intentToDetail.putExtra("fromActivity", "群聊天信息");
			startActivity(intentToDetail);
		}
	}
	/**
	 * 转让群主
	 */
	private void setGroupMaster() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "transfergroup");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "oa");
		map.put("housetitle", housetitle);
		map.put("houseid", houseid);
		map.put("message", "");
		map.put("agentname", ChatInit.getNickname());
		// msgContent carries the new owner's id, which is taken from the selected member's name.
		map.put("msgContent", newmasterid);
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			// Registration happens before sending; an exception from either step is reported as a
			// failed transfer.
			ChatManager.getInstance().geteBus().register(this, "transfergroup", messagekey);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception ex) {
			handler2.sendEmptyMessage(GROUP_MASTER_ERROR);
		}
	}

	/**
	 * Reply callback named after the registered command with a Start suffix. A message of "1"
	 * means success, and the first comma-separated entry of msgContent becomes the stored group
	 * host, e.g. "u1,u2" stores "u1". A missing local group, any other message or a parse error
	 * posts GROUP_MASTER_ERROR.
	 */
	public void transfergroupStart(String string) {
		try {
			Chat chat = new Chat(string);
			ImChatGroup hasImChatGroup = dbManager.getChatGroupByID(houseid);
			if (hasImChatGroup != null && chat.message.equals("1")) {
				hasImChatGroup.grouphost_agentid = chat.msgContent.split(",")[0];
				dbManager.updateChatGroup(hasImChatGroup);
				handler2.sendEmptyMessage(GROUP_MASTER_OVER);
			} else {
				handler2.sendEmptyMessage(GROUP_MASTER_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler2.sendEmptyMessage(GROUP_MASTER_ERROR);
		}
	}

	/**
	 * The End callback for transfergroup always reports failure.
	 */
	public void transfergroupEnd(String string) {
		handler2.sendEmptyMessage(GROUP_MASTER_ERROR);
	}

	/**
	 * 查询群成员
	 */
	private void getUsernames(String filter) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupuserlistpagingv2");
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		map.put("form", ChatInit.getImusername());
		map.put("msgContent", serverid);
		// Paging travels as "size,index", e.g. "20,1" for the first page.
		map.put("message", pageSize + "," + pageIndex);
		map.put("filter", filter);
		try {
			ChatManager.getInstance().geteBus().register(this, "getgroupuserlistpagingv2", messagekey);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception ex) {
			// onLoadMore has already advanced pageIndex, so a failed send steps it back and the
			// next attempt asks for the same page again.
			if (pageIndex > 1) {
				pageIndex--;
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			Toast.makeText(mContext, "查询群成员失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 查询群成员
	 */
	public void getgroupuserlistpagingv2Start(String string) {
		try {
			UtilsLog.e("xxxx", "ChatGroupSearchMemberActivity =  " + string);
			
			// The parsed bean is handed to handler2 so that list and view updates happen there; a
			// parse failure is only printed and leaves the list unchanged.
			GroupMembersBean mGroupMembersBean = new Gson().fromJson(string, GroupMembersBean.class);
			
			Message msg = Message.obtain();
			msg.obj = mGroupMembersBean;
			msg.what = GET_LIST;
			handler2.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing, so the list keeps its current contents.
	 */
	public void getgroupuserlistpagingv2End(String string) {
	}

	@Override
	public void onRefresh() {
		// no use
	}

	@Override
	public void onLoadMore() {
		// More pages remain while the total exceeds pageIndex times pageSize; otherwise load-more
		// is switched off and a toast says loading has ended.
		if (count > pageIndex * pageSize) {
			pageIndex++;
			getUsernames(filter);
		} else {
			Utils.toast(mContext, "加载结束");
			group_members_search_lv.setPullLoadEnable(false);
		}
	}
}
