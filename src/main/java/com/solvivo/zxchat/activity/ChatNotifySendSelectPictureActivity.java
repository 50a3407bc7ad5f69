/*
 * Lets the user pick up to nine images, minus the caller's "selectedcount" extra, from the
 * device's external image store and returns their file paths as "imagePaths". getPhotoAlbum loads
 * JPEG and PNG entries into arr, which ImageAdapter shows as a grid of square thumbnails. A tap on
 * a cell checks that the file is readable, then inite updates both the entry's check state and the
 * paths list. The preview button opens PhotoActivity with the current paths; its result comes back
 * through onActivityResult and the handler, which uncheck the dropped entries. The confirm button
 * returns the paths only if every file still exists.
 */
package com.solvivo.zxchat.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.entity.ChooseImage;
import com.solvivo.zxchat.entity.Picture;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.FileType;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.SolvivoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatNotifySendSelectPictureActivity extends BaseActivity {
	/**
	 * Projection for the MediaStore query, read by index in getPhotoAlbum: 0 is the file path and
	 * 1 the row id; 2 (size) is read and then discarded.
	 */
	private static final String[] STORE_IMAGES = {"_data", "_id", "_size"};	
	ArrayList<ChooseImage> arr;
	/**
	 * Current selection of file paths in the order picked; it is sent to the preview as "data" and
	 * to the caller as "imagePaths".
	 */
	ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Scratch list, refilled on each confirm with the selected paths whose files no longer exist.
	 */
	ArrayList<String> paths_del = new ArrayList<String>();
	ArrayList<String> ids = 	new ArrayList<String>();
	/**
	 * Holds the last bitmap decoded by getBitmap, shared across all instances.
	 */
	static Bitmap bmp = null;
	BitmapFactory.Options options = new BitmapFactory.Options();
	private GridView gv_image;
	private TextView tv_preview,tv_sure,tv_header_left;
	private TextView tv_select_number;
	/**
	 * Paths the preview screen reported as unselected, under the "position" extra.
	 */
	private List<String> unSelect;
	/**
	 * Album indices matched to unSelect, passed through the handler and cleared after use.
	 */
	private List<Integer> imageLocation;
	private static final int REVIEW = 0;
	/**
	 * Total cap, which includes the images the caller already has (selectedcount).
	 */
	private int PICTURE_NUM = 9;
	/**
	 * Number of images the caller already holds, read from the "selectedcount" extra with a
	 * default of 0; it shrinks the quota checked in inite.
	 */
	private int selectedcount;
	public DisplayMetrics metrics;
	private ImageAdapter mImageAdapter;
	private ArrayList<Picture> bmps = new ArrayList<Picture>();
	/**
	 * Overwritten by every getView call with that row's state, and read only within the same call.
	 */
	private boolean isCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_notifysend_selectpicture);
		setTitle("相机胶卷");
		setLeft("");
		initView();
		initData();
		
	}

	/**
	 * Must run after initView, because it uses gv_image and the paths list built there.
	 */
	private void initData() {
		selectedcount = getIntent().getIntExtra("selectedcount", 0);
		arr = getPhotoAlbum();
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mImageAdapter = new ImageAdapter(this, setWidth_px());
		// Calls setNegationCheck on each album entry whose path is already selected, the same call
		// inite uses to check and uncheck entries.
		for (int j = 0; j < paths.size(); j++) {
			for (int i = 0; i < arr.size(); i++) {
				if (arr.get(i).getPath().equals(paths.get(j))) {
					arr.get(i).setNegationCheck();
				}
			}
		}
		// The adapter shares arr itself, so inite's changes to arr entries show on the next
		// redraw.
		mImageAdapter.setList(arr);
		gv_image.setAdapter(mImageAdapter);
		// The album is sorted by DATE_ADDED ascending, so scrolling to the end brings the most
		// recently added images into view.
		gv_image.setSelection(arr.size());
	}
	
	private void initView() {
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		Drawable drawable= this.getResources().getDrawable(R.drawable.zxchat_back_small);
        // Shifts the back icon 20 px right inside the fixed 110 px wide header view.
        drawable.setBounds(20, 0, drawable.getMinimumWidth()+20, drawable.getMinimumHeight());   
        tv_header_left.setWidth(110);
        tv_header_left.setCompoundDrawables(drawable, null, null, null);
		
		for (int i = 0; i < bmps.size()-1; i++) {
			paths.add(bmps.get(i).getPicurl_loacl_big());
		}
		unSelect = new ArrayList<String>();
		imageLocation = new ArrayList<Integer>();
		tv_preview = (TextView) findViewById(R.id.tv_preview);
		tv_select_number = (TextView) findViewById(R.id.tv_select_number);
		gv_image = (GridView) findViewById(R.id.gridview_check);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_select_number.setText(paths.size()+"");
		
		// Drops selected paths whose file is gone and refreshes the count after each removal.
		for (String str : paths) {
			File file = new File(str);
			if (!file.exists()) {
				paths.remove(str);
				tv_select_number.setText(paths.size()+"");
			}
		}
		
		tv_preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preview opens only with at least one selection; its answer returns to
				// onActivityResult under request code REVIEW.
				if (paths != null && paths.size()>0) {
				Intent intent = new Intent(
						ChatNotifySendSelectPictureActivity.this,
						PhotoActivity.class);
				intent.putStringArrayListExtra("data", paths);
				intent.putExtra("from","ChatNotifySendSelectPictureActivity");
				startActivityForResult(intent, REVIEW);
				} 
			}
		});
		
		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The intent holds paths as it is now; whether the result is delivered depends on
				// the existence check below.
				intent.putStringArrayListExtra("imagePaths", paths);
				paths_del.clear();
				for (String str : paths) {
					File file = new File(str);
					if (!file.exists()) {
						paths_del.add(str);
					}
				}
				// The result is delivered only when every selected file still exists; otherwise a
				// dialog offers to drop the missing ones.
				if (paths_del.size() == 0) {
					UtilsLog.e("info", "paths===" + paths.toString());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					SolvivoDialog dialog = new SolvivoDialog.Builder(ChatNotifySendSelectPictureActivity.this)
					.setTitle("提示").setMessage("您选取的部分图片已经不存在！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// On confirm, the missing paths are removed and the album is reloaded
							// from MediaStore so deleted images vanish. Entries still selected are
							// marked again, and a fresh adapter takes the new list.
							for (String str : paths_del) {
								paths.remove(str);
							}
							arr = getPhotoAlbum();
							for (int i = 0; i < arr.size(); i++) {
								if (paths.contains(arr.get(i).getPath())) {
									arr.get(i).setNegationCheck();
								}
							}
							mImageAdapter = new ImageAdapter(mContext, setWidth_px());
							gv_image.setAdapter(mImageAdapter);
							mImageAdapter.setList(arr);
							
							tv_sure.setText("确定(" + paths.size() + ")");
							tv_select_number.setText(paths.size() + "");
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// Cancel leaves the selection, missing paths included, unchanged and keeps
						// the screen open.
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					dialog.show();
				}
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/** 监听返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == event.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 初始化选取图片 */
	private void inite(ChooseImage mChooseImage, int position) {
		// An unchecked entry is added only while under the quota. With selectedcount 3 the quota
		// is 6: the test paths.size() > 5 blocks once 6 are selected. With no prior images,
		// paths.size() > 8 stops at 9.
		if (!mChooseImage.getisCheck()) {
			if(selectedcount!=0){
				if(paths.size() > PICTURE_NUM - selectedcount-1){
					Utils.toast(mContext, "最多选取"+(PICTURE_NUM - selectedcount)+"张图片");
				}else{
					arr.get(position).setNegationCheck();
					paths.add(mChooseImage.getPath());
					tv_select_number.setText(paths.size() + "");
				}
			}else{
				if (paths.size() > PICTURE_NUM - 1) {
					Utils.toast(mContext, "最多选取"+ PICTURE_NUM + "张图片");
				} else {
					arr.get(position).setNegationCheck();
					paths.add(mChooseImage.getPath());
					tv_select_number.setText(paths.size() + "");
				}
			}
		}else{
			// An entry that is already checked is always unchecked and its path removed, with no
			// quota check.
			arr.get(position).setNegationCheck();
			paths.remove(mChooseImage.getPath());
			tv_select_number.setText(paths.size()+"");
		}
	}

	/**
	 * Cell size in px: screen width in dp, minus 25 dp, divided by 4 with integer division, then
	 * back to px. For 1080 px at density 3: 360 dp - 25 = 335, /4 = 83, which gives 249 px.
	 */
	public int setWidth_px() {
		return dip2px((px2dip(metrics.widthPixels) - 25) / 4);
	}

	/**  获取手机所有图片 */
	private ArrayList<ChooseImage> getPhotoAlbum() {
		// Queries every external image, oldest first; the cursor is closed only after the whole
		// loop.
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES,
				null, null, "DATE_ADDED asc");
		
		ArrayList<ChooseImage> arr = new ArrayList<ChooseImage>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			String id = cursor.getString(1);
			cursor.getString(2);
			// The extension test is case-sensitive and accepts only .jpeg, .JPEG, .jpg, .JPG, .png
			// and .PNG, so a file named photo.Jpg is skipped.
			if(!path.endsWith(".JPEG") && !path.endsWith(".jpeg") && !path.endsWith(".jpg")&& !path.endsWith(".JPG") && !path.endsWith(".png") && !path.endsWith(".PNG"))
				continue;			
			
			arr.add(new ChooseImage(Integer.valueOf(id), path));
		}
		cursor.close();
		return arr;
	}
    
	
	/**
	 * Grid adapter with square cells itemWidth_px wide; it stays empty until setList supplies the
	 * list.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ChooseImage> allList;
		private int itemWidth_px;

		public ImageAdapter(Context context, int itemWidth_px) {
			this.context = context;
			allList = new ArrayList<ChooseImage>();
			this.itemWidth_px = itemWidth_px;
		}

		public void setList(ArrayList<ChooseImage> allList) {
			this.allList = allList;
			notifyDataSetChanged();
		}

		/**
		 * Calls setNegationCheck on the entry at position and redraws; the handler uses this for
		 * entries dropped in the preview.
		 */
		public void updateList(int position) {
			allList.get(position).setNegationCheck();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return allList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return allList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		class ViewHolder {
			ImageView ivMain; // 显示图片
			ImageView ivSelect; // 图片是否选中图标
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup arg2) {
			
			ViewHolder mHolder;
			
			// Only new cells are inflated and sized square; recycled cells reuse the holder stored
			// in their tag.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.zxchat_selectpicture_item, null);
				mHolder.ivMain = (ImageView) convertView
						.findViewById(R.id.imageview_ivMain);
				mHolder.ivMain.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth_px,itemWidth_px));
				mHolder.ivSelect = (ImageView) convertView.findViewById(R.id.imageview_ivSelect);
				
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			final ChooseImage mChooseImage = allList.get(position);
			isCheck = mChooseImage.getisCheck();
			
			ImageUtils.displayImage("file://" + mChooseImage.getPath(), mHolder.ivMain,R.drawable.zxchat_loading);
			
			mHolder.ivSelect.setTag(position);
			
			//设置选择按钮
			if (isCheck) {
				mHolder.ivSelect.setVisibility(View.VISIBLE);
				mHolder.ivSelect.setTag(true);
			}else {
				mHolder.ivSelect.setVisibility(View.GONE);
				mHolder.ivSelect.setTag(false);
			}
			
			final ViewHolder holder = mHolder;
			
			mHolder.ivMain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A tap first validates the file: an empty file header, or a failed trial
					// decode of about 128*128 pixels, shows a 3000 ms toast and leaves the
					// selection as it is.
					String path = mChooseImage.getPath();
					String header=FileType.getFileHeader(path);
					Bitmap bitmap =	getBitmap(path);
					UtilsLog.e("info", "==header==="+header +"---path==" + path);
					if (StringUtils.isNullOrEmpty(header)) {
						Utils.toast(mContext, "图片类型异常",3000);
					} else if(bitmap == null){
						Utils.toast(mContext, "图片已损坏", 3000);
					}else {
						// The icon follows the entry's state after inite, so it stays hidden when
						// the quota blocked the selection.
						inite(mChooseImage, position);
						try {
							if(mChooseImage.getisCheck()){
								holder.ivSelect.setVisibility(View.VISIBLE);
							}else{
								holder.ivSelect.setVisibility(View.GONE);
							}
						} catch (Exception e) {
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * 得到指定大小的bitmap
	 */
	public static Bitmap getBitmap(String path) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass decodes only the bounds, filling outWidth and outHeight so the sample size
		// can be computed before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// No minimum side (-1) and a pixel cap of 128*128 = 16384.
		opts.inSampleSize = computeSampleSize(opts, -1, 128 * 128);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		try {
			// An OutOfMemoryError leaves bitmap null, which the tap handler reports as a damaged
			// image.
			bmp = BitmapFactory.decodeFile(path, opts);
			bitmap = bmp;
		} catch (OutOfMemoryError e) {
		}
		return bitmap;
	}
	
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,maxNumOfPixels);
		int roundedSize;
		// Factors up to 8 round up to a power of two and larger ones to a multiple of 8. For
		// example, 5 becomes 8, and 28 becomes (28+7)/8*8 = 32.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}
	
	private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound is the smallest factor that brings the pixel count under the cap. For
		// 4000x3000: sqrt(12000000/16384) ≈ 27.06, which rounds up to 28. With no minimum side,
		// upperBound is 128.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w* h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// If the pixel cap needs more shrinking than the side limit allows, the pixel cap wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	public static int px2dip(float pxValue) {
		final float scale = ChatInit.getMyapp().getResources().getDisplayMetrics().density;
		// Rounds half up. At density 3, 1080 px becomes 360 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(float dpValue) {
		final float scale = ChatInit.getMyapp().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK answer to the REVIEW request is handled; every other result falls
		// through to the superclass.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REVIEW:
				if (data != null) {
					// Replaces the selection with the preview's list. Each album index whose path
					// contains an unselected string is queued, once per matching string.
					paths = data.getStringArrayListExtra("data");
					unSelect = data.getStringArrayListExtra("position");
					Message msg = Message.obtain();
					for (int j = 0; j < arr.size(); j++) {
						for (int i = 0; i < unSelect.size(); i++) {
							if (arr.get(j).getPath().indexOf(unSelect.get(i)) != -1) {
								imageLocation.add(j);
							}
						}
					}
					msg.obj = imageLocation;
					msg.what = REVIEW;
					// The indices are handed to the handler, which processes them from the main
					// thread's message queue after this method returns.
					handler.sendMessage(msg);
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REVIEW:
				// Calls updateList on each queued index, then clears the shared list so the next
				// preview result starts empty.
				imageLocation = (List<Integer>) (msg.obj);
				for (int i = 0; i < imageLocation.size(); i++) {
					mImageAdapter.updateList(imageLocation.get(i));
				}
				if (imageLocation != null)
					imageLocation.clear();
				tv_select_number.setText(paths.size()+"");
				break;
			}
		}
	};

}
