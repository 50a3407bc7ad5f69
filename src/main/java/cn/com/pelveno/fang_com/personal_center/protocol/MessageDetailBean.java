/*
 * Response holder for one message's detail. It gives the title, time, summary and level, whether a
 * process is attached and its link, the ids of the previous and next messages, and the list of
 * receivers.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.util.List;

/**
 * 消息详情的返回数据
 */
public class MessageDetailBean {
	private String code;
	private DataBean data;

	public String getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	/**
	 * 消息详情
	 */
	public static class DataBean {
		private String msgTitle;
		private String time;
		private String introduction;
		private String noticeLevel;
		/**
		 * hasProcess is text rather than a boolean, so callers have to compare strings.
		 */
		private String hasProcess;
		private String upId; // 上一条
		private String downId; // 下一条
		private String link; // 流程地址
		private List<ReceiveDataBean> msgReceivedList;

		public String getMsgTitle() {
			return msgTitle;
		}

		public String getTime() {
			return time;
		}

		public String getIntroduction() {
			return introduction;
		}

		public String getNoticeLevel() {
			return noticeLevel;
		}

		public String getHasProcess() {
			return hasProcess;
		}

		public String getUpId() {
			return upId;
		}

		public String getDownId() {
			return downId;
		}

		public String getLink() {
			return link;
		}

		public List<ReceiveDataBean> getMsgReceivedList() {
			return msgReceivedList;
		}

		/**
		 * 一个接收人
		 */
		public static class ReceiveDataBean {
			/**
			 * Each receiver keeps its own status and check time, both as strings.
			 */
			private String status;
			private String receiverName;
			private String checkTime;

			public String getStatus() {
				return status;
			}

			public String getReceiverName() {
				return receiverName;
			}

			public String getCheckTime() {
				return checkTime;
			}
		}
	}
}
