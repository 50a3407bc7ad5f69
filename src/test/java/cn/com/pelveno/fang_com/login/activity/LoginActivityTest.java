/*
 * Signs in through LoginActivity against StubServer and checks which screen the server's answer
 * leads to. login builds the screen, fills the account and password fields, taps the button and
 * waits for the first activity it starts, which each test then checks together with its extras and
 * the SharedPreferences the sign-in left behind. StubServer.start runs before each sign-in. One
 * test first adds this device's id to every user on the server, which turns the device check into
 * the gesture setup. A refused password starts no screen, so that test waits for the toast
 * instead.
 */
package cn.com.pelveno.fang_com.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Account and password lead to the device check or the gesture, or are refused (the one-time password: FromStartTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static Intent login(String account, String password) throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_account)).setText(account);
		((EditText) activity.findViewById(R.id.login_PSword)).setText(password);
		Thread.sleep(500); // a tap within 500 ms of the last one counts as a double tap
		activity.findViewById(R.id.login_button).performClick();
		// A lambda may only capture effectively final locals, so a one-element array carries the
		// popped intent out of it.
		final Intent[] next = new Intent[1];
		// The assignment inside the condition pops the intent and tests it in one step, so the
		// loop ends holding the first started screen.
		LoggedIn.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void newDeviceGoesToDeviceCheck() throws Exception {
		StubServer.start();
		Intent next = login("zhangsan", "123456");
		assertEquals(EquipmentCheckActivity.class.getName(), next.getComponent().getClassName());
		// The device check must receive the binding code and mobile number from the server's
		// answer.
		assertEquals("7", next.getStringExtra("bindingCode"));
		assertEquals("13800005678", next.getStringExtra("mobile"));
		// The user id is written to user_data even though the sign-in is not finished yet.
		assertEquals("10001", RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("useId", ""));
	}

	@Test
	public void boundDeviceGoesToSetGesture() throws Exception {
		StubServer server = StubServer.start();
		// The users array is changed under the lock on server.data, the same lock the other tests
		// take whenever they edit the server's data.
		synchronized (server.data) {
			for (JsonElement u : server.data.getAsJsonArray("users")) {
				// Each user gets this device's id, so whichever user signs in counts as bound to
				// the device.
				u.getAsJsonObject().getAsJsonArray("devices").add(Utils.getDeviceId(RuntimeEnvironment.getApplication()));
			}
		}
		Intent next = login("zhangsan", "123456");
		assertEquals(SetGesturesPasswordNewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("setGesture", next.getStringExtra("flag"));
		// This run must also be recorded in first_data with is_first_start set to "1".
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("first_data", 0).getString("is_first_start", ""));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		StubServer.start();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_account)).setText("zhangsan");
		((EditText) activity.findViewById(R.id.login_PSword)).setText("654321");
		Thread.sleep(500); // a tap within 500 ms of the last one counts as a double tap
		activity.findViewById(R.id.login_button).performClick();
		// a toast of an earlier test's background thread may come in between: look for this one
		LoggedIn.until(() -> ShadowToast.showedToast("用户名或密码错误"));
		assertTrue(ShadowToast.showedToast("用户名或密码错误"));
	}
}
