/*
 * Subclass that passes the bitmap unchanged to the library's luminance source.
 */
package com.solvivo.zxchat.utils;

import android.graphics.Bitmap;

/**
 * 从Bitmap取像素的亮度，交给ZXing识别二维码（即zbar的RGBLuminanceSource）
 */
public class RGBLuminanceSource extends com.zbar.lib.RGBLuminanceSource {

	public RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap);
	}
}
