/*
 * Lists the members of one chat group with avatar, display name and group card name, and lets the
 * user edit a member's card in a dialog. Tapping a row's edit icon opens the dialog; its confirm
 * button validates the text and, when the card changed, starts an UpDateGroupCard task. That task
 * sends a signed updategroupcard request for groupId and the member's name, and on success sends a
 * broadcast carrying the new card. The dialog views are held in fields that each new dialog
 * overwrites, so confirm reads the most recently opened dialog's EditText.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.entity.UpdateGroupCardBean;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.ModifyCardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChangeGroupMembersCardAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<ImChatGroupMember> groupMembersList;
	private Context mContext;
	/**
	 * The group sent with every card update and included in its signature.
	 */
	private String groupId;
	private EditText eText;
	private ModifyCardDialog.Builder builder;
	private String myCardName = "";
	private String secretKey = "YOUR_SECRET_KEY";
	private View layout;
	private ChatDbManager mChatDbManager;

	public ChangeGroupMembersCardAdapter(Context context, ArrayList<ImChatGroupMember> groupMembersList, String groupId) {
		mContext = context;
		this.groupMembersList = groupMembersList;
		this.groupId = groupId;
		mInflater = LayoutInflater.from(context);
		mChatDbManager = new ChatDbManager(context);
	}

	@Override
	public int getCount() {
		return groupMembersList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupMembersList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;

		final ImChatGroupMember m = groupMembersList.get(position);

		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.zxchat_group_members_item, null);

			viewholder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
			viewholder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
			viewholder.tv_group_card = (TextView) convertView.findViewById(R.id.tv_group_card);
			viewholder.iv_change_group_card_icon = (ImageView) convertView.findViewById(R.id.iv_change_group_card_icon);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// The display name falls back from nickname to SolvivoName to name to username, and each
		// is passed through deleteMH.
		if (!StringUtils.isNullOrEmpty(m.nickname)) {
			viewholder.tv_menu_child.setText(StringUtils.deleteMH(m.nickname));
		} else if (!StringUtils.isNullOrEmpty(m.SolvivoName)) {
			viewholder.tv_menu_child.setText(StringUtils.deleteMH(m.SolvivoName));

		} else if (!StringUtils.isNullOrEmpty(m.name)) {
			viewholder.tv_menu_child.setText(StringUtils.deleteMH(m.name));

		} else if (!StringUtils.isNullOrEmpty(m.username)) {
			viewholder.tv_menu_child.setText(StringUtils.deleteMH(m.username));
		}
		if (!StringUtils.isNullOrEmpty(m.LogoUrl)) {
			ImageUtils.setImage(m.LogoUrl, R.drawable.zxchat_user_avater_default,
					viewholder.iv_left_icon);

		} else {
			viewholder.iv_left_icon.setImageResource(R.drawable.zxchat_user_avater_default);
		}
		if (!StringUtils.isNullOrEmpty(m.groupCardName)) {
			viewholder.tv_group_card.setVisibility(View.VISIBLE);
			viewholder.tv_group_card.setText("(" + m.groupCardName + ")");
		} else {
			// INVISIBLE rather than GONE keeps the card label's space in the row layout.
			viewholder.tv_group_card.setVisibility(View.INVISIBLE);
		}

		// The listener is rebound on each getView, so the dialog edits this position's member
		// rather than the member of the row the view was recycled from.
		viewholder.iv_change_group_card_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showModifyCardDialog(m);
			}
		});
		return convertView;
	}

	/**
	 * Builds a fresh dialog for one member each time, overwriting layout, eText and builder; the
	 * title is built from m.nickname.
	 */
	private void showModifyCardDialog(final ImChatGroupMember m) {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.dialog_modify_card, null);
		eText = (EditText) layout.findViewById(R.id.et_cardname);
		if (!StringUtils.isNullOrEmpty(m.groupCardName)) {
			eText.setText(m.groupCardName);
		} else {
			eText.setText("");
		}
		// The cursor goes to the trimmed length, which never exceeds the text length, so the index
		// is always valid.
		eText.setSelection(eText.getText().toString().trim().length());
		eText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		builder = new ModifyCardDialog.Builder(mContext);
		builder.setTitle(m.nickname + "的群名片");
		builder.setContentView(layout);

		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				myCardName = eText.getText().toString();
				// Any space or NUL character rejects the input with a toast and leaves the dialog
				// open. Because this check runs before trimming, only other whitespace such as
				// tabs or newlines can reach the trim calls below.
				if (!myCardName.contains(" ") && !contains(myCardName, "\0")) {

					// The 10-character limit applies to the trimmed text. Longer input shows a
					// toast and closes the dialog without sending a request.
					if (myCardName.trim().length() <= 10) {

						// With an existing card, any trimmed value that differs is sent, and blank
						// input becomes the empty string so the card is cleared. For example, card
						// "Bob" with input "Bob" sends nothing but still closes the dialog.
						if (!StringUtils.isNullOrEmpty(m.groupCardName)) {
							if (!m.groupCardName.equals(myCardName.trim())) {
								if ("".equals(myCardName.trim())) {
									myCardName = "";
								} else {
									myCardName = myCardName.trim();
								}

								new UpDateGroupCard(myCardName, m.name).execute();
							}
						} else {
							// Without an existing card, blank input sends nothing.
							if (!"".equals(myCardName.trim())) {
								new UpDateGroupCard(myCardName, m.name).execute();
							}

						}
						dialog.dismiss();
					} else {
						Utils.showToast(mContext, "群名片最多可设置10个字");
						dialog.dismiss();
					}
				} else {

					Utils.showToast(mContext, "修改新群名称不可以含有空格字符");
				}

			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				UtilsLog.e("zyd===============", myCardName);
				dialog.dismiss();

			}
		});
		builder.create().show();
	}

	private boolean contains(String str, String cs) {
		return str != null && str.contains(cs);
	}

	class ViewHolder {
		private ImageView iv_left_icon;// 联系人头像
		private TextView tv_menu_child;// 姓名
		private TextView tv_group_card;// 群名片
		private ImageView iv_change_group_card_icon;

	}

	/**
	 * 修改群名片
	 * 
	 */
	class UpDateGroupCard extends AsyncTask<Void, Void, UpdateGroupCardBean> {

		/**
		 * The card text to set; an empty value clears the card.
		 */
		private String cardname = "";
		/**
		 * The member's name field, sent as the member whose card changes.
		 */
		private String target;

		public UpDateGroupCard(String cardname, String target) {
			this.cardname = cardname;
			this.target = target;
		}

		@Override
		protected UpdateGroupCardBean doInBackground(Void... arg0) {
			Map<String, String> hasmap = new HashMap<String, String>();
			hasmap.put("command", "updategroupcard");
			hasmap.put("im_username", ChatInit.getImusername());
			String sign;
			if(!StringUtils.isNullOrEmpty(cardname)){
				hasmap.put("cardname", cardname);
				// The sign is the MD5 of the key=value pairs cardname, command, groupid and
				// target, joined in that alphabetical order with no separators and followed by
				// publicKey and secretKey. For example, cardname Bob, groupid g1 and target u2
				// give "cardname=Bobcommand=updategroupcardgroupid=g1target=u2" before the keys
				// are appended.
				String signature = "cardname=" + cardname + "command=updategroupcard" + "groupid="+groupId + "target=" + target;
				sign =StringUtils.getMD5Str(signature + ChatInit.publicKey + secretKey);
			}else{
				 // This branch builds the same string the first branch would for an empty
				 // cardname, "cardname=command=...", so clearing a card is signed the same way.
				 hasmap.put("cardname", "");
				 String signature =  "cardname=" + "command=updategroupcard" + "groupid="+groupId + "target=" + target;
				 sign =StringUtils.getMD5Str(signature + ChatInit.publicKey + secretKey);
			}
			hasmap.put("groupid", groupId);
			hasmap.put("target",target );
			hasmap.put("sign",sign );
			if (hasmap.get("command") != null) {

				UtilsLog.e("command====", hasmap.get("command"));
			}
			if (hasmap.get("im_username") != null) {
				UtilsLog.e("im_username====", hasmap.get("im_username"));
			}
			if (hasmap.get("cardname") != null) {
				UtilsLog.e("cardname====", hasmap.get("cardname"));
			}
			if (hasmap.get("groupid") != null) {
				UtilsLog.e("groupid====", hasmap.get("groupid"));
			}
			UtilsLog.e("target====", hasmap.get("target"));
			UtilsLog.e("sign--vc====", hasmap.get("sign"));
			// Returns whatever ChatHttpApi parses; a null result makes onPostExecute show nothing.
			return com.solvivo.chat.comment.manage.net.ChatHttpApi
					.getUpdateGroupCardResult(hasmap);
		}

		@Override
		protected void onPostExecute(UpdateGroupCardBean result) {
			super.onPostExecute(result);
			// Runs on the UI thread. isData decides success, and a failure shows the server's msg
			// in preference to the generic toast.
			if (result != null) {
				boolean data = result.isData();
				String msg = result.getMsg();
				if (data) {
					Utils.showToast(mContext, "修改群名片成功");
					// The changegroupcardnamecast broadcast carries target, groupId and cardname,
					// the same values that were sent.
					Intent intent = new Intent();
					intent.putExtra("target", target);
					intent.putExtra("groupId", groupId);
					intent.putExtra("cardname", cardname);
					intent.setAction("changegroupcardnamecast");
					mContext.sendBroadcast(intent);
				} else {
					if (!TextUtils.isEmpty(msg)) {
						Utils.showToast(mContext, msg);
					} else {
						Utils.showToast(mContext, "修改群名片失败，请重试！");
					}

				}

			}
		}

	}
}
