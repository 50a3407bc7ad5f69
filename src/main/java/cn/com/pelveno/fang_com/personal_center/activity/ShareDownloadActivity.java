/*
 * Shows two download entries and a back button; tapping an entry opens ShareOADownloadActivity or
 * ShareFangDownloadActivity with a slide-left animation, and back closes the screen.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyTextView;

/**
 * @Description 个人中心分享下载,在这里选择所要下载的资源
 * 
 */
public class ShareDownloadActivity extends InitActivity implements
		View.OnClickListener {

	private ImageButton backImageButton;
	private MyTextView titleText;
	
	private RelativeLayout fang_item_clicked;
	private RelativeLayout oa_item_clicked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects feature
		// requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_download);
		
		initView();
		initData();
	}
	
	private void initData() {
	}

	private void initView(){
		
		fang_item_clicked = (RelativeLayout)findViewById(R.id.act_share_fang_download_click_id);
		fang_item_clicked.setOnClickListener(this);
			
		oa_item_clicked = (RelativeLayout)findViewById(R.id.act_share_oa_download_click_id);
		oa_item_clicked.setOnClickListener(this);
		
		backImageButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backImageButton.setBackgroundResource(R.drawable.back_click_file);
		backImageButton.setVisibility(View.VISIBLE);
		backImageButton.setOnClickListener(this);

		titleText = (MyTextView) findViewById(R.id.name_title_main_textView);
		titleText.setText(getString(R.string.share_oa_download_Str));
		titleText.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			finish();
			break;
		case R.id.act_share_oa_download_click_id:
			// sub_item_intent is declared in this case and reused by the next one, since all cases
			// of a switch share one scope.
			Intent sub_item_intent = new Intent(ShareDownloadActivity.this,ShareOADownloadActivity.class);
			startActivityForAnima(sub_item_intent,ShareDownloadActivity.this);
			break;
		case R.id.act_share_fang_download_click_id:
			sub_item_intent = new Intent(ShareDownloadActivity.this,ShareFangDownloadActivity.class);
			startActivityForAnima(sub_item_intent,ShareDownloadActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the intent from the given activity and applies the slide-left transition there. A
	 * null activity falls back to this one, and a null intent starts nothing.
	 */
	protected void startActivityForAnima(Intent intent,Activity activity) {
		if (intent != null) {
			if(activity!=null){
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else {
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

}
