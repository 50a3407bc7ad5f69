/*
 * Connects a test user to the stub chat server, sends messages or pushes through
 * ChatCoreTestSupport, and checks what the notification manager's shadow has posted. Each test
 * calls nightFree(false) first, then changes one setting where needed: a group muted through the
 * per-user msgignore preferences, the new-message switch, or the to-do reminder switch. Settings
 * go through SettingNotityManager, which writes them to shared preferences. Tests that switch a
 * setting off switch it back on at the end, and the @After method closes the chat connection after
 * every test.
 */
package com.solvivo.chat.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.com.pelveno.fang_com.login.activity.GestureVerifyNewActivity;

import com.solvivo.chat.comment.bean.SettingNotityBean;
import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.manager.ChatDbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatNotifyManagerTest {

	@After
	public void closeTheChatConnection() {
		// Ends the chat connection after each test so the next test connects afresh.
		ChatCoreTestSupport.end();
	}

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of this manager lists every notification that has been posted.
	 */
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** A muted group's messages are not notified, another group's are, one entry per conversation. */
	@Test
	public void notifiesPerConversationButNotMutedGroups() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		ChatCoreTestSupport.nightFree(false);
		// The value "0" for group 30001 in this preference file mutes that group for the test
		// user.
		app.getSharedPreferences("oa:zhangsan_msgignore", Context.MODE_PRIVATE).edit().putString("30001", "0").commit();
		// Sends one message to the muted group and two from different senders to group 30002.
		ChatCoreTestSupport.textFrom("oa:lisi", "李四", "oa:zhangsan", "30001", "7101", "静音群的消息");
		ChatCoreTestSupport.textFrom("oa:lisi", "李四", "oa:zhangsan", "30002", "7102", "年会几点");
		ChatCoreTestSupport.textFrom("oa:wangwu", "王五", "oa:zhangsan", "30002", "7103", "七点");
		final ChatDbManager db = new ChatDbManager(app);
		// Waits until the last message, key k7103, is stored and a notification exists before
		// counting.
		ChatCoreTestSupport.waitFor(() -> db.getChatByMessagekey("k7103") != null && !shadowOf(nm).getAllNotifications().isEmpty());
		// Only group 30002 is notified, and its two messages share one entry.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	/** Tapping a chat notification while the app is locked opens the gesture check, which leads to the chat. */
	@Test
	public void opensTheGestureCheckFromANotification() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		ChatCoreTestSupport.nightFree(false);
		ChatCoreTestSupport.textFrom("oa:lisi", "李四", "oa:zhangsan", "", "7104", "回个电话");
		ChatCoreTestSupport.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Sends the notification's content intent as a tap would.
		n.contentIntent.send();
		ChatCoreTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GestureVerifyNewActivity.class.getName(), next.getComponent().getClassName());
		// The gesture screen carries the real chat intent in targetWindow, holding the chat action
		// and the message itself.
		Intent target = next.getParcelableExtra("targetWindow");
		assertEquals(ChatConstants.CHAT_INTNET_ACTION, target.getAction());
		assertEquals("回个电话", ((Chat) target.getSerializableExtra("message")).message);
	}

	/** With new-message notifications switched off in the settings, nothing is posted. */
	@Test
	public void keepsQuietWhenNotificationsAreOff() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		ChatCoreTestSupport.nightFree(false);
		SettingNotityBean settings = SettingNotityManager.getInstance().getSettingNotityManager();
		settings.isOpen = false;
		SettingNotityManager.getInstance().setSettingNotityManager(settings);
		// Switching isOpen off is saved under the key open in sp_chat_notify_set.
		assertTrue(!app.getSharedPreferences("sp_chat_notify_set", Context.MODE_PRIVATE).getBoolean("open", true));
		ChatCoreTestSupport.textFrom("oa:lisi", "李四", "oa:zhangsan", "", "7105", "在吗");
		final ChatDbManager db = new ChatDbManager(app);
		// One stored message shows the text was received and processed, even though nothing was
		// posted.
		ChatCoreTestSupport.waitFor(() -> db.getAllList().size() == 1);
		ChatCoreTestSupport.waitFor(() -> true);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// Switches notifications back on so the setting does not carry into other tests.
		SettingNotityManager.getInstance().setSettingNotityManagerKey("open", true);
	}

	/** With to-do reminders switched off in the settings, a to-do reminder posts nothing. */
	@Test
	public void keepsQuietForToDosWhenToDoRemindersAreOff() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		ChatCoreTestSupport.nightFree(false);
		SettingNotityBean settings = SettingNotityManager.getInstance().getSettingNotityManager();
		settings.isDaibanOpen = false;
		SettingNotityManager.getInstance().setSettingNotityManager(settings);
		// Pushes a to-do reminder (command daibantixing) to the user, then sends an ordinary text.
		ChatCoreTestSupport.push("oa:zhangsan", "{\"command\":\"daibantixing\",\"purpose\":\"tixing\",\"typeid\":\"1\",\"projinfo\":\"1\","
				+ "\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"message\":\"请审批\",\"messageid\":\"7106\",\"messagekey\":\"k7106\","
				+ "\"messagetime\":\"2026-01-01 08:00:00\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		ChatCoreTestSupport.textFrom("oa:lisi", "李四", "oa:zhangsan", "", "7107", "在吗");
		ChatCoreTestSupport.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		// Once the text is notified, exactly one notification exists, so the to-do reminder posted
		// none.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// Switches to-do reminders back on for later tests.
		SettingNotityManager.getInstance().setSettingNotityManagerKey("daiban", true);
	}
}
