package cn.com.pelveno.fang_com.beta_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.common_employees_ui.CommonEmployeesProcessListActivity;
import cn.com.pelveno.fang_com.beta_content.protocol.MattersItemBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** C3, C4, C1 with A2: the employee's to-do list, its search, and a matter leaving the list once approved. */
@RunWith(RobolectricTestRunner.class)
public class MattersListsTest {

	@Before
	public void signIn() throws Exception {
		LoggedIn.as("lisi");
	}

	/** The list as the home screen's 待处理 tile opens it. */
	static Intent todoList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonEmployeesProcessListActivity.class);
		intent.putExtra("menuName", "待办事宜");
		intent.putExtra("matterType", "0");
		intent.putExtra("flag", "2");
		return intent;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.matters_todo_listview);
	}

	static String row(Activity a, int i) {
		return ((MattersItemBean) list(a).getAdapter().getItem(i)).getRequestName();
	}

	@Test
	public void approvedMatterLeavesTheTodoList() throws Exception {
		final CommonEmployeesProcessListActivity a = Robolectric.buildActivity(CommonEmployeesProcessListActivity.class, todoList()).setup().get();
		LoggedIn.until(() -> list(a).getAdapter().getCount() == 2);
		assertEquals("赵六的办公用品申领", row(a, 0));

		list(a).performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("1002", detail.getStringExtra("requestId"));
		assertEquals("1002,1001", detail.getStringExtra("nextRequestIds"));
		final MattersTodoDetailsActivity d = Robolectric.buildActivity(MattersTodoDetailsActivity.class, detail).setup().get();
		LoggedIn.until(() -> shadowOf(MattersTodoDetailsActivityTest.webView(d)).getLastLoadDataWithBaseURL() != null);
		d.findViewById(R.id.approve).performClick();
		MattersTodoDetailsActivityTest.comment("同意");
		// the next matter of the list opens; the user goes back to the list
		LoggedIn.until(() -> "处理成功，正在进入下一条流程,请稍候...".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(d.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		LoggedIn.until(() -> shadowOf(MattersTodoDetailsActivityTest.webView(d)).getLastLoadDataWithBaseURL().data.contains("12月18日至19日"));
		d.findViewById(R.id.title_left_imageButton).performClick();
		LoggedIn.until(() -> d.isFinishing());

		shadowOf(a).receiveResult(detail, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		LoggedIn.until(() -> list(a).getAdapter().getCount() == 1);
		assertEquals("张三的请假申请(12月18日至19日)", row(a, 0));
	}

	@Test
	public void searchesTheListByTitleAndDates() throws Exception {
		CommonEmployeesProcessListActivity a = Robolectric.buildActivity(CommonEmployeesProcessListActivity.class, todoList()).setup().get();
		a.findViewById(R.id.title_right_imageButton).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		MattersTodoSearchActivity s = Robolectric.buildActivity(MattersTodoSearchActivity.class, search).setup().get();
		((EditText) s.findViewById(R.id.input_matter_key)).setText("请假");
		((EditText) s.findViewById(R.id.matter_start_time)).setText("2026-01-01");
		s.findViewById(R.id.matter_search).performClick();

		Intent found = shadowOf(s).getNextStartedActivity();
		assertEquals(CommonEmployeesProcessListActivity.class.getName(), found.getComponent().getClassName());
		final CommonEmployeesProcessListActivity r = Robolectric.buildActivity(CommonEmployeesProcessListActivity.class, found).setup().get();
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
		s.findViewById(R.id.matter_search).performClick();
		assertEquals("搜索时的起始时间不能晚于终止时间！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());

		((EditText) s.findViewById(R.id.input_matter_key)).setText("不存在的事宜");
		((EditText) s.findViewById(R.id.matter_start_time)).setText("2026-01-01");
		s.findViewById(R.id.matter_search).performClick();
		final CommonEmployeesProcessListActivity r = Robolectric.buildActivity(CommonEmployeesProcessListActivity.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		LoggedIn.until(() -> r.findViewById(R.id.common_nodata_remind).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, r.findViewById(R.id.matters_listview_refresh_loadmore).getVisibility());
	}
}
