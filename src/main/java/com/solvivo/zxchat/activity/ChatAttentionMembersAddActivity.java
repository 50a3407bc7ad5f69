/*
 * Lets the user pick several local contacts and follow them all in one request. On each resume a
 * pool thread loads the contacts from the database, sorts them by pinyin and builds a parallel
 * list of index letters. A Handler then binds the list on the main thread and restores the scroll
 * position. Tapping rows toggles entries in listFriendChecked, which both adapters read and which
 * drives the header count; tapping an avatar in the horizontal strip removes it again. Confirming
 * sends one "dotagbuddy" command with the comma-joined names, and dotagbuddyStart turns the reply
 * into a success or failure message for the same Handler.
 */
package com.solvivo.zxchat.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.ChatAttentionListAddAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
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

public class ChatAttentionMembersAddActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {
	private ListView lv_attention;
	private RecyclerView rcy_attention;
	private TextView tv_header_left, tv_nodata;
	private MM_FriendList_SideBar_V2 sideBar;
	private TextView midLetterTextView;
	/**
	 * Assigned on a pool thread in getAttentionList and read on the main thread only after
	 * MESSAGE_OK; its order matches pinyin_list index for index.
	 */
	private List<ImContact> attentionList;
	protected static final int MESSAGE_OK = 0;
	private ChatAttentionListAddAdapter attentionListAddAdapter;
	/**
	 * One index letter per contact in attentionList order, either 'A' to 'Z' or '#'; rebuilt by
	 * sortAndGetspellItem on every load.
	 */
	private ArrayList<Character> pinyin_list;
	private static final int ATTENTION_FAIL = 1;
	private static final int ATTENTION_SUCCESS = 2;
	private ExecutorService newFixedThreadPool;
	private ImDbManager dbManager;
	private ImDbManager db;
	/**
	 * Saved by the scroll listener and passed to setSelectionFromTop when the adapter is rebuilt,
	 * so a reload in onResume keeps the list where it was.
	 */
	private int scrollPos, scrollTop;
	// 关注多人联系人列表
	private List<String> listName;
	/**
	 * Contacts checked on this screen; the strip shows one avatar per entry, the main list adapter
	 * gets the same list, and its size is shown on the confirm button.
	 */
	private List<ImContact> listFriendChecked;
	private MyToastCustom toastCustom;
	/**
	 * Comma-joined names of the checked contacts, built just before sending.
	 */
	private String usernames;
	private ListAdapter selectAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.zxchat_activity_attention_add_friends);
		setTitle("添加关注");
		setLeft("");
		initView();
		Drawable drawable = getResources().getDrawable(R.drawable.zxchat_back_small);
		// setCompoundDrawables draws with the bounds already set, so they are fixed here: the back
		// icon at its intrinsic size, shifted 20 px right.
		drawable.setBounds(20, 0, drawable.getMinimumWidth() + 20, drawable.getMinimumHeight());
		tv_header_left.setWidth(110);
		tv_header_left.setCompoundDrawables(drawable, null, null, null);
		initData();
		registerListeners();
	}

	@Override
	protected void onResume() {
		getAttentionList();

		super.onResume();
	}

	private void initView() {
		setRight1("");
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		lv_attention = (ListView) findViewById(R.id.lv_attention);
		rcy_attention = (RecyclerView) findViewById(R.id.rcy_attention);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.attention_sideBar);
		midLetterTextView = (TextView) findViewById(R.id.tv_list_mid_letter);
		sideBar.setTextView(midLetterTextView);
	}

	private void initData() {
		toastCustom = MyToastCustom.createToastConfig();
		// Names the caller passes in; onItemClick ignores taps on rows whose name is in this list.
		listName = getIntent().getStringArrayListExtra("listSelect");
		listFriendChecked = new ArrayList<ImContact>();
		db = new ImDbManager(this);
		pinyin_list = new ArrayList<Character>();
		// The pool runs both the contact load and the database update after a successful follow.
		newFixedThreadPool = Executors.newFixedThreadPool(5);
		dbManager = new ImDbManager(this);

		// The strip adapter keeps no data of its own and reads listFriendChecked directly, so each
		// change to that list must be followed by notifyDataSetChanged.
		selectAdapter = new ListAdapter();
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rcy_attention.setLayoutManager(layoutManager);
		rcy_attention.setAdapter(selectAdapter);
	}

	private void registerListeners() {
		sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Before the first load there is no list adapter, so -1 is used; the list only
				// jumps when the lookup returns a position other than -1.
				int position = attentionListAddAdapter == null ? -1 : attentionListAddAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_attention.setSelection(position);
				}
			}
		});

		lv_attention.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The first visible row is saved only once scrolling stops, but the pixel
					// offset of the top child is refreshed on every state change (0 when no row is
					// shown).
					scrollPos = lv_attention.getFirstVisiblePosition();
				}

				View v = lv_attention.getChildAt(0);
				scrollTop = (v == null) ? 0 : v.getTop();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
		lv_attention.setOnItemLongClickListener(this);
		lv_attention.setOnItemClickListener(this);

		selectAdapter.setOnItemClickListener(new MyItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Strip positions index listFriendChecked directly; both adapters are refreshed so
				// the avatar vanishes and the row's check mark clears.
				listFriendChecked.remove(listFriendChecked.get(position));
				if (selectAdapter != null && attentionListAddAdapter != null) {
					selectAdapter.notifyDataSetChanged();
					attentionListAddAdapter.notifyDataSetChanged();
				}
				if (listFriendChecked != null && listFriendChecked.size() > 0) {
					setRight1("确定(" + listFriendChecked.size() + ")");
				} else {
					setRight1("");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void handleHeaderEventRight1(View v) {
		// With nothing checked the confirm button shows no text and a tap does nothing.
		if (listFriendChecked.size() == 0) {
			return;
		} else {
			if (!Utils.isNetworkAvailable(this)) {
				Utils.toast(this, getResources().getString(R.string.popup_detail_net_fail), 0);
			} else {
				// For checked names a, b and c this builds "a,b,c", which goes as msgContent.
				for (int i = 0; i < listFriendChecked.size(); i++) {
					if (i == 0) {
						usernames = listFriendChecked.get(i).name;
					} else {
						usernames = usernames + "," + listFriendChecked.get(i).name;
					}
				}
				attentionFriends(usernames);
			}
		}
	}

	private void attentionFriends(final String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The reply listener is keyed on this command name and the messagekey below.
		map.put("command", "dotagbuddy");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "oa");
		map.put("message", "\tstar");
		map.put("agentname", ChatInit.getNickname());
		map.put("msgContent", name);
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			// The listener is registered under the command and a fresh UUID key before sending, so
			// the reply can be matched to this request. A send failure shows the failure toast.
			ChatManager.getInstance().geteBus().register(this, "dotagbuddy", messagekey);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			myHandler.sendEmptyMessage(ATTENTION_FAIL);
		}
	}

	/**
	 * Parses the reply into a Chat. An empty msgContent counts as failure; otherwise it holds the
	 * comma-separated names and is posted as ATTENTION_SUCCESS so the toast and the follow-up work
	 * start from the Handler.
	 */
	public void dotagbuddyStart(String param) {
		UtilsLog.e("dotagbuddyStart", "成功返回关注------------------:" + param);
		try {
			Chat chat = new Chat(param);
			Message msg = Message.obtain();
			msg.obj = chat;
			if (TextUtils.isEmpty(chat.msgContent)) {
				msg.what = ATTENTION_FAIL;
			} else {
				msg.what = ATTENTION_SUCCESS;
			}
			myHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dotagbuddyEnd(String param) {

	}

	private void getAttentionList() {
		newFixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// The sort works in place on this list and fills pinyin_list to match, both before
				// the main thread is told to bind them.
				attentionList = dbManager.getListContact();
				sortAndGetspellItem(attentionList);
				Message msgMessage = new Message();
				msgMessage.what = MESSAGE_OK;
				myHandler.sendMessage(msgMessage);
			}
		});
	}

	/**
	 * 为ListView填充数据
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_OK:
				// Only a null list shows the no-data text; an empty list still gets an adapter.
				if (attentionList != null && attentionList.size() >= 0) {
					tv_nodata.setVisibility(View.GONE);
					// A new adapter is built on each load, but it receives the same listName and
					// listFriendChecked, so checks survive a reload.
					attentionListAddAdapter = new ChatAttentionListAddAdapter(mContext, attentionList, pinyin_list,
							listName, listFriendChecked);
					lv_attention.setAdapter(attentionListAddAdapter);
					lv_attention.setSelectionFromTop(scrollPos, scrollTop);
				} else {
					tv_nodata.setVisibility(View.VISIBLE);
				}
				break;

			case ATTENTION_FAIL:
				Utils.toast(ChatAttentionMembersAddActivity.this,
						getResources().getString(R.string.popup_detail_attention_fail));
				break;

			case ATTENTION_SUCCESS:
				toastCustom.ToastShow(ChatAttentionMembersAddActivity.this,
						getResources().getString(R.string.popup_detail_attention_already), false);
				Chat chat = (Chat) msg.obj;
				// A reply such as "a,b" gives ["a","b"]; each named contact's attention flag is
				// set to "1" off the main thread.
				final String[] strings = chat.msgContent.split(",");
				newFixedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < strings.length; i++) {
							db.updateContactAttentionInfo("1", strings[i]);
							Intent intent = new Intent();
							// The caller receives result code 0 with an empty intent.
							setResult(0, intent);
							finish();
						}
					}
				});

				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 将拼音列表与返回的联系人列表一一对应
	 */
	private void sortAndGetspellItem(List<ImContact> mem) {

		if (mem != null) {
			// Contacts are ordered by the uppercased pinyin of nickname followed by name, each
			// first passed through StringUtils.deleteMH.
			Collections.sort(mem, new Comparator<ImContact>() {
				@Override
				public int compare(ImContact lhs, ImContact rhs) {
					String lh;
					String rh;
					lh = StringUtils.deleteMH(lhs.nickname) + StringUtils.deleteMH(lhs.name);
					rh = StringUtils.deleteMH(rhs.nickname) + StringUtils.deleteMH(rhs.name);
					return getPinyin(lh).toUpperCase().compareTo(getPinyin(rh).toUpperCase());
				}
			});
		}

		// Cleared before refilling so it stays parallel to mem; a null mem leaves it empty.
		pinyin_list.clear();
		if (mem != null) {
			for (ImContact imContact : mem) {
				if (!StringUtils.isNullOrEmpty(imContact.nickname)) {
					// The letter comes from the nickname, or from name when the nickname is null
					// or empty. For example "王五" gives "WANGWU" and 'W'; a first character outside
					// 'A' to 'Z', such as a digit, becomes '#'.
					Character targetChar = getPinyin(StringUtils.deleteMH(imContact.nickname)).toUpperCase().charAt(0);
					if ((targetChar > 'Z' || targetChar < 'A')) {
						targetChar = '#';
					}
					pinyin_list.add(targetChar);
				} else {
					Character targetChar = getPinyin(StringUtils.deleteMH(imContact.name)).toUpperCase().charAt(0);
					if ((targetChar > 'Z' || targetChar < 'A')) {
						targetChar = '#';
					}
					pinyin_list.add(targetChar);
				}
			}
		}
	}

	/**
	 * Replaces each Chinese character with its toneless pinyin and keeps every other character as
	 * it is, so "李a" becomes "lia".
	 */
	public static String getPinyin(String str) {
		StringBuilder n_Str = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < str.length(); i++) {
			String tempPinyin = getCharacterPinyin(str.charAt(i), format);
			if (tempPinyin == null) {
				n_Str.append(str.charAt(i));
			} else {
				n_Str.append(tempPinyin);
			}
		}

		return n_Str.toString();
	}

	/**
	 * Returns the first reading of a character with several, or null when the library gives no
	 * reading or rejects the format.
	 */
	public static String getCharacterPinyin(char c, HanyuPinyinOutputFormat format) {
		String[] pinyin = null;
		try {
			pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}

		if (pinyin == null)
			return null;
		return pinyin[0];
	}

	/**
	 * Returning true consumes the long press, so no click follows it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ImContact contact = attentionList.get(position);

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_attention:
			ImageView iv_added = (ImageView) view.findViewById(R.id.iv_added);
			// Rows already named in listName can't be toggled. Otherwise the check icon on the
			// tapped view is swapped at once and the contact is added to or removed from
			// listFriendChecked.
			if (!listName.contains(attentionList.get(position).name)) {
				if (listFriendChecked.contains(attentionList.get(position))) {
					iv_added.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_gma_child_n));
					listFriendChecked.remove(attentionList.get(position));
				} else {
					iv_added.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_gma_child_c));
					listFriendChecked.add(attentionList.get(position));
				}
				selectAdapter.notifyDataSetChanged();
				// Scrolls the strip to its last avatar, which after an add is the one just added.
				rcy_attention.scrollToPosition(listFriendChecked.size() - 1);
				if (listFriendChecked != null && listFriendChecked.size() > 0) {
					setRight1("确定(" + listFriendChecked.size() + ")");
				} else {
					setRight1("");
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Reports a tap on a strip avatar with its adapter position.
	 */
	public interface MyItemClickListener {
		public void onItemClick(View view, int postion);
	}

	/**
	 * Shows one avatar per checked contact in a horizontal strip; all its data comes from
	 * listFriendChecked.
	 */
	class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListHolder> {

		private MyItemClickListener mItemClickListener;

		@Override
		public int getItemCount() {
			return listFriendChecked.size();
		}

		@Override
		public void onBindViewHolder(ListHolder holder, int position) {
			holder.setData(position);
		}

		@Override
		public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(ChatAttentionMembersAddActivity.this, R.layout.zxchat_group_bottom_item, null);
			return new ListHolder(view, mItemClickListener);
		}

		public void setOnItemClickListener(MyItemClickListener listener) {
			this.mItemClickListener = listener;
		}

		class ListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			ImageView iv;
			private MyItemClickListener mListener;

			public ListHolder(View itemView, MyItemClickListener listener) {
				super(itemView);
				mListener = listener;
				itemView.setOnClickListener(this);
				iv = (ImageView) itemView.findViewById(R.id.iv_ico);
			}

			/**
			 * The picture is taken from potrait, then photourl, then LogoUrl, using the first one
			 * that isn't empty; with none, the default avatar is shown.
			 */
			public void setData(int position) {
				ImContact imc = listFriendChecked.get(position);
				if (!StringUtils.isNullOrEmpty(imc.potrait)) {
					ImageUtils.setImage(imc.potrait, R.drawable.zxchat_user_avater_default, iv);
				} else if (!StringUtils.isNullOrEmpty(imc.photourl)) {
					ImageUtils.setImage(imc.photourl, R.drawable.zxchat_user_avater_default, iv);
				} else if (!StringUtils.isNullOrEmpty(imc.LogoUrl)) {
					ImageUtils.setImage(imc.LogoUrl, R.drawable.zxchat_user_avater_default, iv);
				} else {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_user_avater_default));
				}
			}

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The position reported here indexes listFriendChecked, which the remove
					// handler relies on.
					mListener.onItemClick(v, getPosition());
				}
			}
		}
	}
}
