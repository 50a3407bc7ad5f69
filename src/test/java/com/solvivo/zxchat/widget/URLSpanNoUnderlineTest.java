/*
 * Builds one chat record row with ChatMessageAdapter, takes the URLSpanNoUnderline spans from its
 * content text and clicks them. A web span must start ChatCommonWebActivity with the address in
 * the "chatCommonUrl" extra. A mail span must first show a confirm dialog, and only its confirm
 * button starts the mailto intent. Robolectric's shadows queue the started intents and keep the
 * latest alert dialog, which is how the results are read.
 */
package com.solvivo.zxchat.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.activity.ChatCommonWebActivity;
import com.solvivo.zxchat.adapter.ChatMessageAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class URLSpanNoUnderlineTest {

	/** Links in a chat record row: a web address opens the in-app browser, an e-mail asks before mailing. */
	@Test
	public void opensLinksOfAMessage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Chat chat = new Chat();
		chat.command = "chat";
		chat.agentname = "李四";
		chat.messagetime = "2026-12-16 09:30:00";
		// The text holds a web address, an e-mail address and a phone number; only the first two
		// are checked.
		chat.message = "会议资料 http://m.example/doc 有问题发邮件 lisi@mail.example 或打 13900001234";
		ArrayList<Chat> list = new ArrayList<Chat>();
		list.add(chat);
		ListView parent = new ListView(activity);
		View row = new ChatMessageAdapter(activity, list).getView(0, null, parent);
		TextView content = (TextView) row.findViewById(R.id.chatmessage_content_tv);
		URLSpanNoUnderline[] links = ((Spanned) content.getText()).getSpans(0, content.getText().length(), URLSpanNoUnderline.class);
		// At least two spans are needed; a third, if any, is allowed but not examined.
		assertTrue(links.length >= 2);
		URLSpanNoUnderline web = null, mail = null;
		// Spans are sorted by URL prefix; any other span is skipped, and a missing web or mail
		// span leaves null, so the click below fails the test.
		for (URLSpanNoUnderline link : links) {
			if (link.getURL().startsWith("http")) {
				web = link;
			} else if (link.getURL().startsWith("mailto")) {
				mail = link;
			}
		}
		web.onClick(content);
		// Takes the intent that the click queued on the activity.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatCommonWebActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://m.example/doc", browser.getStringExtra("chatCommonUrl"));
		mail.onClick(content);
		// The mail click shows an alert dialog; its text names the address.
		TextView ask = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialogcontent);
		assertEquals("向 lisi@mail.example 发邮件?", ask.getText().toString());
		// Confirming is what starts the mail intent, so the next started intent carries the mailto
		// address.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm).performClick();
		assertEquals("mailto:lisi@mail.example", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
