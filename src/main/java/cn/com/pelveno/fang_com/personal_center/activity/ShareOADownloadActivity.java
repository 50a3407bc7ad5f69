/*
 * Shows a QR-code image bundled with the app and lets the user share it through a bottom popup.
 * initView sets up the title bar and decodes the drawable through getImageDrawable into the
 * ImageView background. Both the title share button and a long press on the image wrap that
 * background bitmap in a ShareInfo and call initShareView. Its ShareClickListener dismisses the
 * popup and calls ShareUtils, which reports results to handler as toasts. The popup is created
 * once and reused, and the window is dimmed while it is showing.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.sharesdk.framework.ShareSDK;

import com.solvivo.zxchat.entity.ShareInfo;
import com.solvivo.zxchat.utils.ShareUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 分享OA客户端下载二维码的应用页面
 * 
 */
public class ShareOADownloadActivity extends InitActivity implements
		OnClickListener {
	/**
	 * The image is held as the view's background; the share code casts it to BitmapDrawable, which
	 * relies on getImageDrawable having set it.
	 */
	private ImageView imageView;
	private View mRootView;
	private PopupWindow mSharePop;
	private View mSharePopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_oa_download);
		initView();
		ShareSDK.initSDK(this);
	}

	private void initView() {
		// The content view is the anchor the share popup is shown against.
		mRootView = findViewById(android.R.id.content);
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		ImageButton shareButton = (ImageButton) findViewById(R.id.title_right_imageButton);
		shareButton.setBackgroundResource(R.drawable.share_app);
		// Converts 25dp to pixels, rounding to the nearest whole pixel: at density 1.5 this gives
		// (int)(37.5+0.5)=38, and at 2.0 it gives 50.
		float scale = this.getResources().getDisplayMetrics().density;
		int share_size = (int) (25 * scale + 0.5f);
		// The new params carry only the size; no alignment rules are set here.
		shareButton.setLayoutParams(new RelativeLayout.LayoutParams(share_size,
				share_size));
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(this);

		MyTextView titleTV = (MyTextView) findViewById(R.id.name_title_main_textView);
		titleTV.setText(R.string.share_oa_download_qrcode);
		titleTV.setVisibility(View.VISIBLE);

		imageView = (ImageView) findViewById(R.id.qr_oa_icon);
		imageView.setBackgroundDrawable(getImageDrawable(this));
		// A long press shares the same bitmap as the title share button. Returning false lets
		// other long-press handling continue.
		imageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ShareInfo shareInfo = new ShareInfo();
				BitmapDrawable bd = (BitmapDrawable) imageView.getBackground();
				shareInfo.share_bitmap = bd.getBitmap();
				shareInfo.share_kind = 3;
				initShareView(shareInfo);
				return false;
			}
		});
	}

	public Drawable getImageDrawable(Context context) {
		Bitmap bitmap;
		Drawable drawable;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel and no alpha, so a 400x400 image takes 320,000 bytes
		// instead of 640,000 with ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(
				R.drawable.download_oa_qrcode);
		// The stream is closed in finally even if decoding throws; errors from close are ignored.
		try {
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		drawable = new BitmapDrawable(bitmap);
		return drawable;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen with the same slide animation as the back key.
		case R.id.title_left_imageButton:
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.title_right_imageButton:
			// Builds a new ShareInfo on each press, with the current background bitmap and
			// share_kind 3.
			ShareInfo shareInfo = new ShareInfo();
			BitmapDrawable bd = (BitmapDrawable) imageView.getBackground();
			shareInfo.share_bitmap = bd.getBitmap();
			shareInfo.share_kind = 3;
			initShareView(shareInfo);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化分享弹出布局
	 * 
	 * @param shareinfo
	 *            分享的内容
	 */
	private void initShareView(ShareInfo shareinfo) {
		// Inflated once. Later calls only rebind listeners and show the same popup again.
		if (mSharePop == null) {
			mSharePopView = LayoutInflater.from(this).inflate(
					R.layout.chatactivity_share_popview, null);
			mSharePop = new PopupWindow(mSharePopView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 实例化事件监听
		ShareClickListener shareClickListener = new ShareClickListener(
				shareinfo);

		// All six buttons share one listener. Cancel falls to its default branch, so it only
		// dismisses the popup.
		mSharePopView.findViewById(R.id.share_qq).setOnClickListener(
				shareClickListener);
		mSharePopView.findViewById(R.id.share_qzone).setOnClickListener(
				shareClickListener);
		mSharePopView.findViewById(R.id.share_weixin).setOnClickListener(
				shareClickListener);
		mSharePopView.findViewById(R.id.share_wxcircle).setOnClickListener(
				shareClickListener);
		mSharePopView.findViewById(R.id.share_sina).setOnClickListener(
				shareClickListener);
		mSharePopView.findViewById(R.id.cancle_share).setOnClickListener(
				shareClickListener);
		mSharePop.setFocusable(true);
		mSharePop.setAnimationStyle(R.style.mypopwindow_anim_style);
		// A non-null background lets the popup close on an outside touch or the back key.
		mSharePop.setBackgroundDrawable(new BitmapDrawable());
		mSharePop.update();
		mSharePop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
		// Dismissing the popup by any path restores full window opacity.
		mSharePop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		// Dims the whole window to 70% while the popup is open.
		backgroundAlpha(0.7f);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 重写返回键事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back is always consumed: onBackPressed closes the screen and the slide animation
		// follows. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 分享按钮点击监听
	 * 
	 */
	private class ShareClickListener implements OnClickListener {
		/**
		 * Set when the popup opens and cleared after one click; a new listener is created each
		 * time the popup opens.
		 */
		private ShareInfo shareInfo;

		/**
		 * 分享点击监听的构造函数
		 * 
		 * @param shareinfo
		 *            分享的内容
		 */
		public ShareClickListener(ShareInfo shareinfo) {
			this.shareInfo = shareinfo;
		}

		@Override
		public void onClick(View v) {
			// Dismissing first also fires the dismiss listener, which restores window opacity.
			if (mSharePop.isShowing())
				mSharePop.dismiss();
			ShareUtils mShareUtils = new ShareUtils(mContext, handler);
			switch (v.getId()) {
			case R.id.share_weixin:
				mShareUtils.ShareWeiXin(shareInfo);
				break;
			case R.id.share_wxcircle:
				mShareUtils.ShareWXCircle(shareInfo);
				break;
			case R.id.share_qq:
				// QQ gets the bitmap directly here, with no file written first.
				mShareUtils.ShareQQ(shareInfo);
				break;
			case R.id.share_qzone:
				mShareUtils.ShareQzone(shareInfo);
				break;
			case R.id.share_sina:
				mShareUtils.ShareSina(shareInfo);
				break;
			default:
				break;
			}
			shareInfo = null;
		}
	}

	/**
	 * 分享结果Handle
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages with what 102 are handled. arg1 picks the toast: 1 shared, 2 failed, 3
			// cancelled, 4 app not installed; any other value shows nothing.
			switch (msg.what) {
			case 102:
				switch (msg.arg1) {
				case 1:
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(mContext, "未安装此应用", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};

}
