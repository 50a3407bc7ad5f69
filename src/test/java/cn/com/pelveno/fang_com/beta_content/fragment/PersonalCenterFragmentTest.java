/*
 * Checks the personal centre tab of MainActivity: its name, wallet rows, the screens its rows
 * open, and that opening the workbench waits for the server's time check without holding up the UI
 * thread. The second test replaces StubServer's verifySystime handler with one that blocks on a
 * latch. That shows the click returns and starts nothing until the latch is released and the
 * answer arrives.
 */
package cn.com.pelveno.fang_com.beta_content.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.personal_center.activity.MessageCenterActivity;
import cn.com.pelveno.fang_com.utils.Constant;

import com.solvivo.zxchat.activity.ChatCommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

/** The personal centre's rows by right, its wallet flags and the analysis page (logging out: FromStartTest). */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {

	@Test
	public void showsTheRowsOfTheRightsAndRefreshesTheWallet() throws Exception {
		LoggedIn.as("lisi");
		final MainActivity host = CommonEmployeesIndexFragmentTest.onTab(R.id.tab_mine);
		assertEquals("李四", ((TextView) host.findViewById(R.id.user_name_text)).getText().toString());
		assertEquals(View.VISIBLE, host.findViewById(R.id.my_wallet_layout).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.ll_nodata).getVisibility());
		// The wallet refresh runs after the tab is shown, and it ends by writing isAutoCashMoney
		// into user_data. Waiting for that key lets the test continue past the refresh.
		LoggedIn.until(() -> host.getSharedPreferences("user_data", Context.MODE_PRIVATE).contains("isAutoCashMoney"));

		host.findViewById(R.id.message_center_layout).performClick();
		assertEquals(MessageCenterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		host.findViewById(R.id.analysis_layout).performClick();
		Intent analysis = shadowOf(host).getNextStartedActivity();
		assertEquals(ChatCommonWebActivity.class.getName(), analysis.getComponent().getClassName());
		// The analysis row opens the common web screen with the fixed analysis URL from Constant.
		assertEquals(Constant.JINGYINGFENXI, analysis.getStringExtra("chatCommonUrl"));
	}

	@Test
	public void theWorkbenchDoesNotHoldUpTheScreenWhileTheServerTimeIsSlow() throws Exception {
		LoggedIn.as("lisi");
		final CountDownLatch slow = new CountDownLatch(1);
		// The handler runs on the server's thread and holds the answer until the latch is
		// released, or for at most five seconds.
		StubServer.get().on("/platform/app/dynamicpwd/DynaPwdLoginAct.do", "verifySystime", r -> {
			slow.await(5, TimeUnit.SECONDS);
			return StubServer.Req.code("1", "时间一致");
		});
		final MainActivity host = CommonEmployeesIndexFragmentTest.onTab(R.id.tab_mine);
		host.findViewById(R.id.my_work_table_layout).performClick();
		// Nothing has been started yet, which shows that the click returned while the time check
		// was still pending.
		assertNull(shadowOf(host).peekNextStartedActivity());
		slow.countDown();
		LoggedIn.until(() -> shadowOf(host).peekNextStartedActivity() != null);
		// Once the time check answers, the workbench is opened as a browser view intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());
	}
}
