/*
 * Lets the user rename a chat group. The group arrives as a serialized ImChatGroup intent extra,
 * and its name pre-fills the edit box. Saving validates the text, then sends a "modifygroup"
 * command over the chat service socket, tagged with a random messagekey that is registered on the
 * chat event bus. The reply reaches modifygroupStart, which passes the outcome through a Handler:
 * success writes the name to the local database and finishes with CHANGE_GROUPNAME_SUCCES. A
 * TextWatcher trims input past the character limit as it is typed.
 */
package com.solvivo.zxchat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

/**
 * 聊天--群设置--修改群名称
 */
public class ChatGroupChangeNameActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	public static final int CODE_CHAT_GROUP_CHANGENAME_ACTIVITY = 400;
	/**
	 * Result codes passed to setResult. Success carries the new name under INTENTNAME_GROUPNAME;
	 * failure and cancel carry no data.
	 */
	public static final int CHANGE_GROUPNAME_SUCCES = 300;
	public static final int CHANGE_GROUPNAME_FAILED = 301;
	/**
	 * groupinfo is read from the launching intent; groupname is written into the result intent.
	 */
	public static final String INTENTNAME_GROUPINFO = "groupinfo";
	public static final String INTENTNAME_GROUPNAME = "groupname";
	private TextView tv_back, tv_save;
	private EditText et_changename;

	private LinearLayout ll_main;
	private ImageView iv_nodata;
	private RelativeLayout rl_nodata;
	private Toast toast = null;
	private Activity context;
	private ImChatGroup groupinfo;


	/**
	 * Snapshot of the group name at load, compared in changeName so an unchanged name skips the
	 * server request.
	 */
	private String oldName;
	/**
	 * Kept in a field because changeNameSuccessed runs later, after the reply, and must store the
	 * same value that was sent.
	 */
	private String newName;
	private Button btn_qd, btn_qx;
	private TextView tv_head;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_chat_group_change_name);
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any wait dialog still showing so it does not outlive this activity's window.
		cancelDialog();
	}

	private void initView() {
		context = this;
		tv_back = (TextView) findViewById(R.id.chat_group_change_name_tv_header_left);
		tv_save = (TextView) findViewById(R.id.chat_group_change_name_tv_save);
		// The header save text is hidden, so saving goes through btn_qd; both ids still route to
		// toSave.
		tv_save.setVisibility(View.GONE);
		et_changename = (EditText) findViewById(R.id.chat_group_change_name_et_changename);
		ll_main = (LinearLayout) findViewById(R.id.chat_group_change_name_main);
		iv_nodata = (ImageView) findViewById(R.id.chat_group_change_name_nodata);
		rl_nodata = (RelativeLayout) findViewById(R.id.chat_group_change_name_ll_nodata);
		tv_head = (TextView) findViewById(R.id.tv_head);
		btn_qd = (Button) findViewById(R.id.btn_qd);
		btn_qx = (Button) findViewById(R.id.btn_qx);

	}

	/**
	 * 隐藏主要元素，显示无数据图片，并添加相关事件
	 */
	private void showNoData() {
		ll_main.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.VISIBLE);
		iv_nodata.setVisibility(View.VISIBLE);
		// Only the retry image and back are wired here; registerListner is not called on this
		// path, so the confirm and cancel buttons stay inert in this state.
		iv_nodata.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		cancelDialog();
	}

	private void initData() {
		// The null check lets a retry from the no-data image reuse an already loaded group, and
		// otherwise read the intent extra again.
		if (groupinfo == null) {
			groupinfo = (ImChatGroup) getIntent().getSerializableExtra(
					INTENTNAME_GROUPINFO);
		}
		if (groupinfo == null) {
			showNoData();
		} else {
			if (!StringUtils.isNullOrEmpty(groupinfo.name)) {
				et_changename.setText(groupinfo.name);
				et_changename.setSelection(groupinfo.name.length());
			}
			oldName = groupinfo.name;
			// A missing group and a group with a null or empty name both end in the no-data view.
			// The box is pre-filled only when there is a name, with the cursor at its end.
			if (StringUtils.isNullOrEmpty(oldName)) {
				showNoData();
			} else {
				setData();
			}
		}
	}

	private void setData() {
		tv_head.setText(oldName);
		et_changename.setFocusable(true);
		// The watcher is attached here, after initData's setText, so the prefilled name is not run
		// through afterTextChanged.
		registerListner();
	}

	private void registerListner() {
		tv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		btn_qd.setOnClickListener(this);
		btn_qx.setOnClickListener(this);
		et_changename.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chat_group_change_name_tv_header_left:
			// Back and cancel both finish with CHANGE_GROUPNAME_FAILED and no data.
			goBack(CHANGE_GROUPNAME_FAILED);
			break;
		case R.id.chat_group_change_name_tv_save:
			toSave();
			break;
		case R.id.chat_group_change_name_nodata:
			initData();
			break;
		case R.id.btn_qx:
			goBack(CHANGE_GROUPNAME_FAILED);
			break;
		case R.id.btn_qd:
			toSave();
			break;
		default:
			break;
		}
	}

	private void goBack(int result) {
		setResult(result);
		finish();
	}

	private void toSave() {
		// First-pass checks, in order: empty, then comma or tab, then more than 30 UTF-16 chars by
		// String.length. For example, 31 ASCII letters stop here. Only when all pass does
		// changeName run its own checks.
		newName = et_changename.getText().toString();
		if (StringUtils.isNullOrEmpty(newName)) {
			toast("群名称不能为空");
		} else if (contains(newName, ",") || contains(newName, "\t")) {
			toast("群名称不合法");
		} else {
			if (newName.length() > 30) {
				toast("群名称不能超过30个字");
			} else {
				changeName();
			}
		}
	}

	/**
	 * 更改群名称
	 */
	private void changeName() {
		if (StringUtils.isNullOrEmpty(newName)) {
			toast("群名称不能为空");
		} else if (newName.equals(oldName)) {
			groupinfo.name = newName;
			Intent intent_group_changename = new Intent();
			intent_group_changename.putExtra(INTENTNAME_GROUPNAME, newName);
			setResult(CHANGE_GROUPNAME_SUCCES, intent_group_changename);
			finish();
		} else if (contains(newName, ",") || contains(newName, "\t")) {
			toast("群名称不合法");
		} else if (newName.contains(" ") || contains(newName, "\0")) {
			toast("修改新群名称不可以含有空格字符");
		} else {
			if (!Utils.isNetConn(context)) {
				toast("无网络连接");
			} else {
				// msgContent carries the new name and message carries the group's server id. The
				// activity is registered on the event bus for "modifygroup" with the fresh
				// messagekey before sending, so the registration exists when the reply arrives.
				showDialog("正在修改...");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("command", "modifygroup");
				map.put("form", ChatInit.getImusername());
				map.put("sendto", "");
				map.put("clienttype", "phone");
				map.put("type", "agent");
				map.put("message", groupinfo.serverid);
				map.put("agentname", ChatInit.getNickname());
				map.put("msgContent", newName);
				String messagekey = UUID.randomUUID().toString();
				map.put("messagekey", messagekey);
				ChatManager.getInstance().geteBus()
						.register(context, "modifygroup", messagekey);
				sendSocket(map);
			}
		}
	}

	private Dialog mProcessDialog;

	/**
	 * 显示等待框
	 * 
	 * @param message
	 *            要显示的消息
	 */
	private void showDialog(String message) {
		// Only one wait dialog at a time: a call while one is showing does nothing. An empty
		// message uses the default dialog text.
		if (mProcessDialog == null || !mProcessDialog.isShowing()) {
			if (StringUtils.isNullOrEmpty(message)) {
				if (!isFinishing())
					mProcessDialog = Utils.showProcessDialog(context);
			} else {
				if (!isFinishing())
					mProcessDialog = Utils.showProcessDialog(context, message);
			}
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mProcessDialog.cancel();

				}
			});

		}
	}

	private void sendSocket(HashMap<String, String> map) {
		try {
			// The map is serialized to JSON and written to the static client. Any exception,
			// including an absent client, closes the wait dialog and toasts failure, leaving the
			// activity open for another try.
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			cancelDialog();
			changeNameFailed();
		}
	}

	/**
	 * 取消等待提示框
	 */
	private void cancelDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.cancel();
		}
	}

	/**
	 * 改名成功
	 */
	private void changeNameSuccessed() {
		// Updates the in-memory group, then persists it through updateGroupName before returning
		// the new name to the caller.
		groupinfo.name = newName;
		ImDbManager db = new ImDbManager(context);
		db.updateGroupName(groupinfo);
		Intent intent_group_changename = new Intent();
		intent_group_changename.putExtra(INTENTNAME_GROUPNAME, newName);
		setResult(CHANGE_GROUPNAME_SUCCES, intent_group_changename);
		finish();
	}

	/**
	 * 改名失败
	 */
	private void changeNameFailed() {
		// Failure only toasts; the activity stays open and the old name is untouched.
		toast("群名称修改失败");

	}

	/**
	 * 复用同一个toast，解决多次toast排队的问题
	 * 
	 * @param content
	 *            要显示的消息
	 */
	private void toast(String content) {
		// Empty content is ignored. Reusing one Toast replaces the text of a showing toast instead
		// of queuing another.
		if (!StringUtils.isNullOrEmpty(content)) {
			if (toast == null) {
				toast = Toast.makeText(ChatGroupChangeNameActivity.this,
						content, Toast.LENGTH_SHORT);
			} else {
				toast.setText(content);
			}
			toast.show();
		}
	}

	/**
	 * Set by onTextChanged, which the TextWatcher contract calls before afterTextChanged, so it is
	 * non-null when read there.
	 */
	private CharSequence currentText;// 监听前的文本
	private int editStart;// 光标开始位置
	private int editEnd;// 光标结束位置

	@Override
	public void afterTextChanged(Editable s) {
		editStart = et_changename.getSelectionStart();
		editEnd = et_changename.getSelectionEnd();
		// currentText is the text seen by the last onTextChanged call.
		if (StringUtils.getCharCount(currentText.toString()) > 60) {
			// 超过最大限制，手机端会有提示
			toast("群名称最多30个字");
			// Removes from one before the cursor to the selection end, dropping the last typed
			// character. The delete and setText both notify this watcher again, so it repeats
			// while the count stays above 60. The call made by the delete leaves editStart at the
			// cursor after the deletion, which tempSelection keeps.
			s.delete(editStart - 1, editEnd);
			int tempSelection = editStart;
			// setText puts the trimmed buffer back into the field and moves the cursor, so the
			// saved position is restored right after.
			et_changename.setText(s);
			et_changename.setSelection(tempSelection);
		}
	}

	/**
	 * 验证字符串长度
	 * 
	 * @return如果要验证的字符串长度在允许范围内则返回true，否则返回fale
	 */
	public boolean validateStrByLength(String strParameter, int limitLength) {
		// Walks the default-charset bytes: a non-negative byte adds 1, while a negative byte adds
		// 2 and skips the next byte. For example, "abc" counts 3, so a limit of 2 returns false
		// and a limit of 3 returns true.
		int charCount = 0;
		byte[] s = strParameter.getBytes();
		for (int i = 0; i < s.length; i++) {
			if ((int) s[i] >= 0) { // 英文
				charCount = charCount + 1;
			} else { // 中文
				charCount = charCount + 2;
				++i;
			}
		}
		if (charCount > limitLength)
			return false;
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		currentText = s;
	}

	private static final String COMMAND_CHANGENAME = "modifygroup";

	/**
	 * Handles the server reply and acts only on "modifygroup_ret". Its message must be
	 * "serverid,1" with this group's server id to count as success; anything else, e.g. "g1,0" or
	 * another group's id, posts failure. Other commands are ignored, though finally still closes
	 * the wait dialog. Parse errors are only logged, with no toast.
	 */
	public void modifygroupStart(String message) {

		Log.e("aaaa", "start=====" + message);
		try {
			Chat chat = new Chat(message);
			if (chat.command != null
					&& chat.command.equals("modifygroup_ret")) {
				String[] results = chat.message.split(",");
				UtilsLog.e("tt", "-----------"+chat.message);
				UtilsLog.e("tt", "-----------"+results[0]);
				if (results != null && results.length>=2&& results[1].equals("1")
						&& groupinfo.serverid.equals(results[0])) {// 返回"群id,1"表示修改成功
					// Posting through the handler runs changeNameSuccessed or changeNameFailed,
					// which toast and finish, on the handler's looper thread rather than the
					// caller's.
					Message msg = new Message();
					msg.what = HANDLER_CHANGENAMESUCCESSED;
					handler.sendMessage(msg);
				} else {
					UtilsLog.e("duoduo", "changeNameFailed");
					Message msg = new Message();
					msg.what = HANDLER_CHANGENAMEFAILED;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "--------------"+e);
		} finally {
			cancelDialog();
		}
	}

	private static final int HANDLER_CHANGENAMEFAILED = 654;
	private static final int HANDLER_CHANGENAMESUCCESSED = 4165;
	/**
	 * Created without a looper argument, so it binds to the looper of the thread that constructs
	 * the activity; it dispatches the two outcomes by their what codes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_CHANGENAMEFAILED:
				changeNameFailed();
				break;
			case HANDLER_CHANGENAMESUCCESSED:
				changeNameSuccessed();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Null-safe: a null string yields false instead of throwing.
	 */
	public static boolean contains(String aStringToSearchIn, String aCharToLookFor) {
        return aStringToSearchIn != null 
            && aStringToSearchIn.contains(aCharToLookFor);
    }

	/**
	 * Only logs and closes the wait dialog; it reports neither success nor failure.
	 */
	public void modifygroupEnd(String message) {
		socketEnd(message);
		cancelDialog();
	}

	private void socketEnd(String message) {
		Log.e("aaaa", "end=====" + message);
	}
}
