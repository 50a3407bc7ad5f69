/*
 * Shows the contacts the user specially follows, sorted by pinyin with a letter side bar. A long
 * press cancels following over the chat service, and when the screen is opened to forward content,
 * tapping a contact sends a text, file, image or location message to that contact. initData reads
 * the intent extras and starts getAttentionList, which loads contacts on a pool thread and posts
 * them to myHandler on the main thread. There the list is sorted and shown. A cancel request is
 * matched to its reply by a random message key, and the reply is routed back through myHandler.
 * attentionList, the parallel pinyin_list and listSelect are changed only inside myHandler, apart
 * from listSelect edits made from the dialog and the request code.
 */
package com.solvivo.zxchat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.ChatAttentionListAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.MM_FriendList_SideBar_V2;
import com.solvivo.zxchat.widget.MyToastCustom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 特别关注好友列表
 */
public class ChatAttentionFriendsListActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	private ListView lv_attention;
	/**
	 * Names of the followed contacts. It is rebuilt from every loaded list, and a name is removed
	 * when a cancel request is made and added back if sending that request throws. It is handed to
	 * the add screen.
	 */
	private ArrayList<String> listSelect;
	private RelativeLayout rl_nodata;
	private TextView tv_nodata;
	/**
	 * Scroll state saved by the scroll listener and restored with setSelectionFromTop after each
	 * reload, so reloading the list keeps the user's place.
	 */
	private int scrollPos;
	private int scrollTop;
	private MyToastCustom toastCustom;
	/**
	 * The only manager used to clear a contact's attention flag once a cancel succeeds.
	 */
	private ImDbManager db;
	private ChatDbManager chatManager;
	private static final int ATTENTION_FAIL_CANCLE = 1;
	private static final int ATTENTION_SUCCESS_CANCLE = 2;
	private MM_FriendList_SideBar_V2 sideBar;
	private TextView midLetterTextView;
	private ChatAttentionListAdapter attentionListAdapter;
	private ImDbManager imDbManager;
	/**
	 * These strings come from intent extras read in initData and decide what onItemClick and the
	 * send methods do. Any of them may be null.
	 */
	private String mCommand;
	private String mLatlng;
	private String recordMessage;
	private String msgContent;
	private String imgPath;
	private String transmitMessage;
	private String fromZhuanfa;
	private String transmitMsgContent;
	private String flagCard;
	private String currentDia;
	private TextView tv_header_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content is set, so it comes ahead of setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.zxchat_activity_attention_friends);
		setLeft("");
		setRight1Drawable(R.drawable.zxchat_add_tab);
		initView();
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		Drawable d = getResources().getDrawable(R.drawable.zxchat_back_small);
		// Shifts the back icon 20 px to the right of the view's left edge, and the view is widened
		// to 110 px to leave room for it.
		d.setBounds(20, 0, 20 + d.getMinimumWidth(), d.getMinimumHeight());
		tv_header_left.setWidth(110);
		tv_header_left.setCompoundDrawables(d, null, null, null);
		// initData queues the first load, but its result is handled by myHandler only after
		// onCreate returns. The listeners registered next are therefore in place before the list
		// is filled.
		initData();
		registerListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// After shutdown, getAttentionList's isShutdown check stops new loads. A task that is
		// already running can still post to myHandler.
		newFixedThreadPool.shutdown();
		super.onDestroy();
	}

	protected static final int MESSAGE_OK = 0;
	/**
	 * Kept apart from the attention message codes, so handleMessage does not run an attention
	 * case for this message.
	 */
	public static final int C_SEND_FAIL = 3;
	/**
	 * Created in a field initializer, so it binds to the thread that builds the activity, the main
	 * thread, and every list and view change below runs there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_OK:
				// MESSAGE_OK carries a freshly loaded contact list that replaces the current one,
				// with listSelect rebuilt from its names.
				attentionList = (List<ImContact>) msg.obj;
				listSelect.clear();
				for (int i = 0; i < attentionList.size(); i++) {
					listSelect.add(attentionList.get(i).name);
				}
				// Sorting has to happen before the adapter is built, because pinyin_list holds one
				// initial per contact in the sorted order the adapter receives.
				sortAndGetspellItem(attentionList);
				if (attentionList != null && attentionList.size() > 0) {
					lv_attention.setVisibility(View.VISIBLE);
					rl_nodata.setVisibility(View.GONE);
					attentionListAdapter = new ChatAttentionListAdapter(
							mContext, attentionList, pinyin_list);
					lv_attention.setAdapter(attentionListAdapter);
					lv_attention.setSelectionFromTop(scrollPos, scrollTop);
				} else {
					lv_attention.setVisibility(View.GONE);
					rl_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText("暂时没有特别关注的好友");
				}
				// The title shows the count, for example 3 contacts give the title string followed
				// by "(3人)".
				setTitle(getResources().getString(
						R.string.popup_detail_attention)
						+ "(" + attentionList.size() + "人)");
				break;
			case ATTENTION_FAIL_CANCLE:
				// 关注失败
				Utils.toast(ChatAttentionFriendsListActivity.this, getResources()
						.getString(R.string.popup_detail_attention_fail));
				break;
			case ATTENTION_SUCCESS_CANCLE:
				// 取消关注，更新集合
				toastCustom
						.ToastShow(
								ChatAttentionFriendsListActivity.this,
								getResources()
										.getString(
												R.string.popup_detail_attention_cancle),
								false);
				// deltagbuddyStart sends this case only when the reply's msgContent is non-empty.
				// That field holds the contact name, which keys both the database update and the
				// list removal.
				Chat chatCan = (Chat) msg.obj;
				db.updateContactAttentionInfo("0", chatCan.msgContent);
				// Removes the contact named in the reply, the same name used for the database
				// update above.
				for (int i = attentionList.size() - 1; i >= 0; i--) {
					if (chatCan.msgContent.equals(attentionList.get(i).name))
						attentionList.remove(i);
				}
				if (attentionList.size() == 0) {
					rl_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText("暂时没有特别关注的好友");
				}
				// 重新排序
				sortAndGetspellItem(attentionList);
				attentionListAdapter.notifyDataSetChanged();
				setTitle(getResources().getString(
						R.string.popup_detail_attention)
						+ "("
						+ attentionList.size() + "人)");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	private ImContact imContact;

	private void initView() {
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
		lv_attention = (ListView) findViewById(R.id.lv_attention);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.attention_sideBar);
		midLetterTextView = (TextView) findViewById(R.id.tv_list_mid_letter);
		sideBar.setTextView(midLetterTextView);
	}

	private void initData() {
		if (chatManager == null)
			chatManager = new ChatDbManager(this);
		if (imDbManager == null)
			imDbManager = new ImDbManager(mContext);
		mCommand = getIntent().getStringExtra("command");
		recordMessage = getIntent().getStringExtra("chatrecord");
		mLatlng = getIntent().getStringExtra("latlng");
		getIntent().getStringExtra("fromWhere");
		fromZhuanfa = getIntent().getStringExtra("fromZhuanfa");

		imgPath = getIntent().getStringExtra("imgPath");
		msgContent = getIntent().getStringExtra("msgContent");
		transmitMessage = getIntent().getStringExtra("transmitMessage");
		transmitMsgContent = getIntent().getStringExtra("transmitMsgContent");
		toastCustom = MyToastCustom.createToastConfig();
		listSelect = new ArrayList<String>();
		db = new ImDbManager(this);
		pinyin_list = new ArrayList<Character>();
		// The pool and dbManager must exist before getAttentionList runs. currentDia is read just
		// before that call because the worker thread reads it to filter the list.
		newFixedThreadPool = Executors.newFixedThreadPool(5);
		// 获取关注列表
		dbManager = new ImDbManager(this);
		currentDia = getIntent().getStringExtra("currentDia");
		getAttentionList();
		flagCard = getIntent().getStringExtra("flagCard");
	}

	private void registerListeners() {
		// 注册导航事件
		sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						if (attentionListAdapter != null) {
							// Looks up the list position of the first contact under the touched
							// letter. -1 means no contact has that initial, and the list is left
							// where it is.
							int position = attentionListAdapter
									.getPositionForSection(s.charAt(0));
							if (position != -1) {
								lv_attention.setSelection(position);
							}
						}
					}
				});
		lv_attention.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is SCROLL_STATE_IDLE, so the first visible position is saved only when
				// scrolling stops. The top offset of child 0 is saved on every state change. It is
				// negative when that row is partly scrolled off, for example -30 when 30 px are
				// hidden.
				if (scrollState == 0)
					scrollPos = lv_attention.getFirstVisiblePosition();
				View v = lv_attention.getChildAt(0);
				scrollTop = (v == null) ? 0 : v.getTop();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		lv_attention.setOnItemLongClickListener(this);
		lv_attention.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void handleHeaderEventRight1(View view) {
		// 新增
		Intent intent = new Intent(this, ChatAttentionMembersAddActivity.class);
		intent.putStringArrayListExtra("listSelect", listSelect);
		startActivityForResult(intent, 0);
	}
	private ImDbManager dbManager;
	private void getAttentionList() {
		// Executing on a shut-down ExecutorService throws RejectedExecutionException. This check
		// turns a late reload, for example one queued from onActivityResult, into a no-op.
		if (newFixedThreadPool.isShutdown())
			return;
		newFixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				// Runs on a pool thread, so the database read stays off the main thread.
				List<ImContact> list = dbManager.getAttentionListContact();
				// 过滤掉当前会话的联系人
				if (!StringUtils.isNullOrEmpty(currentDia)) {
					for (int i = 0; i < list.size(); i++) {
						if (currentDia.equals(list.get(i).name)) {
							// The i-- re-checks the index after removal. Removing index 1 of [A,
							// X, B] shifts B into index 1, and without the decrement B would be
							// skipped.
							list.remove(i--);
						}
					}
				}
				Message msgMessage = new Message();
				msgMessage.what = MESSAGE_OK;
				msgMessage.obj = list;
				myHandler.sendMessage(msgMessage);
			}
		});
	}

	/**
	 * One initial per contact, in the same order as attentionList. It is regenerated by
	 * sortAndGetspellItem after every load or removal.
	 */
	private ArrayList<Character> pinyin_list;
	private List<ImContact> attentionList;

	private ExecutorService newFixedThreadPool;

	/**
	 * 排序并生成首字母列表
	 * 
	 * @param list_member
	 *            联系人列表
	 */
	private void sortAndGetspellItem(List<ImContact> list_member) {
		// 按拼音排序
		if (list_member != null) {
			// The sort key is nickname followed by name, converted to pinyin and upper-cased so
			// case does not affect order. getPinyin is recomputed on every comparison.
			Collections.sort(list_member, new Comparator<ImContact>() {
				public int compare(ImContact object1, ImContact object2) {
					String name1 = StringUtils.deleteMH(object1.nickname)
							+ StringUtils.deleteMH(object1.name);
					String name2 = StringUtils.deleteMH(object2.nickname)
							+ StringUtils.deleteMH(object2.name);

					return getPinyin(name1).toUpperCase().compareTo(
							getPinyin(name2).toUpperCase());
				}
			});
		}
		pinyin_list.clear();
		if (list_member != null) {
			Character initial;
			for (ImContact member : list_member) {
				// The initial comes from the nickname when there is one, otherwise from the name.
				// "张三" gives "ZHANGSAN" and so 'Z', while a name starting with "3" gives '3',
				// which falls outside A–Z and becomes '#'.
				if (!StringUtils.isNullOrEmpty(member.nickname)) {
					initial = getPinyin(StringUtils.deleteMH(member.nickname))
							.toUpperCase().charAt(0);
					if (initial > 'Z' || initial < 'A') {
						initial = '#';
					}
					pinyin_list.add(initial);
				} else {
					initial = getPinyin(StringUtils.deleteMH(member.name))
							.toUpperCase().charAt(0);
					if (initial > 'Z' || initial < 'A') {
						initial = '#';
					}
					pinyin_list.add(initial);
				}
			}
		}
	}

	/**
	 * 汉字转拼音
	 */
	public static String getPinyin(String chinese) {
		// Converts character by character, keeping characters that have no pinyin as they are.
		// With tones removed, "张a" becomes "zhanga". Output is lower case, which is why callers
		// upper-case it.
		StringBuilder sb = new StringBuilder();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		char[] charArray = chinese.toCharArray();
		String tempPinyin = null;
		for (int i = 0; i < chinese.length(); i++) {
			tempPinyin = getCharacterPinyin(charArray[i], defaultFormat);
			if (tempPinyin == null) {
				// 如果str不是中文,则将继续存入StringBuilder
				sb.append(charArray[i]);
			} else {
				sb.append(tempPinyin);
			}
		}
		return sb.toString();
	}

	/**
	 * 单个汉字转拼音，非汉字返回null
	 */
	public static String getCharacterPinyin(char ch,
			HanyuPinyinOutputFormat defaultFormat) {
		String[] pinyinArray = null;
		try {
			pinyinArray = PinyinHelper.toHanyuPinyinStringArray(ch,
					defaultFormat);
		} catch (BadHanyuPinyinOutputFormatCombination e1) {
			e1.printStackTrace();
		}
		if (pinyinArray == null)
			return null;
		// Characters with several readings use only the first one the library returns.
		return pinyinArray[0];
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Kept in a field and also passed to the delete dialog.
		imContact = attentionList.get(position);
		showDeleteDialog(imContact, position);
		return true;
	}

	private void showDeleteDialog(final ImContact imContact, final int positon) {
		final String[] items = { getResources().getString(
				R.string.popup_detail_attention_cancel) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a network, only a toast is shown: listSelect is untouched and no request
				// is sent.
				if (!Utils.isNetworkAvailable(ChatAttentionFriendsListActivity.this)) {
					Utils.toast(
							ChatAttentionFriendsListActivity.this,
							getResources().getString(
									R.string.popup_detail_net_fail),
							Toast.LENGTH_SHORT);
				} else {
					// The name is removed before the request is sent, and cancleAttentionFriends
					// adds it back if sending throws.
					listSelect.remove(imContact.name);
					// 联网取消关注
					cancleAttentionFriends(imContact);
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void cancleAttentionFriends(ImContact imContact) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The contact to stop following travels in msgContent while sendto is left empty. The
		// reply is expected to echo that name in its msgContent.
		map.put("command", "deltagbuddy");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "oa");
		map.put("message", "\tstar");
		map.put("agentname", ChatInit.getNickname());
		map.put("msgContent", imContact.name);
		// A fresh random key per request, used both in the payload and as the event-bus
		// registration key, so the reply can be told apart from other requests.
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			// Registration happens before sending, so it is in place when a reply with this key
			// can arrive.
			ChatManager.getInstance().geteBus()
					.register(this, "deltagbuddy", messagekey);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			listSelect.add(imContact.name);
			myHandler.sendEmptyMessage(ATTENTION_FAIL_CANCLE);
		}
	}

	/**
	 * Parses the reply into a Chat. An empty msgContent is treated as failure, anything else as
	 * success. If parsing throws, nothing is posted and the list stays as it was.
	 */
	public void deltagbuddyStart(String message) {
		UtilsLog.e("dotagbuddyStart", "成功返回取消关注------------------:" + message);
		try {
			Chat chat = new Chat(message);
			Message msg = Message.obtain();
			msg.obj = chat;
			if (TextUtils.isEmpty(chat.msgContent)) {
				msg.what = ATTENTION_FAIL_CANCLE;
			} else {
				msg.what = ATTENTION_SUCCESS_CANCLE;
			}
			myHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deltagbuddyEnd(String message) {

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 equals Activity.RESULT_CANCELED, so a reload also follows when the started screen is
		// closed with back.
		if (resultCode == 0) {
			newFixedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// Waits one second on a pool thread, then queues the reload as a separate
					// task. If the pool was shut down meanwhile, getAttentionList returns without
					// loading.
					SystemClock.sleep(1000);
					getAttentionList();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImContact imContact = attentionList.get(position);
		// In card-picking mode the tapped contact is returned to the caller as the "cardSend"
		// extra and the screen closes.
		if("flagCard".equals(flagCard)){
			Intent intent = new Intent();
			intent.putExtra("cardSend", imContact);
			setResult(Activity.RESULT_OK,
					intent);
			finish();
		}else {
			// && binds tighter than ||, so this reads (forwarding and not card mode) or a chat
			// record is present. Inside this else branch flagCard is already not "flagCard", so
			// forwarding alone is enough.
			if ("zhuanfa".equals(fromZhuanfa) && !"flagCard".equals(flagCard)
					|| !StringUtils.isNullOrEmpty(recordMessage)) {
				final ImContact contact = imContact;
				showSendDialog(contact);
			} else {
				// Outside forwarding and card modes, a tap opens the contact's detail screen. Its
				// return can trigger a reload through onActivityResult.
				Intent intent = new Intent(this, ChatUserDetailAgentActivity.class);
				intent.putExtra("agentName", imContact.imusername);
				intent.putExtra("form", imContact.name);
				startActivityForResult(intent, 0);
			}	
		}
	}

	private void showSendDialog(final ImContact imContact) {
		android.view.Display display = getWindowManager().getDefaultDisplay();
		final int screenWidth = display.getWidth();
		View view = LayoutInflater.from(this).inflate(
				R.layout.zxchat_dialog_send_confirm, null);
		final Button confirmBtn = (Button) view
				.findViewById(R.id.dialog_confirm_btn);
		final Button cancelBtn = (Button) view
				.findViewById(R.id.dialog_cancel_btn);
		TextView sendtoTV = (TextView) view.findViewById(R.id.send_to_user);
		sendtoTV.setText(imContact.nickname);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The custom view is set after show, because AlertDialog installs its own layout when
		// first shown and would replace a view set earlier.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog takes four fifths of the screen width, for example 864 px on a 1080 px
		// screen.
		params.width = 4 * screenWidth / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(view);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets views inside the dialog bring up the soft keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				return;
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Text is sent when there is a forwarded message but no image, when a chat record
				// is present, or for a file command. Everything else goes out as a picture or
				// location. With imgPath set and mCommand "location", sendPicMessage is used.
				if ((StringUtils.isNullOrEmpty(imgPath) && !StringUtils
						.isNullOrEmpty(transmitMessage))
						|| !StringUtils.isNullOrEmpty(recordMessage)
						|| mCommand.equals("file")
						|| mCommand.equals("group_file")) {
					sendTextMessage(imContact.imusername);
				} else {
					sendPicMessage(imContact.imusername);
				}
			}
		});
	}

	/**
	 * 发送消息
	 * 
	 * @param tousername
	 */
	public void sendTextMessage(String tousername) {

		// Starts as a plain "chat" message carrying transmitMessage. The checks below may switch
		// the command and content.
		final Chat sendTextChat = new Chat();
		sendTextChat.command = "chat";
		sendTextChat.form = ChatInit.getImusername();
		sendTextChat.sendto = tousername;
		sendTextChat.username = ChatInit.getImusername();
		sendTextChat.tousername = tousername;
		sendTextChat.message = transmitMessage;
		sendTextChat.type = "agent";
		sendTextChat.clienttype = "phone";
		sendTextChat.sendtime = Tools.getDate();
		sendTextChat.messagetime = sendTextChat.sendtime;
		sendTextChat.datetime = Tools.getDateTime(sendTextChat.sendtime);
		sendTextChat.state = "0";
		// The conversation key is the sender, an underscore, the recipient and "chat_", for
		// example users a and b give "a_bchat_".
		sendTextChat.user_key = ChatInit.getImusername() + "_" + tousername
				+ "chat_";
		sendTextChat.newcount = 0;
		sendTextChat.isComMsg = 0;
		sendTextChat.agentname = ChatInit.getNickname();
		sendTextChat.agentId = ChatInit.getUserInfo().soufunid;
		sendTextChat.agentcity = ChatInit.getUserInfo().cityname;
		sendTextChat.messagekey = UUID.randomUUID().toString();
		sendTextChat.falg = "0";
		sendTextChat.isdraft = 0;
		sendTextChat.dataname = "";
		sendTextChat.messagetype = "";

		// A chat record switches the command to batchchat. A file command checked next overrides
		// it when both are present.
		if (!StringUtils.isNullOrEmpty(recordMessage)) {
			sendTextChat.command = "batchchat";
			sendTextChat.message = recordMessage;
		}
		if (!StringUtils.isNullOrEmpty(mCommand)
				&& (mCommand.equals("file") || mCommand.equals("group_file"))) {
			sendTextChat.command = mCommand;
			sendTextChat.message = mLatlng;
			sendTextChat.msgContent = msgContent;
		}

		if ("callAgent".equals(sendTextChat.housetype)
				&& StringUtils.isNullOrEmpty(sendTextChat.business_id)) {
			sendTextChat.housetype = "";
		}

		// 有转发的消息，直接发送，无需输入
		if (!StringUtils.isNullOrEmpty(transmitMsgContent))
			sendTextChat.msgContent = transmitMsgContent;

		// The message is stored before sending, because sendMessage later looks it up by
		// messagekey to decide whether it failed.
		chatManager.insert(sendTextChat);
		sendMessage(sendTextChat);
		// The direction is swapped only after storing and sending, so the stored and sent message
		// keep the original sender and recipient.
		sendTextChat.form = tousername;
		sendTextChat.sendto = ChatInit.getImusername();
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		if (!StringUtils.isNullOrEmpty(recordMessage)) {
			setResult(Activity.RESULT_OK);
		}
		// For files, this later setResult replaces the plain RESULT_OK set above and adds the
		// isFile extra.
		if (mCommand != null
				&& (mCommand.equals("file") || mCommand.equals("group_file"))) {
			Intent intentBack = new Intent();
			intentBack.putExtra("isFile", true);
			setResult(Activity.RESULT_OK, intentBack);
		}
		finish();
	}

	/**
	 * 发送图片
	 * 
	 * @param tousername
	 */
	public void sendPicMessage(String tousername) {
		final Chat sendChat = new Chat();
		// dataname carries the image path and message carries mLatlng for both image and location
		// messages. The command and messagetype pairs are img/imgMessage or
		// location/locationMessage.
		sendChat.dataname = imgPath;
		if ("group_location".equals(mCommand) || "location".equals(mCommand)) {
			sendChat.command = "location";
		} else {
			sendChat.command = "img";
		}
		sendChat.form = ChatInit.getImusername();
		sendChat.sendto = tousername;
		sendChat.username = ChatInit.getImusername();
		sendChat.tousername = tousername;
		sendChat.message = mLatlng;
		sendChat.type = "agent";
		sendChat.clienttype = "phone";
		sendChat.sendtime = Tools.getDate();
		sendChat.messagetime = Tools.getDate();
		sendChat.datetime = Tools.getDateTime(Tools.getDate());

		sendChat.state = "0";
		sendChat.user_key = ChatInit.getImusername() + "_" + tousername
				+ "chat_";

		sendChat.newcount = 0;
		sendChat.isComMsg = 0;
		sendChat.agentname = ChatInit.getNickname();
		sendChat.agentId = ChatInit.getUserInfo().soufunid;
		sendChat.agentcity = ChatInit.getUserInfo().cityname;
		// A missing msgContent is sent as an empty string rather than null.
		if (msgContent != null)
			sendChat.msgContent = msgContent;
		else
			sendChat.msgContent = "";
		sendChat.messagekey = UUID.randomUUID().toString();
		sendChat.falg = "0";
		if ("group_location".equals(mCommand) || "location".equals(mCommand)) {
			sendChat.messagetype = "locationMessage";
		} else {
			sendChat.messagetype = "imgMessage";
		}
		sendChat.dataname = imgPath;
		sendChat.falg = "";
		sendChat.isdraft = 0;

		chatManager.insert(sendChat);
		sendMessage(sendChat);
		sendChat.form = tousername;
		sendChat.sendto = ChatInit.getImusername();
		Intent intent = new Intent();
		intent.putExtra("message", sendChat);
		finish();
	}

	/**
	 * 发送消息
	 */
	public void sendMessage(final Chat chat) {
		// A send error is swallowed here, and failure is detected only by the delayed check below.
		HashMap<String, String> map = assembleChatMap(chat);
		try {
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
		// Waits 10 seconds on a new thread, then asks the database whether the message with this
		// key failed. If so, it marks the message with falg "2" and posts C_SEND_FAIL. Both send
		// methods call finish right away, so this check normally runs after the screen has closed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (Exception e) {

				}
				if (chatManager.isFail(chat.messagekey)) {
					chat.falg = "2";
					// 发送失败的动作
					myHandler.sendEmptyMessage(C_SEND_FAIL);
				}

			}
		}).start();
	}

	/**
	 * 组装发送消息 map
	 * 
	 * @param chat
	 * @return
	 */
	private HashMap<String, String> assembleChatMap(Chat chat) {
		HashMap<String, String> map = new HashMap<String, String>();
		// These group-type commands, together with "card", get a short payload without the agent,
		// house and shop fields. Of the commands this screen builds, only "group_file" takes this
		// branch. "chat", "batchchat", "file", "img" and "location" get the full payload.
		if ("group_chat".equals(chat.command) || "group_img".equals(chat.command)
				|| "group_location".equals(chat.command)
				|| "group_voice".equals(chat.command)
				|| "group_video".equals(chat.command)
				|| "batchInvite_ret".equals(chat.command)
				|| "group_card".equals(chat.command)
				|| "card".equals(chat.command) || "group_file".equals(chat.command)
				|| "group_house".equals(chat.command)
				|| "group_batchchat".equals(chat.command)
				|| "group_red_packets_cash".equals(chat.command)
				|| "group_red_packets_cash_ret".equals(chat.command)) {
			map.put("command", chat.command);
			map.put("form", chat.form);
			map.put("sendto", chat.sendto);
			map.put("clienttype", chat.clienttype);
			map.put("message", chat.message);
			map.put("type", chat.type);
			map.put("messagekey", chat.messagekey);
			map.put("agentname", chat.agentname);
			map.put("houseid", chat.houseid);
			if (!StringUtils.isNullOrEmpty(chat.msgContent)) {
				map.put("msgContent", chat.msgContent);
			}
			
		} else {
			map.put("command", chat.command);
			map.put("form", chat.form);
			map.put("sendto", chat.sendto);
			map.put("clienttype", chat.clienttype);
			map.put("message", chat.message);
			map.put("type", chat.type);
			// HashMap accepts null values, so unset Chat fields go into the map as null.
			// msgContent is added only when non-empty in both branches.
			map.put("business_id", chat.business_id);
			map.put("messagekey", chat.messagekey);
			map.put("agentname", chat.agentname);
			map.put("agentId", chat.agentId);
			map.put("agentcity", chat.agentcity);
			map.put("token", chat.token);
			map.put("projname", chat.projname);
			map.put("projinfo", chat.projinfo);
			map.put("housetype", chat.housetype);
			map.put("housecity", chat.housecity);
			map.put("houseid", chat.houseid);
			map.put("name", chat.name);
			map.put("customerId", chat.customerId);
			map.put("saleorLease", chat.saleorLease);
			map.put("shopType", chat.shopType);
			map.put("shopID", chat.shopID);
			map.put("msgPageName", chat.msgPageName);
			map.put("mallName", chat.mallName);
			if (!StringUtils.isNullOrEmpty(chat.msgContent))
				map.put("msgContent", chat.msgContent);
		}
		return map;
	}
}
