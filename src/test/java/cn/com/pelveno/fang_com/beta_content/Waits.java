package cn.com.pelveno.fang_com.beta_content;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until the app's own threads have answered (the stand-in replies for real). */
public final class Waits {

	private Waits() {
	}

	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}
}
