package cn.com.pelveno.fang_com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.Utils;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternUtils;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView.Cell;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/**
 * Shared test helper: starts the stand-in server (fresh state) and puts a data.json user into the state
 * that a finished login leaves: the user_data preferences as LoginActivity saves them, first_data, the
 * Constant session fields, this device bound on the server, and a saved gesture (GESTURE).
 */
public final class LoggedIn {

	/** The gesture that as() saves: the top row, then down the right column one step. */
	public static final List<Cell> GESTURE = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2));

	private static final String[] PROFILE = { "certificatenum", "loginId", "name", "information", "imgUrl", "job", "email",
			"mobile", "type", "city", "companyId", "departmentId", "isLimitCode", "isLimitMsg", "positionSwitch",
			"fastCoordSwitch", "token", "departmentName", "subCompanyName", "cyctype", "showLevel", "status", "loginType",
			"showAskLeavingFlag", "iscall" };

	private LoggedIn() {
	}

	/** Starts the stand-in and signs in the data.json user with this loginId; returns the server's user. */
	public static JsonObject as(String loginId) throws Exception {
		StubServer server = StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		String deviceId = Utils.getDeviceId(context);
		JsonObject user = null;
		synchronized (server.data) {
			for (JsonElement e : server.data.getAsJsonArray("users")) {
				if (loginId.equals(e.getAsJsonObject().get("loginId").getAsString())) {
					user = e.getAsJsonObject();
				}
			}
			user.getAsJsonArray("devices").add(deviceId);
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit();
		for (String key : PROFILE) {
			editor.putString(key, user.has(key) ? user.get(key).getAsString() : "");
		}
		String pctoken = user.get("pctoken").getAsString();
		editor.putString("useId", user.get("id").getAsString()).putString("username", loginId)
				.putString("pctoken", "oa_token=" + pctoken).putString("oa_token", pctoken).putString("deviceId", deviceId).commit();
		context.getSharedPreferences("first_data", Context.MODE_PRIVATE).edit().putString("is_first_start", "1").commit();
		new LockPatternUtils(context).saveLockPattern(GESTURE);
		Constant.USER_ID = user.get("id").getAsString();
		Constant.ACCESSTOKEN = user.get("token").getAsString();
		Constant.USERNAME = loginId;
		Constant.DEVICEID = deviceId;
		return user;
	}

	/** The phone's clock reads 08:30, in the quick clock-in hour, and its location is the office's attendance point. */
	public static void atTheOfficeAtHalfPastEight() {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
		TimeZone.setDefault(new SimpleTimeZone((8 * 60 + 30 - minutes) * 60000, "at0830"));
		System.setProperty("stub.location.latitude", "39.916527");
		System.setProperty("stub.location.longitude", "116.397128");
	}

	/** Runs the main looper (and waits for the app's own threads) until the condition holds, at most 15 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(30);
		}
	}

	/**
	 * For tests that open the main screen: its address book asks the chat server for the friends from a
	 * thread of its own 2 s after it opens; this waits that out, so that the request doesn't reach the
	 * chat connection of the next test.
	 */
	public static void settle() throws InterruptedException {
		Thread.sleep(2500);
	}

	/** Draws a pattern on a laid-out LockPatternView with the finger, as a user does. */
	public static void draw(LockPatternView view, List<Cell> pattern) {
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < pattern.size(); i++) {
			float x = view.getPaddingLeft() + cell * (pattern.get(i).getColumn() + 0.5f);
			float y = view.getPaddingTop() + cell * (pattern.get(i).getRow() + 0.5f);
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == pattern.size() - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}
}
