/*
 * Shows a paged list of server messages and lets the user mark single messages with one of two
 * states. Each network request runs on its own worker thread, which posts messages and runnables
 * to the activity's Handler. All list changes and all UI work happen in that Handler, so the
 * worker threads never touch messageList or views directly. A pull on the header reloads from page
 * 1, and a pull on the footer asks for the next page. The server's page and totalPage values
 * decide whether a footer is shown at all. Row buttons send a state change, and on success the
 * matching row's map is updated by msgId.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.personal_center.protocol.MessageBean;
import cn.com.pelveno.fang_com.personal_center.protocol.SignResultBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.HttpUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView.OnFooterRefreshListener;
import cn.com.pelveno.fang_com.utils.PullToRefreshView.OnHeaderRefreshListener;
import cn.com.pelveno.fang_com.utils.SlideListView;
import cn.com.pelveno.fang_com.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消息中心
 *
 */
public class MessageCenterActivity extends InitActivity implements OnClickListener, OnHeaderRefreshListener,
        OnFooterRefreshListener, ActivityInterface {

    /**
     * Tag under which each raw response body is logged.
     */
    private static final String TAG = "MessageCenterActivity";
    /**
     * 请求结果的状态标志，1：无网络连接；2：连接服务器失败
     */
    private String server_status = "2";
    /**
     * Created on first use by showDialog and reused afterwards; finishDialog only dismisses it
     * while it is showing.
     */
    private MyProgressDialog myProgressDialog;
    private SlideListView messageListView;
    private MessageAdapter messageAdapter;

    /**
     * One map per message, keyed by messageKey. The adapter holds this same list object, and it is
     * only changed inside runnables posted to the Handler.
     */
    private List<Map<String, Object>> messageList = new ArrayList<Map<String, Object>>();
    /**
     * Positions matter: index 0 (msgid) identifies a message for clicks and state changes, and
     * index 5 (noticeLevel) picks the row icon.
     */
    private String[] messageKey = new String[]{
            "msgid",
            "time",
            "msgtitle",
            "introduction",
            "status",
            "noticeLevel"
    };
    private PullToRefreshView pullToRefreshView;
    /**
     * isDownRefresh and isMore record which pull started the current load, so finishRefresh can
     * close the right indicator and a header reload can clear the list first.
     */
    private boolean isDownRefresh = false;
    private boolean isMore = false;
    /**
     * True once the server reports no pages after the current one; while true, footer pulls do
     * nothing.
     */
    private boolean isComplete = false;
    /**
     * Sent as the "offset" parameter; replaced by the server's value after each successful load.
     */
    private String page = "1";
    /**
     * Stays null until the first successful load, and onFooterRefresh checks for that.
     */
    private String totalPage;
    /**
     * Chooses the failure toast: 1 gives the generic retry text and 2 the logged-in-elsewhere
     * text. Nothing here sets it back to 0.
     */
    private int mParserFailFlag = 0;

    /**
     * Views must be bound before initData starts the first load, because the load's result
     * handling uses the list and pull view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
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
        title.setText(R.string.message_center_Str);
        title.setVisibility(View.VISIBLE);

        messageListView = (SlideListView) findViewById(R.id.message_list);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.message_detail_pulltorefreshview);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
    }

    @Override
    public void initData() {
        getMessageList();
    }

    /**
     * When neither flag is set, as on the first load from initData, there is no pull indicator to
     * stop, so nothing happens.
     */
    private void finishRefresh() {
        if (isDownRefresh) {
            pullToRefreshView.onHeaderRefreshComplete();
        } else if (isMore) {
            pullToRefreshView.onFooterRefreshComplete();
        }
    }

    /**
     * Called from the request thread when a list load fails. Undoes the page step made by
     * onFooterRefresh and stops the pull indicator on the UI thread.
     */
    private void onLoadFailed() {
        // isMore is read when the failure is found on the worker thread, not later when the
        // runnable runs.
        final boolean footer = isMore;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (footer) {
                    // This undoes onFooterRefresh's step. For example, a pull from page "2" with
                    // totalPage "4" moves them to "3" and "3", and a failure puts them back to "2"
                    // and "4".
                    page = String.valueOf(Integer.parseInt(page) - 1);
                    totalPage = String.valueOf(Integer.parseInt(totalPage) + 1);
                }
                finishRefresh();
            }
        });
    }

    /**
     * Every path that ends in failure sends an error message, then a dialog-close message, then
     * calls onLoadFailed. Success hands the list update to releaseAttestationLogin and then sends
     * ISOK_ANALYSIS_JSON_MSG.
     */
    private void getMessageList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json;
                try {
                    // The dialog request is queued before the blocking post, so it appears while
                    // the request is waiting.
                    handler.sendEmptyMessage(SHOW_DIALOG_MSG);

                    /** 请求参数 */
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("offset", page));

                    String url = Constant.PETFINET_TYPE + Constant.POST_MESSAGE_NUMBER;
                    // The two sentinel strings checked below are treated as transport failures,
                    // and any other body is parsed as JSON.
                    json = HttpUtils.postHeadBodyParams(
                            MessageCenterActivity.this, url, pairs);
                    LogManagerControl.ShowLog(TAG, json, "v");
                    // 网络未连接
                    if ("NO_CONNECTION".equals(json)) {
                        // server_status is set before NET_NO_CONNECTION_MSG is sent, because the
                        // Handler reads it to choose the toast text.
                        server_status = "1";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        onLoadFailed();

                    } else if ("CONNECTION_FAIL".equals(json)) {
                        server_status = "2";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        onLoadFailed();

                    } else { // 返回数据是否可解析判断
                        boolean parser = releaseAttestationLogin(json);
                        if (!parser) {
                            handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                            onLoadFailed();
                        } else {
                            // This is queued after the list-merge runnable that
                            // releaseAttestationLogin posted, so the Handler sees the merged list
                            // when it checks its size.
                            handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Flag 1 makes the Handler show the generic retry toast for this exception.
                    mParserFailFlag = 1;
                    handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    onLoadFailed();
                }
            }
        }).start();
    }

    /**
     * Returns true only when the bean parses and its code is "1". A code of "7" or any other code
     * returns false after setting mParserFailFlag. A null bean returns false and leaves the flag
     * as it was.
     */
    private boolean releaseAttestationLogin(String json) {
        boolean result = false;
        try {
            MessageBean consMesBean = new MessageBean();
            consMesBean = JsonParser.json2Bean(json, MessageBean.class);
            if (consMesBean != null) {
                if ("1".equals(consMesBean.getCode())) {
                    // The server's page values replace the ones onFooterRefresh stepped, and
                    // initListView later compares them.
                    page = consMesBean.getData().getPage();
                    totalPage = consMesBean.getData().getTotalPage();

                    // Captured now, because the pull flags may change before the posted runnable
                    // runs.
                    final boolean clearList = isDownRefresh;
                    // Maps are built off the UI thread in a separate list, so the shared
                    // messageList is only changed inside the posted runnable.
                    final List<Map<String, Object>> newItems = new ArrayList<Map<String, Object>>();
                    List<cn.com.pelveno.fang_com.personal_center.protocol.MessageBean.MessageDataBean.MessageData> messageData = consMesBean
                            .getData().getMessage();
                    // A null or empty page adds nothing. During a header reload the list is still
                    // cleared, so the Handler then shows the no-data toast.
                    if (messageData != null && messageData.size() > 0) {
                        for (int i = 0; i < messageData.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String msgid = messageData.get(i).getMsgId();
                            String time = messageData.get(i).getTime();
                            String msgtitle = messageData.get(i).getMsgTitle();
                            String introduction = messageData.get(i).getIntroduction();
                            String status = messageData.get(i).getStatus();
                            String noticeLevel = messageData.get(i).getNoticeLevel();
                            map.put(messageKey[0], msgid);
                            map.put(messageKey[1], time);
                            map.put(messageKey[2], msgtitle);
                            map.put(messageKey[3], introduction);
                            map.put(messageKey[4], status);
                            map.put(messageKey[5], noticeLevel);
                            newItems.add(map);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A header reload replaces the list, while a footer load or the first
                            // load appends to it.
                            if (clearList) {
                                messageList.clear();
                            }
                            messageList.addAll(newItems);
                            // The adapter does not exist until initListView runs for the first
                            // time.
                            if (messageAdapter != null) {
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    result = true;
                } else if ("7".equals(consMesBean.getCode())) { // 账号在其他地方登录
                    mParserFailFlag = 2;
                    finishDialog();
                    // Hands the activity to Utils.userLogined after closing the dialog. The false
                    // result then leads to the logged-in-elsewhere toast through flag 2.
                    Utils.userLogined(this);
                    result = false;
                } else { // 非正常解析
                    mParserFailFlag = 1;
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private void finishDialog() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    private void showDialog() {
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(this, true,
                    "正在加载，请稍候...");
        }
        myProgressDialog.show();
    }

    // 请求失败MSG
    private final int ISNOT_ANALYSIS_JSON_MSG = 1;
    // 请求成功MSG
    private final int ISOK_ANALYSIS_JSON_MSG = 2;
    // 无网络连接MSG
    private final int NET_NO_CONNECTION_MSG = 3;
    // 显示进度条MSG
    private final int SHOW_DIALOG_MSG = 4;
    // 进度条消失MSG
    private final int FINISH_DIALOG_MSG = 5;
    /**
     * Sent by changeMsgType when the server accepts a state change.
     */
    private final int ISOK_CHANGE_TYPECODE_MSG = 6;
    /**
     * Sent by changeMsgType when the server answers with a code other than "1" or "7".
     */
    private final int ISNOT_CHANGE_TYPECODE_MSG = 7;

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. Messages
     * and posted runnables from the worker threads are handled here in the order they were queued.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ISNOT_ANALYSIS_JSON_MSG:
                    if (mParserFailFlag == 1) {
                        Toast.makeText(MessageCenterActivity.this, "数据加载失败,请重试！",
                                Constant.TOAST_TIME).show();
                    } else if (mParserFailFlag == 2) {
                        Toast.makeText(MessageCenterActivity.this,
                                "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
                    }
                    break;
                // An empty list after a successful load stops the pull indicator here, because
                // initListView, which would normally do that, is skipped.
                case ISOK_ANALYSIS_JSON_MSG:
                    if (messageList.size() > 0) {
                        initListView();
                    } else {
                        Toast.makeText(MessageCenterActivity.this, "暂无数据",
                                Constant.TOAST_TIME).show();
                        finishRefresh();

                    }
                    // Closing the dialog goes through the queue again, so it runs after this case
                    // has finished.
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    break;
                case NET_NO_CONNECTION_MSG:
                    if ("1".equals(server_status)) {
                        Toast.makeText(MessageCenterActivity.this,
                                R.string.no_net_connection, Constant.TOAST_TIME)
                                .show();
                    } else {
                        Toast.makeText(MessageCenterActivity.this,
                                R.string.connection_fail, Constant.TOAST_TIME)
                                .show();
                    }
                    break;
                case SHOW_DIALOG_MSG:
                    showDialog();
                    break;
                case FINISH_DIALOG_MSG:
                    finishDialog();
                    break;
                case ISOK_CHANGE_TYPECODE_MSG:
                    Toast.makeText(MessageCenterActivity.this, "修改成功",
                            Constant.TOAST_TIME).show();
                    break;
                case ISNOT_CHANGE_TYPECODE_MSG:
                    if (mParserFailFlag == 1) {
                        Toast.makeText(MessageCenterActivity.this, "修改失败",
                                Constant.TOAST_TIME).show();
                    } else if (mParserFailFlag == 2) {
                        Toast.makeText(MessageCenterActivity.this,
                                "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * The footer is shown while totalPage is greater than page. For example, totalPage "5" with
     * page "5" gives 0, so the footer is removed and isComplete becomes true.
     */
    private void initListView() {
        int nextPage = Integer.parseInt(totalPage) - Integer.parseInt(page);
        if (nextPage > 0) {
            pullToRefreshView.showFooterView();
            isComplete = false;
        } else {
            pullToRefreshView.removeFooterView();
            isComplete = true;
        }
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(messageList, messageKey,
                    messageListView);
            messageListView.setAdapter(messageAdapter);
        } else {
            // The adapter already refers to messageList, so handing it the same list again only
            // triggers both notify calls.
            messageAdapter.updateList(messageList);
        }
        finishRefresh();
        // The listener is set again on every load. It reads messageList at click time, so the
        // position always indexes the current list.
        messageListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Quick repeated taps are ignored, so only one details screen is opened.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(MessageCenterActivity.this,
                        MessageDetailsActivity.class);
                String mesId = (String) messageList.get(position).get(
                        messageKey[0]);
                intent.putExtra("msgId", mesId);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }

    // 自定义适配器
    private class MessageAdapter extends BaseAdapter {

        /**
         * This is the same list object as messageList, so entries merged by the Handler appear
         * here after a notify.
         */
        private List<Map<String, Object>> list;
        private String[] itemArr;
        private LayoutInflater inflater;
        private View view;
        /**
         * Set by a row button's click and read when that row is next drawn. These fields are
         * shared by the whole adapter and reset once the clicked row has been redrawn.
         */
        private boolean red_show;
        private boolean yelloy_show;
        private SlideListView listView;
        private int index;

        public MessageAdapter(List<Map<String, Object>> list, String[] items,
                              SlideListView messageListView) {
            this.list = list;
            listView = messageListView;
            itemArr = items;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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


        public void updateList(List<Map<String, Object>> list) {
            this.list = list;
            this.notifyDataSetInvalidated();
            this.notifyDataSetChanged();
        }

        /**
         * Uses the view-holder pattern: a new row is inflated with its slide-out part and its
         * child views are cached in the tag, while a recycled row reuses the holder.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.listitem_message, null);

                // Element 0 of the returned array holds the two action buttons from
                // R.layout.item_right.
                View[] lr_views = listView.initLeftAndRightView(
                        convertView, R.layout.item_right);

                viewHolder.right_btn1 = (MyTextView) lr_views[0]
                        .findViewById(R.id.left_button);
                viewHolder.right_btn2 = (MyTextView) lr_views[0]
                        .findViewById(R.id.right_button);

                viewHolder.flag = (ImageView) convertView
                        .findViewById(R.id.state_flag);
                viewHolder.time = (MyTextView) convertView
                        .findViewById(R.id.message_time);
                viewHolder.title = (MyTextView) convertView
                        .findViewById(R.id.message_title);
                viewHolder.content = (MyTextView) convertView
                        .findViewById(R.id.message_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // itemArr[5] == noticeLevel
            String noticeLevel = (String) list.get(position).get(itemArr[5]);
            // These are the same constants that changeMsgType sends as msgType and later stores
            // back into noticeLevel on success. Any other value hides the icon.
            if (Constant.MESSAGE_STATE_FINISH.equals(noticeLevel)) {
                viewHolder.flag.setVisibility(View.VISIBLE);
                viewHolder.flag.setBackgroundResource(R.drawable.finish_icon);
            } else if (Constant.MESSAGE_STATE_IMPORTANT.equals(noticeLevel)) {
                viewHolder.flag.setVisibility(View.VISIBLE);
                viewHolder.flag.setBackgroundResource(R.drawable.important_icon);
            } else {
                viewHolder.flag.setVisibility(View.INVISIBLE);
            }

            // Listeners are set again on each bind, so they capture the row's current position
            // rather than one from a recycled row.
            viewHolder.right_btn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    red_show = true;
                    // v is the button itself. Tagging it with the position lets the redraw started
                    // below recognise the clicked row.
                    v.setTag(position);

                    // The icon change is shown below before the server answers. The stored
                    // noticeLevel is only changed after a successful reply.
                    changeMsgType(
                            (String) list.get(position).get(itemArr[0]),
                            Constant.MESSAGE_STATE_FINISH, position);
                    notifyDataSetInvalidated();
                    notifyDataSetChanged();
                }
            });
            viewHolder.right_btn2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    yelloy_show = true;
                    v.setTag(position);

                    changeMsgType(
                            (String) list.get(position).get(itemArr[0]),
                            Constant.MESSAGE_STATE_IMPORTANT, position);
                    notifyDataSetInvalidated();
                    notifyDataSetChanged();
                }
            });

            // If both buttons carry a tag, the tag of right_btn2 wins. The value -1 never matches,
            // because positions start at 0.
            int showIndex = -1;
            if (viewHolder.right_btn1.getTag() != null) {
                showIndex = (Integer) viewHolder.right_btn1.getTag();
            }
            if (viewHolder.right_btn2.getTag() != null) {
                showIndex = (Integer) viewHolder.right_btn2.getTag();
            }
            // On the redraw of the clicked row, the chosen icon replaces the one set from
            // noticeLevel above, and scrollBack is called on the list.
            if (showIndex == position) {
                if (red_show) {
                    viewHolder.flag.setVisibility(View.VISIBLE);
                    viewHolder.flag
                            .setBackgroundResource(R.drawable.finish_icon);
                    listView.scrollBack();
                } else if (yelloy_show) {
                    viewHolder.flag.setVisibility(View.VISIBLE);
                    viewHolder.flag
                            .setBackgroundResource(R.drawable.important_icon);
                    listView.scrollBack();
                }
                // Tags and flags are cleared so that the pending icon is applied only once.
                viewHolder.right_btn1.setTag(null);
                viewHolder.right_btn2.setTag(null);
                red_show = false;
                yelloy_show = false;
            }

            viewHolder.time.setText((String) list.get(position).get(itemArr[1]));
            viewHolder.title.setText((String) list.get(position)
                    .get(itemArr[2]));
            viewHolder.content.setText((String) list.get(position).get(
                    itemArr[3]));
            return convertView;
        }

        /**
         * Cached child views of a row, stored as the row view's tag.
         */
        private class ViewHolder {
            private MyTextView time, title, content;
            private ImageView flag;
            private MyTextView right_btn1, right_btn2;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_imageButton:
                backToLastActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through the same exit as the title back button, so both use the
        // same right-slide animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLastActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToLastActivity() {
        // Calls the superclass back handling directly, and the transition below then replaces the
        // default animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Once the last page has been reached, a footer pull does nothing here.
        if (isComplete == false) {
            // Before a first successful load there is no totalPage: end the pull, so that a pull-down
            // can load again.
            if (TextUtils.isEmpty(totalPage)) {
                pullToRefreshView.onFooterRefreshComplete();
                return;
            }
            isMore = true;
            isDownRefresh = false;
            // For example, page "1" with totalPage "3" gives 2, so the request asks for offset "2"
            // with totalPage "2". A successful reply then replaces both values, and a failure lets
            // onLoadFailed restore them.
            int pageNum = Integer.parseInt(totalPage);
            int cunPage = Integer.parseInt(page);
            int nextPage = pageNum - cunPage;
            if (nextPage > 0) {
                page = String.valueOf(cunPage + 1);
                totalPage = String.valueOf(pageNum - 1);
            } else {
                return;
            }
            getMessageList();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        isMore = false;
        isDownRefresh = true;
        // Only the offset is reset; totalPage keeps its old value until the reply arrives.
        page = "1";
        getMessageList();
    }

    /**
     * 修改消息状态 网络请求
     *
     * @param msgId   消息id
     * @param type    新的消息状态
     * @param postion 消息在列表中的位置
     */
    private void changeMsgType(final String msgId, final String type,
                               final int postion) {
        // Follows the same thread and Handler pattern as getMessageList, but a failure here leaves
        // the list untouched, and only a code of "1" changes it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json;
                try {
                    handler.sendEmptyMessage(SHOW_DIALOG_MSG);
                    /** 请求参数 */

                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    // The message is identified by msgId. The type is one of the two state
                    // constants that getView uses for icons.
                    pairs.add(new BasicNameValuePair("id", msgId));
                    pairs.add(new BasicNameValuePair("msgType", type));

                    String url = Constant.PETFINET_TYPE
                            + Constant.MESSAGE_MARK;
                    json = HttpUtils.postHeadBodyParams(
                            MessageCenterActivity.this, url, pairs);
                    LogManagerControl.ShowLog(TAG, json, "V");

                    /** 网络未连接 */
                    if ("NO_CONNECTION".equals(json)) {
                        server_status = "1";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);

                    } else if ("CONNECTION_FAIL".equals(json)) {
                        server_status = "2";
                        handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);

                    } else {
                        // 返回数据正常判断
                        try {
                            SignResultBean msgCodeBean = new SignResultBean();
                            msgCodeBean = JsonParser.json2Bean(json, SignResultBean.class);
                            if (msgCodeBean != null) {
                                if ("1".equals(msgCodeBean.getCode())) {
                                    handler.sendEmptyMessage(ISOK_CHANGE_TYPECODE_MSG);
                                    // The list may have been rebuilt since the click, so the entry
                                    // is found by msgId on the UI thread, and the row shows it on
                                    // its next redraw.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (Map<String, Object> map : messageList) {
                                                // A null msgId matches no entry, so nothing changes.
                                                if (msgId != null && msgId.equals(map.get(messageKey[0]))) {
                                                    map.put(messageKey[5], type);
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                } else if ("7".equals(msgCodeBean.getCode())) {
                                    // Unlike the list load, no failure message is sent on this
                                    // path. Flag 2 stays set for any later failure message.
                                    mParserFailFlag = 2;
                                    finishDialog();
                                    Utils.userLogined(MessageCenterActivity.this);
                                } else {
                                    mParserFailFlag = 1;
                                    handler.sendEmptyMessage(ISNOT_CHANGE_TYPECODE_MSG);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                        }
                        // Sent after the inner try for every parsed response. After an inner
                        // exception it is queued twice, which is harmless because finishDialog
                        // only dismisses a dialog that is showing.
                        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
                }
            }

        }).start();

    }
}
