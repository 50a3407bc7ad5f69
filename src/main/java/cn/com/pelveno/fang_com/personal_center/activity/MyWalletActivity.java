/*
 * Shows a finance page in a WebView, built from the "financeUrl" and "sfut" extras, and exits with
 * a toast if the URL is empty. A WebViewClient shows a progress dialog while each page loads and
 * dismisses it when the page finishes. A WebChromeClient pushes each received page title onto
 * mTitleList and shows it in the header. The title-bar back button and the hardware back key both
 * step back in the WebView history and pop the title list. When there is no history left, they
 * close the activity.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyWalletActivity extends InitActivity implements View.OnClickListener {
	private static final String TAG = "MyWalletActivity";

	private WebView mWalletWv;
	private Context mContext;
	private LinearLayout ll_my_wallet_about;
	private TextView mTitle;
	private MyProgressDialog myProgressDialog;
	/**
	 * Stack of page titles in the order they were received; the last entry is the one shown.
	 */
	private List<String> mTitleList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);
		mContext = this;
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		ll_my_wallet_about = (LinearLayout) findViewById(R.id.ll_my_wallet_about);
		ll_my_wallet_about.setVisibility(View.GONE);
		ll_my_wallet_about.setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.name_title_main_textView);
		mTitle.setVisibility(View.VISIBLE);

		mWalletWv = (WebView) findViewById(R.id.payroll_wallet);
	}
	
	@Override
	protected void onResume() {
		// Starts a new stat task with code "6" on every resume, not only the first.
		UserBehaviorStatTask task = new UserBehaviorStatTask("6");
		task.execute();
		super.onResume();
	};

	/**
	 * 初始化数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		Intent intent= getIntent();

		// An empty or missing "financeUrl" skips all WebView setup and ends in the else branch.
		if (!StringUtils.isEmpty(intent.getExtras().getString("financeUrl"))) {
			String financeUrl = intent.getExtras().getString("financeUrl");
			
			String sfut;
			if (!StringUtils.isEmpty(intent.getExtras().getString("sfut"))) {
				sfut = intent.getExtras().getString("sfut");
			} else {
				sfut = "";
			}
			StringBuffer sb = new StringBuffer();
			// Appends "&sfut=" to the URL as given, so financeUrl "P?a=1" with sfut "T" gives
			// "P?a=1&sfut=T". An empty sfut gives "P?a=1&sfut=".
			sb.append(financeUrl).append("&").append("sfut=").append(sfut);
			
			String url = sb.toString();
			// Only the base URL is logged, without the appended sfut value.
			LogManagerControl.ShowLog(TAG, "理财URL="+financeUrl, "V");
			
			WebSettings settings = mWalletWv.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDefaultTextEncodingName("utf-8");
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存

			try {
				mWalletWv.loadUrl(url);

			}catch (Exception e) {
				e.printStackTrace();
			}
			
			mWalletWv.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);

					// Every received title is pushed, so back navigation can restore the previous
					// one.
					mTitle.setText(title);
					mTitleList.add(title);
				}

			});

			mWalletWv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Each page start shows the shared dialog, and the matching onPageFinished
					// dismisses it.
					showDialog();
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					finishDialog();
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returns the default result, so links load inside this WebView.
					return super.shouldOverrideUrlLoading(view, url);
				}

			});

		} else {
			Toast.makeText(mContext, "请求失败，请重试！", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Dismissing here keeps a showing dialog from outliving the activity window; any
			// exception is ignored.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	private void showDialog() {
		// The dialog is created once and reused for every later page load.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			if (mWalletWv.canGoBack()) {
				mWalletWv.goBack();
				// With titles [A, B], going back removes B and shows A. A single title stays, so
				// the header never goes empty.
				if (mTitleList.size() > 1) {
					mTitleList.remove(mTitleList.size() - 1);
					mTitle.setText(mTitleList.get(mTitleList.size() - 1));// 取最后一项
				}
			} else {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}

			break;
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Works like the title-bar back button but finishes without the slide animation. Returning
		// true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWalletWv.canGoBack()) {
				mWalletWv.goBack();
				if (mTitleList.size() > 1) {
					mTitleList.remove(mTitleList.size() - 1);
					mTitle.setText(mTitleList.get(mTitleList.size() - 1));// 取最后一项
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
