/*
 * Drives the app through whole user journeys in Robolectric, one screen at a time. launch()
 * resolves the launcher activity and builds it. next() idles the main looper until the app starts
 * another activity, checks its class, pauses the current screen, reports the new one as the top
 * task to the ActivityManager shadow and builds it from the app's own intent. The static front
 * field carries the current screen between these calls, so next() has to follow launch() or an
 * earlier next(). Server data is read under a lock on server.data because the app's background
 * threads change that same object.
 */
package cn.com.pelveno.fang_com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelveno.fang_com.beta_content.fragment.CommonEmployeesIndexFragment;
import cn.com.pelveno.fang_com.beta_content.fragment.MobileTokenFragment;
import cn.com.pelveno.fang_com.beta_content.fragment.PersonalCenterFragment;
import cn.com.pelveno.fang_com.login.activity.EquipmentCheckActivity;
import cn.com.pelveno.fang_com.login.activity.GestureVerifyNewActivity;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.login.activity.SetGesturesPasswordNewActivity;
import cn.com.pelveno.fang_com.login.activity.StartPageActivity;
import cn.com.pelveno.fang_com.mobile_token.activity.MoblieTokenAboutActivity;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternUtils;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView.Cell;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvivo.zxchat.fragment.ChatMessAndListFragment;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ChatServer;
import stub.server.StubServer;

/**
 * From the launcher, as a user goes, each screen opened from the intent the app sends: the start's version
 * check, profile refresh and routing, log in from a new device with the one-time password, the device check,
 * setting the gesture, the main screen's tabs, logout; later starts: unlock by password or gesture, quick
 * clock-in on the main screen, re-lock after five minutes away, changing the gesture from the settings, a
 * must-read notice arriving over a screen opened from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FromStartTest {

	/**
	 * The replacement gesture has five cells: down the left column, then right along the bottom
	 * row. It differs from LoggedIn.GESTURE, so a changed gesture can be told apart from the saved
	 * one.
	 */
	private static final List<Cell> NEW = Arrays.asList(Cell.of(0, 0), Cell.of(1, 0), Cell.of(2, 0), Cell.of(2, 1), Cell.of(2, 2));
	/**
	 * Captured when the test instance is created, so that reset() can restore the default zone
	 * after atTheOfficeAtHalfPastEight() replaces it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/**
	 * Set only by the must-read notice test, which builds the chat service by hand; reset()
	 * destroys it when it is present.
	 */
	private ServiceController<ZXChat_ChatService> chat;
	/** The screen in front: it pauses when the next one opens over it. */
	private static ActivityController<?> front;

	@After
	public void reset() throws Exception {
		// Waits out the main screen's delayed friends request before anything is torn down, so
		// that the request cannot reach the chat connection of the next test.
		LoggedIn.settle();
		if (chat != null) {
			chat.destroy();
		}
		// These statics and the default time zone are process-wide, so each one goes back to its
		// starting value before the next test runs.
		AppAplication.isGoMainActivity = false;
		TimeZone.setDefault(zone);
		Constant.isClickedHome = false;
		Constant.isClickedHomeTime = Constant.isClickedHomeTimeAfter = 0;
		System.clearProperty("stub.location.latitude");
		System.clearProperty("stub.location.longitude");
	}

	/** Starts the manifest's launcher activity as the system does. */
	private static void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The resolved name only fills in the intent's component; the activity that is actually
		// built is StartPageActivity in every case.
		intent.setClassName(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		front = Robolectric.buildActivity(StartPageActivity.class, intent).setup();
	}

	/** Waits for the screen that the app opens next and brings it up from the app's intent. */
	private static <T extends Activity> ActivityController<T> next(Class<T> expected) throws Exception {
		// A one-element array lets the lambda store the intent it found, because a lambda cannot
		// assign to a local variable.
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the application shadow's queue. Between
		// polls, until() idles the main looper so that posted starts can happen, and it fails
		// after 15 s.
		LoggedIn.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		// The old screen pauses before the new one is created, which is the order the system uses.
		front.pause();
		// the system's task list names the screen in front
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Code that asks the ActivityManager for its top activity now sees the new screen.
		task.topActivity = started[0].getComponent();
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// setup() takes the screen through create, start, resume and visible, so its views are
		// already laid out for clicks and drawing.
		ActivityController<T> screen = Robolectric.buildActivity(expected, started[0]).setup();
		front = screen;
		return screen;
	}

	private static void draw(Activity a, int id, List<Cell> pattern) {
		// The view has to be laid out already, because the touch points are computed from its
		// width, height and padding.
		LoggedIn.draw((LockPatternView) a.findViewById(id), pattern);
	}

	/**
	 * Returns the first visible fragment, or null while none is visible. The waits below poll this
	 * until the expected tab fragment appears.
	 */
	private static Fragment shown(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void newDeviceLogsInSetsGestureReachesTabsAndLogsOut() throws Exception {
		// The server is started directly rather than through LoggedIn.as, so no user is signed in
		// and the start routes to the login screen.
		StubServer server = StubServer.start();
		launch();
		LoginActivity login = next(LoginActivity.class).get();
		// The start page's version check reached the server and left the waiting-update flag at
		// "0".
		assertTrue(server.log.toString().contains("method=checkUpdateDes"));
		assertEquals("0", RuntimeEnvironment.getApplication().getSharedPreferences("is_waittoupdate", 0).getString("is_waittoupdate", ""));
		((EditText) login.findViewById(R.id.login_account)).setText("zhaoliu");
		((EditText) login.findViewById(R.id.login_PSword)).setText("123456");
		Thread.sleep(500); // a tap within 500 ms of the last one counts as a double tap
		login.findViewById(R.id.login_button).performClick();
		EquipmentCheckActivity check = next(EquipmentCheckActivity.class).get();
		assertTrue(server.log.toString().contains("method=verifyDynamicpwdWithTempToken"));
		// The token is already saved here, before the device has been verified.
		assertEquals("tk10004", RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("token", ""));
		JsonObject user = user(server, "zhaoliu");
		// The server puts the verification code on the user object only after the check screen
		// asks for it, so the test waits for that field before typing it.
		LoggedIn.until(() -> {
			synchronized (server.data) {
				return user.has("verifyCode");
			}
		});
		synchronized (server.data) {
			((EditText) check.findViewById(R.id.mail_verification_code)).setText(user.get("verifyCode").getAsString());
		}
		check.findViewById(R.id.verification_code_button).performClick();
		SetGesturesPasswordNewActivity set = next(SetGesturesPasswordNewActivity.class).get();
		// The first drawing records the gesture; the second, identical one confirms it, and only
		// after that does the main screen open.
		draw(set, R.id.gesturepwd_create_lockview, NEW);
		draw(set, R.id.gesturepwd_create_lockview, NEW);
		MainActivity main = next(MainActivity.class).get();
		assertTrue(new LockPatternUtils(RuntimeEnvironment.getApplication()).checkPattern(NEW));
		synchronized (server.data) {
			// Verifying the code bound this device, and it is the only device on the user.
			assertEquals(1, user.getAsJsonArray("devices").size());
		}
		// The main screen opens on the messages tab. Each tab click is followed by a wait because
		// the fragment switch runs on the looper.
		LoggedIn.until(() -> shown(main) instanceof ChatMessAndListFragment);
		main.findViewById(R.id.tab_work).performClick();
		LoggedIn.until(() -> shown(main) instanceof CommonEmployeesIndexFragment);
		main.findViewById(R.id.tab_token).performClick();
		LoggedIn.until(() -> shown(main) instanceof MobileTokenFragment);
		main.findViewById(R.id.tab_mine).performClick();
		LoggedIn.until(() -> shown(main) instanceof PersonalCenterFragment);
		main.findViewById(R.id.logging_out_button).performClick();
		// The logout confirmation is the most recent dialog. Confirming it returns to login with
		// the access token emptied and the user id removed from user_data.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		next(LoginActivity.class);
		assertEquals("", Constant.ACCESSTOKEN);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE).contains("useId"));
	}

	@Test
	public void passwordUnlocksQuickClockInReLockAfterFiveMinutesThenGesture() throws Exception {
		// This user is already signed in and has a saved gesture, so the launch goes to the
		// gesture lock screen instead of login.
		LoggedIn.as("zhangsan");
		LoggedIn.atTheOfficeAtHalfPastEight();
		launch();
		GestureVerifyNewActivity lock = next(GestureVerifyNewActivity.class).get();
		// The password route opens a dialog whose edit box takes the account password.
		lock.findViewById(R.id.text_other_account).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.custom_dialog_edit)).setText("123456");
		dialog.findViewById(R.id.custom_dialog_positive).performClick();
		ActivityController<MainActivity> main = next(MainActivity.class);
		// The quick clock-in runs when the main screen opens, because the clock and location place
		// the phone at the office inside the clock-in hour. The server then records a punch for
		// this user's id, 10001.
		LoggedIn.until(() -> "极速打卡成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (StubServer.get().data) {
			assertTrue(StubServer.get().data.getAsJsonArray("punches").toString().contains("10001"));
		}
		// Home: the app goes to the background; five minutes pass; the user comes back
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// One process object is reused: it reports the app as cached while the main screen stops,
		// and is switched to foreground before the screen resumes.
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(background));
		main.pause().stop();
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// Moves the recorded home-click time back by the whole background wait, so that much time
		// counts as passed without sleeping.
		Constant.isClickedHomeTime -= Constant.WAITTIMEBACKGROUND;
		main.resume();
		// Returning after that long finishes the main screen and restarts from the start page,
		// which routes to the gesture lock again.
		assertTrue(main.get().isFinishing());
		next(StartPageActivity.class);
		lock = next(GestureVerifyNewActivity.class).get();
		draw(lock, R.id.gesturepwd_unlock_lockview, LoggedIn.GESTURE);
		next(MainActivity.class);
	}

	@Test
	public void gestureChangedFromSettings() throws Exception {
		// The job is changed on the server only, so the value in user_data can come only from the
		// start's profile refresh.
		JsonObject user = LoggedIn.as("zhangsan");
		synchronized (StubServer.get().data) {
			user.addProperty("job", "客服主管");
		}
		launch();
		draw(next(GestureVerifyNewActivity.class).get(), R.id.gesturepwd_unlock_lockview, LoggedIn.GESTURE);
		// the start refreshed the profile
		assertEquals("客服主管", RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("job", ""));
		MainActivity main = next(MainActivity.class).get();
		// The main screen receives the signed-in user's id in its intent.
		assertEquals("10001", main.getIntent().getStringExtra("useId"));
		main.findViewById(R.id.tab_mine).performClick();
		// The settings row belongs to the mine tab's fragment and exists only once that fragment
		// is attached.
		LoggedIn.until(() -> main.findViewById(R.id.alert_setting_layout) != null);
		main.findViewById(R.id.alert_setting_layout).performClick();
		next(cn.com.pelveno.fang_com.personal_center.activity.MySettingActivity.class).get().findViewById(R.id.rl_gesture_layout).performClick();
		next(cn.com.pelveno.fang_com.personal_center.activity.GesturePasswordActivity.class).get()
				.findViewById(R.id.modify_gesture_password_layout).performClick();
		// Changing the gesture first asks for the current one.
		draw(next(GestureVerifyNewActivity.class).get(), R.id.gesturepwd_unlock_lockview, LoggedIn.GESTURE);
		SetGesturesPasswordNewActivity set = next(SetGesturesPasswordNewActivity.class).get();
		// The "modify" flag marks this as a change of an existing gesture. After the new gesture
		// is confirmed, it matches, the old one no longer does, and the screen finishes.
		assertEquals("modify", set.getIntent().getStringExtra("flag"));
		draw(set, R.id.gesturepwd_create_lockview, NEW);
		draw(set, R.id.gesturepwd_create_lockview, NEW);
		assertTrue(new LockPatternUtils(RuntimeEnvironment.getApplication()).checkPattern(NEW));
		assertFalse(new LockPatternUtils(RuntimeEnvironment.getApplication()).checkPattern(LoggedIn.GESTURE));
		assertTrue(set.isFinishing());
	}

	@Test
	public void mustReadNoticeArrivesOverAScreenOfTheMainScreen() throws Exception {
		// a new process: no screen of an earlier test observes the chat messages
		com.solvivo.zxchat.ChatCoreTestSupport.login("zhangsan");
		launch();
		draw(next(GestureVerifyNewActivity.class).get(), R.id.gesturepwd_unlock_lockview, LoggedIn.GESTURE);
		MainActivity main = next(MainActivity.class).get();
		// the chat connection that the main screen starts comes up after its address book asked for the
		// friends (which would put them into the chat database that all tests share)
		LoggedIn.settle();
		// Cleared so that the wait below sees the connection this test's service makes, not a flag
		// left over from an earlier test.
		ZXChat_ChatService.isConnect = false;
		// Robolectric does not run started services on its own, so the service the main screen
		// asked for is built and created from that start intent.
		chat = Robolectric.buildService(ZXChat_ChatService.class, shadowOf(main).getNextStartedService()).create();
		main.findViewById(R.id.tab_token).performClick();
		LoggedIn.until(() -> main.findViewById(R.id.ll_mobile_token_about) != null);
		main.findViewById(R.id.ll_mobile_token_about).performClick();
		MoblieTokenAboutActivity about = next(MoblieTokenAboutActivity.class).get();
		// The notice is pushed only once the chat connection is up, so the server has a connection
		// to deliver it to.
		LoggedIn.until(() -> ZXChat_ChatService.isConnect);
		// forceread is "true", so the screen in front shows the notice as a dialog with housetitle
		// as its title and the UserTitle from msgContent as the sender.
		ChatServer.push("oa:zhangsan", "{\"command\":\"notice\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"projinfo\":\"50001\","
				+ "\"message\":\"十二月排班表已发布，请查看并确认\",\"purpose\":\"tongzhi\",\"msgContent\":\"{\\\"UserTitle\\\":\\\"李四\\\",\\\"LogoUrl\\\":\\\"\\\"}\","
				+ "\"housetitle\":\"十二月排班\",\"forceread\":\"true\",\"messageid\":\"9801\",\"messagekey\":\"k9801\","
				+ "\"messagetime\":\"2026-12-16 09:00:00\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		LoggedIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("十二月排班", ((TextView) notice.findViewById(R.id.tv_notice_detail_title)).getText().toString());
		assertEquals("李四", ((TextView) notice.findViewById(R.id.tv_notice_detail_name)).getText().toString());
		notice.findViewById(R.id.close).performClick();
		assertFalse(notice.isShowing());
		// Closing the dialog marked the notice read in the local database, so no unread must-read
		// notice is left.
		assertTrue(new ImDbManager(about).getAllNotReadForceReadImNotifyInfoBySenderId("", "1").isEmpty());
		// Closing also reports the reading to the chat server, which adds this user to the first
		// notice's read list.
		LoggedIn.until(() -> {
			synchronized (StubServer.get().data) {
				return StubServer.get().data.getAsJsonObject("chat").getAsJsonArray("notices").get(0).getAsJsonObject()
						.getAsJsonArray("read").toString().contains("oa:zhangsan");
			}
		});
		// The notice dialog appeared over the about screen and leaves that screen open.
		assertFalse(about.isFinishing());
	}

	/**
	 * Searches the users in order under the server lock and returns the matching shared JsonObject
	 * itself, or null when none matches. Later reads of that object need the lock too.
	 */
	private static JsonObject user(StubServer server, String loginId) {
		synchronized (server.data) {
			for (JsonElement e : server.data.getAsJsonArray("users")) {
				if (loginId.equals(e.getAsJsonObject().get("loginId").getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}
}
