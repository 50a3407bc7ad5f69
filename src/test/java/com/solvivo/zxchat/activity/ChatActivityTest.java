/*
 * Robolectric tests of the chat conversation screens. Each test signs a user in through
 * ChatTestSupport.main and has the chat server push frames to that user. It then opens a
 * conversation, drives its views, and checks either the frame the server received (looked up by
 * command, sender and text) or the screen started next. The flows covered are sending and
 * forwarding text, location, contact card, chat record and the group picker. Some tests instead
 * build the record detail screen directly from an intent.
 */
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

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;

import com.google.gson.JsonObject;
import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.google.gson.Gson;
import com.solvivo.zxchat.entity.ChatLocation;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.TransmitInfo;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;

import java.util.ArrayList;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ChatServer;


@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Runs after each test, failed ones included, so that the shared chat socket is closed and its
	 * posted work is run before the next test's app starts.
	 */
	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/** From the chat tab: 李四's message shows in the message list with its unread count; the user opens it, answers and sees the next one. */
	@Test
	public void sendsAndReceivesAText() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// The last argument is the text; the conversation later finds this message by the key
		// k9001, which is the id prefixed with k.
		ChatTestSupport.receive("oa:lisi", "李四", "9001", "在吗");
		final ListView tab = (ListView) main.findViewById(R.id.lv);
		// The chat tab's list fills in the background, so the test waits until a row whose
		// Chat.form is the sender appears; a negative position means the row is not listed yet.
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(tab, c -> "oa:lisi".equals(((Chat) c).form)) >= 0);
		// getView builds the row for that position, so its texts can be read without laying out
		// the list.
		View row = tab.getAdapter().getView(ChatTestSupport.row(tab, c -> "oa:lisi".equals(((Chat) c).form)), null, tab);
		assertEquals("在吗", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		// One message has been received from this sender and none has been read, so the unread
		// badge reads 1.
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());
		// The received message must already be listed when the conversation opens.
		final ChatActivity activity = ChatTestSupport.conversation(main, "oa:lisi");
		final ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		assertEquals("在吗", ((Chat) list.getAdapter().getItem(ChatTestSupport.indexOf(list, "k9001"))).message);

		((EditText) activity.findViewById(R.id.et_chat_content)).setText("下午三点开会");
		activity.findViewById(R.id.btn_send).performClick();
		// The send goes over the socket; serverMessage finds the frame by command chat, sender
		// oa:zhangsan and text, and its sendto must be the open conversation's partner.
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("chat", "oa:zhangsan", "下午三点开会") != null);
		assertEquals("oa:lisi", ChatTestSupport.serverMessage("chat", "oa:zhangsan", "下午三点开会").get("sendto").getAsString());
		final ChatDbManager db = new ChatDbManager(activity);
		ChatTestSupport.waitFor(() -> {
			// The key of the stored conversation is sender, partner and command joined as shown;
			// Long.MAX_VALUE is passed as the upper bound, so the newest rows are included.
			ArrayList<Chat> chats = db.getChatList("oa:zhangsan_oa:lisichat_", Long.MAX_VALUE);
			// The wait ends when the newest stored chat of this conversation has falg set to 1.
			return "1".equals(chats.get(chats.size() - 1).falg);
		});

		ChatTestSupport.receive("oa:lisi", "李四", "9002", "好的");
		// A reply that arrives while the conversation is open must be appended as the last row.
		ChatTestSupport.waitFor(() -> ChatTestSupport.indexOf(list, "k9002") == list.getAdapter().getCount() - 1);
		// isComMsg 1 marks the row as incoming.
		assertTrue(((Chat) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).isComMsg == 1);
	}

	/** A long press on 李四's message forwards it, through the recent chats, to 赵六. */
	@Test
	public void forwardsAMessageToAnotherChat() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// Two senders give the recent chats list at least two entries, one of them the forward
		// target.
		ChatTestSupport.receive("oa:zhaoliu", "赵六", "9101", "报销单已提交");
		ChatTestSupport.receive("oa:lisi", "李四", "9102", "会议改到三楼");
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:lisi");
		ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		int row = ChatTestSupport.indexOf(list, "k9102");
		list.getAdapter().getView(row, null, list).findViewById(R.id.ll_chatcontent).performLongClick();
		// Item 1 of the long-press menu is the forward action; reordering that menu breaks this
		// index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		RecentContactActivity recent = ChatTestSupport.next(activity, RecentContactActivity.class);
		final ListView chats = (ListView) recent.findViewById(R.id.lv);
		ChatTestSupport.waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getCount() >= 2);
		// The target is found by the name the row shows, which is the IM name without its oa:
		// prefix.
		for (int i = 0; i < chats.getAdapter().getCount(); i++) {
			TextView name = (TextView) chats.getAdapter().getView(i, null, chats).findViewById(R.id.tv_name);
			if (name != null && "zhaoliu".equals(name.getText().toString())) {
				chats.performItemClick(null, i, 0);
			}
		}
		// Picking a chat only asks for confirmation; the forward is sent on the confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("chat", "oa:zhangsan", "会议改到三楼") != null);
		// A forward to a person goes out as an ordinary chat from the user, addressed to the
		// chosen chat.
		assertEquals("oa:zhaoliu", ChatTestSupport.serverMessage("chat", "oa:zhangsan", "会议改到三楼").get("sendto").getAsString());
	}

	/** A message forwarded to a group that the recent chats' search finds reaches that group. */
	@Test
	public void forwardsAMessageToAGroupFoundBySearch() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// The group exists before the forward starts, so the search can find it.
		ChatTestSupport.addGroup("30002", "年会筹备");
		ChatTestSupport.receive("oa:lisi", "李四", "9108", "节目单已定");
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:lisi");
		ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		list.getAdapter().getView(ChatTestSupport.indexOf(list, "k9108"), null, list).findViewById(R.id.ll_chatcontent).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		RecentContactActivity recent = ChatTestSupport.next(activity, RecentContactActivity.class);
		// Search results go to epList, a list separate from the recent chats list.
		final ListView found = (ListView) recent.findViewById(R.id.epList);
		ChatTestSupport.waitFor(() -> found.getAdapter() != null);
		((EditText) recent.findViewById(R.id.et_keyword)).setText("年会");
		// The group's row is matched by its TransmitInfo id, not by its title.
		Predicate<Object> group = t -> t instanceof TransmitInfo && "30002".equals(((TransmitInfo) t).id);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(found, group) >= 0);
		found.performItemClick(null, ChatTestSupport.row(found, group), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("group_chat", "oa:zhangsan", "节目单已定") != null);
		// A forward to a group is sent as group_chat, with houseid set to the group id.
		assertEquals("30002", ChatTestSupport.serverMessage("group_chat", "oa:zhangsan", "节目单已定").get("houseid").getAsString());
	}

	/** The forward's group picker of a user who is in no group says that there is none. */
	@Test
	public void showsNoGroupToForwardTo() throws Exception {
		// The signed-in user here belongs to no group in the server data.
		MainActivity main = ChatTestSupport.main("zhaoliu");
		// The group picker is built directly from an intent rather than reached through a forward.
		SelectQChatListActivity groups = Robolectric.buildActivity(SelectQChatListActivity.class, new Intent(main, SelectQChatListActivity.class)).setup().get();
		final View none = groups.findViewById(R.id.tv_nodata);
		// Groups load later, so the empty-state view only becomes visible after that.
		ChatTestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
	}

	/** "位置" picks the current place on the map and the conversation sends it with the map picture. */
	@Test
	public void sendsTheCurrentLocation() throws Exception {
		// These properties set the place the map screen gets as the current location; they must be
		// set before the screens start.
		System.setProperty("stub.location.latitude", "39.915");
		System.setProperty("stub.location.longitude", "116.404");
		System.setProperty("stub.location.city", "北京");
		System.setProperty("stub.location.address", "北京市东城区东长安街");
		MainActivity main = ChatTestSupport.main("zhangsan");
		ChatTestSupport.receive("oa:lisi", "李四", "9103", "你在哪");
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:lisi");
		activity.findViewById(R.id.ib_chat_add).performClick();
		GridView more = (GridView) activity.findViewById(R.id.gv_message_type_more);
		// Position 2 of the more grid is the location entry.
		more.performItemClick(null, 2, 2);
		final LBSSendActivity map = ChatTestSupport.next(activity, LBSSendActivity.class);
		final View send = map.findViewById(R.id.name_title_right_textView);
		// The send button becomes visible only once a location has arrived.
		ChatTestSupport.waitFor(() -> send.getVisibility() == View.VISIBLE);
		send.performClick();
		ChatTestSupport.waitFor(() -> map.isFinishing());
		// The conversation sends the location only after it gets the map screen's result.
		ChatTestSupport.back(map, activity);
		// A location frame's message is longitude, then latitude, joined by a semicolon; with the
		// properties above this is 116.404;39.915.
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("location", "oa:zhangsan", "116.404;39.915") != null);
		JsonObject sent = ChatTestSupport.serverMessage("location", "oa:zhangsan", "116.404;39.915");
		// msgContent carries the address of the map picture, so it contains an http link.
		assertTrue(sent.get("msgContent").getAsString().contains("http"));
	}

	/** A forwarded message goes through "新建聊天" to a friend picked in the address list, after confirming. */
	@Test
	public void forwardsAMessageToAFriend() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		final ImDbManager contacts = new ImDbManager(main);
		// Contacts sync in the background, and the friend picker below can only list oa:lisi once
		// he is stored under 我的好友.
		ChatTestSupport.waitFor(() -> contacts.isMyContact("oa:lisi", "我的好友"));
		ChatTestSupport.receive("oa:zhaoliu", "赵六", "9104", "周五团建");
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:zhaoliu");
		ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		list.getAdapter().getView(ChatTestSupport.indexOf(list, "k9104"), null, list).findViewById(R.id.ll_chatcontent).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		RecentContactActivity recent = ChatTestSupport.next(activity, RecentContactActivity.class);
		// 新建聊天 leads to the address list instead of a recent chat.
		recent.findViewById(R.id.rl_create_new_chat).performClick();
		SelectCumstomerActivity select = ChatTestSupport.next(recent, SelectCumstomerActivity.class);
		final ListView friends = (ListView) select.findViewById(R.id.elv_haoyou_menu);
		Predicate<Object> lisi = c -> c instanceof ImContact && "oa:lisi".equals(((ImContact) c).name);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(friends, lisi) > 0);
		friends.performItemClick(null, ChatTestSupport.row(friends, lisi), 0);
		// Picking a friend asks for confirmation; the message is sent on confirm.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("chat", "oa:zhangsan", "周五团建") != null);
		assertEquals("oa:lisi", ChatTestSupport.serverMessage("chat", "oa:zhangsan", "周五团建").get("sendto").getAsString());
	}

	/** "名片" picks a friend from the address list and the conversation sends his card. */
	@Test
	public void sendsAContactCard() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		final ImDbManager contacts = new ImDbManager(main);
		ChatTestSupport.waitFor(() -> contacts.isMyContact("oa:lisi", "我的好友"));
		ChatTestSupport.receive("oa:zhaoliu", "赵六", "9105", "李四的电话多少");
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:zhaoliu");
		activity.findViewById(R.id.ib_chat_add).performClick();
		((GridView) activity.findViewById(R.id.gv_message_type_more)).performItemClick(null, 4, 4);
		SelectCumstomerActivity select = ChatTestSupport.next(activity, SelectCumstomerActivity.class);
		final ListView friends = (ListView) select.findViewById(R.id.elv_haoyou_menu);
		Predicate<Object> lisi = c -> c instanceof ImContact && "oa:lisi".equals(((ImContact) c).name);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(friends, lisi) > 0);
		friends.performItemClick(null, ChatTestSupport.row(friends, lisi), 0);
		// The card is sent once the picker's result reaches the conversation.
		ChatTestSupport.back(select, activity);
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("card", "oa:zhangsan") != null);
		// The card's message holds the picked contact's IM name.
		assertTrue(ChatTestSupport.serverMessage("card", "oa:zhangsan").get("message").getAsString().contains("oa:lisi"));
	}

	/** 李四's location opens on the map with its name and address; the menu's "街景" opens the street view there. */
	@Test
	public void showsAReceivedLocation() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// The third field joins the place name and address with a semicolon; the map screen splits
		// them into the two texts asserted below.
		String place = new Gson().toJson(new ChatLocation("116.404;39.915", "", "天安门;北京市东城区东长安街", ""));
		// toJson on the JSON text quotes it again, so msgContent arrives as a string rather than
		// an object.
		ChatServer.push("oa:zhangsan", "{\"command\":\"location\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"message\":\"116.404;39.915\","
				+ "\"msgContent\":" + new Gson().toJson(place) + ",\"messageid\":\"9106\",\"messagekey\":\"k9106\","
				+ "\"messagetime\":\"2026-12-16 10:00:00\",\"agentname\":\"李四\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:lisi");
		ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		list.getAdapter().getView(ChatTestSupport.indexOf(list, "k9106"), null, list).findViewById(R.id.ll_chatcontent).performClick();
		LBSShowActivity map = ChatTestSupport.next(activity, LBSShowActivity.class);
		assertEquals("天安门", ((TextView) map.findViewById(R.id.zxchat_lbsshow_info_name)).getText().toString());
		assertEquals("北京市东城区东长安街", ((TextView) map.findViewById(R.id.zxchat_lbsshow_info_addr)).getText().toString());
		// The navigation button opens a popup; its photoAlbum_textView entry is the street-view
		// item.
		map.findViewById(R.id.zxchat_lbsshow_info_navigation).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photoAlbum_textView).performClick();
		LBSShowPanoAcitivy pano = ChatTestSupport.next(map, LBSShowPanoAcitivy.class);
		// The street view receives the latitude from the message, 39.915, checked within 0.001.
		assertEquals(39.915, pano.getIntent().getDoubleExtra("lat", 0), 0.001);
	}

	/** A forwarded chat record opens with its speakers and lines, and its menu forwards the whole record. */
	@Test
	public void readsAndForwardsAChatRecord() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// The record is a JSON array of two lines, each with speaker, time, icon, command, message
		// and sender.
		String record = "[{\"agentname\":\"李四\",\"messagetime\":\"2026-12-15 09:00:00\",\"icon\":\"\",\"command\":\"chat\","
				+ "\"message\":\"下午开会\",\"from\":\"oa:lisi\"},{\"agentname\":\"赵六\",\"messagetime\":\"2026-12-15 09:01:00\","
				+ "\"icon\":\"\",\"command\":\"chat\",\"message\":\"收到\",\"from\":\"oa:zhaoliu\"}]";
		// toJson quotes the array, so it travels as the message string of a batchchat frame.
		ChatServer.push("oa:zhangsan", "{\"command\":\"batchchat\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"message\":"
				+ new Gson().toJson(record) + ",\"messageid\":\"9107\",\"messagekey\":\"k9107\","
				+ "\"messagetime\":\"2026-12-16 10:00:00\",\"agentname\":\"李四\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:lisi");
		ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		list.getAdapter().getView(ChatTestSupport.indexOf(list, "k9107"), null, list).findViewById(R.id.ll_chatcontent).performClick();
		ChatRecordDetailActivity detail = ChatTestSupport.next(activity, ChatRecordDetailActivity.class);
		// The heading joins the distinct speakers' names with 和, giving 李四和赵六 for these two lines.
		assertEquals("李四和赵六", ((TextView) detail.findViewById(R.id.tv_head)).getText().toString());
		assertEquals(2, ((ListView) detail.findViewById(R.id.lv)).getAdapter().getCount());
		detail.findViewById(R.id.ll_header_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_send).performClick();
		// Forwarding hands the record text unchanged to the recent chats screen as the chatrecord
		// extra.
		assertEquals(record, ChatTestSupport.next(detail, RecentContactActivity.class).getIntent().getStringExtra("chatrecord"));
	}

	/** A line of a chat record shows the markup typed in it as it was typed. */
	@Test
	public void showsTheMarkupOfARecordLineAsTyped() throws Exception {
		View row = recordLine("2026-12-15 09:00:00", "用<b>加粗</b>标出重点");
		// The tags must appear as literal characters and must not be rendered as bold.
		assertEquals("用<b>加粗</b>标出重点", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
	}

	/** A record of days ago is headed with the day it was said. */
	@Test
	public void headsAnOldRecordWithItsDate() throws Exception {
		View row = recordLine("2025-03-05 09:00:00", "下午开会");
		// A line from a past year is headed by its date in year-month-day form rather than by a
		// time.
		assertEquals("2025-03-05", ((TextView) row.findViewById(R.id.tv_sendDate)).getText().toString());
	}

	/** The row of a one-line chat record from 李四, said at the given time, as the record screen shows it. */
	private static View recordLine(String time, String message) throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// The time and message are spliced into a one-line record array, so the message is taken
		// as written.
		String record = "[{\"agentname\":\"李四\",\"messagetime\":\"" + time + "\",\"icon\":\"\",\"command\":\"chat\","
				+ "\"message\":\"" + message + "\",\"from\":\"oa:lisi\"}]";
		// The detail screen reads the record from the recordmessage extra.
		Intent intent = new Intent(main, ChatRecordDetailActivity.class).putExtra("recordmessage", record);
		ChatRecordDetailActivity detail = Robolectric.buildActivity(ChatRecordDetailActivity.class, intent).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.lv);
		// Position 0 is the record's single line.
		return list.getAdapter().getView(0, null, list);
	}

	/** A group chat record that holds no lines opens with an empty list. */
	@Test
	public void opensAnEmptyGroupRecord() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// An empty array together with isGroup true must still open the screen, with an empty
		// list.
		Intent intent = new Intent(main, ChatRecordDetailActivity.class).putExtra("recordmessage", "[]").putExtra("isGroup", true);
		ChatRecordDetailActivity detail = Robolectric.buildActivity(ChatRecordDetailActivity.class, intent).setup().get();
		assertEquals(0, ((ListView) detail.findViewById(R.id.lv)).getCount());
	}
}
