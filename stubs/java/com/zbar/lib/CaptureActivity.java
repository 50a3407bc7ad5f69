/*
 * Stand-in for zbar's scanner screen (no camera here). As the scanner does once it has read a
 * code, it returns at once: RESULT_OK with the read text under the extra "result", the text being
 * the system property stub.scanner.text; without that setting nothing is read and it returns
 * RESULT_CANCELED.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = System.getProperty("stub.scanner.text");
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
