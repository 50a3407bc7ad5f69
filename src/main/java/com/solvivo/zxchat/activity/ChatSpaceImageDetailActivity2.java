/*
 * Shows a set of local chat images in a swipeable full-screen pager that zooms in from a
 * thumbnail's on-screen bounds on open and zooms back to them on close. The opening intent
 * supplies the image paths, the starting page and the start and end geometry, and initData runs
 * the zoom-in animation. A long press decodes a QR code from the shown bitmap and opens a popup
 * for saving, forwarding or acting on that code. The decoded text then leads to a group-join
 * request, a contact card, a login request or a generic VIEW intent. Background work runs in
 * AsyncTasks that report back on the main thread, and the popup, current animator and current page
 * view are fields shared across all these paths.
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
import com.zbar.lib.decode.CaptureActivityHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 查看点击的聊天图片活动
 * 
 */

public class ChatSpaceImageDetailActivity2 extends BaseActivity {
	
	private static final int IMAGEVIEW_SOFT_LAYER_MAX_HEIGHT = 3000;
	private static final int IMAGEVIEW_SOFT_LAYER_MAX_WIDTH = 2000;
	/**
	 * Log tag used when printing the login scan response.
	 */
	private static final String TAG = "ZBar,ChatSpaceImageDetailActivity2";
	private HackyViewPager viewPager;

	/**
	 * Assigned when the save button is tapped, just before OpPicTask starts, which reads it from
	 * its background thread.
	 */
	private ChatFileCacheManager cacheManager;
	private View mCurrentView;

	// 放大/缩小动画时长，单位毫秒
	private int mShortAnimationDuration = 400;

	/**
	 * Thumbnail origin and pager destination on screen, read from the intent with -1 as the
	 * default; the zoom-out animation returns the pager to the start values.
	 */
	private int startBounds_left;
	private int startBounds_top;
	private int finalBounds_left;
	private int finalBounds_top;
	private float startScale;

	/**
	 * Holds whichever zoom animation is running, so a new one can cancel it first; listeners reset
	 * it to null when it ends or is cancelled.
	 */
	private Animator mCurrentAnimator;
	/**
	 * Index of the image that was tapped to open this screen; it is the only page with known
	 * thumbnail bounds.
	 */
	private int mPosition;

	private RelativeLayout rl_show_page;

	private TextView tv_currentpage;
	private TextView tv_totalpage;
	private ArrayList<String> pathData;

	private ImageView iv_chat_op_pic_menu;

	private RelativeLayout background_viewpager;

	// 用于显示图片操作选择菜单布局
	private LinearLayout mOpPicLayout;
	/**
	 * Non-null only while the popup is considered open; every dismiss path also nulls it, and the
	 * photo tap handler relies on this to choose between closing the popup and closing the viewer.
	 */
	private PopupWindow mOpPicPopupWindow; // 显示图片操作选择的弹出收藏窗口
	private String picUrl;

	private String msgContent;

	/**
	 * Copy of startScale kept for the zoom-out animation to return to.
	 */
	private float startScaleFinal;

	private PicPagerAdapter adapter;

	private ScanResultTask mScanResultTask;

	private JoinGroupResultTask mJoinGroupResultTask;

	private CaptureActivityHandler handler;

	/**
	 * Set just before the popup is built and reset right after, so it only decides whether the QR
	 * row is visible for that one popup.
	 */
	private boolean haveErWeiMa;
	/**
	 * Text decoded from the long-pressed image, or null; the QR row's click handler reads it when
	 * the row is tapped.
	 */
	private String lClickUrl;

	private String userKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_activity_splace_detail);

		Intent intent = getIntent();
		// All geometry extras default to -1 when missing, which the animations would then use as
		// real coordinates or scale.
		mPosition = intent.getIntExtra("position", -1);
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
		if (!Utils.isNetworkAvailable(this)) {
			Utils.toast(this, "当前网络不可用，请检查网络设置", 0);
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

	/**
	 * Builds the pager, then plays the zoom-in: the pager moves from the thumbnail's top-left to
	 * its final position while scaling from startScale to 1 over 400 ms.
	 */
	private void initData() {
		adapter = new PicPagerAdapter(this, pathData);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(mPosition);
		tv_currentpage.setText(String.valueOf(mPosition + 1));
		tv_totalpage.setText("/" + pathData.size());

		// 取消正在进行的动画
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}

		// A 1 ms animation moves the pivot to the pager's top-left corner and restores full
		// opacity, so scaling grows from the same corner that the x/y animation moves; for
		// startScale 0.25 the pager starts at a quarter size over the thumbnail and expands to
		// full size.
		AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(1);
		animSet.play(ObjectAnimator.ofFloat(viewPager, "pivotX", 0f)).with(ObjectAnimator.ofFloat(viewPager, "pivotY", 0f)).with(ObjectAnimator.ofFloat(viewPager, "alpha", 1f));
		animSet.start();

		AnimatorSet set = new AnimatorSet();
		// 动画效果包括四个部分，从小到大：X,Y位置变化，X,Y缩放
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewPager, "x", new float[] { startBounds_left, finalBounds_left });
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewPager, "y", new float[] { startBounds_top, finalBounds_top });
		ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", new float[] { startScale, 1.0f });
		ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", new float[] { startScale, 1.0f });

		set.play(animatorX).with(animatorY).with(animatorScaleX).with(animatorScaleY);
		set.setDuration(mShortAnimationDuration);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mCurrentAnimator = null;
				// Restores the page counter once the zoom-in finishes, in case it changed while
				// animating.
				tv_currentpage.setText(String.valueOf(mPosition + 1));
				tv_totalpage.setText("/" + pathData.size());
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mCurrentAnimator = null;
			}
		});
		set.start();
		// The black background is set when the zoom-in starts; clickLessenImage switches it back
		// to a transparent drawable.
		background_viewpager.setBackgroundResource(R.color.zxchat_black1);
		mCurrentAnimator = set;
		startScaleFinal = startScale;
		// The menu icon opens the chat file list for userKey and tags the request with this
		// screen's name; the save/forward popup comes from a long press instead.
		iv_chat_op_pic_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ChatFileActivity.class);
				intent.putExtra("user_key", userKey);
				intent.putExtra("isFrom", "ChatSpaceImageDetailActivity2");
				startActivity(intent);
			}
		});

	}

	private void initListener() {
		viewPager.setOnPageChangeListener(listener);

	}

	// 为图片布心显示和操作选择菜单设置事件监听
	private void showPopupWindowForOpPic(View parent) {
		View layout = LayoutInflater.from(this).inflate(R.layout.zxchat_pop_pic_operation, null);
		if (mOpPicPopupWindow == null || !mOpPicPopupWindow.isShowing()) {
			WindowManager wm = getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			wm.getDefaultDisplay().getHeight();
			mOpPicPopupWindow = new PopupWindow(layout, (int) (0.95 * width), ViewGroup.LayoutParams.WRAP_CONTENT);
			mOpPicPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.zxchat_im_anzhu_n));
			mOpPicPopupWindow.setTouchable(true);
			mOpPicPopupWindow.setOutsideTouchable(true);
			mOpPicPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
			mOpPicPopupWindow.showAtLocation((View) findViewById(R.id.background_viewpager), Gravity.BOTTOM, 0, 0);
		} else {
			mOpPicPopupWindow.dismiss();
			mOpPicPopupWindow = null;
		}
		TextView savePicTextView = (TextView) layout.findViewById(R.id.tv_pop_pic_op_save);
		savePicTextView.setClickable(true);
		TextView forwardTextView = (TextView) layout.findViewById(R.id.tv_pop_pic_op_forward);
		forwardTextView.setClickable(true);

		LinearLayout ll_pop_pic_op_erweima = (LinearLayout) layout.findViewById(R.id.ll_pop_pic_op_erweima);
		// The QR row is shown only when a code was decoded on this long press.
		if (haveErWeiMa) {
			ll_pop_pic_op_erweima.setVisibility(View.VISIBLE);
			ll_pop_pic_op_erweima.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Sorts the decoded text by its content: a group invite link, a contact-card
					// link, JSON-like text starting with a username key, a recognised login link,
					// and otherwise a generic VIEW intent.
					Uri uri = Uri.parse(lClickUrl);
					String ResultContains = uri.toString().substring(uri.toString().indexOf(':') + 1);
					Log.e("QrScan", "uri.toString()=======ChatSpaceImageDetailActivity2=========" + uri.toString());
					if (uri.toString().contains("chat.invite.example")) {
						Map<String, String> map = new HashMap<String, String>();

						try {
							URL url = new URL(lClickUrl);
							String query = url.getQuery();
							if (StringUtils.isNullOrEmpty(query)) {
								Toast.makeText(ChatSpaceImageDetailActivity2.this, "扫描失败", Constant.TOAST_TIME).show();

							} else {
								// The query is URL-decoded before splitting, so encoded '&' or '='
								// inside values become separators. For example
								// GroupID=12&CreaterIMUsername=a gives the two map entries, a pair
								// with more than one '=' is skipped, and a repeated key keeps its
								// last value.
								query = URLDecoder.decode(query, "UTF-8");
								String[] params = query.split("&");
								for (int i = 0; i < params.length; i++) {
									String[] pair = params[i].split("=");
									if (pair.length == 2) {
										map.put(pair[0], pair[1]);
									}
								}

								// Either value is null when the key is missing, and the task is
								// started with it anyway.
								String GroupID = map.get("GroupID");
								String CreaterIMUsername = map.get("CreaterIMUsername");

								// A join request starts a task unless an earlier one is still
								// running.
								if (mJoinGroupResultTask == null || mJoinGroupResultTask.getStatus() == AsyncTask.Status.FINISHED) {
									mJoinGroupResultTask = new JoinGroupResultTask(GroupID, CreaterIMUsername);
									mJoinGroupResultTask.execute();
								}
								
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							Toast.makeText(ChatSpaceImageDetailActivity2.this, "扫描失败", Constant.TOAST_TIME).show();
						} catch (MalformedURLException e) {
							e.printStackTrace();
							Toast.makeText(ChatSpaceImageDetailActivity2.this, "扫描失败", Constant.TOAST_TIME).show();
						}

					}
					else if (uri.toString().contains("oacard.userinfo.example")) {
						UtilsLog.e("QrScan", "个人名片");
						// Takes the third piece when the text is split on '=', so the text needs
						// at least two '=' characters; with fewer, the array index throws.
						String split = uri.toString().split("=")[2];
						Intent agentIntent = new Intent(ChatSpaceImageDetailActivity2.this, ChatUserDetailAgentActivity.class);
						agentIntent.putExtra("agentName", "oa:" + split);
						agentIntent.putExtra("form", "oa:" + split);
						startActivityForResult(agentIntent, 0);
					} else if (uri.toString().startsWith("{\"username\"")) {
						// Takes the third ':'-separated piece and drops its last character, the
						// closing brace. For {"username":"x":"y"} that piece is "y"} and the
						// result is "y" with its quotes.
						String split = uri.toString().split(":")[2];
						StringBuilder sb = new StringBuilder(split);
						sb.deleteCharAt(sb.length() - 1);
						Intent agentIntent = new Intent(ChatSpaceImageDetailActivity2.this, ChatUserDetailAgentActivity.class);
						agentIntent.putExtra("agentName", "oa:" + sb.toString());
						agentIntent.putExtra("form", "oa:" + sb.toString());
						startActivityForResult(agentIntent, 0);
						// Unlike the card-link branch, this one also closes the viewer after
						// opening the contact screen.
						finish();
					} else {
						
						// 登录二维码判断
						if (isLoginQrCodeUri(uri)) {
								Log.e("QrScan", "登录");
								// A login scan starts a request unless an earlier one is still
								// running.
								if (mScanResultTask == null || mScanResultTask.getStatus() == AsyncTask.Status.FINISHED) {
									mScanResultTask = new ScanResultTask(uri.toString());
									mScanResultTask.execute();
								}
						} else {

						// Any text not matched above is handed to whatever app can view it; a
						// failure toast is shown if none can.
						Intent intent = new Intent("android.intent.action.VIEW", uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(ChatSpaceImageDetailActivity2.this, "扫描失败", Constant.TOAST_TIME).show();
						}

						}

					}
				}

			});
		} else {
			ll_pop_pic_op_erweima.setVisibility(View.GONE);
		}
		TextView cancelPicTextView = (TextView) layout.findViewById(R.id.tv_pop_pic_op_cancel);
		cancelPicTextView.setClickable(true);

		// Saves the page currently on screen, not the one the viewer opened on, to a newly named
		// file in the cache manager's picture folder.
		savePicTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Saving only proceeds when pathData exists and the shown page is a valid index.
				// Otherwise a failure toast is shown.
				if ((null != pathData) && (pathData.size() > viewPager.getCurrentItem())) {
					cacheManager = ChatFileCacheManager.getInstance();
					String imgName = cacheManager.createImgFile();
					String savePath = cacheManager.getSavePicPath() + File.separator + imgName;
					OpPicTask savePicTask = new OpPicTask();
					savePicTask.execute(pathData.get(viewPager.getCurrentItem()), savePath);
				} else {
					Toast.makeText(ChatSpaceImageDetailActivity2.this, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				// The buttons assume the popup field is still set, which holds while this popup is
				// the one showing.
				if (mOpPicPopupWindow.isShowing()) {
					mOpPicPopupWindow.dismiss();
					mOpPicPopupWindow = null;
				}
			}
		});

		forwardTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mOpPicPopupWindow.isShowing()) {
					mOpPicPopupWindow.dismiss();
					mOpPicPopupWindow = null;
				}
				// 　图片转发
				Intent intent = new Intent(ChatSpaceImageDetailActivity2.this, RecentContactActivity.class);
				// Forwards the image at mPosition, the page the viewer was opened on, and sends
				// picUrl under the key latlng along with the message content.
				intent.putExtra("imgPath", pathData.get(mPosition));
				intent.putExtra("latlng", picUrl);
				intent.putExtra("msgContent", msgContent);
				startActivity(intent);
				finish();
			}
		});
		cancelPicTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mOpPicPopupWindow.isShowing()) {
					mOpPicPopupWindow.dismiss();
					mOpPicPopupWindow = null;
				}
			}
		});

	}

	/**
	 * Host-plus-path pairs accepted as login endpoints; the host and path of a scanned link are
	 * joined and compared against each entry exactly.
	 */
	private static final String[] LOGIN_QR_CODE_ENDPOINTS = {
			"test.portal.example/login/login/TwoDimensionLoginAct.do",
			"login.mobile.example/platform/login/TwoDimensionLoginAct.do",
			"beta.portal.example/login/platform/login/TwoDimensionLoginAct.do",
			"192.168.106.176/platform_jk_login/login/TwoDimensionLoginAct.do" };

	// 登录二维码：主机与路径须与登录服务一致
	private static boolean isLoginQrCodeUri(Uri uri) {
		String scheme = uri.getScheme();
		String host = uri.getHost();
		String path = uri.getEncodedPath();
		String query = uri.getEncodedQuery();
		// Only https links with a host, a path, a query that begins with
		// method=appConnection, no explicit port and no user-info can count as login codes.
		// Anything else returns false and is later opened through a generic VIEW intent.
		if (!"https".equalsIgnoreCase(scheme) || host == null || path == null
				|| query == null || uri.getPort() != -1 || uri.getUserInfo() != null
				|| !query.startsWith("method=appConnection")) {
			return false;
		}
		String target = host.toLowerCase(Locale.US) + path;
		for (String endpoint : LOGIN_QR_CODE_ENDPOINTS) {
			if (endpoint.equals(target)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes the viewer with an animation: the originally tapped page shrinks back to its
	 * thumbnail bounds, while any other page fades to 10% opacity because only the starting page's
	 * thumbnail position is known. The activity finishes with no transition only when the
	 * animation ends rather than being cancelled.
	 */
	private void clickLessenImage(final int position, final PhotoView photoView) {
		// 有弹出窗口时dismiss
		if ((null != mOpPicPopupWindow) && (mOpPicPopupWindow.isShowing())) {
			mOpPicPopupWindow.dismiss();
			mOpPicPopupWindow = null;
		}
		// Hiding the backdrop, page counter and menu icon first lets the thumbnail list show
		// through while the pager shrinks.
		background_viewpager.setBackgroundResource(R.drawable.zxchat_trans);
		rl_show_page.setVisibility(View.GONE);
		iv_chat_op_pic_menu.setVisibility(View.GONE);

		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}

		// Animate the four positioning/sizing properties in parallel,
		// back to their original values.
		photoView.clearZoom();
		AnimatorSet as = new AnimatorSet();
		if (position == mPosition) {
			// Single-value animators start from the pager's current property values and end at the
			// targets.
			ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewPager, "x", new float[] { startBounds_left });
			ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewPager, "y", new float[] { startBounds_top });

			ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", new float[] { startScaleFinal });
			ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", new float[] { startScaleFinal });

			as.play(animatorX).with(animatorY).with(animatorScaleX).with(animatorScaleY);
		} else {
			// 非点中的图片，做渐隐动画
			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(viewPager, "alpha", new float[] { 0.1f });
			as.play(alphaAnimator);
		}
		as.setDuration(mShortAnimationDuration);
		as.setInterpolator(new DecelerateInterpolator());
		as.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				viewPager.clearAnimation();
				mCurrentAnimator = null;
				// Finishing here rather than on cancel means a cancelled close leaves the viewer
				// open.
				finish();
				overridePendingTransition(0, 0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				viewPager.clearAnimation();
				mCurrentAnimator = null;
			}
		});
		as.start();

		mCurrentAnimator = as;
	}

	/**
	 * Keeps the page counter in sync with swipes, showing a 1-based index over the total.
	 */
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			tv_currentpage.setText(String.valueOf(position + 1));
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
	 * Creates a PhotoView per page that loads the local file at that index, closes the viewer on a
	 * tap and scans for a QR code on a long press.
	 */
	public class PicPagerAdapter extends PagerAdapter {

		private List<String> mData;
		private Context mContext;

		public PicPagerAdapter(Context context, List<String> datalist) {
			mData = datalist;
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
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if (null != mData) {
				// Paths are stored as plain file paths, so the file scheme is added for the image
				// loader; the placeholder shows until it loads or if it fails.
				ImageUtils.displayImage("file://" + mData.get(position), photoView,
						R.drawable.zxchat_chat_not_load_or_upload);
			}
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					// A tap with the popup open only closes the popup; the next tap closes the
					// viewer.
					if (mOpPicPopupWindow == null) {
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
					ImageView imageView = (ImageView) v;
					// Assumes the loaded drawable is a BitmapDrawable; the cast fails if the
					// placeholder or image loader supplies another drawable type.
					BitmapDrawable bmp = (BitmapDrawable) imageView.getDrawable();
					Bitmap bitmap = bmp.getBitmap();
					lClickUrl = recognition(bitmap);
					if (lClickUrl != null) {
						haveErWeiMa = true;
						showPopupWindowForOpPic(v);
					}else{
						showPopupWindowForOpPic(v);
					}
					// Resetting here is safe for the popup just shown, because it read the flag
					// while it was being built; the QR row handler uses lClickUrl instead.
					haveErWeiMa = false;
					// Returning false leaves the long press unconsumed, so the view's other
					// handlers still receive it.
					return false;
				}
			});

			return photoView;
		}

		// 二维码
		public String recognition(Bitmap scanBitmap) {
			Map<DecodeHintType, String> hints = new HashMap<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
			RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
			QRCodeReader reader = new QRCodeReader();
			com.google.zxing.Result result = null;
			try {
				result = reader.decode(binaryBitmap, hints);
				String resultString = result.getText();
				Log.e("tag", "res" + resultString);
				Log.e("tag", "tosting" + result.toString());
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (ChecksumException e) {
				e.printStackTrace();
			} catch (FormatException e) {
				e.printStackTrace();
			}
			if (result != null) {
				return result.getText();
			} else {
				return null;
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The pager calls this with the page on screen, so mCurrentView always tracks the
			// visible PhotoView for the back key to animate.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first back press is handled here; repeats from a held key go to the
			// framework.
			if (event.getRepeatCount() == 0) {
				if(viewPager.getVisibility()==View.VISIBLE){
					// A visible pager is closed through the same shrink or fade animation as a
					// tap, using the page on screen.
					clickLessenImage(viewPager.getCurrentItem(), (PhotoView) mCurrentView);
					UtilsLog.e("onKeyDown", "--------------");
				}else{
					finish();
				}
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event); // 按键事件交给framework层处理
			break;
		}
		return ret;
	}

	private final class OpPicTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... parame) {
			cacheManager.saveImageToGallery(ChatSpaceImageDetailActivity2.this, parame[0], parame[1]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The success toast appears whenever the background call returns, since the task
			// carries no result.
			Toast.makeText(ChatSpaceImageDetailActivity2.this, "保存图片成功，请查看相册 ", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Sends the scanned login link together with the stored user id and token, then opens the
	 * login confirmation screen when the server replies with code 1.
	 */
	public class ScanResultTask extends AsyncTask<Void, Void, String> {
		private String mUrl;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public ScanResultTask(String url) {
			mUrl = url;

		}

		@Override
		protected String doInBackground(Void... params) {
			// Returns one of two fixed markers for no network or a thrown error, otherwise the raw
			// server response, which onPostExecute tells apart.
			String result = "";
			if (!Utils.isNetworkAvailable(ChatSpaceImageDetailActivity2.this)) {
				result = "NO_CONNECTION";
			} else {
				try {
					SharedPreferences sPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
					String userId = sPreferences.getString("useId", "");
					String token = sPreferences.getString("token", "");

					// resourceId and token are appended straight onto the scanned link with no
					// separator added, so any separator must already end the scanned text.
					StringBuilder string = new StringBuilder(mUrl);
					string.append("resourceId=");
					string.append(userId);
					string.append("&token=");
					string.append(token);
					
					Log.e("QrScan", "userId======ChatSpaceImageDetailActivity2=======" + userId);
					// mUrl now carries the credentials and is what the confirmation screen
					// receives on success.
					mUrl = string.toString();
					result = HttpApi.postRequest(mUrl, null);
					LogManagerControl.ShowLog(TAG, result, "V");
				} catch (Exception e) {
					e.printStackTrace();
					result = "CONNECTION_FAIL";
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject jo = null;
			// code stays 0 when the response is not JSON or lacks a code, which falls to the
			// expired-code toast.
			int code = 0;
			Log.e("QrScan", "result=====" + result);
			if ("NO_CONNECTION".equals(result)) {
				Toast.makeText(ChatSpaceImageDetailActivity2.this, R.string.no_net_connection, Constant.TOAST_TIME).show();
			} else if ("CONNECTION_FAIL".equals(result)) {
				Toast.makeText(ChatSpaceImageDetailActivity2.this, R.string.connection_fail, Constant.TOAST_TIME).show();
			} else {
				try {
					jo = new JSONObject(result);
					code = jo.getInt("code");
					jo.getString("message");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				switch (code) {
	                case 1:
						startActivity(new Intent(ChatSpaceImageDetailActivity2.this,LoginByQRCodeActivity.class).putExtra("url", mUrl));
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		                break;
				default:
					Utils.showToast(ChatSpaceImageDetailActivity2.this, "二维码已失效，请重新扫描");
					break;
				}
			}
		}

	}

	/**
	 * Asks the chat service to join the group from an invite code, then opens the chat directly
	 * when it reports code 5 or the join screen with the group details otherwise.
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
			mGroupId = groupid;
			mUserName = username;
		}

		@Override
		protected ChatJoinGroupInfo doInBackground(Void... params) {
			ChatJoinGroupInfo joinGroupInfo = new ChatJoinGroupInfo();
			// The empty object built above is replaced by the service result, which may be null.
			joinGroupInfo = ChatInterfaceManager.scanQrcordejoinGroup(mGroupId);
			return joinGroupInfo;
		}

		@Override
		protected void onPostExecute(ChatJoinGroupInfo joinGroupInfo) {
			super.onPostExecute(joinGroupInfo);
			if (joinGroupInfo == null) {
				Toast.makeText(ChatSpaceImageDetailActivity2.this, "", Toast.LENGTH_LONG).show();

			} else {
				if (imDbManager == null) {
					imDbManager = new ImDbManager(ChatSpaceImageDetailActivity2.this);
				}
				int code = joinGroupInfo.getrRet_code();
				String msg = joinGroupInfo.getMessage();

				// Group details are read before the code is checked, so the result must carry
				// group data in every case.
				String groupname = joinGroupInfo.getChatGroupData().getGroupname();
				String pic = joinGroupInfo.getChatGroupData().getPic();
				int num = joinGroupInfo.getChatGroupData().getNum();
				if (code == 5) {
					Intent chatIntent = new Intent(ChatSpaceImageDetailActivity2.this,
							ChatActivity.class);
					chatIntent.putExtra("group_id", mGroupId);
					// The group name is taken from the local database and only passed on when it
					// is non-empty.
					ImChatGroup chatGroup = imDbManager.getChatGroupByID(mGroupId);
					if (chatGroup != null && chatGroup.name != null
							&& !"".equals(chatGroup.name)) {
						chatIntent.putExtra("group_name", chatGroup.name);
					}
					startActivity(chatIntent);
					finish();

				} else {
					Intent intent = new Intent(ChatSpaceImageDetailActivity2.this,
							ChatJoinGroupActivity.class);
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
