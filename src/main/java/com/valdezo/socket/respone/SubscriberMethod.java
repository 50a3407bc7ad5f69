/*
 * Holds one registration: the registered name in command, and for each of the Start, End and Error
 * phases the callback method, its parameter type and target object.
 */
package com.valdezo.socket.respone;

import android.view.View;

import com.solvivo.zxchat.chatmanager.tools.Chat;

import java.io.Serializable;
import java.lang.reflect.Method;

public class SubscriberMethod implements Serializable {

	public String command;

	public Chat chat;

	public Class<?> eventTypeStart;

	public Class<?> eventTypeEnd;

	public Class<?> eventTypeError;

	public Method methodStart;

	public Method methodEnd;

	public Method methodError;

	public Object objectStart;

	public Object objectEnd;

	public Object objectError;

	View view;

	public void aa(){
		
	}
}
