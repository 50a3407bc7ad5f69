/*
 * Tests behaviour that MoblieTokenAboutActivity gets from InitActivity by building the activity
 * directly, after LoggedIn.as has signed a user in. Each test first sets up the static home-click
 * fields, the update preferences or the server's version data, then opens the screen and checks
 * the resulting toast, dialog or started activity. The Constant and AppAplication statics, the
 * default time zone and the location properties persist across tests, so reset() puts them back.
 */
package cn.com.pelveno.fang_com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.com.pelveno.fang_com.login.activity.StartPageActivity;
import cn.com.pelveno.fang_com.mobile_token.activity.MoblieTokenAboutActivity;
import cn.com.pelveno.fang_com.utils.ActivityListUtil;
import cn.com.pelveno.fang_com.utils.Constant;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * On a screen built on InitActivity (the mobile token's "about" page): re-lock after five
 * minutes away, the forced update, the quick clock-in, the page itself and the screen registry.
 */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void reset() {
		Constant.isClickedHome = false;
		Constant.isClickedHomeTime = 0;
		Constant.isClickedHomeTimeAfter = 0;
		AppAplication.isGoMainActivity = false;
		TimeZone.setDefault(zone);
		System.clearProperty("stub.location.latitude");
		System.clearProperty("stub.location.longitude");
	}

	private static MoblieTokenAboutActivity open() {
		return Robolectric.buildActivity(MoblieTokenAboutActivity.class).setup().get();
	}

	@Test
	public void aboutPageShowsAndGoesBack() throws Exception {
		LoggedIn.as("zhangsan");
		MoblieTokenAboutActivity about = open();
		assertEquals("关于", ((TextView) about.findViewById(R.id.name_title_main_textView)).getText().toString());
		// The screen registers itself when it is created and is removed again when the back key
		// finishes it.
		assertTrue(ActivityListUtil.activityList.contains(about));
		about.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(about.isFinishing());
		assertFalse(ActivityListUtil.activityList.contains(about));
	}

	@Test
	public void fiveMinutesAwayRestartsFromTheStartPage() throws Exception {
		LoggedIn.as("zhangsan");
		Constant.isClickedHome = true;
		// One second past the background wait, so the time away is over the limit. Opening the
		// screen then starts StartPageActivity and finishes the screen.
		Constant.isClickedHomeTime = System.currentTimeMillis() - Constant.WAITTIMEBACKGROUND - 1000;
		MoblieTokenAboutActivity about = open();
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(StartPageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(about.isFinishing());
	}

	@Test
	public void screenForcesNewerVersion() throws Exception {
		StubServer server = LoggedIn.as("zhangsan") == null ? null : StubServer.get();
		// The newer version is set on the server before the screen opens, so the screen's own
		// check finds it.
		synchronized (server.data) {
			server.data.getAsJsonObject("versions").addProperty("newest", "9.9");
			server.data.getAsJsonObject("versions").addProperty("versionMsg", "请升级到9.9");
		}
		// "0" is the value the start page leaves after its check, so the screen asks the server
		// itself rather than relying on saved update details.
		RuntimeEnvironment.getApplication().getSharedPreferences("is_waittoupdate", 0).edit().putString("is_waittoupdate", "0").commit();
		MoblieTokenAboutActivity screen = open();
		LoggedIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("请升级到9.9", ((TextView) dialog.findViewById(R.id.common_dialog_message)).getText().toString());
		// With the cancel button hidden, the dialog cannot be dismissed; the update is forced.
		assertEquals(android.view.View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
		// 立即更新: the download address goes to a browser (none here) and the app closes
		dialog.findViewById(R.id.confirm).performClick();
		// Runs the work the click posted, so the toast and the finish have both happened before
		// the assertions.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("没有可以打开的浏览器", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void waitingUpdateIsOfferedWithinALongDelay() throws Exception {
		LoggedIn.as("zhangsan");
		AppAplication.isGoMainActivity = true;
		// Flag "1" with saved update details. The dialog is read right after open() with no wait,
		// so it is built from these saved values alone, with no server round trip.
		RuntimeEnvironment.getApplication().getSharedPreferences("is_waittoupdate", 0).edit().putString("is_waittoupdate", "1")
				.putBoolean("hasNewVersion", true).putString("mUpdateMsg", "请升级到9.9").putString("delaytime", "30")
				.putString("publishTime", "2026-12-16 09:00:00").putString("currentTime", "2026-12-17 09:00:00").commit();
		open();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("请升级到9.9", ((TextView) dialog.findViewById(R.id.common_dialog_message)).getText().toString());
	}

	@Test
	public void quickClockInBetweenEightAndNine() throws Exception {
		LoggedIn.as("zhangsan");
		LoggedIn.atTheOfficeAtHalfPastEight();
		AppAplication.isGoMainActivity = true;
		Constant.isClickedHome = true;
		// The home click has just happened, well inside the background wait, so the screen stays
		// open. With the office time and location set, it posts the quick clock-in instead.
		Constant.isClickedHomeTime = System.currentTimeMillis();
		open();
		LoggedIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("极速打卡成功", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.get().log.toString().contains("method=appClockIn"));
	}
}
