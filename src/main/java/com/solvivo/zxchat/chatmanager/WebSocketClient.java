/*
 * Keeps one shared chat WebSocket connection built on the Java-WebSocket library. Callers set the
 * parameters and then call connect, which closes any earlier connection, copies the headers and
 * starts a new one. Events then reach the Handler on the library's thread. A closedByUser flag
 * silences a connection once it has been replaced or disconnected. send drops its text when there
 * is no open connection.
 */
package com.solvivo.zxchat.chatmanager;

import android.util.Log;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天长连接（WebSocket）。整个应用共用一个实例：服务设置地址、头和回调后连接，
 * 各页面通过 send 发送命令。协议由 Java-WebSocket 完成。
 */
public class WebSocketClient {

	private static final String TAG = "WebSocketClient";

	/**
	 * 连接事件回调
	 */
	public interface Handler {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);

		/** 服务器拒绝了握手验证 */
		void onErrorYZ(String errorMessage);

		void onStopThread();
	}

	private static WebSocketClient instance;

	private URI mURI;
	private Handler mHandler;
	private List<BasicNameValuePair> mExtraHeaders;
	private Connection mConnection;

	public static synchronized WebSocketClient getInstance() {
		if (instance == null) {
			instance = new WebSocketClient();
		}
		return instance;
	}

	/**
	 * Only stores the values; nothing takes effect until the next connect.
	 */
	public void setParams(URI uri, Handler handler, List<BasicNameValuePair> extraHeaders) {
		mURI = uri;
		mHandler = handler;
		mExtraHeaders = extraHeaders;
	}

	/**
	 * 建立新连接（旧连接先关闭，旧连接的事件不再回调）
	 */
	public synchronized void connect() {
		// Closing first keeps at most one live connection, and the old one is marked so that its
		// late events are dropped.
		disconnect();
		Map<String, String> headers = new HashMap<String, String>();
		if (mExtraHeaders != null) {
			for (BasicNameValuePair pair : mExtraHeaders) {
				// Pairs with null values are skipped, and a later pair with the same name replaces
				// an earlier one.
				if (pair.getValue() != null) {
					headers.put(pair.getName(), pair.getValue());
				}
			}
		}
		mConnection = new Connection(mURI, headers, mHandler);
		// The library's connect starts its own thread and returns at once, so onConnect arrives
		// later.
		mConnection.connect();
	}

	public synchronized void disconnect() {
		if (mConnection != null) {
			// Set before close so that the callbacks that close triggers are ignored.
			mConnection.closedByUser = true;
			mConnection.close();
			mConnection = null;
		}
	}

	/**
	 * 发送文本帧，未连接时丢弃
	 */
	public void send(String text) {
		// Read once into a local, because disconnect may null the field from another thread
		// between the check and the send.
		Connection connection = mConnection;
		if (connection != null && connection.isOpen()) {
			connection.send(text);
		} else {
			Log.e(TAG, "socket未连接，未发送：" + text);
		}
	}

	private static class Connection extends org.java_websocket.client.WebSocketClient {

		private final Handler handler;
		/**
		 * Volatile because the caller's thread writes it and callbacks on the library thread read
		 * it.
		 */
		volatile boolean closedByUser = false;
		private boolean opened = false;
		/**
		 * Makes sure that only the first of onClose or onError is passed on for each connection.
		 */
		private boolean reported = false;

		Connection(URI uri, Map<String, String> headers, Handler handler) {
			super(uri, headers);
			this.handler = handler;
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			opened = true;
			if (!closedByUser && handler != null) {
				handler.onConnect();
			}
		}

		@Override
		public void onMessage(String message) {
			if (!closedByUser && handler != null) {
				handler.onMessage(message);
			}
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			if (!closedByUser && handler != null) {
				// Copies only the remaining bytes, from the buffer's position up to its limit.
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				handler.onMessage(data);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			if (closedByUser || handler == null || reported) {
				return;
			}
			reported = true;
			// A protocol-error close that comes before any open is treated as a rejected
			// handshake; every other close goes to onDisconnect.
			if (!opened && code == CloseFrame.PROTOCOL_ERROR) {
				// 握手被服务器拒绝（验证未通过）
				handler.onErrorYZ(reason);
			} else {
				handler.onDisconnect(code, reason);
			}
		}

		@Override
		public void onError(Exception ex) {
			if (closedByUser || handler == null || reported) {
				return;
			}
			reported = true;
			handler.onError(ex);
		}
	}
}
