/*
 * Binds a list of NotificationInfo records to notice rows, choosing per row between a link card,
 * plain text, grey URL-notice text or a voice length, and adding reply counts, read counts and
 * badges read from ImDbManager. Tapping a row marks it read and opens ChatNotifyDetailActivity
 * with request code 1001. For rows whose notifyAuthor is 公司制度, the tap first runs
 * CheckNotifyDeleteStateTask, which posts the document id to the server and then either opens the
 * detail or shows a dialog that removes the row. Long-pressing some rows offers deletion from the
 * database and the list. The tap, the task and the dialogs share mmNotificationInfo and the list
 * itself.
 */
package com.solvivo.zxchat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.BaseBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.zxchat.activity.ChatNotifyDetailActivity;
import com.solvivo.zxchat.chatmanager.ObserverManager;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ChatMsgHistoryInfo;
import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.widget.ChatCustomDialog;
import com.solvivo.zxchat.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeListAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, not copied, so the removals in both delete dialogs also change the list
	 * the caller passed in.
	 */
	private List<NotificationInfo> mNotificationInfos;
	private LayoutInflater mLayoutInflater;
	private Activity mContext;
	private ArrayList<Map> list;
	/**
	 * One entry per list position, formatted "total,read": getView shows part [1] as the read
	 * count and part [0] as the total, so "30,12" displays "12人已读" and "(共30人)".
	 */
	private String[] hasBeenReadAndAll ;
	/**
	 * Source of reply counts and new-reply counts, and the store updated when a notice is tapped.
	 */
	private ImDbManager mNoticeDbManager;
	/**
	 * Created lazily by showDialog() on first use and reused afterwards.
	 */
	private MyProgressDialog myProgressDialog;

	/**
	 * Its form decides whether the reply area is hidden on received notices, and it is passed to
	 * the detail screen as the "Chat" extra.
	 */
	private Chat chat;
	/**
	 * Leaves hasBeenReadAndAll null, yet getView indexes that array for every row it judges the
	 * user's own. Use this constructor only when no such rows exist, or supply counts later
	 * through updateNoiticeList.
	 */
	public NoticeListAdapter(Activity context,
			List<NotificationInfo> notificationInfos,Chat chat) {
		mContext = context;
		mNotificationInfos = notificationInfos;
		mLayoutInflater = LayoutInflater.from(mContext);
		mNoticeDbManager = new ImDbManager(mContext);
		this.chat = chat;
	}
	
	/**
	 * Entry i of hasBeenReadAndAll must describe the notice at position i of notificationInfos.
	 */
	public NoticeListAdapter(Activity context,
			List<NotificationInfo> notificationInfos,Chat chat,String[] hasBeenReadAndAll) {
		mContext = context;
		mNotificationInfos = notificationInfos;
		mLayoutInflater = LayoutInflater.from(mContext);
		mNoticeDbManager = new ImDbManager(mContext);
		this.chat = chat;
		this.hasBeenReadAndAll = hasBeenReadAndAll;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the ListView shows no rows instead of failing.
		return mNotificationInfos == null ? 0 : mNotificationInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mNotificationInfos == null ? null : mNotificationInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever a row above is removed.
		return position;
	}
	/**
	 * Neither update method calls notifyDataSetChanged, so the caller must do so to redraw the
	 * list.
	 */
	public void updateNoiticeList(List<NotificationInfo> notificationInfos,String[] hasBeenReadAndAll) {
		this.mNotificationInfos = notificationInfos;
		this.hasBeenReadAndAll = hasBeenReadAndAll;
	}
	
	/**
	 * Keeps the previous read counts, which must still line up with the positions in the new list.
	 */
	public void updateNoiticeList(List<NotificationInfo> notificationInfos) {
		this.mNotificationInfos = notificationInfos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NoticeViewHolder noticeViewHolder = null;
		final NotificationInfo noticeInfo;
		ChatMsgHistoryInfo chatMsgHistoryInfo;
		if (convertView == null) {
			noticeViewHolder = new NoticeViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.zxchat_chat_notice_item, null);
			noticeViewHolder.ll_notice_item_root = (LinearLayout) convertView.findViewById(R.id.ll_notice_item_root);
			noticeViewHolder.noticeTimeTextView = (TextView) convertView.findViewById(R.id.tv_notice_item_time);
			noticeViewHolder.textContentTextView = (TextView) convertView.findViewById(R.id.tv_notice_item_text_content);
			noticeViewHolder.noticeTitleTextView = (TextView) convertView.findViewById(R.id.tv_notice_item_title);
			//是否有回复的红点
			noticeViewHolder.tv_reply_pic = (ImageView) convertView.findViewById(R.id.tv_reply_pic);
			noticeViewHolder.voiceContentLayout = (LinearLayout) convertView.findViewById(R.id.ll_notice_item_voice_root);
			noticeViewHolder.voiceLengthTextView = (TextView) convertView.findViewById(R.id.tv_notice_item_voice_length);
			noticeViewHolder.replyInfoTextView = (TextView) convertView.findViewById(R.id.tv_notice_item_reply_info);
			noticeViewHolder.replyInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_notice_item_reply_root);
			noticeViewHolder.lineView = convertView.findViewById(R.id.view_notice_reply_split_line);
			noticeViewHolder.rl_link = (RelativeLayout) convertView.findViewById(R.id.rl_link);
			noticeViewHolder.iv_link_portrait = (RoundImageView) convertView.findViewById(R.id.iv_link_portrait);
			noticeViewHolder.tv_link_tittle = (TextView) convertView.findViewById(R.id.tv_link_tittle);
			noticeViewHolder.tv_link_content = (TextView) convertView.findViewById(R.id.tv_link_content);
			noticeViewHolder.ll_notice_read = (LinearLayout) convertView.findViewById(R.id.ll_notice_read);
			noticeViewHolder.tv_readed_num = (TextView) convertView.findViewById(R.id.tv_readed_num);
			noticeViewHolder.tv_count_total = (TextView) convertView.findViewById(R.id.tv_count_total);
			noticeViewHolder.img_tag = (ImageView) convertView.findViewById(R.id.img_tag);
			noticeViewHolder.link_tag = (ImageView) convertView.findViewById(R.id.link_tag);
			noticeViewHolder.iv_unread = (ImageView) convertView.findViewById(R.id.iv_unread);
			noticeViewHolder.iv_mustread = (ImageView) convertView.findViewById(R.id.iv_mustread);
			// The holder is stored in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(noticeViewHolder);
		} else {
			noticeViewHolder = (NoticeViewHolder) convertView.getTag();
		}
        noticeInfo = mNotificationInfos.get(position);
        // msgContent is parsed as JSON. When parsing yields null, the link branches below fall
        // back to the notice's own link fields.
        chatMsgHistoryInfo = JsonParser.json2Bean(noticeInfo.msgContent, ChatMsgHistoryInfo.class);
        // The must-read badge needs forceread to be the exact string "true" and an author other
        // than 公司制度.
        if ("true".equals(noticeInfo.forceread) && !"公司制度".equals(noticeInfo.notifyAuthor)) {
        	noticeViewHolder.iv_mustread.setVisibility(View.VISIBLE);
        }else{
        	noticeViewHolder.iv_mustread.setVisibility(View.GONE);
        }
        //判断通知的message内容中是否含有鉴定，根据鉴定的有无，判断是否有图片，link
        if (noticeInfo.message != null && noticeInfo.message.lastIndexOf("^@") != -1 && !Tools.isOnlyUrl(noticeInfo.message.substring(0, noticeInfo.message.indexOf("^@")))) {
        	noticeViewHolder.img_tag.setVisibility(View.VISIBLE);
        	noticeViewHolder.link_tag.setVisibility(View.INVISIBLE);
		}else if (noticeInfo.message != null && noticeInfo.message.lastIndexOf("^@") == -1 && (Tools.isOnlyUrl(noticeInfo.message) && !noticeInfo.message.contains(";"))) {
			noticeViewHolder.img_tag.setVisibility(View.INVISIBLE);
			noticeViewHolder.link_tag.setVisibility(View.VISIBLE);    
		}else if (noticeInfo.message != null && noticeInfo.message.lastIndexOf("^@") != -1 && Tools.isOnlyUrl(noticeInfo.message.substring(0, noticeInfo.message.indexOf("^@")))) {
			noticeViewHolder.img_tag.setVisibility(View.VISIBLE);
			noticeViewHolder.link_tag.setVisibility(View.VISIBLE);
		}else{
			noticeViewHolder.img_tag.setVisibility(View.INVISIBLE);
			noticeViewHolder.link_tag.setVisibility(View.INVISIBLE);
		}
        //判断是否是我发出的通知，根据是否是我发出的作不同处理
        boolean isMyNotice = false;
        // A notice counts as the user's own only when sendUserId equals the logged-in username and
        // messageID is empty. A matching sender with a messageID is shown as received.
        if (noticeInfo.sendUserId != null) {
        	if (noticeInfo.sendUserId.equals(ChatInit.getUserInfo().username)) {
        		if (TextUtils.isEmpty(noticeInfo.messageID)) {
        			isMyNotice = true;
        		}
        	}
        }
        if (isMyNotice){
        	noticeViewHolder.replyInfoLayout.setVisibility(View.VISIBLE);
        	noticeViewHolder.lineView.setVisibility(View.VISIBLE);
        	// A reply count of 0 gives "暂无回复"; any other value is shown inline, so 3 gives
        	// "共3条回复".
        	int count = -1;
        	count = mNoticeDbManager.getReplyCount(noticeInfo.ID);
    		if (count == 0){
    			noticeViewHolder.replyInfoTextView.setText("暂无回复");
    		}else{
    			noticeViewHolder.replyInfoTextView.setText("共" + count + "条回复");
    		}
    		// Any new replies for this notice turn on the red dot.
    		int reply_count = mNoticeDbManager.getNewNoticeReplyCountByNoticeId(noticeInfo.ID);
    		if (reply_count > 0) {
    			noticeViewHolder.tv_reply_pic.setVisibility(View.VISIBLE);
			}else{
				noticeViewHolder.tv_reply_pic.setVisibility(View.GONE);
			}
    		//是我发的   右上角有个创建的通知  
    		noticeViewHolder.ll_notice_read.setVisibility(View.VISIBLE);
    		// Requires hasBeenReadAndAll to be non-null and to hold a "total,read" entry at this
    		// position; otherwise this line throws.
    		noticeViewHolder.tv_readed_num.setText(hasBeenReadAndAll[position].split(",")[1]+"人已读");
    		noticeViewHolder.tv_count_total.setText("(共"+hasBeenReadAndAll[position].split(",")[0]+"人)");
        }else {
			// Received notices from these three forms show no reply area or divider, while other
			// forms do.
			if ("oa:rules".equals(chat.form) || "oa:hr".equals(chat.form) || "oa:system".equals(chat.form)) {
				noticeViewHolder.replyInfoLayout.setVisibility(View.GONE);
	        	noticeViewHolder.lineView.setVisibility(View.GONE);
			}else{
				noticeViewHolder.replyInfoLayout.setVisibility(View.VISIBLE);
				noticeViewHolder.lineView.setVisibility(View.VISIBLE);
			}
			// INVISIBLE rather than GONE, so the row keeps the space of the read-count area.
			noticeViewHolder.ll_notice_read.setVisibility(View.INVISIBLE);
			int count = -1;
        	count = mNoticeDbManager.getReplyCount(noticeInfo.ID);
    		if (count == 0){
    			noticeViewHolder.replyInfoTextView.setText("暂无回复");
    		}else{
    			noticeViewHolder.replyInfoTextView.setText("共" + count + "条回复");
    		}
    		int reply_count = mNoticeDbManager.getNewNoticeReplyCountByNoticeId(noticeInfo.ID);
    		if (reply_count > 0) {
    			noticeViewHolder.tv_reply_pic.setVisibility(View.VISIBLE);
			}else{
				noticeViewHolder.tv_reply_pic.setVisibility(View.GONE);
			}
    		// notifyState 1 shows the unread marker. This adapter never changes notifyState
    		// itself; a tap only writes state 0 to the database.
    		if (noticeInfo.notifyState == 1) {
			noticeViewHolder.iv_unread.setVisibility(View.VISIBLE);
			}else{
				noticeViewHolder.iv_unread.setVisibility(View.INVISIBLE);
			}
		}
        //根据通知类型和链接标题判断显示链接、文字还是语音
        if (("tongzhi".equals(noticeInfo.messagetype) || "liuchengcuiban".equals(noticeInfo.messagetype) || "gongzi".equals(noticeInfo.messagetype) ||"gongzicuiban".equals(noticeInfo.messagetype)) && ((noticeInfo.linkTitle != null && !"".equals(noticeInfo.linkTitle)) || (chatMsgHistoryInfo!=null && chatMsgHistoryInfo.getLinkTitle()!=null && !"".equals(chatMsgHistoryInfo.getLinkTitle())))) {
        	
        	// Reached when the type is tongzhi, liuchengcuiban, gongzi or gongzicuiban and a
        	// non-empty link title exists, either on the notice or in the parsed msgContent.
        	noticeViewHolder.rl_link.setVisibility(View.VISIBLE);
        	noticeViewHolder.textContentTextView.setVisibility(View.GONE);
        	noticeViewHolder.voiceContentLayout.setVisibility(View.GONE);
        	if("url_tongzhi".equals(noticeInfo.messagetype)){
        		noticeViewHolder.replyInfoLayout.setVisibility(View.GONE);
        	}
        	// Fallback text for an empty link description: the message cut at the first "^@", or
        	// the whole message.
        	String messageContent=null;
        	if (noticeInfo.message.lastIndexOf("^@") != -1) {
				messageContent = noticeInfo.message.substring(0, noticeInfo.message.indexOf("^@"));
			}else{
				messageContent = noticeInfo.message;
			}
        	// Whenever msgContent parsed, its fields are used even if only the notice's linkTitle
        	// was set. In that case the title view ends up hidden.
        	if (chatMsgHistoryInfo!=null) {
        		String title = chatMsgHistoryInfo.getLinkTitle();
    			// The link URL doubles as the image source for the portrait, with a default logo
    			// as placeholder.
    			String imgUrl =chatMsgHistoryInfo.getLinkUrl();
    			String desc = chatMsgHistoryInfo.getLinkDesc();
    			ImageUtils.setImage(imgUrl,
    					R.drawable.zxchat_chat_default_link_logo,
    					noticeViewHolder.iv_link_portrait);
    			
				noticeViewHolder.tv_link_content.setText(!TextUtils.isEmpty(desc) ? desc : messageContent);
				if (!TextUtils.isEmpty(title)) {
					noticeViewHolder.tv_link_tittle.setVisibility(View.VISIBLE);
					String shownTitle ="";
					// Once a title contains a backslash-quote, splitting on a single backslash and
					// joining the pieces drops every backslash. So Say \"hi\" becomes Say "hi".
					if(title.contains("\\\"")){
						String[] split = title.split("\\\\");
						for(int i=0;i<split.length;i++){
							shownTitle = shownTitle+split[i];
						}
					}else{
						shownTitle = title;
					}
					noticeViewHolder.tv_link_tittle.setText(shownTitle);
				}else{
					noticeViewHolder.tv_link_tittle.setVisibility(View.INVISIBLE);
				}
			}else{
				// Without parsed msgContent, the notice's own linkTitle, linkPicUrl and linkDesc
				// fill the card.
				String title = noticeInfo.linkTitle;
    			String imgUrl = noticeInfo.linkPicUrl;
    			String desc = noticeInfo.linkDesc;
    			ImageUtils.setImage(imgUrl,
    					R.drawable.zxchat_chat_default_link_logo,
    					noticeViewHolder.iv_link_portrait);
    			
				noticeViewHolder.tv_link_content.setText(!TextUtils.isEmpty(desc) ? desc : messageContent);
				if (!TextUtils.isEmpty(title)) {
					noticeViewHolder.tv_link_tittle.setVisibility(View.VISIBLE);
					String shownTitle ="";
					if(title.contains("\\\"")){
						String[] split = title.split("\\\\");
						for(int i=0;i<split.length;i++){
							shownTitle = shownTitle+split[i];
						}
					}else{
						shownTitle = title;
					}
					noticeViewHolder.tv_link_tittle.setText(shownTitle);
				}else{
					noticeViewHolder.tv_link_tittle.setVisibility(View.INVISIBLE);
				}
			}
        	
		} else if (("tongzhi".equals(noticeInfo.messagetype) || "liuchengcuiban".equals(noticeInfo.messagetype)|| "gongzi".equals(noticeInfo.messagetype)||"gongzicuiban".equals(noticeInfo.messagetype)) && (noticeInfo.linkTitle == null || "".equals(noticeInfo.linkTitle)) && (chatMsgHistoryInfo==null || chatMsgHistoryInfo.getLinkTitle()==null || "".equals(chatMsgHistoryInfo.getLinkTitle()))) {
			// Same four types but no link title anywhere, so the message is shown as plain text on
			// a white background.
			noticeViewHolder.textContentTextView.setVisibility(View.VISIBLE);
			noticeViewHolder.textContentTextView.setBackgroundColor(Color
					.parseColor("#ffffff"));
			noticeViewHolder.voiceContentLayout.setVisibility(View.GONE);
			noticeViewHolder.rl_link.setVisibility(View.GONE);
			// With a marker, the text before the first "^@" is shown unchanged, with no marker or
			// whitespace stripping.
			if (noticeInfo.message.lastIndexOf("^@") != -1) {
				noticeViewHolder.textContentTextView
						.setText(noticeInfo.message.substring(0, noticeInfo.message.indexOf("^@")));
			} else {
				String substring=noticeInfo.message;
				// Each marker replace starts again from the original message, so if both markers
				// appear only the jumptobdklink result survives. Afterwards all carriage returns,
				// newlines and spaces are removed. For example, "Clock in
				// jumptobdklinkattendenceid=9" becomes "Clock in  " after the split and then
				// "Clockin". Both markers also hide the reply area.
				if(noticeInfo.message.contains("jumptocoordlink")){
					substring = noticeInfo.message.replace("jumptocoordlink", " ");
					noticeViewHolder.replyInfoLayout.setVisibility(View.GONE);
				}
				if (noticeInfo.message.contains("jumptobdklink")) {
					substring = noticeInfo.message.replace("jumptobdklink", " ");
					if (substring.contains("attendenceid")) {
						String[] split = substring.split("attendenceid");
						substring = split[0];
					}
					noticeViewHolder.replyInfoLayout.setVisibility(View.GONE);
				}
				if (substring.contains("\r")){//处理换行符
					substring = substring.replace("\r", "");
					}
				if (substring.contains("\n")) {
					substring = substring.replace("\n", "");
				}
				if (substring.contains(" ")) {
					substring = substring.replace(" ", "");
				}
				noticeViewHolder.textContentTextView.setText(substring);
			}
		} else if ("url_tongzhi".equals(noticeInfo.messagetype)) {
			// url_tongzhi rows show the link description, or the message text before the first
			// "^@", on a grey background instead of a link card.
			noticeViewHolder.rl_link.setVisibility(View.GONE);
			noticeViewHolder.textContentTextView.setVisibility(View.VISIBLE);
			noticeViewHolder.textContentTextView.setBackgroundColor(Color
					.parseColor("#F4F4F4"));
			noticeViewHolder.voiceContentLayout.setVisibility(View.GONE);
			String messageContent=null;
			if (noticeInfo.message.lastIndexOf("^@") != -1) {
				messageContent = noticeInfo.message.substring(0, noticeInfo.message.indexOf("^@"));
			}else{
				messageContent = noticeInfo.message;
			}
			if (chatMsgHistoryInfo!=null) {
				String url = chatMsgHistoryInfo.getLinkUrl();
				String desc = chatMsgHistoryInfo.getLinkDesc();
				noticeViewHolder.textContentTextView.setText(!TextUtils.isEmpty(desc) ? desc : messageContent);
			}else{
    			String desc = noticeInfo.linkDesc;
				noticeViewHolder.textContentTextView.setText(!TextUtils.isEmpty(desc) ? desc : messageContent);
			}
         	
		}else{
			// Every other type is treated as voice, so a notifyVoiceLenght of 12 displays "12''".
			noticeViewHolder.rl_link.setVisibility(View.GONE);
			noticeViewHolder.textContentTextView.setVisibility(View.GONE);
			noticeViewHolder.voiceContentLayout.setVisibility(View.VISIBLE);
			noticeViewHolder.voiceLengthTextView.setText(noticeInfo.notifyVoiceLenght+"''");
		}
		// 设置通知标题，时间
        if ("公司制度".equals(noticeInfo.notifyAuthor)) {
        	// For 公司制度 titles, everything from the last "-" onward is dropped, then "chaosong" is
        	// removed. "Leave policychaosong-123" becomes "Leave policy". A title without "-"
        	// makes substring(0, -1) throw StringIndexOutOfBoundsException.
        	String title = noticeInfo.title;
        	int i = title.lastIndexOf("-");
			String substring = title.substring(0,i);
			if (substring.contains("chaosong")) {
				substring = substring.replace("chaosong", "");
			}
			noticeViewHolder.noticeTitleTextView.setText(substring);
		}else{
			noticeViewHolder.noticeTitleTextView.setText(noticeInfo.title);
		}
		// The raw notifyTime is formatted by StringUtils.getNoticeDetailTime.
		noticeViewHolder.noticeTimeTextView.setText(StringUtils
				.getNoticeDetailTime(noticeInfo.notifyTime));
		// Listeners are set again on every bind so a recycled view acts on its current position,
		// not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the entry again at click time, using the position captured when the row
				// was bound.
				NotificationInfo noticeInfo = mNotificationInfos.get(position);
				if ("公司制度".equals(noticeInfo.notifyAuthor)) {
					// The docid is the value after the first "=" in the second "&"-separated part
					// of the message, followed by "&&" and the position. "a=1&docid=77" at
					// position 4 gives "77&&4", which the task splits apart again.
					String docidAndPosition =noticeInfo.message.split("&")[1].split("=")[1]+"&&"+position;
				// Must be set before execute, because onPostExecute reads it to open the detail
				// screen.
				mmNotificationInfo = noticeInfo;
				new CheckNotifyDeleteStateTask().execute(docidAndPosition);
				}else{
					// The notice is marked read in the database before the detail screen opens.
					updateNoticeState(noticeInfo.ID, noticeInfo.messageID);
					Intent intent = new Intent(mContext, ChatNotifyDetailActivity.class);
					intent.putExtra("intentNoticeInfo", noticeInfo);
					intent.putExtra("fromActivity", "SomebodyNotificationListActivity");
					intent.putExtra("Chat", chat);
					// A nonzero statistics value adds isfirstreaded=true to the intent.
					if (noticeInfo.statistics != 0) {
						intent.putExtra("isfirstreaded", true);
					}
					// mContext is an Activity, so the result for request code 1001 returns to it.
					mContext.startActivityForResult(intent,1001);
				}
			}
		});
		convertView.setOnLongClickListener(new DeleteNoticeOnClickListener(
				position));
		return convertView;
	}

	/**
	 * Writes notice state 0 and reply state 1 for this notice through ImDbManager.
	 */
	private void updateNoticeState(String noticeId,String messageID) {
		mNoticeDbManager.updateNoticeStateByNoticeId(noticeId, messageID, 0);
		mNoticeDbManager.updateNoticeReplyStateByNoticeId(noticeId, 1);
	}

	/**
	 * Takes "docid&&position" and returns "TOKENISEMPTY", "NO_CONNECTION", an empty string if the
	 * post throws, or the server's response body.
	 */
	private class CheckNotifyDeleteStateTask extends AsyncTask<String, Void, String> {
		String docidAndPosition ;
		@Override
		protected String doInBackground(String... params) {
			// doInBackground runs on a worker thread, so the progress dialog is shown by a message
			// to the handler rather than directly.
			handler.sendEmptyMessage(SHOWPROGRESSDIALOG);
			String response = "";
			Map<String, String> map = new HashMap<String, String>();
			docidAndPosition = params[0];
			String docid = docidAndPosition.split("&&")[0];
			SharedPreferences sp = mContext.getSharedPreferences("user_data", mContext.MODE_PRIVATE);
			// pctoken must look like "key=value", and the part after the first "=" becomes
			// oatoken: "t=abc" gives "abc". A missing token, one with no "=", or one with an empty
			// value returns TOKENISEMPTY, and the handler shows a toast.
			String pctoken = sp.getString("pctoken",null);
			
			if (StringUtils.isNullOrEmpty(pctoken)) {//判断OA是否登录
				handler.sendEmptyMessage(TOKENISEMPTY);
				return "TOKENISEMPTY";
			}
			String[] tokenParts = pctoken.split("=");
			if (tokenParts.length < 2) {
				handler.sendEmptyMessage(TOKENISEMPTY);
				return "TOKENISEMPTY";
			}
			String oatoken = tokenParts[1];
			if (StringUtils.isNullOrEmpty(oatoken)) {
				handler.sendEmptyMessage(TOKENISEMPTY);
				return "TOKENISEMPTY";
			}
			map.put("docid", docid);
			map.put("oatoken", oatoken);
			map.put("token", Constant.ACCESSTOKEN);
			// The JSON body is DES-encrypted with APP_CODE and sent as encryptPara. If encryption
			// throws, param stays empty and the request is still sent.
			String json = new Gson().toJson(map);
			Map<String, String> param = new HashMap<String, String>();
			try {
				String encrypt = DESUtils.encrypt(json, Constant.APP_CODE);
				param.put("encryptPara", encrypt);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			String net = Constant.WEB_TEST + Constant.CHECKDOCBYID;
			// Without a connection the request is skipped. A failed post leaves response as "".
			if (Utils.isHaveInternet(mContext)) {
				try {
					response = HttpApi.postRequest(net, param);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				response = "NO_CONNECTION";
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is closed first, whatever the outcome.
			handler.sendEmptyMessage(FINISHDIALOG);
			if ("TOKENISEMPTY".equals(result)) {
				return;
			}else if (result == null || StringUtils.isNullOrEmpty(result)
					|| result == "CONNECTION_FAIL") {//如果连接有问题  直接跳转
				// A null or empty result opens the detail without any deletion check. Other
				// strings, such as "NO_CONNECTION", go on to the parsing branch.
				updateNoticeState(mmNotificationInfo.ID, mmNotificationInfo.messageID);
				Intent intent = new Intent(mContext, ChatNotifyDetailActivity.class);
				intent.putExtra("intentNoticeInfo", mmNotificationInfo);
				intent.putExtra("fromActivity", "SomebodyNotificationListActivity");
				intent.putExtra("Chat", chat);
				if (mmNotificationInfo.statistics != 0) {
					intent.putExtra("isfirstreaded", true);
				}
				mContext.startActivityForResult(intent,1001);
				mmNotificationInfo = null;
				return;
			}else{	
				//解析数据
				BaseBean bb = JsonParser.json2Bean(result, BaseBean.class);
				// A failed parse or a code other than 1 also opens the detail, so only a
				// successful reply can block it.
				if (bb == null || 1 != bb.getCode()) {//返回值不是1时直接跳转
					updateNoticeState(mmNotificationInfo.ID, mmNotificationInfo.messageID);
					Intent intent = new Intent(mContext, ChatNotifyDetailActivity.class);
					intent.putExtra("intentNoticeInfo", mmNotificationInfo);
					intent.putExtra("fromActivity", "SomebodyNotificationListActivity");
					intent.putExtra("Chat", chat);
					if (mmNotificationInfo.statistics != 0) {
						intent.putExtra("isfirstreaded", true);
					}
					mContext.startActivityForResult(intent,1001);
					mmNotificationInfo = null;
				}else{
					BaseBean.Data data = bb.getData();
					// isnotice "false" means the document is gone. The position captured at tap
					// time then picks the row that the dialog will remove.
					if (data.getIsnotice().equals("false")) {//被删除了
						int position = Integer.parseInt(docidAndPosition.split("&&")[1]);
						showlittleDialog(position);
					} else {//未被删除
						updateNoticeState(mmNotificationInfo.ID, mmNotificationInfo.messageID);
						Intent intent = new Intent(mContext, ChatNotifyDetailActivity.class);
						intent.putExtra("intentNoticeInfo", mmNotificationInfo);
						intent.putExtra("fromActivity", "SomebodyNotificationListActivity");
						intent.putExtra("Chat", chat);
						if (mmNotificationInfo.statistics != 0) {
							intent.putExtra("isfirstreaded", true);
						}
						mContext.startActivityForResult(intent,1001);
						mmNotificationInfo = null;
					}
				}
			}
		}
	}
	/**
	 * Set by the row tap and cleared after each branch that opens the detail screen.
	 */
	private NotificationInfo mmNotificationInfo;
	/**
	 * These values must match the literal case labels 23, 24 and 25 in handleMessage, because the
	 * switch does not read the fields.
	 */
	private int TOKENISEMPTY = 23;
	private int SHOWPROGRESSDIALOG = 24;
	private int FINISHDIALOG = 25;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 23:
				Toast.makeText(mContext, "您的部分账号信息可能已过期，请退出账号重新登陆OA或稍候重试 ！", Toast.LENGTH_LONG).show();
				break;
			case 24:
				showDialog();
				break;
			case 25:
				finishDialog();
				break;
			default:break;
			}
		 }
	};
	/**
	 * Built in showlittleDialog and dismissed by its confirm button.
	 */
	private AlertDialog modifygonggaoDialog;
	private final class NoticeViewHolder {
		public ImageView remindPointImageView;
		public LinearLayout ll_notice_item_root;
		public TextView noticeTimeTextView;
		public TextView textContentTextView;
		public TextView noticeTitleTextView;
		public TextView senderNameTextView;
		public ImageView tv_reply_pic;
		public LinearLayout replyInfoLayout;
		public LinearLayout voiceContentLayout;
		public TextView voiceLengthTextView;
		public TextView replyInfoTextView;
		public RelativeLayout rl_link;
		public RoundImageView iv_link_portrait;
		public TextView tv_link_tittle, tv_link_content;
		public LinearLayout ll_notice_read;
		public TextView tv_readed_num, tv_count_total;
		public View lineView;
		public ImageView img_tag,link_tag,iv_unread,iv_mustread;
	}
	
	/**
	 * A long-click listener despite its name, holding the position it was bound with.
	 */
	private final class DeleteNoticeOnClickListener implements View.OnLongClickListener {

		private int position;

		public DeleteNoticeOnClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			NotificationInfo noticeInfo = mNotificationInfos.get(position);
			// Rows whose userName equals "oa:" plus sendUserId return false, which shows no dialog
			// and leaves the long press unconsumed. All other rows show the delete prompt and
			// consume it.
			if (noticeInfo.userName.equals("oa:"+noticeInfo.sendUserId)) {
			}else{
				showDialog(position);
				return true;
			}
			return false;
		}
	}

	/**
	 * The right button ("确定") deletes the row and the left button only closes the prompt.
	 */
	void showDialog(final int postion) {
		final ChatCustomDialog chatCustomDialog = new ChatCustomDialog(mContext,
				null, "确定删除这条通知?", "取消", "确定");
		chatCustomDialog.show();
		chatCustomDialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

			@Override
			public void onRightClick() {

				chatCustomDialog.dismiss();
				ChatDbManager chatDbManager = new ChatDbManager(mContext);
				NotificationInfo noticeInfo = mNotificationInfos.get(postion);
				// The same userName test used in onLongClick picks which database delete runs.
				if (noticeInfo.userName.equals("oa:"+noticeInfo.sendUserId)) {
					chatDbManager.deleteMyNoticeByNoticeId(noticeInfo);
				}else{
					chatDbManager.deleteSomebodyNoticeByNoticeId(noticeInfo);
				}
				// The database delete runs before removal because it uses the NotificationInfo
				// object. The adapter then redraws, and chat observers get
				// OM_NOTICE_LIST_DELETE_NOTICE.
				mNotificationInfos.remove(postion);
				notifyDataSetChanged();
				ChatManager.getInstance().getChatMsgManager().notifyObservers(new ObserverManager(ObserverManager.OM_NOTICE_LIST_DELETE_NOTICE));
			}

			@Override
			public void onLeftClick() {
				chatCustomDialog.dismiss();
			}
		});
	}
	/**
	 * This no-argument overload manages the progress dialog. It is separate from showDialog(int),
	 * the delete prompt.
	 */
	private void showDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}
	
	/**
	 * Dismisses only a dialog that exists and is showing, so an extra FINISHDIALOG message does
	 * nothing.
	 */
	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}
	
	/**
	 * Tells the user the document was deleted. Its only button removes the row exactly as the
	 * delete prompt does, using the position captured at tap time.
	 */
	private void showlittleDialog(final int postion) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View inflate = View.inflate(mContext, R.layout.zxchat_chat_group_no_operate_gonggao, null);
		final TextView tv_confirm = (TextView) inflate.findViewById(R.id.tv_dialogconfirm);
		final TextView tv_content = (TextView) inflate.findViewById(R.id.tv_dialogcontent);
		tv_content.setText("该制度已被删除");
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				modifygonggaoDialog.dismiss();
				ChatDbManager chatDbManager = new ChatDbManager(mContext);
				NotificationInfo noticeInfo = mNotificationInfos.get(postion);
				if (noticeInfo.userName.equals("oa:"+noticeInfo.sendUserId)) {
					chatDbManager.deleteMyNoticeByNoticeId(noticeInfo);
				}else{
					chatDbManager.deleteSomebodyNoticeByNoticeId(noticeInfo);
				}
				mNotificationInfos.remove(postion);
				notifyDataSetChanged();
				ChatManager.getInstance().getChatMsgManager().notifyObservers(new ObserverManager(ObserverManager.OM_NOTICE_LIST_DELETE_NOTICE));
			}
		});
		// The content view is attached after create through setView, so the builder itself carries
		// no view.
		modifygonggaoDialog = builder.create();
		modifygonggaoDialog.setView(inflate);
		modifygonggaoDialog.show();
	
	}

}
