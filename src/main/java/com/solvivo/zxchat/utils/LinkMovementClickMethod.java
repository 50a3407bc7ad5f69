/*
 * Link touch handling that treats a press as a link click only when both the down and up land on a
 * clickable span within the delay.
 */
package com.solvivo.zxchat.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 只处理点在链接上的单击，其余触摸（长按等）交给外层 view
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

	private static final long CLICK_DELAY = 500L;
	/**
	 * Time of the last ACTION_DOWN on a link.
	 */
	private long lastClickTime;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			// Converts touch coordinates to text-layout coordinates by removing padding and adding
			// scroll.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
			if (link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					// An up more than 500 ms after the down (a long press) does not click.
					if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY) {
						link[0].onClick(widget);
					}
				} else {
					lastClickTime = System.currentTimeMillis();
				}
				// Touches on a link are consumed; all others return false so the outer view can
				// handle them.
				return true;
			}
		}
		return false;
	}
}
