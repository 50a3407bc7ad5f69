/*
 * Carries one event to notice observers: an integer type taken from the OM_ constants, plus at
 * most one payload. Which payload is set depends on the constructor used, and the other payload
 * field stays null.
 */
package com.solvivo.zxchat.chatmanager;

import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.entity.Notifyreplybean;

/**
 * 观察者类
 */
public class ObserverManager {
	/**
	 * Set only by the constructors; nothing here checks that it matches one of the constants
	 * below.
	 */
	public int observerType;
	/** 收到回复信息更新通知详情 */
	public static final int OM_NOTICE_DETAIL_RECEIVE_REPLY = 1;
	/** 回复后更新通知详情 */
	public static final int OM_NOTICE_DETAIL_REPLY_RET = 2;
	/** 回复后，更新详情的回复数 */
	public static final int OM_NOTICE_DETAIL_UPDATE_COUNT = 3;
	/** 收到推送接收新的通知 */
	public static final int OM_NOTICE_LIST_RECEIVE_NOTICE = 4;
	/** 更新回复更新通知列表数 */
	public static final int OM_NOTICE_LIST_UPDATE_COUNT = 5;
	/** 更新删除通知列表 */
	public static final int OM_NOTICE_LIST_DELETE_NOTICE = 6;
	/** 更新公司制度状态 */
	public static final int OM_NOTICE_GONGSIZHIDU = 7;
	/** 更新删除通知 */
	public static final int OM_NOTICE_DELETENOTICEREPLY = 8;
	/** 更新强读标签 */
	public static final int OM_NOTICE_FORCEREAD = 9;
	/**
	 * The one-argument constructor leaves both payloads null; each two-argument constructor fills
	 * exactly one of them.
	 */
	public Notifyreplybean notifyreplybean;
	public NotificationInfo notificationInfo;

	public ObserverManager(int observerType) {
		this.observerType = observerType;
	}

	public ObserverManager(int observerType,
			NotificationInfo notificationInfo) {
		this.observerType = observerType;
		this.notificationInfo = notificationInfo;
	}
	public ObserverManager(int observerType,
			Notifyreplybean notifyreplybean) {
		this.observerType = observerType;
		this.notifyreplybean = notifyreplybean;
	}
	
}
