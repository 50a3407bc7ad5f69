/*
 * Binds history salary item beans into list rows, inflating listitem_history_salary_details for a
 * new view and reusing old views through a tagged ViewHolder. Each row shows the item text joined
 * directly to its number. The row's divider is hidden only on the first row.
 */
package cn.com.pelveno.fang_com.personal_center.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.personal_center.protocol.SalaryDetailsBean;
import cn.com.pelveno.fang_com.utils.StringUtils;

import com.solvivo.zxchat.adapter.BaseListAdapter;

import java.util.List;

public class SalaryDetailsOneAdapter extends BaseListAdapter<SalaryDetailsBean.SalaryItemBean> {

	private SalaryDetailsBean.SalaryItemBean mItemBean;

	public SalaryDetailsOneAdapter(Context context, List<SalaryDetailsBean.SalaryItemBean> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View convertView, final int position) {
		mItemBean = mValues.get(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_history_salary_details, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_history_salary_item = (TextView) convertView.findViewById(R.id.tv_history_salary_item);
			viewHolder.view_history_salary_divider = convertView.findViewById(R.id.view_history_salary_divider);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Hiding the divider at position 0 leaves separators only between rows. The else branch
		// shows it again on a recycled view that was previously the first row.
		if (position == 0) {
			viewHolder.view_history_salary_divider.setVisibility(View.GONE);
		} else {
			viewHolder.view_history_salary_divider.setVisibility(View.VISIBLE);
		}
		// Only the item text is checked, so when it is empty the row is blank even if a number
		// exists. Otherwise the number follows the item text without a separator.
		if (!StringUtils.isEmpty(mItemBean.getItem())) {
			viewHolder.tv_history_salary_item.setText(mItemBean.getItem() + mItemBean.getNumber());
		} else {
			viewHolder.tv_history_salary_item.setText("");
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_history_salary_item;
		public View view_history_salary_divider;
	}
}
