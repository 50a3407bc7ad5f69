/*
 * Shows a paged list of a group's members, other than the current user, so their group card names
 * can be changed. The background task GetData sends one page request of 20 through the chat
 * service client, after registering the activity on the event bus under the command name and a
 * fresh message key. The public Start and End methods turn a reply or a failure into messages for
 * mHandler, which merges the page into groupMembersList, sorts it by pinyin of nickname and shows
 * or hides the load-more footer. searchIndex is the shared page counter: resume and the card-name
 * broadcast reset it to 1 and reload, a footer click advances it, and a failed later page rolls it
 * back.
 */
package com.solvivo.zxchat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.CursorJoiner;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.ChangeGroupMembersCardAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.GroupMembersBean;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.NewPullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 修改群成员名片
 */
public class ChangeGroupMembersCardActivity extends BaseActivity {
    public static final String TAG = "ChangeGroupMembersCardActivity";
    private LinearLayout ll_header_right;
    private TextView tv_header_middle;
    private LinearLayout ll_header_back;

    private NewPullToRefreshListView lv_result;
    private ImDbManager mImDbManager;
    private String groupId;
    private ArrayList<ImChatGroupMember> groupMembersList;
    private ChangeGroupMembersCardAdapter mAdapter;
    /**
     * Page number sent in the request, starting at 1; the value 1 also tells the handler to clear
     * the list and build a new adapter instead of appending.
     */
    private int searchIndex = 1;
    private View footmore;
    private TextView foot_tv_more;
    private ProgressBar foot_pb_loading;
    private TextView tv_nodata;
    /**
     * Member total reported by the server, which can count the current user; the handler compares
     * it with the list size to decide whether another page exists.
     */
    private int groupTotalNumber;

    private MyBroadcastReceiver mReceiver;

    private ChatDbManager mChatDbManager;
    private ProgressBar pb_group_members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
        setContentView(R.layout.zxchat_activity_change_group_members_card);
        mChatDbManager = new ChatDbManager(this);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdapter is set only after a first page has arrived, so the first resume right after
        // onCreate usually skips here and leaves the request from initData as the only one.
        if(groupMembersList!=null && searchIndex>=1 && mAdapter!=null){
            // The list is emptied and the adapter notified before the request, so stale rows do
            // not remain while page 1 reloads.
            groupMembersList.clear();//清空数据源
            searchIndex =1;
            mAdapter.notifyDataSetChanged();
            //重新加载群成员名片
            new GetData().execute();
        }
    }

    private void initListener() {
        mReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("changegroupcardnamecast");
        // From API 33 a dynamic receiver must state whether it is exported; on older versions the
        // package-scoped permission limits which senders can deliver the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.RECEIVE_INTERNAL", null);
        }

        ll_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //页面跳转，跳转到搜索页面
                Intent intent = new Intent(ChangeGroupMembersCardActivity.this, ChatGroupSearchMemberActivity2.class);
                // The search screen receives the group id under the key "houseid", not "groupId".
                intent.putExtra("houseid", groupId);
                startActivity(intent);
            }
        });


        ll_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_result.setOnItemClickListener(listener);

    }

    private void initData() {
        groupMembersList = new ArrayList<ImChatGroupMember>();
        mImDbManager = new ImDbManager(mContext);
        groupId = getIntent().getStringExtra("groupId");

        //加载群成员名片
        new GetData().execute();

        // The footer stays off the list until a loaded page shows that more members remain.
        lv_result.removeFooterView(footmore);
    }


    private void initView() {
        ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
        tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
        ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
        tv_header_middle.setText("修改群成员名片");

        lv_result = (NewPullToRefreshListView) findViewById(R.id.lv_result);
        // Inflated once and reused; the handler adds and removes this same view as paging state
        // changes.
        footmore = LayoutInflater.from(mContext).inflate(R.layout.zxchat_zf_more, null);
        foot_tv_more = (TextView) footmore.findViewById(R.id.tv_more);
        foot_pb_loading = (ProgressBar) footmore.findViewById(R.id.pb_loading);
        foot_pb_loading.setVisibility(View.GONE);

        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        pb_group_members = (ProgressBar) findViewById(R.id.pb_group_members);
    }

    /**
     * 点击foot,加载更多（分页）
     */
    AdapterView.OnItemClickListener listener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view,
                                int position, long rowid) {
                // The footer is a list footer view, so its clicks arrive through the item
                // listener; clicks on member rows are ignored here.
                if (footmore.equals(view)) {
                    // 点击加载更多
                    searchIndex++;
                    foot_pb_loading.setVisibility(View.VISIBLE);
                    foot_tv_more.setText("正在加载更多...");
                    new GetData().execute();
                }
        }
    };

    /**
     * 群成员列表返回结果
     * @param json
     */
    public void getgroupuserlistpagingv2Start(String json) {
         UtilsLog.e("xxxx", "getgroupuserlistpagingStart===" + json);
        try {
            Gson gson = new Gson();
            GroupMembersBean mGroupMembersBean = gson.fromJson(json, GroupMembersBean.class);

            Message msg = Message.obtain();
            msg.obj=mGroupMembersBean;
            msg.what = 9527;
            mHandler.sendMessage(msg);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The json argument is not read; the toast text depends only on whether the network is
     * connected. doInBackground also calls this when registering or sending throws.
     */
    public void getgroupuserlistpagingv2End(String json) {
        Message msg = Message.obtain();
        if(!Utils.isNetConn(mContext)){
            msg.obj = getResources().getString(R.string.zxchat_connect_net_abnormal);
        }else {
            msg.obj = "加载群成员失败！";
        }

        msg.what = 9528;
        mHandler.sendMessage(msg);
    }

    /**
     * Created while the activity is constructed, so it is bound to the main looper and all paging
     * state below is changed on the main thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 9527:
                    GroupMembersBean mGroupMembersBean = (GroupMembersBean) msg.obj;
                    List<GroupMembersBean.DataEntity> data = mGroupMembersBean.getData();
                    // The total arrives as a string; a non-numeric value throws
                    // NumberFormatException inside the handler.
                    groupTotalNumber = Integer.parseInt(mGroupMembersBean.getTotal());

                    if(searchIndex==1)
                        groupMembersList.clear();//清空数据源

                    if (data.size() > 0) {
                        lv_result.setVisibility(View.VISIBLE);
                        pb_group_members.setVisibility(View.GONE);
                        for (int i = 0; i < data.size(); i++) {
                            ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
                            imChatGroupMember.name = data.get(i).getUsername();
                            imChatGroupMember.nickname = data.get(i).getNickname();
                            imChatGroupMember.username = data.get(i).getNickname();
                            imChatGroupMember.LogoUrl = data.get(i).getIcon();
                            imChatGroupMember.Role = data.get(i).getRoleid();
                            imChatGroupMember.groupCardName = data.get(i).getCardname();
                            // The current user is never added, so the list can hold at most total
                            // minus one entries.
                            if(!ChatInit.getImusername().equals(imChatGroupMember.name))
                                groupMembersList.add(imChatGroupMember);
                        }
                        // Example: total 45 leaves 44 other members; after page 1 the list holds
                        // about 20, 44 > 20, so the footer appears; once all 44 are loaded the
                        // footer is removed. Removing before adding keeps the footer from being
                        // attached twice.
                        if(groupTotalNumber-1>groupMembersList.size()){
                            lv_result.removeFooterView(footmore);
                            lv_result.addFooterView(footmore);
                            foot_tv_more.setText("点击加载");
                            foot_pb_loading.setVisibility(View.GONE);
                        }else {
                            lv_result.removeFooterView(footmore);
                        }

                        // The whole list is re-sorted after each page, so new rows interleave with
                        // earlier ones rather than being appended at the end.
                        sortGroupItem(groupMembersList);
                    }

                    // Later pages only notify, because the adapter was built over the same list
                    // object that was just extended.
                    if(searchIndex==1) {
                        mAdapter = new ChangeGroupMembersCardAdapter(mContext, groupMembersList,groupId);
                        lv_result.setAdapter(mAdapter);
                    }else {
                        mAdapter.notifyDataSetChanged();
                    }

                    lv_result.onRefreshComplete();//关闭刷新
                    break;

                case 9528:
                    pb_group_members.setVisibility(View.GONE);
                    lv_result.setVisibility(View.VISIBLE);
                    // A failed later page restores the previous page number, so the next footer
                    // click retries the same page; a failed page 1 keeps the index at 1.
                    if(searchIndex>1){
                        searchIndex--;
                        foot_tv_more.setText("点击加载");
                        foot_pb_loading.setVisibility(View.GONE);
                    }
                    lv_result.onRefreshComplete();
                    Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 对Item进行排序（根据首字母）
     */
    @SuppressWarnings("unchecked")
    private void sortGroupItem(List<ImChatGroupMember> mList) {

        if (mList != null) {
            // Orders members by upper-cased pinyin of nickname, e.g. "张三" becomes "ZHANGSAN" and
            // "Bob" becomes "BOB", so Bob sorts first.
            Collections.sort(mList, new Comparator() {
                public int compare(Object lhs, Object rhs) {
                    String name1 = ((ImChatGroupMember) lhs).nickname;
                    String name2 = ((ImChatGroupMember) rhs).nickname;
                    return getPinyin1(name1).toUpperCase().compareTo(
                            getPinyin1(name2).toUpperCase());
                }
            });
        }
    }

    /**
     * 获取汉字串的拼音，英文字符不变
     *
     * @param chinese
     *            汉字串
     * @return 汉语拼音
     */
    private String getPinyin1(String chinese) {
        // Each character becomes its first toneless pinyin reading and any other character is kept
        // as is, e.g. "李a" yields "lia".
        StringBuilder pybf = new StringBuilder();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < arr.length; i++) {
            String tempPinyin = getCharacterPinyin1(arr[i], defaultFormat);
            if (tempPinyin == null) {
                pybf.append(arr[i]);
            } else {
                pybf.append(tempPinyin);
            }
        }
        return pybf.toString();
    }

    /**
     * 取单个字符的拼音
     *
     * @param c
     *            汉字
     * @return 拼音
     */
    private String getCharacterPinyin1(char c, HanyuPinyinOutputFormat defaultFormat) {
        String[] pinyin = null;
        try {
            // A bad format combination is only printed; pinyin then stays null and the caller
            // keeps the original character.
            pinyin = PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // 如果c不是汉字，toHanyuPinyinStringArray会返回null
        if (pinyin == null) {
            return null;
        }
        return pinyin[0];// 只取一个发音，如果是多音字，仅取第一个发音
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initListener; the receiver lives from onCreate to
        // onDestroy.
        unregisterReceiver(mReceiver);
    }

    /**
     * The result type is not used and doInBackground always returns null; the task only sends the
     * request, and the answer comes back through the Start and End methods.
     */
    class GetData extends AsyncTask<Void, Void, CursorJoiner.Result> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(searchIndex==1){
                lv_result.setVisibility(View.GONE);
                pb_group_members.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected CursorJoiner.Result doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("command", "getgroupuserlistpagingv2");
            // A new random key for every request, passed both to the event bus registration and in
            // the request, ties the reply to this page.
            String messagekey = UUID.randomUUID().toString();
            map.put("messagekey", messagekey);
            map.put("form", ChatInit.getImusername());
            map.put("msgContent", groupId);

            // Format is "page size,page number", e.g. "20,3" asks for the third page of 20.
            map.put("message", "20,"+searchIndex);//每页拉取20条记录

            try {
                // Registration happens before sending, so the listener is already in place however
                // quickly the reply comes.
                ChatManager.getInstance().geteBus().register(ChangeGroupMembersCardActivity.this,"getgroupuserlistpagingv2",messagekey);
                ZXChat_ChatService.client.send(Tools.getJsonForMap(map));

            } catch (Exception e) {
                e.printStackTrace();
                getgroupuserlistpagingv2End(null);
            }
            return null;
        }

        @Override
        protected void onPostExecute(CursorJoiner.Result result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("changegroupcardnamecast".equals(intent.getAction())) {
                String target = intent.getStringExtra("target");
                // This local groupId hides the activity's field and refers to the group named in
                // the broadcast.
                String groupId = intent.getStringExtra("groupId");
                String cardname = intent.getStringExtra("cardname");
                //获取会话数据源
                List<Chat> mChatList = mChatDbManager.getChatListByHouseidAndForm(groupId, target);
                if(mChatList!=null && mChatList.size()>0){
                    for (int i=0;i<mChatList.size();i++){
                        Chat chat = mChatList.get(i);
                        //修改本地会话里的群名片名称
                        mChatDbManager.updateChatGroupNickName(chat,cardname);
                    }
                }

                groupMembersList.clear();//清空数据源
                searchIndex =1;

                // Notifying right after clearing empties the visible list until the reloaded first
                // page arrives.
                mAdapter.notifyDataSetChanged();

                //重新加载群成员名片
                new GetData().execute();
            }
        }
    }
}
