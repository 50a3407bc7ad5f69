/*
 * Drives InitiateProcessActivity the way the home screen's leave-request tile starts it, and
 * checks three ways out of its server-loaded form. open() signs in through LoggedIn and passes the
 * token, user id and device id from Constant as extras. It then waits until the WebView has
 * received its HTML through loadDataWithBaseURL, so every test starts on a loaded form. The
 * shadowed WebView only records what it is asked to load, so the submit test sends by hand, with
 * post() and field(), the form post the page's script would make, then feeds the answer's alert
 * back to the chrome client.
 */
package cn.com.pelveno.fang_com.beta_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** Starting a leave request from its server form, and reading the leave rules. */
@RunWith(RobolectricTestRunner.class)
public class InitiateProcessActivityTest {

	/** 张三's new leave request, as the home screen's 请假申请 tile starts it, once its form is loaded. */
	private static InitiateProcessActivity open() throws Exception {
		LoggedIn.as("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitiateProcessActivity.class);
		intent.putExtra("source", "InitiateProcessActivity");
		intent.putExtra("token", Constant.ACCESSTOKEN);
		intent.putExtra("resourceIdRsa", Constant.USER_ID);
		intent.putExtra("deviceId", Constant.DEVICEID);
		final InitiateProcessActivity a = Robolectric.buildActivity(InitiateProcessActivity.class, intent).setup().get();
		// The form arrives asynchronously from the server, so this polls until the shadow WebView
		// has recorded a loadDataWithBaseURL call; reading its data earlier would give null.
		LoggedIn.until(() -> shadowOf((WebView) a.findViewById(R.id.show_webpage)).getLastLoadDataWithBaseURL() != null);
		return a;
	}

	@Test
	public void startsALeaveRequest() throws Exception {
		InitiateProcessActivity a = open();
		final WebView web = (WebView) a.findViewById(R.id.show_webpage);
		assertEquals("请假申请", MattersTodoDetailsActivityTest.title(a));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("请假事由"));
		View submit = a.findViewById(R.id.create_process_approve);
		assertEquals(View.VISIBLE, submit.getVisibility());

		// The click only loads a javascript: URL calling submitform with the device id, the
		// literal requester id 10001 and the token; the shadow records it as the last loaded URL
		// and does not run it.
		submit.performClick();
		assertEquals("javascript:submitform('" + Constant.DEVICEID + "','10001','" + Constant.ACCESSTOKEN + "')",
				shadowOf(web).getLastLoadedUrl());
		// what the form's submitform() does in a browser: posts the fields, then alerts the answer
		String answer = post("method=createRequest&workflowid=4301&deviceId=" + Constant.DEVICEID + "&resourceIdRsa=10001&token="
				+ Constant.ACCESSTOKEN + "&" + field("请假类型", "病假") + "&" + field("开始日期", "2026-12-21") + "&"
				+ field("结束日期", "2026-12-21") + "&" + field("请假天数", "1") + "&" + field("请假事由", "看病"));
		// The server must report success before the alert is simulated; the matter it created is
		// checked in its data further down.
		assertTrue(answer.contains("操作成功"));
		// This is the alert the page would raise after its post; the activity reacts by finishing
		// with RESULT_OK.
		shadowOf(web).getWebChromeClient().onJsAlert(web, "", "操作成功", (JsResult) null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonArray matters = StubServer.get().data.getAsJsonArray("matters");
		// The new matter is read as the last entry of the server's matters array, so this relies
		// on the post appending to it.
		JsonObject created = matters.get(matters.size() - 1).getAsJsonObject();
		assertEquals("10001", created.get("creatorId").getAsString());
		assertEquals("看病", created.getAsJsonObject("fields").get("请假事由").getAsString());
	}

	@Test
	public void leaveRulesOpenFromTheTitle() throws Exception {
		InitiateProcessActivity a = open();
		a.findViewById(R.id.name_title_right_textView).performClick();
		// The rules screen is built from the intent the title click started, since Robolectric
		// records started activities instead of launching them.
		Intent rules = shadowOf(a).getNextStartedActivity();
		MattersProcessSchedulesActivity s = Robolectric.buildActivity(MattersProcessSchedulesActivity.class, rules).setup().get();
		String url = shadowOf((WebView) s.findViewById(R.id.process_schedules_page)).getLastLoadedUrl();
		// The URL is also the assertion message, so a failed prefix check prints the address
		// actually loaded.
		assertTrue(url, url.startsWith("https://oajk.3g.portal.example/platform/app/workflow/AppWfReqDetaillAct.do?method=toRequestCreateTips"));
		// 4301 is the same workflow id that the submit post sends.
		assertTrue(url.contains("workflowId=4301"));
	}

	@Test
	public void anOrdinaryLinkInTheFormKeepsTheScreenOpen() throws Exception {
		InitiateProcessActivity a = open();
		WebView web = (WebView) a.findViewById(R.id.show_webpage);
		// An unrelated page passed to the WebViewClient must leave the screen open, unlike the
		// success alert in startsALeaveRequest.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://oajk.3g.portal.example/help.html");
		assertTrue(!a.isFinishing());
	}

	/**
	 * Encodes name and value as UTF-8 so the Chinese field names survive the form body; a value
	 * such as 1 stays 1, while a Chinese name becomes percent-escaped bytes.
	 */
	static String field(String name, String value) throws Exception {
		return URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Sends a form-encoded POST to the workflow endpoint and returns the whole response body as
	 * UTF-8 text; HttpURLConnection throws on an error status, so a rejected post fails the test
	 * with an exception.
	 */
	static String post(String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"https://oajk.3g.portal.example/platform/app/workflow/AppWfReqDetaillAct.do").openConnection();
		// Without doOutput, getOutputStream would throw, since HttpURLConnection allows no request
		// body by default.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		// The body is closed before the response is read, so the whole request has been written
		// first.
		out.close();
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
