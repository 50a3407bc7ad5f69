/*
 * Hosts ChatContactsSelectorFragment to choose contacts, passing it the caller's "username" extra
 * and a null "orginfo". The header's left button pops the fragment back stack and finishes the
 * activity once nothing is left to pop. onResume registers this activity as the application's
 * current context and reports to Umeng analytics, paired with onPause.
 */
package com.solvivo.zxchat.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 联系人选择界面
 */
public class ChatContactsSelectorActivity extends FragmentActivity implements View.OnClickListener {
	private String username;
	private LinearLayout ll_header_left;
	private RelativeLayout rl_header_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_activity_chat_contacts_selector);
		fetchIntents();
		Bundle bundle = new Bundle();
		bundle.putSerializable("orginfo", null);
		bundle.putString("username", username);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ChatContactsSelectorFragment fragment = ChatContactsSelectorFragment.createInstance(bundle);
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the one it already holds, so adding again would stack a duplicate.
		if (savedInstanceState == null) {
			ft.add(R.id.container, fragment);
			ft.commit();
		}
		initViews();
		registerListeners();
	}

	private void fetchIntents() {
		username = getIntent().getStringExtra("username");
	}

	private void registerListeners() {
		ll_header_left.setOnClickListener(this);
	}

	private void initViews() {
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_left:
			FragmentManager fm = getSupportFragmentManager();
			if (!fm.popBackStackImmediate())
				finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppAplication.getSelf().appContext = this;
		AppAplication.getSelf().mAcitivity = this;
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
