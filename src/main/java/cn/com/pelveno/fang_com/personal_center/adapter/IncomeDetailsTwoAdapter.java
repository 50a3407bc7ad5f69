/*
 * Binds income item beans into single-column rows, inflating gridview_item_income_item_two for a
 * new view and reusing old views through a tagged ViewHolder. Every row shows its divider except
 * the last one. The menu name and salary value fill the two text views, and each is blank when
 * empty.
 */
package cn.com.pelveno.fang_com.personal_center.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.personal_center.protocol.IncomeDetailsBean;
import cn.com.pelveno.fang_com.utils.StringUtils;

import com.solvivo.zxchat.adapter.BaseListAdapter;

import java.util.List;

public class IncomeDetailsTwoAdapter extends BaseListAdapter<IncomeDetailsBean.IncomeItemBean> {

	private IncomeDetailsBean.IncomeItemBean mItemBean;

	public IncomeDetailsTwoAdapter(Context context, List<IncomeDetailsBean.IncomeItemBean> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View convertView, final int position) {
		// Kept in a field but only read within this call; the next bind replaces it.
		mItemBean = mValues.get(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item_income_item_two, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_income_list_item = (TextView) convertView.findViewById(R.id.tv_income_list_item);
			viewHolder.tv_income_list_item_number = (TextView) convertView.findViewById(R.id.tv_income_list_item_number);
			viewHolder.view_divider_gv_itwo = convertView.findViewById(R.id.view_divider_gv_itwo);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 隐藏底部分割线
		if (mValues.size() - 1 >= 0) {
			// Only the final position hides the divider. For example, with 3 items position 2
			// hides it and positions 0 and 1 show it. Both branches set the visibility because
			// views are recycled between positions.
			if (position == mValues.size() - 1) {
				viewHolder.view_divider_gv_itwo.setVisibility(View.GONE);
			} else {
				viewHolder.view_divider_gv_itwo.setVisibility(View.VISIBLE);
			}
		}

		// 为字段赋值
		if (!StringUtils.isEmpty(mItemBean.getMenuName())) {
			viewHolder.tv_income_list_item.setText(mItemBean.getMenuName());
		} else {
			viewHolder.tv_income_list_item.setText("");
		}
		// An empty salary value is written as blank text so a reused row does not keep an earlier
		// value.
		if (!StringUtils.isEmpty(mItemBean.getSalaryVlaue())) {
			viewHolder.tv_income_list_item_number.setText(mItemBean.getSalaryVlaue());
		} else {
			viewHolder.tv_income_list_item_number.setText("");
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_income_list_item;
		public TextView tv_income_list_item_number;
		public View view_divider_gv_itwo;
	}

}
