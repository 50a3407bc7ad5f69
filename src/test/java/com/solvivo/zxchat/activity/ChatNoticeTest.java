package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvivo.zxchat.entity.ChatNotificationBean;
import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ChatServer;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatNoticeTest {

	/** D6: a text notice to 李四, picked as receiver, reaches the chat server. */
	@Test
	public void sendsATextNotice() throws Exception {
		ChatTestSupport.connect("zhangsan");
		ChatTestSupport.front(ChatNotifySendActivity.class);
		ChatNotifySendActivity activity = Robolectric.buildActivity(ChatNotifySendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatNotifySendActivity.class)).setup().get();
		activity.findViewById(R.id.iv_add_receiver).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectNotifySendeeActivity.class.getName(), pick.getComponent().getClassName());
		ChatNotificationBean lisi = new ChatNotificationBean();
		lisi.setid("10002");
		lisi.setname("李四");
		lisi.settype("per");
		ArrayList<ChatNotificationBean> selected = new ArrayList<ChatNotificationBean>();
		selected.add(lisi);
		shadowOf(activity).receiveResult(pick, 1, new Intent().putExtra("selected_list", selected));

		((EditText) activity.findViewById(R.id.et_add_theme)).setText("周会安排");
		((EditText) activity.findViewById(R.id.et_add_content)).setText("周一上午九点在三楼开周会");
		activity.findViewById(R.id.tv_header_send).performClick();
		ChatTestSupport.waitFor(() -> notice("周会安排") != null);
		JsonObject sent = notice("周会安排");
		assertEquals("周一上午九点在三楼开周会", sent.get("message").getAsString());
		assertTrue(sent.getAsJsonArray("receivers").toString().contains("oa:lisi"));
	}

	/** D2: a notice that arrives is read on its detail screen, which tells the server it was read. */
	@Test
	public void readsANoticeThatArrived() throws Exception {
		ChatTestSupport.connect("zhangsan");
		ChatTestSupport.front(ChatNotifyDetailActivity.class);
		ChatServer.push("oa:zhangsan", "{\"command\":\"notice\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"projinfo\":\"50001\","
				+ "\"message\":\"十二月排班表已发布，请查看并确认\",\"purpose\":\"tongzhi\",\"msgContent\":\"{\\\"UserTitle\\\":\\\"李四\\\",\\\"LogoUrl\\\":\\\"\\\"}\","
				+ "\"housetitle\":\"十二月排班\",\"title\":\"十二月排班\",\"forceread\":\"false\",\"messageid\":\"9201\",\"messagekey\":\"k9201\","
				+ "\"messagetime\":\"2026-12-16 09:00:00\",\"agentname\":\"李四\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		final ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		ChatTestSupport.waitFor(() -> db.getAllImNotifyInfoBySenderId("lisi", "0").size() == 1);
		NotificationInfo info = db.getAllImNotifyInfoBySenderId("lisi", "0").get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatNotifyDetailActivity.class);
		intent.putExtra("intentNoticeInfo", info);
		intent.putExtra("fromActivity", "SomebodyNotificationListActivity");
		intent.putExtra("Chat", new ChatDbManager(RuntimeEnvironment.getApplication()).getChatByUserkey("oa:zhangsan_notice_tongzhi"));
		if (info.statistics != 0) {
			intent.putExtra("isfirstreaded", true);
		}
		ChatNotifyDetailActivity activity = Robolectric.buildActivity(ChatNotifyDetailActivity.class, intent).setup().get();
		final TextView title = (TextView) activity.findViewById(R.id.tv_notice_detail_title);
		ChatTestSupport.waitFor(() -> title.getText().toString().contains("十二月排班"));
		ChatTestSupport.waitFor(() -> notice("十二月排班").getAsJsonArray("read").toString().contains("oa:zhangsan"));
	}

	/** The stand-in's notice with this title. */
	private static JsonObject notice(String title) {
		StubServer server = StubServer.get();
		synchronized (server.data) {
			for (JsonElement e : server.data.getAsJsonObject("chat").getAsJsonArray("notices")) {
				if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}
}
