/*
 * Checks the group leader's zone on the work tab. The zone builds category and menu views whose
 * view ids are the typeCode or menuId, which is why the lookups below use plain numbers. It also
 * has state tabs that swap the menus, and a retry view for when there is no network. The network
 * test turns connectivity off through the shadow ConnectivityManager and restores the saved info
 * before retrying.
 */
package cn.com.pelveno.fang_com.beta_content.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.MattersTodoProcessActivity;
import cn.com.pelveno.fang_com.beta_content.protocol.MattersItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The group leader's zone, its state tabs, and a category's and a menu's lists. */
@RunWith(RobolectricTestRunner.class)
public class GroupLeaderZoneSubFragmentTest {

	@Test
	public void browsesTheZoneIntoACategorysList() throws Exception {
		LoggedIn.as("lisi");
		final MainActivity host = CommonEmployeesIndexFragmentTest.onTab(R.id.tab_work);
		final LinearLayout grid = (LinearLayout) host.findViewById(R.id.root_container_layout);
		// The grid is built after the zone data arrives, so the test waits until it has children
		// before looking up views by id.
		LoggedIn.until(() -> grid.getChildCount() > 0);

		// 人事类 (typeCode 1) holds one matter to do
		host.findViewById(1).performClick();
		Intent category = shadowOf(host).getNextStartedActivity();
		assertEquals(MattersTodoProcessActivity.class.getName(), category.getComponent().getClassName());
		// A category opens the list with flag "3", and a menu opens it with flag "4", as checked
		// below.
		assertEquals("3", category.getStringExtra("flag"));
		assertEquals("12", category.getStringExtra("matterType"));
		final MattersTodoProcessActivity list = Robolectric.buildActivity(MattersTodoProcessActivity.class, category).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.matters_todo_listview);
		LoggedIn.until(() -> rows.getAdapter().getCount() == 1);
		assertEquals("张三的请假申请(12月18日至19日)", ((MattersItemBean) rows.getAdapter().getItem(0)).getRequestName());

		// 用品申领 (menuId 21) under 行政类
		host.findViewById(21).performClick();
		Intent menu = shadowOf(host).getNextStartedActivity();
		assertEquals("4", menu.getStringExtra("flag"));
		// The menu's title extra is a string of parts joined by underscores, with the menu id 21
		// in the middle.
		assertEquals("1_21_0", menu.getStringExtra("title"));

		// 进行中: the leader's own 方案会签 (menuId 22) waits for someone else
		host.findViewById(R.id.doing_matter_label_tv).performClick();
		// Switching to the in-progress tab rebuilds the grid. The wait ends only when menu 22 is
		// present and menu 21 from the to-do tab is gone, so the click below hits the new content.
		LoggedIn.until(() -> host.findViewById(22) != null && host.findViewById(21) == null);
		host.findViewById(22).performClick();
		// Menus under the in-progress tab open their list with matterType "3".
		assertEquals("3", shadowOf(host).getNextStartedActivity().getStringExtra("matterType"));
	}

	@Test
	public void withoutNetworkTheZoneOffersARetry() throws Exception {
		LoggedIn.as("lisi");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so that it can be restored later; setting it to null
		// makes the app see no connection.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		final MainActivity host = CommonEmployeesIndexFragmentTest.onTab(R.id.tab_work);
		LoggedIn.until(() -> host.findViewById(R.id.fail_refresh_view).getVisibility() == View.VISIBLE);
		// Without a network, the zone shows a toast and the load error text in the fail view.
		assertEquals(host.getString(R.string.no_net_connection), ShadowToast.getTextOfLatestToast());
		assertEquals(host.getString(R.string.process_load_error), ((TextView) host.findViewById(R.id.tv_load_error)).getText().toString());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Tapping the loading view retries. With the network restored, the fail view is hidden and
		// the grid is filled.
		host.findViewById(R.id.plv_loading).performClick();
		LoggedIn.until(() -> host.findViewById(R.id.fail_refresh_view).getVisibility() == View.GONE);
		assertTrue(((LinearLayout) host.findViewById(R.id.root_container_layout)).getChildCount() > 0);
	}
}
