package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatUserDetailAgentActivityTest {

	/** A5: a member's profile shows the colleague from the OA server, and "发消息" opens the conversation with him. */
	@Test
	public void showsAColleagueAndStartsAConversation() throws Exception {
		ChatTestSupport.connect("zhangsan");
		ChatTestSupport.front(ChatUserDetailAgentActivity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUserDetailAgentActivity.class);
		intent.putExtra(ChatUserDetailAgentActivity.INTENT_AGENTNAME, "oa:lisi");
		final ChatUserDetailAgentActivity activity = Robolectric.buildActivity(ChatUserDetailAgentActivity.class, intent)
				.setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.chat_user_userdetail_info_friends_tv_username);
		ChatTestSupport.waitFor(() -> name.getText().toString().contains("李四"));

		activity.findViewById(R.id.chat_user_userdetail_info_friends_btn_sendmsg).performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("oa:lisi", chat.getStringExtra("form"));
	}
}
