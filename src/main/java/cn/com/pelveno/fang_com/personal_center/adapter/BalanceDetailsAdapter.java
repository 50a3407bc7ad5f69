/*
 * Binds balance records to list rows through the BaseListAdapter base, which supplies mValues,
 * mInflater and mContext. Each row shows type name, amount, note and operation time, and hides its
 * top divider when it is the first row. A billing-schedule link appears only when the record has a
 * jump type; tapping it opens BillingScheduleActivity with the record id, or shows a toast when
 * that id is empty.
 */
package cn.com.pelveno.fang_com.personal_center.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.personal_center.activity.BillingScheduleActivity;
import cn.com.pelveno.fang_com.personal_center.protocol.BalanceDetailBean;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.solvivo.zxchat.adapter.BaseListAdapter;

import java.util.List;

public class BalanceDetailsAdapter extends BaseListAdapter<BalanceDetailBean.BalanceItemBean> {

	/**
	 * Holds whichever record was bound last, since getItemView overwrites it on every call; it is
	 * only reliable within a single binding.
	 */
	private BalanceDetailBean.BalanceItemBean mItemBean;

	public BalanceDetailsAdapter(Context context, List<BalanceDetailBean.BalanceItemBean> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View convertView, final int position) {

		ViewHolder holder = null;
		mItemBean = mValues.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_balance, null);
			holder = new ViewHolder();
			holder.tv_balance_item = (TextView) convertView.findViewById(R.id.tv_balance_item);
			holder.tv_balance_number = (TextView) convertView.findViewById(R.id.tv_balance_number);
			holder.tv_balance_item_time = (TextView) convertView.findViewById(R.id.tv_balance_item_time);
			holder.tv_balance_PS = (TextView) convertView.findViewById(R.id.tv_balance_PS);
			holder.view_balance_divider = convertView.findViewById(R.id.view_balance_divider);
			holder.tv_billing_schedule = (TextView) convertView.findViewById(R.id.tv_billing_schedule);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The divider separates rows, so the first row has none above it; both branches are set
		// because recycled views keep their previous visibility.
		if (position == 0) {
			holder.view_balance_divider.setVisibility(View.GONE);
		} else {
			holder.view_balance_divider.setVisibility(View.VISIBLE);
		}

		// Each field is set in both branches so a recycled row never keeps text from the record it
		// showed before.
		if (!StringUtils.isEmpty(mItemBean.getRecordTypeName())) {
			holder.tv_balance_item.setText(mItemBean.getRecordTypeName());
		} else {
			holder.tv_balance_item.setText("");
		}

		if (!StringUtils.isEmpty(mItemBean.getRecordMoney())) {
			holder.tv_balance_number.setText(mItemBean.getRecordMoney());
		} else {
			holder.tv_balance_number.setText("");
		}
		if (!StringUtils.isEmpty(mItemBean.getRecordname())) {
			holder.tv_balance_PS.setText(mItemBean.getRecordname());
		} else {
			holder.tv_balance_PS.setText("");
		}
		if (!StringUtils.isEmpty(mItemBean.getOperateDate())) {
			holder.tv_balance_item_time.setText(mItemBean.getOperateDate());
		} else {
			holder.tv_balance_item_time.setText("");
		}

		if (!StringUtils.isEmpty(mItemBean.getJumptype())) {
			holder.tv_billing_schedule.setVisibility(View.VISIBLE);
			holder.tv_billing_schedule.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Reads the record again at tap time instead of using mItemBean, which by then
					// points at the last bound row rather than this one.
					BalanceDetailBean.BalanceItemBean bean = mValues.get(position);
					if (StringUtils.isEmpty(bean.getRecordId())) {
						Utils.showCenterToast(mContext, "账单编号为空!");
					} else {
						Intent intent = new Intent(mContext, BillingScheduleActivity.class);
						intent.putExtra("recordId", bean.getRecordId());
						mContext.startActivity(intent);
					}
				}
			});
		} else {
			holder.tv_billing_schedule.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_balance_item, tv_balance_number, tv_balance_PS, tv_billing_schedule, tv_balance_item_time;
		public View view_balance_divider;
	}

}
