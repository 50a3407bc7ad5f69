package com.solvivo.zxchat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.activity.ChatActivity;
import com.solvivo.zxchat.activity.ChatUserDetailAgentActivity;
import com.solvivo.zxchat.activity.ChatGroupMemberAddActivity;
import com.solvivo.zxchat.activity.ChatSearchFriendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat tab of the main screen: the conversation list, the address book, the "+" menu and the search. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessAndListFragmentTest {

	private FragmentActivity host;
	private ChatMessAndListFragment fragment;

	private void showTab() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new ChatMessAndListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The tab loads the address book in the background (2 s later); it is let finish within the test, then the chat connection closes. */
	@org.junit.After
	public void letTheAddressBookLoad() throws Exception {
		if (fragment != null && fragment.getView() != null) {
			final ListView friends = (ListView) fragment.getView().findViewById(R.id.elv_haoyou_menu);
			ChatCoreTestSupport.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() >= 3);
		}
		ChatCoreTestSupport.end();
	}

	private Intent nextStarted() throws Exception {
		ChatCoreTestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		return shadowOf(host).getNextStartedActivity();
	}

	/** Job 14: a conversation from 李四 shows with its last text and unread count; tapping it opens the chat with him. */
	@Test
	public void listsConversationsAndOpensOne() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		ChatCoreTestSupport.textFrom("oa:lisi", "李四", "oa:zhangsan", "", "7201", "下午开会");
		showTab();
		final ListView lv = (ListView) fragment.getView().findViewById(R.id.lv);
		ChatCoreTestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("下午开会", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());
		row.performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("oa:lisi", chat.getStringExtra("form"));
	}

	/** Job 14: with no conversation the list says so. */
	@Test
	public void saysWhenThereAreNoMessages() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		showTab();
		final TextView none = (TextView) fragment.getView().findViewById(R.id.tv_nodata);
		ChatCoreTestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("您暂时没有消息", none.getText().toString());
	}

	/** Job 15: the address book fetches my friends (getbuddyV3, then their details) and opens a friend's profile. */
	@Test
	public void listsFriendsAndOpensAProfile() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		showTab();
		fragment.getView().findViewById(R.id.rb_btn_haoyou).performClick();
		final ListView friends = (ListView) fragment.getView().findViewById(R.id.elv_haoyou_menu);
		ChatCoreTestSupport.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() >= 3);
		View row = friends.getAdapter().getView(1, null, friends);
		String name = ((TextView) row.findViewById(R.id.tv_menu_child)).getText().toString();
		assertTrue(name, name.equals("李四") || name.equals("王五"));
		friends.performItemClick(row, 1, 1);
		Intent profile = nextStarted();
		assertEquals(ChatUserDetailAgentActivity.class.getName(), profile.getComponent().getClassName());
	}

	/** Job 16: the "+" menu starts a group chat. */
	@Test
	public void startsAGroupChatFromThePlusMenu() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		showTab();
		fragment.getView().findViewById(R.id.ll_header_right).performClick();
		android.widget.PopupWindow pop = shadowOf(host.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) pop.getContentView().findViewById(R.id.lv_refresh_pop);
		View item = menu.getAdapter().getView(1, null, menu);
		assertEquals("发起群聊", ((TextView) item.findViewById(R.id.iv_pop_add_title)).getText().toString());
		menu.performItemClick(item, 1, 1);
		assertEquals(ChatGroupMemberAddActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Job 17: the search button opens the friend search; a user without a picture is asked to set one. */
	@Test
	public void searchesFriendsAndAsksForAPicture() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		showTab();
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.ll_set_protrait).getVisibility());
		fragment.getView().findViewById(R.id.ll_header_right2).performClick();
		assertEquals(ChatSearchFriendsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
