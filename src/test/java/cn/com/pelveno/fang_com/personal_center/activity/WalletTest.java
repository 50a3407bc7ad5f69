/*
 * Drives the wallet screens under Robolectric against a stub server. Each test logs a user in,
 * builds one activity and waits with LoggedIn.until for asynchronous loads. It then checks the
 * views and either the intent the screen started or the stub's JSON data. The static helpers read
 * the first wallet record, read or wait for TextView text, wait for a filled ListView and find a
 * showing dialog. Tests that alter stub data do so before building the activity, so the screen's
 * first request already sees the change; several of these edits lock the data object while they
 * run.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import static cn.com.pelveno.fang_com.personal_center.activity.AttendanceTest.next;
import static cn.com.pelveno.fang_com.personal_center.activity.AttendanceTest.open;
import static cn.com.pelveno.fang_com.personal_center.activity.AttendanceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Wallet, salary and tax plan: the salary account, bill, month details, history, withdrawal, tax plan, settings, help centre and pass account. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Returns the live first element of the stub's wallets array rather than a copy, so the test
	 * sees what the app wrote to the server, and edits made here change what the server answers.
	 */
	static JsonObject wallet() {
		return StubServer.get().data.getAsJsonArray("wallets").get(0).getAsJsonObject();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the view has any text at all, which tests use as the sign that an asynchronous
	 * load has filled the screen.
	 */
	static void waitText(final Activity a, final int id) throws Exception {
		LoggedIn.until(() -> ((TextView) a.findViewById(id)).getText().length() > 0);
	}

	/**
	 * Waits until the list has an adapter with at least one row, so callers can index row 0
	 * without racing the load.
	 */
	static ListView loaded(Activity a, int id) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		LoggedIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** The showing dialog that holds this view (0: the latest one). */
	static Dialog dialog(final int id) throws Exception {
		// The one-element array lets the lambda hand its result back. With id 0 the latest dialog
		// matches; otherwise any showing dialog that contains the view matches, and if several do,
		// the last one in the shown list wins because the loop keeps overwriting.
		final Dialog[] found = new Dialog[1];
		LoggedIn.until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && (id == 0 ? d == ShadowDialog.getLatestDialog() : d.findViewById(id) != null)) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Builds the payroll screen's start intent with a balance of 1200.00, a bank account and iscbs
	 * set to "true".
	 */
	static Intent payroll() {
		return new Intent(RuntimeEnvironment.getApplication(), FangEmployeePayrollActivity.class)
				.putExtra("personalMoney", "1200.00").putExtra("bankAccout", "1234").putExtra("iscbs", "true");
	}

	@Test
	public void overviewShowsAssetsAndOpensItsPages() throws Exception {
		LoggedIn.as("zhangsan");
		FangEmployeeWalletActivity w = Robolectric.buildActivity(FangEmployeeWalletActivity.class).setup().get();
		// The balance fields show "- -" until the wallet request returns, so the wait rejects both
		// that placeholder and empty text.
		LoggedIn.until(() -> !"- -".equals(text(w, R.id.tv_recvmoney)) && text(w, R.id.tv_recvmoney).length() > 0);
		// Total assets is the sum of the other two figures: 8310.00 + 1200.00 = 9510.00.
		assertEquals("9510.00", text(w, R.id.total_assets));
		assertEquals("8310.00", text(w, R.id.tv_unrecvmoney));
		assertEquals("1200.00", text(w, R.id.tv_recvmoney));
		tap(w.findViewById(R.id.wallet_manage_rlayout));
		assertEquals(LiCaiActivity.class.getName(), next(w).getComponent().getClassName());
		tap(w.findViewById(R.id.wallet_balance_rlayout));
		Intent money = next(w);
		assertEquals("http://m.example/mymoney", money.getStringExtra("url"));
		// The balance row hands its page address to the web viewer, which loads it with sfut=1
		// added as a query parameter.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, money).setup().get();
		assertEquals("http://m.example/mymoney?sfut=1", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		tap(w.findViewById(R.id.salary_reminder_user));
		// Only the prefix is checked, so the rest of the guide address may change.
		assertTrue(next(w).getStringExtra("url").startsWith("http://m.wallet-guide.example/"));
	}

	@Test
	public void agreeingToTheServiceOpensTheSalaryAccount() throws Exception {
		LoggedIn.as("zhangsan");
		FangEmployeeWalletActivity w = Robolectric.buildActivity(FangEmployeeWalletActivity.class).setup().get();
		waitText(w, R.id.total_assets);
		// Waiting for real total assets makes sure the wallet request has finished before the
		// payroll row is tapped.
		LoggedIn.until(() -> !"- -".equals(text(w, R.id.total_assets)));
		tap(w.findViewById(R.id.wallet_payroll_rlayout));
		// The agreement dialog appears after the tap, so the helper waits for the showing dialog
		// that holds the confirm button.
		Dialog agreement = dialog(R.id.btn_confirm);
		((CheckBox) agreement.findViewById(R.id.cb_agree)).setChecked(true);
		// Confirm is tapped only after agree is ticked; the dialog test shows confirm stays
		// disabled otherwise.
		tap(agreement.findViewById(R.id.btn_confirm));
		Intent account = next(w);
		assertEquals(FangEmployeePayrollActivity.class.getName(), account.getComponent().getClassName());
		// By the time the payroll screen has been started, the stub wallet holds isagree "true".
		assertEquals("true", wallet().get("isagree").getAsString());
		assertEquals("true", account.getStringExtra("iscbs"));
	}

	@Test
	public void salaryAccountShowsBalanceAndOpensItsScreens() throws Exception {
		LoggedIn.as("zhangsan");
		FangEmployeePayrollActivity p = Robolectric.buildActivity(FangEmployeePayrollActivity.class, payroll()).setup().get();
		// Waits until the balance text contains a 1, meaning the value has loaded.
		LoggedIn.until(() -> text(p, R.id.wallet_balance).contains("1"));
		// 1200.00 is shown with the yuan sign, a thousands comma and two decimals.
		assertEquals("￥1,200.00", text(p, R.id.wallet_balance));
		// rows[i] must open screens[i], so the two arrays are kept in the same order.
		int[] rows = { R.id.ll_wallet_bill, R.id.month_detail_list, R.id.history_list, R.id.tax_planning, R.id.take_cash };
		Class<?>[] screens = { MyWalletBalanceDetailsActivity.class, MySalaryDetailOfMonth.class, MyWalletHistoryIncomeListActivity.class,
				TaxPlanningActivity.class, MySalaryWithdrawActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tap(p.findViewById(rows[i]));
			assertEquals(screens[i].getName(), next(p).getComponent().getClassName());
		}
	}

	@Test
	public void salaryAccountShowsAWholeNumberBalance() throws Exception {
		LoggedIn.as("zhangsan");
		// The server balance is set before the screen is built; a value without decimals must
		// still be padded to 1,200.00.
		wallet().addProperty("leftmoney", "1200");
		FangEmployeePayrollActivity p = Robolectric.buildActivity(FangEmployeePayrollActivity.class, payroll()).setup().get();
		LoggedIn.until(() -> text(p, R.id.wallet_balance).contains("1"));
		assertEquals("￥1,200.00", text(p, R.id.wallet_balance));
	}

	@Test
	public void billPulledDownAfterAnEmptyLoadShowsTheRecords() throws Exception {
		LoggedIn.as("zhangsan");
		JsonArray records = StubServer.get().data.getAsJsonArray("walletRecords");
		// deepCopy keeps the records so they can be put back after the empty first load.
		JsonArray all = records.deepCopy();
		// Empties the array in place while holding the data object's monitor, so the screen's
		// first request finds no records.
		synchronized (StubServer.get().data) {
			while (records.size() > 0) {
				records.remove(0);
			}
		}
		MyWalletBalanceDetailsActivity bill = Robolectric.buildActivity(MyWalletBalanceDetailsActivity.class).setup().get();
		// The success toast marks the end of the empty first load; restoring the records earlier
		// would let that load see them.
		LoggedIn.until(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (StubServer.get().data) {
			records.addAll(all);
		}
		// Calls the pull-down refresh handler directly with no view; the reload must now list both
		// restored records.
		bill.onHeaderRefresh(null);
		assertEquals(2, loaded(bill, R.id.lv_balance).getAdapter().getCount());
	}

	@Test
	public void billShowsRecordsAndAWithdrawalsProgress() throws Exception {
		LoggedIn.as("zhangsan");
		MyWalletBalanceDetailsActivity bill = Robolectric.buildActivity(MyWalletBalanceDetailsActivity.class).setup().get();
		ListView list = loaded(bill, R.id.lv_balance);
		assertEquals(2, list.getAdapter().getCount());
		// Builds row 0 straight from the adapter; it is a withdrawal, shown with a minus sign.
		View withdrawal = list.getAdapter().getView(0, null, list);
		assertEquals("-6840.00", ((TextView) withdrawal.findViewById(R.id.tv_balance_number)).getText().toString());
		// The progress link on the row opens that withdrawal's billing schedule.
		tap(withdrawal.findViewById(R.id.tv_billing_schedule));
		BillingScheduleActivity progress = open(bill, BillingScheduleActivity.class);
		waitText(progress, R.id.tv_status);
		// The schedule reports the money as arrived and lists three steps.
		assertEquals("已到账", text(progress, R.id.tv_status));
		assertEquals(3, ((ListView) progress.findViewById(R.id.lv_bill_schedule)).getAdapter().getCount());
	}

	@Test
	public void monthDetailShowsTheItemsAndTheHrContact() throws Exception {
		LoggedIn.as("zhangsan");
		MySalaryDetailOfMonth m = Robolectric.buildActivity(MySalaryDetailOfMonth.class).setup().get();
		waitText(m, R.id.month_salary_remind);
		// The heading names the month whose details were loaded.
		assertEquals("2026年11月收入明细", text(m, R.id.month_salary_remind));
		assertEquals("电话：010-88886666    邮箱：hr@mail.example", text(m, R.id.fang_hr_phone));
		// One child view per income group in the stub month, three in all.
		assertEquals(3, ((LinearLayout) m.findViewById(R.id.income_root_layout)).getChildCount());
		tap(m.findViewById(R.id.tax_planning));
		assertEquals(TaxPlanningActivity.class.getName(), next(m).getComponent().getClassName());
	}

	@Test
	public void monthDetailShowsTheGroupsAfterAnEmptyOne() throws Exception {
		LoggedIn.as("zhangsan");
		// Replaces the first group in the first month's mainItems with an empty array.
		StubServer.get().data.getAsJsonArray("salaries").get(0).getAsJsonObject().getAsJsonArray("mainItems").set(0, new com.google.gson.JsonArray());
		MySalaryDetailOfMonth m = Robolectric.buildActivity(MySalaryDetailOfMonth.class).setup().get();
		waitText(m, R.id.month_salary_remind);
		// The empty group adds no view, so only the other two groups remain.
		assertEquals(2, ((LinearLayout) m.findViewById(R.id.income_root_layout)).getChildCount());
	}

	@Test
	public void historyListsMonthsAndOpensAMonthsIncome() throws Exception {
		LoggedIn.as("zhangsan");
		MyWalletHistoryIncomeListActivity h = Robolectric.buildActivity(MyWalletHistoryIncomeListActivity.class).setup().get();
		ListView months = loaded(h, R.id.lv_history_income);
		// Clicks position 1 with id 1, the second month; its record id, 200, must travel in the id
		// extra.
		months.performItemClick(months.getAdapter().getView(1, null, months), 1, 1);
		MyWalletHistoryIncomeDetailsActivity d = open(h, MyWalletHistoryIncomeDetailsActivity.class);
		assertEquals("200", d.getIntent().getStringExtra("id"));
		final android.widget.GridView items = (android.widget.GridView) d.findViewById(R.id.gv_income_one);
		// The income grid fills asynchronously, so the test waits before opening the salary
		// details.
		LoggedIn.until(() -> items.getAdapter().getCount() > 0);
		tap(d.findViewById(R.id.rl_salary_details));
		waitText(d, R.id.real_wages2);
		// Opening the salary details loads that month's real wages.
		assertEquals("8040.00", text(d, R.id.real_wages2));
	}

	@Test
	public void withdrawalChecksTheAmountAndMovesTheMoney() throws Exception {
		LoggedIn.as("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySalaryWithdrawActivity.class)
				.putExtra("payrollMoney", "1200.00").putExtra("bankAccout", "1234").putExtra("iscbs", "true");
		MySalaryWithdrawActivity w = Robolectric.buildActivity(MySalaryWithdrawActivity.class, intent).setup().get();
		EditText amount = (EditText) w.findViewById(R.id.et_bank_money);
		// 1500 exceeds the 1200.00 balance, so confirm only shows the too-large toast.
		amount.setText("1500");
		tap(w.findViewById(R.id.btn_confirm));
		assertEquals("转出金额不能大于余额", ShadowToast.getTextOfLatestToast());
		// 200.5 is accepted and formatted with two decimals as 200.50.
		amount.setText("200.5");
		tap(w.findViewById(R.id.btn_confirm));
		Intent done = next(w);
		assertEquals(MySalaryWithdrawDetailsActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("200.50", done.getStringExtra("recordmoney"));
		// The stub server deducted the amount: 1200.00 − 200.50 = 999.50.
		assertEquals("999.50", wallet().get("leftmoney").getAsString());
		// The details screen is built from the same intent and adds the yuan unit to the amount.
		MySalaryWithdrawDetailsActivity details = Robolectric.buildActivity(MySalaryWithdrawDetailsActivity.class, done).setup().get();
		assertEquals("200.50元", text(details, R.id.salary_withdraw_money));
	}

	@Test
	public void taxPlanKeepsTheAmountInBoundsAndIsConfirmedOnce() throws Exception {
		LoggedIn.as("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxPlanningActivity.class)
				.putExtra("hrmSalaryDatailId", "201").putExtra("planMoney", "9500.00").putExtra("isLocal", "1");
		TaxPlanningActivity t = Robolectric.buildActivity(TaxPlanningActivity.class, intent).setup().get();
		// The warning is filled once the plan's limits have loaded, so the test waits for it
		// before typing.
		waitText(t, R.id.warning);
		EditText wages = (EditText) t.findViewById(R.id.plan_wages);
		// 20000 is above the 9500.00 plan amount, so the button only shows the upper-limit toast.
		wages.setText("20000");
		tap(t.findViewById(R.id.tax_plan_btn));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("想领取金额不能高于"));
		// 6000 is within bounds; the confirm dialog that follows must be accepted before the plan
		// is sent.
		wages.setText("6000");
		tap(t.findViewById(R.id.tax_plan_btn));
		tap(dialog(R.id.confirm).findViewById(R.id.confirm));
		// Once the server accepts, the screen finishes and returns RESULT_OK to its caller.
		LoggedIn.until(t::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		JsonObject month = StubServer.get().data.getAsJsonArray("salaries").get(0).getAsJsonObject();
		// The first stub month now holds a non-empty plan array.
		assertTrue(month.getAsJsonArray("plan").size() > 0);
	}

	@Test
	public void completedTaxPlanIsShown() throws Exception {
		LoggedIn.as("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxPlanningCompleteActivity.class).putExtra("hrmSalaryDatailId", "200");
		TaxPlanningCompleteActivity c = Robolectric.buildActivity(TaxPlanningCompleteActivity.class, intent).setup().get();
		// Opens the completed-plan view for detail id 200 and waits for its figures to load.
		waitText(c, R.id.real_wages);
		assertEquals("8040.00", text(c, R.id.real_wages));
		assertEquals("160.00", text(c, R.id.real_pay_tax));
	}

	@Test
	public void walletSettingsAreStoredOnTheServer() throws Exception {
		LoggedIn.as("zhangsan");
		MyWalletSettingActivity s = Robolectric.buildActivity(MyWalletSettingActivity.class).setup().get();
		// One tap switches automatic cash-out on. Both the server flag ("1") and the local
		// user_data preference ("true") must change, and each is awaited separately.
		tap(s.findViewById(R.id.rl_setting_auto_cash_money));
		LoggedIn.until(() -> "1".equals(wallet().get("isautocashmoney").getAsString()));
		LoggedIn.until(() -> "true".equals(RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0).getString("isAutoCashMoney", "")));
	}

	@Test
	public void helpCentreListsQuestionsAndShowsAnAnswer() throws Exception {
		LoggedIn.as("zhangsan");
		MyWalleteExplanationActivity help = Robolectric.buildActivity(MyWalleteExplanationActivity.class).setup().get();
		ListView questions = loaded(help, R.id.question_list);
		View row = questions.getAdapter().getView(0, null, questions);
		String question = ((TextView) row.findViewById(R.id.tv_instruct)).getText().toString();
		tap(row.findViewById(R.id.rl_question));
		InstructionDetailActivity answer = open(help, InstructionDetailActivity.class);
		// The answer screen repeats the tapped row's question after the prefix "Q: ".
		assertEquals("Q: " + question, text(answer, R.id.tv_Q));
		assertTrue(text(answer, R.id.tv_A).length() > 0);
	}

	@Test
	public void helpCentrePulledUpShowsTheSecondPage() throws Exception {
		LoggedIn.as("zhangsan");
		JsonArray all = StubServer.get().data.getAsJsonArray("helpCenter");
		synchronized (StubServer.get().data) {
			// Pads the stub help list up to 12 entries; if it already has 12 or more, nothing is
			// added.
			for (int i = all.size(); i < 12; i++) {
				JsonObject q = new JsonObject();
				q.addProperty("question", "问题" + i);
				q.addProperty("answor", "答案" + i);
				all.add(q);
			}
		}
		MyWalleteExplanationActivity help = Robolectric.buildActivity(MyWalleteExplanationActivity.class).setup().get();
		final ListView questions = loaded(help, R.id.question_list);
		// The first page holds ten, so two of the twelve are left for the next page.
		assertEquals(10, questions.getAdapter().getCount());
		// Calls the pull-up footer handler directly; it must append the remaining two, for a total
		// of 12.
		help.onFooterRefresh(null);
		LoggedIn.until(() -> questions.getAdapter().getCount() == 12);
	}

	@Test
	public void taxPlanWithoutALevelHasTheTaxableAmountAsItsFloor() throws Exception {
		LoggedIn.as("zhangsan");
		JsonObject month = StubServer.get().data.getAsJsonArray("salaries").get(0).getAsJsonObject();
		synchronized (StubServer.get().data) {
			// Removes levelmoney from the first month's tax data, so the lower limit falls back to
			// the taxable amount shown in the warning, 8500.00.
			month.getAsJsonObject("tax").remove("levelmoney");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxPlanningActivity.class)
				.putExtra("hrmSalaryDatailId", "201").putExtra("planMoney", "9500.00").putExtra("isLocal", "1");
		TaxPlanningActivity t = Robolectric.buildActivity(TaxPlanningActivity.class, intent).setup().get();
		waitText(t, R.id.warning);
		assertEquals("本月想领取金额不能低于￥8500.00", text(t, R.id.warning));
	}

	@Test
	public void passAccountIsBoundWithTheSmsCode() throws Exception {
		LoggedIn.as("zhangsan");
		BindPassAccountActivity b = Robolectric.buildActivity(BindPassAccountActivity.class).setup().get();
		// This screen's layout has no right-hand title text view.
		assertNull(b.findViewById(R.id.name_title_right_textView));
		EditText phone = (EditText) b.findViewById(R.id.et_phone);
		// A 7-digit number is rejected with the length-error toast.
		phone.setText("1381234");
		tap(b.findViewById(R.id.btn_get_verification_code));
		assertEquals(b.getString(R.string.bind_phone_length_error), ShadowToast.getTextOfLatestToast());
		// With 11 digits, the stub server stores the code it sent in the wallet record as
		// bindCode, and the test reads it back from there.
		phone.setText("13812345678");
		tap(b.findViewById(R.id.btn_get_verification_code));
		LoggedIn.until(() -> wallet().has("bindCode"));
		((EditText) b.findViewById(R.id.et_verification_code)).setText(wallet().get("bindCode").getAsString());
		// Binding with the right code removes bindCode and marks the wallet as bound with
		// isbanding "1".
		tap(b.findViewById(R.id.btn_bind_dynamic));
		LoggedIn.until(() -> !wallet().has("bindCode"));
		assertEquals("1", wallet().get("isbanding").getAsString());
	}

	@Test
	public void financePageLoadsTheGivenAddress() throws Exception {
		LoggedIn.as("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)
				.putExtra("financeUrl", "http://m.example/finance?a=1").putExtra("sfut", "1");
		MyWalletActivity f = Robolectric.buildActivity(MyWalletActivity.class, intent).setup().get();
		// The address already has a query, so sfut=1 is joined with & instead of the ? the
		// overview test's viewer used.
		assertEquals("http://m.example/finance?a=1&sfut=1", shadowOf((WebView) f.findViewById(R.id.payroll_wallet)).getLastLoadedUrl());
	}

	@Test
	public void financePageGoesBackFromAPageWithoutTitle() throws Exception {
		LoggedIn.as("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)
				.putExtra("financeUrl", "http://m.example/finance?a=1").putExtra("sfut", "1");
		MyWalletActivity f = Robolectric.buildActivity(MyWalletActivity.class, intent).setup().get();
		WebView web = (WebView) f.findViewById(R.id.payroll_wallet);
		// The received title sets the title bar; with history to go back to, the left button
		// navigates back inside the page and the title bar keeps that title.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "理财");
		shadowOf(web).setCanGoBack(true);
		tap(f.findViewById(R.id.title_left_imageButton));
		assertEquals("理财", text(f, R.id.name_title_main_textView));
	}
}
