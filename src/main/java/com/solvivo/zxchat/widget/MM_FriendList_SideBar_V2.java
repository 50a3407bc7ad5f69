/*
 * Draws the letters # and A–Z in equal vertical slots and maps the touch's y position to a slot.
 * Whenever the touched slot changes, it reports the letter to the listener, shows it in the
 * optional dialog TextView and redraws with that letter highlighted. Lifting or cancelling the
 * touch clears the highlight and hides the dialog.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条，按住滑动时回调当前字母，并在中间提示框显示
 */
public class MM_FriendList_SideBar_V2 extends View {

	/**
	 * Both drawing and touch mapping divide the height by this array's length. The array is public
	 * and static, so changes to it affect every instance.
	 */
	public static String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * −1 means no letter is highlighted; any other value is an index into letters.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public MM_FriendList_SideBar_V2(Context context) {
		super(context);
	}

	public MM_FriendList_SideBar_V2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MM_FriendList_SideBar_V2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 中间显示当前字母的提示框 */
	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		// The integer division rounds each slot down: a height of 540 gives 540 / 27 = 20 px per
		// letter.
		int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			// The text size is 80% of the smaller of the slot height and the view width, so the
			// letters fit in narrow or short bars.
			paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of slot i, so letter i is drawn within its own slot.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// The touch y is scaled to a slot index. With a height of 540, y = 250 gives 250 / 540 ×
		// 27 ≈ 12.5, which truncates to 12, the letter L.
		final int c = (int) (y / getHeight() * letters.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (oldChoose != c && c >= 0 && c < letters.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(letters[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = c;
			invalidate();
		}
		// Every event is consumed, including DOWN, so that the MOVE events which follow keep
		// arriving here.
		return true;
	}
}
