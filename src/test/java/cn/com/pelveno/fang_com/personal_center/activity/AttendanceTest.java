/*
 * Exercises the attendance screens end to end against StubServer, under Robolectric. The static
 * helpers script what a user does: tap waits out the double-tap guard, at fakes a GPS position,
 * pull drags a list up or down, network switches the connection, and next and open follow the
 * screen an activity starts. The tests read the server's punches, users and matters after each
 * flow to confirm what the app sent. Results between screens built separately are handed over by
 * hand with receiveResult, so the flows that pick a point rely on that call.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Attendance: clocking in, binding and changing the point, records and make-up clock-ins, nearby points, and the quick punch's entry. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	/** Waits for the screen that an activity opens next and returns its intent. */
	static Intent next(final Activity activity) throws Exception {
		// The intent is only peeked while waiting so it stays queued, and the line below then
		// takes it off.
		LoggedIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// This removes the intent, so a second next call waits for a later start.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the next screen as the system would and checks its class. */
	static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
		Intent intent = next(from);
		// A wrong class fails here, before the activity is built.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The intent the first screen started is passed on, so the new screen sees its extras just
		// as the system would deliver them.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A tap, a moment after the last one (the screens ignore double taps within 0.5 s). */
	static void tap(View view) throws Exception {
		// 600 ms is more than the 500 ms double-tap window, so each tap counts even when it comes
		// right after the previous one.
		Thread.sleep(600);
		view.performClick();
	}

	/** The user is at this place: location permission held, GPS on, the location stand-in reports it. */
	static void at(double latitude, double longitude) {
		// Without the permission and an enabled provider the screens would not ask for a position
		// at all.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The position reaches the app only through these two system properties.
		System.setProperty("stub.location.latitude", String.valueOf(latitude));
		System.setProperty("stub.location.longitude", String.valueOf(longitude));
	}

	/** The finger drags a view from its bottom to its top (up) or back and lets go. */
	static void pull(View view, boolean up) {
		// The drag runs from 5 px above the bottom edge to 5 px below the top edge, or the other
		// way for down; on a 400 px view, up goes from 395 to 5.
		float from = up ? view.getHeight() - 5 : 5, to = up ? 5 : view.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		// Every event shares one timestamp, so the gesture has no duration and is judged on
		// distance alone.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// A midpoint move comes before the final one, so the drag arrives in two steps rather than
		// as one jump.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** Sets the phone on or off line; returns the network it had. */
	static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The old network is returned so the caller can restore it, usually inside the causeGone
		// step of pullUpThenReload.
		NetworkInfo had = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return had;
	}

	/** A screen's first load failed (this toast): the user pulls up, then, the cause gone, pulls down to load again. */
	static void pullUpThenReload(Activity screen, int pullViewId, String toast, Runnable causeGone) throws Exception {
		// The pulls only make sense once the first load has failed, and the toast is the sign that
		// it did.
		LoggedIn.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		View pullView = screen.findViewById(pullViewId);
		pull(pullView, true);
		// The cause is removed between the two pulls, so only the pull down can load successfully.
		causeGone.run();
		pull(pullView, false);
	}

	static String day(int offset) {
		// The multiplier is a long, so offset * 86400000L is done in long arithmetic; 30 days
		// gives 2,592,000,000 ms, which would overflow an int. Dates use the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/** The user's punch record of a day on the stand-in, or null. */
	static JsonObject punch(String userId, String date) {
		// The search runs under the lock on the server's data, and the first record with a
		// matching userId and forDate is returned.
		synchronized (StubServer.get().data) {
			for (JsonElement e : StubServer.get().data.getAsJsonArray("punches")) {
				JsonObject p = e.getAsJsonObject();
				if (userId.equals(p.get("userId").getAsString()) && date.equals(p.get("forDate").getAsString())) {
					return p;
				}
			}
		}
		return null;
	}

	static PopupWindow popup() throws Exception {
		// The popup is opened on a later step of the main loop, so the test waits until one
		// exists.
		LoggedIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void phoneSignOpensClockScreenForBoundUser() throws Exception {
		LoggedIn.as("zhangsan");
		MyAttendanceActivity activity = Robolectric.buildActivity(MyAttendanceActivity.class).setup().get();
		tap(activity.findViewById(R.id.phone_sign_zone));
		// A user with a bound point is taken to the clock screen.
		assertEquals(MyOfficeSignActivity.class.getName(), next(activity).getComponent().getClassName());
		tap(activity.findViewById(R.id.phone_sign_zone_record));
		// The record zone leads to the list of records.
		assertEquals(AttendanceRecordActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void phoneSignOpensBindingForUserWithoutPoint() throws Exception {
		LoggedIn.as("zhaoliu");
		MyAttendanceActivity activity = Robolectric.buildActivity(MyAttendanceActivity.class).setup().get();
		tap(activity.findViewById(R.id.phone_sign_zone));
		// A user with no point is taken to binding instead of the clock screen.
		assertEquals(BindAttendancePointActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void clockInAtThePointIsStored() throws Exception {
		LoggedIn.as("zhangsan");
		// These coordinates are the position this test treats as being at the bound point.
		at(39.9166, 116.3972);
		MyOfficeSignActivity activity = Robolectric.buildActivity(MyOfficeSignActivity.class).setup().get();
		final View clock = activity.findViewById(R.id.ll_clock_time);
		// The clock can only be tapped once the location has been checked and the view shows as
		// clickable.
		LoggedIn.until(() -> clock.isShown() && clock.isClickable());
		tap(clock);
		LoggedIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		JsonObject punch = punch("10001", day(0));
		// A clock-in writes either startTime or endTime on today's record, depending on which half
		// of the day is already filled.
		assertTrue(!punch.get("startTime").getAsString().isEmpty() || !punch.get("endTime").getAsString().isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String type = ((TextView) dialog.findViewById(R.id.tv_clock_type)).getText().toString();
		// If endTime is still empty the tap was a clock-in, so the dialog must show the clock-in
		// label; otherwise it must show the clock-out label.
		assertEquals(punch.get("endTime").getAsString().isEmpty() ? "上班" : "下班", type);
	}

	@Test
	public void farFromThePointTheClockCannotBeUsed() throws Exception {
		LoggedIn.as("zhangsan");
		// A position away from the bound point; the screen must name no valid point and keep the
		// clock disabled.
		at(31.2304, 121.4737);
		MyOfficeSignActivity activity = Robolectric.buildActivity(MyOfficeSignActivity.class).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.tv_clock_address_name);
		LoggedIn.until(() -> name.getText().length() > 0);
		assertEquals(activity.getString(R.string.unvalid_attendance_points), name.getText().toString());
		assertEquals(false, activity.findViewById(R.id.ll_clock_time).isClickable());
	}

	@Test
	public void firstVisitAsksForFastClockInAndStoresTheChoice() throws Exception {
		LoggedIn.as("zhangsan");
		// Removing the stored choice is what makes the screen ask again, as on a first visit.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0).edit().remove("fastCoordSwitch").commit();
		at(39.9166, 116.3972);
		Robolectric.buildActivity(MyOfficeSignActivity.class).setup();
		LoggedIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_open) != null);
		final JsonObject user = StubServer.get().data.getAsJsonArray("users").get(0).getAsJsonObject();
		// The first user's switch is reset to "0" on the server, so a "1" afterwards proves the
		// tap sent the choice.
		user.addProperty("fastCoordSwitch", "0");
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_open));
		LoggedIn.until(() -> "1".equals(user.get("fastCoordSwitch").getAsString()));
		// The choice must be saved locally as well as on the server.
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0).getString("fastCoordSwitch", ""));
	}

	@Test
	public void bindingTheFirstPointThroughTheSearch() throws Exception {
		LoggedIn.as("zhaoliu");
		at(39.9962, 116.4811);
		BindAttendancePointActivity bind = Robolectric.buildActivity(BindAttendancePointActivity.class).setup().get();
		tap(bind.findViewById(R.id.rl_change_attendance_point));
		AttendancePointSearchActivity search = open(bind, AttendancePointSearchActivity.class);
		final ListView list = (ListView) search.findViewById(R.id.search_attendance_point_list);
		LoggedIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// nearest first: 望京办公区
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(search.isFinishing());
		// Robolectric does not pass results between activities that were built separately, so the
		// search's result is delivered to the binding screen by hand under request code 1002.
		shadowOf(bind).receiveResult(new Intent(bind, AttendancePointSearchActivity.class), 1002, shadowOf(search).getResultIntent());
		assertEquals("望京办公区", ((TextView) bind.findViewById(R.id.tv_change_attendance_point)).getText().toString());
		tap(bind.findViewById(R.id.tv_submit));
		assertEquals(MyOfficeSignActivity.class.getName(), next(bind).getComponent().getClassName());
		// The fourth user on the server, who has no point yet, must now be bound to point 2.
		assertEquals("2", StubServer.get().data.getAsJsonArray("users").get(3).getAsJsonObject().get("coordId").getAsString());
	}

	@Test
	public void changingThePointNeedsADifferentPointAndAReason() throws Exception {
		LoggedIn.as("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendancePointChangeActivity.class)
				.putExtra("longitude", "116.3972").putExtra("latitude", "39.9166")
				.putExtra("appCoordNameOld", "北京总部大厦").putExtra("appCoordNameOldId", "1");
		AttendancePointChangeActivity change = Robolectric.buildActivity(AttendancePointChangeActivity.class, intent).setup().get();
		tap(change.findViewById(R.id.rl_change_attendance_point));
		assertEquals(AttendancePointSearchActivity.class.getName(), next(change).getComponent().getClassName());
		// Picking the same point as the current one must be refused when the form is submitted.
		shadowOf(change).receiveResult(new Intent(change, AttendancePointSearchActivity.class), 1002,
				new Intent().putExtra("appCoordName", "北京总部大厦").putExtra("appCoordId", "1"));
		tap(change.findViewById(R.id.tv_submit));
		assertEquals("变更后考勤点不能与当前一致", ShadowToast.getTextOfLatestToast());
		shadowOf(change).receiveResult(new Intent(change, AttendancePointSearchActivity.class), 1002,
				new Intent().putExtra("appCoordName", "望京办公区").putExtra("appCoordId", "2"));
		assertEquals("望京办公区", ((TextView) change.findViewById(R.id.tv_change_attendance_point)).getText().toString());
		tap(change.findViewById(R.id.tv_submit));
		// A new point without a reason is also refused.
		assertEquals("请输入更改考勤点理由", ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.et_reason)).setText("部门搬到望京");
		tap(change.findViewById(R.id.tv_submit));
		// Only once both rules pass does the screen submit and close.
		LoggedIn.until(change::isFinishing);
		JsonObject matter = lastMatter();
		assertEquals("张三的出勤点变更申请", matter.get("requestName").getAsString());
		// The request is checked through the last matter on the server, whose effect must move the
		// user to point 2.
		assertEquals("2", matter.getAsJsonObject("effect").get("coordId").getAsString());
	}

	static JsonObject lastMatter() {
		com.google.gson.JsonArray matters = StubServer.get().data.getAsJsonArray("matters");
		// The newest matter is taken as the one just submitted; an empty list throws here.
		return matters.get(matters.size() - 1).getAsJsonObject();
	}

	@Test
	public void recordsOpenTheDayAndItsMakeUpApplication() throws Exception {
		LoggedIn.as("zhangsan");
		AttendanceRecordActivity records = Robolectric.buildActivity(AttendanceRecordActivity.class).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.record_list);
		LoggedIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Row 0's view is built from the adapter and its detail area is tapped, which starts the
		// detail screen.
		tap(list.getAdapter().getView(0, null, list).findViewById(R.id.ll_record_detail));
		AttendanceRecordDetailActivity detail = open(records, AttendanceRecordDetailActivity.class);
		final TextView in = (TextView) detail.findViewById(R.id.tv_clock_in_time);
		LoggedIn.until(() -> in.getText().length() > 0);
		// The detail screen must get the record's date as fordate and show the clock-in time read
		// from the server.
		assertEquals("2026-12-15", detail.getIntent().getStringExtra("fordate"));
		assertEquals("09:12", in.getText().toString());
	}

	@Test
	public void makeUpClockOutForYesterdayIsApplied() throws Exception {
		LoggedIn.as("zhangsan");
		String yesterday = day(-1);
		JsonObject p = new JsonObject();
		p.addProperty("userId", "10001");
		p.addProperty("forDate", yesterday);
		p.addProperty("startTime", yesterday + " 08:55:00");
		// The record has a start time and nothing else, so yesterday is missing its clock-out and
		// the detail screen offers a make-up clock-out.
		for (String k : new String[] { "endTime", "afterCoordName", "workBdkStatus", "afterBdkStatus" }) {
			p.addProperty(k, "");
		}
		p.addProperty("workCoordName", "北京总部大厦");
		p.addProperty("isQuick", "0");
		StubServer.get().data.getAsJsonArray("punches").add(p);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceRecordDetailActivity.class).putExtra("fordate", yesterday);
		AttendanceRecordDetailActivity detail = Robolectric.buildActivity(AttendanceRecordDetailActivity.class, intent).setup().get();
		final View clockOutCard = detail.findViewById(R.id.btn_clock_out_card);
		// The make-up button only shows once the detail has loaded and found the missing
		// clock-out.
		LoggedIn.until(clockOutCard::isShown);
		tap(clockOutCard);
		AddAttendanceApplicationActivity apply = open(detail, AddAttendanceApplicationActivity.class);
		assertEquals("签退", ((TextView) apply.findViewById(R.id.tv_type)).getText().toString());
		// A short pause lets the application screen finish its own setup before the reason type is
		// opened.
		Thread.sleep(300);
		tap(apply.findViewById(R.id.rl_reason_type));
		ListView reasons = (ListView) popup().getContentView().findViewById(R.id.produces_listview);
		LoggedIn.until(() -> reasons.getAdapter().getCount() > 0);
		// The first reason in the popup is chosen; the test expects it to be the forgot-to-clock
		// reason.
		reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
		((EditText) apply.findViewById(R.id.et_reason)).setText("忘记打下班卡");
		tap(apply.findViewById(R.id.tv_submit));
		LoggedIn.until(apply::isFinishing);
		// The screen closes with result code 1002 so the detail screen can reload.
		assertEquals(1002, shadowOf(apply).getResultCode());
		// afterBdkStatus becomes "1", marking yesterday's clock-out as applied for on the server.
		assertEquals("1", punch("10001", yesterday).get("afterBdkStatus").getAsString());
		assertEquals("忘记打卡", lastMatter().getAsJsonObject("fields").get("原因类型").getAsString());
	}

	@Test
	public void nearbyPointsAndTheSearchByName() throws Exception {
		LoggedIn.as("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectAttendancePointActivity.class)
				.putExtra("latitude", "39.9962").putExtra("longitude", "116.4811").putExtra("pointName", "北京总部大厦");
		SelectAttendancePointActivity select = Robolectric.buildActivity(SelectAttendancePointActivity.class, intent).setup().get();
		final ListView nearby = (ListView) select.findViewById(R.id.attendance_point_list);
		// All three points must be listed, with no search text entered.
		LoggedIn.until(() -> nearby.getAdapter() != null && nearby.getAdapter().getCount() == 3);
		nearby.performItemClick(nearby.getAdapter().getView(0, null, nearby), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// Row 0 must be point 2 and is handed back with RESULT_OK.
		assertEquals("2", shadowOf(select).getResultIntent().getStringExtra("appCoordId"));
		// The first screen has already finished with a result, so a fresh one is built from the
		// same intent for the search part.
		select = Robolectric.buildActivity(SelectAttendancePointActivity.class, intent).setup().get();
		tap(select.findViewById(R.id.title_right_imageButton));
		AttendancePointSearchActivity search = open(select, AttendancePointSearchActivity.class);
		final ListView found = (ListView) search.findViewById(R.id.search_attendance_point_list);
		LoggedIn.until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
		((EditText) search.findViewById(R.id.search_account)).setText("上海");
		tap(search.findViewById(R.id.search_textView));
		// The name filter must narrow the three points down to a single one.
		LoggedIn.until(() -> found.getAdapter().getCount() == 1);
		assertEquals("上海分公司", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.point_name)).getText().toString());
	}

	@Test
	public void quickPunchRefreshesTheDayOnTheClockScreen() throws Exception {
		LoggedIn.as("lisi");
		at(39.9166, 116.3972);
		MyOfficeSignActivity activity = Robolectric.buildActivity(MyOfficeSignActivity.class).setup().get();
		final View clock = activity.findViewById(R.id.ll_clock_time);
		LoggedIn.until(() -> clock.isShown() && clock.isClickable());
		// lisi's record for today is looked up under id 10002 and created empty if the earlier
		// tests left none.
		JsonObject p = punch("10002", day(0));
		if (p == null) {
			p = new JsonObject();
			p.addProperty("userId", "10002");
			p.addProperty("forDate", day(0));
			StubServer.get().data.getAsJsonArray("punches").add(p);
		}
		// what InitActivity's quick punch leaves on the server, then hands to this screen
		p.addProperty("startTime", day(0) + " 08:30:00");
		p.addProperty("endTime", "");
		p.addProperty("workCoordName", "北京总部大厦");
		// Calling the screen's load directly stands in for the quick punch handing over; it must
		// pick up the new start time.
		activity.getAttendancePointThread("116.3972", "39.9166");
		final TextView in = (TextView) activity.findViewById(R.id.tv_clock_in_time);
		// Both the short time and the full stamp are accepted, since only the value matters here,
		// not its format.
		LoggedIn.until(() -> "08:30".equals(in.getText().toString()) || (day(0) + " 08:30:00").equals(in.getText().toString()));
	}

	@Test
	public void pullingUpAfterAFailedFirstSearchLeavesThePullDownToReload() throws Exception {
		LoggedIn.as("zhangsan");
		// The phone goes offline before the screen is built, so its first search fails with the
		// no-connection toast.
		NetworkInfo online = network(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendancePointSearchActivity.class)
				.putExtra("latitude", "39.9962").putExtra("longitude", "116.4811");
		AttendancePointSearchActivity search = Robolectric.buildActivity(AttendancePointSearchActivity.class, intent).setup().get();
		pullUpThenReload(search, R.id.search_attendance_point_list_pulltorefreshview, search.getString(R.string.no_net_connection), () -> network(online));
		final ListView found = (ListView) search.findViewById(R.id.search_attendance_point_list);
		// After the pull down back online, all three points must load.
		LoggedIn.until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
	}

	@Test
	public void recordsAndNearbyPointsReloadAfterAPullUpOnAFailedFirstLoad() throws Exception {
		String token = LoggedIn.as("zhangsan").get("token").getAsString();
		// the server answers the first records request with an ended session
		Constant.ACCESSTOKEN = "ended";
		AttendanceRecordActivity records = Robolectric.buildActivity(AttendanceRecordActivity.class).setup().get();
		// The test restores the real token between the pulls, so only the pull down can reload the
		// records.
		pullUpThenReload(records, R.id.record_list_pulltorefreshview, "数据加载失败,请重试！", () -> Constant.ACCESSTOKEN = token);
		final ListView list = (ListView) records.findViewById(R.id.record_list);
		LoggedIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The second half repeats the same flow for the nearby list, this time failing by being
		// offline.
		NetworkInfo online = network(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectAttendancePointActivity.class)
				.putExtra("latitude", "39.9962").putExtra("longitude", "116.4811");
		SelectAttendancePointActivity select = Robolectric.buildActivity(SelectAttendancePointActivity.class, intent).setup().get();
		pullUpThenReload(select, R.id.attendance_point_list_pulltorefreshview, select.getString(R.string.no_net_connection), () -> network(online));
		final ListView nearby = (ListView) select.findViewById(R.id.attendance_point_list);
		LoggedIn.until(() -> nearby.getAdapter() != null && nearby.getAdapter().getCount() == 3);
	}
}
