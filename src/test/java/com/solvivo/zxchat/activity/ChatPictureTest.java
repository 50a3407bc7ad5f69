package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.widget.HackyViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatPictureTest {

	/** E1: a picture from the album is uploaded and sent, and a tap on it shows it large. */
	@Test
	public void sendsAPictureAndShowsItLarge() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		ChatTestSupport.receive("oa:lisi", "李四", "9401", "发张照片看看");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff2e7bd6);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:lisi");
		activity.findViewById(R.id.ib_chat_add).performClick();
		((GridView) activity.findViewById(R.id.gv_message_type_more)).performItemClick(null, 0, 0);
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("img", "oa:zhangsan") != null);
		assertTrue(ChatTestSupport.serverMessage("img", "oa:zhangsan").get("message").getAsString().startsWith("http"));
		ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.ll_chatcontent).performClick();
		ChatSpaceImageDetailActivity detail = ChatTestSupport.next(activity, ChatSpaceImageDetailActivity.class);
		assertEquals(1, ((HackyViewPager) detail.findViewById(R.id.expanded_image)).getAdapter().getCount());
	}
}
