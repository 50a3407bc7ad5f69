/*
 * Decides where chat media is stored and how new files are named, computes decode sample sizes for
 * images, and copies or writes images into the public Pictures folder. The directory getters
 * create missing folders on each call, under the external storage root or the public Pictures
 * directory. Both save methods tell the media scanner about the file only after writing it without
 * an exception.
 */
package com.solvivo.zxchat.chatmanager.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 聊天文件缓存目录管理：图片、语音、视频的保存位置和文件名
 */
public class ChatFileCacheManager {

	private static ChatFileCacheManager instance;

	private static final String ROOT = "/Solvivo_home/chat";

	public static synchronized ChatFileCacheManager getInstance() {
		if (instance == null) {
			instance = new ChatFileCacheManager();
		}
		return instance;
	}

	private String getPath(String dir) {
		// Example: getPath(voice) gives the external storage root followed by
		// /Solvivo_home/chat/voice.
		File file = new File(Environment.getExternalStorageDirectory() + ROOT + File.separator + dir);
		if (!file.exists()) {
			// Creates any missing parent folders as well.
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/** 小图（聊天中显示、上传压缩后的图片） */
	public String getSmallImgPath() {
		return getPath("img_small");
	}

	/** 大图（查看原图时下载） */
	public String getLargeImgPath() {
		return getPath("img_large");
	}

	/** 保存到相册的图片 */
	public String getSavePicPath() {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Solvivo");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	public String getVoicePath() {
		return getPath("voice");
	}

	public String getVideoPath() {
		return getPath("video");
	}

	private String createName(String prefix, String suffix) {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		// The name is the prefix, a 17-digit time down to milliseconds, an underscore, a random
		// number from 0 to 9999 and the suffix. Names made in the same millisecond differ only in
		// the random part.
		return prefix + time + "_" + new Random().nextInt(10000) + suffix;
	}

	/** 新图片文件名 */
	public String createImgFile() {
		return createName("img_", ".jpg");
	}

	/** 新语音文件名 */
	public String createVoiceFile() {
		return createName("voice_", ".amr");
	}

	/** 新视频文件名 */
	public String createVideoFile() {
		return createName("video_", ".mp4");
	}

	/**
	 * 计算图片缩放比例：8以内取2的幂，更大时取8的倍数
	 */
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// Example: 3 becomes 4 and 5 becomes 8 by doubling from 1; 9 becomes 16 and 17 becomes 24
		// by rounding up to a multiple of 8.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * outWidth and outHeight must already hold the image size, as a bounds-only decode fills them.
	 * A value of -1 for either limit means that limit is not used.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// The smallest factor that keeps the pixel count within the limit: 4000 by 3000 with a
		// limit of 1,000,000 gives ceil(sqrt(12)) = 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// The largest factor that keeps both sides at least minSideLength: the same image with 500
		// gives min(8, 6) = 6. With no side limit the bound is 128.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the bounds conflict, for example when an image smaller than minSideLength makes
		// upperBound 0, the pixel limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			// With a side limit the upper bound is used, so the example returns 6, which
			// computeSampleSize then rounds up to 8.
			return upperBound;
		}
	}

	/**
	 * 把本地图片复制到相册目录并通知媒体库
	 */
	public void saveImageToGallery(Context context, String srcPath, String savePath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(savePath);
			// Copies in 8 KB chunks until read reports the end of the stream.
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the method returns once the finally block has closed the streams, so
			// the media scanner is not told.
			return;
		} finally {
			// Errors raised while closing are ignored.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
		scanFile(context, savePath);
	}

	/**
	 * 把图片保存到相册目录并通知媒体库
	 */
	public void saveImageToGallery(Context context, Bitmap bitmap, String savePath, String imgName) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(savePath);
			// Always written as JPEG at quality 100, whatever extension savePath has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
		scanFile(context, savePath);
	}

	private void scanFile(Context context, String path) {
		// Asks the media scanner to index the file so that it shows up in gallery apps.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}
}
