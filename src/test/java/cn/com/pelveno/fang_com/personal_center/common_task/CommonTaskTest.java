/*
 * Checks two background jobs against the stub server. The first is a behaviour report that must
 * arrive tagged with the logged-in user's id. The second is a server-time check that stores a time
 * string in shared preferences.
 */
package cn.com.pelveno.fang_com.personal_center.common_task;

import static org.junit.Assert.assertEquals;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** User behaviour statistics and the server time check. */
@RunWith(RobolectricTestRunner.class)
public class CommonTaskTest {

	@Test
	public void behaviourIsRecordedForTheUser() throws Exception {
		LoggedIn.as("zhangsan");
		new UserBehaviorStatTask("5").execute();
		// The test polls until the stub has a behaviors array rather than checking right after
		// execute.
		LoggedIn.until(() -> StubServer.get().data.has("behaviors"));
		JsonArray recorded = StubServer.get().data.getAsJsonArray("behaviors");
		// 10001 is the id the stub gives the logged-in test user.
		assertEquals("10001", recorded.get(0).getAsJsonObject().get("userId").getAsString());
		assertEquals("5", recorded.get(0).getAsJsonObject().get("behaviorId").getAsString());
	}

	@Test
	public void serverTimeIsStoredWhenClocksAgree() throws Exception {
		LoggedIn.as("zhangsan");
		ServerTimeThread thread = new ServerTimeThread();
		// run is called directly, so the check finishes on this thread before the preference is
		// read.
		thread.run();
		String stored = SharedPrefUtils.getString(RuntimeEnvironment.getApplication(), "serverTime", "");
		// Only the stored time's length is checked, since its value depends on the clock.
		assertEquals(19, stored.length());
	}
}
