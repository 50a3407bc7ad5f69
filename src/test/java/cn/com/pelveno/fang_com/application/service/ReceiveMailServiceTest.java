package cn.com.pelveno.fang_com.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;

import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/** The new-mail check that the main screen starts, run when its timer comes due. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMailServiceTest {

	@After
	public void settle() throws Exception {
		LoggedIn.settle();
	}

	/** Opens the main screen, starts the mail service it asks for and runs the service's timer task once. */
	private static MainActivity checkFromMainScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(main).getNextStartedService(); // the chat service first
		while (!ReceiveMailService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(main).getNextStartedService();
		}
		ServiceController<ReceiveMailService> service = Robolectric.buildService(ReceiveMailService.class, started).create().startCommand(0, 1);
		// the check that its Timer makes after the interval (10 minutes by default)
		ReflectionHelpers.<TimerTask>getField(service.get(), "task").run();
		service.destroy(); // its check goes on; no later one is left waiting
		return main;
	}

	@Test
	public void newMailIsAlertedAndMarksTheWorkTab() throws Exception {
		LoggedIn.as("zhangsan");
		MainActivity main = checkFromMainScreen();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		LoggedIn.until(() -> shadowOf(nm).size() > 0);
		Notification n = shadowOf(nm).getNotification(0);
		View view = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals("2封新邮件", ((TextView) view.findViewById(R.id.notify_mail_count_tv)).getText().toString());
		assertEquals("李四 本周例会改到周五", ((TextView) view.findViewById(R.id.notify_mail_msg_tv)).getText().toString());
		assertEquals("行政部 元旦值班安排", ((TextView) view.findViewById(R.id.notify_mail_msg_tv1)).getText().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("newMailCode", tap.getStringExtra("source"));
		LoggedIn.until(() -> main.findViewById(R.id.iv_mail_dot).getVisibility() == View.VISIBLE);
		// tapping the notification opens the main screen on the work tab (with the mailbox)
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		assertTrue(opened.findViewById(R.id.tab_work).isSelected());
	}

	@Test
	public void deviceNoLongerBoundLeadsToLogin() throws Exception {
		LoggedIn.as("zhangsan");
		synchronized (StubServer.get().data) {
			StubServer.get().data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("devices").remove(0);
		}
		checkFromMainScreen();
		final Intent[] next = new Intent[1];
		LoggedIn.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& LoginActivity.class.getName().equals(next[0].getComponent().getClassName()));
		assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
