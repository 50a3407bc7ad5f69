package cn.com.pelveno.fang_com.beta_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B1 up to the leave form (the stand-in's new form answers showSubmitBtn false, which hides its submit button) and A9, the leave rules. */
@RunWith(RobolectricTestRunner.class)
public class InitiateProcessActivityTest {

	@Test
	public void opensTheLeaveFormOfTheServer() throws Exception {
		LoggedIn.as("zhangsan");
		final InitiateProcessActivity a = Robolectric.buildActivity(InitiateProcessActivity.class, leaveTile()).setup().get();
		final WebView web = (WebView) a.findViewById(R.id.show_webpage);
		Waits.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("请假申请", MattersTodoDetailsActivityTest.title(a));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("请假事由"));
	}

	/** The intent of the home tab's 请假申请 tile. */
	static Intent leaveTile() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitiateProcessActivity.class);
		intent.putExtra("source", "InitiateProcessActivity");
		intent.putExtra("token", Constant.ACCESSTOKEN);
		intent.putExtra("resourceIdRsa", Constant.USER_ID);
		intent.putExtra("deviceId", Constant.DEVICEID);
		return intent;
	}

	@Test
	public void leaveRulesOpenFromTheTitle() throws Exception {
		LoggedIn.as("zhangsan");
		final InitiateProcessActivity a = Robolectric.buildActivity(InitiateProcessActivity.class, leaveTile()).setup().get();
		Waits.until(() -> shadowOf((WebView) a.findViewById(R.id.show_webpage)).getLastLoadDataWithBaseURL() != null);
		a.findViewById(R.id.name_title_right_textView).performClick();
		Intent rules = shadowOf(a).getNextStartedActivity();
		MattersProcessSchedulesActivity s = Robolectric.buildActivity(MattersProcessSchedulesActivity.class, rules).setup().get();
		String url = shadowOf((WebView) s.findViewById(R.id.process_schedules_page)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://oajk.3g.portal.example/platform/app/workflow/AppWfReqDetaillAct.do?method=toRequestCreateTips"));
		assertTrue(url.contains("workflowId=4301"));
	}
}
