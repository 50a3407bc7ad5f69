/*
 * Wraps ViewPager's interception check so that an IllegalArgumentException thrown while a child
 * image is being scaled is swallowed instead of crashing the pager.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放缩图片用的ViewPager：图片缩放手势越界时不抛出异常
 */
public class HackyViewPager extends ViewPager {
	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means "do not intercept", so the child keeps handling the gesture.
			return false;
		}
	}
}
