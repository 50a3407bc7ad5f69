package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelveno.fang_com.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupTest {

	/** B2: "发起群聊" picks two friends, names the group and lands in the new group's conversation. */
	@Test
	public void createsAGroupAndOpensItsConversation() throws Exception {
		ChatTestSupport.connect("zhangsan");
		ChatTestSupport.addFriend("oa:lisi", "李四");
		ChatTestSupport.addFriend("oa:zhaoliu", "赵六");
		ChatTestSupport.front(ChatGroupMemberAddActivity.class);
		ChatGroupMemberAddActivity add = Robolectric
				.buildActivity(ChatGroupMemberAddActivity.class,
						new Intent(RuntimeEnvironment.getApplication(), ChatGroupMemberAddActivity.class))
				.setup().get();
		final ListView friends = (ListView) add.findViewById(R.id.elv_groupmembers);
		ChatTestSupport.waitFor(() -> friends.getAdapter().getCount() >= 4);
		friends.performItemClick(null, 1, 0);
		friends.performItemClick(null, 2, 0);
		add.findViewById(R.id.ll_header_right).performClick();

		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(InitGroupDataActivity.class.getName(), next.getComponent().getClassName());
		ChatTestSupport.front(InitGroupDataActivity.class);
		final InitGroupDataActivity init = Robolectric.buildActivity(InitGroupDataActivity.class, next).setup().get();
		((EditText) init.findViewById(R.id.et_group_name)).setText("项目组");
		init.findViewById(R.id.btn_create_group).performClick();

		ChatTestSupport.waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
		Intent chat = shadowOf(init).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		JsonObject group = ChatTestSupport.serverGroup(chat.getStringExtra("group_id"));
		assertEquals("项目组", group.get("name").getAsString());
		assertEquals(3, group.getAsJsonArray("members").size());
	}
}
