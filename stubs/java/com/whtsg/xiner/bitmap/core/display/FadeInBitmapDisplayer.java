/* Stand-in for the xiner image loader's fade-in: Universal-Image-Loader's animation. */
package com.whtsg.xiner.bitmap.core.display;

import android.view.View;

public class FadeInBitmapDisplayer {
	public static void animate(View imageView, int durationMillis) {
		com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, durationMillis);
	}
}
