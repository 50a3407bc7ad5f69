/*
 * Shows a placeholder screen whose title and message come from the launching Intent, above a fixed
 * image, and closes with a slide-right animation on back or the title button.
 */
package cn.com.pelveno.fang_com.beta_content.common_employees_ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyTextView;

import java.io.IOException;
import java.io.InputStream;

public class MattersLeaveEmptyActivity extends InitActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_leave);
		initView();
	}
	private void initView(){
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		MyTextView titleTv=(MyTextView) findViewById(R.id.name_title_main_textView);
		TextView belowTv=(TextView) findViewById(R.id.qr_remind);
		Intent intent=getIntent();
		// Without a "title" extra, the layout's default title visibility and text remain.
		if(!TextUtils.isEmpty(intent.getStringExtra("title"))){
			titleTv.setText(intent.getStringExtra("title"));
			titleTv.setVisibility(View.VISIBLE);
		}
		// The message is chosen only when a title is given. Flag "about_matter" or "about_leave"
		// picks the string, and any other flag leaves the layout's text.
		if(!TextUtils.isEmpty(intent.getStringExtra("title"))){
			String flag=intent.getStringExtra("flag");
			if("about_matter".equals(flag)){
				belowTv.setText(R.string.common_matter_nodata);
			}else if("about_leave".equals(flag)){
				belowTv.setText(R.string.common_apply_leave_wait);
			}
				
		}
		ImageView picMidIv=(ImageView) findViewById(R.id.qr_oa_icon);
		picMidIv.setBackgroundDrawable(getImageDrawable(this));
	}
	/**
	 * Decodes the raw drawable with RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's
	 * 4. For example, a 100x100 image then takes about 20 KB instead of 40 KB.
	 */
	public Drawable getImageDrawable(Context context){
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;// 更改编码格式，默认为ARGB_8888格式
		options.inPurgeable = true;// 用于存储Pixel的内存空间在系统内存不足时可以被回收，保证了下次能够再次访问这个Bitmap
		options.inInputShareable = true;// 在生成图片时，引用了额外的资源，这些资源会共享引用，如果系统内存低时这个共享会被回收
		InputStream is = context.getResources().openRawResource(R.drawable.apply_leave_await);  	
		try {
			return new BitmapDrawable(BitmapFactory.decodeStream(is,null,options));
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so the same slide-right animation as the title button
		// plays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
