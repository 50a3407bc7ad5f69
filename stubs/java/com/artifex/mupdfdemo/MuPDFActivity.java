/*
 * Stand-in for MuPDF's document viewer Activity (a PDF renderer is not rebuilt here): it shows the
 * name of the file that the intent's data names, and whether that file is there. Its view is built
 * in code; it needs no layout resource.
 */
package com.artifex.mupdfdemo;

import java.io.File;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String path = uri == null ? null : uri.getPath();
		TextView name = new TextView(this);
		name.setGravity(Gravity.CENTER);
		name.setPadding(32, 32, 32, 32);
		if (path == null) {
			name.setText("无法打开文件");
		} else {
			File file = new File(path);
			name.setText(file.getName() + (file.isFile() ? "" : "\n(文件不存在)"));
		}
		setContentView(name);
		setTitle(path == null ? "" : new File(path).getName());
	}
}
