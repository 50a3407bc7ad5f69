/*
 * Shows the images of one album bucket in a grid and lets the user pick one image or, in multiple
 * mode, up to a limit, then hands the picks back to the caller as an activity result. onCreate
 * runs initView, which reads the launch extras, before initData, which loads the bucket, builds
 * one flag map per image and wires the grid. The click handler keeps two shared structures in
 * step: imageChose, the chosen Images objects, and selectedList, the per-position flag maps the
 * adapter also holds. The bottom bar recolours and shows a count whenever a click changes
 * imageChose, and the confirm paths return the list under "bResult".
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AbsListViewBaseActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.in.SelectDefinitionListener;
import cn.com.pelveno.fang_com.personal_center.adapter.GridViewAdapter;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.whtsg.xiner.album.multiplechoice.Bucket;
import com.whtsg.xiner.album.multiplechoice.Images;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看桶内容的Activity
 */
public class BucketDetailActivity extends AbsListViewBaseActivity implements ActivityInterface, View.OnClickListener, SelectDefinitionListener {

	/**
	 * Values stored in imageDefinition by selectDefinition; any string other than HIGH_DEFINITION
	 * falls back to STANDARD_DEFINITION.
	 */
	public static final String HIGH_DEFINITION = "high";
	public static final String STANDARD_DEFINITION = "standard";

	private GridView gridview;
	private Bucket bucket;
	/**
	 * Holds the same object references that come from bucket.getImages(), which is why the click
	 * handler removes entries by identity.
	 */
	private List<Images> imageChose = new ArrayList<Images>(); // 存放所有选中的图片的集合
	private MyTextView title;
	private MyTextView previewButton;// 预览按钮
	private MyTextView confirmButton; // 确定按钮
	private ImageView selectArrow; // 选择清晰度箭头
	private LayoutInflater mInflater;
	private RelativeLayout mainLayout;
	/**
	 * One map per image, in the same order as bucket.getImages(); the key is selectedListItems[0]
	 * and the value a Boolean. The adapter is given this same list, so any rebuild must be
	 * followed by updateList.
	 */
	private List<Map<String, Object>> selectedList = new ArrayList<Map<String, Object>>(); // 存放每个桶中的item的选中状态
	private RelativeLayout bottomLayout; // 底部布局
	private MyTextView definitionText; // 显示‘标准清晰度’的text
	private MyTextView completeText; // 底部确定按钮
	private MyTextView imageCount; // 显示选中图片个数
	private GridViewAdapter gridViewAdapter;
	private LinearLayout backGroundLayout; // 背景布局
	private PopupWindow popupWindow;
	private String[] selectedListItems = { "isSelected" };
	/**
	 * Overwritten from the "selectcondition" extra in initView; only "multipleselect" and
	 * "singleselect" have click behaviour.
	 */
	private String selectCondition = "singleselect"; // 用于判断多选和单选,默认是单选
	/**
	 * With -1 (no extra), the check imageChose.size() < pictureCount is never true, so multiple
	 * mode accepts no image. With 3: the third pick is allowed at size 2, the fourth shows the
	 * toast at size 3.
	 */
	private int pictureCount = -1; // 多选时可选图片的最大张数,默认是-1
	private String imageDefinition = STANDARD_DEFINITION; // 清晰度的常量，默认是标准
	/**
	 * When true, the bottom bar is shown and the title's right button acts as cancel.
	 */
	private boolean isPreview = false;
	
	/**
	 * Request code matched in onActivityResult.
	 */
	private final int BUCKETDETAIL_ACTIVITY_PREVIEW_COMPLETE_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bucketdetail);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// initView must run first: it sets isPreview, bottomLayout and confirmButton, which
		// initIsPreview in initData reads.
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		ImageView backImageButton = (ImageView) findViewById(R.id.title_left_imageButton);
		backImageButton.setOnClickListener(this);
		backImageButton.setBackgroundResource(R.drawable.back_click_file);
		backImageButton.setVisibility(View.VISIBLE);
		title = (MyTextView) findViewById(R.id.name_title_main_textView);
		title.setVisibility(View.VISIBLE);
		confirmButton = (MyTextView) findViewById(R.id.name_title_right_textView);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);

		gridview = (GridView) findViewById(R.id.bucketdetail_gridView);

		bottomLayout = (RelativeLayout) findViewById(R.id.bucketdetail_common_bottom);
		previewButton = (MyTextView) findViewById(R.id.bucket_bottom_preview);
		previewButton.setOnClickListener(this);
		RelativeLayout completeContent = (RelativeLayout) findViewById(R.id.bucket_bottom_completeContent);
		completeContent.setOnClickListener(this);
		completeText = (MyTextView) findViewById(R.id.bucket_bottom_complete);

		imageCount = (MyTextView) findViewById(R.id.bucket_bottom_imageCount);
		RelativeLayout definitionLayout = (RelativeLayout) findViewById(R.id.bucket_bottom_definitionLayout);
		definitionLayout.setOnClickListener(this);
		definitionText = (MyTextView) findViewById(R.id.bucket_bottom_standardDefinition);
		selectArrow = (ImageView) findViewById(R.id.bucket_bottom_selectArrow);
		backGroundLayout = (LinearLayout) findViewById(R.id.bucket_popwindow_background);
		mainLayout = (RelativeLayout) findViewById(R.id.bucketdetail_main_relativeLayout);
		
		// The grid is kept in the inherited mainListView field, through which initGridView reaches
		// it.
		mainListView = gridview;
		
		Intent intent = getIntent();
		// A missing extra leaves selectCondition null, which matches neither branch of the click
		// handler; BucketListActivity always puts a non-null value.
		selectCondition = intent.getStringExtra("selectcondition");
		pictureCount = intent.getIntExtra("picturecount", -1);
		isPreview = intent.getBooleanExtra("ispreview", false);
	}

	@Override
	public void initData() {
		initIsPreview();
		Intent intent = getIntent();
		// The caller must supply the "bundle" extra with a "bucket" entry, since the title and
		// flag setup below dereference bucket.
		if (intent.hasExtra("bundle")) {
			Bundle bundle = intent.getBundleExtra("bundle");
			// 获取到传到图片桶详情的桶
			bucket = (Bucket) bundle.getSerializable("bucket");
		}
		title.setText(bucket.getName());
		// One unselected flag per image, so a grid position indexes selectedList directly.
		for (int i = 0; i < bucket.getImages().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(selectedListItems[0], false);
			selectedList.add(map);
		}
		initGridView();
	}
	
	private void initGridView() {
		// The first call creates the adapter with the shared lists; a later call only pushes new
		// data. The item click listener is set again either way.
		if (gridViewAdapter == null) {
			gridViewAdapter = new GridViewAdapter(BucketDetailActivity.this, bucket.getImages(), selectedList, selectedListItems, imageLoader);
			((GridView) mainListView).setAdapter(gridViewAdapter);
		} else {
			gridViewAdapter.updateList(bucket.getImages(), selectedList);
		}
		((GridView) mainListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if ("multipleselect".equals(selectCondition)) { // 多选状态
					// Tapping a selected image deselects it; the flag is only read here, and
					// setMarkChangeByPosition on the adapter holding the same list is the call
					// that can change it.
					if ((Boolean) selectedList.get(position).get(selectedListItems[0])) { // 如果该图片已经被选中
						Images seletImage = bucket.getImages().get(position);
						// An image enters imageChose only when its flag is false, so it appears at
						// most once and the reference match finds that single entry.
						for (int i = 0; i < imageChose.size(); i++) {
							Images images = imageChose.get(i);
							if (seletImage == images) {
								imageChose.remove(images);
							}
						}
						gridViewAdapter.setMarkChangeByPosition(position);
					} else { // 如果没有被选中
						if (imageChose.size() < pictureCount) { // 如果选择的图片小于能够选择的总数量，就可以选中
							Images selectImage = bucket.getImages().get(position);
							imageChose.add(selectImage);
							gridViewAdapter.setMarkChangeByPosition(position);
						} else {
							Utils.showToast(BucketDetailActivity.this, getString(R.string.photoAlubm_addPicture_warning)
									+ pictureCount + getString(R.string.photoAlbum_addpicture_warninglast));
						}

					}
				} else if ("singleselect".equals(selectCondition)) { // 单选
					// Single mode: tapping the selected image deselects it, as in multiple mode.
					if ((Boolean) selectedList.get(position).get(selectedListItems[0])) { // 如果该图片已经被选中
						Images seletImage = bucket.getImages().get(position);
						for (int i = 0; i < imageChose.size(); i++) {
							Images images = imageChose.get(i);
							if (seletImage == images) {
								imageChose.remove(images);
							}
						}
						gridViewAdapter.setMarkChangeByPosition(position);
					} else { // 如果没有被选中
						// Clears every flag and the chosen list first, so at most one image stays
						// chosen; the tapped position is then marked.
						for (int i = 0; i < selectedList.size(); i++) {
							selectedList.get(i).put(selectedListItems[0], false);
						}
						if (imageChose != null) {
							imageChose.clear();
						}
						Images selectImage = bucket.getImages().get(position);
						imageChose.add(selectImage);
						gridViewAdapter.setMarkChangeByPosition(position);
					}
				}

				// Runs after either mode: grey colours and a hidden count when nothing is chosen,
				// red with a count otherwise, e.g. two picks show "(2)".
				if (imageChose == null || imageChose.size() == 0) { // 如果选中图片集合为空的时候
					previewButton.setTextColor(getResources().getColor(R.color.list_text_color));
					definitionText.setTextColor(getResources().getColor(R.color.list_text_color));
					selectArrow.setImageResource(R.drawable.bucket_unselect_defition);
					completeText.setTextColor(getResources().getColor(R.color.list_text_color));
					imageCount.setVisibility(View.GONE);
				} else { // 选中图片集合有图片
					previewButton.setTextColor(getResources().getColor(R.color.red_background_ff0000));
					definitionText.setTextColor(getResources().getColor(R.color.red_background_ff0000));
					selectArrow.setImageResource(R.drawable.bucket_select_defition);
					completeText.setTextColor(getResources().getColor(R.color.red_background_ff0000));
					imageCount.setVisibility(View.VISIBLE);
					imageCount.setText("(" + imageChose.size() + ")");

				}
			}
		});

	}
	
	/**
	 * Preview mode shows the bottom bar and labels the title button as cancel; otherwise the
	 * bottom bar is hidden and the button confirms.
	 */
	private void initIsPreview() {
		if (isPreview) {
			bottomLayout.setVisibility(View.VISIBLE);
			confirmButton.setText(getString(R.string.choickAlbum_cancel_textStr));
		} else {
			bottomLayout.setVisibility(View.GONE);
			confirmButton.setText(getString(R.string.choiceAlbum_confirm_textStr));
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped before any branch runs.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		
		switch (v.getId()) {
		// The definition picker background is only shown when at least one image is chosen.
		case R.id.bucket_bottom_definitionLayout:
			if (imageChose == null || imageChose.size() == 0) { //如果选中图片集合为空的时候
				
			} else { // 选中图片集合有图片
				backGroundLayout.setVisibility(View.VISIBLE);
			}
			
			break;

		case R.id.bucket_bottom_preview:
			if (imageChose == null || imageChose.size() == 0) { 
				
			} else { 
				if (imageChose.size()<2) {
				} else {
				}
			}
			break;

		case R.id.bucket_bottom_completeContent:
			if (imageChose == null || imageChose.size() == 0) { //如果选中图片集合为空的时候
			
			} else { // 选中图片集合有图片
				// Returns the chosen images plus the current imageDefinition; setResult precedes
				// finish so the caller receives them.
				Intent intent = new Intent();
				intent.putExtra("bResult", (Serializable) imageChose);
				intent.putExtra("definition", imageDefinition);
				setResult(Activity.RESULT_OK, intent);
				
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
			break;
		
		case R.id.name_title_right_textView:
			// Returns RESULT_OK with no extras; BucketListActivity finds no "bResult" and reports
			// RESULT_CANCELED.
			if (isPreview) {//如果是预览图片,按钮的状态显示为取消
				Intent bResult = new Intent();
				setResult(Activity.RESULT_OK, bResult);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			} else {
				if (imageChose == null || imageChose.size() == 0) {
					//选中图片集合为空的时候
					Toast.makeText(this, R.string.choiceAlbum_isNull_warning,
							Toast.LENGTH_LONG).show();
	
				} else { // 选中图片集合有图片
					final Intent bResult = new Intent();
					// Unlike the bottom confirm, no "definition" extra is added, so
					// BucketListActivity forwards a null definition.
					bResult.putExtra("bResult", (Serializable) imageChose);
					setResult(Activity.RESULT_OK, bResult);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
			
			break;
			
		case R.id.title_left_imageButton:
			backBeforePage();
			break;
		default:
			break;
		}
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = true;
		// The back key is consumed (returns true) and routed through backBeforePage so the
		// slide-out transition plays; other keys keep default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			backBeforePage();
		}else{
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
	
    /**
     * onBackPressed finishes with whatever result has been set, and the transition override
     * follows it.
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
			// A func of "back" restores the selection state on this page; any other func forwards
			// the returned images and definition straight to this activity's caller and finishes.
			case BUCKETDETAIL_ACTIVITY_PREVIEW_COMPLETE_CODE:
				if (resultCode == Activity.RESULT_OK && data != null) {
					String func = data.getStringExtra("func");
					
					if ("back".equals(func)) { // 表示点击返回按键
						List<Images> imagechoses = (List<Images>) data.getSerializableExtra("bResult");
						// Replaces the chosen list with the returned one; these are then located
						// with indexOf, which compares by equals, not by the reference match used
						// in the click handler.
						imageChose = imagechoses;
						imageCount.setText("(" + imagechoses.size() + ")");
						final String definition = data.getStringExtra("definition");
						selectDefinition(definition);
						// Rebuilds every flag as false, then sets true for each returned image;
						// each must be found in the bucket's list, since its index addresses
						// selectedList.
						if (selectedList != null) {
							selectedList.clear();
						}
						for (int i = 0; i < bucket.getImages().size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(selectedListItems[0], false);
							selectedList.add(map);
						}
						for (int i = 0; i < imagechoses.size(); i++) {
							Images images = imagechoses.get(i);
							int index = bucket.getImages().indexOf(images);
							selectedList.get(index).put(selectedListItems[0], true);
						}
						// The rebuilt flags are pushed to the adapter so the grid shows the
						// restored selection.
						gridViewAdapter.updateList(bucket.getImages(), selectedList);
					}else {  //返回结果
						List<Images> imageBucks = (List<Images>) data.getSerializableExtra("bResult");
						final String definition = data.getStringExtra("definition");
						final Intent bResult = new Intent();
						bResult.putExtra("bResult", (Serializable) imageBucks);
						bResult.putExtra("definition", definition);
						setResult(Activity.RESULT_OK, bResult);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}
				break;

			default:
				break;
			}
		
	}

	@Override
	public void selectDefinition(String selectType) {
		// Anything other than "high", including null, selects standard.
		if (HIGH_DEFINITION.equals(selectType)) {
			imageDefinition = HIGH_DEFINITION;
			definitionText.setText(R.string.photo_high_definition_textStr);
		} else {
			imageDefinition = STANDARD_DEFINITION;
			definitionText.setText(R.string.pnoto_standard_definition_textStr);
		}
	}
	
}
