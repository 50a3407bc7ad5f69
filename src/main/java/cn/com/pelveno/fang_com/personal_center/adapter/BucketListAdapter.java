/*
 * Shows one row per photo album from the shared static ImageManager.bucketList, with the album
 * name, its image count and a thumbnail of its first image. Thumbnails go through the passed
 * ImageLoader with options that cache in memory only, skip the disk cache, and decode as RGB_565.
 * Placeholders are set for loading, empty paths and failures.
 */
package cn.com.pelveno.fang_com.personal_center.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyTextView;

import com.whtsg.xiner.album.multiplechoice.Bucket;
import com.whtsg.xiner.album.multiplechoice.ImageManager;
import com.whtsg.xiner.album.multiplechoice.Images;
import com.whtsg.xiner.bitmap.core.DisplayImageOptions;
import com.whtsg.xiner.bitmap.core.ImageLoader;

/**
 * 相册Adapter
 **/
public class BucketListAdapter extends BaseAdapter {
	private Context context;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public BucketListAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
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
		// 返回相册的个数
		return ImageManager.bucketList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not a Bucket; callers needing the album read
		// ImageManager.bucketList at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are inflated once and their views cached in a Holder tag, so recycled rows skip the
		// lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_bucketitem, null);
			holder = new Holder();
			holder.albumImage = (ImageView) convertView.findViewById(R.id.bucketitem_imageView); // 相册缩略图
			holder.alubmName = (MyTextView) convertView.findViewById(R.id.bucketitem_albumName); // 相册名称
			holder.imageCount = (MyTextView) convertView.findViewById(R.id.bucketitem_imageCount); // 相册张数
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Bucket bucket = ImageManager.bucketList.get(position);
		if (bucket != null) {
			holder.alubmName.setText(bucket.getName());
			holder.imageCount.setText("" + bucket.getImageCount());
			// The path stays empty when the first image entry is null, so the loader shows the
			// empty-path placeholder set in the constructor instead of a thumbnail.
			String imagePath = "";
			if (bucket.getImages().get(0) != null) {
				if (bucket.getImages().get(0) != null) {
					imagePath = "file://" + ((Images) bucket.getImages().get(0)).get_data();
				}
			}
			imageLoader.displayImage(imagePath, holder.albumImage, options);
		}
		return convertView;
	}

	private class Holder {
		private ImageView albumImage;
		private MyTextView alubmName, imageCount;
	}
}
