/*
 * Shows a lock screen that registers itself with ChatManager in onCreate and clears that
 * registration in onDestroy, so the manager holds it only while the screen lives.
 */
package com.solvivo.zxchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;

public class LockActivity extends BaseActivity {

	RelativeLayout relativeLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_lock);
		
		ChatManager.getInstance().initLockActivity(this);
		
		relativeLayout=(RelativeLayout) findViewById(R.id.foot);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		UtilsLog.i("onRestart", "onrestart屏幕开启销毁lockactivity----------------------");
		// Returning from the stopped state closes the screen, and so does a tap on the footer.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChatManager.getInstance().initLockActivity(null);
	}
}
