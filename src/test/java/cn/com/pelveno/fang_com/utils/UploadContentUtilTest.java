/*
 * Tests the profile picture upload helper. Each test registers a callback through the static
 * setter, calls contentUpload with a context and a file path, and reads the strings the callback
 * put into the results list. A successful upload returns an address, which the stub also saves as
 * the user's imgUrl. A null path and a missing network each return a fixed message instead.
 */
package cn.com.pelveno.fang_com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.com.pelveno.fang_com.LoggedIn;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile picture goes up as a multipart form; the caller gets the picture's address back. */
@RunWith(RobolectricTestRunner.class)
public class UploadContentUtilTest {

	/**
	 * JUnit makes a new instance for each test, so this list starts empty every time.
	 */
	private final List<String> results = new ArrayList<String>();

	@Test
	public void uploadsPictureAndReturnsItsAddress() throws Exception {
		JsonObject user = LoggedIn.as("zhangsan");
		File picture = File.createTempFile("head", ".jpg");
		// A few bytes in a temporary .jpg file are enough for the upload.
		Files.write(picture.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		// The callback is static, so every test sets it again before uploading.
		UploadContentUtil.setCallBackUpload(s -> results.add(s));
		new UploadContentUtil().contentUpload(RuntimeEnvironment.getApplication(), picture.getPath());
		LoggedIn.until(() -> !results.isEmpty());
		assertTrue(results.get(0), results.get(0).contains("showHeadImg"));
		// Reads the user record under the data lock because the stub server writes imgUrl into it.
		synchronized (stub.server.StubServer.get().data) {
			assertEquals(results.get(0), user.get("imgUrl").getAsString());
		}
	}

	@Test
	public void noPictureFails() throws Exception {
		UploadContentUtil.setCallBackUpload(s -> results.add(s));
		// With a null path the failure message arrives at once, so no wait is needed before the
		// assertion.
		new UploadContentUtil().contentUpload(RuntimeEnvironment.getApplication(), null);
		assertEquals("上传失败", results.get(0));
	}

	@Test
	public void noNetworkIsReportedToTheCaller() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the helper report no network through the callback.
		shadowOf(cm).setActiveNetworkInfo(null);
		UploadContentUtil.setCallBackUpload(s -> results.add(s));
		new UploadContentUtil().contentUpload(RuntimeEnvironment.getApplication(), File.createTempFile("head", ".jpg").getPath());
		LoggedIn.until(() -> !results.isEmpty());
		assertEquals("无网络", results.get(0));
	}
}
