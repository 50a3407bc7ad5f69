/*
 * Robolectric tests that drive the chat module's notice screens against a stub server and check
 * both the UI and the server's stored data. Each test signs in through ChatTestSupport.main, then
 * either pushes a notice command with ChatServer.push or edits StubServer data. It moves between
 * activities by clicking views and following the intents they start with ChatTestSupport.next and
 * back. Because results arrive asynchronously, assertions poll with ChatTestSupport.waitFor. The
 * helpers readNotice, ruleArrives, pickWith, openRight and tasksDone build each scenario, and the
 * @After hook closes the chat connection after every test.
 */
package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;

import com.google.gson.JsonObject;
import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.entity.ChatNotificationBean;
import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.manager.ImDbManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.ChatServer;
import stub.server.StubServer;
import stub.server.StubServer.Req;

/**
 * The Robolectric runner supplies the Android framework in the JVM, so activities can be built and
 * their loopers, dialogs, toasts and started intents inspected through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNoticeTest {

	/**
	 * JUnit runs this after every test, failing ones included, so the connection opened by
	 * ChatTestSupport.main is not reused by the next test.
	 */
	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/** The stand-in's notice with this title. */
	private static JsonObject notice(String title) {
		// Looks up the item in the server's "chat.notices" collection whose "title" matches.
		// Callers poll it through waitFor until the item or the array they need appears.
		return ChatTestSupport.serverItem("chat.notices", "title", title);
	}

	/** 李四's notice arrives; from the chat tab 张三 opens 李四's notices and the notice itself. */
	private static ChatNotifyDetailActivity readNotice() throws Exception {
		// The pushed notice's title is fixed whatever the message, so every caller can look the
		// notice up on the server as notice("十二月排班").
		return readNotice("十二月排班表已发布，请查看并确认");
	}

	private static ChatNotifyDetailActivity readNotice(String message) throws Exception {
		// Signs in as zhangsan and returns the main activity whose chat tab the notice will show
		// up in.
		MainActivity main = ChatTestSupport.main("zhangsan");
		// Sends a "notice" command from oa:lisi to oa:zhangsan. msgContent is JSON nested in a
		// string, so its quotes are escaped twice: Java's \\\" becomes \" inside the outer JSON.
		// The message is spliced in raw, so it must not contain a double quote or backslash.
		// projinfo 50001 is the ID that deletesANoticeFromThePhone later expects to be gone from
		// the local database.
		ChatServer.push("oa:zhangsan", "{\"command\":\"notice\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"projinfo\":\"50001\","
				+ "\"message\":\"" + message + "\",\"purpose\":\"tongzhi\",\"msgContent\":\"{\\\"UserTitle\\\":\\\"李四\\\",\\\"LogoUrl\\\":\\\"\\\"}\","
				+ "\"housetitle\":\"十二月排班\",\"title\":\"十二月排班\",\"forceread\":\"false\",\"messageid\":\"9201\",\"messagekey\":\"k9201\","
				+ "\"messagetime\":\"2026-12-16 09:00:00\",\"agentname\":\"李四\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		// Opening the oa:lisi conversation is expected to land on the sender's notice list rather
		// than a chat screen. The header check that follows confirms whose list it is.
		SomebodyNotificationListActivity notices = ChatTestSupport.openChat(main, "oa:lisi", SomebodyNotificationListActivity.class);
		assertEquals("李四", ((TextView) notices.findViewById(R.id.tv_header_middle)).getText().toString());
		ListView list = (ListView) notices.findViewById(R.id.xlv_chat_notice_lsit);
		// Position 1, not 0, because the list carries a header view (see the header subtraction in
		// searchesTheCompanyRules), so the first notice sits at position 1.
		list.getAdapter().getView(1, null, list).performClick();
		// The click only records a started intent; next builds the activity that intent targets
		// and returns it.
		return ChatTestSupport.next(notices, ChatNotifyDetailActivity.class);
	}

	/** A notice that arrives is listed under its sender and read on its detail screen, which tells the server. */
	@Test
	public void readsANoticeThatArrived() throws Exception {
		ChatNotifyDetailActivity activity = readNotice();
		final TextView title = (TextView) activity.findViewById(R.id.tv_notice_detail_title);
		// The detail is loaded after the screen opens, so the title is polled. Opening it must
		// then add oa:zhangsan to the notice's "read" array on the server.
		ChatTestSupport.waitFor(() -> title.getText().toString().contains("十二月排班"));
		ChatTestSupport.waitFor(() -> notice("十二月排班").getAsJsonArray("read").toString().contains("oa:zhangsan"));
	}

	/** A link in the notice's text opens when tapped while no view has the focus. */
	@Test
	public void opensALinkInANotice() throws Exception {
		ChatNotifyDetailActivity activity = readNotice("排班表见 http://www.example.com/paiban");
		final TextView content = (TextView) activity.findViewById(R.id.tv_notice_detail_content);
		// The link span only exists once the content has loaded and been linkified, so the test
		// waits for at least one URLSpan before clicking the first one.
		ChatTestSupport.waitFor(() -> ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class).length > 0);
		((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class)[0].onClick(content);
		// Robolectric records started activities without launching them, so the test checks the
		// class of the recorded intent.
		assertEquals(ChatCommonWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** 张三 likes the notice and replies to it (after a first tap on send with nothing typed), then deletes his reply; the server follows. */
	@Test
	public void likesAndRepliesToANotice() throws Exception {
		ChatNotifyDetailActivity activity = readNotice();
		// The upvote bar is shown only after the detail loads; clicking it earlier would test
		// nothing.
		ChatTestSupport.waitFor(() -> activity.findViewById(R.id.ll_notify_detail_upvote).isShown());
		activity.findViewById(R.id.ll_notify_detail_upvote).performClick();
		ChatTestSupport.waitFor(() -> notice("十二月排班").getAsJsonArray("likes").toString().contains("oa:zhangsan"));
		// Send is tapped once before any text is entered. The test then expects the later tap with
		// text to still reach the server's "replies" array.
		activity.findViewById(R.id.btn_notice_detail_reply_send).performClick();
		((EditText) activity.findViewById(R.id.et_notice_detail_reply_input)).setText("收到");
		activity.findViewById(R.id.btn_notice_detail_reply_send).performClick();
		ChatTestSupport.waitFor(() -> notice("十二月排班").getAsJsonArray("replies").toString().contains("收到"));

		final ListView replies = (ListView) activity.findViewById(R.id.lv_notice_detail_reply_list);
		// The reply is expected at position 1, so the test waits for more than one row before
		// building that row's view.
		ChatTestSupport.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() > 1);
		// The row's own delete control is clicked, and the test then polls until the reply text is
		// gone from the server.
		replies.getAdapter().getView(1, null, replies).findViewById(R.id.tv_delete_reply).performClick();
		ChatTestSupport.waitFor(() -> !notice("十二月排班").getAsJsonArray("replies").toString().contains("收到"));
	}

	/** A reply shows the markup typed in it as it was typed. */
	@Test
	public void showsTheMarkupOfAReplyAsTyped() throws Exception {
		ChatNotifyDetailActivity activity = readNotice();
		((EditText) activity.findViewById(R.id.et_notice_detail_reply_input)).setText("<b>收到</b>");
		activity.findViewById(R.id.btn_notice_detail_reply_send).performClick();
		final ListView replies = (ListView) activity.findViewById(R.id.lv_notice_detail_reply_list);
		ChatTestSupport.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() > 1);
		View row = replies.getAdapter().getView(1, null, replies);
		// The row must show the literal tags, i.e. the reply text is not rendered as HTML.
		assertEquals("<b>收到</b>", ((TextView) row.findViewById(R.id.tv_notice_reply_item_content)).getText().toString());
	}

	/** The trash button deletes the notice from the phone after confirming. */
	@Test
	public void deletesANoticeFromThePhone() throws Exception {
		ChatNotifyDetailActivity activity = readNotice();
		activity.findViewById(R.id.iv_notice_detail_delete).performClick();
		// tap looks for the view labelled 确定 inside the latest dialog's window and clicks it,
		// confirming the delete.
		ChatTestSupport.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// isFinishing is true once the activity has called finish, which it must do right after
		// the delete.
		assertTrue(activity.isFinishing());
		// Every notice still stored locally for sender lisi is checked, and none may carry the ID
		// 50001 that readNotice pushed.
		for (NotificationInfo info : new ImDbManager(activity).getAllImNotifyInfoBySenderId("lisi", "0")) {
			assertNotEquals("50001", info.ID);
		}
	}

	/** A company rule's notice arrives from 李四: the rule's docid in its link. */
	private static void ruleArrives(int i, String title, String docid) {
		// i goes into projinfo, messageid, messagekey and the minute of messagetime, so calls with
		// different i give distinct notices. For example, i=1 gives projinfo 51011 and messageid
		// 9301. i must stay within 0..9 to keep the minute two digits. Purpose url_tongzhi marks a
		// notice whose message is a link carrying the rule's docid.
		ChatServer.push("oa:zhangsan", "{\"command\":\"notice\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"projinfo\":\"5101" + i
				+ "\",\"message\":\"http://oa.example/doc?a=1&docid=" + docid + "\",\"purpose\":\"url_tongzhi\","
				+ "\"msgContent\":\"{\\\"UserTitle\\\":\\\"公司制度\\\",\\\"LogoUrl\\\":\\\"\\\"}\",\"housetitle\":\"" + title
				+ "\",\"forceread\":\"false\",\"messageid\":\"930" + i + "\",\"messagekey\":\"k930" + i
				+ "\",\"messagetime\":\"2026-12-16 09:0" + i + ":00\",\"agentname\":\"公司制度\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
	}

	/** The rule of a notice was deleted since (docid 9 is not among the stand-in's rules): tapping the notice says so. */
	@Test
	public void showsThatANoticesRuleWasDeleted() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// docid "9" is not among the server's rules, so opening this notice should end in the
		// deleted-rule dialog.
		ruleArrives(0, "旧考勤制度-2025", "9");
		SomebodyNotificationListActivity notices = ChatTestSupport.openChat(main, "oa:lisi", SomebodyNotificationListActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.xlv_chat_notice_lsit);
		list.getAdapter().getView(1, null, list).performClick();
		// Both checks are needed: there may be no dialog yet, or the latest dialog may not yet
		// hold the content view.
		ChatTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogcontent) != null);
		assertEquals("该制度已被删除", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogcontent)).getText().toString());
	}

	/** Among the company rules that arrived, the search finds those whose title has the keyword. */
	@Test
	public void searchesTheCompanyRules() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// Only the first title contains the keyword 考勤, so the search below must keep exactly one
		// of the two.
		String[] rules = { "考勤管理制度-2026", "报销管理制度-2026" };
		for (int i = 0; i < rules.length; i++) {
			// The docids come out as "70" and "71", and i keeps each notice's IDs distinct.
			ruleArrives(i, rules[i], "7" + i);
		}
		final ImDbManager db = new ImDbManager(main);
		// The list is opened only after at least two notices are stored locally, so the search
		// runs over both rules.
		ChatTestSupport.waitFor(() -> db.getImNotifyInfoBy("", "", "").size() >= 2);
		SomebodyNotificationListActivity notices = ChatTestSupport.openChat(main, "oa:lisi", SomebodyNotificationListActivity.class);
		// The next line expects this tap to start ChatNotifySearchActivity.
		notices.findViewById(R.id.iv_notice_top_to_send_activity).performClick();
		ChatNotifySearchActivity search = ChatTestSupport.next(notices, ChatNotifySearchActivity.class);
		((EditText) search.findViewById(R.id.et_guanjianzi)).setText("考勤");
		search.findViewById(R.id.btn_search).performClick();
		// Going back is expected to return to the notice list, which now shows only the matches.
		ChatTestSupport.back(search, notices);
		ListView list = (ListView) notices.findViewById(R.id.xlv_chat_notice_lsit);
		// Rows minus header and footer views leaves only the notice rows: exactly one matches 考勤.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The stored title "考勤管理制度-2026" is listed as "考勤管理制度", so the list drops the part from
		// the dash on.
		assertEquals("考勤管理制度", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_notice_item_title)).getText().toString());
	}

	/** From the chat tab's "发送通知", a text notice to 张三's superior 李四 (picked among "直接上下级") reaches the server. */
	@Test
	public void sendsATextNotice() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// The menu is used only after the stored permission code in the "user_data" preferences
		// reads "1".
		ChatTestSupport.waitFor(() -> "1".equals(main.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("notifyPermissionCode", "")));
		ChatTestSupport.menu(main, "发送通知");
		ChatNotifySendActivity activity = ChatTestSupport.next(main, ChatNotifySendActivity.class);
		activity.findViewById(R.id.iv_add_receiver).performClick();
		SelectNotifySendeeActivity pick = ChatTestSupport.next(activity, SelectNotifySendeeActivity.class);
		pick.findViewById(R.id.ll_notify_myss).performClick();
		final ListView superiors = (ListView) pick.findViewById(R.id.lv_notify_myss);
		// The superiors list fills asynchronously. The test polls until row finds an index (>= 0)
		// of a bean with the wanted name.
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(superiors, b -> "李四".equals(((ChatNotificationBean) b).getname())) >= 0);
		// performItemClick is given a null view and id 0, so only the position matters to the
		// list's item listener.
		superiors.performItemClick(null, ChatTestSupport.row(superiors, b -> "李四".equals(((ChatNotificationBean) b).getname())), 0);
		pick.findViewById(R.id.btn_finish).performClick();
		// back returns to the send screen with the picker's result, so the receiver is set before
		// the text is typed.
		ChatTestSupport.back(pick, activity);

		((EditText) activity.findViewById(R.id.et_add_theme)).setText("周会安排");
		((EditText) activity.findViewById(R.id.et_add_content)).setText("周一上午九点在三楼开周会");
		activity.findViewById(R.id.tv_header_send).performClick();
		ChatTestSupport.waitFor(() -> notice("周会安排") != null);
		// The server stores the notice under its theme as title, with the content as "message" and
		// the picked receivers in "receivers".
		JsonObject sent = notice("周会安排");
		assertEquals("周一上午九点在三楼开周会", sent.get("message").getAsString());
		assertTrue(sent.getAsJsonArray("receivers").toString().contains("oa:lisi"));
		// The chat tab's row of one's own sent notices is titled 我的通知, as is the list it opens.
		// (the screen handles the server's answers a second later)
		ListView chats = (ListView) main.findViewById(R.id.lv);
		// One's own sent notices appear in the chat list under the key of the user's own account
		// followed by "_notice_tongzhi".
		Predicate<Object> mine = c -> "oa:zhangsan_notice_tongzhi".equals(((Chat) c).user_key);
		ChatTestSupport.waitFor(() -> {
			// Each poll advances the main looper by one second of simulated time. Without this,
			// the delayed handling of the server's answers never runs and the row never appears.
			shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return ChatTestSupport.row(chats, mine) >= 0;
		});
		// The row is looked up again rather than reused, since the adapter's positions may have
		// shifted while polling.
		View row = chats.getAdapter().getView(ChatTestSupport.row(chats, mine), null, chats);
		assertEquals("我的通知", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.performClick();
		SomebodyNotificationListActivity notices = ChatTestSupport.next(main, SomebodyNotificationListActivity.class);
		assertEquals("我的通知", ((TextView) notices.findViewById(R.id.tv_header_middle)).getText().toString());
	}

	/** The recipient picker opened without a list of those already chosen starts with nobody chosen. */
	@Test
	public void opensTheRecipientPickerWithoutAChosenList() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		Intent intent = new Intent(main, SelectNotifySendeeActivity.class).putExtra("username", "zhangsan")
				.putExtra("showRight", new ArrayList<Map>());
		ChatTestSupport.front(SelectNotifySendeeActivity.class);
		SelectNotifySendeeActivity pick = Robolectric.buildActivity(SelectNotifySendeeActivity.class, intent).setup().get();
		// The first child of hlv_notify_checked holds one view per chosen recipient, so zero
		// children means nobody is chosen.
		assertEquals(0, ((ViewGroup) ((ViewGroup) pick.findViewById(R.id.hlv_notify_checked)).getChildAt(0)).getChildCount());
	}

	/** The notice screen opened without the sender's rights, as the IM home's "发送通知" opens it, opens its recipient picker. */
	@Test
	public void opensTheRecipientPickerWithoutSendRights() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		ChatTestSupport.front(ChatNotifySendActivity.class);
		// The intent carries no extras at all, like the one the IM home sends.
		ChatNotifySendActivity activity = Robolectric.buildActivity(ChatNotifySendActivity.class, new Intent(main, ChatNotifySendActivity.class)).setup().get();
		activity.findViewById(R.id.iv_add_receiver).performClick();
		SelectNotifySendeeActivity pick = ChatTestSupport.next(activity, SelectNotifySendeeActivity.class);
		// With no rights passed on, the rights list must be empty instead of failing.
		assertEquals(0, ((ListView) pick.findViewById(R.id.lv_showRight)).getAdapter().getCount());
	}

	/** Under a full page of mail groups, a tap on the load-more row picks no group. */
	@Test
	public void picksNoGroupWithTheLoadMoreRow() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// Additions are made while holding the lock on the StubServer's data object, the same
		// object its handlers read.
		synchronized (StubServer.get().data) {
			// Adds 22 groups with IDs 4 to 25 and torder values G004 to G0025.
			for (int i = 4; i <= 25; i++) {
				JsonObject group = new JsonObject();
				group.addProperty("ID", String.valueOf(i));
				group.addProperty("GROUPNAME", "项目组" + i);
				group.addProperty("torder", "G00" + i);
				StubServer.get().data.getAsJsonArray("mailGroups").add(group);
			}
		}
		// The menu is used only after the stored permission code reads "1", as in
		// sendsATextNotice.
		ChatTestSupport.waitFor(() -> "1".equals(main.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("notifyPermissionCode", "")));
		ChatTestSupport.menu(main, "发送通知");
		ChatNotifySendActivity activity = ChatTestSupport.next(main, ChatNotifySendActivity.class);
		activity.findViewById(R.id.iv_add_receiver).performClick();
		SelectNotifySendeeActivity pick = ChatTestSupport.next(activity, SelectNotifySendeeActivity.class);
		ListView rights = (ListView) pick.findViewById(R.id.lv_showRight);
		// The rights list is expected to put 群组 in row 0.
		View groupRight = rights.getAdapter().getView(0, null, rights);
		assertEquals("群组", ((TextView) groupRight.findViewById(R.id.tv_agent_right_name)).getText().toString());
		groupRight.performClick();
		final ListView groups = (ListView) pick.findViewById(R.id.lv_notify_group);
		// 21 rows means a first page of 20 groups plus the one load-more footer, even though more
		// groups exist.
		ChatTestSupport.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 21);
		assertEquals(1, groups.getFooterViewsCount());
		// Positions 0 to 19 are groups, so position 20 is the footer; clicking it must not add a
		// group.
		groups.performItemClick(groups.getAdapter().getView(20, null, groups), 20, 0);
		// No chosen-recipient views after the footer tap means the load-more row picked nothing.
		assertEquals(0, ((ViewGroup) ((ViewGroup) pick.findViewById(R.id.hlv_notify_checked)).getChildAt(0)).getChildCount());
	}

	/** A picture picked from the gallery goes with the notice, uploaded and appended to its text. */
	@Test
	public void sendsANoticeWithAPicture() throws Exception {
		// External storage is reported as mounted, so the picture flow can run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Places one picture in the gallery for the album screen to list.
		ChatTestSupport.gallery(0xffd84a38);
		MainActivity main = ChatTestSupport.main("zhangsan");
		ChatTestSupport.waitFor(() -> "1".equals(main.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("notifyPermissionCode", "")));
		ChatTestSupport.menu(main, "发送通知");
		ChatNotifySendActivity activity = ChatTestSupport.next(main, ChatNotifySendActivity.class);
		ChatNotificationBean lisi = new ChatNotificationBean();
		lisi.setid("10002");
		lisi.setname("李四");
		lisi.settype("per");
		ArrayList<ChatNotificationBean> selected = new ArrayList<ChatNotificationBean>();
		selected.add(lisi);
		activity.findViewById(R.id.iv_add_receiver).performClick();
		SelectNotifySendeeActivity pick = ChatTestSupport.next(activity, SelectNotifySendeeActivity.class);
		// Instead of picking through the UI, the picker's result is delivered directly to the send
		// screen. It arrives with request code 1 and the built recipient under "selected_list".
		shadowOf(activity).receiveResult(pick.getIntent(), 1, new Intent().putExtra("selected_list", selected));

		GridView pictures = (GridView) activity.findViewById(R.id.gv_showpic);
		// The add cell is a picture with its delete sign, without the picture popup's words.
		assertNull(pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.tv_pop_album));
		// Tapping the add cell opens a popup window. Its album entry is then clicked through the
		// application's latest popup.
		pictures.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_album).performClick();
		ChatNotifySendSelectPictureActivity album = ChatTestSupport.next(activity, ChatNotifySendSelectPictureActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.gridview_check);
		// Selects the first gallery picture by clicking its image view, and tv_sure confirms the
		// choice.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview_ivMain).performClick();
		album.findViewById(R.id.tv_sure).performClick();
		ChatTestSupport.back(album, activity);
		// Two cells: the picked picture plus the add cell.
		assertEquals(2, pictures.getAdapter().getCount());

		((EditText) activity.findViewById(R.id.et_add_theme)).setText("工位调整");
		((EditText) activity.findViewById(R.id.et_add_content)).setText("新座位图见附件");
		activity.findViewById(R.id.tv_header_send).performClick();
		ChatTestSupport.waitFor(() -> notice("工位调整") != null);
		// The sent message is the typed text, then "^@", then the uploaded picture's address,
		// which starts with http.
		assertTrue(notice("工位调整").get("message").getAsString().startsWith("新座位图见附件^@http"));
	}

	/** 张三's recipient picker, opened with these rights: name, type, name, type... */
	private static SelectNotifySendeeActivity pickWith(String... namesAndTypes) throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		ArrayList<Map> rights = new ArrayList<Map>();
		// Arguments are read in pairs, so an odd count would throw at namesAndTypes[i + 1]. For
		// example, ("群组", "1") yields one map with permissionName 群组 and permissionType 1.
		for (int i = 0; i < namesAndTypes.length; i += 2) {
			Map<String, String> right = new HashMap<String, String>();
			right.put("permissionName", namesAndTypes[i]);
			right.put("permissionType", namesAndTypes[i + 1]);
			rights.add(right);
		}
		Intent intent = new Intent(main, SelectNotifySendeeActivity.class).putExtra("username", "zhangsan").putExtra("showRight", rights);
		ChatTestSupport.front(SelectNotifySendeeActivity.class);
		// setup runs the activity through create, start and resume, so its views are ready when
		// returned.
		return Robolectric.buildActivity(SelectNotifySendeeActivity.class, intent).setup().get();
	}

	/** Taps the picker's right in this row and waits for what it asks. */
	private static void openRight(SelectNotifySendeeActivity pick, int row) throws Exception {
		ListView list = (ListView) pick.findViewById(R.id.lv_showRight);
		list.getAdapter().getView(row, null, list).performClick();
		// The tap starts background loading; tasksDone waits until it and anything it posted have
		// run.
		tasksDone(pick);
	}

	/** Waits for the AsyncTasks started so far (they run one after another) and runs what they post. */
	private static void tasksDone(SelectNotifySendeeActivity pick) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs AsyncTasks one at a time in order, so this marker runs only after
		// every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		ChatTestSupport.waitFor(done::get);
		// Completed tasks post their results to the main looper, and idle runs those posts so the
		// views reflect them.
		shadowOf(pick.getMainLooper()).idle();
	}

	/** Typed quickly into the group search, "部门" lists its one group once, without the results of "部". */
	@Test
	public void searchesTheGroupsAsTyped() throws Exception {
		SelectNotifySendeeActivity pick = pickWith("群组", "1");
		openRight(pick, 0);
		pick.findViewById(R.id.ll_nitify_serach).performClick();
		EditText search = (EditText) pick.findViewById(R.id.et_search);
		// Two texts are set in quick succession, so searches for "部" and "部门" are both started.
		search.setText("部");
		search.setText("部门");
		tasksDone(pick);
		ListView found = (ListView) pick.findViewById(R.id.lv_group_search);
		// After the footer is subtracted, exactly one row remains: no duplicate, and no extra
		// results from the "部" search.
		assertEquals(1, found.getAdapter().getCount() - found.getFooterViewsCount());
		assertEquals("部门经理", ((ChatNotificationBean) found.getAdapter().getItem(0)).getGroupName());
	}

	/** A group search that the server answers with success but no groups ends its loading. */
	@Test
	public void searchesTheGroupsWithoutAnAnswer() throws Exception {
		SelectNotifySendeeActivity pick = pickWith("群组", "1");
		// Overrides the getEmailGroup handler with an encrypted success code and no group data.
		StubServer.get().on("/platform/app/im/UserDetailsAct.do", "getEmailGroup", r -> Req.encrypted(Req.code("1", "成功")));
		openRight(pick, 0);
		pick.findViewById(R.id.ll_nitify_serach).performClick();
		((EditText) pick.findViewById(R.id.et_search)).setText("客服");
		tasksDone(pick);
		// Even with no groups in the answer, the loading spinner must end up GONE.
		assertEquals(View.GONE, pick.findViewById(R.id.pb_loading).getVisibility());
	}

	/** When the server refuses the agents, its message is shown. */
	@Test
	public void saysWhyTheAgentsWereRefused() throws Exception {
		SelectNotifySendeeActivity pick = pickWith("代理商", "4");
		// The agent request is answered with code "0" and a message, which must appear as the
		// latest toast.
		StubServer.get().on("/platform/app/im/UserDetailsAct.do", "getAgentDetail", r -> Req.encrypted(Req.code("0", "暂无代理商权限")));
		openRight(pick, 0);
		assertEquals("暂无代理商权限", ShadowToast.getTextOfLatestToast());
	}

	/** Back from a group search, 代理商 lists the agents, not the groups found. */
	@Test
	public void listsTheAgentsAfterAGroupSearch() throws Exception {
		SelectNotifySendeeActivity pick = pickWith("群组", "1", "代理商", "4");
		openRight(pick, 0);
		pick.findViewById(R.id.ll_nitify_serach).performClick();
		((EditText) pick.findViewById(R.id.et_search)).setText("部门");
		tasksDone(pick);
		// Back is sent as a key event to leave the search, not to close the picker.
		pick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Row 1 is the agents right. Its results reuse the search list, which must now hold agents
		// rather than the groups found before.
		openRight(pick, 1);
		ListView found = (ListView) pick.findViewById(R.id.lv_group_search);
		assertEquals("北京直营经纪人", ((ChatNotificationBean) found.getAdapter().getItem(0)).getAgentName());
	}

	/** From the agents, the header's 返回 closes the picker. */
	@Test
	public void goesBackFromTheAgents() throws Exception {
		SelectNotifySendeeActivity pick = pickWith("代理商", "4");
		openRight(pick, 0);
		// From the agents view, the header's back control finishes the picker itself.
		pick.findViewById(R.id.ll_header_back).performClick();
		assertTrue(pick.isFinishing());
	}
}
