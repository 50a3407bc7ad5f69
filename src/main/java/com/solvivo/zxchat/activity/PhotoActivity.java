/*
 * Shows a swipeable full-screen gallery of the image paths passed in the launching intent, lets
 * the user toggle each image in or out of a selection, and returns the kept and removed paths as
 * the activity result. initViews reads the "from" extra to decide whether the selection bars
 * appear. initDatas decodes every image up front and wraps each in an ImageView for MyPageAdapter,
 * while the page-change listener keeps count on the visible page so the toggle acts on it. A long
 * press decodes a QR code from the pressed image and opens a popup offering save, forward and,
 * when a code was found, an action on its text. That action routes by content to a group-join
 * request, a user-detail screen, a login confirmation request or a generic VIEW intent, with
 * network work done in AsyncTasks.
 */
package com.solvivo.zxchat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.entity.ChatJoinGroupInfo;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.utils.RGBLuminanceSource;
import com.solvivo.zxchat.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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

public class PhotoActivity extends BaseActivity implements OnTouchListener,OnClickListener,OnGestureListener {
	private ViewPager pager;// 翻页工具
	private TextView tv_sure;
	private TextView tv_select_number;
	private RelativeLayout rl_back,rl_top,rl_buttom;
	/**
	 * Index of the page last reported by onPageSelected; onClick uses it to index listIsSelect and
	 * local, so it stays 0 until the user swipes.
	 */
	private int count;// 标记
	private MyPageAdapter adapter;// 适配器
	private ImageView iv_select;
	private ArrayList<View> listViews = null;// 数据源
	/**
	 * Holds one bitmap per starting path, in page order; an entry is null when file decoding
	 * failed, which gives an empty page.
	 */
	private List<Bitmap> bmp = new ArrayList<Bitmap>();
	/**
	 * Original path list from the "data" extra; its indices match the pages and listIsSelect, so
	 * toggling looks paths up here rather than in newlocal.
	 */
	private List<String> local= new ArrayList<String>();
	/**
	 * Currently selected paths; starts as a copy of local, and toggling removes or appends paths,
	 * so its order can drift from page order.
	 */
	private List<String> newlocal= new ArrayList<String>();
	private int mPosition;
	protected ChatFileCacheManager cacheManager;
	protected ScanResultTask mScanResultTask;
	private JoinGroupResultTask mJoinGroupResultTask;
	/**
	 * Text of the QR code found by the latest long press, read later by the popup's QR row
	 * listener.
	 */
	private String lClickUrl;
	/**
	 * Set true only around the popup call so that call shows the QR row, then cleared so the flag
	 * never outlives one long press.
	 */
	private boolean haveErWeiMa;
	/**
	 * One flag per page, all true at start, flipped by the toggle button.
	 */
	private List<Boolean> listIsSelect;
	private static final int REFRESHNUM = 11;
	/**
	 * Paths the user deselected, returned under "position"; re-selecting removes the path again,
	 * so it holds no duplicates.
	 */
	private List<String> unSelect;
	/**
	 * Name of the launching screen; equals is called on it, so the intent must carry a "from"
	 * extra.
	 */
	private String from;
	RelativeLayout photo_relativeLayout;
	private static final String TAG = "PhotoActivity";
	private PopupWindow mOpPicPopupWindow;
	private String picUrl;//维度，经度
	private String msgContent;
	/**
	 * Updates the selected-count label on the main thread; REFRESHNUM messages carry the newlocal
	 * size in obj, and other message codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESHNUM:
				tv_select_number.setText(""+msg.obj);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_notifysend_photo);
		initViews();
		initDatas();
		registerListener();
	}
	private void registerListener() {
		pager.setOnTouchListener(this);
		// The activity itself is the gesture listener; onTouch feeds it every pager touch so
		// onSingleTapUp can close the viewer.
		mGestureDetector = new GestureDetector(this);
		pager.setOnPageChangeListener(pageChangeListener);
		tv_sure.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		iv_select.setOnClickListener(this);
		pager.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//长按图片获取二维码
		pager.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Assumes the pressed view is an ImageView holding a BitmapDrawable, as the
				// adapter builds them.
				Bitmap bitmap = ((BitmapDrawable)((ImageView)arg0).getDrawable()).getBitmap();
				lClickUrl = recognition(bitmap);
				if(lClickUrl!=null){
					haveErWeiMa = true;
					showPopupWindowForOpPic(arg0);
				}else{
					showPopupWindowForOpPic(arg0);
				}
				// The popup is already built by now, so clearing the flag only affects the next
				// long press.
				haveErWeiMa = false;
				return false;
			}
		});
	}
	private void initViews() {
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		rl_buttom = (RelativeLayout) findViewById(R.id.rl_buttom);
		from = getIntent().getStringExtra("from");
		mPosition = getIntent().getIntExtra("ID", -1);
		msgContent = getIntent().getStringExtra("msgContent");
		// The picture-selection screen gets the top and bottom bars with back, confirm, toggle and
		// count; the send and detail screens hide them; any other value leaves the layout's own
		// visibility.
		if(from.equals("ChatNotifySendSelectPictureActivity")){
			rl_top.setVisibility(View.VISIBLE);
			rl_buttom.setVisibility(View.VISIBLE);
		}else if(from.equals("ChatNotifySendActivity")){
			rl_top.setVisibility(View.GONE);
			rl_buttom.setVisibility(View.GONE);
		}else if(from.equals("ChatNotifyDetailActivity")){
			rl_top.setVisibility(View.GONE);
			rl_buttom.setVisibility(View.GONE);
		}
		pager = (ViewPager) findViewById(R.id.viewpager);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_select_number = (TextView) findViewById(R.id.tv_select_number);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		iv_select = (ImageView) findViewById(R.id.iv_select);
	}

	private void initDatas(){
		pager.setCurrentItem(mPosition);
		unSelect = new ArrayList<String>();
		listIsSelect = new ArrayList<Boolean>();
		local = getIntent().getStringArrayListExtra("data");
		picUrl = getIntent().getStringExtra("picUrl");
		// Copies local so selection edits to newlocal leave local's page indices intact.
		for(int i = 0;i<local.size();i++){
			newlocal.add(local.get(i));
		}
		// Every image starts selected, so the count begins at the full list size.
		tv_select_number.setText(""+newlocal.size());
		for (int i =0;i<newlocal.size();i++) {
			// For the detail screen, images come synchronously through ImageLoader; otherwise each
			// path is read as a local file and downscaled by revitionImageSize.
			if(from.equals("ChatNotifyDetailActivity")){
				bmp.add(ImageLoader.getInstance().loadImageSync(newlocal.get(i)));
			}else{
				try {
					bmp.add(PhotoActivity.this.revitionImageSize(newlocal.get(i)));
				} catch (IOException e) {
					e.printStackTrace();
					// A null placeholder keeps bmp aligned with local, so page i still shows path
					// i.
					bmp.add(null);
				}
			}
			// Adds one selected flag per image, matching bmp and the pages.
			listIsSelect.add(true);
		}
		for (int i = 0; i < bmp.size(); i++) {
			initListViews(bmp.get(i));
		}
		adapter = new MyPageAdapter(listViews);// 构造适配器
		pager.setAdapter(adapter);// 设置适配器
		// Jumps to the page given by the "ID" extra, defaulting to the first page, once the
		// adapter holds the pages.
		int id = getIntent().getIntExtra("ID", 0);
		pager.setCurrentItem(id);// 设置当前显示的页
	}
	
	/**
	 * 为图片创建ImageView并加入数据源
	 */
	private void initListViews(Bitmap item) {
		if (listViews == null)
			listViews = new ArrayList<View>();// 构造数据源
		ImageView img = new ImageView(this);// 构造ImageView对象
		// Opaque black fills whatever part of the page the image does not cover.
		img.setBackgroundColor(0xff000000);
		img.setImageBitmap(item);
		img.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		listViews.add(img);// 添加view
	}

	/**
	 * 页卡切换监听
	 */
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
		public void onPageSelected(int arg0) {
			// Remembers the visible page and shows its toggle state on the button.
			count = arg0;
			if(listIsSelect.get(arg0)){
				iv_select.setBackgroundResource(R.drawable.zxchat_notify_selected_picture_on);
			}else{
				iv_select.setBackgroundResource(R.drawable.zxchat_notify_selected_picture_off);
			}
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes each touch on the pager to the gesture detector; the detector's return value
		// decides whether the event counts as handled.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_select:
			// Flips the flag for the visible page and keeps newlocal and unSelect in step; with
			// pages a, b, c, deselecting b gives newlocal [a, c], unSelect [b], label 2, and
			// re-selecting gives newlocal [a, c, b], unSelect [], label 3.
			if(!listIsSelect.get(count)){
				listIsSelect.set(count, true);
				iv_select.setBackgroundResource(R.drawable.zxchat_notify_selected_picture_on);
				if(!newlocal.contains(local.get(count))){
					newlocal.add(local.get(count));
				}
				if(unSelect.contains(local.get(count))){
					unSelect.remove(local.get(count));
				}
				// The label change goes through the handler, so it happens on a later pass of the
				// main loop.
				Message msg = Message.obtain();
				msg.what = REFRESHNUM;
				msg.obj = newlocal.size();
				handler.sendMessage(msg);
			}else{
				listIsSelect.set(count, false);
				iv_select.setBackgroundResource(R.drawable.zxchat_notify_selected_picture_off);
				if(newlocal.contains(local.get(count))){
					newlocal.remove(local.get(count));
				}
				if(!unSelect.contains(local.get(count))){
					unSelect.add(local.get(count));
				}
				Message msg = Message.obtain();
				msg.what = REFRESHNUM;
				msg.obj = newlocal.size();
				handler.sendMessage(msg);
			}
			break;
		case R.id.rl_back:
			finish();
			break;
		case R.id.tv_sure:
			Intent intent = new Intent();
			// The casts hold because both lists were built as ArrayList; selected paths return
			// under "data" and deselected ones under "position".
			intent.putStringArrayListExtra("data", (ArrayList<String>) newlocal);
			intent.putStringArrayListExtra("position", (ArrayList<String>) unSelect);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Serves the pre-built ImageViews as pages; every index is taken modulo size, which is cached
	 * from the list at construction or in setListViews.
	 */
	class MyPageAdapter extends PagerAdapter {
		private ArrayList<View> listViews;
		private int size;
		public MyPageAdapter(ArrayList<View> listViews) {// 构造函数
			// 初始化viewpager的时候给的一个页面
			this.listViews = listViews;
			// A null list gives zero pages instead of failing later.
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {// 自己写的一个方法用来设置数据
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {// 返回数量
			return size;
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged,
			// so all pages are rebuilt.
			return POSITION_NONE;
		}
		/**
		 * Removes the same view instantiateItem added for this position.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {// 销毁view对象
			((ViewPager) arg0).removeView(listViews.get(arg1 % size));
		}

		public void finishUpdate(View arg0) {
		}
		/**
		 * Adds the page view and attaches fresh listeners each time a page is created: a tap
		 * closes the viewer and a long press runs QR decoding and opens the popup; any exception
		 * while adding is swallowed and the view is still returned.
		 */
		public Object instantiateItem(View arg0, int arg1) {// 返回view对象
			try {
				((ViewPager) arg0).addView(listViews.get(arg1 % size), 0);
				listViews.get(arg1 % size).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
				//长按图片获取二维码
				listViews.get(arg1 % size).setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View arg0) {
						Bitmap bitmap = ((BitmapDrawable)((ImageView)arg0).getDrawable()).getBitmap();
						lClickUrl = recognition(bitmap);
						if(lClickUrl!=null){
							haveErWeiMa = true;
							showPopupWindowForOpPic(arg0);
						}else{
							showPopupWindowForOpPic(arg0);
						}
						haveErWeiMa = false;
						return false;
					}
				});
			} catch (Exception e) {

			}
			// The view doubles as the page key, which isViewFromObject matches by identity.
			return listViews.get(arg1 % size);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	// 手势事件
	GestureDetector mGestureDetector;
	float startx = 0, starty = 0, stopx = 0, stopy = 0;

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets the detector follow the whole gesture and later report a
		// single tap.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap closes the viewer only when opened from the send or detail screen; the
		// selection screen stays open so taps do not cancel a selection.
		if(!from.equals("ChatNotifySendSelectPictureActivity")){
			if(from.equals("ChatNotifySendActivity")){
				finish();
			}else if(from.equals("ChatNotifyDetailActivity")){
				finish();
			}
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
	
	/**
	 * Decodes a file downscaled by the smallest power of two that brings both sides to at most
	 * 1000 pixels; for 3000x2000, i=1 gives 1500x1000 (too wide) and i=2 gives 750x500, so
	 * inSampleSize is 4.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// First pass reads only the dimensions; if they cannot be read they are -1, which passes
		// the test at i=0.
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		int i = 0;
		Bitmap bitmap = null;
		while (true) {
			if ((options.outWidth >> i <= 1000)
					&& (options.outHeight >> i <= 1000)) {
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				break;
			}
			i += 1;
		}
		return bitmap;
	}
	/**
	 * 二维码的识别
	 */
	public String recognition(Bitmap bitmap) {
		// Builds a luminance source from the bitmap, binarizes it with HybridBinarizer and decodes
		// it as QR only with a UTF-8 hint; any of the three decode exceptions leaves result null,
		// so the method returns null.
		Map<DecodeHintType, String> hints = new HashMap<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		Result result = null;
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		try {
			result = reader.decode(binaryBitmap, hints);
			Log.e("tag", "res"+result.getText());
			Log.e("tag", "tosting"+result.toString());
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return result != null ? result.getText() : null;
	}
	/**
	 * Accepts only an https URI whose encoded query starts with "method=appConnection" and whose
	 * host and path match one of four fixed pairs; three hosts compare case-insensitively and the
	 * last exactly, while paths must match exactly, so a trailing slash fails.
	 */
	private static boolean isQrLoginUrl(Uri uri) {
		String host = uri.getHost();
		String path = uri.getPath();
		String query = uri.getEncodedQuery();
		if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null || path == null || query == null || !query.startsWith("method=appConnection")) {
			return false;
		}
		return ("test.work.portal-a.example".equalsIgnoreCase(host) && "/login/login/TwoDimensionLoginAct.do".equals(path))
				|| ("login.m.portal-b.example".equalsIgnoreCase(host) && "/platform/login/TwoDimensionLoginAct.do".equals(path))
				|| ("beta.work.portal-b.example".equalsIgnoreCase(host) && "/login/platform/login/TwoDimensionLoginAct.do".equals(path))
				|| ("192.168.106.176".equals(host) && "/platform_jk_login/login/TwoDimensionLoginAct.do".equals(path));
	}
	/**
	 * Works as a toggle: if no popup is showing, a new one appears at the bottom center of the
	 * pager, 50 pixels up; if one is showing, it is dismissed. In both cases the listeners go onto
	 * the freshly inflated content.
	 */
	private void showPopupWindowForOpPic(View anchor) {
		// 加载popupWindow的布局文件
		View contentView = LayoutInflater.from(PhotoActivity.this).inflate(R.layout.zxchat_pop_pic_operation, null);
		if (null == mOpPicPopupWindow || !mOpPicPopupWindow.isShowing()) {
			mOpPicPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mOpPicPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.zxchat_im_anzhu_n));
			mOpPicPopupWindow.setTouchable(true);
			// 点击popupWindow外部时可消失
			mOpPicPopupWindow.setOutsideTouchable(true);
			// 直接在底部显示
			mOpPicPopupWindow.showAtLocation((View) findViewById(R.id.viewpager), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
		} else {
			mOpPicPopupWindow.dismiss();
			mOpPicPopupWindow = null;
		}

		TextView savePicTextView = (TextView) contentView
				.findViewById(R.id.tv_pop_pic_op_save);
		savePicTextView.setClickable(true);

		TextView forwardTextView = (TextView) contentView
				.findViewById(R.id.tv_pop_pic_op_forward);
		forwardTextView.setClickable(true);

		LinearLayout ll_pop_pic_op_erweima = (LinearLayout) contentView
				.findViewById(R.id.ll_pop_pic_op_erweima);
		// The QR row is offered only when the long press found a code.
		if(haveErWeiMa){
			ll_pop_pic_op_erweima.setVisibility(View.VISIBLE);
			ll_pop_pic_op_erweima.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Routes the decoded text by the first test that matches: group invite,
					// user-info card, text starting with a username JSON key, login URL, then any
					// other text as a VIEW intent.
					Uri uri = Uri.parse(lClickUrl);
					String host = uri.toString().substring(uri.toString().indexOf(':') + 1);
					Log.e("QrDebug", "uri.toString()=======PhotoActivity========="+uri.toString());
					if(uri.toString().contains("chat.invite.example")){
						Map<String, String> map = new HashMap<String, String>();  
						try {
							URL url;
							// Parsing as a URL throws MalformedURLException for text that is not a
							// URL, which shows the failure toast.
							url = new URL(lClickUrl);
							String query = url.getQuery();
							
							if(StringUtils.isNullOrEmpty(query)){
								Toast.makeText(PhotoActivity.this, "扫描失败", Constant.TOAST_TIME).show();
								return;
							}
							// Decodes the whole query once, then splits on & and =; pairs without
							// exactly one = are skipped, and a repeated key keeps its last value,
							// so "GroupID=12&CreaterIMUsername=x" yields both keys.
							query = URLDecoder.decode(query, "UTF-8");
							String[] params = query.split("&");  
							for (int i = 0; i < params.length; i++) {  
								String[] p = params[i].split("=");
								if (p.length == 2) {
									map.put(p[0], p[1]);  
								}
							}
							
							String groupid = map.get("GroupID");
							String username = map.get("CreaterIMUsername");
							
							// Starts a join request only when none exists or the previous one has
							// finished, so repeated taps do not stack requests.
							if (mJoinGroupResultTask == null || mJoinGroupResultTask.getStatus() == AsyncTask.Status.FINISHED) {
								mJoinGroupResultTask = new JoinGroupResultTask(groupid,username);
								mJoinGroupResultTask.execute();
							}
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							Toast.makeText(PhotoActivity.this, "扫描失败", Constant.TOAST_TIME).show();
						} catch (MalformedURLException e) {
							e.printStackTrace();
							Toast.makeText(PhotoActivity.this, "扫描失败", Constant.TOAST_TIME).show();
						}
					}else if(uri.toString().contains("oa.userInfoQRCode.example")){
						UtilsLog.e("QrDebug", "个人名片");
						// Uses the third piece when the text is split on '=', so the text needs at
						// least two '=' characters.
						String oa = uri.toString().split("=")[2];
						Intent userDetailIntent = new Intent(PhotoActivity.this,ChatUserDetailAgentActivity.class);
						userDetailIntent.putExtra("agentName", "oa:"+oa);
						userDetailIntent.putExtra("form", "oa:"+oa);
						startActivityForResult(userDetailIntent, 0);
					}else if(uri.toString().startsWith("{\"username\"")){
						// Takes the third colon-separated piece and then drops its last character
						// before building the "oa:" name.
						String nameAgent = uri.toString().split(":")[2];
						StringBuilder stringBuilder = new StringBuilder(nameAgent);
						stringBuilder.deleteCharAt(stringBuilder.length() - 1);
						Intent userDetailIntent = new Intent(PhotoActivity.this,ChatUserDetailAgentActivity.class);
						userDetailIntent.putExtra("agentName", "oa:"+stringBuilder.toString());
						userDetailIntent.putExtra("form", "oa:"+stringBuilder.toString());
						startActivityForResult(userDetailIntent, 0);
						// Closes the viewer after handing off to the user-detail screen.
						finish();
					}else
					if(isQrLoginUrl(uri)){
						Log.e("QrDebug", "登录");
						// Same one-at-a-time guard as the join request, applied to the login
						// request.
						if (mScanResultTask == null || mScanResultTask.getStatus() == AsyncTask.Status.FINISHED) {
							mScanResultTask = new ScanResultTask(uri.toString());
							mScanResultTask.execute();
						}
					}else{
						// Any other text goes to whichever app handles a VIEW intent for it; if
						// none does, a failure toast is shown.
						Intent it = new Intent("android.intent.action.VIEW", uri);
						try {
							startActivity(it);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(PhotoActivity.this, "扫描失败", Constant.TOAST_TIME).show();
						}
					}
				}
			});
		}else{
			ll_pop_pic_op_erweima.setVisibility(View.GONE);
		}

		TextView cancelPicTextView = (TextView) contentView
				.findViewById(R.id.tv_pop_pic_op_cancel);
		cancelPicTextView.setClickable(true);
		savePicTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Saving needs a source path for the current page; otherwise only the failure
				// toast appears.
				if (local == null || local.size() <= pager.getCurrentItem()) {
					Toast.makeText(PhotoActivity.this, "保存图片失败，请稍后重试",
							Toast.LENGTH_SHORT).show();
				} else {
					cacheManager = ChatFileCacheManager.getInstance();
					// Builds the target path inside the cache manager's save directory with a name
					// it generates.
					String imgName = cacheManager.createImgFile();
					String savePicPath = cacheManager.getSavePicPath()
							+ File.separator + imgName;
					OpPicTask savePicTask = new OpPicTask();
					savePicTask.execute(local.get(pager.getCurrentItem()), savePicPath);
					
				}
				if (mOpPicPopupWindow.isShowing()) {
					mOpPicPopupWindow.dismiss();
					mOpPicPopupWindow = null;
				}
			}
		});

		forwardTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				if (mOpPicPopupWindow.isShowing()) {
					mOpPicPopupWindow.dismiss();
					mOpPicPopupWindow = null;
				}
				Intent intent = new Intent(PhotoActivity.this,RecentContactActivity.class);
				// Forwards the current page's path along with picUrl as "latlng" and msgContent,
				// then closes the viewer.
				intent.putExtra("imgPath", local.get(pager.getCurrentItem()));
				intent.putExtra("latlng", picUrl);
				intent.putExtra("msgContent", msgContent);
				startActivity(intent);
				finish();
			}
		});

		cancelPicTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				if (mOpPicPopupWindow.isShowing()) {
					mOpPicPopupWindow.dismiss();
					mOpPicPopupWindow = null;
				}
			}
		});
	}
	/**
	 * params[0] is the source path and params[1] the destination; the copy into the gallery runs
	 * off the main thread, and the toast runs on it afterwards.
	 */
	private final class OpPicTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			cacheManager.saveImageToGallery(PhotoActivity.this, params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Toast.makeText(PhotoActivity.this, "保存图片成功，请查看相册 ",
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Appends the stored user id and token to the scanned login URL, posts it, and on response
	 * code 1 opens the QR login confirmation screen with the extended URL.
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
			// Returns the sentinel strings NO_CONNECTION or CONNECTION_FAIL instead of a response
			// so onPostExecute can choose the right toast.
			String result = "";
			if (!Utils.isNetworkAvailable(PhotoActivity.this)) {
				result = "NO_CONNECTION";
			} else {
				try {
					SharedPreferences sp = getSharedPreferences("user_data", MODE_PRIVATE);
					String userId = sp.getString("useId", "");
					String token = sp.getString("token", "");
					// Parameters are appended straight onto the URL text, which isQrLoginUrl has
					// already required to contain a query.
					StringBuilder sb = new StringBuilder(mUrl);
					sb.append("resourceId=").append(userId).append("&");
					sb.append("token=").append(token);
					Log.e("QrDebug", "userId======PhotoActivity======="+userId);
					// Stores the extended URL so onPostExecute passes it to the confirmation
					// screen.
					mUrl = sb.toString();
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
			Log.e("QrDebug", "result====="+result);
			if ("NO_CONNECTION".equals(result)) {
				Toast.makeText(PhotoActivity.this, R.string.no_net_connection,Constant.TOAST_TIME).show();
			} else if ("CONNECTION_FAIL".equals(result)) {
				Toast.makeText(PhotoActivity.this, R.string.connection_fail,Constant.TOAST_TIME).show();
			} else {
				// Stays 0 when the response is not JSON or has no integer "code", which falls to
				// the expired-code toast.
				int code = 0;
				try {
					JSONObject jo = new JSONObject(result);
					code = jo.getInt("code");
					jo.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (code) {
				case 1:
					PhotoActivity.this.startActivity(new Intent(PhotoActivity.this,LoginByQRCodeActivity.class).putExtra("url", mUrl));
					PhotoActivity.this.finish();
					PhotoActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				default:
					Utils.showToast(PhotoActivity.this, "二维码已失效，请重新扫描");
					break;
				}
			}
		}
	}
	/**
	 * Asks ChatInterfaceManager in the background to join the scanned group; code 5 opens that
	 * group's chat directly, and any other code passes the group details and message to the join
	 * screen.
	 */
	public class JoinGroupResultTask extends AsyncTask<Void, Void, ChatJoinGroupInfo> {

		private String mGroupId,mUserName;
		private ImDbManager imDbManager;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public JoinGroupResultTask(String groupid,String username) {
			mGroupId = groupid;
			mUserName = username;
		}

		@Override
		protected ChatJoinGroupInfo doInBackground(Void... params) {
			ChatJoinGroupInfo result  = new ChatJoinGroupInfo();
			result = ChatInterfaceManager.scanQrcordejoinGroup(mGroupId);
			return result;
		}

		@Override
		protected void onPostExecute(ChatJoinGroupInfo result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(PhotoActivity.this, "", Toast.LENGTH_LONG).show();
				return;
			}
			// Creates the database helper once per task, on first use.
			if(imDbManager == null){
				imDbManager = new ImDbManager(PhotoActivity.this);
			}
			int code = result.getrRet_code();
			String msg = result.getMessage();
			String groupname = result.getChatGroupData().getGroupname();
			String pic = result.getChatGroupData().getPic();
			int num = result.getChatGroupData().getNum();
			//返回码为5时直接打开群聊
			if(code == 5){
				Intent chatIntent = new Intent(PhotoActivity.this,ChatActivity.class);
				chatIntent.putExtra("group_id", mGroupId);
				ImChatGroup chatGroup = imDbManager.getChatGroupByID(mGroupId);
				if(chatGroup!=null){
					// Passes a group name only when the local database has a non-empty one for
					// this group.
					if(chatGroup.name!=null&&!"".equals(chatGroup.name)){
						chatIntent.putExtra("group_name", chatGroup.name);
					}
				}
				startActivity(chatIntent);
				finish();
			}else{
				Intent intent = new Intent(PhotoActivity.this, ChatJoinGroupActivity.class);
				intent.putExtra("groupid", mGroupId);
				intent.putExtra("username",mUserName);
				intent.putExtra("code", code);
				intent.putExtra("num", num);
				intent.putExtra("groupname",groupname);
				intent.putExtra("pic", pic);
				intent.putExtra("msg", msg);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);//左飞入
			}
		}
	}
}
