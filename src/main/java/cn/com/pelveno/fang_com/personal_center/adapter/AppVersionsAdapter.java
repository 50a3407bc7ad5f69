/*
 * Lists app version entries, each row showing a version title built from the bean's version and
 * its release time. setList replaces the contents and putList appends; both ignore a null argument
 * and refresh the list through notifyDataSetChanged. getView reuses recycled rows through the
 * ViewHodler stored in each row's tag.
 */
package cn.com.pelveno.fang_com.personal_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.personal_center.protocol.EachVersionBean;

import java.util.ArrayList;
import java.util.List;

/***
 * 更新列表
 */
public class AppVersionsAdapter extends BaseAdapter {

	/**
	 * Created empty in the constructor and only changed in place, so the elements passed to
	 * setList or putList are added into this list rather than the caller's list being kept.
	 */
	private List<EachVersionBean> mVersionsList;
	private LayoutInflater mInflater;

	public AppVersionsAdapter(Context context)
	{
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mVersionsList = new ArrayList<EachVersionBean>();
	}

	public void setList(List<EachVersionBean> versions)
	{
		// A null argument leaves the current entries untouched instead of clearing them.
		if (versions != null)
		{
			if (mVersionsList != null)
				mVersionsList.clear();
			putList(versions);
		}
	}

	public void putList(List<EachVersionBean> versions)
	{
		if (versions != null)
		{
			mVersionsList.addAll(versions);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		return mVersionsList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mVersionsList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHodler viewHolder;

		if (convertView != null)
		{
			viewHolder = (ViewHodler) convertView.getTag();
		}
		else
		{
			// A fresh row gets its holder attached as its tag, so later calls that receive this
			// row as convertView skip the findViewById lookups.
			convertView = mInflater.inflate(R.layout.item_versions_list, null);
			viewHolder = new ViewHodler(convertView);

			convertView.setTag(viewHolder);
		}

		EachVersionBean contentBean = mVersionsList.get(position);
		viewHolder.versionNameTv.setText("示例应用" + contentBean.getVersion() + "版本功能介绍");
		viewHolder.updateTimeTv.setText(contentBean.getVersionTime());

		return convertView;
	}

	class ViewHodler
	{
		TextView versionNameTv;
		TextView updateTimeTv;

		public ViewHodler(View view)
		{
			versionNameTv = (TextView) view.findViewById(R.id.version_name);
			updateTimeTv = (TextView) view.findViewById(R.id.update_date);
		}
	}
}
