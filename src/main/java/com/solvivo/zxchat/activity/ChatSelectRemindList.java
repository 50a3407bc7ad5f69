/*
 * Lets a group-chat user pick one member to mention, or everyone, and returns the choice to the
 * calling activity as result extras. onCreate sets up the views and listeners, then getUsernames
 * sends a paged member request through the chat service client. It registers this activity on the
 * event bus under that request's key. The reply reaches getgroupuserlistpagingv2Start, which
 * parses it with Gson and posts it to the handler. The handler splits members into
 * owners/managers, shown in a header list, and ordinary members, sorted by pinyin with letter
 * sections. Search, side bar and load-more all reuse this path and share pageIndex, filter, count
 * and the member lists.
 */
package com.solvivo.zxchat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyListView;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.GroupMembersBean;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.MM_FriendList_SideBar_V2;
import com.solvivo.zxchat.widget.XListView2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 用途 : 群聊时,点击@时，选择@人的界面
 */
public class ChatSelectRemindList extends BaseActivity implements XListView2.IXListViewListener {


	/** 圈成员的文字提示（筛选）*/
	private EditText et_search;
	/** 圈成员的撤销按钮*/
	private Button bt_cancel;
	/** 圈成员的删除按钮 */
	private ImageView iv_delete;
	private LinearLayout ll_search;
	/** 返回键文字（取消）*/
	private TextView tv_header_left;

	/** sideBar当前绘制的字母 */
	private TextView tv_list_mid_letter;
	/** 搜索不到数据的描述 */
	private TextView tv_nodata_search;
	
	private ProgressBar progressbar;
	private View headView;
	private View v_list_head;
	/** 通讯录数据listview与sideBar */
	private XListView2 lvSelectRemind;
	/** 绘制字母sidebar */
	private MM_FriendList_SideBar_V2 sideBarV2;

	/** 列表各项的首字母 */
	private List<Character> pinyin_list;

	private LinearLayout ll_all_qunchengyuan;

	private ArrayList<ImChatGroupMember> ordinary_list_members;

	/**
	 * Every member parsed from the loaded pages, owners and managers included. It is static, so
	 * there is one list for the class, and initData replaces it on each create.
	 */
	private static List<ImChatGroupMember> memberList_1;

	private TextView tv_members_count;
	private MyListView headListView;

	private HeadViewAdapter mHeadViewAdapter;

	private SelectRemindAdapter adapter;
	
	/**
	 * Set after the first page-1 response so the member count text is written only once per
	 * activity, even when a search reloads page 1.
	 */
	private boolean mFlag;

	private ArrayList<ImChatGroupMember> owner_and_manger_list;

	/**
	 * Total member count reported by the server. Compared with pageIndex * pageSize to decide
	 * whether another page exists: with 45 members and pages of 20, page 2 covers 40 < 45 so page
	 * 3 loads, and page 3 covers 60, which ends loading.
	 */
	private int count;
	/**
	 * Role of the current user, recorded when the handler drops them from the lists.
	 */
	private String role;
	private int pageSize = 20;
	private int pageIndex = 1;
	private String filter;
	private String serverid;
	/**
	 * Intent extra key carrying the group id, which getUsernames sends as msgContent.
	 */
	public static final String INTENT_GROUPID = "serverid";
	private View footmore;
	/**
	 * Message code the response callback uses to hand parsed data to the handler.
	 */
	public static final int GET_LIST = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Order matters: listeners need the views, and the first request needs serverid and the
		// empty filter from initData, so getUsernames runs last.
		setView(R.layout.zxchat_chat_select_remind_list);
		initViews();
		initData();
		registerListener();
		getUsernames(filter);
	}

	private void initData() {
		pinyin_list = new ArrayList<Character>();
		ordinary_list_members = new ArrayList<ImChatGroupMember>();
		owner_and_manger_list = new ArrayList<ImChatGroupMember>();
		filter = "";
		memberList_1 = new ArrayList<ImChatGroupMember>();
		serverid = getIntent().getStringExtra(INTENT_GROUPID);
	}

	private void initViews() {

		tv_list_mid_letter = (TextView) findViewById(R.id.tv_list_mid_letter);
		sideBarV2 = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBarV2);
		ll_all_qunchengyuan = (LinearLayout) findViewById(R.id.ll_all_qunchengyuan);
		tv_members_count = (TextView) findViewById(R.id.tv_members_count);
		sideBarV2.setTextView(tv_list_mid_letter);

		tv_nodata_search = (TextView) findViewById(R.id.tv_nodata_search);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		et_search = (EditText) findViewById(R.id.et_search);
		// The search box stays unfocusable until the search area or box is tapped, so the keyboard
		// does not open with the screen.
		et_search.setFocusableInTouchMode(false);
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		footmore = LayoutInflater.from(mContext).inflate(R.layout.zxchat_zf_more, null);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);

		setLeft("取消");
		setTitle("选择提醒的人");
		setRight1("");
		Drawable drawable = getResources().getDrawable(R.drawable.zxchat_back_small);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_header_left.setCompoundDrawables(drawable, null, null, null);
		tv_header_left.setCompoundDrawables(null, null, null, null);

		lvSelectRemind = (XListView2) findViewById(R.id.lv_select_remind_list);
		// Only load-more is used; pull-to-refresh is off and onRefresh does nothing.
		lvSelectRemind.setPullLoadEnable(true);
		lvSelectRemind.setPullRefreshEnable(false);
		lvSelectRemind.setXListViewListener(this);

		v_list_head = this.getLayoutInflater().inflate(
				R.layout.zxchat_chat_select_remind_all_head, null);

	}

	private void registerListener() {
		sideBarV2.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter's char code is the section index, for example touching B
				// looks up the first B row. The adapter is null until the first page arrives, and
				// -1 means no member starts with that letter, so the list stays where it is.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvSelectRemind.setSelection(position);
				}
			}
		});

		// A view keeps only one click listener, so the anonymous listeners set below replace these
		// for the search box, cancel button and delete icon.
		et_search.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		iv_delete.setOnClickListener(this);

		ll_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Focus has to be allowed again before requestFocus can take it, because initViews
				// turned touch focus off.
				et_search.setFocusableInTouchMode(true);
				et_search.requestFocus();

				Utils.showKeyBoardLater(mContext, et_search);

				bt_cancel.setVisibility(View.VISIBLE);

			}
		});

		et_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				et_search.setFocusableInTouchMode(true);
				et_search.requestFocus();

				Utils.showKeyBoardLater(mContext, et_search);

				bt_cancel.setVisibility(View.VISIBLE);

			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing the text fires the text watcher, which reloads the unfiltered first
				// page; focus is then turned off again to match the start state.
				bt_cancel.setVisibility(View.GONE);
				Utils.hideSoftKeyBoard(ChatSelectRemindList.this);
				et_search.setText("");
				et_search.setFocusableInTouchMode(false);
				et_search.clearFocus();
				iv_delete.setVisibility(View.GONE);

			}
		});

		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the text goes through the text watcher, which reloads page 1 with an
				// empty filter.
				et_search.setText("");
				iv_delete.setVisibility(View.GONE);
			}
		});

		// 点击所有人
		ll_all_qunchengyuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The literal @all marks a mention of the whole group; this row is only shown to
				// owners and managers.
				intent.putExtra("remindresult", "@all");
				intent.putExtra("remindresult_nickname", "所有人");
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// 点击listview
		lvSelectRemind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Adapter rows sit two positions below list positions, the same offset that
				// getPositionForSection adds. The display name falls back in this order: card
				// name, nickname, SolvivoName, name, username. If all are empty, no
				// remindresult_nickname extra is sent.
				intent.putExtra("remindresult", ordinary_list_members.get(position - 2).name);
				if (!StringUtils.isNullOrEmpty(ordinary_list_members.get(position - 2).groupCardName)) {
					intent.putExtra("remindresult_nickname", StringUtils.deleteMH(ordinary_list_members.get(position - 2).groupCardName));
				} else if (!StringUtils.isNullOrEmpty(ordinary_list_members.get(position - 2).nickname)) {
					intent.putExtra("remindresult_nickname", StringUtils.deleteMH(ordinary_list_members.get(position - 2).nickname));
				} else if (!StringUtils.isNullOrEmpty(ordinary_list_members.get(position - 2).SolvivoName)) {
					intent.putExtra("remindresult_nickname", StringUtils.deleteMH(ordinary_list_members.get(position - 2).SolvivoName));
				} else if (!StringUtils.isNullOrEmpty(ordinary_list_members.get(position - 2).name)) {
					intent.putExtra("remindresult_nickname", StringUtils.deleteMH(ordinary_list_members.get(position - 2).name));
				} else if (!StringUtils.isNullOrEmpty(ordinary_list_members.get(position - 2).username)) {
					intent.putExtra("remindresult_nickname", StringUtils.deleteMH(ordinary_list_members.get(position - 2).username));
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Old rows are cleared and the adapters notified before the new request, so
				// results for the previous filter do not stay on screen while the reply is
				// pending.
				memberList_1.clear();
				owner_and_manger_list.clear();
				ordinary_list_members.clear();
				if (mHeadViewAdapter != null) {
					mHeadViewAdapter.notifyDataSetChanged();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// Detaches the header built by the last page-1 load; the handler adds a fresh one
				// when the new reply arrives.
				for (int i = 0; i < lvSelectRemind.getHeaderViewsCount(); i++) {
					lvSelectRemind.removeHeaderView(headView);
				}

				if (s != null) {
					filter = s.toString();
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					filter = "";
					iv_delete.setVisibility(View.GONE);
				}

				// A new filter always starts from page 1, so the handler clears the lists and
				// rebuilds the adapter and header instead of appending.
				pageIndex = 1;
				getUsernames(filter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
	}

	/** 上拉加载 */
	@Override
	public void onLoadMore() {
		// Requests the next page only while the loaded pages cover fewer members than the total;
		// otherwise it shows a toast and turns load-more off.
		if (count > pageIndex * pageSize) {
			pageIndex++;
			getUsernames(filter);
		} else {
			Utils.toast(mContext, "加载结束");
			lvSelectRemind.setPullLoadEnable(false);

		}
	}

	/** 获取headview */
	private View getHeadView(final List<ImChatGroupMember> owner_and_manger_list) {

		// A new header and adapter are built on each page-1 load. The adapter holds the activity's
		// live owner/manager list, so owners or managers arriving on later pages show up after
		// notifyDataSetChanged.
		headView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.zxchat_activity_qun_member_headview, null);
		headListView = (MyListView) headView.findViewById(R.id.ll_qun_member_head);

		mHeadViewAdapter = new HeadViewAdapter(owner_and_manger_list, mContext);
		headListView.setAdapter(mHeadViewAdapter);

		// 为HeaderView绑定监听事件
		headListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The header list has no rows above its adapter, so position indexes the list
				// directly. Unlike the main list, the group card name is not part of the
				// display-name fallback here.
				intent.putExtra("remindresult", owner_and_manger_list.get(position).name);
				if (!StringUtils.isNullOrEmpty(owner_and_manger_list.get(position).nickname)) {
					intent.putExtra("remindresult_nickname", StringUtils.deleteMH(owner_and_manger_list.get(position).nickname));
				} else if (!StringUtils.isNullOrEmpty(owner_and_manger_list.get(position).SolvivoName)) {
					intent.putExtra("remindresult_nickname", StringUtils.deleteMH(owner_and_manger_list.get(position).SolvivoName));
				} else if (!StringUtils.isNullOrEmpty(owner_and_manger_list.get(position).name)) {
					intent.putExtra("remindresult_nickname", StringUtils.deleteMH(owner_and_manger_list.get(position).name));
				} else if (!StringUtils.isNullOrEmpty(owner_and_manger_list.get(position).username)) {
					intent.putExtra("remindresult_nickname", StringUtils.deleteMH(owner_and_manger_list.get(position).username));
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		return headView;

	}

	/**
	 * Renders owners and managers with avatar, display name and a coloured role badge.
	 */
	class HeadViewAdapter extends BaseAdapter {

		private List<ImChatGroupMember> owner_and_manger_list;
		private LayoutInflater inflater;
		private Context mContext;

		public HeadViewAdapter(List<ImChatGroupMember> owner_and_manger_list, Context context) {
			super();
			this.owner_and_manger_list = owner_and_manger_list;
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return owner_and_manger_list.size();
		}

		@Override
		public Object getItem(int position) {
			return owner_and_manger_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Reuses the row view and its ViewHolder when Android passes one back, and inflates
			// and tags a new one only when convertView is null.
			ImChatGroupMember member = owner_and_manger_list.get(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.zxchat_chat_select_remind_item, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_left_icon);
				holder.iv_role = (TextView) convertView.findViewById(R.id.iv_role_icon);
				holder.tv_mane = (TextView) convertView.findViewById(R.id.tv_menu_child);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 显示昵称
			if (!StringUtils.isNullOrEmpty(member.nickname)) {
				holder.tv_mane.setText(StringUtils.deleteMH(member.nickname));
			} else if (!StringUtils.isNullOrEmpty(member.SolvivoName)) {
				holder.tv_mane.setText(StringUtils.deleteMH(member.SolvivoName));
			} else if (!StringUtils.isNullOrEmpty(member.name)) {
				holder.tv_mane.setText(StringUtils.deleteMH(member.name));
			} else if (!StringUtils.isNullOrEmpty(member.username)) {
				holder.tv_mane.setText(StringUtils.deleteMH(member.username));
			}

			// With no logo URL the default avatar is set directly; otherwise ImageUtils loads the
			// URL with the same default as placeholder.
			if (!StringUtils.isNullOrEmpty(member.LogoUrl)) {
				ImageUtils.setImage(member.LogoUrl,
						R.drawable.zxchat_user_avater_default, holder.iv);

			} else {
				holder.iv.setImageResource(R.drawable.zxchat_user_avater_default);
			}

			// The badge background is cast to GradientDrawable and recoloured per role, so the
			// item layout must give it a gradient or shape background; rows without either role
			// hide the badge.
			if ("owner".equals(member.Role)) {
				holder.iv_role.setVisibility(View.VISIBLE);
				GradientDrawable myGrad = (GradientDrawable) holder.iv_role.getBackground();
				myGrad.setColor(Color.parseColor("#FFB400"));
				holder.iv_role.setText("群主");
			} else if ("manager".equals(member.Role)) {
				holder.iv_role.setVisibility(View.VISIBLE);
				GradientDrawable myGrad = (GradientDrawable) holder.iv_role.getBackground();
				myGrad.setColor(Color.parseColor("#35C9F1"));
				holder.iv_role.setText("管理员");
			} else {
				holder.iv_role.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			private ImageView iv;
			private TextView tv_mane;
			private TextView iv_role;
		}
	}

	/** 圈成员的群名字adapter */
	class SelectRemindAdapter extends BaseAdapter implements SectionIndexer {

		private List<ImChatGroupMember> mList;
		private List<Character> pinyin_list;
		public SelectRemindAdapter(Context context, List<ImChatGroupMember> ordinary_list_members,
				List<Character> mPinyinList) {
			mList = ordinary_list_members;
			pinyin_list = mPinyinList;
		}

		public void update(List<ImChatGroupMember> list) {
			mList = new ArrayList<ImChatGroupMember>(list);
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater inflater = getLayoutInflater();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.zxchat_chat_select_remind_newitem, null);
				holder = new ViewHolder();
				holder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
				holder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
				holder.iv_role = (TextView) convertView.findViewById(R.id.iv_role_icon);
				holder.tv_category_for_create_search = (TextView) convertView
						.findViewById(R.id.tv_category_for_create_search);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A letter heading is shown on the first row and wherever the letter differs from the
			// previous row: letters A, A, B give headings at rows 0 and 2. pinyin_list must line
			// up index for index with mList.
			if (position == 0) {
				holder.tv_category_for_create_search.setVisibility(View.VISIBLE);
				holder.tv_category_for_create_search.setText("" + String.valueOf(pinyin_list.get(position)));
			} else if (position >= 1) {
				if (pinyin_list.get(position).equals(pinyin_list.get(position - 1))) {
					holder.tv_category_for_create_search.setVisibility(View.GONE);
				} else {
					holder.tv_category_for_create_search.setVisibility(View.VISIBLE);
					holder.tv_category_for_create_search.setText("" + String.valueOf(pinyin_list.get(position)));
				}
			}

			ImChatGroupMember member = mList.get(position);


			// When a group card name exists, the row shows the nickname followed by the card name
			// in parentheses; otherwise it falls back from nickname to SolvivoName, name and
			// username.
			if (!StringUtils.isNullOrEmpty(member.groupCardName)) {
				holder.tv_menu_child.setText(StringUtils.deleteMH(member.nickname)+"  (" + member.groupCardName + ")");
				
			} else {
				if (!StringUtils.isNullOrEmpty(member.nickname)) {
					holder.tv_menu_child.setText(StringUtils.deleteMH(member.nickname));
				} else if (!StringUtils.isNullOrEmpty(member.SolvivoName)) {
					holder.tv_menu_child.setText(StringUtils.deleteMH(member.SolvivoName));
				} else if (!StringUtils.isNullOrEmpty(member.name)) {
					holder.tv_menu_child.setText(StringUtils.deleteMH(member.name));
				} else if (!StringUtils.isNullOrEmpty(member.username)) {
					holder.tv_menu_child.setText(StringUtils.deleteMH(member.username));
				}
			}

			ImageUtils.setImage(member.LogoUrl,
					R.drawable.zxchat_user_avater_default, holder.iv_left_icon);

			// Rows here are ordinary members only, so the role badge is always hidden.
			holder.iv_role.setVisibility(View.GONE);
			return convertView;
		}

		/** sidebar */
		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// The index is read back as a char and looked up in pinyin_list. The +2 matches the
			// offset the item click subtracts: letters #, A, A, C and section C give 3 + 2 = 5,
			// and a missing letter gives -1.
			char firstLetter = (char) sectionIndex;
			if (pinyin_list.contains(firstLetter)) {
				return pinyin_list.indexOf(firstLetter) + 2;
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		private class ViewHolder {

			ImageView iv_left_icon;
			TextView tv_menu_child;
			TextView iv_role;
			TextView tv_category_for_create_search;
		}

	}

	/** 向服务器请求分页的群成员列表 */
	private void getUsernames(String filter) {
		// The request is keyed by a fresh random messagekey so the event bus can match the reply
		// to this call. message carries the page size and page index, for example 20,2 for the
		// second page.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupuserlistpagingv2");
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		map.put("form", ChatInit.getImusername());
		map.put("msgContent", serverid);
		map.put("message", pageSize + "," + pageIndex);
		map.put("filter", filter);
		try {
			// Registration happens before the send so a fast reply has a listener. A failure here
			// hides the progress bar and shows a toast instead of waiting for a reply.
			ChatManager.getInstance().geteBus().register(this, "getgroupuserlistpagingv2", messagekey);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			e.printStackTrace();
			progressbar.setVisibility(View.GONE);
			Utils.toast(mContext, "获取群成员失败");
		}

	}

	/**
	 * Called with the server reply for the registered key. The parsed bean is handed to the
	 * handler, which applies it on the thread that created the activity. A parse failure is only
	 * logged and no message is posted.
	 */
	public void getgroupuserlistpagingv2Start(String result) {
		UtilsLog.e("xxxx", "ChatSelectRemindList =  "+result);
		try {
			Gson gson = new Gson();
			GroupMembersBean mGroupMembersBean = gson.fromJson(result, GroupMembersBean.class);
			
			Message msg = android.os.Message.obtain();
			msg.obj = mGroupMembersBean;
			msg.what = GET_LIST;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	} 
	public void getgroupuserlistpagingv2End(String result) {

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIST:

				// The first page replaces earlier results; later pages append to the lists that
				// the adapters already hold.
				if (pageIndex == 1) {
					owner_and_manger_list.clear();
					ordinary_list_members.clear();
					memberList_1.clear();
				}

				GroupMembersBean mGroupMembersBean = (GroupMembersBean) msg.obj;
				List<GroupMembersBean.DataEntity> data = mGroupMembersBean.getData();

				// An empty total leaves count unchanged; a non-numeric total throws here.
				if (!"".equals(mGroupMembersBean.getTotal())) {
					count = Integer.valueOf(mGroupMembersBean.getTotal());
				}

				/** 群成员的解析，最重要的是 Role 的赋值 */
				if (data.size() > 0) {
					for (int i = 0; i < data.size(); i++) {
						ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
						imChatGroupMember.name = data.get(i).getUsername();
						imChatGroupMember.nickname = data.get(i).getNickname();
						imChatGroupMember.username = data.get(i).getNickname();
						imChatGroupMember.LogoUrl = data.get(i).getIcon();
						imChatGroupMember.Role = data.get(i).getRoleid();
						imChatGroupMember.groupCardName = data.get(i).getCardname();
						memberList_1.add(imChatGroupMember);
						// 将群主和管理员从群成员中取出出来
						if ("owner".equals(imChatGroupMember.Role) || "manager".equals(imChatGroupMember.Role)) {
							owner_and_manger_list.add(imChatGroupMember);
						} else {
							ordinary_list_members.add(imChatGroupMember);
						}
					}
					// Sorting covers all ordinary members loaded so far, not just this page, and
					// rebuilds pinyin_list in the same order.
					sortGroupItem(ordinary_list_members);
				}

				// Runs before the current user is removed below, so the everyone option appears
				// only when the current user is an owner or manager.
				for (int i = 0; i < owner_and_manger_list.size(); i++) {
					if (ChatInit.getImusername().equals(owner_and_manger_list.get(i).name)) {
						// 如果是群主或管理员，显示全体群成员选项
						ll_all_qunchengyuan.setVisibility(View.VISIBLE);
					}
				}

				lvSelectRemind.setPullLoadEnable(true);
				lvSelectRemind.setVisibility(View.VISIBLE);
				if (memberList_1 != null && memberList_1.size() > 0) {
					tv_nodata_search.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					// No further page exists once the loaded pages reach the total, so load-more
					// is turned off.
					if (!(count > pageIndex * pageSize)) {
						lvSelectRemind.setPullLoadEnable(false);
					}
					
				} else {
					tv_nodata_search.setVisibility(View.VISIBLE);
					lvSelectRemind.setVisibility(View.GONE);
					lvSelectRemind.setPullLoadEnable(false);
				}

				// 去除自己
				for (int i = 0; i < memberList_1.size(); i++) {
					ImChatGroupMember member = memberList_1.get(i);
					if (ChatInit.getImusername().equals(member.name)) {
						role = member.Role;
						memberList_1.remove(i);
					}
				}

				for (int j = 0; j < owner_and_manger_list.size(); j++) {
					ImChatGroupMember member = owner_and_manger_list.get(j);
					if (ChatInit.getImusername().equals(member.name)) {
						role = member.Role;
						owner_and_manger_list.remove(j);
					}
				}
				for (int k = 0; k < ordinary_list_members.size(); k++) {
					ImChatGroupMember member = ordinary_list_members.get(k);
					if (ChatInit.getImusername().equals(member.name)) {
						role = member.Role;
						ordinary_list_members.remove(k);
						// Re-sorting after the removal rebuilds pinyin_list so it matches the
						// shortened member list.
						sortGroupItem(ordinary_list_members);
					}
				}
				// Only the first page builds the adapter and header; later pages rely on the
				// shared lists and the notify calls below.
				if (pageIndex == 1) {
					for (int i = 0; i < lvSelectRemind.getHeaderViewsCount(); i++) {
						lvSelectRemind.removeHeaderView(headView);
					}

					adapter = new SelectRemindAdapter(ChatSelectRemindList.this, ordinary_list_members, pinyin_list);
					if (!mFlag) {
						// 群好友数量显示
						if (count - 1 >= 0) {
							tv_members_count.setText("群成员（共" + (count - 1) + "人）");
						} else {
							tv_members_count.setText("群成员（共0人）");
						}
						mFlag = true;
					}
					
					// The header is added before setAdapter, and the item click's position offset
					// assumes the rows that sit above the adapter.
					lvSelectRemind.addHeaderView(getHeadView(owner_and_manger_list));
					lvSelectRemind.setAdapter(adapter);
				}
				// Both adapters exist here once a page-1 reply has been handled, which creates
				// them.
				mHeadViewAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/** 按拼音升序排序，并填充 pinyin_list */
	private void sortGroupItem(List<ImChatGroupMember> list) {
		if (list != null) {
			// Sort key is nickname plus name after StringUtils.deleteMH, converted to toneless
			// pinyin and uppercased, for example 张三 with name zs gives ZHANGSANZS.
			Collections.sort(list, new Comparator<ImChatGroupMember>() {
				@Override
				public int compare(ImChatGroupMember lhs, ImChatGroupMember rhs) {
					String str1 = StringUtils.deleteMH(lhs.nickname) + StringUtils.deleteMH(lhs.name);
					String str2 = StringUtils.deleteMH(rhs.nickname) + StringUtils.deleteMH(rhs.name);
					return getPinyin(str1).toUpperCase().compareTo(getPinyin(str2).toUpperCase());
				}
			});
		}

		// 填充pinyin_list，非字母开头的归为#
		pinyin_list.clear();
		// One letter is added per member that has a name, taken from the nickname's pinyin or else
		// the name's. Anything outside A–Z becomes #, so a nickname starting with a digit goes
		// under #.
		if (list != null) {
			for (ImChatGroupMember item : list) {
				if (!StringUtils.isNullOrEmpty(item.name)) {
					if (!StringUtils.isNullOrEmpty(item.nickname)) {
						Character firstLetter = getPinyin(StringUtils.deleteMH(item.nickname)).toUpperCase().charAt(0);

						if (firstLetter > 'Z' || firstLetter < 'A') {
							firstLetter = '#';
						}
						pinyin_list.add(firstLetter);
					} else {
						Character firstLetter = getPinyin(StringUtils.deleteMH(item.name)).toUpperCase().charAt(0);

						if (firstLetter > 'Z' || firstLetter < 'A') {
							firstLetter = '#';
						}
						pinyin_list.add(firstLetter);
					}

				}
			}
		}

	}

	/**
	 * 返回输入中文的拼音（不带声调），无法转换的字符原样保留
	 * 
	 * @param chinese
	 *            中文字符,可以是多个,如("中国")<br>
	 * @return 拼接后的拼音字符串
	 */
	public static String getPinyin(String chinese) {
		// Converts each char in turn; a char with no pinyin is kept as is, so 王a becomes wanga.
		StringBuilder pybf = new StringBuilder();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arr.length; i++) {
			String temp = getCharacterPinyin(arr[i], defaultFormat);
			if (temp == null) {
				pybf.append(arr[i]);
			} else {
				pybf.append(temp);
			}
		}
		return pybf.toString();
	}

	/**
	 * 返回单个字符的拼音（取第一个读音），不是汉字时返回null
	 * 
	 * @param c
	 *            中文字符,单个字符<br>
	 * @param outputFormat
	 *            汉语输出拼音的表示格式类,该类包含输出大小写,输出带不带音调等<br>
	 * @return 字符的拼音
	 */
	public static String getCharacterPinyin(char c, HanyuPinyinOutputFormat outputFormat) {
		// Characters with several readings yield several strings and only the first is used. A
		// format exception is logged and null is returned, which makes getPinyin keep the raw
		// char.
		String[] pinyin = null;
		try {
			pinyin = PinyinHelper.toHanyuPinyinStringArray(c, outputFormat);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		if (pinyin == null) {
			return null;
		}

		return pinyin[0];
	}

}
