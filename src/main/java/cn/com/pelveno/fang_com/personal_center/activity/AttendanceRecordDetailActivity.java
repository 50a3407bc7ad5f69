/*
 * Shows one day's attendance detail. onCreate takes the day from the "fordate" extra, getData
 * fetches that day's record on a background thread, and mHandler brings the outcome back to the
 * main thread, where initData fills the clock-in and clock-out sections. The worker thread shares
 * recordData, returnMsgStr and server_status with the handler, and it sets each one before posting
 * the message that reads it. Each section shows the punch time cut to HH:mm and a status icon
 * chosen by comparing that time with the standard time. It also shows the punch address or, for a
 * missing punch, a make-up card button or the application status. The make-up buttons open
 * AddAttendanceApplicationActivity with request code 1002. An "OK" reply sets result and refetches
 * the record, and leaving the screen hands result back to the caller under result code 1002.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.AttendanceRecordDetailBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.zxchat.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 考勤记录详情
 *
 *         <li>TextView tv_date 日期展示
 *         <li>TextView tv_clock_in_time 打卡时间 例  上班没有打卡 显示    无
 *         <li>TextView tv_standard_work_time 标准上班时间
 *         <li>TextView tv_clock_in_status 上班打卡时间或状态对应背景图片
 *         <li>TextView tv_clock_in_quick 快速打卡
 *         <li>LinearLayout ll_clock_in_address 打卡地址地址
 *         <li>TextView tv_clock_in_address 打卡地址
 *         <li>LinearLayout ll_clock_in_card 补卡布局
 *         <li>Button btn_clock_in_card 补卡按钮
 *         <li>TextView tv_clock_in_card_status 补卡状态
 *         <li>TextView tv_clock_out_time 打卡时间
 *         <li>TextView tv_clock_out_status 下班打卡时间或状态对应背景图片
 *         <li>LinearLayout ll_clock_out_address 打卡地址地址
 *         <li>TextView tv_clock_out_address 打卡地址
 *         <li>LinearLayout ll_clock_out_card 补卡布局
 *         <li>Button btn_clock_out_card 补卡按钮
 *         <li>TextView tv_clock_out_card_status 补卡状态
 *
 */
public class AttendanceRecordDetailActivity extends InitActivity implements ActivityInterface, View.OnClickListener {
    private static final String TAG = "AttendanceRecordDetailActivity";
    /**
     * Stays empty until a make-up card screen replies "OK" in onActivityResult. Both exit paths
     * (the title back button and the back key) put it in the returned intent, so the previous
     * screen can tell whether anything changed here.
     */
    private String result = "";// 返回前页标示
    private Context mContext;
    private LinearLayout ll_data;
    private TextView tv_date,tv_clock_in_time,tv_standard_work_time,tv_clock_in_status,tv_clock_in_quick,
            tv_clock_out_time,tv_standard_after_time,tv_clock_out_status;
    private LinearLayout ll_clock_in_address,ll_clock_in_card,ll_clock_out,ll_clock_out_address,ll_clock_out_card;
    private TextView tv_clock_in_address,tv_clock_out_address,tv_clock_in_card_status,tv_clock_out_card_status;
    private Button btn_clock_in_card,btn_clock_out_card;
    private String returnMsgStr;
    /**
     * Written on the worker thread just before NET_NO_CONNECTION_MSG is posted, so the handler
     * reads the value that matches that failure when it picks the toast text.
     */
    private String server_status = "2";// 1:网络不好 2：接口访问失败

    private MyProgressDialog myProgressDialog;// 进度条

    private final int SHOW_DIALOG_MSG = 1;// 显示进度条
    private final int FINISH_DIALOG_MSG = 2;// 结束进度条
    private final int REQUEST_SUCCESSED_MSG = 3;// 拉取数据成功
    private final int REQUEST_FAILED_MSG = 4;// 拉取数据失败
    private final int NET_NO_CONNECTION_MSG = 5;// 连接失败

    /**
     * Set only on a successful reply, before REQUEST_SUCCESSED_MSG is posted. initData and both
     * make-up buttons read it, and the buttons only become visible after initData has run.
     */
    private AttendanceRecordDetailBean.PointDataBean recordData;//打卡数据
    /**
     * The day requested from the server. It is kept so that a refetch after a make-up application
     * asks for the same day.
     */
    private String fordate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_record_detail);
        mContext = this;
        initView();
        // With no date there is nothing to query. The detail area is hidden and a failure toast is
        // shown instead of sending a request.
        String date = getIntent().getStringExtra("fordate");
        if(!StringUtils.isNullOrEmpty(date)) {
            fordate = date;
            getData();
        } else {
            ll_data.setVisibility(View.GONE);
            Toast.makeText(mContext, "接口访问失败，请稍后重试", Constant.TOAST_TIME).show();
        }
    }

    @Override
    public void initView() {
        ImageButton left = (ImageButton) findViewById(R.id.title_left_imageButton);
        left.setBackgroundResource(R.drawable.back_click_file);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);
        MyTextView name_title_main = (MyTextView) this.findViewById(R.id.name_title_main_textView);
        name_title_main.setVisibility(View.VISIBLE);
        name_title_main.setText("打卡详情");

        // The detail area starts out as laid out and is made visible only in initData, once a
        // record has arrived.
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_clock_in_time = (TextView) findViewById(R.id.tv_clock_in_time);
        tv_standard_work_time = (TextView) findViewById(R.id.tv_standard_work_time);
        tv_clock_in_status = (TextView) findViewById(R.id.tv_clock_in_status);
        tv_clock_in_quick = (TextView) findViewById(R.id.tv_clock_in_quick);
        ll_clock_in_address = (LinearLayout) findViewById(R.id.ll_clock_in_address);
        tv_clock_in_address = (TextView) findViewById(R.id.tv_clock_in_address);
        ll_clock_in_card = (LinearLayout) findViewById(R.id.ll_clock_in_card);
        btn_clock_in_card = (Button) findViewById(R.id.btn_clock_in_card);
        tv_clock_in_card_status = (TextView) findViewById(R.id.tv_clock_in_card_status);
        ll_clock_out = (LinearLayout) findViewById(R.id.ll_clock_out);
        tv_clock_out_time = (TextView) findViewById(R.id.tv_clock_out_time);
        tv_standard_after_time = (TextView) findViewById(R.id.tv_standard_after_time);
        tv_clock_out_status = (TextView) findViewById(R.id.tv_clock_out_status);
        ll_clock_out_address = (LinearLayout) findViewById(R.id.ll_clock_out_address);
        tv_clock_out_address = (TextView) findViewById(R.id.tv_clock_out_address);
        ll_clock_out_card = (LinearLayout) findViewById(R.id.ll_clock_out_card);
        btn_clock_out_card = (Button) findViewById(R.id.btn_clock_out_card);
        tv_clock_out_card_status = (TextView) findViewById(R.id.tv_clock_out_card_status);

        // Only the two make-up buttons and the title back button are wired to onClick; the other
        // views are display-only.
        btn_clock_in_card.setOnClickListener(this);
        btn_clock_out_card.setOnClickListener(this);
    }

    /**
     * 获取数据方法
     */
    private void getData() {
        // The network call runs off the main thread. Every UI effect goes through mHandler
        // messages, which are handled in the order they are posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(SHOW_DIALOG_MSG);
                Map<String, String> map = new HashMap<String, String>();
                SharedPreferences userInfoShare = null;
                if (userInfoShare == null)
                    userInfoShare = mContext.getSharedPreferences("user_data", mContext.MODE_PRIVATE);
                if (TextUtils.isEmpty(Constant.ACCESSTOKEN))
                    Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
                if (TextUtils.isEmpty(Constant.DEVICEID))
                    Constant.DEVICEID = userInfoShare.getString("deviceId", "");

                map.put("deviceId", Constant.DEVICEID);
                map.put("token", Constant.ACCESSTOKEN);
                map.put("fordate", fordate);
                // The request is built as a JSON object with deviceId, token and fordate. It is
                // DES-encrypted with Constant.APP_CODE and sent as the single form field
                // OAInterEncryptPara.
                String json = new Gson().toJson(map);
                HashMap<String, String> param = new HashMap<String, String>();
                try {
                    String mdstrRequest = DESUtils.encrypt(json, Constant.APP_CODE);
                    param.put("OAInterEncryptPara", mdstrRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 获取考勤记录详情
                String url = Constant.PETFINET_TYPE + Constant.ATTENDANCE_RECORD_DETAIL;
                LogManagerControl.ShowLog(TAG, "url= " + url, "V");
                // With no connection the request is skipped. server_status is set to "1" so the
                // handler shows the no-network message.
                if (Utils.isHaveInternet(mContext)) {
                    String data = "";
                    try {
                        data = HttpApi.postRequest(url, param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from the post is mapped to the same "NO_CONNECTION" reply
                        // that the branch below turns into the no-network message.
                        data = "NO_CONNECTION";
                    }

                    LogManagerControl.ShowLog(TAG, data, "V");
                    if ("NO_CONNECTION".equals(data)) {
                        server_status = "1";// 1:网络不好
                        mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    } else if ("CONNECTION_FAIL".equals(data) || "CONNECTION_TIME_OUT".equals(data)) {
                        server_status = "2";// 2：接口访问失败
                        mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    } else {
                        try {
                            AttendanceRecordDetailBean resultBean = new AttendanceRecordDetailBean();
                            resultBean = JsonParser.json2Bean(data, AttendanceRecordDetailBean.class);
                            if (resultBean != null) {
                                // Only code "1" with a non-null data block counts as success. Code
                                // "1" without data, any other code, an unparsable reply or a parse
                                // exception all end in REQUEST_FAILED_MSG. The server message is
                                // kept where one was read.
                                if ("1".equals(resultBean.getCode())) {
                                    returnMsgStr = resultBean.getMessage();
                                    if (resultBean.getData() != null) {
                                        recordData = resultBean.getData();
                                        mHandler.sendEmptyMessage(REQUEST_SUCCESSED_MSG);
                                    } else {
                                        mHandler.sendEmptyMessage(REQUEST_FAILED_MSG);
                                    }
                                } else {
                                    returnMsgStr = resultBean.getMessage();
                                    mHandler.sendEmptyMessage(REQUEST_FAILED_MSG);
                                }
                            } else {
                                mHandler.sendEmptyMessage(REQUEST_FAILED_MSG);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(REQUEST_FAILED_MSG);
                        }
                        // FINISH_DIALOG_MSG is posted after the result message in every branch.
                        // initData or the failure toast therefore runs before the progress dialog
                        // is dismissed.
                        mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    }
                } else {
                    LogManagerControl.ShowLog(TAG, "NO_CONNECTION", "V");
                    server_status = "1";// 1:网络不好
                    mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                    mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
                }
            }
        }).start();
    }

    /**
     * 初始化界面数据
     */
    @Override
    public void initData() {
        // The whole fill is wrapped in one try. A malformed time or date string stops the fill
        // where it fails, leaving the views set so far, and logs the exception.
        try {
            ll_data.setVisibility(View.VISIBLE);
            // Server punch times come as "yyyy-MM-dd HH:mm:ss" and are shown as "HH:mm". For
            // example, a start time whose time part is 08:52:10 is displayed as 08:52.
            SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatTime2 = new SimpleDateFormat("HH:mm");

            String year_time_date = recordData.getFordateWeek();
            tv_date.setText(year_time_date);

            String clock_in_time = recordData.getStartTime();
            String clock_out_time = recordData.getEndTime();
            String standard_work_time = recordData.getStandardWorkTime();
            String standard_after_time = recordData.getStandardAfterTime();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The first ten characters of getFordateWeek() are taken as a yyyy-MM-dd day. Days
            // before the fixed cutoff parsed on the next line use 17:30 as the standard off-work
            // time instead of the server's value. onClick repeats this rule for the off-work
            // make-up request.
            Date standard_date = sdf.parse(year_time_date.substring(0,10));
            Date change_date = sdf.parse("2017-02-15");
            if(standard_date.getTime() < change_date.getTime()) {
                standard_after_time = "17:30";
            }
            String status_in = recordData.getWorkBdkStatus();// 1审核中,2审核通过
            String status_out = recordData.getAfterBdkStatus();

            // Both standard times are shown and the quick-punch tag is hidden by default. The
            // branches below then hide or show them for the kind of day.
            tv_standard_work_time.setText("(上班时间 "+standard_work_time+")");
            tv_standard_after_time.setText("(下班时间 "+standard_after_time+")");
            tv_standard_work_time.setVisibility(View.VISIBLE);
            tv_standard_after_time.setVisibility(View.VISIBLE);
            tv_clock_in_quick.setVisibility(View.GONE);
            Date clock_in_time_show = null;
            Date clock_out_time_show = null;
            // On this branch every clock-in gets the overtime icon and no make-up row, whatever
            // the punch time. The off-work section appears only when an end time exists, and it
            // also gets the overtime icon.
            if("1".equals(recordData.getIsWorkDay())) {// 休息日
                tv_standard_work_time.setVisibility(View.GONE);
                tv_clock_in_status.setBackgroundResource(R.drawable.work_overtime_tip_icon);
                ll_clock_in_card.setVisibility(View.GONE);
                if (!StringUtils.isNullOrEmpty(clock_in_time)) {
                    clock_in_time_show = formatTime.parse(clock_in_time);
                    clock_in_time = formatTime2.format(clock_in_time_show);
                    tv_clock_in_time.setVisibility(View.VISIBLE);
                    tv_clock_in_time.setText(clock_in_time);
                } else {
                    tv_clock_in_time.setVisibility(View.VISIBLE);
                    tv_clock_in_time.setText("无");
                }
                if(!StringUtils.isNullOrEmpty(recordData.getWorkCoordName())) {
                    ll_clock_in_address.setVisibility(View.VISIBLE);
                    tv_clock_in_address.setText(recordData.getWorkCoordName());
                } else {
                    ll_clock_in_address.setVisibility(View.GONE);
                }

                // Without an end time the whole clock-out block is hidden rather than shown as
                // missing.
                if(StringUtils.isNullOrEmpty(clock_out_time)) {
                    ll_clock_out.setVisibility(View.GONE);
                } else {
                    ll_clock_out.setVisibility(View.VISIBLE);
                    tv_standard_after_time.setVisibility(View.GONE);
                    tv_clock_out_status.setBackgroundResource(R.drawable.work_overtime_tip_icon);
                    ll_clock_out_card.setVisibility(View.GONE);
                    clock_out_time_show = formatTime.parse(clock_out_time);
                    clock_out_time = formatTime2.format(clock_out_time_show);
                    tv_clock_out_time.setVisibility(View.VISIBLE);
                    tv_clock_out_time.setText(clock_out_time);
                    if(!StringUtils.isNullOrEmpty(recordData.getAfterCoordName())) {
                        ll_clock_out_address.setVisibility(View.VISIBLE);
                        tv_clock_out_address.setText(recordData.getAfterCoordName());
                    } else {
                        ll_clock_out_address.setVisibility(View.GONE);
                    }
                }
            } else {// 工作日
                // On the other branch the clock-out block is always shown, and a missing punch
                // shows "无". The variable stays empty in that case, so the status logic below can
                // still detect the missing punch.
                ll_clock_out.setVisibility(View.VISIBLE);
                if (!StringUtils.isNullOrEmpty(clock_in_time)) {
                    clock_in_time_show = formatTime.parse(clock_in_time);
                    // clock_in_time now holds the HH:mm form. The lateness check below parses it
                    // again with formatTime2, so this reassignment must come before it.
                    clock_in_time = formatTime2.format(clock_in_time_show);
                    tv_clock_in_time.setVisibility(View.VISIBLE);
                    tv_clock_in_time.setText(clock_in_time);
                } else {
                    tv_clock_in_time.setVisibility(View.VISIBLE);
                    tv_clock_in_time.setText("无");
                }
                if (!StringUtils.isNullOrEmpty(clock_out_time)) {
                    clock_out_time_show = formatTime.parse(clock_out_time);
                    clock_out_time = formatTime2.format(clock_out_time_show);
                    tv_clock_out_time.setVisibility(View.VISIBLE);
                    tv_clock_out_time.setText(clock_out_time);
                } else {
                    tv_clock_out_time.setVisibility(View.VISIBLE);
                    tv_clock_out_time.setText("无");
                }
                if("1".equals(recordData.getIsQuick())) {
                    tv_clock_in_quick.setVisibility(View.VISIBLE);
                }else {
                    tv_clock_in_quick.setVisibility(View.GONE);
                }
                // 处理上班打卡状态
                if(StringUtils.isNullOrEmpty(clock_in_time)) {// 无打卡
                    tv_clock_in_status.setBackgroundResource(R.drawable.absenteeism_tip_icon);
                    ll_clock_in_card.setVisibility(View.VISIBLE);
                    ll_clock_in_address.setVisibility(View.GONE);
                    if("1".equals(status_in)) {// 审核中
                        btn_clock_in_card.setVisibility(View.GONE);
                        tv_clock_in_card_status.setVisibility(View.VISIBLE);
                        tv_clock_in_card_status.setText("补卡申请中");
                    } else if(StringUtils.isNullOrEmpty(status_in)) {// 是否能补卡的处理
                        if("1".equals(recordData.getIsAllowBdk())) {// 可以补卡
                            btn_clock_in_card.setVisibility(View.VISIBLE);
                        } else {//  不可以补卡
                            btn_clock_in_card.setVisibility(View.GONE);
                        }
                        tv_clock_in_card_status.setVisibility(View.GONE);
                    }
                    //  不做处理
                } else {
                    // Both times are parsed as HH:mm on the same base day, so only minutes are
                    // compared. With a standard of 09:00, a punch at 09:01 is marked late, while
                    // 09:00 exactly is not.
                    Date standard_clock = formatTime2.parse(standard_work_time);
                    if (formatTime2.parse(clock_in_time).getTime() > standard_clock.getTime()) {
                        tv_clock_in_status.setBackgroundResource(R.drawable.arrive_late_tip_icon);
                        ll_clock_in_card.setVisibility(View.GONE);
                        if(!StringUtils.isNullOrEmpty(recordData.getWorkCoordName())) {
                            ll_clock_in_address.setVisibility(View.VISIBLE);
                            tv_clock_in_address.setText(recordData.getWorkCoordName());
                        } else {
                            ll_clock_in_address.setVisibility(View.GONE);
                        }
                    } else {// 不迟到
                        // For a punch that is not late, status "2" means a make-up was approved.
                        // The normal icon is shown with the approved text in place of the address.
                        // An empty status is a plain normal punch with its address.
                        if ("2".equals(status_in)) {
                            tv_clock_in_status.setBackgroundResource(R.drawable.normal_tip_icon);
                            ll_clock_in_card.setVisibility(View.VISIBLE);
                            btn_clock_in_card.setVisibility(View.GONE);
                            tv_clock_in_card_status.setVisibility(View.VISIBLE);
                            tv_clock_in_card_status.setText("补卡已通过");
                            ll_clock_in_address.setVisibility(View.GONE);
                        } else if(StringUtils.isNullOrEmpty(status_in)) {// 正常
                            tv_clock_in_status.setBackgroundResource(R.drawable.normal_tip_icon);
                            ll_clock_in_card.setVisibility(View.GONE);
                            if(!StringUtils.isNullOrEmpty(recordData.getWorkCoordName())) {
                                ll_clock_in_address.setVisibility(View.VISIBLE);
                                tv_clock_in_address.setText(recordData.getWorkCoordName());
                            } else {
                                ll_clock_in_address.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // 处理下班打卡状态
                if(StringUtils.isNullOrEmpty(clock_out_time)) {// 无打卡
                    tv_clock_out_status.setBackgroundResource(R.drawable.absenteeism_tip_icon);
                    ll_clock_out_card.setVisibility(View.VISIBLE);
                    ll_clock_out_address.setVisibility(View.GONE);
                    if("1".equals(status_out)) {// 审核中
                        btn_clock_out_card.setVisibility(View.GONE);
                        tv_clock_out_card_status.setVisibility(View.VISIBLE);
                        tv_clock_out_card_status.setText("补卡申请中");
                    } else if(StringUtils.isNullOrEmpty(status_out)) {// 是否能补卡的处理
                        if("1".equals(recordData.getIsAllowBdk())) {// 可以补卡
                            btn_clock_out_card.setVisibility(View.VISIBLE);
                        } else {//  不可以补卡
                            btn_clock_out_card.setVisibility(View.GONE);
                        }
                        tv_clock_out_card_status.setVisibility(View.GONE);
                    }
                    //  不做处理
                } else {
                    Date standard_clock_after = formatTime2.parse(standard_after_time);
                    // Here earlier is worse. With a standard of 17:30, a punch at 17:29 gets the
                    // leave-early icon, while 17:30 or later falls through to the normal and
                    // approved cases.
                    if (formatTime2.parse(clock_out_time).getTime() < standard_clock_after.getTime()) {
                        tv_clock_out_status.setBackgroundResource(R.drawable.leave_early_tip_icon);
                        ll_clock_out_card.setVisibility(View.GONE);
                        if(!StringUtils.isNullOrEmpty(recordData.getAfterCoordName())) {
                            ll_clock_out_address.setVisibility(View.VISIBLE);
                            tv_clock_out_address.setText(recordData.getAfterCoordName());
                        } else {
                            ll_clock_out_address.setVisibility(View.GONE);
                        }
                    } else {// 不早退
                        if ("2".equals(status_out)) {
                            tv_clock_out_status.setBackgroundResource(R.drawable.normal_tip_icon);
                            ll_clock_out_card.setVisibility(View.VISIBLE);
                            btn_clock_out_card.setVisibility(View.GONE);
                            tv_clock_out_card_status.setVisibility(View.VISIBLE);
                            tv_clock_out_card_status.setText("补卡已通过");
                            ll_clock_out_address.setVisibility(View.GONE);
                        } else if(StringUtils.isNullOrEmpty(status_out)) {// 正常
                            tv_clock_out_status.setBackgroundResource(R.drawable.normal_tip_icon);
                            ll_clock_out_card.setVisibility(View.GONE);
                            if(!StringUtils.isNullOrEmpty(recordData.getAfterCoordName())) {
                                ll_clock_out_address.setVisibility(View.VISIBLE);
                                tv_clock_out_address.setText(recordData.getAfterCoordName());
                            } else {
                                ll_clock_out_address.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Handler is created with the activity, on the main thread, so it runs on the main looper.
     * That lets worker-thread messages touch views safely.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG_MSG:// 显示进度条
                    showDialog();
                    break;
                case FINISH_DIALOG_MSG:// 结束进度条
                    finishDialog();
                    break;
                case REQUEST_SUCCESSED_MSG:// 拉取数据成功
                    initData();
                    break;
                case REQUEST_FAILED_MSG:// 拉取数据失败
                    // The server message is shown when one was read. Otherwise a generic failure
                    // text is used, which is also stored in returnMsgStr for later failures.
                    if (StringUtils.isNullOrEmpty(returnMsgStr)) {
                        returnMsgStr = "接口访问失败，请稍后重试";
                    }
                    Toast.makeText(mContext, returnMsgStr, Constant.TOAST_TIME).show();
                    break;
                case NET_NO_CONNECTION_MSG:// 连接失败
                    if ("1".equals(server_status)) {// 1:网络不好
                        Toast.makeText(mContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
                    } else {// 2：接口访问失败
                        Toast.makeText(mContext, R.string.connection_fail, Constant.TOAST_TIME).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.title_left_imageButton:
                // Returns result under code 1002 the same way onKeyDown does for the back key, so
                // both exits report a make-up change.
                Intent intent2 = new Intent();
                intent2.putExtra("result", result);
                setResult(1002, intent2);
                finish();
                break;
            case R.id.btn_clock_in_card:// 上班补卡
                Intent clockInIntent = new Intent(AttendanceRecordDetailActivity.this, AddAttendanceApplicationActivity.class);
                // The make-up screen gets the yyyy-MM-dd day, the server's standard work time and
                // type "1" for a clock-in make-up. Its reply arrives in onActivityResult under
                // request code 1002.
                clockInIntent.putExtra("date",recordData.getFordateWeek().substring(0,10));
                clockInIntent.putExtra("time",recordData.getStandardWorkTime());
                clockInIntent.putExtra("type","1");
                startActivityForResult(clockInIntent,1002);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.btn_clock_out_card:// 下班补卡
                // The off-work request applies the same cutoff rule as initData, so the time sent
                // matches the standard shown on screen. Type "2" marks a clock-out make-up.
                String date = recordData.getFordateWeek().substring(0,10);
                String time = recordData.getStandardAfterTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date standard_date = sdf.parse(date);
                    Date change_date = sdf.parse("2017-02-15");
                    if(standard_date.getTime() < change_date.getTime()) {
                        time = "17:30";
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Intent clockOutIntent = new Intent(AttendanceRecordDetailActivity.this, AddAttendanceApplicationActivity.class);
                clockOutIntent.putExtra("date",date);
                clockOutIntent.putExtra("time",time);
                clockOutIntent.putExtra("type","2");
                startActivityForResult(clockOutIntent,1002);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * 显示进度条
     */
    private void showDialog() {
        // One dialog is created lazily and reused, so a refetch after a make-up shows the same
        // instance again.
        if (myProgressDialog == null)
            myProgressDialog = new MyProgressDialog(this, true, "正在加载，请稍候...");
        myProgressDialog.show();
    }

    /**
     * 隐藏进度条
     */
    private void finishDialog() {
        // Dismisses only a dialog that exists and is showing, so a FINISH message with no SHOW
        // before it does nothing.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The back key is consumed here so that result is always returned under code 1002. Other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent2back = new Intent();
            intent2back.putExtra("result", result);
            setResult(1002, intent2back);
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1002) {
            if(data != null) {
                String result = data.getStringExtra("result");
                // Only an "OK" reply marks this screen as changed and reloads the day. A cancelled
                // or empty reply leaves the shown record as it is.
                if ("OK".equals(result)) {
                    this.result = "OK";
                    getData();
                }
            }
        }
    }
}
