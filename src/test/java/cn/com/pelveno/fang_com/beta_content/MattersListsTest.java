/*
 * Exercises the to-do list screens against the data StubServer holds for the user signed in before
 * each test, following a matter from a list row to its details screen and back. Shared helpers
 * build the list intent, read rows from the ListView's adapter, add ten copied matters so the
 * lists reach a second page, and open and approve a row on that page. The approve tests run the
 * same path through the employees' and the leaders' list activities, passing the activity both as
 * the screen and as its footer-refresh listener. The details' result is then handed to the list
 * with receiveResult, and the list must reload holding each remaining matter exactly once. The
 * search tests cover the title and date form, its refusal of a start after the end, and the
 * empty-result view.
 */
package cn.com.pelveno.fang_com.beta_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.JsResult;
import android.webkit.WebView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.common_employees_ui.CommonEmployeesProcessListActivity;
import cn.com.pelveno.fang_com.beta_content.protocol.MattersItemBean;
import cn.com.pelveno.fang_com.utils.PullToRefreshView.OnFooterRefreshListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The to-do lists, their search, and a matter leaving the list once approved. */
@RunWith(RobolectricTestRunner.class)
public class MattersListsTest {

	@Before
	public void signIn() throws Exception {
		// Every test runs as this user; the rows expected below are this user's to-do matters in
		// the server data.
		LoggedIn.as("lisi");
	}

	/** The list as the home screen's 待处理 tile opens it. */
	static Intent todoList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonEmployeesProcessListActivity.class);
		intent.putExtra("menuName", "待办事宜");
		intent.putExtra("matterType", "0");
		// The leaders' list test opens its activity with the same extras, except matterType 12.
		intent.putExtra("flag", "2");
		return intent;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.matters_todo_listview);
	}

	static String row(Activity a, int i) {
		// Reads the request name from the adapter's item rather than from a row view, so it does
		// not depend on the rows being laid out.
		return ((MattersItemBean) list(a).getAdapter().getItem(i)).getRequestName();
	}

	@Test
	public void approvedMatterLeavesTheTodoList() throws Exception {
		final CommonEmployeesProcessListActivity a = Robolectric.buildActivity(CommonEmployeesProcessListActivity.class, todoList()).setup().get();
		// With only the base data the to-do list holds two matters, 1002 first and 1001 second, as
		// the nextRequestIds check below confirms.
		LoggedIn.until(() -> list(a).getAdapter().getCount() == 2);
		assertEquals("赵六的办公用品申领", row(a, 0));

		// A null view is enough here: performItemClick still calls the list's item listener, which
		// starts the details for a result.
		list(a).performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("1002", detail.getStringExtra("requestId"));
		// Carries the id of every loaded row in list order, the opened one included, so the
		// details screen can move on to the next matter once this one is approved.
		assertEquals("1002,1001", detail.getStringExtra("nextRequestIds"));
		final MattersTodoDetailsActivity d = Robolectric.buildActivity(MattersTodoDetailsActivity.class, detail).setup().get();
		LoggedIn.until(() -> shadowOf(MattersTodoDetailsActivityTest.webView(d)).getLastLoadDataWithBaseURL() != null);
		d.findViewById(R.id.approve).performClick();
		MattersTodoDetailsActivityTest.comment("同意");
		// the next matter of the list opens; the user goes back to the list
		LoggedIn.until(() -> "处理成功，正在进入下一条流程,请稍候...".equals(ShadowToast.getTextOfLatestToast()));
		// Advances the main looper's clock by two seconds so that a step delayed after the toast
		// can run and load the next matter.
		shadowOf(d.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// The details now show matter 1001, whose form contains its date range.
		LoggedIn.until(() -> shadowOf(MattersTodoDetailsActivityTest.webView(d)).getLastLoadDataWithBaseURL().data.contains("12月18日至19日"));
		d.findViewById(R.id.title_left_imageButton).performClick();
		LoggedIn.until(() -> d.isFinishing());

		// Robolectric does not route the details' result back by itself, so the result code and
		// intent are delivered to the list along with the request intent.
		shadowOf(a).receiveResult(detail, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// After the reload only 1001 is left, since 1002 was approved.
		LoggedIn.until(() -> list(a).getAdapter().getCount() == 1);
		assertEquals("张三的请假申请(12月18日至19日)", row(a, 0));
	}

	/** Ten more to-do matters of lisi's (copies of 1002 under other names), so that her to-do lists have a second page. */
	static void twelveTodoMatters() {
		// Locks the shared data object, which the server's request handling may read at the same
		// time.
		synchronized (StubServer.get().data) {
			JsonArray matters = StubServer.get().data.getAsJsonArray("matters");
			for (int i = 0; i < 10; i++) {
				// Each copy of index 1 (matter 1002) gets its own id, 2001 to 2010, and its own
				// name, so the list can tell the copies apart; together with the two base matters
				// that makes 12.
				JsonObject m = matters.get(1).getAsJsonObject().deepCopy();
				m.addProperty("requestId", String.valueOf(2001 + i));
				m.addProperty("requestName", "用品申领" + i);
				matters.add(m);
			}
		}
	}

	/** Pulls up for the second page of twelve and opens its last row (1001, the oldest), as the list opens it. */
	static MattersTodoDetailsActivity openTheLastRowOfTheSecondPage(Activity a, OnFooterRefreshListener list) throws Exception {
		// A page holds ten rows: the first load shows 10 of the 12, the footer refresh appends the
		// last 2, and position 11 is the oldest, 1001.
		LoggedIn.until(() -> list(a).getAdapter().getCount() == 10);
		// Calls the footer listener directly, as the pull-up gesture would.
		list.onFooterRefresh(null);
		LoggedIn.until(() -> list(a).getAdapter().getCount() == 12);
		list(a).performItemClick(null, 11, 0);
		final MattersTodoDetailsActivity d = Robolectric.buildActivity(MattersTodoDetailsActivity.class,
				shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		LoggedIn.until(() -> shadowOf(MattersTodoDetailsActivityTest.webView(d)).getLastLoadDataWithBaseURL() != null);
		return d;
	}

	/** The approved matter's result reaches the list: page 1 replaces the rows, and the next page adds the rest, each once. */
	static void holdsEachRemainingMatterOnce(Activity a, OnFooterRefreshListener list, MattersTodoDetailsActivity d) throws Exception {
		LoggedIn.until(() -> d.isFinishing());
		shadowOf(a).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// The result makes the list reload from page 1, so the count drops from 12 to one page of
		// 10; waiting for any change and then asserting 10 also catches a reload that kept the old
		// rows.
		LoggedIn.until(() -> list(a).getAdapter().getCount() != 12);
		assertEquals(10, list(a).getAdapter().getCount());
		list.onFooterRefresh(null);
		// The next page brings in the remaining one, giving 11, which is 12 minus the approved
		// matter.
		LoggedIn.until(() -> list(a).getAdapter().getCount() != 10);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			rows.add(row(a, i));
		}
		// The set and the list both have 11 entries only if no row repeats and none is missing.
		assertEquals(11, new HashSet<String>(rows).size());
		assertEquals(11, rows.size());
		// The approved matter, 1001, must be on neither page.
		assertFalse(rows.contains("张三的请假申请(12月18日至19日)"));
	}

	/** Approves that row with the details' approve button; the list then holds each remaining matter once. */
	static void approvesTheLastRowOfTheSecondPage(Activity a, OnFooterRefreshListener list) throws Exception {
		MattersTodoDetailsActivity d = openTheLastRowOfTheSecondPage(a, list);
		d.findViewById(R.id.approve).performClick();
		MattersTodoDetailsActivityTest.comment("同意");
		holdsEachRemainingMatterOnce(a, list, d);
	}

	@Test
	public void approvingFromTheSecondPageReloadsTheEmployeesList() throws Exception {
		twelveTodoMatters();
		CommonEmployeesProcessListActivity a = Robolectric.buildActivity(CommonEmployeesProcessListActivity.class, todoList()).setup().get();
		// The activity is passed twice, as the screen whose list is read and as its footer-refresh
		// listener.
		approvesTheLastRowOfTheSecondPage(a, a);
	}

	@Test
	public void approvingFromTheSecondPageReloadsTheLeadersList() throws Exception {
		twelveTodoMatters();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MattersTodoProcessActivity.class);
		intent.putExtra("menuName", "待办事宜");
		intent.putExtra("matterType", "12");
		intent.putExtra("flag", "2");
		MattersTodoProcessActivity a = Robolectric.buildActivity(MattersTodoProcessActivity.class, intent).setup().get();
		approvesTheLastRowOfTheSecondPage(a, a);
	}

	/** The done list (nothing in the app opens it; started with the extras its code reads): its rows open read-only details. */
	@Test
	public void doneProcessListReloadsAfterTheFormReportsItsApproval() throws Exception {
		twelveTodoMatters();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MattersDoneProcessActivity.class);
		// These are the extras the done list's code reads.
		intent.putExtra("DoneTodoFlag", "0");
		intent.putExtra("flag", "");
		MattersDoneProcessActivity a = Robolectric.buildActivity(MattersDoneProcessActivity.class, intent).setup().get();
		MattersTodoDetailsActivity d = openTheLastRowOfTheSecondPage(a, a);
		assertEquals("1001", d.getIntent().getStringExtra("requestId"));
		// Opened from the done list, the details hide their bottom bar, so approval has to come
		// from the form's page.
		assertEquals(View.GONE, d.findViewById(R.id.bottom_layout).getVisibility());
		// the form's own page approves it and reports so
		synchronized (StubServer.get().data) {
			// Marks 1001 as the form's approval would, so that the reload no longer returns it.
			MattersTodoDetailsActivityTest.matter("1001").addProperty("status", "1");
		}
		WebView form = MattersTodoDetailsActivityTest.webView(d);
		// The form reports its approval through this success alert; the details then finish and
		// return a result, as in the approve tests.
		shadowOf(form).getWebChromeClient().onJsAlert(form, "", "操作成功", (JsResult) null);
		holdsEachRemainingMatterOnce(a, a, d);
	}

	@Test
	public void searchesTheListByTitleAndDates() throws Exception {
		CommonEmployeesProcessListActivity a = Robolectric.buildActivity(CommonEmployeesProcessListActivity.class, todoList()).setup().get();
		a.findViewById(R.id.title_right_imageButton).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		MattersTodoSearchActivity s = Robolectric.buildActivity(MattersTodoSearchActivity.class, search).setup().get();
		((EditText) s.findViewById(R.id.input_matter_key)).setText("请假");
		((EditText) s.findViewById(R.id.matter_start_time)).setText("2026-01-01");
		// Only the key and the start date are filled; the end date is left empty.
		s.findViewById(R.id.matter_search).performClick();

		Intent found = shadowOf(s).getNextStartedActivity();
		assertEquals(CommonEmployeesProcessListActivity.class.getName(), found.getComponent().getClassName());
		final CommonEmployeesProcessListActivity r = Robolectric.buildActivity(CommonEmployeesProcessListActivity.class, found).setup().get();
		// Only the leave request matches the key 请假 within those dates.
		LoggedIn.until(() -> list(r).getAdapter().getCount() == 1);
		assertEquals("张三的请假申请(12月18日至19日)", row(r, 0));
	}

	@Test
	public void searchRefusesAStartAfterTheEndAndShowsNoDataForNoMatch() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MattersTodoSearchActivity.class);
		intent.putExtra("flag", "common_employee_list_to_search");
		intent.putExtra("menuName", "待办事宜");
		intent.putExtra("matterType", "0");
		MattersTodoSearchActivity s = Robolectric.buildActivity(MattersTodoSearchActivity.class, intent).setup().get();
		((EditText) s.findViewById(R.id.matter_start_time)).setText("2026-12-20");
		((EditText) s.findViewById(R.id.matter_end_time)).setText("2026-12-10");
		// A start date later than the end date is refused with a toast, and no list is started.
		s.findViewById(R.id.matter_search).performClick();
		assertEquals("搜索时的起始时间不能晚于终止时间！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());

		((EditText) s.findViewById(R.id.input_matter_key)).setText("不存在的事宜");
		((EditText) s.findViewById(R.id.matter_start_time)).setText("2026-01-01");
		// With valid dates the search starts the list even though no matter will match.
		s.findViewById(R.id.matter_search).performClick();
		final CommonEmployeesProcessListActivity r = Robolectric.buildActivity(CommonEmployeesProcessListActivity.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		// With no rows, the no-data notice is shown and the refresh container is hidden.
		LoggedIn.until(() -> r.findViewById(R.id.common_nodata_remind).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, r.findViewById(R.id.matters_listview_refresh_loadmore).getVisibility());
	}
}
