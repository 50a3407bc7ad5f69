/*
 * Shows a video chat message as its thumbnail in a list row, working on the row's
 * ChatMsgViewAdapter.ViewHolder. For a sent video with no usable local file, setImage downloads
 * the file from the first ';'-separated field of the message on a MyAsynckTask, saves the path to
 * the database and then calls showVideoUI. For a received video it either draws the local file's
 * thumbnail with its duration and distance, or starts a FilePostDown download. showVideoUI also
 * starts a FilePostUpload the first time a message's falg is empty, marking it "0" in memory and
 * in the database so later binds skip the upload.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.zxchat.adapter.ChatMsgViewAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.fileoption.FilePostDown;
import com.solvivo.zxchat.fileoption.FilePostUpload;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.utils.Distance;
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

/**
 * ImageView 显示视频缩略图
 */
public class MM_VideoImageView extends ImageView {
	private Context mContext;
	/**
	 * Created lazily in setImage, so every database call in this view depends on setImage having
	 * run at least once.
	 */
	private ChatDbManager chatDbManager;
	/**
	 * Filled from TelephonyManager.getDeviceId just before an upload and passed as the first
	 * upload argument.
	 */
	private String imei = "";
	/**
	 * The city from the latest setImage call, reused by showVideoUI when it starts an upload.
	 */
	private String Strcity = "";
	/*
	 * 标ID
	 */
	private final String TAGS = "MM_VideoImageView";
	private String path = null;

	public MM_VideoImageView(Context context) {
		super(context);
		mContext = context;
	} 

	public MM_VideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * 加载视频缩略图方法
	 * 
	 * @param position
	 * @param chat
	 * @param isUploadMsg
	 *            是否上传消息
	 * @param viewHolder
	 *            如果是上传消息，就需要给viewHolder传递参数
	 * @param city
	 *            城市
	 * @param fileback
	 */
	public void setImage(final int position, final Chat chat, final boolean isUploadMsg, final Object viewHolder, final String city, final FileBackDataI fileback) {
		// The database manager is made here on first use, not in the constructors.
		if (null == chatDbManager) {
			chatDbManager = new ChatDbManager(mContext);
		}
		Strcity = city;
		final ChatMsgViewAdapter.ViewHolder holder = ((ChatMsgViewAdapter.ViewHolder) viewHolder);
		holder.ll_chat_video_pb.setVisibility(View.GONE);
		if (isUploadMsg) { // 上传视频的情况
			holder.tv_video_desrinfo.setVisibility(View.GONE);
			// Only a null, empty or "Failed" dataname triggers a fresh download into a newly named
			// file under the video cache folder.
			if (StringUtils.isNullOrEmpty(chat.dataname) || "Failed".equals(chat.dataname)) {
				final String dataname = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + ChatFileCacheManager.getInstance().createVideoFile();
				MyAsynckTask asynckTask = new MyAsynckTask() {
					private String path = null;

					public void preTask() {
						holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
					}

					public void doInBack() {
						// The message holds ';'-separated values, and only the first one is used
						// as the download URL.
						String videoUrl = chat.message.split(";")[0];
						path = MM_VideoImageView.this.doInBackground(videoUrl, dataname);
					}

					public void postTask() {
						holder.ll_chat_video_pb.setVisibility(View.GONE);
						// The download helper returns null on failure, so an empty result or
						// "Failed" both mean no file was saved.
						if (TextUtils.isEmpty(path) || "Failed".equals(path)) {
							Utils.showToast(mContext, mContext.getResources().getString(R.string.zxchat_net_load_fail));
						} else {
							// 覆盖掉本地的路径
							chatDbManager.setDataNameIsNotNull(chat._id, path);
							chat.dataname = path;
							showVideoUI(chat, viewHolder, fileback, holder);
						}
					}
				};
				asynckTask.execute();
			}
			// Runs right away with whatever dataname holds now. When dataname was null, only the
			// task's postTask reaches showVideoUI.
			if (null != chat.dataname) {
				showVideoUI(chat, viewHolder, fileback, holder);
			}
		} else {// 下载视频
			// "Loading" marks a download already in progress, so only the progress bar is shown
			// and no second download starts.
			if ("Loading".equals(chat.dataname)) {
				holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
			} else {
				final boolean result = Tools.hasSdcard();
				if (result) {
					if (!StringUtils.isNullOrEmpty(chat.dataname) && !"fail".equals(chat.dataname)) {// 本地有视频 读取本地
						holder.ll_chat_video_pb.setVisibility(View.GONE);
						Bitmap thumbnailImg = null;
						thumbnailImg = ThumbnailUtils.createVideoThumbnail(chat.dataname, Thumbnails.MINI_KIND);
						setImageBitmap(thumbnailImg);

						if (!StringUtils.isNullOrEmpty(chat.videoInfo) && chat.videoInfo.contains(";")) {
							String[] tempVideoInfo = chat.videoInfo.split(";");
							// At least four fields are needed, because fields 1, 2 and 3 are all
							// read below.
							if (tempVideoInfo.length > 3) {
								int videoTime = 0;
								try {
									videoTime = Integer.valueOf(tempVideoInfo[1]); // 获取视频时间长度
								} catch (Exception e) {
									videoTime = 0;
								}
								// Seconds become mm:ss. For example, 7 gives "00:07", 42 gives
								// "00:42", and 75 gives minutes 1 and seconds 15, so "01:15".
								if (videoTime >= 10 && videoTime < 60) {
									holder.tv_video_time.setText("00:" + videoTime);
								} else if (videoTime < 10 && videoTime >= 0) {
									holder.tv_video_time.setText("00:0" + videoTime);
								} else if (videoTime >= 60) { // 如果大于了60秒，将秒数转换为分钟数+秒数
									int minutes = videoTime / 60; // 转为分钟
									int seconds = videoTime - minutes * 60; // 余下的秒数
									if (seconds < 10 && minutes < 10) {
										holder.tv_video_time.setText("0" + minutes + ":0" + seconds);
									} else if (seconds < 10 && minutes >= 10) {
										holder.tv_video_time.setText(minutes + ":0" + seconds);
									} else if (seconds >= 10 && minutes < 10) {
										holder.tv_video_time.setText("0" + minutes + ":" + seconds);
									} else {
										holder.tv_video_time.setText(minutes + ":" + seconds);
									}
								} else {
									holder.tv_video_time.setText("");
								}
								// Fields 3 and 2 are passed to Distance.distance in that order
								// only when both are present and not negative. Otherwise the
								// distance label is hidden.
								if (!StringUtils.isNullOrEmpty(tempVideoInfo[3]) && !StringUtils.isNullOrEmpty(tempVideoInfo[2]) && Double.valueOf(tempVideoInfo[3]) >= 0 && Double.valueOf(tempVideoInfo[2]) >= 0) {
									holder.tv_video_desrinfo.setText(Distance.distance(tempVideoInfo[3], tempVideoInfo[2]));// 设置地理位置
								} else {// 如果经纬度为负数显示隐藏
									holder.tv_video_desrinfo.setVisibility(View.GONE);
								}
							}
						}
					} else if (!StringUtils.isNullOrEmpty(chat.message)) {// 开始异步下载并且更新到数据库上
						String dataname = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + ChatFileCacheManager.getInstance().createVideoFile();
						// FilePostDown gets the message as its source and a new cache file name as
						// its target, along with the progress bar and row so it can update them.
						new FilePostDown(fileback, holder.ll_chat_video_pb, viewHolder, chat, position).execute(chat.message, dataname);
					}
				} else {
					Utils.toast(mContext, "手机无SD卡,该功能无法使用");
				}
			}
		}
	}

	/**
	 * 加载视频到用户界面
	 * 
	 * @param chat
	 * @param viewHolder
	 * @param fileback
	 * @param holder
	 */
	private void showVideoUI(Chat chat, Object viewHolder, FileBackDataI fileback, ChatMsgViewAdapter.ViewHolder holder) {
		String dataPath;
		// A name containing a separator is already a full path. A bare file name is looked up in
		// the video cache folder.
		if (chat.dataname.contains(File.separator)) {
			dataPath = chat.dataname;
		} else {
			dataPath = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + chat.dataname;
		}
		File imgFile = new File(dataPath);
		if (!imgFile.exists()) {
			imgFile.delete();
		} else {
			Bitmap thumbnailImg = null;
			thumbnailImg = ThumbnailUtils.createVideoThumbnail(dataPath, Thumbnails.MINI_KIND);
			// 设置视频播放时长
			if (!StringUtils.isNullOrEmpty(chat.videoInfo) && chat.videoInfo.contains(";")) {
				String[] tempVideoInfo = chat.videoInfo.split(";");
				// This path needs only two fields, because only the duration at index 1 is read
				// here.
				if (tempVideoInfo.length > 1) {
					int videoTime = 0;
					try {
						videoTime = Integer.valueOf(tempVideoInfo[1]); // 获取视频时间长度
					} catch (Exception e) {
						videoTime = 0;
					}

					if (videoTime >= 10 && videoTime < 60) {
						holder.tv_video_time.setText("00:" + videoTime);
					} else if (videoTime < 10) {
						holder.tv_video_time.setText("00:0" + videoTime);
					} else if (videoTime >= 60) { // 如果大于了60秒，将秒数转换为分钟数+秒数
						int minutes = videoTime / 60; // 转为分钟
						int seconds = videoTime - minutes * 60; // 余下的秒数
						if (seconds < 10 && minutes < 10) {
							holder.tv_video_time.setText("0" + minutes + ":0" + seconds);
						} else if (seconds < 10 && minutes >= 10) {
							holder.tv_video_time.setText(minutes + ":0" + seconds);
						} else if (seconds >= 10 && minutes < 10) {
							holder.tv_video_time.setText("0" + minutes + ":" + seconds);
						} else {
							holder.tv_video_time.setText(minutes + ":" + seconds);
						}
					}
				}
			}

			// Nothing, including the upload, happens unless a thumbnail could be made from the
			// file.
			if (null != thumbnailImg) {
				setImageBitmap(thumbnailImg);
				// A falg of "0" leaves the progress bar unchanged, any other value hides it, and
				// an empty one means the upload has not started yet.
				if (!StringUtils.isNullOrEmpty(chat.falg)) {
					if (!"0".equals(chat.falg)) {
						holder.ll_chat_video_pb.setVisibility(View.GONE);
					}
				} else { // 第一次加载上传视频到服务器
					holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
					// The flag is set in memory and in the database before the upload starts, so a
					// rebind of this row does not start a second upload.
					chat.falg = "0";
					final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
					imei = tm.getDeviceId();
					chatDbManager.updateColum(chat._id, "falg", chat.falg);
					holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
					// The upload gets the device id, the local file path and the city, with 2 as
					// its final constructor argument.
					new FilePostUpload(fileback, ChatInit.getHttpHeaders(), holder.ll_chat_video_pb, viewHolder, Strcity, 2).execute(imei, dataPath, Strcity);
				}
			}
		}
	}

	/**
	 * 查看视频的时候，将视频下载到本地
	 * 
	 * @param params
	 *            　　下载路径和本地路径
	 * @return 下载成功时的本地文件路径，失败时为null
	 */
	private String doInBackground(String... params) {
		String path = null;
		// Both a URL and a target path are required. Otherwise null is returned with no file
		// touched.
		if (params.length < 2 || TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1])) {
			return null;
		} else {
			HttpURLConnection con = null;
			ByteArrayOutputStream out = null;
			FileOutputStream fos = null;
			File file = null;
			try {
				file = new File(params[1]);
				// Opening the output stream first creates or empties the target file before any
				// network call.
				fos = new FileOutputStream(file);
				// 从服务器下载视频
				URL url = new URL(params[0]);
				con = (HttpURLConnection) url.openConnection();
				// 设置输入流
				con.setDoInput(true);
				con.setUseCaches(false);
				// The connection waits up to 8 seconds to connect and 30 seconds between reads.
				con.setConnectTimeout(8000);
				con.setReadTimeout(30000);
				// An error status usually makes getInputStream throw, which goes to the catch
				// below and deletes the file.
				InputStream is = con.getInputStream();
				// 返回值为-1 时文件读取完毕
				int len;
				// 定义缓冲区
				byte[] buffer = new byte[1024];
				// 定义一个输出流，存储读取到的视频数据
				out = new ByteArrayOutputStream();
				int videoSize = 0;
				// The whole body is buffered in memory and written to the file in one call after
				// the stream ends.
				if (con.getResponseCode() == 200) {
					while ((len = is.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						videoSize += len;
					}
					// 将收到的视频写入已经建好的文件中
					fos.write(out.toByteArray());
					// Fewer than 5 bytes counts as failure, but the short file is left on disk.
					if (videoSize < 5) { // 下载的大小不足5字节时视为失败
						path = null;
					} else {
						path = file.getAbsolutePath();
					}
				}
			} catch (Exception e) {
				// Any exception removes the partly written file, and path stays null.
				if (null != file && file.exists()) {
					file.delete();
				}
			} finally {
				if (null != out) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != con) {
					con.disconnect();
				}
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return path;

	}

}
