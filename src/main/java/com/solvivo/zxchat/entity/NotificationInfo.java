/*
 * Holds one notification as public, serializable fields, built mostly from a Chat message. The
 * Chat constructor copies message fields and parses msgContent as JSON into a ChatMsgHistoryInfo,
 * which supplies author, read flags, logo and copy marker. It then parses that bean's map object
 * again into ChatMsgHistoryInfo.Data for the document fields. Voice notifications split their
 * message into an address and a length. Purposes outside the three tongzhi kinds read requestId
 * from business_id.
 */
package com.solvivo.zxchat.entity;

import cn.com.pelveno.fang_com.utils.JsonParser;

import com.google.gson.JsonObject;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知,通知回复类
 * 
 */
public class NotificationInfo implements Serializable {
	/**
	 * Fixed serialization version; changing it stops previously serialized instances from being
	 * read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 发送人ID
	 */
	public String sendUserId;

	/**
	 * 通知标题
	 */
	public String title;

	/**
	 * 通知发布人
	 */
	public String notifyAuthor;
	/**
	 * 标记通知能否响应
	 */
	public String ShowNotification;
	/**
	 * 标记通知是否已读
	 */
	public String NoReading;
	/**
	 * 通知内容 json
	 */
	public String msgContent;

	/**
	 * 接受人的真实名称
	 */
	public String sentTo;

	/**
	 * 接受人的ID
	 */
	public String sentToId;

	/**
	 * 接收人
	 */
	public String receiver;

	/**
	 * 是否强制浏览
	 */
	public String forceread;

	/**
	 * 楼盘名称
	 */
	public String mallName;

	/**
	 * 发布时间
	 */
	public String notifyTime;

	/**
	 * 通知ID
	 */
	public String ID;

	/**
	 * 通知消息
	 */
	public String message;

	/**
	 * 消息类型
	 */
	public String messagetype;

	/**
	 * 通知类型
	 */
	public int notifyType;

	/**
	 * 0:未读 1:已读
	 */
	public int notifyState;

	/**
	 * 语音通知地址
	 */
	public String notifyVoiceUrl;

	/**
	 * 语音本地路径
	 */
	public String notifyVoiceLocal;

	/**
	 * 语音长度
	 */
	public int notifyVoiceLenght;

	/**
	 * 通知的回复数量
	 */
	public int notifyReplyCount;

	/**
	 * 通知附件文件标记
	 */
	public int notifyFileState;

	/**
	 * 扩展字段
	 */
	public String extendsInfo;

	/**
	 * 附加信息
	 */
	public JsonObject mapinfo;

	/**
	 * 请求ID
	 */
	public String requestId;

	/**
	 * 统计标记
	 */
	public int statistics;

	/**
	 * messageID is filled from the Chat messageid.
	 */
	public String messageID;
	/**
	 * 附加参数
	 */
	public String linkPicUrl;
	/**
	 * linkPicUrl, linkTitle, linkDesc and linkcontent are not set by the constructors here.
	 */
	public String linkTitle;
	public String linkDesc;

	/** 附加参数 */
	public String linkcontent;

	/**
	 * userName and userTitle are left for callers to set.
	 */
	public String userName;
	public String userTitle;

	/**
	 * 主题分类
	 */
	public String themecategory;

	/**
	 * 文号
	 */
	public String documentnum;
	/**
	 * 发文机构
	 */
	public String sendorganization;
	/**
	 * 收文机构
	 */
	public String recieveorganization;
	/**
	 * 生效时间
	 */
	public String applydate;
	/**
	 * 抄送人
	 */
	public String copyto;
	/**
	 * 抄送标记
	 */
	public String mcopiedto;
	/**
	 * 文档状态
	 */
	public String documentstate;

	/**
	 * 通知logo
	 */
	public String logoUrl;

	public String getLinkcontent() {
		return linkcontent;
	}

	public void setLinkcontent(String linkcontent) {
		this.linkcontent = linkcontent;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public NotificationInfo() {
		super();
	}

	/**
	 * msgContent must parse to a non-null ChatMsgHistoryInfo, as its getters are called below with
	 * no null check.
	 */
	public NotificationInfo(Chat message) {
		this.msgContent = message.msgContent;
		
		//解析json数据
		ChatMsgHistoryInfo chatMsgHistoryInfo = null;
		chatMsgHistoryInfo = JsonParser.json2Bean(this.msgContent, ChatMsgHistoryInfo.class);
		this.ID = message.projinfo;
		this.message = message.message;
		this.messagetype = message.purpose;// 传入是否文字是语音
		this.notifyAuthor = chatMsgHistoryInfo.getUsertitle();
		this.NoReading = chatMsgHistoryInfo.getNoReading();
		this.ShowNotification = chatMsgHistoryInfo.getShowNotification();
		// New notifications start with no attachment mark, zero replies and notifyState 1.
		this.notifyFileState = 0;
		this.notifyReplyCount = 0;
		this.notifyState = 1;
		this.notifyTime = message.messagetime;
		this.messageID = message.messageid;
		// A voice message has the form "address;length", so "a;12" gives notifyVoiceUrl "a" and
		// notifyVoiceLenght 12. A missing ';' or a non-numeric length makes this throw.
		if ("voice_tongzhi".equals(message.purpose)) {
			this.notifyVoiceUrl = message.message.split(";")[0];
			this.notifyVoiceLenght = Integer.parseInt(message.message.split(";")[1]);
		}
		// form must contain ':', and the part after the first colon becomes the sender, so
		// "im:u42:x" gives "u42".
		this.sendUserId = message.form.split(":")[1];
		this.sentTo = chatMsgHistoryInfo.getUsertitle();
		this.sentToId = message.sendto;
		this.title = message.housetitle;
		this.logoUrl = chatMsgHistoryInfo.getLogoUrl();

		this.mcopiedto = chatMsgHistoryInfo.isChaoSong;
		this.mapinfo = chatMsgHistoryInfo.getMapInfo();
		// The second parse runs only when mapinfo is present and prints as non-empty; otherwise
		// the document fields stay null.
		if (mapinfo != null && !StringUtils.isNullOrEmpty(mapinfo.toString())) {
			ChatMsgHistoryInfo.Data cData = JsonParser.json2Bean(mapinfo.toString(),
					ChatMsgHistoryInfo.Data.class);
			this.themecategory = cData.getDoctopic();
			this.documentnum = cData.getDocno();
			this.sendorganization = cData.getFawenjigou();
			this.recieveorganization = cData.getShouwenjigou();
			this.applydate = cData.getEffectivedate();
			this.copyto = cData.getChaosongren();
		}
		// 楼盘名称，是否强制浏览，接收人
		this.mallName = message.mallName;
		this.forceread = message.forceread;
		this.receiver = message.receiver;
		// 获取指令通知请求ID
		if(!"tongzhi".equals(message.purpose) && !"voice_tongzhi".equals(message.purpose) && !"url_tongzhi".equals(message.purpose)){
			try {
				JSONObject object = new JSONObject(message.business_id);
				String Id = object.getString("requestId");
				this.requestId = Id;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public String toString() {
		// Leaves out the read and display flags, sentTo, receiver, logoUrl, mapinfo, the link
		// fields and the document fields.
		return "NotificationInfo [sendUserId=" + sendUserId + ", notifyAuthor=" + notifyAuthor + ", forceread="
				+ forceread + ", msgContent=" + msgContent + ", sentToId=" + sentToId + ", mallName=" + mallName
				+ ", notifyTime=" + notifyTime + ", ID=" + ID + ", title=" + title + ", message=" + message
				+ ", messagetype=" + messagetype + ", notifyType=" + notifyType + ", notifyState=" + notifyState
				+ ", notifyVoiceUrl=" + notifyVoiceUrl + ", notifyVoiceLocal=" + notifyVoiceLocal
				+ ", notifyVoiceLenght=" + notifyVoiceLenght + ", notifyReplyCount=" + notifyReplyCount
				+ ", notifyFileState=" + notifyFileState + ", extendsInfo=" + extendsInfo + ",requestId=" + requestId
				+ ", messageID=" + messageID + ", statistics=" + statistics + "]";
	}

}
