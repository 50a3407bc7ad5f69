/*
 * Drives the live-video screen through one host session. It signs a user in, then launches
 * LiveVideoActivity with the webcast id, token, subject and domain extras. It checks the subject
 * and user name that the screen shows and waits for the join toast. It then starts the broadcast
 * and leaves through the confirmation dialog.
 */
package com.solvivo.livevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.ChatCoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoActivityTest {

	/** The host joins the webcast, starts it, and leaves after confirming. */
	@Test
	public void hostsAWebcast() throws Exception {
		// The user must be signed in before the activity is built, because the name view is read
		// right after setup.
		ChatCoreTestSupport.login("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveVideoActivity.class).putExtra("liveId", "live01")
				.putExtra("organizertoken", "111111").putExtra("subject", "年会直播").putExtra("domain", "live.example");
		final LiveVideoActivity activity = Robolectric.buildActivity(LiveVideoActivity.class, intent).setup().get();
		assertEquals("年会直播", ((TextView) activity.findViewById(R.id.content)).getText().toString());
		assertEquals("张三", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		// Joining completes later, off the main path, so the start button is only pressed once the
		// join toast has appeared.
		ChatCoreTestSupport.waitFor(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.start_live).performClick();
		// Once the broadcast has started, the start button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.start_live).getVisibility());
		activity.findViewById(R.id.close_video).performClick();
		// Pressing close only opens a confirmation dialog; leaving happens on its confirm button,
		// and the activity then finishes later, hence the wait.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		ChatCoreTestSupport.waitFor(() -> activity.isFinishing());
	}
}
