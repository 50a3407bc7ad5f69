/*
 * Calls the VersionDetail plugin with action transmitVersionId and the id v20, then checks that
 * the application next starts AppVersionDetailsActivity with v20 in the versionRecodeId extra.
 */
package com.solvivo.zxchat.cordova_plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.pelveno.fang_com.personal_center.activity.AppVersionDetailsActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionDetailTest {

	/** The web page asks the plugin for a version's detail; its screen opens with that version. */
	@Test
	public void opensTheVersionDetail() throws Exception {
		// No callback context is passed, so this test fails if the action uses one.
		new VersionDetail().execute("transmitVersionId", new JSONArray("[\"v20\"]"), null);
		// The start is read from the application's shadow, where the plugin's request to start the
		// screen is recorded.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppVersionDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("v20", next.getStringExtra("versionRecodeId"));
	}
}
