/*
 * An ImageView subclass that shows a chat picture from a local file, fetching or uploading it
 * first when needed. setImage branches on isComMsg. In that branch it shows an existing local
 * file, and when chat.falg is empty it marks the message "0" in the database and starts an upload.
 * Without a usable dataname it downloads again through a MyAsynckTask that calls getDownLoadPath
 * and doInBackground. In the other branch it hands the message URL to FilePostDown, which writes
 * into a new file under the small-image cache; setImageHistory does the same with a file name
 * fixed per message.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.fileoption.FilePostDown;
import com.solvivo.zxchat.fileoption.FilePostUpload;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.MyAsynckTask;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MM_ImageView extends ImageView {
	private Context mContext;
	/**
	 * Log tag passed to UtilsLog.
	 */
	private final String TAGS = "MM_ImageView";
	private FileBackDataI mBackData;
	/**
	 * Filled from TelephonyManager just before an upload and passed as the first argument to
	 * FilePostUpload.
	 */
	private String imei = ""; // 可获取的设备编码
	private String strcity;
	/**
	 * Created on the first setImage call; setImageHistory neither creates nor uses it.
	 */
	private ChatDbManager chatDbManager;
	private String path = null;

	public MM_ImageView(Context context) {
		super(context);
		this.mContext = context;
	}

	public MM_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

	}

	public MM_ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * 
	 * @param position
	 * @param chat
	 *            用户数据
	 * @param isComMsg
	 *            是否为发送消息
	 * @param ll_chat_img_pb
	 * @param obj
	 * @param city
	 *            用户所存cityname
	 * @param backData
	 *            回调对象
	 */
	public void setImage(int position, final Chat chat, boolean isComMsg, View ll_chat_img_pb, Object obj,
			String city, FileBackDataI backData) {
		// Must exist before updateColum below and before setDataNameIsNotNull runs in the task's
		// postTask.
		if (chatDbManager == null)
			chatDbManager = new ChatDbManager(mContext);
		this.mBackData = backData;
		strcity = city;
		// Each call starts with the progress view hidden; only the fetch paths show it again.
		ll_chat_img_pb.setVisibility(View.GONE);
		if (isComMsg) {
			// A dataname of "Failed" is handled like an empty one and leads to the download
			// branch.
			if (!StringUtils.isNullOrEmpty(chat.dataname) && !"Failed".equals(chat.dataname)) {
				File imgFile = new File(chat.dataname);
				// A file shorter than 10 bytes counts as broken; it is deleted, and nothing is
				// shown or uploaded in this call.
				if (imgFile.exists() && imgFile.length() >= 10) {
					ImageUtils.displayImage("file://" + chat.dataname, this, R.drawable.zxchat_chat_not_load_or_upload);
					if (!StringUtils.isNullOrEmpty(chat.falg)) {
						if (!"0".equals(chat.falg)) {
							ll_chat_img_pb.setVisibility(View.GONE);
						}
					} else {
						// Writing "0" to memory and the database before the upload starts means a
						// later bind of the same Chat finds falg non-empty and starts no second
						// upload.
						chat.falg = "0";
						TelephonyManager tm = (TelephonyManager) mContext
								.getSystemService(Context.TELEPHONY_SERVICE);
						imei = tm.getDeviceId();
						chatDbManager.updateColum(chat._id, "falg", chat.falg);
						new FilePostUpload(mBackData, ChatInit.getHttpHeaders(), ll_chat_img_pb, obj, strcity, 1)
								.execute(imei, chat.dataname);
					}
				} else {
					imgFile.delete();
				}
			} else {
				UtilsLog.i(TAGS, "----------------------重新下载已发送图片");
				// The anonymous task's own path field carries the download result from doInBack to
				// postTask.
				MyAsynckTask asynckTask = new MyAsynckTask() {
					private String path = null;

					@Override
					public void preTask() {
						ll_chat_img_pb.setVisibility(View.VISIBLE);
					}

					@Override
					public void postTask() {
						ll_chat_img_pb.setVisibility(View.GONE);
						// On success the path is stored in the database and in chat.dataname, so
						// later binds take the local-file branch above.
						if (!TextUtils.isEmpty(path) && !"Failed".equals(path)) {
							ImageUtils.displayImage("file://" + path, MM_ImageView.this,
									R.drawable.zxchat_chat_not_load_or_upload);
							chatDbManager.setDataNameIsNotNull(chat._id, path);
							chat.dataname = path;
						} else {

							// For an empty or "Failed" path the same display call is made with
							// that value, and a network-failure toast follows.
							ImageUtils.displayImage("file://" + path, MM_ImageView.this,
									R.drawable.zxchat_chat_not_load_or_upload);
							Utils.showToast(mContext, mContext.getResources().getString(R.string.zxchat_net_load_fail));

						}
					}

					@Override
					public void doInBack() {
						path = getDownLoadPath(chat, ll_chat_img_pb, obj, backData);
					}

				};
				asynckTask.execute();

			}
		} else {
			// "Loading" only shows the progress view; no transfer is started here.
			if ("Loading".equals(chat.dataname)) {
				ll_chat_img_pb.setVisibility(View.VISIBLE);
			} else if (Utils.checkSDCardPresent()) {
				String newmessage;
				// In this branch the rejected value is "fail", not "Failed".
				if (!StringUtils.isNullOrEmpty(chat.dataname) && !"fail".equals(chat.dataname)) {
					ll_chat_img_pb.setVisibility(View.GONE);
					ImageUtils.displayImage("file://" + chat.dataname, this, R.drawable.zxchat_chat_not_load_or_upload);

				} else if (!StringUtils.isNullOrEmpty(chat.message)) {
					// Each download gets a new file name from createImgFile inside the small-image
					// cache folder.
					String dataname = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator
							+ ChatFileCacheManager.getInstance().createImgFile();
					ll_chat_img_pb.setVisibility(View.VISIBLE);
					// Location messages take the image URL from the "pic" key of the msgContent
					// JSON; if that JSON cannot be parsed, the progress view is hidden and nothing
					// is downloaded.
					if ("group_location".equals(chat.command) || "location".equals(chat.command)) {
						try {
							JSONObject json = new JSONObject(chat.msgContent);
							newmessage = json.getString("pic");
							new FilePostDown(backData, ll_chat_img_pb, obj, chat, position).execute(newmessage, dataname);
						} catch (Exception e) {
							e.printStackTrace();
							ll_chat_img_pb.setVisibility(View.GONE);
						}
					} else {
						// Everything from "?dp_cmd" on is dropped, so "a.jpg?dp_cmd=1" becomes
						// "a.jpg"; a message without it is used whole.
						int index = chat.message.indexOf("?dp_cmd");
						if (index != -1) {
							newmessage = chat.message.substring(0, index);
						} else {
							newmessage = chat.message;
						}
						new FilePostDown(backData, ll_chat_img_pb, obj, chat, position).execute(newmessage, dataname);
					}
				}
			} else {

				Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			}
		}

	}

	public void setImageHistory(final Chat chat, boolean isComMsg, View ll_chat_img_pb, Object obj, String city,
			FileBackDataI backData) {
		this.mBackData = backData;
		strcity = city;
		ll_chat_img_pb.setVisibility(View.GONE);
		if (Utils.checkSDCardPresent()) {
			// The name depends only on the message, so user_key "u1" and messageid "42" give
			// "img_u142.jpg". Any earlier dataname is overwritten, and repeated calls reuse the
			// same file.
			chat.dataname = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + "img_"
					+ chat.user_key + chat.messageid + ".jpg";
			File imgFile = new File(chat.dataname);
			if (imgFile.exists() && imgFile.length() >= 10) {
				ImageUtils.displayImage("file://" + chat.dataname, this, R.drawable.zxchat_chat_not_load_or_upload);
				if (!StringUtils.isNullOrEmpty(chat.dataname)) {
					ll_chat_img_pb.setVisibility(View.GONE);
					if ("fail".equals(chat.dataname)) {
						setImageResource(R.drawable.zxchat_chat_not_load_or_upload);
					}
				}
			} else {
				imgFile.delete();
				// Here chat.message is used as the URL unchanged, without the "?dp_cmd" trimming
				// done in setImage.
				if (!StringUtils.isNullOrEmpty(chat.message)) {
					ll_chat_img_pb.setVisibility(View.VISIBLE);
					new FilePostDown(backData, ll_chat_img_pb, obj, chat, 0).execute(chat.message, chat.dataname);
				}
			}
		} else {
			Utils.toast(mContext, "手机无SD卡,该功能无法使用");
		}
	}

	/**
	 * 重新下载时调用，下载图片后，返回路径
	 * 
	 * @param chat
	 * @param ll_chat_img_pb
	 * @param obj
	 * @param backData
	 * @return
	 */
	public synchronized String getDownLoadPath(Chat chat, View ll_chat_img_pb, Object obj, FileBackDataI backData) {
		String path = null;
		String newmessage;
		if (!StringUtils.isNullOrEmpty(chat.message)) {
			String dataname = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator
					+ ChatFileCacheManager.getInstance().createImgFile();
			if ("group_location".equals(chat.command) || "location".equals(chat.command)) {
				try {
					JSONObject json = new JSONObject(chat.msgContent);
					newmessage = json.getString("pic");
					path = doInBackground(newmessage, dataname);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				int index = chat.message.indexOf("?dp_cmd");
				if (index != -1) {
					newmessage = chat.message.substring(0, index);
				} else {
					newmessage = chat.message;
				}
				path = doInBackground(newmessage, dataname);
			}

		}
		return path;
	}

	/**
	 * Downloads params[0] into the file named by params[1] and returns its absolute path, or null.
	 * It uses an 8 second connect timeout and a 30 second read timeout, and buffers the whole body
	 * in memory before one write.
	 */
	private String doInBackground(String... params) {
		String revertPath = null;
		FileOutputStream fos = null;
		ByteArrayOutputStream outStream = null;
		HttpURLConnection conn = null;
		int length = 0;
		// Fewer than two parameters, or an empty URL or file name, return null without touching
		// the disk.
		if (params.length < 2 || TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1])) {
		} else {
			String url = params[0];
			String filename = params[1];
			try {
				File smallfile = null;
				try {
					smallfile = new File(filename);
					// Opening the stream creates or truncates the target file before any network
					// access.
					fos = new FileOutputStream(smallfile);
					URL uri = new URL(url);
					conn = (HttpURLConnection) uri.openConnection();
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setConnectTimeout(8000);
					conn.setReadTimeout(30000);
					InputStream inStream = conn.getInputStream();
					// Only a 200 response is written. Any other code leaves revertPath null and
					// the file empty.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						outStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = -1;
						while ((len = inStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
							length += len;
						}
						fos.write(outStream.toByteArray());
						// A body under 5 bytes, e.g. 3 bytes, returns null even though those bytes
						// were written; the finally blocks still run.
						if (length < 5) {
							return null;
						} else {
							revertPath = smallfile.getAbsolutePath();
						}
					}
				} catch (Exception e) {
					// On any exception the target file is deleted, so no partial image stays on
					// disk.
					try {
						if (smallfile != null && smallfile.exists()) {
							smallfile.delete();
						}
					} catch (Exception e2) {
					}
				} finally {
					try {
						if (outStream != null) {
							outStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null) {
						conn.disconnect();
					}
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e1) {
			} finally {
				try {
					if (outStream != null) {
						outStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Non-null only when a 200 response delivered at least 5 bytes without an exception.
		return revertPath;
	}

}
