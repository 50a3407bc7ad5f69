/*
 * Binds income item beans into two-column grid cells, inflating gridview_item_income_item_one for
 * a new view and reusing old views through a tagged ViewHolder. Each getItemView call reads the
 * bean at the position from the inherited mValues. It then sets the divider visibility from the
 * position and list size, and writes the menu name and salary value into the two text views.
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

public class IncomeDetailsOneAdapter extends BaseListAdapter<IncomeDetailsBean.IncomeItemBean> {

	/**
	 * Holds the bean of the most recent getItemView call; every bind overwrites it, so it is only
	 * meaningful within that call.
	 */
	private IncomeDetailsBean.IncomeItemBean mItemBean;

	public IncomeDetailsOneAdapter(Context context, List<IncomeDetailsBean.IncomeItemBean> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View convertView, final int position) {
		mItemBean = mValues.get(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item_income_item_one, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_income_list_item = (TextView) convertView.findViewById(R.id.tv_income_list_item);
			viewHolder.tv_income_list_item_number = (TextView) convertView.findViewById(R.id.tv_income_list_item_number);
			viewHolder.view_divider_gv_ione_right = convertView.findViewById(R.id.view_divider_gv_ione_right);
			viewHolder.view_divider_gv_ione_bottom = convertView.findViewById(R.id.view_divider_gv_ione_bottom);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Odd positions are treated as the right-hand cell and lose their right divider. Even
		// positions set it visible again, because a recycled view may still have it hidden.
		if (position % 2 == 1) {
			// 隐藏右边分割线
			viewHolder.view_divider_gv_ione_right.setVisibility(View.GONE);
		} else {
			viewHolder.view_divider_gv_ione_right.setVisibility(View.VISIBLE);
		}

		// The bottom divider is reset to visible before the checks below, so a recycled cell that
		// was last hidden does not stay hidden. Example: with 5 items, positions 3 and 4 hide it
		// and positions 0 to 2 show it.
		viewHolder.view_divider_gv_ione_bottom.setVisibility(View.VISIBLE);
		// 隐藏底部分割线
		if (mValues.size() > 1) {
			if ((position == mValues.size() - 1) || (position == mValues.size() - 2)) {
				viewHolder.view_divider_gv_ione_bottom.setVisibility(View.GONE);
			}
		}
		// A single item has no row below it, so position 0 hides its bottom divider.
		if (mValues.size() == 1) {
			viewHolder.view_divider_gv_ione_bottom.setVisibility(View.GONE);
		}

		// 为字段赋值
		if (!StringUtils.isEmpty(mItemBean.getMenuName())) {
			// An empty name or value sets blank text, so a reused cell does not keep the previous
			// item's text.
			viewHolder.tv_income_list_item.setText(mItemBean.getMenuName());
		} else {
			viewHolder.tv_income_list_item.setText("");
		}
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
		public View view_divider_gv_ione_right;
		public View view_divider_gv_ione_bottom;
	}

}
