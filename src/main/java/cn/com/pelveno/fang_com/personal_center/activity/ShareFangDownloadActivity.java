/*
 * Shows a QR-code download page in a WebView, built from the user's stored profile, and lets the
 * user share the QR image through a bottom popup. onCreate calls initView, which sets up the
 * WebView and then webView_Refresh; that method gets a URL from generateQRcode and loads it. When
 * that exact URL finishes loading, injected JavaScript reports the src of the img1 element through
 * alert, and onJsAlert stores it in ImageUrl. The share button or a long press on an image goes to
 * downloadAndShareImage, which loads the bitmap, opens the popup and hands it to
 * ShareClickListener and ShareUtils; results come back to handler as toasts. The QRcode field also
 * decides button visibility and whether back closes the screen.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvivo.zxchat.entity.ShareInfo;
import com.solvivo.zxchat.utils.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 分享客户端下载二维码的应用页面
 * 
 */
public class ShareFangDownloadActivity extends InitActivity implements
		OnClickListener {
	private static final String TAG = "ShareFangDownloadActivity";
	private WebView webView;
	private ImageButton refresh;
	private ImageButton share;
	/**
	 * URL built by generateQRcode on each refresh. It is compared by exact string equality with
	 * the WebView's current URL to decide script injection, button visibility and back behaviour.
	 */
	private String QRcode;
	/**
	 * Image source taken from the page through the alert bridge. It stays null until the QR page
	 * has loaded and the script has run; until then the share button does nothing.
	 */
	private String ImageUrl;
	/**
	 * Local page loaded on any load error. For back navigation it is treated the same as the QR
	 * page.
	 */
	private String errorUrl = "file:///android_asset/network_warning.htm";
	private String jsGetSrc = "javascript:(function(){"
			+ "var url = document.getElementById('img1').src;"
			+ "alert('1'+url);})();"; // 注意"1"

	private View mRootView;
	/**
	 * The popup and its view are created on the first share and then reused; each later share
	 * binds fresh listeners to the same view.
	 */
	private PopupWindow mSharePop;
	private View mSharePopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_fang_download);
		ShareSDK.initSDK(this);
		initView();
	}

	/**
	 * 生成加密后的二维码字符串（生成二维码的链接）
	 * 
	 * 
	 * @return String 加密后的二维码字符串
	 */
	private String generateQRcode() throws Exception {
		String QRcode = null;
		String email;
		String name;
		String companyId;
		String subCompanyName;
		String city;
		try {
			// Missing name, subCompanyName and city fall back to the literal text null; missing
			// email and companyId fall back to empty.
			SharedPreferences userInfoShare = getApplicationContext()
					.getSharedPreferences("user_data",
							Context.MODE_PRIVATE);
			// 用户名
			email = userInfoShare.getString("email", "");
			if (email.contains("@")) {
				email = email.substring(0, email.indexOf("@"));
			}
			LogManagerControl.ShowLog(TAG, email, "i");
			// encodeDES encrypts the local part and hex-encodes it; the same string serves as both
			// key and IV.
			email = encodeDES(email, "YOUR_KEY", "YOUR_KEY");
			name = userInfoShare.getString("name", "null");
			companyId = userInfoShare.getString("companyId", "");
			subCompanyName = userInfoShare.getString("subCompanyName", "null");
			city = userInfoShare.getString("city", "null");
			// Values fill the format string in this order: encrypted email, name, companyId,
			// subCompanyName, city. Text fields are URL-encoded twice, so a space becomes + and
			// then %2B, and %E5 becomes %25E5.
			Object QRcode_ARR[] = new String[] {
					email,
					URLEncoder.encode(URLEncoder.encode(name, "utf8"), "utf8"),
					companyId,
					URLEncoder.encode(
							URLEncoder.encode(subCompanyName, "utf8"), "utf8"),
					URLEncoder.encode(URLEncoder.encode(city, "utf8"), "utf8") };
			QRcode = String.format(Constant.FANG_QRCODE_STR, QRcode_ARR);
		} catch (Exception e) {
			// Any failure, including encryption or encoding errors, ends here, and the method
			// returns null.
			e.printStackTrace();
		}
		return QRcode;
	}

	/**
	 * 加载webView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// The decor view is the anchor the share popup is shown against.
		mRootView = getWindow().getDecorView();
		ImageButton leftBtn = (ImageButton) findViewById(R.id.title_left_imageButton_share_fang);
		leftBtn.setOnClickListener(this);
		refresh = (ImageButton) findViewById(R.id.title_right_imageButton_share_fang_refresh);
		share = (ImageButton) findViewById(R.id.title_right_imageButton_share_fang);
		refresh.setOnClickListener(this);
		share.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.share_fang_download_webview);
		// JavaScript must stay enabled for jsGetSrc and the alert bridge to work.
		webView.getSettings().setJavaScriptEnabled(true); // 加载JavaScript
		webView.getSettings().setUserAgentString("isoa");// 设置user-agent字符串
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 应用程序不使用缓存
		// Only a long press on an image hit starts a download. Returning false lets the WebView
		// keep its own long-press handling.
		webView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				HitTestResult result = webView.getHitTestResult();
				if (null != result) {
					if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
						String url = result.getExtra();
						// 下载图片并弹出分享框
						downloadAndShareImage(url);
					}
				}
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The src script is injected only when the current URL equals QRcode exactly, so
				// pages reached by redirects or links get no injection.
				if (QRcode.equals(view.getUrl())) {
					view.loadUrl(jsGetSrc);
				}
				// The URL passed to onPageFinished decides which title buttons show.
				resetRefreshButton(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Share is hidden at once; when the error page finishes loading,
				// resetRefreshButton shows refresh and keeps share hidden.
				view.loadUrl(errorUrl);// 加载断网提示page
				share.setVisibility(View.GONE);
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				if (message.length() > 1 && message.startsWith("1")) {
					ImageUrl = message.substring(1);
					LogManagerControl.ShowLog(TAG, ImageUrl,"i");
				}
				// Cancelling the alert and returning true closes it without a dialog, so the user
				// never sees the bridge.
				result.cancel();
				return true;
			}
		});
		webView_Refresh();
	}

	/**
	 * 加载或刷新WebView view
	 */
	private void webView_Refresh() {
		try {
			// The URL is rebuilt on every refresh, so changes to the stored profile are picked up.
			QRcode = generateQRcode();
			LogManagerControl.ShowLog(TAG, "QRcode=" + QRcode,"i");
			// Clearing history and cache before loading drops earlier pages from back navigation
			// and forces a fresh fetch.
			webView.clearHistory();// 清除加载历史
			webView.clearCache(true); // 清除缓存
			webView.loadUrl(QRcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按钮的点击事件
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton_share_fang:
			// On the QR page or the error page, the screen closes even when history exists; on any
			// other page the WebView steps back. After following a link from the QR page, the
			// first press returns to it and the second closes.
			if (webView.canGoBack()) {
				String url = webView.getUrl();
				if (QRcode.equals(url) || errorUrl.equals(url)) {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					webView.goBack();
				}
			} else {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;
		case R.id.title_right_imageButton_share_fang_refresh:
			webView_Refresh();
			break;
		case R.id.title_right_imageButton_share_fang:
			// Does nothing while ImageUrl is still null.
			downloadAndShareImage(ImageUrl);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据Page的url确定刷新按钮和分享按钮是否显示
	 * 
	 * @param url
	 */
	private void resetRefreshButton(String url) {
		// A null URL leaves both buttons as they are.
		if (url != null) {
			if (QRcode.equals(url)) {
				refresh.setVisibility(View.VISIBLE);
				share.setVisibility(View.VISIBLE);
			} else if (errorUrl.equals(url)) {
				refresh.setVisibility(View.VISIBLE);
				share.setVisibility(View.GONE);
			} else {
				refresh.setVisibility(View.GONE);
				share.setVisibility(View.GONE);
			}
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
		// Alpha applies to the whole activity window, not to a single view.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 重写返回键事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same rules as the title's left button.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				String url = webView.getUrl();
				if (QRcode.equals(url) || errorUrl.equals(url)) {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					webView.goBack();
				}
			} else {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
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
				// The QQ branch writes the bitmap to a PNG in the cache directory, deleting any
				// earlier file, and passes its path instead of the bitmap. PNG is lossless, so the
				// quality value 100 has no effect.
				String filepath = getCacheDir() + "/share_qq.png";
				File file = null;
				FileOutputStream fileOutputStream;
				int defaultSize = 100;
				try {
					file = new File(filepath);
					if (file.exists()) {
						file.delete();
					}
					fileOutputStream = new FileOutputStream(file);

					shareInfo.share_bitmap
							.compress(Bitmap.CompressFormat.PNG, defaultSize,
									fileOutputStream);
					fileOutputStream.close();
					// The bitmap is cleared so that ShareQQ works from share_image_url.
					shareInfo.share_bitmap = null;
					shareInfo.share_image_url = filepath;
					mShareUtils.ShareQQ(shareInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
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
	 * 下载真实的图片URL图片，并弹出分享框
	 * 
	 * @param url
	 *            真实的图片URL
	 */
	private void downloadAndShareImage(String url) {
		// An empty or null URL, or the literal text null, does nothing.
		if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
			// Only successful loads act; failures and cancels show nothing.
			ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					ShareInfo mShareInfo = new ShareInfo();
					mShareInfo.share_kind = 3;
					mShareInfo.share_bitmap = loadedImage;
					initShareView(mShareInfo);
				}

			});
		}
	}

	/**
	 * Uses DES in CBC mode with PKCS5 padding; key and IV bytes come from the GBK encoding of the
	 * strings. DESKeySpec needs at least 8 key bytes and uses the first 8, and the IV must be
	 * exactly 8 bytes. A 5-byte plaintext pads to one 8-byte block, which gives 16 hex characters.
	 */
	private String encodeDES(String plaintext, String AuthKey, String AuthIv)
			throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

		DESKeySpec desKeySpec = new DESKeySpec(AuthKey.getBytes("GBK"));

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

		IvParameterSpec iv = new IvParameterSpec(AuthIv.getBytes("GBK"));

		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

		return toHexString(cipher.doFinal(plaintext.getBytes("GBK")));
	}

	/**
	 * Writes two lowercase hex digits per byte. Masking with 0xff removes sign extension, so byte
	 * -1 gives ff, and byte 10 gives a, padded to 0a.
	 */
	private String toHexString(byte[] bytes) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String plainText = Integer.toHexString(0xff & bytes[i]);
			if (plainText.length() < 2) {
				plainText = "0" + plainText;
			}
			hexString.append(plainText);
		}
		return hexString.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Frees the WebView's native resources when the screen goes away.
			webView.destroy();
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
