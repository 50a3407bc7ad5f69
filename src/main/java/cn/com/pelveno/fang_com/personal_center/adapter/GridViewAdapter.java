/*
 * Shows images in a three-column grid, each cell a square thumbnail with a check mark that
 * reflects a per-position selection flag. imagesList and dataList are parallel by position: the
 * image comes from imagesList, and the flag is a Boolean stored in the matching dataList map under
 * the key selectedArray[0]. setMarkChangeByPosition flips that flag and updateList swaps both
 * lists, and each then calls notifyDataSetChanged so getView redraws the marks.
 */
package cn.com.pelveno.fang_com.personal_center.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.DisplayUtil;

import com.whtsg.xiner.album.multiplechoice.Images;
import com.whtsg.xiner.bitmap.core.DisplayImageOptions;
import com.whtsg.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 图像的gridview adapter
 **/
@SuppressWarnings("deprecation")
public class GridViewAdapter extends BaseAdapter {

	private Context context;
	private List<Images> imagesList;
	private List<Map<String, Object>> dataList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Only its first element is read, as the map key for the selected flag.
	 */
	private String[] selectedArray;

	public GridViewAdapter(Context context, List<Images> imagesList, List<Map<String, Object>> dataList, String[] selectedArray,
			ImageLoader imageLoader) {
		this.context = context;
		this.imagesList = imagesList;
		this.dataList = dataList;
		this.selectedArray = selectedArray;
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_photoalbum_loading_img) // 加载的时候显示图片
				.showImageForEmptyUri(R.drawable.default_photoalbum_img) // 当path为空的时候显示这图片
				.showImageOnFail(R.drawable.default_photoalbum_img) // 加载失败的时候显示图片
				.cacheInMemory(true) // 缓存在内存中
				.cacheOnDisk(false) // 不缓存在磁盘
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
	}

	@Override
	public int getCount() {
		return imagesList.size();
	}

	@Override
	public Object getItem(int position) {
		return imagesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 更新数据和标记
	 * 
	 * @param list
	 * @param dataList
	 */
	public void updateList(List<Images> list, List<Map<String, Object>> dataList) {
		// Both lists are replaced together so their positions stay aligned; dataList needs an
		// entry for each position of list for getView to find a flag.
		this.imagesList = list;
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	/**
	 * 通过位置改动选择标记
	 * */
	public void setMarkChangeByPosition(int position) {
		// Reads the current Boolean and stores its negation, so the map must already hold a
		// Boolean under that key; a missing entry fails when unboxed.
		dataList.get(position).put(selectedArray[0], !(Boolean) dataList.get(position).get(selectedArray[0]));
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_imageitem, null);
			holder = new Holder();
			holder.photo = (ImageView) convertView.findViewById(R.id.imageitem_iamgeView); // 图像
			holder.selectedMark = (ImageView) convertView.findViewById(R.id.imageitem_selected_imageView); // 是否选中
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 设置gridview布局高度
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		int space = DisplayUtil.dip2px(10F, dm.density);
		// Three cells share the width with four gaps, one at each edge and two between cells: with
		// a 1080-pixel screen and a 30-pixel gap each cell is (1080 - 120) / 3 = 320 pixels
		// square.
		width = (width - (space * 4)) / 3;
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, width);
		holder.photo.setLayoutParams(imageParams);

		// 设置图片
		Images image = imagesList.get(position);
		// A null image leaves the path empty, which the loader shows with the empty-path
		// placeholder.
		String imagePath = "";
		if (image != null) {
			imagePath = "file://" + image.get_data();
		}
		imageLoader.displayImage(imagePath, holder.photo, options);

		// 设置选中状态
		boolean isCheck = (Boolean) dataList.get(position).get(selectedArray[0]);
		if (isCheck) {
			holder.selectedMark.setVisibility(View.VISIBLE);
		} else {
			holder.selectedMark.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class Holder {
		private ImageView photo, selectedMark;
	}
}
