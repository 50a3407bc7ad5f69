/*
 * Base activity for screens that show images in a scrolling list. On each resume it attaches a
 * listener to mainListView that pauses the shared image loader while the list scrolls or flings,
 * following two flags that are kept across state save and restore. The nested listener fades an
 * image in over 500 ms only the first time its URI finishes loading in the process. Subclasses
 * must assign mainListView before onResume runs, because applyScrollListener dereferences it.
 */
package cn.com.pelveno.fang_com;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.whtsg.xiner.bitmap.core.ImageLoader;
import com.whtsg.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.whtsg.xiner.bitmap.core.listener.ImageLoadingListener;
import com.whtsg.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.whtsg.xiner.bitmap.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AbsListViewBaseActivity extends InitActivity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected AbsListView mainListView;
	protected boolean pauseOnScroll = false;
	/**
	 * By default, loading continues during a slow drag but pauses during a fling.
	 * onRestoreInstanceState falls back to these same defaults when a key is absent.
	 */
	protected boolean pauseOnFling = true;
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyScrollListener();
	}

	private void applyScrollListener() {
		// A fresh listener is built on every resume. Android calls onRestoreInstanceState before
		// onResume, so restored flag values take effect here.
		mainListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * This list is static, so every instance shares it and it is never cleared. It grows by
		 * one entry for each distinct URI that completes with a bitmap.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first completion of URI "a" animates and records "a". A later
				// completion for "a", such as after the view is recycled, shows without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
