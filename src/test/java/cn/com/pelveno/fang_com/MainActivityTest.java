/*
 * Builds MainActivity directly for a user signed in by LoggedIn.as, optionally with a flag extra.
 * The tests check the fragment it opens on, the menu rights it saves as moreList and the order of
 * the services it starts. After each test, settle() waits out the main screen's delayed friends
 * request so that the request does not leak into the next test.
 */
package cn.com.pelveno.fang_com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import cn.com.pelveno.fang_com.beta_content.fragment.GroupLeaderZoneSubFragment;
import cn.com.pelveno.fang_com.beta_content.fragment.PersonalCenterFragment;

import com.solvivo.zxchat.fragment.ChatMessAndListFragment;
import com.solvivo.zxchat.service.SynchImService;
import com.solvivo.zxchat.service.ZXPreChat_ChatService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen that unlocking opens: its tabs, the menu rights it loads, the services it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void settle() throws Exception {
		LoggedIn.settle();
	}

	private static MainActivity open(String loginId, String flag) throws Exception {
		LoggedIn.as(loginId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (flag != null) {
			intent.putExtra("flag", flag);
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void opensOnMessagesLoadsRightsAndStartsChat() throws Exception {
		MainActivity main = open("zhangsan", null);
		assertTrue(AppAplication.isGoMainActivity);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ChatMessAndListFragment);
		// The menu rights arrive from the server in the background; the test waits until user_data
		// holds them as a nested JSON array.
		LoggedIn.until(() -> RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE)
				.getString("moreList", "").startsWith("[["));
		// Each getNextStartedService call removes one intent from the shadow's queue, so these
		// reads check the services in the order they were started.
		assertEquals("com.solvivo.zxchat.service.ZXChat_ChatService", shadowOf(main).getNextStartedService().getComponent().getClassName());
		// then the mail check, the keep-alive service that brings up the call service, and the group sync
		shadowOf(main).getNextStartedService();
		assertEquals(ZXPreChat_ChatService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals(SynchImService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		main.findViewById(R.id.tab_mine).performClick();
		assertTrue(main.findViewById(R.id.tab_mine).isSelected());
	}

	@Test
	public void recreatedScreenKeepsOneMessagesPage() throws Exception {
		LoggedIn.as("zhangsan");
		// recreate() destroys the screen and rebuilds it with its fragments restored, so the
		// rebuilt screen must not add a second messages page beside the restored one.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		int pages = 0;
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			pages += f instanceof ChatMessAndListFragment ? 1 : 0;
		}
		assertEquals(1, pages);
	}

	@Test
	public void groupLeaderGetsTheZone() throws Exception {
		// The flag opens the work tab directly, and this user's data makes the group leader zone
		// visible there.
		MainActivity main = open("lisi", "CommonEmployeesProcessList");
		assertTrue(main.findViewById(R.id.tab_work).isSelected());
		boolean zone = false;
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			zone |= f instanceof GroupLeaderZoneSubFragment && f.isVisible();
		}
		assertTrue(zone);
	}
}
