/*
 * Shows receiver records held as string-keyed maps, one row per map, with name, time and state in
 * three text views. The itemArr passed in supplies the map keys, and updateList swaps in a new
 * list and refreshes the view.
 */
package cn.com.pelveno.fang_com.personal_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyTextView;

import java.util.List;
import java.util.Map;

public class ReceiverListAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Map keys by role: index 0 is the state key, 1 the name key and 2 the time key, so the array
	 * needs at least three entries.
	 */
	private String[] itemArr;

	public ReceiverListAdapter(Context context,
			List<Map<String, Object>> list, String[] itemArr) {
		this.context = context;
		this.list = list;
		this.itemArr = itemArr;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 * Stores the passed list reference itself. Later changes to that list are therefore seen by
	 * getCount and getView.
	 */
	public void updateList(List<Map<String, Object>> list){
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_receiver, null);
			holder = new ViewHolder();
			holder.receiver_name = (MyTextView) convertView.findViewById(R.id.receiver_name);
			holder.receiver_time = (MyTextView) convertView.findViewById(R.id.receiver_time);
			holder.receiver_state = (MyTextView) convertView.findViewById(R.id.receiver_state);
			
			convertView.setTag(holder);
		}else holder = (ViewHolder) convertView.getTag();
		
		// Each value is cast to String, so a non-String value under one of these keys throws
		// ClassCastException when the row is drawn.
		holder.receiver_name.setText((String)list.get(position).get(itemArr[1]));
		holder.receiver_time.setText((String)(list.get(position).get(itemArr[2])));
		holder.receiver_state.setText((String)(list.get(position).get(itemArr[0])));
		return convertView;
	}

	/** 优化Baseadapter */
	private class ViewHolder {
		private MyTextView receiver_name, receiver_time, receiver_state;
	}
}
