/*
 * Response holder for one page of the message center. It has code as text, then data with the
 * current page, the total page count and the messages. Each message carries its id, time, title,
 * summary, status and notice level, all as strings.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.util.List;

/**
 * 消息中心列表的返回数据
 */
public class MessageBean {
	private String code;
	private MessageDataBean data;

	public String getCode() {
		return code;
	}

	public MessageDataBean getData() {
		return data;
	}

	/**
	 * 消息分页数据
	 */
	public static class MessageDataBean {
		private String page;
		private String totalPage;
		/**
		 * This field is named message because it mirrors the response key, yet it holds a list of
		 * MessageData items and not a text message.
		 */
		private List<MessageData> message;

		public String getPage() {
			return page;
		}

		public String getTotalPage() {
			return totalPage;
		}

		public List<MessageData> getMessage() {
			return message;
		}

		/**
		 * 一条消息
		 */
		public static class MessageData {
			private String msgId;
			private String time;
			private String msgTitle;
			private String introduction;
			private String status;
			private String noticeLevel;

			public String getMsgId() {
				return msgId;
			}

			public String getTime() {
				return time;
			}

			public String getMsgTitle() {
				return msgTitle;
			}

			public String getIntroduction() {
				return introduction;
			}

			public String getStatus() {
				return status;
			}

			public String getNoticeLevel() {
				return noticeLevel;
			}
		}
	}
}
