/*
 * Lets the user search attendance points by name near the coordinates passed in through the
 * Intent, in pages, and returns the chosen point to the caller. Every search, pull-down refresh
 * and load-more runs searchAttendancePoint on a new background thread. That thread sends the
 * encrypted parameters, parses the reply into loadedList, and posts handler messages so list and
 * dialog updates run on the main thread. The fields page, totalPage, prevPage and prevTotalPage
 * carry paging state between calls. The flags isSearch, isDownRefresh and isMore decide whether a
 * parsed page replaces the list or is appended to it.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.adapter.AttendancePointAdapter;
import cn.com.pelveno.fang_com.personal_center.protocol.AttendancePointListBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤点搜索
 */
public class AttendancePointSearchActivity extends InitActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, ActivityInterface, View.OnClickListener{

    private static final String TAG = "AttendancePointSearchActivity";

    private EditText search_account;
    //显示考勤点的ListView
    private ListView searchListView;
    private PullToRefreshView pullToRefreshView;
    //考勤点列表
    private List<Map<String,Object>> pointList = new ArrayList<>();
    //考勤点listview数据组
    private String[] pointKey = new String[]{"pointName","pointDistance","longitude","latitude","appCoordId"};

    //考勤点的Adapter
    private AttendancePointAdapter attendancePointAdapter;
    private MyProgressDialog myProgressDialog;

    //当前打卡的经纬度
    private String latitude;
    /**
     * Like latitude, this is filled from the Intent extra in initView; a missing or empty extra
     * becomes "", and the value is sent to the server unchanged.
     */
    private String longitude;
    //请求服务器返回状态 1：手机未连接网络 2：服务器错误
    private String server_status = "2";

    //当前页
    private String page = "1";
    //总页数
    private String totalPage;
    //加载更多之前的当前页和总页数
    private String prevPage;
    /**
     * Together with prevPage, this holds the paging state from before a load-more request.
     * prevPage is non-null only between onFooterRefresh and the end of that request, which is how
     * restorePage knows whether there is anything to roll back.
     */
    private String prevTotalPage;
    //后台线程解析出的考勤点列表
    private volatile List<Map<String,Object>> loadedList;
    //是否是下拉刷新
    private boolean isDownRefresh = false;
    //是否是搜索
    private boolean isSearch = false;
    //是否是加载更多
    private boolean isMore = false;
    // 标识是否加载完成
    private  boolean isComplete = false;
    // 表示解析Json是否失败 表示
    private int mParserFailFlag = 0;

    /**
     * The background thread posts exactly one of codes 1 to 3 for an outcome and then
     * FINISH_DIALOG_MSG (5). Because both go to the same handler queue, the result is handled
     * before the dialog is closed.
     */
    private final int ISNOT_ANALYSIS_JSON_MSG = 1; // 表示Json解析失败
    private final int ISOK_ANALYSIS_JSON_MSG = 2;  // 表示解析Json操作成功
    private final int NET_NO_CONNECTION_MSG = 3;  // 表示无网络连接
    private final int SHOW_DIALOG_MSG = 4;  // 表示显示自定义Dialog
    private final int FINISH_DIALOG_MSG = 5;  // 表示取消自定义Dialog
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_point_search);
        // initView must run first: initData reads search_account and the coordinates that initView
        // sets up.
        initView();
        initData();
    }

    @SuppressWarnings("AliDeprecation")
    @Override
    public void initView() {
        // getStringExtra returns null when the extra is absent; TextUtils.isEmpty treats null as
        // empty, so both cases fall back to "".
        if (!TextUtils.isEmpty(getIntent().getStringExtra("latitude"))){
            latitude = getIntent().getStringExtra("latitude");
        }else{
            latitude = "";
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("longitude"))){
            longitude = getIntent().getStringExtra("longitude");
        }else{
            longitude = "";
        }

        //返回按钮
        ImageButton backButton = (ImageButton)findViewById(R.id.title_left_imageButton);
        backButton.setBackgroundResource(R.drawable.back_click_file);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        search_account = (EditText)findViewById(R.id.search_account);
        searchListView = (ListView)findViewById(R.id.search_attendance_point_list);

        //搜索按钮
        MyTextView search_textView = (MyTextView)findViewById(R.id.search_textView);
        search_textView.setOnClickListener(this);

        pullToRefreshView = (PullToRefreshView)findViewById(R.id.search_attendance_point_list_pulltorefreshview);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
    }

    @Override
    public void initData() {

        // The first load is a search with the still-empty text box, starting from page 1, so the
        // fresh result replaces the list.
        isSearch = true;
        page = "1";
        searchAttendancePoint();
    }

    @SuppressWarnings("AliDeprecation")
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. This is the only place the UI is touched for results posted
            // by the worker thread in searchAttendancePoint.
            switch (msg.what) {
                case ISNOT_ANALYSIS_JSON_MSG :
                    // mParserFailFlag is set by releaseAttendancePoint. While it is still 0 (reply
                    // was null or threw while parsing), no toast is shown.
                    if (mParserFailFlag == 1) {
                        Toast.makeText(AttendancePointSearchActivity.this,
                                "数据加载失败,请重试！", Constant.TOAST_TIME).show();
                    }else if(mParserFailFlag == 2){
                        Toast.makeText(AttendancePointSearchActivity.this, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
                    }
                    break;

                case ISOK_ANALYSIS_JSON_MSG :
                    // loadedList is volatile and written by the worker thread before it posts this
                    // message. Swapping the reference here keeps pointList itself changed only on
                    // the main thread.
                    pointList = loadedList;
                    initpointList();
                    break;

                case NET_NO_CONNECTION_MSG : // 无网络连接
                    if("1".equals(server_status)){
                        Toast.makeText(AttendancePointSearchActivity.this, R.string.no_net_connection,
                                Constant.TOAST_TIME).show();
                    }else{
                        Toast.makeText(AttendancePointSearchActivity.this, R.string.connection_fail,
                                Constant.TOAST_TIME).show();
                    }
                    break;

                case SHOW_DIALOG_MSG :
                    showDialog();
                    break;

                case FINISH_DIALOG_MSG :
                    finishRefresh();
                    finishDialog();
                    break;

                default:
                    break;
            }
        }
    };

    @SuppressLint("InflateParams")
    @SuppressWarnings({ "AliDeprecation", "deprecation" })
    private void initpointList(){
        // An empty page still falls through so that the footer and refresh state are updated.
        if (pointList.size()<=0){
            Toast.makeText(AttendancePointSearchActivity.this, "暂无数据", Constant.TOAST_TIME).show();
        }
        // Pages left after the current one. For example, totalPage "3" and page "1" give 2, so the
        // footer stays; page "3" gives 0, so the footer is removed and isComplete blocks further
        // load-more.
        int nextPage = Integer.parseInt(totalPage) - Integer.parseInt(page);
        if(nextPage > 0){
            pullToRefreshView.showFooterView();
            isComplete = false;
        }else{
            pullToRefreshView.removeFooterView();
            isComplete = true;
        }
        finishRefresh();

        // The adapter is created once and then fed each new list. This keeps the ListView bound to
        // the same adapter across searches and pages.
        if(attendancePointAdapter == null){
            attendancePointAdapter = new AttendancePointAdapter(AttendancePointSearchActivity.this,pointList,pointKey);
            searchListView.setAdapter(attendancePointAdapter);
        }else{
            attendancePointAdapter.updateList(pointList);
        }


        //选择的考勤点
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("AliDeprecation")
            @SuppressWarnings("deprecation")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                //点击跳转
                Intent intent = new Intent(AttendancePointSearchActivity.this,AttendancePointChangeActivity.class);
                // The click reads the pointList field at click time, so it always indexes the list
                // last passed to the adapter. The name and id are pulled with the same pointKey
                // entries used when the maps were built.
                String appCoordName = (String) pointList.get(position).get(pointKey[0]);
                String appCoordId = (String) pointList.get(position).get(pointKey[4]);
                intent.putExtra("appCoordName",appCoordName);
                intent.putExtra("appCoordId",appCoordId);
                // Result code 1002 with appCoordName and appCoordId is how the calling activity
                // receives the chosen point.
                setResult(1002,intent);
                finish();

                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    private void finishRefresh() {

        // Only the gesture that started the request is completed; a plain search started from the
        // button has neither flag reset by it, so nothing is called here unless a header or footer
        // refresh set them.
        if(isDownRefresh){
            pullToRefreshView.onHeaderRefreshComplete();
        }
        else if(isMore){
            pullToRefreshView.onFooterRefreshComplete();
        }
    }

    //搜索考勤点
    private void searchAttendancePoint(){
        // The text is read on the main thread before the worker starts, because views must not be
        // touched from the background thread.
        final String searchContent =  search_account.getText().toString();

        new Thread(new Runnable() {
            @SuppressLint("AliDeprecation")
            @Override
            public void run() {
                try {
                    // The dialog is shown through the handler since this code runs off the main
                    // thread.
                    handler.sendEmptyMessage(SHOW_DIALOG_MSG);

                    //数据体
                    Map<String, String> paraMap = new HashMap<>();
                    //搜索的内容
                    paraMap.put("coordName", URLEncoder.encode(searchContent, "UTF-8"));

                    //当前打卡的经纬度
                    paraMap.put("longitude", longitude);
                    paraMap.put("latitude", latitude);

                    //当前页
                    paraMap.put("page",page);

                    //单次请求填入参数
                    SharedPreferences userInfoShare = null;
                    if (userInfoShare == null) {
                        userInfoShare = mContext.getSharedPreferences(
                                "user_data", Activity.MODE_PRIVATE);
                    }
                    // The token, user id and device id are cached in static Constant fields; they
                    // are loaded from the "user_data" preferences or the device only when still
                    // empty, so later requests reuse them.
                    if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
                        Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
                    }

                    if (TextUtils.isEmpty(Constant.USER_ID)) {
                        Constant.USER_ID = userInfoShare.getString("useId", "");
                    }

                    if (TextUtils.isEmpty(Constant.DEVICEID)) {
                        Constant.DEVICEID = Utils.getDeviceId(mContext);
                    }

                    paraMap.put("token",Constant.ACCESSTOKEN);
                    paraMap.put("deviceId",Constant.DEVICEID);
                    paraMap.put("resourceIdRsa",Constant.USER_ID);

                    Gson gson = new Gson();
                    String jsonData = gson.toJson(paraMap);
                    // The JSON parameter map is DES-encrypted with Constant.APP_CODE and sent as
                    // the single form field OAInterEncryptPara. If encryption throws, PID_Map
                    // stays empty and the request is still made.
                    String entryData = null;
                    Map<String, String> PID_Map = new HashMap<>();
                    try {
                        entryData = DESUtils.encrypt(jsonData,Constant.APP_CODE);
                        PID_Map.put("OAInterEncryptPara", entryData);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    // 请求接口
                    String url = Constant.PETFINET_TYPE + Constant.ATTENDANCE_POINT_LIST;
                    LogManagerControl.ShowLog(TAG, "url= "+ url, "V");

                    // 保存请求网络返回结果
                    String attendancepoint_content = null;
                    // Both a missing network and a thrown request exception are mapped to the
                    // "NO_CONNECTION" marker, so they get the same no-network handling below.
                    if (Utils.isHaveInternet(mContext)) {
                        try {
                            attendancepoint_content = HttpApi.postRequest(url, PID_Map);

                        } catch (Exception e) {
                            e.printStackTrace();
                            attendancepoint_content = "NO_CONNECTION";
                        }

                    } else {
                        attendancepoint_content = "NO_CONNECTION";
                    }
                    LogManagerControl.ShowLog(TAG, attendancepoint_content, "V");

                    // In each failure branch, restorePage runs before the messages are posted, so
                    // a failed load-more leaves page and totalPage as they were before the footer
                    // pull.
                    if ("NO_CONNECTION".equals(attendancepoint_content)) {
                        restorePage();
                        server_status = "1";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);

                    } else if ("CONNECTION_FAIL".equals(attendancepoint_content)) {
                        restorePage();
                        server_status = "2";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);

                    } else {
                        // releaseAttendancePoint has already stored the new page, totalPage and
                        // loadedList before the success message is posted.
                        if (!releaseAttendancePoint(attendancepoint_content)) {
                            restorePage();
                            handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        } else {
                            //发送json解析成功的消息
                            handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other exception only rolls back paging and closes the dialog and refresh
                    // indicators; no toast is shown.
                    restorePage();
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                }
            }
        }).start();

    }

    //解析考勤点数据
    private boolean releaseAttendancePoint(String content) {
        // Stays false unless the reply parses and carries code "1"; a null bean or an exception
        // also returns false.
        boolean paserJson = false;
        try {
            AttendancePointListBean attendancePointListBean = new AttendancePointListBean();
            attendancePointListBean = JsonParser.json2Bean(content,attendancePointListBean.getClass());
            if (attendancePointListBean != null){
                if ("1".equals(attendancePointListBean.getCode())){
                    // The server's page and totalPage overwrite the values sent in the request.
                    // Clearing prevPage commits a load-more, so a later restorePage does nothing.
                    page = attendancePointListBean.getData().getPage();
                    totalPage = attendancePointListBean.getData().getTotalPage();
                    prevPage = null;

                    List<Map<String, Object>> newList = new ArrayList<>();
                    // Only a load-more (isSearch and isDownRefresh both false) keeps the existing
                    // rows and appends the new page. A search or pull-down starts from an empty
                    // list.
                    if(!isDownRefresh && !isSearch){
                        newList.addAll(pointList);
                    }

                    List<AttendancePointListBean.PointListBean.CoordBean> coordList = attendancePointListBean.getData().getCoordList();
                    if (coordList != null && coordList.size()>0){
                        for (int i = 0;i < coordList.size();i++) {
                            Map<String, Object> map = new HashMap<>();
                            String pointDistance = coordList.get(i).getDistance();
                            String pointName = coordList.get(i).getCoordName();
                            String coordLongitude = coordList.get(i).getLongitude();
                            String coordLatitude = coordList.get(i).getLatitude();
                            String appCoordId = coordList.get(i).getAppCoordId();
                            map.put(pointKey[0], pointName);
                            map.put(pointKey[1], pointDistance);
                            map.put(pointKey[2], coordLongitude);
                            map.put(pointKey[3], coordLatitude);
                            map.put(pointKey[4], appCoordId);
                            newList.add(map);
                        }
                    }
                    // A new list object is published instead of changing pointList in place,
                    // because this runs on the worker thread while the adapter still shows
                    // pointList.
                    loadedList = newList;

                    paserJson = true;
                }else if("7".equals(attendancePointListBean.getCode())){
                    //登录失效
                    mParserFailFlag = 2;
                    finishDialog();
                    Utils.userLogined(AttendancePointSearchActivity.this);
                }else{
                    // Any other code marks a general load failure, which the handler shows as the
                    // retry toast.
                    mParserFailFlag = 1;//json解析失败
                    paserJson = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paserJson;
    }

    //显示自定义Dialog
    @SuppressWarnings("AliDeprecation")
    private void showDialog(){
        // The dialog is built once and reused, so repeated requests do not stack dialogs.
        if(myProgressDialog == null){
            myProgressDialog = new MyProgressDialog(this, true,"正在加载，请稍候...");
        }
        myProgressDialog.show();
    }

    //加载更多失败时恢复当前页和总页数
    private void restorePage(){
        // Without a pending load-more (prevPage null), this does nothing, so search and pull-down
        // failures keep the current paging values.
        if (prevPage != null){
            page = prevPage;
            totalPage = prevTotalPage;
            prevPage = null;
        }
    }

    //取消自定义Dialog
    private void finishDialog(){
        // The isShowing check lets FINISH_DIALOG_MSG arrive when the dialog was never shown or is
        // already gone, without effect.
        if(myProgressDialog != null && myProgressDialog.isShowing()){
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回按钮
            case R.id.title_left_imageButton:
                onBackPressed();

                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            //搜索考勤点
            case R.id.search_textView:
                // A new search resets to page 1 and sets isSearch, so the results replace the list
                // instead of being appended.
                isSearch = true;
                page = "1";
                searchAttendancePoint();
                break;
        }
    }

    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here so the same slide-out animation plays as with the title back
        // button; returning true stops default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("AliDeprecation")
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // isComplete is set in initpointList once the last page is shown, so pulls after that are
        // ignored and the footer is not completed here.
        if (!isComplete){
            // 首次加载失败时还没有总页数：结束上拉，可下拉重新加载
            if (TextUtils.isEmpty(totalPage)) {
                pullToRefreshView.onFooterRefreshComplete();
                return;
            }
            isMore = true;
            isDownRefresh = false;
            isSearch = false;

            // The current values are saved in prevPage and prevTotalPage before the page number
            // advances. For example, page "1" of totalPage "3" saves "1" and "3", then requests
            // page "2"; on failure restorePage puts back "1" and "3".
            int pageNum = Integer.parseInt(totalPage);
            int cunPage = Integer.parseInt(page);

            // When no page is left, no request is made and the footer refresh is not completed
            // here.
            if (pageNum - cunPage > 0){
                prevPage = page;
                prevTotalPage = totalPage;
                page = String.valueOf(cunPage + 1);
                totalPage = String.valueOf(pageNum - 1);
                searchAttendancePoint();
            }
        }
    }

    @SuppressWarnings("AliDeprecation")
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // isMore is cleared so finishRefresh completes the header, and page 1 is requested. Since
        // isDownRefresh is true, the reply replaces the list.
        isMore = false;
        isDownRefresh = true;
        page = "1";
        searchAttendancePoint();
    }
}
