/*
 * Shows a chat group's avatar full screen and lets the user save it to the gallery or replace it
 * with a camera shot or an album picture. The launching Intent supplies the image URL, caller tag,
 * role and group server id; the URL reaches the PhotoView through a handler message. A replacement
 * picture passes through onActivityResult and one of the inner AsyncTasks, each of which sets
 * headUploadUrl before startUploadHeadPortrait reads it. That method uploads the file over HTTP
 * and, on success, sends a "setgrouppic" socket command. Its reply comes back through
 * setgrouppicStart and the handler, which writes the new avatar into the local group record.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.BaseNewActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.AlbumAndCamera;

import com.bumptech.glide.Glide;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.fileoption.FilePostUpload;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class SpaceImageDetailActivity extends BaseNewActivity implements
		OnClickListener {
	private LinearLayout ll_detail_parent;
	private LinearLayout ll_header_back;
	private LinearLayout ll_qrcodepage_right;
	private TextView tv_header_middle;
	private ImageView tv_send_back;



	private ImDbManager mImDbManager;
	private AlertDialog modifyDialog;
	/**
	 * Group server id from the Intent; used only to look up groupinfo, whose own serverid goes
	 * into the upload command.
	 */
	private String serverid;// 群Id
	private ImChatGroup groupinfo;
	/**
	 * Handler message code for a "setgrouppic" reply; it must differ from IMAGE_INIT (12).
	 */
	private final static int MODIFY_IMAGE_SUCCESS = 0;// 更改群头像成功

	private String isFrom;
	private String role;
	private String imageUrl;

	private PhotoView pv_view;

	private static final int IMAGE_INIT = 12;
	private MyTaskBefor mtask;
	/**
	 * Crop result Intent kept so TempTask, MyTaskBefor and MyTaskAfter can read its "data" bitmap
	 * or Uri off the main thread.
	 */
	private Intent mData;
	private Uri albumUri;
	private MyTaskAfter taskAfter;
	/**
	 * Camera output file. Whether it is null decides which INTENT_CUT branch runs; album picks
	 * reset it to null.
	 */
	private File tempFile = null;// 拍照路径
	/**
	 * Request codes 887–891, together with INTENT_CUT (7) and the literal 6709 in
	 * onActivityResult, must stay distinct so each result reaches its own case.
	 */
	private final int PICK_PIC_CAMERA = 887;
	private final int PICK_PIC_KITKAT = 888;
	private final int PICK_PIC_OLD = 889;
	private final int ALBM_NEW = 890;
	private final int PIC_DETAIL_NEW = 891;
	private final int INTENT_CUT = 7;

	/**
	 * Null means no popup is shown. The dismiss listener resets it to null, so the next tap on the
	 * right header builds a fresh popup.
	 */
	private PopupWindow popupWindow;
	private ChatFileCacheManager cacheManager;


	private String imagePath = null;

	/**
	 * 图片参数
	 */
	private BitmapFactory.Options mOptions = new BitmapFactory.Options();

	private String headUploadUrl;

	/**
	 * Compared with the "isFrom" extra; only this value sets the group title and back icon,
	 * enables album picking and lets crop results trigger an upload.
	 */
	private final String FROM_GROUPDETAIL_ACTIVITY = "ChatGroupDetailActivity";// 从群聊天详情页跳转

	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_activity_space_image_detail);
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so the camera result has already read tempFile by
		// the time it is cleared here. Resetting flag lets the success toast appear again after
		// each return to the screen.
		tempFile = null;
		flag = 0;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void initView() {
		ll_detail_parent = (LinearLayout) findViewById(R.id.ll_detail_parent);
		ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
		ll_qrcodepage_right = (LinearLayout) findViewById(R.id.ll_qrcodepage_right);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		tv_send_back = (ImageView) findViewById(R.id.tv_send_back);
		pv_view = (PhotoView) findViewById(R.id.pv_view);
		ll_header_back.setOnClickListener(this);
		ll_qrcodepage_right.setOnClickListener(this);

	}

	/**
	 * Reads every Intent extra and the group record before the image load is posted, so later
	 * clicks and results see them set.
	 */
	private void initData() {
		imageUrl = getIntent().getStringExtra("imageUrl");

		
		isFrom = getIntent().getStringExtra("isFrom");
		role = getIntent().getStringExtra("role");
		if (!StringUtils.isNullOrEmpty(isFrom)) {
			if (isFrom.equals(FROM_GROUPDETAIL_ACTIVITY)) {
				tv_header_middle.setText("群头像");
				tv_send_back.setBackgroundResource(R.drawable.zxchat_back_small);
				//回退图标
			}
		}
		serverid = getIntent().getStringExtra("serverid");
		mImDbManager = new ImDbManager(this);
		// The handler's success branch writes the new portrait into this object, and the upload
		// callback reads its serverid.
		groupinfo = mImDbManager.getChatGroupByID(serverid);

		// The worker thread only posts IMAGE_INIT; the handler then runs the Glide load on the
		// main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.obj = imageUrl;
				msg.what = IMAGE_INIT;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * dp 转换为 px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_header_back:
			finishActivity();
			break;
		case R.id.ll_qrcodepage_right:
			// 更改群头像
			
			if (!"common".equals(role)) {
				showSavePicPopupwindow();
				
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view = View
						.inflate(getApplicationContext(),
								R.layout.zxchat_chat_group_no_operate_image, null);
				TextView tv_dialogconcent = (TextView) view
						.findViewById(R.id.tv_dialogcontent);
				tv_dialogconcent.setText("只有群主和管理员才可修改群头像");
				TextView tv_confirm = (TextView) view
						.findViewById(R.id.tv_confirm);
				tv_confirm.setOnClickListener(this);
				modifyDialog = builder.create();
				modifyDialog.setView(view);
				modifyDialog.show();
			}
			break;
		case R.id.tv_confirm:
			if (modifyDialog.isShowing()) {
				modifyDialog.dismiss();
				modifyDialog = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns RESULT_OK with an Intent that carries no extras to whichever screen started this
	 * one.
	 */
	private void finishActivity() {

		Intent intent = new Intent(getApplicationContext(),
				ChatGroupDetailActivity.class);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	@SuppressLint("HandlerLeak")
	private android.os.Handler handler = new android.os.Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY_IMAGE_SUCCESS:
				// 更改群头像成功
				Chat chat = (Chat) msg.obj;
				// The reply's message field is split on commas and its second field is the status,
				// e.g. "g42,1" gives 1 (success).
				String[] message = chat.message.split(",");
				String state = message[1];
				int flag = Integer.parseInt(state);// 0 失败  1 成功    2 该群不存在

				switch (flag) {
				case 0:
					Toast.makeText(SpaceImageDetailActivity.this, "上传头像失败",
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					// flag counts success replies since the last onResume, so the success toast
					// appears only for the first; the database update runs for every one.
					if (SpaceImageDetailActivity.this.flag == 0) {
						Toast.makeText(SpaceImageDetailActivity.this,
								"上传头像成功", Toast.LENGTH_LONG).show();
					}
					SpaceImageDetailActivity.this.flag++;
					UtilsLog.e("update", "上传头像成功-------------------");
					// msgContent carries the uploaded image address from the reply; it is saved as
					// the group's portrait.
					groupinfo.potrait = chat.msgContent;
					mImDbManager.updateGroupImage(groupinfo);
					break;
				case 2:
					// 该群不存在
					Toast.makeText(SpaceImageDetailActivity.this, "该群不存在",
							Toast.LENGTH_LONG).show();
					break;

				}
				break;
			case IMAGE_INIT:
				String imgUrl = (String) msg.obj;
				Glide.with(mContext).load(imgUrl)
						.placeholder(R.drawable.zxchat_qllb).error(R.drawable.zxchat_qllb)
						.into(pv_view);
				break;
			}
		}

	};





	@SuppressLint("InflateParams")
	private void showSavePicPopupwindow() {
		// The view is inflated on every call, but a popup is only created when none exists; a tap
		// while the popup is open just dismisses it.
		View view = View.inflate(this, R.layout.zxchat_pop_four_choice, null);
		
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);

			popupWindow.setAnimationStyle(R.style.animation_style);
			popupWindow.showAtLocation(ll_detail_parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The window is dimmed to 70% while the popup is open; the dismiss listener restores
			// full opacity.
			lp.alpha = 0.7f;
			getWindow().setAttributes(lp);
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);
					popupWindow = null;
				}
			});
		} else {
			popupWindow.dismiss();
			popupWindow = null;
		}

		// 点击显示图片后
		TextView tv_album = (TextView) view
				.findViewById(R.id.tv_pop_album);
		TextView tv_camera = (TextView) view
				.findViewById(R.id.tv_pop_camera);
		TextView tv_pop_pic_op_save = (TextView) view
				.findViewById(R.id.tv_pop_pic_op_save);
		TextView tv_pop_pic_op_cancel = (TextView) view
				.findViewById(R.id.tv_pop_pic_op_cancel);
		
		
		tv_pop_pic_op_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The target file name and path come from the cache manager. The bitmap is then
				// obtained on a worker thread: it is fetched from imageUrl, or decoded from the
				// default avatar when imageUrl is empty or the literal "null".
				cacheManager = ChatFileCacheManager.getInstance();
				String imgName = cacheManager.createImgFile();
				String savePicPath = cacheManager.getSavePicPath() + File.separator + imgName;

				new Thread(){
					@Override
					public void run() {
						Bitmap bitmap = null;
						try {
							if(!StringUtils.isNullOrEmpty(imageUrl) && !("null".equals(imageUrl))){
								bitmap = ChatUserDetailAgentActivity.getBitmap(imageUrl);
							}else{
								bitmap = BitmapFactory.decodeResource(getResources(),
										R.drawable.zxchat_user_avater_default);
							}


						} catch (IOException e) {
							e.printStackTrace();
						}
						// A null bitmap, including one left null after a caught IOException, ends
						// with a failure toast posted to the UI thread, and nothing is saved.
						if (bitmap == null) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(SpaceImageDetailActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						OpPicTask savePicTask = new OpPicTask(SpaceImageDetailActivity.this, bitmap, savePicPath, imgName);
						
						savePicTask.execute();
					}

				}.start();
				//设置背景透明度
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		
		tv_pop_pic_op_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//设置背景透明度
				
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
					popupWindow = null;
				}
			
			}
		});

		
		tv_camera.setOnClickListener(new OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				//设置背景透明度
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();

				}

				// tempFile becomes the output file of the shot intent; the PICK_PIC_CAMERA result
				// reads its path afterwards.
				tempFile = AlbumAndCamera.getTempPath();
				if (tempFile == null) {
					Toast.makeText(SpaceImageDetailActivity.this, "sd卡不可用", Toast.LENGTH_SHORT).show();
				}else{
					if (tempFile != null) {
						try { 
							startActivityForResult(AlbumAndCamera.createShotIntent(tempFile), PICK_PIC_CAMERA);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		tv_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();

				}

					// Album picking is offered only when opened from the group detail screen;
					// without isFrom the tap does nothing.
					if (FROM_GROUPDETAIL_ACTIVITY.equals(isFrom)){
						// 进入相册选照片
						Intent intent = new Intent(mContext,
								ChatSelectPictureForGroupActivity.class);

						startActivityForResult(intent, ALBM_NEW);
					}
			}
		});

	}
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared on every result so that no path left over from an earlier pick is reused.
		imagePath = "";
		switch (requestCode) {
		// Three crop branches: a camera file checked by its length, a pre-KitKat Uri copied to a
		// file and cropped before MyTaskBefor runs, or the album Uri handled by MyTaskAfter.
		case INTENT_CUT:// 裁剪数据返回
			if (resultCode == RESULT_OK && data != null) {
				mData = data;
				if (tempFile != null) {
					try {
						if (tempFile.length() > 0) {
							mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
							new TempTask().execute();
						} else {
							Toast.makeText(this, "上传图片失败",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (Build.VERSION.SDK_INT < 19 && data.getData() != null) {
					mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					Uri uri = data.getData();
					try {
						ContentResolver contentResolver = mContext.getContentResolver();
						String filePath = AlbumAndCamera.convertStream2File(contentResolver.openInputStream(uri));
						imagePath = filePath;
						headUploadUrl = Utils.CropHeadImageNew(imagePath, this);
						AlbumAndCamera.compressForupload(headUploadUrl);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// MyTaskBefor starts only when cropping produced a non-empty path.
					if (headUploadUrl != null && !"".equals(headUploadUrl)) {
						mtask = new MyTaskBefor();
						mtask.execute();
					}
				} else {
					taskAfter = new MyTaskAfter();
					taskAfter.execute();
				}
			}
			break;
		// A successful shot opens the single-image preview with the camera file; the upload waits
		// for the PIC_DETAIL_NEW result.
		case PICK_PIC_CAMERA:// 拍照返回
			if (resultCode == RESULT_OK) {
				Log.i("info", "拍照成功:" + tempFile.getAbsolutePath());
				//拍照成功,进入单张图片界面
				Intent intent = new Intent(mContext,ChatSingleImageDetailActivity.class);
				intent.putExtra("filePath", tempFile.getAbsolutePath());
				startActivityForResult(intent, PIC_DETAIL_NEW);
			}
			break;
		// This case and PICK_PIC_OLD behave identically: keep the picked Uri, drop any camera file
		// and start cropping, passing whether the SDK is 19 or newer.
		case PICK_PIC_KITKAT:
			if (resultCode == RESULT_OK && data != null) {
				albumUri = data.getData();
				tempFile = null;
				if (Build.VERSION.SDK_INT >= 19) {
					AlbumAndCamera.getImageClipIntent(
							albumUri, this, true);
				} else {
					AlbumAndCamera.getImageClipIntent(
							albumUri, this, false);
				}
			}
			break;
		case PICK_PIC_OLD:
			if (resultCode == RESULT_OK && data != null) {
				albumUri = data.getData();
				tempFile = null;
				if (Build.VERSION.SDK_INT >= 19) {
					AlbumAndCamera.getImageClipIntent(
							albumUri, this, true);
				} else {
					AlbumAndCamera.getImageClipIntent(
							albumUri, this, false);
				}
			}
			break;
		// The path chosen in the album screen goes to the same preview screen as a camera shot.
		case ALBM_NEW:
			//从相册选中图片后
			if (resultCode == RESULT_OK) {
				 filePath = data.getExtras().getString("filePath");
				BitmapFactory.decodeFile(filePath);
				//进入单张图片详情页
				Intent intent = new Intent(mContext,ChatSingleImageDetailActivity.class);
				intent.putExtra("filePath", filePath);
				startActivityForResult(intent, PIC_DETAIL_NEW);
				
			}
			break;
		// The preview returns the confirmed path. Here the upload runs whatever the caller tag,
		// and the view then shows the file scaled to at most 2000×3000.
		case PIC_DETAIL_NEW:
			//单张图片detail界面跳转
			if(resultCode == RESULT_OK){
				String newFilePath = data.getExtras().getString("filePath");
				headUploadUrl = newFilePath;
				try {
					// Opening and closing a stream checks that the file can be read; a failure is
					// only printed and the upload still starts.
					new FileInputStream(headUploadUrl).close();

				} catch (IOException e) {
					e.printStackTrace();
				}
				
				startUploadHeadPortrait();
				
				Glide.with(getApplicationContext()).load("file://" + headUploadUrl).override(2000, 3000).into(pv_view);

			}
			
			break;
		// Uploads only when opened from group detail, but shows the new image whenever
		// headUploadUrl is non-empty.
		case 6709:// 截图返回
			Log.i("info", "截图成功:" + headUploadUrl);
			if (!TextUtils.isEmpty(headUploadUrl)) {
				//不为空的话,更换群头像
				
				if (FROM_GROUPDETAIL_ACTIVITY.equals(isFrom)){
					//确定修改群头像
					startUploadHeadPortrait();
				}
				Glide.with(getApplicationContext())
						.load("file://" + headUploadUrl)
						.placeholder(R.drawable.zxchat_qun_chat)
						.error(R.drawable.zxchat_qun_chat).into(pv_view);
	

			}
			break;
		}
	}

	
	/**
	 * 修改群头像（上传图片）
	 */
	private void startUploadHeadPortrait() {

		// On success the uploaded file's address (data) goes into msgContent, and a random
		// messagekey pairs the socket reply with this request. An upload failure only shows a
		// toast.
		FilePostUpload upload = new FilePostUpload(new FileBackDataI() {

			@Override
			public void onPostBack(String data, boolean isSuccess, Object object) {
				UtilsLog.e("startUploadHeadPortrait", "---------上传成功达到data:" + data
						+ "isSuccess:" + isSuccess + "object:" + object);
				if (isSuccess) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("command", "setgrouppic");
					map.put("form", ChatInit.getImusername());
					map.put("sendto", "");
					map.put("clienttype", "phone");
					map.put("type", "oa");
					map.put("message", groupinfo.serverid);
					map.put("agentname", ChatInit.getNickname());
					map.put("msgContent", data);
					String messagekey = UUID.randomUUID().toString();
					map.put("messagekey", messagekey);
					// The activity registers for "setgrouppic" under this key before sending, so
					// the reply can find a listener.
					ChatManager.getInstance().geteBus().register(
							SpaceImageDetailActivity.this, "setgrouppic", messagekey);
					sendSocket(map);
				} else {
					Toast.makeText(SpaceImageDetailActivity.this, "上传头像失败",
							Toast.LENGTH_LONG).show();
				}

			}
		}, ChatInit.getHttpHeaders(),ChatInit.getUserInfo().cityname);
		// headUploadUrl is the local file to post; it must already be set when this runs.
		upload.execute("http://upload.example/http/ChatPhoto",
				headUploadUrl);
	}

	/*
	 * 改变群头像返回
	 */
	@SuppressWarnings("unused")
	public void setgrouppicStart(String objStr) {
		UtilsLog.e("xxxx", "getgroupinfoStart:start==getgroupinfo===" + objStr);
		try {
			Chat chat = new Chat(objStr);
			Message message = new Message();
			message.obj = chat;
			message.what = MODIFY_IMAGE_SUCCESS;
			handler.sendMessage(message);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	public void setgrouppicEnd(String objStr) {

	}



	/**
	 * Serializes the map to JSON and sends it through the chat service's static client. Exceptions
	 * are swallowed, so a send failure gives the user no feedback.
	 */
	private void sendSocket(HashMap<String, String> maps) {
		try {
			ZXChat_ChatService.client.send(Tools.getJsonForMap(maps));
		} catch (Exception e) {
		}
	}
	/**
	 * Count of successful "setgrouppic" replies since the last onResume.
	 */
	int flag = 0;
	
	/**
	 * Writes the bitmap as a JPEG at quality 90 to a new temp path. The path is returned even when
	 * the write failed.
	 */
	protected String saveBitmap(Bitmap bit) {
		File file = AlbumAndCamera.getTempPath();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bit.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.getAbsolutePath();
	}
	
	

	/**
	 * Uses the inline "data" bitmap from the crop result. If reading or saving it throws, the path
	 * is instead produced by cropping imagePath.
	 */
	class TempTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				Bitmap output = mData.getParcelableExtra("data");
				// The upload below starts only after this assignment, so it reads the saved file's
				// path.
				headUploadUrl = saveBitmap(output);
			} catch (Exception e) {
				headUploadUrl = Utils.CropHeadImageNew(imagePath,
						SpaceImageDetailActivity.this);
				e.printStackTrace();
			}
			if (FROM_GROUPDETAIL_ACTIVITY.equals(isFrom)){
				//启动群头像上传
				startUploadHeadPortrait();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Glide.with(getApplicationContext())
					.load("file://" + headUploadUrl)
					.placeholder(R.drawable.zxchat_qun_chat)
					.error(R.drawable.zxchat_qun_chat).into(pv_view);
		}

	}

	/**
	 * Replaces headUploadUrl with the path resolved from the stored crop Intent, even though the
	 * INTENT_CUT branch had already set it.
	 */
	class MyTaskBefor extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			headUploadUrl = AlbumAndCamera.getAlbumPath(mContext,
					mData);
			if (FROM_GROUPDETAIL_ACTIVITY.equals(isFrom)){
				//启动群头像上传
				startUploadHeadPortrait();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Glide.with(getApplicationContext())
					.load("file://" + headUploadUrl)
					.placeholder(R.drawable.zxchat_qun_chat)
					.error(R.drawable.zxchat_qun_chat).into(pv_view);
		}

	}

	/**
	 * Resolves and crops the album Uri. If that gives a path, it then prefers the crop's inline
	 * bitmap: the bitmap is inserted into MediaStore and its new Uri is cropped. Any failure in
	 * that inner step falls back to the album Uri.
	 */
	class MyTaskAfter extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				imagePath = AlbumAndCamera.getAlbumPath(mContext,
						albumUri);

				headUploadUrl = Utils.CropHeadImageNew(imagePath,
						SpaceImageDetailActivity.this);
				if (headUploadUrl != null && !"".equals(headUploadUrl)) {
					try {
						Bitmap photo = mData.getExtras()
								.getParcelable("data");
						Uri uri = Uri.parse(MediaStore.Images.Media
								.insertImage(getContentResolver(), photo,
										null, null));
						imagePath = AlbumAndCamera.getAlbumPath(mContext,
								uri);
						headUploadUrl = Utils.CropHeadImageNew(imagePath,
								SpaceImageDetailActivity.this);
					} catch (Exception e) {
						imagePath = AlbumAndCamera.getAlbumPath(
								mContext, albumUri);
						headUploadUrl = Utils.CropHeadImageNew(
								imagePath, SpaceImageDetailActivity.this);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (FROM_GROUPDETAIL_ACTIVITY.equals(isFrom)){
				//启动群头像上传
				startUploadHeadPortrait();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Glide.with(getApplicationContext())
					.load("file://" + headUploadUrl)
					.placeholder(R.drawable.zxchat_qun_chat)
					.error(R.drawable.zxchat_qun_chat).into(pv_view);
		}

	}

	/**
	 * Saves the fetched bitmap off the main thread and reports success in onPostExecute.
	 */
	class OpPicTask extends AsyncTask<String, Void, Void>{

		private Bitmap bitmap;//图片
		private String savePicPath;//保存图片路径
		private String imgName;//保存图片名字
		private Context context;
		public OpPicTask(Context context,Bitmap bitmap, String savePicPath, String imgName){
			this.context = context;
			this.bitmap = bitmap;
			this.savePicPath = savePicPath;
			this.imgName = imgName;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			
			// cacheManager is assigned in the save click before this task is constructed, so it is
			// set here.
			cacheManager.saveImageToGallery(context,bitmap,savePicPath,imgName);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Toast.makeText(SpaceImageDetailActivity.this,"保存图片成功，请查看相册 ",Toast.LENGTH_LONG).show();
		}
		
		
		
	}

}
