/*
 * Shows one chat picture full screen and offers save, forward and cancel actions on it. onCreate
 * sets the layout, then initView wires the background and the more icon to onClick. Next, initData
 * shows the image from chat.message at once and downloads img_url into a new file in the
 * large-image cache, redrawing from that file when the download reports success. The save and
 * forward actions in the popup both use img_sd_path, the downloaded copy, so they rely on initData
 * having set it.
 */
package com.solvivo.zxchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;

import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.fileoption.FilePostDown;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.Utils;

import java.io.File;

public class LargePicActivity extends InitActivity implements  OnClickListener{

	private View bgView; // 背景的View
	private ImageView largePicIV; // 大图的 ImageView
	private ImageView moreIV; // 更多，操作图须ImageView
	private String img_url; // 图片的URL
	private String img_sd_path; // 图片在sd卡上面的路径
	private Chat chat;

	/**
	 * 创建Activity先加载Layout文件
	 * 然后进行重要初始化，初始化View ，初始化数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, because Android
		// throws if the order is reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_large_picture);
		initView();
		// initData comes after initView because it draws into largePicIV.
		initData();
	}

	/**
	 * 
	 * 初始化View
	 */
	private void initView() {
		bgView = findViewById(R.id.zxchat_large_picture_rl);
		largePicIV = (ImageView) findViewById(R.id.large_pic_iv);
		moreIV = (ImageView) findViewById(R.id.large_pic_more_iv);
		
		moreIV.setOnClickListener(this);
		bgView.setOnClickListener(this);
	}

	/**
	 * 
	 * 初始化数据
	 */
	private void initData() {
		// A Chat must be passed under "chat", because chat.message is read below without a null
		// check.
		chat = (Chat) getIntent().getSerializableExtra("chat");
		img_url = getIntent().getStringExtra("img_url");
		// img_sd_path is assigned only when an SD card is present; otherwise it stays null and
		// only a toast is shown.
		if(Utils.checkSDCardPresent()){
			// Each opening builds a new target path from the large-image cache directory, a
			// separator and a new name from createImgFile.
			img_sd_path = ChatFileCacheManager.getInstance().getLargeImgPath() + File.separator + ChatFileCacheManager.getInstance().createImgFile();
			new FilePostDown( new FileBackDataI() {
				@Override
				public void onPostBack(String file, boolean succeed, Object post) {
					if (succeed) {
						ImageUtils.displayImage("file://" + img_sd_path, largePicIV, R.drawable.zxchat_chat_not_load_or_upload);
					}
				}
			}, null,largePicIV,chat,0).execute(new String[] { img_url, img_sd_path });
			
			// Shows the picture from chat.message right away, without waiting for the download
			// started above.
			ImageUtils.displayImage(chat.message, largePicIV, R.drawable.zxchat_chat_not_load_or_upload);
		}else{
			Utils.toast(this, "手机无SD卡,该功能无法使用");
		}
	}

	/**
	 * 
	 * 显示对图片进行不同操作的PopupWindow
	 */
	private void showPopupWindowForOpPic() {
		View popLlView = LayoutInflater.from(this).inflate( R.layout.zxchat_pop_pic_operation, null);
		final PopupWindow opPicPopupWindow = new PopupWindow(popLlView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, with outside touch enabled, a tap outside the
		// popup dismisses it.
		opPicPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.zxchat_im_anzhu_n));
		opPicPopupWindow.setTouchable(true);
		opPicPopupWindow.setOutsideTouchable(true);
		opPicPopupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		int[] location = new int[2];
		int[] popLoction = new int[2];
		moreIV.getLocationOnScreen(location);
		popLoction[0] = location[0] + moreIV.getWidth() / 2;
		popLoction[1] = location[1] + 0;
		// Places the popup at the bottom centre of the root layout, lifted by the more icon's
		// height plus 15 pixels.
		opPicPopupWindow.showAtLocation((View) this.findViewById(R.id.zxchat_large_picture_rl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, moreIV.getHeight() + 15);

		TextView tvSaveTV = (TextView) popLlView.findViewById(R.id.tv_pop_pic_op_save);
		tvSaveTV.setClickable(true);
		TextView tvForwardTV = (TextView) popLlView.findViewById(R.id.tv_pop_pic_op_forward);
		tvForwardTV.setClickable(true);
		TextView tvCancelTV = (TextView) popLlView.findViewById(R.id.tv_pop_pic_op_cancel);
		tvCancelTV.setClickable(true);

		tvSaveTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final ChatFileCacheManager cacheManager = ChatFileCacheManager.getInstance();
				// The name and target path are made on the UI thread, but the copy from
				// img_sd_path runs on a new thread, so the toast can show the path before the copy
				// has finished.
				final String imgName = cacheManager.createImgFile();
				final String imgSavePath = cacheManager.getSavePicPath() + File.separator + imgName;
				new Thread(new Runnable() {
					@Override
					public void run() {
						cacheManager.saveImageToGallery(LargePicActivity.this, img_sd_path, imgSavePath);
					}
				}).start();
				Toast.makeText(LargePicActivity.this, "图片路径 " +imgSavePath, Toast.LENGTH_LONG).show();
				if (opPicPopupWindow.isShowing()) {
					opPicPopupWindow.dismiss();
				}
			}
		});

		tvForwardTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LargePicActivity.this, RecentContactActivity.class);
				// Forwarding hands the local cached copy to RecentContactActivity under the key
				// "imgPath".
				intent.putExtra("imgPath", img_sd_path);
				startActivity(intent);
				if (opPicPopupWindow.isShowing()) {
					opPicPopupWindow.dismiss();
				}
			}
		});

		tvCancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (opPicPopupWindow.isShowing()) {
					opPicPopupWindow.dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One listener serves both views: a tap on the background closes the screen, and a tap on
		// the more icon opens the action popup.
		switch (v.getId()) {
		case R.id.zxchat_large_picture_rl:
			finish();
			break;
		case R.id.large_pic_more_iv:
			showPopupWindowForOpPic();
			break;
		default:
			break;
		}
	}
}
