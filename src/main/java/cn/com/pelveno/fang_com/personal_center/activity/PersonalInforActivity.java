/*
 * Shows the signed-in user's profile from the "user_data" SharedPreferences, lets the user edit
 * the personal introduction on a separate screen, and replaces the avatar with a camera shot or an
 * album image. The avatar path runs from showImagePopupWindow to onClick, which starts the camera
 * or album. onActivityResult then turns the result into a local file path in headUploadUrl and
 * posts UPLOAD_IMAGE to the handler. headUpload registers the upload callback and starts the
 * upload, and the callback posts a success or failure message back to the handler, which updates
 * the image, preferences, in-memory user info and sends a broadcast. tempFile and headUploadUrl
 * are kept across activity recreation through the saved-instance-state methods.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.utils.AlbumAndCamera;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.UploadContentUtil;
import cn.com.pelveno.fang_com.utils.Utils;

import com.whtsg.xiner.bitmap.core.DisplayImageOptions;
import com.whtsg.xiner.bitmap.core.ImageLoader;
import com.whtsg.xiner.bitmap.core.ImageLoaderConfiguration;
import com.whtsg.xiner.bitmap.core.assist.FailReason;
import com.whtsg.xiner.bitmap.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class PersonalInforActivity extends InitActivity implements ActivityInterface,View.OnClickListener {

	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private RelativeLayout	personal_account_RelativeLayout;
	private LinearLayout	uploading_header_popwindow;
	private ImageView headerImage;
	
	private MyTextView individual_resume_textView;
	private UploadContentUtil uploadContentUtil;
	/**
	 * Holds the last string given back by the upload callback: either a status text or the new
	 * avatar URL. It is reset to "" when the upload fails.
	 */
	private String getBackUrl = "";
	/**
	 * Set true when the avatar loads or an upload succeeds, and false when loading fails.
	 */
	private boolean isFailed;
	Uri albumUri;
	String tag = PersonalInforActivity.class.getSimpleName();
	/**
	 * Request codes for the camera, the album on KitKat and later, and the album on older systems.
	 * onActivityResult sends all three to the same upload branch.
	 */
	private final int PICK_PIC_CAMERA = 887;
	private final int PICK_PIC_KITKAT = 888;
	private final int PICK_PIC_OLD = 889;

	private String headUploadUrl;
	private final int INTENT_CUT = 7;
	/**
	 * 临时文件保存路径
	 */
	File tempFile = null;
	BitmapFactory.Options mOptions = new BitmapFactory.Options();
	/** ** 图片路径  */
	String imagePath = null;
	private String mProfilePhotoUrl;
	private final int WRITE_GROW_DIARY_ACTIVITY_PHOTIALBUM_RES = 1;
	private final int UPLOAD_IMAGE_CODE_TORESULE = 2;
	private final int PERSONALINFOR_PHOTOGRAPH_CODE = 3;
	private final int PERSONAL_SIGNATURE_ACTIVITY_BACK_CODE = 4;
	private Intent mData;

	private Uri mUri = null;

	private static DisplayImageOptions options;

	/**
	 * Shared by every instance of this activity. onCreate calls init on it each time the activity
	 * is created.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();


	private  String user_img_path;
	SharedPreferences userInfoShare;

	private final int UPLOAD_HEADIMG_MSG = 1;
	private final int UPLOAD_UPLOAD_IMAGE_HEADIMG_SUCCESS_MSG = 2;
	private final int UPLOAD_UPLOAD_IMAGE_HEADIMG_FAIL_MSG = 3;

	private final int UPLOAD_IMAGE = 4;


	/**
	 * Built with the no-argument constructor as a field, so it is bound to the main thread's
	 * looper. Upload callbacks are therefore routed back to the UI thread before touching views.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case UPLOAD_HEADIMG_MSG:

					@SuppressWarnings("unchecked")
					Map<String, Object> corpMap = (Map<String, Object>) msg.obj;
					// msg.obj must be a Map keyed by the first two Utils.cropArray entries: the
					// crop output Uri and the crop Intent to launch.
					mUri = (Uri) corpMap.get(Utils.cropArray[0]);
					Intent intent = (Intent) corpMap.get(Utils.cropArray[1]);
					startActivityForResult(intent, 2);
					break;
				case UPLOAD_UPLOAD_IMAGE_HEADIMG_SUCCESS_MSG:
					// Shows the local file that was just uploaded rather than the server URL, so
					// the new avatar appears without a network fetch.
					imageLoader.displayImage("file://"+headUploadUrl, headerImage,options);
					Toast.makeText(PersonalInforActivity.this, "上传头像成功", Constant.TOAST_TIME).show();
					//头像上传成功后，用返回的头像url更新本地的“imgUrl”
					SharedPreferences userInfoShare = getApplicationContext().getSharedPreferences("user_data", MODE_PRIVATE);
					SharedPreferences.Editor editor = userInfoShare.edit(); 
					//用SharedPerference存储，key值为“imgUrl”
					editor.putString("imgUrl", getBackUrl); 
					mProfilePhotoUrl = getBackUrl;
					editor.commit();
					LogManagerControl.ShowLog(tag, "getBackUrl="+getBackUrl, "V");
					// commit runs twice here. The second call's return value decides whether the
					// save is logged.
					if(editor.commit()){
						LogManagerControl.ShowLog(tag, "本地保存头像成功", "V");
					}
					// Keeps the in-memory user info in step with the stored "imgUrl", so code
					// reading photourl sees the new avatar.
					if (Utils.getUserInfo() != null) {
						Utils.getUserInfo().photourl = getBackUrl;
						LogManagerControl.ShowLog(tag, "更换头像后 im-userinfo-photourl更新成功", "V");
					}
					// Lets other components that show the avatar know it changed.
					Intent updateIntent = new Intent();
					updateIntent.setAction(Constant.UPLOAD_IMAGE_HEADIMG_SUCCESS);
					sendBroadcast(updateIntent);
					isFailed = true;
					
					break;
				case UPLOAD_UPLOAD_IMAGE_HEADIMG_FAIL_MSG:
					Toast.makeText(PersonalInforActivity.this, "上传头像失败", Constant.TOAST_TIME).show();
					getBackUrl = "";
					break;
					case UPLOAD_IMAGE:
						// Posted from onActivityResult, so the upload starts after result handling
						// has returned.
						headUpload();
						break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initView();
		initData();
		if (getIntent().getBooleanExtra("changePhoto", false)) {
			// 头像页点了“更换头像”：页面显示后弹出 拍照/从相册/取消
			personal_account_RelativeLayout.post(new Runnable() {
				@Override
				public void run() {
					showImagePopupWindow();
				}
			});
		}
	}
	@Override
	public void initView() {
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		SharedPreferences userInfoShare = getApplicationContext().getSharedPreferences("user_data", MODE_PRIVATE);
		// Any missing key reads as "", so its field shows empty.
		String name = userInfoShare.getString("name","");
		String departmentName = userInfoShare.getString("departmentName","");
		String description = userInfoShare.getString("information","");
		String mobile = userInfoShare.getString("mobile","");
		String email = userInfoShare.getString("email","");
		String job = userInfoShare.getString("job","");
		String subCompanyName = userInfoShare.getString("subCompanyName","");
		// On first creation mProfilePhotoUrl is still null here, because onResume is what fills
		// it.
		LogManagerControl.ShowLog(tag, "sp头像地址"+mProfilePhotoUrl, "V");

		personal_account_RelativeLayout = (RelativeLayout)findViewById(R.id.personal_account_RelativeLayout);
		/*返回按钮*/
		ImageButton backButton = (ImageButton)findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		uploading_header_popwindow = (LinearLayout)findViewById(R.id.uploading_header_popwindow);

		MyTextView title = (MyTextView)findViewById(R.id.name_title_main_textView);
		title.setText(R.string.modify_data);
		title.setVisibility(View.VISIBLE);
		RelativeLayout header_image = (RelativeLayout)findViewById(R.id.header_image_layout);
		header_image.setOnClickListener(this);
		headerImage =(ImageView)findViewById(R.id.header_image);
		MyTextView name_textView =(MyTextView)findViewById(R.id.name_textView);
		name_textView.setText(name);
		MyTextView mailbox_textView =(MyTextView)findViewById(R.id.mailbox_textView);
		mailbox_textView.setText(email);
		
		MyTextView phone_textView =(MyTextView)findViewById(R.id.phone_textView);
		phone_textView.setText(mobile);

		MyTextView position_textView =(MyTextView)findViewById(R.id.position_textView);
		position_textView.setText(job);	

		MyTextView department_textView =(MyTextView)findViewById(R.id.department_textView);
		// Shown as "department/subcompany". For example, "Sales" and "North" give "Sales/North",
		// and two empty values give "/".
		department_textView.setText(departmentName + "/" + subCompanyName);

		/*我的二维码*/
		findViewById(R.id.rl_my_qr_code).setOnClickListener(this);
		//个人简介
		RelativeLayout individual_resume_layout = (RelativeLayout)findViewById(R.id.individual_resume_layout);
		individual_resume_layout.setOnClickListener(this);
		individual_resume_textView = (MyTextView)findViewById(R.id.individual_resume_textView);
		individual_resume_textView.setText(description);

		uploadContentUtil = new UploadContentUtil();
	}

	@Override
	protected void onResume() {
		if (null == userInfoShare) {			
			userInfoShare = getApplicationContext().getSharedPreferences("user_data", MODE_PRIVATE);
		}
		// The load is skipped only when the stored text is the literal "null". An empty string
		// still goes to the loader, which then shows header_background as the empty-URI image.
		if (userInfoShare.getString("imgUrl","")!=null  && !"null".equals(userInfoShare.getString("imgUrl","")) ) {
			mProfilePhotoUrl = userInfoShare.getString("imgUrl","");
			// The same placeholder covers loading, an empty URI and failure. RGB_565 uses 2 bytes
			// per pixel instead of ARGB_8888's 4.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.header_background)	//设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.header_background)	//设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.header_background)	//设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			imageLoader.displayImage(mProfilePhotoUrl, headerImage, options,new SimpleImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
					isFailed = false;
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
											  Bitmap loadedImage) {
					isFailed = true;
				}
			});
		}
		super.onResume();
		
	}
	@Override
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			backToLastActivity();
			break;
		case R.id.header_image_layout:
			Intent scanBigPicIntent = new Intent();
			// Passes the URL read in onResume, so the photo screen opens the same avatar shown
			// here.
			scanBigPicIntent.putExtra("photoUrl", mProfilePhotoUrl);
			scanBigPicIntent.setClass(mContext, PersonalProfilePhotosActivity.class);
			startActivity(scanBigPicIntent);
			
			break;
		case R.id.rl_my_qr_code:
			
			mIntent = new Intent(PersonalInforActivity.this, PersonalQRCodeActivity.class);
			startActivity(mIntent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.individual_resume_layout:
			// The current text is passed in. The edited text comes back under
			// PERSONAL_SIGNATURE_ACTIVITY_BACK_CODE and is handled in onActivityResult.
			String signature = individual_resume_textView.getText().toString();
			
			Intent intent=new Intent(PersonalInforActivity.this,PersonalSignatureActivity.class);  
			intent.putExtra("signature",signature); 
			startActivityForResult(intent,PERSONAL_SIGNATURE_ACTIVITY_BACK_CODE);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		// These three ids live in the popup view inflated by showImagePopupWindow, so the popup is
		// dismissed before acting.
		case R.id.photoGraph_textView://相机拍照上传
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			// A null result is treated as storage being unavailable. The camera writes into this
			// file, and its path is kept in a field because onActivityResult reads the shot from
			// there.
			tempFile = AlbumAndCamera.getTempPath();
			if(tempFile==null){
				Toast.makeText(this, "sd卡不可用", 1000).show();
				
			}else{
				if(tempFile!=null){
					try {
						startActivityForResult(AlbumAndCamera.createShotIntent(tempFile), PICK_PIC_CAMERA);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "无法打开相机", Constant.TOAST_TIME).show();
					}
				}
			}
			break;
		case R.id.photoAlbum_textView://本地图库上传
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			// Only the request code differs by SDK level. Both album codes resolve the picked Uri
			// the same way.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				startActivityForResult(AlbumAndCamera.createAlbumIntent(), PICK_PIC_KITKAT);
			} else {
				startActivityForResult(AlbumAndCamera.createAlbumIntent(), PICK_PIC_OLD);
			}
			break;
		case R.id.cancel_textView://点击 取消 
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 本地图库上传
	 */	
	private void startPhotoAlbum(){
		// Opens the in-app bucket picker in single-select mode with preview off. Its result comes
		// back under WRITE_GROW_DIARY_ACTIVITY_PHOTIALBUM_RES.
		Utils.initImageManager(this);
		Intent intent = new Intent();
		intent.setClass(this, BucketListActivity.class);
		intent.putExtra("selectcondition", "singleselect");
		intent.putExtra("ispreview", false);
		startActivityForResult(intent, WRITE_GROW_DIARY_ACTIVITY_PHOTIALBUM_RES);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}	


	/**
	 * 展示相册上传、拍照上传、取消 popwindow
	 */
	private void showImagePopupWindow() {
		String fileDir = Constant.STORAGE_IMAGE_PATH_STR;
		File dir = new File(fileDir);
		// Makes sure the image storage directory exists before the camera or album is offered.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		View selete_img_view = inflater.inflate(R.layout.popupwindow_photo_three_view, null);

		MyTextView photoGraph_textView = (MyTextView) selete_img_view.findViewById(R.id.photoGraph_textView);
		photoGraph_textView.setOnClickListener(this);
		MyTextView photoAlbum_textView = (MyTextView) selete_img_view.findViewById(R.id.photoAlbum_textView);
		photoAlbum_textView.setOnClickListener(this);
		MyTextView cancel_textView = (MyTextView) selete_img_view.findViewById(R.id.cancel_textView);
		cancel_textView.setOnClickListener(this);
		// The popup is as wide as the screen, uses 155 as its size argument, and is anchored to
		// the page root. The current popupWindow is passed in and the returned one replaces it.
		popupWindow = Utils.ShowBottomPopupWindow(PersonalInforActivity.this, popupWindow, selete_img_view, screenWidth, 155, personal_account_RelativeLayout);
		// On dismiss the overlay layout is hidden and popupWindow is cleared, so the next call
		// builds a new popup.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				uploading_header_popwindow.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}
	@Override
	public void initData() {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		imagePath = "";
		// Cancelled or failed results skip every branch and only reach super.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		} else {
			switch (requestCode) {	
			
			case PERSONAL_SIGNATURE_ACTIVITY_BACK_CODE:
				if(resultCode==RESULT_OK){
					if(data!=null){
						String signatureContent = data.getStringExtra("signatureContent");
						individual_resume_textView.setText(signatureContent);
						SharedPreferences userInfoShare = getApplicationContext().getSharedPreferences("user_data", MODE_PRIVATE);
						SharedPreferences.Editor editor = userInfoShare.edit(); 
						editor.putString("information",signatureContent); 
						editor.commit();
					} else {
						// A missing result Intent returns early, which also skips the super call
						// at the end.
						return;
					}
				}
				break;
			case PICK_PIC_CAMERA:
			case PICK_PIC_KITKAT:
			case PICK_PIC_OLD:// 拍照或相册选图后上传头像
				// A camera result uses tempFile, because the shot was written there. An album
				// result turns the returned content Uri into a file path through
				// AlbumAndCamera.getAlbumPath.
				headUploadUrl = requestCode == PICK_PIC_CAMERA ? tempFile.getAbsolutePath() : AlbumAndCamera.getAlbumPath(this, data.getData());
				handler.sendEmptyMessage(UPLOAD_IMAGE);
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 保存图片并得到其path
	 */
	protected String saveBitmap(Bitmap bitmap) {
		// Writes a JPEG at quality 90 into a new temp file. The path is returned whether or not
		// opening the stream succeeded.
		File out = AlbumAndCamera.getTempPath();
		FileOutputStream os = null;
		try {
			os= new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(os!=null){
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return out.getAbsolutePath();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * 上传头像的方法
	 */
	private void headUpload() {
		// An empty path means nothing is uploaded. The callback is registered before contentUpload
		// so a reply always has a receiver.
		if(!TextUtils.isEmpty(headUploadUrl)){
			
			uploadContent();
			uploadContentUtil.contentUpload(this, headUploadUrl);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Opening the camera can destroy this activity. Saving the shot path and upload path lets
		// onActivityResult still find the file after onRestoreInstanceState restores them.
		if(tempFile!=null) {
			outState.putString("file", tempFile.getAbsolutePath());
		}
		outState.putString("out", headUploadUrl);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString("file");
		if(!TextUtils.isEmpty(path)) {
			tempFile = new File(path);
		}
		headUploadUrl = savedInstanceState.getString("out");
	}
	/**
	 * 上传头像路径并得到服务器回传 头像url的方法
	 */
	private void uploadContent () {
		/**
		 * 得到上传头像 成功或失败的返回值，根据返回值来提示用户
		 */
		uploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {

			@Override
			public void myCallBack(String backUrl) {
				getBackUrl = backUrl;
				// "上传失败" is a failure. The other three status strings produce no message and leave
				// their text in getBackUrl. Any other string, for example a returned image URL,
				// counts as success and becomes the new avatar URL.
				if ("上传失败".equals(getBackUrl)) {
					handler.sendEmptyMessage(UPLOAD_UPLOAD_IMAGE_HEADIMG_FAIL_MSG);
				} else if ("设备更换".equals(getBackUrl) || "无网络".equals(getBackUrl)
						|| "连接失败".equals(getBackUrl)) {
					// 这些状态不做处理
				} else {
					handler.sendEmptyMessage(UPLOAD_UPLOAD_IMAGE_HEADIMG_SUCCESS_MSG);
				}

			}
		});
	}
	/**
	 * 若activity在栈头，点击返回键，后退
	 */
	private void backToLastActivity() {
		// Leaves through the normal back handling, then applies the slide-right exit animation.
		onBackPressed();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the hardware back key through the same path as the title button so both animate
		// alike, and returns true to consume the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backToLastActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
