/*
 * Holds a mail response payload: the fields inherited from BaseBean plus one ReceiveData with an
 * unread-message count and two author/title pairs.
 */
package cn.com.pelveno.fang_com.application.protocol;

import cn.com.pelveno.fang_com.login.protocol.BaseBean;

public class ReceiveMailBean extends BaseBean{

	private ReceiveData data;
	
	public ReceiveData getData() {
		return data;
	}

	public void setData(ReceiveData data) {
		this.data = data;
	}
	
	
	/**
	 * ReceiveData is an inner, non-static class, so each instance needs an enclosing
	 * ReceiveMailBean to be created.
	 */
	public class ReceiveData{

		private String authorName;
		private String mesTitle;
		/**
		 * Primitive int, so it reads 0 until set, while the String fields read null.
		 */
		private int unreadMessage;
		
		/**
		 * A second title/author pair, stored apart from the first.
		 */
		private String mesTitle1;
		private String authorName1;
		public String getMesTitle1() {
			return mesTitle1;
		}
		public void setMesTitle1(String mesTitle1) {
			this.mesTitle1 = mesTitle1;
		}
		public String getAuthorName1() {
			return authorName1;
		}
		public void setAuthorName1(String authorName1) {
			this.authorName1 = authorName1;
		}
		public int getUnreadMessage() {
			return unreadMessage;
		}
		public void setUnreadMessage(int unreadMessage) {
			this.unreadMessage = unreadMessage;
		}
		public String getMesTitle() {
			return mesTitle;
		}
		public void setMesTitle(String mesTitle) {
			this.mesTitle = mesTitle;
		}
		public String getAuthorName() {
			return authorName;
		}
		public void setAuthorName(String authorName) {
			this.authorName = authorName;
		}
		
		
	}
}
