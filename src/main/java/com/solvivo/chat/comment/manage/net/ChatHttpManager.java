/*
 * Runs HTTP requests off the calling thread and reports the results through a ChatHttpCallback on
 * mHandler's thread. Each http call first queues a start message, then starts a new Thread that
 * does doPost or doGet and the Gson parse, and then sends a success or failure message.
 * handleMessage unpacks the two-element array of listener and payload, then calls onStart,
 * onSuccess or onFailure. mHandler uses the no-argument Handler constructor, so it is bound to the
 * Looper of whichever thread creates the shared instance.
 */
package com.solvivo.chat.comment.manage.net;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatConstants;
import com.solvivo.chat.comment.manage.Interface.ChatHttpCallback;

import java.util.Map;

public class ChatHttpManager implements ChatConstants {

	/**
	 * One shared instance, created by the first getInstance call.
	 */
	static ChatHttpManager instance;
	ChatHttpCallback chatHttpListener;

	public static ChatHttpManager getInstance() {
		// Created lazily, so the thread of this first call fixes which Looper mHandler delivers
		// callbacks on. On a thread without a Looper, the Handler constructor throws.
		if (instance == null) {
			instance = new ChatHttpManager();
		}
		return instance;
	}

	@SuppressWarnings("rawtypes")
	public void httpGet(final Map<String, String> map, final Class clazz,
			ChatHttpCallback chatHttpListener) {
		this.http(map, clazz, chatHttpListener, false);
	}
	
	@SuppressWarnings("rawtypes")
	public void httpGetSearch(final Map<String, String> map, final Class clazz,
			ChatHttpCallback chatHttpListener) {
		// isSearch is true but isPost is false, so the request still goes through doGet.
		this.http(map, clazz, chatHttpListener, false, true);
	}

	@SuppressWarnings("rawtypes")
	public void httpPost(final Map<String, String> map, final Class clazz,
			ChatHttpCallback chatHttpListener) {
		this.http(map, clazz, chatHttpListener, true);
	}

	@SuppressWarnings("rawtypes")
	private void http(final Map<String, String> map, final Class clazz,
			final ChatHttpCallback chatHttpListener, final boolean isPost) {
		// The shared instance also keeps the latest listener, but each message carries the
		// listener of the request that sent it, so results reach the caller that started them.
		this.chatHttpListener = chatHttpListener;
		// The start message is queued before the worker thread starts. Its result message is sent
		// later to the same queue, so onStart runs before onSuccess or onFailure.
		mHandler.obtainMessage(CODE_HTTP_START, new Object[] { chatHttpListener, null }).sendToTarget();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Code 101 carries the listener and the parsed object, which may be null. Code 102
				// carries the listener and the exception, which handleMessage casts back to Exception.
				Message msg = new Message();
				try {
					String json;
					if (isPost) {
						json = ChatHttp.doPost(map);
					} else {
						json = ChatHttp.doGet(map);
					}
					msg.what = CODE_HTTP_SUCCESS;
					// The parse is inside the try, so malformed JSON is reported through
					// onFailure, not onSuccess.
					msg.obj = new Object[] { chatHttpListener, new Gson().fromJson(json, clazz) };
				} catch (Exception e) {
					msg.what = CODE_HTTP_FAIL;
					msg.obj = new Object[] { chatHttpListener, e };
					e.printStackTrace();
				}
				// Sent from the worker thread, the message is handled on mHandler's Looper thread,
				// where the callbacks can touch that thread's state.
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	@SuppressWarnings("rawtypes")
	private void http(final Map<String, String> map, final Class clazz,
			final ChatHttpCallback chatHttpListener, final boolean isPost, final  boolean isSearch) {
		this.chatHttpListener = chatHttpListener;
		mHandler.obtainMessage(CODE_HTTP_START, new Object[] { chatHttpListener, null }).sendToTarget();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String json;
					if (isPost) {
						json = ChatHttp.doPost(map);
					} else if (isSearch){
						json = ChatHttp.doGet(map);
					} else {
						json = ChatHttp.doGet(map);
					}
					msg.what = CODE_HTTP_SUCCESS;
					msg.obj = new Object[] { chatHttpListener, new Gson().fromJson(json, clazz) };
				} catch (Exception e) {
					msg.what = CODE_HTTP_FAIL;
					msg.obj = new Object[] { chatHttpListener, e };
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**** handler *****/
	// 100: 开始, 101: 成功, 102: 失败
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object[] pair;
			switch (msg.what) {
			case CODE_HTTP_START:
				// A null listener is allowed. The message is then consumed with no callback.
				pair = (Object[]) msg.obj;
				if (pair[0] != null)
					((ChatHttpCallback) pair[0]).onStart();
				break;
			case CODE_HTTP_SUCCESS:
				pair = (Object[]) msg.obj;
				if (pair[0] != null)
					((ChatHttpCallback) pair[0]).onSuccess(pair[1]);
				break;
			case CODE_HTTP_FAIL:
				pair = (Object[]) msg.obj;
				if (pair[0] != null)
					((ChatHttpCallback) pair[0]).onFailure((Exception) pair[1]);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
