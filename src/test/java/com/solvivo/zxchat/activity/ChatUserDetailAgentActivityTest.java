/*
 * Walks from zhangsan's main screen through the friend list to oa:lisi's profile, then to the
 * conversation opened from it. At each screen it waits for the name 李四 to show. After each test,
 * ChatCoreTestSupport.end closes the chat connection.
 */
package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.entity.ImContact;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatUserDetailAgentActivityTest {

	/**
	 * Runs after every test, including one whose assertion failed, so no connection is carried
	 * into the next test.
	 */
	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/** From the chat tab: the address book's friend opens his profile from the OA server, and "发消息" his conversation. */
	@Test
	public void showsAColleagueAndStartsAConversation() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		main.findViewById(R.id.rb_btn_haoyou).performClick();
		final ListView friends = (ListView) main.findViewById(R.id.elv_haoyou_menu);
		// Matches a friend row by the ImContact name it holds rather than by position; each item
		// is cast, so the list must hold only ImContact items.
		Predicate<Object> lisi = c -> "oa:lisi".equals(((ImContact) c).name);
		// The friend list fills in the background, so this polls until the row is found; row gives
		// a negative index while it is missing.
		ChatTestSupport.waitFor(() -> ChatTestSupport.row(friends, lisi) >= 0);
		// The row's position is only known once the list has loaded, so it is looked up again
		// here.
		friends.performItemClick(null, ChatTestSupport.row(friends, lisi), 0);
		ChatUserDetailAgentActivity profile = ChatTestSupport.next(main, ChatUserDetailAgentActivity.class);
		final TextView name = (TextView) profile.findViewById(R.id.chat_user_userdetail_info_friends_tv_username);
		// The profile fills in the user name after the screen opens, so the test waits for it.
		ChatTestSupport.waitFor(() -> name.getText().toString().contains("李四"));

		profile.findViewById(R.id.chat_user_userdetail_info_friends_btn_sendmsg).performClick();
		ChatActivity chat = ChatTestSupport.next(profile, ChatActivity.class);
		// The conversation's partner key arrives in the extra named "form".
		assertEquals("oa:lisi", chat.getIntent().getStringExtra("form"));
		assertEquals("李四", ((TextView) chat.findViewById(R.id.tv_header_middle)).getText().toString());
	}
}
