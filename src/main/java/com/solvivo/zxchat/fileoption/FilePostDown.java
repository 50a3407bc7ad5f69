/*
 * Downloads a URL to a local file in the background and reports the saved path, along with an
 * attached object, to a FileBackDataI callback. Callers pass the source address first and the
 * destination path second. An optional view is shown while the task runs and hidden afterwards.
 * The body is buffered fully in memory, written in one call, and rejected when it is under five
 * bytes. When currentChatActivity is a ChatActivity and a Chat was supplied, the callback fires
 * only for chats whose isComMsg is 1; otherwise every result is reported.
 */
package com.solvivo.zxchat.fileoption;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.zxchat.activity.ChatActivity;
import com.solvivo.zxchat.chatmanager.tools.Chat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FilePostDown extends AsyncTask<String, Void, String> {

	private FileBackDataI mBackData;
	private View mProgressBar;
	private Object mObject;
	private final String TAGS = "FilePostDown";
	Chat mChat;

	/**
	 * This form and the two-argument form leave the chat null, so onPostExecute always takes the
	 * plain reporting branch.
	 */
	public FilePostDown(FileBackDataI msgDown) {
		super();
		this.mBackData = msgDown;
	}

	public FilePostDown(FileBackDataI msgDown, Object o) {
		super();
		this.mBackData = msgDown;
		mObject = o;
	}

	/**
	 * Only this form sets a chat, which enables the isComMsg filter in onPostExecute.
	 */
	public FilePostDown(FileBackDataI msgDown, View progressBar, Object o,
			Chat chat, int position) {
		super();
		this.mBackData = msgDown;
		mObject = o;
		mProgressBar = progressBar;
		mChat = chat;
		this.position = position;
	}

	@Override
	protected String doInBackground(String... params) {
		String backpath = null;// 返回的具体路径 失败返回null
		if (params.length >= 2 && !TextUtils.isEmpty(params[0])
				&& !TextUtils.isEmpty(params[1])) {
			FileOutputStream fos = null;
			ByteArrayOutputStream baos = null; // 输出流
			HttpURLConnection conn = null;
			File file = null;
			try {
				file = new File(params[1]);
				// Creates or truncates the target file before the connection opens.
				fos = new FileOutputStream(file);
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(30000);
				InputStream is = conn.getInputStream();
				int currentsize = 0;
				Log.e(TAGS, "传递的两个参数为：" + params[0] + "~~~" + params[1]);
				// A status other than 200 skips the write and returns null.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					Log.e(TAGS, "返回OK，准备写入文件");
					baos = new ByteArrayOutputStream();
					byte[] bs = new byte[1024];
					int len = -1;
					while ((len = is.read(bs)) != -1) {
						baos.write(bs, 0, len);
						currentsize += len;
					}
					fos.write(baos.toByteArray());
					// 内容过短视为下载失败
					if (currentsize < 5) {
						// For example, a 3-byte body yields null, although those bytes have
						// already been written to the file.
						return null;
					}
					backpath = file.getAbsolutePath();
					return backpath;

				}
			} catch (Exception e) {
				// On any exception, the partially created target file is deleted.
				if (file != null && file.exists()) {
					file.delete();
				}
				Log.e(TAGS, "下载文件发生异常" + e.toString());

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
	protected void onPreExecute() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	/**
	 * Shared by all instances. The chat filter applies only while this holds a ChatActivity, which
	 * the initial plain Activity never is.
	 */
	public static Activity currentChatActivity = new Activity();

	@Override
	protected void onPostExecute(String result) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		// With a chat activity and a Chat, a chat whose isComMsg is not 1 gets no callback at all.
		if (currentChatActivity instanceof ChatActivity && mChat != null) {
			if (mChat.isComMsg == 1) {
				// Both an empty result and the literal string Failed count as failure.
				if (TextUtils.isEmpty(result) || "Failed".equals(result)) {
					mBackData.onPostBack(result, false, mObject);
				} else {
					mBackData.onPostBack(result, true, mObject);
				}
			}
		} else {
			// Outside the chat case, any non-empty path counts as success.
			if (!TextUtils.isEmpty(result)) {
				mBackData.onPostBack(result, true, mObject);
			} else {
				mBackData.onPostBack(result, false, mObject);
			}
		}

	}

	private int position;

}
