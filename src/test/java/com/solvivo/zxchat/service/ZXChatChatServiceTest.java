/*
 * Exercises the chat service end to end under Robolectric against a local stub server. Every test
 * connects as zhangsan and then drives the socket in one of three ways: it pushes a frame to the
 * account, sends on the service's shared client, or opens a second peer socket. It then polls the
 * chat and IM databases, broadcasts, notifications, toasts or the stub server's data until the
 * expected effect appears. ZXChat_ChatService.client is used only after connect. The @After hook
 * ends the session so that tests do not share a connection.
 */
package com.solvivo.zxchat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;


import com.solvivo.chat.comment.ChatInit;
import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import cn.com.pelveno.fang_com.R;

import com.google.gson.JsonArray;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.net.ChatHttpApi;
import com.solvivo.zxchat.activity.DialogActivity;
import com.solvivo.zxchat.chatmanager.ObserverManager;

import stub.server.StubServer;

import org.java_websocket.client.WebSocketClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZXChatChatServiceTest {

	/**
	 * Ending the session after each test keeps one test's socket and pushed frames out of the next
	 * test.
	 */
	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/**
	 * Incoming text from oa:lisi to oa:zhangsan. The three %s fill message, messageid and the
	 * messagekey suffix, so messageid 7001 is stored under messagekey k7001, the key the later
	 * lookups use. messagetime is fixed at 08:00:00, which marksMessagesRead rewrites.
	 */
	private static final String LISI_TEXT = "{\"command\":\"chat\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"message\":\"%s\","
			+ "\"messageid\":\"%s\",\"messagekey\":\"k%s\",\"messagetime\":\"2026-01-01 08:00:00\",\"agentname\":\"李四\","
			+ "\"clienttype\":\"phone\",\"type\":\"oa\"}";

	/**
	 * Robolectric's application context, passed to every database manager and used for preferences
	 * and system services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The service asks the dispatch call for the socket, opens it and says so; the call SDK gets its signature. */
	@Test
	public void connectsThroughTheDispatchCall() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		// The support log line shows that the socket for oa:zhangsan reached the open state during
		// connect.
		assertTrue(ChatCoreTestSupport.logged("ws open oa:zhangsan"));
		assertFalse(ChatInit.publicKey.isEmpty());
		// getString defaults to "", so a tls_sign that was never stored fails the check.
		assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("tls_sign", "").isEmpty());
		boolean open = false;
		// Any socketstate broadcast whose extra date is "1" counts, and |= keeps the flag true so
		// later broadcasts with other states cannot clear it.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			open |= "com.solvivo.agent.activity.socketstate".equals(i.getAction()) && "1".equals(i.getStringExtra("date"));
		}
		assertTrue(open);
	}

	/** A text from 李四 is stored, counted as unread, listed as a conversation and notified (no chat screen in front). */
	@Test
	public void storesCountsAndNotifiesAMessage() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		ChatCoreTestSupport.nightFree(false);
		// Pushes message 明天开会 with messageid 7001, which is stored under messagekey k7001.
		ChatCoreTestSupport.push("oa:zhangsan", String.format(LISI_TEXT, "明天开会", "7001", "7001"));
		final ChatDbManager db = new ChatDbManager(app);
		// The pushed frame is handled asynchronously, so waitFor polls until the conversation row
		// lands instead of asserting at once.
		ChatCoreTestSupport.waitFor(() -> db.getAllList().size() == 1);
		// One unread in the overall count and on the single conversation row below.
		assertEquals(1, db.getALLNewCountContact());
		List<Chat> conversations = db.getAllList();
		assertEquals("明天开会", conversations.get(0).message);
		assertEquals(1, (int) conversations.get(0).newcount);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification also appears asynchronously, so it is polled for too.
		ChatCoreTestSupport.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
	}

	/** A message I send is marked sent when the server answers with its messagekey. */
	@Test
	public void marksMyMessageSent() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		final ChatDbManager db = new ChatDbManager(app);
		// send() stores the outgoing row with falg "0" before anything is sent, so the next line
		// sees the unsent state.
		HashMap<String, String> map = send("chat", "oa:lisi", "收到", "mine1");
		assertEquals("0", db.getChatByMessagekey("mine1").falg);
		// The frame goes out on the service's own socket, and the server's answer with messagekey
		// mine1 is what moves falg to "1".
		ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		ChatCoreTestSupport.waitFor(() -> "1".equals(db.getChatByMessagekey("mine1").falg));
	}

	/** When I read 李四's messages, the server's read_ret marks them read. */
	@Test
	public void marksMessagesRead() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		// an afternoon message, read an hour later: the read time compares on a 24-hour clock
		ChatCoreTestSupport.push("oa:zhangsan", String.format(LISI_TEXT, "在吗", "7002", "7002").replace("08:00:00", "14:00:00"));
		final ChatDbManager db = new ChatDbManager(app);
		ChatCoreTestSupport.waitFor(() -> db.getChatByMessagekey("k7002") != null);
		// The message starts with state "1"; the read below must move it to "0".
		assertEquals("1", db.getChatByMessagekey("k7002").state);
		HashMap<String, String> read = new HashMap<String, String>();
		read.put("command", "read");
		read.put("sendto", "oa:lisi");
		// The read time is sent as epoch milliseconds parsed in the default time zone. 15:00 is
		// one hour after the 14:00 message, so the message falls before the read time.
		read.put("message", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-01 15:00:00").getTime()));
		read.put("messagekey", "read1");
		ZXChat_ChatService.client.send(Tools.getJsonForMap(read));
		ChatCoreTestSupport.waitFor(() -> "0".equals(db.getChatByMessagekey("k7002").state));
	}

	/** 李四 recalls his message; it reads "李四撤回了一条消息". */
	@Test
	public void showsARecall() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		// A second socket signed in as oa:lisi, so the recall arrives as a peer's frame rather
		// than a push.
		WebSocketClient lisi = ChatCoreTestSupport.peer("oa:lisi");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "chat");
		map.put("sendto", "oa:zhangsan");
		map.put("message", "发错了");
		map.put("messagekey", "lisi1");
		map.put("agentname", "李四");
		lisi.send(Tools.getJsonForMapNotEncode(map));
		final ChatDbManager db = new ChatDbManager(app);
		// The original must be stored before the recall is sent, or there is no row for the recall
		// to rewrite.
		ChatCoreTestSupport.waitFor(() -> db.getChatByMessagekey("lisi1") != null);
		// The map is reused: message now names the recalled key lisi1, and a fresh messagekey
		// lisi2 identifies the recall frame itself.
		map.put("command", "chat_recall");
		map.put("message", "lisi1");
		map.put("messagekey", "lisi2");
		lisi.send(Tools.getJsonForMapNotEncode(map));
		// The recall rewrites the stored row's text in place, found by the original key.
		ChatCoreTestSupport.waitFor(() -> "李四撤回了一条消息".equals(db.getChatByMessagekey("lisi1").message));
		lisi.close();
	}

	/** 李四 makes a group with me; the group is stored from getgroupinfov3 and its first line says who invited. */
	@Test
	public void joinsAGroupThatAColleagueCreates() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		WebSocketClient lisi = ChatCoreTestSupport.peer("oa:lisi");
		HashMap<String, String> map = new HashMap<String, String>();
		// sendto is left empty. message carries the group name and msgContent the comma-separated
		// members, oa:zhangsan and oa:wangwu.
		map.put("command", "batchInviteCreate");
		map.put("sendto", "");
		map.put("message", "周会");
		map.put("msgContent", "oa:zhangsan,oa:wangwu");
		map.put("messagekey", "g1");
		lisi.send(Tools.getJsonForMapNotEncode(map));
		final ImDbManager im = new ImDbManager(app);
		// Exactly one group must appear; its serverid is then read back, since the test does not
		// choose it.
		ChatCoreTestSupport.waitFor(() -> im.getMapChatGroup().size() == 1);
		ImChatGroup group = im.getMapChatGroup().values().iterator().next();
		assertEquals("周会", group.name);
		// Group lines are looked up under "<me>_<serverid>chat_", the same shape send() uses for a
		// person's user_key.
		List<Chat> lines = new ChatDbManager(app).getChatList("oa:zhangsan_" + group.serverid + "chat_", Long.MAX_VALUE);
		// The stored text is the assertion message, so a failure shows what the line said.
		assertTrue(lines.get(0).message, lines.get(0).message.contains("邀请"));
		lisi.close();
	}

	/** The first lines of two groups new to me come together; both groups are stored from getgroupinfov3. */
	@Test
	public void storesTwoNewGroupsWhoseLinesComeTogether() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		// Two texts from oa:lisi in groups 30001 and 30002 are sent back to back, with no wait
		// between them.
		ChatCoreTestSupport.textFrom("oa:lisi", "李四", "oa:zhangsan", "30001", "7011", "早");
		ChatCoreTestSupport.textFrom("oa:lisi", "李四", "oa:zhangsan", "30002", "7012", "早");
		final ImDbManager im = new ImDbManager(app);
		ChatCoreTestSupport.waitFor(() -> im.getChatGroupByID("30001") != null && im.getChatGroupByID("30002") != null);
		// 30002's name must be the one the group sync test also expects.
		assertEquals("年会筹备", im.getChatGroupByID("30002").name);
	}

	/** 李四 sends a notice; it is stored among the notices and in the conversation list, and the notice screens are told. */
	@Test
	public void receivesANotice() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		final List<Object> told = new ArrayList<Object>();
		// The observer is registered before the notice is posted so no update is missed; told
		// keeps every payload.
		ChatManager.getInstance().getChatMsgManager().addObserver(new Observer() {
			@Override
			public void update(Observable o, Object data) {
				told.add(data);
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "sendNotification");
		map.put("im_username", "oa:lisi");
		map.put("title", "放假通知");
		map.put("message", "元旦放假三天");
		map.put("purpose", "tongzhi");
		map.put("msgContent", "{\"UserTitle\":\"李四\",\"LogoUrl\":\"\"}");
		map.put("receiver", "{\"resIds\":\"zhangsan\"}");
		// ret_code "0" is checked first, so a rejected post fails here rather than as a timeout
		// below.
		assertEquals("0", ChatHttpApi.sendNotification(map).ret_code);
		final ImDbManager im = new ImDbManager(app);
		final ChatDbManager db = new ChatDbManager(app);
		// Both stores are awaited together because they may fill in either order.
		ChatCoreTestSupport.waitFor(() -> im.getAllImNotifyInfo().size() == 1 && db.getAllList().size() == 1);
		assertEquals("放假通知", im.getAllImNotifyInfo().get(0).title);
		assertEquals("notice", db.getAllList().get(0).command);
		ChatCoreTestSupport.waitFor(() -> {
			for (Object o : told) {
				// Only an ObserverManager with observerType 4 counts; any other payload sent to
				// observers is ignored.
				if (o instanceof ObserverManager && ((ObserverManager) o).observerType == 4) {
					return true;
				}
			}
			return false;
		});
	}

	/** The account is signed in elsewhere ("break"): the app in front shows the forced-logout dialog. */
	@Test
	public void showsTheForcedLogout() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		// A bare "break" frame, not JSON, is what triggers the forced logout.
		ChatCoreTestSupport.push("oa:zhangsan", "break");
		// peek leaves the intent queued, so getNextStartedActivity below still returns it.
		ChatCoreTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
		// The dialog text must be the chat_break string resource.
		assertEquals(app.getString(R.string.chat_break), next.getStringExtra("text"));
	}

	/** The server asks for the message log; it is zipped, uploaded and reported back to the server. */
	@Test
	public void uploadsTheLogWhenAsked() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		// command log with message "log" asks for the upload; cleansTheLogsWhenAsked sends the
		// same command with message "clean".
		ChatCoreTestSupport.push("oa:zhangsan", "{\"command\":\"log\",\"form\":\"oa:admin\",\"sendto\":\"oa:zhangsan\","
				+ "\"message\":\"log\",\"messageid\":\"7009\",\"messagekey\":\"log1\"}");
		final StubServer server = StubServer.get();
		ChatCoreTestSupport.waitFor(() -> {
			// The stub server's shared JSON is read under its own lock. The check needs exactly
			// one log entry, and it must belong to oa:zhangsan.
			synchronized (server.data) {
				JsonArray logs = server.data.getAsJsonObject("chat").getAsJsonArray("logs");
				return logs.size() == 1 && "oa:zhangsan".equals(logs.get(0).getAsJsonObject().get("username").getAsString());
			}
		});
	}

	/** The server asks for the message log while the phone has lost its network after the upload: the report fails and says so. */
	@Test
	public void saysSoWhenTheLogCannotBeReported() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		// The active network is cleared only after connect, so the pushed request still arrives
		// and only the report step fails.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ChatCoreTestSupport.push("oa:zhangsan", "{\"command\":\"log\",\"form\":\"oa:admin\",\"sendto\":\"oa:zhangsan\","
				+ "\"message\":\"log\",\"messageid\":\"7011\",\"messagekey\":\"log2\"}");
		ChatCoreTestSupport.waitFor(() -> "上传日志文件失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The server asks to clean: the zipped logs are deleted and "清除缓存成功" shows. */
	@Test
	public void cleansTheLogsWhenAsked() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		// The test creates the zip at the path the cleanup must remove; mkdirs runs first because
		// the imlog folder may not exist.
		File zip = new File(Environment.getExternalStorageDirectory(), "Solvivo_home/imlog/log.zip");
		zip.getParentFile().mkdirs();
		zip.createNewFile();
		ChatCoreTestSupport.push("oa:zhangsan", "{\"command\":\"log\",\"form\":\"oa:admin\",\"sendto\":\"oa:zhangsan\","
				+ "\"message\":\"clean\",\"messageid\":\"7010\",\"messagekey\":\"clean1\"}");
		ChatCoreTestSupport.waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Checked after the success toast, by which point the delete has run.
		assertFalse(zip.exists());
	}

	/**
	 * Inserts an outgoing row and returns the frame fields to match it, leaving the caller to
	 * decide when to send.
	 */
	private HashMap<String, String> send(String command, String to, String text, String key) {
		Chat c = new Chat();
		c.command = command;
		// form is the signed-in IM user, so connect must have run before this helper is called.
		c.form = ChatInit.getImusername();
		c.sendto = to;
		c.username = c.form;
		c.tousername = to;
		c.message = text;
		c.messagekey = key;
		c.messagetime = Tools.getDate();
		// Pairs sender and peer, e.g. oa:zhangsan_oa:lisichat_ after connect("zhangsan") with to
		// oa:lisi.
		c.user_key = c.form + "_" + to + "chat_";
		// "0" is the unsent state that marksMyMessageSent checks before the server answers.
		c.falg = "0";
		new ChatDbManager(app).insert(c);
		// Only command, sendto, message and messagekey go on the wire; the other fields stay in
		// the local row.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		map.put("sendto", to);
		map.put("message", text);
		map.put("messagekey", key);
		return map;
	}
}
