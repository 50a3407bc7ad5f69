/*
 * Mutable holder of share data: title, content, image address, kind, target address and an
 * optional bitmap. Every field starts as null, except share_kind, which starts at 0.
 */
package com.solvivo.zxchat.entity;

import android.graphics.Bitmap;

public class ShareInfo {

	public String share_title = null;
	public String share_content = null;
	public String share_image_url = null;
	public int share_kind = 0;
	public String share_url = null;
	public Bitmap share_bitmap = null;
}
