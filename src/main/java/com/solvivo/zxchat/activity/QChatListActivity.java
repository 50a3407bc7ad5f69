/*
 * Shows the group chats for the user named by ChatInit.getImusername from the local database and
 * keeps that database in step with the chat server. initData loads the rows off the UI thread and
 * then fills the title, the list or the empty view; each call also starts a getgrouplist request
 * on a new thread. getgrouplistStart receives the reply: it saves each group's state in
 * preferences, asks for each group's details with getgroupinfov3, and deletes local groups the
 * server no longer lists. getgroupinfov3Start inserts or updates one group. Inserts and deletions
 * post message 0 to handler, which reruns initData.
 */
package com.solvivo.zxchat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.QChatListAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.GroupMessageBean;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.MyAsynckTask;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 群聊列表
 */
public class QChatListActivity<Qun> extends BaseActivity implements AdapterView.OnItemClickListener {
	private EditText et_keyword;
	private ListView lv_list;
	private TextView tv_nodata;
	private QChatListAdapter adapter;
	private RelativeLayout ll_search;
	private LinearLayout ll_data;
	private ImDbManager manager;
	private ArrayList<ImChatGroup> data;
	private LinearLayout ll_header_right;
	private TextView tv_header_middle;
	private LinearLayout ll_header_back;
	private String from;
	private ProgressBar pb_loading;
	/**
	 * Editor for the preferences file "<imusername>_msgignore", which maps a group server id to
	 * the state string from getgrouplist; initData reopens it on every load.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	private int groupCount;
	private MyBroadCastReceiver receiver;
	/**
	 * Set when an insert or a deletion changed the local group table; while it is set,
	 * getgrouplistStart posts a reload, and handler clears it once the reload has started.
	 */
	private boolean isshuaxin=false;
	/**
	 * Counts finished loads; the spinner shows only while this is 0, so every reload after the
	 * first runs without it.
	 */
	private int index=0;
	private boolean countChecked=false;
	/**
	 * Created along with the activity, so its messages run on the main thread. Because initData
	 * calls getGroups, each reload also sends a fresh getgrouplist request.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				UtilsLog.e("tt","第二次取数据前");
				initData();
				UtilsLog.e("tt","第二次取数据后");
				isshuaxin=false;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_qun_chat_list);
		// "recommend" sets the title to "pick a group" and is forwarded to the search and chat
		// screens; an empty or missing value shows the count title.
		this.from = this.getIntent().getStringExtra("from");
		initView();
		initData();
		addListener();
		// QSearchResultActivity broadcasts this action when the user backs out of search, so both
		// screens close together.
		receiver = new MyBroadCastReceiver() ;
		IntentFilter filter = new IntentFilter() ;
		filter.addAction("com.solvivo.agent.activity.qchatlistactivity");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void getGroups(){
		// getGroupIds sends over the chat client, so it runs on its own thread; its reply arrives
		// later in getgrouplistStart.
		new Thread(new Runnable() {
			public void run() {
				getGroupIds() ;
			}
		}).start();
	}

	private void initData() {
		this.sharedPreferences = getSharedPreferences(ChatInit.getImusername() + "_msgignore", Context.MODE_PRIVATE);
		this.editor = sharedPreferences.edit();
		// A new manager is made on every load; doInBack and both reply handlers use whichever
		// instance is current.
		manager = new ImDbManager(this);
		getGroups();
		MyAsynckTask asynckTask = new MyAsynckTask() {
			@Override
			public void preTask() {
				if(index==0){
					pb_loading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void postTask() {
				/** 加载完成隐藏进度条 **/
				pb_loading.setVisibility(View.GONE);
				// Example: with from empty and 3 rows the title reads 群聊(3), and with 0 rows it
				// reads 群聊. With from "recommend" it reads 选择一个群, and any other value leaves the
				// title as the layout set it.
				groupCount = data.size();
				if (StringUtils.isNullOrEmpty(from)) {
					if (groupCount > 0) {
						tv_header_middle.setText("群聊(" + groupCount + ")");
					} else {
						tv_header_middle.setText("群聊");
					}
				} else if ("recommend".equals(from)) {
					tv_header_middle.setText("选择一个群");
				}
				index++;
				// On an empty result no adapter is built, so the adapter field keeps the one from
				// an earlier load, or null.
				if (data.size() == 0) {
					ll_search.setVisibility(View.GONE);
					ll_data.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
				} else {
					ll_search.setVisibility(View.VISIBLE);
					ll_data.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					adapter = new QChatListAdapter(QChatListActivity.this, data);
					lv_list.setAdapter(adapter);
				}
			}

			@Override
			public void doInBack() {
				// Runs on a worker thread; the list it yields is the one handed to the search
				// screen.
				data = (ArrayList<ImChatGroup>) manager.getListChatGroup();
			}
		};
		asynckTask.execute();
	}

	private void initView() {
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		// TYPE_NULL keeps the soft keyboard away; tapping the field opens the search screen
		// instead.
		et_keyword.setInputType(InputType.TYPE_NULL);
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_search = (RelativeLayout) findViewById(R.id.ll_search);
		ll_data = (LinearLayout) findViewById(R.id.ll_data);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
	}

	private void addListener() {
		lv_list.setOnItemClickListener(this);

		ll_header_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QChatListActivity.this,
						ChatGroupMemberAddActivity.class);
				startActivity(intent);
			}
		});

		ll_header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		et_keyword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses this screen's own intent, so its extras travel along with the loaded
				// list; the list goes as a Serializable ArrayList.
				Intent intent = QChatListActivity.this.getIntent();
				intent.setClass(QChatListActivity.this,
						QSearchResultActivity.class);
				intent.putExtra("data", data);
				intent.putExtra("from", from);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ("recommend".equals(from)) {
			// Reuses the launching intent, so its extras reach ChatActivity along with the tapped
			// group's id, name and portrait.
			Intent intent = QChatListActivity.this.getIntent();
			intent.setClass(mContext, ChatActivity.class);
			intent.putExtra("group_id", ((ImChatGroup) adapter.getItem(position)).serverid);
			intent.putExtra("group_name", ((ImChatGroup) adapter.getItem(position)).name);
			intent.putExtra("portrait", ((ImChatGroup) adapter.getItem(position)).potrait);
			startActivity(intent);
		} else {
			Intent intent = QChatListActivity.this.getIntent();
			intent.setClass(mContext, ChatActivity.class);
			intent.putExtra("group_id",((ImChatGroup) adapter.getItem(position)).serverid);
			intent.putExtra("group_name",((ImChatGroup) adapter.getItem(position)).name);
			intent.putExtra("portrait", ((ImChatGroup) adapter.getItem(position)).potrait);
			startActivity(intent);
		}
	}
	
	/**
	 * 根据群id取群名称跟头像
	 */
	private void getGroupNames(String servied) {
		UtilsLog.e("+++++++++++++++++++", "getGrouNames走了。。。。。。。。。。。。。。。");
		// Asks for one group's details. A fresh UUID messagekey is registered on the event bus
		// before sending so that this reply can be routed back to getgroupinfov3Start. The network
		// is not checked here, and a send failure is only printed.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupinfov3");
		map.put("form", ChatInit.getImusername());
		map.put("clienttype", "phone");
		map.put("type", "oa");
		map.put("message", servied);
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			ChatManager.getInstance().geteBus().register(mContext, "getgroupinfov3", messagekey);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void getgroupinfov3Start(String content) {
		UtilsLog.e("QChatListActivity+++++++++++++++++++++++++", "getgroupinfoV3Start" + content);
		try {
			// The JSON reply is mapped into GroupMessageBean; numeric count and limit are stored
			// as strings. Any exception thrown before the write leaves the database unchanged.
			GroupMessageBean messageBean=new Gson().fromJson(content, GroupMessageBean.class);
			GroupMessageBean.DataEntity data=messageBean.getData();
			UtilsLog.e("zyd===================", data.getGroupname());
			UtilsLog.e("+++++++++++++++++++++++++++", "会走try吗");
			ImChatGroup imChatGroup = new ImChatGroup();
			imChatGroup.serverid = data.getGroupid();
			imChatGroup.name = data.getGroupname();
			imChatGroup.grouphost_agentid = data.getMaster();
			imChatGroup.potrait = data.getPic();
			imChatGroup.count = data.getCount() + "";
			imChatGroup.maxLimit = data.getLimit() + "";
			imChatGroup.groupCard=data.getCardname();
			UtilsLog.e("+++++++++++++++++++++++++++", "走maxLimit了");
			imChatGroup.description = data.getNotice();
			imChatGroup.groupType = data.getType();
			// A new id is inserted and a reload is posted so the group appears. An existing id is
			// updated in place with no reload, so a changed name shows at the next load.
			if(!manager.getExistChatGroupIds().contains(imChatGroup.serverid)){
				UtilsLog.e("+++++++++++++++++++++++++++", "走了insert");
				isshuaxin=true;
				this.manager.insertChatGroup(imChatGroup);
				Message message=new Message();
				message.what=0;
				handler.sendMessage(message);
			} else{
				UtilsLog.e("+++++++++++++++++++++++++++", "走了update");
				manager.updateChatGroup(imChatGroup);
			}
			UtilsLog.e("+++++++++++++++++++++++++++", "更新数据库了");
		} catch (Exception e) {
			UtilsLog.e("+++++++++++++++++++++++++++", "走了catch");
			e.printStackTrace();
		}
	}

	public void getgroupinfov3End(String content) {
		UtilsLog.i("tt", "getgroupinfoEnd:end=====" + content);
	}

	/**
	 * 从网络获取新的群ID和状态
	 */
	private void getGroupIds() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgrouplist");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", "");
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			//注册eventbus接受消息反馈
			if(Utils.isNetworkAvailable(mContext)){
				ChatManager.getInstance().geteBus().register(mContext,"getgrouplist",messagekey);
				ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void getgrouplistStart(String content) {
		UtilsLog.e("gyz", "getgrouplistStart:start==getgrouplist===" + content);
		List<String> list =new ArrayList<String>();
		// Read before parsing, so every group stored locally is checked against the server's list
		// below.
		List<String> existChatGroupIds = manager.getExistChatGroupIds();
		try {
			List<String> existIds=existChatGroupIds;
			Chat chat = new Chat(content);
			// Ids and states pair by index. Example: message "g1,,g3" with msgContent "0,1,1"
			// gives g1 state "0" and g3 state "1", and the empty middle id is skipped. If state is
			// shorter than the id list, the index throws, the catch swallows it, and the deletion
			// and reload steps never run.
			String[] arry = chat.message.split(",");
			String[] state=chat.msgContent.split(",");
			for (int i = 0; i < arry.length; i++) {
				if (!StringUtils.isNullOrEmpty(arry[i])) {
					ImChatGroup imChatGroup = new ImChatGroup();
					imChatGroup.serverid = arry[i];
					imChatGroup.notifyState=state[i];
					this.editor.putString(imChatGroup.serverid,imChatGroup.notifyState);
					// Commits once per id, so states already written stay saved even if a later
					// entry fails.
					this.editor.commit();
					imChatGroup.name="群聊";
					list.add(imChatGroup.serverid);
					getGroupNames(imChatGroup.serverid);
				}
			}
			// Any local id missing from the reply is deleted and marks the list for a reload.
			for (String groupId : existIds) {
				if(!list.contains(groupId)){
					isshuaxin=true;
					manager.deleteChatGroupMy(groupId);
				}
			}
			// The database holding fewer rows than ids were returned means details are still
			// arriving, so the list is reloaded now, once per screen. This and the flag check below
			// can each post a message, so two reloads may be queued.
			if(!countChecked && manager.getListChatGroup().size()<arry.length){
				countChecked=true;
				Message message=new Message();
				message.what=0;
				handler.sendMessage(message);
				UtilsLog.e("++++++++++++++++++++", "走了检查群总个数handler。。。。。");
			}
			if(isshuaxin){
				Message message=new Message();
				message.what=0;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only logs; all work on the reply happens in getgrouplistStart.
	 */
	public void getgrouplistEnd(String content) {
		UtilsLog.i("tt", "getgrouplistEnd:end=====" + content);
	}
	
	private class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes only for the action registered in onCreate.
			if ("com.solvivo.agent.activity.qchatlistactivity"
					.equals(intent.getAction())) {
				finish();
			}
		}

	}
}
