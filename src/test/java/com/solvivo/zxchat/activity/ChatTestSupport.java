package com.solvivo.zxchat.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import cn.com.pelveno.fang_com.LoggedIn;

import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.server.ChatServer;
import stub.server.StubServer;

/** Signs a data.json user in, connects the chat service to the stand-in and waits for the app's answers. */
final class ChatTestSupport {
	private ChatTestSupport() {
	}

	/** Logs the user in, creates the chat tables and starts the chat service as the start does; returns when the socket is open. */
	static void connect(String loginId) throws Exception {
		LoggedIn.as(loginId);
		// the start page creates the chat tables
		new ChatDbManager(RuntimeEnvironment.getApplication()).AddTable();
		ZXChat_ChatService.isConnect = false;
		Robolectric.buildService(ZXChat_ChatService.class).create();
		waitFor(() -> ZXChat_ChatService.isConnect);
	}

	/** The stand-in's stored message (chat.messages) with this command, sender and text, or null. */
	static JsonObject serverMessage(String command, String form, String message) {
		StubServer server = StubServer.get();
		synchronized (server.data) {
			for (JsonElement e : server.data.getAsJsonObject("chat").getAsJsonArray("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (command.equals(m.get("command").getAsString()) && form.equals(m.get("form").getAsString())
						&& message.equals(m.get("message").getAsString())) {
					return m;
				}
			}
		}
		return null;
	}

	/** Puts a friend into the local address book, as the friend-list sync does. */
	static void addFriend(String name, String nickname) {
		ImContact contact = new ImContact();
		contact.name = name;
		contact.imusername = name;
		contact.nickname = nickname;
		contact.isdelete = "1";
		contact.contact_group_id = "我的好友";
		new ImDbManager(RuntimeEnvironment.getApplication()).insertContact(contact);
	}

	/** Puts a group into the local group list, as the group-list sync does. */
	static ImChatGroup addGroup(String id, String name) {
		ImChatGroup group = new ImChatGroup();
		group.serverid = id;
		group.name = name;
		group.count = "3";
		group.maxLimit = "50";
		new ImDbManager(RuntimeEnvironment.getApplication()).insertChatGroup(group);
		return new ImDbManager(RuntimeEnvironment.getApplication()).getChatGroupByID(id);
	}

	/** The stand-in's group with this id. */
	static JsonObject serverGroup(String id) {
		StubServer server = StubServer.get();
		synchronized (server.data) {
			for (JsonElement e : server.data.getAsJsonObject("chat").getAsJsonArray("groups")) {
				if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** Whether the stand-in's group has this member. */
	static boolean isMember(String groupId, String name) {
		StubServer server = StubServer.get();
		synchronized (server.data) {
			for (JsonElement e : serverGroup(groupId).getAsJsonArray("members")) {
				if (name.equals(e.getAsJsonObject().get("username").getAsString())) {
					return true;
				}
			}
		}
		return false;
	}

	/** The stand-in pushes a text from a colleague to 张三, as the chat server delivers one. */
	static void receive(String form, String agentname, String messageid, String message) {
		ChatServer.push("oa:zhangsan", "{\"command\":\"chat\",\"form\":\"" + form + "\",\"sendto\":\"oa:zhangsan\",\"message\":\""
				+ message + "\",\"messageid\":\"" + messageid + "\",\"messagekey\":\"k" + messageid
				+ "\",\"messagetime\":\"2026-12-16 10:00:00\",\"agentname\":\"" + agentname
				+ "\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
	}

	/** The stand-in's stored message with this command from this sender, or null. */
	static JsonObject serverMessage(String command, String form) {
		StubServer server = StubServer.get();
		synchronized (server.data) {
			for (JsonElement e : server.data.getAsJsonObject("chat").getAsJsonArray("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (command.equals(m.get("command").getAsString()) && form.equals(m.get("form").getAsString())) {
					return m;
				}
			}
		}
		return null;
	}

	/** The row of the message with this key in a conversation's list, or -1. */
	static int indexOf(ListView list, String messagekey) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (messagekey.equals(((Chat) list.getAdapter().getItem(i)).messagekey)) {
				return i;
			}
		}
		return -1;
	}

	/** The position of the message with this key in a list read from the database, or -1. */
	static int indexOf(List<Chat> chats, String messagekey) {
		for (int i = 0; i < chats.size(); i++) {
			if (messagekey.equals(chats.get(i).messagekey)) {
				return i;
			}
		}
		return -1;
	}

	/** Tells the app which screen is in front, as the system's task list does. */
	static void front(Class<?> activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper (the app's threads run by themselves) until the condition holds (at most 10 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(50);
		}
	}
}
