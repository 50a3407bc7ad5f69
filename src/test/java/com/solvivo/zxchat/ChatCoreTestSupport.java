package com.solvivo.zxchat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import cn.com.pelveno.fang_com.LoggedIn;

import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.server.ChatServer;
import stub.server.StubServer;

/** Chat core tests: a data.json user signed in and connected to the chat stand-in, and waiting for the app's threads. */
public final class ChatCoreTestSupport {
	private static org.robolectric.android.controller.ServiceController<ZXChat_ChatService> service;

	private ChatCoreTestSupport() {
	}

	/**
	 * Each chat test ends as logout does: the shared chat connection closes and reports no more, and what it
	 * posted runs now, so that none of it reaches the next test's app.
	 */
	public static void end() {
		try {
			java.lang.reflect.Field field = com.solvivo.zxchat.chatmanager.WebSocketClient.class.getDeclaredField("mConnection");
			field.setAccessible(true);
			final org.java_websocket.client.WebSocketClient connection = (org.java_websocket.client.WebSocketClient) field
					.get(com.solvivo.zxchat.chatmanager.WebSocketClient.getInstance());
			com.solvivo.zxchat.chatmanager.WebSocketClient.getInstance().disconnect();
			// the socket's thread has handed on the frame it was reading when the close came
			LoggedIn.until(() -> connection == null || connection.isClosed());
			shadowOf(android.os.Looper.getMainLooper()).idle();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Signs the user in and creates the chat tables, as the start page does. */
	public static void login(String loginId) throws Exception {
		LoggedIn.as(loginId);
		// the signed-in user is read afresh (the app keeps it once read)
		java.lang.reflect.Field user = cn.com.pelveno.fang_com.utils.Utils.class.getDeclaredField("userInfo");
		user.setAccessible(true);
		user.set(null, null);
		// each test has a new app with empty storage: the chat database singleton opens it afresh
		java.lang.reflect.Field db = com.solvivo.zxchat.manager.ChatDatabaseManager.class.getDeclaredField("mDbManager");
		db.setAccessible(true);
		db.set(null, null);
		// screens of earlier tests stop observing the chat messages (the app keeps one chat manager)
		com.solvivo.chat.comment.manage.ChatManager.instance = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// the phone plays its sounds (ring tones)
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		// the phone has its storage card
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		new ChatDbManager(app).AddTable();
	}

	/** Signs the user in and starts the chat service as the main screen does; returns it once its socket is open. */
	public static ZXChat_ChatService connect(String loginId) throws Exception {
		login(loginId);
		if (service != null) {
			// the previous test's chat service ends, as at logout
			service.destroy();
		}
		ZXChat_ChatService.isConnect = false;
		// the app is in front on one of its screens (not a chat screen)
		front(cn.com.pelveno.fang_com.personal_center.activity.MySettingActivity.class);
		service = Robolectric.buildService(ZXChat_ChatService.class).create();
		waitFor(() -> ZXChat_ChatService.isConnect);
		return service.get();
	}

	/** The stand-in sends this frame to the user's connection, as the chat server does. */
	public static void push(String imUsername, String frame) {
		ChatServer.push(imUsername, frame);
	}

	/** Another member's app: a socket logged in as this user, which sends JSON commands as the chat screens do. */
	public static org.java_websocket.client.WebSocketClient peer(String imUsername) throws Exception {
		java.util.Map<String, String> headers = new java.util.HashMap<String, String>();
		headers.put("username", java.net.URLEncoder.encode(imUsername, "utf-8"));
		headers.put("imeinew", "peer");
		org.java_websocket.client.WebSocketClient peer = new org.java_websocket.client.WebSocketClient(
				java.net.URI.create(ChatServer.wsUrl()), headers) {
			public void onOpen(org.java_websocket.handshake.ServerHandshake h) {
			}

			public void onMessage(String message) {
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		peer.connectBlocking();
		return peer;
	}

	/** The user's night do-not-disturb switch (on by default: no notifications from 22 to 8 h). */
	public static void nightFree(boolean on) {
		RuntimeEnvironment.getApplication().getSharedPreferences("notifySetting", Context.MODE_PRIVATE).edit()
				.putBoolean("isNightFree", on).commit();
	}

	/** The stand-in sends a text from this colleague to the user, as the chat server delivers one. */
	public static void textFrom(String form, String agentname, String to, String houseid, String messageid, String text) {
		push(to, "{\"command\":\"" + (houseid.isEmpty() ? "chat" : "group_chat") + "\",\"form\":\"" + form
				+ "\",\"sendto\":\"" + to + "\",\"houseid\":\"" + houseid + "\",\"message\":\"" + text
				+ "\",\"messageid\":\"" + messageid + "\",\"messagekey\":\"k" + messageid
				+ "\",\"messagetime\":\"2026-01-01 08:00:00\",\"agentname\":\"" + agentname
				+ "\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
	}

	/** Whether the stand-in's log has a line containing this text. */
	public static boolean logged(String text) {
		synchronized (StubServer.get().log) {
			for (String line : StubServer.get().log) {
				if (line.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Tells the app which screen is in front, as the system's task list does. */
	public static void front(Class<?> activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper until the condition holds; the app's own threads run by themselves. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		LoggedIn.until(condition);
	}
}
