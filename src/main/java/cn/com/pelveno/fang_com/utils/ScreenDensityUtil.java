/*
 * Converts dp values to pixels using the context's screen density.
 */
package cn.com.pelveno.fang_com.utils;

import android.content.Context;

/**
 * dp和px换算
 */
public class ScreenDensityUtil {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds non-negative results: 3 dp at density 1.5 gives 4.5
		// + 0.5, so 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
