/*
 * Shows one image full screen in a zoomable PhotoView, loaded from the URL in the "picurl" intent
 * extra; tapping the photo or pressing Back closes the screen with a fade.
 */
package cn.com.pelveno.fang_com.beta_content;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.com.pelveno.fang_com.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.zxchat.widget.photoview.PhotoView;
import com.solvivo.zxchat.widget.photoview.PhotoViewAttacher;

/**
 * 图片查看Activity
 */

public class MattersDetailsPhotoActivity extends Activity {

	private PhotoView mPhotoView;

	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matters_details_photo);
		// initView must run first, since initData and initListener both use mPhotoView.
		initView();
		initData();
		
		initListener();
	}
	private void initData() {
		// A missing extra yields null, which is passed to ImageLoader unchanged.
		imageUrl = getIntent().getStringExtra("picurl");
		ImageLoader.getInstance().displayImage(imageUrl, mPhotoView);
		
	}

	private  void initListener(){
		mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
				// Called right after finish so the fade replaces the default exit animation.
				overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			}
		});
	}
	
	
	private  void initView(){
		mPhotoView = (PhotoView) findViewById(R.id.big_photo);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Same fade as the tap path, so both ways out look alike.
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	}
}
