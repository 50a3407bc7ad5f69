/*
 * Collects a lock pattern twice and, if both drawings match, saves it through the application's
 * LockPatternUtils. mFirstPattern is the only state: null while waiting for the first drawing, set
 * once a drawing of at least MIN_POINTS cells is accepted, and reset to null on a mismatch so the
 * user starts over. An error switches the view to Wrong mode, shows red text and clears the
 * pattern after one second unless the user starts a new drawing first. After saving, "modify" just
 * closes; any other flag, including none, goes to MainActivity with the user extras this screen
 * was started with.
 */
package cn.com.pelveno.fang_com.login.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView.Cell;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView.DisplayMode;

import java.util.List;

/**
 * 设置手势密码：绘制两次相同的图案（至少4个点）后保存。
 * flag为"setGesture"（登录后首次设置）时保存后进入主页面，为"modify"（修改手势密码）时保存后返回。
 */
public class SetGesturesPasswordNewActivity extends InitActivity implements OnClickListener {

	private static final int MIN_POINTS = 4;
	private LockPatternView mLockPatternView;
	private MyTextView mTipText;
	private String flag;
	/** 第一次绘制的图案，null表示还在第一次绘制 */
	private List<Cell> mFirstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_gestures_password_new);
		flag = getIntent().getStringExtra("flag");
		View topLayout = findViewById(R.id.top_layout);
		// The title bar with its back button shows only in modify mode.
		topLayout.setVisibility("modify".equals(flag) ? View.VISIBLE : View.GONE);
		findViewById(R.id.title_left_imageButton).setOnClickListener(this);
		mTipText = (MyTextView) findViewById(R.id.text_tip);
		mTipText.setText("请绘制手势密码");
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mLockPatternView.setTactileFeedbackEnabled(false);
		mLockPatternView.setOnPatternListener(mPatternListener);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_imageButton) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	private Runnable mClearPatternRunnable = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	private void showError(String text) {
		mLockPatternView.setDisplayMode(DisplayMode.Wrong);
		mTipText.setText(text);
		mTipText.setTextColor(Color.RED);
		// Delayed clear; onPatternStart and onPatternCleared cancel it so a new drawing is not
		// wiped mid-stroke.
		mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
	}

	private LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternCellAdded(List<Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<Cell> pattern) {
			if (mFirstPattern == null) {
				// Only the first drawing has its length checked. The second only has to equal it,
				// so it also has at least MIN_POINTS cells.
				if (pattern.size() < MIN_POINTS) {
					showError("至少连接" + MIN_POINTS + "个点，请重新绘制");
					return;
				}
				mFirstPattern = pattern;
				mTipText.setText("请再次绘制手势密码");
				mTipText.setTextColor(Color.BLACK);
				mLockPatternView.clearPattern();
			} else if (mFirstPattern.equals(pattern)) {
				AppAplication.getSelf().getLockPatternUtils().saveLockPattern(pattern);
				Toast.makeText(SetGesturesPasswordNewActivity.this, "手势密码设置成功", Constant.TOAST_TIME).show();
				if ("modify".equals(flag)) {
					finish();
				} else {
					jumpToMain();
				}
			} else {
				// A mismatch also discards the first drawing, so the user must draw twice again.
				mFirstPattern = null;
				showError("与上次绘制不一致，请重新绘制");
			}
		}
	};

	private void jumpToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		// Only non-empty extras are forwarded; MainActivity falls back to the stored preference
		// for any key that is missing.
		for (String key : new String[] { "useId", "email", "name", "type", "companyId", "token", "username" }) {
			String value = getIntent().getStringExtra(key);
			if (!TextUtils.isEmpty(value)) {
				intent.putExtra(key, value);
			}
		}
		startActivity(intent);
		// Finishing keeps this screen out of the back stack behind the main page.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
