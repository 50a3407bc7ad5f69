/*
 * Shows one local image in a zoomable PhotoView and lets the user confirm it. The path arrives as
 * the "filePath" extra and is loaded through Glide, capped at 2000 by 3000 pixels. The right
 * header button returns the same path as a RESULT_OK result, while the back button just closes.
 */
package com.solvivo.zxchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.pelveno.fang_com.R;

import com.bumptech.glide.Glide;
import com.solvivo.zxchat.widget.photoview.PhotoView;

import java.io.FileInputStream;
import java.io.IOException;

public class ChatSingleImageDetailActivity extends BaseActivity {
	private LinearLayout ll_qrcodepage_right;//头部右上角发送按钮
	private PhotoView pv_photodetail; //点击详情时查看图片的控件
	private String filePath;
	int NOT_SELF;
    private LinearLayout ll_header_back;
		
	@Override  
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_activity_changegroupmaster);
		// The views must be found before registListener attaches click listeners to them.
		initView();
		initData();
		registListener();
	} 
	
	
	private void initView() {
        ll_qrcodepage_right = (LinearLayout) findViewById(R.id.ll_qrcodepage_right);
        ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
         
	}

	private void initData() {
		filePath=getIntent().getStringExtra("filePath");
		try {
			// Opening and closing the file only checks that the path can be read; a failure is
			// printed and loading still goes ahead.
			new FileInputStream(filePath).close();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		LinearLayout ln_layout = (LinearLayout) findViewById(R.id.layout_imgdetail);
		PhotoView  pv= new PhotoView(mContext);
		Glide.with(getApplicationContext()).load("file://" + filePath).override(IMAGEVIEW_SOFT_LAYER_MAX_WIDTH, IMAGEVIEW_SOFT_LAYER_MAX_HEIGHT).into(pv);
		ln_layout.addView(pv);
	}
	
	private void registListener() {
	    ll_qrcodepage_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("filePath", filePath);
				// The caller reads the path back in onActivityResult; closing through the back
				// button sets no result, so the caller sees RESULT_CANCELED.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	    ll_header_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	private static final int IMAGEVIEW_SOFT_LAYER_MAX_HEIGHT = 3000; 
	// 单个图片显示尺寸 
	private static final int IMAGEVIEW_SOFT_LAYER_MAX_WIDTH = 2000;
	
	
}
