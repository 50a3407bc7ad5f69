/*
 * Shows a full-screen, swipeable gallery of local image files and animates it from the thumbnail's
 * bounds and scale, which onCreate reads from the intent. A tap or Back reverses that zoom and
 * finishes. A long press decodes the shown bitmap as a QR code and opens a popup with save,
 * forward and cancel rows. A QR row is added when the decode succeeds, and it routes by content to
 * a group-join task, a user-detail screen, a login task or an external view intent.
 * mOpPicPopupWindow is shared state where null means no popup, and each dismiss call here is
 * followed by nulling it.
 */
package com.solvivo.zxchat.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.activity.LoginByQRCodeActivity;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.StringUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.entity.ChatJoinGroupInfo;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.RGBLuminanceSource;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.HackyViewPager;
import com.solvivo.zxchat.widget.photoview.PhotoView;
import com.solvivo.zxchat.widget.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册详情
 */
public class ChatSpaceImageDetailActivity extends BaseActivity {
	/**
	 * Log tag for the request URL and the response that ScanResultTask logs.
	 */
	private static final String TAG = "ZBar,ChatSpaceImageDetailActivity";
	private HackyViewPager viewPager;
	private PicPagerAdapter adapter;
	private ArrayList<String> pathData;
	private RelativeLayout rl_show_page;
	private LinearLayout mOpPicLayout;
	private ImageView iv_chat_op_pic_menu;
	/**
	 * Index of the page the gallery opened on, or -1 if the extra is absent; clickLessenImage
	 * compares the current page against it to choose between zooming back and fading out.
	 */
	private int mPosition;
	private TextView tv_currentpage, tv_totalpage;
	private PopupWindow mOpPicPopupWindow;
	/**
	 * Passed through unchanged to the forward screen.
	 */
	private String msgContent = "";
	private RelativeLayout background_viewpager;
	/**
	 * Passed to the forward screen under the key "latlng".
	 */
	private String picUrl ="";
	private ChatFileCacheManager cacheManager;
	/**
	 * Handed to ChatFileActivity when the menu icon is tapped.
	 */
	private String userKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_activity_splace_detail);
		Intent intent = getIntent();
		mPosition = intent.getIntExtra("position", -1);
		// The bounds and scale describe the thumbnail the gallery grows from, and each defaults to
		// -1 if its extra is missing.
		startBounds_left = intent.getIntExtra("startBounds.left", -1);
		startBounds_top = intent.getIntExtra("startBounds.top", -1);
		finalBounds_left = intent.getIntExtra("finalBounds.left", -1);
		finalBounds_top = intent.getIntExtra("finalBounds.top", -1);
		startScale = intent.getFloatExtra("startScale", -1);
		pathData = intent.getStringArrayListExtra("path");
		picUrl = intent.getStringExtra("picUrl");
		msgContent = intent.getStringExtra("msgContent");
		userKey = intent.getStringExtra("user_key");
		// initView must run first because initData and initListener use the views it looks up.
		initView();
		initData();
		initListener();
		// This only warns; the gallery still shows the local files.
		if (!Utils.isNetworkAvailable(this)) {
			Utils.toast(this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT);
		}
	}

	private void initView() {
		tv_currentpage = (TextView) findViewById(R.id.tv_currentpage);
		tv_totalpage = (TextView) findViewById(R.id.tv_totalpage);
		iv_chat_op_pic_menu = (ImageView) findViewById(R.id.iv_chat_op_pic_menu);
		rl_show_page = (RelativeLayout) findViewById(R.id.rl_show_page);
		mOpPicLayout = (LinearLayout) findViewById(R.id.ll_chat_op_pic_menu);
		viewPager = (HackyViewPager) findViewById(R.id.expanded_image);
		background_viewpager = (RelativeLayout) findViewById(R.id.background_viewpager);

	}

	/** 判断是否存在二维码 */
	private boolean haveErWeiMa = false;
	/**
	 * Decoded QR text from the latest long press, or null when the decode failed; the popup's QR
	 * row reads it when clicked.
	 */
	private String lClickUrl;

	private void initData() {
		adapter = new PicPagerAdapter(this, pathData);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(mPosition);
		// The counter is 1-based, so position 0 of 5 pages shows "1" and "/5".
		tv_currentpage.setText(String.valueOf(mPosition + 1));
		tv_totalpage.setText("/" + pathData.size());
		// Any running animation is cancelled first, so two animators never drive the pager at the
		// same time.
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}
		AnimatorSet set = new AnimatorSet();
		// This 1 ms set moves the pivot to the top-left corner and restores full alpha, so the
		// scaling below grows from the same corner that x and y position.
		set.setDuration(1);
		set.play(ObjectAnimator.ofFloat(viewPager, "pivotX", 0f)).with(ObjectAnimator.ofFloat(viewPager, "pivotY", 0f)).with(ObjectAnimator.ofFloat(viewPager, "alpha", 1f));
		set.start();
		AnimatorSet setAnimator = new AnimatorSet();
		// For example, with startScale 0.25 the pager moves from the thumbnail's left/top to the
		// final left/top while growing from a quarter size to full size over 400 ms.
		ObjectAnimator OA_x = ObjectAnimator.ofFloat(viewPager, "x", startBounds_left, finalBounds_left);
		ObjectAnimator OA_y = ObjectAnimator.ofFloat(viewPager, "y", startBounds_top, finalBounds_top);
		ObjectAnimator OA_scaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", startScale, 1f);
		ObjectAnimator OA_scaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", startScale, 1f);
		setAnimator.play(OA_x).with(OA_y).with(OA_scaleX).with(OA_scaleY);
		setAnimator.setDuration(mShortAnimationDuration);
		setAnimator.setInterpolator(new DecelerateInterpolator());
		setAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mCurrentAnimator = null;
				// The menu icon appears only after the zoom-in has finished.
				iv_chat_op_pic_menu.setVisibility(View.VISIBLE);
				tv_currentpage.setText(String.valueOf(mPosition + 1));
				tv_totalpage.setText("/" + pathData.size());
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mCurrentAnimator = null;
			}
		});
		setAnimator.start();
		background_viewpager.setBackgroundResource(R.color.zxchat_black1);
		// The set is stored so that a tap or Back during the zoom-in can cancel it.
		mCurrentAnimator = setAnimator;
		// The starting scale is kept here so that clickLessenImage can shrink the pager back to
		// the thumbnail size.
		startScaleFinal = startScale;
		// The menu icon opens the chat file list; the operations popup comes only from a long
		// press.
		iv_chat_op_pic_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ChatFileActivity.class);
				intent.putExtra("user_key", userKey);
				intent.putExtra("isFrom", "ChatSpaceImageDetailActivity");
				startActivity(intent);
			}
		});
	}

	private void initListener() {
		viewPager.setOnPageChangeListener(listener);
	}

	/**
	 * Keeps the page counter in step with swipes, using the same 1-based format as initData.
	 */
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			tv_currentpage.setText(String.valueOf(arg0 + 1));
			tv_totalpage.setText("/" + pathData.size());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Works as a toggle: if no popup is showing, it builds and shows one, otherwise it dismisses
	 * it and clears the field. A new layout is inflated on each call, and the listeners below are
	 * attached to that layout.
	 */
	private void showPopupWindowForOpPic(View view) {
		View popupLayoutView = LayoutInflater.from(this).inflate(R.layout.zxchat_pop_pic_operation, null);

		if (null == mOpPicPopupWindow || !mOpPicPopupWindow.isShowing()) {
			WindowManager wm = getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();// 获取屏幕宽、高
			// The width is 95% of the screen, so a 1080-pixel-wide display gives 1026.
			mOpPicPopupWindow = new PopupWindow(popupLayoutView, (int) (0.95 * width),
					android.view.WindowManager.LayoutParams.WRAP_CONTENT);// 宽为屏幕宽度的95%，高包裹内容
			mOpPicPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.zxchat_im_anzhu_n));
			mOpPicPopupWindow.setTouchable(true);
			mOpPicPopupWindow.setOutsideTouchable(true);
			mOpPicPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
			// The popup is anchored at the bottom of the gallery background.
			mOpPicPopupWindow.showAtLocation((View) findViewById(R.id.background_viewpager), Gravity.BOTTOM, 0, 0);
		} else {
			mOpPicPopupWindow.dismiss();
			mOpPicPopupWindow = null;
		}

		final TextView savePicTextView = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_op_save);

		savePicTextView.setClickable(true);
		final TextView forwardTextView = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_op_forward);
		forwardTextView.setClickable(true);
		LinearLayout ll_pop_pic_op_erweima = (LinearLayout) popupLayoutView.findViewById(R.id.ll_pop_pic_op_erweima);
		// haveErWeiMa holds only during this call; the long-press handler sets it before the call
		// and clears it right after.
		if (haveErWeiMa) {
			ll_pop_pic_op_erweima.setVisibility(View.VISIBLE);
			ll_pop_pic_op_erweima.setOnClickListener(new View.OnClickListener() {
				Uri uri;

				@Override
				public void onClick(View arg0) {
					uri = Uri.parse(lClickUrl);
					String part = uri.toString().substring(uri.toString().indexOf(':') + 1);
					Log.e("devuser", "uri.toString()=======ChatSpaceImageDetailActivity=========" + uri.toString());

					// The checks run in order and the first match wins: a group invite link, a
					// personal card link, text starting with {"username", then a login URL, and
					// finally any other text.
					if (uri.toString().contains("chat.invite.example")) {
						Map<String, String> map = new HashMap<String, String>();
						try {
							URL bUrl = new URL(lClickUrl);
							String query = bUrl.getQuery();
							if (StringUtils.isNullOrEmpty(query)) {
								Toast.makeText(ChatSpaceImageDetailActivity.this, "扫描失败", Constant.TOAST_TIME).show();
							} else {
								// The whole query is decoded and then split, and pairs without
								// exactly one '=' are dropped, so "GroupID=12&x" keeps only
								// GroupID=12.
								query = URLDecoder.decode(query, "UTF-8");
								String[] array = query.split("&");
								for (int i = 0; i < array.length; i++) {
									String[] pair = array[i].split("=");
									if (pair.length == 2) {
										map.put(pair[0], pair[1]);
									}
								}
								// A missing key gives null, which is passed to the task unchanged.
								String groupid = map.get("GroupID");
								String username = map.get("CreaterIMUsername");
								// A scan starts a task unless an earlier one is still running.
								if (mJoinGroupResultTask == null || mJoinGroupResultTask.getStatus() == AsyncTask.Status.FINISHED) {
									mJoinGroupResultTask = new JoinGroupResultTask(groupid, username);
									mJoinGroupResultTask.execute();
								}
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							Toast.makeText(ChatSpaceImageDetailActivity.this, "扫描失败", Constant.TOAST_TIME).show();
						} catch (MalformedURLException e1) {
							e1.printStackTrace();
							Toast.makeText(ChatSpaceImageDetailActivity.this, "扫描失败", Constant.TOAST_TIME).show();
						}
					} else if (uri.toString().contains("oa.userinfoqrcode.example")) {
						UtilsLog.e("devuser", "个人名片");
						// This takes the third '='-separated piece; for "a?x=1&name=bob" the
						// pieces are "a?x", "1&name" and "bob", so the result is "bob".
						String oaName = uri.toString().split("=")[2];
						Intent intent = new Intent(ChatSpaceImageDetailActivity.this, ChatUserDetailAgentActivity.class);
						intent.putExtra("agentName", "oa:" + oaName);
						intent.putExtra("form", "oa:" + oaName);
						startActivityForResult(intent, 0);
					} else if (uri.toString().startsWith("{\"username\"")) {
						// This takes the third ':'-separated piece and drops its last character;
						// for {"username":x:name} that gives "name".
						String s = uri.toString().split(":")[2];
						StringBuilder nameBuilder = new StringBuilder(s);
						nameBuilder.deleteCharAt(nameBuilder.length() - 1);
						Intent intent = new Intent(ChatSpaceImageDetailActivity.this, ChatUserDetailAgentActivity.class);
						intent.putExtra("agentName", "oa:" + nameBuilder.toString());
						intent.putExtra("form", "oa:" + nameBuilder.toString());
						startActivityForResult(intent, 0);
						finish();
					} else if (isQrLoginUrl(uri.toString())) {
						Log.e("devuser", "登录");
						if (mScanResultTask == null || mScanResultTask.getStatus() == AsyncTask.Status.FINISHED) {
							mScanResultTask = new ScanResultTask(uri.toString());
							mScanResultTask.execute();
						}
					} else {
						// Any other decoded text goes to the system viewer, and a toast is shown
						// when no app can handle it.
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(ChatSpaceImageDetailActivity.this, "扫描失败", Constant.TOAST_TIME).show();
						}
					}
				}
			});
		} else {
			ll_pop_pic_op_erweima.setVisibility(View.GONE);
		}
		final TextView cancelPicTextView = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_op_cancel);
		cancelPicTextView.setClickable(true);

		/** 保存图片 */
		savePicTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving is attempted only when the current page index is inside the path list.
				if(pathData != null && pathData.size() > viewPager.getCurrentItem()){
					cacheManager = ChatFileCacheManager.getInstance();
					
					//图片名字
					String imgName=cacheManager.createImgFile();
					
					//保存路径
					String imagePath=cacheManager.getSavePicPath() + File.separator + imgName;
					// The copy runs off the main thread; the arguments are the source path
					// followed by the destination path.
					OpPicTask task = new OpPicTask();
					task.execute(pathData.get(viewPager.getCurrentItem()), imagePath);
				} else {
					Toast.makeText(ChatSpaceImageDetailActivity.this, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				if (mOpPicPopupWindow.isShowing()) {
					mOpPicPopupWindow.dismiss();
					mOpPicPopupWindow = null;
				}
			}
		});

		// 转发图片
		forwardTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOpPicPopupWindow.isShowing()) {
					mOpPicPopupWindow.dismiss();
					mOpPicPopupWindow = null;
				}
				Intent intent = new Intent(ChatSpaceImageDetailActivity.this, RecentContactActivity.class);
				// Forwards the image at mPosition along with picUrl and msgContent, then closes
				// the gallery.
				intent.putExtra("imgPath", pathData.get(mPosition));
				intent.putExtra("command", "img");
				intent.putExtra("latlng", picUrl);
				intent.putExtra("msgContent", msgContent);
				startActivity(intent);
				finish();
			}
		});
		cancelPicTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOpPicPopupWindow.isShowing()) {
					mOpPicPopupWindow.dismiss();
					mOpPicPopupWindow = null;
				}
			}
		});
	}

	/**
	 * Returns true only for an https URL (the scheme is matched in any case) whose remainder after
	 * "://" starts with one of the fixed host-and-path prefixes. Text with no "://" or with an
	 * http scheme returns false.
	 */
	private boolean isQrLoginUrl(String url) {
		String[] prefixes = {
				"test.work.example/login/login/TwoDimensionLoginAct.do?method=appConnection",
				"login.mobile.example/platform/login/TwoDimensionLoginAct.do?method=appConnection",
				"beta.work.example/login/platform/login/TwoDimensionLoginAct.do?method=appConnection",
				"192.168.106.176/platform_jk_login/login/TwoDimensionLoginAct.do?method=appConnection" };
		int idx = url.indexOf("://");
		if (idx < 0) {
			return false;
		}
		String scheme = url.substring(0, idx);
		if (!"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		String rest = url.substring(idx + 3);
		for (String prefix : prefixes) {
			if (rest.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds one PhotoView per page when the pager asks for it and removes it in destroyItem; each
	 * view is its own page key, so isViewFromObject compares by identity.
	 */
	public class PicPagerAdapter extends PagerAdapter {

		private List<String> mData;
		private Context mContext;

		public PicPagerAdapter(Context context, List<String> data) {
			mData = data;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			final PhotoView photoView = new PhotoView(mContext);
			container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			if (mData != null) {
				ImageUtils.displayImage("file://" + mData.get(position), photoView, R.drawable.zxchat_chat_not_load_or_upload);
			}
			// With no popup open, a tap zooms the gallery out and finishes; with one open, the tap
			// only closes the popup.
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					if (null == mOpPicPopupWindow) {
						clickLessenImage(position, photoView);
					} else {
						mOpPicPopupWindow.dismiss();
						mOpPicPopupWindow = null;
					}

				}
			});
			
			photoView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The QR decode runs on the main thread, using the bitmap this page is
					// currently showing.
					Bitmap qBitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
					lClickUrl = recognition(qBitmap);
					if (lClickUrl != null) {
						// Both branches open the popup, and the flag set just before decides
						// whether it includes the QR row. Returning false leaves the long press
						// unconsumed.
						haveErWeiMa = true;
						showPopupWindowForOpPic(v);
					} else {
						showPopupWindowForOpPic(v);
					}
					haveErWeiMa = false;
					return false;
				}
			});
			return photoView;
		}

		/**
		 * 识别二维码
		 */
		public String recognition(Bitmap bitmap) {
			// Feeds the bitmap through a luminance source and a hybrid binarizer into a QR reader
			// with a UTF-8 hint. A not-found, checksum or format failure is caught and yields
			// null.
			Map<DecodeHintType, String> hints = new HashMap<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码

			RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

			QRCodeReader reader = new QRCodeReader();
			Result res = null;
			try {
				res = reader.decode(binaryBitmap, hints);

				Log.e("tag", "res" + res.getText());
				Log.e("tag", "tosting" + res.toString());
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (ChecksumException e) {
				e.printStackTrace();
			} catch (FormatException e) {
				e.printStackTrace();
			}

			if (res != null) {

				return res.getText();
			}

			return null;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Records the page currently shown, which onKeyDown passes to clickLessenImage as a
			// PhotoView.
			mCurrentView = (View) object;
		}

		public View getPrimaryItem() {
			return mCurrentView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private int startBounds_left;
	private int startBounds_top;
	// Hold a reference to the current animator,
	// so that it can be canceled mid-way.
	private Animator mCurrentAnimator;
	/**
	 * startScaleFinal keeps the starting scale for the zoom-out.
	 */
	private float startScale, startScaleFinal;
	private View mCurrentView;
	private int finalBounds_left;
	private int finalBounds_top;
	// Animation duration, in milliseconds.
	private int mShortAnimationDuration = 400;

	/**
	 * Runs the zoom-in in reverse and finishes the activity when the animation ends. It first
	 * closes any open popup and hides the counter and menu.
	 */
	private void clickLessenImage(final int position, PhotoView photoView) {
		if (null !=mOpPicPopupWindow && mOpPicPopupWindow.isShowing()) {
			mOpPicPopupWindow.dismiss();
			mOpPicPopupWindow = null;
		}
		// The background is made transparent so that only the shrinking image stays visible during
		// the zoom-out.
		background_viewpager.setBackgroundResource(R.drawable.zxchat_trans);
		rl_show_page.setVisibility(View.GONE);
		iv_chat_op_pic_menu.setVisibility(View.GONE);
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}
		// Animate the four positioning/sizing properties in parallel,
		// back to their original values.
		photoView.clearZoom();
		AnimatorSet asSet = new AnimatorSet();
		// Only the page the gallery opened on has known thumbnail bounds; for example, after
		// swiping from page 2 to page 3, the gallery fades to alpha 0.1 instead of shrinking.
		if (position == mPosition) {
			// With a single value, each animator runs from the property's current value to that
			// target.
			ObjectAnimator OA_x = ObjectAnimator.ofFloat(viewPager, "x", startBounds_left);
			ObjectAnimator OA_y = ObjectAnimator.ofFloat(viewPager, "y", startBounds_top);
			ObjectAnimator OA_scaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", startScaleFinal);
			ObjectAnimator OA_scaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", startScaleFinal);
			asSet.play(OA_x).with(OA_y).with(OA_scaleX).with(OA_scaleY);
		} else {
			ObjectAnimator alpha_anim = ObjectAnimator.ofFloat(viewPager, "alpha", 0.1f);
			asSet.play(alpha_anim);
		}
		asSet.setDuration(mShortAnimationDuration);
		asSet.setInterpolator(new DecelerateInterpolator());
		asSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				viewPager.clearAnimation();
				mCurrentAnimator = null;
				// The activity finishes only on a normal end, and the zero transition stops a
				// second exit animation from playing after the shrink.
				finish();
				overridePendingTransition(0, 0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				viewPager.clearAnimation();
				mCurrentAnimator = null;
			}
		});
		asSet.start();
		mCurrentAnimator = asSet;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled here, not auto-repeats. It is consumed so that the
		// zoom-out animation runs before the activity finishes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (viewPager.getVisibility() == View.VISIBLE) {
				clickLessenImage(viewPager.getCurrentItem(), (PhotoView) mCurrentView);
				UtilsLog.e("onKeyDown", "--------------");
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Saves one image in the background using the cacheManager that the save click set up, then
	 * shows the saved toast once the call returns.
	 */
	private final class OpPicTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... args) {
			cacheManager.saveImageToGallery(ChatSpaceImageDetailActivity.this, args[0], args[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Toast.makeText(ChatSpaceImageDetailActivity.this, "保存图片成功，请查看相册 ", Toast.LENGTH_LONG).show();
		}
	}

	private ScanResultTask mScanResultTask;

	/**
	 * Completes a QR login request. doInBackground returns "NO_CONNECTION", "CONNECTION_FAIL" or
	 * the response body, and onPostExecute branches on which one it got.
	 */
	public class ScanResultTask extends AsyncTask<Void, Void, String> {
		String mUrl;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		public ScanResultTask(String url) {
			mUrl = url;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			if (!Utils.isNetworkAvailable(ChatSpaceImageDetailActivity.this)) {
				return "NO_CONNECTION";
			}
			try {
				// The user id and token come from the "user_data" preferences and are empty when
				// absent, so the URL becomes the scanned URL followed by
				// "resourceId=<id>&token=<token>".
				SharedPreferences sp = getSharedPreferences("user_data", MODE_PRIVATE);
				String userId = sp.getString("useId", "");
				String token = sp.getString("token", "");
				StringBuilder urlBuilder = new StringBuilder(mUrl);
				urlBuilder.append("resourceId=");
				urlBuilder.append(userId);
				urlBuilder.append("&token=");
				urlBuilder.append(token);
				Log.e("devuser", "userId======ChatSpaceImageDetailActivity=======" + userId);

				// mUrl now holds the full request URL, which code 1 hands to
				// LoginByQRCodeActivity.
				mUrl = urlBuilder.toString();
				result = HttpApi.postRequest(mUrl, null);
				LogManagerControl.ShowLog(TAG, mUrl, "V");
				LogManagerControl.ShowLog(TAG, result, "V");

			} catch (Exception e) {
				e.printStackTrace();
				result = "CONNECTION_FAIL";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("devuser", "result=====" + result);
			if ("NO_CONNECTION".equals(result)) {
				Toast.makeText(ChatSpaceImageDetailActivity.this, R.string.no_net_connection, Constant.TOAST_TIME).show();
			} else if ("CONNECTION_FAIL".equals(result)) {
				Toast.makeText(ChatSpaceImageDetailActivity.this, R.string.connection_fail, Constant.TOAST_TIME).show();
			} else {
				JSONObject jo;
				// code starts at 0, so a body that does not parse as JSON falls through to the
				// expired-code toast.
				int code = 0;
				String message;
				try {
					jo = new JSONObject(result);
					code = jo.getInt("code");
					message = jo.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (code) {
				// Only code 1 continues to the login confirmation screen.
				case 1:
					startActivity(new Intent(ChatSpaceImageDetailActivity.this, LoginByQRCodeActivity.class).putExtra("url", mUrl));
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				default:
					Utils.showToast(ChatSpaceImageDetailActivity.this, "二维码已失效，请重新扫描");
					break;
				}
			}
		}
	}

	private JoinGroupResultTask mJoinGroupResultTask;

	/**
	 * Asks the chat interface to join the group by id in the background, then routes to the group
	 * chat or to the join screen depending on the returned code.
	 */
	public class JoinGroupResultTask extends AsyncTask<Void, Void, ChatJoinGroupInfo> {
		private String mGroupId;
		private String mUserName;
		private ImDbManager imDbManager;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public JoinGroupResultTask(String groupid, String username) {
			this.mGroupId = groupid;
			this.mUserName = username;
		}

		@Override
		protected ChatJoinGroupInfo doInBackground(Void... params) {
			ChatJoinGroupInfo chatJoinGroupInfo = new ChatJoinGroupInfo();
			chatJoinGroupInfo = ChatInterfaceManager.scanQrcordejoinGroup(mGroupId);
			return chatJoinGroupInfo;
		}

		@Override
		protected void onPostExecute(ChatJoinGroupInfo result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(ChatSpaceImageDetailActivity.this, "", Toast.LENGTH_LONG).show();
				return;
			} else {
				// The database manager is created on first use, here on the main thread.
				if (imDbManager == null) {
					imDbManager = new ImDbManager(ChatSpaceImageDetailActivity.this);
				}
				int code = result.getrRet_code();
				String msg = result.getMessage();
				String groupname = result.getChatGroupData().getGroupname();
				String pic = result.getChatGroupData().getPic();
				int num = result.getChatGroupData().getNum();

				// Code 5 opens the group chat directly. Every other code shows the join screen
				// along with the returned group name, picture, member count and message.
				if (code == 5) {
					Intent chatIntent = new Intent(ChatSpaceImageDetailActivity.this, ChatActivity.class);
					chatIntent.putExtra("group_id", mGroupId);
					ImChatGroup chatGroup = imDbManager.getChatGroupByID(mGroupId);
					// The group name is added only when the local copy of the group has a
					// non-empty name.
					if (chatGroup != null && chatGroup.name != null && !"".equals(chatGroup.name)) {
						chatIntent.putExtra("group_name", chatGroup.name);
					}
					startActivity(chatIntent);
					finish();
				} else {
					Intent intent = new Intent(ChatSpaceImageDetailActivity.this, ChatJoinGroupActivity.class);
					intent.putExtra("groupid", mGroupId);
					intent.putExtra("username", mUserName);
					intent.putExtra("code", code);
					intent.putExtra("num", num);
					intent.putExtra("groupname", groupname);
					intent.putExtra("pic", pic);
					intent.putExtra("msg", msg);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	}
}
