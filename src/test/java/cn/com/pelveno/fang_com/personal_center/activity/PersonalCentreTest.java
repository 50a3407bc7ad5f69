/*
 * Robolectric tests that drive the personal-centre screens one at a time against the JSON held in
 * StubServer's data. Each test logs in as "zhangsan", builds an activity, and taps or types into
 * its views. It then checks one of three things: the intent the screen started, the text it shows,
 * or the change its request made to the StubServer arrays. The static helpers user, row, items and
 * url are reused by the tests below. Waits on LoggedIn.until come before any check of data that
 * reaches the screen or the server after a request returns.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import static cn.com.pelveno.fang_com.personal_center.activity.AttendanceTest.next;
import static cn.com.pelveno.fang_com.personal_center.activity.AttendanceTest.open;
import static cn.com.pelveno.fang_com.personal_center.activity.AttendanceTest.popup;
import static cn.com.pelveno.fang_com.personal_center.activity.AttendanceTest.tap;
import static cn.com.pelveno.fang_com.personal_center.activity.WalletTest.dialog;
import static cn.com.pelveno.fang_com.personal_center.activity.WalletTest.text;
import static cn.com.pelveno.fang_com.personal_center.activity.WalletTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.common_employees_ui.EmployeesWorkbenchsActivity;
import cn.com.pelveno.fang_com.login.activity.GestureVerifyNewActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvivo.zxchat.activity.ChatTestSupport;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Rules, versions, feedback, settings, QR login, profile, share, signature, messages, contracts, album, workbench (C to M). */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	/**
	 * Reads entry i of the "users" array in StubServer's data, so a test can check what a screen
	 * wrote back. Index 0 is the entry whose positionSwitch, cyctype and information fields the
	 * settings and signature tests watch change. An index past the array's end makes Gson's
	 * JsonArray.get throw.
	 */
	static JsonObject user(int i) {
		return StubServer.get().data.getAsJsonArray("users").get(i).getAsJsonObject();
	}

	/** The row views of a list, headers and footers aside, once loaded. */
	static View row(final ListView list, int position) throws Exception {
		// The list fills after its request returns, so this waits until an adapter exists and
		// holds more than position rows. For position 1 that means a count of at least 2.
		LoggedIn.until(() -> list.getAdapter() != null && items(list).getCount() > position);
		// A null convertView makes the adapter build a fresh row view for that position, which the
		// tests then tap or search by id.
		return items(list).getView(position, null, list);
	}

	/**
	 * Once header or footer views are added, ListView wraps its adapter in a HeaderViewListAdapter
	 * whose positions count those views too. Unwrapping it makes position 0 the first data row.
	 */
	static ListAdapter items(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static String url(Activity a, int webViewId) {
		// The shadow records the last URL passed to loadUrl and returns null before any load, so
		// callers wait for a non-null value first.
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void companyRulesListOpensADocument() throws Exception {
		LoggedIn.as("zhangsan");
		CompanyRulesListActivity list = Robolectric.buildActivity(CompanyRulesListActivity.class).setup().get();
		// Row 0 of the unwrapped adapter is the first rule document the list loaded.
		View first = row((ListView) list.findViewById(R.id.lv_companyrules), 0);
		assertEquals("考勤管理制度", ((android.widget.TextView) first.findViewById(R.id.tv_link_tittle)).getText().toString());
		tap(first);
		CompanyRulesDetailActivity doc = open(list, CompanyRulesDetailActivity.class);
		// The detail screen receives the tapped row's id through the "docid" extra, which is "1"
		// for the first document.
		assertEquals("1", doc.getIntent().getStringExtra("docid"));
		// The document number arrives with the detail request, so the check waits for the text
		// view to fill first.
		waitText(doc, R.id.tv_documentnum);
		assertEquals("文号:人字〔2026〕1号", text(doc, R.id.tv_documentnum));
		LoggedIn.until(() -> url(doc, R.id.wv_web_view) != null);
		// The top icon sits on the list screen, and the intent it starts carries "gengduo" in its
		// "from" extra.
		tap(list.findViewById(R.id.iv_notice_top_to_send_activity));
		assertEquals("gengduo", next(list).getStringExtra("from"));
	}

	@Test
	public void versionDetailsShowTheNotes() throws Exception {
		LoggedIn.as("zhangsan");
		// The screen loads the version record whose id it gets through the "versionRecodeId"
		// extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppVersionDetailsActivity.class).putExtra("versionRecodeId", "1");
		AppVersionDetailsActivity v = Robolectric.buildActivity(AppVersionDetailsActivity.class, intent).setup().get();
		// The notes fill after the record loads, so the version name and notes are read only after
		// this wait.
		waitText(v, R.id.version_update_content);
		assertEquals("1.0", text(v, R.id.details_version_name));
		assertTrue(text(v, R.id.version_update_content).startsWith("首个版本"));
	}

	@Test
	public void feedbackNeedsAProductAndFifteenCharacters() throws Exception {
		LoggedIn.as("zhangsan");
		UserFeedbackActivity f = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
		// Choosing a product happens in a popup, whose list must hold all 3 products before one is
		// picked.
		tap(f.findViewById(R.id.choose_produces_rlayout));
		ListView products = (ListView) popup().getContentView().findViewById(R.id.produces_listview);
		LoggedIn.until(() -> products.getAdapter() != null && products.getAdapter().getCount() == 3);
		// Position 1 is the second product, "钱包", and the later check expects productid "2" for
		// it.
		products.performItemClick(products.getAdapter().getView(1, null, products), 1, 1);
		assertEquals("钱包", text(f, R.id.produce_name));
		EditText content = (EditText) f.findViewById(R.id.descriptions_question_suggestion);
		// Three characters are fewer than the fifteen the screen requires, so submitting must only
		// show the feedback_less_fifteen toast and send nothing.
		content.setText("太短了");
		tap(f.findViewById(R.id.feedback_submit));
		assertEquals(f.getString(R.string.feedback_less_fifteen), ShadowToast.getTextOfLatestToast());
		// This text has 20 characters, enough for the submit to reach the server.
		content.setText("钱包的账单页面加载很慢，希望能够优化一下");
		tap(f.findViewById(R.id.feedback_submit));
		// The submit is asynchronous, so the test waits for the "feedbacks" array to gain an entry
		// and then reads entry 0.
		LoggedIn.until(() -> StubServer.get().data.getAsJsonArray("feedbacks").size() > 0);
		JsonObject sent = StubServer.get().data.getAsJsonArray("feedbacks").get(0).getAsJsonObject();
		assertEquals("钱包的账单页面加载很慢，希望能够优化一下", sent.get("sugcontent").getAsString());
		assertEquals("2", sent.get("productid").getAsString());
		// After a successful submit the screen finishes itself.
		LoggedIn.until(f::isFinishing);
	}

	@Test
	public void feedbackSendsEveryAttachedPicture() throws Exception {
		LoggedIn.as("zhangsan");
		// External storage is marked as mounted before the screen is built, for the picture steps
		// that follow.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserFeedbackActivity f = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
		GridView grid = (GridView) f.findViewById(R.id.img_choose_upload);
		// Two gallery files made from two different colours, so the two uploaded pictures can be
		// told apart at the end.
		for (File picture : ChatTestSupport.gallery(0xff3a9e5f, 0xffd04040)) {
			// the grid's last cell adds a picture: 相册
			tap(grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.feedback_add_bitmap));
			tap(popup().getContentView().findViewById(R.id.photoAlbum_textView));
			// Hands the picked file's URI back as the OK result of the intent the album entry
			// started.
			shadowOf(f).receiveResult(next(f), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		}
		// Two added pictures plus the grid's adding cell make 3.
		assertEquals(3, grid.getAdapter().getCount());
		tap(f.findViewById(R.id.choose_produces_rlayout));
		ListView products = (ListView) popup().getContentView().findViewById(R.id.produces_listview);
		LoggedIn.until(() -> products.getAdapter() != null && products.getAdapter().getCount() == 3);
		products.performItemClick(products.getAdapter().getView(1, null, products), 1, 1);
		((EditText) f.findViewById(R.id.descriptions_question_suggestion)).setText("钱包的账单页面加载很慢，附上两张截图");
		tap(f.findViewById(R.id.feedback_submit));
		LoggedIn.until(() -> StubServer.get().data.getAsJsonArray("feedbacks").size() > 0);
		JsonArray pictures = StubServer.get().data.getAsJsonArray("feedbacks").get(0).getAsJsonObject().getAsJsonArray("pictures");
		// Each attached picture reaches the server, and the two entries must differ.
		assertEquals(2, pictures.size());
		assertNotEquals(pictures.get(0), pictures.get(1));
	}

	@Test
	public void settingsShowBrokerRowsAndOpenTheirScreens() throws Exception {
		LoggedIn.as("zhangsan");
		// The "isShowWalletSetting" extra asks for the wallet row, which the first pass through
		// the loop taps.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySettingActivity.class).putExtra("isShowWalletSetting", true);
		MySettingActivity s = Robolectric.buildActivity(MySettingActivity.class, intent).setup().get();
		// rows and screens are parallel arrays: tapping rows[i] must start screens[i].
		int[] rows = { R.id.rl_setting_layout, R.id.rl_gesture_layout, R.id.rl_wallet_layout, R.id.rl_history_versions_layout };
		Class<?>[] screens = { RemindSettingActivity.class, GesturePasswordActivity.class, MyWalletSettingActivity.class,
				AppHistoryVersionsListActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tap(s.findViewById(rows[i]));
			assertEquals(screens[i].getName(), next(s).getComponent().getClassName());
		}
		// With loginType "2" stored, a screen built from the same intent hides the wallet row
		// despite the extra but still shows the gesture row.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0).edit().putString("loginType", "2").commit();
		s = Robolectric.buildActivity(MySettingActivity.class, intent).setup().get();
		assertEquals(View.GONE, s.findViewById(R.id.rl_wallet_layout).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.rl_gesture_layout).getVisibility());
	}

	@Test
	public void trackingIsTurnedOffOnlyAfterConfirming() throws Exception {
		LoggedIn.as("zhangsan");
		// Both the local preference and the server's user start at "1", so the switch to "0" can
		// be seen on both sides.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0).edit().putString("positionSwitch", "1").commit();
		user(0).addProperty("positionSwitch", "1");
		RemindSettingActivity r = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
		tap(r.findViewById(R.id.rl_trace_item));
		// The row's tap opens a dialog, and only its confirm button starts the change.
		tap(dialog(R.id.confirm).findViewById(R.id.confirm));
		// The server's user record changes first, and the local "positionSwitch" preference must
		// follow it.
		LoggedIn.until(() -> "0".equals(user(0).get("positionSwitch").getAsString()));
		LoggedIn.until(() -> "0".equals(RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0).getString("positionSwitch", "")));
		// The custom-notification row leads to the screen that the next test drives.
		tap(r.findViewById(R.id.custom_notification_syn_layout));
		assertEquals(RemindSettingCustomNofificationActivity.class.getName(), next(r).getComponent().getClassName());
	}

	@Test
	public void reminderCycleIsSetToEveryTwoHours() throws Exception {
		LoggedIn.as("zhangsan");
		RemindSettingCustomNofificationActivity c = Robolectric.buildActivity(RemindSettingCustomNofificationActivity.class).setup().get();
		// The two-hours row sets cyctype "1" both on the server's user and in the user_data
		// preferences.
		tap(c.findViewById(R.id.rl_setting_two_hours));
		LoggedIn.until(() -> "1".equals(user(0).get("cyctype").getAsString()));
		LoggedIn.until(() -> "1".equals(RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0).getString("cyctype", "")));
	}

	@Test
	public void gesturePasswordOpensTheModifyScreen() throws Exception {
		LoggedIn.as("zhangsan");
		GesturePasswordActivity g = Robolectric.buildActivity(GesturePasswordActivity.class).setup().get();
		tap(g.findViewById(R.id.modify_gesture_password_layout));
		Intent modify = next(g);
		assertEquals(GestureVerifyNewActivity.class.getName(), modify.getComponent().getClassName());
		// The verify screen learns from the "flag" extra that it is changing an existing gesture.
		assertEquals("modify", modify.getStringExtra("flag"));
	}

	@Test
	public void scannedPcLoginIsConfirmed() throws Exception {
		LoggedIn.as("zhangsan");
		// Seeds a qrLogins entry whose uuid, "u-42", matches the twoDimensionUuid in the scanned
		// URL below. The screen's confirm request marks this entry.
		JsonObject scan = new JsonObject();
		scan.addProperty("uuid", "u-42");
		scan.addProperty("userId", "10001");
		// JsonObject.add replaces any earlier "qrLogins" member, so the array holds only this
		// entry.
		StubServer.get().data.add("qrLogins", new JsonArray());
		StubServer.get().data.getAsJsonArray("qrLogins").add(scan);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginByQRCodeActivity.class)
				.putExtra("url", "https://login.3g.portal.example/login/TwoDimensionLoginAct.do?from=oa&twoDimensionUuid=u-42");
		LoginByQRCodeActivity q = Robolectric.buildActivity(LoginByQRCodeActivity.class, intent).setup().get();
		assertEquals("即将在电脑登录示例办公系统", text(q, R.id.tv_scan_resutl));
		tap(q.findViewById(R.id.btn_login_verify));
		LoggedIn.until(q::isFinishing); // the screen closes on the server's answer, within this test
		// The confirmation is seen as a confirmTime field added to the seeded scan object.
		assertTrue(scan.has("confirmTime"));
	}

	@Test
	public void profileShowsTheUserAndOpensItsScreens() throws Exception {
		LoggedIn.as("zhangsan");
		// The stored imgUrl must come through unchanged as the photo screen's "photoUrl" extra.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0).edit().putString("imgUrl", "http://upload.example/head.png").commit();
		PersonalInforActivity p = Robolectric.buildActivity(PersonalInforActivity.class).setup().get();
		assertEquals("张三", text(p, R.id.name_textView));
		assertEquals("客服部/北京分公司", text(p, R.id.department_textView));
		tap(p.findViewById(R.id.header_image_layout));
		Intent photo = next(p);
		assertEquals(PersonalProfilePhotosActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("http://upload.example/head.png", photo.getStringExtra("photoUrl"));
		// Builds the photo screen from the intent just started, to check that it opens with that
		// extra.
		Robolectric.buildActivity(PersonalProfilePhotosActivity.class, photo).setup();
		tap(p.findViewById(R.id.rl_my_qr_code));
		PersonalQRCodeActivity qr = open(p, PersonalQRCodeActivity.class);
		// The QR screen stores the address of its code image in the qrImgUrl preference once
		// loaded, and that address contains "showQuickMark".
		LoggedIn.until(() -> RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0).getString("qrImgUrl", "").contains("showQuickMark"));
		assertEquals("张三", text(qr, R.id.tv_qr_username));
		tap(p.findViewById(R.id.individual_resume_layout));
		assertEquals(PersonalSignatureActivity.class.getName(), next(p).getComponent().getClassName());
	}

	@Test
	public void signatureIsSavedOnTheServer() throws Exception {
		LoggedIn.as("zhangsan");
		PersonalSignatureActivity s = Robolectric.buildActivity(PersonalSignatureActivity.class).setup().get();
		((EditText) s.findViewById(R.id.personal_signature_edittext)).setText("认真做好每一件事");
		// The title's right text saves the signature. On success the screen finishes with
		// RESULT_OK and the text in "signatureContent".
		tap(s.findViewById(R.id.name_title_right_textView));
		LoggedIn.until(s::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals("认真做好每一件事", shadowOf(s).getResultIntent().getStringExtra("signatureContent"));
		// The same text is stored as the user's "information" on the server.
		assertEquals("认真做好每一件事", user(0).get("information").getAsString());
	}

	@Test
	public void shareScreensOfferTheDownloadCodes() throws Exception {
		LoggedIn.as("zhangsan");
		ShareDownloadActivity share = Robolectric.buildActivity(ShareDownloadActivity.class).setup().get();
		// The two entries of the share screen open the two download-sharing screens checked below.
		tap(share.findViewById(R.id.act_share_oa_download_click_id));
		ShareOADownloadActivity oa = open(share, ShareOADownloadActivity.class);
		tap(oa.findViewById(R.id.title_right_imageButton));
		// "复制" is offered by the web page's share only
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.ll_share_copy_url).getVisibility());
		tap(popup().getContentView().findViewById(R.id.share_weixin));
		// the QR code goes to WeChat, which is not installed here
		LoggedIn.until(() -> "未安装此应用".equals(ShadowToast.getTextOfLatestToast()));
		tap(share.findViewById(R.id.act_share_fang_download_click_id));
		ShareFangDownloadActivity fang = open(share, ShareFangDownloadActivity.class);
		// This page shows a web address, so its last loaded URL starts with "http".
		assertTrue(url(fang, R.id.share_fang_download_webview).startsWith("http"));
	}

	/** The QR code shared to QQ goes as a picture of that code, saved for QQ to read. */
	@Test
	public void sharesTheQrCodeToQq() throws Exception {
		LoggedIn.as("zhangsan");
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Registering the package in the shadow package manager makes the app see it as installed.
		// Otherwise the share would end in the "未安装此应用" toast, as in the test above.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		ShareOADownloadActivity oa = Robolectric.buildActivity(ShareOADownloadActivity.class).setup().get();
		tap(oa.findViewById(R.id.title_right_imageButton));
		tap(popup().getContentView().findViewById(R.id.share_qq));
		// The code shown on screen is the bitmap behind the qr_oa_icon background.
		Bitmap code = ((BitmapDrawable) oa.findViewById(R.id.qr_oa_icon).getBackground()).getBitmap();
		// The share writes the code as share_qq.png in the app's cache directory.
		File saved = new File(oa.getCacheDir(), "share_qq.png");
		assertTrue(saved.isFile());
		Bitmap shared = BitmapFactory.decodeFile(saved.getPath());
		// Comparing the width and height as one "w*h" string makes a failure show both sizes.
		assertEquals(code.getWidth() + "*" + code.getHeight(), shared.getWidth() + "*" + shared.getHeight());
	}

	@Test
	public void messagesAreListedMarkedAndOpened() throws Exception {
		LoggedIn.as("zhangsan");
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		ListView list = (ListView) center.findViewById(R.id.message_list);
		// Row 1 is the second message the list shows.
		View second = row(list, 1);
		// the row's swiped-in button "完成" marks the message as done
		tap(((View) second.getTag(R.id.listview_right)).findViewById(R.id.left_button));
		// Marking list row 1 changes messages[0] in the data, so the list shows the messages in a
		// different order from the data.
		final JsonObject notice = StubServer.get().data.getAsJsonArray("messages").get(0).getAsJsonObject();
		LoggedIn.until(() -> notice.getAsJsonObject("level").has("10001"));
		// The mark is stored under "level" with key "10001" and value "1".
		assertEquals("1", notice.getAsJsonObject("level").get("10001").getAsString());
		// Row 0 opens the detail of the message titled "补卡申请已通过", whose title fills after its own
		// request.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MessageDetailsActivity detail = open(center, MessageDetailsActivity.class);
		waitText(detail, R.id.message_title);
		assertEquals("补卡申请已通过", text(detail, R.id.message_title));
		tap(detail.findViewById(R.id.message_check_flow_layout));
		Intent flow = next(detail);
		assertEquals(CheckProcessWebView.class.getName(), flow.getComponent().getClassName());
		// Building the flow page from the started intent shows that it loads the request with
		// requestId=1.
		CheckProcessWebView page = Robolectric.buildActivity(CheckProcessWebView.class, flow).setup().get();
		assertTrue(url(page, R.id.web_view).contains("requestId=1"));
		tap(detail.findViewById(R.id.midd_imageButton));
		// The middle button's popup marks importance, which lands on messages[1], the message this
		// detail shows.
		tap(popup().getContentView().findViewById(R.id.importance_textView));
		final JsonObject message = StubServer.get().data.getAsJsonArray("messages").get(1).getAsJsonObject();
		LoggedIn.until(() -> message.getAsJsonObject("level").has("10001"));
	}

	@Test
	public void messagesReloadAfterAPullUpOnAFailedFirstLoad() throws Exception {
		LoggedIn.as("zhangsan");
		// Keeps what network(null) returns so the lambda can pass it back to restore the network
		// after the failed first load.
		android.net.NetworkInfo online = AttendanceTest.network(null);
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		AttendanceTest.pullUpThenReload(center, R.id.message_detail_pulltorefreshview, center.getString(R.string.no_net_connection),
				() -> AttendanceTest.network(online));
		// After the reload the list must again hold at least two rows.
		row((ListView) center.findViewById(R.id.message_list), 1);
	}

	@Test
	public void theNextMessageIsTheOneMarked() throws Exception {
		LoggedIn.as("zhangsan");
		// Opens the detail of the message with id "2" directly through the "msgId" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailsActivity.class).putExtra("msgId", "2");
		MessageDetailsActivity detail = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
		waitText(detail, R.id.message_title);
		// The right button moves the detail to the next message, "年终考核通知".
		tap(detail.findViewById(R.id.right_imageButton));
		LoggedIn.until(() -> "年终考核通知".equals(text(detail, R.id.message_title)));
		tap(detail.findViewById(R.id.midd_imageButton));
		tap(popup().getContentView().findViewById(R.id.importance_textView));
		// The importance mark goes to messages[0], the one now shown. messages[1], the one first
		// opened, keeps an empty "level".
		final JsonObject shown = StubServer.get().data.getAsJsonArray("messages").get(0).getAsJsonObject();
		LoggedIn.until(() -> shown.getAsJsonObject("level").has("10001"));
		assertTrue(StubServer.get().data.getAsJsonArray("messages").get(1).getAsJsonObject().getAsJsonObject("level").size() == 0);
	}

	@Test
	public void contractsOpenSigningOrTheSignedPdf() throws Exception {
		LoggedIn.as("zhangsan");
		ContractListActivity list = Robolectric.buildActivity(ContractListActivity.class).setup().get();
		ListView contracts = (ListView) list.findViewById(R.id.lv_contract);
		// Row 0 opens the signing web screen for ecId "1".
		tap(row(contracts, 0));
		Intent sign = next(list);
		assertEquals(ContractWebActivity.class.getName(), sign.getComponent().getClassName());
		assertEquals("1", sign.getStringExtra("ecId"));
		// Row 1 instead opens a PDF viewer activity, whose "downloadurl" extra names ecId=2.
		tap(row(contracts, 1));
		Intent pdf = next(list);
		assertEquals("com.artifex.mupdfdemo.MuPDFActivity", pdf.getComponent().getClassName());
		assertTrue(pdf.getStringExtra("downloadurl").contains("ecId=2"));
	}

	@Test
	public void workbenchLoadsWithTheOaToken() throws Exception {
		LoggedIn.as("zhangsan");
		// The stored oa_token is removed first, so the token the URL ends with does not come from
		// that preference.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0).edit().remove("oa_token").commit();
		BusinessWebActivity w = Robolectric.buildActivity(BusinessWebActivity.class).setup().get();
		LoggedIn.until(() -> url(w, R.id.act_personal_worktable_webview) != null);
		assertTrue(url(w, R.id.act_personal_worktable_webview).endsWith("token=pc10001"));
	}

	/** The employee workbench (nothing in the app opens this screen, which reads no extras): a workbench cell opens its module. */
	@Test
	public void workbenchGridOpensAModule() throws Exception {
		LoggedIn.as("zhangsan");
		final EmployeesWorkbenchsActivity a = Robolectric.buildActivity(EmployeesWorkbenchsActivity.class).setup().get();
		final GridView grid = (GridView) a.findViewById(R.id.common_employees_workbenchs_gview);
		LoggedIn.until(() -> grid.getAdapter() != null);
		// Three modules plus a blank cell give the grid 4 cells.
		assertEquals(4, grid.getAdapter().getCount()); // three modules and a blank cell
		// Position 1 is the second module, "会议室". No view is needed because the click is read by
		// position.
		grid.performItemClick(null, 1, 0);
		Intent module = shadowOf(a).getNextStartedActivity();
		assertEquals(BusinessWebActivity.class.getName(), module.getComponent().getClassName());
		assertEquals("会议室", module.getStringExtra("name"));
		assertEquals("https://oawap.3g.portal.example/v2/work/meeting", module.getStringExtra("url"));
		// The module's intent carries the token "pc10001" as its "cookie" extra, the same value
		// the workbench URL above ends with.
		assertEquals("pc10001", module.getStringExtra("cookie"));
	}

	@Test
	public void pagesOpenedFromThePersonalCentreCarryTheSession() throws Exception {
		LoggedIn.as("zhangsan");
		TaskTraceActivity trace = Robolectric.buildActivity(TaskTraceActivity.class).setup().get();
		// Each of these web pages loads with an encrypted parameter for the logged-in user
		// appended to its URL.
		assertTrue(url(trace, R.id.web_view).startsWith("https://oawap.3g.portal.example/v2/work/action/mobile/task/MTaskTraceAct.do?method=toTaskTracePage&OAInterEncryptPara="));
		LiCaiActivity licai = Robolectric.buildActivity(LiCaiActivity.class).setup().get();
		assertTrue(url(licai, R.id.web_view).contains("staffInvestAct.do?method=toStaffInvestItem&encryptPara="));
	}

	@Test
	public void albumPicksAPhoto() throws Exception {
		LoggedIn.as("zhangsan");
		// One bucket, "相机", holding two images. Putting it into ImageManager.bucketList gives the
		// album screen its list without a media scan.
		com.whtsg.xiner.album.multiplechoice.Bucket camera = new com.whtsg.xiner.album.multiplechoice.Bucket("1", "相机");
		camera.getImages().add(new com.whtsg.xiner.album.multiplechoice.Images(1, "/sdcard/DCIM/a.jpg"));
		camera.getImages().add(new com.whtsg.xiner.album.multiplechoice.Images(2, "/sdcard/DCIM/b.jpg"));
		com.whtsg.xiner.album.multiplechoice.ImageManager.bucketList = new java.util.ArrayList<>(java.util.Arrays.asList(camera));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BucketListActivity.class)
				.putExtra("selectcondition", "singleselect").putExtra("ispreview", false);
		BucketListActivity albums = Robolectric.buildActivity(BucketListActivity.class, intent).setup().get();
		ListView list = (ListView) albums.findViewById(R.id.bucketlist_lsitView);
		list.performItemClick(row(list, 0), 0, 0);
		BucketDetailActivity photos = open(albums, BucketDetailActivity.class);
		android.widget.GridView grid = (android.widget.GridView) photos.findViewById(R.id.bucketdetail_gridView);
		// Grid position 1 is b.jpg, the second image added.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		tap(photos.findViewById(R.id.name_title_right_textView));
		assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
		// Hands the detail screen's result back to the album list. The list then sets its own
		// result, with the chosen images in "backResult".
		shadowOf(albums).receiveResult(new Intent(albums, BucketDetailActivity.class), Activity.RESULT_OK, shadowOf(photos).getResultIntent());
		java.util.List<?> chosen = (java.util.List<?>) shadowOf(albums).getResultIntent().getSerializableExtra("backResult");
		assertEquals("/sdcard/DCIM/b.jpg", ((com.whtsg.xiner.album.multiplechoice.Images) chosen.get(0)).get_data());
	}

	@Test
	public void versionHistoryIsTheBundledPage() throws Exception {
		LoggedIn.as("zhangsan");
		// Keeps the controller so that the screen can be destroyed at the end.
		org.robolectric.android.controller.ActivityController<AppHistoryVersionsListActivity> screen = Robolectric.buildActivity(AppHistoryVersionsListActivity.class).setup();
		AppHistoryVersionsListActivity h = screen.get();
		LoggedIn.until(() -> url(h, R.id.cordova_webview) != null);
		// The history is a bundled Cordova page whose URL carries the page size, the user, the
		// mobile type and the history type.
		assertTrue(url(h, R.id.cordova_webview).startsWith("file:///android_asset/www/index2.html?pageNum=20"));
		assertTrue(url(h, R.id.cordova_webview).endsWith("&resourceIdRsa=10001&mobileType=1&type=" + cn.com.pelveno.fang_com.utils.Constant.VERSIONHISTORY));
		// config.xml: the page may ask the OA server, and its tap on a version (cordova.exec) reaches the VersionDetail plugin
		org.apache.cordova.PluginManager plugins = ((org.apache.cordova.engine.SystemWebView) h.findViewById(R.id.cordova_webview)).getCordovaWebView().getPluginManager();
		// The PluginManager must allow a request to the app-versions list address.
		assertTrue(plugins.shouldAllowRequest(cn.com.pelveno.fang_com.utils.Constant.PETFINET_TYPE + cn.com.pelveno.fang_com.utils.Constant.APP_VERSIONS_LIST));
		// Calls the plugin's "transmitVersionId" action as the page would, with callback id
		// "VersionDetail1" and the JSON argument array ["1"].
		plugins.exec("VersionDetail", "transmitVersionId", "VersionDetail1", "[\"1\"]");
		// The plugin starts the detail screen, so its intent is read from the application shadow
		// with version id "1".
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppVersionDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("versionRecodeId"));
		screen.destroy(); // ends Cordova's 20 s page-load timer, whose error dialog would reach a later test
	}

	@Test
	public void contractIsSignedByHand() throws Exception {
		LoggedIn.as("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractWebActivity.class)
				.putExtra("ecId", "1").putExtra("ecNo", "HT2026001").putExtra("ecName", "劳动合同");
		ContractWebActivity c = Robolectric.buildActivity(ContractWebActivity.class, intent).setup().get();
		// The contract is shown with loadDataWithBaseURL, so the test waits for data rather than
		// for a URL.
		LoggedIn.until(() -> shadowOf((WebView) c.findViewById(R.id.wv_chat_common)).getLastLoadDataWithBaseURL() != null);
		tap(c.findViewById(R.id.ll_header_right));
		android.app.Dialog pad = dialog(0);
		// The pad has no ids here, so its views are found by position: the content root's first
		// child, then that view's child 1, which is the drawing area.
		View canvas = ((android.view.ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
		canvas = ((android.view.ViewGroup) canvas).getChildAt(1);
		long t = android.os.SystemClock.uptimeMillis();
		// One stroke from (20,20) to (120,90), made of down, move and up events, leaves a drawing
		// on the pad before submitting.
		canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
		canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 120, 90, 0));
		canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 120, 90, 0));
		// Child 2 of the pad's root is the row of buttons, and its child 2 is the button that
		// submits the signature.
		android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
		tap(buttons.getChildAt(2));
		final JsonObject contract = StubServer.get().data.getAsJsonArray("contracts").get(0).getAsJsonObject();
		// A successful submit sets the contract's signFlag to "1" on the server and shows the
		// "签字成功" toast.
		LoggedIn.until(() -> "1".equals(contract.get("signFlag").getAsString()));
		LoggedIn.until(() -> "签字成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void personalCentreAndEmployeeHomeOpenTheScreens() throws Exception {
		LoggedIn.as("zhangsan");
		org.robolectric.android.controller.ActivityController<cn.com.pelveno.fang_com.MainActivity> host = Robolectric
				.buildActivity(cn.com.pelveno.fang_com.MainActivity.class).setup();
		cn.com.pelveno.fang_com.MainActivity main = host.get();
		tap(main.findViewById(R.id.tab_mine));
		// The tab's rows are tapped only after the first of them is shown.
		LoggedIn.until(() -> main.findViewById(R.id.attendance_record_layout) != null && main.findViewById(R.id.attendance_record_layout).isShown());
		// Parallel arrays again: the wallet row of this tab opens LiCaiActivity, and the signature
		// row opens the contract list.
		int[] rows = { R.id.attendance_record_layout, R.id.my_wallet_layout, R.id.comrules_layout, R.id.message_center_layout,
				R.id.user_feedback, R.id.share_oa_download, R.id.signatrue_layout, R.id.alert_setting_layout, R.id.modify_data_layout };
		Class<?>[] screens = { MyAttendanceActivity.class, LiCaiActivity.class, CompanyRulesListActivity.class, MessageCenterActivity.class,
				UserFeedbackActivity.class, ShareDownloadActivity.class, ContractListActivity.class, MySettingActivity.class,
				PersonalInforActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tap(main.findViewById(rows[i]));
			assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
		}
		// the employee home's rows
		tap(main.findViewById(R.id.tab_work));
		// The employee home's rows are tapped only after its attendance row is shown.
		LoggedIn.until(() -> main.findViewById(R.id.common_attendance_layout) != null && main.findViewById(R.id.common_attendance_layout).isShown());
		rows = new int[] { R.id.common_attendance_layout, R.id.common_companyrules_layout, R.id.common_wallet_layout };
		screens = new Class<?>[] { MyAttendanceActivity.class, CompanyRulesListActivity.class, LiCaiActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tap(main.findViewById(rows[i]));
			assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
		}
		// Takes the host activity through its full lifecycle so that it ends with this test.
		host.pause().stop().destroy();
	}

	@Test
	public void feedbackAddsAPhotoFromTheCamera() throws Exception {
		LoggedIn.as("zhangsan");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		UserFeedbackActivity f = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
		android.widget.GridView photos = (android.widget.GridView) f.findViewById(R.id.img_choose_upload);
		// Before any photo the grid holds only the adding cell.
		assertEquals(1, photos.getAdapter().getCount());
		tap(photos.getAdapter().getView(0, null, photos).findViewById(R.id.feedback_add_bitmap));
		tap(popup().getContentView().findViewById(R.id.photoGraph_textView));
		// The camera choice opens an intermediate activity, which then starts the capture intent.
		UserFeedbackMidForCameraActivity camera = open(f, UserFeedbackMidForCameraActivity.class);
		Intent capture = next(camera);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent names in EXTRA_OUTPUT the file the camera should write, and the test
		// writes there itself.
		java.io.File shot = new java.io.File(((android.net.Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
			// An 8 by 8 PNG stands for the photo the camera would have taken.
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera's OK result carries no data, so the intermediate screen relies only on the
		// output file it chose.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		// The intermediate screen's result is then forwarded to the feedback screen, which adds
		// the photo: 1 cell becomes 2.
		shadowOf(f).receiveResult(new Intent(f, UserFeedbackMidForCameraActivity.class), Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		assertEquals(2, photos.getAdapter().getCount());
	}

	@Test
	public void feedbackCameraRecreatedWhileShootingStillReturnsThePhoto() throws Exception {
		LoggedIn.as("zhangsan");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.android.controller.ActivityController<UserFeedbackMidForCameraActivity> camera = Robolectric.buildActivity(UserFeedbackMidForCameraActivity.class).setup();
		// The output URI chosen before the activity is destroyed.
		android.net.Uri shot = (android.net.Uri) next(camera.get()).getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// the app is killed while the camera app is open, and comes back from its saved state
		android.os.Bundle saved = new android.os.Bundle();
		// Saved state as Android would keep it when the process dies while the camera app is in
		// front.
		camera.saveInstanceState(saved);
		UserFeedbackMidForCameraActivity again = Robolectric.buildActivity(UserFeedbackMidForCameraActivity.class).setup(saved).get();
		// The screen rebuilt from that state still returns the first output path in
		// "image_file_uri", so the path must be part of its saved state.
		assertEquals(shot.getPath(), new java.io.File(shadowOf(again).getResultIntent().getStringExtra("image_file_uri")).getAbsolutePath());
	}
}
