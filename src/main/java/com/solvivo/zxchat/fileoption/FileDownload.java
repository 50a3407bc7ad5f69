/*
 * Downloads a URL to a local file on a background thread, drives an optional progress bar and size
 * label, then reports the saved path to a FileBackDataI callback. Callers execute it with the
 * source address as the first argument and the destination path as the second. The body is
 * buffered in memory and written to the file only after the last byte arrives. Each read publishes
 * a percentage and a running byte count, which onProgressUpdate turns into bar and label updates.
 * A null result means the download failed or was not attempted.
 */
package com.solvivo.zxchat.fileoption;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.interfaces.FileBackDataI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownload extends AsyncTask<String, Long, String> {
	private FileBackDataI mBackData;
	private ProgressBar mPb;
	private TextView mDownTv;

	public FileDownload(FileBackDataI mBackData, ProgressBar pb, TextView tv) {
		super();
		this.mBackData = mBackData;
		mPb = pb;
		mDownTv = tv;
	}

	/**
	 * The no-argument form leaves the callback and views null, so the task downloads without
	 * reporting anything.
	 */
	public FileDownload() {
	}

	@Override
	protected void onPreExecute() {
		if (mPb != null) {
			mPb.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {

		// Success requires a non-empty path; a null result from a failed download reaches the
		// callback as false.
		if (mBackData != null && result != null && !result.equals("")) {
			mBackData.onPostBack(result, true, null);
		} else if (mBackData != null) {
			mBackData.onPostBack(result, false, null);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
		if (mPb != null) {
			// values[0] is the percentage from doInBackground; values[1] is the number of bytes
			// received so far.
			mPb.setProgress(Integer.parseInt(values[0] + ""));
			if (mDownTv != null) {
				// Converts bytes to kilobytes and truncates to two decimals. For example, 2500
				// bytes gives 2.44140625, times 100 truncates to 244, and 244 / 100 gives 2.44.
				float num = (float) values[1] / 1024;
				num = (int) (num * 100) / 100f;
				mDownTv.setText(num + "");
			}
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String backpath = null;// 返回的具体路径 失败返回null
		// Both the URL and the target path must be non-empty; otherwise no file is touched and
		// null is returned.
		if (params.length >= 2 && !TextUtils.isEmpty(params[0])
				&& !TextUtils.isEmpty(params[1])) {
			FileOutputStream fos = null;
			ByteArrayOutputStream baos = null; // 输出流
			HttpURLConnection conn = null;
			File file = null;
			try {
				file = new File(params[1]);
				// Creates or truncates the target file before any connection is made.
				fos = new FileOutputStream(file);
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setUseCaches(false);
				// An uncompressed body keeps the bytes read in line with the reported content
				// length used for the percentage.
				conn.setRequestProperty("Accept-Encoding", "identity");// 不使用gzip压缩
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(30000);
				InputStream is = conn.getInputStream();
				int currentsize = 0;
				Log.e("FileDownload", "传递的两个参数为：" + params[0] + "~~~" + params[1]);
				// Any status other than 200 skips the write and falls through to return null.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					Log.e("FileDownload", "返回OK，准备写入文件");
					baos = new ByteArrayOutputStream();
					long length = conn.getContentLength();
					long byteincrease = 0;
					byte[] bs = new byte[1024];
					int len = -1;
					int persent = 0;
					while ((len = is.read(bs)) != -1) {
						byteincrease += len;
						baos.write(bs, 0, len);
						currentsize += len;
						// Percentage of the reported length; for example, 512 of 2048 bytes gives
						// 25.
						persent = (int) ((((double) byteincrease) / length) * 100);
						publishProgress((long) persent, byteincrease);
						Log.e("ssss", currentsize + "..." + length);
					}
					Log.e("FileDownload", "xxxxxxxxxxxxx");
					// The whole body is written in one call after the loop, so the file is filled
					// only once all bytes have arrived.
					fos.write(baos.toByteArray());
					Log.e("FileDownload", "xxxxxxxxxxxxx2");
					backpath = file.getAbsolutePath();
					// Returning here still runs the finally block, which closes both streams and
					// disconnects.
					return backpath;

				}
			} catch (Exception e) {
				// On any exception, the partially created target file is deleted.
				if (file != null && file.exists()) {
					file.delete();
				}
				Log.e("FileDownload", "下载文件发生异常" + e.toString());

			} finally {
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
		return backpath;
	}

	@Override
	protected void onCancelled() {
		// Resets the label and bar to zero so a cancelled download shows no stale progress.
		super.onCancelled();
		if (mDownTv != null) {
			mDownTv.setText("0.00");
		}
		if (mPb != null) {
			mPb.setProgress(0);
		}
	}

}
