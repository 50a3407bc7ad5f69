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
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.entity.ImContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

	/** B7: the owner renames the group; the server keeps the new name and the screen returns it. */
	@Test
	public void renamesTheGroup() throws Exception {
		ChatTestSupport.connect("zhangsan");
		ChatTestSupport.front(ChatGroupChangeNameActivity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupChangeNameActivity.class);
		intent.putExtra("groupinfo", ChatTestSupport.addGroup("30002", "年会筹备"));
		final ChatGroupChangeNameActivity activity = Robolectric.buildActivity(ChatGroupChangeNameActivity.class, intent)
				.setup().get();
		((EditText) activity.findViewById(R.id.chat_group_change_name_et_changename)).setText("年会筹备组");
		activity.findViewById(R.id.chat_group_change_name_tv_save).performClick();
		ChatTestSupport.waitFor(() -> activity.isFinishing());
		assertEquals(300, shadowOf(activity).getResultCode());
		assertEquals("年会筹备组", shadowOf(activity).getResultIntent().getStringExtra("groupname"));
		assertEquals("年会筹备组", ChatTestSupport.serverGroup("30002").get("name").getAsString());
	}

	/** B8: the owner publishes a notice after confirming; the group keeps it and the members get "@所有人". */
	@Test
	public void publishesTheGroupNotice() throws Exception {
		ChatTestSupport.connect("zhangsan");
		ChatTestSupport.front(GonggaoActivity.class);
		ChatTestSupport.addGroup("30002", "年会筹备");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GonggaoActivity.class);
		intent.putExtra("houseid", "30002");
		intent.putExtra("housetitle", "年会筹备");
		intent.putExtra("content", "");
		final GonggaoActivity activity = Robolectric.buildActivity(GonggaoActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_add_content)).setText("周五晚上七点彩排");
		activity.findViewById(R.id.tv_header_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		ChatTestSupport.waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("周五晚上七点彩排", ChatTestSupport.serverGroup("30002").get("notice").getAsString());
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("group_chat", "oa:zhangsan", "@所有人\n周五晚上七点彩排") != null);
	}

	/** B3: the settings' "+" invites a friend into the group; the server adds him. */
	@Test
	public void invitesAFriendIntoTheGroup() throws Exception {
		ChatTestSupport.connect("zhangsan");
		ChatTestSupport.front(ChatGroupMemberAddActivity.class);
		ChatTestSupport.addFriend("oa:zhaoliu", "赵六");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupMemberAddActivity.class);
		intent.putExtra("groupinfo", ChatTestSupport.addGroup("30002", "年会筹备"));
		ChatGroupMemberAddActivity add = Robolectric.buildActivity(ChatGroupMemberAddActivity.class, intent).setup().get();
		final ListView friends = (ListView) add.findViewById(R.id.elv_groupmembers);
		ChatTestSupport.waitFor(() -> friends.getAdapter().getCount() >= 3);
		for (int i = 1; i < friends.getAdapter().getCount(); i++) {
			if (friends.getAdapter().getItem(i) instanceof ImContact
					&& "oa:zhaoliu".equals(((ImContact) friends.getAdapter().getItem(i)).name)) {
				friends.performItemClick(null, i, 0);
			}
		}
		add.findViewById(R.id.ll_header_right).performClick();
		ChatTestSupport.waitFor(() -> ChatTestSupport.isMember("30002", "oa:zhaoliu"));
	}

	/** B13: the owner ticks a member and confirms; the server removes him and the screen reports it. */
	@Test
	public void removesAMember() throws Exception {
		ChatTestSupport.connect("zhangsan");
		ChatTestSupport.front(ChatGroupDeleteMembersActivity.class);
		ChatTestSupport.addGroup("30002", "年会筹备");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupDeleteMembersActivity.class);
		intent.putExtra("role", "grouphost");
		intent.putExtra("serverid", "30002");
		final ChatGroupDeleteMembersActivity activity = Robolectric.buildActivity(ChatGroupDeleteMembersActivity.class, intent)
				.setup().get();
		final ListView members = (ListView) activity.findViewById(R.id.group_members_lv);
		ChatTestSupport.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() >= 3);
		for (int i = 1; i < members.getAdapter().getCount(); i++) {
			Object item = members.getAdapter().getItem(i);
			if (item instanceof ImChatGroupMember && "oa:lisi".equals(((ImChatGroupMember) item).name)) {
				members.performItemClick(null, i, 0);
			}
		}
		activity.findViewById(R.id.tv_header_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		ChatTestSupport.waitFor(() -> !ChatTestSupport.isMember("30002", "oa:lisi"));
		ChatTestSupport.waitFor(() -> activity.isFinishing());
		assertEquals(1002, shadowOf(activity).getResultCode());
	}
}
