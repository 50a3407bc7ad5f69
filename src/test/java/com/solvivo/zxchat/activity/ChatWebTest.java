/*
 * Covers the in-app web screens: ChatCommonWebActivity and the red-packet send and receive pages.
 * Some tests reach a screen through the UI, starting from a pushed notice; others start it
 * directly with open. Each test then checks the URL last loaded into the page, the clipboard, data
 * held on the server side, or whether the activity finished and with what result. Every screen
 * here is read through the same view id, wv_chat_common.
 */
package com.solvivo.zxchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;

import com.solvivo.zxchat.ChatCoreTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatWebTest {

	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	/**
	 * Robolectric's WebView shadow does not fetch pages; it records the last URL it was asked to
	 * load, and this returns that URL.
	 */
	private static String loaded(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.wv_chat_common)).getLastLoadedUrl();
	}

	/**
	 * Passes the screen type to ChatTestSupport.front before building, then runs the activity
	 * through setup, which covers create, start and resume. setClass changes the caller's Intent
	 * in place and points it at the given type.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		ChatTestSupport.front(type);
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** A link notice opens its page in the in-app browser, whose share menu copies the link. */
	@Test
	public void opensANoticeLinkAndCopiesIt() throws Exception {
		MainActivity main = ChatTestSupport.main("zhangsan");
		// Pushes a notice from oa:lisi with purpose tongzhi to zhangsan. Its message is a link
		// without a scheme.
		ChatServer.push("oa:zhangsan", "{\"command\":\"notice\",\"form\":\"oa:lisi\",\"sendto\":\"oa:zhangsan\",\"projinfo\":\"50002\","
				+ "\"message\":\"www.solvivo.com/news\",\"purpose\":\"tongzhi\",\"msgContent\":\"{\\\"UserTitle\\\":\\\"李四\\\",\\\"LogoUrl\\\":\\\"\\\","
				+ "\\\"title\\\":\\\"公司新闻\\\",\\\"pic\\\":\\\"\\\",\\\"desc\\\":\\\"年会安排\\\"}\",\"housetitle\":\"公司新闻\",\"forceread\":\"false\","
				+ "\"messageid\":\"9601\",\"messagekey\":\"k9601\",\"messagetime\":\"2026-12-16 09:00:00\",\"agentname\":\"李四\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		SomebodyNotificationListActivity notices = ChatTestSupport.openChat(main, "oa:lisi", SomebodyNotificationListActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.xlv_chat_notice_lsit);
		// Builds the row view at adapter position 1 directly and clicks it, so the list itself
		// never has to lay out.
		list.getAdapter().getView(1, null, list).performClick();
		ChatNotifyDetailActivity detail = ChatTestSupport.next(notices, ChatNotifyDetailActivity.class);
		detail.findViewById(R.id.rl_link).performClick();
		ChatCommonWebActivity web = ChatTestSupport.next(detail, ChatCommonWebActivity.class);
		assertEquals("http://www.solvivo.com/news", loaded(web));

		web.findViewById(R.id.ll_header_right).performClick();
		// The header's right button opens a popup window, and its copy item is found in the window
		// the application shadow saw last.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy_url).performClick();
		ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.solvivo.com/news", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** On a weekly report opened from the report list, "回复" sends the reply to the OA server. */
	@Test
	public void repliesToAWeeklyReport() throws Exception {
		ChatTestSupport.main("lisi");
		// the personal centre's "工作汇报" opens the report list
		String list = Constant.WEEKLYREPORTENTRY + "&OAInterEncryptPara="
				+ DESUtils.encrypt("{\"token\":\"" + Constant.ACCESSTOKEN + "\",\"deviceId\":\"" + Constant.DEVICEID + "\"}", Constant.APP_CODE);
		Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("chatCommonUrl", list);
		// The same URL is given in both extras.
		intent.putExtra("needParsedUrl", list);
		intent.putExtra("hasShareOp", true);
		intent.putExtra("fromActivity", "MainActivity");
		ChatCommonWebActivity web = open(ChatCommonWebActivity.class, intent);
		WebView page = (WebView) web.findViewById(R.id.wv_chat_common);
		// the report list's link to 张三's report
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"https://oajk.3g.portal.example/platform/app/weekreport/WeekReportAppAct.do?method=toWeekReportDetail&token=tk10002&id=1");
		web.findViewById(R.id.btn_weeklyreport).performClick();
		((EditText) web.findViewById(R.id.et_weeklyreport)).setText("下周把方案发我");
		web.findViewById(R.id.btn_send).performClick();
		// Passes only when the server's weekReports entry with id 1 contains the reply text.
		ChatTestSupport.waitFor(() -> ChatTestSupport.serverItem("weekReports", "id", "1").toString().contains("下周把方案发我"));
	}

	/** The group red-packet page opens for the group, and closes when the red packet arrives in the group. */
	@Test
	public void sendsAGroupRedPacket() throws Exception {
		ChatTestSupport.main("zhangsan");
		final PacketsWebActivity packets = open(PacketsWebActivity.class, new Intent().putExtra("groupId", "30002").putExtra("chatTitle", "年会筹备"));
		assertTrue(loaded(packets).contains("a=sendQunRedBag"));
		assertTrue(loaded(packets).contains("groupid=30002"));
		// Pushes a group_red_packets_cash message from zhangsan into group 30002. The page should
		// then finish with RESULT_OK.
		ChatServer.push("oa:zhangsan", "{\"command\":\"group_red_packets_cash\",\"form\":\"oa:zhangsan\",\"sendto\":\"oa:zhangsan\",\"houseid\":\"30002\","
				+ "\"message\":\"恭喜发财\",\"messageid\":\"9602\",\"messagekey\":\"k9602\",\"messagetime\":\"2026-12-16 09:00:00\","
				+ "\"agentname\":\"张三\",\"clienttype\":\"phone\",\"type\":\"oa\"}");
		ChatTestSupport.waitFor(() -> packets.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(packets).getResultCode());
	}

	/** A page's script alert on the red-packet page reaches the chrome client set on its web view. */
	@Test
	public void handsAPageAlertToTheWebViewsChromeClient() throws Exception {
		ChatTestSupport.main("zhangsan");
		PacketsWebActivity packets = open(PacketsWebActivity.class, new Intent().putExtra("groupId", "30002").putExtra("chatTitle", "年会筹备"));
		WebView page = (WebView) packets.findViewById(R.id.wv_chat_common);
		// A one-element array lets the anonymous client store the message, since captured locals
		// must be effectively final.
		final String[] alerted = new String[1];
		page.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				alerted[0] = message;
				return true;
			}
		});
		// The shadow returns the client just set. A null JsResult is enough because this override
		// never uses it.
		assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, loaded(packets), "红包已领完", null));
		assertEquals("红包已领完", alerted[0]);
	}

	/** The red-packet page opened for a single chat without the user it goes to closes instead of failing. */
	@Test
	public void closesASingleRedPacketWithoutItsReceiver() throws Exception {
		ChatTestSupport.main("zhangsan");
		// Only chatTitle is given: no groupId and no receiver.
		PacketsWebActivity packets = open(PacketsWebActivity.class, new Intent().putExtra("chatTitle", "李四"));
		assertTrue(packets.isFinishing());
	}

	/** A group red packet opens its receiving page for this packet and this user. */
	@Test
	public void opensAGroupRedPacket() throws Exception {
		ChatTestSupport.main("zhangsan");
		ChatGetPacketsWebActivity packet = open(ChatGetPacketsWebActivity.class,
				new Intent().putExtra("httpUrl", "8801,1,oa:lisi,lisi").putExtra("groupId", "30002").putExtra("chatTitle", "年会筹备"));
		assertTrue(loaded(packet).contains("a=receiveQunRedBag"));
		assertTrue(loaded(packet).contains("receiveOAId=zhangsan"));
	}
}
