/*
 * Checks that leaving the device-check screen logs the user out. fromLogin starts StubServer, logs
 * in from a new device through LoginActivity, builds the EquipmentCheckActivity that the login
 * starts, and waits until the server has stored a verify code on the user record. The test then
 * presses back and checks that LoginActivity is started with an isBack extra, the stored user id
 * is cleared, and the screen finishes.
 */
package cn.com.pelveno.fang_com.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** Abandoning the device check that a login from a new device leads to (the device check itself: FromStartTest). */
@RunWith(RobolectricTestRunner.class)
public class EquipmentCheckActivityTest {

	/**
	 * The server's first user record, kept so that the wait in fromLogin can see when a verify
	 * code has been written to it.
	 */
	private JsonObject user;

	/** Logs in from a new device; returns the device-check screen that the login opens. */
	private EquipmentCheckActivity fromLogin() throws Exception {
		// Starts the server before the login screen, so the login request has somewhere to go.
		StubServer server = StubServer.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_PSword)).setText("123456");
		Thread.sleep(500); // a tap within 500 ms of the last one counts as a double tap
		login.findViewById(R.id.login_button).performClick();
		final Intent[] next = new Intent[1];
		// A one-element array lets the lambda store the started intent that the test uses next.
		LoggedIn.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		EquipmentCheckActivity check = Robolectric.buildActivity(EquipmentCheckActivity.class, next[0]).setup().get();
		// The record is read while holding the data lock, since the server thread writes to the
		// same object.
		synchronized (server.data) {
			user = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
		}
		// The check screen asks for a verify code on start, and the server records the code on the
		// user. Checking under the lock avoids reading the record mid-write.
		LoggedIn.until(() -> {
			synchronized (server.data) {
				return user.has("verifyCode");
			}
		});
		// The server's log must show a code being sent for this user.
		assertTrue(server.log.toString().contains("verify code for zhangsan (13800005678)"));
		return check;
	}

	@Test
	public void backLogsOut() throws Exception {
		EquipmentCheckActivity check = fromLogin();
		check.findViewById(R.id.title_left_imageButton).performClick();
		Intent next = shadowOf(check).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("isBack", next.getStringExtra("isBack"));
		// Going back removes useId from user_data, which is what logging out means here.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE).contains("useId"));
		assertTrue(check.isFinishing());
	}
}
