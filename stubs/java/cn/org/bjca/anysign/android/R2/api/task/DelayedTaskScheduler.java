/* Stand-in for BJCA AnySign's refresh scheduler: runs one DelayedTask at a time on the main thread after its delay; reset lets the next one be scheduled. */
package cn.org.bjca.anysign.android.R2.api.task;

import android.os.Handler;
import android.os.Looper;

public class DelayedTaskScheduler {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean pending;

	public synchronized void schedule(DelayedTask task) {
		if (pending) {
			return;
		}
		pending = true;
		handler.postDelayed(task, task.getDelay());
	}

	public synchronized void reset() {
		pending = false;
	}

	public synchronized void cancel() {
		handler.removeCallbacksAndMessages(null);
		pending = false;
	}
}
