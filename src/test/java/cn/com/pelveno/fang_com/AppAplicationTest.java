/*
 * Checks that the Application hands a call notification to each registered listener: the test
 * registers a collecting listener through the static add method, delivers one notification with
 * call id 7, removes the listener and expects that id exactly once.
 */
package cn.com.pelveno.fang_com;

import static org.junit.Assert.assertEquals;

import com.tencent.callsdk.ILVCallNotification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application forwards call notifications (what its onCreate sets up is used by the screens' tests: gesture, mobile token). */
@RunWith(RobolectricTestRunner.class)
public class AppAplicationTest {

	@Test
	public void forwardsCallNotifications() {
		AppAplication app = (AppAplication) RuntimeEnvironment.getApplication();
		final List<Integer> received = new ArrayList<Integer>();
		AppAplication.OnNotificationReceiveListener listener = new AppAplication.OnNotificationReceiveListener() {
			@Override
			public void onReceive(int callid, ILVCallNotification notification) {
				received.add(callid);
			}
		};
		AppAplication.addOnNotificationReceiveListener(listener);
		app.onRecvNotification(7, new ILVCallNotification(1, "oa:lisi", new ArrayList<String>()));
		// Removed before the assertions so that the static listener registry does not keep this
		// listener for later tests.
		AppAplication.removeOnNotificationReceiveListener(listener);
		assertEquals(1, received.size());
		assertEquals(7, (int) received.get(0));
	}
}
