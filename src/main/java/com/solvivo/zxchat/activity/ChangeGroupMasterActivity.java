/*
 * Lets the current user hand ownership of a chat group to another member. The group id and name
 * arrive in the launching intent, and members are requested twenty at a time over the chat client.
 * Every reply, failure and dialog confirmation becomes a message for one handler, which updates
 * the list, the title and the load-more state. Tapping a member opens a confirmation dialog, and
 * confirming sends the transfer command. A successful reply updates the locally stored group host,
 * returns RESULT_OK and closes the screen.
 */
package com.solvivo.zxchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.CommonDialog;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.GroupMembersListAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.GroupMembersBean;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ChangeGroupMasterActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private LinearLayout ll_header_search, ll_header_back;
    private XListView lv_members;
    /**
     * Handler code given to the confirmation dialog. It shares the value 2 with SEARCH_RESULT,
     * which is only used as an activity request code and never as a handler message.
     */
    private final int LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG = 2;
    private final int GROUP_MASTER_OVER = 1;
    private final int GROUP_MASTER_ERROR = 0;
    private final int SEARCH_RESULT = 2;
    public final int GET_LIST = 3;
    public final int NOT_SELF = 4;
    public final int FAILURE_DATA = 5;
    private TextView tv_header_title;
    private String serverid;
    private String groupname;
    private ArrayList<ImChatGroupMember> list_members;
    private GroupMembersListAdapter mAdapter;
    private ImDbManager dbManager;
    private CommonDialog commonDialog = null;
    private String newmasterid;
    private String newmastername;
    /**
     * pageIndex is one-based and names the last page requested; count holds the server's total
     * member count from the latest page reply.
     */
    private int pageSize = 20;
    private int pageIndex = 1;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_delete_members);
        LayoutInflater.from(this);
        initView();
        initData();
    }

    private void initView() {
        ll_header_search = (LinearLayout) findViewById(R.id.ll_header_search);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
        ll_header_search.setOnClickListener(this);
        ll_header_back.setOnClickListener(this);
        LayoutInflater.from(mContext).inflate(R.layout.zxchat_zf_more, null);
        lv_members = (XListView) findViewById(R.id.group_members_lv);
        lv_members.setOnItemClickListener(this);
        lv_members.setPullLoadEnable(true);
        // Only pull-up paging is used; pull-to-refresh stays off, which is why onRefresh does
        // nothing.
        lv_members.setPullRefreshEnable(false);
        lv_members.setXListViewListener(this);
    }

    private void initData() {
        Intent intent = this.getIntent();
        serverid = intent.getStringExtra("groupid");
        groupname = intent.getStringExtra("groupname");
        list_members = new ArrayList<>();
        dbManager = new ImDbManager(mContext);

        getUsernames();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Adapter position 1 maps to list_members entry 0, so the offset of one picks the tapped
        // member. Its name field is the account id sent as the new host.
        newmasterid = list_members.get(position - 1).name;
        newmastername = list_members.get(position - 1).nickname;
        // Choosing oneself is rejected with a toast instead of a dialog.
        if (ChatInit.getImusername().equals(newmasterid)) {
            Message msg = new Message();
            msg.what = NOT_SELF;
            handler.sendMessage(msg);
        } else {
            // When the member has no nickname, the dialog shows the account name passed through
            // StringUtils.deleteMH.
            if (StringUtils.isNullOrEmpty(newmastername)) {
                newmastername = StringUtils.deleteMH(list_members.get(position - 1).name);
            }
            // The dialog is given the handler and the confirm code, and handleMessage answers that
            // code by calling setGroupMaster, so the transfer is sent only after confirmation.
            commonDialog = new CommonDialog(
                    this,
                    handler,
                    LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG,
                    "",
                    "确定将群主转让给：" + newmastername, 3);
            commonDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_header_back:
                this.finish();
                break;

            case R.id.ll_header_search:
                Intent intent = new Intent(mContext, ChatGroupSearchMemberActivity.class);
                // Only the members paged in so far are handed to the search screen.
                intent.putExtra("memberList", list_members);
                intent.putExtra("from", "ChangeGroupMasterActivity");
                intent.putExtra("serverid", serverid);//群组id
                intent.putExtra("housetitle", groupname);//群组名称
                startActivityForResult(intent, SEARCH_RESULT);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SEARCH_RESULT:
                // -1 is RESULT_OK: when the search screen reports success, the success is passed
                // on to this screen's caller and this screen closes too.
                if (resultCode == -1) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    this.finish();
                }
                break;

            default:
                break;
        }
    }

    private void setGroupMaster() {
        // msgContent carries the chosen member's account id, and houseid and housetitle carry the
        // group id and name; sendto and message stay empty.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", "transfergroup");
        map.put("form", ChatInit.getImusername());
        map.put("sendto", "");
        map.put("clienttype", "phone");
        map.put("type", "oa");
        map.put("housetitle", groupname);
        map.put("houseid", serverid);
        map.put("message", "");
        map.put("agentname", ChatInit.getNickname());
        map.put("msgContent", newmasterid);
        String messagekey = UUID.randomUUID().toString();
        map.put("messagekey", messagekey);
        UtilsLog.e("xxxx", map.toString());
        try {
            // Registers for the reply under the command and a fresh messagekey before sending, so
            // a quick reply is not missed. Send errors are reported as a failed transfer.
            ChatManager.getInstance().geteBus().register(this, "transfergroup", messagekey);
            ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
        } catch (Exception e) {
            handler.sendEmptyMessage(GROUP_MASTER_ERROR);
        }
    }

    public void transfergroupStart(String response) {
        UtilsLog.e("xxxx", "transfergroupStart" + response.toString());
        try {
            UtilsLog.e("xxxx", "transfergroupStart =  " + response);
            Chat chat = new Chat(response);
            // The reply counts as success only when the group is already stored locally and the
            // reply's message is "1". The first comma-separated field of msgContent becomes the
            // stored host id, so "id1,id2" stores "id1".
            ImChatGroup hasImChatGroup = dbManager.getChatGroupByID(serverid);
            if (hasImChatGroup != null) {
                if (chat.message.equals("1")) {
                    hasImChatGroup.grouphost_agentid = chat.msgContent.split(",")[0];
                    dbManager.updateChatGroup(hasImChatGroup);
                    handler.sendEmptyMessage(GROUP_MASTER_OVER);
                } else {
                    handler.sendEmptyMessage(GROUP_MASTER_ERROR);
                }
            } else {
                handler.sendEmptyMessage(GROUP_MASTER_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(GROUP_MASTER_ERROR);
        }
    }

    /**
     * Every call is reported as a failed transfer, whatever the response says.
     */
    public void transfergroupEnd(String response) {
        handler.sendEmptyMessage(GROUP_MASTER_ERROR);
    }

    private void getUsernames() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", "getgroupuserlistpagingv2");
        String messagekey = UUID.randomUUID().toString();
        map.put("messagekey", messagekey);
        map.put("form", ChatInit.getImusername());
        map.put("msgContent", serverid);
        // Page request as "size,index", e.g. "20,1" for the first page and "20,2" after one
        // load-more.
        map.put("message", pageSize + "," + pageIndex);
        map.put("filter", "");
        try {
            ChatManager.getInstance().geteBus().register(this, "getgroupuserlistpagingv2", messagekey);
            ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
        } catch (Exception e) {
            // A send failure goes through the same path as a failed reply, so the user sees the
            // error toast and pageIndex is rolled back.
            getgroupuserlistpagingv2End(e.toString());
        }
    }

    public void getgroupuserlistpagingv2Start(String response) {
        try {
            UtilsLog.e("xxxx", "getgroupuserlistpagingStart==" + response);
            GroupMembersBean mGroupMembersBean = new Gson().fromJson(response, GroupMembersBean.class);
            List<GroupMembersBean.DataEntity> data = mGroupMembersBean.getData();
            // If parsing the reply throws here or above, the catch below only logs it, so no
            // GET_LIST message is sent and the list stays unchanged.
            count = Integer.valueOf(mGroupMembersBean.getTotal());
            if (data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
                    imChatGroupMember.name = data.get(i).getUsername();
                    imChatGroupMember.nickname = data.get(i).getNickname();
                    // The nickname fills both nickname and username; name holds the account id.
                    imChatGroupMember.username = data.get(i).getNickname();
                    imChatGroupMember.LogoUrl = data.get(i).getIcon();
                    imChatGroupMember.Role = data.get(i).getRoleid();
                    // Members are appended, not replaced, so each page extends the list the
                    // adapter already shows.
                    list_members.add(imChatGroupMember);
                }
            }
            Message msg = new Message();
            msg.what = GET_LIST;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getgroupuserlistpagingv2End(String response) {
        UtilsLog.e("xxxx", "getgroupuserlistpagingend  =   " + response);
        Message msg = Message.obtain();
        // The toast text tells a missing network connection apart from any other failure.
        if (!Utils.isNetConn(mContext)) {
            msg.obj = getResources().getString(R.string.zxchat_connect_net_abnormal);
        } else {
            msg.obj = "加载群成员失败！";
        }
        msg.what = FAILURE_DATA;
        handler.sendMessage(msg);
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs
     * messages on the main thread. Every UI change after a request goes through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_MASTER_OVER:
                    Utils.toast(mContext, "转让群主成功");
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    ChangeGroupMasterActivity.this.finish();
                    break;

                case GROUP_MASTER_ERROR:
                    Toast.makeText(mContext, "转让群主失败", Toast.LENGTH_SHORT).show();
                    break;

                case LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG:
                    setGroupMaster();
                    break;
                case GET_LIST:
                    lv_members.setPullLoadEnable(true);
                    if (list_members != null && list_members.size() > 0) {
                        tv_header_title.setText("群成员(" + count + "人)");
                        // Load-more is switched off once the fetched pages cover the total. With
                        // count 45, pageIndex 2 gives 40 and keeps it on, while pageIndex 3 gives
                        // 60 and turns it off.
                        if (count <= pageIndex * pageSize) {
                            lv_members.setPullLoadEnable(false);
                        }
                    } else {
                        lv_members.setPullLoadEnable(false);
                    }
                    // The adapter is built once, on the first page. Later pages only notify it,
                    // since it wraps the same list_members that grew.
                    if (pageIndex == 1) {
                        mAdapter = new GroupMembersListAdapter(mContext, list_members);
                        lv_members.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case NOT_SELF:
                    Toast.makeText(mContext, "不能将群主转让给自己", Toast.LENGTH_SHORT).show();
                    break;
                case FAILURE_DATA:
                    // Undoes the increment from onLoadMore so the next pull asks for the same page
                    // again; page 1 is never decremented.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    Utils.showToast(mContext, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page index is advanced before the request and rolled back in FAILURE_DATA if the
        // request fails. With count 45 and pageIndex 2, 45 > 40, so page 3 is requested.
        if (count > pageIndex * pageSize) {
            pageIndex++;
            getUsernames();
        } else {
            Utils.toast(mContext, "加载结束");
            lv_members.setPullLoadEnable(false);
        }
    }
}
