package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.manager.ChatDbManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/** A1/A5 "发消息": the conversation with 李四 sends a text and shows his answer. */
	@Test
	public void sendsAndReceivesAText() throws Exception {
		ChatTestSupport.connect("zhangsan");
		ChatTestSupport.front(ChatActivity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("form", "oa:lisi");
		intent.putExtra("sendtowhere", "oa:zhangsan");
		final ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		final int before = list.getAdapter().getCount();

		((EditText) activity.findViewById(R.id.et_chat_content)).setText("下午三点开会");
		activity.findViewById(R.id.btn_send).performClick();
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("chat", "oa:zhangsan", "下午三点开会") != null);
		assertEquals("oa:lisi", ChatTestSupport.serverMessage("chat", "oa:zhangsan", "下午三点开会").get("sendto").getAsString());
		final ChatDbManager db = new ChatDbManager(activity);
		ChatTestSupport.waitFor(() -> {
			ArrayList<Chat> chats = db.getChatList("oa:zhangsan_oa:lisichat_", Long.MAX_VALUE);
			return "1".equals(chats.get(chats.size() - 1).falg);
		});

		ChatServer.push("oa:zhangsan", "{\"command\":\"chat\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"message\":\"好的\","
				+ "\"messageid\":\"9001\",\"messagekey\":\"k9001\",\"messagetime\":\"2026-12-16 10:00:00\",\"agentname\":\"李四\","
				+ "\"clienttype\":\"phone\",\"type\":\"oa\"}");
		ChatTestSupport.waitFor(() -> list.getAdapter().getCount() == before + 2);
		Chat last = (Chat) list.getAdapter().getItem(before + 1);
		assertEquals("好的", last.message);
		assertTrue(last.isComMsg == 1);
	}
}
