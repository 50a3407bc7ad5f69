/*
 * Binds monthly income entries to list rows through the BaseListAdapter base, which supplies
 * mValues and mInflater. A non-empty item string becomes a year and month income-details title
 * with an arrow, and the first row hides its top divider.
 */
package cn.com.pelveno.fang_com.personal_center.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.personal_center.protocol.HistoryIncomeItemBean;
import cn.com.pelveno.fang_com.utils.StringUtils;

import com.solvivo.zxchat.adapter.BaseListAdapter;

import java.util.List;

public class HistoryIncomeItemAdapter extends  BaseListAdapter<HistoryIncomeItemBean.HistoryIncomeItem> {

	/**
	 * Overwritten on each getItemView call, so it only holds the record being bound at that
	 * moment.
	 */
	private HistoryIncomeItemBean.HistoryIncomeItem mItemBean;
	
	public HistoryIncomeItemAdapter(Context context, List<HistoryIncomeItemBean.HistoryIncomeItem> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder = null;
		mItemBean = mValues.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_history_income, null);
			holder = new ViewHolder();
			holder.tv_history_income_item = (TextView) convertView.findViewById(R.id.tv_history_income_item);
			holder.iv_history_arrow = (ImageView) convertView.findViewById(R.id.iv_history_arrow);
			holder.view_balance_divider = convertView.findViewById(R.id.view_balance_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The divider only goes between rows; both branches are set because recycled rows keep
		// their old visibility.
		if (position == 0) {
			holder.view_balance_divider.setVisibility(View.GONE);
		} else {
			holder.view_balance_divider.setVisibility(View.VISIBLE);
		}

		if (!StringUtils.isEmpty(mItemBean.getItem())) {
			holder.iv_history_arrow.setVisibility(View.VISIBLE);
			// Splits on "-" and uses the first two parts as year and month, so "X-Y" or "X-Y-Z"
			// becomes "X年Y月收入明细/领取清单". A string without "-" keeps its full text before the suffix.
			String []  date = mItemBean.getItem().split("-");
			if(date.length >= 2){
				
				holder.tv_history_income_item.setText(date[0]+"年"+date[1] + "月收入明细/领取清单");
			}else{
				
				holder.tv_history_income_item.setText(mItemBean.getItem() + "收入明细/领取清单");
			}
			
		} else {
			// An empty item hides the arrow and clears the text view.
			holder.iv_history_arrow.setVisibility(View.GONE);
			holder.tv_history_income_item.setText("");
		}
		return convertView;
	}

	public static class ViewHolder {

		public TextView tv_history_income_item;
		public ImageView iv_history_arrow;
		public View view_balance_divider;

	}
}
