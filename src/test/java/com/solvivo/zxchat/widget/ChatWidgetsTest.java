/*
 * Robolectric tests for the chat widgets: the emoji panel writes into an EditText and reports to
 * its callback, MM_ImageView uploads a stored outgoing picture record and hands the address to a
 * FileBackDataI, SolvivoDialog runs its positive listener, and MM_VideoImageView downloads a video
 * into a local file. The picture test calls ChatCoreTestSupport.connect and the video test calls
 * login before touching the chat core. Both then block in waitFor until a background callback has
 * written its result. These results are shared with the test through one-element arrays or the
 * Chat object.
 */
package com.solvivo.zxchat.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.adapter.ChatMsgViewAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.fileoption.FilePostUpload;
import com.solvivo.zxchat.manager.ChatDbManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatWidgetsTest {

	/**
	 * JUnit runs this after every test, also after a failed assertion, so ChatCoreTestSupport.end
	 * is reached even when a test stops early or never connected.
	 */
	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/** Tapping an emoji inserts its word at the cursor; the last cell of a page is the delete key. */
	@Test
	public void insertsAndDeletesEmojis() {
		// setup() drives the bare Activity through its lifecycle so the views below get a live
		// context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText input = new EditText(activity);
		final List<String> texts = new ArrayList<String>();
		EmojiView emoji = new EmojiView(activity, null, input);
		// Every text the emoji view reports is appended; only the last one is checked.
		emoji.setonCallBack(new EmojiView.ICoallBack() {
			@Override
			public void onCallBack(String text, int position) {
				texts.add(text);
			}
		});
		ViewPager pager = (ViewPager) emoji.findViewById(R.id.pager_emoji);
		// instantiateItem builds page 0's view straight from the pager adapter, without laying the
		// pager out, so its grid can be clicked directly.
		GridView firstPage = (GridView) ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.chat_emoji_grid);
		// Position 0 is the first emoji; with the input empty, its word is the whole text
		// afterwards.
		firstPage.performItemClick(null, 0, 0);
		assertEquals("[微笑]", input.getText().toString());
		// Puts the cursor after the inserted word before the delete key is pressed.
		input.setSelection(input.length());
		// Position 20 is the 21st cell, which the test treats as the page's last cell, the delete
		// key.
		firstPage.performItemClick(null, 20, 20);
		// The delete key reports an empty text to the callback.
		assertEquals("", texts.get(texts.size() - 1));
	}

	/** A picture I send is uploaded from its local file; the chat screen gets the server's address. */
	@Test
	public void uploadsAPictureBeingSent() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File pic = new File(ChatFileCacheManager.getInstance().getSmallImgPath(), ChatFileCacheManager.getInstance().createImgFile());
		FileOutputStream out = new FileOutputStream(pic);
		// A real 4×4 JPEG (quality 80) gives the upload a valid image file rather than an empty
		// one.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		Chat chat = new Chat();
		chat.command = "img";
		chat.form = "oa:zhangsan";
		chat.sendto = "oa:lisi";
		chat.messagekey = "pic1";
		chat.messagetime = Tools.getDate();
		chat.user_key = "oa:zhangsan_oa:lisichat_";
		chat.dataname = pic.getPath();
		// falg starts null; the check after setImage shows that the call stores "0" in the
		// record's row.
		chat.falg = null;
		ChatDbManager db = new ChatDbManager(activity);
		db.insert(chat);
		// Copies the stored row's _id onto chat, so chat and the later lookup by "pic1" name the
		// same row.
		chat._id = db.getChatByMessagekey("pic1")._id;
		final String[] uploaded = new String[1];
		View progress = new View(activity);
		new MM_ImageView(activity).setImage(0, chat, true, progress, null, "北京", new FileBackDataI() {
			@Override
			public void onPostBack(String data, boolean isSuccess, Object object) {
				// A failure is stored as "failed", so waitFor also ends on failure and the
				// assertion message shows it.
				uploaded[0] = isSuccess ? data : "failed";
			}
		});
		assertEquals("0", db.getChatByMessagekey("pic1").falg);
		ChatCoreTestSupport.waitFor(() -> uploaded[0] != null);
		// The value is passed as the message, so a mismatch prints the address actually received.
		assertTrue(uploaded[0], uploaded[0].matches("http://upload.example/upload/.*\\.jpg"));
		// Checks the stub server's log for the POST to the ChatPhoto endpoint.
		assertTrue(ChatCoreTestSupport.logged("POST upload.example/http/ChatPhoto"));
		// The progress view is hidden once the upload has finished.
		assertEquals(View.GONE, progress.getVisibility());
	}

	/** A dialog with only "确定" (as the picture picker's "图片已经不存在" shows it): its one button runs the confirm. */
	@Test
	public void confirmsADialogWithOnlyAPositiveButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] which = new int[1];
		SolvivoDialog dialog = new SolvivoDialog.Builder(activity).setTitle("提示").setMessage("您选取的部分图片已经不存在！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						which[0] = w;
					}
				}).create();
		dialog.show();
		// With only a positive button set, the dialog's one button is the view with id btn_cancel,
		// and it carries the positive listener.
		dialog.findViewById(R.id.btn_cancel).performClick();
		// BUTTON_POSITIVE is -1, unlike the array's initial 0, so this fails if the listener never
		// ran.
		assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
	}

	/** A video I sent whose local copy isn't known (no name) is bound without a crash and fetched from its address. */
	@Test
	public void fetchesASentVideoWithoutALocalName() throws Exception {
		ChatCoreTestSupport.login("zhangsan");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File video = new File(activity.getCacheDir(), "v.mp4");
		FileOutputStream out = new FileOutputStream(video);
		// An 8-byte file; the final assertion compares the downloaded copy's length against these
		// 8 bytes.
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		out.close();
		final Chat chat = new Chat();
		chat.command = "video";
		// execute(...).get() blocks until the upload task returns the address; the message is that
		// address followed by ";3".
		chat.message = new FilePostUpload(null, null, "北京").execute(FilePostUpload.URL_CHAT_VIDEO, video.getPath()).get() + ";3";
		// Only these three holder views are set; chat.dataname stays unset, which is the case
		// under test.
		ChatMsgViewAdapter.ViewHolder holder = new ChatMsgViewAdapter.ViewHolder();
		holder.ll_chat_video_pb = new LinearLayout(activity);
		holder.tv_video_time = new TextView(activity);
		holder.tv_video_desrinfo = new TextView(activity);
		new MM_VideoImageView(activity).setImage(0, chat, true, holder, "北京", null);
		// The widget sets chat.dataname once the download is stored locally.
		ChatCoreTestSupport.waitFor(() -> chat.dataname != null);
		// 8 bytes, as written above, so the local copy holds the uploaded content.
		assertEquals(8, new File(chat.dataname).length());
	}
}
