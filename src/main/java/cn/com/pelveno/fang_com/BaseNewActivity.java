/*
 * Base activity that can wrap a screen in a standard frame. setView either sets the layout
 * directly or wraps it in a BaseLayout that adds a header and/or a loading panel, and wires the
 * header buttons and the panel to onClick. onClick sends the back button to exit, the right-hand
 * buttons to overridable hooks, and a tap on the panel to the retry step. The progress methods
 * switch the panel between loading, empty, error and finished states, and they need a BaseLayout
 * to exist. The class also provides toast, waiting-dialog and animated-navigation helpers, and it
 * redirects findViewById into the BaseLayout when one is present.
 */
package cn.com.pelveno.fang_com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import cn.com.pelveno.fang_com.utils.BaseLayout;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;

public class BaseNewActivity extends InitActivity implements OnClickListener {

	protected static final int LAYOUT_TYPE_NORMAL = 0;// 普通类型
	protected static final int LAYOUT_TYPE_HEADER = 1;// 带标题的类型
	protected static final int LAYOUT_TYPE_PROGRESS = 2;// 有进度条的类型
	protected static final int LAYOUT_TYPE_HEADER_PROGRESS = 3;// 带有标题,且有进度条类型
	protected BaseLayout baseLayout;
	protected MyTextView toastText;
	protected View toastView;

	/**
	 * Any type other than LAYOUT_TYPE_NORMAL builds a BaseLayout. With type 0, baseLayout stays
	 * null, so the header and progress methods below would throw NullPointerException. Each view
	 * is null-checked before wiring because a BaseLayout may not contain every view.
	 */
	protected void setView(final int layoutResID, final int layoutType) {
		switch (layoutType) {
		case LAYOUT_TYPE_NORMAL:
			setContentView(layoutResID);
			break;
		default:
			baseLayout = new BaseLayout(BaseNewActivity.this, layoutResID,
					layoutType);
			setContentView(baseLayout);
			break;
		}
		if (baseLayout!=null) {
			if (baseLayout.ll_process_page!=null) {
				baseLayout.ll_process_page.setOnClickListener(this);
			}
			if (baseLayout.btn_right2!=null) {
				baseLayout.btn_right2.setOnClickListener(this);
			}
			if (baseLayout.btn_right1!=null) {
				baseLayout.btn_right1.setOnClickListener(this);
			}
			if (baseLayout.img_right2!=null) {
				baseLayout.img_right2.setOnClickListener(this);
			}
			if (baseLayout.img_right1!=null) {
				baseLayout.img_right1.setOnClickListener(this);
			}
			if (baseLayout.btn_back!=null) {
				baseLayout.btn_back.setOnClickListener(this);
			}
		}
	}

	public BaseNewActivity() {
		super();
		// Sets mContext before onCreate runs; onCreate then checks that it still refers to this
		// activity.
		mContext = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate and the toast setup happen only while mContext is this activity. Android
		// requires super.onCreate, so replacing mContext before this point would make creation
		// fail.
		if (mContext == this) {
			super.onCreate(savedInstanceState);
			// The toast view is inflated once without a parent and reused by every showCenterToast
			// call.
			toastView = getLayoutInflater().inflate(R.layout.toast_view, null);
			toastText = (MyTextView) toastView.findViewById(R.id.toast_text);
		}
	}

	protected MyProgressDialog myProgressDialog;

	@Override
	public void onClick(View v) {
		// btn_right2 and img_right2 both map to handleHeaderEvent1, while btn_right1 and
		// img_right1 both map to handleHeaderEvent. A subclass that overrides onClick must call
		// super to keep this routing.
		switch (v.getId()) {
		case R.id.btn_back:
			exit();
			break;
		case R.id.btn_right2:
		case R.id.img_right2:
			handleHeaderEvent1();
			break;
		case R.id.btn_right1:
		case R.id.img_right1:
			handleHeaderEvent();
			break;
		case R.id.ll_process_page:
			handleOnClickProgress();
			break;
		default:
			break;
		}
	}

	/**
	 * 有进度条布局的时候,处理当开启异步的click时跳转事件；
	 * */
	protected void handleOnClickProgress() {
		// The default retry only shows the loading state again. The work itself is not restarted
		// here.
		onPreExecuteProgress();
	}

	/**
	 * 有进度条的时候有用，加载之前执行
	 * 
	 * @方法说明
	 * @方法名称 onPreExecuteProgress
	 */
	protected void onPreExecuteProgress() {

		// Making the panel non-clickable stops repeat taps while loading. Only
		// onExecuteProgressError makes it clickable again, which enables retry.
		baseLayout.ll_process_page.setClickable(false);
		baseLayout.progressbg.setVisibility(View.VISIBLE);
		baseLayout.plv_loading.setVisibility(View.VISIBLE);
		baseLayout.tv_load_error.setVisibility(View.VISIBLE);
		baseLayout.tv_load_error.setText("正在加载中...");

	}

	/** 进度条界面提升设置标题 */
	protected void setHeaderBar(String title, String btn_text1) {
		baseLayout.setTitleAndButton(title, btn_text1);
	}
	/**
	 * 设置城市
	 * @param city
	 */
	protected void setHeaderCity(String city) {
		baseLayout.tv_city_header.setText(city);
	}
	/** 进度条界面提升设置标题 */
	protected void setHeaderBar(String btn_text1, String btn_text2, String title) {
		baseLayout.setTitleAndButton(btn_text1, btn_text2, title);
	}

	/** 设置标题 */
	protected void setHeaderBar(String title) {
		baseLayout.setTitleAndButton(title);
	}

	/** 设置标题 */
	protected void setHeaderBarIcon(String title, int icon_res1, int icon_res2) {
		baseLayout.setHeaderBarStyle(title, icon_res1, icon_res2);
	}

	protected void setHeaderBarNum(int num1, int num2) {
		baseLayout.setHeaderBarNum(num1, num2);
	}
	/**
	 * 加载错误或者无内容
	 * 
	 * @param text
	 *            ""
	 */
	public void onExecuteProgressNoData(final String text) {
		// The panel stays visible and non-clickable, with the spinner replaced by the given
		// message.
		baseLayout.ll_process_page.setClickable(false);
		baseLayout.plv_loading.setVisibility(View.GONE);
		baseLayout.tv_load_error.setVisibility(View.VISIBLE);
		baseLayout.tv_load_error.setText(text);
	}
	/**
	 * 加载错误或者无内容
	 * @param top
	 * @param bottom
	 *            ""
	 */
	public void onExecuteProgressNoData(final String top,final String bottom) {
		// The single message line is hidden in favor of two description lines, which are set from
		// top and bottom.
		baseLayout.ll_process_page.setClickable(false);
		baseLayout.plv_loading.setVisibility(View.GONE);
		baseLayout.tv_load_error.setVisibility(View.GONE);
		baseLayout.tv_des1.setVisibility(View.VISIBLE);
		baseLayout.tv_des1.setText(top);
		baseLayout.tv_des2.setVisibility(View.VISIBLE);
		baseLayout.tv_des2.setText(bottom);
	}
	/**
	 * 加载错误或者无内容
	 * @param top
	 * @param bottom
	 *            ""
	 */
	public void onExecuteProgressNoData1(final String top,final String bottom,boolean bole) {
		baseLayout.ll_process_page.setClickable(false);
		baseLayout.plv_loading.setVisibility(View.GONE);
		baseLayout.tv_load_error.setVisibility(View.GONE);
		baseLayout.tv_des1.setVisibility(View.VISIBLE);
		baseLayout.tv_des1.setText(top);
		baseLayout.tv_des2.setVisibility(View.VISIBLE);
		baseLayout.tv_des2.setText(bottom);
		// The same as the two-line variant, but the logo is also shown.
		baseLayout.iv_logo_solvivo_oa.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载错误或者无内容
	 */
	protected void onExecuteProgressError() {
		// This is the only state that makes the panel clickable, so a tap reaches
		// handleOnClickProgress through onClick.
		baseLayout.ll_process_page.setClickable(true);

		baseLayout.plv_loading.stopAnimation();
		baseLayout.tv_load_error.setText("加载失败，点击重试");

		// Fades the message in from opacity 0 to 1 over 500 ms. The listener is attached after
		// startAnimation, but the animation only begins on the next frame, so onAnimationEnd still
		// fires.
		AlphaAnimation animation = new AlphaAnimation(0F, 1F);
		animation.setDuration(500);
		baseLayout.tv_load_error.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				baseLayout.tv_load_error.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * 有进度条的时候有用，加载之后执行
	 * 
	 * @方法说明
	 * @方法名称 onPostExecuteProgress
	 */
	protected void onPostExecuteProgress() {
		baseLayout.ll_process_page.setClickable(false);
		// Fades the panel background out over 400 ms, then sets it to GONE so it no longer covers
		// the content or takes touches.
		AlphaAnimation animation = new AlphaAnimation(1F, 0F);
		animation.setDuration(400);
		baseLayout.progressbg.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				baseLayout.progressbg.setVisibility(View.GONE);

			}
		});

	}
	/**
	 * 设置当前页面的类型
	 * 
	 * @param type
	 */
	protected void setActivityType(byte type) {
	}

	/**
	 * 处理右侧按钮1点击事件的钩子方法
	 */
	protected void handleHeaderEvent() {
	}
	/**
	 * 处理右侧按钮2点击事件的钩子方法
	 */
	protected void handleHeaderEvent1() {
	}

	/**
	 * 判断是否可搜索
	 */
	protected boolean isCanSearch() {
		return true;
	}

	// 返回
	public void exit() {
		Log.e("siy", "返回");
		finish();
	}

	// 有父Activity时，返回键交给父Activity处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the activity is hosted inside a parent activity, BACK is forwarded to the parent
		// and always reported as handled, whatever the parent returns.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			getParent().onKeyDown(keyCode, event);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void showToast(final String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showCenterToast(String text) {
		// Relies on onCreate having inflated toastView and toastText. Every centered toast shares
		// that one view.
		toastText.setText(text);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastView);
		toast.show();
	}

	/**
	 * 关闭网络对话框
	 */
	public void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * 显示等待网络对话框
	 * 
	 * @param msg
	 */
	public void showDialog(String msg) {
		// The dialog is created on the first call with that message, and later calls show the same
		// dialog with its original text. The cast requires mContext to be an Activity.
		if (myProgressDialog == null)
			myProgressDialog = new MyProgressDialog((Activity) mContext, true,
					msg);
		myProgressDialog.show();
	}

	/**
	 * 页面跳转的时候切换效果左右切换
	 */
	protected void startActivityForResultAndAnima(Intent intent, int code) {
		startActivityForResultAndAnima(intent, code, null);
	}

	protected void startActivityForAnima(Intent intent) {
		startActivityForAnima(intent, null);
	}
	/**
	 * 页面跳转的时候切换效果左右切换
	 */
	protected void startActivityForResultAndAnima(Intent intent, int code, Activity act) {
		// A null intent does nothing. When act is given, both the start and the left-slide
		// transition are applied to act; otherwise they are applied to this activity.
		if (intent != null)
			if(act!=null)
			{
				act.startActivityForResult(intent, code);
				act.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			else
			{
				startActivityForResult(intent, code);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);		
			}
	}
	/**
	 * 页面跳转的时候切换效果左右切换
	 */
	protected void startActivityForAnima(Intent intent, Activity act) {
		// Same rules as the for-result variant, but the target is started without a request code.
		if (intent != null)
			if(act!=null)
			{
				act.startActivity(intent);
				act.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			else
			{
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);		
			}
	}
	@Override
	public View findViewById(int id) {
		// Once setView has built a BaseLayout, lookups search only inside it. Before that, or with
		// the normal layout type, they use the window as usual.
		if(baseLayout!=null)
		return baseLayout.findViewById(id);
		return super.findViewById(id);
	}
	public int getScreenWith() {
		// Returns the default display's width in pixels.
		return getWindowManager().getDefaultDisplay().getWidth();
	}
}
