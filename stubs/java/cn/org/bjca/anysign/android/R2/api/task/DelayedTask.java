/* Stand-in for BJCA AnySign's delayed task: work that a DelayedTaskScheduler runs a set time after it is scheduled. */
package cn.org.bjca.anysign.android.R2.api.task;

public abstract class DelayedTask implements Runnable {
	private final int delay;

	protected DelayedTask(int delay) {
		this.delay = delay;
	}

	public int getDelay() {
		return delay;
	}
}
