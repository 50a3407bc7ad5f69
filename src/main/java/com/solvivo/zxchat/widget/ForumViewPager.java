/*
 * Wraps ViewPager's interception check so that an IllegalArgumentException thrown inside it, such
 * as one caused by a scaling gesture in a child, is swallowed and does not crash the view.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 相册浏览用的ViewPager：缩放手势越界时不抛出异常
 */
public class ForumViewPager extends ViewPager {
	public ForumViewPager(Context context) {
		super(context);
	}

	public ForumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the event with the child, so the pager does not take over
			// this gesture.
			return false;
		}
	}
}
