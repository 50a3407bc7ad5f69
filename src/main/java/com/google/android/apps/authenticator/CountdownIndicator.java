/*
 * Draws a pie wedge whose size follows a phase set from outside, clamped to 0–1 by setPhase, which
 * also requests a redraw.
 */
package com.google.android.apps.authenticator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular indicator of the time left for the current code: a full disc at phase 1, empty at 0.
 */
public class CountdownIndicator extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double mPhase;

	public CountdownIndicator(Context context) {
		this(context, null);
	}

	public CountdownIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.rgb(0x2e, 0x7b, 0xd6));
	}

	public void setPhase(double phase) {
		mPhase = Math.max(0, Math.min(1, phase));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float sweep = (float) (mPhase * 360);
		// The wedge always ends at 270°, the top in Android's clockwise angles, e.g. phase 0.25
		// sweeps 90° from 180° (left) up to the top; a non-square view gives an elliptical wedge.
		canvas.drawArc(new RectF(0, 0, getWidth(), getHeight()), 270 - sweep, sweep, true, mPaint);
	}
}
