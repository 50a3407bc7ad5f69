/*
 * Stand-in for BJCA's handwriting graphics helper. SmoothBitmap fills, in place, each empty pixel
 * that is mostly surrounded by ink (5 or more of its 8 neighbours) with their mean colour, which
 * closes the notches of a drawn stroke without widening its straight edges.
 */
package com.bjca.xinshoushu.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GraphicUtil {
	public static void SmoothBitmap(Bitmap bitmap) {
		if (bitmap == null || !bitmap.isMutable()) {
			return;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] src = new int[w * h];
		bitmap.getPixels(src, 0, w, 0, 0, w, h);
		int[] out = src.clone();
		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {
				if (Color.alpha(src[y * w + x]) != 0) {
					continue;
				}
				int n = 0, a = 0, r = 0, g = 0, b = 0;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						int c = src[(y + dy) * w + x + dx];
						if ((dx != 0 || dy != 0) && Color.alpha(c) != 0) {
							n++;
							a += Color.alpha(c);
							r += Color.red(c);
							g += Color.green(c);
							b += Color.blue(c);
						}
					}
				}
				if (n >= 5) {
					out[y * w + x] = Color.argb(a / n, r / n, g / n, b / n);
				}
			}
		}
		bitmap.setPixels(out, 0, w, 0, 0, w, h);
	}
}
