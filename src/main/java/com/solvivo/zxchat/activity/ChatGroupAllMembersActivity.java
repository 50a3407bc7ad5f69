/*
 * Shows every member of one chat group, fetched page by page from the chat server over the socket
 * client, and lets the group owner or a manager remove members or change who is a manager. Replies
 * come back as strings into the Start and End methods, which parse them and post a message to the
 * main-thread Handler; only the Handler touches the views. Owners and managers are shown in a
 * header list above the main list, and the other members are sorted by pinyin with a letter side
 * bar. The three member lists, the page number, the server total and the kick count are shared by
 * every path and must be reset together before a full reload.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyListView;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.GroupMembersListAdapter;
import com.solvivo.zxchat.adapter.OrdinaryGroupMembersListAdapter;
import com.solvivo.zxchat.chatmanager.ObserverManager;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.GroupMembersBean;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.MM_FriendList_SideBar_V2;
import com.solvivo.zxchat.widget.XListView2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;

/**
 * onCreate must call initView before initData and registerListener, because both read the views it
 * looks up. The first members page is then fetched, and the page-one reply builds the adapters and
 * the header view. Later pages only append to the same lists. Each server request registers a
 * fresh UUID message key and a command name with the chat manager's event bus before it is sent.
 */
public class ChatGroupAllMembersActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView2.IXListViewListener {

    private LinearLayout ll_header_search;
    private LinearLayout ll_header_add;
    private LinearLayout ll_header_back;
    private TextView tv_header_title;
    private XListView2 lv_members;
    private RelativeLayout no_data_view;
    private FrameLayout fl;
    /**
     * One-based page number sent with each member request. It only grows in onLoadMore and goes
     * back to 1 before any full reload.
     */
    private int searchIndex = 1;
    /**
     * Server total parsed from the latest members reply. It stays a string and is parsed with
     * Integer.parseInt wherever it is used, so it must hold a number before any of those paths
     * run.
     */
    private String getAllMemeberCount;
    /**
     * Every member fetched so far, in reply order. It always contains the union of the two lists
     * below.
     */
    private ArrayList<ImChatGroupMember> list_members;
    private ArrayList<ImChatGroupMember> ordinary_list_members;// 非群主和管理员
    private ArrayList<ImChatGroupMember> owner_and_manger_list;// 群主和管理员
    private ProgressBar foot_pb_loading;
    private TextView foot_tv_more;
    private View footmore;
    private String serverid;
    private LayoutInflater inflater;
    private ImDbManager dbManager;
    private ImChatGroup groupinfo;
    private ImageView iv_add_group;
    private String role;
    private boolean isPublicGroup;
    /**
     * Rows asked for in each request; the paging checks compare the total against searchIndex
     * times this value.
     */
    private int pageSize = 20;
    private static final int DELETE_SUCCESS = 101;
    /**
     * This value, MSG_TO_ADD_MEMBER and the no-network message from deleteMember all share the
     * number 100. The Handler treats what 100 as a no-network toast, while onActivityResult uses
     * the same number as the add-member request code.
     */
    private static final int HANDLER_INIT_DATA_DONE = 100;
    private static final int GET_MEMBER_SUCCESS = 103;
    private static final int REFLESH_VIEW = 105;
    private static final int MSG_RESULT = 1001;
    private static final int MSG_TO_ADD_MEMBER = 100;
    private View headView;
    private static final int SHOW_TOAST = 104;
    private static final String COMMAND_KICK = "kick";
    private MM_FriendList_SideBar_V2 sideBarV2;
    private TextView tv_list_mid_letter;
    /**
     * Static, so every instance shares it; it is set after any change to the member list and
     * returned to the caller in Myfinish.
     */
    private static boolean isAdd = false;
    public static final String INTENT_GROUPID = "serverid";
    private MyListView headListView;
    private OrdinaryGroupMembersListAdapter mOrdinaryAdapter;
    private HeadViewAdapter mHeadViewAdapter;
    private GroupMembersListAdapter mAdapter;
    /**
     * First letters kept in step with ordinary_list_members and rebuilt by sortGroupItem; it is
     * handed to the ordinary adapter together with that list.
     */
    private List<Character> pinyin_list;// 非群主和非管理员用来显示A++Z


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every case runs on the main thread, so the lists, adapters and title are only
            // changed here or just before a message is posted.
            switch (msg.what) {
                case 100:
                    Utils.toast(mContext, "无网络连接");
                    break;

                case DELETE_SUCCESS:
                    Chat chat = (Chat) msg.obj;
                    // A Chat with no command is dropped before anything else is read.
                    if (chat.command == null || StringUtils.isNullOrEmpty(chat.command)) return;

                    if ("kick_ret".equals(chat.command)) {
                        // The reply message has the form group id, then a result code; for example
                        // "g1,1" splits into ["g1","1"], and only a reply for this group's
                        // serverid is acted on.
                        String[] parts = chat.message.split(",");
                        if (parts != null && parts.length >= 2 && parts[0].equals(groupinfo.serverid)) {
                            if ("1".equals(parts[1])) {
                                kickmembernum++;
                                // member is the row chosen in deleteMember. It leaves all three
                                // lists, and the stored group count becomes the server total
                                // minus kicks. member is then reset to null so a repeated reply
                                // removes nothing more, and the break leaves the switch.
                                if (member != null) {
                                    if (ordinary_list_members.contains(member)) {
                                        ordinary_list_members.remove(member);
                                    }
                                    if (owner_and_manger_list.contains(member)) {
                                        owner_and_manger_list.remove(member);
                                    }
                                    list_members.remove(member);
                                    // Example: a total of 30 with two kicks so far stores 28 as
                                    // the group count.
                                    dbManager.updateChatGroupCount(String.valueOf(Integer.parseInt(getAllMemeberCount) - kickmembernum), serverid);
                                    member = null;
                                    break;
                                }
                                // Reached only when a kick succeeds with no member pending;
                                // initData allocates new lists and fetches page one again.
                                initData();
                            } else { // 删除失败
                                fl.setVisibility(View.GONE);
                                lv_members.setPullLoadEnable(false);
                                Utils.toast(mContext, "删除失败");
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    // Reached when the command is not kick_ret, or after the initData call above;
                    // the title shows the server total minus one and all three adapters are
                    // refreshed.
                    tv_header_title.setText("群成员(" + (Integer.parseInt(getAllMemeberCount) - 1) + "人)");
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        isAdd = true;
                    }
                    if (mOrdinaryAdapter != null) {
                        mOrdinaryAdapter.notifyDataSetChanged();
                    }

                    if (mHeadViewAdapter != null) {
                        mHeadViewAdapter.notifyDataSetChanged();
                    }
                    Utils.toast(mContext, "删除成功");
                    break;


                case GET_MEMBER_SUCCESS:
                /* 移除"正在获取群成员"界面 */
                fl.setVisibility(View.GONE);
                // The title keeps its previous text when the total is zero.
                if (Integer.parseInt(getAllMemeberCount) > 0) {
                    tv_header_title.setText("群成员(" + Integer.parseInt(getAllMemeberCount) + "人)");
                }

                lv_members.setPullLoadEnable(true); // 设置上拉刷新
                if (list_members == null || list_members.size() <= 0) {
                    lv_members.setPullLoadEnable(false);
                } else {
                    // Example: a total of 45 with no kicks is fully loaded after page 3, because
                    // 45 is at most 60, so pulling up is switched off.
                    if (Integer.parseInt(getAllMemeberCount) - kickmembernum <= (searchIndex) * pageSize) {
                        lv_members.setPullLoadEnable(false);
                    }
                }

                // Page one rebuilds the whole screen. Each page after that has only appended rows
                // to lists the existing adapters already hold, so a refresh is enough.
                if (searchIndex == 1) {
                    mOrdinaryAdapter = new OrdinaryGroupMembersListAdapter(mContext, ordinary_list_members, pinyin_list);

                    // The loop still refers to the previous headView, because getHeadView
                    // reassigns that field only after the old one has been removed. Without this
                    // step, a second page-one reply would stack a second copy of the header.
                    for (int i = 0; i < lv_members.getHeaderViewsCount(); i++) {
                        lv_members.removeHeaderView(headView);
                    }
                    lv_members.addHeaderView(getHeadView(owner_and_manger_list));
                    lv_members.setAdapter(mOrdinaryAdapter);

                } else {
                    mHeadViewAdapter.notifyDataSetChanged();
                    mOrdinaryAdapter.notifyDataSetChanged();
                }

                break;


                // A manager was set or removed: the lists were emptied and paging reset to page 1,
                // so the adapters are told, kicks are forgotten and page 1 is fetched again.
                case REFLESH_VIEW:
                    mOrdinaryAdapter.notifyDataSetChanged();
                    mHeadViewAdapter.notifyDataSetChanged();
                    kickmembernum = 0;
                    isAdd = true;
                    getAllMember();
                    Utils.toast(mContext, msg.obj.toString());
                    break;

                case SHOW_TOAST:
                    fl.setVisibility(View.GONE);
                    lv_members.setPullLoadEnable(false);
                    Utils.toast(mContext, msg.obj.toString());
                    break;

                default:
                    break;
            }
        }

        ;
    };
    private int kickmembernum = 0;
    private Observer chatObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxchat_group_allmembers);
        initView();
        initData();
        registerListener();
        // The observer is removed again in onDestroy; while registered, the chat manager keeps
        // this activity reachable.
        ChatManager.getInstance().getChatMsgManager().addObserver(chatObserver = new Observer() {

            @Override
            public void update(Observable observable, Object data) {
                if (data instanceof ObserverManager) {


                } else if (data instanceof Chat) {
                    Chat mChat = (Chat) data;
                    // Any reply that changes the membership or the roles triggers a full reload.
                    // The lists are cleared, the kick count goes back to zero and page one is
                    // fetched again.
                    if (mChat.command.equals("addgroupmanager_ret") || mChat.command.equals("deletegroupmanager_ret") || "kick_ret".equals(mChat.command) || "exitgroup_ret".equals(mChat.command)
                            || "batchInvite_ret".equals(mChat.command) || "batchInviteCreate_ret".equals(mChat.command)) {

                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                            isAdd = true;
                        }
                        if (list_members.size() > 0 || list_members != null) {
                            list_members.clear();
                        }
                        if (mOrdinaryAdapter != null || mHeadViewAdapter != null) {
                            mOrdinaryAdapter.notifyDataSetChanged();
                            mHeadViewAdapter.notifyDataSetChanged();
                            isAdd = true;
                        }
                        if (owner_and_manger_list.size() > 0 || owner_and_manger_list != null || ordinary_list_members.size() > 0 || ordinary_list_members != null) {
                            owner_and_manger_list.clear();
                            ordinary_list_members.clear();
                        }
                        kickmembernum = 0;
                        searchIndex = 1;
                        getAllMember();

                    }
                }
            }
        });

    }


    /**
     * Builds a new header each time it is called and replaces mHeadViewAdapter, so later
     * notifications go to the adapter that is now on screen. The header list has no rows of its
     * own above it, so its click positions index owner_and_manger_list directly, with no offset.
     */
    private View getHeadView(final List<ImChatGroupMember> owner_and_manger_list) {
        headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.zxchat_activity_qun_member_headview, null);
        headListView = (MyListView) headView.findViewById(R.id.ll_qun_member_head);

        mHeadViewAdapter = new HeadViewAdapter(owner_and_manger_list, mContext);
        headListView.setAdapter(mHeadViewAdapter);
        headListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with the same extras as jumpToDetail.
                ImChatGroupMember member_selected = owner_and_manger_list.get(position);

                Intent intentToDetail = new Intent(ChatGroupAllMembersActivity.this, ChatUserDetailAgentActivity.class);

                intentToDetail.putExtra("agentName", member_selected.name);
                intentToDetail.putExtra("form", member_selected.name);
                intentToDetail.putExtra("group_name", "我的好友");
                intentToDetail.putExtra("groupCardName", member_selected.groupCardName);
                intentToDetail.putExtra("fromActivity", "群聊天信息");
                startActivity(intentToDetail);


            }
        });
        headListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder;
                // Only the owner ("grouphost") gets a menu here, and row 0 of the header list gets
                // none.
                if ("grouphost".equals(role)) {
                    if (position > 0) {
                        String content;
                        builder = new AlertDialog.Builder(mContext);
                        final String s;
                        // The second menu item toggles the role: a member whose role is manager is
                        // offered removal, any other member is offered promotion. s keeps the
                        // label so the click handler knows which request to send.
                        if ("manager".equals(owner_and_manger_list.get(position).Role)) {// 说明该人是管理员
                            content = "取消管理员";
                        } else {
                            content = "设为管理员";
                        }
                        s=content;
                        builder.setItems(new String[]{"删除", content}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Type "1" makes deleteMember read owner_and_manger_list
                                        // at the raw position.
                                        deleteMember(position, "1");
                                        break;
                                    case 1:
                                        if ("设为管理员".equals(s)) {
                                            addGroupManager(position);
                                        } else if ("取消管理员".equals(s)) {
                                            deleteGroupManager(position);
                                        }
                                        UtilsLog.e("xxxx", "--------设为管理员--------");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create().show();

                    } else if (position == 0) {
                    }
                }
                // Returning true consumes the long press, so the normal click does not fire after
                // it.
                return true;
            }
        });


        return headView;
    }


    @Override
    protected void onDestroy() {
        ChatManager.getInstance().getChatMsgManager().deleteObserver(chatObserver);
        super.onDestroy();
    }


    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Example: a total of 45, no kicks and page 2 gives 45 > 40, so page 3 is requested; at
        // page 3, 45 > 60 fails and loading stops with a toast.
        if (Integer.parseInt(getAllMemeberCount) - kickmembernum > searchIndex * 20) {
            searchIndex = searchIndex + 1;
            getAllMember();
        } else {
            Utils.toast(mContext, "没有更多数据");
            lv_members.setPullLoadEnable(false);
        }
    }


    private void registerListener() {
        sideBarV2.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The position comes from the ordinary adapter's section lookup, and -1 means no
                // adapter yet or no match. Two is added because the code treats the first two rows
                // of lv_members as headers; for example, section row 0 selects list row 2.
                int position = mOrdinaryAdapter == null ? -1 : mOrdinaryAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_members.setSelection(position + 2);
                }
            }
        });


        lv_members.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int localPosition, final long id) {
                final int newPosition = localPosition;
                AlertDialog.Builder builder;
                if ("grouphost".equals(role)) {
                    //我是群主
                    if (newPosition > 1) {
                        String content;
                        builder = new AlertDialog.Builder(mContext);
                        final String s;
                        if ("manager".equals(ordinary_list_members.get(newPosition - 2).Role)) {// 说明该人是管理员
                            content = "取消管理员";
                        } else {
                            content = "设为管理员";
                        }
                        s=content;
                        builder.setItems(new String[]{"删除", content}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Type "2" makes deleteMember subtract the two header rows
                                        // from this position.
                                        deleteMember(newPosition, "2");
                                        break;
                                    case 1:
                                        if ("设为管理员".equals(s)) {
                                            addGroupManager(newPosition);
                                        } else if ("取消管理员".equals(s)) {
                                            deleteGroupManager(localPosition);
                                        }
                                        UtilsLog.e("xxxx", "--------设为管理员--------");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create().show();
                    }

                } else if ("manager".equals(role) && newPosition > 1 && "common".equals(ordinary_list_members.get(newPosition - 2).Role)) {
                    //我是管理员，我可以删除普通群成员
                    builder = new AlertDialog.Builder(mContext);
                    builder.setItems(new String[]{"删除",}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    deleteMember(newPosition, "2");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).create().show();
                }


                return true;
            }
        });
    }

    private void initView() {
        no_data_view = (RelativeLayout) findViewById(R.id.no_data_view);
        tv_list_mid_letter = (TextView) findViewById(R.id.tv_list_mid_letter);
        sideBarV2 = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBarV2);

        sideBarV2.setTextView(tv_list_mid_letter);
        // Placeholder header; getHeadView replaces it once page one arrives.
        headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.zxchat_activity_qun_member_headview, null);
        headListView = (MyListView) headView.findViewById(R.id.ll_qun_member_head);
        ll_header_search = (LinearLayout) findViewById(R.id.ll_header_search);
        ll_header_add = (LinearLayout) findViewById(R.id.ll_header_add);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
        iv_add_group = (ImageView) findViewById(R.id.iv_add_group);
        ll_header_add.setOnClickListener(this);
        ll_header_search.setOnClickListener(this);
        ll_header_back.setOnClickListener(this);
        lv_members = (XListView2) findViewById(R.id.group_members_lv);

        lv_members.setOnItemClickListener(this);
        fl = (FrameLayout) findViewById(R.id.fl);
        // The loading overlay stays up until a members reply or a failure message hides it.
        fl.setVisibility(View.VISIBLE);
        lv_members.setPullLoadEnable(true);// 开启上拉加载
        lv_members.setPullRefreshEnable(false);// 禁用下拉刷新
        lv_members.setXListViewListener(this);

    }


    /**
     * Allocates new, empty lists every time it runs, so any adapter built earlier still points at
     * the old ones. Nothing is fetched when there is no network; the empty view is shown and the
     * side bar is hidden instead.
     */
    private void initData() {
        dbManager = new ImDbManager(mContext);
        Intent intent = getIntent();
        list_members = new ArrayList<>();
        ordinary_list_members = new ArrayList<>();
        owner_and_manger_list = new ArrayList<>();
        pinyin_list = new ArrayList<>();
        groupinfo = (ImChatGroup) intent.getExtras().get("groupinfo");
        if (groupinfo != null) {
            // The add-member icon is hidden for an "emailgroup", and also below for a "common"
            // member of a group that is not public.
            if ("emailgroup".equals(groupinfo.groupType)) {
                iv_add_group.setVisibility(View.GONE);
            } else {
                iv_add_group.setVisibility(View.VISIBLE);
            }
        }
        serverid = getIntent().getStringExtra(INTENT_GROUPID);
        role = getIntent().getStringExtra("role");
        // The field's own value, false at first, is the default when the extra is absent.
        isPublicGroup = getIntent().getBooleanExtra("isPublicGroup", isPublicGroup);
        if ("common".equals(role) && !isPublicGroup) {
            iv_add_group.setVisibility(View.GONE);
        }
        if (Utils.isNetConn(mContext)) {
            no_data_view.setVisibility(View.GONE);
            sideBarV2.setClickable(true);
            getAllMember();
        } else {
            no_data_view.setVisibility(View.VISIBLE);
            sideBarV2.setClickable(false);
            sideBarV2.setVisibility(View.GONE);
        }


    }


    private void jumpToDetail(int position) {
        // Example: a tap on row 5 opens ordinary_list_members index 3.
        ImChatGroupMember member_selected = ordinary_list_members.get(position - 2);
        Intent intentToDetail = new Intent(this, ChatUserDetailAgentActivity.class);
        intentToDetail.putExtra("agentName", member_selected.name);
        intentToDetail.putExtra("form", member_selected.name);
        intentToDetail.putExtra("group_name", "我的好友");
        intentToDetail.putExtra("groupCardName", member_selected.groupCardName);
        intentToDetail.putExtra("fromActivity", "群聊天信息");
        startActivity(intentToDetail);
    }

    private void toAddMember() {
        Intent intent = new Intent();
        intent.setClass(mContext, ChatGroupMemberAddActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        // The reply comes back in onActivityResult with this same request code.
        startActivityForResult(intent, MSG_TO_ADD_MEMBER);
    }

    private void Myfinish() {
        Intent intent = new Intent();
        intent.putExtra("isAdd", isAdd);
        // The caller receives result code 1001 and the isAdd flag. The flag is cleared afterwards
        // because it is static and would otherwise carry over to the next instance.
        setResult(1001, intent);
        isAdd = false;
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        jumpToDetail(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_header_back:
                Myfinish();
                break;

            case R.id.ll_header_search:
                Intent intent = new Intent(mContext, ChatGroupSearchMemberActivity.class);
                intent.putExtra(INTENT_GROUPID, serverid);
                startActivity(intent);
                break;
            case R.id.ll_header_add:
                toAddMember();

                break;
            default:
                break;
        }
    }

    ;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MSG_TO_ADD_MEMBER:
                // Result code 1 means members were added. All lists are emptied, the adapters are
                // told, and paging restarts from page one.
                if (resultCode == 1) {
                    data.getIntExtra("total_size", 0);


                    if (list_members.size() > 0) {
                        list_members.clear();
                    }

                    if (ordinary_list_members.size() > 0) {
                        ordinary_list_members.clear();
                    }


                    if (owner_and_manger_list.size() > 0) {
                        owner_and_manger_list.clear();
                    }

                    mOrdinaryAdapter.notifyDataSetChanged();
                    mHeadViewAdapter.notifyDataSetChanged();
                    kickmembernum = 0;
                    searchIndex = 1;
                    getAllMember();
                    isAdd = true;
                }

                break;

            default:
                break;
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Myfinish();
        }
        // After Myfinish, the back key still goes to the superclass handler.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Member chosen for the kick in progress. DELETE_SUCCESS removes it from the lists and then
     * clears it, so only one kick at a time is tracked.
     */
    private ImChatGroupMember member;

    private void deleteMember(int position, String type) {

        // With no network a what-100 message is posted, which the Handler shows as a no-network
        // toast.
        if (!Utils.isNetworkAvailable(mContext)) {
            Message msg = new Message();
            msg.what = 100;
            handler.sendMessage(msg);
        } else {
            if ("1".equals(type)) {
                member = owner_and_manger_list.get(position);
            } else if ("2".equals(type)) {
                member = ordinary_list_members.get(position - 2);
            }
            // A fresh key per request lets the reply be matched to this kick.
            final String messagekey = UUID.randomUUID().toString();
            ChatManager.getInstance().geteBus().register(mContext, "kick", messagekey);
            sendSocket(getMap(COMMAND_KICK, messagekey, member.name, groupinfo.name));
        }
    }


    /**
     * Any send failure, including a missing client, posts SHOW_TOAST with a failure message.
     */
    private void sendSocket(HashMap<String, String> map) {
        try {
            ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
        } catch (Exception ex) {
            handler.obtainMessage(SHOW_TOAST, "删除失败").sendToTarget();
        }
    }

    /**
     * Builds a request that always carries this group's serverid as "message" and the group name
     * as "housetitle". msgContent, the member name for a kick, is added only when it is non-empty.
     */
    private HashMap<String, String> getMap(String command, String messagekey, String msgContent, String housetitle) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("command", command);
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("housetitle", housetitle);
        map.put("clienttype", "phone");
        map.put("type", ChatInit.getUserType());
        map.put("message", serverid);
        map.put("agentname", ChatInit.getNickname());
        map.put("messagekey", messagekey);

        if (!StringUtils.isNullOrEmpty(msgContent)) map.put("msgContent", msgContent);
        return map;
    }

    /**
     * Parses the kick reply on the calling thread and hands the Chat to the Handler as
     * DELETE_SUCCESS, where its result code decides between success and failure. A reply that
     * cannot be parsed becomes a failure toast.
     */
    public void kickStart(String result) {
        try {
            Chat chat = new Chat(result);
            Message msg = Message.obtain();
            msg.obj = chat;
            msg.what = DELETE_SUCCESS;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = "删除失败";
            msg.what = SHOW_TOAST;
            handler.sendMessage(msg);
        }
    }


    /**
     * 所有的群成员
     */
    public void getAllMember() {

        String messagekey = UUID.randomUUID().toString();
        HashMap<String, String> param = new HashMap<>();
        param.put("command", "getgroupuserlistpagingv2");
        param.put("messagekey", messagekey);
        param.put("form", ChatInit.getImusername());
        param.put("msgContent", serverid);
        // For example, page 2 sends "20,2".
        param.put("message", pageSize + "," + searchIndex);
        ChatManager.getInstance().geteBus().register(this, "getgroupuserlistpagingv2", messagekey);
        try {
            ZXChat_ChatService.client.send(Tools.getJsonForMap(param));
        } catch (Exception ex) {
            handler.obtainMessage(SHOW_TOAST, "获取群成员失败").sendToTarget();
        }
    }

    public void getgroupuserlistpagingv2Start(String result) {
        UtilsLog.e("xxxx", "ALLMENBER getgroupuserlistpaging==" + result);

        Log.i("mylog", "--" + result);
        // An empty or null reply ends the load with a failure toast instead of a list.
        if (result == null || result == "") {
            Message msg = new Message();
            msg.obj = "删除失败";
            msg.what = SHOW_TOAST;
            handler.sendMessage(msg);
            return;
        } else {

            try {
                // Any parse error, including a reply with no data list, lands in the catch block
                // and posts a failure toast.
                GroupMembersBean mGroupMembersBean = new Gson().fromJson(result, GroupMembersBean.class);
                List<GroupMembersBean.DataEntity> data = mGroupMembersBean.getData();
                getAllMemeberCount = mGroupMembersBean.getTotal();
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        ImChatGroupMember impl = new ImChatGroupMember();
                        impl.name = data.get(i).getUsername();
                        impl.nickname = data.get(i).getNickname();
                        // The nickname is stored in both nickname and username.
                        impl.username = data.get(i).getNickname();
                        impl.LogoUrl = data.get(i).getIcon();
                        impl.Role = data.get(i).getRoleid();
                        impl.groupCardName = data.get(i).getCardname();
                        //            所有的成员
                        list_members.add(impl);

                        // Any role other than "owner" or "manager", including a missing one, puts
                        // the member in the ordinary list.
                        if ("owner".equals(impl.Role) || "manager".equals(impl.Role)) {//群主或者群管理员

                            //            将群主和管理员分出来
                            owner_and_manger_list.add(impl);

                        } else {
//                          非群主和非管理员
                            ordinary_list_members.add(impl);

                        }
                    }
//一定要是在获取到了所有的群成员之后
                    sortGroupItem(ordinary_list_members);

                }
                // Sent even when the page was empty, so the overlay is hidden and the paging check
                // can switch loading off.
                Message msg = Message.obtain();
                msg.what = GET_MEMBER_SUCCESS;     //将"正在获取群成员"界面隐藏掉
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.obj = "删除失败";
                msg.what = SHOW_TOAST;
                handler.sendMessage(msg);
                return;

            }
        }
    }

    /**
     * Any failed members request ends in the same failure toast, which also hides the overlay and
     * stops further loading.
     */
    public void getgroupuserlistpagingv2End(String result) {
        Log.i("mylog", "getgroupuserlistpagingv2end--" + result);
        Message msg = new Message();
        msg.obj = "获取群成员失败";
        msg.what = SHOW_TOAST;
        handler.sendMessage(msg);


    }


    public void addGroupManager(int newPosition) {
        // Uses the same two-row header offset as the main list's long press.
        ImChatGroupMember groupMember = ordinary_list_members.get(newPosition - 2);

        final String messagekey = UUID.randomUUID().toString();
        HashMap<String, String> param = new HashMap<>();
        param.put("command", "addgroupmanager");
        param.put("messagekey", messagekey);
        param.put("form", ChatInit.getImusername());
        param.put("sendto", "");
        param.put("clienttype", "phone");
        param.put("type", "oa");
        param.put("message", serverid);
        param.put("agentname", ChatInit.getNickname());
        param.put("msgContent", groupMember.name);
        param.put("purpose", "manager");
        ChatManager.getInstance().geteBus().register(this, "addgroupmanager", messagekey);

        try {
            ZXChat_ChatService.client.send(Tools.getJsonForMap(param));
        } catch (Exception ex) {
            handler.obtainMessage(SHOW_TOAST, "设置失败").sendToTarget();
        }


    }

    public void addgroupmanagerStart(String result) {
        UtilsLog.e("xxxx", "addGroupManager==" + result);

        if (result == null || result == "") {

        } else {
            try {
                Chat chat = new Chat(result);
                String addGroupManagerMark = null;
                // The reply message is the group id, then a result code. The code is read with
                // Integer.valueOf, so a non-numeric code is caught by the general catch block
                // below.
                String tempStr[] = chat.message.split(",");
                if (tempStr != null && tempStr.length > 1) {
                    Message msg = new Message();
                    addGroupManagerMark = tempStr[1];
                    switch (Integer.valueOf(addGroupManagerMark)) {
                        case 0://设置失败
                            msg.obj = "设置失败";
                            msg.what = SHOW_TOAST;
                            handler.sendMessage(msg);
                            break;
                        case 1://设置成功
                            msg.obj = "设置成功";
                            // Paging and all three lists are reset before the message is posted.
                            // what is set twice and ends as REFLESH_VIEW, which refreshes the
                            // adapters and fetches page one again.
                            searchIndex = 1;
                            list_members.clear();
                            ordinary_list_members.clear();
                            owner_and_manger_list.clear();
                            msg.what = SHOW_TOAST;
                            msg.what = REFLESH_VIEW;
                            handler.sendMessage(msg);
                            UtilsLog.e("xxxx", "toast addgroupmanagerStart message return 1");
                            break;
                        case 2://最多可以设置5位管理员
                            msg.obj = "最多可以设置5位管理员";
                            msg.what = SHOW_TOAST;
                            handler.sendMessage(msg);
                            break;
                        case 3://该群不存在
                            msg.obj = "该群不存在";
                            msg.what = SHOW_TOAST;
                            handler.sendMessage(msg);
                            Utils.toast(mContext, "该群不存在");
                            break;
                        case 4://该成员已经是管理员
                            msg.obj = "该成员已经是管理员";
                            msg.what = SHOW_TOAST;
                            handler.sendMessage(msg);
                            break;

                        default:
                            break;
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void addgroupmanagerEnd(String result) {
        Message msg = new Message();
        msg.obj = "设置失败";
        msg.what = SHOW_TOAST;
        handler.sendMessage(msg);
    }

    public void deleteGroupManager(int newPosition) {
        // Indexes owner_and_manger_list with the position exactly as passed in, with no header
        // offset.
        ImChatGroupMember groupMember = owner_and_manger_list.get(newPosition);
        final String messagekey = UUID.randomUUID().toString();
        HashMap<String, String> param = new HashMap<>();
        param.put("command", "deletegroupmanager");
        param.put("messagekey", messagekey);
        param.put("form", ChatInit.getImusername());
        param.put("sendto", "");
        param.put("clienttype", "phone");
        param.put("type", "oa");
        param.put("message", serverid);
        param.put("agentname", ChatInit.getNickname());
        param.put("msgContent", groupMember.name);
        param.put("purpose", "common");//common表示取消管理员
        ChatManager.getInstance().geteBus().register(this, "deletegroupmanager", messagekey);

        try {
            ZXChat_ChatService.client.send(Tools.getJsonForMap(param));
        } catch (Exception ex) {
            handler.obtainMessage(SHOW_TOAST, "删除失败").sendToTarget();
        }


    }

    public void deletegroupmanagerStart(String result) {
        UtilsLog.e("xxxx", "deletegroupmanager==" + result);

        if (result == null || result == "") {

        } else {
            try {
                Chat chat = new Chat(result);
                String deleteGroupManagerMark = null;
                String tempStr[] = chat.message.split(",");
                if (tempStr != null && tempStr.length > 1) {
                    Message msg = new Message();
                    deleteGroupManagerMark = tempStr[1];
                    // Codes: 0 means failure, 1 means success with a full reload, 2 means the
                    // group does not exist. Any other code is ignored without a toast.
                    switch (Integer.valueOf(deleteGroupManagerMark)) {
                        case 0://删除失败
                            msg.obj = "删除失败";
                            msg.what = SHOW_TOAST;
                            handler.sendMessage(msg);
                            break;
                        case 1://删除成功
                            msg.obj = "删除成功";
                            searchIndex = 1;
                            list_members.clear();
                            owner_and_manger_list.clear();
                            ordinary_list_members.clear();
                            msg.what = SHOW_TOAST;
                            msg.what = REFLESH_VIEW;
                            handler.sendMessage(msg);
                            UtilsLog.e("xxxx", "toast addgroupmanagerStart message return 1");
                            break;
                        case 2://该群不存在
                            msg.obj = "该群不存在";
                            msg.what = SHOW_TOAST;
                            handler.sendMessage(msg);
                            break;
                        default:
                            break;
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void deletegroupmanagerEnd(String result) {
        Message msg = new Message();
        msg.obj = "删除失败";
        msg.what = SHOW_TOAST;
        handler.sendMessage(msg);
    }


    /**
     * Copies the listed fields from another member and fills in TrueName when it is empty. For
     * example, an empty TrueName and an empty nickname with name "abc" leave both TrueName and
     * nickname set to "abc". control defaults to 0, which equals NORMALMEMBER.
     */
    class myMember extends ImChatGroupMember {
        static final int NORMALMEMBER = 0;
        static final int ADDMEMBER = 1;
        static final int DELETEMEMBER = 2;
        static final int HOSTCONTROL = 3;
        int control = 0;

        myMember() {

        }

        myMember(ImChatGroupMember member) {
            this.contact_id = member.contact_id;
            this.chat_group_id = member.chat_group_id;

            this.name = member.name;
            this.nickname = member.nickname;
            this.chat_group_potrait = member.chat_group_potrait;
            this.SolvivoId = member.SolvivoId;
            this.SolvivoName = member.SolvivoName;
            this.LogoUrl = member.LogoUrl;
            this.CityName = member.CityName;
            this.OrgName = member.OrgName;
            this.Phone = member.Phone;
            this.TrueName = member.TrueName;
            this.Introduction = member.Introduction;
            this.RemarksName = member.RemarksName;
            this.groupCardName = member.groupCardName;
            if (StringUtils.isNullOrEmpty(TrueName)) {
                TrueName = nickname;
                if (StringUtils.isNullOrEmpty(TrueName)) {
                    TrueName = name;
                    nickname = name;
                }
            }
        }

        @Override
        public String toString() {
            return "name:" + nickname + ",";
        }
    }




    /**
     * Adapter for the header list. It keeps a reference to the list it is given rather than a
     * copy, so clearing or filling that list and then calling notifyDataSetChanged is enough to
     * update the rows.
     */
    class HeadViewAdapter extends BaseAdapter {

        private List<ImChatGroupMember> owner_and_manger_list;
        private Context mContext;
        private LayoutInflater inflater;

        public HeadViewAdapter(List<ImChatGroupMember> owner_and_manger_list, Context mContext) {
            super();
            this.owner_and_manger_list = owner_and_manger_list;
            this.mContext = mContext;
            inflater = LayoutInflater.from(mContext);
        }


        @Override
        public int getCount() {
            return owner_and_manger_list.size();
        }

        @Override
        public Object getItem(int position) {
            return owner_and_manger_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            private ImageView iv;
            private TextView tv_mane;
            private TextView iv_role;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImChatGroupMember member = owner_and_manger_list.get(position);
            ViewHolder holder;
            // Standard view-holder reuse: a row is inflated and tagged once, and recycled rows get
            // their views back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.zxchat_select_group_search_item1, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv_left_icon);
                holder.iv_role = (TextView) convertView.findViewById(R.id.iv_role_icon);
                holder.tv_mane = (TextView) convertView.findViewById(R.id.tv_menu_child);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String groupCardName = "";
            if (!StringUtils.isNullOrEmpty(member.groupCardName)) {
                groupCardName = "  (" + member.groupCardName + ")";
            }
            // The display name is the first non-empty of nickname, SolvivoName, name and username,
            // followed by the group card name in parentheses when present.
            if (!StringUtils.isNullOrEmpty(member.nickname)) {
                holder.tv_mane.setText(StringUtils.deleteMH(member.nickname + groupCardName));
            } else if (!StringUtils.isNullOrEmpty(member.SolvivoName)) {
                holder.tv_mane.setText(StringUtils.deleteMH(member.SolvivoName + groupCardName));
            } else if (!StringUtils.isNullOrEmpty(member.name)) {
                holder.tv_mane.setText(StringUtils.deleteMH(member.name + groupCardName));
            } else if (!StringUtils.isNullOrEmpty(member.username)) {
                holder.tv_mane.setText(StringUtils.deleteMH(member.username + groupCardName));
            }

            if (!StringUtils.isNullOrEmpty(member.LogoUrl)) {
                ImageUtils.setImage(member.LogoUrl, R.drawable.zxchat_user_avater_default, holder.iv);
            } else {
                holder.iv.setImageResource(R.drawable.zxchat_user_avater_default);
            }
            if ("owner".equals(member.Role)) {
                holder.iv_role.setVisibility(View.VISIBLE);
                // mutate gives this row its own copy of the background, so changing its color does
                // not recolor other rows that share the same drawable.
                GradientDrawable myGrad = (GradientDrawable) holder.iv_role.getBackground().mutate();
                myGrad.setColor(Color.parseColor("#FFB400"));
                holder.iv_role.setText("群主");
            } else if ("manager".equals(member.Role)) {
                holder.iv_role.setVisibility(View.VISIBLE);
                GradientDrawable myGrad = (GradientDrawable) holder.iv_role.getBackground().mutate();
                myGrad.setColor(Color.parseColor("#35C9F1"));
                holder.iv_role.setText("管理员");
            } else {
                // Members who are neither owner nor manager show no badge; a recycled row must
                // hide it again here.
                holder.iv_role.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * 将名字进行排序
     */
    private void sortGroupItem(List<ImChatGroupMember> ordinary_list_members) {

        if (ordinary_list_members != null) {
            // Sorts by the uppercased pinyin of nickname followed by name. Characters that are not
            // Han keep their own form, so names in Latin letters sort among the pinyin keys.
            Collections.sort(ordinary_list_members, new Comparator<ImChatGroupMember>() {
                @Override
                public int compare(ImChatGroupMember lhs, ImChatGroupMember rhs) {
                    String name1 = StringUtils.deleteMH(lhs.nickname) + StringUtils.deleteMH(lhs.name);
                    String name2 = StringUtils.deleteMH(rhs.nickname) + StringUtils.deleteMH(rhs.name);

                    String key1 = getPinyin(name1).toUpperCase();
                    String key2 = getPinyin(name2).toUpperCase();
                    return key1.compareTo(key2);
                }
            });
        }
        // Rebuilt from scratch after each sort, so the letters follow the current order of the
        // list.
        pinyin_list.clear();
        if (ordinary_list_members != null) {
            for (ImChatGroupMember item : ordinary_list_members) {
                // A member with an empty name adds no letter, so this list can end up shorter than
                // the member list.
                if (!StringUtils.isNullOrEmpty(item.name)) {
                    if (!StringUtils.isNullOrEmpty(item.nickname)) {
                        Character pinyin = getPinyin(StringUtils.deleteMH(item.nickname)).toUpperCase().charAt(0);
                        // Any first character outside A to Z, such as a digit, is grouped under
                        // '#'; for example, "9x" gives '#' and "Bob" gives 'B'.
                        if (pinyin > 'Z' || pinyin < 'A') {
                            pinyin = '#';
                        }
                        pinyin_list.add(pinyin);
                    } else {
                        Character pinyin = getPinyin(StringUtils.deleteMH(item.name)).toUpperCase().charAt(0);
                        if (pinyin > 'Z' || pinyin < 'A') {
                            pinyin = '#';
                        }
                        pinyin_list.add(pinyin);
                    }


                }
            }
        }
    }

    /**
     * 将字符串转换为拼音
     */
    public static String getPinyin(String chinese) {
        StringBuilder sb = new StringBuilder();
        String tempPinyin;
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Each Han character becomes its toneless pinyin and any other character is kept as is;
        // for example, "a中" gives "azhong".
        for (int i = 0; i < chinese.length(); i++) {
            tempPinyin = getCharacterPinyin(chinese.charAt(i), format);
            if (tempPinyin == null) {
                sb.append(chinese.charAt(i));
            } else {
                sb.append(tempPinyin);
            }
        }
        return sb.toString();
    }

    /**
     * 汉字转换为汉语拼音
     */
    public static String getCharacterPinyin(char c, HanyuPinyinOutputFormat format) {
        String[] pinyin = null;
        // A bad format combination is only logged; pinyin stays null, so the character is treated
        // as non-Han.
        try {
            pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // 如果c不是汉字，toHanyuPinyinStringArray会返回null
        if (pinyin == null)
            return null;
        // 只取一个发音，如果是多音字，仅取第一个发音
        return pinyin[0];
    }

}
