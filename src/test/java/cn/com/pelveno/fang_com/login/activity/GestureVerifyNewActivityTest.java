/*
 * Drives the gesture unlock screen under Robolectric and checks what one drawing on its lock view
 * leads to. open builds the screen with the extras a signed-in start passes, plus an optional
 * targetWindow intent, and each test then draws cells on the view returned by lock through
 * LoggedIn.draw. A wrong drawing must leave a countdown tip and start nothing. Drawing
 * LoggedIn.GESTURE must start the target screen. Started intents are read back with
 * getNextStartedActivity, which hands them out oldest first, so the order of those calls also
 * checks the order the screen started them in.
 */
package cn.com.pelveno.fang_com.login.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.mobile_token.activity.MoblieTokenAboutActivity;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView.Cell;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A wrong gesture counts down; after unlocking, a pushed target opens (unlocking by gesture or password and changing the gesture, from the start: FromStartTest). */
@RunWith(RobolectricTestRunner.class)
public class GestureVerifyNewActivityTest {

	/** Opens the screen the way StartPageActivity does for a signed-in user. */
	private static GestureVerifyNewActivity open(String flag, Intent target) throws Exception {
		// This runs before the intent is built and the activity created, so whatever LoggedIn.as
		// sets up is already in place when the screen's onCreate runs.
		LoggedIn.as("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureVerifyNewActivity.class);
		intent.putExtra("useId", "10001").putExtra("name", "张三").putExtra("type", "1").putExtra("token", "tk10001")
				.putExtra("username", "zhangsan").putExtra("flag", flag);
		// With a null target the intent carries no targetWindow extra at all, which is how the
		// plain unlock case is opened.
		if (target != null) {
			intent.putExtra("targetWindow", target);
		}
		// setup() takes the activity through create, start, resume and visible, so the lock view
		// is laid out and can take touches as soon as open returns.
		return Robolectric.buildActivity(GestureVerifyNewActivity.class, intent).setup().get();
	}

	private static LockPatternView lock(Activity a) {
		return (LockPatternView) a.findViewById(R.id.gesturepwd_unlock_lockview);
	}

	@Test
	public void wrongGestureCountsDown() throws Exception {
		GestureVerifyNewActivity a = open("gestureVerify", null);
		// Four cells is enough to pass any minimum-length check, so this drawing can only be
		// refused because the cells differ from the stored gesture.
		LoggedIn.draw(lock(a), Arrays.asList(Cell.of(2, 0), Cell.of(2, 1), Cell.of(2, 2), Cell.of(1, 2)));
		assertEquals("密码错误，还可输入4次", ((TextView) a.findViewById(R.id.text_tip)).getText().toString());
		// A wrong drawing must not let the user through, so nothing may have been started.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void pushedTargetOpensAfterUnlock() throws Exception {
		Intent target = new Intent(RuntimeEnvironment.getApplication(), MoblieTokenAboutActivity.class);
		GestureVerifyNewActivity a = open("message", target);
		LoggedIn.draw(lock(a), LoggedIn.GESTURE);
		// The first intent popped is the earliest one started, so the pushed target must open
		// before the main screen.
		Intent opened = shadowOf(a).getNextStartedActivity();
		Intent main = shadowOf(a).getNextStartedActivity();
		// The second intent must be the main screen, still carrying the flag the screen was opened
		// with.
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("message", main.getStringExtra("flag"));
		assertEquals(MoblieTokenAboutActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void scheduledTargetOpensAfterUnlock() throws Exception {
		// Here the target is the main screen itself, so a single started intent, with its flag
		// kept, is all that is checked.
		Intent target = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flag", "scheduleMainActivity");
		GestureVerifyNewActivity a = open("scheduleMainActivity", target);
		LoggedIn.draw(lock(a), LoggedIn.GESTURE);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("scheduleMainActivity", opened.getStringExtra("flag"));
	}
}
