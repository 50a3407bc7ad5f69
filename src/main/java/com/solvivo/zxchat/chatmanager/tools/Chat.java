/*
 * Holds one chat message as a Serializable record built from server JSON. Both parsing
 * constructors fill the fields through getString, then mark the message as incoming with a new
 * count of one and format datetime from messagetime. Finally they derive user_key, the
 * conversation key, by a branch on command. equals and hashCode use user_key alone, so any two
 * messages of the same conversation compare equal. In a HashSet that collapses them to one entry
 * per conversation. getChatList turns a JSON object's "message" array into a list through the
 * JSONObject constructor.
 */
package com.solvivo.zxchat.chatmanager.tools;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.zxchat.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Chat implements Serializable {
	/**
	 * Stays 0 unless set from outside; neither parsing constructor reads it from JSON.
	 */
	public long _id = 0;
	private static final long serialVersionUID = 1L;
	public String command;
	public String messageid;
	public String form;
	public String sendto;
	public String message;
	public String messagetime;
	public String datetime;
	public String type;
	public String ip;
	public String houseid;
	public String clienttype;
	public String sendtime;
	/**
	 * Both parsing constructors overwrite this with "1" after reading it, so parsed messages never
	 * keep the default.
	 */
	public String state = "0";
	public String typeid;
	public String port;
	public String City;
	public Integer isComMsg = 0;
	public Integer newcount = 0;
	public String total;
	public String username;
	public String tousername;
	public String icon;
	public String forceread;
	public String receiver;
	public String user_key;
	public String business_id;
	public String token;
	public String projname;
	public String projinfo;
	public String housetype;
	public String name;
	public String customerId;
	public String agentId;
	public String saleorLease;
	public String shopType;
	public String shopID;
	public String msgPageName;
	public String mallName;
	public String msgContent;
	public String housetitle;
	public String comarea;
	public String houseprice;
	public String housecity;
	public String purpose;
	/**
	 * Both parsing constructors set this to "1"; only a Chat made with the no-argument constructor
	 * keeps "0".
	 */
	public String falg = "0";
	public boolean iscover = false;
	public String messagekey;
	public String messagetype;
	public String dataname;
	public String videoInfo;
	public String callstate;
	public String agentname;
	public String title;
	public String realsendto;
	public String checkIDs;
	public String agentcity;
	public String clientlg;
	public String nickname;
	public String groupnickname;
	public String msgread;
	public String groupmsgread;
	public Integer isdraft = 0;
	public String isPush; // 是否Android推送了消息
    public int isUpload;//附件是否发送出去
    public int isDownload;//附件是否下载下来

	public Integer issort = 0;// 1:工作提醒 2:通知 3:在线秘书
	public String grouppotrait;

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getForceread() {
		return forceread;
	}

	public void setForceread(String forceread) {
		this.forceread = forceread;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isIscover() {
		return iscover;
	}

	public void setIscover(boolean iscover) {
		this.iscover = iscover;
	}

	public String getGrouppotrait() {
		return grouppotrait;
	}

	public void setGrouppotrait(String grouppotrait) {
		this.grouppotrait = grouppotrait;
	}

	/**
	 * 将json数据转化为Chat list
	 */
	public static List<Chat> getChatList(String json) throws Exception {
		// An empty "message" array gives an empty list; a missing key makes getJSONArray throw,
		// and the exception reaches the caller.
		List<Chat> chatList = new ArrayList<Chat>();
		JSONArray array;
		// Malformed JSON throws here, before any Chat is built.
		JSONObject obj = new JSONObject(json);
		array = obj.getJSONArray("message");
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			Chat chat = new Chat(jsonObject);
			chatList.add(chat);
		}
		return chatList;
	}

	public Chat() {
	}

	/**
	 * Parses a single message object given as text. Unlike the JSONObject constructor, it also
	 * reads total, icon, forceread, receiver, msgread and groupmsgread. It takes realsendto from
	 * the logged-in user, not from JSON.
	 */
	public Chat(String str) throws Exception {
		JSONObject obj = new JSONObject(str);
		messagekey = getString(obj, "messagekey");
		title = getString(obj, "title");
		command = getString(obj, "command");
		messageid = getString(obj, "messageid");
		houseid = getString(obj, "houseid");
		form = getString(obj, "form");
		sendtime = getString(obj, "sendtime");
		sendto = getString(obj, "sendto");
		agentname = getString(obj, "agentname");
		message = getString(obj, "message");
		messagetime = getString(obj, "messagetime");
		type = getString(obj, "type");
		isPush = getString(obj, "isPush");
		clienttype = getString(obj, "clienttype");
		state = getString(obj, "state");
		ip = getString(obj, "ip");
		typeid = getString(obj, "typeid");
		port = getString(obj, "port");
		City = getString(obj, "City");
		business_id = getString(obj, "business_id");
		token = getString(obj, "token");
		projname = getString(obj, "projname");
		projinfo = getString(obj, "projinfo");
		housetype = getString(obj, "housetype");
		name = getString(obj, "name");
		customerId = getString(obj, "customerId");
		agentId = getString(obj, "agentId");
		saleorLease = getString(obj, "saleorLease");
		shopType = getString(obj, "shopType");
		shopID = getString(obj, "shopID");
		msgPageName = getString(obj, "msgPageName");
		mallName = getString(obj, "mallName");
		msgContent = getString(obj, "msgContent");
		nickname = getString(obj, "nickname");
		groupnickname = getString(obj, "groupnickname");
		icon = getString(obj, "icon");
		forceread = getString(obj, "forceread");
		receiver = getString(obj, "receiver");
		total = getString(obj, "total");
		housetitle = getString(obj, "housetitle");
		// An empty or missing housetitle falls back to the title field, so a title-only payload
		// still fills housetitle.
		if (StringUtils.isNullOrEmpty(housetitle))
			housetitle = getString(obj, "title");
		comarea = getString(obj, "comarea");
		houseprice = getString(obj, "houseprice");
		housecity = getString(obj, "housecity");
		purpose = getString(obj, "purpose");
		checkIDs = getString(obj, "checkIDs");
		clientlg = getString(obj, "clientlg");
		groupmsgread = getString(obj, "groupmsgread");
		msgread = getString(obj, "msgread");
		isComMsg = 1;
		state = "1";
		newcount = 1;
		isUpload = 0;
		isDownload = 0;
		// datetime is always derived from messagetime; no datetime key is read from JSON.
		datetime = Tools.getDateTime(messagetime);
		realsendto = ChatInit.getUserInfo().username;
		// tousername takes the sender (form) and username takes the recipient (sendto); every
		// user_key below starts from username.
		tousername = form;
		username = sendto;
		falg = "1";
		issort = 0;
		// For "notice" with username "u1" the key is "u1_notice_tongzhi" and issort is 2. For
		// "decoration_notice" the purpose picks issort, 3 for secretary and 1 for work alert, and
		// any other purpose leaves 0. The key is "u1_decoration_notice_" plus the purpose.
		if ("notice".equals(command)
				|| "decoration_notice".equals(command)) {
			if ("notice".equals(command)) {
				issort = 2;
				user_key = username + "_" + command + "_tongzhi";
			} else if ("decoration_notice".equals(command)) {
				if ("zxb_secretary".equals(purpose)) {
					issort = 3;
				} else if ("zxb_workAlert".equals(purpose)) {
					issort = 1;
				}
				user_key = username + "_" + command + "_" + purpose; 
			}
		} else if ("comp_msg".equals(command)
				|| "area_msg".equals(command)
				|| "shop_msg".equals(command)
				|| "solvivo_msg".equals(command)
				|| "short_msg".equals(command)) {
			// These system message types get one conversation per business id, e.g.
			// "u1_comp_msg_b7".
			user_key = username + "_" + command + "_" + business_id;
		} else if ("maixinfang".equals(command)) {
			// Keyed by messageid, so each such message counts as its own conversation.
			user_key = messageid;
		} else if ("group_chat".equals(command)
				|| "group_img".equals(command)
				|| "group_location".equals(command)
				|| "group_voice".equals(command)
				|| "group_video".equals(command)
				|| "invitegroup_ret".equals(command)
				|| "group_card".equals(command)
				|| "group_batchchat".equals(command)
				|| "group_red_packets_cash".equals(command)
				|| "group_red_packets_cash_ret".equals(command)
				|| "group_red_packets_cash".equals(command)
				|| "group_house".equals(command)
				|| "group_file".equals(command)
				|| "group_recall_ret".equals(command)) {
			// Group messages are keyed by houseid with no separator before "chat_", e.g. username
			// "u1" and houseid "g9" give "u1_g9chat_".
			user_key = username + "_" + houseid + "chat_";
		} else if ("chat".equals(command)
				|| "card".equals(command)
				|| "batchchat".equals(command)
				|| "red_packets_cash".equals(command)
				|| "house".equals(command)
				|| "img".equals(command)
				|| "location".equals(command)
				|| "video".equals(command)
				|| "voice".equals(command)
				|| "livechat".equals(command)
				|| "potential".equals(command)
				|| "file".equals(command)
				|| "red_packets_cash_ret".equals(command)
				|| "chat_recall_ret".equals(command)) {
			// One-to-one messages share a key per peer, e.g. "u1_u2chat_", so text, images and
			// voice from u2 land in one conversation.
			user_key = username + "_" + tousername + "chat_";
		} else {
			// Any other command is appended directly after tousername, e.g. "u1_u2cmd_b7", so each
			// unlisted command type forms its own conversation.
			user_key = username + "_" + tousername + command + "_" + business_id;
		}
	}

	/**
	 * Parses one element of a message array, as getChatList passes it. realsendto comes from the
	 * "realSendto" key here. This constructor's command lists differ from the string one. For
	 * example, "location" from u2 to u1 with business id b7 keys as "u1_u2chat_" there but
	 * "u1_u2location_b7" here.
	 */
	public Chat(JSONObject obj) throws Exception {
		messagekey = getString(obj, "messagekey");
		title = getString(obj, "title");
		command = getString(obj, "command");
		messageid = getString(obj, "messageid");
		houseid = getString(obj, "houseid");
		form = getString(obj, "form");
		sendtime = getString(obj, "sendtime");
		sendto = getString(obj, "sendto");
		agentname = getString(obj, "agentname");
		message = getString(obj, "message");
		messagetime = getString(obj, "messagetime");
		type = getString(obj, "type");
		isPush = getString(obj, "isPush");
		clienttype = getString(obj, "clienttype");
		state = getString(obj, "state");
		ip = getString(obj, "ip");
		typeid = getString(obj, "typeid");
		port = getString(obj, "port");
		City = getString(obj, "City");
		business_id = getString(obj, "business_id");
		token = getString(obj, "token");
		projname = getString(obj, "projname");
		projinfo = getString(obj, "projinfo");
		housetype = getString(obj, "housetype");
		name = getString(obj, "name");
		customerId = getString(obj, "customerId");
		agentId = getString(obj, "agentId");
		saleorLease = getString(obj, "saleorLease");
		shopType = getString(obj, "shopType");
		shopID = getString(obj, "shopID");
		msgPageName = getString(obj, "msgPageName");
		mallName = getString(obj, "mallName");
		msgContent = getString(obj, "msgContent");
		nickname = getString(obj, "nickname");
		housetitle = getString(obj, "housetitle");
		groupnickname = getString(obj, "groupnickname");
		if (StringUtils.isNullOrEmpty(housetitle))
			housetitle = getString(obj, "title");
		realsendto = getString(obj, "realSendto");
		comarea = getString(obj, "comarea");
		houseprice = getString(obj, "houseprice");
		housecity = getString(obj, "housecity");
		purpose = getString(obj, "purpose");
		checkIDs = getString(obj, "checkIDs");
		clientlg = getString(obj, "clientlg");
		isComMsg = 1;
		state = "1";
		newcount = 1;
		isUpload = 0;
		isDownload = 0;
		datetime = Tools.getDateTime(messagetime);
		tousername = form;
		username = sendto;
		falg = "1";
		issort = 0;
		if ("notice".equals(command)
				|| "decoration_notice".equals(command)) {
			if ("notice".equals(command)) {
				issort = 2;
				user_key = username + "_" + command + "_tongzhi";
			} else if ("decoration_notice".equals(command)) {
				if ("zxb_secretary".equals(purpose)) {
					issort = 3;
				} else if ("zxb_workAlert".equals(purpose)) {
					issort = 1;
				}
				user_key = username + "_" + command + "_" + purpose; 
			}
		} else if ("comp_msg".equals(command)
				|| "area_msg".equals(command)
				|| "shop_msg".equals(command)
				|| "solvivo_msg".equals(command)
				|| "short_msg".equals(command)) {
			user_key = username + "_" + command + "_" + business_id;
		} else if ("maixinfang".equals(command)) {
			user_key = messageid;
		} else if ("group_chat".equals(command)
				|| "group_img".equals(command)
				|| "group_location".equals(command)
				|| "group_voice".equals(command)
				|| "group_video".equals(command)
				|| "invitegroup_ret".equals(command)
				|| "group_batchchat".equals(command)
				|| "group_red_packets_cash".equals(command)
				|| "group_red_packets_cash_ret".equals(command)
				|| "card".equals(command)
				|| "group_file".equals(command)) {
			// "card" keys to the group conversation when houseid is set, otherwise to the
			// one-to-one conversation with the sender.
			if ("card".equals(command)&&!StringUtils.isNullOrEmpty(houseid) ) {
				user_key = username + "_" + houseid + "chat_";
			} else if("card".equals(command)){
				user_key = username + "_" + tousername + "chat_";
			}else {
				user_key = username + "_" + houseid + "chat_";
			}
		} else if ("chat".equals(command)
				|| "img".equals(command)
				|| "red_packets_cash_ret".equals(command)
				|| "video".equals(command)
				|| "voice".equals(command)
				|| "potential".equals(command)
				|| "batchchat".equals(command)
				|| "red_packets_cash".equals(command)
				|| "livechat".equals(command)) {
			user_key = username + "_" + tousername + "chat_";
			
		} else {
			// Commands outside both lists here, such as "house", "file" or "group_house", take
			// this fallback key.
			user_key = username + "_" + tousername + command + "_" + business_id;
		}
		
	}

	/**
	 * A missing key makes jo.getString throw, and the catch turns that into ""; an empty value
	 * also gives "". Fields filled through this method are therefore never null.
	 */
	private String getString(JSONObject jo, String name) {
		try {
			String str = jo.getString(name);
			if (StringUtils.isNullOrEmpty(str))
				return "";
			return str;
		} catch (Exception e) {
		}
		return "";
	}

	@Override
	public String toString() {
		// Builds a log string; realsendto, msgread, groupnickname, iscover and the upload and
		// download flags are left out.
		return "Chat [_id=" + _id + ", command=" + command + ", messageid="
				+ messageid + ", form=" + form + ", sendto=" + sendto
				+ ", message=" + message + ", messagetime=" + messagetime
				+ ", datetime=" + datetime + ", type=" + type + ", ip=" + ip
				+ ", houseid=" + houseid + ", clienttype=" + clienttype
				+ ", sendtime=" + sendtime + ", state=" + state + ", typeid="
				+ typeid + ", port=" + port + ", City=" + City + ", isComMsg="
				+ isComMsg + ", newcount=" + newcount + ", total=" + total
				+ ", username=" + username + ", tousername=" + tousername
				+ ", icon=" + icon + ", forceread=" + forceread + ", receiver="
				+ receiver + ", user_key=" + user_key + ", business_id="
				+ business_id + ", token=" + token + ", projname=" + projname
				+ ", projinfo=" + projinfo + ", housetype=" + housetype
				+ ", name=" + name + ", customerId=" + customerId
				+ ", agentId=" + agentId + ", saleorLease=" + saleorLease
				+ ", shopType=" + shopType + ", shopID=" + shopID
				+ ", msgPageName=" + msgPageName + ", mallName=" + mallName
				+ ", msgContent=" + msgContent + ", housetitle=" + housetitle
				+ ", comarea=" + comarea + ", houseprice=" + houseprice
				+ ", housecity=" + housecity + ", purpose=" + purpose
				+ ", falg=" + falg + ", messagekey=" + messagekey
				+ ", messagetype=" + messagetype + ", dataname=" + dataname
				+ ", videoInfo=" + videoInfo + ", callstate=" + callstate
				+ ", agentname=" + agentname + ", title=" + title
				+ ", checkIDs=" + checkIDs + ", agentcity=" + agentcity
				+ ", clientlg=" + clientlg + ", nickname=" + nickname
				+ ", isdraft=" + isdraft + ", issort=" + issort
				+ ", grouppotrait=" + grouppotrait + ", isPush=" + isPush + "]";
	}

	@Override
	public int hashCode() {
		// Depends only on user_key, matching equals; a null key hashes to 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((user_key == null) ? 0 : user_key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Chat other = (Chat) obj;
		// Two Chats with null user_key are equal, which keeps equals consistent with hashCode for
		// unparsed instances.
		if (user_key == null) {
			if (other.user_key != null)
				return false;
		} else if (!user_key.equals(other.user_key))
			return false;
		return true;
	}

}
