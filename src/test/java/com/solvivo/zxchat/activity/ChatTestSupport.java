package com.solvivo.zxchat.activity;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import stub.server.ChatServer;
import stub.server.StubServer;

/** Signs a data.json user in, connects the chat service to the stand-in and waits for the app's answers. */
public final class ChatTestSupport {
	private ChatTestSupport() {
	}

	/**
	 * Signs the user in (ChatCoreTestSupport.login) and opens the main screen as unlocking does (the chat tab in
	 * front), starts the chat service that it asks for and returns when the socket is open.
	 */
	static MainActivity main(String loginId) throws Exception {
		ChatCoreTestSupport.login(loginId);
		Context app = RuntimeEnvironment.getApplication();
		front(MainActivity.class);
		SharedPreferences sp = app.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		Intent intent = new Intent(app, MainActivity.class);
		for (String key : new String[] { "useId", "email", "name", "type", "companyId", "token", "username" }) {
			intent.putExtra(key, sp.getString(key, ""));
		}
		// the chat service that onCreate starts is connected before the chat tab shows and asks for the friends
		org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).create();
		ZXChat_ChatService.isConnect = false;
		Robolectric.buildService(ZXChat_ChatService.class, shadowOf(screen.get()).getNextStartedService()).create();
		waitFor(() -> ZXChat_ChatService.isConnect);
		return screen.start().postCreate(null).resume().visible().get();
	}

	/** Opens the screen that this one started last, with its intent, as the system does; it becomes the front one. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		front(type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A screen that finished hands its result to the one that started it, which comes to the front again. */
	static void back(Activity from, Activity to) {
		front(to.getClass());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Taps the conversation with this user or group in the chat tab's message list; the conversation opens. */
	static ChatActivity conversation(MainActivity main, String with) throws Exception {
		return openChat(main, with, ChatActivity.class);
	}

	/** Taps the row of the chat tab's message list for this user, group or notice sender; its screen opens. */
	static <T extends Activity> T openChat(MainActivity main, final String with, Class<T> type) throws Exception {
		final ListView chats = (ListView) main.findViewById(R.id.lv);
		Predicate<Object> chat = c -> with.equals(((Chat) c).tousername) || with.equals(((Chat) c).houseid)
				|| with.equals(((Chat) c).form);
		waitFor(() -> row(chats, chat) >= 0);
		chats.getAdapter().getView(row(chats, chat), null, chats).performClick();
		return next(main, type);
	}

	/** On the chat tab's address book: "群聊", then the group with this id; its conversation opens. */
	static ChatActivity group(MainActivity main, final String id) throws Exception {
		main.findViewById(R.id.rb_btn_haoyou).performClick();
		main.findViewById(R.id.ll_jiugong).performClick();
		QChatListActivity groups = next(main, QChatListActivity.class);
		final ListView list = (ListView) groups.findViewById(R.id.lv_list);
		Predicate<Object> group = g -> id.equals(((ImChatGroup) g).serverid);
		waitFor(() -> row(list, group) >= 0);
		list.performItemClick(null, row(list, group), 0);
		return next(groups, ChatActivity.class);
	}

	/** Taps the "+" menu of the chat tab's header, then the entry with this title. */
	static void menu(MainActivity main, String title) {
		main.findViewById(R.id.ll_header_right).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_refresh_pop);
		int row = row(menu, m -> title.equals(((Map<?, ?>) m).get("title")));
		menu.performItemClick(null, row, row);
	}

	/** Taps the view under root that shows this text (a dialog's or a screen's button). */
	static void tap(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				tap(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	/** The first row of the list whose item matches, or -1. */
	static int row(AdapterView<?> list, Predicate<Object> item) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o != null && item.test(o)) {
				return i;
			}
		}
		return -1;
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

	/** The stand-in's record in this array of data.json ("matters", "chat.groups" ...) whose key has this value, or null. */
	static JsonObject serverItem(String array, String key, String value) {
		StubServer server = StubServer.get();
		synchronized (server.data) {
			JsonObject parent = server.data;
			String[] path = array.split("\\.");
			for (int i = 0; i < path.length - 1; i++) {
				parent = parent.getAsJsonObject(path[i]);
			}
			for (JsonElement e : parent.getAsJsonArray(path[path.length - 1])) {
				if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The stand-in's group with this id. */
	static JsonObject serverGroup(String id) {
		return serverItem("chat.groups", "id", id);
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
		ChatCoreTestSupport.front(activity);
	}

	/** Runs the main looper (the app's threads run by themselves) until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		LoggedIn.until(condition);
	}

	/** Puts a file on the stand-in's upload host as a multipart form, as a colleague's client does; returns its address. */
	static String upload(byte[] data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://upload.example/http/ChatPhoto").openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=chatui");
		OutputStream out = conn.getOutputStream();
		out.write("--chatui\r\nContent-Disposition: form-data; name=\"file\"; filename=\"file.dat\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
		out.write(data);
		out.write("\r\n--chatui--\r\n".getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = conn.getInputStream();
		String url = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		in.close();
		return url;
	}

	/** The phone's photo gallery (MediaStore's images) holds these PNG pictures, drawn in solid colours. */
	public static List<File> gallery(int... colours) throws Exception {
		final List<File> files = new java.util.ArrayList<File>();
		for (int colour : colours) {
			File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_" + files.size() + ".png");
			Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colour);
			OutputStream out = new java.io.FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			files.add(file);
		}
		ContentProvider media = new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
				String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media.DATA };
				MatrixCursor cursor = new MatrixCursor(columns);
				for (int i = 0; i < files.size(); i++) {
					Object[] row = new Object[columns.length];
					for (int c = 0; c < columns.length; c++) {
						row[c] = MediaStore.Images.Media.DATA.equals(columns[c]) ? files.get(i).getAbsolutePath()
								: MediaStore.Images.Media.SIZE.equals(columns[c]) ? files.get(i).length() : String.valueOf(i + 1);
					}
					cursor.addRow(row);
				}
				return cursor;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return "image/png";
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		return files;
	}
}
