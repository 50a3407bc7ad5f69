/*
 * Starts the zone business screen and the two sub-department screens directly, with the intent
 * extras their code reads, against StubServer's workflows. The tests check the tab labels, the
 * extras of the list that a menu or category opens for result, and that the tabs come back after
 * recreation. The sub-department screens share opensTheCategorysList. The last test makes the
 * first category empty and waits for the next one to appear.
 */
package cn.com.pelveno.fang_com.beta_content.generalleader_ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.MattersTodoProcessActivity;
import cn.com.pelveno.fang_com.beta_content.ceo_ui.CeoSubDepartsTransActivity;

import com.google.gson.JsonElement;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

/**
 * A sub-department's categories, business tabs of a zone menu (nothing in the app opens these screens; started with
 * the extras their code reads).
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralZoneSecondBusinessActivityTest {

	@Test
	public void showsTheTabsAndOpensAMenusList() throws Exception {
		LoggedIn.as("lisi");
		Intent intent = adminMenu();
		final GeneralZoneSecondBusinessActivity a = Robolectric.buildActivity(GeneralZoneSecondBusinessActivity.class, intent).setup().get();
		final View tabs = a.findViewById(R.id.zone_second_indicator);
		// The tab indicator becomes visible and menu 21's view is added only after the server
		// answers, so the test waits for both.
		LoggedIn.until(() -> tabs.getVisibility() == View.VISIBLE && a.findViewById(21) != null);
		// The indicator's first child is the strip of tab labels. The label holds the category
		// name and its count in brackets.
		LinearLayout strip = (LinearLayout) ((ViewGroup) tabs).getChildAt(0);
		assertEquals("行政类(1)", ((TextView) strip.getChildAt(0)).getText().toString());

		a.findViewById(21).performClick();
		// Menus open the list for result, with the menu's title parts and its id passed as
		// companyid.
		Intent list = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MattersTodoProcessActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2_21_1", list.getStringExtra("title"));
		assertEquals("21", list.getStringExtra("companyid"));
	}

	@Test
	public void tabsAreShownAgainAfterTheScreenIsRecreated() throws Exception {
		LoggedIn.as("lisi");
		Intent intent = adminMenu();
		ActivityController<GeneralZoneSecondBusinessActivity> c = Robolectric.buildActivity(GeneralZoneSecondBusinessActivity.class, intent).setup();
		LoggedIn.until(() -> c.get().findViewById(21) != null);
		// Recreate destroys and rebuilds the activity. The new instance must load again and
		// rebuild menu 21's view.
		c.recreate();
		final GeneralZoneSecondBusinessActivity a = c.get();
		LoggedIn.until(() -> a.findViewById(21) != null);
		a.findViewById(21).performClick();
		assertEquals("2_21_1", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("title"));
	}

	/** Opens a sub-department screen and taps its 人事类 category, which holds one matter to do. */
	static void opensTheCategorysList(Class<? extends Activity> screen) throws Exception {
		LoggedIn.as("lisi");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("companyId", "1");
		intent.putExtra("menuName", "北京分公司");
		intent.putExtra("matterType", "12");
		final Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		LoggedIn.until(() -> a.findViewById(1) != null);
		a.findViewById(1).performClick();
		Intent list = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MattersTodoProcessActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("3", list.getStringExtra("flag"));
		assertEquals("1", list.getStringExtra("typecode"));
		assertEquals("1", list.getStringExtra("companyid"));
		assertEquals("12", list.getStringExtra("matterType"));
	}

	@Test
	public void ceoSubDepartmentOpensACategorysList() throws Exception {
		opensTheCategorysList(CeoSubDepartsTransActivity.class);
	}

	@Test
	public void generalSubDepartmentOpensACategorysList() throws Exception {
		opensTheCategorysList(GeneralSubDepartsTransactionActivity.class);
	}

	@Test
	public void categoriesAfterAnEmptyOneAreShown() throws Exception {
		// The same empty-first-category case is run for both screen classes, signing in again at
		// the start of each pass.
		for (Class<? extends Activity> screen : Arrays.asList(CeoSubDepartsTransActivity.class, GeneralSubDepartsTransactionActivity.class)) {
			LoggedIn.as("lisi");
			// 人事类, the first category, is left without menus; 行政类 (id 2) follows it
			for (JsonElement w : StubServer.get().data.getAsJsonArray("workflows")) {
				// Moving every workflow to typeCode 2 leaves the first category with no menus. The
				// screen must still add the view for category 2, which follows it.
				w.getAsJsonObject().addProperty("typeCode", "2");
			}
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
			intent.putExtra("companyId", "1");
			intent.putExtra("menuName", "北京分公司");
			intent.putExtra("matterType", "12");
			final Activity a = Robolectric.buildActivity(screen, intent).setup().get();
			// The test passes when view 2 appears, showing that the empty first category does not
			// stop the categories after it.
			LoggedIn.until(() -> a.findViewById(2) != null);
		}
	}

	/** The screen for the 行政类 menu (type 2, matters 12), which both cases open. */
	private static Intent adminMenu() {
		// Builds the intent for the 行政类 menu with type 2 and matterType 12, which both zone
		// business tests use.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralZoneSecondBusinessActivity.class);
		intent.putExtra("typeCode", "2");
		intent.putExtra("menuName", "行政类");
		intent.putExtra("matterType", "12");
		return intent;
	}
}
