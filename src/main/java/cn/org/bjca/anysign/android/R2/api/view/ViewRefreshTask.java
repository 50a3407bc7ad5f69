/*
 * When run, optionally smooths the canvas bitmap, invalidates the stroke bounds widened by 16
 * pixels, clears the last point, moves the dirty origin to the current point, resets the view's
 * refresh scheduler, then notifies any refresh listener.
 */
package cn.org.bjca.anysign.android.R2.api.view;

import cn.org.bjca.anysign.android.R2.api.task.DelayedTask;
import com.bjca.xinshoushu.utils.GraphicUtil;

final class ViewRefreshTask extends DelayedTask {
	
	private CanvasView view;
	
	ViewRefreshTask(CanvasView view, int delay) {
		super(1500);
		this.view = view;
	}
	
	@Override
	public final void run() {
		if (view.smoothEnabled) {
			GraphicUtil.SmoothBitmap(view.bitmap);
		}
		// expand the dirty area by a 16px margin around the stroke bounds
		view.dirtyRect.set(Math.round(view.dirtyLeft) - 16, Math.round(view.dirtyTop)
				- 16, Math.round(view.dirtyRight)
				+ 16, Math.round(view.dirtyBottom)
				+ 16);
		view.setLastX(0.0F);
		// The dirty box restarts at the current point, so the next stroke's bounds grow from
		// there.
		view.dirtyLeft = view.currentX;
		view.setLastY(0.0F);
		view.dirtyTop = view.currentY;
		view.postInvalidate(view.dirtyRect.left, view.dirtyRect.top, view.dirtyRect.right, view.dirtyRect.bottom);
		view.refreshScheduler.reset();
		
		if (view.refreshListener != null) {
			view.refreshListener.onRefreshed();
		}
	}
	
}
