/* Stand-in for Tencent iLive's video root view: a plain layout of AVVideoView windows (no video here) that keeps which user each window shows. */
package com.tencent.ilivesdk.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {
	private final List<AVVideoView> views = new ArrayList<AVVideoView>();
	private int gravity;

	public AVRootView(Context context) {
		super(context);
	}

	public AVRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public AVVideoView getViewByIndex(int index) {
		while (views.size() <= index) {
			AVVideoView view = new AVVideoView(getContext());
			views.add(view);
			addView(view);
		}
		return views.get(index);
	}

	public boolean bindIdAndView(int index, int videoSrcType, String identifier) {
		getViewByIndex(index).bind(identifier, videoSrcType);
		return true;
	}

	public boolean swapVideoView(int src, int dst) {
		AVVideoView a = getViewByIndex(src), b = getViewByIndex(dst);
		String id = a.getIdentifier();
		int type = a.getVideoSrcType();
		a.bind(b.getIdentifier(), b.getVideoSrcType());
		b.bind(id, type);
		return true;
	}
}
