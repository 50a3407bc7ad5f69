/*
 * Runs the contact list page: a header of shortcut entries above a friend list sorted by pinyin,
 * with a letter side bar for jumping. firstLoadView sends a buddy-list request from a worker
 * thread. getbuddyV3Start compares the reply with the local contact table through guolvContact,
 * then AsycnTaskForBatchImContactN fetches and stores profiles for new names, deletes names the
 * server dropped, and starts getFriendList on another thread. getFriendList adds the logged-in
 * user, sorts, and posts MESSAGE_OK to myHandler, which rebuilds the adapter and restores the
 * saved scroll position. listMyFriend and pinyin_list are filled by the loader threads and read by
 * the adapter.
 */
package com.solvivo.zxchat.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatUser;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.activity.ChatAttentionFriendsListActivity;
import com.solvivo.zxchat.activity.ChatUserDetailAgentActivity;
import com.solvivo.zxchat.activity.QChatListActivity;
import com.solvivo.zxchat.activity.TongshiListActivity;
import com.solvivo.zxchat.adapter.MyFriendAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.ImContactGroup;
import com.solvivo.zxchat.entity.UserInfo;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.MM_FriendList_SideBar_V2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 通讯录页卡
 */
public class AddressListPager extends BasePager {

	/**
	 * What code for myHandler messages whose obj is a failure text to toast; getbuddyV3End posts
	 * it.
	 */
	public final int FAILURE_DATA = 251;
	/**
	 * Starts true and is cleared by firstLoadView once the first background load has been started.
	 */
	boolean flag = true;
	private TextView midLetterTextView;
	private MM_FriendList_SideBar_V2 sideBarV2;
	/**
	 * Contacts shown by the adapter; index i here is list row i+1 because of the header view.
	 */
	private List<ImContact> listMyFriend;
	/**
	 * Section letters rebuilt by sortGroupItem in sorted contact order, one per contact with a
	 * non-empty name, and handed to the adapter.
	 */
	private List<Character> pinyin_list;
	/**
	 * Contacts from the latest server reply keyed by name; a repeated name overwrites the earlier
	 * entry. AsycnTaskForBatchImContactN reads it to fill in name, group and attention on fetched
	 * profiles.
	 */
	public HashMap<String, ImContact> pairs;
	private LinearLayout ll_jiugong, ll_jiugong2, ll_jiugong3,
			ll_attention_addresslistpager;
	private ImDbManager imDbManager;
	private ListView elv_haoyou_menu;

	/**
	 * First visible row and pixel offset of the top child, saved while scrolling and reapplied by
	 * initializeData so a rebuilt adapter does not jump back to the top.
	 */
	private int scrollPos;
	private int scrollTop;

	private MyFriendAdapter myFriendAdapter;
	private LinearLayout ll_menu;

	private static final int MESSAGE_OK = 0;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            所属的Activity
	 */
	public AddressListPager(Activity context) {
		super(context);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the pager. It is
	 * assigned only after super(context) returns, so initView, initData and initListener run
	 * before it exists. Worker threads post here to reach the views on that thread.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_OK:
				// Builds a fresh adapter from the lists the loader has just sorted.
				initializeData();
				break;
			case FAILURE_DATA:
				Utils.showToast(context, (String) msg.obj);
				break;
			}
			super.handleMessage(msg);
		};
	};

	public void firstLoadView() {
		// The request sleeps and does network I/O, so it runs off the calling thread.
		new Thread() {
			@Override
			public void run() {
				getUsernames();
			}
		}.start();
		flag = false;
	}

	/**
	 * Runs on a worker thread. It loops over the original table list while removing from the copy,
	 * so indexes into child stay valid. A contact with an empty nickname is deleted from both the
	 * table and the shown list.
	 */
	public void getFriendList() {
		List<ImContact> child = imDbManager.getListContact();
		listMyFriend = new ArrayList<ImContact>(child);
		for (int i = 0; i < child.size(); i++) {

			if (TextUtils.isEmpty(child.get(i).nickname)) {
				imDbManager.daleteContact(child.get(i).name);
				listMyFriend.remove(child.get(i));

			}
		}
		// Added after the empty-nickname filter, so the logged-in user is always listed, even when
		// agentname is empty.
		ImContact imMe = getMySelfContact();
		listMyFriend.add(imMe);
		this.sortGroupItem(listMyFriend);
		// Hands off to myHandler because the ListView must be updated on its own thread.
		Message msgMessage = new Message();
		msgMessage.what = MESSAGE_OK;
		myHandler.sendMessage(msgMessage);
	}

	/**
	 * 获得自己的联系人对象
	 * 
	 * @return 当前登录用户对应的联系人
	 */
	public ImContact getMySelfContact() {
		// 获取登录用户信息
		ImContact imContact = new ImContact();
		UserInfo user = ChatInit.getUserInfo();
		imContact.nickname = user.agentname;
		// Uses the same prefix:user form that the profile matching in AsycnTaskForBatchImContactN
		// accepts, e.g. username "li" gives "oa:li".
		imContact.imusername = "oa:" + user.username;
		imContact.SolvivoId = user.username;
		imContact.SolvivoName = user.username;
		imContact.LogoUrl = user.photourl;
		imContact.CityName = user.cityname;
		imContact.OrgName = user.companyname;
		imContact.Phone = user.mobilecode;
		imContact.TrueName = user.agentname;
		imContact.name = "oa:" + user.username;
		imContact.online = "0";
		imContact.contact_group_id = "我的好友";
		String str = user.toString();
		UtilsLog.d("TTTTTTTTT", str);

		return imContact;
	}

	/**
	 * 给ListView设置数据
	 */
	private void initializeData() {
		// A new adapter is created on every reload. The side bar listener reads this field and
		// does nothing while it is still null.
		myFriendAdapter = new MyFriendAdapter(context, listMyFriend, pinyin_list);
		elv_haoyou_menu.setAdapter(myFriendAdapter);
		// Restores both the row and its pixel offset saved by onScrollStateChanged.
		elv_haoyou_menu.setSelectionFromTop(scrollPos, scrollTop);
	}

	private void getUsernames() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getbuddyV3");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", "");
		map.put("agentname", ChatInit.getNickname());
		// A fresh key for each request ties the reply to this registration.
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			// Registration comes before send, so the listener is in place when a reply with this
			// messagekey arrives. Any failure here is swallowed and not retried.
			ChatManager.getInstance().geteBus()
					.register(this, "getbuddyV3", messagekey);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
	}

	public View initView() {
		pinyin_list = new ArrayList<Character>();
		view = View.inflate(context, R.layout.zxchat_chat_customer_list, null);
		View viewHeader = View.inflate(context,
				R.layout.zxchat_chat_customer_list_header, null);
		elv_haoyou_menu = (ListView) view.findViewById(R.id.elv_haoyou_menu);
		// The header takes list position 0, which is why item clicks subtract one.
		elv_haoyou_menu.addHeaderView(viewHeader);
		ll_jiugong = (LinearLayout) view.findViewById(R.id.ll_jiugong);
		ll_jiugong2 = (LinearLayout) view.findViewById(R.id.ll_jiugong_2);// 同事圈
		ll_jiugong3 = (LinearLayout) view.findViewById(R.id.ll_jiugong_3);
		ll_attention_addresslistpager = (LinearLayout) view
				.findViewById(R.id.ll_attention_addresslistpager);
		ll_attention_addresslistpager.setVisibility(View.VISIBLE);
		TextView tv_attention = (TextView) view.findViewById(R.id.tv_attention);
		tv_attention.setVisibility(View.VISIBLE);
		midLetterTextView = (TextView) view.findViewById(R.id.tv_list_mid_letter);
		sideBarV2 = (MM_FriendList_SideBar_V2) view.findViewById(R.id.sideBarV2);
		sideBarV2.setTextView(midLetterTextView);

		return view;
	}

	public void initData() {
		imDbManager = new ImDbManager(context);
		// An empty or missing group table gets the default "我的好友" group, the same group
		// getMySelfContact uses. Otherwise the groups named "临时客户" and "黑名单" are dropped.
		if (imDbManager.getListContactGroup() == null
				|| imDbManager.getListContactGroup().size() == 0) {
			imDbManager.insertContactGroup(new ImContactGroup("我的好友", "50"));
		} else {
			List<ImContactGroup> imContactGroups = imDbManager
					.getListContactGroup();
			if (imContactGroups != null && imContactGroups.size() != 0) {
				// Deletes go to the table while the loop walks the list already read, so they do
				// not disturb the iteration.
				for (ImContactGroup item : imContactGroups) {
					if (StringUtils.equals(item.name, "临时客户")) {
						imDbManager.deleteContactGroup("临时客户");
					} else if (StringUtils.equals(item.name, "黑名单")) {
						imDbManager.deleteContactGroup("黑名单");
					}
				}

			}
		}

	}

	/**
	 * 监听
	 */
	protected void initListener() {
		ll_jiugong.setOnClickListener(this);// 九宫格监听
		ll_jiugong2.setOnClickListener(this);
		ll_jiugong3.setOnClickListener(this);
		ll_attention_addresslistpager.setOnClickListener(this);
		elv_haoyou_menu.setOnScrollListener(this);
		sideBarV2
				.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {

						// The adapter exists only after the first reload, so touches before then
						// are ignored.
						if (myFriendAdapter == null) {
							return;
						}
						// Only the first character of the touched string is used. -1 means no
						// contact has that letter, and the list stays where it is.
						int position = myFriendAdapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							elv_haoyou_menu.setSelection(position);

						}
					}
				});
		elv_haoyou_menu
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Row 0 is the header added in initView; row n maps to listMyFriend index
						// n-1.
						if (arg2 != 0) {
							ImContact imContact = listMyFriend.get(arg2 - 1);
							Intent intent = new Intent();
							intent.setClass(context,
									ChatUserDetailAgentActivity.class);

							intent.putExtra("agentName", imContact.imusername);
							intent.putExtra("onLine", imContact.online);
							intent.putExtra("form", imContact.name);
							intent.putExtra("group_name",
									imContact.contact_group_id);
							intent.putExtra("fromActivity", "联系人列表");
							UtilsLog.e("tt", "------------" + imContact.name);
							context.startActivity(intent);
						}

					}
				});

	}

	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.ll_jiugong:
			Intent intents = new Intent(context, QChatListActivity.class);
			context.startActivity(intents);
			UtilsLog.e("tt", "-----------群聊---------");
			break;
		// ll_jiugong_2 and ll_jiugong_3 open the same activity and differ only in the fromWhere
		// extra.
		case R.id.ll_jiugong_3:

			Intent intent_mySS = new Intent(context, TongshiListActivity.class);
			intent_mySS.putExtra("fromWhere", "mySS");
			context.startActivity(intent_mySS);
			break;
		case R.id.ll_jiugong_2:
			Intent intent_tongshi = new Intent(context,
					TongshiListActivity.class);
			intent_tongshi.putExtra("fromWhere", "tongShi");
			context.startActivity(intent_tongshi);
			break;
		case R.id.ll_attention_addresslistpager:
			Intent intent = new Intent(context,
					ChatAttentionFriendsListActivity.class);
			context.startActivity(intent);
			break;

		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The saved row changes only once the list has settled, while the top offset is refreshed
		// on every state change.
		if (scrollState == SCROLL_STATE_IDLE) {
			scrollPos = elv_haoyou_menu.getFirstVisiblePosition();
		}

		View v = elv_haoyou_menu.getChildAt(0);
		// getChildAt(0) is null when the list has no rows, so the offset falls back to 0.
		scrollTop = (v == null) ? 0 : v.getTop();
	}

	/**
	 * 对注册的方法进行响应
	 * 
	 * @param content
	 *            服务器返回的内容
	 */
	public void getbuddyV3Start(String content) {
		UtilsLog.e("address","getbuddyV2Start----------------------------");
		try {

			// Runs on whichever thread delivers the reply, and the profile request and database
			// writes run there too. The message holds tab-separated records of comma-separated
			// fields name,group,unused,attention; e.g. "oa:li,我的好友,x,1" gives name "oa:li", group
			// "我的好友" and attention "1".
			Chat chat = new Chat(content);
			List<String> list = new ArrayList<String>();
			pairs = new HashMap<String, ImContact>();

			// 1.先取出数据库中buddy表中所有的username形成hashMap
			// 2.取出本次服务器返回的数据组成一个username列表
			// 3.用当前表buddy中数据全局比对列表username,若有或多或少，则入库或从差异表中剔除并从map去掉
			// 4.循环map中剩余数据，删除数据库中的用户。

			// 2.取出本次服务器返回的数据组成一个username列表
			String[] items = chat.message.split("\\t");
			UtilsLog.e("tt", "-----------"+chat.message);
			UtilsLog.e("tt", "-----------"+items[0]);
			for (int i = 0; i < items.length; i++) {
				// A record with an empty first field is skipped. A non-empty record with fewer
				// than four fields throws out of bounds, and the outer catch logs it, ending the
				// sync before anything is written.
				String[] fields = items[i].split(",");
				if (!StringUtils.isNullOrEmpty(fields[0])) {
					ImContact imContact = new ImContact();
					imContact.name = fields[0];
					imContact.contact_group_id = fields[1];
					imContact.attention = fields[3];
					imContact.isdelete = "0";
					list.add(imContact.name);
					pairs.put(imContact.name, imContact);
				}

			}
			// Existing rows keyed by contact name; guolvContact removes matched entries from this
			// map.
			HashMap<String, ImContact> maps = imDbManager.getMapContent();
			// 3.用当前表buddy中数据全局比对列表username,若有或多或少，则入库或从差异表中剔除并从map去掉
			HashMap<String, ArrayList<String>> hashMap = guolvContact(list, maps);
			// 4.循环map中剩余数据，删除数据库中的用户。

			AsycnTaskForBatchImContactN(hashMap);

		} catch (Exception e) {
			UtilsLog.e("tt",
					"SynchImService.getbuddyStart:----Exception----" + e);
			e.printStackTrace();
		}

	}

	/**
	 * Splits the server names into those missing from maps (add) and map keys absent from the
	 * server list (delete), and removes matched keys from the caller's map. z counts removals so
	 * that j - z still points at usernames[j] inside the shrinking copy: for [a,b,c] with a and c
	 * stored, j=0 removes index 0 and j=2 removes index 1, leaving add=[b]. A repeated name is
	 * matched only once, because the first match takes it out of maps, so its second copy stays in
	 * add.
	 */
	private static HashMap<String, ArrayList<String>> guolvContact(
			List<String> usernames, HashMap<String, ImContact> maps) {
		ArrayList<String> addNames = new ArrayList<String>();
		for (int i = 0; i < usernames.size(); i++) {
			addNames.add(usernames.get(i));
		}
		int z = 0;
		for (int j = 0; j < usernames.size(); j++) {
			String key = usernames.get(j);
			if (!(maps.get(key) == null)) {
				addNames.remove(j - z);
				z++;
				maps.remove(usernames.get(j));
			}
		}

		// 获取map中没user比较的值
		ArrayList<String> deleteNames = new ArrayList<String>();
		Set<Map.Entry<String, ImContact>> ss = maps.entrySet();
		Iterator<Map.Entry<String, ImContact>> iterator = ss.iterator();
		Map.Entry<String, ImContact> entry;
		while (iterator.hasNext()) {
			entry = iterator.next();
			deleteNames.add(String.valueOf(entry.getKey()));
		}

		HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
		hashMap.put("add", addNames);
		hashMap.put("delete", deleteNames);
		return hashMap;

	}

	/**
	 * Runs synchronously except for the final reload thread. The order is: fetch and store
	 * profiles for added names, delete dropped names, then reload. A failure in the first step
	 * still lets the deletes and the reload run.
	 */
	public void AsycnTaskForBatchImContactN(
			HashMap<String, ArrayList<String>> hashMap) {
		UtilsLog.e("tt", hashMap.get("add").size()+"-----------"+hashMap.get("delete").size());
		String usernamesString = "";
		int i;
		// Joins the cleaned names with commas, e.g. [a, b] gives "a,b". An empty add list leaves
		// the string empty and skips the profile request.
		for (i = 0; i < hashMap.get("add").size(); i++) {
			
			if (i == 0) {
				usernamesString = StringUtils.deleteMH(hashMap.get("add").get(i));
			} else {
				usernamesString += ","
						+ StringUtils.deleteMH(hashMap.get("add").get(i));
			}
		}
		try {
			List<ImContact> list;
			if(hashMap.get("add").size() > 0){
				ChatUsers chatUsers = ChatInterfaceManager
						.getMassUserInfo(usernamesString);
				list = new ArrayList<ImContact>();
				if (chatUsers != null && chatUsers.getData() != null && chatUsers.getData().size() > 0) {
					for (i = 0; i < chatUsers.getData().size(); i++) {
						ImContact imContact;
						imContact = new ImContact();
						ChatUser user = chatUsers.getData().get(i);
						imContact.SolvivoId = user.SolvivoId;
						imContact.SolvivoName = user.SolvivoName;
						imContact.LogoUrl = user.LogoUrl;
						imContact.CityName = user.CityName;
						imContact.OrgName = user.OrgName;
						imContact.Phone = user.Phone;
						imContact.TrueName = user.TrueName;
						if (!StringUtils.isNullOrEmpty(imContact.TrueName)) {
							imContact.nickname = imContact.TrueName;
						} else {
							// The nickname falls back to SolvivoName. If both names are empty,
							// getFriendList deletes the contact on reload.
							imContact.nickname = user.SolvivoName;
						}
						imContact.Introduction = user.Introduction;
						list.add(imContact);
					}
				}
				// 判断返回的soufun用户的请求是否成功
				if (chatUsers != null && "1".equals(chatUsers.IsSuccess)
						&& list != null) {
					// Reached only when the profile response reports IsSuccess "1"; otherwise the
					// converted profiles are discarded.
					for (i = 0; i < list.size(); i++) {
						// 把动态的数据和本地数据库的数据要重新组合
						String usernameGetDetail = list.get(i).SolvivoName;
						if (pairs != null && pairs.size() > 0) {
							Set<String> stString = pairs.keySet();
							for (String key : stString) {
								try {
									// A pairs key matches when it equals SolvivoName or is any
									// prefix, a colon, then exactly that name. Pattern.quote keeps
									// regex characters in the name literal, e.g. key "oa:li"
									// matches "li" but "oa:lin" does not.
									if (key.matches("(.*?):"
											+ Pattern.quote(usernameGetDetail) + "$")
											|| key.equals(usernameGetDetail)) {
										ImContact imContact = list.get(i);
										// Name, group and attention come from the server buddy
										// record and the profile fields from the batch lookup.
										// Each row inserted here has isdelete "1", while parsed
										// records start with "0".
										imContact.name = pairs.get(key).name;//直接添加
										imContact.imusername = pairs.get(key).name;
										imContact.online = pairs.get(key).online;
										imContact.contact_group_id = pairs.get(key).contact_group_id;
										imContact.isdelete = "1";
										imContact.attention = pairs.get(key).attention;
										imDbManager.insertContact(imContact);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 更新数据库
		try {
			// Each name the server no longer returned is removed from the local table.
			if(hashMap.get("delete").size() > 0){
				for (i = 0; i < hashMap.get("delete").size(); i++) {
					imDbManager.daleteContactByUserName(hashMap.get("delete").get(i));
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取本地数据库
		new Thread() {
			@Override
			public void run() {

				UtilsLog.e("address","------getLocalData---------");
				AddressListPager.this.getFriendList();
			}
		}.start();

	}

	/**
	 * 对注册的方法进行响应
	 * 
	 * @param content
	 *            服务器返回的内容
	 */
	public void getbuddyV3End(String content) {
		UtilsLog.e("address","getbuddyV2End----------------------------");
		// Chooses the toast text by network state and posts it as FAILURE_DATA, so myHandler shows
		// it on its own thread.
		Message msg = Message.obtain();
		if (!Utils.isNetConn(this.context)) {
			msg.obj = context.getResources().getString(
					R.string.zxchat_connect_net_abnormal);
		} else {
			msg.obj = "加载好友列表失败！";
		}
		msg.what = FAILURE_DATA;
		myHandler.sendMessage(msg);
	}

	/**
	 * Sorts in place by the upper-case pinyin of the cleaned nickname plus name, recomputing the
	 * pinyin on every comparison, then rebuilds pinyin_list in the same order.
	 */
	private void sortGroupItem(List<ImContact> list_member) {
		if (list_member != null) {
			Collections.sort(list_member, new Comparator<ImContact>() {
				@Override
				public int compare(ImContact lhs, ImContact rhs) {
					String nameLeft = StringUtils.deleteMH(lhs.nickname)
							+ StringUtils.deleteMH(lhs.name);// 过滤一些特殊符号
					String nameRight = StringUtils.deleteMH(rhs.nickname)
							+ StringUtils.deleteMH(rhs.name);// 过滤一些特殊符号
					return getPinyin(nameLeft).toUpperCase().compareTo(
							getPinyin(nameRight).toUpperCase());
				}
			});
		}
		pinyin_list.clear();
		if (list_member != null) {
			for (ImContact member : list_member) {
				// A member with an empty name adds no letter, so pinyin_list lines up with the
				// contact list index for index only while every name is non-empty.
				if (!StringUtils.isNullOrEmpty(member.name)) {
					if (!StringUtils.isNullOrEmpty(member.nickname)) {
						// Takes the first letter of the nickname's pinyin, e.g. "张三" gives
						// "ZHANGSAN" and then 'Z'. A digit, symbol or any other start outside A–Z
						// becomes '#'.
						Character sectionLetter = getPinyin(
								StringUtils.deleteMH(member.nickname))
								.toUpperCase().charAt(0);
						if (sectionLetter > 'Z' || sectionLetter < 'A') {
							sectionLetter = '#';
						}
						pinyin_list.add(sectionLetter);
					} else {
						// With no nickname, the letter comes from the name under the same '#'
						// rule.
						Character sectionLetter = getPinyin(
								StringUtils.deleteMH(member.name)).toUpperCase()
								.charAt(0);
						if (sectionLetter > 'Z' || sectionLetter < 'A') {
							sectionLetter = '#';
						}
						pinyin_list.add(sectionLetter);
					}
				}
			}
		}

	}

	/**
	 * 输入:汉字 返回:拼音
	 */
	public static String getPinyin(String chinese) {
		// Turns each Chinese character into its first toneless reading and keeps any other
		// character as it is, e.g. "A张" gives "Azhang". A null argument throws
		// NullPointerException at toCharArray.
		StringBuilder pybf = new StringBuilder();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arr.length; i++) {
			String tempPinyin = getCharacterPinyin(arr[i], defaultFormat);
			if (tempPinyin == null) {
				pybf.append(arr[i]);
			} else {
				pybf.append(tempPinyin);
			}
		}
		return pybf.toString();
	}

	/**
	 * 输入:字符 返回:拼音
	 */
	public static String getCharacterPinyin(char str,
			HanyuPinyinOutputFormat outputFormat) {
		// 取该字符的第一个拼音读法,非汉字返回null
		String[] pinyinArray = null;
		try {
			// For a character with several readings only the first is kept. pinyin4j returns null
			// for characters it has no reading for, and a format error also ends in null, so
			// getPinyin keeps the original character.
			pinyinArray = PinyinHelper.toHanyuPinyinStringArray(str,
					outputFormat);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		if (pinyinArray == null) {
			return null;
		}
		return pinyinArray[0];
	}
}
