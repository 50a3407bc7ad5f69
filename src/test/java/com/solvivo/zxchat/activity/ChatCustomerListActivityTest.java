/*
 * Robolectric test that signs zhangsan in to the chat server and opens the customer list screen.
 * It waits until the local contact database has oa:lisi in the "我的好友" group, then pauses and
 * resumes the screen so the list is read again. Finally it taps his row and checks the profile
 * screen that the tap starts.
 */
package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.ImDbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatCustomerListActivityTest {

	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/** The address book takes the friends from the chat server and opens a friend's profile. */
	@Test
	public void listsTheFriendsFromTheServerAndOpensOne() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		ChatTestSupport.front(ChatCustomerListActivity.class);
		ActivityController<ChatCustomerListActivity> controller = Robolectric.buildActivity(ChatCustomerListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatCustomerListActivity.class)).setup();
		ChatCustomerListActivity activity = controller.get();
		final ImDbManager db = new ImDbManager(activity);
		// The friend sync runs asynchronously, so the test polls the database rather than the
		// view, and only resumes the screen once oa:lisi is stored.
		ChatTestSupport.waitFor(() -> db.isMyContact("oa:lisi", "我的好友"));
		// the list is read again when the user comes back to the tab
		controller.pause().resume();
		final ListView friends = (ListView) activity.findViewById(R.id.elv_haoyou_menu);
		ChatTestSupport.waitFor(() -> row(friends, "oa:lisi") >= 0);
		friends.performItemClick(null, row(friends, "oa:lisi"), 0);
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatUserDetailAgentActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("oa:lisi", profile.getStringExtra("agentName"));
	}

	/**
	 * Returns the adapter position of the first ImContact whose name equals name, or -1 when the
	 * adapter is null or has no such row. Items that are not contacts are skipped, so the position
	 * can be passed straight to performItemClick.
	 */
	private static int row(ListView list, String name) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ImContact && name.equals(((ImContact) item).name)) {
				return i;
			}
		}
		return -1;
	}
}
