/*
 * Lets the user pick group members for a multi-party audio call, with at most nine selected
 * entries, and then opens AudioMultiCallActivity with that choice. Member pages are requested
 * through ZXChat_ChatService with a paging command. getgroupuserlistpagingv2Start parses a JSON
 * reply and posts it to the handler, which merges the page into ordinary_list_members, sorts it by
 * pinyin and builds the matching section letters for MyFriendListAdapter. listFriendChecked is the
 * one shared selection: the member list marks rows from it, the bottom strip draws it, and the
 * header button sends it on. Typing restarts paging at page one with the text as filter.
 */
package com.solvivo.zxchat.tencentcloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyListView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.activity.BaseActivity;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.GroupMembersBean;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.tencentcloud.utils.MessageUtils;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.MM_FriendList_SideBar_V2;
import com.solvivo.zxchat.widget.SolvivoDialog;
import com.solvivo.zxchat.widget.XListView2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class InvitePeopleTeleconference extends BaseActivity implements XListView2.IXListViewListener {
    /**
     * Read from the launching intent under INTENT_GROUPID and sent as msgContent in every page
     * request.
     */
    private   String serverid;//群id
    public static final String INTENT_GROUPID = "serverid";
    public static final int GET_LIST = 10001;
    /**
     * Static, so it is shared by every instance of this activity; initData replaces it on each
     * launch. Here it only collects the members loaded for the current filter and decides whether
     * the empty-result text is shown.
     */
    private static List<ImChatGroupMember> memberList_1;//群成员
    protected Context mContext = this;
    private ListAdapter selectAdapter;
    private MyFriendListAdapter adapter;
    private RecyclerView rcy_bottom;
    /**
     * Single selection list read directly by both adapters and handed to the call screen, so every
     * change must be followed by a notify on the adapter that draws it.
     */
    private List<ImChatGroupMember> listFriendChecked;//选中的群成员
    private TextView tv_list_mid_letter;//侧边栏显示
    private MM_FriendList_SideBar_V2 sideBarV2;//侧边栏
    /**
     * Total member count reported by the server for the current filter; paging stops once
     * pageIndex * pageSize reaches it.
     */
    private int count;//群成员总数
    private String filter;//过滤字符串
    private TextView tv_nodata_search;
    private EditText et_search;
    private Button bt_cancel;
    private ImageView iv_delete;
    private XListView2 lvSelectRemind;
    /**
     * Set after the first page is shown so the member-count header is written only once, from the
     * unfiltered first load.
     */
    private boolean mFlag;
    private MyListView headListView;
    private ListView lv_groupmembers;
    private LinearLayout ll_search;
    private MyFriendListAdapter myFriendAdapter;
    private TextView tv_header_left;
    private TextView tv_members_count;
    private ProgressBar progressbar;
    /**
     * Names treated as already in the call: their rows show the existing-member icon, cannot be
     * toggled, and count toward the nine-person cap. It is empty until the start button rebuilds
     * it from the selection.
     */
    private List<String> list_names;//已存在的成员名称
    private boolean isTeleconference = true;//是否为电话会议
    /**
     * A tap that would add a member is refused when listFriendChecked.size() + list_names.size()
     * is already 9 or more, e.g. eight picked plus the auto-added current user blocks a tenth.
     */
    private int THEMOSTCOUNT = 9;//电话会议最多人数
    /**
     * Pool of member objects seen before; the handler reuses a pooled object with the same name
     * instead of creating a new one, so an instance already held in listFriendChecked stays the
     * same object after a reload.
     */
    private ArrayList<ImChatGroupMember> ordinary_list_members_copy;//copy我的联系人集合
    private ArrayList<ImChatGroupMember> owner_and_manger_list_copy;//copy群主管理员集合
    private View footmore;
    private String role;
    /**
     * Rows per page; sent together with pageIndex as "pageSize,pageIndex", e.g. "20,2" for the
     * second page.
     */
    private int pageSize = 20;
    private int pageIndex = 1;
    private ArrayList<ImChatGroupMember> ordinary_list_members;
    /**
     * One section letter per member with a non-empty name, in sorted order; MyFriendListAdapter
     * reads it by row position to place letter headers.
     */
    private List<Character> pinyin_list;
    private HashMap<String,ImChatGroupMember> hashMap;
    private ArrayList<ImChatGroupMember> owner_and_manger_list;
    /**
     * Created during activity construction, so it runs on the main thread's looper; page replies
     * are posted here so list and view updates happen on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_LIST:
                    // Page one replaces the lists; any later page is appended to what is already
                    // loaded.
                    if (pageIndex == 1) {
                        ordinary_list_members.clear();
                        memberList_1.clear();
                    }
                    GroupMembersBean mGroupMembersBean = (GroupMembersBean) msg.obj;
                    List<GroupMembersBean.DataEntity> data = mGroupMembersBean.getData();
                    // An empty or missing total leaves count at its previous value; a non-numeric
                    // total would make parseInt throw.
                    if(!"".equals(mGroupMembersBean.getTotal()) && mGroupMembersBean.getTotal()!=null){
                        count = Integer.parseInt(mGroupMembersBean.getTotal());
                    }
                    if (data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            ImChatGroupMember imChatGroupMember = null;
                            // Looks up the member by login name in the pool; if several pooled
                            // entries match, the last one wins and is refreshed in place.
                            for (ImChatGroupMember myImChatGroupMember : ordinary_list_members_copy) {
                                if (myImChatGroupMember.name.equals(data.get(i).getUsername())) {
                                    imChatGroupMember = myImChatGroupMember;
                                }
                            }
                            if (imChatGroupMember == null) {
                                imChatGroupMember = new ImChatGroupMember();
                            }
                            // The nickname is written to both nickname and username.
                            imChatGroupMember.name = data.get(i).getUsername();
                            imChatGroupMember.nickname = data.get(i).getNickname();
                            imChatGroupMember.username = data.get(i).getNickname();
                            imChatGroupMember.LogoUrl = data.get(i).getIcon();
                            imChatGroupMember.Role = data.get(i).getRoleid();
                            memberList_1.add(imChatGroupMember);
                            ordinary_list_members.add(imChatGroupMember);
                        }
                        // The current user is put into the selection the first time they appear in
                        // a loaded page; the contains check keeps later pages from adding them
                        // twice.
                        for (ImChatGroupMember imChatGroupMember : ordinary_list_members) {
                            if(imChatGroupMember.name.equals(ChatInit.getImusername()) && !listFriendChecked.contains(imChatGroupMember)){
                                listFriendChecked.add(imChatGroupMember);
                                selectAdapter.notifyDataSetChanged();
                            }
                        }
                        // The whole accumulated list is re-sorted after each page, so appended
                        // members merge into the alphabetical order and pinyin_list is rebuilt to
                        // match.
                        sortGroupItem(ordinary_list_members);
                    }
                    lvSelectRemind.setPullLoadEnable(true);
                    lvSelectRemind.setVisibility(View.VISIBLE);
                    if (memberList_1 != null && memberList_1.size() > 0) {
                        tv_nodata_search.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);
                        // Loading stays enabled only while more rows remain, e.g. count 45: after
                        // page 2, 45 > 40 keeps it on; after page 3, 45 > 60 fails and it is
                        // turned off.
                        if(count > pageIndex * pageSize){
                        }else{
                            lvSelectRemind.setPullLoadEnable(false);
                        }
                    } else {
                        tv_nodata_search.setVisibility(View.VISIBLE);
                        lvSelectRemind.setVisibility(View.GONE);
                        lvSelectRemind.setPullLoadEnable(false);
                    }
                    // The adapter is created only for page one; later pages just notify it,
                    // because it holds references to the same ordinary_list_members and
                    // pinyin_list objects.
                    if(pageIndex == 1){
                        adapter = new MyFriendListAdapter(InvitePeopleTeleconference.this,ordinary_list_members,pinyin_list);
                        if(!mFlag){
                            // True only when count is at least one.
                            if (count-1 >= 0) {
                                tv_members_count.setText("群成员（共"+count+"人）");
                            }else{
                                tv_members_count.setText("群成员（共0人）");
                            }
                            mFlag = true;
                        }
                        lvSelectRemind.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = InvitePeopleTeleconference.this;
        // initViews must run before initData, since initData attaches the adapter to rcy_bottom;
        // the first request then uses the serverid and empty filter that initData sets.
        setView(R.layout.activity_invitepeopleteleconference);
        initViews();
        initData();
        registerListener();
        getUsernames(filter);
    }
    private void initData() {
        pinyin_list = new ArrayList<>();
        ordinary_list_members = new ArrayList<>();
        filter = "";//设置为空字符串
        memberList_1 = new ArrayList<>();
        serverid = getIntent().getStringExtra(INTENT_GROUPID);
        hashMap = new HashMap<>();
        selectAdapter = new ListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcy_bottom.setLayoutManager(layoutManager);
        rcy_bottom.setAdapter(selectAdapter);
        // These lists are created only when null, so existing contents survive a second call.
        if (listFriendChecked == null) {
            listFriendChecked = new ArrayList<>();
        }
        if (list_names == null) {
            list_names = new ArrayList<>();
        }
        ordinary_list_members_copy = new ArrayList<>();
        owner_and_manger_list_copy = new ArrayList<>();
    }
    private void initViews() {
        rcy_bottom = (RecyclerView) findViewById(R.id.rcy_bottom);
        tv_list_mid_letter = (TextView) findViewById(R.id.tv_list_mid_letter);
        sideBarV2 = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBarV2);
        tv_members_count = (TextView) findViewById(R.id.tv_members_count);
        sideBarV2.setTextView(tv_list_mid_letter);
        tv_nodata_search = (TextView) findViewById(R.id.tv_nodata_search);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        tv_header_left = (TextView) findViewById(R.id.tv_header_left);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setFocusableInTouchMode(false);
        progressbar = (ProgressBar) findViewById(R.id.progressBar1);
        footmore = LayoutInflater.from(mContext).inflate(R.layout.zxchat_zf_more, null);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        setLeft("取消");
        setTitle("选择成员");
        Drawable drawable = getResources().getDrawable( R.drawable.zxchat_back_small );
        drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight() );
        tv_header_left.setCompoundDrawables( drawable, null, null, null );
        tv_header_left.setCompoundDrawables(null, null, null, null);
        lvSelectRemind = (XListView2) findViewById(R.id.lv_select_remind_list);
        lvSelectRemind.setPullLoadEnable(true);
        lvSelectRemind.setPullRefreshEnable(false);
        lvSelectRemind.setXListViewListener(this);
    }
    private void registerListener() {
        sideBarV2.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter == null) {
                    return;
                }
                // The sidebar letter is mapped to a row position through the adapter's section
                // lookup; -1 means no member starts with that letter and the list is not moved.
                int int_s = adapter.getPositionForSection(s.charAt(0));
                if (int_s != -1) {
                    lvSelectRemind.setSelection(int_s);
                }
            }
        });
        et_search.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                Utils.showKeyBoardLater(mContext, et_search);
                bt_cancel.setVisibility(View.VISIBLE);
            }
        });
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                Utils.showKeyBoardLater(mContext, et_search);
                bt_cancel.setVisibility(View.VISIBLE);



            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bt_cancel.setVisibility(View.GONE);
                Utils.hideSoftKeyBoard(InvitePeopleTeleconference.this);
                et_search.setText("");
                et_search.setFocusableInTouchMode(false);
                et_search.clearFocus();
                iv_delete.setVisibility(View.GONE);
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                iv_delete.setVisibility(View.GONE);
            }
        });
        lvSelectRemind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions reported by lvSelectRemind are treated as one ahead of indexes
                // into ordinary_list_members. Members in list_names and the current user are
                // locked: tapping them does nothing.
                if (!list_names.contains(ordinary_list_members.get(position - 1).name)
                        && !ordinary_list_members.get(position - 1).name.equals(ChatInit.getImusername())) {//已经选中的成员不能够再选
                    // A tap toggles: a selected member is removed, an unselected one is added,
                    // subject to the cap.
                    if (adapter.getAllChecked().contains(ordinary_list_members.get(position - 1))) {
                        adapter.decreaseChecked(ordinary_list_members.get(position - 1));
                    } else {
                        if (isTeleconference && (listFriendChecked.size() + list_names.size() >= THEMOSTCOUNT)) {
                            showToast(InvitePeopleTeleconference.this, "目前支持最多9人同时电话会议");
                            return;
                        } else {
                            adapter.increaseChecked(ordinary_list_members.get(position - 1));//选中添加进来
                            hashMap.put(ordinary_list_members.get(position - 1).name,ordinary_list_members.get(position - 1));
                        }
                    }
                    // Redraws only the tapped row so its check icon changes without rebuilding the
                    // whole list.
                    adapter.updatePositionView(parent, view, position - 1, ordinary_list_members.get(position - 1));
                    selectAdapter.notifyDataSetChanged();
                    // Scrolls the bottom strip to the last chip, which is where a newly added
                    // member is placed.
                    rcy_bottom.scrollToPosition(listFriendChecked.size() - 1);
                    changeHeaderText();
                }
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every text change restarts loading from page one with the new filter. The
                // members shown so far go into the pool first so their objects can be reused by
                // the new results.
                memberList_1.clear();
                if(ordinary_list_members_copy == null){
                    ordinary_list_members_copy = new ArrayList<>();
                }
                ordinary_list_members_copy.addAll(ordinary_list_members);
                ordinary_list_members.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (s != null) {
                    filter =  s.toString();
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    filter = "";
                    iv_delete.setVisibility(View.GONE);
                }
                // Paging is reset before the request so the reply is handled as a fresh first
                // page.
                pageIndex = 1;
                getUsernames(filter);
                Log.e("_xgq", "onTextChanged:  执行了么");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear icon once the box is empty, even though onTextChanged has just
                // shown it.
                if (s.length() == 0) {
                    iv_delete.setVisibility(View.GONE);
                }
            }
        });
        selectAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a chip in the bottom strip removes that member unless it is the current
                // user, then clears the matching row's check mark through decreaseChecked.
                ImChatGroupMember icm = listFriendChecked.get(position);
                if(!icm.name.equals(ChatInit.getImusername())){
                    listFriendChecked.remove(position);
                    selectAdapter.notifyDataSetChanged();
                    for (int i = 0; i < ordinary_list_members.size(); i++) {
                        if(ordinary_list_members.get(i).equals(icm)){
                            adapter.decreaseChecked(icm);
                        }
                    }
                    changeHeaderText();
                }
            }
        });
    }
    /**
     * 获取所有用户
     */
    private void getUsernames(String filter) {
        // Builds one page request; the random messagekey is registered on the chat event bus
        // together with the command name before sending, so the reply can be matched to this
        // request.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", "getgroupuserlistpagingv2");
        String messagekey = UUID.randomUUID().toString();
        map.put("messagekey", messagekey);
        map.put("form", ChatInit.getImusername());
        map.put("msgContent", serverid);
        map.put("message", pageSize + "," + pageIndex);
        map.put("filter",filter);
        try {
            ChatManager.getInstance().geteBus().register(this, "getgroupuserlistpagingv2", messagekey);
            ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
        } catch (Exception e) {
            // If registering or sending fails, the page index bumped by onLoadMore is undone so
            // the next load asks for the same page again.
            if (pageIndex > 1) {
                pageIndex--;
            }
            Utils.toast(mContext, "获取群成员失败");
        }
    }
    public void getgroupuserlistpagingv2Start(String json) {
        UtilsLog.e("xxxx", "ChatSelectRemindList =  " + json);
        try {
            // A reply that fails to parse is only logged, and the lists and views stay as they
            // were.
            GroupMembersBean mGroupMembersBean = new Gson().fromJson(json, GroupMembersBean.class);
            Message msg = Message.obtain();
            msg.obj = mGroupMembersBean;
            msg.what = GET_LIST;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void getgroupuserlistpagingv2End(String json) {

    }
    @Override
    public void onRefresh() {
    }
    @Override
    public void onLoadMore() {
        // Requests the next page only if the server total exceeds what the pages loaded so far can
        // hold; otherwise it reports the end and disables further loading.
        if (count > pageIndex * pageSize) {
            pageIndex += 1;
            getUsernames(filter);
        } else {
            Utils.toast(mContext, "加载结束");
            lvSelectRemind.setPullLoadEnable(false);
        }
    }
    //对群成员进行排序
    private void sortGroupItem(List<ImChatGroupMember> ordinary_list_members){
        if(ordinary_list_members != null){
            Collections.sort(ordinary_list_members, new Comparator<ImChatGroupMember>() {
                @Override
                public int compare(ImChatGroupMember lhs, ImChatGroupMember rhs) {
                    String name1 = StringUtils.deleteMH(lhs.nickname) + StringUtils.deleteMH(lhs.name);
                    String name2 = StringUtils.deleteMH(rhs.nickname) + StringUtils.deleteMH(rhs.name);
                    return getPinyin(name1).toUpperCase().compareTo(getPinyin(name2).toUpperCase());
                }
            });
        }
        pinyin_list.clear();
        if(ordinary_list_members != null){
            for (ImChatGroupMember imChatGroupMember : ordinary_list_members) {
                if (!StringUtils.isNullOrEmpty(imChatGroupMember.name)) {
                    if(!StringUtils.isNullOrEmpty(imChatGroupMember.nickname)){
                        Character sectionLetter = getPinyin(StringUtils.deleteMH(imChatGroupMember.nickname)).toUpperCase().charAt(0);
                        if (sectionLetter >= 'A' && sectionLetter <= 'Z') {
                        } else {
                            sectionLetter = '#';
                        }
                        pinyin_list.add(sectionLetter);
                    }else{
                        Character sectionLetter = getPinyin(StringUtils.deleteMH(imChatGroupMember.name)).toUpperCase().charAt(0);
                        if (sectionLetter >= 'A' && sectionLetter <= 'Z') {
                        } else {
                            sectionLetter = '#';
                        }
                        pinyin_list.add(sectionLetter);
                    }
                }
            }
        }
    }
    /**
     * Converts each character to its toneless pinyin and keeps characters without a reading as
     * they are, e.g. "李a" becomes "lia".
     */
    public static String getPinyin(String chinese){
        StringBuilder sb = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for(int i=0;i<chinese.length();i++){
            String tempPinyin = getCharacterPinyin(chinese.charAt(i), format);
            if(tempPinyin == null){
                sb.append(chinese.charAt(i));
            }else{
                sb.append(tempPinyin);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first reading of a character with several readings, and null when pinyin4j has
     * none for it, such as Latin letters and digits; a format error is printed and also gives
     * null.
     */
    public static String getCharacterPinyin(char c,HanyuPinyinOutputFormat format){
        String[] pinyin = null;
        try {
            pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return pinyin == null ? null : pinyin[0];
    }
    /**
     * The right header button reads "开始(n)" with the selection size, and is blank when nothing is
     * selected.
     */
    private void changeHeaderText() {
        Log.e("title", "changeHeaderText: 执行了么");
        Log.e("title", "changeHeaderText: serverid = " + serverid);
            if (listFriendChecked != null && listFriendChecked.size() > 0) {
                Log.e("title", "changeHeaderText: 这里执行了么");
                setRight1("开始" + "(" + listFriendChecked.size() +")");
            } else {
                setRight1("");
            }
    }

    public void showDialog(String message) {
        showDialog_1btn("提示", message);
    }
    private Dialog dialog ;
    /**
     * 一个按钮的Dialog
     *
     */
    public void showDialog_1btn(String title, String message) {
        SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
        dialog = builder.setTitle(title).setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }


    /**
     * One Toast instance is reused, so a new message replaces the text on screen instead of
     * queueing another toast.
     */
    private  Toast toast;

    public void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }
    /**
     * Horizontal strip of avatars for the selection; it reads listFriendChecked directly, so it
     * changes only after notifyDataSetChanged.
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListHolder> {
        private MyItemClickListener mItemClickListener;

        @Override
        public int getItemCount() {
            return listFriendChecked.size();
        }

        @Override
        public void onBindViewHolder(ListHolder holder, int position) {
            holder.setData(position);
        }

        @Override
        public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(InvitePeopleTeleconference.this, R.layout.zxchat_group_bottom_item, null);
            ListHolder holder = new ListHolder(view, mItemClickListener);
            return holder;
        }

        public void setOnItemClickListener(MyItemClickListener listener) {
            this.mItemClickListener = listener;
        }


        class ListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private MyItemClickListener mListener;
            ImageView iv;

            public ListHolder(View itemView, MyItemClickListener listener) {
                super(itemView);
                this.mListener = listener;
                itemView.setOnClickListener(this);
                iv = (ImageView) itemView.findViewById(R.id.iv_ico);
            }

            public void setData(int position) {
                ImChatGroupMember imc = listFriendChecked.get(position);
                if (!StringUtils.isNullOrEmpty(imc.LogoUrl)) {
                    ImageUtils.setImage(imc.LogoUrl, R.drawable.zxchat_user_avater_default, iv);
                } else {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_user_avater_default));
                }
            }

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes the holder's current position, which the activity's listener uses as
                    // an index into listFriendChecked.
                    mListener.onItemClick(v, getPosition());
                }
            }

        }
    }
    public interface MyItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class ChildViewHolder{
        ImageView iv_left_icon;
        TextView tv_menu_child;
        ImageView iv_added;
        ImChatGroupMember tagIC;
        LinearLayout ll_head;
        TextView tv_head;
    }
    /**
     * Member list with letter headers. It keeps references to the activity's lists rather than
     * copies, so updates made by the handler appear after a notify.
     */
    private class MyFriendListAdapter extends BaseAdapter implements SectionIndexer {
        private List<ImChatGroupMember> list = null;
        private List<Character> en_list;
        /**
         * Row views keyed by their toString() text; updatePositionView searches it to find the row
         * showing a given member when no view is passed in.
         */
        private HashMap<String, View> mapViews = new HashMap<String, View>();
        public MyFriendListAdapter(Context c, List<ImChatGroupMember> lst, List<Character> en_list) {
            this.list = lst;
            this.en_list = en_list;
        }

        public void updateData(List<ImChatGroupMember> lst, List<Character> en_list){
            this.list = lst;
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
         * With a view, rebinds that row in place. Without one, finds a stored row whose holder is
         * tagged with the member, drops it from the map and rebinds it.
         */
        public void updatePositionView(ViewGroup parent, View v, int position, ImChatGroupMember mt) {
            if(v!=null){
                getView(position, v, parent);
            }else{
                String keyValue = null;
                View view = null;
                for (Map.Entry<String,View> entry : mapViews.entrySet()) {
                    if(mt.equals(((ChildViewHolder)entry.getValue().getTag()).tagIC)){
                        keyValue = entry.getKey();
                        view = entry.getValue();
                    }
                }
                if(!StringUtils.isNullOrEmpty(keyValue)){
                    mapViews.remove(keyValue);
                    getView(position, view, parent);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImChatGroupMember imChatGroupMember = list.get(position);
            // A fresh holder is made on every call but is replaced by the stored tag when a view
            // is recycled.
            ChildViewHolder childViewHolder = new ChildViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_invitepeopleteleconference, null);
                childViewHolder.ll_head = (LinearLayout) convertView.findViewById(R.id.item_head);
                childViewHolder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
                childViewHolder.tv_menu_child = (TextView)convertView.findViewById(R.id.tv_menu_child);
                childViewHolder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
                childViewHolder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
                convertView.setTag(childViewHolder);
            }else{
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            // A row shows a letter header only when its letter differs from the previous row's,
            // e.g. letters [A, A, B] give headers on rows 0 and 2.
            if (position == 0) {//为0的时候直接为tv_head,并显示
                childViewHolder.tv_head.setText("" + String.valueOf(en_list.get(position)));
                childViewHolder.ll_head.setVisibility(View.VISIBLE);
            } else {
                if (en_list.get(position).equals(en_list.get(position - 1))) {
                    childViewHolder.ll_head.setVisibility(View.GONE);
                } else {
                    childViewHolder.tv_head.setText("" + String.valueOf(en_list.get(position)));
                    childViewHolder.ll_head.setVisibility(View.VISIBLE);
                }
            }
            // Display name preference: TrueName, then nickname, then SolvivoName, then login name;
            // if all are empty the recycled text is left unchanged.
            if(!StringUtils.isNullOrEmpty(imChatGroupMember.TrueName)){
                childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imChatGroupMember.TrueName));
            }else if(!StringUtils.isNullOrEmpty(imChatGroupMember.nickname)){
                childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imChatGroupMember.nickname));
            }else if(!StringUtils.isNullOrEmpty(imChatGroupMember.SolvivoName)){
                childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imChatGroupMember.SolvivoName));
            }else if(!StringUtils.isNullOrEmpty(imChatGroupMember.name)){
                childViewHolder.tv_menu_child.setText(StringUtils.deleteMH(imChatGroupMember.name));
            }

            if(!StringUtils.isNullOrEmpty(imChatGroupMember.LogoUrl)){
                ImageUtils.setImage(imChatGroupMember.LogoUrl,R.drawable.zxchat_user_avater_default,childViewHolder.iv_left_icon);
            }else{
                childViewHolder.iv_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_user_avater_default));
            }
                //若listFriendChecked包含此条数据，则加载已选中的icon,若已存在则为不可点击的图标
            if (!listFriendChecked.contains(imChatGroupMember) && !list_names.contains(imChatGroupMember.name)) {
                Glide.with(mContext).load(R.drawable.zxchat_gma_child_n).into(childViewHolder.iv_added);
            } else {
                // Members in list_names get the existing-member icon; the other selected members
                // get the checked icon.
                if(isTeleconference && list_names.size() > 0 && list_names.contains(imChatGroupMember.name)){//设置电话会议时 已经存在的不可点击图标
                    Glide.with(mContext).load(R.drawable.zxchat_have_exist_member_icon).into(childViewHolder.iv_added);
                }else{
                    Glide.with(mContext).load(R.drawable.zxchat_gma_child_c).into(childViewHolder.iv_added);
                }
            }
            childViewHolder.tagIC = imChatGroupMember;
            convertView.setTag(childViewHolder);
            mapViews.put(convertView.toString(), convertView);
            return convertView;
        }

        public void increaseChecked(ImChatGroupMember member) {
            // A separate ceiling of 1000 with a dialog; on the tap path the nine-person cap is
            // checked first.
            if (list_names.size() + listFriendChecked.size() <= 1000) {//最大1000
                if(listFriendChecked.contains(member)){
                    Log.e("test", "increaseChecked: 已经包含了么");
                }else{
                    listFriendChecked.add(member);
                }
            } else {
                showDialog(getResources().getString(R.string.zxchat_group_add_1000limit));
            }
        }

        /**
         * Removing a member that is not selected changes nothing but still redraws the list.
         */
        public void decreaseChecked(ImChatGroupMember member) {
            listFriendChecked.remove(member);
            this.notifyDataSetChanged();
        }
        public List<ImChatGroupMember> getAllChecked() {
            return listFriendChecked;
        }
        /**
         * Returns the first row whose letter equals the section plus one, to match the offset the
         * item click handler uses; e.g. letters [A, B, B, Z] and 'B' give 2, and a missing letter
         * gives -1.
         */
        public int getPositionForSection(int section) {
            char c = (char) section;
            if (this.en_list.contains(Character.valueOf(c))) {
                return (this.en_list.indexOf(Character.valueOf(c)) + 1);
            }
            return -1;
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
    @Override
    protected void handleHeaderEventRight1(View view) {
        super.handleHeaderEventRight1(view);
        // Nothing happens unless MessageUtils.isSend() allows it and at least one member is
        // selected.
        if(MessageUtils.isSend()){
            if(listFriendChecked.size() != 0){
                list_names.clear();
                if(listFriendChecked == null){
                    listFriendChecked = new ArrayList<ImChatGroupMember>();
                }
                // Drops the current user's entry, which the reply handler adds when the members
                // load. A new entry for the user, with the user's own logo and
                // nickname, is then appended at the end.
                for (int i = 0; i < listFriendChecked.size(); i++) {
                    if (ChatInit.getImusername().equals(listFriendChecked.get(i).name)) {
                        listFriendChecked.remove(i);
                        break;
                    }
                }
                ImChatGroupMember mySelf = new ImChatGroupMember();
                mySelf.name = ChatInit.getImusername();
                mySelf.LogoUrl = ChatInit.getLogoUrl();
                mySelf.TrueName = ChatInit.getNickname();
                listFriendChecked.add(mySelf);
                // list_names is rebuilt from the final selection, the current user included, and
                // both lists are passed to the call screen before this picker closes.
                for (ImChatGroupMember imChatGroupMember : listFriendChecked) {
                    list_names.add(imChatGroupMember.name);
                }
                Intent intent = new Intent(this, AudioMultiCallActivity.class);
                intent.putExtra("listFriendChecked", (Serializable) listFriendChecked);
                intent.putExtra("list_names", (Serializable) list_names);
                intent.putExtra("isAudioMultiCallOut",true);
                startActivity(intent);
                this.finish();
            }
        }
    }
}
