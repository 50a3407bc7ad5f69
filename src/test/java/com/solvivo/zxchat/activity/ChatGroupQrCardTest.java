package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;

import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.zbar.lib.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.ChatServer;
import stub.server.StubServer;

/** QR codes read out of chat pictures (a group's QR card, a PC login code); pictures are drawn for real (NATIVE), as the QR page saves what it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatGroupQrCardTest {

	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/**
	 * 张三 sends 赵六 the group's QR card that its QR page saved ("保存"); a long-press on it shown large, then
	 * "识别二维码", opens the join page.
	 */
	@Test
	public void readsAGroupQrCodeOutOfAReceivedPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = ChatTestSupport.main("zhaoliu");
		// 张三's QR page of the group, as its settings open it
		Intent page = new Intent(main, ChatGroupQRcodeActivity.class).putExtra("form", "oa:zhangsan").putExtra("serverid", "30002")
				.putExtra("name", "年会筹备");
		ChatGroupQRcodeActivity qr = Robolectric.buildActivity(ChatGroupQRcodeActivity.class, page).setup().get();
		qr.findViewById(R.id.ll_qrcodepage_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photoGraph_save).performClick();
		byte[] card = Files.readAllBytes(new File(Constant.STORAGE_IMAGE_PATH_STR).listFiles()[0].toPath());
		ChatServer.push("oa:zhaoliu", "{\"command\":\"img\",\"form\":\"oa:zhangsan\",\"sendto\":\"oa:zhaoliu\",\"message\":\""
				+ ChatTestSupport.upload(card) + "\",\"messageid\":\"9601\",\"messagekey\":\"k9601\","
				+ "\"messagetime\":\"2026-12-16 10:00:00\",\"agentname\":\"张三\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		ChatActivity chat = ChatTestSupport.conversation(main, "oa:zhangsan");
		final ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		ChatTestSupport.waitFor(() -> ChatTestSupport.indexOf(list, "k9601") >= 0);
		final Chat picture = (Chat) list.getAdapter().getItem(ChatTestSupport.indexOf(list, "k9601"));
		View row = list.getAdapter().getView(ChatTestSupport.indexOf(list, "k9601"), null, list);
		ChatTestSupport.waitFor(() -> picture.dataname != null && new File(picture.dataname).length() > 0);
		row.findViewById(R.id.ll_chatcontent).performClick();
		ChatSpaceImageDetailActivity detail = ChatTestSupport.next(chat, ChatSpaceImageDetailActivity.class);
		final ImageView photo = (ImageView) ((ViewGroup) detail.findViewById(R.id.expanded_image)).getChildAt(0);
		ChatTestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && photo.getDrawable().getIntrinsicWidth() > 100);
		photo.performLongClick();
		ViewGroup read = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pop_pic_op_erweima);
		assertEquals(View.VISIBLE, read.getVisibility());
		assertEquals("识别二维码", ((TextView) read.getChildAt(0)).getText().toString());
		read.performClick();
		ChatTestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		ChatJoinGroupActivity join = ChatTestSupport.next(detail, ChatJoinGroupActivity.class);
		assertEquals(View.VISIBLE, join.findViewById(R.id.bt_join_chatgroup).getVisibility());
	}

	/** A PC login code whose link is plain http, drawn into a picture file. */
	private static final String PLAIN_HTTP_LOGIN_CODE = "http://test.work.example/login/login/TwoDimensionLoginAct.do?method=appConnection&twoDimensionUuid=u-7&";

	private static ArrayList<String> picture(String text) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		FileOutputStream out = new FileOutputStream(file);
		EncodingHandler.createQRCode(text, 400).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return new ArrayList<String>(Arrays.asList(file.getPath()));
	}

	/** The stand-in has had no scan of this login code. */
	private static boolean noScanOf(String uuid) {
		return !StubServer.get().data.has("qrLogins") || !StubServer.get().data.getAsJsonArray("qrLogins").toString().contains(uuid);
	}

	/** A login code over plain http, read out of a chat picture, opens as a link: the user's token is not sent with it. */
	@Test
	public void sendsNoTokenForALoginCodeOverPlainHttp() throws Exception {
		ChatCoreTestSupport.login("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSpaceImageDetailActivity.class)
				.putStringArrayListExtra("path", picture(PLAIN_HTTP_LOGIN_CODE)).putExtra("position", 0);
		ChatSpaceImageDetailActivity detail = Robolectric.buildActivity(ChatSpaceImageDetailActivity.class, intent).setup().get();
		final ImageView photo = (ImageView) ((ViewGroup) detail.findViewById(R.id.expanded_image)).getChildAt(0);
		ChatTestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && photo.getDrawable().getIntrinsicWidth() > 100);
		photo.performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pop_pic_op_erweima).performClick();
		ChatTestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(PLAIN_HTTP_LOGIN_CODE, shadowOf(detail).getNextStartedActivity().getDataString());
		assertTrue(noScanOf("u-7"));
	}

	/** The same in a notice's pictures: a login code over plain http opens as a link and the token is not sent. */
	@Test
	public void sendsNoTokenForALoginCodeOverPlainHttpInANoticePicture() throws Exception {
		ChatCoreTestSupport.login("zhangsan");
		String code = "http://test.work.portal-a.example/login/login/TwoDimensionLoginAct.do?method=appConnection&twoDimensionUuid=u-8&";
		ArrayList<String> pictures = new ArrayList<String>(Arrays.asList("file://" + picture(code).get(0)));
		// as the notice's picture grid opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("from", "ChatNotifyDetailActivity")
				.putStringArrayListExtra("data", pictures).putExtra("ID", 0);
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		((ViewGroup) photos.findViewById(R.id.viewpager)).getChildAt(0).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pop_pic_op_erweima).performClick();
		ChatTestSupport.waitFor(() -> shadowOf(photos).peekNextStartedActivity() != null);
		assertEquals(code, shadowOf(photos).getNextStartedActivity().getDataString());
		assertTrue(noScanOf("u-8"));
	}

	/** The same in a conversation's picture files: a login code over plain http opens as a link, not as a login. */
	@Test
	public void opensALoginCodeOverPlainHttpInTheChatFilesAsALink() throws Exception {
		ChatCoreTestSupport.login("zhangsan");
		String code = "http://login.mobile.example/platform/login/TwoDimensionLoginAct.do?method=appConnection&twoDimensionUuid=u-9&";
		// as the chat files' grid opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSpaceImageDetailActivity2.class)
				.putStringArrayListExtra("path", picture(code)).putExtra("position", 0);
		ChatSpaceImageDetailActivity2 detail = Robolectric.buildActivity(ChatSpaceImageDetailActivity2.class, intent).setup().get();
		final ImageView photo = (ImageView) ((ViewGroup) detail.findViewById(R.id.expanded_image)).getChildAt(0);
		ChatTestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && photo.getDrawable().getIntrinsicWidth() > 100);
		photo.performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pop_pic_op_erweima).performClick();
		// a login's answer shows as a toast, a link opens
		ChatTestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		assertEquals(code, shadowOf(detail).getNextStartedActivity().getDataString());
	}
}
