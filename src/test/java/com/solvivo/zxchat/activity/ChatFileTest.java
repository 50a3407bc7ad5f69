/*
 * Robolectric tests of file messages in a conversation. Two tests upload bytes, push a file
 * message from oa:lisi whose message field is that upload's URL, open the conversation, tap the
 * file row and press download. One then reads back the ACTION_VIEW intent's content, and the other
 * checks the Chat handed back when no app can view the file. The third stores an earlier sent
 * .docx message in the local chat database and resends it to oa:lisi from the file picker,
 * checking the outgoing message on the server.
 */
package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.manager.ChatDbManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatFileTest {

	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/** A file that 李四 sent is downloaded from the conversation and handed to a viewer. */
	@Test
	public void downloadsAndOpensAReceivedFile() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// The returned URL is spliced into the pushed JSON's message field, so the later download
		// fetches exactly these bytes.
		String url = ChatTestSupport.upload("十二月排班：张三 周一 早班".getBytes(StandardCharsets.UTF_8));
		ChatServer.push("oa:zhangsan", "{\"command\":\"file\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"message\":\"" + url
				+ "\",\"msgContent\":\"{\\\"filename\\\":\\\"排班表.txt\\\",\\\"size\\\":\\\"34\\\"}\",\"messageid\":\"9301\","
				+ "\"messagekey\":\"k9301\",\"messagetime\":\"2026-12-16 10:00:00\",\"agentname\":\"李四\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:lisi");
		final ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		// getView builds a fresh row for the message keyed k9301, and the click goes to its
		// content area, which opens the download screen.
		list.getAdapter().getView(ChatTestSupport.indexOf(list, "k9301"), null, list).findViewById(R.id.ll_chatcontent).performClick();
		final ChatDownLoadFileActivity download = ChatTestSupport.next(activity, ChatDownLoadFileActivity.class);
		download.findViewById(R.id.ll_download).performClick();
		// The download completes off the test thread, so the test polls with
		// peekNextStartedActivity, which leaves the intent in place for getNextStartedActivity to
		// take.
		ChatTestSupport.waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);
		Intent view = shadowOf(download).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer's URI is read back through the content resolver in 256-byte chunks until read
		// stops returning bytes, so the assertion compares the whole downloaded file with the
		// uploaded text.
		InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		assertEquals("十二月排班：张三 周一 早班", new String(bytes.toByteArray(), StandardCharsets.UTF_8));
	}

	/** With no app to view the downloaded file, the chat goes back marked as downloaded instead of a crash. */
	@Test
	public void handsBackAFileThatNoAppViews() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		String url = ChatTestSupport.upload("十二月排班：张三 周一 早班".getBytes(StandardCharsets.UTF_8));
		ChatServer.push("oa:zhangsan", "{\"command\":\"file\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"message\":\"" + url
				+ "\",\"msgContent\":\"{\\\"filename\\\":\\\"排班表.txt\\\",\\\"size\\\":\\\"34\\\"}\",\"messageid\":\"9302\","
				+ "\"messagekey\":\"k9302\",\"messagetime\":\"2026-12-16 10:00:00\",\"agentname\":\"李四\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:lisi");
		final ListView list = (ListView) activity.findViewById(R.id.lv_chat);
		list.getAdapter().getView(ChatTestSupport.indexOf(list, "k9302"), null, list).findViewById(R.id.ll_chatcontent).performClick();
		final ChatDownLoadFileActivity download = ChatTestSupport.next(activity, ChatDownLoadFileActivity.class);
		// With checkActivities(true), Robolectric throws ActivityNotFoundException when a started
		// intent resolves to no activity; this is how the test leaves no viewer app available.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		download.findViewById(R.id.ll_download).performClick();
		ChatTestSupport.waitFor(() -> download.isFinishing());
		// The result intent carries the Chat back under "chat". isDownload equal to 1 shows the
		// message was marked as downloaded even though nothing could open it.
		assertEquals(1, ((Chat) shadowOf(download).getResultIntent().getSerializableExtra("chat")).isDownload);
	}

	/** "文件" offers the Word files sent before; the one picked goes out again in this conversation. */
	@Test
	public void resendsAFileSentBefore() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		String url = ChatTestSupport.upload("周报".getBytes(StandardCharsets.UTF_8));
		// 张三 sent the weekly report to 赵六 last week
		Chat sent = new Chat();
		sent.command = "file";
		sent.form = "oa:zhangsan";
		sent.username = "oa:zhangsan";
		sent.sendto = sent.tousername = "oa:zhaoliu";
		sent.realsendto = "zhangsan";
		sent.message = url;
		sent.msgContent = "{\"filename\":\"周报.docx\",\"size\":\"6\"}";
		sent.messagekey = "k-sent-file";
		sent.sendtime = sent.messagetime = "2026-12-09 18:00:00";
		sent.user_key = "oa:zhangsan_oa:zhaoliuchat_";
		sent.isComMsg = 0;
		new ChatDbManager(main).insert(sent);
		// A message from oa:lisi gives the user a conversation with him to open from the chat
		// list.
		ChatTestSupport.receive("oa:lisi", "李四", "9302", "把周报也发我一份");
		ChatActivity activity = ChatTestSupport.conversation(main, "oa:lisi");
		activity.findViewById(R.id.ib_chat_add).performClick();
		((GridView) activity.findViewById(R.id.gv_message_type_more)).performItemClick(null, 3, 3);
		final ChatFileUploadActivity files = ChatTestSupport.next(activity, ChatFileUploadActivity.class);
		final ListView word = (ListView) files.findViewById(R.id.lv_file);
		// Exactly one row is awaited, the stored .docx message. A different count means the picker
		// listed more or fewer files than that one.
		ChatTestSupport.waitFor(() -> word.getAdapter() != null && word.getAdapter().getCount() == 1);
		word.performItemClick(word.getAdapter().getView(0, null, word), 0, 0);
		files.findViewById(R.id.tv_confirm).performClick();
		ChatTestSupport.back(files, activity);
		// Success is seen on the server side: a file message from oa:zhangsan with the same URL,
		// addressed to oa:lisi, so the earlier upload is reused rather than replaced.
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverMessage("file", "oa:zhangsan", url) != null
				&& "oa:lisi".equals(ChatTestSupport.serverMessage("file", "oa:zhangsan", url).get("sendto").getAsString()));
	}
}
