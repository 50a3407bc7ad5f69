/*
 * Draws a 3×3 grid of dots and turns a finger drag into an ordered list of cells. Touch events
 * hit-test each sampled point against the dots, addCell records new cells in mPattern and mDrawn,
 * and onDraw paints dots, connecting lines and a line to the finger from that shared state. On
 * touch-down the previous pattern is cleared and the listener hears onPatternCleared, then
 * onPatternStart at the first hit, onPatternCellAdded for each cell and onPatternDetected on
 * release. setDisplayMode colours the drawn part until the next clearPattern, which resets it to
 * Correct.
 */
package cn.com.pelveno.fang_com.utils.gesture_utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件：手指划过的点连成图案，抬起时把图案交给监听
 */
public class LockPatternView extends View {

	/** 九宫格中的一个点 */
	public static class Cell {
		/**
		 * One shared instance per grid position, so Cell.of always returns the same object for a
		 * row and column and cells can be compared with ==; indexes outside 0–2 throw
		 * ArrayIndexOutOfBoundsException.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}
		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** 显示方式：正确（蓝色）、错误（红色） */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Marks cells already in the pattern; hitCell skips them, so a cell can appear at most once
	 * per gesture.
	 */
	private final boolean[][] mDrawn = new boolean[3][3];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener mOnPatternListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mTactileFeedbackEnabled = true;
	private boolean mInProgress;
	private float mX;
	private float mY;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mOnPatternListener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		mTactileFeedbackEnabled = enabled;
	}

	public void setDisplayMode(DisplayMode mode) {
		mDisplayMode = mode;
		invalidate();
	}

	/** 清除已画的图案 */
	public void clearPattern() {
		mPattern.clear();
		for (boolean[] row : mDrawn) {
			java.util.Arrays.fill(row, false);
		}
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	private float cellSize() {
		// Cells are square and sized from the shorter side, e.g. a 300×300 view gives 100 px cells
		// with centres at 50, 150 and 250, plus padding.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellSize() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellSize() * (row + 0.5f);
	}

	/** 触点落在某个点的圆内（半径为格宽的三分之一）时返回该点 */
	private Cell hitCell(float x, float y) {
		// With 100 px cells a touch counts when it is within about 33 px of a centre.
		float radius = cellSize() / 3;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (!mDrawn[i][j] && Math.hypot(x - centerX(j), y - centerY(i)) < radius) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		mDrawn[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		if (mTactileFeedbackEnabled) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (mOnPatternListener != null) {
			// Listeners get a copy, so they can keep or change the list without affecting the
			// view's own pattern.
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for a disabled view means no later events of that gesture arrive here.
		if (!isEnabled()) {
			return false;
		}
		mX = event.getX();
		mY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch starts a fresh pattern, even when it lands outside all the dots.
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			Cell first = hitCell(mX, mY);
			mInProgress = first != null;
			if (mInProgress) {
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
				addCell(first);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Batched historical points are hit-tested before the latest one, so a fast swipe
			// still adds the cells it passed through in order; a cell lying between two samples
			// but reached by neither is not filled in.
			for (int h = 0; h < event.getHistorySize(); h++) {
				moveTo(event.getHistoricalX(h), event.getHistoricalY(h));
			}
			moveTo(mX, mY);
			break;
		case MotionEvent.ACTION_UP:
			// A release with no cells reports nothing, so a tap between dots never reaches
			// onPatternDetected.
			if (!mPattern.isEmpty()) {
				mInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mInProgress = false;
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void moveTo(float x, float y) {
		Cell cell = hitCell(x, y);
		if (cell == null) {
			return;
		}
		// A gesture that began outside the dots starts here, when the first cell is reached.
		if (!mInProgress) {
			mInProgress = true;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
		}
		addCell(cell);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = mDisplayMode == DisplayMode.Wrong ? Color.rgb(0xdf, 0x30, 0x31) : Color.rgb(0x2e, 0x7b, 0xd6);
		float radius = cellSize() / 3;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Drawn cells are filled dots of half the hit radius in the mode colour; the rest
				// are grey rings of the full hit radius.
				mPaint.setStyle(mDrawn[i][j] ? Paint.Style.FILL : Paint.Style.STROKE);
				mPaint.setColor(mDrawn[i][j] ? color : Color.GRAY);
				canvas.drawCircle(centerX(j), centerY(i), mDrawn[i][j] ? radius / 2 : radius, mPaint);
			}
		}
		mPaint.setColor(color);
		for (int k = 1; k < mPattern.size(); k++) {
			Cell a = mPattern.get(k - 1);
			Cell b = mPattern.get(k);
			canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), mPaint);
		}
		// The trailing line follows the last touch point only while the gesture is active.
		if (mInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mX, mY, mPaint);
		}
	}
}
