package cn.com.pelveno.fang_com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.google.android.apps.authenticator.DependencyInjector;
import com.tencent.callsdk.ILVCallNotification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the host starts the manifest's Application; it sets up the SDKs and forwards call notifications. */
@RunWith(RobolectricTestRunner.class)
public class AppAplicationTest {

	@Test
	public void bootstrapsAndForwardsCallNotifications() {
		AppAplication app = (AppAplication) RuntimeEnvironment.getApplication();
		assertSame(app, AppAplication.getSelf());
		assertNotNull(app.getLockPatternUtils());
		assertNotNull(DependencyInjector.getOtpProvider().getTotpClock());
		final List<Integer> received = new ArrayList<Integer>();
		AppAplication.OnNotificationReceiveListener listener = new AppAplication.OnNotificationReceiveListener() {
			@Override
			public void onReceive(int callid, ILVCallNotification notification) {
				received.add(callid);
			}
		};
		AppAplication.addOnNotificationReceiveListener(listener);
		app.onRecvNotification(7, new ILVCallNotification(1, "oa:lisi", new ArrayList<String>()));
		AppAplication.removeOnNotificationReceiveListener(listener);
		assertEquals(1, received.size());
		assertEquals(7, (int) received.get(0));
	}
}
