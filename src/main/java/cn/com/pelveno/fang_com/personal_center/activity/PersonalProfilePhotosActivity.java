/*
 * Shows the photo from extra "photoUrl". Any click closes this screen; the change button first
 * opens PersonalInforActivity with "changePhoto" set to true.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.pelveno.fang_com.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看头像大图：extra "photoUrl"，点击图片关闭；“更换头像”到个人资料页弹出 拍照/从相册/取消，上传新头像
 */
public class PersonalProfilePhotosActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_profile_photos);
		ImageView photo = (ImageView) findViewById(R.id.iv_profile_photo);
		photo.setOnClickListener(this);
		findViewById(R.id.btn_change_photo).setOnClickListener(this);
		String photoUrl = getIntent().getStringExtra("photoUrl");
		// A null or empty URL, or the literal text "null", leaves the ImageView as the layout
		// defines it.
		if (photoUrl != null && photoUrl.length() > 0 && !"null".equals(photoUrl)) {
			ImageLoader.getInstance().displayImage(photoUrl, photo);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_change_photo) {
			// CLEAR_TOP returns to an existing profile screen in the stack and closes the
			// activities above it, instead of stacking a second one.
			startActivity(new Intent(this, PersonalInforActivity.class).putExtra("changePhoto", true)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		// Runs for both the photo and the button, so every click closes this screen.
		finish();
	}
}
