/*
 * Screen for filing a missed-clock-in request: it shows the applicant from saved user data, takes
 * the sign type, date and time from the launching intent, loads the reason types from the server,
 * and posts the filled form. Both network calls run off the main thread (a plain thread for the
 * type list, an AsyncTask for the submit) and report back only by posting message codes to the
 * handler, which owns the progress dialog, the toasts and finishing the screen. The shared fields
 * message and server_status are written before each message is posted, so the handler can read
 * them. The reason-type popup reads mReasonTypeList, which stays null until the type request
 * succeeds. A successful submit returns result code 1002 with the extra result=OK.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.protocol.BaseBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.AddAttendanceApplicationDataBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.ScreenDensityUtil;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.zxchat.utils.StringUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 补卡申请页面
 *
 */
public class AddAttendanceApplicationActivity extends InitActivity implements View.OnClickListener {
    private final static String TAG = "AddAttendanceApplicationActivity";// 补卡申请页面
    private TextView tv_submit;
    private Context mContext;
    private RelativeLayout rl_type;
    private TextView tv_type, tv_reason_type;
    private TextView tv_applicant;
    private SharedPreferences userInfo;
    private DatePickerDialog dateDialog = null;
    private TimePickerDialog timeDialog = null;
    private String type;
    private String date;
    private String time;
    private String reason;
    private TextView tv_date;
    private TextView tv_time;
    private RelativeLayout rl_date;
    private RelativeLayout rl_time;
    private EditText et_reason;
    private RelativeLayout rl_reason_type;
    private String reasonType = "";
    /**
     * Filled by getReasonType on its worker thread, and only when the server code is "1"; it stays
     * null otherwise, and the popup list then shows no rows.
     */
    private List<AddAttendanceApplicationDataBean.AddAttendanceApplicationListBean.AddAttendanceApplicationBean> mReasonTypeList;//服务器返回的type数据
    /**
     * "1" makes NET_NO_CONNECTION_MSG show the no-network toast; any other value (set to "2" on
     * CONNECTION_FAIL) shows the connection-failure toast.
     */
    private String server_status = "1";
    private MyProgressDialog myProgressDialog;
    /**
     * Text for the next result toast; each background path sets it before posting the matching
     * message code.
     */
    private String message;
    //----------menu弹框
    private LinearLayout ll_choose_upload_shadow_layout;
    private LayoutInflater mLayoutInflater;
    private PopupWindow mPopupWindow;
    private PopupWindow typePopupWindow;
    //----------
    //消息
    private final int SHOW_DIALOG_MSG = 0;//显示dialog
    private final int FINISH_DIALOG_MSG = 1;//关闭dialog
    private final int NET_NO_CONNECTION_MSG = 2;//网络连接状态标志
    private final int ISOK_SUBMIT_MSG = 3;//补卡申请提交成功
    private final int ISNOT_SUBMIT_MSG = 4;//补卡申请提交失败
    /**
     * Its handler case shows the message and closes the screen, because the form cannot pass the
     * submit check without a reason type.
     */
    private final int ISNOT_REASON_TYPE_LIST_MSG = 5;//补卡类型数据获取失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_attendance_application);
        mContext = this;
        // initView must run before initData, which writes into the text views that initView looks
        // up.
        initView();
        initData();
    }

    private void initView() {
        ImageButton title_left_imageButton = (ImageButton) findViewById(R.id.title_left_imageButton);
        title_left_imageButton.setBackgroundResource(R.drawable.back_click_file);
        title_left_imageButton.setVisibility(View.VISIBLE);
        title_left_imageButton.setOnClickListener(this);
        MyTextView name_title_main_textView = (MyTextView) findViewById(R.id.name_title_main_textView);
        name_title_main_textView.setText("补卡申请");
        name_title_main_textView.setVisibility(View.VISIBLE);
        //---------------------------------------
        tv_applicant = (TextView) findViewById(R.id.tv_applicant);//申请人
        rl_type = (RelativeLayout) findViewById(R.id.rl_type);//类别
        rl_date = (RelativeLayout) findViewById(R.id.rl_date);//日期
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);//时间
        rl_reason_type = (RelativeLayout) findViewById(R.id.rl_reason_type);//类型
        tv_type = (TextView) findViewById(R.id.tv_type);//类别
        tv_date = (TextView) findViewById(R.id.tv_date);//日期
        tv_time = (TextView) findViewById(R.id.tv_time);//时间
        tv_reason_type = (TextView) findViewById(R.id.tv_reason_type);//类型
        et_reason = (EditText) findViewById(R.id.et_reason);//理由
        tv_submit = (TextView) findViewById(R.id.tv_submit);//提交
        //menu弹框
        ll_choose_upload_shadow_layout = (LinearLayout) findViewById(R.id.ll_choose_upload_shadow_layout);//获取PopupWindow背景框
        //--------------
        rl_time.setOnClickListener(this);
        // Clicks on the registered views, and on the popup rows wired later, all go to onClick in
        // this class.
        tv_submit.setOnClickListener(this);
        rl_reason_type.setOnClickListener(this);
    }

    private void initData() {
        // Same preferences file that the request code later reads the token and user id from.
        userInfo = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String applicant = showApplicant();
        tv_applicant.setText(applicant);
        // "1" shows 签到 and "2" shows 签退; any other value, or a missing extra, leaves the label as
        // the layout set it, while type keeps that value for the submit.
        type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            tv_type.setText("签到");
        } else if ("2".equals(type)) {
            tv_type.setText("签退");
        }
        // The picker cases in onClick parse these texts at fixed positions, so they are expected
        // as yyyy-MM-dd and HH:mm.
        tv_date.setText(getIntent().getStringExtra("date"));
        tv_time.setText(getIntent().getStringExtra("time"));
        //请求服务器获取补卡类型
        getReasonType();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //类别切换
            case R.id.rl_type:
                showTypePopupWindow();
                break;
            //日期编辑
            case R.id.rl_date:
                // The text is read as yyyy-MM-dd: characters 0–3 are the year, 5–6 the month and
                // 8–9 the day. The month is reduced by one because DatePickerDialog counts months
                // from zero, so "03" opens the picker on index 2. Empty text opens no picker.
                String ymd = tv_date.getText().toString();
                if (!TextUtils.isEmpty(ymd)) {
                    final Calendar dateCalendar = Calendar.getInstance();
                    dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The picked date replaces the field text, formatted back as
                            // yyyy-MM-dd; the formatter turns the zero-based month index back into
                            // its 1-based number.
                            dateCalendar.set(year, monthOfYear, dayOfMonth);
                            tv_date.setText(DateFormat.format("yyyy-MM-dd", dateCalendar));
                        }
                    }, Integer.parseInt(ymd.substring(0, 4)), Integer.parseInt(ymd.substring(5, 7)) - 1, Integer.parseInt(ymd.substring(8, 10)));
                    dateDialog.show();
                }
                break;
            //时间编辑
            case R.id.rl_time:
                // The text is read as HH:mm: characters 0–1 give the hour and 3–4 the minute, so
                // "09:30" opens a 24-hour picker at 9 and 30. Empty text opens no picker.
                String hm = tv_time.getText().toString();
                if (!TextUtils.isEmpty(hm)) {
                    final Calendar timeCalendar = Calendar.getInstance();
                    timeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Only the hour and minute reach the output. Seconds and milliseconds
                            // are zeroed and the result is written back as HH:mm, so picking 9 and
                            // 5 gives "09:05".
                            timeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            timeCalendar.set(Calendar.MINUTE, minute);
                            timeCalendar.set(Calendar.SECOND, 0);
                            timeCalendar.set(Calendar.MILLISECOND, 0);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                            String date = simpleDateFormat.format(timeCalendar.getTime());
                            tv_time.setText(date);
                        }
                    }, Integer.parseInt(hm.substring(0, 2)), Integer.parseInt(hm.substring(3, 5)), true);
                    timeDialog.show();
                }
                break;
            //理由类型
            case R.id.rl_reason_type:
                // Dims the page behind the bottom menu; the cancel, touch and row-pick paths that
                // close the menu hide it again.
                ll_choose_upload_shadow_layout.setVisibility(View.VISIBLE);
                showReasonTypePopupWindow();
                break;
            //提交
            case R.id.tv_submit:
                // The field values are copied into members here because the AsyncTask builds the
                // request from these members, not from the views.
                date = tv_date.getText().toString();
                time = tv_time.getText().toString();
                reason = et_reason.getText().toString();
                // The reason type is checked first, so when both are missing only the reason-type
                // toast shows; break stops the submit.
                if (StringUtils.isNullOrEmpty(reasonType)) {
                    Toast.makeText(mContext, "请选择原因类型",Toast.LENGTH_LONG).show();
                    tv_reason_type.setFocusable(true);
                    tv_reason_type.setFocusableInTouchMode(true);
                    break;
                }
                if (StringUtils.isNullOrEmpty(reason)) {
                    Toast.makeText(mContext, "请输入补打卡理由",Toast.LENGTH_LONG).show();
                    et_reason.setFocusable(true);
                    et_reason.setFocusableInTouchMode(true);
                    break;
                }
                // A new task is made on each submit, since an AsyncTask instance can run only
                // once.
                SubmitApplicationsAsyncTask submitApplicationsAsyncTask = new SubmitApplicationsAsyncTask();
                submitApplicationsAsyncTask.execute();
                break;
            // The back button closes the screen with the same slide-out animation used after a
            // successful submit.
            case R.id.title_left_imageButton:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Cancel on the reason-type menu hides both the dim layer and the menu.
            case R.id.pop_cancel:
                if (ll_choose_upload_shadow_layout.getVisibility() == View.VISIBLE) {
                    ll_choose_upload_shadow_layout.setVisibility(View.GONE);
                }
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
            // Rows of the sign-type popup; the chosen code is kept in type and sent as bdkType on
            // submit.
            case R.id.tv_sign_in:
                type = "1";
                tv_type.setText("签到");
                typePopupWindow.dismiss();
                break;
            case R.id.tv_sign_out:
                type = "2";
                tv_type.setText("签退");
                typePopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is built only once, so its text stays that of the first call; later calls only
     * show it again.
     */
    private void showDialog(String msg) {
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(mContext, true, msg);
        }
        myProgressDialog.show();
    }

    /**
     * Dismisses only when the dialog is showing, so an extra FINISH message does nothing.
     */
    private void finishDialog() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * 获取补卡类型
     */
    private void getReasonType() {
        // Posted before the thread starts, so the dialog shows on the main thread while the
        // request runs.
        handler.sendEmptyMessage(SHOW_DIALOG_MSG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Utils.isHaveInternet(AddAttendanceApplicationActivity.this)) {
                        server_status = "1";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    } else {
                        SharedPreferences userInfo = getSharedPreferences(
                                "user_data", Context.MODE_PRIVATE);
                        // Token and device id are static fields. They are filled only when empty,
                        // so values already set elsewhere are kept.
                        if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                            Constant.ACCESSTOKEN = userInfo.getString("token", "");
                        }
                        if (TextUtils.isEmpty(Constant.DEVICEID)) {
                            Constant.DEVICEID = Utils.getDeviceId(mContext);
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("deviceId", Constant.DEVICEID);
                        map.put("token", Constant.ACCESSTOKEN);
                        // The map is turned into JSON, DES-encrypted with Constant.APP_CODE and
                        // sent as the single form field OAInterEncryptPara. If encryption throws,
                        // the post goes out with no fields.
                        String json = new Gson().toJson(map);
                        Map<String, String> params = new HashMap<>();
                        try {
                            String data = DESUtils.encrypt(json, Constant.APP_CODE);
                            params.put("OAInterEncryptPara", data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String url = Constant.PETFINET_TYPE + Constant.GET_BDK_TYPE;
                        LogManagerControl.ShowLog(TAG, "url=" + url, "V");
                        String result = HttpApi.postRequest(url, params);
                        LogManagerControl.ShowLog(TAG, "json=" + result, "V");
                        // The request helper's result is compared with the strings NO_CONNECTION
                        // and CONNECTION_FAIL; anything else is taken as the response body.
                        if ("NO_CONNECTION".equals(result)) {
                            server_status = "1";
                            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        } else if ("CONNECTION_FAIL".equals(result)) {
                            server_status = "2";
                            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        } else {
                            AddAttendanceApplicationDataBean addAttendanceApplicationDataBean = new AddAttendanceApplicationDataBean();
                            addAttendanceApplicationDataBean = JsonParser.json2Bean(result, addAttendanceApplicationDataBean.getClass());
                            if (addAttendanceApplicationDataBean != null) {
                                // Success needs code "1" and a non-empty bdkTypeList. An empty or
                                // missing list, any other code, an unparsable body or a thrown
                                // exception posts ISNOT_REASON_TYPE_LIST_MSG, which closes the
                                // screen.
                                if ("1".equals(addAttendanceApplicationDataBean.getCode())) {
                                    // Assigned on the worker thread; the popup reads it later on
                                    // the main thread.
                                    mReasonTypeList = addAttendanceApplicationDataBean.getData().getBdkTypeList();
                                    if (mReasonTypeList == null || mReasonTypeList.size() <= 0) {
                                        message = "数据请求失败，请稍后重试";
                                        handler.sendEmptyMessage(ISNOT_REASON_TYPE_LIST_MSG);
                                    }
                                } else {
                                    // Falls back to the generic retry text when the server sends
                                    // no message.
                                    message = addAttendanceApplicationDataBean.getMessage();
                                    if (StringUtils.isNullOrEmpty(message)) {
                                        message = "数据请求失败，请稍后重试";
                                    }
                                    handler.sendEmptyMessage(ISNOT_REASON_TYPE_LIST_MSG);
                                }
                            } else {
                                message = "数据请求失败，请稍后重试";
                                handler.sendEmptyMessage(ISNOT_REASON_TYPE_LIST_MSG);
                            }
                        }
                    }
                } catch (Exception e) {
                    message = "数据请求失败，请稍后重试";
                    handler.sendEmptyMessage(ISNOT_REASON_TYPE_LIST_MSG);
                    e.printStackTrace();
                }
                // Runs after every branch, the catch included, so the loading dialog is dismissed
                // on each path through the thread.
                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
            }
        }).start();
    }

    /**
     * 选择类型
     */
    private void showTypePopupWindow() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.type_popupwindow, null);
        // The window is created only when the field is null and is sized to the width of the type
        // row; reusing it keeps its first content view.
        if (typePopupWindow == null) {
            typePopupWindow = new PopupWindow(contentView, rl_type.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        }
        typePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置允许在外点击消失
        typePopupWindow.setOutsideTouchable(true);
        // 设置可以获取焦点
        typePopupWindow.setFocusable(true);
        typePopupWindow.showAsDropDown(rl_type, ScreenDensityUtil.dip2px(mContext, 0), ScreenDensityUtil.dip2px(
                mContext, 0));
        typePopupWindow.update();
        // A touch on the content dismisses the window and clears the field, so the next call
        // builds a new window around freshly inflated content; returning false leaves the event
        // unconsumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (typePopupWindow != null && typePopupWindow.isShowing()) {
                    typePopupWindow.dismiss();
                    typePopupWindow = null;
                }
                return false;
            }
        });
        TextView tv_sign_in = (TextView) contentView.findViewById(R.id.tv_sign_in);
        TextView tv_sign_out = (TextView) contentView.findViewById(R.id.tv_sign_out);
        // Both rows route to onClick, which sets type and dismisses the window.
        tv_sign_in.setOnClickListener(this);
        tv_sign_out.setOnClickListener(this);
    }

    /**
     * Joins name, department and sub-company with "/", skipping empty parts: name "A", no
     * department and sub-company "B" gives "A/B". A missing name with a department present makes
     * the text start with "/".
     */
    private String showApplicant() {
        String applicant = "";
        String name = userInfo.getString("name", "");
        String departmentName = userInfo.getString("departmentName", "");
        String subCompanyName = userInfo.getString("subCompanyName", "");
        if (!StringUtils.isNullOrEmpty(name)) {
            applicant += name;
        }
        if (!StringUtils.isNullOrEmpty(departmentName)) {
            applicant += "/" + departmentName;
        }
        if (!StringUtils.isNullOrEmpty(subCompanyName)) {
            applicant += "/" + subCompanyName;
        }
        return applicant;
    }

    /**
     * 从屏幕底部弹出menu
     */
    private void showReasonTypePopupWindow() {
        // Keeps the soft keyboard hidden while the bottom menu is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(this);
        }
        //获取布局文件
        View contentView = mLayoutInflater.inflate(R.layout.layout_popwindows_listview, null, false);
        // The window is created once. setContentView swaps in the freshly inflated view on each
        // call, so the listeners set below are the ones in use.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setAnimationStyle(R.style.animation_style);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(rl_reason_type, Gravity.BOTTOM, 0, 0);
        // A touch on the content closes the menu and the dim layer; returning false leaves the
        // event unconsumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                if (ll_choose_upload_shadow_layout.getVisibility() == View.VISIBLE) {
                    ll_choose_upload_shadow_layout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        TextView titleTv = (TextView) contentView.findViewById(R.id.tv_title);
        titleTv.setVisibility(View.GONE);
        TextView pop_cancel = (TextView) contentView.findViewById(R.id.pop_cancel);
        pop_cancel.setOnClickListener(this);
        // 在这里可以进行PopupWindow里面按钮的事件设置
        ListView produces_listview = (ListView) contentView.findViewById(R.id.produces_listview);
        ProducesListAdapter producesListAdapter = new ProducesListAdapter(this);
        produces_listview.setAdapter(producesListAdapter);
        produces_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the id of the picked row in reasonType, which submit checks and sends as
                // bdksqlx; the shown name is updated only when it is non-empty.
                if (mReasonTypeList.get(position) != null) {
                    String typeName = mReasonTypeList.get(position).getTypeName();
                    if (!StringUtils.isNullOrEmpty(typeName)) {
                        tv_reason_type.setText(typeName);
                    }
                    reasonType = mReasonTypeList.get(position).getId();
                    if (ll_choose_upload_shadow_layout.getVisibility() == View.VISIBLE) {
                        ll_choose_upload_shadow_layout.setVisibility(View.GONE);
                    }
                }
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // While mReasonTypeList is still null, the adapter keeps its empty list and the menu shows
        // no rows.
        producesListAdapter.setList(mReasonTypeList);
    }

    /**
     * Rows come from its own list, filled by setList, so later reassignment of mReasonTypeList
     * does not reach an adapter that is already set.
     */
    public class ProducesListAdapter extends BaseAdapter {
        private Context context;
        // 原因类型数据
        List<AddAttendanceApplicationDataBean.AddAttendanceApplicationListBean.AddAttendanceApplicationBean> reasonTypeList;

        public ProducesListAdapter(Context context) {
            this.context = context;
            reasonTypeList = new ArrayList<>();
        }

        /**
         * Null input is ignored and leaves the current rows; otherwise the rows are replaced by
         * the items of list.
         */
        public void setList(List<AddAttendanceApplicationDataBean.AddAttendanceApplicationListBean.AddAttendanceApplicationBean> list) {
            if (list != null) {
                if (reasonTypeList != null) {
                    reasonTypeList.clear();
                }
                reasonTypeList.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return reasonTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return reasonTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions themselves.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (mLayoutInflater == null) {
                mLayoutInflater = LayoutInflater.from(AddAttendanceApplicationActivity.this);
            }
            // 获取list_item布局文件的视图
            if (convertView != null) {
                // A reused row carries its ViewHolder as its tag, so the text view is looked up
                // only when a row is first inflated.
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mLayoutInflater.inflate(R.layout.item_center, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            // The text is set only when the name is non-empty.
            String typeName = reasonTypeList.get(position).getTypeName();
            if (!StringUtils.isNullOrEmpty(typeName)) {
                viewHolder.reasonTypeTv.setText(typeName);
            }
            return convertView;
        }
    }

    /**
     * Caches the reason-type text view of one row.
     */
    class ViewHolder {
        // 原因类型
        TextView reasonTypeTv;

        public ViewHolder(View view) {
            reasonTypeTv = (TextView) view.findViewById(R.id.item_produce_name);
        }
    }

    /**
     * 提交补卡申请
     */
    public class SubmitApplicationsAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the work starts; the handler shows the progress
            // dialog.
            handler.sendEmptyMessage(SHOW_DIALOG_MSG);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Default result: an exception anywhere below is swallowed and leaves this value, so
            // onPostExecute reports a connection failure.
            String json = "CONNECTION_FAIL";
            try {
                if (!Utils.isHaveInternet(AddAttendanceApplicationActivity.this)) {
                    server_status = "1";
                    json = "NO_CONNECTION";
                } else {
                    if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                        Constant.ACCESSTOKEN = userInfo.getString("token", "");
                    }
                    if (TextUtils.isEmpty(Constant.USER_ID)) {
                        // The key is "useId", as it is spelled in the preferences.
                        Constant.USER_ID = userInfo.getString("useId", "");
                    }
                    if (TextUtils.isEmpty(Constant.DEVICEID)) {
                        Constant.DEVICEID = Utils.getDeviceId(mContext);
                    }
                    //处理编码格式 UTF-8
                    String content = URLEncoder.encode(reason, "UTF-8");
                    Map<String, String> map = new HashMap<>();
                    map.put("resourceIdRsa", Constant.USER_ID);
                    map.put("token", Constant.ACCESSTOKEN);
                    map.put("deviceId", Constant.DEVICEID);
                    // type, time, date and reasonType are the members that onClick set just before
                    // starting the task.
                    map.put("bdkType", type);
                    map.put("bdkTime", time);
                    map.put("bdkDate", date);
                    map.put("bdksqlx", reasonType);
                    map.put("bdkReason", content);
                    String data = new Gson().toJson(map);
                    Map<String, String> params = new HashMap<>();
                    try {
                        // Same encryption and field name as the type request; an encryption error
                        // leaves params empty, and the post still goes out.
                        String commonData = DESUtils.encrypt(data, Constant.APP_CODE);
                        params.put("OAInterEncryptPara", commonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String url = Constant.PETFINET_TYPE + Constant.ADD_ATTENDANCE_APPLICATION;
                    LogManagerControl.ShowLog(TAG, "url=" + url, "V");
                    json = HttpApi.postRequest(url, params);
                }
            } catch (Exception e) {
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread with the string from doInBackground; each of the two
            // sentinel strings sets server_status, which picks the toast.
            if ("NO_CONNECTION".equals(result)) {
                server_status = "1";
                handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
            } else if ("CONNECTION_FAIL".equals(result)) {
                server_status = "2";
                handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
            } else {
                BaseBean submitApplicationsBean = new BaseBean();
                submitApplicationsBean = JsonParser.json2Bean(result, submitApplicationsBean.getClass());
                if (submitApplicationsBean != null) {
                    // Code "1" means success and leads to ISOK_SUBMIT_MSG, which closes the
                    // screen. Any other code, or an unparsable body, keeps the form open and shows
                    // the server message or a default failure text.
                    if ("1".equals(submitApplicationsBean.getCode())) {
                        message = submitApplicationsBean.getMessage();
                        if (StringUtils.isNullOrEmpty(message)) {
                            message = "提交成功！";
                        }
                        handler.sendEmptyMessage(ISOK_SUBMIT_MSG);
                    } else {
                        message = submitApplicationsBean.getMessage();
                        if (StringUtils.isNullOrEmpty(message)) {
                            message = "提交失败！";
                        }
                        handler.sendEmptyMessage(ISNOT_SUBMIT_MSG);
                    }
                } else {
                    message = "提交失败！";
                    handler.sendEmptyMessage(ISNOT_SUBMIT_MSG);
                }
                handler.sendEmptyMessage(FINISH_DIALOG_MSG);
            }
        }
    }

    /**
     * Created on the main thread along with the activity, so every message is handled there and
     * may touch the UI; the background work only posts codes here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG_MSG:
                    // The same text is also shown while the reason types load, since both requests
                    // share this dialog.
                    showDialog("提交中，请稍后...");
                    break;
                case FINISH_DIALOG_MSG:
                    finishDialog();
                    break;
                case NET_NO_CONNECTION_MSG:
                    // "1" picks the no-network text; any other value picks the connection-failure
                    // text.
                    if ("1".equals(server_status)) {
                        Toast.makeText(mContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
                    } else {
                        Toast.makeText(mContext, R.string.connection_fail, Constant.TOAST_TIME).show();
                    }
                    break;
                case ISOK_SUBMIT_MSG:
                    Toast.makeText(mContext, message, Constant.TOAST_TIME).show();
                    Intent intent = new Intent();//处理意图
                    intent.putExtra("result", "OK");
                    // Result code 1002 with result=OK tells the caller that the request was filed.
                    setResult(1002, intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case ISNOT_SUBMIT_MSG://补卡申请提交失败
                    Toast.makeText(mContext, message, Constant.TOAST_TIME).show();
                    break;
                case ISNOT_REASON_TYPE_LIST_MSG://补卡类型数据获取失败
                    Toast.makeText(mContext, message, Constant.TOAST_TIME).show();
                    // Closes the screen, because without a reason type the form cannot pass the
                    // submit check.
                    finish();
                    break;
            }
        }
    };

}
