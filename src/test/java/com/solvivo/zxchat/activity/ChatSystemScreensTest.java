/*
 * Checks three screens outside the conversations: the alert shown when the chat server signs the
 * phone off, the lock overlay's registration with ChatManager, and the bundled network-warning
 * page. Each screen is marked as the front one with ChatTestSupport.front before Robolectric
 * builds it, and the connection is closed after every test.
 */
package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;

import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.zxchat.ChatCoreTestSupport;

import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatSystemScreensTest {

	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/** When the chat server signs this phone off, the alert shows, and "确定" logs out to the login screen. */
	@Test
	public void signsOutWhenLoggedInElsewhere() throws Exception {
		ChatTestSupport.main("zhangsan");
		// The "break" frame is the server's sign-off; the app answers by starting an activity from
		// the application context, which the next line waits for.
		ChatServer.push("oa:zhangsan", "break");
		ChatTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), alert.getComponent().getClassName());
		ChatTestSupport.front(DialogActivity.class);
		// Builds the alert from the very intent the app started, so it sees the same extras.
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, alert).setup().get();
		ChatTestSupport.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(dialog.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// Logging out must clear the token in the "user_data" preferences; an empty default makes
		// a missing key pass too.
		assertEquals("", dialog.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("token", ""));
	}

	/** The lock-screen overlay registers with the chat manager and a tap on its footer closes it. */
	@Test
	public void closesTheLockOverlay() throws Exception {
		ChatTestSupport.front(LockActivity.class);
		ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class).setup();
		// Creating the overlay registers it with ChatManager; destroying it on the lines below
		// must clear that registration to null.
		assertSame(controller.get(), ChatManager.getInstance().getLockActivity());
		controller.get().findViewById(R.id.foot).performClick();
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		assertNull(ChatManager.getInstance().getLockActivity());
	}

	/** The no-network page shows the warning page shipped with the app. */
	@Test
	public void showsTheNetworkWarning() throws Exception {
		ChatTestSupport.front(NetErrorActivity.class);
		NetErrorActivity page = Robolectric.buildActivity(NetErrorActivity.class).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.wv_1)).getLastLoadedUrl();
		assertEquals("file:///android_asset/network_warning.htm", url);
		InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()));
		assertTrue(new String(in.readAllBytes(), "UTF-8").contains("未能连接到互联网"));
		in.close();
	}
}
