/*
 * Builds a page as a vertical LinearLayout. An optional header bar sits on top. Below it a
 * FrameLayout takes all the remaining height and holds the page's own layout, with an optional
 * loading page stacked over it. The type argument decides which optional parts are inflated, and
 * only their view fields are set while the rest stay null. Every title and button helper works
 * through the header views, so these helpers need a type that builds the header.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

/**
 * 页面外框：type 1 带标题栏，2 带加载页，3 两者都有；中间是页面自己的布局
 */
public class BaseLayout extends LinearLayout {

	/**
	 * Loading page views. These are set only for type 2 or 3 and stay null otherwise.
	 */
	public View ll_process_page;
	public View progressbg;
	public LoadingView plv_loading;
	public TextView tv_load_error;
	public TextView tv_des1;
	public TextView tv_des2;
	public ImageView iv_logo_solvivo_oa;
	/**
	 * Header views. These are set only for type 1 or 3 and stay null otherwise.
	 */
	public View btn_back;
	public TextView btn_right1;
	public TextView btn_right2;
	public ImageView img_right1;
	public ImageView img_right2;
	public TextView tv_header;
	public TextView tv_city_header;

	public BaseLayout(Activity activity, int layoutResID, int type) {
		super(activity);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(activity);
		if (type == 1 || type == 3) {
			// Inflating with this as parent but without attaching keeps the header's own layout
			// params, and addView then attaches it.
			View header = inflater.inflate(R.layout.base_layout_header, this, false);
			addView(header);
			btn_back = header.findViewById(R.id.btn_back);
			btn_right1 = (TextView) header.findViewById(R.id.btn_right1);
			btn_right2 = (TextView) header.findViewById(R.id.btn_right2);
			img_right1 = (ImageView) header.findViewById(R.id.img_right1);
			img_right2 = (ImageView) header.findViewById(R.id.img_right2);
			tv_header = (TextView) header.findViewById(R.id.tv_header);
			tv_city_header = (TextView) header.findViewById(R.id.tv_city_header);
		}
		FrameLayout body = new FrameLayout(activity);
		// A height of 0 with weight 1 lets the body take whatever height the header leaves.
		addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		inflater.inflate(layoutResID, body, true);
		if (type == 2 || type == 3) {
			View page = inflater.inflate(R.layout.base_layout_progress, body, false);
			// The loading page is added after the page layout, so in the FrameLayout it draws on
			// top and can cover the page.
			body.addView(page);
			ll_process_page = page.findViewById(R.id.ll_process_page);
			progressbg = page.findViewById(R.id.progressbg);
			plv_loading = (LoadingView) page.findViewById(R.id.plv_loading);
			tv_load_error = (TextView) page.findViewById(R.id.tv_load_error);
			tv_des1 = (TextView) page.findViewById(R.id.tv_des1);
			tv_des2 = (TextView) page.findViewById(R.id.tv_des2);
			iv_logo_solvivo_oa = (ImageView) page.findViewById(R.id.iv_logo_solvivo_oa);
		}
	}

	/** 标题 */
	public void setTitleAndButton(String title) {
		// Like every header helper here, this needs type 1 or 3; with type 2, tv_header is null.
		tv_header.setText(title);
	}

	/** 标题和右侧按钮 */
	public void setTitleAndButton(String title, String btn_text1) {
		tv_header.setText(title);
		// A null or empty label hides the button instead of showing a blank one.
		showText(btn_right1, btn_text1);
	}

	/** 右侧两个按钮和标题 */
	public void setTitleAndButton(String btn_text1, String btn_text2, String title) {
		tv_header.setText(title);
		showText(btn_right1, btn_text1);
		showText(btn_right2, btn_text2);
	}

	/** 标题和右侧两个图标按钮 */
	public void setHeaderBarStyle(String title, int icon_res1, int icon_res2) {
		tv_header.setText(title);
		showIcon(img_right1, icon_res1);
		showIcon(img_right2, icon_res2);
	}

	/** 右侧两个按钮显示数字 */
	public void setHeaderBarNum(int num1, int num2) {
		// String.valueOf never gives an empty string, so both buttons are shown, with 0 appearing
		// as "0".
		showText(btn_right1, String.valueOf(num1));
		showText(btn_right2, String.valueOf(num2));
	}

	private void showText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
	}

	private void showIcon(ImageView view, int res) {
		// A resource id of 0 or below means no icon: the image is left as it was and the view is
		// hidden.
		if (res > 0) {
			view.setImageResource(res);
		}
		view.setVisibility(res > 0 ? VISIBLE : GONE);
	}

	/**
	 * 加载中的圆圈
	 */
	public static class LoadingView extends ProgressBar {

		/**
		 * Only the attribute constructor exists, so this view can be created from XML but not from
		 * a Context alone.
		 */
		public LoadingView(Context context, android.util.AttributeSet attrs) {
			super(context, attrs);
		}

		/** 停止转动（隐藏） */
		public void stopAnimation() {
			// This only hides the bar; nothing else is stopped.
			setVisibility(GONE);
		}
	}
}
