package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.CursorJoiner;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.AlbumAndCamera;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.chat.comment.manage.net.ChatHttpApi;
import com.solvivo.zxchat.chatmanager.ObserverManager;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.GroupMembersBean;
import com.solvivo.zxchat.entity.GroupMessageBean;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.entity.UpdateGroupCardBean;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.ModifyCardDialog;
import com.solvivo.zxchat.widget.MyGridView;
import com.solvivo.zxchat.widget.SolvivoDialog;
import com.whtsg.xiner.bitmap.core.DisplayImageOptions;
import com.whtsg.xiner.bitmap.core.ImageLoader;
import com.whtsg.xiner.bitmap.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/** 群聊信息界面 */
@SuppressLint("HandlerLeak")
public class ChatGroupDetailActivity extends BaseActivity implements View.OnClickListener {

	static final int HANDLER_INIT_DATA_DONE = 100;
	static final int HANDLER_INIT_ADAPTER_DONE = 101;
	static final int HANDLER_INIT_TIMES_UP = 102;
	static final int HANDLER_TOAST = 103;
	static final int HANDLER_PROGRESSDIALOG = 104;
	static final int HANDLER_SHOW_NODATA = 105;
	static final int HANDLER_INIT_ADAPTER = 106;
	static final int HANDLER_DIALOG = 107;
	static final int HANDLER_DIALOG_2BTN = 108;
	static final int HANDLER_SETCHECKBOX = 109;
	static final int HANDLER_CANCEL_LOADINGDIALOG = 110;
	static final int HANDLER_GETGROUPUSERLIST = 111;
	static final int HANDLER_GETGROUPTYPE = 112;
	static final int HANDLER_GETGROUPUSERLIST2 =10001;
	public static final int CODE_CHAT_GROUP_NOTICE = 123;
	public static final int CODE_CHAT_GROUP_ADDMEMBER = 300;
	public static final int CODE_CHAT_GROUP_CHANGEMASTER = 124;
	public final static int CODE_CHAT_GROUP_IMAGEDETAIL = 125;
	public final static int CODE_CHAT_GROUP_ALLMEMBER = 500;
	public final static int CODE_CHAT_GROUP_ALLMEMBER_DELETE = 501;
	public final static int CODE_CHAT_GROUP_RCODE = 502;
	
	static final String HANDLER_PROGRESSDIALOG_CONTENT = "progressdialog_content";
	static final String HANDLER_TOAST_CONTENT = "toast_content";
	static final String HANDLER_DIALOG_TITLE = "dialog_title";
	static final String HANDLER_DIALOG_CONTENT = "dialog_content";
	public static final String INTENT_GROUPID = "serverid";
	static final int CODE_TO_ADD_MEMBER = 684;
	static final int LOAD_PIC = 11003;
	public static final int UPDATE_DATA = 1001;
	private static final String COMMAND_EXITGROUP = "exitgroup";
	private static final String COMMAND_DELETEGROUP = "deletegroup";
	private Dialog mProcessDialog;
	// 是否正在执行删除操作，默认false
	private boolean isDeleting = false;
	private String ACTION_IGNOREMSG = "ignoremessage";
	private String isTopOff = "0";
	private final String FROM_GROUPDETAIL_ACTIVITY = "ChatGroupDetailActivity";

	private Activity context;
	private PopupWindow popupWindow;
	private LinearLayout tv_back;
	private LinearLayout ll_chat_group_apply;
	private TextView tv_title;
	// 群成员gridview
	private MyGridView gv_member;
	private List<ImChatGroupMember> list;

	private MemberAdapter adapter;// 群成员适配器
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private RelativeLayout chatMessageRL;// 聊天
	private RelativeLayout chat_public_group;
	private RelativeLayout rl_gonggao;// 群公告
	private TextView tv_gonggao;// 群公告
	private TextView tv_gg_content;// 群公告内容
	private Button btn_quitgroup;// 退出该群
	private String isOff;

	private boolean isPublicGroup = false;

	// 上个界面传过来的groupid
	private String serverid;

	private LinearLayout rl_groupname;// 点击改群名称
	private ScrollView sv_main;
	private LinearLayout dataLayout;
	private ProgressBar dataProgressBar;// 数据加载框
	private ImChatGroup groupinfo;
	private ImDbManager mImDbManager;
	private RelativeLayout rl_chat_file;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private ImageView iv_nodata;
	private RelativeLayout rl_nodata;
	private ImageView iv_switch, iv_top_switch;// 消息免打扰和消息置顶的开关
	private ImageView iv_public_group;// 群公开/私有
	private TextView tv_chatnumber;// 聊天人数
	private RelativeLayout chatGroupQRcode;// 二维码跳转
	protected ImChatGroup imChatGroup;
	private ChatDbManager chatDbManager;
	private LinearLayout ll_change_master, ll_public_group_tip, ll_my_group_card,ll_change_group_member;
	private TextView tv_apply;
	private RelativeLayout allmembers_rl;
	private TextView tv_allmembers;
	private String qunImage;
	private SharedPreferences userInfoShare;
	private MyBroadcastReceiver myReceiver;
	private Observer chatMsgObserver;
	private TextView tv_my_group_card_detail;
	private TextView tv_groupid;//群id

	// 管理员列表
	private String[] admins;
	// 当前用户在群中的角色
	private String role;
	private String user_key;
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
		flag=0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				getGroupNames(serverid);	
			}
		}).start();
		new GetData().execute();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_chat_group_chat_detail);
		user_key = getIntent().getStringExtra("user_key");
		initState();
		initView();
		initData();
		// 为各个控件注册监听器
		registerListner();
		myReceiver = new MyBroadcastReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(ACTION_IGNOREMSG);
	    registerReceiver(myReceiver, filter);
	    chatMsgObserver = new Observer() {
			
			@Override
			public void update(Observable observable, Object data) {
				if (!(data instanceof ObserverManager)) {
					if (data instanceof Chat) {
						final Chat mChat = (Chat) data;
						if(mChat.command.equals("setgrouppic_ret")){
							//更改群头像
							qunImage=mImDbManager.getQunImage(serverid);
							ImageUtils.setImage(qunImage, R.drawable.zxchat_qun_chat, iv_groupimage);
						}
						if("exitgroup_ret".equals(mChat.command)||"batchInvite_ret".equals(mChat.command)
								||mChat.command.equals("kick_ret")||mChat.command.equals("invitegroup_ret")){
							
							tv_apply.setText("当前群人数上限为" + groupinfo.maxLimit + "人");
							if (mChat.houseid.equals(serverid)) {
								new GetData().execute();
							}
						}
						if(mChat.command.equals("setgrouptype_ret")
								||mChat.command.equals("transfergroup_ret")
								||mChat.command.equals("modifygroup_ret")||mChat.command.equals("addgroupmanager_ret")
								||mChat.command.equals("deletegroupmanager_ret")){
							flag=0;
							new Thread(new Runnable() {
								@Override
								public void run() {
									getGroupNames(serverid);	
								}
							}).start();
							String[] strings = mChat.message.split(",");
								if (mChat.houseid.equals(serverid)||strings[0].equals(serverid)) {
									new GetData().execute();

							}	
						}
					}
				}
			}
		};
	    ChatManager.getInstance().getChatMsgManager().addObserver(chatMsgObserver);
	    rl_chat_file.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentN = new Intent(mContext, ChatFileActivity.class);
				intentN.putExtra("user_key", user_key);
				intentN.putExtra("isFrom", "ChatGroupDetailActivity");
				startActivity(intentN);
				
			}
		});
	}
	private void initState(){
		serverid = getIntent().getStringExtra(INTENT_GROUPID);
		sharedPreferences = getSharedPreferences(ChatInit.getImusername()+"_msgignore", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		String str= sharedPreferences.getString(serverid, "1");
		if("".equals(str) || str == null){
			isOff = "1";
		}else{
			isOff = str;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isDeleting = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		unregisterReceiver(myReceiver);
		ChatManager.getInstance().getChatMsgManager().deleteObserver(chatMsgObserver);
	}

	// 初始化界面控件
	private void initView() {
		context = this;
		mImDbManager = new ImDbManager(context);
		rl_gonggao = (RelativeLayout) findViewById(R.id.chat_group_chat_detail_rl_gonggao);
		chat_public_group = (RelativeLayout) findViewById(R.id.chat_public_group);
		tv_gonggao = (TextView) findViewById(R.id.chat_group_chat_detail_tv_gonggao);
		tv_gg_content = (TextView) findViewById(R.id.chat_group_chat_content_tv_gonggao);
		chatMessageRL = (RelativeLayout) findViewById(R.id.chat_group_chat_message_rl);
		tv_back = (LinearLayout) findViewById(R.id.chat_group_chat_detail_tv_header_left);
		tv_title = (TextView) findViewById(R.id.chat_group_chat_detail_tv_title);
		gv_member = (MyGridView) findViewById(R.id.chat_group_chat_detail_gv);
		tv_groupname = (TextView) findViewById(R.id.chat_group_chat_detail_tv_groupname);
		btn_quitgroup = (Button) findViewById(R.id.chat_group_chat_detail_btn_quitgroup);
		rl_groupname = (LinearLayout) findViewById(R.id.chat_group_chat_detail_rl_groupname);
		sv_main = (ScrollView) findViewById(R.id.chat_group_chat_detail_main);
		iv_nodata = (ImageView) findViewById(R.id.chat_group_chat_detail_chat_nodata);
		rl_nodata = (RelativeLayout) findViewById(R.id.chat_group_chat_detail_chat_ll_nodata);
		iv_switch = (ImageView) findViewById(R.id.iv_switch); // 设置消息是否免打扰的开关
		iv_top_switch = (ImageView) findViewById(R.id.iv_top_switch); // 设置消息是否置顶的开关
		iv_public_group = (ImageView) findViewById(R.id.iv_public_group);// 群公开/私有
		tv_chatnumber = (TextView) findViewById(R.id.chat_group_chat_detail_tv_title_number);
		chatGroupQRcode = (RelativeLayout) findViewById(R.id.chat_group_chat_qrcode);// 二维码跳转
		ll_change_master = (LinearLayout) findViewById(R.id.ll_change_master);
		dataProgressBar = (ProgressBar) findViewById(R.id.pb_chat_qun_data);
		dataLayout = (LinearLayout) findViewById(R.id.ll_chat_qun_data);
		ll_public_group_tip = (LinearLayout)findViewById(R.id.ll_public_group_tip);
		rl_groupimage =(RelativeLayout)findViewById(R.id.chat_group_chat_detail_rl_groupimage);
		iv_groupimage=(ImageView)findViewById(R.id.chat_group_chat_detail_tv_groupimage);
		allmembers_rl = (RelativeLayout)findViewById(R.id.chat_group_chat_allmembers_rl);
		tv_allmembers = (TextView)findViewById(R.id.tv_allmembers);
		if("1".equals(isOff)){
			iv_switch.setImageResource(R.drawable.qchat_message_off);
		}else{
			iv_switch.setImageResource(R.drawable.qchat_message_on);
		}
		rl_chat_file = (RelativeLayout) findViewById(R.id.rl_chat_file);
		tv_groupid = (TextView)findViewById(R.id.chat_group_chat_detail_tv_groupid);
		tv_groupid.setText(serverid);
		tv_apply =(TextView)findViewById(R.id.tv_apply);
		ll_chat_group_apply = (LinearLayout)findViewById(R.id.ll_chat_group_apply);
		ll_my_group_card = (LinearLayout)findViewById(R.id.ll_my_group_card);
		tv_my_group_card_detail = (TextView)findViewById(R.id.tv_my_group_card_detail);
		ll_change_group_member = (LinearLayout)findViewById(R.id.ll_change_group_member);//变更群成员
	}

	// 为各个控件注册监听器
	private void registerListner() {
		View[] views = { tv_back, chatMessageRL, iv_top_switch, iv_public_group, allmembers_rl, rl_groupimage,
				rl_groupname, chatGroupQRcode, rl_gonggao, ll_my_group_card, ll_change_group_member, iv_switch,
				ll_change_master, ll_chat_group_apply, btn_quitgroup };
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	/** 通过handler显示无数据界面 */
	private void toShowNoData() {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_NODATA;
		handler.sendMessage(msg);
	}

	/** handler: 没有数据 */
	private void showNoData() {
		UtilsLog.e("duoduo", "showNoData");
		dataProgressBar.setVisibility(View.GONE);
		sv_main.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.VISIBLE);
		iv_nodata.setVisibility(View.VISIBLE);
		iv_nodata.setBackgroundResource(R.drawable.zxchat_loading_error);
		rl_nodata.setOnClickListener(this);

		tv_back.setOnClickListener(this);
	}

	// 初始化填充界面控件数据
	private void initData() {
		 userInfoShare = getSharedPreferences("messagetop", Context.MODE_PRIVATE);
		imageLoader = ImageLoader.getInstance();
		 imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		 options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zxchat_qllb) // 设置图片在加载期间显示的图片
			   .showImageForEmptyUri(R.drawable.zxchat_qllb) 		// 加载图片为空显示的图片
		       .showImageOnFail(R.drawable.zxchat_qllb) 			// 加载出错时显示的图片
		       .cacheInMemory(true)// 设置图片是否缓存到内存中
		       .cacheOnDisk(true)// 设置图片是否缓存到sdcard中
		       .considerExifParams(true)
		       .bitmapConfig(Bitmap.Config.RGB_565)
		       .build();
		 chatDbManager = new ChatDbManager(this);
		boolean isOnTop = userInfoShare.getBoolean(serverid,false);
		if(isOnTop){
			iv_top_switch.setImageResource(R.drawable.qchat_message_on);
		}else{
			iv_top_switch.setImageResource(R.drawable.qchat_message_off);
		}
		if (!StringUtils.isNullOrEmpty(serverid)) {

			if(!StringUtils.isNullOrEmpty(mImDbManager.getChatGroupByID(serverid).groupCard)){
				myGroupCard = mImDbManager.getChatGroupByID(serverid).groupCard;
			}else{
				myGroupCard = "";
			}
			tv_my_group_card_detail.setText(myGroupCard);

			if (Utils.isNetworkAvailable(this)) {
				new GetData().execute();
			}
		} else {
			toShowNoData();
		}
	}

	// 显示界面新数据
	private void setData() {
		tv_title.setText("聊天设置");
		if (groupinfo != null) {
			if (groupinfo != null && groupinfo.maxLimit != null) {
				tv_apply.setText("当前群人数上限为" + groupinfo.maxLimit + "人");
			}
			if (!StringUtils.isNullOrEmpty(groupinfo.description)) {
				if("null".equals(groupinfo.description)){
					tv_gonggao.setText("暂无公告");
					tv_gonggao.setVisibility(View.VISIBLE);
					tv_gg_content.setVisibility(View.GONE);
				}else{
					tv_gg_content.setText(groupinfo.description);
					tv_gg_content.setVisibility(View.VISIBLE);
					tv_gonggao.setVisibility(View.GONE);
				}
			} else {
				tv_gonggao.setText("暂无公告");
				tv_gonggao.setVisibility(View.VISIBLE);
				tv_gg_content.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(groupinfo.name)) {
				tv_groupname.setText(groupinfo.name);
			}

			if ("grouphost".equals(role)) {
				ll_change_master.setVisibility(View.VISIBLE);
				btn_quitgroup.setText("退出并解散群聊");
			} else {
				ll_change_master.setVisibility(View.GONE);
				btn_quitgroup.setText("退出群聊");
			}
			sv_main.setVisibility(View.VISIBLE);
			iv_nodata.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.GONE);
			qunImage=mImDbManager.getQunImage(serverid);
			ImageUtils.displayImage(qunImage, iv_groupimage,R.drawable.zxchat_qun_chat);
		}
	}

	// 初始化适配器，让界面刷新
	private void initAdapter() {
		syncInitAdapterData();
	}

	// 加上删除好友和添加好友按钮
	private synchronized void syncInitAdapterData() {
		int maxlength = list.size();
		myMemberList = new ArrayList<myMember>();
		myMember member;
		for (int i = 0; i < maxlength; i++) {
			member = new myMember(list.get(i));

			if (member != null && !StringUtils.isNullOrEmpty(member.name)) {
				if ("owner".equals(member.Role)) {
					member.control = myMember.HOSTCONTROL;

				} else if ("manager".equals(member.Role)) {
					member.control = myMember.ADMINCONTROL;

				}
			} else {
				break;
			}

			myMemberList.add(member);
		}

		if(!StringUtils.isNullOrEmpty(list.get(0).name) && ChatInit.getImusername().equals(list.get(0).name)){
			role = "grouphost";
		}else {
			role = "common";
		}
		if(admins!=null){
			for (String admin:admins) {
				if(ChatInit.getImusername().equals(admin)){
					role="manager";
				}
			}
		}
		if (isPublicGroup) {
			member = new myMember();
			member.control = myMember.ADDMEMBER;
			myMemberList.add(member);
		} else if (!"common".equals(role)) {
			myMember member1 = new myMember();
			member1.control = myMember.ADDMEMBER;
			myMemberList.add(member1);
		}
		if ("emailgroup".equals(groupinfo.groupType)) {
			chatGroupQRcode.setVisibility(View.GONE);
			btn_quitgroup.setVisibility(View.GONE);
			chat_public_group.setVisibility(View.GONE);
		}else{
			if (isPublicGroup) {
				iv_public_group.setImageResource(R.drawable.qchat_message_on);
				ll_public_group_tip.setVisibility(View.VISIBLE);
			}else{
				iv_public_group.setImageResource(R.drawable.qchat_message_off);
				ll_public_group_tip.setVisibility(View.GONE);
			}
			if(isPublicGroup){
				chatGroupQRcode.setVisibility(View.VISIBLE);
			}else{
				chatGroupQRcode.setVisibility(View.GONE);
			}
			btn_quitgroup.setVisibility(View.VISIBLE);
			chat_public_group.setVisibility(View.VISIBLE);

		}
		if (!"emailgroup".equals(groupinfo.groupType) && !"common".equals(role)) {
			myMember member1 = new myMember();
			member1.control = myMember.DELETEMEMBER;
			myMemberList.add(member1);
		}
		 Message msg = new Message();// 获取一个Message对象
			if (adapter != null) {
				msg.what = HANDLER_INIT_DATA_DONE;
			} else {
				msg.what = HANDLER_INIT_ADAPTER_DONE;
			}
			handler.sendMessage(msg);
			if (!"common".equals(role)) {
				ll_chat_group_apply.setVisibility(View.VISIBLE);
			}else{
				ll_chat_group_apply.setVisibility(View.GONE);
			}
			if("grouphost".equals(role)){
				ll_change_group_member.setVisibility(View.VISIBLE);
			}else{
				ll_change_group_member.setVisibility(View.GONE);
			}
	}

	private List<myMember> myMemberList;
	private void setGVAdapter() {
		adapter = new MemberAdapter(myMemberList);
		gv_member.setAdapter(adapter);
		setData();
		if (dataLayout != null && dataProgressBar != null) {
			dataLayout.setVisibility(View.VISIBLE);
			dataProgressBar.setVisibility(View.GONE);
		}
	}

	public final int FAILURE_DATA = 2500;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int memberCount = 0;
			if(groupinfo!=null&&groupinfo.count!=null){
				memberCount = Integer.parseInt(groupinfo.count);
			}
			switch (msg.what) {
			case HANDLER_INIT_DATA_DONE:
				setGVAdapter();
				if (dataLayout != null && dataProgressBar != null) {
					dataLayout.setVisibility(View.VISIBLE);
					dataProgressBar.setVisibility(View.GONE);
				}
					if ("grouphost".equals(role)) {
						if(myMemberList!=null&&memberCount>0){
							tv_chatnumber.setText("(" + memberCount +")");
							tv_allmembers.setText("全部群成员(" + memberCount + "人)");
						}
					}else {
						if(myMemberList!=null&&memberCount>0){
							tv_chatnumber.setText("(" + memberCount +")");
							tv_allmembers.setText("全部群成员(" + memberCount + "人)");
						}
					}
				
				break;
			case HANDLER_INIT_ADAPTER_DONE:
				setGVAdapter();
					if ("grouphost".equals(role)) {
						if(myMemberList!=null&&memberCount>0){
							tv_chatnumber.setText("(" + memberCount + ")");
							tv_allmembers.setText("全部群成员(" + memberCount + "人)");
						}
					}else {
						if(myMemberList!=null&&memberCount>0){
							tv_chatnumber.setText("(" + memberCount +")");
							tv_allmembers.setText("全部群成员(" + memberCount + "人)");
						}
					}
				break;

			case HANDLER_SHOW_NODATA:
				showNoData();
				break;

			case HANDLER_DIALOG:
				showDialog_1btn(msg.getData().getString(HANDLER_DIALOG_TITLE), msg.getData().getString(HANDLER_DIALOG_CONTENT));
				break;

			case FAILURE_DATA:
				Utils.showToast(mContext, (String) msg.obj);
				showNoData();
				break;
			case HANDLER_GETGROUPUSERLIST: 
				GroupMembersBean mGroupMembersBean=(GroupMembersBean) msg.obj;
				List<GroupMembersBean.DataEntity> data=mGroupMembersBean.getData();
				list = new ArrayList<ImChatGroupMember>();
			if(groupinfo!=null&&data.size()>=1){
				for (int j = 0; j < data.size(); j++) {
					ImChatGroupMember imChatGroupMember=new ImChatGroupMember();
					//获取聊天人名称
					imChatGroupMember.name = data.get(j).getUsername();
					imChatGroupMember.nickname=data.get(j).getNickname();
					//获取聊天人头像
					imChatGroupMember.LogoUrl = data.get(j).getIcon();
					//获取聊天人角色
					imChatGroupMember.Role = data.get(j).getRoleid();
					imChatGroupMember.groupCardName=data.get(j).getCardname();
					list.add(imChatGroupMember);
					List<Chat> mChatList = chatDbManager.getChatListByHouseidAndForm(mGroupMembersBean.getMsgContent(),
							data.get(j).getUsername());
					if (mChatList!=null&&mChatList.size()>0) {
						Chat groupchat = mChatList.get(0);
						if (!StringUtils.isNullOrEmpty(imChatGroupMember.groupCardName)) {
							chatDbManager.updateChatGroupNickName(groupchat, imChatGroupMember.groupCardName);
						}else{
							chatDbManager.updateChatGroupNickName(groupchat, "");
						}
					}
				}
				UtilsLog.e("QunList.toString====", list.toString());
				groupinfo.count = mGroupMembersBean.getTotal();
				initAdapter();
			}else{
				toShowNoData();
			}
				break;
			case 112:
				initAdapter();
				break;
			case  HANDLER_GETGROUPUSERLIST2:
				Chat chatMsg=(Chat) msg.obj;
				String[] arry = chatMsg.message.split(",");
				if(arry!=null&&arry.length>7&&"1".equals(arry[7])){
					Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
				}
				initAdapter();
				break;
			case 1	:
				imageLoader.displayImage("file://" + headUploadUrl,iv_groupimage);
				break;
			case LOAD_PIC:
				Bitmap bm=(Bitmap) msg.obj;
				iv_groupimage.setImageBitmap(bm);
				break;
			case HANDLER_TOAST:
				String content = msg.getData().getString(HANDLER_TOAST_CONTENT);
				if (!StringUtils.isNullOrEmpty(content)) {
					Utils.toast(context, content);
				} else {
					Utils.toast(context, "正在加载...");
				}
				break;
			}
		}
	};
	

	//刷新群成员（网络）
	class GetData extends AsyncTask<Void, Void, CursorJoiner.Result> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dataLayout.setVisibility(View.GONE);
			dataProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected CursorJoiner.Result doInBackground(Void... params) {
			groupinfo = mImDbManager.getChatGroupByID(serverid);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("command", "getgroupuserlistpagingv2");
			String messagekey = UUID.randomUUID().toString();
			map.put("messagekey", messagekey);
			map.put("form", ChatInit.getImusername());
			map.put("msgContent", serverid);
			map.put("message","39,1");
			try {
				ChatManager.getInstance().geteBus()
						.register(ChatGroupDetailActivity.this, "getgroupuserlistpagingv2", messagekey);
				ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
			} catch (Exception e) {
			}

			return null;

		}

		@Override
		protected void onPostExecute(CursorJoiner.Result result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	public void getgroupuserlistpagingv2Start(String text) {
		UtilsLog.e("xxxx", "getgroupuserlistpagingStart===" + text);
		try {
		    GroupMembersBean mGroupMembersBean = new Gson().fromJson(text, GroupMembersBean.class);
		    Message msg =  Message.obtain();
		    msg.obj = mGroupMembersBean;
		    msg.what =  HANDLER_GETGROUPUSERLIST;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getgroupuserlistpagingv2End(String text) {
		Message msg = Message.obtain();
		if (!Utils.isNetConn(mContext)) {
			msg.obj = getResources().getString(R.string.zxchat_connect_net_abnormal);
		}else{
			msg.obj ="加载群成员失败！";
		}
		msg.what = FAILURE_DATA;
		handler.sendMessage(msg);
	}

	/** 如有必要,显示提示性Dialog */
	private void toShowDialog_1btn(String title, String content) {
		Message msg = new Message();
		msg.what = HANDLER_DIALOG;
		Bundle data = new Bundle();
		data.putString(HANDLER_DIALOG_TITLE, title);
		data.putString(HANDLER_DIALOG_CONTENT, content);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/** handler 提示性dialog,只有"确定"按钮 */
	public void showDialog_1btn(String title, final String message) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		builder.setTitle(StringUtils.isNullOrEmpty(title) ? "提示" : title).setMessage(message)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (message != null && "已退出群".equals(message)) {
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									ChatDbManager chatDbManager = new ChatDbManager(mContext);
									//清空群记录
									chatDbManager.deleteUserChat(ChatInit.getImusername() + "_"+groupinfo.serverid+"chat_");
									//删除群组
									mImDbManager.deleteChatGroup(groupinfo.serverid);
									mImDbManager.deleteChatGroupMy(groupinfo.serverid);
								}
							}).start();
							dialog.dismiss();
							goBackAnother();
						} else {
							dialog.dismiss();
						}
					}
				}).show();
	}

	// 返回到主界面
	private void goBackAnother() {
		Intent openintent = new Intent(mContext, MainActivity.class);
		openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(openintent);
		finish();
	}

	/** handler: 吐司 */
	private void toast(String content) {
		Message msg = new Message();
		msg.what = HANDLER_TOAST;
		Bundle data = new Bundle();
		data.putString(HANDLER_TOAST_CONTENT, content);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	protected void settitle() {
		tv_title.setText("聊天设置");
	}

	class ViewHolder {
		ImageView iv_avater;// 头像
		ImageView iv_role;// 身份,例如管理员
		ImageView iv_delete; //删除的叉
		TextView tv_username;// 好友名称

		String photourl = "";
	}

	class MemberAdapter extends BaseAdapter {

		private List<myMember> mymemberlist;

		MemberAdapter(List<myMember> mymemberlist) {
			this.mymemberlist = makeList(mymemberlist);
		}
		public void setList( List<myMember> mymemberlist ){
			this.mymemberlist = makeList( mymemberlist );
		}
		private List<myMember> makeList(List<myMember> list){
		   return new ArrayList<myMember>(list);	
		}
		public void notifyDataSetChanged(){
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mymemberlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mymemberlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < mymemberlist.size()) {
				final myMember member = mymemberlist.get(position);
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.zxchat_chat_group_chat_detail_gv_item, null);
					holder.iv_avater = ((ImageView) convertView.findViewById(R.id.chat_group_chat_detail_gvitem_avater));
					holder.iv_role = ((ImageView) convertView.findViewById(R.id.chat_group_chat_detail_role));
					holder.iv_delete = ((ImageView) convertView.findViewById(R.id.chat_group_chat_detail_gvitem_delete));
					holder.tv_username = ((TextView) convertView.findViewById(R.id.chat_group_chat_detail_gvitem_name));
					convertView.setTag(holder); // 将Holder存储到convertView中
				} else {
					// Get the ViewHolder back to get fast UI access
					holder = (ViewHolder) convertView.getTag();
				}
				if (member != null) {
					switch (member.control) {
					case myMember.NORMALMEMBER:
						if (isDeleting && !"emailgroup".equals(groupinfo.groupType)) {
							if (position == 0) {
								holder.iv_delete.setVisibility(View.INVISIBLE);
							}else{
								holder.iv_delete.setVisibility(View.VISIBLE);
							}
						} else {
							holder.iv_delete.setVisibility(View.INVISIBLE);
						}
						if (!StringUtils.isNullOrEmpty(member.groupCardName)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.groupCardName));
						} else if (!StringUtils.isNullOrEmpty(member.nickname)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.nickname));
						} else if (!StringUtils.isNullOrEmpty(member.SolvivoName)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.SolvivoName));
						} else if (!StringUtils.isNullOrEmpty(member.name)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.name));
						}
						if (!StringUtils.isNullOrEmpty(member.LogoUrl)) {
							holder.photourl = member.LogoUrl;
							UtilsLog.e("tt", member.LogoUrl);
							ImageUtils.setImage(member.LogoUrl, R.drawable.zxchat_user_avater_default, holder.iv_avater);
						} else {
							holder.iv_avater.setImageResource(R.drawable.zxchat_user_avater_default);
						}
						holder.iv_avater.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								gotoMemberDetail(member);
							}
						});
						holder.iv_role.setVisibility(View.INVISIBLE);
						holder.tv_username.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								gotoMemberDetail(member);
							}
						});
						break;
					case myMember.ADDMEMBER:
						// 加入一个添加群成员的按钮
						if (!"emailgroup".equals(groupinfo.groupType)) {
							holder.iv_avater.setImageResource(R.drawable.zxchat_chat_add_friend);
						}else{
							holder.iv_avater.setVisibility(View.GONE);
						}
						holder.photourl = "";
						holder.tv_username.setText("");
						holder.iv_delete.setVisibility(View.GONE);
						holder.iv_avater.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								toAddMember();
							}
						});
						break;
					case myMember.DELETEMEMBER:
						if (!"emailgroup".equals(groupinfo.groupType)) {
							holder.iv_avater.setImageResource(R.drawable.zxchat_chat_delete_friend);
						}else{
							holder.iv_avater.setVisibility(View.GONE);
						}
						holder.photourl = "";
						holder.tv_username.setText("");
						holder.iv_delete.setVisibility(View.GONE);
						holder.iv_avater.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (("grouphost".equals(role) && mymemberlist.size() <= 3)||("manager".equals(role)&&mymemberlist.size()<=(3+admins.length))) {
									Utils.showToast(mContext, getResources().getString(R.string.zxchat_no_deleted_group_members));
								}else {
									Intent intent = new Intent(mContext, ChatGroupDeleteMembersActivity.class);
									intent.putExtra("role", role);
									intent.putExtra("serverid", serverid);
									startActivityForResult(intent, CODE_CHAT_GROUP_ALLMEMBER_DELETE);
								}
							}
						});
						break;
					case myMember.HOSTCONTROL:
						if (!StringUtils.isNullOrEmpty(member.groupCardName)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.groupCardName));
						} else if (!StringUtils.isNullOrEmpty(member.nickname)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.nickname));
						} else if (!StringUtils.isNullOrEmpty(member.SolvivoName)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.SolvivoName));
						} else if (!StringUtils.isNullOrEmpty(member.name)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.name));
						}
						if (!StringUtils.isNullOrEmpty(member.LogoUrl)) {
							holder.photourl = member.LogoUrl;
							UtilsLog.e("tt", member.LogoUrl);
							ImageUtils.setImage(member.LogoUrl, R.drawable.zxchat_user_avater_default, holder.iv_avater);
						} else {
							holder.iv_avater.setImageResource(R.drawable.zxchat_user_avater_default);
						}

						holder.iv_avater.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								gotoMemberDetail(member);
							}
						});
						holder.tv_username.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								gotoMemberDetail(member);
							}
						});
						holder.iv_role.setVisibility(View.VISIBLE);
						holder.iv_role.setBackgroundResource(R.drawable.zxchat_role_host);
						break;
					case myMember.ADMINCONTROL:
						if (!StringUtils.isNullOrEmpty(member.groupCardName)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.groupCardName));
						} else if (!StringUtils.isNullOrEmpty(member.nickname)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.nickname));
						} else if (!StringUtils.isNullOrEmpty(member.SolvivoName)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.SolvivoName));
						} else if (!StringUtils.isNullOrEmpty(member.name)) {
							holder.tv_username.setText(StringUtils.deleteMH(member.name));
						}
						if (!StringUtils.isNullOrEmpty(member.LogoUrl)) {
							holder.photourl = member.LogoUrl;
							UtilsLog.e("tt", member.LogoUrl);
							ImageUtils.setImage(member.LogoUrl, R.drawable.zxchat_user_avater_default, holder.iv_avater);
						} else {
							holder.iv_avater.setImageResource(R.drawable.zxchat_user_avater_default);
						}

						holder.iv_avater.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								gotoMemberDetail(member);
							}
						});
						holder.tv_username.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								gotoMemberDetail(member);
							}
						});
						holder.iv_role.setVisibility(View.VISIBLE);
						holder.iv_role.setBackgroundResource(R.drawable.zxchat_role_admin);
						break;
					default:
						break;
					}
				}
			}
			return convertView;
		}

	}

	class myMember extends ImChatGroupMember {

		int control;

		static final int NORMALMEMBER = 0;
		static final int ADDMEMBER = 1;
		static final int DELETEMEMBER = 2;
		static final int HOSTCONTROL = 3;
		static final int ADMINCONTROL = 4;

		myMember() {
			control = NORMALMEMBER;
		}

		myMember(ImChatGroupMember member) {
			control = NORMALMEMBER;
			this.contact_id = member.contact_id;
			this.chat_group_id = member.chat_group_id;
			this.name = member.name;
			this.nickname = member.nickname;
			this.chat_group_potrait = member.chat_group_potrait;
			this.SolvivoId = member.SolvivoId;
			this.SolvivoName = member.SolvivoName;
			this.LogoUrl = member.LogoUrl;
			this.CityName = member.CityName;
			this.OrgName = member.OrgName;
			this.Phone = member.Phone;
			this.TrueName = member.TrueName;
			this.Introduction = member.Introduction;
			this.RemarksName = member.RemarksName;
			this.Role = member.Role;
			this.groupCardName= member.groupCardName;
			if (StringUtils.isNullOrEmpty(this.TrueName)) {
				this.TrueName = nickname;
				if (StringUtils.isNullOrEmpty(this.TrueName)) {
					this.TrueName = name;
					this.nickname = name;
				}
			}
		}

		public String toString() {
			return "name:" + nickname + ",";
		}
	}

	public void socketEnd(String text) {
		Log.e("aaaa", "end=====" + text);
	}

	private String getMessageKey() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 点击退出群聊按钮，群主发送的退群命令按解散群处理
	 */
	private void quitGroup() {
		if (!Utils.isNetworkAvailable(context)) {
			toast("无网络连接，退群失败");
		} else {
			SolvivoDialog d = new SolvivoDialog.Builder(mContext).setMessage("确定退出该群?")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String messagekey = getMessageKey();
							HashMap<String, String> map = getMap(COMMAND_EXITGROUP, messagekey, null, groupinfo.name);
							if ("grouphost".equals(role)) {
								ChatManager.getInstance().geteBus().register(context, COMMAND_DELETEGROUP, messagekey);
							} else {
								ChatManager.getInstance().geteBus().register(context, COMMAND_EXITGROUP, messagekey);
							}
							sendSocket(map);
							dialog.dismiss();
						}
					}).create();
			d.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CODE_CHAT_GROUP_NOTICE: // edit content
			if (resultCode == RESULT_OK) {
				String groupnotice = data.getStringExtra("groupnotice");
				groupinfo.description = groupnotice;// 更改公告
				tv_gg_content.setText(groupnotice);
			}
			break;
		case CODE_TO_ADD_MEMBER:
			if (resultCode == 1) {
				new GetData().execute();
			}
			break;
		case CODE_CHAT_GROUP_CHANGEMASTER:
			if (resultCode == RESULT_OK) {
				new GetData().execute();
			}
			break;
		case CODE_CHAT_GROUP_IMAGEDETAIL:
			if (resultCode == RESULT_OK) {
				qunImage = mImDbManager.getQunImage(serverid);
				ImageUtils.setImage(qunImage, R.drawable.zxchat_qun_chat, iv_groupimage);
			}
			break;
		case ChatGroupChangeNameActivity.CODE_CHAT_GROUP_CHANGENAME_ACTIVITY:// 更改群名称
			rl_groupname.setOnClickListener(this);
			if (resultCode == ChatGroupChangeNameActivity.CHANGE_GROUPNAME_SUCCES) { // 修改群名称成功
				String groupname = data.getStringExtra("groupname");
				if (!StringUtils.isNullOrEmpty(groupname)) {
					groupinfo.name = groupname;
					tv_groupname.setText(groupname);
				}
			} else if (resultCode == ChatGroupChangeNameActivity.CHANGE_GROUPNAME_FAILED) { // 修改群名称失败
				return;
			}
			break;
		case CODE_CHAT_GROUP_ALLMEMBER:
			   boolean isUpdate = data.getBooleanExtra("isAdd", true);
				if (resultCode == 1001 && isUpdate) {
					new GetData().execute();
				}
			break;
		case CODE_CHAT_GROUP_ALLMEMBER_DELETE:
			   boolean isDelete = data.getBooleanExtra("isDelete", true);
			if (resultCode == 1002 && isDelete) {
					new GetData().execute();
			}
			break;
		case CODE_CHAT_GROUP_RCODE:
			if (resultCode == RESULT_OK) {
				new GetData().execute();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void gotoMemberDetail(ImChatGroupMember member) {
		Intent intent = new Intent();
		intent.setClass(context, ChatUserDetailAgentActivity.class);
		intent.putExtra("agentName", member.name);
		intent.putExtra("form", member.name);
		intent.putExtra("group_name", "我的好友");
		intent.putExtra("groupCardName", member.groupCardName);
		intent.putExtra("fromActivity", "群聊天信息");
		context.startActivity(intent);
	}

	/**
	 * 点击添加好友按钮 跳转到ChatGroupMemberAddActivity 进行好友群添加
	 */
	private void toAddMember() {
		Intent intent = new Intent();
		intent.setClass(context, ChatGroupMemberAddActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		context.startActivityForResult(intent, CODE_TO_ADD_MEMBER);
	}

	/**
	 * 处理退群的返回 exitgroup_ret，message第二项：0失败 1成功 2已退出群
	 */
	public void exitgroupStart(String text) {
		Log.e("aaaa", "start=====" + text);
		try {
			Chat c = new Chat(text);
			if (c.command != null && !StringUtils.isNullOrEmpty(c.command) && (COMMAND_EXITGROUP + "_ret").equals(c.command)) {
				String[] msgArray = c.message.split(",");
				UtilsLog.e("tt", "-----------" + c.message);
				UtilsLog.e("tt", "-----------" + msgArray[0]);
				if (msgArray != null && msgArray.length >= 2 && msgArray[0].equals(groupinfo.serverid)) {
					if ("1".equals(msgArray[1])) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								ChatDbManager chatDbManager = new ChatDbManager(mContext);
								//清空群记录
								chatDbManager.deleteUserChat(ChatInit.getImusername() + "_"+groupinfo.serverid+"chat_");
								//删除群组
								mImDbManager.deleteChatGroup(groupinfo.serverid);
								mImDbManager.deleteChatGroupMy(groupinfo.serverid);
							}
						}).start();
						goBackAnother();
					} else if ("2".equals(msgArray[1])) {
						toShowDialog_1btn("操作失败", "已退出群");
					} else if ("0".equals(msgArray[1])) {
						toast("操作失败，请稍后再试");
					} else {
						toast("操作失败，请稍后再试");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "--------------" + e);
		}
	}

	/** 退出社群异常时弹出提示 */
	public void exitgroupEnd(String text) {
		UtilsLog.e("duoduo", "exitgroupEnd:" + text);
		toast("操作失败，请稍后再试");
		socketEnd(text);
	}

	/**
	 * 只适用于群主解散群的命令
	 * 处理解散群的返回 deletegroup_ret，message第二项：0失败 1成功 2已退出群
	 * */
	public void deletegroupStart(String text) {
		Log.e("aaaa", "start=====" + text);
		try {
			Chat c = new Chat(text);
			if (c.command != null && !StringUtils.isNullOrEmpty(c.command) && c.command.equals(COMMAND_DELETEGROUP + "_ret")) {
				String[] msgArray = c.message.split(",");
				UtilsLog.e("tt", "-----------" + c.message);
				UtilsLog.e("tt", "-----------" + msgArray[0]);
				if (msgArray != null && msgArray.length >= 2 && msgArray[0].equals(groupinfo.serverid)) {
					if ("1".equals(msgArray[1])) {
						this.editor.remove(serverid);
						this.editor.commit();
						
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								ChatDbManager chatDbManager = new ChatDbManager(mContext);
								//清空群记录
								chatDbManager.deleteUserChat(ChatInit.getImusername() + "_"+groupinfo.serverid+"chat_");
								//删除群组
								mImDbManager.deleteChatGroup(groupinfo.serverid);
								mImDbManager.deleteChatGroupMy(groupinfo.serverid);
							}
						}).start();
						goBackAnother();
					}else if ("2".equals(msgArray[1])) {
						toShowDialog_1btn("操作失败", "已退出群");
					} else if ("0".equals(msgArray[1])) {
						toast("操作失败");
					} else {
						toast("操作异常");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "--------------" + e);
		}
	}

	/** 解散群异常时弹出提示 */
	public void deletegroupEnd(String text) {
		UtilsLog.e("duoduo", "deletegroupEnd:" + text);
		toast("操作异常");	
		socketEnd(text);
	}

	private HashMap<String, String> getMap(String command, String messagekey, String msgContent, String housetitle) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("housetitle", housetitle);
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());

		map.put("message", serverid);
		map.put("agentname", ChatInit.getNickname());
		map.put("messagekey", messagekey);
		if (!StringUtils.isNullOrEmpty(msgContent)) {
			map.put("msgContent", msgContent);
		}
		return map;
	}

	/** 发送socket */
	private void sendSocket(HashMap<String, String> map) {
		try {
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
	}

	// 设置消息免打扰
	private void setMessageDND(String msg){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "setGroupFlag");        
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");                 
		map.put("clienttype", "phone");
		map.put("type", "agent");
		map.put("message", msg);
		map.put("houseid", serverid);
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);	
		
		try {
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {}
	}
	
	
	// 点击跳转到群名称, 使用ChatGroupChangeNameActivity
	private void changeGroupName() {
		if ("common".equals(role)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = View.inflate(getApplicationContext(), R.layout.zxchat_chat_group_no_operate_name ,null);
			TextView tv_nameconfirm = (TextView) view.findViewById(R.id.tv_nameconfirm);
			tv_nameconfirm.setOnClickListener(this);
			modifyNameDialog = builder.create();
			modifyNameDialog.setView(view);
			modifyNameDialog.show();
		}else{
				if (!"emailgroup".equals(groupinfo.groupType)) {
					Intent intent = new Intent();
					intent.setClass(context, ChatGroupChangeNameActivity.class);
					intent.putExtra("groupinfo", groupinfo);
					context.startActivityForResult(intent, ChatGroupChangeNameActivity.CODE_CHAT_GROUP_CHANGENAME_ACTIVITY);
				}
		}
	}

	// 点击跳转到修改群公告页面
	private void changeGonggao() {
		if ("common".equals(role)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = View.inflate(getApplicationContext(), R.layout.zxchat_chat_group_no_operate_gonggao ,null);
			TextView tv_confirm = (TextView) view.findViewById(R.id.tv_dialogconfirm);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_dialogcontent);
			tv_content.setText("只有群主和管理员才可修改群公告");
			tv_confirm.setOnClickListener(this);
			modifygonggaoDialog = builder.create();
			modifygonggaoDialog.setView(view);
			modifygonggaoDialog.show();
		}else {
			Intent intent = new Intent(this, GonggaoActivity.class);
			intent.putExtra("houseid", serverid);
			intent.putExtra("housetitle", groupinfo.name);
			intent.putExtra("content", tv_gg_content.getText().toString());
			startActivityForResult(intent, CODE_CHAT_GROUP_NOTICE);
		}
		UtilsLog.e("changeGroupImage", "---------------点击了");
	}

	private AlertDialog modifyDialog;
	private AlertDialog modifygonggaoDialog;
	private AlertDialog modifyNameDialog;

	private void goBack() {
		finish();
	}

	int flag = 0;
	@Override
	@SuppressLint("ShowToast")
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chat_group_chat_detail_chat_ll_nodata:
			if (!Utils.isNetworkAvailable(this)) {
				Utils.toast(this, "抱歉，无网络连接，获取数据失败", 0);
			} else {
				rl_nodata.setVisibility(View.INVISIBLE);
				iv_nodata.setVisibility(View.INVISIBLE);
				new GetData().execute();
			}
			break;

		case  R.id.photoGraph_textView:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
				tempFile = AlbumAndCamera.getTempPath();
				if (tempFile == null) {
					Toast.makeText(this, "sd卡不可用", 1000).show();
					return;
				}
			try {
				if (tempFile != null)
					startActivityForResult(AlbumAndCamera.createShotIntent(tempFile), PICK_PIC_CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.photoAlbum_textView:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}			
			if (Build.VERSION.SDK_INT >= 19) {
				startActivityForResult(AlbumAndCamera.createAlbumIntent(),PICK_PIC_KITKAT);
			} else {
				startActivityForResult(AlbumAndCamera.createAlbumIntent(),PICK_PIC_OLD);
			}
			break;
		case R.id.cancel_textView:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.chat_group_chat_message_rl:
			Intent intent = new Intent(ChatGroupDetailActivity.this, ChatMessagesActivity.class);
			intent.putExtra("groupid", serverid);
			intent.putExtra("chat_type", "chat_group");
			intent.putExtra("user_key", user_key);
			startActivity(intent);
			break;
		case R.id.iv_top_switch:
			boolean isOnTop = userInfoShare.getBoolean(serverid, false);
			if (isOnTop) {
				iv_top_switch.setImageResource(R.drawable.qchat_message_off);
				chatDbManager.updateChatSort(0, user_key);
				userInfoShare.edit().putBoolean(serverid, false).commit();
			}else{
				iv_top_switch.setImageResource(R.drawable.qchat_message_on);
				chatDbManager.updateChatSort(2, user_key);
				userInfoShare.edit().putBoolean(serverid, true).commit();	
			}
			break;
		case R.id.iv_public_group:
			if (!"common".equals(role)) {
				if (isPublicGroup) {
					isPublicGroup = false;
					iv_public_group.setImageResource(R.drawable.qchat_message_off);
					ll_public_group_tip.setVisibility(View.GONE);
					setGroupType("privategroup");
					chatGroupQRcode.setVisibility(View.GONE);
				} else {
					isPublicGroup = true;
					iv_public_group.setImageResource(R.drawable.qchat_message_on);
					ll_public_group_tip.setVisibility(View.VISIBLE);
					setGroupType("publicgroup");
					chatGroupQRcode.setVisibility(View.VISIBLE);
				}
			}else{
				Utils.toast(mContext, "只有群主和管理员才可修改此状态", 0);
			}
			break;
			
		case R.id.tv_confirm:
			if (modifyDialog.isShowing()) {
				modifyDialog.dismiss();
			}
			break;
		case R.id.chat_group_chat_detail_tv_header_left:
			goBack();
			break;
		case R.id.chat_group_chat_allmembers_rl:
			Intent intent_allmembers = new Intent(mContext, ChatGroupAllMembersActivity.class);
			intent_allmembers.putExtra("isPublicGroup", isPublicGroup);
			intent_allmembers.putExtra("groupinfo",groupinfo);
			intent_allmembers.putExtra("role",role);
			intent_allmembers.putExtra("serverid",serverid);
			startActivityForResult(intent_allmembers, CODE_CHAT_GROUP_ALLMEMBER);
			break;
		case R.id.chat_group_chat_detail_rl_groupimage:
			Intent mintent = new Intent(this, SpaceImageDetailActivity.class);
			mintent.putExtra("isFrom", "ChatGroupDetailActivity");
			mintent.putExtra("imageUrl", qunImage);
			mintent.putExtra("serverid", serverid);
			mintent.putExtra("role", role);
			startActivityForResult(mintent, CODE_CHAT_GROUP_IMAGEDETAIL);
			break;
		case R.id.chat_group_chat_detail_rl_groupname:
			changeGroupName();
			break;
		case R.id.chat_group_chat_qrcode:
			Intent intent2 = new Intent(this, ChatGroupQRcodeActivity.class);
			intent2.putExtra("form", ChatInit.getImusername());
			intent2.putExtra("serverid", groupinfo.serverid);
			intent2.putExtra("name", groupinfo.name);
			intent2.putExtra("portrait", qunImage);
			startActivityForResult(intent2, CODE_CHAT_GROUP_RCODE);
			overridePendingTransition(R.anim.zxchat_push_left_in, R.anim.zxchat_push_left_out);
			break;
		case R.id.chat_group_chat_detail_rl_gonggao:
			changeGonggao();
			break;
		case R.id.ll_my_group_card: //更改我的群名片
			showModifyCardDialog("我的群名片");
			break;
		case R.id.ll_change_group_member: //更改群成员名片
			Intent intent1 = new Intent(this, ChangeGroupMembersCardActivity.class);
			intent1.putExtra("groupId", serverid);
			startActivity(intent1);
			break;
			
		case R.id.iv_switch:
			if (Utils.isNetworkAvailable(this)) {
				if(isOff != null && "1".equals(isOff)){
					//打开消息免打扰	
					setMessageDND("0");
				}else{
					//关闭消息免打扰
					setMessageDND("1");
				}
			}else{
				Utils.toast(this, "无网络连接，请检查网络设置", 0);
			}
			break;
		case R.id.ll_change_master:
			Intent changeintent = new Intent(this, ChangeGroupMasterActivity.class);
			changeintent.putExtra("groupid", serverid);
			changeintent.putExtra("groupname", groupinfo.name);
			startActivityForResult(changeintent, CODE_CHAT_GROUP_CHANGEMASTER);
			break;
		case R.id.ll_chat_group_apply:
			Intent intent3=new Intent(this, ChatGroupApplyActivity.class);
			intent3.putExtra("groupCount", groupinfo.count);
			intent3.putExtra("groupName", groupinfo.name);
			intent3.putExtra("groupId", serverid);
			startActivity(intent3);
			overridePendingTransition(R.anim.zxchat_push_left_in, R.anim.zxchat_push_left_out);
			break;
		case R.id.chat_group_chat_detail_btn_quitgroup: // 点击退出该群
			quitGroup();// 退出该群功能
			break;
		case R.id.tv_dialogconfirm:
			if (modifygonggaoDialog.isShowing()) {
				modifygonggaoDialog.dismiss();
			}
			break;
			
		case R.id.tv_nameconfirm:
			if (modifyNameDialog.isShowing()) {
				modifyNameDialog.dismiss();
			}
			break;
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String isSuccess = intent.getStringExtra("isSuccess");
			if("1".equals(isSuccess)){
				if("1".equals(isOff)){
					iv_switch.setImageResource(R.drawable.qchat_message_on);
					isOff = "0";
					editor.putString(serverid, isOff);
				}else{
					iv_switch.setImageResource(R.drawable.qchat_message_off);
					isOff = "1";
					editor.putString(serverid, isOff);
				}
				editor.commit();
			}else{
				Toast.makeText(mContext, "设置失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// 设置群类型
	private void setGroupType(String message) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "setgrouptype");
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "oa");
		if (groupinfo != null) {
			map.put("housetitle", groupinfo.name);
		}
		map.put("houseid", serverid);
		// publicgroup：公开群 privategroup：私有群
		map.put("message", message);
		map.put("agentname", ChatInit.getNickname());
		map.put("msgContent", "");
		try {
			ChatManager.getInstance().geteBus().register(this, "setgrouptype", messagekey);
			UtilsLog.e("setGroupType", "成功发送消息--------------------");
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
	}

	public void setgrouptypeStart(String text) {
		try {
			 Chat chat = new Chat(text);
			Message msg =  Message.obtain();
			msg.obj = chat;
			msg.what =  HANDLER_GETGROUPUSERLIST2;
			handler.sendMessage(msg);
			UtilsLog.e("xxxx", text);
		}catch(Exception e){e.printStackTrace();}
		}
	
	// 获取群信息
	private void getGroupNames(String servied){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupinfov3");
		map.put("form", ChatInit.getImusername());
		map.put("clienttype", "phone");
		map.put("type", "oa");
		 map.put("message",servied);
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			ChatManager.getInstance().geteBus().register(this, "getgroupinfov3", messagekey);
			UtilsLog.e("getGroupNames", "成功发送消息--------------------");
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
	
	}
	public void getgroupinfov3Start(String str) {
		UtilsLog.e("xxxx", "getgroupinfov3=====" + str);
		try {
			GroupMessageBean messageBean = new Gson().fromJson(str, GroupMessageBean.class);
			GroupMessageBean.DataEntity data = messageBean.getData();
			isPublicGroup = "publicgroup".equals(data.getType());
			ImChatGroup imChatGroup = new ImChatGroup();
			imChatGroup.serverid = data.getGroupid();
			imChatGroup.name = data.getGroupname();
			imChatGroup.grouphost_agentid = data.getMaster();
			imChatGroup.potrait = data.getPic();
			imChatGroup.count =  "" + data.getCount();
			admins=data.getManagers();
			imChatGroup.maxLimit = "" + data.getLimit();
			imChatGroup.description = data.getNotice();
			imChatGroup.groupType = data.getType();
			imChatGroup.groupCard = data.getCardname();
			mImDbManager.updateChatGroup(imChatGroup);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getgroupinfov3End(String text) {
		UtilsLog.i("aaaa", "getgroupinfoEnd:end=====" + text);
		Message msg=Message.obtain();
		if(!Utils.isNetConn(mContext)){
			msg.obj = getResources().getString(R.string.zxchat_connect_net_abnormal);
		}else{
			msg.obj ="加载群成员失败！";
		}
		msg.what = FAILURE_DATA;
		handler.sendMessage(msg);
	}
	private File tempFile = null;
	private final  int PICK_PIC_CAMERA =887;// 从摄像头获取
	private final  int PICK_PIC_KITKAT = 888;// 从图库获取新版
	private final  int PICK_PIC_OLD=889;// 从图库获取旧版
	private Dialog dialog;
	private View layout;//修改群名片dialog
	private String myCardName="";//自己在群里的名片名称
	private EditText eText;
	private String myGroupCard = "";//群名片
	 private String secretKey = "YOUR_SECRET_KEY";// 签名用的密钥
    private String headUploadUrl;

	// 点击修改群名片
	private void showModifyCardDialog(String title) {
		layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_modify_card, null);
				eText = (EditText) layout.findViewById(R.id.et_cardname);
				eText.setText(myGroupCard);
				eText.setSelection(myGroupCard.length());
				eText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				builder = new ModifyCardDialog.Builder(context);
				builder.setTitle(title);
		builder.setContentView(layout);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				myCardName = eText.getText().toString();
				if (myCardName.contains(" ")||contains(myCardName,"\u0000")) {
					Utils.showToast(mContext, "修改新群名称不可以含有空格字符");
				}else if (myCardName.trim().length()<=10&&!myGroupCard.equals(myCardName.trim())) {
							UtilsLog.e("zyd============", "myCardName="+myCardName+"----"+"myGroupCard="+myGroupCard);
							new UpDateGroupCard(myCardName,"").execute();
							dialog.dismiss();
					}else if (myCardName.trim().length()>10){
							Utils.showToast(mContext, "群名片最多可设置10个字");
					}else {
							dialog.dismiss();
						}
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private ModifyCardDialog.Builder builder;
	private RelativeLayout rl_groupimage;
	private ImageView iv_groupimage; 
	private TextView tv_groupname;// 群名称
	
	  private boolean contains(String str,String s){
		   if(str==null) return false;
			return str.contains(s);
		}
	  class UpDateGroupCard extends AsyncTask<Void, Void, UpdateGroupCardBean>{
		  private String cardname = "";
		  private String target ;
		  
		  public UpDateGroupCard(String cardname,String target) {
			super();
			this.cardname = cardname;
			this.target = target;
		  }
		@Override
		protected UpdateGroupCardBean doInBackground(Void... params) {
			Map<String, String> map=new HashMap<String, String>();
			map.put("command", "updategroupcard");
			map.put("im_username", ChatInit.getImusername());
			String sign ;
			if(!StringUtils.isNullOrEmpty(cardname)){
				 map.put("cardname",cardname);
				 sign = StringUtils.getMD5Str("cardname="+cardname+"command=updategroupcardgroupid="+serverid+ChatInit.publicKey+secretKey);
			}else{
				map.put("cardname", "");
				sign = StringUtils.getMD5Str("cardname="+""+"command=updategroupcardgroupid="+serverid+ChatInit.publicKey+secretKey);
			}
			map.put("groupid", serverid);
			map.put("sign", sign);
			//打印查看参数
			if (map.get("command")!=null) {
				UtilsLog.e("command====", map.get("command"));
			}
			if (map.get("im_username")!=null) {
				UtilsLog.e("im_username====", map.get("im_username"));
			}
			if (map.get("cardname")!=null) {
				UtilsLog.e("cardname====", map.get("cardname"));
			}
			if (map.get("groupid")!=null) {
				UtilsLog.e("groupid====", map.get("groupid"));
			}
			UtilsLog.e("sign--vc====", map.get("sign"));
			return ChatHttpApi.getUpdateGroupCardResult(map);
		}
		@Override
		protected void onPostExecute(UpdateGroupCardBean updateGroupCardBean) {
			super.onPostExecute(updateGroupCardBean);
			if (updateGroupCardBean!=null) {
				boolean data = updateGroupCardBean.isData();
				String msg = updateGroupCardBean.getMsg();
				if (data) {
					myGroupCard = cardname;//设置自己群名片
					groupinfo.groupCard = cardname;
					ImDbManager db = new ImDbManager(context);
					db.updateGroupSelfCardName(groupinfo);
					tv_my_group_card_detail.setText(groupinfo.groupCard);
					new GetData().execute();
					Utils.showToast(context, "修改群名片成功");
				}else if(!TextUtils.isEmpty(msg)){
					Utils.showToast(context, msg);
				}else {
					Utils.showToast(context, "修改群名片失败，请重试！");
				}
			}
		  }
	  }
}
