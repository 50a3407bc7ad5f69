/*
 * Covers two helpers under Robolectric. In the first, ShareUtils reports back through a
 * main-looper Handler when QQ is absent. In the second, DownloadUpdateUtil downloads an update
 * from a URL stored in preferences and does not install a file that is not this app's package.
 * Only the second test logs in, and neither calls end().
 */
package com.solvivo.zxchat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.entity.ShareInfo;
import com.solvivo.zxchat.fileoption.FilePostUpload;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatToolsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Sharing to QQ without QQ installed tells the caller (result 4) instead of sharing. */
	@Test
	public void tellsTheCallerThatQqIsMissing() {
		final List<Message> told = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message because the looper recycles the original once
				// handleMessage returns.
				told.add(Message.obtain(msg));
			}
		};
		ShareInfo info = new ShareInfo();
		info.share_kind = 2;
		info.share_title = "示例oa工作台";
		info.share_url = "http://m.example/download";
		new ShareUtils(app, handler).ShareQQ(info);
		// Running the main looper delivers the posted message, so told is filled before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, told.size());
		// Exactly one reply arrives, with what 102 and arg1 4.
		assertEquals(102, told.get(0).what);
		assertEquals(4, told.get(0).arg1);
	}

	/** The update is downloaded with its progress dialog; a file that is not this app's package is not installed. */
	@Test
	public void downloadsTheUpdateButInstallsOnlyThisApp() throws Exception {
		ChatCoreTestSupport.login("zhangsan");
		// A 2048-byte file of zeros, which is not a package of this app, so the install step must
		// turn it down.
		File fake = new File(app.getCacheDir(), "other.apk");
		FileOutputStream out = new FileOutputStream(fake);
		out.write(new byte[2048]);
		out.close();
		// The file is uploaded first so the update has a URL to download from; get() blocks until
		// the upload returns it.
		String url = new FilePostUpload(null, null, "北京").execute("http://upload.example/http/ChatPhoto", fake.getPath()).get();
		// commit writes the downloadUrl synchronously, so it is in place before the util is set
		// up.
		app.getSharedPreferences("is_waittoupdate", Context.MODE_PRIVATE).edit().putString("downloadUrl", url).commit();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final DownloadUpdateUtil util = DownloadUpdateUtil.getInstanceUtil();
		assertTrue(util.initDownloadUpdateUtil(activity, activity));
		util.showDownloadDialog();
		assertTrue(util.updateDialog.isShowing());
		// The dialog stays up during the download, so its closing marks the end.
		ChatCoreTestSupport.waitFor(() -> !util.updateDialog.isShowing());
		// The downloaded file must match the 2048 bytes uploaded.
		assertEquals(2048, util.apkFile.length());
		// No install screen was started for the foreign file.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
