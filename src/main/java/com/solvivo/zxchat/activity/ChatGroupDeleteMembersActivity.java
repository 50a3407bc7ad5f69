/*
 * Lets the user pick members of one chat group, named by the serverid extra, and remove them over
 * the chat WebSocket. Members arrive in pages of pageSize: getUsernames sends a paging request,
 * getgroupuserlistpagingv2Start parses the reply into list_member and posts GET_LIST, and the
 * handler appends that page, minus the current user, to list_members, which backs the list. Typing
 * in the search box restarts paging with a filter, and load-more asks for the next page. Taps
 * toggle members in listFriendChecked; confirming shows a summary dialog and sends a batchkick
 * command, and batchkickStart applies its reply, updates the stored group size and hands isDelete
 * back to the caller.
 */
package com.solvivo.zxchat.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.GroupDeleteMembersListAdapter;
import com.solvivo.zxchat.chatmanager.WebSocketClient;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.GroupMembersBean;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.SolvivoDialog;
import com.solvivo.zxchat.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 删除群聊人员
 */
public class ChatGroupDeleteMembersActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher,  XListView.IXListViewListener {
	/**
	 * Command name for the removal request; it is also passed to the event bus registration
	 * together with each request's message key.
	 */
	private static final String COMMAND_KICK = "batchkick";
	protected static final int MSG_SHOW =104;
	protected static final int MSG_NODATA =105;
	private EditText et_search;
	private LinearLayout ll_header_confirm;
	private TextView tv_header_confirm;
	private Button bt_cancel;
	private ImageView iv_delete;
	private RelativeLayout rl_groupmembers_search;
	/**
	 * Page size and the 1-based page number last requested; page n covers rows (n-1)*pageSize+1 to
	 * n*pageSize, so with 20 per page, page 3 covers rows 41 to 60.
	 */
	private int pageSize=20;
	private int pageIndex=1;
	private LinearLayout ll_header_search;
	private XListView lv_members;
	private String serverid;
	/**
	 * Members shown in the list, across all pages loaded for the current filter; list_member holds
	 * only the page being parsed.
	 */
	private ArrayList<ImChatGroupMember> list_members;
	private GroupDeleteMembersListAdapter mAdapter;
	/**
	 * Set once any member is checked and not reset when it is unchecked; Myfinish hands it to the
	 * caller and then clears it.
	 */
	private boolean isDelete = false;
	private static final int DELETE_SUCCESS = 101;
	private static final int DELETE_FAIL = 102;
	private static final int REFRESH_NUMBER = 103;
	private static final int HANDLER_INIT_DATA_DONE = 100;
	public static final String INTENT_GROUPID = "serverid";
	private String role;
	/**
	 * Members ticked for removal, matched by contains and remove against entries of list_members;
	 * kept across searches.
	 */
	private ArrayList<ImChatGroupMember> listFriendChecked;
	private ImDbManager dbManager;
	private View footmore;
	private TextView foot_tv_more;
	private ProgressBar foot_pb_loading;
	private String filter;
	/**
	 * Total reported by the last member page reply, for whatever filter it carried; drives
	 * load-more.
	 */
	private int count;
	/**
	 * The whole group's size, from the last member page asked for without a filter; count is the
	 * size of the current search's result.
	 */
	private int allCount;
	private LinearLayout ll_header_back;
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_delete_members);
		inflater = LayoutInflater.from(this);

		initView();
		initData();
		registerListener();
	}
	private void registerListener() {
		lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of list_members indices, so position 1 maps to
				// index 0; tapping a checked member unchecks it, and any other tap checks it.
				if (listFriendChecked
						.contains(list_members.get(position - 1))) {
					listFriendChecked.remove(list_members.get(position - 1));
					mAdapter.notifyDataSetChanged();
				} else {
					listFriendChecked.add(list_members.get(position - 1));
					isDelete = true;// 已经选中过群成员
					mAdapter.notifyDataSetChanged();
				}
				// The header counter is redrawn through the handler after every toggle.
				handler.sendEmptyMessage(REFRESH_NUMBER);

			}
		});
		et_search.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		iv_delete.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
	}
	private void initView() {
		rl_groupmembers_search = (RelativeLayout) findViewById(R.id.rl_groupmembers_search);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		tv_header_confirm = (TextView) findViewById(R.id.tv_header_confirm);
		ll_header_search = (LinearLayout) findViewById(R.id.ll_header_search);
		ll_header_confirm = (LinearLayout) findViewById(R.id.ll_header_confirm);
		ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
		ll_header_confirm.setOnClickListener(this);
		tv_header_confirm.setOnClickListener(this);
		ll_header_search.setOnClickListener(this);
		ll_header_back.setOnClickListener(this);
		footmore = inflater.inflate(R.layout.zxchat_zf_more, null);
		foot_tv_more = (TextView) footmore.findViewById(R.id.tv_more);
		foot_tv_more.setText("点击加载更多");
		foot_pb_loading = (ProgressBar) footmore.findViewById(R.id.pb_loading);
		foot_pb_loading.setVisibility(View.GONE);
		dbManager = new ImDbManager(mContext);
		
		lv_members = (XListView) findViewById(R.id.group_members_lv);
		// Pull-to-refresh is off and load-more is on; XListView calls onLoadMore, and GET_LIST
		// turns load-more off once the last page is in.
		lv_members.setPullLoadEnable(true);
		lv_members.setPullRefreshEnable(false);
		lv_members.setXListViewListener(this);
	}

	private void initData() {
		// filter starts empty so the first request fetches the unfiltered first page, and
		// onTextChanged compares new text against it.
		filter="";
		listFriendChecked = new ArrayList<ImChatGroupMember>();
		Intent intent = getIntent();
		list_members=new ArrayList<ImChatGroupMember>();
		// Both lists must exist before getUsernames, since its reply and onTextChanged clear and
		// fill them.
		list_member=new ArrayList<ImChatGroupMember>();
		serverid = getIntent().getStringExtra(INTENT_GROUPID);
		role = getIntent().getStringExtra("role");
		getUsernames(filter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_back:
			Myfinish();
			break;
		case R.id.ll_header_search:// 搜索好友
			// The search row is only revealed here; typing in it starts the filtered request.
			rl_groupmembers_search.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_header_confirm:// 确定 群内删除好友
			// 1.网络请求 2.判断是否网络成功3.返回刷新界面
			if (listFriendChecked != null && listFriendChecked.size() > 0) {

				confirm();
			}
			break;
		case R.id.bt_cancel:
			// Cancel rebuilds the adapter over list_members and hides the search row; clearing the
			// text fires onTextChanged with an empty string, which reloads page 1 without a
			// filter, and the following setText("") then returns early because filter already
			// matches.
			mAdapter = new GroupDeleteMembersListAdapter(mContext, list_members, listFriendChecked);
			lv_members.setAdapter(mAdapter);
			rl_groupmembers_search.setVisibility(View.GONE);
			iv_delete.setVisibility(View.GONE);
			lv_members.setVisibility(View.VISIBLE);
			et_search.getText().clear();
			et_search.setText("");
			Utils.hideSoftKeyBoard(ChatGroupDeleteMembersActivity.this);
			// Touch focus is switched off, so the box takes input only after the et_search click
			// case turns it back on.
			et_search.setFocusableInTouchMode(false);
			et_search.clearFocus();
			break;
		case R.id.et_search:
			
			et_search.setFocusableInTouchMode(true);
			et_search.requestFocus();
			Utils.showSoftKeyBroad(ChatGroupDeleteMembersActivity.this, et_search);
			bt_cancel.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_delete:
			// Clearing the text goes through onTextChanged, so the unfiltered list is reloaded
			// from page 1 while the search row stays open.
			et_search.getText().clear();
			et_search.setText("");

			break;

		default:
			break;
		}

	}
	/**
	 * 删除好友
	 */
	private void confirm() {
		if (Utils.isNetworkAvailable(mContext)) {
			// Builds a short summary for the dialog: up to three nicknames, the first two followed
			// by 、 unless they are the last, and a fourth entry appends the total instead. Four
			// checked A, B, C, D give A、B、C等4人; two give A、B.
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < listFriendChecked.size(); i++) {
				if (i >= 3) {
					buffer.append("等" + listFriendChecked.size() + "人");
					break;
				}
				if (i < 2 && i != (listFriendChecked.size() - 1)) {//前两个后面加 、
					buffer.append(listFriendChecked.get(i).nickname + "、");
				} else {
					buffer.append(listFriendChecked.get(i).nickname);
				}
				
			}
			// Nothing is sent until the positive button is pressed; the negative button only
			// dismisses.
			SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext);
			SolvivoDialog d = builder.setMessage("确定要删除群成员:\n"+buffer+"?")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteGroupNumbers();// 删除好友

							dialog.dismiss();
						}
					}).create();
			d.show();

		} else {
			Utils.toast(mContext, "无网络链接");
		}

	}
	/**
	 * 删除群成员
	 */
	private void deleteGroupNumbers() {
		// names joins the checked members' name values with commas, for example u1,u2, and goes
		// into msgContent; nicknames serve only the dialog.
		String names = "";
		for (int i = 0; i < listFriendChecked.size(); i++) {
			if (i == 0) {
				names = listFriendChecked.get(i).name;
			} else {
				names = names + "," + listFriendChecked.get(i).name;
			}
		}
		// 删除好友
		HashMap<String, String> map = new HashMap<String, String>();
		// A fresh message key per request is registered with the event bus together with the
		// command before the send, so the listener is in place when the reply arrives.
		String messagekey = UUID.randomUUID().toString();
		map.put("command", COMMAND_KICK);
		map.put("messagekey", messagekey);
		map.put("form", ChatInit.getImusername());// 当前用户
		map.put("sendto", "");
		map.put("type", "oa");
		map.put("clienttype", "phone");
		map.put("msgContent", names);// 被删除群人员
		UtilsLog.e("tt", "----------"+names);
		map.put("message", serverid);// 群id
		map.put("agentname", ChatInit.getNickname());// 当前用户昵称
		ChatManager.getInstance().geteBus()
				.register(this, COMMAND_KICK, messagekey);
		// The shared client is created on demand if the service has not set it.
		if (ZXChat_ChatService.client == null) {

			ZXChat_ChatService.client = WebSocketClient.getInstance();
		}
		ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
	}

	/**
	 * 退出页面
	 */
	private void Myfinish() {
		// The result code 1002 and the isDelete extra are what the calling screen receives.
		Intent intent = new Intent();
		intent.putExtra("isDelete", isDelete);
		setResult(1002, intent);
		isDelete = false;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听按键
		/*
		 * 第二个参数 repeatCount 如果一个键一直处于按下状态，那么系统就会连续产生down事件，并且repeatCount会一次累加
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// Only the first down event of a held back key runs Myfinish; repeats fall through to
			// the default handling.
			Myfinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created on the thread that builds the activity; the reply callbacks post here, so list and
	 * view changes run on that thread's looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Posted by getUsernames when sending fails.
			case HANDLER_INIT_DATA_DONE:
				Utils.toast(mContext, "无网络连接");
				break;
			case DELETE_SUCCESS://群删除成功返回
				Utils.toast(mContext, "删除成功");
				// After a successful removal the page closes and reports isDelete.
				Myfinish();
				break;
			case DELETE_FAIL://群删除失败返回
				Utils.toast(mContext, "删除失败");
				break;
			case REFRESH_NUMBER://刷新选中人数
				if (listFriendChecked != null && listFriendChecked.size() > 0) {
					// Shows the checked count, for example 确定(3) for three members, or plain 确定
					// when none are checked.
					tv_header_confirm.setText("确定(" + listFriendChecked.size()
							+ ")");
				} else {
					tv_header_confirm.setText("确定");
				}
				break;
			case GET_LIST:
				UtilsLog.e("xxxx", "get list========");
				// A reply to an earlier search text is dropped; its members would mix into the
				// list that onTextChanged cleared for the current text.
				if (!filter.equals(msg.obj)) {
					break;
				}
				// Load-more is re-enabled for every accepted page and turned off again below when
				// this page is the last.
				lv_members.setPullLoadEnable(true);
				if (list_member != null && list_member.size()>0) {
					for (ImChatGroupMember member : list_member) {
						// The current user is left out when either the nickname or the user name
						// matches.
						if (!ChatInit.getNickname().equals(member.nickname)&&!ChatInit.getImusername().equals(member.name)) {
							list_members.add(member);
						}
					}
					// Last page test: with count 45 and pageSize 20, page 3 gives 45 <= 60 and
					// load-more stops, while on page 2, 45 <= 40 is false and it stays on.
					if (count <=pageIndex*pageSize) {
						lv_members.setPullLoadEnable(false);
					}
				}else {
					lv_members.setPullLoadEnable(false);
				}
				// Page 1 gets a new adapter, since onTextChanged cleared list_members for the new
				// filter; later pages only notify the existing one.
				if (pageIndex==1) {
					mAdapter = new GroupDeleteMembersListAdapter(mContext, list_members, listFriendChecked);
					lv_members.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();

			default:
				break;
			}
		}
	};

	/**
	 * 删除成员后返回
	 * 
	 * @param obj
	 */
	public void batchkickStart(String obj) {
		try {
			Chat chat = new Chat(obj);
			if (chat.command != null
					&& !StringUtils.isNullOrEmpty(chat.command)) {

				// The reply's message is read as groupid,status: only a reply for this group is
				// acted on, status 1 means success and any other status posts DELETE_FAIL. Replies
				// for other groups or commands, or with fewer than two parts, are ignored.
				if ("batchkick_ret".equals(chat.command)) {
					String[] message = chat.message.split(",");
					if (message != null && message.length >= 2) {
						if (message[0].equals(serverid)) {
							if ("1".equals(message[1])) {
								if (listFriendChecked != null) {
									// Removed members leave the visible list before the new group
									// size is stored.
									for (int i = 0; i < listFriendChecked.size(); i++) {
										list_members
												.remove(listFriendChecked
														.get(i));
									}
									// The stored group size is the whole group's server total
									// minus the removed members, e.g. 45 minus 1 stores "44",
									// also when they were found by a search.
									dbManager.updateChatGroupCount(
											String.valueOf(allCount - listFriendChecked.size()),
											serverid);

									Message msg = new Message();
									msg.what = DELETE_SUCCESS;
									handler.sendMessage(msg);
								} else {
									initData();
								}

							} else {
								handler.sendEmptyMessage(DELETE_FAIL);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// A parse error or any other exception in handling the reply is reported as a failed
			// removal.
			e.printStackTrace();
			handler.sendEmptyMessage(DELETE_FAIL);
		}

	}
	/**
	 * Copies a member and adds a control field; the copy constructor fills missing display names
	 * from fallbacks.
	 */
	class myMember extends ImChatGroupMember {
		static final int NORMALMEMBER =0;
		static final int ADDMEMBER =1;
		static final int DELETEMEMBER =2;
		static final int HOSTCONTROL =3;
		int control=NORMALMEMBER;
		myMember(){
			
		}
		myMember(ImChatGroupMember member){
			contact_id = member.contact_id;
			chat_group_id = member.chat_group_id;
			name = member.name;
			nickname = member.nickname;
			chat_group_potrait = member.chat_group_potrait;
			SolvivoId = member.SolvivoId;
			SolvivoName = member.SolvivoName;
			LogoUrl = member.LogoUrl;
			CityName = member.CityName;
			OrgName = member.OrgName;
			Phone = member.Phone;
			TrueName = member.TrueName;
			Introduction = member.Introduction;
			RemarksName = member.RemarksName;
			// When TrueName is empty it takes nickname; if that is empty too, both TrueName and
			// nickname take name.
			if (StringUtils.isNullOrEmpty(TrueName)) {
				TrueName =nickname;
				if (StringUtils.isNullOrEmpty(TrueName)) {
					TrueName = name;
					nickname=name;
				}
			}
		}
		@Override
		public String toString() {
			// Prints only the nickname, as name:<nickname>,.
			return "name:"+nickname+",";
		}
		
	}

	public void batchkickEnd(String msg){
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listFriendChecked!=null) {
			listFriendChecked.clear();
		}
	}
	/**
	 * Handler code for a parsed member page; its obj carries the filter the reply was for.
	 */
	public static final int GET_LIST = 10001;
	/**
	 * Buffer for the page being parsed; cleared on each reply and by onTextChanged, then copied
	 * into list_members by GET_LIST.
	 */
	private ArrayList<ImChatGroupMember>  list_member;
	/**
	 * Requests one page of group members. The message field is "pageSize,pageIndex", for example
	 * "20,1". An empty filter is sent as "". Any exception during send shows a no-network toast.
	 */
	private void getUsernames(String filter) {
		// pageIndex is read at call time, so callers set it first: onTextChanged resets it to 1
		// and onLoadMore raises it before calling.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupuserlistpagingv2");
		String messageKey = UUID.randomUUID().toString();
		map.put("messagekey", messageKey);
		map.put("form", ChatInit.getImusername());
		map.put("msgContent", serverid); // 群id
		map.put("message", pageSize+","+pageIndex);// 返回个数和页码
		map.put("filter", filter);// 条件查询，可以为空
		try {
			ChatManager.getInstance().geteBus().register(this, "getgroupuserlistpagingv2", messageKey);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(HANDLER_INIT_DATA_DONE);
		}

	}
	/**
	 * Parses a member page into list_member, which GET_LIST appends to list_members. The total is stored in count for
	 * paging, and for an answer without a filter also in allCount. If the total is not a number, the exception is caught and GET_LIST is not posted.
	 */
	public void getgroupuserlistpagingv2Start(String msg){
		try {
			UtilsLog.e("xxxx", "delete  getgroupuserlistpagingStart"+msg.toString());
			GroupMembersBean mGroupMembersBean = new Gson().fromJson(msg, GroupMembersBean.class);
			List<GroupMembersBean.DataEntity> data = mGroupMembersBean.getData();
			count = Integer.valueOf(mGroupMembersBean.getTotal());
			if (StringUtils.isNullOrEmpty(mGroupMembersBean.getFilter())) {
				allCount = count;
			}
			// The buffer is cleared before filling, so each GET_LIST sees only this reply's page.
			list_member.clear();
			if (data.size()>0) {
				
					for (int i = 0; i < data.size(); i++) {
						ImChatGroupMember imChatGroupMember=new ImChatGroupMember();
						imChatGroupMember.name=data.get(i).getUsername();//用户名
						imChatGroupMember.nickname=data.get(i).getNickname();
						// username is also filled from the nickname, and Role from the role id.
						imChatGroupMember.username=data.get(i).getNickname();
						imChatGroupMember.LogoUrl = data.get(i).getIcon();
						imChatGroupMember.Role = data.get(i).getRoleid();
						list_member.add(imChatGroupMember);
					}
				
				}
			Message msg1=new Message();
			msg1.what=GET_LIST;
			msg1.obj=mGroupMembersBean.getFilter();
			handler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change of the filter text restarts paging from page 1 with the new filter. Members
		// already checked stay in listFriendChecked across searches.
		if (filter.equals(s != null ? s.toString() : "")) {
			return;
		}
		// Both lists are emptied before the request, so the page-1 adapter built by GET_LIST holds
		// only the new filter's results.
		list_members.clear();
		list_member.clear();
		if (s!=null) {
			filter=s.toString();			
		}else {
			filter="";
		}
		pageIndex=1;
		getUsernames(filter);
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}


	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Another page exists while count exceeds the rows requested so far: with count 45,
		// pageIndex 2 asks for page 3, and at pageIndex 3 the toast shows and load-more turns off.
		if (count >pageIndex*pageSize) {
			pageIndex++;
			getUsernames(filter);
		}else {
			Utils.toast(mContext, "加载结束");
			lv_members.setPullLoadEnable(false);
		}
	
	}
}
