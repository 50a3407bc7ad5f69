/*
 * Shows the locally stored contacts as a list sorted by pinyin, with letter headers, a side bar
 * that jumps to a letter, and tiles that open group-chat and colleague lists. Each onResume may
 * send a getbuddyV3 request over the chat client, then reloads the list from the database through
 * getFriendList. getFriendList sorts listMyFriend and rebuilds pinyin_list before a new
 * MyFriendAdapter is installed. getbuddyV3Start parses a buddy reply into pairs, guolvContact
 * diffs it against the stored contacts, and AsycnTaskForBatchImContactN fetches user details,
 * inserts new rows and deletes stale ones. The adapter, item clicks and side bar all index
 * listMyFriend and pinyin_list by the same position.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatUser;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.BaseListAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.ImContactGroup;
import com.solvivo.zxchat.entity.QueryResult;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.service.SynchImService;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.MM_FriendList_SideBar_V2;
import com.solvivo.zxchat.widget.MenuHorizontalScrollView;
import com.solvivo.zxchat.widget.MyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Suppresses the lint check on locale-less toUpperCase() calls, which the sort and header code
 * make.
 */
@SuppressLint("DefaultLocale")
public class ChatCustomerListActivity extends BaseActivity {

	private Context mContext;
	private RelativeLayout rl_parent;
	private LinearLayout ll_menu, ll_jiugong, ll_jiugong2, ll_jiugong3;
	private RelativeLayout rl_function_icon_bg2;
	private TextView tv_nodata_search;
	private MyFriendAdapter myFriendAdapter;
	private ListView elv_haoyou_menu;

	/**
	 * Set only by initializeData; the first branch of onResume needs exactly three entries here
	 * and a true flag.
	 */
	private List<List<ImContact>> child;
	private int activeWindowId;
	private String currentAdapter;
	private Dialog dialog;
	private static final int MESSAGE_OK = 0;
	private View.OnClickListener onClickListener;
	private long _id = 1000000000;
	public static int onlineCount = 0;
	private TextView tv_divider2, tv_divider3;
	/**
	 * Number of contacts read by the last getFriendList call.
	 */
	private int sumCount = 0;
	private MM_FriendList_SideBar_V2 sideBarV2;
	// 滚动条滚动的位置
	private int scrollPos, scrollTop;
	/**
	 * Replaced by a new sorted list on each getFriendList. The adapter, item clicks and
	 * pinyin_list, which holds one 'A' to 'Z' or '#' initial per named contact, all use the same
	 * positions.
	 */
	private List<ImContact> listMyFriend = new ArrayList<ImContact>();
	// 联系人大写拼音列表
	private List<Character> pinyin_list = new ArrayList<Character>();
	private TextView midLetterTextView;
	/**
	 * One of two separate ImDbManager instances: this one handles groups and reads the contact
	 * list, while manager does the sync writes and deletions.
	 */
	private ImDbManager imDbManager;
	/**
	 * Looked up by AsycnTaskForBatchIm to turn a name from the delete list into a contact row.
	 */
	HashMap<String, ImContact> maps;
	private List<Long> _ids;
	private ImDbManager manager;

	/**
	 * Order matters: initView creates the adapter and side bar, and initData creates the database
	 * managers and the click listener. registerOnclickListener attaches that listener, so it must
	 * run last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_chat_customer_list);
		initView();
		initData();
		registerOnclickListener();
	}

	public void initView() {
		mContext = this;
		rl_parent = (RelativeLayout) findViewById(R.id.fl_parent);
		elv_haoyou_menu = (ListView) findViewById(R.id.elv_haoyou_menu);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll_jiugong = (LinearLayout) findViewById(R.id.ll_jiugong);
		ll_jiugong2 = (LinearLayout) findViewById(R.id.ll_jiugong_2);
		ll_jiugong3 = (LinearLayout) findViewById(R.id.ll_jiugong_3);
		rl_function_icon_bg2 = (RelativeLayout) findViewById(R.id.rl_function_icon_bg2);
		tv_nodata_search = (TextView) findViewById(R.id.tv_nodata_search);
		tv_divider2 = (TextView) findViewById(R.id.tv_divider2);
		tv_divider3 = (TextView) findViewById(R.id.tv_divider3);
		// 好友列表
		myFriendAdapter = new MyFriendAdapter<ImContact>(mContext, listMyFriend);

		midLetterTextView = (TextView) findViewById(R.id.tv_list_mid_letter);
		sideBarV2 = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBarV2);
		sideBarV2.setTextView(midLetterTextView);

	}

	public void initData() {
		_ids = new ArrayList<Long>();
		manager = new ImDbManager(this);
		imDbManager = new ImDbManager(mContext);
		// When any contact group exists, the two named groups are deleted if present; when none
		// exists, a default group with id "50" is created instead.
		if (null != imDbManager.getListContactGroup()
				&& imDbManager.getListContactGroup().size() != 0) {

			List<ImContactGroup> imContactGroups = imDbManager.getListContactGroup();
			if (null != imContactGroups && imContactGroups.size() != 0) {
				for (ImContactGroup item : imContactGroups) {
					if (StringUtils.equals(item.name, "临时客户")) {
						imDbManager.deleteContactGroup("临时客户");
					} else if (StringUtils.equals(item.name, "黑名单")) {
						imDbManager.deleteContactGroup("黑名单");
					}
				}
			}
		} else {
			imDbManager.insertContactGroup(new ImContactGroup("我的好友", "50"));
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A sixth of the screen width, e.g. 1080 px gives 180, stored in a static field that every
		// MenuHorizontalScrollView reads.
		MenuHorizontalScrollView.ENLARGE_WIDTH = dm.widthPixels / 6;

		View mImage = new View(this);
		mImage.setBackgroundColor(00000000);
		// ll_jiugong and rl_function_icon_bg2 both open QChatListActivity; ll_jiugong_2 and
		// ll_jiugong_3 both open TongshiListActivity, differing only in the fromWhere extra.
		onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_jiugong:// 群聊入口
					Intent intents = new Intent(ChatCustomerListActivity.this, QChatListActivity.class);
					startActivity(intents);
					UtilsLog.e("tt", "-----------群聊---------");
					break;
				case R.id.rl_function_icon_bg2:// 群聊
					Intent intent = new Intent(ChatCustomerListActivity.this, QChatListActivity.class);
					startActivity(intent);
					UtilsLog.e("tt", "-----------群聊---------");
					break;
				case R.id.ll_jiugong_3:
					Intent intent_mySS = new Intent(ChatCustomerListActivity.this, TongshiListActivity.class);
					intent_mySS.putExtra("fromWhere", "mySS");
					startActivity(intent_mySS);
					break;
				case R.id.ll_jiugong_2:// 同事
					Intent intent_tongshi = new Intent(ChatCustomerListActivity.this, TongshiListActivity.class);
					intent_tongshi.putExtra("fromWhere", "tongShi");
					startActivity(intent_tongshi);
					break;
				default:
					break;
				}

			}
		};

	}

	public void registerOnclickListener() {
		rl_function_icon_bg2.setOnClickListener(onClickListener);
		ll_jiugong.setOnClickListener(onClickListener);
		ll_jiugong2.setOnClickListener(onClickListener);
		ll_jiugong3.setOnClickListener(onClickListener);
		sideBarV2
				.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// Only the first char of the touched letter is used. getPositionForSection
						// gives the first row with that initial, or -1, in which case the list
						// stays where it is.
						int position = 0;
						// 获得该字母首次出现的位置
						position = myFriendAdapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							elv_haoyou_menu.setSelection(position);
						}
					}
				});
		elv_haoyou_menu.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollPos is taken only once scrolling stops, while scrollTop is read on every
				// state change from the top child, or 0 when the list has no children; onResume
				// passes both to setSelectionFromTop.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPos = elv_haoyou_menu.getFirstVisiblePosition();
				}
				View v = elv_haoyou_menu.getChildAt(0);
				scrollTop = (v == null) ? 0 : v.getTop();
			}
		});

		elv_haoyou_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes listMyFriend directly, which matches the rows because the adapter
				// set in initializeData wraps that same list object.
				ImContact imContact = listMyFriend.get(arg2);
				Intent intent = new Intent();
				intent.setClass(ChatCustomerListActivity.this, ChatUserDetailAgentActivity.class);

				intent.putExtra("agentName", imContact.imusername);
				intent.putExtra("onLine", imContact.online);
				intent.putExtra("form", imContact.name);
				intent.putExtra("group_name", imContact.contact_group_id);
				intent.putExtra("fromActivity", "联系人列表");
				UtilsLog.e("tt", "------------"+imContact.name);

				startActivity(intent);

			}
		});
	}

	/**
	 * Plain holder for a row label, a window id and optional right-button texts; each constructor
	 * leaves the fields it does not take at their defaults.
	 */
	class MyFriend {

		boolean ivMiddledown = false;
		String name, rightBtnText, right2BtnText;
		int windowId;

		public MyFriend(String name) {
			this.name = name;
		}

		public MyFriend(String name, int windowId) {
			this.name = name;
			this.windowId = windowId;
		}

		public MyFriend(String name, int windowId, String rightBtnText) {
			this.name = name;
			this.windowId = windowId;
			this.rightBtnText = rightBtnText;
		}

		public MyFriend(String name, int windowId, String rightBtnText,
				String right2BtnText, boolean ivMiddledown) {
			this.name = name;
			this.windowId = windowId;
			this.rightBtnText = rightBtnText;
			this.right2BtnText = right2BtnText;
			this.ivMiddledown = ivMiddledown;
		}

	}

	/**
	 * Binds ImContact rows and answers side-bar lookups from the activity's pinyin_list, so it
	 * relies on getFriendList having filled listMyFriend and pinyin_list together.
	 */
	class MyFriendAdapter<T> extends BaseListAdapter implements SectionIndexer {
		List<T> values;
		Context context;

		public MyFriendAdapter(Context context, List<T> values) {
			super(context, values);
			this.context = context;
			this.values = values;
		}

		/**
		 * Swaps in the new list and redraws; row headers come from the activity's pinyin_list
		 * field rather than from en_list.
		 */
		public void updateData(List<ImContact> lst, List<Character> en_list) {
			this.values = (List<T>) lst;
			notifyDataSetChanged();
		}

		@Override
		protected View getItemView(View convertView, int position) {

			// Every value is cast to ImContact, so the adapter works only with ImContact lists
			// whatever its type parameter.
			ImContact ic = (ImContact) values.get(position);
			// A missing nickname is computed once and written back onto the contact, so later
			// binds of the same object reuse it.
			if (StringUtils.isNullOrEmpty(ic.nickname)) {
				ic.nickname = Tools.getNickName(ic, context);
			}
			String online = ic.online;

			if ("1".equals(online)) {
			}
			String potrait = ic.potrait;
			if (StringUtils.isNullOrEmpty(potrait)) {
				potrait = ic.LogoUrl;
			}
			// Any error while inflating or binding is caught below and ignored, and the row is
			// returned as far as it was filled.
			try {
				ContactViewHolder contactViewHolder;
				// A recycled view is reused only when its tag is a ContactViewHolder; otherwise a
				// fresh row is inflated and its holder stored as the tag.
				if (convertView == null
						|| !ContactViewHolder.class.equals(convertView.getTag().getClass())) {
					contactViewHolder = new ContactViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.zxchat_haoyou_child_item, null);
					convertView.findViewById(R.id.ll_left_icon);
					contactViewHolder.tv_category_for_search = (TextView) convertView
							.findViewById(R.id.tv_category_for_search);
					contactViewHolder.v_division_line = convertView
							.findViewById(R.id.v_division_line);
					contactViewHolder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
					contactViewHolder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
					convertView.setTag(contactViewHolder);
				} else {
					contactViewHolder =(ContactViewHolder) convertView
							.getTag();
				}

				// A letter header shows on the first row and wherever the initial differs from the
				// row above. Example: initials [A, A, B] show headers on rows 0 and 2 only.
				if (position == 0) {
					contactViewHolder.tv_category_for_search.setVisibility(View.VISIBLE);
					contactViewHolder.tv_category_for_search.setText(""
							+ String.valueOf(pinyin_list.get(position)));
				} else {
					if (pinyin_list.get(position).equals(pinyin_list.get(position - 1))) {
						contactViewHolder.tv_category_for_search.setVisibility(View.GONE);
					} else {
						contactViewHolder.tv_category_for_search.setVisibility(View.VISIBLE);
						contactViewHolder.tv_category_for_search
								.setText("" + String.valueOf(pinyin_list.get(position)));
					}
				}
				// Display name prefers nickname, then SolvivoName, both passed through
				// StringUtils.deleteMH; with neither the text is cleared so a recycled row shows
				// no old name.
				if (!StringUtils.isNullOrEmpty(ic.nickname)) {
					contactViewHolder.tv_menu_child.setText(StringUtils
							.deleteMH(ic.nickname));
				} else if (!StringUtils.isNullOrEmpty(ic.SolvivoName)) {
					contactViewHolder.tv_menu_child.setText(StringUtils
							.deleteMH(ic.SolvivoName));
				} else {
					contactViewHolder.tv_menu_child.setText("");
				}
				// potrait already fell back to LogoUrl above, so the effective order is potrait,
				// LogoUrl, photourl, then the default avatar.
				if (!StringUtils.isNullOrEmpty(potrait)) {
					ImageUtils.setImage(potrait, R.drawable.zxchat_user_avater_default,contactViewHolder.iv_left_icon);
				} else if (!StringUtils.isNullOrEmpty(ic.photourl)) {
					ImageUtils.setImage(ic.photourl, R.drawable.zxchat_user_avater_default,contactViewHolder.iv_left_icon);
				} else if (!StringUtils.isNullOrEmpty(ic.LogoUrl)) {
					ImageUtils.setImage(ic.LogoUrl, R.drawable.zxchat_user_avater_default,contactViewHolder.iv_left_icon);
				} else {
					contactViewHolder.iv_left_icon.setImageDrawable(ChatCustomerListActivity.this.getResources().getDrawable(
							R.drawable.zxchat_user_avater_default));
				}
			} catch (Exception e) {
			}

			return convertView;
		}


		public class ViewHolder {
			public ImageView iv_left_icon;
			public TextView tv_title;
			public MyTextView tv_message;
			public TextView tv_time;
			public TextView tv_name;
			public TextView tv_new;
			public TextView tv_pic;
			public TextView tv_category_for_search;
			public TextView tv_ttt;
		}

		/**
		 * Caches one row's views so a recycled row skips findViewById; getItemView recognises it
		 * by its class.
		 */
		public class ContactViewHolder {
			ImageView iv_left_icon;
			TextView tv_menu_child;
			TextView tv_menu_child_msg;
			private View v_division_line;
			TextView tv_category_for_search;
		}

		/**
		 * Always 0; the side bar listener in this activity only calls getPositionForSection.
		 */
		@Override
		public int getSectionForPosition(int arg0) {
			return 0;
		}

		@Override
		public int getPositionForSection(int position) {
			// The section argument is a char code, and indexOf returns the first row with that
			// initial. Example: for pinyin_list [#, A, A, W], 'A' gives 1 and 'B' gives -1.
			char c = (char) position;
			return pinyin_list.contains(c) ? pinyin_list.indexOf(c) : -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

	}

	/**
	 * Pairs a text label with an int id.
	 */
	public class Founction {
		public Founction(String tv_name, int iv_id) {
			this.iv_id = iv_id;
			this.tv_name = tv_name;
		}

		public String tv_name;
		public int iv_id;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only after onStop, so onResume sees flag true on first start or after a
		// pause that did not reach onStop, and false after a stop.
		flag = false;
	}

	/**
	 * Starts true so that the first onResume can take its first branch.
	 */
	private boolean flag = true;

	public interface OnClickRightBtnListener {
		public void handlerRightBtn();
		public void handlerRightBtn2();
		public void handlerMiddle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			flag = true;
		} catch (RuntimeException e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// First branch rebuilds the adapter when child holds three entries and flag is true.
		// Otherwise the buddy list is requested from the server, unless a search adapter is
		// showing or SynchImService is already running.
		if (child != null && child.size() == 3 && flag) {
			tv_nodata_search.setVisibility(View.GONE);
			rl_parent.setVisibility(View.VISIBLE);
			ll_jiugong.setVisibility(View.VISIBLE);
			Utils.hideSoftKeyBoard(this);
			if (child != null && child.size() == 3) {
				myFriendAdapter = new MyFriendAdapter<ImContact>(mContext,
						listMyFriend);
				elv_haoyou_menu.setAdapter(myFriendAdapter);
			}
			currentAdapter = "myFriendAdapter";
		} else if (!"searchMyFriendAdapter".equals(currentAdapter)
				&& !Utils.isServiceRunning(mContext, SynchImService.class.getName())) {
			getUsernames();
		}
		// The list is always reloaded from the database first, and only then is the saved scroll
		// position applied, because setAdapter inside getFriendList resets it.
		getFriendList();
		elv_haoyou_menu.setSelectionFromTop(scrollPos, scrollTop);

	}

	/**
	 * 获取好友列表
	 */
	public void getFriendList() {
		// Reads every contact from the database, sorts them, rebuilds pinyin_list and installs a
		// fresh adapter. It does not wait for a server request sent from onResume; rows that
		// request writes appear on a later call.
		List<ImContact> lstOnline;
		List<List<ImContact>> childs = new ArrayList<List<ImContact>>();
		lstOnline = new ArrayList<ImContact>();
		List<ImContact> child = null;
		child = imDbManager.getListContact();
		sumCount = child.size();
		listMyFriend = new ArrayList<ImContact>(child);
		// Sorting must come before the MESSAGE_OK post and the adapter creation, since both read
		// listMyFriend and pinyin_list by position.
		sortGroupItem(listMyFriend);
		Message msgMessage = new Message();
		msgMessage.what = MESSAGE_OK;
		// The handler processes this after the current main-thread work returns, so updateData
		// reaches the adapter that initializeData installs below.
		myHandler.sendMessage(msgMessage);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		initializeData(childs);
	}

	/**
	 * Message code for a failed buddy-list load; it must differ from MESSAGE_OK, which is 0.
	 */
	public final int FAILURE_DATA = 251;
	/**
	 * Parsed record per name from the last buddy reply, filled by getbuddyV3Start and read by
	 * AsycnTaskForBatchImContactN.
	 */
	public HashMap<String, ImContact> pairs;

	/**
	 * 向服务器请求好友列表
	 */
	private void getUsernames() {

		// The request is a flat string map serialised by Tools.getJsonForMap and sent through the
		// static ZXChat_ChatService.client.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getbuddyV3");
		map.put("form",ChatInit.getImusername() );
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", "");
		map.put("agentname", ChatInit.getNickname());
		// A fresh random messagekey per request. Registering on the event bus before sending means
		// a quick reply cannot arrive before this activity is registered.
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			ChatManager.getInstance().geteBus()
					.register(this, "getbuddyV3", messagekey);
			// Any failure, such as a null client, is swallowed and the list stays as stored
			// locally.
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
	}

	/**
	 * Same diff as guolvContact: "add" keeps usernames missing from maps in their order, "delete"
	 * holds the maps keys absent from usernames, and matched keys are removed from the caller's
	 * map.
	 */
	private static HashMap<String, ArrayList<String>> guolv(
			List<String> usernames, HashMap<String, ImContact> maps) {
		ArrayList<String> arrayList = new ArrayList<String>();
		for (int i = 0; i < usernames.size(); i++) {
			arrayList.add(usernames.get(i));
		}
		int removed = 0;
		for (int j = 0; j < usernames.size(); j++) {
			String key = usernames.get(j);
			if (maps.get(key) == null) {
			} else {
				arrayList.remove(j - removed);
				removed++;
				maps.remove(usernames.get(j));
			}
		}
		ArrayList<String> arrayList2 = new ArrayList<String>();
		for (Map.Entry<String, ImContact> entry : maps.entrySet()) {
			arrayList2.add(String.valueOf(entry.getKey()));
		}
		HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
		hashMap.put("add", arrayList);
		hashMap.put("delete", arrayList2);
		return hashMap;
	}

	/**
	 * Each tab-separated record of chat.message is a comma list that starts with a name and a
	 * group id; the rest of the fields carry an optional remark and the online state.
	 */
	public void getbuddyV3Start(String str) {
		try {
			Chat chat = new Chat(str);
			List<String> list = new ArrayList<String>();
			pairs = new HashMap<String, ImContact>();
			String[] records = chat.message.split("\\t");
			UtilsLog.e("tt", "-----------" + chat.message);
			UtilsLog.e("tt", "-----------" + records[0]);
			for (int i = 0; i < records.length; i++) {
				String[] fields = records[i].split(",");
				// Records with an empty first field are skipped. A record with fewer than three
				// fields throws, and the outer catch drops the whole reply, so nothing is written.
				if (!StringUtils.isNullOrEmpty(fields[0])) {
					ImContact imContact = new ImContact();
					imContact.name = fields[0];
					imContact.contact_group_id = fields[1];
					// Four or more fields mean name, group, remark, online; three mean name,
					// group, online. An online value of "-1" is stored as "0". Example:
					// "u1,50,Bob,-1" gives remark Bob and online "0".
					if (fields.length >= 4) {
						if ("-1".equals(fields[3])) {
							imContact.online = "0";
						} else {
							imContact.online = fields[3];
						}
						imContact.RemarksName = fields[2];
					} else {
						if ("-1".equals(fields[2])) {
							imContact.online = "0";
						} else {
							imContact.online = fields[2];
						}
					}
					imContact.isdelete = "0";
					list.add(imContact.name);
					// A repeated name keeps only its last record in pairs but is added to list
					// once per record.
					pairs.put(imContact.name, imContact);
				}
			}
			HashMap<String, ImContact> maps = manager.getMapContent();
			// guolvContact removes every matched name from maps, so what is left there becomes the
			// delete list.
			HashMap<String, ArrayList<String>> hashMap = guolvContact(list, maps);
			AsycnTaskForBatchImContactN(hashMap);
		} catch (Exception e) {
			UtilsLog.e("tt",
					"SynchImService.getbuddyStart:----Exception----" + e);
			e.printStackTrace();
		}
	}


	/**
	 * Picks the toast text: the network-error string when there is no connection, otherwise a
	 * generic load-failure text, posted as FAILURE_DATA.
	 */
	public void getbuddyV3End(String str) {
		Message msg = Message.obtain();
		if (!Utils.isNetConn(mContext)) {
			msg.obj = mContext
					.getResources()
					.getString(
							R.string.zxchat_connect_net_abnormal);
		} else {
			msg.obj = "加载好友列表失败！";
		}
		msg.what = FAILURE_DATA;
		myHandler.sendMessage(msg);
	}

	/**
	 * Created while the activity is built, so it runs on the main thread. MESSAGE_OK refreshes the
	 * current adapter with listMyFriend, and FAILURE_DATA shows msg.obj as a toast.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_OK:
				myFriendAdapter.updateData(listMyFriend, pinyin_list);
				break;
			case FAILURE_DATA:
				Utils.showToast(mContext,(String) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Splits names into new and stale. Example: usernames [a,b,c] with maps {b,d} gives add [a,c]
	 * and delete [d], leaving maps holding only d. A name repeated in usernames and present in
	 * maps is matched once, so its second copy stays in add.
	 */
	private static HashMap<String, ArrayList<String>> guolvContact(
			List<String> usernames, HashMap<String, ImContact> maps) {
		ArrayList<String> arrayList = new ArrayList<String>();
		for (int i = 0; i < usernames.size(); i++) {
			arrayList.add(usernames.get(i));
		}
		int removed = 0;
		for (int j = 0; j < usernames.size(); j++) {
			String key = usernames.get(j);
			if (maps.get(key) == null) {
			} else {
				// Each earlier removal shifts later items one place left, and removed counts those
				// removals. Example: usernames [a,b,c] with only b in maps removes index 1-0=1, so
				// "add" is [a,c].
				arrayList.remove(j - removed);
				removed++;
				maps.remove(usernames.get(j));
			}
		}
		ArrayList<String> arrayList2 = new ArrayList<String>();
		for (Map.Entry<String, ImContact> entry : maps.entrySet()) {
			arrayList2.add(String.valueOf(entry.getKey()));
		}
		HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
		hashMap.put("add", arrayList);
		hashMap.put("delete", arrayList2);
		return hashMap;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a showing dialog here keeps it from outliving the activity's window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("switchId", activeWindowId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// When hosted inside a parent activity, Back goes to the parent and is reported as
		// handled, so this activity does not finish on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			getParent().onKeyDown(keyCode, event);
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Creating a new adapter and calling setAdapter puts the list back at its top, which is why
	 * onResume restores the scroll position afterwards.
	 */
	private void initializeData(List<List<ImContact>> child) {

		this.child = child;
		myFriendAdapter = new MyFriendAdapter<ImContact>(mContext, listMyFriend);
		elv_haoyou_menu.setAdapter(myFriendAdapter);
		currentAdapter = "myFriendAdapter";

	}

	/**
	 * Runs on the calling thread and performs the network fetch and database writes itself. Added
	 * names get detail rows, names the server did not describe get rows built from pairs alone,
	 * and names in the delete list are removed.
	 */
	public void AsycnTaskForBatchImContactN(
			HashMap<String, ArrayList<String>> params) {
		List<ImContact> list = null;
		UtilsLog.e("tt", params.get("add").size() + "-----------"
				+ params.get("delete").size());
		String usernames = "";
		// Names are joined with commas after StringUtils.deleteMH, e.g. two names give "n1,n2";
		// the add list itself is left unchanged for the matching below.
		for (int i = 0; i < params.get("add").size(); i++) {
			if (i == 0) {
				usernames = StringUtils.deleteMH(params.get("add")
						.get(i));
			} else {
				usernames = usernames
						+ ","
						+ StringUtils.deleteMH(params.get("add")
								.get(i));
			}
		}
		try {
			if (params.get("add").size() > 0) {
				ChatUsers chatUsers = ChatInterfaceManager
						.getMassUserInfo(usernames);
				ChatUser chatUser = null;
				QueryResult<ImContact> result = new QueryResult<ImContact>();
				ArrayList<ImContact> imContacts = new ArrayList<ImContact>();
				if (chatUsers != null && chatUsers.getData() != null
						&& chatUsers.getData().size() > 0) {
					// IsSuccess is copied only when users came back; the list is read only when
					// this value equals "1".
					result.result = chatUsers.IsSuccess;
					for (int i = 0; i < chatUsers.getData().size(); i++) {
						ImContact imContact = new ImContact();
						chatUser = chatUsers.getData().get(i);
						imContact.SolvivoId = chatUser.SolvivoId;
						imContact.SolvivoName = chatUser.SolvivoName;
						imContact.LogoUrl = chatUser.LogoUrl;
						imContact.CityName = chatUser.CityName;
						imContact.OrgName = chatUser.OrgName;
						imContact.Phone = chatUser.Phone;
						String nickname = chatUser.TrueName;
						imContact.TrueName = nickname;
						// Nickname prefers TrueName and falls back to SolvivoName.
						if (!StringUtils.isNullOrEmpty(nickname)) {
							imContact.nickname = nickname;
						} else {
							imContact.nickname = chatUser.SolvivoName;
						}
						imContact.Introduction = chatUser.Introduction;
						imContacts.add(imContact);
					}
				}
				result.setList(imContacts);
				UtilsLog.e("tt", "--------result-------"
						+ result.result);
				if (result != null && "1".equals(result.result)) {
					list = result.getList();
					// When some but not all names came back, each requested name with no matching
					// user is stored from its pairs record alone. Example: add [a, b, c] with
					// users a and c stores a placeholder row for b.
					if (list.size() > 0 && list.size() < params.get("add").size()) {
						ArrayList<String> add = params.get("add");
						for (int i = 0; i < add.size(); i++) {
							for (int j = 0; j < list.size(); j++) {
								if (add.get(i).equals(list.get(j).SolvivoName) || add.get(i).matches("(.*?):" + Pattern.quote(list.get(j).SolvivoName) + "$")) {
									break;
								}
								// Reached only after the last user also failed to match, since a
								// match breaks out first, so one placeholder is written per
								// unmatched name.
								if (j == list.size() - 1) {
									ImContact imContact = new ImContact();
									String usernameNotGetDetail = add
											.get(i);
									imContact.imusername = usernameNotGetDetail;
									imContact.name = pairs
											.get(usernameNotGetDetail).name;
									imContact.online = pairs
											.get(usernameNotGetDetail).online;
									imContact.isdelete = "1";
									imContact.contact_group_id = pairs
											.get(usernameNotGetDetail).contact_group_id;
									manager.insertContact(imContact);
								}
							}
						}
					}
					// Each returned user keeps its server fields, and the name, imusername, online
					// state and group are copied from every pairs entry that matches it.
					for (int i = 0; i < list.size(); i++) {
						String usernameGetDetail = list.get(i).SolvivoName;
						if (pairs != null && pairs.size() > 0) {
							Set<String> keySet = pairs.keySet();
							Iterator<String> iterator = keySet.iterator();
							while (iterator.hasNext()) {
								String key = iterator.next();
								try {
									// A pairs key matches a returned contact when it equals
									// SolvivoName or ends with ":" plus SolvivoName. The name is put
									// into a regex, so the inner catch keeps one bad key from
									// stopping the rest.
									if (key.matches("(.*?):" + Pattern.quote(usernameGetDetail)
											+ "$")
											|| key.equals(usernameGetDetail)) {
										ImContact imContact = list.get(i);
										imContact.name = pairs.get(key).name;
										imContact.imusername = pairs.get(key).name;
										imContact.online = pairs.get(key).online;
										imContact.contact_group_id = pairs
												.get(key).contact_group_id;
										imContact.isdelete = "1";
										manager.insertContact(imContact);
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
				// Reached with list null or empty, meaning no users came back or IsSuccess was not
				// "1"; every added name is then stored with just its parsed record.
				if (null == list || list.size() == 0) {
					ArrayList<String> add = params.get("add");
					for (int i = 0; i < add.size(); i++) {
						ImContact imContact = new ImContact();
						String usernameNotGetDetail = add.get(i);
						imContact.username = usernameNotGetDetail;
						imContact.imusername = usernameNotGetDetail;
						imContact.name = pairs.get(usernameNotGetDetail).name;
						imContact.online = pairs.get(usernameNotGetDetail).online;
						imContact.isdelete = "1";
						imContact.contact_group_id = pairs
								.get(usernameNotGetDetail).contact_group_id;
						manager.insertContact(imContact);
						manager.insertContact(imContact);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Deletions run in their own try, so a failure while adding does not stop stale names from
		// being removed.
		try {
			if (params.get("delete").size() > 0) {
				for (int i = 0; i < params.get("delete")
						.size(); i++) {
					manager.daleteContactByUserName(params.get("delete").get(i));
				}
			} else {
				if (list.size() > 0) {

				} else {

				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * doInBackground runs on a worker thread and deletes each delete-list entry through maps.
	 * onPostExecute runs on the main thread and reloads the list with getFriendList only when
	 * doInBackground returned true.
	 */
	public class AsycnTaskForBatchIm extends
			AsyncTask<HashMap<String, ArrayList<String>>, Void, Boolean> {
		List<ImContact> list = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(
				HashMap<String, ArrayList<String>>... params) {
			UtilsLog.e("tt", params[0].get("add").size() + "-----doInBackground------"
					+ params[0].get("delete").size());
			String usernames = "";

			for (int i = 0; i < params[0].get("add").size(); i++) {
				if (i == 0) {
					usernames = params[0].get("add").get(i);
				} else {
					usernames = usernames + "," + params[0].get("add").get(i);
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			// More than one name selects the plural message name with a "usernames" key, exactly
			// one the singular with "username", and none sets neither.
			if (params[0].get("add").size() > 1) {
				map.put("messagename", "GetAgentSimpleInfoListByUsernames");
				map.put("usernames", usernames);
			} else if (params[0].get("add").size() == 1) {
				map.put("messagename", "GetAgentSimpleInfoListByUsername");
				map.put("username", usernames);
			}
			map.put("city", ChatInit.getUserInfo().cityname);
			map.put("agentid", ChatInit.getUserInfo().soufunid);
			map.put("verifyCode", ChatInit.getUserInfo().verifycode);
			try {
				if (params[0].get("delete").size() > 0) {
					for (int i = 0; i < params[0]
							.get("delete").size(); i++) {
						imDbManager
								.daleteContact(maps.get(params[0]
										.get("delete").get(i)));
					}
					// True after the deletions; otherwise true only when list is non-empty, and
					// any exception yields false.
					return true;
				} else {
					if (list.size() > 0) {

						return true;
					}
				}
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				getFriendList();
			}
		}
	}
	/**
	 * Sorts the contacts in place and rebuilds pinyin_list to match; getFriendList calls it before
	 * creating any adapter.
	 */
	private void sortGroupItem(List<ImContact> list_member) {
		if (list_member != null) {
			Collections.sort(list_member, new Comparator<ImContact>() {

				@Override
				public int compare(ImContact lhs, ImContact rhs) {
					// The key is nickname plus name in pinyin, uppercased, so contacts with the
					// same nickname order by name. Keys starting with a digit sort before letters,
					// which puts their '#' header first.
					String nickname = StringUtils.deleteMH(lhs.nickname)
							+ StringUtils.deleteMH(lhs.name);
					String nickname2 = StringUtils.deleteMH(rhs.nickname)
							+ StringUtils.deleteMH(rhs.name);
					return (getPinyin(nickname).toUpperCase().compareTo(getPinyin(
							nickname2).toUpperCase()));
				}
			});
		}
		// pinyin_list is rebuilt in the sorted order; a contact with an empty name adds no entry,
		// so rows line up with listMyFriend only when every contact has a name.
		pinyin_list.clear();
		if (list_member != null) {
			Character initial;
			for (ImContact my_agent : list_member) {
				if (!StringUtils.isNullOrEmpty(my_agent.name)) {
					if (!StringUtils.isNullOrEmpty(my_agent.nickname)) {
						initial = getPinyin(
								StringUtils.deleteMH(my_agent.nickname)).toUpperCase()
								.charAt(0);
						// Initials outside A to Z become '#'. Example: nickname 王 gives pinyin
						// "wang" and 'W'; nickname "3rd" stays "3RD" and gives '#'.
						if ((initial <= 'Z') && (initial >= 'A')) {

						} else {
							initial = '#';
						}
						pinyin_list.add(initial);
					} else {
						initial = getPinyin(
								StringUtils.deleteMH(my_agent.name)).toUpperCase()
								.charAt(0);
						if ((initial <= 'Z') && (initial >= 'A')) {

						} else {
							initial = '#';
						}
						pinyin_list.add(initial);
					}
				}
			}
		}
	}

	/**
	 * Returns the uppercase first char of the trimmed text when it is an ASCII letter, and "#"
	 * otherwise, including for null or blank input. Example: " abc" gives "A" and "王" gives "#".
	 */
	private String getApla(String zh) {
		String apla = "#";
		if ((zh == null) || (zh.trim().length() == 0))
			return "#";
		char ch = zh.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]{1}");
		Matcher matcher = pattern.matcher("" + ch);
		if (matcher.find())
			apla = ("" + ch).toUpperCase();
		return apla;
	}

	/**
	 * 汉字转换位汉语拼音，英文字符不变
	 * 
	 * @param chinese
	 *            汉字
	 * @return 拼音
	 */
	public static String getPinyin(String chinese) {
		// Each char is converted on its own, so a word gets each character's first reading in
		// turn. Example: "王a1" gives "wanga1". A null argument throws NullPointerException at
		// toCharArray.
		StringBuilder pybf = new StringBuilder();
		char[] arr = chinese.toCharArray();
		// A new format per call; only the tone type is changed, so letters keep the library's
		// default lowercase.
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arr.length; i++) {
			String tempPinyin = null;
			tempPinyin = getCharacterPinyin(arr[i], defaultFormat);
			if (tempPinyin == null) {
				// 如果不存在对应的拼音, 记录原来的字符
				pybf.append(arr[i]);
			} else {
				pybf.append(tempPinyin);
			}
		}
		return pybf.toString();

	}

	/**
	 * 获取一个汉字的拼音，如果是多音字，仅仅获取第一个音
	 * 
	 * @param ch
	 *            汉字
	 * @param format
	 *            拼音输出格式：大小写、音标
	 * @return 返回一个汉字的第一个拼音，并且按照用户设置的格式输出
	 */
	public static String getCharacterPinyin(char ch,
			HanyuPinyinOutputFormat format) {
		String[] pinyins = null;
		try {
			// Returns null for a char with no Hanyu reading, such as a Latin letter or digit,
			// which getPinyin then copies unchanged.
			pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// A rejected format combination is printed and then treated like a char with no
			// reading.
			e.printStackTrace();
		}
		// return null，拼音库中没有这个汉字的读音
		if (pinyins == null)
			return null;
		// 这里仅仅获取第一个拼音
		return pinyins[0];
	}
}
