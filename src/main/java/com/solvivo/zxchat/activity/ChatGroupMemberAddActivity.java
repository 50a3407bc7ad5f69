/*
 * Lets the user pick contacts for a new group chat, for an invite into an existing group, or for a
 * multi-party audio call, depending on the extras read in initData. Candidates come from three
 * places: the local contact database (sorted by pinyin initial, with a letter side bar), two
 * fetched staff lists shown in sub-lists, and a paged keyword search that mixes local and network
 * hits. Every picker adds to or removes from the shared listFriendChecked, which the bottom
 * RecyclerView mirrors, while list_names holds people who are already in and cannot be picked. The
 * header's right button then starts a call, returns a result, opens InitGroupDataActivity or sends
 * a batchInvite command over the WebSocket, whose reply AsycnTaskForAddGroup parses. onCreate must
 * run initView, initData and registerListeners in that order, because each step uses views or
 * adapters that the previous one created.
 */
package com.solvivo.zxchat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.CommonDialog;

import com.bumptech.glide.Glide;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatSearchInfo;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.WebSocketClient;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.ImContactGroup;
import com.solvivo.zxchat.entity.TongshiBean;
import com.solvivo.zxchat.entity.TongshiListResult;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.tencentcloud.activity.AudioMultiCallActivity;
import com.solvivo.zxchat.tencentcloud.utils.MessageUtils;
import com.solvivo.zxchat.utils.MyAsynckTask;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.MM_FriendList_SideBar_V2;
import com.solvivo.zxchat.widget.NewPullToRefreshListView;
import com.solvivo.zxchat.widget.SolvivoDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChatGroupMemberAddActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChatGroupMemberAddActivity.class.getSimpleName();
    /**
     * Single Toast reused by showToast, so repeated limit warnings replace the text on screen
     * instead of queuing one toast per tap.
     */
    private Toast toast;

    /**
     * The three init calls depend on each other: initView finds the views, initData builds the
     * adapters on those views, and registerListeners attaches handlers that call into those
     * adapters. Reordering them leaves fields null when they are first used.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        Drawable drawable = getResources().getDrawable(R.drawable.zxchat_back_small);// 这里的指就是普通的图片
        // setCompoundDrawables uses the drawable's own bounds rather than its intrinsic ones, so
        // the back arrow keeps its natural size but is drawn 20 pixels further right.
        drawable.setBounds(20, 0, drawable.getMinimumWidth() + 20, drawable.getMinimumHeight());
        tv_header_left.setWidth(110);
        tv_header_left.setCompoundDrawables(drawable, null, null, null);
        initData();
        registerListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the group's member limit from the database whenever the screen comes back, so
        // the checks in handleHeaderEventRight1 and increaseChecked compare against the latest
        // stored maxLimit. Nothing is read for a new group, where groupinfo is null.
        if (groupinfo != null && groupinfo.maxLimit != null)
            groupinfo.maxLimit = imDbManager.getChatGroupByID(serverid).maxLimit;
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the shared dialog here keeps a progress or tip dialog from outliving its
        // activity window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Holds one upper-case initial per entry of listMyFriend, in the same order, appended by
     * sortGroupItem; a letter outside A–Z is stored as '#'. MyFriendListAdapter reads it for
     * section headers, and the side bar uses it to jump.
     */
    private List<Character> pinyin_list = new ArrayList<Character>();
    /**
     * Current selection, shared by every picker, the bottom strip and the header count. contains
     * and remove on it rely on ImContact.equals, because the staff lists build a fresh ImContact
     * on each tap.
     */
    private List<ImContact> listFriendChecked;
    /**
     * Set only when an existing group is passed in; its count and maxLimit strings are parsed as
     * integers in the limit checks.
     */
    private ImChatGroup groupinfo;
    /**
     * Empty means a new group is being created; a value means members are invited into that group.
     * AsycnTaskForAddGroup also fills it with the id the server returns after creation.
     */
    private String serverid;
    /**
     * Tells AsycnTaskForAddGroup.onPostExecute whether success should open the new group's chat or
     * return a result to the caller.
     */
    private boolean iscreate = false;
    private List<ImContact> listMyFriend;
    private List<ImContactGroup> listGroup;
    private MyFriendListAdapter myFriendAdapter;
    private String username = "";
    private String nickname = "";
    private String imageUrl = "";

    private ImageView imageView2, imageView3;
    private Map<String, Bitmap> imagesUrl;
    /**
     * Maps a contact name to the contact for every entry ever ticked. When an invite reply
     * confirms a name, AsycnTaskForAddGroup looks it up here to store the member; unticking does
     * not remove the entry.
     */
    private HashMap<String, ImContact> hashMap;
    private Dialog dialog;
    /**
     * Outcome code that AsycnTaskForAddGroup writes on the background thread and reads in its
     * onPostExecute. onPreExecute resets it to -11, and -12 marks an exception while parsing.
     */
    private int create_group_successful;
    /**
     * Text assembled from the per-member statuses of an invite or create reply, listing who could
     * not be added and why; null until a reply is parsed.
     */
    private String tishiyu;
    private TextView tv_header_left;
    private ListView lv_groupmembers, elv_groupmembers2, elv_groupmembers3;
    private RelativeLayout fl_parent;
    private LinearLayout ll_chatgroup_group, ll_chatgroup_workmate, ll_chatgroup_direct, ll_chatgroup_seldirect,
            ll_chatgroup_selworkmate;
    private TextView tv_division, tv_division2, tv_cut, tv_cut1;
    /**
     * workmateFlag and directFlag stay true until their sub-list has been opened once, which
     * forces the first fetch. finishFlag is true while the main list shows and false while a
     * sub-list shows, so back returns to the main list instead of closing the screen.
     */
    private boolean workmateFlag = true, finishFlag = true, directFlag = true;
    private ImageView iv_nodata;
    private TextView tv_tishiyu;
    private ProgressBar pb_loading;
    private ArrayList<TongshiBean> tongshiList;
    private TongshiAdapter listAdapter, sslistAdapter;
    private GetTongshiList getTongshiList;
    private GetMySSList getMySSList;
    private ArrayList<TongshiBean> mySSList;
    private CommonDialog mCommonDialog;
    /**
     * Teleconference cap on checked plus existing participants, set to 9 only in the two
     * teleconference modes; every check against it is also guarded by isTeleconference.
     */
    private int THEMOSTCOUNT;
    private boolean isTeleconference; //是否是电话会议， 如果不是，那么不按电话会议处理；
    private boolean isFirstInvite;//是否是第一次邀请用户 如果是就要添加我，
    /**
     * Names of people already in the call or group; rows with these names cannot be picked. It is
     * filled from the intent, from the username extra and from the getgroupuserlist reply.
     */
    private ArrayList<String> list_names;//进行电话会议的联系人姓名 不包括自己
    private ImDbManager imDbManager;
    /**
     * Last results of the two staff-list fetches; a null value makes the matching tab fetch again
     * the next time it is opened.
     */
    private TongshiListResult workmateResult, derResult;
    /**
     * When this equals "ChatSettingActivity", the create-mode limits are one lower than from other
     * callers: 48 picks before the dialog and 49 at confirm, against 50 and 51.
     */
    private String fromActivity;
    private String qunName;
    private MM_FriendList_SideBar_V2 sideBarV2;
    private TextView midLetterTextView;
    private EditText et_search;//搜索输入框
    private ImageView iv_delete;//点击删除搜索框中的文字
    private Button bt_cancel;//取消按钮，点击时，取消输入框中的文字，左边的文字从搜索变成取消
    private TextView tv_nodata_search;//当网络断开或没有人员时，出现该内容
    private NewPullToRefreshListView lv_search;//搜索结果滚动条的容器
    private ProgressBar searchProgressBar;
    private SearchSelectAdapter mSearchSelectAdapter;
    private RecyclerView rcy_bottom;
    private ListAdapter selectAdapter;

    /**
     * Handles two codes on the main thread and ignores any other. Code -1 opens
     * ChatGroupApplyActivity with the group's name, id and member count. Code 9527 carries a
     * failed invite reply posted by batchInviteError.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1: {
                    Intent intent = new Intent(mContext, ChatGroupApplyActivity.class);
                    intent.putExtra("groupName", groupinfo.name);
                    intent.putExtra("groupId", serverid);
                    intent.putExtra("groupCount", groupinfo.count);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zxchat_push_left_in, R.anim.zxchat_push_left_out);
                    break;
                }
                case 9527: {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String message = (String) msg.obj;
                    try {
                        Chat chat = new Chat(message);
                        // The reply's message field selects the toast: "3" reports the member
                        // limit, "1" reports more than 20 invitees, and anything else shows a
                        // generic retry text. A reply that Chat cannot parse is only logged.
                        if ("3".equals(chat.message)) {
                            Utils.showToast(mContext, "超过人数限制");
                        } else if ("1".equals(chat.message)) {
                            Utils.showToast(mContext, "邀请人数超过20人");
                        } else {
                            Utils.showToast(mContext, "邀请加群失败，请重试！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs when the header's right button is tapped, and branches on the mode. A first
     * teleconference invite launches the call screen, and a later teleconference invite hands the
     * picks back to the caller. Otherwise it creates a group through InitGroupDataActivity or
     * invites into the existing group, each after its size-limit check.
     */
    protected void handleHeaderEventRight1(View view) {
        if (isTeleconference && isFirstInvite) {

            // Inside this branch isFirstInvite is true, so the call starts only when
            // MessageUtils.isSend() allows it and more than the own entry, which initData put
            // first, is checked.
            if (MessageUtils.isSend() && (listFriendChecked.size() > 1 || !isFirstInvite)) {
                list_names.clear();
                if (listFriendChecked == null) {
                    listFriendChecked = new ArrayList<>();
                }
                // Moves the own entry from the front to the end and rebuilds list_names from the
                // whole selection, so the call screen receives every participant. Example: [self,
                // A, B] becomes [A, B, self], and list_names becomes A, B and the own name.
                listFriendChecked.remove(0);
                ImContact mySelf= new ImContact();
                mySelf.name=ChatInit.getImusername();
                mySelf.LogoUrl=ChatInit.getLogoUrl();
                mySelf.TrueName=ChatInit.getNickname();
                listFriendChecked.add(mySelf);
                for (ImContact imContact : listFriendChecked) {
                    list_names.add(imContact.name);
                }
                Intent intent=new Intent(this, AudioMultiCallActivity.class);
                intent.putExtra("listFriendChecked", (Serializable) listFriendChecked);
                intent.putExtra("list_names", (Serializable) list_names);
                intent.putExtra("isAudioMultiCallOut",true);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.teleconference_anim_in, R.anim.teleconference_anim_out);
            }
        } else if (isTeleconference && !isFirstInvite) {
            // Later teleconference invite: list_names is rebuilt from the new picks only, and both
            // lists go back with result code 0. onBackPressed returns the same code with empty
            // lists, so the caller tells the two cases apart by the content.
            list_names.clear();
            for (ImContact imContact : listFriendChecked) {
                list_names.add(imContact.name);
            }
            Intent intent = new Intent();
            intent.putExtra("listFriendChecked", (Serializable) listFriendChecked);
            intent.putExtra("list_names", (Serializable) list_names);
            setResult(0, intent);
            finish();
            overridePendingTransition(R.anim.teleconference_anim_in, R.anim.teleconference_anim_out);
        }else {
            // Group mode does nothing while the selection is empty. With no serverid a new group
            // is prepared; otherwise the picks are invited into the existing group.
            if (listFriendChecked.size()!=0) {
                if (StringUtils.isNullOrEmpty(serverid)) {
                    if (listFriendChecked.size()!=0){
                        if ("ChatSettingActivity".equals(fromActivity)){
                            // Coming from ChatSettingActivity, 49 or more picks show the limit
                            // dialog. From 1 to 48 picks, InitGroupDataActivity receives the
                            // selection together with the username, the nickname and the caller's
                            // name.
                            if (listFriendChecked.size() >= 49) {
                                mCommonDialog = new CommonDialog(mContext, mHandler, 9528, "", "该群聊已超过50人数限制", 1, "确定", "");
                                mCommonDialog.show();
                            } else {
                                iscreate = true;
                                Intent intent = new Intent();
                                intent.putExtra("username", username);
                                intent.putExtra("nickname", nickname);
                                intent.putExtra("fromActivity", fromActivity);
                                intent.putExtra("listFriendChecked", (Serializable) listFriendChecked);
                                intent.setClass(this, InitGroupDataActivity.class);

                                startActivity(intent);
                            }
                        }else {

                            // From other callers the dialog appears at 51 picks, and a selection
                            // of exactly one is ignored, because initData put the own entry into
                            // it when no chat partner was given. Example: the own entry plus one
                            // friend makes 2, which proceeds.
                            if (listFriendChecked.size() >= 51) {
                                mCommonDialog = new CommonDialog(mContext, mHandler, 9528, "", "该群聊已超过50人数限制", 1, "确定", "");
                                mCommonDialog.show();
                            } else if (listFriendChecked.size() != 1) {
                                    iscreate = true;
                                    Intent intent = new Intent();
                                    intent.putExtra("username", username);
                                    intent.putExtra("nickname", nickname);
                                    intent.putExtra("fromActivity", fromActivity);
                                    intent.putExtra("listFriendChecked", (Serializable) listFriendChecked);
                                    intent.setClass(this, InitGroupDataActivity.class);

                                    startActivity(intent);
                               }

                            }
                        }
                } else {
                    // Existing group: the group's current count plus the picks must not exceed
                    // maxLimit. Example: count "45" with 6 picks and maxLimit "50" gives 51 > 50,
                    // so the dialog with the expansion button shows instead of batchInvite being
                    // sent.
                    if (Integer.parseInt(groupinfo.count) + listFriendChecked.size() > Integer.parseInt(groupinfo.maxLimit)) {
                        mCommonDialog = new CommonDialog(mContext, mHandler, 9529, "", "该群聊已超过50人数限制", 3, "确定", "申请扩容");
                        mCommonDialog.show();
                      } else {
                        iscreate = false;
                        batchInviteGroup();
                        }
                    }



            }
        }
    }

    /**
     * In a later teleconference invite, empty lists go back with result code 0 before finishing,
     * since the result has to be set before finish; super.onBackPressed still runs afterwards.
     */
    public void onBackPressed() {
        if (isTeleconference && !isFirstInvite) {
            list_names.clear();
            listFriendChecked.clear();
            Intent intent = new Intent();
            intent.putExtra("listFriendChecked", (Serializable) listFriendChecked);
            intent.putExtra("list_names", (Serializable) list_names);
            setResult(0, intent);
            finish();
        }
        super.onBackPressed();
    }
    /**
     * Builds a batchInviteCreate command whose msgContent is the comma-joined names of the
     * selection and whose message is the proposed group name. It first adds the username extra to
     * listFriendChecked, so calling it a second time would add that contact again.
     */
    private void batchInviteCreateGroup() {//直接创建群
        if (!isFinishing()) {
            dialog = Utils.showProcessDialog(mContext, "准备开始群聊");
        }
        String names = "";
        // In group mode the chat partner passed in sits in list_names rather than in the
        // selection, so it is appended here to become part of the new group.
        if(!StringUtils.isNullOrEmpty(username)){
            ImContact im = new ImContact();
            im.name = username;
            listFriendChecked.add(im);
        }
        // Joins the names with commas. Example: names u1, u2 and u3 give "u1,u2,u3".
        for (int i = 0; i < listFriendChecked.size(); i++) {
            if (i == 0) {
                names = listFriendChecked.get(i).name;
            } else {
                names += "," + listFriendChecked.get(i).name;
            }
        }
        HashMap<String, String> map = new HashMap<String, String>();
        String messagekey = UUID.randomUUID().toString();
        map.put("command", "batchInviteCreate");
        map.put("messagekey", messagekey);
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("type", "agent");
        map.put("clienttype", "phone");
        map.put("msgContent", names);

        UtilsLog.e("tt", "----------" + names);

        // The group name is the own nickname, a space, and all selected nicknames run together.
        // When those nicknames give an empty string, the first entry's name is used instead.
        // Example: own nickname Li with picks Wang and Zhao gives "Li WangZhao".
        qunName = ChatInit.getNickname();

        if (listFriendChecked != null && listFriendChecked.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i=0;i<listFriendChecked.size();i++) {
                ImContact ic=listFriendChecked.get(i);
                String n = ic.nickname;

                sb.append(n);
            }
            String n=sb.toString();
            if(StringUtils.isNullOrEmpty(n)){
                ImContact ic = listFriendChecked.get(0);
                n = ic.name;
            }
            qunName+=" "+n;
        }

        map.put("message", qunName);

        map.put("agentname", ChatInit.getNickname());
        // Registers for the reply under this command and the fresh random message key before
        // sending, so that a quick reply already has a listener.
        ChatManager.getInstance().geteBus().register(this, "batchInviteCreate", messagekey);
        WebSocketClient.getInstance().send(Tools.getJsonForMap(map));
    }

    /**
     * Reply handler for batchInviteCreate. The raw string is parsed into a Chat on the main thread
     * and handed to AsycnTaskForAddGroup; a parse failure shows a network-error toast.
     */
    public void batchInviteCreateStart(String string) {
        try {

            Chat chat = new Chat(string);
            AsycnTaskForAddGroup addFGTask = new AsycnTaskForAddGroup();
            addFGTask.execute(chat);
        } catch (Exception e) {

            e.printStackTrace();
            Utils.toast(mContext, "创建群聊失败，请检查你的网络设置");
        }
    }


    /**
     * Shows the failure toast only while the progress dialog is still up. If AsycnTaskForAddGroup
     * has already dismissed it, this end notice shows nothing.
     */
    public void batchInviteCreateEnd(String string) {
        Log.e("aaaa", "end=====" + string);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            Utils.toast(mContext, "创建群聊失败，请检查你的网络设置");
        }
    }

    /**
     * Same command shape as batchInviteCreateGroup, but with command batchInvite, no sendto field,
     * and the existing group id as the message. The service's static client is filled from the
     * WebSocketClient singleton when it has not been set.
     */
    private void batchInviteGroup() {
        if (!isFinishing()) {
            dialog = Utils.showProcessDialog(mContext, "准备开始群聊");
        }
        String names = "";
        for (int i = 0; i < listFriendChecked.size(); i++) {
            if (i == 0) {
                names = listFriendChecked.get(i).name;
            } else {
                names += "," + listFriendChecked.get(i).name;
            }
        }
        HashMap<String, String> map = new HashMap<String, String>();
        String messagekey = UUID.randomUUID().toString();
        map.put("command", "batchInvite");
        map.put("messagekey", messagekey);
        map.put("form", ChatInit.getImusername());
        map.put("type", "agent");
        map.put("clienttype", "phone");
        map.put("msgContent", names);

        UtilsLog.e("tt", "----------" + names);

        map.put("message", serverid);

        map.put("agentname", ChatInit.getNickname());
        ChatManager.getInstance().geteBus().register(this, "batchInvite", messagekey);
        if (ZXChat_ChatService.client == null)
            ZXChat_ChatService.client = WebSocketClient.getInstance();
        ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
    }

    /**
     * Reply handler for batchInvite: it parses the reply and lets AsycnTaskForAddGroup store the
     * confirmed members and collect the failure text off the main thread.
     */
    public void batchInviteStart(String string) {
        try {

            Chat chat = new Chat(string);
            AsycnTaskForAddGroup addFGTask = new AsycnTaskForAddGroup();
            addFGTask.execute(chat);
        } catch (Exception e) {

            e.printStackTrace();
            Utils.toast(mContext, "创建群聊失败，请检查你的网络设置");
        }
    }


    /**
     * Paired with the dialog check in AsycnTaskForAddGroup.onPostExecute: whichever of the two
     * runs first while the dialog is showing dismisses it and reports.
     */
    public void batchInviteEnd(String string) {
        Log.e("aaaa", "end=====" + string);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            Utils.toast(mContext, "创建群聊失败，请检查你的网络设置");
        }
    }

    /**
     * Error reply for batchInvite. The dialog is closed and the raw reply is posted to mHandler as
     * code 9527, where its message field chooses the toast.
     */
    public void batchInviteError(String string) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Message msg = Message.obtain();
        msg.obj = string;
        msg.what = 9527;
        mHandler.sendMessage(msg);
    }

    /**
     * Wires click handling for the two staff-list entries, the side bar, the bottom strip and the
     * three lists. It needs myFriendAdapter and selectAdapter from initData.
     */
    protected void registerListeners() {
        ll_chatgroup_workmate.setOnClickListener(this);
        ll_chatgroup_direct.setOnClickListener(this);

        // getPositionForSection already adds one for the list header, so the result is a ListView
        // position. A result of -1 means no contact starts with that letter, and the list stays
        // where it is.
        sideBarV2.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                int position = myFriendAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_groupmembers.setSelection(position);
                }
            }
        });

        // Tapping a face in the bottom strip unticks that contact, except the own entry, which
        // cannot be removed. All list adapters are then refreshed so that their icons follow the
        // selection.
        selectAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ImContact icm=listFriendChecked.get(position);
                if (!icm.name.equals(ChatInit.getImusername())) {
                    listFriendChecked.remove(position);
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();

                    if (sslistAdapter != null)
                        sslistAdapter.notifyDataSetChanged();

                    selectAdapter.notifyDataSetChanged();

                    if (mSearchSelectAdapter != null)
                        mSearchSelectAdapter.notifyDataSetChanged();
                    // The contact has already been removed above; for a matching friend,
                    // decreaseChecked removes nothing more but refreshes the friend list.
                    for (int i=0;i<listMyFriend.size();i++){
                        if (listMyFriend.get(i).equals(icm)) {

                            myFriendAdapter.decreaseChecked(icm);

                        }
                    }

                    changeHeaderText();
                }
            }
        });
        // Position 0 is the header view added in initView, so arg2 - 1 indexes listMyFriend.
        // Existing members and the own account are ignored. Any other tap toggles the contact,
        // with the teleconference cap and the create-mode pick limit checked before adding.
        lv_groupmembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 == 0) {
                    return;
                }
                if ((list_names.contains(listMyFriend.get(arg2 - 1).name)||ChatInit.getImusername().equals(listMyFriend.get(arg2 - 1).name))){
                    return;
                }
                if (myFriendAdapter.getAllChecked().contains(listMyFriend.get(arg2 - 1))) {

                    myFriendAdapter.decreaseChecked(listMyFriend.get(arg2 - 1));
                } else {
                    // Example: with 3 existing participants and 6 picks, 6 + 3 = 9 reaches
                    // THEMOSTCOUNT, and the next person is refused with a toast.
                    if (isTeleconference && listFriendChecked.size()+list_names.size() >= THEMOSTCOUNT){
                        showToast(ChatGroupMemberAddActivity.this, "目前支持最多9人同时电话会议");
                        return;
                    }

                    // Create mode only: at 48 picks from ChatSettingActivity, or 50 from
                    // elsewhere, the limit dialog shows and nothing is added. Invites into an
                    // existing group are checked inside increaseChecked instead.
                    if (StringUtils.isNullOrEmpty(serverid)) {
                        int pickLimit;
                        if ("ChatSettingActivity".equals(fromActivity)) {
                            pickLimit = 48;
                        } else {
                            pickLimit = 50;
                        }
                        if (listFriendChecked.size() >= pickLimit) {
                            mCommonDialog = new CommonDialog(mContext, mHandler, 9528, "", "该群聊已超过50人数限制", 1, "确定", "");
                            mCommonDialog.show();
                            return;
                        }
                    }
                    myFriendAdapter.increaseChecked(listMyFriend.get(arg2 - 1));
                    // Remembered by name, so that a later invite reply can turn a confirmed name
                    // back into this contact.
                    hashMap.put(listMyFriend.get(arg2-1).name,listMyFriend.get(arg2-1));
                }

                // Redraws only the tapped row in place rather than the whole list, then scrolls
                // the bottom strip to the newest pick.
                myFriendAdapter.updatePositionView(arg0, arg1, arg2 - 1,listMyFriend.get(arg2 - 1));//处理条目
                selectAdapter.notifyDataSetChanged();
                rcy_bottom.scrollToPosition(listFriendChecked.size()-1);
                changeHeaderText();
            }
        });

        // Colleague sub-list. The row's name is the IM user-type prefix plus the colleague id, the
        // same form stored in list_names, so existing members are skipped; contains then relies on
        // ImContact.equals to match the fresh contact against one ticked earlier.
        elv_groupmembers2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (!list_names.contains(ChatInit.getImUserType()+tongshiList.get(position).id)) {

                    TongshiBean bean = tongshiList.get(position);
                    ImContact imContact = new ImContact();
                    imContact.potrait = bean.imgUrl;
                    imContact.nickname = bean.name;
                    imContact.name = ChatInit.getImUserType() + bean.id;

                    // Unticking removes the contact directly and swaps the row's icon through the
                    // holder. Ticking goes through increaseChecked, with the same caps as the
                    // friend list.
                    if (listFriendChecked.contains(imContact)) {
                        Glide.with(mContext).load(R.drawable.zxchat_gma_child_n).into(holder.iv_added);
                        listFriendChecked.remove(imContact);
                    } else {
                        if (isTeleconference && listFriendChecked.size()+list_names.size() >= THEMOSTCOUNT){
                            showToast(ChatGroupMemberAddActivity.this, "目前支持最多9人同时电话会议");
                            return;
                        }

                        if (StringUtils.isNullOrEmpty(serverid)) {
                            int pickLimit;
                            if ("ChatSettingActivity".equals(fromActivity)) {
                                pickLimit = 48;
                            } else {
                                pickLimit = 50;
                            }
                            if (listFriendChecked.size() >= pickLimit) {
                                mCommonDialog = new CommonDialog(mContext, mHandler, 9528, "", "该群聊已超过50人数限制", 1, "确定", "");
                                mCommonDialog.show();
                                return;
                            }
                        }
                        myFriendAdapter.increaseChecked(imContact);
                        Glide.with(mContext).load(R.drawable.zxchat_gma_child_c).into(holder.iv_added);
                        hashMap.put(imContact.name,imContact);
                    }

                    selectAdapter.notifyDataSetChanged();
                    rcy_bottom.scrollToPosition(listFriendChecked.size()-1);

                    if (myFriendAdapter != null)
                        myFriendAdapter.notifyDataSetChanged();
                    changeHeaderText();
                }
            }
        });

        // Superiors-and-subordinates sub-list; it follows the same rules as the colleague list but
        // reads mySSList instead of tongshiList.
        elv_groupmembers3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (!list_names.contains(ChatInit.getImUserType()+mySSList.get(position).id)) {

                    TongshiBean bean = mySSList.get(position);
                    ImContact imContact = new ImContact();
                    imContact.potrait = bean.imgUrl;
                    imContact.nickname = bean.name;
                    imContact.name = ChatInit.getImUserType() + bean.id;

                    if (listFriendChecked.contains(imContact)) {
                        Glide.with(mContext).load(R.drawable.zxchat_gma_child_n).into(holder.iv_added);
                        listFriendChecked.remove(imContact);
                    } else {
                        if (isTeleconference && listFriendChecked.size()+list_names.size() >= THEMOSTCOUNT){
                            showToast(ChatGroupMemberAddActivity.this, "目前支持最多9人同时电话会议");
                            return;
                        }

                        if (StringUtils.isNullOrEmpty(serverid)) {
                            int pickLimit;
                            if ("ChatSettingActivity".equals(fromActivity)) {
                                pickLimit = 48;
                            } else {
                                pickLimit = 50;
                            }
                            if (listFriendChecked.size() >= pickLimit) {
                                mCommonDialog = new CommonDialog(mContext, mHandler, 9528, "", "该群聊已超过50人数限制", 1, "确定", "");
                                mCommonDialog.show();
                                return;
                            }
                        }
                        myFriendAdapter.increaseChecked(imContact);
                        Glide.with(mContext).load(R.drawable.zxchat_gma_child_c).into(holder.iv_added);
                        hashMap.put(imContact.name,imContact);
                    }

                    if (myFriendAdapter != null)
                        myFriendAdapter.notifyDataSetChanged();

                    selectAdapter.notifyDataSetChanged();
                    rcy_bottom.scrollToPosition(listFriendChecked.size()-1);

                    changeHeaderText();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        cn.com.pelveno.fang_com.utils.Utils.getType();
        if (imDbManager == null) {
            imDbManager = new ImDbManager(mContext);
        }
        // Reads the mode from the intent. The extras are groupinfo for an existing group, the
        // username and nickname of a chat partner, the two teleconference flags, the calling
        // screen's name and the partner's image URL.
        Intent intent = getIntent();
        if (intent != null) {
            hashMap = new HashMap<String, ImContact>();
            groupinfo = (ImChatGroup) intent.getSerializableExtra("groupinfo");
            username = intent.getStringExtra("username");
            nickname = intent.getStringExtra("nickname");
            isTeleconference = intent.getBooleanExtra("isTeleconference",false);
            isFirstInvite
                    = intent.getBooleanExtra("isFirstInvite",false);

            fromActivity = intent.getStringExtra("fromActivity");
            imageUrl = intent.getStringExtra("imageUrl");

        }
        // First teleconference invite: the own entry goes first in the selection, and
        // handleHeaderEventRight1 later moves it to the end.
        if (isTeleconference && isFirstInvite){
            setTitle("选择成员");
            THEMOSTCOUNT = 9;
            if (list_names == null) {
                list_names = new ArrayList<>();
            }
            if (isFirstInvite){
                if (listFriendChecked == null) {
                    listFriendChecked = new ArrayList<>();
                }
                ImContact imContact = new ImContact();
                imContact.name = ChatInit.getImusername();
                imContact.LogoUrl = ChatInit.getLogoUrl();
                imContact.TrueName = ChatInit.getNickname();
                listFriendChecked.add(imContact);
            }
        }else if (isTeleconference && !isFirstInvite){
            setTitle("选择成员");
            THEMOSTCOUNT = 9;
            if (list_names == null) {
                list_names = new ArrayList<>();
            }
            list_names= (ArrayList<String>) intent.getSerializableExtra("list_names");
        }else {
            setTitle("发起群聊");
            if (listFriendChecked == null) {
                listFriendChecked = new ArrayList<>();
            }

            ImContact imContact = new ImContact();
            imContact.name = ChatInit.getImusername();
            imContact.LogoUrl = ChatInit.getLogoUrl();
            imContact.nickname = ChatInit.getNickname();
            ImContact imContact2 = new ImContact();
            imContact2.name = username;
            imContact2.nickname = nickname;
            imContact2.LogoUrl = imageUrl;
            // Group mode: the own entry is preselected only when creating a group without a chat
            // partner. With a partner, that partner is put into list_names below, and the own
            // account stays out of the selection.
            if (groupinfo == null || groupinfo.serverid == null) {


                if (StringUtils.isNullOrEmpty(imContact2.name)) {
                    listFriendChecked.add(imContact);
                }
            }
        }
        if (list_names == null) {
            list_names = new ArrayList<>();
        }
        // The chat partner counts as already in, so rows with that name show as existing and
        // cannot be ticked.
        if (!StringUtils.isNullOrEmpty(username)) {
            list_names.add(username);
        }
        if (listGroup == null) {
            listGroup = new ArrayList<ImContactGroup>();
        }
        if (listMyFriend == null) {
            listMyFriend = new ArrayList<ImContact>();
        }
        // For an existing group the member list is requested; its reply adds the current members
        // to list_names later.
        if (groupinfo != null) {
            serverid = groupinfo.serverid;
            getGroupMembers();
        }

        // Keeps only the contact group named "我的好友" (My friends).
        List<ImContactGroup> listgroup_sql = imDbManager.getListContactGroup();//所有分组
        for (ImContactGroup imcg : listgroup_sql) {
            if ("我的好友".equals(imcg.name)) {
                listGroup.add(imcg);
            }
        }
        if (listFriendChecked == null) {
            listFriendChecked = new ArrayList<ImContact>();
        }


        // The adapter starts on the empty list. The task below loads contacts from the database,
        // adds the own account, sorts them and fills pinyin_list off the main thread. postTask
        // then hands both lists to the adapter, so each row and its initial line up.
        myFriendAdapter = new MyFriendListAdapter(mContext, listMyFriend, pinyin_list);
        lv_groupmembers.setAdapter(myFriendAdapter);

        MyAsynckTask asynckTask = new MyAsynckTask() {

            @Override
            public void preTask() {
                tv_tishiyu.setVisibility(View.GONE);
                iv_nodata.setVisibility(View.GONE);
                pb_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void postTask() {
                myFriendAdapter.updateData(listMyFriend, pinyin_list);
                pb_loading.setVisibility(View.GONE);
            }

            @Override
            public void doInBack() {
                // Replaces the field with the database list. The item click handler reads this
                // field, and postTask makes the adapter use it too.
                listMyFriend = imDbManager.getListContact();

                ImContact imContact = new ImContact();
                imContact.name = ChatInit.getImusername();
                imContact.LogoUrl = ChatInit.getLogoUrl();
                imContact.nickname = ChatInit.getNickname();
                listMyFriend.add(imContact);
                sortGroupItem(listMyFriend);
            }
        };
        asynckTask.execute();
        UtilsLog.i("info", "listGroup" + listGroup.size());
        if (imagesUrl == null) {
            imagesUrl = new HashMap<String, Bitmap>();
        }

        // Horizontal strip of picked faces. Its adapter reads listFriendChecked directly, so each
        // change to the selection is followed by notifyDataSetChanged on it.
        selectAdapter=new ListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcy_bottom.setLayoutManager(layoutManager);
        rcy_bottom.setAdapter(selectAdapter);
    }
    /**
     * Callback for taps in the bottom strip; it receives the tapped row and its adapter position.
     */
    public interface MyItemClickListener {
        public void onItemClick(View view,int position);
    }

    /**
     * Adapter for the bottom strip; it owns no data and renders listFriendChecked by index.
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListHolder>{
        private MyItemClickListener mItemClickListener;

        @Override
        public int getItemCount(){
            return listFriendChecked.size();
        }

        @Override
        public void onBindViewHolder(ListHolder holder, int position){
            holder.setData(position);
        }

        @Override
        public ListHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View view = View.inflate(ChatGroupMemberAddActivity.this, R.layout.zxchat_group_bottom_item, null);
            // The listener is passed into each holder when the holder is created, so it has to be
            // set before the strip lays out rows. onCreate ensures this by calling
            // registerListeners right after initData.
            return new ListHolder(view,mItemClickListener);
        }

        public void setOnItemClickListener(MyItemClickListener listener){
            this.mItemClickListener = listener;
        }

        class ListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private MyItemClickListener mListener;
            ImageView iv;
            public ListHolder(View itemView, MyItemClickListener listener){
                super(itemView);
                mListener = listener;
                itemView.setOnClickListener(this);
                iv= (ImageView) itemView.findViewById(R.id.iv_ico);
            }

            /**
             * The avatar source is chosen in the order potrait, photourl, LogoUrl, then the
             * default image.
             */
            public void setData(int position) {
                ImContact imc=listFriendChecked.get(position);
                if (!StringUtils.isNullOrEmpty(imc.potrait)) {
                    ImageUtils.setImage(imc.potrait, R.drawable.zxchat_user_avater_default, iv);
                } else if (!StringUtils.isNullOrEmpty(imc.photourl)) {
                    ImageUtils.setImage(imc.photourl, R.drawable.zxchat_user_avater_default, iv);
                } else if (!StringUtils.isNullOrEmpty(imc.LogoUrl)) {
                    ImageUtils.setImage(imc.LogoUrl, R.drawable.zxchat_user_avater_default, iv);
                } else {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_user_avater_default));
                }
            }

            /**
             * getPosition gives the holder's current adapter position, which the listener uses to
             * index listFriendChecked.
             */
            public void onClick(View view){
                if(mListener != null)
                    mListener.onItemClick(view,getPosition());
            }
        }
    }


    /**
     * Requests the current members of serverid. Falls back to the shared WebSocketClient when the
     * service has not set up its client yet. Any other failure is swallowed, and list_names keeps
     * only what initData put there.
     */
    private void getGroupMembers() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", "getgroupuserlist");
        String messagekey = UUID.randomUUID().toString();
        map.put("messagekey", messagekey);
        map.put("form", ChatInit.getImusername());
        map.put("msgContent", serverid);
        try {
            ChatManager.getInstance().geteBus().register(this, "getgroupuserlist", messagekey);
            if (ZXChat_ChatService.client == null)
                ZXChat_ChatService.client = WebSocketClient.getInstance();
            ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
        } catch (Exception e) {
        }
    }

    /**
     * Reply handler for getgroupuserlist. The message holds tab-separated member records, each a
     * comma list whose first field is the member name. Example: "u1,x<tab>u2,y" adds u1 and u2 to
     * list_names. No adapter is refreshed here, so rows already drawn keep their icons until they
     * are redrawn.
     */
    public void getgroupuserlistStart(String string) {
        Log.e("ChatGroupMemberAddActivity", "getgroupAGuserlistStart: 成功时返回的信息是 ：" + string);
        try {
            Chat chat = new Chat(string);
            String message = chat.message;
            String[] members = message.split("\\t");
            String[] strings;
            for (int i = 0; i < members.length; i++) {
                strings = members[i].split(",");
                if (strings != null && strings.length > 0) {
                    list_names.add(strings[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改顶部栏的文字
     */
    private void changeHeaderText() {
        // Sets the right header button from the selection size, which includes the own entry when
        // initData added it. For a teleconference with no group id, the button is hidden while
        // only the own entry is checked on a first invite, and reads "开始(n)" (Start) otherwise. A
        // teleconference with a group id leaves the label unchanged.
        if (listFriendChecked != null && listFriendChecked.size() > 0) {
            if (isTeleconference) {
                if (StringUtils.isNullOrEmpty(serverid)){
                    if (listFriendChecked.size() <= 1 && isFirstInvite){
                        setRight1("");
                    }else {
                        setRight1("开始" + "(" + listFriendChecked.size() + ")");
                    }
                }
            }else {
                // Group mode. A new group shows "下一步(n)" (Next), which is hidden at exactly one
                // entry unless the caller is ChatSettingActivity. An existing group shows "确定(n)"
                // (OK). Example: the own entry plus two picks gives "下一步(3)".
                if (StringUtils.isNullOrEmpty(serverid)){
                    if (listFriendChecked.size() == 1){
                        if ("ChatSettingActivity".equals(fromActivity)) {
                            setRight1("下一步(" + listFriendChecked.size() + ")");
                        }else {
                            setRight1("");
                        }
                    }else {
                        setRight1("下一步(" + listFriendChecked.size() + ")");
                    }
                }else {
                    setRight1("确定(" + listFriendChecked.size() + ")");
                }
            }
        } else {
            setRight1("");
        }
    }

    /** 初始化界面 */
    private void initView() {
        // A window feature has to be requested before the content view is set, so this call
        // precedes setView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setView(R.layout.zxchat_groupmemberadd_layout);
        setLeft("");
        setRight1("");
        tv_header_left = (TextView) findViewById(R.id.tv_header_left);
        lv_groupmembers = (ListView) findViewById(R.id.elv_groupmembers);
        rcy_bottom = (RecyclerView) findViewById(R.id.rcy_bottom);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        sideBarV2 = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBarV2);
        midLetterTextView = (TextView) findViewById(R.id.tv_list_mid_letter);
        sideBarV2.setTextView(midLetterTextView);
        tv_tishiyu = (TextView) findViewById(R.id.tv_tishiyu);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        elv_groupmembers2 = (ListView) findViewById(R.id.elv_groupmembers2);
        elv_groupmembers3 = (ListView) findViewById(R.id.elv_groupmembers3);
        fl_parent = (RelativeLayout) findViewById(R.id.fl_parent);
        View viewHeader = View.inflate(this, R.layout.zxchat_chat_customer_list_header, null);
        // The header is added before initData sets the adapter, because older ListView versions
        // require header views to be added before setAdapter. It shifts every contact down by one
        // position.
        lv_groupmembers.addHeaderView(viewHeader);
        ll_chatgroup_group = (LinearLayout) findViewById(R.id.ll_jiugong);
        ll_chatgroup_workmate = (LinearLayout) findViewById(R.id.ll_jiugong_2);
        ll_chatgroup_direct = (LinearLayout) findViewById(R.id.ll_jiugong_3);
        tv_division = (TextView) findViewById(R.id.tv_division);
        tv_division2 = (TextView) findViewById(R.id.tv_division2);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);

        ll_chatgroup_seldirect = (LinearLayout) findViewById(R.id.ll_chatgroup_direct);
        ll_chatgroup_selworkmate = (LinearLayout) findViewById(R.id.ll_chatgroup_workmate);
        tv_cut = (TextView) findViewById(R.id.tv_cut);
        tv_cut1 = (TextView) findViewById(R.id.tv_cut1);

        // The group entry and the dividers are hidden; only the colleague and superior/subordinate
        // entries get click listeners.
        ll_chatgroup_group.setVisibility(View.GONE);
        tv_division.setVisibility(View.GONE);
        tv_division2.setVisibility(View.GONE);
        imageView2.setVisibility(View.GONE);
        imageView3.setVisibility(View.GONE);

        //声明搜索框变量
        et_search = (EditText) findViewById(R.id.et_search);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        tv_nodata_search = (TextView) findViewById(R.id.tv_nodata_search);
        searchResultLinearLayout = (LinearLayout) findViewById(R.id.ll_create_group_by_search_root);
        lv_search = (NewPullToRefreshListView) findViewById(R.id.lv_search);
        // Footer row used as the search list's load-more button; SearchKeyTask adds or removes it
        // depending on whether more pages exist.
        footmore = LayoutInflater.from(mContext).inflate(R.layout.zxchat_zf_more, null);//加载更多
        foot_tv_more = (TextView) footmore.findViewById(R.id.tv_more);
        foot_pb_loading = (ProgressBar) footmore.findViewById(R.id.pb_loading);
        searchProgressBar = (ProgressBar) findViewById(R.id.pb_search_loading);

        //设置加载时不显示列表，显示输入框UI
        searchResultLinearLayout.setVisibility(View.GONE);
        // The search area starts hidden, together with its buttons; TextListener shows it once
        // text is typed.
        bt_cancel.setVisibility(View.GONE);
        iv_delete.setVisibility(View.GONE);


        //设置监听
        et_search.setOnClickListener(this);//聚焦，弹出键盘
        iv_delete.setOnClickListener(this);//点击删除键盘中的内容
        bt_cancel.setOnClickListener(this);//点击取消搜索
        et_search.addTextChangedListener(new TextListener());

        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer loads the next page for the current text, or removes the
                // footer when the box is empty. Other rows map to mAllImContacts at position - 1.
                if (footmore.equals(view)) {
                    if ("".equals(et_search.getText().toString().trim())) {
                        lv_search.removeFooterView(footmore);
                    } else {
                        searchIndex++;
                        foot_pb_loading.setVisibility(View.VISIBLE);
                        foot_tv_more.setText("正在加载更多...");
                        getSearchData(et_search.getText().toString().trim());
                    }
                } else if(!list_names.contains(mAllImContacts.get(position-1).name)) {
                    if(mAllImContacts.get(position-1).imusername.equals(ChatInit.getImusername())){
                        if (isTeleconference){
                            Utils.toast(mContext, "自己已默认加入");
                        }else{
                            Utils.toast(mContext, "不能邀请自己入群");
                        }
                    }else{
                        if (mSearchSelectAdapter.getAllChecked().contains(mAllImContacts.get(position - 1))) {
                            mSearchSelectAdapter.decreaseChecked(mAllImContacts.get(position - 1));

                        } else {
                            if (isTeleconference && listFriendChecked.size()+list_names.size() >= THEMOSTCOUNT) {
                                showToast(ChatGroupMemberAddActivity.this, "目前支持最多9人同时电话会议");
                                return;
                            }
                            if (StringUtils.isNullOrEmpty(serverid)) {
                                int pickLimit;
                                if ("ChatSettingActivity".equals(fromActivity)) {
                                    pickLimit = 48;
                                } else {
                                    pickLimit = 50;
                                }
                                // Here the limit dialog appears when the selection size equals the
                                // pick limit: 48 from ChatSettingActivity, or 50 otherwise.
                                if (listFriendChecked.size() == pickLimit) {
                                    mCommonDialog = new CommonDialog(mContext, mHandler, 9528, "", "该群聊已超过50人数限制", 1, "确定", "");
                                    mCommonDialog.show();
                                    return;
                                }
                            }
                            mSearchSelectAdapter.increaseChecked(mAllImContacts.get(position - 1));
                            hashMap.put(mAllImContacts.get(position - 1).name,mAllImContacts.get(position - 1));
                        }

                        mSearchSelectAdapter.updatePositionView(parent, view, position - 1, mAllImContacts.get(position - 1));//处理条目
                        selectAdapter.notifyDataSetChanged();
                        mSearchSelectAdapter.notifyDataSetChanged();
                        changeHeaderText();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The cancel button acts only while it reads "取消", the text TextListener sets. It then
            // hides the search UI, clears the text, and makes the box non-focusable until it is
            // tapped again.
            case R.id.bt_cancel:
                //判断按钮的内容，只有是“取消”的时候，进入才正常
                if(bt_cancel.getText().toString().equals("取消")) {
                    tv_nodata_search.setVisibility(View.GONE);
                    bt_cancel.setVisibility(View.GONE);
                    iv_delete.setVisibility(View.GONE);
                    lv_search.setVisibility(View.GONE);
                    searchResultLinearLayout.setVisibility(View.GONE);
                    Utils.hideSoftKeyBoard(ChatGroupMemberAddActivity.this);
                    et_search.setText("");

                    et_search.setFocusableInTouchMode(false);
                    et_search.clearFocus();
                }
                break;
            case R.id.et_search:
                // Tapping the box re-enables touch focus, which cancel turned off, and opens the
                // keyboard.
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                Utils.showSoftKeyBroad(this, et_search);
                //显示取消文字
                bt_cancel.setVisibility(View.VISIBLE);

                break;
            case R.id.iv_delete:
                et_search.setText("");
                break;
            case R.id.ll_header_left: {
                // Header back in a later teleconference invite returns empty lists with result
                // code 0, as onBackPressed does.
                if(isTeleconference && !isFirstInvite){
                    list_names.clear();
                    listFriendChecked.clear();
                    Intent intent = new Intent();
                    intent.putExtra("listFriendChecked", (Serializable) listFriendChecked);
                    intent.putExtra("list_names", (Serializable) list_names);
                    setResult(0, intent);
                    finish();
                }
                // On the main list this closes the screen. On a sub-list it returns to the main
                // list instead, cancels any running staff-list fetch and clears the task fields.
                if (finishFlag) {
                    finish();
                } else {
                    fl_parent.setVisibility(View.VISIBLE);
                    myFriendAdapter.notifyDataSetChanged();
                    elv_groupmembers2.setVisibility(View.GONE);
                    elv_groupmembers3.setVisibility(View.GONE);
                    tv_tishiyu.setVisibility(View.GONE);
                    iv_nodata.setVisibility(View.GONE);
                    pb_loading.setVisibility(View.GONE);
                    if (getTongshiList != null) {
                        getTongshiList.cancel(true);
                    }
                    if (getMySSList != null) {
                        getMySSList.cancel(true);
                    }
                    getMySSList = null;
                    getTongshiList = null;
                    finishFlag = true;
                }
            }
            break;
            // Opens the superiors-and-subordinates sub-list. The first open, or any open after a
            // fetch that returned null, starts GetMySSList, whose onPostExecute shows the list.
            // Later opens reuse sslistAdapter, or show the empty text when there is none.
            case R.id.ll_jiugong_3: {
                fl_parent.setVisibility(View.GONE);
                elv_groupmembers2.setVisibility(View.GONE);

                ll_chatgroup_seldirect.setVisibility(View.VISIBLE);
                ll_chatgroup_selworkmate.setVisibility(View.GONE);
                tv_cut.setVisibility(View.VISIBLE);

                if (directFlag || derResult == null) {
                    getMySSList = new GetMySSList();
                    getMySSList.execute();
                }

                if (!directFlag) {
                    elv_groupmembers3.setVisibility(View.VISIBLE);
                    if (sslistAdapter != null) {
                        sslistAdapter.notifyDataSetChanged();
                    } else {
                        tv_tishiyu.setVisibility(View.VISIBLE);
                        iv_nodata.setVisibility(View.VISIBLE);
                        tv_tishiyu.setText("暂无数据");
                    }
                }
                directFlag = false;
                finishFlag = false;
            }
            break;
            // Opens the colleague sub-list, with the same first-open and refetch rules, using
            // GetTongshiList, workmateResult and listAdapter.
            case R.id.ll_jiugong_2: {
                fl_parent.setVisibility(View.GONE);
                elv_groupmembers3.setVisibility(View.GONE);

                ll_chatgroup_selworkmate.setVisibility(View.VISIBLE);
                ll_chatgroup_seldirect.setVisibility(View.GONE);
                tv_cut1.setVisibility(View.VISIBLE);
                if (workmateFlag || workmateResult == null) {
                    getTongshiList = new GetTongshiList();
                    getTongshiList.execute();
                }

                if (!workmateFlag) {
                    elv_groupmembers2.setVisibility(View.VISIBLE);
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    } else {
                        tv_tishiyu.setVisibility(View.VISIBLE);
                        iv_nodata.setVisibility(View.VISIBLE);
                        tv_tishiyu.setText("暂无数据");
                    }
                }
                workmateFlag = false;
                finishFlag = false;
            }
            break;
        }
    }

    /**
     * Page number of the network search, starting at 1; page n requests offset (n - 1) × 20.
     */
    private int searchIndex = 1;//当前搜索页码，从1开始
    private LinearLayout searchResultLinearLayout;
    private View footmore;
    private TextView foot_tv_more;
    private ProgressBar foot_pb_loading;
    /**
     * Result of the latest search, keyed "localSearchImContacts", "netTongshiSearchImContacts",
     * "netSXJiSearchImContacts" and "netSearchImContacts". A network key is absent when there is
     * no network or when its step threw.
     */
    private HashMap<String, List<ImContact>> searchResultHashMap;
    private List<ImContact> localSearchImContacts;
    private List<ImContact> netAllSearchImContacts;
    private List<ImContact> netSXJiSearchImContacts;
    private List<ImContact> netTongshiSearchImContacts;
    private List<ImContact> mAllImContacts;
    /**
     * Page size; a network page shorter than this means there are no more pages.
     */
    private int pagesize = 20;
    /**
     * Staff lists fetched on the first search made with a network and reused for every later key;
     * they are filtered locally by name.
     */
    private TongshiListResult mTongshiListResult;
    private TongshiListResult mShangxiajiListResult;
    /**
     * Total hit count from the last network search, -1 before any reply; it is compared against
     * searchIndex × 20 to decide whether to keep the footer.
     */
    public int count = -1;

    //根据KEY,查询联系人列表
    private void getSearchData(String search) {
        // Empty text starts nothing. Otherwise a new SearchKeyTask runs for the key, and its
        // results replace or extend the list according to searchIndex.
        if (!TextUtils.isEmpty(search)) {
            SearchKeyTask searchKeyTask = new SearchKeyTask(search);
            searchKeyTask.execute();
        }
    }
    private class SearchKeyTask extends AsyncTask<Void, Void, HashMap<String, List<ImContact>>> {
        private String key = "";

        public SearchKeyTask(String keyword) {
            key = keyword;
        }

        /**
         * A cancelled search shows the no-results text and hides the list and the spinner.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
            tv_nodata_search.setVisibility(View.VISIBLE);
            searchProgressBar.setVisibility(View.GONE);
            lv_search.setVisibility(View.GONE);
        }

        /**
         * Makes sure the load-more footer exists. Page 1 shows the large spinner and starts a
         * fresh mAllImContacts; later pages show the footer's spinner instead.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (lv_search.getFooterViewsCount() < 1) {
                lv_search.addFooterView(footmore);
            }
            //点击更多时，显示加载的图标
            if (searchIndex == 1) {
                searchProgressBar.setVisibility(View.VISIBLE);
                lv_search.setVisibility(View.GONE);
            }
            if (searchIndex != 1) {
                foot_pb_loading.setVisibility(View.VISIBLE);
                foot_tv_more.setText("正在加载...");
            }
            if (1 == searchIndex) {
                mAllImContacts = new ArrayList<ImContact>();
            }
            tv_nodata_search.setVisibility(View.GONE);
        }

        /**
         * Always runs the local database search. When the network is available, it also filters
         * the cached colleague and superior/subordinate lists by name substring and asks the
         * server for one page of hits. An exception in the network part keeps the entries already
         * put into the map.
         */
        @Override
        protected HashMap<String, List<ImContact>> doInBackground(Void... params) {
            searchResultHashMap = new HashMap<String, List<ImContact>>();
            ImDbManager imDbManager = new ImDbManager(ChatGroupMemberAddActivity.this);
            //获取本地查询结果
            List<ImContact> pLocalSearchImContacts = imDbManager.searchImcontact(key);
            searchResultHashMap.put("localSearchImContacts", pLocalSearchImContacts);

            try {
                //如果有网络，再进行网络查询
                List<ImContact> pNetSearchImContacts = new ArrayList<ImContact>();
                if (Utils.isNetworkAvailable(mContext)) {
                    if (mTongshiListResult == null) {
                        mTongshiListResult = ChatInterfaceManager.getWorkMates(ChatInit.getUserInfo().username);
                    }
                    List<ImContact> pTongshiSearchContacts = new ArrayList<ImContact>();
                    if (mTongshiListResult != null && "1".equals(mTongshiListResult.code)) {
                        List<TongshiBean> tongshiBeans = (ArrayList<TongshiBean>) mTongshiListResult.data;
                        if (tongshiBeans != null && tongshiBeans.size() > 0) {
                            for (int i = 0; i < tongshiBeans.size(); i++) {
                                TongshiBean bean = tongshiBeans.get(i);
                                // A plain, case-sensitive substring match on the staff member's
                                // name; duplicates within the list are dropped through contains.
                                if (bean.name.contains(key)) {
                                    ImContact imContact = new ImContact();
                                    imContact.potrait = bean.imgUrl;
                                    imContact.nickname = bean.name;
                                    imContact.OrgName = bean.OrgName;
                                    imContact.name = ChatInit.getImUserType() + bean.id;
                                    imContact.imusername = ChatInit.getImUserType() + bean.id;
                                    if (!pTongshiSearchContacts.contains(imContact)) {
                                        pTongshiSearchContacts.add(imContact);
                                    }
                                }
                            }
                        }
                    }
                    searchResultHashMap.put("netTongshiSearchImContacts", pTongshiSearchContacts);

                    if (mShangxiajiListResult == null) {
                        mShangxiajiListResult = ChatInterfaceManager.getSuperiorsAndSubordinates(ChatInit.getUserInfo().username);
                    }
                    List<ImContact> pShangXiaJiSearchContacts = new ArrayList<ImContact>();
                    if (mShangxiajiListResult != null && "1".equals(mShangxiajiListResult.code)) {
                        List<TongshiBean> shangxiajiBeans = (ArrayList<TongshiBean>) mShangxiajiListResult.data;
                        if (shangxiajiBeans != null && shangxiajiBeans.size() > 0) {
                            for (int i = 0; i < shangxiajiBeans.size(); i++) {
                                TongshiBean bean = shangxiajiBeans.get(i);
                                if (bean.name.contains(key)) {
                                    ImContact imContact = new ImContact();
                                    imContact.potrait = bean.imgUrl;
                                    imContact.nickname = bean.name;
                                    imContact.OrgName = bean.OrgName;
                                    imContact.name = ChatInit.getImUserType() + bean.id;
                                    imContact.imusername = ChatInit.getImUserType() + bean.id;
                                    if (!pShangXiaJiSearchContacts.contains(imContact)) {
                                        pShangXiaJiSearchContacts.add(imContact);
                                    }
                                }
                            }
                        }
                    }
                    searchResultHashMap.put("netSXJiSearchImContacts", pShangXiaJiSearchContacts);



                    // Offset and size are sent as strings. Example: searchIndex 3 gives offset
                    // "40" and size "20".
                    ChatSearchInfo chatSearchInfo = ChatInterfaceManager.SearchFriend(key, ((searchIndex - 1) * 20) + "", "20");
                    if (chatSearchInfo != null) {
                        count = chatSearchInfo.getSearchinfo().count;
                        for (int i = 0; i < chatSearchInfo.getHits().size(); i++) {
                            ImContact contact = new ImContact();
                            ChatSearchInfo.ChatSearchInfoUser chatSearchInfoUser = chatSearchInfo.getHits().get(i);
                            contact.name = chatSearchInfoUser.imusername;
                            contact.username = chatSearchInfoUser.username;
                            contact.nickname = chatSearchInfoUser.nickname;
                            contact.imusername = chatSearchInfoUser.imusername;
                            contact.usertype = chatSearchInfoUser.usertype;
                            contact.managername = chatSearchInfoUser.username;
                            contact.photourl = chatSearchInfoUser.logourl;
                            contact.sname = chatSearchInfoUser.sname;
                            if (!pNetSearchImContacts.contains(contact)) {
                                pNetSearchImContacts.add(contact);
                            }
                        }
                        searchResultHashMap.put("netSearchImContacts", pNetSearchImContacts);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return searchResultHashMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, List<ImContact>> result) {
            super.onPostExecute(result);
            // Page 1 clears the accumulated list before merging.
            if (searchIndex == 1) {
                mAllImContacts.clear();
            }
            if (isCancelled()) {
                tv_nodata_search.setVisibility(View.VISIBLE);
                searchProgressBar.setVisibility(View.GONE);
                lv_search.setVisibility(View.GONE);
            } else {
                if (result != null) {
                    localSearchImContacts = result.get("localSearchImContacts");
                    netAllSearchImContacts = result.get("netSearchImContacts");
                    netTongshiSearchImContacts = result.get("netTongshiSearchImContacts");
                    netSXJiSearchImContacts = result.get("netSXJiSearchImContacts");

                    if (result.size() >= 0 && (
                            ((localSearchImContacts != null && localSearchImContacts.size() > 0) ||
                                    (netAllSearchImContacts != null && netAllSearchImContacts.size() > 0)) ||
                                    (netTongshiSearchImContacts != null && netTongshiSearchImContacts.size() > 0) ||
                                    (netSXJiSearchImContacts != null && netSXJiSearchImContacts.size() > 0))) {
                        tv_nodata_search.setVisibility(View.GONE);
                        searchProgressBar.setVisibility(View.GONE);

                        lv_search.setVisibility(View.VISIBLE);
                        searchResultLinearLayout.setVisibility(View.VISIBLE);


                        // On page 1 the lists are merged in the order local,
                        // superiors/subordinates, colleagues, then network hits.
                        // SearchSelectAdapter builds its section labels in the same order, so each
                        // label matches its row.
                        if (1 == searchIndex && localSearchImContacts != null) {
                            mAllImContacts.addAll(localSearchImContacts);
                        }
                        if (1 == searchIndex && netSXJiSearchImContacts != null) {
                            mAllImContacts.addAll(netSXJiSearchImContacts);
                        }
                        if (1 == searchIndex && netTongshiSearchImContacts != null) {
                            mAllImContacts.addAll(netTongshiSearchImContacts);
                        }
                        if (1 == searchIndex && netAllSearchImContacts != null) {
                            mAllImContacts.addAll(netAllSearchImContacts);
                        }

                        // Footer rule: a network page under 20 entries removes the footer, and a
                        // full page keeps it only while count exceeds searchIndex × 20. Example:
                        // with count 45, a full page 2 gives 45 > 40, so the footer stays; page 3
                        // brings 5 hits and removes it.
                        if (netAllSearchImContacts != null && netAllSearchImContacts.size() < pagesize) {
                            lv_search.removeFooterView(footmore);
                        } else if (netAllSearchImContacts != null && netAllSearchImContacts.size() >= pagesize) {
                            if (lv_search.getFooterViewsCount() < 1 && count > searchIndex * 20) {
                                lv_search.addFooterView(footmore);
                            } else if (count <= searchIndex * 20) {
                                lv_search.removeFooterView(footmore);
                            }
                            foot_tv_more.setText("点击加载");
                            foot_pb_loading.setVisibility(View.GONE);
                        }
                        // Page 1 builds a new adapter around mAllImContacts. Later pages append
                        // network hits through updateList, which adds to that same list object, so
                        // the hits are not added again here.
                        if (1 == searchIndex) {//第一次获取数据
                            mSearchSelectAdapter = new SearchSelectAdapter(ChatGroupMemberAddActivity.this,
                                    result, mAllImContacts);
                            lv_search.setAdapter(mSearchSelectAdapter);
                        } else {
                            mSearchSelectAdapter.updateList(netAllSearchImContacts);
                            mSearchSelectAdapter.notifyDataSetChanged();
                            lv_search.onRefreshComplete();
                        }
                    } else {
                        tv_nodata_search.setVisibility(View.VISIBLE);
                        searchProgressBar.setVisibility(View.GONE);
                        lv_search.setVisibility(View.GONE);
                    }
                } else {
                    if (!Utils.isNetworkAvailable(mContext)) {
                        Utils.toast(ChatGroupMemberAddActivity.this, "无网络连接", 0);
                    }
                    tv_nodata_search.setVisibility(View.VISIBLE);
                    searchProgressBar.setVisibility(View.GONE);
                    lv_search.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Row holder for the friend list. tagIC keeps the contact last bound to the row, so that
     * updatePositionView can find a row by its contact.
     */
    public class ChildViewHolder {
        ImageView iv_left_icon, iv_added;
        TextView tv_menu_child;
        TextView tv_head;
        LinearLayout ll_head;
        ImContact tagIC;
    }

    /**
     * Friend-list adapter over two parallel lists: entry i of list and initial i of en_list belong
     * to the same contact. Both must therefore be replaced together, as updateData does.
     */
    private class MyFriendListAdapter extends BaseAdapter implements SectionIndexer {
        private List<Character> en_list;
        private List<ImContact> list;
        /**
         * Every row view ever returned, keyed by the view's toString, which includes its identity
         * hash.
         */
        private HashMap<String, View> mapViews = new HashMap<String, View>();


        public MyFriendListAdapter(Context c, List<ImContact> lst, List<Character> en_list) {
            list = lst;
            this.en_list = en_list;
        }

        public void updateData(List<ImContact> lst, List<Character> en_list) {
            list = lst;
            this.en_list = en_list;
            notifyDataSetChanged();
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
         * Rebinds one row. With its view at hand, getView rebinds that view in place. Without a
         * view, the cached view whose tagIC equals the contact is taken out of the map and
         * rebound, which puts it back; when several cached views match, the last one iterated is
         * used.
         */
        public void updatePositionView(ViewGroup parent, View v, int position,ImContact imc) {
            if (v != null) {
                getView(position, v, parent);
            } else {
                String keyValue = null;
                View view = null;
                for (Map.Entry<String, View> entry : mapViews.entrySet()) {
                    if (imc.equals(((ChildViewHolder) entry.getValue().getTag()).tagIC)) {
                        keyValue = entry.getKey();
                        view = entry.getValue();
                    }
                }
                if (!StringUtils.isNullOrEmpty(keyValue)) {
                    mapViews.remove(keyValue);
                    getView(position, view, parent);
                }
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImContact imCantact = list.get(position);
            final ChildViewHolder childViewHolder;
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.zxchat_groupmemberadd_item_layout, null);
                childViewHolder.ll_head = (LinearLayout) convertView.findViewById(R.id.item_head);
                childViewHolder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
                childViewHolder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
                childViewHolder.iv_left_icon = (ImageView) convertView
                        .findViewById(R.id.iv_left_icon);
                childViewHolder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            // A letter header shows on the first row and wherever the initial differs from the row
            // above. Example: initials A, A, B show headers on rows 0 and 2.
            if (position == 0) {
                childViewHolder.tv_head.setText(en_list.get(position) + "");
                childViewHolder.ll_head.setVisibility(View.VISIBLE);
            } else {
                Character aChar = en_list.get(position);
                if (aChar.equals(en_list.get(position - 1))) {
                    childViewHolder.ll_head.setVisibility(View.GONE);
                } else {
                    childViewHolder.tv_head.setText(en_list.get(position) + "");
                    childViewHolder.ll_head.setVisibility(View.VISIBLE);
                }
            }
            // The display name falls back from TrueName to nickname to a third name field to name,
            // each passed through StringUtils.deleteMH.
            if (!StringUtils.isNullOrEmpty(imCantact.TrueName)) {
                childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.TrueName));
            } else if (!StringUtils.isNullOrEmpty(imCantact.nickname)) {
                childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.nickname));
            } else if (!StringUtils.isNullOrEmpty(imCantact.SolvivoName)) {
                childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.SolvivoName));
            } else if (!StringUtils.isNullOrEmpty(imCantact.name)) {
                childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.name));
            }
            if (!StringUtils.isNullOrEmpty(imCantact.potrait)) {
                ImageUtils.setImage(imCantact.potrait, R.drawable.zxchat_user_avater_default, childViewHolder.iv_left_icon);
            } else if (!StringUtils.isNullOrEmpty(imCantact.photourl)) {
                ImageUtils.setImage(imCantact.photourl, R.drawable.zxchat_user_avater_default, childViewHolder.iv_left_icon);
            } else if (!StringUtils.isNullOrEmpty(imCantact.LogoUrl)) {
                ImageUtils.setImage(imCantact.LogoUrl, R.drawable.zxchat_user_avater_default, childViewHolder.iv_left_icon);
            } else {
                childViewHolder.iv_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_user_avater_default));
            }

            // Icon choice, tested in order. zxchat_gma_child_n applies when the contact is neither
            // picked nor existing and its username equals the own IM name. The existing-member
            // icon applies to an existing name during a teleconference, and zxchat_gma_child_c to
            // any name that is neither existing nor the own. Otherwise the existing-member icon
            // applies, which covers the own entry.
            if (!listFriendChecked.contains(imCantact) && !list_names.contains(imCantact.name)
                    && ChatInit.getImusername().equals(imCantact.username)) {

                Glide.with(mContext).load(R.drawable.zxchat_gma_child_n).into(childViewHolder.iv_added);

            } else if (isTeleconference && list_names.contains(imCantact.name)){
                Glide.with(mContext).load(R.drawable.zxchat_have_exist_member_icon).into(childViewHolder.iv_added);
            }else if (!list_names.contains(imCantact.name) && !ChatInit.getImusername().equals(imCantact.name)) {

                Glide.with(mContext).load(R.drawable.zxchat_gma_child_c).into(childViewHolder.iv_added);

            }else {

                Glide.with(mContext).load(R.drawable.zxchat_have_exist_member_icon).into(childViewHolder.iv_added);
            }
            // Tag and cache are refreshed on every bind, so updatePositionView sees the latest
            // contact for this view.
            childViewHolder.tagIC = imCantact;
            convertView.setTag(childViewHolder);
            mapViews.put(convertView.toString(), convertView);
            return convertView;
        }

        /**
         * Adds the contact while existing plus picked stays at or below 1000; otherwise it shows
         * the 1000-member text. The limit dialogs below run after the add, so the contact stays
         * picked even when a dialog shows. Example: count 48, maxLimit 50 and a third pick give 51
         * > 50, which opens the expansion dialog.
         */
        public void increaseChecked(ImContact id) {
            if (list_names.size()+listFriendChecked.size() <= 1000) {
                listFriendChecked.add(id);
                if (StringUtils.isNullOrEmpty(serverid)) {
                    int pickLimit;
                    if ("ChatSettingActivity".equals(fromActivity)) {
                        pickLimit = 49;
                    } else {
                        pickLimit = 51;
                    }
                    if (listFriendChecked.size() >= pickLimit) {
                        mCommonDialog = new CommonDialog(mContext, mHandler, 9528, "", "该群聊已超过50人数限制", 1, "确定", "");
                        mCommonDialog.show();
                    }
                } else if (Integer.parseInt(groupinfo.count) + listFriendChecked.size() > Integer.parseInt(groupinfo.maxLimit)) {
                    mCommonDialog = new CommonDialog(mContext, mHandler, 9529, "", "该群聊已超过" + groupinfo.maxLimit + "人数限制", 3, "确定", "申请扩容");
                    mCommonDialog.show();
                }
            } else {
                showDialog(getResources().getString(R.string.zxchat_group_add_1000limit));
            }
        }

        /**
         * Removes the first equal entry and refreshes only this adapter; other lists need their
         * own refresh.
         */
        public void decreaseChecked(ImContact id) {
            listFriendChecked.remove(id);
            notifyDataSetChanged();
        }

        public List<ImContact> getAllChecked() {
            return listFriendChecked;
        }

        /**
         * section is a character code from the side bar. Example: with initials #, A, A, B, the
         * letter 'B' gives index 3, plus one for the list header, so position 4.
         */
        @Override
        public int getPositionForSection(int section) {
            Character c=(char)section;
            if (en_list.contains(c)){
                return en_list.indexOf(c)+1;
            }else{
                return -1;
            }
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

    }

    /**
     * Plain holder that decodes the agent icon from resources when it is built with a URL.
     */
    public class Friendtest {

        public String name;
        public String company;
        public String gender;
        public String status;
        public Bitmap ico;
        public String imgURL;

        public Friendtest() {

        }

        public Friendtest(String str) {
            imgURL = str;
            ico = BitmapFactory.decodeResource(getResources(), R.drawable.zxchat_agent_icon);
        }

    }


    /**
     * All dialog helpers store their dialog in the shared dialog field, replacing any earlier
     * reference such as the progress dialog; onDestroy dismisses whatever the field last holds.
     */
    public void showDialog(String str) {
        showDialog_1btn("提示", str);
    }

    public void showDialog_1btn(String title, String str) {
        SolvivoDialog.Builder customBuilder = new SolvivoDialog.Builder(this);

        dialog = customBuilder.setTitle(title).setMessage(str).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    /**
     * Closes the screen once the tip is confirmed.
     */
    public void showDialogAndFinish(String str) {
        SolvivoDialog.Builder customBuilder = new SolvivoDialog.Builder(this);

        dialog = customBuilder.setTitle("提示").setMessage(str).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create();
        dialog.show();
    }

    /**
     * After confirmation, opens the chat of the group in serverid and closes this screen; it is
     * used when a new group was created with some members rejected.
     */
    public void showDialogAndSwitch(String str) {
        SolvivoDialog.Builder customBuilder = new SolvivoDialog.Builder(this);
        dialog = customBuilder.setTitle("提示").setMessage(str).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("group_id", serverid);
                startActivity(intent);
                finish();
            }
        }).create();
        dialog.show();
    }

    public void showDialog_2btn(String title, String str) {
        SolvivoDialog.Builder customBuilder = new SolvivoDialog.Builder(this);

        dialog = customBuilder.setTitle(title).setMessage(str).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    /**
     * Recycles every cached bitmap before finishing. The keys are copied first so that no entry is
     * removed from the map while its iterator is in use, which would throw
     * ConcurrentModificationException.
     */
    public void finish() {
        if (imagesUrl.size() > 0) {
            Iterator<Map.Entry<String, Bitmap>> iterator = imagesUrl.entrySet().iterator();
            List<String> list = new ArrayList<String>();
            while (iterator.hasNext()) {
                Map.Entry<String, Bitmap> entry = iterator.next();
                list.add(entry.getKey());
            }
            for (String url : list) {
                imagesUrl.get(url).recycle();
                imagesUrl.remove(url);
            }
            System.gc();
        }
        super.finish();
    }

    /** 按名字将列表排序 */
    private void sortGroupItem(List<ImContact> list_member) {

        // Drops entries without a name, sorts the rest by the initial letter of the pinyin of
        // nickname or name, then appends one initial per remaining entry to pinyin_list in that
        // order. Because it appends, pinyin_list has to start empty. Example: 张三, abc and 1x sort
        // as 1x (#), abc (A), 张三 (Z).
        if (list_member != null && list_member.size() > 0) {
            Iterator<ImContact> memberIterator = list_member.iterator();
            while (memberIterator.hasNext()) {
                if (StringUtils.isNullOrEmpty(memberIterator.next().name)){
                    memberIterator.remove();
                }
            }

            // Only the first letter is compared. Collections.sort is stable, so contacts with the
            // same initial keep their database order.
            Collections.sort(list_member, new Comparator<ImContact>() {
                @Override
                public int compare(ImContact lhs, ImContact rhs) {

                    int ret = 0;
                    if (!StringUtils.isNullOrEmpty(lhs.nickname)) {
                        if (!StringUtils.isNullOrEmpty(rhs.nickname)) {
                            ret = getApla(getPinyin(StringUtils.deleteMH(lhs.nickname)).toUpperCase()).compareTo(
                                    getApla(getPinyin(StringUtils.deleteMH(rhs.nickname)).toUpperCase()));
                        } else {
                            ret = getApla(getPinyin(StringUtils.deleteMH(lhs.nickname)).toUpperCase()).compareTo(
                                    getApla(getPinyin(StringUtils.deleteMH(rhs.name)).toUpperCase()));
                        }
                    } else {
                        if (!StringUtils.isNullOrEmpty(rhs.nickname)) {
                            ret = getApla(getPinyin(StringUtils.deleteMH(lhs.name)).toUpperCase()).compareTo(
                                    getApla(getPinyin(StringUtils.deleteMH(rhs.nickname)).toUpperCase()));
                        } else {
                            ret = getApla(getPinyin(StringUtils.deleteMH(lhs.name)).toUpperCase()).compareTo(
                                    getApla(getPinyin(StringUtils.deleteMH(rhs.name)).toUpperCase()));
                        }
                    }
                    return ret;
                }
            });

        }
        if (list_member != null) {
            for (ImContact member : list_member) {
                if (StringUtils.isNullOrEmpty(member.name)){

                }else if (!StringUtils.isNullOrEmpty(member.nickname)) {
                    Character initial = getPinyin(StringUtils.deleteMH(member.nickname)).toUpperCase().charAt(0);
                    // Any initial outside A–Z, such as a digit or a symbol, is grouped under '#',
                    // matching getApla.
                    if (initial > 'Z' || initial < 'A') {
                        initial = '#';
                    }
                    pinyin_list.add(initial);
                } else {
                    Character initial = getPinyin(StringUtils.deleteMH(member.name)).toUpperCase().charAt(0);
                    if (initial > 'Z' || initial < 'A') {
                        initial = '#';
                    }
                    pinyin_list.add(initial);
                }

            }
        }

    }

    /**
     * Returns the first non-blank character, upper-cased, when it is an ASCII letter, and "#"
     * otherwise; null or blank input also gives "#".
     */
    private String getApla(String str) {

        String letter = null;

        if (str == null || str.trim().length() == 0) {
            letter = "#";
        } else {
            char ch = str.trim().substring(0, 1).charAt(0);

            Pattern pattern = Pattern.compile("^[A-Za-z]{1}");
            Matcher matcher = pattern.matcher("" + ch);

            if (matcher.find()) {
                letter = ("" + ch).toUpperCase();
            } else {
                letter = "#";
            }
        }
        return letter;
    }

    /**
     * Replaces each character that has a Hanyu Pinyin reading with its first reading without tone,
     * keeping other characters as they are. Example: "李a" gives "lia".
     */
    public static String getPinyin(String inputString) {

        StringBuilder output = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (int i = 0; i < inputString.length(); i++) {
            String charPinyin = getCharacterPinyin(inputString.charAt(i), format);
            // 不是汉字时保留原字符
            if (charPinyin == null) {
                output.append(inputString.charAt(i));
            } else {
                output.append(charPinyin);
            }
        }
        return output.toString();
    }

    /**
     * pinyin4j returns null for characters without a reading; for characters with several
     * readings, the first one is taken.
     */
    public static String getCharacterPinyin(char input, HanyuPinyinOutputFormat format) {

        String[] readings = null;
        // 提取字符的拼音数组
        try {
            readings = PinyinHelper.toHanyuPinyinStringArray(input, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // 如果查询不到，说明不是汉字，返回null
        if (readings == null) {
            return null;
        }
        return readings[0];
    }

    /**
     * Row holder for the staff sub-lists. The click handlers read it back from the tapped view's
     * tag to swap the icon.
     */
    private class ViewHolder {
        private ImageView iv_pic, iv_added;
        private TextView tv_name;

    }

    /**
     * Adapter for either staff list. Each row builds an ImContact the same way the click handler
     * does, so the selection test matches entries ticked there.
     */
    private class TongshiAdapter extends BaseAdapter {
        private ArrayList<TongshiBean> list;

        public TongshiAdapter(Context context, ArrayList<TongshiBean> list) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ChatGroupMemberAddActivity.this, R.layout.select_zxchat_group_item, null);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_left_icon);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_menu_child);
                holder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TongshiBean listItem = list.get(position);
            UtilsLog.e("getView", "------------------------" + listItem.id);
            ImageUtils.setImage(listItem.imgUrl, R.drawable.zxchat_user_avater_default,
                    holder.iv_pic);

            if (!StringUtils.isNullOrEmpty(listItem.name))
                holder.tv_name.setText(listItem.name);

            ImContact imContact = new ImContact();
            imContact.potrait = listItem.imgUrl;
            imContact.nickname = listItem.name;
            imContact.name = ChatInit.getImUserType() + listItem.id;

            // Icon: zxchat_gma_child_n when the entry is neither existing nor picked, the
            // existing-member icon whenever the name is in list_names, and zxchat_gma_child_c when
            // it is picked.
            if (!list_names.contains(ChatInit.getImUserType() + listItem.id) && !listFriendChecked.contains(imContact)) {
                Glide.with(mContext).load(R.drawable.zxchat_gma_child_n).into(holder.iv_added);
            } else if (isTeleconference && list_names.contains(ChatInit.getImUserType() + listItem.id)) {
                Glide.with(mContext).load(R.drawable.zxchat_have_exist_member_icon).into(holder.iv_added);
            }else if (list_names.contains(ChatInit.getImUserType() + listItem.id)) {
                Glide.with(mContext).load(R.drawable.zxchat_have_exist_member_icon).into(holder.iv_added);

            } else {
                Glide.with(mContext).load(R.drawable.zxchat_gma_child_c).into(holder.iv_added);
            }
            return convertView;
        }
    }

    /**
     * Fetches colleagues on a background thread and also keeps the result in workmateResult, which
     * the tab click checks to skip a refetch. Code "1" with data shows the list, another code
     * toasts the server message, and null or missing data shows the empty text. The spinner is
     * hidden in each case.
     */
    public class GetTongshiList extends AsyncTask<Void, Void, TongshiListResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tv_tishiyu.setVisibility(View.GONE);
            iv_nodata.setVisibility(View.GONE);
            pb_loading.setVisibility(View.VISIBLE);

        }

        @Override
        protected TongshiListResult doInBackground(Void... params) {
            workmateResult = ChatInterfaceManager.getWorkMates(ChatInit.getUserInfo().username);
            return workmateResult;
        }

        @Override
        protected void onPostExecute(TongshiListResult result) {
            super.onPostExecute(result);

            if (result != null) {
                if ("1".equals(result.code)) {
                    tongshiList = (ArrayList<TongshiBean>) result.data;
                    if (tongshiList != null && tongshiList.size() > 0) {
                        elv_groupmembers2.setVisibility(View.VISIBLE);
                        listAdapter = new TongshiAdapter(mContext, tongshiList);
                        elv_groupmembers2.setAdapter(listAdapter);

                    } else {
                        tv_tishiyu.setVisibility(View.VISIBLE);
                        iv_nodata.setVisibility(View.VISIBLE);
                        tv_tishiyu.setText("暂无数据");
                    }
                } else {
                    Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
                }
            } else {
                tv_tishiyu.setVisibility(View.VISIBLE);
                iv_nodata.setVisibility(View.VISIBLE);
                tv_tishiyu.setText("暂无数据");
            }
            pb_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as GetTongshiList for superiors and subordinates; it keeps the result in derResult
     * and the rows in mySSList.
     */
    public class GetMySSList extends AsyncTask<Void, Void, TongshiListResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tv_tishiyu.setVisibility(View.GONE);
            iv_nodata.setVisibility(View.GONE);
            pb_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected TongshiListResult doInBackground(Void... params) {
            derResult = ChatInterfaceManager.getSuperiorsAndSubordinates(ChatInit.getUserInfo().username);
            return derResult;
        }

        @Override
        protected void onPostExecute(TongshiListResult result) {
            super.onPostExecute(result);

            if (result != null) {
                if ("1".equals(result.code)) {
                    mySSList = (ArrayList<TongshiBean>) result.data;
                    if (mySSList != null && mySSList.size() > 0) {
                        elv_groupmembers3.setVisibility(View.VISIBLE);
                        sslistAdapter = new TongshiAdapter(mContext, mySSList);
                        elv_groupmembers3.setAdapter(sslistAdapter);

                    } else {
                        tv_tishiyu.setVisibility(View.VISIBLE);
                        iv_nodata.setVisibility(View.VISIBLE);
                        tv_tishiyu.setText("暂无数据");
                    }
                } else {
                    Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
                }
            } else {
                tv_tishiyu.setVisibility(View.VISIBLE);
                iv_nodata.setVisibility(View.VISIBLE);
                tv_tishiyu.setText("暂无数据");
            }
            pb_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Parses a create or invite reply off the main thread and reports the outcome in
     * onPostExecute. Both modes read msgContent as ';'-separated records of the form
     * "name,displayName,status" and collect the names of each failing status into tishiyu.
     */
    public class AsycnTaskForAddGroup extends AsyncTask<Chat, Void, Void> {
        private int addCount;

        @Override
        protected Void doInBackground(Chat... params) {

            try {
                Chat chat = params[0];

                if (StringUtils.isNullOrEmpty(serverid)) {
                    // In create mode the message is "name,status,groupId". Status 0 means failure
                    // and 1 success; 2 and 3 map to their own texts in onPostExecute.
                    String[] groupInfo = chat.message.split(",");
                    ImChatGroup imChatGroup = new ImChatGroup();
                    String[] userInfo = null;
                    switch (Integer.valueOf(groupInfo[1])) {

                        case 0:

                            create_group_successful = 0;
                            break;

                        case 1:
                            imChatGroup.name = groupInfo[0];
                            imChatGroup.serverid = groupInfo[2];
                            serverid = imChatGroup.serverid;
                            imChatGroup.grouphost_agentid = ChatInit.getImusername();
                            try {
                                String[] members = chat.msgContent.split(";");
                                UtilsLog.e("tt", "----------" + members.length);

                                // After a successful create, the own account is stored as a
                                // member, and the group count in the database becomes 1 plus the
                                // records with status "1". Example: "u1,Wang,1;u2,,5" stores a
                                // count of 2.
                                imChatGroup.count = members.length + 1 + "";
                                imChatGroup.notifyState="1";

                                int count = 1;
                                ImChatGroupMember mem = new ImChatGroupMember(ChatInit.getUserInfo(), "1", serverid);
                                imDbManager.insertChatGroupMember(mem);
                                if (username != null) {
                                    ImContact ic = imDbManager.getContact(username);
                                    if (ic == null) {
                                        ic = new ImContact();
                                        ic.imusername = username;
                                        ic.username = username;
                                    }
                                }
                                for (int i = 0; i < members.length; i++) {
                                    String[] strings = members[i].split(",");

                                    if ("1".equals(strings[2])) {
                                        count++;
                                    }
                                }
                                imDbManager.updateChatGroupCount(count + "", serverid);

                            } catch (Exception e) {
                                UtilsLog.e("tt", "------info----members------" + e);
                            }
                            create_group_successful = 1;
                            UtilsLog.e("info", "chat.msgContent==" + chat.msgContent);
                            String[] people = chat.msgContent.split(";");
                            StringBuffer sb1,sb2,sb3,sb5;
                             sb1=new StringBuffer();
                             sb2=new StringBuffer();
                             sb3=new StringBuffer();
                             sb5=new StringBuffer();
                            for (int i=0;i<people.length;i++){
                                userInfo=people[i].split(",");
                                UtilsLog.e("info",userInfo[0]+"---"+userInfo[1]+"---"+userInfo[2]);
                                // Status -1 collects names that failed for an unknown reason, 2
                                // those refused because the group is full, 3 those whose own group
                                // limit is reached, and 5 those already in. The display name is
                                // used unless it is empty, in which case the name is used.
                                switch (Integer.valueOf(userInfo[2])){
                                    case -1:
                                        if (StringUtils.isNullOrEmpty(userInfo[1])){
                                            if (!StringUtils.isNullOrEmpty(userInfo[0])){
                                                sb1.append(userInfo[0]).append(",");
                                            }
                                        }else{
                                            sb1.append(userInfo[1]).append(",");
                                        }
                                        break;
                                    case 2:
                                        if (StringUtils.isNullOrEmpty(userInfo[1])){
                                            if (!StringUtils.isNullOrEmpty(userInfo[0])){
                                                sb2.append(userInfo[0]).append(",");
                                            }
                                        }else{
                                            sb2.append(userInfo[1]).append(",");
                                        }
                                        break;
                                    case 3:
                                        if (StringUtils.isNullOrEmpty(userInfo[1])){
                                            if (!StringUtils.isNullOrEmpty(userInfo[0])){
                                                sb3.append(userInfo[0]).append(",");
                                            }
                                        }else{
                                            sb3.append(userInfo[1]).append(",");
                                        }
                                        break;
                                    case 5:
                                        if (StringUtils.isNullOrEmpty(userInfo[1])){
                                            if (!StringUtils.isNullOrEmpty(userInfo[0])){
                                                sb5.append(userInfo[0]).append(",");
                                            }
                                        }else{
                                            sb5.append(userInfo[1]).append(",");
                                        }
                                        break;

                                }

                            }
                            // Each non-empty list loses its trailing comma and gets its reason
                            // text. Example: "Wang,Li," becomes "Wang,Li" followed by the
                            // unknown-reason text.
                            if (sb1.length()>0){
                                if (sb1.lastIndexOf(",")==sb1.length()-1){
                                    sb1.deleteCharAt(sb1.lastIndexOf(","));
                                }
                                sb1.append("因未知原因添加失败.");


                            }
                            if (sb2.length()>0){
                                if (sb2.lastIndexOf(",")==sb2.length()-1){
                                    sb2.deleteCharAt(sb2.lastIndexOf(","));

                                }
                                sb2.append("因本群已满添加失败.");
                            }
                            if (sb3.length()>0){
                                UtilsLog.e("info",sb3.lastIndexOf(",")+"===="+sb3.length());
                                if (sb3.lastIndexOf(",")==sb3.length()-1){
                                    sb3.deleteCharAt(sb3.lastIndexOf(","));
                                }
                                sb3.append("加入的群已满,不能再被邀请加入群.");

                            }
                            if (sb5.length()>0){
                                UtilsLog.e("info",sb5.lastIndexOf(",")+"===="+sb5.length());
                                if (sb5.lastIndexOf(",")==sb5.length()-1){
                                    sb5.deleteCharAt(sb5.lastIndexOf(","));
                                }
                                sb5.append("已加入该群.");

                            }
                            // In create mode the order is already joined, invitee limit reached,
                            // group full, unknown reason.
                            tishiyu =sb5.toString()+sb3.toString()+sb2.toString()+ sb1.toString();


                            break;
                        case 2:
                            create_group_successful = 2;
                            break;
                        case 3:
                            create_group_successful = 3;
                            break;

                    }
                } else {

                    UtilsLog.e("info", "chat.msgContent==" + chat.msgContent);
                    String[] people = chat.msgContent.split(";");
                    StringBuffer sb1=new StringBuffer();
                    StringBuffer sb2=new StringBuffer();
                    StringBuffer sb3=new StringBuffer();
                    StringBuffer sb4=new StringBuffer();
                    StringBuffer sb5=new StringBuffer();

                    for (int i=0;i<people.length;i++){
                        String[] userInfo= people[i].split(",");
                        UtilsLog.e("info",userInfo[0]+"---"+userInfo[1]+"---"+userInfo[2]);
                        switch (Integer.valueOf(userInfo[2])){
                            case -1:
                                if (StringUtils.isNullOrEmpty(userInfo[1])){
                                    if (!StringUtils.isNullOrEmpty(userInfo[0])){
                                        sb1.append(userInfo[0]).append(",");
                                    }
                                }else {
                                    sb1.append(userInfo[1]).append(",");
                                }
                                break;
                            // In invite mode, each status-1 record marks success, counts toward
                            // addCount and stores the member looked up by name in hashMap. If no
                            // record has status 1, the code stays at -11, and only the collected
                            // text is shown.
                            case 1:
                                create_group_successful = 1;
                                addCount++;
                                imDbManager.insertChatGroupMember(new ImChatGroupMember(hashMap.get(userInfo[0]), serverid));

                                break;
                            case 2:
                                if (StringUtils.isNullOrEmpty(userInfo[1])){
                                    if (!StringUtils.isNullOrEmpty(userInfo[0])){
                                        sb2.append(userInfo[0]).append(",");
                                    }
                                }else {

                                    sb2.append(userInfo[1]).append(",");
                                }
                                break;
                            case 3:
                                if (StringUtils.isNullOrEmpty(userInfo[1])){
                                    if (!StringUtils.isNullOrEmpty(userInfo[0])){
                                        sb3.append(userInfo[0]).append(",");
                                    }
                                }else{
                                    sb3.append(userInfo[1]).append(",");
                                }
                                break;
                            // Status 4 appends the group-not-found text once for each such record.
                            case 4:
                                sb4.append("该群不存在.");
                                break;
                            case 5:
                                if (StringUtils.isNullOrEmpty(userInfo[1])){
                                    if (!StringUtils.isNullOrEmpty(userInfo[0])){
                                        sb5.append(userInfo[0]).append(",");
                                    }
                                }else{
                                    sb5.append(userInfo[1]).append(",");
                                }
                                break;

                        }

                    }
                    if (sb1.length()>0){
                        if (sb1.lastIndexOf(",")==sb1.length()-1){
                            sb1=sb1.deleteCharAt(sb1.lastIndexOf(","));
                        }
                        sb1.append("因未知原因添加失败.");

                    }
                    if (sb2.length()>0){
                        if (sb2.lastIndexOf(",")==sb2.length()-1){
                            sb2=sb2.deleteCharAt(sb2.lastIndexOf(","));

                        }
                        sb2.append("因本群已满添加失败.");
                    }
                    if (sb3.length()>0){
                        UtilsLog.e("info",sb3.lastIndexOf(",")+"===="+sb3.length());
                        if (sb3.lastIndexOf(",")==sb3.length()-1){
                            sb3=sb3.deleteCharAt(sb3.lastIndexOf(","));

                        }
                        sb3.append("加入的群已满,不能再被邀请加入群.");

                    }
                    if (sb5.length()>0){
                        UtilsLog.e("info",sb5.lastIndexOf(",")+"===="+sb5.length());
                        if (sb5.lastIndexOf(",")==sb5.length()-1){
                            sb5=sb5.deleteCharAt(sb5.lastIndexOf(","));

                        }
                        sb5.append("已加入该群");

                    }
                    // Invite-mode order: invitee limit reached, group full, unknown reason, group
                    // not found, already joined.
                    tishiyu=sb3.toString()+sb2.toString()+sb1.toString()+sb4.toString()+sb5.toString();

                }

            } catch (Exception e) {
                e.printStackTrace();
                UtilsLog.e("exception_err_info", "create_group_successful = -12---" + e.getMessage());
                // -12 has no case in onPostExecute, so a parse failure only dismisses the progress
                // dialog.
                create_group_successful = -12;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Nothing is reported unless the progress dialog is still showing, so a reply that
            // batchInviteEnd already handled is not reported twice.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();


                switch (create_group_successful) {
                    case -1: {
                        showDialog(getResources().getString(R.string.zxchat_group_add_fail));
                        break;
                    }
                    case 0: {
                        showDialog(getResources().getString(R.string.zxchat_group_create_fail));
                        break;
                    }
                    case 1: {//人员成功

                        // A successful create opens the new group's chat, named after groupinfo or
                        // the proposed qunName. When members were rejected, the tip dialog comes
                        // first and switches to the chat on confirmation.
                        if (iscreate) {//创群
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            intent.putExtra("group_id", serverid);

                            if (groupinfo != null) {
                                intent.putExtra("group_name", groupinfo.name);
                            } else {
                                intent.putExtra("group_name", qunName);
                            }
                            if (!StringUtils.isNullOrEmpty(tishiyu)){
                                showDialogAndSwitch(tishiyu);

                            }else {

                                startActivity(intent);
                                finish();
                            }

                        } else {//加群
                            // A successful invite returns result code 1 with the number of picks,
                            // and a background thread adds addCount to the stored group count.
                            // Example: count "10" with 3 confirmed members gives "13".
                            Intent intent = new Intent();
                            intent.putExtra("total_size", listFriendChecked.size());
                            setResult(create_group_successful, intent);
                            new Thread() {
                                @Override
                                public void run() {
                                    if (groupinfo != null) {
                                        int groupCount = 0;
                                        try {
                                            groupCount = Integer.parseInt(groupinfo.count);
                                            imDbManager.updateChatGroupCount((groupCount + addCount) + "", groupinfo.serverid);
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }

                                    }

                                }

                            }.start();

                            // Reaching case 1 means parsing finished and set tishiyu, so a
                            // non-empty tip is shown before the screen finishes.
                            if (tishiyu.length()>0){
                                showDialogAndFinish(tishiyu);
                            }else {
                                finish();
                            }

                        }
                        break;
                    }
                    case 2: {

                        // Status 2 picks the create-limit or add-limit text according to the mode.
                        showDialog(iscreate ? getResources().getString(R.string.zxchat_group_create_4_limit)
                                : getResources().getString(R.string.zxchat_group_add_300_limit));
                        break;
                    }
                    case 3: {
                        showDialog(getResources().getString(R.string.zxchat_group_create_20_limit));
                        break;
                    }
                    case -11: {
                        if (!StringUtils.isNullOrEmpty(tishiyu)) {
                            if (tishiyu.length() > 0) {
                                showDialog(tishiyu);
                            }
                        }
                        break;
                    }
                }

            }
        }

        @Override
        protected void onPreExecute() {
            // Resets the shared outcome fields on the main thread before the background step reads
            // or writes them; -11 means no record has confirmed success.
            create_group_successful = -11;
            addCount = 0;
            tishiyu = null;
            super.onPreExecute();
        }


    }
    /**
     * Back while a staff sub-list shows returns to the main list, cancels the fetch tasks and
     * consumes the key. Otherwise the default handling runs, which leads to onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && !finishFlag) {
            fl_parent.setVisibility(View.VISIBLE);
            elv_groupmembers2.setVisibility(View.GONE);
            elv_groupmembers3.setVisibility(View.GONE);
            pb_loading.setVisibility(View.GONE);
            finishFlag = true;
            if (getTongshiList != null) {
                getTongshiList.cancel(true);
            }
            if (getMySSList != null) {
                getMySSList.cancel(true);
            }
            getMySSList = null;
            getTongshiList = null;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void showToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }

    /**
     * Search-results adapter. aAllImContacts is the activity's mAllImContacts list object, and
     * headStrings holds one section label per row, in the order SearchKeyTask merges the lists.
     */
    private final class SearchSelectAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private HashMap<String, List<ImContact>> aSearchResultHashMap;
        private List<ImContact> aLocalImContacts;
        private List<ImContact> aTongshiContacts;
        private List<ImContact> aSXJImContacts;
        private List<ImContact> aNetImContacts;
        private List<ImContact> aAllImContacts;
        private List<String> headStrings;
        private HashMap<String, View> mapViews = new HashMap<String, View>();

        public SearchSelectAdapter(Context context, HashMap<String, List<ImContact>> searchResultHashMap, List<ImContact> imContacts) {
            mInflater = LayoutInflater.from(context);
            //搜索结果
            aSearchResultHashMap = searchResultHashMap;
            aLocalImContacts = aSearchResultHashMap.get("localSearchImContacts");//本地联系人
            aTongshiContacts = aSearchResultHashMap.get("netTongshiSearchImContacts");//my同事列表
            aSXJImContacts = aSearchResultHashMap.get("netSXJiSearchImContacts");//上下级列表
            aNetImContacts = aSearchResultHashMap.get("netSearchImContacts");
            aAllImContacts = imContacts;
            headStrings = new ArrayList<String>();
            //给每个查到的人员，做注释
            if (aLocalImContacts != null) {
                for (int i = 0; i < aLocalImContacts.size(); i++) {
                    headStrings.add("通讯录");
                }
            }
            if (aSXJImContacts != null) {
                for (int i = 0; i < aSXJImContacts.size(); i++) {
                    headStrings.add("直接上下级");
                }
            }
            if (aTongshiContacts != null) {
                for (int i = 0; i < aTongshiContacts.size(); i++) {
                    headStrings.add("部门同事");
                }
            }
            if (aNetImContacts != null) {
                for (int i = 0; i < aNetImContacts.size(); i++) {
                    headStrings.add("搜索结果");
                }
            }
        }

        /**
         * Later pages add network hits to the shared list, each with one "搜索结果" (search result)
         * label, which keeps labels and rows aligned.
         */
        public void updateList(List<ImContact> netImContacts) {
            if (netImContacts != null) {
                aAllImContacts.addAll(netImContacts);
                for (int i = 0; i < netImContacts.size(); i++) {
                    headStrings.add("搜索结果");
                }
            }
        }

        public List<ImContact> getAllChecked() {
            return listFriendChecked;
        }

        /**
         * Follows the same rules as MyFriendListAdapter.increaseChecked, including adding first
         * and warning afterwards.
         */
        public void increaseChecked(ImContact id) {
            if (list_names.size()+listFriendChecked.size() <= 1000) {
                listFriendChecked.add(id);
                if (StringUtils.isNullOrEmpty(serverid)) {
                    int pickLimit;
                    if ("ChatSettingActivity".equals(fromActivity)) {
                        pickLimit = 49;
                    } else {
                        pickLimit = 51;
                    }
                    if (listFriendChecked.size() >= pickLimit) {
                        mCommonDialog = new CommonDialog(mContext, mHandler, 9528, "", "该群聊已超过50人数限制", 1, "确定", "");
                        mCommonDialog.show();
                    }
                } else if (Integer.parseInt(groupinfo.count) + listFriendChecked.size() > Integer.parseInt(groupinfo.maxLimit)) {
                    mCommonDialog = new CommonDialog(mContext, mHandler, 9529, "", "该群聊已超过" + groupinfo.maxLimit + "人数限制", 3, "确定", "申请扩容");
                    mCommonDialog.show();
                }
            } else {
                showDialog(getResources().getString(R.string.zxchat_group_add_1000limit));
            }
        }

        public void decreaseChecked(ImContact id) {
            listFriendChecked.remove(id);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return aAllImContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return aAllImContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void updatePositionView(ViewGroup parent, View v, int position, ImContact imc) {
            // The search click handler passes the tapped row, which is rebound in place.
            if (v != null) {
                getView(position, v, parent);
            } else {
                String keyValue = null;
                View view = null;
                for (Map.Entry<String, View> entry : mapViews.entrySet()) {
                    if (imc.equals(((ChildViewHolder) entry.getValue().getTag()).tagIC)) {
                        keyValue = entry.getKey();
                        view = entry.getValue();
                    }
                }
                if (!StringUtils.isNullOrEmpty(keyValue)) {
                    mapViews.remove(keyValue);
                    getView(position, view, parent);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchViewHolder childViewHolder;
            if (convertView == null) {
                childViewHolder = new SearchViewHolder();
                convertView = mInflater.inflate(R.layout.zxchat_select_group_search_item, parent, false);
                childViewHolder.headTextView = (TextView) convertView.findViewById(R.id.tv_category_for_create_search);
                childViewHolder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
                childViewHolder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
                childViewHolder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (SearchViewHolder) convertView.getTag();
            }
            // A category label shows on the first row and wherever it differs from the row above.
            // Example: labels 通讯录, 通讯录, 搜索结果 show headers on rows 0 and 2.
            if (position == 0) {
                childViewHolder.headTextView.setVisibility(View.VISIBLE);
                childViewHolder.headTextView.setText(headStrings.get(position));
            } else {
                if (headStrings.get(position).equals(headStrings.get(position - 1))) {
                    childViewHolder.headTextView.setVisibility(View.GONE);
                } else {
                    childViewHolder.headTextView.setVisibility(View.VISIBLE);
                    childViewHolder.headTextView.setText(headStrings.get(position));
                }
            }
            ImContact imCantact = aAllImContacts.get(position);

            // The display name falls back from nickname to TrueName to a third name field to name.
            // In the nickname and TrueName branches, when usertype and sname are both set, a
            // "—usertype/sname" suffix is added.
            if (!StringUtils.isNullOrEmpty(imCantact.nickname)) {
                if (!StringUtils.isNullOrEmpty(imCantact.usertype) && !StringUtils.isNullOrEmpty(imCantact.sname))
                childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.nickname+"—"+imCantact.usertype+"/"+imCantact.sname));
                else
                    childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.nickname));

            } else {
                if (!StringUtils.isNullOrEmpty(imCantact.TrueName)) {
                    if (!StringUtils.isNullOrEmpty(imCantact.usertype) && !StringUtils.isNullOrEmpty(imCantact.sname))
                        childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.TrueName+"—"+imCantact.usertype+"/"+imCantact.sname));
                    else
                        childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.TrueName));

                } else {
                    if (!StringUtils.isNullOrEmpty(imCantact.SolvivoName)) {
                        if (!StringUtils.isNullOrEmpty(imCantact.usertype) && !StringUtils.isNullOrEmpty(imCantact.sname))
                            childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.nickname+"—"+imCantact.usertype+"/"+imCantact.sname));
                        else
                            childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.SolvivoName));

                    } else {
                        if (!StringUtils.isNullOrEmpty(imCantact.name)) {
                            if (!StringUtils.isNullOrEmpty(imCantact.usertype) && !StringUtils.isNullOrEmpty(imCantact.sname))
                                childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.nickname+"—"+imCantact.usertype+"/"+imCantact.sname));
                            else
                                childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imCantact.name));

                        }
                    }
                }
            }

            if (!StringUtils.isNullOrEmpty(imCantact.potrait)) {
                ImageUtils.setImage(imCantact.potrait, R.drawable.zxchat_user_avater_default, childViewHolder.iv_left_icon);
            } else if (!StringUtils.isNullOrEmpty(imCantact.photourl)) {
                ImageUtils.setImage(imCantact.photourl, R.drawable.zxchat_user_avater_default, childViewHolder.iv_left_icon);
            } else if (!StringUtils.isNullOrEmpty(imCantact.LogoUrl)) {
                ImageUtils.setImage(imCantact.LogoUrl, R.drawable.zxchat_user_avater_default, childViewHolder.iv_left_icon);
            } else {
                childViewHolder.iv_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_user_avater_default));
            }
            //控制勾选图标的显示
            if (!listFriendChecked.contains(imCantact) && !list_names.contains(imCantact.name)) {
                // Icon: zxchat_gma_child_n when the entry is neither picked nor existing, and the
                // existing-member icon for an existing name in a teleconference.
                // zxchat_gma_child_c applies to a picked name that is neither existing nor the
                // own, and the existing-member icon otherwise.
                Glide.with(mContext).load(R.drawable.zxchat_gma_child_n).into(childViewHolder.iv_added);
            } else if (isTeleconference && list_names.contains(imCantact.name)){
                Glide.with(mContext).load(R.drawable.zxchat_have_exist_member_icon).into(childViewHolder.iv_added);
            }else if (!list_names.contains(imCantact.name) && !ChatInit.getImusername().equals(imCantact.name)) {
                Glide.with(mContext).load(R.drawable.zxchat_gma_child_c).into(childViewHolder.iv_added);
            }else {
                Glide.with(mContext).load(R.drawable.zxchat_have_exist_member_icon).into(childViewHolder.iv_added);
            }
            convertView.setTag(childViewHolder);
            mapViews.put(convertView.toString(), convertView);
            return convertView;
        }

        private class SearchViewHolder {
            /**
             * 类的类别显示数据
             */
            private TextView headTextView;
            /**
             * 人员名称
             */
            private TextView tv_menu_child;
            /**
             * 头像
             */
            private ImageView iv_left_icon;
            /**
             * 对号勾选的icon
             */
            private ImageView iv_added;
        }
    }

    /**
     * Restarts the search on every change to the search box.
     */
    private class TextListener implements TextWatcher {
        public TextListener() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit restarts at page 1: accumulated results are cleared and the footer is
            // removed. Non-empty text then searches again, while empty text hides the list.
            searchIndex = 1;//文字改变时，更新搜索的页数
            if (mAllImContacts != null) {
                mAllImContacts.clear();
                if (null != mSearchSelectAdapter) {
                    mSearchSelectAdapter.notifyDataSetChanged();
                }
            }
            //当下拉列表中，有更多按钮时，就将其移除
            if (lv_search != null && lv_search.getFooterViewsCount() > 0) {
                lv_search.removeFooterView(footmore);//移除尾部
            }
            lv_search.invalidate();
            //当内容有变化时，搜索框不为空时，进行搜索
            if ((!StringUtils.isNullOrEmpty(s.toString()))) {
                // Setting "取消" here is what enables the cancel button's handler in onClick.
                bt_cancel.setText("取消");//文字改变，取消
                searchResultLinearLayout.setVisibility(View.VISIBLE);
                iv_delete.setVisibility(View.VISIBLE);
                lv_search.setVisibility(View.VISIBLE);
                getSearchData(s.toString());
            } else {
                //当删除后，触发关闭搜索，那么删除按钮不显示，搜索框显示取消
                bt_cancel.setText("取消");
                iv_delete.setVisibility(View.GONE);
                lv_search.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
