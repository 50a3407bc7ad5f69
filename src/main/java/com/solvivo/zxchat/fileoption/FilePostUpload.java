/*
 * Uploads one local file as the "file" part of a multipart POST on a background thread, then hands
 * the trimmed response body back to the caller on the UI thread. In the first usage params[0] is
 * the target URL. In the second usage the type picks one of the two fixed chat URLs, and params[0]
 * is sent as the "imei" header instead. An optional progress view is shown before the request
 * starts and hidden after it ends. Any failure (missing path or file, non-200 reply, exception)
 * yields a null result, which the callback sees as unsuccessful.
 */
package com.solvivo.zxchat.fileoption;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solvivo.interfaces.FileBackDataI;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件（multipart 的 file 字段），服务器返回文件地址，回调 onPostBack(地址, 是否成功, 传入的对象)。
 * 两种用法：
 * 1. new FilePostUpload(back, headers, city).execute(上传地址, 文件路径)
 * 2. new FilePostUpload(back, headers, 进度view, 对象, city, type).execute(imei, 文件路径)，
 *    type 1 为图片，2 为视频
 */
public class FilePostUpload extends AsyncTask<String, Void, String> {

	private static final String TAGS = "FilePostUpload";
	/** 聊天图片上传地址 */
	public static final String URL_CHAT_PHOTO = "http://upload.example/http/ChatPhoto";
	/** 聊天视频上传地址 */
	public static final String URL_CHAT_VIDEO = "http://upload.example/http/ChatVideo";

	private FileBackDataI mBackData;
	private Map<String, String> mHeaders;
	/**
	 * Null when the three-argument constructor is used, so neither onPreExecute nor onPostExecute
	 * touches a view.
	 */
	private View mProgressBar;
	/**
	 * Never read here; it is handed back unchanged in the callback so the caller can tell which
	 * item finished uploading.
	 */
	private Object mObject;
	private String mCity;
	/**
	 * 1 or 2 selects a fixed URL and treats params[0] as the imei header. Any other value,
	 * including the 0 left by the three-argument constructor, treats params[0] as the upload URL.
	 */
	private int mType;

	public FilePostUpload(FileBackDataI backData, Map<String, String> headers, View progressBar, Object o,
			String city, int type) {
		this.mBackData = backData;
		this.mHeaders = headers;
		this.mProgressBar = progressBar;
		this.mObject = o;
		this.mCity = city;
		this.mType = type;
	}

	public FilePostUpload(FileBackDataI backData, Map<String, String> headers, String city) {
		this.mBackData = backData;
		this.mHeaders = headers;
		this.mCity = city;
	}

	@Override
	protected void onPreExecute() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Without a file path there is nothing to send; the null result reaches the callback as a
		// failure.
		if (params.length < 2 || TextUtils.isEmpty(params[1])) {
			return null;
		}
		String url;
		String imei = null;
		if (mType == 1) {
			url = URL_CHAT_PHOTO;
			imei = params[0];
		} else if (mType == 2) {
			url = URL_CHAT_VIDEO;
			imei = params[0];
		} else {
			url = params[0];
		}
		File file = new File(params[1]);
		if (!file.exists()) {
			return null;
		}
		// A random boundary keeps the delimiter from plausibly occurring inside the file bytes.
		String boundary = "----" + UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// Connecting may take up to 8 s, and each read may wait up to 60 s, which allows for
			// slow uploads of large videos.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Caller headers are applied after Content-Type, so an entry with that key would
			// replace the multipart type. Entries with null values are skipped.
			if (mHeaders != null) {
				for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
					if (entry.getValue() != null) {
						conn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
			}
			if (!TextUtils.isEmpty(imei)) {
				conn.setRequestProperty("imei", imei);
			}
			// Body layout: opening boundary line, part headers, blank line, raw file bytes, then
			// the closing boundary ending in "--".
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + "\r\n");
			// Encoded as UTF-8 bytes because writeBytes keeps only the low byte of each char,
			// which would mangle non-ASCII file names.
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n")
					.getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int len;
			// The inner finally closes the file stream even if writing fails; the outer catch then
			// turns the failure into a null result.
			try {
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();
			out.close();
			// Only exactly 200 counts as success; any other code, including other 2xx codes,
			// returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAGS, "上传失败，返回码" + conn.getResponseCode());
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The upload buffer is reused to collect the response body.
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			is.close();
			// The trimmed body is the file address; an empty body counts as a failure in
			// onPostExecute.
			return baos.toString("UTF-8").trim();
		} catch (Exception e) {
			Log.e(TAGS, "上传文件发生异常" + e.toString());
			return null;
		} finally {
			// Runs on every path, including the early non-200 return and exceptions.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		if (mBackData != null) {
			// Success is judged only by a non-empty result; the body itself is not inspected.
			mBackData.onPostBack(result, !TextUtils.isEmpty(result), mObject);
		}
	}
}
