/* Stand-in for the xiner image loader's scroll listener: Universal-Image-Loader's, pausing its loader while a list scrolls or flings. */
package com.whtsg.xiner.bitmap.core.listener;

import com.whtsg.xiner.bitmap.core.ImageLoader;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {
	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		super(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
	}
}
