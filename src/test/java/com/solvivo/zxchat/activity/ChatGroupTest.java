/*
 * Robolectric tests that drive the group chat screens as a signed-in user. Most start from
 * settings(), which opens a group's conversation, taps the header's right button and waits for the
 * member grid to have rows. Each then works one settings entry: members, name, notice, switches,
 * cards, owner, QR code or avatar. Results are checked on the chat server helper's data
 * (serverGroup, serverMessage, isMember, StubServer.get().data), shared preferences, toasts and
 * the result codes screens finish with. Server calls answer on other threads, so checks poll with
 * ChatTestSupport.waitFor, and the chat connection is ended after every test.
 */
package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.utils.RGBLuminanceSource;

import java.io.File;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupTest {

	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/** 张三 opens the group from the chat tab's group list and its settings ("聊天设置"), once the members are loaded. */
	private static ChatGroupDetailActivity settings(String id) throws Exception {
		// Signs in as zhangsan through ChatTestSupport.main and hands the main screen to the
		// two-argument form.
		return settings(ChatTestSupport.main("zhangsan"), id);
	}

	/**
	 * Returns the settings screen only once the member grid's adapter has at least one item, so
	 * the helpers below can look up cells without waiting again. Tests that must first wait on the
	 * main screen pass it in themselves.
	 */
	private static ChatGroupDetailActivity settings(MainActivity main, String id) throws Exception {
		ChatActivity chat = ChatTestSupport.group(main, id);
		chat.findViewById(R.id.ll_header_right).performClick();
		ChatGroupDetailActivity detail = ChatTestSupport.next(chat, ChatGroupDetailActivity.class);
		final GridView members = (GridView) detail.findViewById(R.id.chat_group_chat_detail_gv);
		ChatTestSupport.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
		return detail;
	}

	/** Taps the member grid's "+" (ADDMEMBER) or "-" (DELETEMEMBER) button. */
	private static void memberButton(ChatGroupDetailActivity detail, int control) {
		GridView members = (GridView) detail.findViewById(R.id.chat_group_chat_detail_gv);
		// Finds the grid cell whose myMember.control equals control; every grid item is cast to
		// myMember for this test.
		int i = ChatTestSupport.row(members, m -> ((ChatGroupDetailActivity.myMember) m).control == control);
		// getView builds a fresh cell for that position, and the click goes to its avatar view,
		// the part the test taps.
		members.getAdapter().getView(i, null, members).findViewById(R.id.chat_group_chat_detail_gvitem_avater).performClick();
	}

	/**
	 * Predicate for ChatTestSupport.row that matches a group member by name such as "oa:lisi". Any
	 * other item type, such as a header row, never matches.
	 */
	private static Predicate<Object> member(String name) {
		return m -> m instanceof ImChatGroupMember && name.equals(((ImChatGroupMember) m).name);
	}

	/** The group list's search field finds a group by name and opens its conversation. */
	@Test
	public void searchesTheGroupList() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		main.findViewById(R.id.rb_btn_haoyou).performClick();
		main.findViewById(R.id.ll_jiugong).performClick();
		QChatListActivity groups = ChatTestSupport.next(main, QChatListActivity.class);
		final TextView title = (TextView) groups.findViewById(R.id.tv_header_middle);
		// The title shows the group count in brackets, so "群聊(2)" confirms the list has loaded
		// both groups before the search is opened.
		ChatTestSupport.waitFor(() -> "群聊(2)".equals(title.getText().toString()));
		groups.findViewById(R.id.et_keyword).performClick();
		QSearchResultActivity search = ChatTestSupport.next(groups, QSearchResultActivity.class);
		((EditText) search.findViewById(R.id.et_keyword)).setText("年会");
		final ListView result = (ListView) search.findViewById(R.id.lv_result);
		ChatTestSupport.waitFor(() -> result.getAdapter() != null && result.getAdapter().getCount() == 1);
		result.performItemClick(null, 0, 0);
		ChatActivity chat = ChatTestSupport.next(search, ChatActivity.class);
		assertEquals("年会筹备", ((TextView) chat.findViewById(R.id.tv_header_middle)).getText().toString());
	}

	/** The chat tab's "发起群聊" picks two friends, names the group and lands in the new group's conversation. */
	@Test
	public void createsAGroupAndOpensItsConversation() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// Both friends are added after the main screen is up, so the picker has the two contacts
		// to choose from.
		ChatTestSupport.addFriend("oa:lisi", "李四");
		ChatTestSupport.addFriend("oa:zhaoliu", "赵六");
		ChatTestSupport.menu(main, "发起群聊");
		ChatGroupMemberAddActivity add = ChatTestSupport.next(main, ChatGroupMemberAddActivity.class);
		final ListView friends = (ListView) add.findViewById(R.id.elv_groupmembers);
		// A count of at least 4 is taken as the sign the list has loaded. Rows are then found by
		// name, not by position.
		ChatTestSupport.waitFor(() -> friends.getAdapter().getCount() >= 4);
		for (String name : new String[] { "oa:lisi", "oa:zhaoliu" }) {
			// Each friend's position is looked up by name, so header or other rows ahead of them
			// do not shift the click.
			friends.performItemClick(null, ChatTestSupport.row(friends, c -> c instanceof ImContact && name.equals(((ImContact) c).name)), 0);
		}
		add.findViewById(R.id.ll_header_right).performClick();

		final InitGroupDataActivity init = ChatTestSupport.next(add, InitGroupDataActivity.class);
		((EditText) init.findViewById(R.id.et_group_name)).setText("项目组");
		init.findViewById(R.id.btn_create_group).performClick();
		ChatTestSupport.waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
		ChatActivity chat = ChatTestSupport.next(init, ChatActivity.class);
		// The new group's id comes from the intent that opened the conversation. The server's
		// group must have the typed name and 3 members: the two picked friends plus the creator.
		JsonObject group = ChatTestSupport.serverGroup(chat.getIntent().getStringExtra("group_id"));
		assertEquals("项目组", group.get("name").getAsString());
		assertEquals(3, group.getAsJsonArray("members").size());
	}

	/** A tap on the friend list's header row picks nobody and leaves the picker open. */
	@Test
	public void ignoresATapOnTheFriendListHeader() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		ChatTestSupport.menu(main, "发起群聊");
		ChatGroupMemberAddActivity add = ChatTestSupport.next(main, ChatGroupMemberAddActivity.class);
		final ListView friends = (ListView) add.findViewById(R.id.elv_groupmembers);
		ChatTestSupport.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 1);
		// Position 0 is the list's header row. The picker staying open shows the tap was not taken
		// as a pick.
		friends.performItemClick(null, 0, 0);
		assertFalse(add.isFinishing());
	}

	/** The settings' "+" invites a friend into the group; the server adds him. */
	@Test
	public void invitesAFriendIntoTheGroup() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// the address book's friend sync, which replaces the local friends, is in before 赵六 is added
		final ListView book = (ListView) main.findViewById(R.id.elv_haoyou_menu);
		// Waiting for oa:lisi to appear ensures the replacing sync has already happened, so the
		// oa:zhaoliu added below is not wiped by it.
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(book, c -> "oa:lisi".equals(((ImContact) c).name)) >= 0);
		ChatGroupDetailActivity detail = settings(main, "30002");
		ChatTestSupport.addFriend("oa:zhaoliu", "赵六");
		memberButton(detail, ChatGroupDetailActivity.myMember.ADDMEMBER);
		ChatGroupMemberAddActivity add = ChatTestSupport.next(detail, ChatGroupMemberAddActivity.class);
		final ListView friends = (ListView) add.findViewById(R.id.elv_groupmembers);
		Predicate<Object> zhaoliu = c -> c instanceof ImContact && "oa:zhaoliu".equals(((ImContact) c).name);
		// The position must be > 0 rather than >= 0, since position 0 is the header row.
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(friends, zhaoliu) > 0);
		friends.performItemClick(null, ChatTestSupport.row(friends, zhaoliu), 0);
		add.findViewById(R.id.ll_header_right).performClick();
		// The invitation goes out on the header's right button and is checked only on the server
		// side.
		ChatTestSupport.waitFor(() -> ChatTestSupport.isMember("30002", "oa:zhaoliu"));
	}

	/** The settings' "-" ticks a member and confirms; the server removes him and the screen reports it. */
	@Test
	public void removesAMember() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		memberButton(detail, ChatGroupDetailActivity.myMember.DELETEMEMBER);
		final ChatGroupDeleteMembersActivity activity = ChatTestSupport.next(detail, ChatGroupDeleteMembersActivity.class);
		final ListView members = (ListView) activity.findViewById(R.id.group_members_lv);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:lisi")) > 0);
		members.performItemClick(null, ChatTestSupport.row(members, member("oa:lisi")), 0);
		// Confirming opens a dialog, and only its btn_ok sends the removal to the server.
		activity.findViewById(R.id.tv_header_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		ChatTestSupport.waitFor(() -> !ChatTestSupport.isMember("30002", "oa:lisi"));
		ChatTestSupport.waitFor(() -> activity.isFinishing());
		// The removal screen finishes with result code 1002 for the settings screen that started
		// it.
		assertEquals(1002, shadowOf(activity).getResultCode());
	}

	/** A member found by the "-" list's search and removed leaves the group's stored size at the whole group less him. */
	@Test
	public void keepsTheGroupSizeAfterRemovingAFoundMember() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		memberButton(detail, ChatGroupDetailActivity.myMember.DELETEMEMBER);
		final ChatGroupDeleteMembersActivity activity = ChatTestSupport.next(detail, ChatGroupDeleteMembersActivity.class);
		final ListView members = (ListView) activity.findViewById(R.id.group_members_lv);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:wangwu")) > 0);
		((EditText) activity.findViewById(R.id.et_search)).setText("lisi");
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:wangwu")) < 0 && ChatTestSupport.row(members, member("oa:lisi")) > 0);
		members.performItemClick(null, ChatTestSupport.row(members, member("oa:lisi")), 0);
		activity.findViewById(R.id.tv_header_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		ChatTestSupport.waitFor(() -> activity.isFinishing());
		// The stored count is a String. The group has 3 members (zhangsan, oa:lisi, oa:wangwu),
		// and removing oa:lisi gives 3 − 1 = "2", not the one row the filtered list showed.
		assertEquals("2", new ImDbManager(activity).getChatGroupByID("30002").count);
	}

	/** The "-" list leaves out 张三 himself. */
	@Test
	public void leavesTheUserOutOfTheMembersToRemove() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		memberButton(detail, ChatGroupDetailActivity.myMember.DELETEMEMBER);
		ChatGroupDeleteMembersActivity activity = ChatTestSupport.next(detail, ChatGroupDeleteMembersActivity.class);
		final ListView members = (ListView) activity.findViewById(R.id.group_members_lv);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:lisi")) > 0);
		// -1 means no row at all matches the signed-in user, oa:zhangsan.
		assertEquals(-1, ChatTestSupport.row(members, member("oa:zhangsan")));
	}

	/** Typed on quickly, the "-" list's search shows the members of the last text only. */
	@Test
	public void searchesTheMembersToRemoveByTheLastText() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		memberButton(detail, ChatGroupDetailActivity.myMember.DELETEMEMBER);
		ChatGroupDeleteMembersActivity activity = ChatTestSupport.next(detail, ChatGroupDeleteMembersActivity.class);
		final ListView members = (ListView) activity.findViewById(R.id.group_members_lv);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:wangwu")) > 0);
		EditText search = (EditText) activity.findViewById(R.id.et_search);
		// the answer to "wang" is handed over only after "lisi" is typed (the bus hands over one answer at a time)
		synchronized (ChatManager.getInstance().geteBus()) {
			search.setText("wang");
			// The sleep gives the "wang" query time to be answered and held back on the bus lock
			// while "lisi" is typed.
			Thread.sleep(500);
			search.setText("lisi");
		}
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:lisi")) > 0);
		// both answers are in
		Thread.sleep(500);
		ChatTestSupport.waitFor(() -> true);
		assertEquals(-1, ChatTestSupport.row(members, member("oa:wangwu")));
		// Adapter rows less headers and footers must be exactly one, oa:lisi's member row.
		assertEquals(1, members.getAdapter().getCount() - members.getHeaderViewsCount() - members.getFooterViewsCount());
	}

	/** The owner renames the group; the server keeps the new name and the settings show it. */
	@Test
	public void renamesTheGroup() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		detail.findViewById(R.id.chat_group_chat_detail_rl_groupname).performClick();
		final ChatGroupChangeNameActivity activity = ChatTestSupport.next(detail, ChatGroupChangeNameActivity.class);
		assertEquals(View.GONE, activity.findViewById(R.id.chat_group_change_name_ll_nodata).getVisibility());
		((EditText) activity.findViewById(R.id.chat_group_change_name_et_changename)).setText("年会筹备组");
		activity.findViewById(R.id.chat_group_change_name_tv_save).performClick();
		ChatTestSupport.waitFor(() -> activity.isFinishing());
		// The rename screen finishes with result code 300. The new name is then checked on the
		// server, and in the settings view after going back.
		assertEquals(300, shadowOf(activity).getResultCode());
		assertEquals("年会筹备组", ChatTestSupport.serverGroup("30002").get("name").getAsString());
		ChatTestSupport.back(activity, detail);
		final TextView name = (TextView) detail.findViewById(R.id.chat_group_chat_detail_tv_groupname);
		ChatTestSupport.waitFor(() -> "年会筹备组".equals(name.getText().toString()));
	}

	/** The owner publishes a notice after confirming; the group keeps it and the members get "@所有人". */
	@Test
	public void publishesTheGroupNotice() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		detail.findViewById(R.id.chat_group_chat_detail_rl_gonggao).performClick();
		final GonggaoActivity activity = ChatTestSupport.next(detail, GonggaoActivity.class);
		((EditText) activity.findViewById(R.id.et_add_content)).setText("周五晚上七点彩排");
		activity.findViewById(R.id.tv_header_send).performClick();
		// The notice goes out only after the dialog's confirm button. The server then gets a
		// group_chat message from oa:zhangsan reading "@所有人", a line break and the notice.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		ChatTestSupport.waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("周五晚上七点彩排", ChatTestSupport.serverGroup("30002").get("notice").getAsString());
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("group_chat", "oa:zhangsan", "@所有人\n周五晚上七点彩排") != null);
	}

	/** The owner pins the group's chat, makes the group private and mutes it. */
	@Test
	public void pinsMakesPrivateAndMutesTheGroup() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		detail.findViewById(R.id.iv_top_switch).performClick();
		// The pin switch writes to the "messagetop" preferences keyed by group id, which the test
		// asserts at once without waiting.
		assertTrue(detail.getSharedPreferences("messagetop", Context.MODE_PRIVATE).getBoolean("30002", false));
		detail.findViewById(R.id.iv_public_group).performClick();
		ChatTestSupport.waitFor(() -> "privategroup".equals(ChatTestSupport.serverGroup("30002").get("type").getAsString()));
		detail.findViewById(R.id.iv_switch).performClick();
		// Muting is saved in the "oa:zhangsan_msgignore" preferences keyed by group id. The same
		// "0" must reach the server under user entry 10001's groupFlags for group 30002.
		ChatTestSupport.waitFor(() -> "0".equals(detail.getSharedPreferences("oa:zhangsan_msgignore", Context.MODE_PRIVATE).getString("30002", "")));
		assertEquals("0", StubServer.get().data.getAsJsonObject("chat").getAsJsonObject("users").getAsJsonObject("10001")
				.getAsJsonObject("groupFlags").get("30002").getAsString());
	}

	/** A member quits a group after confirming; the server drops him and the app returns to the main screen. */
	@Test
	public void quitsTheGroup() throws Exception {
		// Group 30001 is used here, where zhangsan is a member who can quit.
		ChatGroupDetailActivity detail = settings("30001");
		detail.findViewById(R.id.chat_group_chat_detail_btn_quitgroup).performClick();
		// The confirm dialog is answered by tapping the view in it whose text is "确定".
		ChatTestSupport.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		ChatTestSupport.waitFor(() -> !ChatTestSupport.isMember("30001", "oa:zhangsan"));
		// After quitting, the app starts MainActivity, and the next started intent must name it.
		ChatTestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** "我的群名片" sets 张三's nickname in the group on the chat server. */
	@Test
	public void setsMyGroupCard() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		detail.findViewById(R.id.ll_my_group_card).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_cardname)).setText("小张");
		// The card dialog's "确定" sends the name typed into et_cardname. The settings row must then
		// show "小张", and the server's group JSON must contain it.
		ChatTestSupport.tap(dialog.getWindow().getDecorView(), "确定");
		final TextView card = (TextView) detail.findViewById(R.id.tv_my_group_card_detail);
		ChatTestSupport.waitFor(() -> "小张".equals(card.getText().toString()));
		assertTrue(ChatTestSupport.serverGroup("30002").toString().contains("\"cardname\":\"小张\""));
	}

	/** The owner makes 李四 a manager and removes 王五 from the full member list, and finds 李四 by search. */
	@Test
	public void managesTheMembers() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		detail.findViewById(R.id.chat_group_chat_allmembers_rl).performClick();
		ChatGroupAllMembersActivity all = ChatTestSupport.next(detail, ChatGroupAllMembersActivity.class);
		final ListView members = (ListView) all.findViewById(R.id.group_members_lv);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:wangwu")) > 0);
		// The long-click listener is called directly with a null view. Item 0 of the dialog it
		// raises removes oa:wangwu.
		members.getOnItemLongClickListener().onItemLongClick(members, null, ChatTestSupport.row(members, member("oa:wangwu")), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ChatTestSupport.waitFor(() -> !ChatTestSupport.isMember("30002", "oa:wangwu"));
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:lisi")) > 0);
		members.getOnItemLongClickListener().onItemLongClick(members, null, ChatTestSupport.row(members, member("oa:lisi")), 0);
		// Item 1 of the same dialog makes oa:lisi a manager.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverGroup("30002").getAsJsonArray("managers").toString().contains("oa:lisi"));
		// the screen says so and lists him with the owner
		ChatTestSupport.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		final ListView head = (ListView) all.findViewById(R.id.ll_qun_member_head);
		// Once promoted, oa:lisi moves to the head list with the owner, so he must be found there
		// and absent (-1) from the ordinary list.
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(head, member("oa:lisi")) >= 0);
		assertEquals(-1, ChatTestSupport.row(members, member("oa:lisi")));

		all.findViewById(R.id.ll_header_search).performClick();
		ChatGroupSearchMemberActivity search = ChatTestSupport.next(all, ChatGroupSearchMemberActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("李");
		final ListView found = (ListView) search.findViewById(R.id.group_members_search_lv);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(found, member("oa:lisi")) > 0);
		found.performItemClick(null, ChatTestSupport.row(found, member("oa:lisi")), 0);
		assertEquals("oa:lisi", ChatTestSupport.next(search, ChatUserDetailAgentActivity.class).getIntent().getStringExtra("agentName"));
	}

	/** A removal that the server refuses, 王五 having left meanwhile, is reported as failed and not as done. */
	@Test
	public void reportsARefusedRemoval() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		detail.findViewById(R.id.chat_group_chat_allmembers_rl).performClick();
		ChatGroupAllMembersActivity all = ChatTestSupport.next(detail, ChatGroupAllMembersActivity.class);
		final ListView members = (ListView) all.findViewById(R.id.group_members_lv);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:wangwu")) > 0);
		// Index 2 of the server's member array is removed under the data lock, so the server drops
		// oa:wangwu before the app asks to remove him.
		synchronized (StubServer.get().data) {
			ChatTestSupport.serverGroup("30002").getAsJsonArray("members").remove(2);
		}
		members.getOnItemLongClickListener().onItemLongClick(members, null, ChatTestSupport.row(members, member("oa:wangwu")), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The refused removal shows as the "删除失败" toast, not a success.
		ChatTestSupport.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The owner hands the group to 李四 after confirming. */
	@Test
	public void transfersTheGroup() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		detail.findViewById(R.id.ll_change_master).performClick();
		final ChangeGroupMasterActivity change = ChatTestSupport.next(detail, ChangeGroupMasterActivity.class);
		final ListView members = (ListView) change.findViewById(R.id.group_members_lv);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:lisi")) > 0);
		members.performItemClick(null, ChatTestSupport.row(members, member("oa:lisi")), 0);
		// Picking oa:lisi raises a confirm dialog, and only its confirm button transfers the
		// group. The screen then finishes, and the server's master must be oa:lisi.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		ChatTestSupport.waitFor(() -> change.isFinishing());
		assertEquals("oa:lisi", ChatTestSupport.serverGroup("30002").get("master").getAsString());
	}

	/** The owner sets 李四's nickname in the group through the pencil; over 10 characters is refused. */
	@Test
	public void setsAMembersGroupCard() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		detail.findViewById(R.id.ll_change_group_member).performClick();
		ChangeGroupMembersCardActivity cards = ChatTestSupport.next(detail, ChangeGroupMembersCardActivity.class);
		final ListView members = (ListView) cards.findViewById(R.id.lv_result);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:lisi")) >= 0);
		android.view.View pencil = members.getAdapter().getView(ChatTestSupport.row(members, member("oa:lisi")), null, members)
				.findViewById(R.id.iv_change_group_card_icon);
		pencil.performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_cardname)).setText("客服部李四的新名片二号");
		ChatTestSupport.tap(dialog.getWindow().getDecorView(), "确定");
		assertEquals("群名片最多可设置10个字", ShadowToast.getTextOfLatestToast());
		pencil.performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_cardname)).setText("李经理");
		ChatTestSupport.tap(dialog.getWindow().getDecorView(), "确定");
		// The accepted card "李经理" must appear in the server's group JSON, followed by the success
		// toast.
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverGroup("30002").toString().contains("\"cardname\":\"李经理\""));
		ChatTestSupport.waitFor(() -> "修改群名片成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** "申请扩容" files a work-flow request for a larger group on the OA server. */
	@Test
	public void appliesForALargerGroup() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		detail.findViewById(R.id.ll_chat_group_apply).performClick();
		final ChatGroupApplyActivity apply = ChatTestSupport.next(detail, ChatGroupApplyActivity.class);
		((EditText) apply.findViewById(R.id.et_apply_group_number)).setText("200");
		((EditText) apply.findViewById(R.id.et_apply_reason)).setText("年会人数增加");
		apply.findViewById(R.id.btn_apply_submit).performClick();
		ChatTestSupport.waitFor(() -> apply.isFinishing());
		// The OA request is found by its requestName, and its "扩容人数" field must carry the typed
		// "200".
		JsonObject matter = ChatTestSupport.serverItem("matters", "requestName", "张三的群人数扩容申请");
		assertEquals("200", matter.getAsJsonObject("fields").get("扩容人数").getAsString());
	}

	/** "@" in a group chat picks 李四 as the one to remind, and the text goes out with his name. */
	@Test
	public void remindsAMember() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		ChatActivity chat = ChatTestSupport.group(main, "30002");
		EditText input = (EditText) chat.findViewById(R.id.et_chat_content);
		// Typing "@" alone opens the remind picker. After oa:lisi is chosen and the picker closes,
		// the appended text goes out as "@李四 明天彩排".
		input.setText("@");
		ChatSelectRemindList remind = ChatTestSupport.next(chat, ChatSelectRemindList.class);
		final ListView members = (ListView) remind.findViewById(R.id.lv_select_remind_list);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:lisi")) > 0);
		members.performItemClick(null, ChatTestSupport.row(members, member("oa:lisi")), 0);
		ChatTestSupport.back(remind, chat);
		input.append("明天彩排");
		chat.findViewById(R.id.btn_send).performClick();
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("group_chat", "oa:zhangsan", "@李四 明天彩排") != null);
	}

	/** In 李四's "@" list, where he himself is left out, 王五 stands under the letter W. */
	@Test
	public void remindListHeadsAMemberWithHisLetter() throws Exception {
		// Opened as lisi, so he is left out of the "@" list and oa:wangwu's row carries the letter
		// heading.
		ChatActivity chat = ChatTestSupport.group(ChatTestSupport.main("lisi"), "30002");
		((EditText) chat.findViewById(R.id.et_chat_content)).setText("@");
		ChatSelectRemindList remind = ChatTestSupport.next(chat, ChatSelectRemindList.class);
		final ListView members = (ListView) remind.findViewById(R.id.lv_select_remind_list);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(members, member("oa:wangwu")) > 0);
		View row = members.getAdapter().getView(ChatTestSupport.row(members, member("oa:wangwu")), null, members);
		assertEquals("W", ((TextView) row.findViewById(R.id.tv_category_for_create_search)).getText().toString());
	}

	/** The group's server history shows the earlier messages, and its search finds one by a word. */
	@Test
	public void readsAndSearchesTheServerHistory() throws Exception {
		ChatGroupDetailActivity detail = settings("30001");
		detail.findViewById(R.id.chat_group_chat_message_rl).performClick();
		ChatMessagesActivity history = ChatTestSupport.next(detail, ChatMessagesActivity.class);
		final ListView list = (ListView) history.findViewById(R.id.chatmessage_lv);
		// The predicate matches a known message in group 30001's server history. The same
		// predicate finds it first in the history list and then in the search results for "回访".
		Predicate<Object> seed = c -> "本周客户回访表请周四前提交".equals(((com.solvivo.zxchat.chatmanager.tools.Chat) c).message);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(list, seed) >= 0);
		history.findViewById(R.id.tv_header_right).performClick();
		ChatRecordSearchResult search = ChatTestSupport.next(history, ChatRecordSearchResult.class);
		((EditText) search.findViewById(R.id.et_search)).setText("回访");
		final ListView found = (ListView) search.findViewById(R.id.lv_result);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(found, seed) >= 0);
	}

	/** The group's QR code holds the group's invitation link; "保存" puts the card that holds it into the gallery. */
	@Test
	public void showsAndSavesTheGroupQrCode() throws Exception {
		ChatGroupDetailActivity detail = settings("30002");
		detail.findViewById(R.id.chat_group_chat_qrcode).performClick();
		ChatGroupQRcodeActivity qr = ChatTestSupport.next(detail, ChatGroupQRcodeActivity.class);
		final ImageView code = (ImageView) qr.findViewById(R.id.iv_chatgroup_qr_code);
		ChatTestSupport.waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// The displayed bitmap is decoded with ZXing to read the code's text back, which must
		// include "GroupID=30002".
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap)))).getText();
		assertTrue(text, text.contains("GroupID=30002"));
		assertEquals("更多", ((TextView) ((ViewGroup) qr.findViewById(R.id.ll_qrcodepage_right)).getChildAt(0)).getText().toString());
		qr.findViewById(R.id.ll_qrcodepage_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photoGraph_save).performClick();
		assertEquals("已成功保存到本地相册QRcodePic中！", ShadowToast.getTextOfLatestToast());
		View card = qr.findViewById(R.id.chatgroup_qrcode_image);
		// The saved file is the first in the image folder. Its size must equal the card view's
		// width x height, so the whole card was saved, not just the code.
		Bitmap saved = BitmapFactory.decodeFile(new File(Constant.STORAGE_IMAGE_PATH_STR).listFiles()[0].getPath());
		assertEquals(card.getWidth() + "x" + card.getHeight(), saved.getWidth() + "x" + saved.getHeight());
	}

	/** The owner picks a picture from the gallery, confirms it on the preview and it becomes the group's avatar. */
	@Test
	public void changesTheGroupAvatar() throws Exception {
		// The gallery is seeded before the settings open, so the album grid below has an item at
		// position 0.
		ChatTestSupport.gallery(0xff3a9e5f);
		ChatGroupDetailActivity detail = settings("30002");
		detail.findViewById(R.id.chat_group_chat_detail_rl_groupimage).performClick();
		SpaceImageDetailActivity avatar = ChatTestSupport.next(detail, SpaceImageDetailActivity.class);
		assertEquals("更多", ((TextView) ((ViewGroup) avatar.findViewById(R.id.ll_qrcodepage_right)).getChildAt(0)).getText().toString());
		avatar.findViewById(R.id.ll_qrcodepage_right).performClick();
		// The picture menu holds its own four items, not the "only owners" notice's "确定".
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_album).performClick();
		ChatSelectPictureForGroupActivity album = ChatTestSupport.next(avatar, ChatSelectPictureForGroupActivity.class);
		GridView pictures = (GridView) album.findViewById(R.id.gridView_member);
		pictures.performItemClick(null, 0, 0);
		ChatTestSupport.back(album, avatar);
		ChatSingleImageDetailActivity preview = ChatTestSupport.next(avatar, ChatSingleImageDetailActivity.class);
		// Confirming the preview sends the picture. The server's pic must then hold a URL starting
		// with "http".
		preview.findViewById(R.id.ll_qrcodepage_right).performClick();
		ChatTestSupport.back(preview, avatar);
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverGroup("30002").get("pic").getAsString().startsWith("http"));
	}

	/** Opened without saying where from, the avatar screen's album choice opens nothing and the screen stays. */
	@Test
	public void offersNoAlbumWhenNotOpenedFromTheSettings() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// The intent gives a serverid and role but no extra saying where the screen was opened
		// from. The album choice must then start nothing and leave the screen open.
		Intent intent = new Intent(main, SpaceImageDetailActivity.class).putExtra("serverid", "30002").putExtra("role", "grouphost");
		ChatTestSupport.front(SpaceImageDetailActivity.class);
		SpaceImageDetailActivity avatar = Robolectric.buildActivity(SpaceImageDetailActivity.class, intent).setup().get();
		avatar.findViewById(R.id.ll_qrcodepage_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_album).performClick();
		assertNull(shadowOf(avatar).getNextStartedActivity());
		assertFalse(avatar.isFinishing());
	}
}
