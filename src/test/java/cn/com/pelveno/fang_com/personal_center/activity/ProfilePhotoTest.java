/*
 * One long test drives the profile-photo change from MainActivity through the profile and photo
 * screens to the change menu. It first picks a picture from the gallery, then takes one with the
 * camera. Each new photo must be uploaded: the "imgUrl" preference and the server's user record
 * end up holding the same address. The personal centre's image loader then caches that address
 * with the picture's bytes. The test reads StubServer's data inside a synchronized block on that
 * data object. The host activity is torn down and LoggedIn.settle runs at the end.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import static cn.com.pelveno.fang_com.personal_center.activity.AttendanceTest.next;
import static cn.com.pelveno.fang_com.personal_center.activity.AttendanceTest.open;
import static cn.com.pelveno.fang_com.personal_center.activity.AttendanceTest.popup;
import static cn.com.pelveno.fang_com.personal_center.activity.AttendanceTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.zxchat.activity.ChatTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.StubServer;

/** The profile photo is changed from the personal centre: 修改资料, the photo, 更换头像, 从相册 (then 拍照). */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

	@Test
	public void photoFromTheGalleryOrTheCameraBecomesTheProfilePhoto() throws Exception {
		// The JsonObject LoggedIn.as returns is the user whose "imgUrl" the server updates.
		JsonObject user = LoggedIn.as("zhangsan");
		// The single gallery picture whose bytes must come back from the uploaded address.
		File picture = ChatTestSupport.gallery(0xff3a9e5f).get(0);
		SharedPreferences userData = RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0);
		ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = host.get();
		// the chat tab's prompt for a user without a photo (去设置) opens the same photo screen
		LoggedIn.until(() -> main.findViewById(R.id.btn_setting).isShown());
		tap(main.findViewById(R.id.btn_setting));
		assertEquals(PersonalProfilePhotosActivity.class.getName(), next(main).getComponent().getClassName());
		tap(main.findViewById(R.id.tab_mine));
		LoggedIn.until(() -> main.findViewById(R.id.modify_data_layout).isShown());
		tap(main.findViewById(R.id.modify_data_layout));
		PersonalInforActivity profile = open(main, PersonalInforActivity.class);
		tap(profile.findViewById(R.id.header_image_layout));
		PersonalProfilePhotosActivity photo = open(profile, PersonalProfilePhotosActivity.class);
		tap(photo.findViewById(R.id.btn_change_photo));
		Intent changing = next(photo);
		// The photo screen's change button starts the profile screen again with this intent, and
		// that screen opens the change menu as a popup.
		PersonalInforActivity change = Robolectric.buildActivity(PersonalInforActivity.class, changing).setup().get();
		tap(popup().getContentView().findViewById(R.id.photoAlbum_textView));
		Intent pick = next(change);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// leaving the gallery without a choice keeps the old photo
		shadowOf(change).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("", userData.getString("imgUrl", null));
		shadowOf(change).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
		// The upload finishes asynchronously, after which imgUrl holds an address containing
		// "showHeadImg".
		LoggedIn.until(() -> userData.getString("imgUrl", "").contains("showHeadImg"));
		String url = userData.getString("imgUrl", "");
		// The server's data is read under its lock, so the check sees a consistent user record.
		synchronized (StubServer.get().data) {
			assertEquals(url, user.get("imgUrl").getAsString());
		}
		// the personal centre loads the new address: the stand-in serves back the picture's bytes
		LoggedIn.until(() -> ImageLoader.getInstance().getDiskCache().get(url) != null);
		// The image loader's disk-cache file for that address must hold exactly the gallery
		// picture's bytes.
		File shown = ImageLoader.getInstance().getDiskCache().get(url);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(shown.toPath()));
		// 拍照: the camera writes its shot into the file that the menu hands it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A second profile screen built from the same intent opens the menu again, this time for
		// the camera.
		PersonalInforActivity shoot = Robolectric.buildActivity(PersonalInforActivity.class, changing).setup().get();
		LoggedIn.until(() -> popup().isShowing());
		tap(popup().getContentView().findViewById(R.id.photoGraph_textView));
		Intent capture = next(shoot);
		// A few bytes written into the output file the capture intent names stand for the camera's
		// shot.
		Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 7 });
		shadowOf(shoot).receiveResult(capture, Activity.RESULT_OK, null);
		// A new upload replaces the first address, and the server's record must match the new one.
		LoggedIn.until(() -> !url.equals(userData.getString("imgUrl", "")));
		synchronized (StubServer.get().data) {
			assertEquals(userData.getString("imgUrl", ""), user.get("imgUrl").getAsString());
		}
		// Tears down the host, and LoggedIn.settle runs after it.
		host.pause().stop().destroy();
		LoggedIn.settle();
	}
}
