/*
 * Draws a fixed-height title band over the list after the children are drawn, so the band covers
 * the top rows. Callers set the text with updateTitle and call moveTitle as the list scrolls. Both
 * only store state and invalidate, and dispatchDraw paints from that state.
 */
package cn.com.pelveno.fang_com.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 顶部悬浮分组标题（如“2017年02月”）的 ListView：滚动时由 onScroll 更新标题文字，
 * 分组交界处标题被下一组顶上去
 */
public class FloatingTitleListView extends ListView {

	private String mTitle;// 当前悬浮标题
	/**
	 * Zero or negative; the band is drawn this many pixels higher.
	 */
	private int mTitleOffset = 0;// 标题被顶起的距离
	private final Paint mBackgroundPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTitleHeight;
	private final int mPadding;

	public FloatingTitleListView(Context context) {
		this(context, null);
	}

	public FloatingTitleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mTitleHeight = (int) (32 * density);
		mPadding = (int) (12 * density);
		mBackgroundPaint.setColor(Color.rgb(0xf0, 0xf0, 0xf0));
		mTextPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
		mTextPaint.setTextSize(14 * density);
	}

	/**
	 * 标题停在顶部并显示给定文字
	 */
	public void updateTitle(String title) {
		mTitle = title;
		mTitleOffset = 0;
		invalidate();
	}

	/**
	 * 第二个可见项靠近顶部时，把标题往上顶
	 */
	public void moveTitle() {
		View next = getChildAt(1);
		if (next != null && next.getTop() < mTitleHeight) {
			// Example at density 2: the band is 64 px high and the second child's top is 40, so
			// the offset is -24. The band then spans -24 to 40 and its bottom meets that row's top
			// edge.
			mTitleOffset = next.getTop() - mTitleHeight;
		} else {
			mTitleOffset = 0;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mTitle == null || getChildCount() == 0) {
			return;
		}
		canvas.save();
		canvas.translate(0, mTitleOffset);
		canvas.drawRect(0, 0, getWidth(), mTitleHeight, mBackgroundPaint);
		// Centers the text vertically. Ascent is negative, so subtracting half of descent plus
		// ascent from the band's middle gives the baseline.
		float baseline = mTitleHeight / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(mTitle, mPadding, baseline, mTextPaint);
		canvas.restore();
	}
}
