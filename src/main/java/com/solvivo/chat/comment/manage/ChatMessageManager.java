/*
 * Observable whose notifyObservers sets the changed flag first, so every call reaches all
 * registered observers.
 */
package com.solvivo.chat.comment.manage;

import java.util.Observable;

/**
 * 聊天消息、通知变化的观察者管理，数据为 ObserverManager
 */
public class ChatMessageManager extends Observable {

	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
}
