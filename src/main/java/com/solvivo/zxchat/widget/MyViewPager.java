/*
 * A ViewPager that ignores all touches while Constant.isCanScroll is false. It asks its parent not
 * to intercept touches when it has more than one child, and reports a tap through
 * OnSingleTouchListener.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.pelveno.fang_com.utils.Constant;

public class MyViewPager extends ViewPager {

	private boolean HAS_TOUCH_MODE = false;

	/**
	 * The position of the last ACTION_DOWN, used on ACTION_UP to tell a tap from a swipe.
	 */
	PointF downPoint = new PointF();
	

	OnSingleTouchListener onSingleTouchListener;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (!Constant.isCanScroll)
			return false;
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x = evt.getX();
			downPoint.y = evt.getY();
			// With more than one child, the parent is asked not to intercept, so horizontal swipes
			// stay with the pager.
			if (getChildCount() > 1) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (getChildCount() > 1) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			// If the finger moved less than 5 pixels since the down event, the gesture is a tap.
			// It is reported and consumed without reaching ViewPager. A larger move falls through
			// to the normal paging.
			if (PointF.length(evt.getX() - downPoint.x, evt.getY() - downPoint.y) < 5) {
				onSingleTouch(this);
				return true;
			}
		}
		return super.onTouchEvent(evt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent turns off paging entirely while the global flag
		// is false.
		if (!Constant.isCanScroll)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	public void onSingleTouch(View v) {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch(v);
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch(View v);
	}
}
