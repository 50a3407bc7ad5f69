/*
 * Shows either the user's department colleagues or their direct superiors and subordinates,
 * fetched in the background, and lets a tap open a colleague's detail page, return the colleague
 * to the caller as a contact card, or forward a pending message to them. onResume calls initData,
 * which copies the intent extras into fields and starts GetTongshiList or GetMySSList depending on
 * the "fromWhere" extra. The task's onPostExecute refills the shared listData, which
 * TongshiAdapter renders. The item click handler picks its branch from the fromZhuanfa, flagCard
 * and chatrecord extras. Forwarding runs showSendDialog, then sendTextMessage or sendPicMessage;
 * these store the Chat locally, add the colleague as a contact if needed, push the Chat through
 * sendMessage and finish the activity.
 */
package com.solvivo.zxchat.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.ActivityListUtil;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.manage.ChatLog;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.TongshiBean;
import com.solvivo.zxchat.entity.TongshiListResult;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 同事列表；上下级
 * 
 */
public class TongshiListActivity extends BaseActivity {
    
    private ListView lv_tongshi;
    private ProgressBar pb_loading;
    private TextView tv_tishiyu;
    private TongshiAdapter listAdapter;
    /**
     * Backing list shared with the adapter: the same instance is handed to TongshiAdapter, so the
     * tasks must clear and refill it (never reassign it) and then call notifyDataSetChanged.
     */
    private ArrayList<TongshiBean> listData = new ArrayList<TongshiBean>();
    private RelativeLayout rl_nodata;
    private ActivityListUtil instence;
    private Dialog dialog;
    /**
     * Row counts after the current-user filter, set by the matching task's onPostExecute and shown
     * in the header title; both stay 0 until a load returns rows.
     */
    private int tongShi_count;
    private int mySS_count;
    
    private LinearLayout ll_header_left;
    private TextView tv_head;
    
    /**
     * These fields are copies of intent extras, re-read by initData on every resume; they decide
     * the click branch and what kind of Chat is built and sent.
     */
    private String fromZhuanfa;
    private String imgPath;
    private String msgContent;
    private ImDbManager imDbManager;
    private ChatDbManager chatManager;
    private String transmitMessage;
    private String transmitMsgContent;
    private String mCommand;
    private String mLatlng;
    private String recordMessage;
    private String flagCard;
    /** 当前IM用户 */
    private String currentDia;//当前用户
    
    /**
     * What-code that sendMessage's watcher thread posts to myHandler when a message is still
     * marked failed 10 seconds after sending.
     */
    final static public int C_SEND_FAIL = 0x001;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxchat_tongshilist);
        // Views and the adapter are built once here, before onResume runs initData, so every task
        // result finds the views already bound.
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means each return to this screen re-reads the extras and fetches the list
        // again.
        initData();
    }
    /**
     * 初始化_View
     */
    private void initView() {
        ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
        ll_header_left.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_head = (TextView) findViewById(R.id.tv_head);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        lv_tongshi = (ListView) findViewById(R.id.lv_tongshi);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        tv_tishiyu = (TextView) findViewById(R.id.tv_tishiyu);
        // The adapter reads listData itself, so a list position maps straight to an index in
        // listData.
        listAdapter = new TongshiAdapter(mContext,listData);
        lv_tongshi.setAdapter(listAdapter);
        lv_tongshi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TongshiBean bean = listData.get(position);
                // Order matters: a non-empty chat record always opens the send dialog, even when
                // flagCard is set. Example: fromZhuanfa "zhuanfa", flagCard "flagCard" and no
                // record makes the first test false, so the card branch runs. With neither extra
                // set, the detail page opens.
                if (("zhuanfa".equals(fromZhuanfa) && !"flagCard".equals(flagCard))
                        || !StringUtils.isNullOrEmpty(recordMessage)) {
                    showSendDialog(bean);
                } else if ("flagCard".equals(flagCard)) {
                    // Card mode hands the picked colleague back to the caller as an ImContact
                    // whose name is "oa:" plus the id, the same form the tasks use to match
                    // currentDia.
                    Intent intent = new Intent();
                    ImContact imContact = new ImContact();
                    imContact.nickname = bean.name;
                    imContact.name = "oa:" + bean.id;
                    imContact.LogoUrl = bean.imgUrl;
                    imContact.OrgName = bean.OrgName;// 所在组即部门
                    intent.putExtra("cardSend", imContact);
                    setResult(RESULT_OK, intent);
                    TongshiListActivity.this.finish();
                } else {
                    //传值
                    Intent intent=new Intent(TongshiListActivity.this, ChatUserDetailAgentActivity.class);
                    intent.putExtra("fromActivity", "TongshiListActivity");
                    // The agent name is the IM user-type prefix plus the colleague id, the same
                    // address form that the send methods put in sendto.
                    intent.putExtra("agentName", ChatInit.getImUserType()+bean.id);
                    startActivity(intent);
                }
                
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Created lazily, because initData runs on every resume and should reuse the managers
        // built on the first pass.
        if (imDbManager == null) {
            imDbManager = new ImDbManager(mContext);
        }
        if (chatManager == null) {
            chatManager = new ChatDbManager(this);
        }
        mCommand = getIntent().getStringExtra("command");
        mLatlng = getIntent().getStringExtra("latlng");
        recordMessage = getIntent().getStringExtra("chatrecord");
        String getIntentTag=getIntent().getStringExtra("fromWhere");
        fromZhuanfa = getIntent().getStringExtra("fromZhuanfa");
        imgPath = getIntent().getStringExtra("imgPath");
        msgContent = getIntent().getStringExtra("msgContent");
        transmitMessage = getIntent().getStringExtra("transmitMessage");
        transmitMsgContent = getIntent().getStringExtra("transmitMsgContent");
        
        // Only "tongShi" or "mySS" starts a fetch; any other fromWhere value leaves the list empty
        // and the header text as the layout set it.
        if ("tongShi".equals(getIntentTag)) {
            GetTongshiList tongshiList = new GetTongshiList();
            tongshiList.execute();
            // This title uses the count from the previous load (0 on the first resume, which gives
            // the plain title). The task's onPostExecute replaces it once the new list arrives.
            if (tongShi_count > 0) {
                tv_head.setText("部门同事(" + tongShi_count + ")");
            } else {
                tv_head.setText("部门同事");
            }
        }else if ("mySS".equals(getIntentTag)) {
            GetMySSList mySSList=new GetMySSList();
            mySSList.execute();
            if (mySS_count > 0) {
                tv_head.setText("直接上下级(" + mySS_count + ")");
            } else {
                tv_head.setText("直接上下级");
            }
        }
        // These are read after execute() returns but still before onPostExecute runs, because that
        // callback is posted to this same main thread later; the filter therefore sees the fresh
        // currentDia.
        flagCard = getIntent().getStringExtra("flagCard");
        currentDia = getIntent().getStringExtra("currentDia");
        instence = ActivityListUtil.getInstence();
        instence.addActivityToList(TongshiListActivity.this);
    }
    
    //显示 1个按钮的对话框
    public void showDialog_1btn(String title,String message){
        // A null or empty title falls back to "提示". The dialog is kept in the field so it stays
        // reachable after show().
        SolvivoDialog.Builder builder=new SolvivoDialog.Builder(this) ;
        dialog=builder.setTitle(StringUtils.isNullOrEmpty(title)?"提示":title)
                .setMessage(message)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }
    
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Renders each TongshiBean as an avatar and a name, reading the list passed to it, which is
     * the activity's listData.
     */
    private class TongshiAdapter extends BaseAdapter {
        private ArrayList<TongshiBean> list;
        public TongshiAdapter(Context context,ArrayList<TongshiBean> list) {
            this.list = list;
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
            // Row ids are just positions; nothing here uses a stable bean id.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: the holder caches the two child views, so findViewById runs only
            // when a row view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(TongshiListActivity.this, R.layout.zxchat_tongshilist_item, null);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_left_icon);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_menu_child);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TongshiBean listItem = list.get(position);
            // The avatar is loaded from imgUrl, with the default avatar drawable passed in as the
            // placeholder.
            ImageUtils.setImage(listItem.imgUrl, R.drawable.zxchat_user_avater_default, holder.iv_pic);
            // An empty name is written as "" so that a recycled row cannot keep showing the
            // previous item's name.
            if (!StringUtils.isNullOrEmpty(listItem.name)) {
                holder.tv_name.setText(listItem.name);
            } else {
                holder.tv_name.setText("");
            }
            return convertView;
        }
        
        private class ViewHolder {
            private ImageView iv_pic;
            private TextView tv_name;
        }
    }

    /**
     * Loads the logged-in user's department colleagues off the main thread and fills the list, the
     * header count or an empty or error view.
     */
    public class GetTongshiList extends AsyncTask<Void, Void, TongshiListResult> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rl_nodata.setVisibility(View.GONE);
            // The spinner shows only while the list is hidden. After one successful load the list
            // stays visible, so a reload on resume updates it without a spinner.
            if (lv_tongshi.getVisibility() == View.GONE) {
                pb_loading.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        protected TongshiListResult doInBackground(Void... params) {
            // Runs on a background thread. A null result from the request is treated in
            // onPostExecute as a network failure.
            return ChatInterfaceManager.getWorkMates(ChatInit.getUserInfo().username);
        }
        
        @Override
        protected void onPostExecute(TongshiListResult result) {
            super.onPostExecute(result);
            if (result != null) {
                // Only code "1" counts as success; any other code shows the server's message in a
                // toast, plus the no-data view.
                if ("1".equals(result.code)) {
                        ArrayList<TongshiBean> tongshiList=(ArrayList<TongshiBean>) result.data;
                        // 过滤当前用户
                        if (!StringUtils.isNullOrEmpty(currentDia) && tongshiList != null) {
                            for (int i = 0; i < tongshiList.size(); i++) {
                                // A colleague is dropped when "oa:" plus their id equals
                                // currentDia. For example, currentDia "oa:42" removes the bean
                                // whose id is "42".
                                if (currentDia.equals("oa:" + tongshiList.get(i).id)) {
                                    tongshiList.remove(tongshiList.get(i));
                                }
                            }
                        }
                        if (tongshiList != null && tongshiList.size() > 0) {
                            // The header count is taken after filtering, so it matches the rows
                            // actually shown.
                            tongShi_count=tongshiList.size();
                            // Clear plus addAll keeps the adapter's reference to the same list
                            // object.
                            listData.clear();
                            listData.addAll(tongshiList);
                            lv_tongshi.setVisibility(View.VISIBLE);
                            listAdapter.notifyDataSetChanged();
                            tv_head.setText("部门同事("+tongShi_count+")");
                        } else {
                            rl_nodata.setVisibility(View.VISIBLE);
                            tv_tishiyu.setText("暂无数据");
                        }
                } else {
                    Toast.makeText(TongshiListActivity.this.mContext, result.message, Toast.LENGTH_SHORT).show();
                    rl_nodata.setVisibility(View.VISIBLE);
                    tv_tishiyu.setVisibility(View.VISIBLE);
                    tv_tishiyu.setText("暂无数据");
                }
            } else {
                // A null result means the request produced nothing, so the network error hint is
                // shown instead of the empty-data text.
                rl_nodata.setVisibility(View.VISIBLE);
                tv_tishiyu.setVisibility(View.VISIBLE);
                tv_tishiyu.setText("网络连接异常，请检查网络设置");
            }
            // The spinner is hidden after every outcome: success, empty list, error code or null
            // result.
            pb_loading.setVisibility(View.GONE);
        }
    }

    //接口同事二 上下级
    public class GetMySSList extends AsyncTask<Void, Void, TongshiListResult>{
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rl_nodata.setVisibility(View.GONE);
            if (lv_tongshi.getVisibility() == View.GONE) {
                pb_loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected TongshiListResult doInBackground(Void... params) {
            // Same flow as GetTongshiList, but the request returns direct superiors and
            // subordinates, and the count goes into mySS_count.
            return ChatInterfaceManager.getSuperiorsAndSubordinates(ChatInit.getUserInfo().username);
        }
        
        protected void onPostExecute(TongshiListResult result) {
            super.onPostExecute(result);
            if (result!=null) {
                if ("1".equals(result.code)) {
                    ArrayList<TongshiBean> mySSList=(ArrayList<TongshiBean>) result.data;
                    // 过滤当前用户
                    if (!StringUtils.isNullOrEmpty(currentDia) && mySSList != null) {
                        for (int i = 0; i < mySSList.size(); i++) {
                            if (currentDia.equals("oa:" + mySSList.get(i).id)) {
                                mySSList.remove(mySSList.get(i));
                            }
                        }
                    }
                    if (mySSList!=null&&mySSList.size()>0) {
                        mySS_count=mySSList.size();
                        listData.clear();
                        listData.addAll(mySSList);
                        lv_tongshi.setVisibility(View.VISIBLE);
                        listAdapter.notifyDataSetChanged();
                        tv_head.setText("直接上下级("+mySS_count+")");
                    } else {
                        rl_nodata.setVisibility(View.VISIBLE);
                        tv_tishiyu.setText("暂无数据");
                    }
                } else {
                    Toast.makeText(TongshiListActivity.this.mContext, result.message, Toast.LENGTH_SHORT).show();
                    rl_nodata.setVisibility(View.VISIBLE);
                    tv_tishiyu.setText("暂无数据");
                }
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
                tv_tishiyu.setText("网络连接异常，请检查网络设置");
            }
            pb_loading.setVisibility(View.GONE);
        }
    }

    /**
     * 确认发送对话框
     * 
     * @param tongshi
     */
    private void showSendDialog(final TongshiBean tongshi) {
        // The dialog width is four fifths of the display width; for example, a 1080-pixel display
        // gives 1080 * 4 / 5 = 864.
        int window_width = getWindowManager().getDefaultDisplay().getWidth();
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.zxchat_dialog_send_confirm, null);
        Button confirmBtn = (Button) dialogView.findViewById(R.id.dialog_confirm_btn);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
        TextView sendtoTV = (TextView) dialogView.findViewById(R.id.send_to_user);
        sendtoTV.setText(tongshi.name);
        final AlertDialog dialog = new AlertDialog.Builder(TongshiListActivity.this).create();
        // The dialog is shown before its window is changed, so the custom width and content view
        // set next are not replaced when AlertDialog installs its own layout on show.
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = window_width * 4 / 5;
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setContentView(dialogView);
        // Clearing this flag lets the soft keyboard interact with views in the custom content.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The text path is used when there is no image path but a forwarded text exists,
                // or when there is a chat record or a file command. Otherwise the picture or
                // location path runs; for example, imgPath set with command "img" and no record
                // goes to sendPicMessage.
                if ((StringUtils.isNullOrEmpty(imgPath) && !StringUtils
                        .isNullOrEmpty(transmitMessage))
                        || !StringUtils.isNullOrEmpty(recordMessage)
                        || "file".equals(mCommand) || "group_file".equals(mCommand)) {
                    sendTextMessage(tongshi);
                } else {
                    sendPicMessage(tongshi);
                }
            }
        });
    }
    
    /**
     * Builds a one-to-one Chat from the current IM user to the colleague, stores it, adds the
     * colleague as a contact if needed, sends it, and closes the screen with a result for the
     * caller.
     */
    public void sendTextMessage(TongshiBean tongshi) {
        final Chat sendTextChat = new Chat();
        sendTextChat.command = "chat";
        sendTextChat.form = ChatInit.getImusername();
        sendTextChat.sendto = ChatInit.getImUserType() + tongshi.id;
        sendTextChat.username = ChatInit.getImusername();
        sendTextChat.tousername = ChatInit.getImUserType() + tongshi.id;
        sendTextChat.message = transmitMessage;
        sendTextChat.type = "agent";
        sendTextChat.clienttype = "phone";
        sendTextChat.sendtime = Tools.getDate();
        sendTextChat.messagetime = sendTextChat.sendtime;
        sendTextChat.datetime = Tools.getDateTime(sendTextChat.sendtime);
        sendTextChat.state = "0";
        // The conversation key is own IM name, "_", type prefix plus colleague id, then "chat_".
        // For example, name "u1", prefix "T" and id "7" give "u1_Tchat_" with the 7 placed after
        // T: "u1_T7chat_".
        sendTextChat.user_key = ChatInit.getImusername() + "_" + ChatInit.getImUserType() + tongshi.id + "chat_";
        sendTextChat.newcount = 0;
        sendTextChat.isComMsg = 0;
        sendTextChat.agentname = ChatInit.getNickname();
        sendTextChat.agentId = ChatInit.getUserInfo().soufunid;
        sendTextChat.agentcity = ChatInit.getUserInfo().cityname;
        // A fresh UUID identifies this message. sendMessage's watcher later passes the same key to
        // chatManager.isFail.
        sendTextChat.messagekey = UUID.randomUUID().toString();
        sendTextChat.falg = "0";
        sendTextChat.isdraft = 0;
        sendTextChat.dataname = "";
        sendTextChat.messagetype = "";
        // A chat record turns the message into "batchchat" with the record as its body.
        if (!StringUtils.isNullOrEmpty(recordMessage)) {
            sendTextChat.command = "batchchat";
            sendTextChat.message = recordMessage;
        }
        // Because this runs after the record check, a file command wins: the command becomes
        // "file" or "group_file", the message takes the latlng extra, and msgContent takes
        // msgContent.
        if (!StringUtils.isNullOrEmpty(mCommand) && (mCommand.equals("file") || mCommand.equals("group_file"))) {
            sendTextChat.command = mCommand;
            sendTextChat.message = mLatlng;
            sendTextChat.msgContent = msgContent;
        }
        // A "callAgent" house type without a business id is blanked before storing and sending.
        if ("callAgent".equals(sendTextChat.housetype)
                && StringUtils.isNullOrEmpty(sendTextChat.business_id)) {
            sendTextChat.housetype = "";
        }
        // Runs last, so a non-empty transmitMsgContent overrides any msgContent set above,
        // including the file case.
        if (!StringUtils.isNullOrEmpty(transmitMsgContent)) {
            sendTextChat.msgContent = transmitMsgContent;
        }
        // Stored before sending so that the watcher thread can look the message up by messagekey
        // in the same database.
        chatManager.insert(sendTextChat);
        
        // 判断联系人里面有没有这个人，如果没有则增加在我的好友里面
        if (!imDbManager.isMyContact(ChatInit.getImUserType() + tongshi.id, "我的好友")) {
            ChatLog.e("我的好友name=" + tongshi.name + " id="+ ChatInit.getImUserType() + tongshi.id);
            ImContact imContact = new ImContact();
            imContact.name = ChatInit.getImUserType() + tongshi.id;
            imContact.imusername = ChatInit.getImUserType() + tongshi.id;
            imContact.usertype = "oa";
            imContact.SolvivoId = tongshi.id;
            imContact.SolvivoName = tongshi.id;
            imContact.username = ChatInit.getImusername();
            imContact.nickname = tongshi.name;
            imContact.potrait = tongshi.imgUrl;
            imContact.LogoUrl = tongshi.imgUrl;
            imContact.isdelete = "0";
            imDbManager.insertContact(imContact);
        }
        
        // form and sendto are swapped only after sending, so the map sent to the server keeps the
        // original direction.
        sendMessage(sendTextChat);
        sendTextChat.form = ChatInit.getImUserType() + tongshi.id;
        sendTextChat.sendto = ChatInit.getImusername();
        
        Intent intent = new Intent();
        intent.setClass(TongshiListActivity.this, ChatActivity.class);
        intent.putExtra("message", sendTextChat);
        intent.putExtra("sendtowhere", sendTextChat.form);
        intent.putExtra("fromwhere", sendTextChat.sendto);
        // A chat record sets RESULT_OK. A file command then sets it again with isFile=true; the
        // later setResult call is the one returned.
        if (!StringUtils.isNullOrEmpty(recordMessage)) {
            setResult(RESULT_OK);
        }
        if (mCommand != null && (mCommand.equals("file") || mCommand.equals("group_file"))) {
            Intent intentBack = new Intent();
            intentBack.putExtra("isFile", true);
            setResult(RESULT_OK, intentBack);
        }
        finish();
        
    }
    
    /**
     * Sends the image path or a location to the colleague. Both location commands, including
     * "group_location", become a plain one-to-one "location"; everything else is sent as "img".
     */
    public void sendPicMessage(TongshiBean tongshi) {
        Chat sendChat = new Chat();
        sendChat.dataname = imgPath;
        if ("group_location".equals(mCommand) || "location".equals(mCommand)) {
            sendChat.command = "location";
        } else {
            sendChat.command = "img";
        }
        // 自己用户ID(转发人员Id)
        sendChat.form = ChatInit.getImusername();
        // 被发送用户
        sendChat.sendto = ChatInit.getImUserType() + tongshi.id;
        sendChat.username = ChatInit.getImusername();
        sendChat.tousername = ChatInit.getImUserType() + tongshi.id;
        // 地址（消息接收者经度和伟度）
        sendChat.message = mLatlng;
        sendChat.type = "agent";
        sendChat.clienttype = "phone";
        sendChat.sendtime = Tools.getDate();
        sendChat.messagetime = Tools.getDate();
        sendChat.datetime = Tools.getDateTime(Tools.getDate());
        sendChat.state = "0";
        sendChat.user_key = ChatInit.getImusername() + "_" + ChatInit.getImUserType() + tongshi.id + "chat_";
        sendChat.newcount = 0;
        sendChat.isComMsg = 0;
        sendChat.agentname = ChatInit.getNickname();
        sendChat.agentId = ChatInit.getUserInfo().soufunid;
        sendChat.agentcity = ChatInit.getUserInfo().cityname;
        // A null msgContent is stored as "" rather than null.
        if (null != msgContent) {
            sendChat.msgContent = msgContent;
        } else {
            sendChat.msgContent = "";
        }
        sendChat.messagekey = UUID.randomUUID().toString();
        sendChat.falg = "0";
        if ("group_location".equals(mCommand) || "location".equals(mCommand)) {
            sendChat.messagetype = "locationMessage";
        } else {
            sendChat.messagetype = "imgMessage";
        }
        sendChat.dataname = imgPath;
        sendChat.falg = "";
        sendChat.isdraft = 0;
        // As in sendTextMessage, the Chat is stored before sending so that the failure check can
        // find it by messagekey.
        chatManager.insert(sendChat);
        
        // 判断联系人里面有没有这个人，如果没有则增加在我的好友里面
        if (!imDbManager.isMyContact(ChatInit.getImUserType() + tongshi.id, "我的好友")) {
            ChatLog.e("我的好友name=" + tongshi.name
                    + " id=" + ChatInit.getImUserType() + tongshi.id);
            ImContact imContact = new ImContact();
            imContact.name = ChatInit.getImUserType() + tongshi.id;
            imContact.imusername = ChatInit.getImUserType() + tongshi.id;
            imContact.usertype = "oa";
            imContact.SolvivoId = tongshi.id;
            imContact.SolvivoName = tongshi.id;
            imContact.username = ChatInit.getImusername();
            imContact.nickname = tongshi.name;
            imContact.potrait = tongshi.imgUrl;
            imContact.LogoUrl = tongshi.imgUrl;
            imContact.isdelete = "0";
            imDbManager.insertContact(imContact);
        }
        
        // Sent before form and sendto are swapped, so the outgoing map carries the real sender and
        // receiver.
        sendMessage(sendChat);
        sendChat.form = ChatInit.getImUserType() + tongshi.id;
        sendChat.sendto = ChatInit.getImusername();
        
        Intent intent = new Intent();
        intent.putExtra("message", sendChat);
        finish();
    }
    
    
        /**
         * Turns the Chat into a key map, then JSON, and writes it to the chat service's client.
         * Any exception is swallowed, so a failed send shows only through the delayed check below.
         */
        public void sendMessage(final Chat chat) {
            HashMap<String, String> map = assembleChatMap(chat);
            try {
                ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
            } catch (Exception e) {
            }
    
            // A watcher thread waits 10 seconds, then asks the database whether this messagekey is
            // still failed. If so, it marks the in-memory Chat with flag "2" and posts
            // C_SEND_FAIL.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                    } catch (Exception e) {
                    }
                    if (chatManager.isFail(chat.messagekey)) {
                        chat.falg = "2";
                        // The toast has to run on the main thread, so the background thread only
                        // posts a what-code to the handler.
                        myHandler.sendEmptyMessage(C_SEND_FAIL);
                    }
                }
            });
            thread.start();
        }
    
        /**
         * Built with the no-argument constructor during activity construction on the main thread,
         * so it handles messages on the main looper.
         */
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case C_SEND_FAIL:
                        Utils.toast(TongshiListActivity.this, "消息发送失败，请稍后重试！");
                        break;
                }
                super.handleMessage(message);
            }
    
        };
    
        /**
         * Group-style commands, plus "card", get a short key set; every other command gets the
         * full set with business, agent, token, house and shop fields. For example, "group_file"
         * takes the short set, while "file" and "chat" take the full one. msgContent is added only
         * when non-empty.
         */
        private HashMap<String, String> assembleChatMap(Chat chat) {
            HashMap<String, String> map = new HashMap<String, String>();
            if ("group_chat".equals(chat.command) || "group_img".equals(chat.command)
                    || "group_location".equals(chat.command) || "group_voice".equals(chat.command)
                    || "group_video".equals(chat.command) || "batchInvite_ret".equals(chat.command)
                    || "group_card".equals(chat.command) || "group_batchchat".equals(chat.command)
                    || "group_red_packets_cash".equals(chat.command)
                    || "group_red_packets_cash_ret".equals(chat.command) || "card".equals(chat.command)
                    || "group_house".equals(chat.command) || "group_file".equals(chat.command)) {
                map.put("command", chat.command);
                map.put("form", chat.form);
                map.put("sendto", chat.sendto);
                map.put("clienttype", chat.clienttype);
                map.put("message", chat.message);
                map.put("type", chat.type);
                map.put("messagekey", chat.messagekey);
                map.put("agentname", chat.agentname);
                map.put("houseid", chat.houseid);
                if (!StringUtils.isNullOrEmpty(chat.msgContent)) {
                    map.put("msgContent", chat.msgContent);
                }
            } else {
                map.put("command", chat.command);
                map.put("form", chat.form);
                map.put("sendto", chat.sendto);
                map.put("clienttype", chat.clienttype);
                map.put("message", chat.message);
                map.put("type", chat.type);
                map.put("business_id", chat.business_id);
                map.put("messagekey", chat.messagekey);
                map.put("agentname", chat.agentname);
                map.put("agentId", chat.agentId);
                map.put("agentcity", chat.agentcity);
                map.put("token", chat.token);
                map.put("projname", chat.projname);
                map.put("projinfo", chat.projinfo);
                // 所查看的房源店铺的类型
                map.put("housetype", chat.housetype);
                // 店铺所在城市
                map.put("housecity", chat.housecity);
                // 所查看的店铺编号
                map.put("houseid", chat.houseid);
                map.put("name", chat.name);
                map.put("customerId", chat.customerId);
                map.put("saleorLease", chat.saleorLease);
                map.put("shopType", chat.shopType);
                // 选中的店铺编号
                map.put("shopID", chat.shopID);
                map.put("msgPageName", chat.msgPageName);
                map.put("mallName", chat.mallName);
                if (!StringUtils.isNullOrEmpty(chat.msgContent)) {
                    map.put("msgContent", chat.msgContent);
                }
            }
            return map;
        }
}
