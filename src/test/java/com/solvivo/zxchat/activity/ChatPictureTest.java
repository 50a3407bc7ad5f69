/*
 * Drives the chat screens end to end under Robolectric. Most tests sign a user in through
 * ChatTestSupport, let ChatServer push or store messages, tap views, and follow each started
 * intent into the next screen with ChatTestSupport.next. The tests cover sending an album picture
 * and opening it large, a group's picture and video in its file list with the video played,
 * seeking and showing the location in the video player, and the QR-code join page when the group
 * is open, full or private. groupFrame builds the group frames that ChatServer pushes, and
 * joinPage opens the join page from the answer of ChatInterfaceManager.scanQrcordejoinGroup.
 */
package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.entity.ChatJoinGroupInfo;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.widget.HackyViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.server.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatPictureTest {

	/**
	 * JUnit runs this after every test, failed ones included, so each test starts without the chat
	 * connection left by the one before.
	 */
	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/** A picture from the album is uploaded and sent, and a tap on it shows it large. */
	@Test
	public void sendsAPictureAndShowsItLarge() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		ChatTestSupport.receive("oa:lisi", "李四", "9401", "发张照片看看");
		// A 40 by 30 PNG filled with one colour is written to the cache directory; its file Uri is
		// later handed back as the album's answer.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff2e7bd6);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:lisi");
		// Opens the "+" panel, then taps item 0 of its grid; the assertion below shows that this
		// item starts an ACTION_PICK intent.
		activity.findViewById(R.id.ib_chat_add).performClick();
		((GridView) activity.findViewById(R.id.gv_message_type_more)).performItemClick(null, 0, 0);
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Feeds the picked file back to the conversation as a successful result, as the album
		// would.
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// Waits until the server has stored an "img" message from the sender; its text starting
		// with "http" shows that an uploaded address was sent, not the local path.
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("img", "oa:zhangsan") != null);
		assertTrue(ChatTestSupport.serverMessage("img", "oa:zhangsan").get("message").getAsString().startsWith("http"));
		ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		// The last row of the conversation is the picture just sent; tapping its content area
		// opens the large view.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.ll_chatcontent).performClick();
		ChatSpaceImageDetailActivity detail = ChatTestSupport.next(activity, ChatSpaceImageDetailActivity.class);
		assertEquals(1, ((HackyViewPager) detail.findViewById(R.id.expanded_image)).getAdapter().getCount());
	}

	/** 李四's picture and video in the group show in the group's "聊天文件"; the video plays. */
	@Test
	public void browsesTheGroupFilesAndPlaysAVideo() throws Exception {
		// Reports external storage as mounted, so code that checks
		// Environment.getExternalStorageState finds storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = ChatTestSupport.main("zhangsan");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Each upload returns the address that is put into a pushed frame.
		String picture = ChatTestSupport.upload(png.toByteArray());
		String video = ChatTestSupport.upload(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		ChatServer.push("oa:zhangsan", groupFrame("group_img", picture, "9501"));
		// The video frame's message is the address followed by semicolon-separated info; the
		// location test below shows that its third and fourth fields are latitude 39.9 and
		// longitude 116.4.
		ChatServer.push("oa:zhangsan", groupFrame("group_video", video + ";120;3;39.9;116.4;北京", "9502"));
		ChatActivity chat = ChatTestSupport.group(main, "30002");
		final ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		ChatTestSupport.waitFor(() -> ChatTestSupport.indexOf(list, "k9502") >= 0);
		// Builds the view of the video's row once it is listed; the test then waits for the stored
		// chat-file record of k9502.
		list.getAdapter().getView(ChatTestSupport.indexOf(list, "k9502"), null, list);
		final ChatDbManager db = new ChatDbManager(main);
		ChatTestSupport.waitFor(() -> {
			// The key passed to getChatFile joins the signed-in user and group 30002; the wait
			// ends only when k9502's dataname contains a "/".
			for (Chat c : db.getChatFile("oa:zhangsan_30002chat_")) {
				if ("k9502".equals(c.messagekey) && c.dataname != null && c.dataname.contains("/")) {
					return true;
				}
			}
			return false;
		});

		chat.findViewById(R.id.ll_header_right).performClick();
		ChatGroupDetailActivity detail = ChatTestSupport.next(chat, ChatGroupDetailActivity.class);
		detail.findViewById(R.id.rl_chat_file).performClick();
		ChatFileActivity files = ChatTestSupport.next(detail, ChatFileActivity.class);
		ViewGroup days = (ViewGroup) files.findViewById(R.id.ln_layout);
		// The file screen lists days as children of ln_layout; the test reads the last one, which
		// must hold both pushed items.
		GridView grid = (GridView) days.getChildAt(days.getChildCount() - 1);
		assertEquals(2, grid.getAdapter().getCount());
		// Item 1 is the second of the two; that the player opens shows it is the video.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		ChatVideoPlayActivityForChat player = ChatTestSupport.next(files, ChatVideoPlayActivityForChat.class);
		// Registered only after the player exists, because the path comes from its intent;
		// MediaInfo(3000, 0) gives the shadow player a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.getIntent().getStringExtra("videoFileName")),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		player.findViewById(R.id.iv_video_play_icon).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.vv_video_play).getVisibility());
		assertTrue(((VideoView) player.findViewById(R.id.vv_video_play)).isPlaying());
	}

	/** A video whose info gives no length plays, and letting go of the seek bar keeps it playing. */
	@Test
	public void seeksInAVideoWithoutALength() throws Exception {
		// No file is written at this path; it only has to match the data source registered on the
		// next line, before the player is built.
		String video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatVideoPlayActivityForChat.class)
				.putExtra("videoFileName", video).putExtra("videoInfo", "120");
		ChatVideoPlayActivityForChat player = Robolectric.buildActivity(ChatVideoPlayActivityForChat.class, intent).setup().get();
		player.findViewById(R.id.iv_video_play_icon).performClick();
		SeekBar bar = (SeekBar) player.findViewById(R.id.mSeekBar);
		// Calls the seek bar's listener directly, as letting go of the thumb would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertTrue(((VideoView) player.findViewById(R.id.vv_video_play)).isPlaying());
	}

	/** A video's "查看位置" opens the map at the place where it was taken. */
	@Test
	public void showsWhereAVideoWasTaken() throws Exception {
		// No media info is registered here, because this test never starts playback.
		String video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4").getPath();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatVideoPlayActivityForChat.class)
				.putExtra("videoFileName", video).putExtra("videoInfo", "120;3;39.9;116.4;北京");
		ChatVideoPlayActivityForChat player = Robolectric.buildActivity(ChatVideoPlayActivityForChat.class, intent).setup().get();
		assertEquals("查看位置", ((TextView) player.findViewById(R.id.tv_header_right)).getText().toString());
		player.findViewById(R.id.ll_header_right).performClick();
		LBSShowActivity map = ChatTestSupport.next(player, LBSShowActivity.class);
		assertFalse(map.isFinishing());
		map.findViewById(R.id.zxchat_lbsshow_info_navigation).performClick();
		// The navigation tap shows a popup; its photoAlbum_textView entry is the one that leads to
		// the panorama screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photoAlbum_textView).performClick();
		LBSShowPanoAcitivy pano = ChatTestSupport.next(map, LBSShowPanoAcitivy.class);
		// The coordinates come from the third and fourth fields of videoInfo, passed on through
		// the map screen.
		assertEquals(39.9, pano.getIntent().getDoubleExtra("lat", 0), 0.001);
		assertEquals(116.4, pano.getIntent().getDoubleExtra("lng", 0), 0.001);
	}

	/**
	 * Builds a group frame from oa:lisi to group 30002 with an empty sendto; messagekey is "k"
	 * plus the id, so id 9502 gives k9502.
	 */
	private static String groupFrame(String command, String message, String id) {
		return "{\"command\":\"" + command + "\",\"form\":\"oa:lisi\",\"sendto\":\"\",\"houseid\":\"30002\",\"message\":\"" + message
				+ "\",\"messageid\":\"" + id + "\",\"messagekey\":\"k" + id + "\",\"messagetime\":\"2026-12-16 10:00:00\","
				+ "\"agentname\":\"李四\",\"clienttype\":\"phone\",\"type\":\"oa\"}";
	}

	/**
	 * 赵六 joins a public group from its QR code: the join page opens with what the scan's pre-check
	 * (preJoinGroup) answers, as the picture screen opens it, and "加入群聊" makes him a member.
	 */
	@Test
	public void joinsAGroupFromItsQrCode() throws Exception {
		ChatJoinGroupActivity join = joinPage(ChatTestSupport.main("zhaoliu"));
		assertEquals("年会筹备", ((TextView) join.findViewById(R.id.chatgroup_qrcode_text)).getText().toString());
		assertEquals(View.VISIBLE, join.findViewById(R.id.bt_join_chatgroup).getVisibility());
		join.findViewById(R.id.bt_join_chatgroup).performClick();
		ChatTestSupport.waitFor(() -> ChatTestSupport.isMember("30002", "oa:zhaoliu"));
		// peek leaves the intent in place, so next can still take it on the following line.
		ChatTestSupport.waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);
		assertEquals("30002", ChatTestSupport.next(join, ChatActivity.class).getIntent().getStringExtra("group_id"));
	}

	/** The join page of a group that has as many members as it may have says that it is full. */
	@Test
	public void saysThatAFullGroupIsFull() throws Exception {
		MainActivity main = ChatTestSupport.main("zhaoliu");
		// With the server group's limit set to 3, the pre-check answer makes the page show the
		// full-group text.
		ChatTestSupport.serverGroup("30002").addProperty("limit", "3");
		ChatJoinGroupActivity join = joinPage(main);
		assertEquals("该群聊人数已达上限", ((TextView) join.findViewById(R.id.tv_join_chatgroup_show_text)).getText().toString());
	}

	/** The join page of a private group, whose code the server would refuse, says so and offers no "加入群聊". */
	@Test
	public void saysThatAPrivateGroupIsNotPublic() throws Exception {
		MainActivity main = ChatTestSupport.main("zhaoliu");
		// Marks the server group as private before the pre-check, so its answer produces the
		// refusal text and hides the button.
		ChatTestSupport.serverGroup("30002").addProperty("type", "privategroup");
		ChatJoinGroupActivity join = joinPage(main);
		assertEquals("该群聊不是公开群，请联系管理员加入", ((TextView) join.findViewById(R.id.chatgroup_qrcode_text)).getText().toString());
		assertEquals(View.GONE, join.findViewById(R.id.bt_join_chatgroup).getVisibility());
	}

	/** The join page of group 30002 (from 张三's QR code), opened with what the scan's pre-check answers. */
	private static ChatJoinGroupActivity joinPage(MainActivity main) throws Exception {
		// The pre-check's answer supplies the code, member count, name, picture and message that
		// the join page reads from its extras.
		ChatJoinGroupInfo info = ChatInterfaceManager.scanQrcordejoinGroup("30002");
		Intent intent = new Intent(main, ChatJoinGroupActivity.class);
		intent.putExtra("groupid", "30002");
		intent.putExtra("username", "oa:zhangsan");
		intent.putExtra("code", info.getrRet_code());
		intent.putExtra("num", info.getChatGroupData().getNum());
		intent.putExtra("groupname", info.getChatGroupData().getGroupname());
		intent.putExtra("pic", info.getChatGroupData().getPic());
		intent.putExtra("msg", info.getMessage());
		// Marks the join page as the front screen before it is built, as ChatTestSupport.next does
		// for other screens.
		ChatTestSupport.front(ChatJoinGroupActivity.class);
		return Robolectric.buildActivity(ChatJoinGroupActivity.class, intent).setup().get();
	}
}
