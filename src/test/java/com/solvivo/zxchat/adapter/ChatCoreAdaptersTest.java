/*
 * Tests the chat core's list adapters on the screens that use them: the notice list of
 * SomebodyNotificationListActivity, ChatMessageAdapter on its own, and the message list of
 * ChatMessagesActivity. notices() connects as zhangsan and pushes a notice from lisi. It then
 * waits until ChatDbManager holds that notice's conversation record and opens the notice list with
 * that record as its "message" extra. showsTheChatRecord first uploads a voice file, then sends a
 * voice and a picture from a second socket logged in as oa:lisi, and opens the conversation once
 * both are stored.
 */
package com.solvivo.zxchat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.activity.ChatMessagesActivity;
import com.solvivo.zxchat.activity.ChatNotifyDetailActivity;
import com.solvivo.zxchat.activity.LargePicActivity;
import com.solvivo.zxchat.activity.SomebodyNotificationListActivity;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.fileoption.FilePostUpload;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ChatServer;

/** The chat core's list adapters, as the chat screens use them. */
@RunWith(RobolectricTestRunner.class)
public class ChatCoreAdaptersTest {

	/**
	 * Runs after every test, including failed ones, so the connection opened by connect is always
	 * closed.
	 */
	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/**
	 * JUnit makes a new instance for each test, so each test gets this field from its own
	 * Robolectric application.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** 李四's notice 周报 arrives; 张三's list of 李四's notices, laid out. */
	private Activity notices() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		ChatServer.push("oa:zhangsan", "{\"command\":\"notice\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"projinfo\":\"50009\","
				+ "\"message\":\"周五交周报\",\"purpose\":\"tongzhi\",\"msgContent\":\"{\\\"UserTitle\\\":\\\"李四\\\",\\\"LogoUrl\\\":\\\"\\\"}\","
				+ "\"housetitle\":\"周报\",\"title\":\"周报\",\"forceread\":\"false\",\"messageid\":\"7301\",\"messagekey\":\"k7301\","
				+ "\"messagetime\":\"2026-12-16 09:00:00\",\"agentname\":\"李四\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		final ChatDbManager db = new ChatDbManager(app);
		// The record key joins the receiver, "_notice_" and the purpose tongzhi from the pushed
		// message.
		ChatCoreTestSupport.waitFor(() -> db.getChatByUserkey("oa:zhangsan_notice_tongzhi") != null);
		Intent intent = new Intent(app, SomebodyNotificationListActivity.class)
				.putExtra("message", db.getChatByUserkey("oa:zhangsan_notice_tongzhi"));
		Activity activity = Robolectric.buildActivity(SomebodyNotificationListActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_chat_notice_lsit);
		// Waits for more than one adapter item before laying the list out.
		ChatCoreTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Lays out the rows as real children, which getChildAt in the tests needs.
		shadowOf(list).populateItems();
		return activity;
	}

	/** A colleague's notices are listed; a tap opens the notice, a long press deletes it. */
	@Test
	public void opensAndDeletesANotice() throws Exception {
		Activity activity = notices();
		final ImDbManager im = new ImDbManager(app);
		ListView list = (ListView) activity.findViewById(R.id.xlv_chat_notice_lsit);
		// The first child after any header views is the notice row.
		View notice = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("周报", ((TextView) notice.findViewById(R.id.tv_notice_item_title)).getText().toString());
		notice.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatNotifyDetailActivity.class.getName(), detail.getComponent().getClassName());
		notice.performLongClick();
		// The dialog's right button confirms. Afterwards ImDbManager must hold no notices from
		// sender lisi for the "0" argument.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_chat_custom_dialog_right).performClick();
		assertEquals(0, im.getAllImNotifyInfoBySenderId("lisi", "0").size());
	}

	/** Holding a finger on a notice asks to delete it and doesn't open it too. */
	@Test
	public void aLongPressOnANoticeDoesNotOpenIt() throws Exception {
		Activity activity = notices();
		ListView list = (ListView) activity.findViewById(R.id.xlv_chat_notice_lsit);
		View notice = list.getChildAt(list.getHeaderViewsCount());
		// Down and up are sent one second apart on the idled main looper. That is longer than the
		// platform's long-press timeout, so the press counts as long.
		long down = SystemClock.uptimeMillis();
		notice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		notice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_chat_custom_dialog_right));
		// No activity started, so the tap handler did not run as well.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Markup typed in a message shows as it was typed; an emoji code still shows as its picture. */
	@Test
	public void showsTheMarkupOfAMessageAsTyped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Chat chat = new Chat();
		chat.command = "chat";
		chat.agentname = "李四";
		chat.messagetime = "2026-12-16 09:30:00";
		// The message mixes literal HTML tags with the emoji code [微笑]. The tags must stay as
		// typed, while the code becomes one U+FFFC, the object replacement character that stands
		// for an image in the text.
		chat.message = "用<b>加粗</b>标出重点[微笑]";
		ArrayList<Chat> chats = new ArrayList<Chat>();
		chats.add(chat);
		// The adapter is used alone, with no connection, and gets a fresh ListView as its parent.
		View row = new ChatMessageAdapter(activity, chats).getView(0, null, new ListView(activity));
		TextView content = (TextView) row.findViewById(R.id.chatmessage_content_tv);
		assertEquals("用<b>加粗</b>标出重点\uFFFC", content.getText().toString());
	}

	/** The chat record loads from the server; a voice is downloaded on tap and a picture opens large. */
	@Test
	public void showsTheChatRecord() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		File voice = new File(app.getCacheDir(), "v.amr");
		FileOutputStream out = new FileOutputStream(voice);
		// The file starts with the AMR header "#!AMR\n" followed by a few bytes.
		out.write("#!AMR\n0123456789".getBytes());
		out.close();
		// execute(...).get() blocks until the upload finishes and returns the file's URL.
		final String url = new FilePostUpload(null, null, "北京").execute("http://upload.example/http/ChatVideo", voice.getPath()).get();
		WebSocketClient lisi = ChatCoreTestSupport.peer("oa:lisi");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "voice");
		map.put("sendto", "oa:zhangsan");
		// The voice message packs the uploaded URL, the format amr and one more field, joined by
		// semicolons.
		map.put("message", url + ";amr;2");
		// The map is reused for the picture: sendto stays, while command, message and messagekey
		// are replaced. The distinct keys rv1 and ri1 keep the two messages apart.
		map.put("messagekey", "rv1");
		lisi.send(Tools.getJsonForMapNotEncode(map));
		map.put("command", "img");
		map.put("message", "http://upload.example/upload/pic.jpg");
		map.put("messagekey", "ri1");
		lisi.send(Tools.getJsonForMapNotEncode(map));
		final ChatDbManager db = new ChatDbManager(app);
		// Waits only for the picture, the second message sent, before the peer closes.
		ChatCoreTestSupport.waitFor(() -> db.getChatByMessagekey("ri1") != null);
		lisi.close();

		Intent intent = new Intent(app, ChatMessagesActivity.class).putExtra("user_key", "oa:zhangsan_oa:lisichat_")
				.putExtra("chat_type", "chat_single").putExtra("from", "oa:lisi").putExtra("sendto", "oa:zhangsan");
		Activity activity = Robolectric.buildActivity(ChatMessagesActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.chatmessage_lv);
		ChatCoreTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		View voiceRow = null, picRow = null;
		// Finds each row by its command, not by position. getView builds new rows that the list
		// does not hold.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String command = ((com.solvivo.zxchat.chatmanager.tools.Chat) list.getAdapter().getItem(i)).command;
			if ("voice".equals(command)) {
				voiceRow = list.getAdapter().getView(i, null, list);
			} else if ("img".equals(command)) {
				picRow = list.getAdapter().getView(i, null, list);
			}
		}
		// Counts the files in the voice cache before the tap. The download must add exactly one.
		final File dir = new File(ChatFileCacheManager.getInstance().getVoicePath());
		final int before = dir.list().length;
		voiceRow.findViewById(R.id.ll_chat_list_voice).performClick();
		ChatCoreTestSupport.waitFor(() -> dir.list().length == before + 1);
		picRow.findViewById(R.id.mmiv_img).performClick();
		Intent large = shadowOf(activity).getNextStartedActivity();
		assertEquals(LargePicActivity.class.getName(), large.getComponent().getClassName());
		// The picture's URL is passed on to LargePicActivity as img_url.
		assertEquals("http://upload.example/upload/pic.jpg", large.getStringExtra("img_url"));
	}
}
