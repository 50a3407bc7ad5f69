/*
 * Drives MattersTodoDetailsActivity under Robolectric against the matters held in StubServer's
 * shared data. Each test signs in with LoggedIn.as, opens one matter through open, acts on the
 * screen's buttons, popups or web view callbacks, and then checks the screen (toasts, visibility,
 * started intents) and the matter record the server now holds. The helpers below read that record
 * and the views, and type into the approval popup. Changes a test makes to the server data itself
 * are made while holding the lock on that data object.
 */
package cn.com.pelveno.fang_com.beta_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** One matter opened from a list, its form, approve, return, reminder, attachment and links. */
@RunWith(RobolectricTestRunner.class)
public class MattersTodoDetailsActivityTest {

	/**
	 * Builds the activity from the intent extras its code reads, with nextRequestIds as a
	 * comma-separated list of request ids, and returns once loading has settled either way.
	 */
	static MattersTodoDetailsActivity open(String requestId, String nextRequestIds) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MattersTodoDetailsActivity.class);
		intent.putExtra("requestId", requestId);
		intent.putExtra("requestName", "");
		intent.putExtra("nextRequestIds", nextRequestIds);
		intent.putExtra("source", "MattersTodoProcessActivity");
		final MattersTodoDetailsActivity a = Robolectric.buildActivity(MattersTodoDetailsActivity.class, intent).setup().get();
		// Loading is asynchronous and ends in one of two states: the form is loaded into the web
		// view, or the exception layout is shown. Waiting for only the first would never be met
		// for a matter the user may not see.
		LoggedIn.until(() -> shadowOf(webView(a)).getLastLoadDataWithBaseURL() != null
				|| a.findViewById(R.id.show_exception_msg_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.show_webpage);
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.name_title_main_textView)).getText().toString();
	}

	/**
	 * Scans the server's matters array for the entry whose requestId string equals the argument,
	 * and returns null when no entry matches.
	 */
	static JsonObject matter(String requestId) {
		for (JsonElement e : StubServer.get().data.getAsJsonArray("matters")) {
			if (requestId.equals(e.getAsJsonObject().get("requestId").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Types a comment into the approval popup and confirms it. */
	static void comment(String text) {
		// Takes the application's most recent popup, so it must be called after the click that
		// opens the approval popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.approver_remark)).setText(text);
		popup.getContentView().findViewById(R.id.approve_withdraw_confirm).performClick();
	}

	@Test
	public void showsTheFormAndApprovesWithAComment() throws Exception {
		LoggedIn.as("lisi");
		MattersTodoDetailsActivity a = open("1002", "1001,1002");
		assertEquals("部门经理审批", title(a));
		assertTrue(shadowOf(webView(a)).getLastLoadDataWithBaseURL().data.contains("赵六的办公用品申领"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.approve).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.withdraw).getVisibility());

		a.findViewById(R.id.approve).performClick();
		comment("同意申领");
		// Approval goes to the server and back asynchronously, so the test waits for the screen to
		// finish before it checks the result code and the stored record.
		LoggedIn.until(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonObject m = matter("1002");
		assertEquals("1", m.get("status").getAsString());
		// The approval is expected to be appended as the last log entry, with LOGTYPE "0" and the
		// typed text as REMARK.
		JsonObject last = m.getAsJsonArray("logs").get(m.getAsJsonArray("logs").size() - 1).getAsJsonObject();
		assertEquals("0", last.get("LOGTYPE").getAsString());
		assertEquals("同意申领", last.get("REMARK").getAsString());
		assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void returnsWithAComment() throws Exception {
		LoggedIn.as("lisi");
		final MattersTodoDetailsActivity a = open("1002", "");
		a.findViewById(R.id.withdraw).performClick();
		comment("数量不对");
		// A return also finishes the screen, and the matter's status becomes "2".
		LoggedIn.until(() -> a.isFinishing());
		assertEquals("退回成功", ShadowToast.getTextOfLatestToast());
		JsonObject m = matter("1002");
		assertEquals("2", m.get("status").getAsString());
		// The return is expected to be written as the second log entry, with LOGTYPE "3".
		assertEquals("3", m.getAsJsonArray("logs").get(1).getAsJsonObject().get("LOGTYPE").getAsString());
		assertEquals("数量不对", m.getAsJsonArray("logs").get(1).getAsJsonObject().get("REMARK").getAsString());
	}

	@Test
	public void creatorResubmitsHisReturnedRequest() throws Exception {
		LoggedIn.as("zhangsan");
		// The server thread reads the same data object, so the status change is made while holding
		// its lock.
		synchronized (StubServer.get().data) {
			matter("1001").addProperty("status", "2"); // returned by his manager (as in returnsWithAComment)
		}
		final MattersTodoDetailsActivity d = open("1001", "");
		assertEquals("请假申请", title(d));
		String form = shadowOf(webView(d)).getLastLoadDataWithBaseURL().data;
		assertTrue(form.contains("回老家办事") && form.contains("requestId=1001"));
		View submit = d.findViewById(R.id.create_process_approve);
		assertEquals(View.VISIBLE, submit.getVisibility());
		submit.performClick();
		// Tapping submit only loads a javascript: URL into the web view, and no page script runs
		// in this environment. The test therefore posts the fields itself, as the form would.
		assertTrue(shadowOf(webView(d)).getLastLoadedUrl().startsWith("javascript:submitform("));
		// what the form's submitform() posts in a browser, then the answer's alert
		String answer = InitiateProcessActivityTest.post("method=createRequest&workflowid=4301&requestId=1001&resourceIdRsa=10001&token="
				+ Constant.ACCESSTOKEN + "&" + InitiateProcessActivityTest.field("请假类型", "年假") + "&"
				+ InitiateProcessActivityTest.field("开始日期", "2026-12-21") + "&" + InitiateProcessActivityTest.field("结束日期", "2026-12-22")
				+ "&" + InitiateProcessActivityTest.field("请假天数", "2") + "&" + InitiateProcessActivityTest.field("请假事由", "回老家办事"));
		// The server's answer is also the failure message, so a failed post shows what the server
		// returned.
		assertTrue(answer, answer.contains("操作成功"));
		// The alert the page would raise is passed to the chrome client by hand, with a null
		// JsResult. A success message must finish the screen.
		shadowOf(webView(d)).getWebChromeClient().onJsAlert(webView(d), "", "操作成功", (JsResult) null);
		assertTrue(d.isFinishing());
		JsonObject m = matter("1001");
		// After the resubmission, status and step are back at "0", and the new start date is
		// stored in the matter's fields.
		assertEquals("0", m.get("status").getAsString());
		assertEquals("0", m.get("step").getAsString());
		assertEquals("2026-12-21", m.getAsJsonObject("fields").get("开始日期").getAsString());
	}

	@Test
	public void creatorSendsAReminderForHisMatterInProgress() throws Exception {
		LoggedIn.as("zhangsan");
		MattersTodoDetailsActivity a = open("1001", "");
		// The reminder row is shown to the creator of a matter in progress, and tapping it
		// finishes the screen once the server answers.
		assertEquals(View.VISIBLE, a.findViewById(R.id.reminders_next_node_llayout).getVisibility());
		a.findViewById(R.id.reminders_next_node_llayout).performClick();
		LoggedIn.until(() -> a.isFinishing());
		assertEquals("催办成功，已提醒李四", ShadowToast.getTextOfLatestToast());
		// The reminder is recorded as a log entry with LOGTYPE "R".
		assertEquals("R", matter("1001").getAsJsonArray("logs").get(1).getAsJsonObject().get("LOGTYPE").getAsString());
	}

	@Test
	public void formLinksOpenTheNodeDetailAndThePicture() throws Exception {
		LoggedIn.as("lisi");
		MattersTodoDetailsActivity a = open("1001", "");
		WebView web = webView(a);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"app://{%22destination%22:%22getWorkflowDetailInfo%22,%22detailid%22:%221001%22,%22detaildataid%22:%220%22}");
		Intent node = shadowOf(a).getNextStartedActivity();
		assertEquals(MattersProcessSchedulesActivity.class.getName(), node.getComponent().getClassName());
		// The started intent is built into a real activity to check that the node detail screen
		// loads with the extras it was given.
		final MattersProcessSchedulesActivity s = Robolectric.buildActivity(MattersProcessSchedulesActivity.class, node).setup().get();
		final WebView page = (WebView) s.findViewById(R.id.process_schedules_page);
		LoggedIn.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("李四 待处理"));

		// A getPicUrl destination opens the photo screen and passes it the picture URL with extra
		// query parameters added.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"app://{%22destination%22:%22getPicUrl%22,%22picurl%22:%22https://oajk.3g.portal.example/a?requestId=1001%22}");
		Intent pic = shadowOf(a).getNextStartedActivity();
		assertEquals(MattersDetailsPhotoActivity.class.getName(), pic.getComponent().getClassName());
		// The resource id and the device id are appended to the picture URL with &, because that
		// URL already has a query.
		assertEquals("https://oajk.3g.portal.example/a?requestId=1001&resourceId=10002&deviceId=" + cn.com.pelveno.fang_com.utils.Constant.DEVICEID,
				pic.getStringExtra("picurl"));
	}

	@Test
	public void anOrdinaryLinkInTheFormKeepsTheScreenOpen() throws Exception {
		LoggedIn.as("lisi");
		MattersTodoDetailsActivity a = open("1001", "");
		shadowOf(webView(a)).getWebViewClient().shouldOverrideUrlLoading(webView(a), "https://oajk.3g.portal.example/help.html");
		assertTrue(!a.isFinishing());
	}

	@Test
	public void aMatterTheUserMayNotSeeShowsTheServersMessage() throws Exception {
		LoggedIn.as("wangwu");
		MattersTodoDetailsActivity a = open("1001", "");
		// This user has no right to the matter, so the message the server sends is shown in the
		// exception layout instead of the form.
		assertEquals(View.VISIBLE, a.findViewById(R.id.show_exception_msg_layout).getVisibility());
		assertEquals("您无权查看该流程", ((TextView) a.findViewById(R.id.show_exception_msg)).getText().toString());
	}

	@Test
	public void theFormsFileInputTakesAPictureFromTheAlbum() throws Exception {
		LoggedIn.as("lisi");
		MattersTodoDetailsActivity a = open("1001", "");
		WebView web = webView(a);
		final List<Uri> chosen = new ArrayList<Uri>();
		// Calls the file chooser callback directly, with a ValueCallback that collects the chosen
		// Uris. The file chooser params argument is null.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen.addAll(Arrays.asList(uris)), null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_photoAlbum).performClick();
		// The album row starts a chooser for result, and the test must answer that same intent so
		// the result reaches the screen.
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, album.getAction());
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		// The returned data Uri must be passed on to the web view's callback as the single chosen
		// file.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, picked);
		assertEquals(Arrays.asList(picked.getData()), chosen);
	}
}
