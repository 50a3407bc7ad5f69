package cn.com.pelveno.fang_com.beta_content;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until the app's own threads have answered (the stand-in replies for real). */
public final class Waits {

	private Waits() {
	}

	public static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}
}
