/*
 * Binds attendance records to list rows, each showing the record's day with a suffix, check-in and
 * check-out status badges, and a month title. getView formats the day from getForDate, trims punch
 * times to hours and minutes, then picks badge drawables by comparing them with the standard
 * times, while needTitle does the month grouping. Tapping a row opens
 * AttendanceRecordDetailActivity for a result, so the adapter needs an Activity rather than a
 * plain Context.
 */
package cn.com.pelveno.fang_com.personal_center.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.personal_center.activity.AttendanceRecordDetailActivity;
import cn.com.pelveno.fang_com.personal_center.protocol.RecordDataBean.RecordListBean.RecordData;

import com.solvivo.zxchat.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class AttendanceRecordAdapter extends BaseAdapter {

	private Activity context;
	private List<RecordData> list;
	private LayoutInflater inflater;
	private String[] itemArr;

	public AttendanceRecordAdapter(Activity context, List<RecordData> list, String[] itemArr) {
		this.context = context;
		this.list = list;
		this.itemArr = itemArr;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 * Replaces the reference rather than copying, so later changes to the caller's list show up at
	 * the next refresh.
	 */
	public void updateList(List<RecordData> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final RecordData data = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_record, null);
			holder = new ViewHolder();
			holder.ll_record_title = (LinearLayout) convertView.findViewById(R.id.ll_record_title);
			holder.tv_year_month = (TextView) convertView.findViewById(R.id.tv_year_month);
			holder.ll_record_detail = (LinearLayout) convertView.findViewById(R.id.ll_record_detail);
			holder.tv_year_month_day = (TextView) convertView.findViewById(R.id.tv_year_month_day);
			holder.tv_to_work_state = (TextView) convertView.findViewById(R.id.tv_to_work_state);
			holder.tv_after_work_state = (TextView) convertView.findViewById(R.id.tv_after_work_state);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All parsing sits in one try block: a malformed or short date string is printed and
		// caught, and the row view is still returned.
		try {
			String year_time_date = data.getForDate();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			// getForDate is read as ten characters of yyyy-MM-dd followed, from index 11 on, by a
			// suffix shown in parentheses. The title takes the first eight characters of
			// yyyy年MM月dd日, which is exactly the yyyy年MM月 part.
			Date d = dateFormat.parse(year_time_date.substring(0, 10));
			holder.tv_year_month.setText(sdf.format(d).substring(0, 8));

			holder.tv_year_month_day.setText(sdf.format(d) + "  (" + year_time_date.substring(11) + ")");

			SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");

			String startTime = data.getStartTime();
			String endTime = data.getEndTime();

			// 打卡时间只保留时分
			if (!StringUtils.isNullOrEmpty(startTime)) {
				d = dateFormat1.parse(startTime);
				startTime = sdf1.format(d);
			}

			if (!StringUtils.isNullOrEmpty(endTime)) {
				d = dateFormat1.parse(endTime);
				endTime = sdf1.format(d);
			}

			String standardWorkTime = data.getStandardWorkTime(); // 上班考勤时间
			String standardAfterTime = data.getStandardAfterTime();// 下班考勤时间

			// 2017-02-15之前的日子，下班时间用17:30进行比较
			Date date1 = dateFormat.parse(year_time_date.substring(0, 10));
			Date date2 = dateFormat.parse("2017-02-15");
			if (date1.getTime() < date2.getTime()) {
				standardAfterTime = "17:30";
			}

			String dateType = data.getDateType();
			// Records whose dateType is "1" get no late or early checks, and any punch gets the
			// overtime badge. Both punches show both badges, no punch hides both, and a single
			// punch shows only the check-in badge, whichever punch it was.
			if ("1".equals(dateType)) {
				if (!StringUtils.isNullOrEmpty(startTime) && !StringUtils.isNullOrEmpty(endTime)) {
					holder.tv_to_work_state.setVisibility(View.VISIBLE);
					holder.tv_to_work_state.setBackgroundResource(R.drawable.work_overtime_tip_icon);
					holder.tv_after_work_state.setVisibility(View.VISIBLE);
					holder.tv_after_work_state.setBackgroundResource(R.drawable.work_overtime_tip_icon);
				} else if (StringUtils.isNullOrEmpty(startTime) && StringUtils.isNullOrEmpty(endTime)) {
					holder.tv_to_work_state.setVisibility(View.GONE);
					holder.tv_after_work_state.setVisibility(View.GONE);
				} else {
					holder.tv_to_work_state.setVisibility(View.VISIBLE);
					holder.tv_to_work_state.setBackgroundResource(R.drawable.work_overtime_tip_icon);
					holder.tv_after_work_state.setVisibility(View.GONE);
				}
			} else {
				holder.tv_to_work_state.setVisibility(View.VISIBLE);
				holder.tv_after_work_state.setVisibility(View.VISIBLE);
				if (StringUtils.isNullOrEmpty(startTime)) {
					holder.tv_to_work_state.setBackgroundResource(R.drawable.absenteeism_tip_icon);
				} else {
					// Both sides are parsed as HH:mm on the same base day, so only the time of day
					// matters: a check-in at 09:05 against a standard of 09:00 is late, while
					// exactly 09:00 is normal because the test is strictly greater.
					if (sdf1.parse(startTime).getTime() > sdf1.parse(standardWorkTime).getTime()) {
						holder.tv_to_work_state.setBackgroundResource(R.drawable.arrive_late_tip_icon);
					} else {
						holder.tv_to_work_state.setBackgroundResource(R.drawable.normal_tip_icon);
					}
				}

				if (StringUtils.isNullOrEmpty(endTime)) {
					holder.tv_after_work_state.setBackgroundResource(R.drawable.absenteeism_tip_icon);
				} else {
					// Likewise a check-out at 17:29 against 17:30 counts as leaving early, and
					// 17:30 or later is normal.
					if (sdf1.parse(endTime).getTime() < sdf1.parse(standardAfterTime).getTime()) {
						holder.tv_after_work_state.setBackgroundResource(R.drawable.leave_early_tip_icon);
					} else {
						holder.tv_after_work_state.setBackgroundResource(R.drawable.normal_tip_icon);
					}
				}

			}

			holder.ll_record_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The position is captured when the row is bound but the list is read when the
					// row is tapped, so the extra comes from whatever list updateList last set.
					// Only the date part is passed as fordate, and the result comes back to the
					// activity under request code 1002.
					Intent intent = new Intent(context, AttendanceRecordDetailActivity.class);
					intent.putExtra("fordate", list.get(position).getForDate().substring(0, 10));
					context.startActivityForResult(intent, 1002);
					context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			if (this.needTitle(position)) {
				holder.ll_record_title.setVisibility(View.VISIBLE);
			} else {
				holder.ll_record_title.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout ll_record_title, ll_record_detail;
		private TextView tv_year_month, tv_year_month_day, tv_to_work_state, tv_after_work_state;
	}

	/**
	 * Decides whether a row starts a new month group, so the title bar appears once per month when
	 * the list is ordered by date. For example, a row in month 03 after a row in month 02 returns
	 * true, two rows in the same year and month return false, and a parse failure returns false.
	 */
	public boolean needTitle(int position) {
		// 当position为0的时候,这是第一个,肯定是显示标题的
		if (position == 0) {
			return true;
		} else if (position < 0) {
			// 位置无效,不显示
			return false;
		} else {
			String currentTime = list.get(position).getForDate().substring(0, 10);
			String preTime = list.get(position - 1).getForDate().substring(0, 10);
			if (TextUtils.isEmpty(currentTime) || TextUtils.isEmpty(preTime)) {
				// 两个相邻的Date其中一个为空
				return false;
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
				Date d;
				String curDate; // 当前记录的年月
				String preDate; // 前一条记录的年月
				try {
					d = dateFormat.parse(currentTime);
					curDate = sdf.format(d);
					d = dateFormat.parse(preTime);
					preDate = sdf.format(d);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				// 月份不同就需要显示标题,否则不显示
				if (!curDate.equals(preDate)) {
					return true;
				} else {
					return false;
				}
			}
		}
	}
}
