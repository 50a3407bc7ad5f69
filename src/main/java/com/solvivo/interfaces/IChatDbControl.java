/*
 * Contract for local chat storage: checking whether a group exists and whether the user belongs to
 * it, saving incoming messages and drafts, reading the conversation list and avatar URLs, adding
 * friends and group members, removing members or whole groups, clearing single or group history by
 * chat type, and editing a group together with its member list. Most operations are keyed by
 * userkey strings.
 */
package com.solvivo.interfaces;

import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.entity.ChatGroup;
import com.solvivo.zxchat.entity.ChatGroupMember;
import com.solvivo.zxchat.entity.ChatMsgBox;

import java.util.ArrayList;
import java.util.List;

public interface IChatDbControl {

	/**
	 * 判断是否有该讨论组
	 * */
	public Boolean isHasGroup(String mUserName);

	/**
	 * 判断是否在讨论组中
	 */
	public boolean isGroupMember(String groupName);

	/**
	 ** 添加数据进去
	 ***/
	public void AddMessage(Chat muserstruct);
	
	/**
	 * 获取会话列表信息
	 * */
	public ArrayList<ChatMsgBox> getMsgList();
	
	/**
	 * 获取用户的 logo
	 * */
	public String getLogoUrl(String userkey);
	
	/**
	 * 保存草稿
	 * */
	public void updateIsDrft(String userkey, String messageDraft);
	
	/**
	 * 增加好友
	 * */
	public void addFriend(String userkey, String friendkey, int friendtype);
	
	/**
	 * 增加讨论组成员
	 * */
	public void addGroupMember(String userkey, String membername, String memberkey);
	
	/**
	 * 清除群聊或单聊记录
	 * */
	public void clearGroupOrSingleMessage(String chatType);
	
	/**
	 * 删除讨论组成员
	 * */
	public void deleteGroupMember(String userkey, String memberkey);
	
	/**
	 * 删除讨论组
	 * */
	public void delteGroup(String userkey);
	
	/**
	 * 编辑讨论组
	 * */
	public void editGroup(ChatGroup group, List<ChatGroupMember> members);

}
