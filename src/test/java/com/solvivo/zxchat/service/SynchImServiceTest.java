/*
 * Checks under Robolectric that creating SynchImService makes the local group table match the
 * server's group list. A session for zhangsan is opened first and a local-only group is seeded.
 * The test then polls the database until the server's groups appear and the seeded group is gone.
 */
package com.solvivo.zxchat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.manager.ImDbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SynchImServiceTest {

	/**
	 * Runs after every test, so each test's connect starts without a chat session left open by the
	 * one before.
	 */
	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/** The group sync stores the groups I am in on the server and drops a local group that is gone. */
	@Test
	public void syncsMyGroupList() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		Context app = RuntimeEnvironment.getApplication();
		final ImDbManager im = new ImDbManager(app);
		ImChatGroup gone = new ImChatGroup();
		// 39999 is seeded only locally, so the sync has to delete it for the last check to pass.
		gone.serverid = "39999";
		gone.name = "已解散的群";
		im.insertChatGroup(gone);
		Robolectric.buildService(SynchImService.class).create();
		// Both server groups are awaited before the name is read, so the name check never sees a
		// half-finished sync.
		ChatCoreTestSupport.waitFor(() -> im.getChatGroupByID("30002") != null && im.getChatGroupByID("30001") != null);
		assertEquals("年会筹备", im.getChatGroupByID("30002").name);
		// The removal is polled separately because it may land after the inserts.
		ChatCoreTestSupport.waitFor(() -> im.getChatGroupByID("39999") == null);
	}
}
