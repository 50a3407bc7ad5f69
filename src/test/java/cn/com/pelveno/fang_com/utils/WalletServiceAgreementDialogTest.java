/*
 * Builds the agreement dialog on a bare activity and checks that the confirm button's enabled
 * state follows the agree checkbox both ways. It also checks that a click on the enabled button
 * reaches the listener set with setConfirmClickListener.
 */
package cn.com.pelveno.fang_com.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;

import cn.com.pelveno.fang_com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Confirming the wallet agreement is possible only while "agree" is ticked. */
@RunWith(RobolectricTestRunner.class)
public class WalletServiceAgreementDialogTest {

	@Test
	public void confirmFollowsTheTick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WalletServiceAgreementDialog dialog = new WalletServiceAgreementDialog(activity);
		final boolean[] confirmed = { false };
		dialog.setConfirmClickListener(v -> confirmed[0] = true);
		dialog.show();
		Button confirm = (Button) dialog.findViewById(R.id.btn_confirm);
		CheckBox agree = (CheckBox) dialog.findViewById(R.id.cb_agree);
		// Confirm starts disabled because agree starts unticked.
		assertFalse(confirm.isEnabled());
		agree.performClick();
		assertTrue(confirm.isEnabled());
		confirm.performClick();
		assertTrue(confirmed[0]);
		// Unticking agree disables confirm again.
		agree.performClick();
		assertFalse(confirm.isEnabled());
	}
}
