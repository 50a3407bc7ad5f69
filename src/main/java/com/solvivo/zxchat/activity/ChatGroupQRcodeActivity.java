/*
 * Shows a group's QR code screen. Intent extras supply the group id, group name, avatar URL and
 * the current user's name. The avatar is loaded through the shared ImageLoader, and a QR bitmap is
 * drawn into the image view; it encodes an invite URL carrying the group id and the URL-encoded
 * user name. onCreate must run initView before initDatas, because initDatas fills the views and
 * uses the display options that initView builds. The header's right button shows an overlay and a
 * bottom popup whose save item renders the QR card into a bitmap for the gallery and whose cancel
 * item only dismisses it.
 */
package com.solvivo.zxchat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelveno.fang_com.BaseNewActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;
import cn.com.pelveno.fang_com.utils.XCRoundRectImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.whtsg.xiner.bitmap.core.DisplayImageOptions;
import com.whtsg.xiner.bitmap.core.ImageLoader;
import com.whtsg.xiner.bitmap.core.ImageLoaderConfiguration;
import com.zbar.lib.EncodingHandler;
import com.zbar.lib.RGBLuminanceSource;

import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * 群聊二维码界面
 */
public class ChatGroupQRcodeActivity extends BaseNewActivity implements View.OnClickListener {

	/**
	 * Static, so every instance of this screen uses one loader; initView reinitialises it with the
	 * default configuration on each creation.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	private String JoinChatGroup = "joinchatgroup";
	private String serverid;//群id
	private String groupName;//群名称
	 private XCRoundRectImageView iv_chatgroup_header_image;//群头像
	 private TextView tv_chatgroup_qr_username;//群名称
	 private ImageView qrcodeImageView;//二维码图片
	 private LinearLayout upload_header_popwindow,qrcodePageRight,texbackToPrePage;
	 private LayoutInflater inflater;
	 private PopupWindow popupWindow;
	 private Context mContext;
	 private View view,qrcodePic;
	 /**
	  * Query parameters are appended right after the '?', e.g. serverid 123 and user name "a b"
	  * give this prefix followed by GroupID=123&CreaterIMUsername=a+b.
	  */
	 private String QRcodeStr = "http://chat.invite.example?";
	 private DisplayImageOptions options;
	 private String userName;//本人用户名
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_activity_groupchat_qrcode);
		initView();
		initDatas();
	}
	
	private void initView() {
        // A second, detached inflation of the same layout, used only as the anchor view handed to
        // Utils.ShowBottomPopupWindow.
        view = View.inflate(mContext, R.layout.zxchat_activity_groupchat_qrcode, null);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		upload_header_popwindow = (LinearLayout) findViewById(R.id.upload_header_popwindow);
		qrcodePic = findViewById(R.id.chatgroup_qrcode_image);
		qrcodePageRight = (LinearLayout) findViewById(R.id.ll_qrcodepage_right);
		iv_chatgroup_header_image = (XCRoundRectImageView) findViewById(R.id.iv_chatgroup_header_image);
		tv_chatgroup_qr_username = (TextView) findViewById(R.id.tv_chatgroup_qr_username);
		qrcodeImageView = (ImageView) findViewById(R.id.iv_chatgroup_qr_code);
		texbackToPrePage = (LinearLayout) findViewById(R.id.ll_header_back);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The group background drawable appears while loading, for an empty URI and on failure;
		// RGB_565 stores two bytes per pixel instead of four and drops alpha.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.group_header_background)
				.showImageForEmptyUri(R.drawable.group_header_background)
				.showImageOnFail(R.drawable.group_header_background).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        
	}
	
	private void initDatas() {
		// The current user's name travels in the "form" extra and ends up URL-encoded in the QR
		// payload.
		userName = getIntent().getStringExtra("form");
		groupName = getIntent().getStringExtra("name");
		serverid = getIntent().getStringExtra("serverid");
		String qunImage = getIntent().getStringExtra("portrait");
		System.out.println("serverid:" + serverid + "====userName:" + userName);
		tv_chatgroup_qr_username.setText(groupName);
		 imageLoader.displayImage(qunImage, iv_chatgroup_header_image, options);
		//群聊二维码  
	               try {  
	                	   // Encodes the invite URL into an 800-pixel QR bitmap; any exception,
	                	   // including one from encoding the user name, is printed and leaves the
	                	   // image view without a bitmap.
	                	   Bitmap qrcodeBitmap = EncodingHandler.createQRCode(QRcodeStr + "GroupID="+ serverid + "&CreaterIMUsername="
										+ URLEncoder.encode(userName, "utf-8"), 800);
	                       qrcodeImageView.setImageBitmap(qrcodeBitmap);
	                } catch (Exception e) {  
	                       e.printStackTrace();  
	                } 
	            
		qrcodePageRight.setOnClickListener(this);
		texbackToPrePage.setOnClickListener(this);

	}
	
	 /** 
     * 解析二维码图片 
     *  
     * @param bitmapPath 
     *            二维码图片路径 
     * @return 解析后的结果 
     */  
    private Result parseQRcodeBitmap(String bitmapPath) {  
        // 解析转换类型UTF-8  
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();  
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");  
        // 获取到待解析的图片  
        BitmapFactory.Options options2 = new BitmapFactory.Options();  
        // 如果我们把inJustDecodeBounds设为true，那么BitmapFactory.decodeFile(String path, Options opt)  
        // 并不会真的返回一个Bitmap给你，它仅仅会把它的宽，高取回来给你，这样就不会占用太多的内存，也就不会那么频繁的发生OOM了。  
        options2.inJustDecodeBounds = true;  
        // With inJustDecodeBounds set this pass returns null and only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options2);  
        // 获取宽高  
        options2.inSampleSize = options2.outHeight / 800;  
        // Integer division by 800 picks the subsampling factor: a 2400-pixel-high image gives 3,
        // while anything under 800 pixels gives 0, which is raised to 1 so the image decodes at
        // full size.
        if (options2.inSampleSize <= 0) {  
            options2.inSampleSize = 1;  
        }  
        // 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦  
        options2.inJustDecodeBounds = false;  
        // Second pass decodes the real pixels, reduced by inSampleSize.
        bitmap = BitmapFactory.decodeFile(bitmapPath, options2);  
        // 新建图像源对象  
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap);  
        // 解读图片内信息  
        BinaryBitmap bitmap2 = new BinaryBitmap(new HybridBinarizer(source));  
        // 二维码格式  
        QRCodeReader reader = new QRCodeReader();  
        Result result = null;  
        try {  
            // Decoding errors such as no QR code being found are swallowed, so the method returns
            // null on failure.
            result = reader.decode(bitmap2, hints);  
        } catch (Exception e) {  
        }  
        return result;  
    }  
	
	
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/** showView 显示提示选择框的方法 **/
	public void showPopupWindowView() {
		// Screen width becomes the popup width, so the sheet spans the whole display.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		View customView = inflater.inflate(R.layout.popupwindow_photo_two_view, null);
		MyTextView photoGraph = (MyTextView) customView.findViewById(R.id.photoGraph_save);
		photoGraph.setOnClickListener(this);
		MyTextView cancel = (MyTextView) customView.findViewById(R.id.cancel_textView_two);
		cancel.setOnClickListener(this);
		popupWindow = Utils.ShowBottomPopupWindow(ChatGroupQRcodeActivity.this, popupWindow, customView, screenWidth, 104, view);
		// When the popup is dismissed, the overlay made visible in onClick is hidden again and the
		// popup field is cleared.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				upload_header_popwindow.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_back://返回键
			setResult(RESULT_OK);
			finish();
			// Called right after finish so the slide-right animation replaces the default exit
			// transition.
			overridePendingTransition(R.anim.zxchat_push_right_in, R.anim.zxchat_push_right_out);
			break;
		case R.id.ll_qrcodepage_right://点击加载出提示框popupwindow
			// The overlay is shown before the popup; the popup's dismiss listener hides it again.
			upload_header_popwindow.setVisibility(View.VISIBLE);
			showPopupWindowView();
			break;
		case R.id.photoGraph_save://提示框保存事件
			//保存图片第一步：生成保存图片
			Bitmap bmp = Bitmap.createBitmap(qrcodePic.getWidth(),qrcodePic.getHeight(),
			  Bitmap.Config.ARGB_8888);
			//保存图片第二步：画图
			Canvas canvas = new Canvas(bmp);
			// Renders qrcodePic and its children at their current laid-out size into the ARGB_8888
			// bitmap, so the saved image matches what is on screen.
			qrcodePic.draw(canvas);
			//保存第三步：存入相册
			Utils.saveImageToGallery(mContext, bmp);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			showToast("已成功保存到本地相册QRcodePic中！");
			break;
		case R.id.cancel_textView_two:
			// Cancel only dismisses the popup; the overlay is hidden by the dismiss listener.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

}
