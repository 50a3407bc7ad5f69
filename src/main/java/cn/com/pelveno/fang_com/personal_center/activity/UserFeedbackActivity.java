/*
 * Runs the feedback screen of the personal center: on creation it loads the product list on a
 * worker thread, then lets the user pick a product from a bottom popup, type a description held to
 * 500 by Utils.getByteLength, and attach pictures from the camera or the gallery, and finally
 * posts everything on a second worker thread. Both workers put their parameters in a map,
 * serialize it with Gson, DES-encrypt it with Constant.APP_CODE and send it as the field
 * OAInterEncryptPara. Workers never touch views; they set shared fields such as server_status,
 * mResponseMsg and mProducesListBeans and then send message codes to handler, which shows toasts
 * and the progress dialog or finishes the activity on the main thread. The picture grid is drawn
 * from mBitmapList, whose last entry is a null placeholder shown as the add button.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.FeedbackProduceBean;
import cn.com.pelveno.fang_com.personal_center.protocol.ProducesListBean;
import cn.com.pelveno.fang_com.personal_center.protocol.UserFeedbackBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.EmojiUtils;
import cn.com.pelveno.fang_com.utils.HttpUtils;
import cn.com.pelveno.fang_com.utils.ImageCompression;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.SelfCustomDialog;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心--用户意见反馈的页面
 */
public class UserFeedbackActivity extends InitActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private static final String TAG = "UserFeedbackActivity";
    private RelativeLayout mUserFeedbackLayout;
    private Context mContext;

    private EditText mFeedBackEt;
    private Button mSubmitBt;
    /**
     * Written by onTextChanged and read by afterTextChanged to place the cursor: where the change
     * started, how many characters it replaced and how many it inserted.
     */
    private int last_start, last_before, last_count;


    private GridView mAlbumImgGv;

    private RelativeLayout mBackgroundLayout;
    private PopupWindow mFeedbackImgsPopWindow;

    /**
     * Picks the toast that NET_NO_CONNECTION_MSG shows: workers set "1" when there is no internet
     * or the request returned NO_CONNECTION, and "2" when it returned CONNECTION_FAIL. It must be
     * written before that message is sent.
     */
    private String server_status = "2";
    private LayoutInflater mLayoutInflater; // 用于加载产品名称列表列表PopupWindow的LayoutInflater对象

    private String mUserSuggestContent;// 用户反馈的内容

    /**
     * Stays null until the product-list request returns code "1"; showPopWithProdecesList refuses
     * to open while it is null or empty, and onItemClick indexes it with the clicked row position.
     */
    private List<ProducesListBean> mProducesListBeans;// 产品名称列表集合
    private MyProgressDialog myProgressDialog;

    private TextView mProduceNameTv; // 显示点击产品名称文件的View
    private PopupWindow mProducePop; // 产品名称列表的popupWindow

    /**
     * Empty until a row is picked in onItemClick; submitting is blocked while it is empty, and
     * requestData sends it as productid.
     */
    private String mProduceId; // 产品ID
    /**
     * Message text from the last response whose code was not handled as success, login or device
     * change, for either request; handler shows it for ISNOT_ANALYSIS_JSON_MSG or
     * ISNOT_REQUEST_LIST_MSG.
     */
    private String mResponseMsg;

    /**
     * Ends with one null entry that the grid draws as the add button; picked bitmaps are inserted
     * at index 0 so that null stays last, and requestData skips it when building the upload.
     */
    private List<Bitmap> mBitmapList;// 要上传的图片列表
    private MyViewGridViewAdapter mGvImgsAdapter; // GridView的适配器

    // Handler处理消息机制
    // 提交意见反馈返回非1时的提示
    private final int ISNOT_ANALYSIS_JSON_MSG = 1;

    // 提交意见反馈返回1--标识已提交成功
    private final int ISOK_ANALYSIS_JSON_MSG = 2;
    //当请求网络返回NO_CONNECTION时提示没有网络连接
    private final int NET_NO_CONNECTION_MSG = 3;
    //显示对话框显示提示
    private final int SHOW_DIALOG_MSG = 4;
    //隐藏对话框提示消息
    private final int FINISH_DIALOG_MSG = 5;
    //请求接口时,如果返回设备变更则做退出处理
    private final int ISNOT_DEVICE_CHANGE = 6;
    //请求产品列表时,非1时的提示
    private final int ISNOT_REQUEST_LIST_MSG = 7;

    /**
     * Value of Utils.getByteLength for the current text, refreshed on each change; it is shown
     * before "/500" in the counter and compared with 15 when submitting.
     */
    private int remainCharacters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        mContext = this;
        initView();
        initData();
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        mBackgroundLayout=(RelativeLayout)findViewById(R.id.feedback_show_background);
        mUserFeedbackLayout =(RelativeLayout)findViewById(R.id.user_feedback_layout);
        // 返回箭头按钮
        ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
        backButton.setBackgroundResource(R.drawable.back_click_file);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // 页面title
        MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
        title.setText(R.string.user_feedback_Str);
        title.setVisibility(View.VISIBLE);
        //问题详细描述的编辑字数限制显示
        final TextView limitNumTv = (TextView)findViewById(R.id.letters_num_limit);
        //问题详细描述
        mFeedBackEt = (EditText)findViewById(R.id.descriptions_question_suggestion);
        mFeedBackEt.setHint(R.string.feedback_description_hint);
        mFeedBackEt.setHighlightColor(R.color.black_color_b5b5b5);
        // Keeps the description within 500 as measured by Utils.getByteLength and refreshes the
        // counter; onTextChanged records where the change happened so afterTextChanged can put the
        // cursor back after rewriting the text.
        mFeedBackEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                last_start = start;
                last_before = before;
                last_count = count;
                remainCharacters = Utils.getByteLength(String.valueOf(s));
                limitNumTv.setText(String.valueOf(remainCharacters)+"/500");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String optimize_string = s.toString();
                int sLength = Utils.getByteLength(optimize_string);
                // Over the limit, the text is cut by Utils.getCutString and the cursor goes back
                // to just after the inserted text, clamped to the new length: pasting 10
                // characters at start 495 gives selection 505, which is clamped to the length of
                // the cut string.
                if (sLength > 500){
                    String resultStr = Utils.getCutString(optimize_string,500);
                    // The selection is computed before setText because setText runs this watcher
                    // again synchronously, which overwrites last_start, last_before and last_count
                    // with the values of the whole-text replacement; the outer setSelection then
                    // runs after that nested pass.
                    int selection = last_start + last_count;
                    mFeedBackEt.setText(resultStr);
                    mFeedBackEt.setSelection(selection >= resultStr.length() ? resultStr.length():selection);
                } else {
                    // Within the limit the cursor ends at last_start + last_count: inserting 2
                    // characters at 5 leaves it at 7, and deleting 3 characters at 4 leaves it at
                    // 4.
                    if (last_before > 0){
                        mFeedBackEt.setSelection(last_start - last_before > 0 ? last_start - last_before : 0);
                    }
                    mFeedBackEt.setSelection(last_start + last_count);
                }

            }
        });
        // Returns true only when a key event is present and its key code is Enter, which consumes
        // that editor action; editor actions with no key event fall through to the default
        // handling.
        mFeedBackEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        mAlbumImgGv = (GridView)findViewById(R.id.img_choose_upload);
        // The list and its null placeholder are set up here; getView treats the last position as
        // the add tile, so without the placeholder the grid would show no add tile when empty and
        // would turn the last picture into the add tile.
        mBitmapList = new ArrayList<>();

        mGvImgsAdapter = new MyViewGridViewAdapter();
        mAlbumImgGv.setAdapter(mGvImgsAdapter);
        Bitmap tempBitmap = null;
        mBitmapList.add(tempBitmap);

        // "提交意见反馈"按钮
        mSubmitBt = (Button)findViewById(R.id.feedback_submit);
        mSubmitBt.setOnClickListener(this);
        //选择产品的RelativeLayout
        RelativeLayout chooseProducesRLayout = (RelativeLayout)findViewById(R.id.choose_produces_rlayout);
        chooseProducesRLayout.setOnClickListener(this);

        //显示点击产品名称文件的View
        mProduceNameTv = (TextView)findViewById(R.id.produce_name);

    }

    private void initData() {
        //获取意见反馈中选择产品列表数据
        requestProduceName();
    }

    /**
     * 请求产品列表数据
     */
    private void requestProduceName() {

        // The dialog is shown through handler so it appears on the main thread; each branch of the
        // worker, including the catch, ends by sending FINISH_DIALOG_MSG.
        handler.sendEmptyMessage(SHOW_DIALOG_MSG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(Utils.isHaveInternet(UserFeedbackActivity.this)){
                        // Session values in Constant are filled from the user_data preferences
                        // (keys token and useId) and from Utils.getDeviceId only when still empty,
                        // so values already held in memory take precedence over stored ones.
                        SharedPreferences userInfoShare = getSharedPreferences("user_data", MODE_PRIVATE);
                        // 获取登录成功后返回的信息
                        if(TextUtils.isEmpty(Constant.ACCESSTOKEN)){
                            Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
                        }
                        if(TextUtils.isEmpty(Constant.USER_ID)){
                            Constant.USER_ID = userInfoShare.getString("useId", "");
                        }
                        if(TextUtils.isEmpty(Constant.DEVICEID)){
                            Constant.DEVICEID = Utils.getDeviceId(mContext);
                        }
                        Map<String, String> myMap = new HashMap<String, String>();
                        // 参数的顺序设备ID，用户id，token
                        myMap.put("deviceId", Constant.DEVICEID);// 设备ID
                        myMap.put("resourceIdRsa", Constant.USER_ID);// 用户ID
                        myMap.put("token", Constant.ACCESSTOKEN);
                        UtilsLog.e("xxxx", "-----获取意见反馈产品名称列表接口-----");
                        // The three values are serialized to JSON, DES-encrypted with
                        // Constant.APP_CODE and sent as the only form field OAInterEncryptPara; if
                        // encryption throws, the exception is printed and the request still goes
                        // out with an empty map.
                        Gson gson = new Gson();
                        String strJsonMyMap = gson.toJson(myMap);
                        Map<String, String> myMapDES = new HashMap<String, String>();
                        try {
                            // 加密后的信息
                            String jsonStrJsonMapDES = DESUtils.encrypt(strJsonMyMap, Constant.APP_CODE);
                            myMapDES.put("OAInterEncryptPara", jsonStrJsonMapDES);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String url = Constant.PETFINET_TYPE + Constant.USER_FEEDBACK_PRODUCES_LIST;//意见反馈的产品名称列表的接口
                        LogManagerControl.ShowLog(TAG,"url="+url,"V");
                        // 直接请求返回字符串格式的json
                        String json = HttpApi.postRequest(url, myMapDES);
                        LogManagerControl.ShowLog(TAG,"json="+json,"V");
                        // The markers NO_CONNECTION and CONNECTION_FAIL are compared before any
                        // parsing; each sets server_status first so the shared no-connection toast
                        // picks its text.
                        if ("NO_CONNECTION".equals(json)) {
                            server_status = "1";
                            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        } else if ("CONNECTION_FAIL".equals(json)) {
                            server_status = "2";
                            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        } else {
                            // Unlike the submit response, this body is parsed directly, without
                            // decrypting an OAInterEncrypt envelope. Code "1" stores the list; "7"
                            // warns about a login on another device and calls Utils.userLogined;
                            // "-50" opens LoginActivity; any other code saves the message for a
                            // toast. A null bean only closes the dialog.
                            FeedbackProduceBean produceBean = new FeedbackProduceBean();
                            produceBean = JsonParser.json2Bean(json, FeedbackProduceBean.class);
                            if (produceBean != null){
                                if ("1".equals(produceBean.getCode())){
                                    // Assigned on the worker thread and read later by click
                                    // handlers on the main thread.
                                    mProducesListBeans = produceBean.getData().getProductlist();
                                }else if("7".equals(produceBean.getCode())){
                                    handler.sendEmptyMessage(ISNOT_DEVICE_CHANGE);
                                    Utils.userLogined(mContext);
                                }
                                else if ("-50".equals(produceBean.getCode())){
                                    // 返回后重新登录
                                    Intent intent = new Intent(mContext,LoginActivity.class);
                                    startActivity(intent);

                                }
                                else{
                                    mResponseMsg = produceBean.getMessage();
                                    handler.sendEmptyMessage(ISNOT_REQUEST_LIST_MSG);
                                }
                            }
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        }
                    } else {
                        server_status = "1";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 刷新失败
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                }
            }
        }).start();
    }

    /**
     * 当activity须要重新载入用户界面时，就会调用这个方法
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
            LogManagerControl.ShowLog(TAG, "切换横屏", "V");
        }else{
            LogManagerControl.ShowLog(TAG, "切换竖屏", "V");
        }
    }

    @Override
    protected void onDestroy() {
        // 显示产品名称列表的popupWindow
        if (mProducePop!=null && mProducePop.isShowing()) {
            mProducePop.dismiss();
        }
        if (mGvImgsAdapter != null){
            mGvImgsAdapter = null;
        }
        if(mAlbumImgGv != null){
            mAlbumImgGv = null;
        }
        super.onDestroy();
    }

    //显示OnClick点击事件
    @Override
    public void onClick(View v) {
        // One listener serves the title back arrow, the product row, the submit button and the
        // buttons inside both popups, dispatched by view id.
        switch (v.getId()) {
            case R.id.title_left_imageButton: // 左上角的返回键

                finish();
                // The same slide animation follows finish here, on the back key and after a
                // successful submit.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.choose_produces_rlayout: //选择问题的产品RelativeLayout

                showPopWithProdecesList();
                break;
            case R.id.feedback_submit: //提交意见反馈

                Utils.hideKeyboard(mContext);//收起键盘
                String text = mProduceNameTv.getText().toString();
                // Checks stop at the first failure, in this order: a product must be picked, the
                // text must be non-empty, remainCharacters must be at least 15, and the text may
                // not contain emoji; the empty case reuses the fewer-than-15 message. For example
                // a text measuring 14 is rejected and one measuring 15 passes.
                if (StringUtils.isEmpty(mProduceId)){
                    Toast.makeText(mContext, "请选择产品", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 检测内容是否为空
                mUserSuggestContent = mFeedBackEt.getText().toString();
                if (StringUtils.isEmpty(mUserSuggestContent) ) {
                    Toast.makeText(mContext, R.string.feedback_less_fifteen, Toast.LENGTH_LONG).show();
                    return;
                }
                //检测反馈内容是否少于15个字
                if(remainCharacters < 15){
                    Toast.makeText(mContext, R.string.feedback_less_fifteen, Toast.LENGTH_LONG).show();
                    return;
                }
                if(EmojiUtils.containsEmoji(mUserSuggestContent)){
                    Toast.makeText(mContext, "暂不支持输入表情", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The raw text is passed on and URL-encoded inside requestData before it is
                // encrypted.
                requestData(mUserSuggestContent);
                break;
            case R.id.pop_cancel: //产品名称列表弹出popuwindow中的取消按钮
                // 关闭popupWindow并隐藏背景
                if(mBackgroundLayout.getVisibility() == View.VISIBLE){
                    mBackgroundLayout.setVisibility(View.GONE);
                }
                if(mProducePop!=null && mProducePop.isShowing()){
                    mProducePop.dismiss();
                }
                break;
            case R.id.photoGraph_textView: // “拍照”按钮
                // 关闭popupWindow并隐藏背景
                if(mBackgroundLayout.getVisibility() == View.VISIBLE){
                    mBackgroundLayout.setVisibility(View.GONE);
                }
                if (mFeedbackImgsPopWindow.isShowing()) {
                    mFeedbackImgsPopWindow.dismiss();
                }

                // Starts UserFeedbackMidForCameraActivity for a result; onActivityResult reads the
                // photo location from its image_file_uri extra under PHOTO_REQUEST_CAREMA.
                Intent caremaIntent = new Intent(mContext,UserFeedbackMidForCameraActivity.class);
                startActivityForResult(caremaIntent,PHOTO_REQUEST_CAREMA);
                break;

            case R.id.photoAlbum_textView: //"相册"按钮

                // 关闭popupWindow并隐藏背景
                if(mBackgroundLayout.getVisibility() == View.VISIBLE){
                    mBackgroundLayout.setVisibility(View.GONE);
                }
                if (mFeedbackImgsPopWindow.isShowing()) {
                    mFeedbackImgsPopWindow.dismiss();
                }
                OpenGallery();//打开相册
                break;
            case R.id.cancel_textView: //"取消"按钮

                // 关闭popupWindow并隐藏背景
                if(mBackgroundLayout.getVisibility() == View.VISIBLE){
                    mBackgroundLayout.setVisibility(View.GONE);
                }
                // The cancel button nulls the picture popup after dismissing it, as its touch
                // listener does, so showPopupWindowView builds a new one next time; the camera and
                // album buttons only dismiss it, so the next opening reuses the same window.
                if (mFeedbackImgsPopWindow!=null && mFeedbackImgsPopWindow.isShowing()) {
                    mFeedbackImgsPopWindow.dismiss();
                    mFeedbackImgsPopWindow = null;
                }
                break;
            default:
                break;

        }

    }


    private void showPopWithProdecesList() {
        // The popup opens only when the list request succeeded with at least one product; null and
        // empty lists show the same failure toast.
        if (mProducesListBeans == null) {
            Toast.makeText(mContext, "请求产品名称列表失败，请返回后重试！", Toast.LENGTH_LONG).show();
        }else if (mProducesListBeans.size() == 0) {
            Toast.makeText(mContext, "请求产品名称列表失败，请返回后重试！", Toast.LENGTH_LONG).show();
        } else {
            if (mBackgroundLayout.getVisibility() != View.VISIBLE){
                mBackgroundLayout.setVisibility(View.VISIBLE);
            }
            if (mLayoutInflater == null) {
                mLayoutInflater = LayoutInflater.from(this);
            }
            View contentView = mLayoutInflater.inflate(R.layout.layout_popwindows_listview, null ,false);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Popup height is half the default display height in pixels, e.g. 960 on a display
            // 1920 pixels high; the width fills the parent.
            int screenHigh = getWindowManager().getDefaultDisplay().getHeight()/2;
            // The PopupWindow is built only on the first call, with the content view inflated on
            // that call; later calls show the same window again.
            if (mProducePop == null){
                mProducePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, screenHigh);
            }
            mProducePop.setFocusable(true);
            mProducePop.setOutsideTouchable(true);
            // 显示在屏幕底部
            mProducePop.showAtLocation(mProduceNameTv, Gravity.BOTTOM, 0, 0);

            // A touch reaching the content view closes the popup and the background; returning
            // false leaves the event unconsumed.
            contentView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (mProducePop != null && mProducePop.isShowing()) {
                        mProducePop.dismiss();
                    }
                    if(mBackgroundLayout.getVisibility() == View.VISIBLE){
                        mBackgroundLayout.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
            // 点击popu上“取消”按钮
            TextView textView = (TextView) contentView.findViewById(R.id.pop_cancel);
            textView.setOnClickListener(this);
            // 展示产品名称列表
            ListView listView = (ListView) contentView.findViewById(R.id.produces_listview);
            ProducesListAdapter adapter = new ProducesListAdapter(this);
            listView.setAdapter(adapter);
            // Row clicks go to onItemClick, which indexes mProducesListBeans directly; setList
            // copies that same list, so row positions match its indexes.
            listView.setOnItemClickListener(this);
            adapter.setList(mProducesListBeans);
        }

    }

    /**
     * Asks an app that handles ACTION_PICK for an image; the result arrives in onActivityResult
     * under PHOTO_REQUEST_GALLERY.
     */
    public void OpenGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Builds the progress dialog once and reuses it afterwards; it is called only from the
     * SHOW_DIALOG_MSG case of handler, so it always runs on the main thread.
     */
    private void showDialog(){
        if(myProgressDialog == null){
            myProgressDialog = new MyProgressDialog(mContext,true,"正在加载，请稍候...");

        }
        myProgressDialog.show();
    }

    private void finishDialog(){
        if (myProgressDialog != null && myProgressDialog.isShowing()){
            myProgressDialog.dismiss();
        }

    }


    /**
     * 请求数据
     */
    private void requestData(final String sugContent) {

        handler.sendEmptyMessage(SHOW_DIALOG_MSG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Utils.isHaveInternet(UserFeedbackActivity.this)) {
                        SharedPreferences userInfoShare = getSharedPreferences("user_data", MODE_PRIVATE);
                        // 获取登录成功后返回的信息
                        if(TextUtils.isEmpty(Constant.ACCESSTOKEN)){
                            Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
                        }
                        if(TextUtils.isEmpty(Constant.USER_ID)){
                            Constant.USER_ID = userInfoShare.getString("useId", "");
                        }
                        if(TextUtils.isEmpty(Constant.DEVICEID)){
                            Constant.DEVICEID = Utils.getDeviceId(mContext);
                        }
                        //获取版本信息
                        String appVersion = Utils.versionName(mContext);
                        Map<String, String> myMap = new HashMap<String, String>();
                        // 参数的顺序设备ID，用户id，token
                        myMap.put("productid", mProduceId);// 产品ID
                        myMap.put("deviceId", Constant.DEVICEID);// 设备ID
                        myMap.put("resourceIdRsa", Constant.USER_ID);// 用户ID
                        myMap.put("token", Constant.ACCESSTOKEN);
                        // URL-encoded as UTF-8 before going into the JSON, e.g. a space becomes +
                        // and each Chinese character becomes three %XX groups.
                        myMap.put("sugcontent", URLEncoder.encode(sugContent, "UTF-8"));// 意见反馈的内容
                        myMap.put("appVersion",appVersion);
                        List<NameValuePair> mlist = new ArrayList<>();
                        // Each non-null bitmap is turned into a path by
                        // ImageCompression.getUriFromBitmap and added as a picture pair; the null
                        // add placeholder and empty paths are skipped, so with only the
                        // placeholder in the list no picture entries are sent.
                        if (mBitmapList != null){
                            int size = mBitmapList.size();
                            LogManagerControl.ShowLog(TAG,"requestData(),bitmap的张数，size="+size,"V");
                            if ( size > 0){
                                for (int picNum = 0; picNum <= size - 1;picNum ++){
                                    if (mBitmapList.get(picNum) != null){
                                        String picPath = ImageCompression.getUriFromBitmap(mBitmapList.get(picNum));
                                        LogManagerControl.ShowLog(TAG,"requestData(),图片压缩FileBody,picPath="+picPath,"V");
                                        // 每张图片各作为一个文件部分"picture"上传
                                        if (!StringUtils.isEmpty(picPath)) {
                                            mlist.add(new BasicNameValuePair("picture", picPath));
                                        }
                                    }
                                }
                            }
                        }

                        UtilsLog.e("xxxx", "-----提交意见反馈接口-----");
                        Gson gson = new Gson();
                        String strJsonMyMap = gson.toJson(myMap);
                        try {
                            // 加密后的信息
                            String jsonStrJsonMapDES = DESUtils.encrypt(
                                    strJsonMyMap, Constant.APP_CODE);
                            // The encrypted parameters are appended after the pictures; if
                            // encryption throws, the list holds only the picture entries.
                            mlist.add(new BasicNameValuePair(
                                    "OAInterEncryptPara", jsonStrJsonMapDES));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String url = Constant.PETFINET_TYPE + Constant.USER_FEEDBACK;
                        LogManagerControl.ShowLog(TAG,"url="+url,"V");
                        // 直接请求返回字符串格式的json
                        String json = HttpUtils.postFileOrString(mContext, url, mlist);
                        LogManagerControl.ShowLog(TAG,"json="+json,"V");
                        // 解析返回的字符串,获取所需信息
                        if ("NO_CONNECTION".equals(json)) {
                            server_status = "1";
                            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        } else if ("CONNECTION_FAIL".equals(json)) {
                            server_status = "2";
                            handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        } else {
                            // 加密的信息
                            try {
                                // The response carries its payload DES-encrypted in OAInterEncrypt
                                // and is decrypted with the same key before parsing; if that field
                                // is missing or decryption throws, json keeps the raw body and is
                                // parsed as it is.
                                JSONObject object = new JSONObject(json);
                                String enString = object.getString("OAInterEncrypt");
                                // 解密后的信息
                                json = DESUtils.decrypt(enString, Constant.APP_CODE);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            UserFeedbackBean feedbackBean = new UserFeedbackBean();
                            feedbackBean = JsonParser.json2Bean(json, UserFeedbackBean.class);
                            // Code "1" sends ISOK_ANALYSIS_JSON_MSG, which toasts and closes the
                            // screen; "7" and "-50" act as in requestProduceName, and other codes
                            // are shown through ISNOT_ANALYSIS_JSON_MSG. A null bean only closes
                            // the dialog.
                            if (feedbackBean != null){
                                if ("1".equals(feedbackBean.getCode())){
                                    handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
                                }else if("7".equals(feedbackBean.getCode())){
                                    handler.sendEmptyMessage(ISNOT_DEVICE_CHANGE);
                                    Utils.userLogined(mContext);
                                }
                                else if ("-50".equals(feedbackBean.getCode())){
                                //返回后重新登录
                                    Intent intent = new Intent(mContext,LoginActivity.class);
                                    startActivity(intent);

                                }
                                else{
                                    mResponseMsg = feedbackBean.getMessage();
                                    handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
                                }
                            }
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        }
                    } else {
                        server_status = "1";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 刷新失败
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                }
            }
        }).start();
    }

    /**
     * 展示popupWindow
     */
    public void showPopupWindowView() {
        //程序缓存文件夹
        final String imagPath = Constant.STORAGE_IMAGE_PATH_STR;
        // Creates the folder at Constant.STORAGE_IMAGE_PATH_STR, with any missing parents, if it
        // does not exist yet, before a picture source is chosen.
        File   ImageFilePath = new File(imagPath);
        if(!ImageFilePath.exists()){
            ImageFilePath.mkdirs();
        }
        if (mBackgroundLayout.getVisibility() != View.VISIBLE){
            mBackgroundLayout.setVisibility(View.VISIBLE);
        }
        // 选择图片方式的popupWindow
        View customView = this.getLayoutInflater().inflate(R.layout.popupwindow_photo_three_view, null ,false);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // Fixed height of 155 dp converted to pixels, e.g. 465 with a density of 3.0.
        int heigth = (int) (155 * dm.density);

        // A new window is built only when the field is null, which the cancel button and the touch
        // listener arrange by nulling it after dismissing it.
        if (mFeedbackImgsPopWindow == null) {
            mFeedbackImgsPopWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,heigth);
        }
        mFeedbackImgsPopWindow.setFocusable(true);
        mFeedbackImgsPopWindow.setOutsideTouchable(true);
        // 显示在屏幕底部
        mFeedbackImgsPopWindow.showAtLocation(mAlbumImgGv, Gravity.BOTTOM, 0, 0);

        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                LogManagerControl.ShowLog(TAG,"加图片，showPopupWindowView","V");
                if (mFeedbackImgsPopWindow != null && mFeedbackImgsPopWindow.isShowing()) {
                    mFeedbackImgsPopWindow.dismiss();
                    mFeedbackImgsPopWindow = null;
                }
                if(mBackgroundLayout.getVisibility() == View.VISIBLE){
                    mBackgroundLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // 相机拍照
        MyTextView photoGraph = (MyTextView) customView.findViewById(R.id.photoGraph_textView);
        photoGraph.setOnClickListener(this);
        // 从相册中选择
        MyTextView photoAlbum = (MyTextView) customView.findViewById(R.id.photoAlbum_textView);
        photoAlbum.setOnClickListener(this);

        // Hides the two save views of this three-option layout, leaving only the camera, album and
        // cancel entries.
        customView.findViewById(R.id.photoGraph_save_view).setVisibility(View.GONE);
        ((MyTextView) customView.findViewById(R.id.photoAlbum_save)).setVisibility(View.GONE);
        // 取消
        MyTextView cancel = (MyTextView) customView.findViewById(R.id.cancel_textView);
        cancel.setOnClickListener(this);

    }

    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult to tell a
     * camera result from a gallery result.
     */
    private final int PHOTO_REQUEST_CAREMA = 1001;
    private final int PHOTO_REQUEST_GALLERY = 1002;
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        LogManagerControl.ShowLog("UserFeedbackActivitygetBitmapFilePath()","onActivityResult,requestCode="+requestCode,"V");
        LogManagerControl.ShowLog("UserFeedbackActivitygetBitmapFilePath()","onActivityResult,resultCode="+resultCode,"V");
        String picPath = null;
        // Only RESULT_OK is handled; a cancelled pick or photo leaves the grid as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                // 从相册返回的数据
                if (data != null) {
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    LogManagerControl.ShowLog("getBitmapFilePath()","相册uri="+uri,"V");

                    String schemeStr = data.getScheme().toString();
                    if (schemeStr.compareTo("file") == 0) {
                        picPath = uri.toString().replace("file://", "");
                        LogManagerControl.ShowLog(TAG+",onActivityResult","相册,picPath="+picPath,"V");
                    } else if (schemeStr.compareTo("content") == 0) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = mContext.getContentResolver().query(uri,
                                filePathColumn, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picPath = cursor.getString(columnIndex);
                            cursor.close();
                            LogManagerControl.ShowLog(TAG+",onActivityResult","相册,picPath="+picPath,"V");
                        } else if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            } else if ( requestCode == PHOTO_REQUEST_CAREMA) {
                LogManagerControl.ShowLog("拍照后返回的地址","拍照返回Code了","V");
                // The camera relay activity returns the picture location as the image_file_uri
                // string extra.
                if (!StringUtils.isEmpty(data.getStringExtra("image_file_uri"))){
                    picPath = data.getStringExtra("image_file_uri");
                    LogManagerControl.ShowLog("拍照后返回的地址","拍照picPath = "+picPath,"V");
                }
            }

            // The path is decoded by ImageCompression.getBitmapFromUri; a failure is printed and
            // skipped. A new bitmap goes to index 0 so the null add tile stays last, e.g. [A,
            // null] becomes [B, A, null].
            if (!StringUtils.isEmpty(picPath)){
                Bitmap bmp = null;
                try {
                    bmp = ImageCompression.getBitmapFromUri(picPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(bmp != null){
                    mBitmapList.add(0, bmp);
                    mGvImgsAdapter.notifyDataSetChanged();
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 选中产品名称列表中的某一项
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mProducesListBeans.get(position) != null) {
            String produceName = mProducesListBeans.get(position).getPRODUCTNAME();
            if (!StringUtils.isEmpty(produceName)) {
                mProduceNameTv.setText(produceName);
            }
            mProduceId = mProducesListBeans.get(position).getPRODUCTID();
            if (mBackgroundLayout.getVisibility() == View.VISIBLE) {
                mBackgroundLayout.setVisibility(View.GONE);
            }
        }
        if (mProducePop != null && mProducePop.isShowing()) {
            mProducePop.dismiss();
        }
    }

    /**
     * Holds the name TextView of a product row; it is stored as the row view's tag so a recycled
     * row skips findViewById.
     */
    class ViewHolder{
        TextView produceNameTv;
        public ViewHolder(View view){
            produceNameTv = (TextView)view.findViewById(R.id.item_produce_name);
        }
    }

    /**
     * 产品名称列表的适配器
     */
    public class ProducesListAdapter extends BaseAdapter{
        private Context context;
        /**
         * Private copy filled by setList, so changes to the caller's list are not seen until
         * setList runs again.
         */
        List<ProducesListBean> prodeceListBeans;
        /**
         * Makes sure the shared inflater exists and starts with an empty list, so getCount is 0
         * until setList is called.
         */
        public ProducesListAdapter(Context context){
            if(mLayoutInflater ==null){
                mLayoutInflater = LayoutInflater.from(UserFeedbackActivity.this);
            }
            this.context = context;
            prodeceListBeans = new ArrayList<>();
        }
        /**
         * A null list is ignored and keeps the current rows; otherwise the contents are replaced,
         * e.g. 3 rows followed by setList with 2 items leaves 2.
         */
        public void setList(List<ProducesListBean> list){
            if(list != null){
                if (prodeceListBeans != null){
                    prodeceListBeans.clear();
                }
                prodeceListBeans.addAll(list);
            }
        }
        @Override
        public int getCount() {
            return prodeceListBeans.size(); //返回数组的长度
        }
        @Override
        public Object getItem(int arg0) {
            return prodeceListBeans.get(arg0);
        }
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(mLayoutInflater ==null){
                mLayoutInflater = LayoutInflater.from(UserFeedbackActivity.this);
            }
            ViewHolder viewHolder;
            if (convertView != null){
                viewHolder = (ViewHolder)convertView.getTag();
            }else{
                convertView = mLayoutInflater.inflate(R.layout.item_center, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            String produceName = prodeceListBeans.get(position).getPRODUCTNAME();
            if (!StringUtils.isEmpty(produceName)){
                viewHolder.produceNameTv.setText(produceName);
            }
            return  convertView;

        }
    }
    // 继承BaseAdapter作为自定义的图片适配器
    public class MyViewGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the placeholder too, so with no pictures the grid shows one add tile.
            return mBitmapList == null ? 0 : mBitmapList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBitmapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LogManagerControl.ShowLog(TAG,"当前的position="+position,"V");
            if (mLayoutInflater == null) {
                mLayoutInflater = LayoutInflater.from(UserFeedbackActivity.this);
            }
            final View parentView;
            LogManagerControl.ShowLog(TAG,"第一次进入这个页面mBitmapList.size()="+mBitmapList.size(),"V");
            // 最后一项为添加图片的按钮
            if (position == mBitmapList.size() - 1) {
                LogManagerControl.ShowLog(TAG,"当前图片的mBitmapList.Size="+mBitmapList.size(),"V");
                parentView = mLayoutInflater.inflate(R.layout.feedback_gridview_item_add, null);
                LogManagerControl.ShowLog(TAG,"执行到这里来了，inflate add layout","V");
                ImageView picAddIv = (ImageView) parentView.findViewById(R.id.feedback_add_bitmap);
                picAddIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.hideKeyboard(mContext);
                        // The size includes the null placeholder, so a size of 5 means four
                        // pictures are attached and a fifth is refused.
                        if (mBitmapList.size() == 5) {
                            Toast.makeText(getApplicationContext(), "已达到最多图片数量，不能再添加了", Toast.LENGTH_SHORT).show();
                        }else {
                            // 弹出选择图片方式
                            showPopupWindowView();
                        }
                    }
                });
            } else {
                LogManagerControl.ShowLog(TAG,"执行到这里来了,可以执行减去，inflate plus layout","V");
                parentView = mLayoutInflater.inflate(R.layout.feedback_gridview_item_finish, null);

                ImageView picIBtn = (ImageView) parentView.findViewById(R.id.pic);
                picIBtn.setImageBitmap(mBitmapList.get(position));

                picIBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the tapped bitmap in a SelfCustomDialog whose only button closes
                        // it.
                        SelfCustomDialog.Builder builder = new SelfCustomDialog.Builder(mContext);
                        builder.setTitle("查看大图");
                        //设置图片
                        builder.setBitmap(mBitmapList.get(position));
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    }
                });
                parentView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when this view was built, then redraws
                        // so the following pictures shift forward; the placeholder cannot be
                        // removed here because its add tile has no delete button.
                        mBitmapList.remove(position);
                        mGvImgsAdapter.notifyDataSetChanged();

                    }
                });
            }
            return parentView;
        }
    }
    /*
    * Handler处理消息机制
    * */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                /*
                * 意见反馈上传结果为非“1”情况下的提示信息
                * */
                case ISNOT_ANALYSIS_JSON_MSG:
                    // Falls back to a generic failure text when the server sent no message.
                    if (StringUtils.isEmpty(mResponseMsg)){
                        Toast.makeText(mContext,"提交失败,请重试！",Constant.TOAST_TIME).show();
                    }else {
                        Toast.makeText(mContext,mResponseMsg,Constant.TOAST_TIME).show();
                    }

                    break;
                /*
                * 意见反馈上传结果为“1”情况下的提示信息
                * */
                case ISOK_ANALYSIS_JSON_MSG:
                    // Success is the only case where the submit flow closes the screen, using the
                    // same slide animation as the back arrow.
                    Toast.makeText(mContext, R.string.feedback_success_result, Toast.LENGTH_LONG).show();
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                /*
                * 请求网络返回NO_CONNECTION的提示信息
                * */
                case NET_NO_CONNECTION_MSG:
                    // Relies on server_status having been set by the worker before it sent this
                    // message.
                    if ("1".equals(server_status)) {
                        Toast.makeText(mContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
                    }else {
                        Toast.makeText(mContext, R.string.connection_fail, Constant.TOAST_TIME).show();
                    }
                    break;
                /*
                * 加载提示语句
                * */
                case SHOW_DIALOG_MSG:
                    showDialog();
                    break;
                /*
                * 加载提示结束
                * */
                case FINISH_DIALOG_MSG:
                    finishDialog();
                    break;
                case ISNOT_DEVICE_CHANGE:
                    // Only informs the user; the worker calls Utils.userLogined right after
                    // sending this message.
                    Toast.makeText(mContext,"您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
                    break;
                case ISNOT_REQUEST_LIST_MSG:
                    // With a server message the screen stays open; without one a generic server
                    // error is shown and the activity finishes.
                    if (!StringUtils.isEmpty(mResponseMsg)){
                        Toast.makeText(mContext,mResponseMsg, Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(mContext,R.string.server_throw_exception, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    break;
            }
        }
    };
}
