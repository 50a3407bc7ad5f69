/*
 * Feeds a list view with attendance points held as a list of maps. Each row reads two values from
 * its map using the keys in itemArr: the first is shown as the point's name and the second as its
 * distance. Rows are recycled through a ViewHolder stored as the view's tag. updateList swaps the
 * whole backing list and then asks the list to redraw.
 */
package cn.com.pelveno.fang_com.personal_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import java.util.List;
import java.util.Map;

/**
 * 考勤点列表：每行是一个 Map，按 itemArr 的键读取，0 为考勤点名称，1 为距离
 */
public class AttendancePointAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * Keys into each row map. Indexes 0 and 1 must exist, and the values they find are cast to
	 * String, so a value of any other type throws ClassCastException in getView.
	 */
	private String[] itemArr;

	public AttendancePointAdapter(Context context, List<Map<String, Object>> list, String[] itemArr) {
		this.list = list;
		this.itemArr = itemArr;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 换成调用者的新列表并刷新
	 */
	public void updateList(List<Map<String, Object>> list) {
		// The caller's list is kept by reference, so later changes the caller makes to it appear
		// on the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated with no parent, so layout params declared on the row's root are
			// not applied.
			convertView = inflater.inflate(R.layout.listitem_attendance_point, null);
			holder = new ViewHolder();
			holder.point_name = (TextView) convertView.findViewById(R.id.point_name);
			holder.point_distance = (TextView) convertView.findViewById(R.id.point_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A key missing from the map yields null, and setText then shows empty text.
		holder.point_name.setText((String) list.get(position).get(itemArr[0]));
		holder.point_distance.setText((String) list.get(position).get(itemArr[1]));
		return convertView;
	}

	private class ViewHolder {
		private TextView point_name, point_distance;
	}
}
