/*
 * Launches StartPageActivity against StubServer and checks where a start leads. launch builds the
 * screen, waits for the first started intent, then idles the main looper and asserts that no
 * second screen followed before returning that first one. The update tests raise the server's
 * newest version so the start shows a forced update dialog. Pressing confirm with external storage
 * mounted must then download the package into the app's external cache and start nothing.
 */
package cn.com.pelveno.fang_com.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import cn.com.pelveno.fang_com.LoggedIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** A forced update; a resigned user is sent to login (the first run and a signed-in start: FromStartTest). */
@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

	/**
	 * A field so the lambda in launch can add to it; launch returns its first element.
	 */
	private final List<Intent> started = new ArrayList<Intent>();

	private Intent launch() throws Exception {
		Robolectric.buildActivity(StartPageActivity.class).setup();
		LoggedIn.until(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// started.add always returns true, so the condition holds as soon as an intent is
			// popped and that intent is kept.
			return next != null && started.add(next);
		});
		// Waiting a little and then draining the main looper gives a late second start time to
		// show up before the next check.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Exactly one screen may open on start, so nothing else may have been started.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return started.get(0);
	}

	@Test
	public void resignedUserIsSentToLogin() throws Exception {
		LoggedIn.as("wangwu");
		Intent next = launch();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The toast shown must be the resigned-user message.
		assertEquals("您已离职，无法登陆", ShadowToast.getTextOfLatestToast());
		// Being sent to login must also clear the stored user id.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE).contains("useId"));
	}

	@Test
	public void olderVersionGetsForcedUpdate() throws Exception {
		StubServer server = StubServer.start();
		synchronized (server.data) {
			// A newest version of 9.9 is expected to be above the app's own version, so the start
			// must offer the update.
			server.data.getAsJsonObject("versions").addProperty("newest", "9.9");
			server.data.getAsJsonObject("versions").addProperty("versionMsg", "修复问题");
			server.data.getAsJsonObject("versions").addProperty("publishtime", "2020-01-01 00:00:00");
		}
		Robolectric.buildActivity(StartPageActivity.class).setup();
		// The dialog is waited for until it is showing and its message view exists, so the checks
		// below do not run against an earlier dialog.
		LoggedIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(cn.com.pelveno.fang_com.R.id.common_dialog_message) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("修复问题", ((android.widget.TextView) dialog.findViewById(cn.com.pelveno.fang_com.R.id.common_dialog_message)).getText().toString());
		// With cancel hidden the update cannot be dismissed, which is what makes it forced.
		assertEquals(android.view.View.GONE, dialog.findViewById(cn.com.pelveno.fang_com.R.id.cancel).getVisibility());
		// 立即更新 on a device with storage: the package is fetched from the address the check gave and saved;
		// what the stand-in gives is no package signed like this app, so no installer opens
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Confirm starts the download into Solvivo_home/apk under the external cache directory.
		dialog.findViewById(cn.com.pelveno.fang_com.R.id.confirm).performClick();
		java.io.File apk = new java.io.File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Solvivo_home/apk/app-release.apk");
		// The file must exist and the dialog must be gone before the test checks the server log.
		LoggedIn.until(() -> apk.isFile() && !ShadowDialog.getLatestDialog().isShowing());
		// The server's log must show that the package was requested with GET.
		assertTrue(server.log.toString().contains("GET upload.example/apk/app-release.apk"));
		// A downloaded package that installs nothing must not start any screen.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aPackageAddressWithASlashInItsQueryIsFetched() throws Exception {
		StubServer server = StubServer.start();
		synchronized (server.data) {
			server.data.getAsJsonObject("versions").addProperty("newest", "9.9");
			server.data.getAsJsonObject("versions").addProperty("publishtime", "2020-01-01 00:00:00");
			// The query holds a slash after the file name, yet the saved file must still be
			// app-release.apk in the same directory.
			server.data.getAsJsonObject("versions").addProperty("url", "http://upload.example/apk/app-release.apk?from=oa/home");
		}
		Robolectric.buildActivity(StartPageActivity.class).setup();
		LoggedIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(cn.com.pelveno.fang_com.R.id.confirm) != null);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ShadowDialog.getLatestDialog().findViewById(cn.com.pelveno.fang_com.R.id.confirm).performClick();
		java.io.File apk = new java.io.File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Solvivo_home/apk/app-release.apk");
		LoggedIn.until(() -> apk.isFile());
	}
}
