/*
 * Lets the user pick a group avatar from the device's image media. onCreate reads every image file
 * path from MediaStore into paths, newest modified first, and then shows them in a grid. Tapping a
 * cell returns that position's path in the "filePath" extra with RESULT_OK and finishes the
 * activity. The grid adapter reads the same paths list, so grid positions and list indexes always
 * match.
 */
package com.solvivo.zxchat.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.manager.image.ImageUtils;

import java.util.ArrayList;

/**
 * 选择群头像：列出手机中的图片，点击一张后以 filePath 返回
 */
public class ChatSelectPictureForGroupActivity extends BaseActivity {
	private ArrayList<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_selectpicture_forgroup);
		setLeft("返回");
		setTitle("选择图片");
		loadPictures();
		GridView gridView = (GridView) findViewById(R.id.gridView_member);
		gridView.setAdapter(new PictureAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("filePath", paths.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/** 按时间倒序读取相册中的图片路径 */
	private void loadPictures() {
		Cursor cursor = null;
		try {
			// Only the DATA column is requested, so getString(0) reads the file path.
			// DATE_MODIFIED desc puts the newest images first.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc");
			// The query may return null. In that case the loop is skipped and the grid stays
			// empty.
			while (cursor != null && cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.zxchat_selectpicture_forgroup_item, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.imageview);
			ImageUtils.displayImage("file://" + paths.get(position), iv, R.drawable.zxchat_chat_not_load_or_upload);
			return convertView;
		}
	}
}
