package cn.com.pelveno.fang_com.beta_content.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.InitiateProcessActivity;
import cn.com.pelveno.fang_com.beta_content.common_employees_ui.CommonEmployeesProcessListActivity;
import cn.com.pelveno.fang_com.personal_center.activity.MyOfficeSignActivity;
import cn.com.pelveno.fang_com.utils.Constant;

import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** D1: the employee home tab shows the work-flow counts and opens the to-do list and the leave form. */
@RunWith(RobolectricTestRunner.class)
public class CommonEmployeesIndexFragmentTest {

	/** Opens the main screen for the signed-in user, lets it fetch the menu rights, and selects a tab. */
	static MainActivity onTab(int tab) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoggedIn.until(() -> main.getSharedPreferences("user_data", Context.MODE_PRIVATE).contains("moreList"));
		main.findViewById(tab).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	@Test
	public void showsTheCountsAndOpensTheTodoListAndTheLeaveForm() throws Exception {
		LoggedIn.as("zhangsan");
		final MainActivity host = onTab(R.id.tab_work);
		LoggedIn.until(() -> host.findViewById(R.id.common_first_process_num).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) host.findViewById(R.id.common_first_process_num)).getText().toString());
		assertEquals("1", ((TextView) host.findViewById(R.id.common_second_process_num)).getText().toString());
		assertEquals("1", ((TextView) host.findViewById(R.id.common_third_process_num)).getText().toString());
		assertEquals(View.VISIBLE, host.findViewById(R.id.common_wallet_layout).getVisibility());

		host.findViewById(R.id.common_first_process_layout).performClick();
		Intent list = shadowOf(host).getNextStartedActivity();
		assertEquals(CommonEmployeesProcessListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("0", list.getStringExtra("matterType"));
		assertEquals("待办事宜", list.getStringExtra("menuName"));

		host.findViewById(R.id.common_forth_process_layout).performClick();
		Intent leave = shadowOf(host).getNextStartedActivity();
		assertEquals(InitiateProcessActivity.class.getName(), leave.getComponent().getClassName());
		assertEquals("InitiateProcessActivity", leave.getStringExtra("source"));
		assertEquals(Constant.ACCESSTOKEN, leave.getStringExtra("token"));
	}

	@Test
	public void plusMenuScansOrOpensTheClockInAndTheWorkbenchOpensInTheBrowser() throws Exception {
		LoggedIn.as("zhangsan");
		final MainActivity host = onTab(R.id.tab_work);
		host.findViewById(R.id.title_right_imageButton).performClick();
		popupRow(R.id.ll_scan).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(CaptureActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		// 手机打卡: the user's attendance point is bound, so the clock-in screen opens
		host.findViewById(R.id.title_right_imageButton).performClick();
		popupRow(R.id.ll_phone_sign).performClick();
		LoggedIn.until(() -> shadowOf(host).peekNextStartedActivity() != null);
		assertEquals(MyOfficeSignActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		host.findViewById(R.id.common_workbenchs_layout).performClick();
		Intent browser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith(Constant.URL_NEW_LOGIN + "app/im/UserDetailsAct.do?method=togetWorkplatformDes&data="));
	}

	static View popupRow(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(View.VISIBLE, popup.getContentView().findViewById(id).getVisibility());
		return popup.getContentView().findViewById(id);
	}
}
