/*
 * Loads attendance records from a server page by page and shows them in a list with
 * pull-to-refresh and a floating month header. A worker thread builds the request from the page
 * number, device id and token, DES-encrypts it and posts it, then parses the JSON into the shared
 * recordList. The worker thread then sends message codes to the main-thread handler, which shows
 * toasts, dismisses the progress dialog, and updates the adapter and footer. Header refresh
 * reloads page 1 and replaces the rows, while footer refresh asks for the next page and appends to
 * them. The page, totalPage, isMore and isDownRefresh fields are shared between these paths and
 * decide how each response is merged.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.adapter.AttendanceRecordAdapter;
import cn.com.pelveno.fang_com.personal_center.protocol.RecordDataBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.FloatingTitleListView;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.zxchat.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is the header and footer refresh listener, the click listener and the scroll
 * listener; the scroll listener is only attached once the list holds data.
 */
public class AttendanceRecordActivity extends InitActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, View.OnClickListener, ActivityInterface, AbsListView.OnScrollListener {
    private AttendanceRecordAdapter attendanceRecordAdapter;
    private FloatingTitleListView recordListView;
    private PullToRefreshView pullToRefreshView;
    private MyProgressDialog myProgressDialog;
    /**
     * Rows shown by the adapter; each successful parse assigns a new list here rather than
     * changing the old one.
     */
    private ArrayList<RecordDataBean.RecordListBean.RecordData> recordList = new ArrayList<RecordDataBean.RecordListBean.RecordData>();
    /**
     * Field names handed to the adapter together with the rows.
     */
    private String[] recordKey = new String[] { "forDate", "startTime", "endTime",
            "dateSecond", "hasQj", "hasBdk", "kqstatus"};
    /**
     * Set by the worker before NET_NO_CONNECTION_MSG: "1" for no network or a failed request call,
     * "2" for a connection failure or timeout reply; the handler picks its toast from it.
     */
    private String server_status = "2";
    /**
     * Kept as a string and overwritten from each successful response, so the server's echoed page
     * decides the next request.
     */
    private String page = "1";
    private String totalPage;
    /**
     * True only during a pull-down reload; a successful parse then drops the old rows instead of
     * appending.
     */
    private boolean isDownRefresh = false;
    /**
     * True only during a pull-up load; only then does loadFailedRunnable roll back the page
     * counters.
     */
    private boolean isMore = false;
    /**
     * Set when no pages remain; onFooterRefresh does nothing while it is true.
     */
    private boolean isComplete = false;
    /**
     * Message codes the worker thread sends to the handler.
     */
    private final int ISNOT_ANALYSIS_JSON_MSG = 1;
    private final int ISOK_ANALYSIS_JSON_MSG = 2;
    private final int NET_NO_CONNECTION_MSG = 3;
    private final int SHOW_DIALOG_MSG = 4;
    private final int FINISH_DIALOG_MSG = 5;
    private static final String TAG="AttendanceRecordActivity";
    private int mParserFailFlag = 0; //1表示没通过解析json，2表示账号已在其他设备上登录
    /**
     * Copies of page and totalPage taken just before a pull-up load changes them, for rollback on
     * failure.
     */
    private String prevPage;
    private String prevTotalPage;
    /**
     * Posted after every failed load. For a pull-up from page "2" of "5", the counters were moved
     * to "3" and "4", and this restores "2" and "5" before ending the spinner.
     */
    private final Runnable loadFailedRunnable = new Runnable() {
        @Override
        public void run() {
            if (isMore && prevPage != null) {
                page = prevPage;
                totalPage = prevTotalPage;
            }
            finishRefresh();
        }
    };



    /**
     * The views must exist before initData, because the handler's replies touch pullToRefreshView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_record);
        initView();
        initData();
    }
    @Override
    public void initView() {
        ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
        backButton.setBackgroundResource(R.drawable.back_click_file);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
        title.setText(R.string.attendance_records);
        title.setVisibility(View.VISIBLE);

        recordListView = (FloatingTitleListView) findViewById(R.id.record_list);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.record_list_pulltorefreshview);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
    }

    /**
     * Ends only the spinner of the current mode; on the first load both flags are false and
     * nothing is ended.
     */
    private void finishRefresh() {
        if (isDownRefresh)
            pullToRefreshView.onHeaderRefreshComplete();
        else if (isMore)
            pullToRefreshView.onFooterRefreshComplete();
    }
    @Override
    public void initData() {
        getRecordList();
    }
    /**
     * The blocking dialog is shown only for a plain load (first start or after onActivityResult);
     * refresh gestures rely on their own spinner.
     */
    private void getRecordList() {
        if(!isMore && !isDownRefresh){
            handler.sendEmptyMessage(SHOW_DIALOG_MSG);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> pairs = new HashMap<String, String>();
                    pairs.put("page", page);
                    SharedPreferences userInfoShare = null;
                    if (userInfoShare == null) {
                        userInfoShare = mContext.getSharedPreferences(
                                "user_data",
                                0);
                    }
                    // Fills the static token and device id once from the "user_data" preferences,
                    // so later requests reuse them.
                    if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                        Constant.ACCESSTOKEN = userInfoShare.getString(
                                "token", "");
                    }
                    if(TextUtils.isEmpty(Constant.DEVICEID)){
                        Constant.DEVICEID = userInfoShare.getString("deviceId","");
                    }

                    pairs.put("deviceId", Constant.DEVICEID);
                    pairs.put("token", Constant.ACCESSTOKEN);
                    // The page, device id and token go out as one JSON object, DES-encrypted with
                    // APP_CODE, in a single form field.
                    String jsonData = new Gson().toJson(pairs);

                    Map<String, String> encryptMap = new HashMap<String, String>();
                    // If encryption throws, encryptMap stays empty and the request is still sent.
                    try {
                        String encryptData = DESUtils.encrypt(jsonData,
                                Constant.APP_CODE);
                        encryptMap.put("OAInterEncryptPara",
                                encryptData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String url = Constant.PETFINET_TYPE + Constant.PUNCH_CARD_RECORD;
                    LogManagerControl.ShowLog(TAG, "url= "
                            + url, "V");
                    String json = "";
                    // "NO_CONNECTION" stands for both no network and an exception from
                    // postRequest.
                    if (Utils.isHaveInternet(mContext)) {
                        try {
                            json = HttpApi.postRequest(url, encryptMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            json = "NO_CONNECTION";
                        }
                    } else {
                        json = "NO_CONNECTION";
                    }
                    LogManagerControl.ShowLog(TAG, json, "V");
                    // All messages go to the same handler in order: the toast, then the dialog
                    // dismissal, then the rollback and spinner end.
                    if ("NO_CONNECTION".equals(json)) {
                        server_status = "1";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        handler.post(loadFailedRunnable);
                    } else if ("CONNECTION_FAIL".equals(json)
                            || "CONNECTION_TIME_OUT".equals(json)) {
                        server_status = "2";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        handler.post(loadFailedRunnable);
                    } else {
                        // Parsing runs here on the worker thread; on success only ISOK is sent,
                        // and that case dismisses the dialog itself.
                        boolean isOk = releaseAttestationLogin(json);
                        if (!isOk) {
                            handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                            handler.post(loadFailedRunnable);
                        } else {
                            handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                }
            }
        }).start();
    }
    /**
     * Returns true only for code "1". Code "7" sets flag 2, dismisses the dialog and calls
     * Utils.userLogined. Any other code, a null bean or an exception sets flag 1, which the
     * handler turns into a toast.
     */
    private boolean releaseAttestationLogin(String json) {
        boolean ok = false;
        try {
            RecordDataBean recordDataBean = new RecordDataBean();
            recordDataBean = JsonParser.json2Bean(json,RecordDataBean.class);
            if(recordDataBean != null){
                if ("1".equals(recordDataBean.getCode())) {
                    ok = true;
                    // Both counters come from the response, so a pull-up's guessed values are
                    // replaced by the server's.
                    page = recordDataBean.getData().getPage();
                    totalPage = recordDataBean.getData().getTotalPage();
                    ArrayList<RecordDataBean.RecordListBean.RecordData> newList = new ArrayList<RecordDataBean.RecordListBean.RecordData>();
                    // A pull-down discards the old rows; first and pull-up loads append. With 20
                    // rows shown and 20 returned, a pull-up gives 40 and a pull-down gives 20.
                    if(!isDownRefresh){
                        newList.addAll(recordList);
                    }
                    List<RecordDataBean.RecordListBean.RecordData> recordListData = recordDataBean.getData().getPunchCardList();
                    // A null or empty page leaves the merged list as it was, so a pull-down that
                    // returns nothing ends with an empty list.
                    if(recordListData != null && recordListData.size() >0){
                        for(int i=0;i<recordListData.size();i++){
                            newList.add(recordListData.get(i));
                        }

                    }
                    recordList = newList;

                } else if("7".equals(recordDataBean.getCode())){
                    ok = false;
                    mParserFailFlag = 2;
                    finishDialog();
                    Utils.userLogined(AttendanceRecordActivity.this);

                }else{
                    ok = false;
                    mParserFailFlag = 1;
                }
            }else {
                ok = false;
                mParserFailFlag = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
            mParserFailFlag = 1;
        }

        return ok;
    }
    /**
     * Request 1002 returning "OK" resets everything to a first load. The adapter is dropped so
     * initrecordList builds a new one, and the dialog shows again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            if (data != null) {
                String result = data.getStringExtra("result");
                if ("OK".equals(result)) {
                    isDownRefresh = false;
                    isMore = false;
                    page = "1";
                    recordList = new ArrayList<RecordDataBean.RecordListBean.RecordData>();
                    attendanceRecordAdapter = null;
                    initData();
                }

            }
        }
    }

    /**
     * The dialog is created once and reused on later loads.
     */
    private void showDialog() {
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(this,
                    true, "正在加载，请稍候...");
        }
        myProgressDialog.show();
    }

    private void finishDialog() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }
    /**
     * Runs on the main thread after a successful parse that left rows. Missing page counters only
     * produce a failure toast; otherwise the footer and adapter are updated.
     */
    private void initrecordList(){

        if(StringUtils.isNullOrEmpty(totalPage) || StringUtils.isNullOrEmpty(page)){
            Toast.makeText(mContext, "加载失败，请稍后再试", Constant.TOAST_TIME).show();
        }else{
            // Pages left after this one: total "5" with page "2" gives 3, so the footer stays;
            // page "5" gives 0, so the footer is removed and isComplete is set.
            int nextPage = Integer.parseInt(totalPage) - Integer.parseInt(page);
            if (nextPage > 0) {
                pullToRefreshView.showFooterView();
                isComplete = false;
            } else {
                pullToRefreshView.removeFooterView();
                isComplete = true;
            }
            finishRefresh();
            // The adapter is created on the first display and then only given the new list
            // reference.
            if(attendanceRecordAdapter == null){
                attendanceRecordAdapter = new AttendanceRecordAdapter(this,recordList,recordKey);
                recordListView.setAdapter(attendanceRecordAdapter);
            }else{
                attendanceRecordAdapter.updateList(recordList);
            }
            // onScroll reads recordList by position, so it is attached only when rows exist.
            if(recordList != null && recordList.size()> 0){
                recordListView.setOnScrollListener(this);
            }
        }
    }
    /**
     * Pull-up handler: it does nothing once the last page is reached. Otherwise it saves the
     * counters for rollback and requests the next page.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if(!isComplete){
            // 首次加载失败时还没有总页数：结束上拉，可下拉重新加载
            if(StringUtils.isNullOrEmpty(totalPage)){
                pullToRefreshView.onFooterRefreshComplete();
                return;
            }
            isMore = true;
            isDownRefresh = false;
            int pageNum = Integer.parseInt(totalPage);
            int cunPage = Integer.parseInt(page);
            if((pageNum - cunPage) > 0){
                prevPage = page;
                prevTotalPage = totalPage;
                // From page "2" of "5", this sends page "3" and stores totalPage "4" until the
                // response overwrites both.
                page = String.valueOf(cunPage + 1);
                totalPage=String.valueOf(pageNum - 1);
                getRecordList();
            }

        }

    }
    /**
     * Pull-down always restarts at page 1; isComplete is recomputed by initrecordList when the
     * reply is shown.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        isMore = false;
        isDownRefresh = true;
        page = "1";
        getRecordList();

    }

    /**
     * The title back button uses the same slide-out animation as the hardware back key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_imageButton:
                onBackPressed();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            default:
                break;
        }
    }
    /**
     * The back key is consumed here (true is returned) so the slide animation is applied, and
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Created with the activity on the main thread, so every case runs on the UI thread; the
     * worker only sends codes here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ISNOT_ANALYSIS_JSON_MSG:
                    // The flag was set by releaseAttestationLogin before this message was sent;
                    // any other value shows no toast.
                    if (mParserFailFlag == 1) { //1表示没通过Json解析
                        Toast.makeText(AttendanceRecordActivity.this, "数据加载失败,请重试！",
                                Constant.TOAST_TIME).show();
                    } else if (mParserFailFlag == 2){ //2表示账号已在其他设备上登录
                        Toast.makeText(AttendanceRecordActivity.this, "您的OA账号已在其他设备上登陆，需要重新登陆！",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // An empty list after success only shows a "no data" toast and ends the spinner,
                // and the adapter is not touched. The dialog is dismissed in both branches.
                case ISOK_ANALYSIS_JSON_MSG:
                    if(recordList.size() > 0){
                        initrecordList();
                    }else{
                        Toast.makeText(AttendanceRecordActivity.this, "暂无数据",
                                Constant.TOAST_TIME).show();
                        finishRefresh();
                    }
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    break;
                case NET_NO_CONNECTION_MSG:
                    if ("1".equals(server_status)) // 网络连接异常
                        Toast.makeText(AttendanceRecordActivity.this,
                                R.string.no_net_connection, Constant.TOAST_TIME)
                                .show();
                    else// 服务器连接异常
                        Toast.makeText(AttendanceRecordActivity.this,
                                R.string.connection_fail, Constant.TOAST_TIME)
                                .show();
                    // After a network failure the footer is hidden, so only pull-down can retry.
                    pullToRefreshView.removeFooterView();
                    break;
                case SHOW_DIALOG_MSG:
                    showDialog();
                    break;
                case FINISH_DIALOG_MSG:
                    finishDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**滚动条滚动监听*/
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Builds the "yyyy年MM月" month label for the first visible row and the row after it, from the
     * first ten characters of forDate. If both are in the same month the header shows that month;
     * at a month boundary it is pushed away by moveTitle, except at the top of the list.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy年MM月");
        String firstTime= "0";
        String nextTime = "0";
        try {
            // Both rows are read on every scroll event; the row after the last one is out of
            // range.
            Date d = dateFormat.parse(recordList.get(firstVisibleItem).getForDate().substring(0, 10));
            firstTime = sdf.format(d);
            d = dateFormat.parse(recordList.get(firstVisibleItem+1).getForDate().substring(0, 10));
            nextTime = sdf.format(d);
        } catch (Exception e) {
           // Any parse or index failure makes the two labels equal, so the header just shows the
           // first label ("0" if the first row also failed).
           nextTime = firstTime;
           e.printStackTrace();
        }
        if (!TextUtils.isEmpty(firstTime)
                && firstTime.equals(nextTime)) {
            ((FloatingTitleListView) view).updateTitle(firstTime);
        } else {
            // At position 0 there is no earlier header to push away, so the first row's month is
            // set directly.
            if (firstVisibleItem == 0) {
                ((FloatingTitleListView) view).updateTitle(firstTime);
            } else {
                ((FloatingTitleListView) view).moveTitle();
            }
        }


    }
}
