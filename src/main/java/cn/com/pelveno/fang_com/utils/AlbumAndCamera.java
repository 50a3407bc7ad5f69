/*
 * Helps an activity get an image file from the camera, the album or the system crop screen.
 * Temporary JPEGs go under Constant.STORAGE_IMAGE_PATH_STR and are named by the current time in
 * milliseconds. The crop step stores its output file in a static field, so getAlbumPath can find
 * the result when the crop screen returns neither a Uri nor a bitmap. convertStream2File turns a
 * stream into a file, and compressForupload shrinks a file in place before upload.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 相册选图、拍照、裁剪
 */
public class AlbumAndCamera {

	/** 裁剪页面的请求码 */
	public static final int INTENT_CUT = 7;

	/** 最近一次裁剪指定的输出文件 */
	private static File cropOutFile;

	/**
	 * 拍照或裁剪用的临时文件，没有SD卡时为null
	 */
	public static File getTempPath() {
		// Without mounted external storage there is nowhere to write, so every caller must handle
		// a null return.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Constant.STORAGE_IMAGE_PATH_STR);
		dir.mkdirs();
		// The name is the current time in milliseconds plus .jpg, so two calls within the same
		// millisecond return the same file.
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 拍照，照片存入file
	 */
	public static Intent createShotIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full photo to this file instead of
		// returning a small thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 从相册选图
	 */
	public static Intent createAlbumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * 打开系统裁剪（正方形），结果以INTENT_CUT返回
	 */
	public static void getImageClipIntent(Uri uri, Activity activity, boolean kitkat) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect ratio of 1:1 and an output of 300 by 300 make the crop a fixed square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// When kitkat is false, the crop returns the bitmap in the result's data extra. When it is
		// true, the crop writes to a temp file instead, which is read back later through
		// cropOutFile.
		intent.putExtra("return-data", !kitkat);
		if (kitkat) {
			File out = getTempPath();
			// With no storage in kitkat mode, the intent asks for neither returned data nor an
			// output file.
			if (out != null) {
				cropOutFile = out;
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
			}
		}
		activity.startActivityForResult(intent, INTENT_CUT);
	}

	/**
	 * 相册图片的本地路径
	 */
	public static String getAlbumPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// file Uris already carry the path, so no query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Other Uris are resolved through the media store's DATA column. A failed query or a query
		// with no rows gives null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
	}

	/**
	 * 裁剪结果的本地路径：有Uri按Uri取，否则把返回的图片存为文件
	 */
	public static String getAlbumPath(Context context, Intent data) {
		if (data == null) {
			return null;
		}
		// A Uri in the result takes priority over any returned bitmap and over the stored crop
		// file.
		if (data.getData() != null) {
			return getAlbumPath(context, data.getData());
		}
		Bitmap bitmap = data.getParcelableExtra("data");
		// With no bitmap, this falls back to the file the last kitkat-mode crop was told to write.
		if (bitmap == null && cropOutFile != null && cropOutFile.exists()) {
			return cropOutFile.getAbsolutePath();
		}
		File out = getTempPath();
		// With neither a bitmap nor storage there is nothing to save, so the method returns null.
		if (bitmap == null || out == null) {
			return null;
		}
		try {
			FileOutputStream fos = new FileOutputStream(out);
			// The returned bitmap is saved as a quality 90 JPEG in a new temp file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			return out.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把图片流存为临时文件，返回路径
	 */
	public static String convertStream2File(InputStream in) throws IOException {
		File out = getTempPath();
		if (out == null) {
			// This is thrown before the try blocks, so in this case the input stream is not closed
			// here.
			throw new IOException("sd卡不可用");
		}
		try {
			FileOutputStream fos = new FileOutputStream(out);
			try {
				// Copies in 8 KB chunks until read returns -1.
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				fos.close();
			}
		} finally {
			// The input is closed even when writing fails, so callers must not reuse the stream
			// afterwards.
			in.close();
		}
		return out.getAbsolutePath();
	}

	/**
	 * 上传前压缩：JPEG逐步降低质量，直到不超过100KB
	 */
	public static void compressForupload(String path) {
		// A file that cannot be decoded is left untouched.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// The test uses integer division. A size of 103423 bytes gives 100 and stops the loop,
		// while 103424 gives 101 and continues. Quality steps 100, 90 and so on down to 10 at
		// most, so a large image can still be over the limit after the last step.
		while (baos.size() / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// The compressed bytes go to a side file that is then renamed over the original, so a
		// failed write leaves the original file intact.
		File tmp = new File(path + ".tmp");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tmp);
			baos.writeTo(fos);
			fos.close();
			fos = null;
			// If the rename fails, the original stays as it was and the compressed copy is
			// deleted.
			if (!tmp.renameTo(new File(path))) {
				tmp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
			// After an error the partial side file is removed and the original is unchanged.
			tmp.delete();
		}
	}
}
