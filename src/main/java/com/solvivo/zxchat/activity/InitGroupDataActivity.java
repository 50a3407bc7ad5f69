/*
 * Lets the user name a new group chat, switch it between public and private, optionally pick an
 * avatar, and then ask the chat server to create the group with the selected contacts. initData
 * builds a default name from the intent's contacts. The create button starts a worker thread that
 * either uploads the chosen image with FilePostUpload and then calls batchInviteCreateGroup, or
 * calls it directly with an empty avatar. The request goes out over the WebSocket, and the public
 * batchInviteCreate callbacks post codes to mHandler so dialogs and toasts run on the UI thread.
 * Success arrives as a "creategroupsuccessaction" broadcast that opens ChatActivity and closes
 * this screen.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.AlbumAndCamera;

import com.bumptech.glide.Glide;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.zxchat.chatmanager.WebSocketClient;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.fileoption.FilePostUpload;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InitGroupDataActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_create_group;
	private ImageView iv_public_group;
	private ImageView iv_group_icon;
	private EditText et_group_name;
	/**
	 * Holds either "privategroup" or "publicgroup"; the iv_public_group click flips it, and it is
	 * sent as the groupType field.
	 */
	private String isPublic = "privategroup";
	private TextView tv_header_left;
	private LinearLayout ll_host;
	private ImDbManager imDbManager;
	private List<ImContact> listFriendChecked;
	/**
	 * Camera output file, assigned when the camera option is tapped. onActivityResult runs before
	 * onResume, so the camera result can still read it before onResume clears it.
	 */
	private File tempFile = null;
	private final int PICK_PIC_CAMERA = 887; // 相机
	private final int ALBM_NEW = 890;// 本地图片
	private final int PIC_DETAIL_NEW = 891;// 图片详情
	/**
	 * Local path of the image confirmed on the detail screen; when it is non-empty, the create
	 * button uploads it before creating the group.
	 */
	private String headUploadUrl;
	private Dialog dialog;
	public final int CREATE_GROUP_SUCCESS = 9527;
	/**
	 * Server URL returned by the upload, or "" when there is no avatar or the upload failed; it
	 * becomes the "avatar" field of the request.
	 */
	private String finalUpLoadUrl;
	private PopupWindow popupWindow;
	/**
	 * Group name actually sent to the server, reused as group_name when the success broadcast
	 * opens the chat.
	 */
	private String qunName;
	public static final String TAG ="InitGroupDataActivity";
	MyBoardCast myBoardCast;


	/**
	 * Default group name built in initData, for example "Me A B" with no extra nickname and
	 * friends A and B; used as a fallback when the name field is empty.
	 */
	StringBuilder sb_group = new StringBuilder();
	
	private String nickname = "";// 通讯录朋友昵称
	private String username = "";// 通讯录朋友用户名
	private String fromActivity = "";// 判断是不是从聊天设置来的
	
	/**
	 * Worker threads and server callbacks post here so UI work happens on the main thread: 100001
	 * swaps in the upload dialog, while 10000, 9999 and 9528 close the dialog and show a failure
	 * toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100001:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = Utils.showProcessDialog(mContext, "正在上传群头像");
				break;
			case 10000:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Utils.showToast(mContext, "创建群聊失败，请重试！");
				break;
			case 9999:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The error payload is parsed to pick a message; if parsing throws, only the stack
				// trace is printed and no toast appears.
				String str = (String) msg.obj;
				try {
					Chat chat = new Chat(str);
					if ("3".equals(chat.message)) {
						Utils.showToast(mContext, "超过人数限制");
                    } else if("1".equals(chat.message)){
                    	Utils.showToast(mContext, "邀请人数超过20人");
					}else{
						Utils.showToast(mContext, "创建群聊失败，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
                case 9528:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Utils.showToast(mContext, "创建群聊失败，请重试！");
                    break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because it looks up tv_header_left and the name field. initData
		// fills the name before initListener attaches the watcher, so that first setText does not
		// change the button state.
		initView();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.zxchat_back_small);
		// Shifts the back icon 20 px to the right while keeping its natural size.
		leftDrawable.setBounds(20, 0, leftDrawable.getMinimumWidth() + 20, leftDrawable.getMinimumHeight());
		tv_header_left.setWidth(110);
		tv_header_left.setCompoundDrawables(leftDrawable, null, null, null);
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		tempFile = null;
	}

	private void initListener() {
		et_group_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A trimmed name that is empty or longer than 30 characters disables the button;
				// for example, 31 characters disables it and 30 enables it.
				if ("".equals(s.toString().trim()) || s.toString().trim().length() > 30) {
					btn_create_group.setClickable(false);
					btn_create_group.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_unclick));
				} else {
					btn_create_group.setClickable(true);
					btn_create_group.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_click_selector));
				}

			}
		});
		// The popup is built once and reused; the save entry is hidden, which leaves album, camera
		// and cancel.
		View view = View.inflate(this, R.layout.zxchat_pop_four_choice, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView tv_pop_album = (TextView) view.findViewById(R.id.tv_pop_album);
		TextView tv_pop_camera = (TextView) view.findViewById(R.id.tv_pop_camera);
		TextView tv_pop_pic_op_save = (TextView) view.findViewById(R.id.tv_pop_pic_op_save);
		tv_pop_pic_op_save.setVisibility(View.GONE);
		TextView tv_pop_pic_op_cancel = (TextView) view.findViewById(R.id.tv_pop_pic_op_cancel);
		tv_pop_pic_op_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		tv_pop_camera.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// A null temp path means no writable storage, so the camera is not launched.
				tempFile = AlbumAndCamera.getTempPath();
				if (tempFile == null) {
					Toast.makeText(InitGroupDataActivity.this, "sd卡不可用", Toast.LENGTH_SHORT).show();
				} else if (tempFile != null) {
					try {
						startActivityForResult(AlbumAndCamera.createShotIntent(tempFile), PICK_PIC_CAMERA);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		tv_pop_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// The album picker returns a file path under ALBM_NEW, which is then routed
				// through the detail screen.
				Intent intent = new Intent(mContext, ChatSelectPictureForGroupActivity.class);
				startActivityForResult(intent, ALBM_NEW);
			}
		});
	}

	private void initData() {
		myBoardCast = new MyBoardCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("creategroupsuccessaction");
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myBoardCast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myBoardCast, filter);
		}
		if (imDbManager == null) {
			imDbManager = new ImDbManager(mContext);
		}
		// This list is immediately replaced by the intent extra, so listFriendChecked is null
		// whenever the extra is absent.
		listFriendChecked = new ArrayList<ImContact>();
		Intent intent = getIntent();
		listFriendChecked = (List<ImContact>) intent.getSerializableExtra("listFriendChecked");
		
		nickname = intent.getStringExtra("nickname");
        username = intent.getStringExtra("username");
        
        fromActivity = intent.getStringExtra("fromActivity");
        // Except when coming from ChatSettingActivity, the first contact in the list is dropped
        // before naming and inviting.
        if (listFriendChecked!=null && !"ChatSettingActivity".equals(fromActivity)) {
			listFriendChecked.remove(0);
		}
		
		sb_group.append(ChatInit.getNickname() + " ");
		
		if (!TextUtils.isEmpty(nickname)) {
			sb_group.append(nickname + " ");
		}
		
		// Appends up to two friend names when there is no nickname, or one when there is. With
		// nickname "N" and friends A, B, C the loop runs once and the name becomes "Me N A ",
		// trailing space included, because index 0 is not the last index.
		if (listFriendChecked != null && listFriendChecked.size() > 0) {
			int j = 0;
			if (listFriendChecked.size() >= (TextUtils.isEmpty(nickname) ? 2 : 1)) {
				j = TextUtils.isEmpty(nickname) ? 2 : 1;
			} else {
				j = listFriendChecked.size();
			}
			for (int i = 0; i < j; i++) {
				if (i == listFriendChecked.size() - 1) {
					sb_group.append(listFriendChecked.get(i).nickname);
				} else {
					sb_group.append(listFriendChecked.get(i).nickname + " ");
				}
			}
		}
		
		et_group_name.setText(sb_group.toString());
		// Puts the cursor at the end of the prefilled name.
		et_group_name.setSelection(et_group_name.getText().length());
	}

	/** 初始化控件 */
	private void initView() {
		// Window features must be requested before content is set, so this precedes setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.zxchat_activity_init_group_data);
		setLeft("");
		setRight1("");
		setTitle("编辑群资料");
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		iv_group_icon = (ImageView) findViewById(R.id.iv_group_icon);
		et_group_name = (EditText) findViewById(R.id.et_group_name);
		iv_public_group = (ImageView) findViewById(R.id.iv_public_group);
		btn_create_group = (Button) findViewById(R.id.btn_create_group);
		ll_host = (LinearLayout) findViewById(R.id.ll_host);
		iv_public_group.setOnClickListener(this);
		iv_group_icon.setOnClickListener(this);
		btn_create_group.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 选择图片，修改群头像
		case R.id.iv_group_icon:
			showSavePicPopupwindow();
			break;
			// 修改公开或私密
		case R.id.iv_public_group:
			if ("privategroup".equals(isPublic)) {
				isPublic = "publicgroup";
				iv_public_group.setImageDrawable(getResources().getDrawable(R.drawable.qchat_message_on));

			} else {
				isPublic = "privategroup";
				iv_public_group.setImageDrawable(getResources().getDrawable(R.drawable.qchat_message_off));
			}
			break;
			// 创建群聊
		case R.id.btn_create_group:
			// The dialog is skipped if the activity is closing. The upload or the send then runs
			// on a new thread so network work stays off the main thread.
			if (!isFinishing()) {
				dialog = Utils.showProcessDialog(mContext, "准备开始群聊");
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!StringUtils.isNullOrEmpty(headUploadUrl)) {
						startUploadHeadPortrait();
					} else {
						// With no image chosen, the avatar field is sent as an empty string.
						finalUpLoadUrl = "";
						batchInviteCreateGroup();
					}
				}
			}).start();
			break;
		}
	}

	// 显示选择照片，拍照，取消
	private void showSavePicPopupwindow() {
		// Tapping the icon toggles the popup. While it shows, the window is dimmed to 70% opacity,
		// and the dismiss listener restores full opacity.
		if (!popupWindow.isShowing()) {
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.animation_style);// 设置popup显示动画
			popupWindow.showAtLocation(ll_host, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 显示popup
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.7f;// 0.0~1.0
			getWindow().setAttributes(lp);
			// popupWindow消失监听
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);
				}
			});
		} else {
			popupWindow.dismiss();
		}
	}

	// 监听退出popwindow
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key. Back (code 4) first closes an open popup and only finishes the
		// activity when no popup is showing.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			if (keyCode == 4) {
				finish();
			}
		}
		return true;
	}

	private String filePath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = null;
		switch (requestCode) {
		// 图片详情页面发送
		case PIC_DETAIL_NEW:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				headUploadUrl = bundle.getString("filePath");
				Glide.with(InitGroupDataActivity.this).load("file://"+headUploadUrl).error(getResources().getDrawable(R.drawable.chat_group_upload_default_icon2)).into(iv_group_icon);
			}
			break;
		// 拍照
		case PICK_PIC_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				// The camera result is not used directly; the shot goes to the detail screen,
				// whose result returns as PIC_DETAIL_NEW.
				Log.i("info", "拍照成功:" + tempFile.getAbsolutePath());
				intent = new Intent(mContext, ChatSingleImageDetailActivity.class);
				intent.putExtra("filePath", tempFile.getAbsolutePath());
				startActivityForResult(intent, PIC_DETAIL_NEW);
			}
			break;
		// 本地图片
		case ALBM_NEW:
			if (resultCode == Activity.RESULT_OK) {
				Bundle albumBundle = data.getExtras();
				filePath = albumBundle.getString("filePath");
				intent = new Intent(mContext, ChatSingleImageDetailActivity.class);
				intent.putExtra("filePath", filePath);
				startActivityForResult(intent, PIC_DETAIL_NEW);
			}
			break;
		// 截图完成的回调
			case 6709:
				// Only refreshes the preview when a path has already been stored.
				Log.i("info", "截图成功:" + headUploadUrl);
				if (!TextUtils.isEmpty(headUploadUrl)) {
					Glide.with(InitGroupDataActivity.this).load("file://"+headUploadUrl).error(getResources().getDrawable(R.drawable.chat_group_upload_default_icon2)).into(iv_group_icon);
				}
				break;
		}
	}


	/*
	 * 批量创建群聊
	 */
	private void batchInviteCreateGroup() {
		// Builds a comma-joined invite list of contact names, prefixed with username when present.
		// For example, username "u" and contacts a, b give "u,a,b". An empty contact list leaves
		// an empty string.
		String inviteStrin = new String();
		qunName = new String();

		for (int i = 0; i < listFriendChecked.size(); i++) {
			if (i == 0) {
				if (!TextUtils.isEmpty(username)) {
				inviteStrin = username + "," + listFriendChecked.get(i).name;
				} else{
					inviteStrin =  listFriendChecked.get(i).name ;
				}
			} else {
				inviteStrin = inviteStrin + "," + listFriendChecked.get(i).name;
			}
		}
		// Falls back to the generated default when the name field is empty.
		if (et_group_name.getText().toString() != null && !"".equals(et_group_name.getText().toString())) {
			qunName = et_group_name.getText().toString();
		}

		else {
			qunName = sb_group.toString();
		}

        Map<String,String> map = new HashMap<String,String>();
		map.put("groupType", isPublic);
		map.put("avatar", finalUpLoadUrl);

        // 拼出带转义引号的 JSON 字符串
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (Map.Entry<String, String> e : map.entrySet()) {

            sb.append("\\");
            sb.append("\"");
            sb.append(e.getKey());
            sb.append("\\");
            sb.append("\"");
            sb.append(":");
            sb.append("\\");
            sb.append("\"");
            String value = e.getValue();
            sb.append(value);
            sb.append("\\");
            sb.append("\"");
            sb.append(",");
        }

        // The map always has two entries, so a trailing comma is always there to be replaced by
        // the closing brace.
        sb.setCharAt(sb.length() - 1, '}');

        String result = sb.toString();
		
		HashMap<String, String> param = new HashMap<>();
		// The random key is used both as the messagekey and as the event-bus registration key,
		// which ties the server's reply to this request.
		String uuid = UUID.randomUUID().toString();
		param.put("command", "batchInviteCreate");
		param.put("messagekey", uuid);
		param.put("form", ChatInit.getImusername());
		param.put("sendto","");
		param.put("clienttype", "phone");
		param.put("type", "agent");
		param.put("message", qunName);
		param.put("msgContent", inviteStrin);
		
		UtilsLog.e(TAG, "----------"+inviteStrin);
		
		param.put("agentname", ChatInit.getNickname());
		param.put("data", result);
		// Registration happens before sending, so a fast reply is not missed.
		ChatManager.getInstance().geteBus().register(this, "batchInviteCreate", uuid);
		WebSocketClient.getInstance().send(Tools.getJsonForMapNotEncode(param));
	}

	/**
	 * Only parses and logs the start message; a parse failure shows a network error toast.
	 */
	public void batchInviteCreateStart(String startMsg) {
		try {
			Chat chat = new Chat(startMsg);
			UtilsLog.e("qwer", "=====batchInviteCreateStart======" + startMsg);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.toast(mContext, "创建群聊失败，请检查你的网络设置");
		}
	}

	public void batchInviteCreateEnd(String endMsg) {
		Log.e("qwer", "end=====" + endMsg);
		// Posts code 10000, which the handler answers with a failure toast; the success path is
		// the broadcast instead.
		Message msg = Message.obtain();
		msg.obj = endMsg;
		msg.what = 10000;
		mHandler.sendMessage(msg);
	}

	public void batchInviteCreateError(String errorMsg) {
		Log.e("qwer", "error=====" + errorMsg);
		// Forwards the server's error text so the handler can choose a message based on its
		// content.
		Message msg = Message.obtain();
		msg.obj = errorMsg;
		msg.what = 9999;
		mHandler.sendMessage(msg);
	}

	/**
	 * On the success broadcast, this closes the progress dialog, opens the group chat with the
	 * returned group_id and qunName, and finishes this screen.
	 */
	class MyBoardCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("creategroupsuccessaction".equals(intent.getAction())) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				String group_id = intent.getStringExtra("group_id");
				Intent i = new Intent(mContext, ChatActivity.class);
				i.putExtra("group_id", group_id);
				i.putExtra("group_name", qunName);
				i.putExtra("InitGroupDataActivity", "InitGroupDataActivity");
				startActivity(i);
				finish();
			}
		}

	}

	private void startUploadHeadPortrait() {
		// Goes through the handler because this runs on the worker thread and the dialog must
		// change on the UI thread.
		mHandler.sendEmptyMessage(100001);
		FilePostUpload filePostUpload = new FilePostUpload(new FileBackDataI() {
			@Override
			public void onPostBack(String data, boolean result, Object obj) {
				UtilsLog.e("startUploadHeadPortrait", "---------上传成功达到data:" + data + "isSuccess:" + result + "object:" + obj);
				// Success stores the returned URL and continues with group creation. Failure
				// clears the URL and stops, so no group is created.
				if (result) {
					finalUpLoadUrl = data;
					batchInviteCreateGroup();

				} else {

					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					finalUpLoadUrl = "";
					Toast.makeText(getApplicationContext(), "图片上传失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}, ChatInit.getHttpHeaders(), ChatInit.getUserInfo().cityname);

		filePostUpload.execute("http://upload.example/http/ChatPhoto", headUploadUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in initData.
		if (myBoardCast != null) {
			unregisterReceiver(myBoardCast);
		}
		// Closes any remaining dialog so its window does not outlive the activity.
		if(dialog != null){
			dialog.dismiss();
			dialog.cancel();
		}
	}

}
