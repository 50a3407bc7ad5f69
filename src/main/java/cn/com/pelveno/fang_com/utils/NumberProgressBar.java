/*
 * Draws a horizontal bar split by a percentage label: a thicker colored line up to the label, then
 * the label, then a thin grey line to the right edge. setProgress clamps the value, stores it and
 * redraws. onMeasure sizes the height from the text size.
 */
package cn.com.pelveno.fang_com.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的横向进度条（网页加载进度）
 */
public class NumberProgressBar extends View {

	private int mProgress = 0;
	private final int mMax = 100;
	private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mReachedPaint.setColor(Color.rgb(0x4b, 0x95, 0xf2));
		mReachedPaint.setStrokeWidth(2 * density);
		mUnreachedPaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
		mUnreachedPaint.setStrokeWidth(1 * density);
		mTextPaint.setColor(Color.rgb(0x4b, 0x95, 0xf2));
		mTextPaint.setTextSize(10 * density);
	}

	/**
	 * 设置进度（0～100）
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		} else if (progress > mMax) {
			progress = mMax;
		}
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is 1.5 times the text size plus vertical padding, so 15 px text gives 22 px
		// before padding. Width is taken as offered.
		int height = (int) (mTextPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = mProgress + "%";
		float textWidth = mTextPaint.measureText(text);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// The label's width is left out so the label never runs past the end. Example: width 300,
		// label 30 and progress 50 give paddingLeft plus 135.
		float reachedEnd = getPaddingLeft() + (width - textWidth) * mProgress / mMax;
		canvas.drawLine(getPaddingLeft(), centerY, reachedEnd, centerY, mReachedPaint);
		// x is the label's left edge; y shifts the baseline so the text is centered on the line.
		canvas.drawText(text, reachedEnd, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		canvas.drawLine(reachedEnd + textWidth, centerY, getWidth() - getPaddingRight(), centerY, mUnreachedPaint);
	}
}
