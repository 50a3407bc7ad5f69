/*
 * Measures and lays out a 200 by 100 canvas, draws a short stroke with two touch events, then
 * advances the main looper's clock to check the delayed repaint. The listener counts refreshes,
 * and dirtyRect holds the area that was repainted.
 */
package cn.org.bjca.anysign.android.R2.api.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 1500 ms after a stroke the canvas repaints the stroke's bounds plus 16 px and tells its listener. */
@RunWith(RobolectricTestRunner.class)
public class ViewRefreshTaskTest {

	@Test
	public void refreshesDirtyAreaAfterStroke() {
		CanvasView view = new CanvasView(RuntimeEnvironment.getApplication());
		// An explicit 200 by 100 measure and layout gives the canvas a size before it is touched.
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 100);
		final int[] refreshed = { 0 };
		view.refreshListener = new CanvasView.OnRefreshListener() {
			@Override
			public void onRefreshed() {
				refreshed[0]++;
			}
		};
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 40, 0));
		// The stroke runs from (50,40) to (80,60).
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 60, 0));
		// At 1400 ms the 1500 ms delay has not passed, so nothing has refreshed yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertEquals(0, refreshed[0]);
		// Another 200 ms brings the clock to 1600 ms. One refresh has run over the stroke's bounds
		// grown by 16 on each side: 50−16=34, 40−16=24, 80+16=96, 60+16=76.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, refreshed[0]);
		assertEquals(new Rect(34, 24, 96, 76), view.dirtyRect);
	}
}
