/*
 * Checks the mobile token tab of MainActivity. It fetches a secret from the server, keeps it in
 * the oa.authentict preferences, and shows a six-digit one-time password with the user's name. A
 * refresh button compares the phone clock with server time. When the server refuses the user's
 * token, the tab shows the server's message, and each retry tap on the failed loader asks again.
 */
package cn.com.pelveno.fang_com.beta_content.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.mobile_token.activity.MoblieTokenAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mobile token tab fetches the secret once, shows the one-time password, checks the clock. */
@RunWith(RobolectricTestRunner.class)
public class MobileTokenFragmentTest {

	@Test
	public void showsTheOneTimePasswordAndChecksTheClock() throws Exception {
		LoggedIn.as("lisi");
		final MainActivity host = CommonEmployeesIndexFragmentTest.onTab(R.id.tab_token);
		// The pin view only exists once the secret has been fetched and the password computed, so
		// the test waits for it.
		LoggedIn.until(() -> host.findViewById(R.id.pin_value) != null);
		String pin = ((TextView) host.findViewById(R.id.pin_value)).getText().toString();
		assertTrue(pin, pin.matches("\\d{6}"));
		assertEquals("lisi", ((TextView) host.findViewById(R.id.current_user)).getText().toString());
		// The fetched secret is stored in the oa.authentict preferences file under a key of the
		// same name.
		assertEquals("JBSWY3DPEHPK3PXP",
				host.getSharedPreferences("oa.authentict", Context.MODE_PRIVATE).getString("oa.authentict", ""));

		host.findViewById(R.id.ibtn_refresh).performClick();
		LoggedIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// The server reports the times as equal, and the tab shows that result as a toast.
		assertEquals("时间一致:当前手机时间与网络时间一致", ShadowToast.getTextOfLatestToast());

		host.findViewById(R.id.ll_mobile_token_about).performClick();
		assertEquals(MoblieTokenAboutActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRefusedSecretShowsTheServersMessageAndAfterThreeRetriesAsksToSignInAgain() throws Exception {
		// the server no longer knows the token that the phone keeps
		LoggedIn.as("lisi").addProperty("token", "tk-renewed");
		final MainActivity host = CommonEmployeesIndexFragmentTest.onTab(R.id.tab_token);
		// The first refusal comes from the load that opening the tab starts, and it shows the
		// server's message as a toast.
		LoggedIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户信息有误", ShadowToast.getTextOfLatestToast());
		assertEquals(host.getString(R.string.process_load_error), ((TextView) host.findViewById(R.id.tv_load_error)).getText().toString());
		// each tap on the failed loader asks again; from the third on the toast says to sign in again
		for (int i = 1; i <= 3; i++) {
			// Clearing the toasts first makes each wait below end only on the toast from this tap.
			ShadowToast.reset();
			host.findViewById(R.id.plv_loading).performClick();
			LoggedIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		assertEquals("用户信息有误 请退出账号后重新登陆", ShadowToast.getTextOfLatestToast());
	}
}
