/* Stand-in for Gensee's local camera preview: a plain view (no camera here) that keeps the orientation and camera asked for. */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LocalVideoViewEx extends View {
	private int orientation;
	private boolean frontCamera = true;

	public LocalVideoViewEx(Context context) {
		super(context);
	}

	public LocalVideoViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void doCameraSwitch() {
		frontCamera = !frontCamera;
	}
}
