/*
 * Search screen that collects a title keyword and a yyyy-MM-dd start and end date, then sends them
 * to a result list screen. onCreate runs initView and then initData. initData reads "flag" and
 * "matterType" from the launching intent, sets the title, fills in the default dates and attaches
 * the date pickers. The search button checks that both dates are present and that the start is not
 * after the end. invokeSearch then adds the criteria to the same intent this screen received and
 * opens the list chosen by mFlag, so mIntent, mFlag and mMatterType from initData must be set
 * before any search.
 */
package cn.com.pelveno.fang_com.beta_content;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.common_employees_ui.CommonEmployeesProcessListActivity;
import cn.com.pelveno.fang_com.utils.DataFormatUtils;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 事宜查询页面
 */
public class MattersTodoSearchActivity extends InitActivity implements
		android.view.View.OnClickListener {

	private static final String TAG = "MattersSearchActivity";
	private EditText mInputTitleTv; // 标题输入框
	private String mFlag;
	private Intent mIntent;
	private String mMenuName;
	private EditText mStartTimeTv;
	private EditText mDeadlineTv; // 选择截止时间
	/**
	 * Shared by both date fields and replaced with a new dialog on each tap.
	 */
	private DatePickerDialog dialog = null;

	// 当前查询日期距离当日过去天数，初始化为0
	private int mDaysBeforeToday = 0;
	// 事宜类型，由入口传入
	private String mMatterType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matters_search);
		// initView binds the title input that onClick reads later; initData sets the flag, type
		// and date fields that the search path depends on.
		initView();
		initData();
	}

	// 获取过去某天的日期 （格式yyyy-MM-dd）
	@SuppressLint("SimpleDateFormat")
	private String formatData(int beforeToday) {
		// Adds beforeToday days to the current date, so a negative value goes into the past: -3
		// gives the date three days ago and 0 gives today.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();

		// Calendar.add carries across month and year boundaries, so -30 near the start of a month
		// lands in the previous month.
		c.add(Calendar.DAY_OF_MONTH, beforeToday);
		Date monday = c.getTime();
		String preMonday = sdf.format(monday);
		if (preMonday == null) {
			preMonday = "";
		}
		return preMonday;
	}

	private void initView() {
		// 初始左侧
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		// 获取输入框标题
		mInputTitleTv = (EditText) findViewById(R.id.input_matter_key);
		mInputTitleTv.clearFocus();
	}

	private void initData() {

		mIntent = getIntent();

		if (mIntent == null) {
			LogManagerControl.ShowLog(TAG,
					"initData()"+"方法，mIntent，传递的参数为空！" , "V");
		} else {
			Bundle bundle = mIntent.getExtras();
			// The flag picks the entry point: "1" is to-do, "2" is done and
			// "common_employee_list_to_search" is the employee list. invokeSearch uses it again to
			// choose the target screen.
			mFlag = bundle.getString("flag");
			mMatterType = bundle.getString("matterType");
			// 获取事宜名称显示
			MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
			title.setVisibility(View.VISIBLE);
			// The to-do and employee-list entries show the passed menu name. The done entry uses a
			// fixed string. Any other flag leaves the layout's title text.
			if (mFlag.equals("1")
					|| "common_employee_list_to_search".equals(mFlag)) {
				// 待办事宜入口
				mMenuName = bundle.getString("menuName");
				if (null != mMenuName) {
					title.setText(mMenuName);
				}
			} else if (mFlag.equals("2")) {
				// 已办事宜入口
				title.setText(getString(R.string.matter_done));
			}
		}

		// 根据不同事宜类型，进行搜索事宜起始日期初始化以及距离当前日的日期天数初始化
		// 开始时间，配置初始默认日期
		mStartTimeTv = (EditText) findViewById(R.id.matter_start_time);
		// 类型3、4及已办事宜默认为最近一个月，类型12、0默认为最近三天，其他默认为最近一个月
		if ("3".equals(mMatterType) || "4".equals(mMatterType)
				|| mFlag.equals("2")) {
			// Types 3 and 4, or the done entry, get a 30-day window. Types 12 and 0 get 3 days.
			// Everything else falls back to 30 days. mDaysBeforeToday records the window length in
			// days.
			mStartTimeTv.setText(formatData(-30)); // 最近一月
			mDaysBeforeToday = 30;
		} else if ("12".equals(mMatterType) || "0".equals(mMatterType)) {
			mStartTimeTv.setText(formatData(-3)); // 最近三天
			mDaysBeforeToday = 3;
		} else {
			mStartTimeTv.setText(formatData(-30)); // 最近一月
			mDaysBeforeToday = 30;
		}
		// 结束时间，配置当前日期
		mDeadlineTv = (EditText) findViewById(R.id.matter_end_time);
		mDeadlineTv.setText(formatData(0));

		// One Calendar serves both pickers. Each onDateSet overwrites only year, month and day,
		// then formats the result back to yyyy-MM-dd.
		final Calendar calendar = Calendar.getInstance();

		mStartTimeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ymd = mStartTimeTv.getText().toString();

				if (!TextUtils.isEmpty(ymd)) {
					// The picker opens on the date already in the field, parsed by fixed
					// positions: year from characters 0-4, month from 5-7 and day from 8-10. The
					// month is reduced by one because DatePicker months start at zero, so MM = 07
					// opens at monthOfYear 6. An empty field opens no dialog.
					dialog = new DatePickerDialog(MattersTodoSearchActivity.this,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									// monthOfYear is zero-based, matching Calendar.set, so no
									// adjustment is needed before formatting.
									calendar.set(year, monthOfYear, dayOfMonth);
									mStartTimeTv.setText(DateFormat.format(
											"yyyy-MM-dd", calendar));
								}
							}, Integer.parseInt(ymd.substring(0, 4)),
							Integer.parseInt(ymd.substring(5, 7)) - 1,
							Integer.parseInt(ymd.substring(8, 10)));
					dialog.show();
				}

			}
		});

		mDeadlineTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ymd = mDeadlineTv.getText().toString();
				if (!TextUtils.isEmpty(ymd)) {
					dialog = new DatePickerDialog(
							MattersTodoSearchActivity.this,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									calendar.set(year, monthOfYear, dayOfMonth);
									mDeadlineTv.setText(DateFormat.format(
											"yyyy-MM-dd", calendar));
								}
							}, Integer.parseInt(ymd.substring(0, 4)),
							Integer.parseInt(ymd.substring(5, 7)) - 1,
							Integer.parseInt(ymd.substring(8, 10)));
					dialog.show();
				}
			}
		});

		// 查询
		Button searchBt = (Button) findViewById(R.id.matter_search);
		searchBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// 左侧按钮
		case R.id.title_left_imageButton:
			finish();
			// Runs after finish so that the closing screen slides out to the right.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		// 查询按钮
		case R.id.matter_search:
			String titleKey = mInputTitleTv.getText().toString().trim();
			String startTime = mStartTimeTv.getText().toString().trim();
			// Because trim() is applied first, a field containing only spaces is treated as empty
			// and the search does not run.
			if (startTime == null || "".equals(startTime)) {
				Toast.makeText(MattersTodoSearchActivity.this,
						"起始时间不能为空，请选择！", Toast.LENGTH_LONG).show();
			} else {
				String endTime = mDeadlineTv.getText().toString().trim();
				if (endTime == null || "".equals(endTime)) {
					Toast.makeText(MattersTodoSearchActivity.this,
							"截止时间不能为空，请选择！", Toast.LENGTH_LONG).show();
				} else {
					// 比较开始时间是否晚于结束时间
					if (DataFormatUtils
							.getTime(" " + startTime + " 00:00:00 ") > DataFormatUtils
							.getTime(" " + endTime + " 00:00:00 ")) {
						// Only a start that is strictly later than the end is rejected, so equal
						// dates are allowed. The break leaves the switch without calling
						// invokeSearch.
						Toast.makeText(MattersTodoSearchActivity.this,
								"搜索时的起始时间不能晚于终止时间！", Toast.LENGTH_LONG)
								.show();
						break;
					}
					// An empty title keyword is allowed and passed on as an empty string.
					invokeSearch(titleKey, startTime, endTime);
				}

			}
			break;
		default:
			break;
		}

	}

	private void invokeSearch(String searchKey, String startTime, String endTime) {
		Bundle searchBundle = new Bundle();
		searchBundle.putString("searchKey", searchKey);
		searchBundle.putString("startTime", startTime);
		searchBundle.putString("endTime", endTime);
		// 在程序中标识用户是否进行了查询
		searchBundle.putString("DoneTodoFlag", "1");
		// The received intent is reused, so its original extras travel along. putExtras replaces
		// "flag" with the target's own value: "5" for to-do, "has_condition" for done and "1" for
		// the employee list.
		if (mFlag.equals("1")) {
			// 待办
			searchBundle.putString("flag", "5");
			mIntent.putExtras(searchBundle);
			mIntent.setClass(MattersTodoSearchActivity.this,
					MattersTodoProcessActivity.class);
			startActivity(mIntent);
			finish();
		} else if (mFlag.equals("2")) {
			// 已办
			searchBundle.putString("flag", "has_condition");
			mIntent.putExtras(searchBundle);
			mIntent.setClass(MattersTodoSearchActivity.this,
					MattersDoneProcessActivity.class);
			startActivity(mIntent);
			finish();
		} else if ("common_employee_list_to_search".equals(mFlag)) {
			// 普通员工版事宜查询，进入列表页搜索，带条件结果查询
			searchBundle.putString("flag", "1");
			searchBundle.putString("matterType", mMatterType);
			searchBundle.putString("searchFlag", "from_search");
			mIntent.putExtras(searchBundle);
			// CLEAR_TOP returns to an existing list instance in the task and removes the screens
			// above it, including this one, which is why there is no finish call here.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.setClass(MattersTodoSearchActivity.this,
					CommonEmployeesProcessListActivity.class);
			startActivity(mIntent);
		}
		// The slide-left transition is applied in every case, even when mFlag matches no branch
		// and no screen is started.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
