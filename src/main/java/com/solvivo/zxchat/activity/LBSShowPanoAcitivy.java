/*
 * Shows a Baidu street view panorama for the "lat" and "lng" doubles passed in the intent.
 * onCreate initialises BMapManager with a permission listener, builds a title bar over a full-size
 * PanoramaView in code, and loads the panorama. The panorama view follows the activity's resume,
 * pause and destroy, and load errors are shown as toasts.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyTextView;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

import org.json.JSONObject;

public class LBSShowPanoAcitivy extends InitActivity implements View.OnClickListener, PanoramaViewListener{

	private static final String TAG = "LBSShowPanoAcitivy";
	private PanoramaView mPanoView;
	private LinearLayout root;
	private ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		// The manager is initialised before initView creates the PanoramaView.
		BMapManager bm = new BMapManager(getApplicationContext());
		bm.init(new MKGeneralListener() {
			@Override
			public void onGetPermissionState(int state) {
				// A toast is shown for permission state 300 only. runOnUiThread puts it on the
				// main thread whichever thread delivers the callback.
				if (state == 300) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AppAplication.getContext(), "百度地图KEY验证失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		initView();
		initData();

	}

	@SuppressLint("InflateParams")
	private void initView() {

		// The layout is built in code, and setContentView runs at the end of initView, after
		// requestWindowFeature.
		root = new LinearLayout(this);
		root.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout titleView = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.common_title, null);
		// The title bar is 44 dp high, converted to pixels with dip2px.
		titleView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, dip2px(this, 44)));
		root.addView(titleView);
		back = (ImageButton) titleView.findViewById(R.id.title_left_imageButton);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		back.setBackgroundResource(R.drawable.back_click);
		MyTextView title = (MyTextView) titleView
				.findViewById(R.id.name_title_main_textView);
		title.setVisibility(View.VISIBLE);
		title.setText("街景");
		
		mPanoView = new PanoramaView(this);
        mPanoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));  
        mPanoView.setClickable(true);
        // 设置街景监听
        mPanoView.setPanoramaViewListener(this);
        root.addView(mPanoView);
        
        setContentView(root);
	}

	private void initData() {
		Intent intent = getIntent();
		// A missing extra defaults to 0, which loads the point (0, 0).
		double lat = intent.getDoubleExtra("lat", 0);
		// setPanorama is given longitude first, then latitude.
		double lng = intent.getDoubleExtra("lng", 0);
		// 通过设置经纬度显示街景
		mPanoView.setPanorama(lng, lat);
	}

    @Override
	public void onLoadPanoramaBegin() {
		
	}

	@Override
	public void onLoadPanoramaEnd(String json) {
		
	}

	@Override
	public void onLoadPanoramaError(String json) {
		LogManagerControl.ShowLog(TAG,"全景加载错误=="+json, "i");
		try {
			JSONObject mJsonObj = new JSONObject(json);
			// The toast shows the "error" field of the JSON. If that field is missing, getString
			// throws and no toast appears.
			final String error = mJsonObj.getString("error");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AppAplication.getContext(), error, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
    protected void onResume() {
        super.onResume();
        mPanoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPanoView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The panorama view is destroyed before the superclass teardown.
        mPanoView.destroy();
        super.onDestroy();
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 44 dp at density 2.0 gives
        // 88.5, which becomes 88.
        return (int) (dipValue * scale + 0.5f);
    }

}
