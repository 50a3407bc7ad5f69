/*
 * Tests what a must-read notice dialog does with its content. show() writes one unread,
 * forced-read NotificationInfo with fixed ids into the chat database, opens
 * MoblieTokenAboutActivity and calls checkForceRead(), which shows the notice as the latest
 * dialog. Each test then taps a span, button or view in that dialog and checks the started intent,
 * the toast, the server data or the database row. The same user is signed in before every test,
 * and read() marks the fixed notice read afterwards.
 */
package cn.com.pelveno.fang_com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.mobile_token.activity.MoblieTokenAboutActivity;
import cn.com.pelveno.fang_com.personal_center.activity.FangEmployeeWalletActivity;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;

import com.solvivo.zxchat.activity.ChatCommonWebActivity;
import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Acting on what a must-read notice shows (salary link, link card, mail and phone links, voice, document link); the company rule that a must-read notice shows. */
@RunWith(RobolectricTestRunner.class)
public class NoticeContentTest {

	/**
	 * The screen that shows the dialog. tap() and opened() act on it, so show() must run before
	 * either of them.
	 */
	private MoblieTokenAboutActivity screen;

	@Before
	public void signIn() throws Exception {
		LoggedIn.as("zhangsan");
	}

	/** The chat database outlives the test: the notice is left read, so that no later screen shows it. */
	@After
	public void read() {
		// State 0 marks the notice with ids n1 and m1 as read.
		new ImDbManager(RuntimeEnvironment.getApplication()).updateNoticeStateByNoticeId("n1", "m1", 0);
	}

	/** A must-read notice of this type and text waits in the app's database; a screen shows it. */
	private Dialog show(String type, String author, String message, String msgContent) throws Exception {
		// Makes sure the chat tables exist before the notice is inserted.
		new ChatDbManager(RuntimeEnvironment.getApplication()).AddTable();
		NotificationInfo notice = new NotificationInfo();
		notice.ID = "n1";
		notice.messageID = "m1";
		notice.forceread = "true";
		// State 1 is also the value the voice test passes when it reads unread must-read notices
		// back.
		notice.notifyState = 1;
		notice.notifyAuthor = author;
		notice.sendUserId = "renshi";
		// A voice notice's message is "address;seconds", so the part before the first ';' is the
		// recording's address. For other types this is just the text up to any ';'.
		notice.notifyVoiceUrl = message.split(";")[0];
		notice.messagetype = type;
		notice.title = "通知";
		notice.message = message;
		notice.msgContent = msgContent;
		notice.notifyTime = "2026-12-16 09:30:00";
		new ImDbManager(RuntimeEnvironment.getApplication()).insertImNotify(notice);
		screen = Robolectric.buildActivity(MoblieTokenAboutActivity.class).setup().get();
		// Called directly rather than waiting for the screen's own check, so the dialog already
		// exists when show() returns.
		screen.checkForceRead();
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a link of this kind in the notice's text (the index-th); the text gets the focus, as a touch gives it. */
	private <T extends ClickableSpan> void tap(Dialog dialog, Class<T> kind, int index) {
		TextView text = (TextView) dialog.findViewById(R.id.tv_notice_detail_content);
		shadowOf(screen).setCurrentFocus(text);
		((Spanned) text.getText()).getSpans(0, text.length(), kind)[index].onClick(text);
	}

	private Intent opened() {
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void salaryLinkOpensWalletOnlyWhenAllowed() throws Exception {
		Dialog dialog = show("gongzi", "薪酬福利", "十一月工资已发放，详见更多-钱包-工资", null);
		tap(dialog, ClickableSpan.class, 0);
		// No wallet data is saved yet, so the tap shows only the no-permission toast.
		assertEquals("您暂无查看权限", ShadowToast.getTextOfLatestToast());
		// Wallet data with isshow and isagree both "true" lets the same tap open the wallet. The
		// app then reports a behaviour record containing "3" to the server.
		SharedPrefUtils.getInstance().saveWalletJson(screen, Constant.USER_ID, "{\"code\":\"1\",\"data\":{\"isshow\":\"true\",\"isagree\":\"true\"}}");
		tap(dialog, ClickableSpan.class, 0);
		assertEquals(FangEmployeeWalletActivity.class.getName(), opened().getComponent().getClassName());
		LoggedIn.until(() -> {
			synchronized (StubServer.get().data) {
				return StubServer.get().data.has("behaviors") && StubServer.get().data.get("behaviors").toString().contains("\"3\"");
			}
		});
	}

	@Test
	public void linkCardOpensThePage() throws Exception {
		// The msgContent JSON supplies the card's title and description; the message is a link
		// without a scheme.
		Dialog dialog = show("tongzhi", "行政部", "www.portal.example/rules", "{\"UserTitle\":\"行政部\",\"title\":\"新版考勤制度\",\"desc\":\"请阅读\"}");
		assertEquals("新版考勤制度", ((TextView) dialog.findViewById(R.id.tv_link_tittle)).getText().toString());
		dialog.findViewById(R.id.rl_link).performClick();
		Intent web = opened();
		assertEquals(ChatCommonWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.portal.example/rules", web.getStringExtra("chatCommonUrl"));
	}

	@Test
	public void mailAndPhoneLinks() throws Exception {
		// a phone in China: its numbers are linked as Chinese ones
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
		// The text gets two URL spans in order: the mail address first, then the phone number.
		Dialog dialog = show("tongzhi", "人力资源部", "如有疑问请发邮件至 hr@mail.example 或致电 01088886666", null);
		tap(dialog, URLSpan.class, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		// A mail link asks for confirmation first, while the phone link below opens its tel:
		// intent straight away.
		assertEquals("向 hr@mail.example 发邮件?", ((TextView) ask.findViewById(R.id.tv_dialogcontent)).getText().toString());
		ask.findViewById(R.id.tv_confirm).performClick();
		assertEquals("mailto:hr@mail.example", opened().getDataString());
		tap(dialog, URLSpan.class, 1);
		assertEquals("tel:01088886666", opened().getDataString());
	}

	@Test
	public void documentLinkGoesToTheBrowserWithTheSession() throws Exception {
		Dialog dialog = show("url_tongzhi", "行政部", "http://work.portal.example/v2/sys/docs/SysDocByAPPAct.do?method=checkdocbyid&docid=1", null);
		WebView page = (WebView) dialog.findViewById(R.id.webview_link);
		String doc = "http://work.portal.example/v2/sys/docs/SysDocByAPPAct.do?method=mobiledownload&docid=1";
		// Calls the page's WebViewClient the way the WebView would when the document link is
		// followed.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, doc);
		Intent browser = opened();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String url = browser.getDataString();
		assertTrue(url.startsWith(doc + "&encryptPara="));
		// encryptPara is DES-encrypted with Constant.APP_CODE. 13 is the length of
		// "&encryptPara=", so the substring is the cipher text alone.
		String session = DESUtils.decrypt(url.substring(url.indexOf("&encryptPara=") + 13), Constant.APP_CODE);
		// The decrypted session carries the pctoken and token that LoggedIn.as saved for this
		// user.
		assertTrue(session, session.contains("\"oatoken\":\"pc10001\"") && session.contains("\"token\":\"tk10001\""));
	}

	@Test
	public void documentLinkWithoutTheSessionAsksToSignInAgain() throws Exception {
		Dialog dialog = show("url_tongzhi", "行政部", "http://work.portal.example/v2/sys/docs/SysDocByAPPAct.do?method=checkdocbyid&docid=1", null);
		// pctoken is removed only after the dialog is shown, so the link handler finds no saved
		// session when it reads user_data.
		screen.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit().remove("pctoken").commit();
		WebView page = (WebView) dialog.findViewById(R.id.webview_link);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://work.portal.example/v2/sys/docs/SysDocByAPPAct.do?method=mobiledownload&docid=1");
		// The toast is posted, so the looper has to run before it can be read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("您的部分账号信息可能已过期，请退出账号重新登陆OA或稍候重试 ！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void salaryNoticeWithoutTheWalletPathShowsItsText() throws Exception {
		Dialog dialog = show("gongzi", "薪酬福利", "十一月工资已发放", null);
		// The message lacks the wallet path, so the text is shown unchanged, with no link in it.
		assertEquals("十一月工资已发放", ((TextView) dialog.findViewById(R.id.tv_notice_detail_content)).getText().toString());
	}

	@Test
	public void plainNoticeWithoutRecipientShowsNoDataAndNoNetworkToast() throws Exception {
		Dialog dialog = show("tongzhi", "行政部", "周五下午大扫除", null);
		// Idling first lets any posted work finish, so a late network toast would still be caught
		// by the null check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("暂无数据", ((TextView) dialog.findViewById(R.id.tv_addressee)).getText().toString());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticePicturesGetThumbnails() throws Exception {
		// Picture addresses follow the text, each one introduced by "^@".
		Dialog dialog = show("tongzhi", "行政部", "新工位^@http://upload.example/a.jpg^@http://upload.example/b.jpg", null);
		android.widget.GridView pictures = (android.widget.GridView) dialog.findViewById(R.id.gv_notify_detail);
		// getView builds the first grid item outside layout; a height above zero means the
		// thumbnail size was set on it.
		assertTrue(pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.iv_show_pic).getLayoutParams().height > 0);
	}

	/** A company rule shown as must-read is confirmed with its button; the OA server records the reader. */
	@Test
	public void companyRuleIsConfirmed() throws Exception {
		Dialog dialog = show("url_tongzhi", "公司制度", "http://work.portal.example/v2/sys/docs/SysDocByAPPAct.do?method=checkdocbyid&docid=1", null);
		// Confirming closes the dialog and, in the background, records this user's id, 10001, as a
		// reader of the first doc on the server.
		dialog.findViewById(R.id.btn_sure).performClick();
		assertFalse(dialog.isShowing());
		LoggedIn.until(() -> {
			synchronized (StubServer.get().data) {
				return StubServer.get().data.getAsJsonArray("docs").get(0).getAsJsonObject().get("readBy").toString().contains("10001");
			}
		});
	}

	/** A voice notice from 人力资源部, its recording on the upload server; tapping it downloads the recording for playing. */
	@Test
	public void voiceIsDownloadedToPlay() throws Exception {
		// The bytes begin with the AMR header, and the file downloaded later is compared against
		// this same text.
		byte[] voice = "#!AMR\n voice".getBytes("UTF-8");
		// Uploads the recording first; the response body is the address that the notice then
		// points to.
		HttpURLConnection post = (HttpURLConnection) new URL("http://upload.example/http/ChatVideo").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(voice);
		String url = new String(post.getInputStream().readAllBytes(), "UTF-8");
		// Follows the voice format that show() splits: the address, then ";3".
		Dialog dialog = show("voice_tongzhi", "人力资源部", url + ";3", null);
		dialog.findViewById(R.id.ll_notice_detail_voice_root).performClick();
		ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		// The download runs in the background. File state 2 means it has finished, and
		// notifyVoiceLocal then names the saved file.
		LoggedIn.until(() -> db.getAllNotReadForceReadImNotifyInfoBySenderId("", "1").get(0).notifyFileState == 2);
		String local = db.getAllNotReadForceReadImNotifyInfoBySenderId("", "1").get(0).notifyVoiceLocal;
		assertEquals(new String(voice, "UTF-8"), new String(Files.readAllBytes(new File(local).toPath()), "UTF-8"));
	}
}
