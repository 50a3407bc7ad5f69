/*
 * Shows a string as a single line that fits the screen width, adding an ellipsis when the text
 * would wrap. setText stores the text, clears the earlier pieces and calls showText. showText
 * measures each character with a Paint, splits the text into width-sized pieces, then rebuilds the
 * layout with one TextView holding only the first piece. Text size and color come from android:
 * XML attributes, and the setters change them for the next setText.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class MyTextView extends LinearLayout {
	private String text;
	/**
	 * The screen density, used to turn textSize into pixels for measuring.
	 */
	private float density = 0;
	/**
	 * Holds the width-sized pieces from the last showText call. Only setText clears it.
	 */
	private Vector<String> m_vector = new Vector<String>();
	private Context context;
	public DisplayMetrics displayMetrics;
	private final String namespace = "http://schemas.android.com/apk/res/android";
	private int textSize;
	private int textColor;
	/**
	 * A character in this list that causes an overflow is kept at the end of the current piece
	 * instead of starting the next one.
	 */
	public static String specialChar = ",!.;?)\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs); 
		this.context = context;
		setOrientation(VERTICAL);
		displayMetrics = context.getResources().getDisplayMetrics(); // 获取屏幕分辨率
		density = displayMetrics.density;
		// Both values are read as plain integers from the android namespace, with defaults of 16
		// and black.
		textSize = attrs.getAttributeIntValue(namespace, "textSize", 16);
		textColor = attrs.getAttributeIntValue(namespace, "textColor", Color.BLACK);
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	/** 判断是否是特殊字符 */
	private boolean isSpecialChar(char ch) {
		return specialChar.contains(String.valueOf(ch));
	}

	public void showText() {
		int w = 0, istart = 0, mRealLine = 0;
		char ch;
		float[] widths;
		String str;
		int count = text.length();
		Paint m_Paint = new Paint();
		m_Paint.reset();
		m_Paint.setAntiAlias(true);
		m_Paint.setColor(textColor);
		m_Paint.setTextSize(textSize * density);
		FontMetrics fm = m_Paint.getFontMetrics();
		int lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
		// Pieces are sized against the full screen width minus this view's padding, not the view's
		// own measured width.
		int mTextWidth = displayMetrics.widthPixels - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < count; i++) {
			ch = text.charAt(i);
			widths = new float[1];
			str = String.valueOf(ch);
			m_Paint.getTextWidths(str, widths);
			w += (int) Math.ceil(widths[0]);
			// When a non-listed character overflows, the piece ends before it, and the i-- makes
			// the loop measure it again as the first character of the next piece. A listed
			// character is moved into the piece by the i++, so the loop continues after it.
			if (w > mTextWidth) { // 长度超过屏幕
				mRealLine++;
				if (isSpecialChar(ch)) {
					i++;
				}
				m_vector.addElement(text.substring(istart, i));
				istart = i;
				i--;
				w = 0;
			} else {
				// The rest of the text, from istart to the end, becomes the last piece.
				if (i == count - 1) { // 表示最后一行，或第一行
					mRealLine++;
					m_vector.addElement(text.substring(istart, count));
				}
			}
		}

		this.removeAllViews();
		// 只显示一行
		for (int i = 0, j = 0; i < 1; i++, j++) {
			TextView tv = new TextView(context);
			// Measuring used textSize times density, while the TextView receives textSize in its
			// default unit.
			tv.setTextSize(textSize);
			tv.setTextColor(textColor);
			tv.setSingleLine();
			tv.setGravity(Gravity.NO_GRAVITY);
			if (m_vector.size() == 0) {
				tv.setText("");
			} else {
				if (mRealLine > 1) { // 如果超过一行
					// When the text needed more than one piece, the last 5 characters of the first
					// piece are replaced by "...". For example, "abcdefghij" becomes "abcde...".
					tv.setText(m_vector.get(i).substring(0, m_vector.get(i).length() - 5) + "...");
				} else { // 如果只有一行
					tv.setText(m_vector.get(i));
				}
			}
			LayoutParams params_date = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(tv, params_date);
		}
	}

	/**
	 * 全角转为半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串.
	 */
	public static String toDBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space U+3000 becomes an ASCII space. Full-width forms U+FF01 to
			// U+FF5E are moved down by 65248 to ASCII 0x21 to 0x7E, so 'Ａ' U+FF21 becomes 'A'.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uff00' && c[i] < '\uff5f') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	public void setText(String text) {
		this.text = text;
		m_vector.clear();
		showText();
	}

}
