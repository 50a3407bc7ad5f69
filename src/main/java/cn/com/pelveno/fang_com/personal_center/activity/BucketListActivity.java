/*
 * Lists the buckets in ImageManager.bucketList and opens BucketDetailActivity for the tapped one,
 * forwarding the selection mode, picture limit and preview flag from its own launch intent. The
 * detail page is started for result, and its reply becomes this activity's result, with "bResult"
 * renamed "backResult"; this page then finishes, so the caller gets one result for the whole
 * bucket-then-image flow. The title's right text and the back key both leave through
 * backBeforePage.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.pelveno.fang_com.AbsListViewBaseActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.personal_center.adapter.BucketListAdapter;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.whtsg.xiner.album.multiplechoice.Bucket;
import com.whtsg.xiner.album.multiplechoice.ImageManager;
import com.whtsg.xiner.album.multiplechoice.Images;
import com.whtsg.xiner.bitmap.core.ImageLoaderConfiguration;

import java.io.Serializable;
import java.util.List;

/**
 * 显示所有桶的页面
 */
public class BucketListActivity extends AbsListViewBaseActivity	implements ActivityInterface, View.OnClickListener {

	private ListView bucktList;
	private String selectCondition = "singleselect"; // 用于判断多选和单选,默认是单选
	private int pictureCount = -1; // 多选时可选图片的最大张数,默认是-1
	private boolean isPreview = false; //判断是否是预览图片
	/**
	 * Request code for the detail page, matched in onActivityResult.
	 */
	private final static int BUCKETLIST_ACTIVITY_BACKRESULT_MSG = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bucketlist);
		// Sets up the inherited imageLoader with a default configuration before initData hands it
		// to the list adapter.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		
		switch (v.getId()) {
		
		// The right title text reads cancel and leaves through backBeforePage without setting a
		// result.
		case R.id.name_title_right_textView:
			
			backBeforePage();

			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		
		MyTextView rigthTextView = (MyTextView) findViewById(R.id.name_title_right_textView);
		rigthTextView.setText(R.string.choickAlbum_cancel_textStr);
		rigthTextView.setOnClickListener(this);
		rigthTextView.setVisibility(View.VISIBLE);
		ImageButton backImageButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backImageButton.setBackgroundResource(R.drawable.back_click_file);
		// The left back button stays hidden; leaving goes through the cancel text or the back key.
		backImageButton.setVisibility(View.INVISIBLE);
		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.choiceAlbum_title_textStr));

		bucktList = (ListView) findViewById(R.id.bucketlist_lsitView);
		
		mainListView = bucktList;
		
		Intent intent = getIntent();
		String condition = intent.getStringExtra("selectcondition");
		// Keeps single selection when the caller gives no mode, so the detail page always receives
		// a non-null mode.
		if (condition != null) {
			selectCondition = condition;
		}
		// -1 is forwarded unchanged when the caller gives no limit.
		pictureCount = intent.getIntExtra("picturecount", -1);
		isPreview = intent.getBooleanExtra("ispreview", false);
		
	}

	@Override
	public void initData() {
		final BucketListAdapter bucketListAdapter = new BucketListAdapter(
				BucketListActivity.this, imageLoader);
		((ListView) mainListView).setAdapter(bucketListAdapter);
		((ListView) mainListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes ImageManager.bucketList directly, so the adapter's rows
				// must follow that list's order.
				Bucket bucket = ImageManager.bucketList.get(position);
				Intent intent = new Intent();
				intent.setClass(BucketListActivity.this, BucketDetailActivity.class);
				Bundle bundle = new Bundle();
				// The bucket is wrapped in a Bundle under "bundle", the key
				// BucketDetailActivity.initData checks.
				bundle.putSerializable("bucket", bucket);
				intent.putExtra("bundle", bundle);
				intent.putExtra("selectcondition", selectCondition);
				intent.putExtra("ispreview", isPreview);
				intent.putExtra("picturecount", pictureCount);
				startActivityForResult(intent, BUCKETLIST_ACTIVITY_BACKRESULT_MSG);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = true;
		// The back key is consumed and routed through backBeforePage; other keys keep default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			backBeforePage();
		}else{
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
	
    /**
     * onBackPressed finishes this page, and the slide-out transition override follows it.
     */
    private void backBeforePage() {
    	onBackPressed();
    	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case BUCKETLIST_ACTIVITY_BACKRESULT_MSG:
			// Only an OK result with data is handled; any other result leaves this page open on
			// the bucket list.
			if (resultCode == Activity.RESULT_OK && data != null) {
				List<Images> imageBucks = (List<Images>) data
						.getSerializableExtra("bResult");
				final String definition = data
						.getStringExtra("definition");
				
				final Intent bResult = new Intent();
				// A missing or empty "bResult", as from the detail page's preview cancel, becomes
				// RESULT_CANCELED with no extras; otherwise the images go out as "backResult"
				// together with "definition", which may be null.
				if (imageBucks == null || imageBucks.size() == 0) { // 没有返回选中的图片
					setResult(Activity.RESULT_CANCELED, bResult);
				} else { // 点击确定返回的数据
					bResult.putExtra("backResult", (Serializable) imageBucks);
					bResult.putExtra("definition", definition);
					setResult(Activity.RESULT_OK, bResult);
				}
				// Finishes in both cases, so the caller receives the result directly and does not
				// return to the bucket list.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;

		default:
			break;
		}
	}

}
