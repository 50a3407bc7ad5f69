/*
 * Robolectric tests of the chat address book and contact flows: searching for and adding friends,
 * starring and deleting them, the colleague and superior lists, the organisation picker, and voice
 * and conference calls. Each test signs in through ChatTestSupport.main and drives the screens. It
 * then checks one of three things: the chat server's stored buddies for user 10001, the activity
 * started next, or the result a picker returns. contact matches list items by IM name, and
 * ChatTestSupport.row turns a match into a list position. The @After hook closes the chat socket
 * between tests.
 */
package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.bean.ChatOrgArchInfo;
import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.tencentcloud.activity.AudioCallActivity;
import com.solvivo.zxchat.tencentcloud.activity.AudioMultiCallActivity;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatContactsTest {

	@After
	public void closeTheChatConnection() {
		// Closes the shared chat socket and runs what it posted, so that the next test's app gets
		// none of it.
		ChatCoreTestSupport.end();
	}

	/** 张三's buddies on the chat stand-in, as JSON text. */
	private static String buddies() {
		synchronized (StubServer.get().data) { // the stand-in changes its state under this lock
			// User 10001 is the signed-in user in the server data; the buddies value is read as
			// JSON text so tests can search it for an IM name or a star flag.
			return StubServer.get().data.getAsJsonObject("chat").getAsJsonObject("users").getAsJsonObject("10001").get("buddies").toString();
		}
	}

	private static Predicate<Object> contact(String imName) {
		// An ImContact matches when either its imusername or its name equals the given IM name;
		// items of any other type do not match.
		return c -> c instanceof ImContact && (imName.equals(((ImContact) c).imusername) || imName.equals(((ImContact) c).name));
	}

	/** From the chat tab's address book: the friend's profile, once the OA server has answered. */
	private static ChatUserDetailAgentActivity friendProfile(MainActivity main, String imName) throws Exception {
		// The friends tab is selected first, so that its list gets filled.
		main.findViewById(R.id.rb_btn_haoyou).performClick();
		final ListView friends = (ListView) main.findViewById(R.id.elv_haoyou_menu);
		// Friends load in the background, so the test waits until the contact is listed before
		// clicking it.
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(friends, contact(imName)) >= 0);
		friends.performItemClick(null, ChatTestSupport.row(friends, contact(imName)), 0);
		return ChatTestSupport.next(main, ChatUserDetailAgentActivity.class);
	}

	/** The chat tab's search finds 赵六 among the colleagues; his profile adds him as a friend. */
	@Test
	public void findsAColleagueAndAddsHimAsFriend() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// The header's second right button opens the friend search.
		main.findViewById(R.id.ll_header_right2).performClick();
		ChatSearchFriendsActivity search = ChatTestSupport.next(main, ChatSearchFriendsActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("赵");
		final ListView found = (ListView) search.findViewById(R.id.lv_search);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(found, contact("oa:zhaoliu")) >= 0);
		found.performItemClick(null, ChatTestSupport.row(found, contact("oa:zhaoliu")), 0);
		ChatUserDetailAgentActivity profile = ChatTestSupport.next(search, ChatUserDetailAgentActivity.class);
		final TextView name = (TextView) profile.findViewById(R.id.chat_user_userdetail_info_friends_tv_username);
		// The profile fills in the name only after the OA server answers, so adding waits for it.
		ChatTestSupport.waitFor(() -> name.getText().toString().contains("赵六"));
		profile.findViewById(R.id.btn_addFriend).performClick();
		// The add takes effect on the server, so the test waits until the buddies text holds the
		// new IM name.
		ChatTestSupport.waitFor(() -> buddies().contains("oa:zhaoliu"));
	}

	/** The chat tab's search opens and finds 赵六 while a friend in the address book has no nickname. */
	@Test
	public void searchesBesideAFriendWithoutNickname() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// A friend whose nickname is null is present while searching; the search must still open
		// and list results.
		ChatTestSupport.addFriend("oa:wangwu", null);
		main.findViewById(R.id.ll_header_right2).performClick();
		ChatSearchFriendsActivity search = ChatTestSupport.next(main, ChatSearchFriendsActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("赵");
		final ListView found = (ListView) search.findViewById(R.id.lv_search);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(found, contact("oa:zhaoliu")) >= 0);
	}

	/** The add-friend search lists people by keyword and adds one with "添加". */
	@Test
	public void addsAFriendFromTheSearch() throws Exception {
		ChatTestSupport.main("zhangsan");
		// Marks this screen as the front task before it is built, as the system's task list would
		// report it.
		ChatTestSupport.front(ChatAddFriendBySearchActivity.class);
		ChatAddFriendBySearchActivity add = Robolectric.buildActivity(ChatAddFriendBySearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatAddFriendBySearchActivity.class)).setup().get();
		((EditText) add.findViewById(R.id.et_keyword)).setText("赵");
		final ListView found = (ListView) add.findViewById(R.id.lv_friend);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(found, contact("oa:zhaoliu")) >= 0);
		// Adding uses the 添加 button inside the row, not a click on the row itself.
		found.getAdapter().getView(ChatTestSupport.row(found, contact("oa:zhaoliu")), null, found).findViewById(R.id.tv_add_not).performClick();
		ChatTestSupport.waitFor(() -> buddies().contains("oa:zhaoliu"));
	}

	/** On a friend's profile 张三 takes 李四 off the starred list, then deletes him after confirming. */
	@Test
	public void unstarsAndDeletesAFriend() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		final ChatUserDetailAgentActivity profile = friendProfile(main, "oa:lisi");
		// In the server data, the friend starts out starred.
		assertTrue(buddies().contains("star"));
		profile.findViewById(R.id.chat_user_userdetail_info_friends_tv_edit).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_refresh_pop);
		// Menu item 1 removes the star.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		// The wait ends when no buddy entry holds a star field.
		ChatTestSupport.waitFor(() -> !buddies().contains("star"));

		profile.findViewById(R.id.chat_user_userdetail_info_friends_tv_edit).performClick();
		menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_refresh_pop);
		// Menu item 0 opens the delete dialog; tap then presses the view in it that shows 删除好友.
		menu.performItemClick(null, 0, 0);
		ChatTestSupport.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除好友");
		ChatTestSupport.waitFor(() -> !buddies().contains("oa:lisi"));
		// After the delete, the profile screen closes itself.
		ChatTestSupport.waitFor(() -> profile.isFinishing());
	}

	/** The address book's "特别关注" list; its "+" stars 王五, who is then listed. */
	@Test
	public void addsAndListsStarredContacts() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		main.findViewById(R.id.rb_btn_haoyou).performClick();
		final ListView friends = (ListView) main.findViewById(R.id.elv_haoyou_menu);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(friends, contact("oa:wangwu")) >= 0);
		// The starred list is opened only after the friend is listed in the address book.
		main.findViewById(R.id.ll_attention_addresslistpager).performClick();
		ChatAttentionFriendsListActivity starred = ChatTestSupport.next(main, ChatAttentionFriendsListActivity.class);
		final ListView list = (ListView) starred.findViewById(R.id.lv_attention);

		starred.findViewById(R.id.ll_header_right).performClick();
		final ChatAttentionMembersAddActivity add = ChatTestSupport.next(starred, ChatAttentionMembersAddActivity.class);
		final ListView all = (ListView) add.findViewById(R.id.lv_attention);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(all, contact("oa:wangwu")) >= 0);
		int row = ChatTestSupport.row(all, contact("oa:wangwu"));
		all.performItemClick(all.getAdapter().getView(row, null, all), row, row);
		add.findViewById(R.id.ll_header_right).performClick();
		// [^}]* keeps the match inside one JSON object, so star must follow oa:wangwu within his
		// own buddy entry.
		ChatTestSupport.waitFor(() -> buddies().matches(".*oa:wangwu[^}]*star.*"));
		ChatTestSupport.waitFor(() -> add.isFinishing());
		// Back on the starred list, the new star must now be listed.
		ChatTestSupport.back(add, starred);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(list, contact("oa:wangwu")) >= 0);
	}

	/** The "+" of "特别关注" lists a friend without nickname whose IM name is 15 characters long. */
	@Test
	public void listsAFriendWithALongNameToStar() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// oa:wangxiaoming is 15 characters long, and it is added with no nickname.
		ChatTestSupport.addFriend("oa:wangxiaoming", null);
		main.findViewById(R.id.ll_attention_addresslistpager).performClick();
		ChatAttentionFriendsListActivity starred = ChatTestSupport.next(main, ChatAttentionFriendsListActivity.class);
		starred.findViewById(R.id.ll_header_right).performClick();
		final ListView all = (ListView) ChatTestSupport.next(starred, ChatAttentionMembersAddActivity.class).findViewById(R.id.lv_attention);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(all, contact("oa:wangxiaoming")) >= 0);
		TextView name = (TextView) all.getAdapter().getView(ChatTestSupport.row(all, contact("oa:wangxiaoming")), null, all)
				.findViewById(R.id.attention_nickname);
		// With no nickname, the row shows the IM name without its oa: prefix.
		assertEquals("wangxiaoming", name.getText().toString());
	}

	/** The address book's "同事" lists 张三's colleagues from the OA server and opens one's profile. */
	@Test
	public void listsTheColleagues() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		main.findViewById(R.id.rb_btn_haoyou).performClick();
		// the "同事" row that shows: the one in the address book list's header
		final ListView book = (ListView) main.findViewById(R.id.elv_haoyou_menu);
		ChatTestSupport.waitFor(() -> book.getAdapter() != null);
		// ll_jiugong_2 in the header row is the 同事 entry.
		book.getAdapter().getView(0, null, book).findViewById(R.id.ll_jiugong_2).performClick();
		TongshiListActivity colleagues = ChatTestSupport.next(main, TongshiListActivity.class);
		final ListView list = (ListView) colleagues.findViewById(R.id.lv_tongshi);
		ChatTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_menu_child);
		// The OA server lists 李四 first among the colleagues.
		assertEquals("李四", first.getText().toString());
		list.performItemClick(null, 0, 0);
		// The profile receives the colleague's IM name as the agentName extra.
		assertEquals("oa:lisi", ChatTestSupport.next(colleagues, ChatUserDetailAgentActivity.class).getIntent().getStringExtra("agentName"));
	}

	/** "直接上下级" of a user who has neither a manager nor staff says that there is no one. */
	@Test
	public void showsNoSuperiorsOrSubordinates() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// 张三 reports to no one, and no one reports to him
		ChatTestSupport.serverItem("users", "id", "10001").addProperty("managerId", "");
		main.findViewById(R.id.rb_btn_haoyou).performClick();
		final ListView book = (ListView) main.findViewById(R.id.elv_haoyou_menu);
		ChatTestSupport.waitFor(() -> book.getAdapter() != null);
		// ll_jiugong_3 in the header row is the 直接上下级 entry.
		book.getAdapter().getView(0, null, book).findViewById(R.id.ll_jiugong_3).performClick();
		TongshiListActivity people = ChatTestSupport.next(main, TongshiListActivity.class);
		final View none = people.findViewById(R.id.rl_nodata);
		ChatTestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ((TextView) people.findViewById(R.id.tv_tishiyu)).getText().toString());
	}

	/** The organisation picker drills into the company and returns the department picked. */
	@Test
	public void picksADepartment() throws Exception {
		ChatTestSupport.main("zhangsan");
		ChatTestSupport.front(ChatContactsSelectorActivity.class);
		final ChatContactsSelectorActivity picker = Robolectric.buildActivity(ChatContactsSelectorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatContactsSelectorActivity.class).putExtra("username", "zhangsan"))
				.setup().get();
		// A one-element array lets the lambda keep the list it found for use after the wait.
		final ListView[] orgs = new ListView[1];
		// The first fragment's list must have loaded items before it is clicked.
		ChatTestSupport.waitFor(() -> (orgs[0] = lastList(picker)) != null && orgs[0].getAdapter() != null && orgs[0].getAdapter().getCount() > 0);
		orgs[0].performItemClick(null, 0, 0);
		// Clicking the company pushes a new fragment; the wait ends when the top list is a
		// different one holding 3 departments.
		ChatTestSupport.waitFor(() -> lastList(picker) != orgs[0] && lastList(picker).getAdapter() != null && lastList(picker).getAdapter().getCount() == 3);
		ListView departments = lastList(picker);
		// Position 2, the third department, is 财务部 in the server data, and its iv_headquarter view
		// picks it.
		departments.getAdapter().getView(2, null, departments).findViewById(R.id.iv_headquarter).performClick();
		assertTrue(picker.isFinishing());
		// The picker finishes with RESULT_OK and returns the picked ChatOrgArchInfo under
		// chooseInfo.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("财务部", ((ChatOrgArchInfo) shadowOf(picker).getResultIntent().getSerializableExtra("chooseInfo")).OrgName);
	}

	/** The organisation picker, recreated (as when the device turns), shows one list, not two stacked. */
	@Test
	public void keepsOneOrganisationListWhenRecreated() throws Exception {
		ChatTestSupport.main("zhangsan");
		ChatTestSupport.front(ChatContactsSelectorActivity.class);
		ActivityController<ChatContactsSelectorActivity> picker = Robolectric.buildActivity(ChatContactsSelectorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatContactsSelectorActivity.class).putExtra("username", "zhangsan"))
				.setup().recreate();
		// If creation added a fragment on top of the restored one, there would be two.
		assertEquals(1, picker.get().getSupportFragmentManager().getFragments().size());
	}

	/** The organisation list of the fragment on top. */
	private static ListView lastList(ChatContactsSelectorActivity picker) {
		java.util.List<android.support.v4.app.Fragment> fragments = picker.getSupportFragmentManager().getFragments();
		// Returns null while there are no fragments or the top one has no view yet, so callers
		// keep waiting.
		if (fragments.isEmpty() || fragments.get(fragments.size() - 1).getView() == null) {
			return null;
		}
		// The top fragment is the last one in the manager's list.
		return (ListView) fragments.get(fragments.size() - 1).getView().findViewById(R.id.contacts_list);
	}

	/** "语音聊天" on a colleague's profile calls him and opens the call screen. */
	@Test
	public void callsAColleague() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		ChatUserDetailAgentActivity profile = friendProfile(main, "oa:lisi");
		final TextView name = (TextView) profile.findViewById(R.id.chat_user_userdetail_info_friends_tv_username);
		ChatTestSupport.waitFor(() -> name.getText().toString().contains("李四"));
		profile.findViewById(R.id.btn_voice_chat).performClick();
		// The call screen is only asked to start here; getNextStartedActivity reads the intent
		// that was sent.
		Intent call = shadowOf(profile).getNextStartedActivity();
		assertEquals(AudioCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("oa:lisi", call.getStringExtra("OaAccount"));
		// TrueName comes from the loaded profile, so it must not be empty.
		assertFalse(call.getStringExtra("TrueName").isEmpty());
	}

	/** The chat tab's "电话会议" picks 李四 and starts the conference call with him and 张三. */
	@Test
	public void startsAConferenceCall() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// 李四 is added as a friend, so that the member picker can list him.
		ChatTestSupport.addFriend("oa:lisi", "李四");
		ChatTestSupport.menu(main, "电话会议");
		ChatGroupMemberAddActivity pick = ChatTestSupport.next(main, ChatGroupMemberAddActivity.class);
		final ListView friends = (ListView) pick.findViewById(R.id.elv_groupmembers);
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(friends, contact("oa:lisi")) > 0);
		friends.performItemClick(null, ChatTestSupport.row(friends, contact("oa:lisi")), 0);
		pick.findViewById(R.id.ll_header_right).performClick();
		Intent call = shadowOf(pick).getNextStartedActivity();
		assertEquals(AudioMultiCallActivity.class.getName(), call.getComponent().getClassName());
		// The list holds the picked member followed by the caller.
		assertEquals("[oa:lisi, oa:zhangsan]", call.getSerializableExtra("list_names").toString());
	}
}
