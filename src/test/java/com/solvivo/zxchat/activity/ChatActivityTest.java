package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.google.gson.JsonObject;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.manager.ChatDbManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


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

		ChatTestSupport.receive("oa:lisi", "李四", "9001", "好的");
		ChatTestSupport.waitFor(() -> list.getAdapter().getCount() == before + 2);
		Chat last = (Chat) list.getAdapter().getItem(before + 1);
		assertEquals("好的", last.message);
		assertTrue(last.isComMsg == 1);
	}

	/** C1: a long press on 李四's message forwards it, through the recent chats, to 赵六. */
	@Test
	public void forwardsAMessageToAnotherChat() throws Exception {
		ChatTestSupport.connect("zhangsan");
		ChatTestSupport.front(ChatActivity.class);
		ChatTestSupport.receive("oa:zhaoliu", "赵六", "9101", "报销单已提交");
		ChatTestSupport.receive("oa:lisi", "李四", "9102", "会议改到三楼");
		final ChatDbManager db = new ChatDbManager(RuntimeEnvironment.getApplication());
		ChatTestSupport.waitFor(() -> ChatTestSupport.indexOf(db.getChatList("oa:zhangsan_oa:lisichat_", Long.MAX_VALUE), "k9102") >= 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("form", "oa:lisi");
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		int row = ChatTestSupport.indexOf(list, "k9102");
		list.getAdapter().getView(row, null, list).findViewById(R.id.ll_chatcontent).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		Intent forward = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecentContactActivity.class.getName(), forward.getComponent().getClassName());
		ChatTestSupport.front(RecentContactActivity.class);
		RecentContactActivity recent = Robolectric.buildActivity(RecentContactActivity.class, forward).setup().get();
		final ListView chats = (ListView) recent.findViewById(R.id.lv);
		ChatTestSupport.waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getCount() >= 2);
		for (int i = 0; i < chats.getAdapter().getCount(); i++) {
			TextView name = (TextView) chats.getAdapter().getView(i, null, chats).findViewById(R.id.tv_name);
			if (name != null && "zhaoliu".equals(name.getText().toString())) {
				chats.performItemClick(null, i, 0);
			}
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("chat", "oa:zhangsan", "会议改到三楼") != null);
		assertEquals("oa:zhaoliu", ChatTestSupport.serverMessage("chat", "oa:zhangsan", "会议改到三楼").get("sendto").getAsString());
	}

	/** F1: "位置" picks the current place on the map and the conversation sends it with the map picture. */
	@Test
	public void sendsTheCurrentLocation() throws Exception {
		System.setProperty("stub.location.latitude", "39.915");
		System.setProperty("stub.location.longitude", "116.404");
		System.setProperty("stub.location.city", "北京");
		System.setProperty("stub.location.address", "北京市东城区东长安街");
		ChatTestSupport.connect("zhangsan");
		ChatTestSupport.front(ChatActivity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("form", "oa:lisi");
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		activity.findViewById(R.id.ib_chat_add).performClick();
		GridView more = (GridView) activity.findViewById(R.id.gv_message_type_more);
		more.performItemClick(null, 2, 2);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(LBSSendActivity.class.getName(), pick.getComponent().getClassName());

		ChatTestSupport.front(LBSSendActivity.class);
		final LBSSendActivity map = Robolectric.buildActivity(LBSSendActivity.class, pick).setup().get();
		final View send = map.findViewById(R.id.name_title_right_textView);
		ChatTestSupport.waitFor(() -> send.getVisibility() == View.VISIBLE);
		send.performClick();
		ChatTestSupport.waitFor(() -> map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

		ChatTestSupport.front(ChatActivity.class);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("location", "oa:zhangsan", "116.404;39.915") != null);
		JsonObject sent = ChatTestSupport.serverMessage("location", "oa:zhangsan", "116.404;39.915");
		assertTrue(sent.get("msgContent").getAsString().contains("http"));
	}
}
