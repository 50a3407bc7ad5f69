/*
 * Checks the employee work tab of MainActivity: its matter counts, the lists and forms its layouts
 * open, and the rows of its plus popup menu. onTab and popupRow are shared with the other fragment
 * test classes. onTab brings MainActivity up to a chosen tab, and popupRow fetches a row from the
 * latest popup. Counts come from StubServer's matters, which one test extends before opening the
 * tab.
 */
package cn.com.pelveno.fang_com.beta_content.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.InitiateProcessActivity;
import cn.com.pelveno.fang_com.beta_content.common_employees_ui.CommonEmployeesProcessListActivity;
import cn.com.pelveno.fang_com.beta_content.protocol.MattersItemBean;
import cn.com.pelveno.fang_com.personal_center.activity.MyOfficeSignActivity;
import cn.com.pelveno.fang_com.utils.Constant;

import com.google.gson.JsonObject;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.server.StubServer;

/** The employee home tab shows the work-flow counts and opens the to-do and done lists and the leave form. */
@RunWith(RobolectricTestRunner.class)
public class CommonEmployeesIndexFragmentTest {

	/** Opens the main screen for the signed-in user, lets it fetch the menu rights, and selects a tab. */
	static MainActivity onTab(int tab) throws Exception {
		// The user_data preferences gain moreList once the menu rights have been fetched. Waiting
		// for it puts the rights in place before the tab is selected.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoggedIn.until(() -> main.getSharedPreferences("user_data", Context.MODE_PRIVATE).contains("moreList"));
		main.findViewById(tab).performClick();
		// Runs the work posted on the main looper by the tab click, so the tab's views exist when
		// the caller looks them up.
		ShadowLooper.idleMainLooper();
		return main;
	}

	@Test
	public void showsTheCountsAndOpensTheTodoAndDoneListsAndTheLeaveForm() throws Exception {
		LoggedIn.as("zhangsan");
		// The copied entry is a third matter in the array, given a new requestId and name. That
		// makes two finished matters next to the one in progress, so the third count reads 2.
		synchronized (StubServer.get().data) { // a second finished matter: 1 in progress (1001), 2 finished
			JsonObject done = StubServer.get().data.getAsJsonArray("matters").get(2).getAsJsonObject().deepCopy();
			done.addProperty("requestId", "1005");
			done.addProperty("requestName", "张三的请假申请(11月20日)");
			StubServer.get().data.getAsJsonArray("matters").add(done);
		}
		final MainActivity host = onTab(R.id.tab_work);
		// The counts arrive from the server after the tab is shown, and the first count view stays
		// hidden until then.
		LoggedIn.until(() -> host.findViewById(R.id.common_first_process_num).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) host.findViewById(R.id.common_first_process_num)).getText().toString());
		assertEquals("1", ((TextView) host.findViewById(R.id.common_second_process_num)).getText().toString());
		assertEquals("2", ((TextView) host.findViewById(R.id.common_third_process_num)).getText().toString());
		assertEquals(View.VISIBLE, host.findViewById(R.id.common_wallet_layout).getVisibility());

		host.findViewById(R.id.common_first_process_layout).performClick();
		Intent list = shadowOf(host).getNextStartedActivity();
		assertEquals(CommonEmployeesProcessListActivity.class.getName(), list.getComponent().getClassName());
		// The to-do list is opened with matterType "0" and the menu name as its title.
		assertEquals("0", list.getStringExtra("matterType"));
		assertEquals("待办事宜", list.getStringExtra("menuName"));

		// 已办结 lists the finished matters, not the one in progress
		host.findViewById(R.id.common_third_process_layout).performClick();
		final CommonEmployeesProcessListActivity done = Robolectric.buildActivity(CommonEmployeesProcessListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) done.findViewById(R.id.matters_todo_listview);
		// Rows are filled asynchronously. Once any row appears, the full list must hold exactly
		// the two finished matters, in this order.
		LoggedIn.until(() -> rows.getAdapter().getCount() > 0);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("张三的请假申请(12月1日)", ((MattersItemBean) rows.getAdapter().getItem(0)).getRequestName());
		assertEquals("张三的请假申请(11月20日)", ((MattersItemBean) rows.getAdapter().getItem(1)).getRequestName());

		host.findViewById(R.id.common_forth_process_layout).performClick();
		Intent leave = shadowOf(host).getNextStartedActivity();
		assertEquals(InitiateProcessActivity.class.getName(), leave.getComponent().getClassName());
		// The leave form is opened with the source name and the current access token as extras.
		assertEquals("InitiateProcessActivity", leave.getStringExtra("source"));
		assertEquals(Constant.ACCESSTOKEN, leave.getStringExtra("token"));
	}

	@Test
	public void plusMenuScansOrOpensTheClockInAndTheWorkbenchOpensInTheBrowser() throws Exception {
		LoggedIn.as("zhangsan");
		final MainActivity host = onTab(R.id.tab_work);
		host.findViewById(R.id.title_right_imageButton).performClick();
		popupRow(R.id.ll_scan).performClick();
		// Runs the posted work of the scan row, so the capture screen has been started before it
		// is read.
		ShadowLooper.idleMainLooper();
		assertEquals(CaptureActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		// 手机打卡: the user's attendance point is bound, so the clock-in screen opens
		host.findViewById(R.id.title_right_imageButton).performClick();
		popupRow(R.id.ll_phone_sign).performClick();
		// Opening the clock-in screen first asks the server whether the user's attendance point is
		// bound, so the test waits for a started activity.
		LoggedIn.until(() -> shadowOf(host).peekNextStartedActivity() != null);
		assertEquals(MyOfficeSignActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		host.findViewById(R.id.common_workbenchs_layout).performClick();
		LoggedIn.until(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent browser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The workbench opens a browser view intent whose data is the login base URL, a fixed
		// method path and a data parameter.
		assertTrue(browser.getDataString().startsWith(Constant.URL_NEW_LOGIN + "app/im/UserDetailsAct.do?method=togetWorkplatformDes&data="));
	}

	/**
	 * Reads a row from the application's latest popup and checks that it is visible before
	 * returning it, so a hidden row fails here and is never clicked.
	 */
	static View popupRow(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(View.VISIBLE, popup.getContentView().findViewById(id).getVisibility());
		return popup.getContentView().findViewById(id);
	}
}
