package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatFileTest {

	/** E4: a file that 李四 sent is downloaded from the conversation and handed to a viewer. */
	@Test
	public void downloadsAndOpensAReceivedFile() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		String url = upload("十二月排班：张三 周一 早班".getBytes(StandardCharsets.UTF_8));
		ChatServer.push("oa:zhangsan", "{\"command\":\"file\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"message\":\"" + url
				+ "\",\"msgContent\":\"{\\\"filename\\\":\\\"排班表.txt\\\",\\\"size\\\":\\\"34\\\"}\",\"messageid\":\"9301\","
				+ "\"messagekey\":\"k9301\",\"messagetime\":\"2026-12-16 10:00:00\",\"agentname\":\"李四\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:lisi");
		final ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		list.getAdapter().getView(ChatTestSupport.indexOf(list, "k9301"), null, list).findViewById(R.id.ll_chatcontent).performClick();
		final ChatDownLoadFileActivity download = ChatTestSupport.next(activity, ChatDownLoadFileActivity.class);
		download.findViewById(R.id.ll_download).performClick();
		ChatTestSupport.waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);
		Intent view = shadowOf(download).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		assertEquals("十二月排班：张三 周一 早班", new String(bytes.toByteArray(), StandardCharsets.UTF_8));
	}

	/** Puts a file on the stand-in's upload host, as a colleague's client does; returns its address. */
	private static String upload(byte[] data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://upload.example/http/ChatPhoto").openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		InputStream in = conn.getInputStream();
		String url = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		in.close();
		return url;
	}
}
