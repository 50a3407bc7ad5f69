/*
 * Stand-in for the xiner album's image manager: init reads the device's pictures from MediaStore,
 * newest first, into bucketList, one Bucket per album, in the order their newest picture comes.
 */
package com.whtsg.xiner.album.multiplechoice;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class ImageManager {
	public static List<Bucket> bucketList = new ArrayList<Bucket>();

	public static synchronized void init(Context context) {
		List<Bucket> buckets = new ArrayList<Bucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String bucketId = cursor.getString(2);
					Bucket bucket = null;
					for (Bucket b : buckets) {
						if (b.getId() == null ? bucketId == null : b.getId().equals(bucketId)) {
							bucket = b;
							break;
						}
					}
					if (bucket == null) {
						bucket = new Bucket(bucketId, cursor.getString(3));
						buckets.add(bucket);
					}
					bucket.getImages().add(new Images(cursor.getLong(0), cursor.getString(1)));
				}
			} finally {
				cursor.close();
			}
		}
		bucketList = buckets;
	}
}
