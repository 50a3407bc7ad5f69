/*
 * Flattens a list of payroll format item lists into one list and reports its size as the row
 * count. For each row it inflates item_salary_details_content on first use and reuses it through a
 * tagged ViewHolder afterwards.
 */
package cn.com.pelveno.fang_com.personal_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.personal_center.protocol.PayrollFormatItem;

import java.util.ArrayList;
import java.util.List;

public class SalaryDetailsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	
	private List<PayrollFormatItem> mFormatItemList;
	
	public SalaryDetailsAdapter(Context context){
		super();
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFormatItemList = new ArrayList<PayrollFormatItem>();
	}
	
	/**
	 * Joins the inner lists in order; for example, [[a, b], [c]] becomes [a, b, c]. A null outer
	 * list leaves the items unchanged, and a null inner list makes ArrayList.addAll throw
	 * NullPointerException.
	 */
	public void setList(List<List<PayrollFormatItem>> formatListItems){
		if(formatListItems != null){
			if(mFormatItemList != null){
				mFormatItemList.clear();
			}
			int length = formatListItems.size();
			// An empty outer list clears the items and returns here, before notifyDataSetChanged
			// is called.
			if(length == 0){
				return;
			}else{
				for(int i = 0 ; i < length ; i++){
					mFormatItemList.addAll(formatListItems.get(i));
				}
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mFormatItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFormatItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the row view built from the layout. It is created when convertView is null;
	 * otherwise convertView is reused along with its ViewHolder tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if(convertView != null){
			vHolder = (ViewHolder) convertView.getTag();
		}else{
			convertView = mInflater.inflate(R.layout.item_salary_details_content, null);
			vHolder = new ViewHolder();
			convertView.setTag(vHolder);
		}
		
		int length = mFormatItemList.size();
		
		return convertView;
	}

	class ViewHolder{
		View itemDivideView;
		TextView firstTabTv;
		TextView firstSalaryTv;
		View middleDivideView;
		TextView secondTabTv;
		TextView secondSalaryTv;
	}
	
}
