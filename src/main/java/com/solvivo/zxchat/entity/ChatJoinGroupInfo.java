/*
 * Reply holder read only through getters. Its private fields have no setters or constructor, so
 * outside code can fill them only by reflection.
 */
package com.solvivo.zxchat.entity;

/**
 * 扫描群二维码预加群（preJoinGroup）的返回：返回码为5时已是群成员
 */
public class ChatJoinGroupInfo {

	private int rRet_code;
	private String message;
	private ChatGroupData chatGroupData;

	public int getrRet_code() {
		return rRet_code;
	}

	public String getMessage() {
		return message;
	}

	public ChatGroupData getChatGroupData() {
		return chatGroupData;
	}

	/**
	 * Prints the code and the message but not the group data.
	 */
	@Override
	public String toString() {
		return "ChatJoinGroupInfo [rRet_code=" + rRet_code + ", message=" + message + "]";
	}

	/**
	 * 群信息：群名、群头像、人数
	 */
	public static class ChatGroupData {
		private String groupname;
		private String pic;
		private int num;

		public String getGroupname() {
			return groupname;
		}

		public String getPic() {
			return pic;
		}

		public int getNum() {
			return num;
		}
	}
}
