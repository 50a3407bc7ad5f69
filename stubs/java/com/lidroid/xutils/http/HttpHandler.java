/*
 * Stand-in for xUtils' request handle: runs one download over HTTP on its own thread
 * (HttpURLConnection), resuming a partial file when asked, and reports to the callback on the main
 * thread. cancel stops it; a cancelled download reports nothing more.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> implements Runnable {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String url;
	private final File target;
	private final boolean autoResume, autoRename;
	private final RequestCallBack<File> callBack;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		this.url = url;
		this.target = new File(target);
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	@Override
	public void run() {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		try {
			final File file = download();
			if (file == null) {
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					// The status here is always 200, even when the file was resumed with a 206
					// answer or kept after a 416, unlike xUtils, whose ResponseInfo carries the
					// status code that the server actually sent.
					callBack.onSuccess(new ResponseInfo<File>(file, 200));
				}
			});
		} catch (final HttpException e) {
			fail(e);
		} catch (Exception e) {
			fail(new HttpException(e.toString(), e));
		}
	}

	private File download() throws Exception {
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		long have = autoResume && target.isFile() ? target.length() : 0;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		connection = c;
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		if (have > 0) {
			c.setRequestProperty("Range", "bytes=" + have + "-");
		}
		try {
			int code = c.getResponseCode();
			if (cancelled) {
				return null;
			}
			if (code == 416 && have > 0) {
				return rename(c, target);
			}
			if (code >= 300) {
				throw new HttpException(code, c.getResponseMessage());
			}
			boolean append = code == 206 && have > 0;
			long length = c.getContentLength();
			final long total = length < 0 ? -1 : (append ? have : 0) + length;
			long current = append ? have : 0;
			long lastReport = 0;
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(target, append);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					if (cancelled) {
						return null;
					}
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= 100) {
						lastReport = now;
						progress(total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				return null;
			}
			progress(total < 0 ? current : total, current);
			return rename(c, target);
		} finally {
			c.disconnect();
		}
	}

	/** With autoRename, the file takes the name that the server's Content-Disposition gives. */
	private File rename(HttpURLConnection c, File file) {
		String disposition = c.getHeaderField("Content-Disposition");
		if (!autoRename || disposition == null) {
			return file;
		}
		int i = disposition.indexOf("filename=");
		if (i < 0) {
			return file;
		}
		String name = disposition.substring(i + 9).replace("\"", "").trim();
		int semi = name.indexOf(';');
		if (semi >= 0) {
			name = name.substring(0, semi).trim();
		}
		name = new File(name).getName();
		if (name.length() == 0) {
			return file;
		}
		File renamed = new File(file.getParentFile(), name);
		return file.renameTo(renamed) ? renamed : file;
	}

	private void progress(final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void fail(final HttpException e) {
		if (cancelled) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}

	private void post(final Runnable r) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}
}
