/*
 * Receives calls through the ILVIncomingListener it registers on creation and, unless
 * AppAplication.isInInviting is already true, turns each call not sent by the logged-in user into
 * an Intent for NewComingCall. A notification described as "multi" is a conference: the member
 * list, minus the sender and plus the user's own IM name, goes to getMemberInformation, whose
 * result chains into getData. Any other description goes straight to getData. Both tasks copy the
 * outer intent and ids into their own fields when constructed, so a later call overwriting those
 * fields leaves a pending task's intent alone. getData launches the activity and then sets
 * isInInviting.
 */
package com.solvivo.zxchat.tencentcloud.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import cn.com.pelveno.fang_com.AppAplication;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatUser;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.zxchat.tencentcloud.activity.NewComingCall;
import com.solvivo.zxchat.tencentcloud.bean.TeleconferenceMember;
import com.solvivo.zxchat.utils.StringUtils;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallNotification;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Sticky service that listens for incoming calls. For each one it looks up member and caller
 * profiles over the network, fills an intent for that call, then starts NewComingCall.
 */
public class CallService extends Service implements ILVIncomingListener, ILVCallListener {

    private static String TAG = "CallService";


    /**
     * The second colon-separated part of the sender id, so sender "x:42" gives "42"; a sender
     * without a colon makes split(":")[1] throw.
     */
    private String newComingID;
    /**
     * The full sender id as received, passed on as the mfromUserId extra.
     */
    private String mfromUserId;
    private int mCurIncomingId;


    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;

    private ChatUserInfo info;
    private ChatUsers chatUsers;
    private ArrayList<String> list_names;
    /**
     * The user's own id, read from ChatInit.getUserInfo().soufunid; getData sends it with the
     * caller id to the user-info lookup.
     */
    private String mySelfID;

    /**
     * Replaced by a fresh list in each getMemberInformation.onPostExecute, so members from an
     * earlier conference do not carry over.
     */
    private ArrayList<TeleconferenceMember> list_teleconferenceMember = new ArrayList<>();//电话会议成员list
    /**
     * The shared intent for the call being handled; each incoming call assigns a new one, and the
     * tasks keep their own reference taken at construction.
     */
    Intent intent;
    protected static final int TWO = 2;


    private AppAplication.OnNotificationReceiveListener notificationReceiveListener = new AppAplication.OnNotificationReceiveListener() {
        @Override
        public void onReceive(int callId, ILVCallNotification notif) {

        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        // Registering here pairs with removeIncomingListener in onDestroy; without it
        // onNewIncomingCall would never be reached.
        Log.e("myservice", "onCreate: 服务被创建了么");
        //添加监听器
        ILVCallManager.getInstance().addIncomingListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY has the system recreate the service after it is killed, which runs onCreate
        // and registers the listener again.
        return START_STICKY;
    }


    @Override
    public void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification) {

        Log.e("onRecvNotification_xgq", "onNewIncomingCall: notification.getSponsorId()= " + notification.getSponsorId()
                + "  notification.getMembers() = " + notification.getMembers() + "  notification= " + notification);
        // While this flag is true every incoming call is ignored here; getData sets it after
        // launching NewComingCall.
        if (!AppAplication.isInInviting) {//检查标志位，如果为真则不会响应其他人的来电了

            new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    AppAplication.isInInviting = false;
                }


            };
            // Only the description "multi" selects the conference branch; any other description is
            // handled as a one-to-one call.
            if (!notification.getNotifDesc().equals("multi")) {
                Log.e(TAG, "onNewIncomingCall:  房间id callid = " + callId + " ,notification = :" + notification);
                Log.e("myservice", "onNewIncomingCall: 有新的来电");
                mfromUserId = notification.getSender();
                Log.e(TAG, "onNewIncomingCall: 来电的id是 ：" + notification.getSender());
                Log.e(TAG, "onNewIncomingCall: 自己的id是 " + ILiveLoginManager.getInstance().getMyUserId());

                // Calls whose sender is the logged-in user are dropped, so only calls from others
                // open the incoming-call screen.
                if (!ILiveLoginManager.getInstance().getMyUserId().equals(notification.getSender())) {

                    mCurIncomingId = callId;
                    newComingID = notification.getSender().split(":")[1];
                    Log.e(TAG, "onNewIncomingCall: 切割完成之后的id是:" + newComingID);

                    //开启新来电的活动NewComingCall
                    intent = new Intent(this, NewComingCall.class);

                    Log.e(TAG, "callId: " + callId + ",callType: " + callType + ",fromUserId: " + notification.getSender() + ",strTips: " + notification.getNotifDesc() + "，strCustom :" + notification.getNotifDesc() + "");
                    // callType 1 and 2 map to comingType 1 and 2; any other value leaves
                    // comingType unset.
                    if (callType == 1) {//音频 1代表音频
                        intent.putExtra("comingType", 1);
                    } else if (callType == 2) {//视频 2代表视频
                        intent.putExtra("comingType", 2);
                    }
                    intent.putExtra("HostId", notification.getSender());
                    intent.putExtra("CallId", mCurIncomingId);
                    intent.putExtra("mfromUserId", mfromUserId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//这个标志服务开启活动带上脱离活动栈的标志
                    Log.e(TAG, "onNewIncomingCall: 切割完成之后的id是:" + newComingID);
                    mySelfID = ChatInit.getUserInfo().soufunid;
                    Log.e(TAG, "onNewIncomingCall: mSendId" + mySelfID);
                    Log.e(TAG, "onNewIncomingCall: mComeId" + newComingID);
                    // Runs at once with the intent and ids just set; it adds the caller's name and
                    // avatar, then starts the activity.
                    getData getData = new getData();
                    getData.execute();

                }

            } else {//是群聊的多人来电,同时也是电话会议

                Log.e(TAG, "onNewIncomingCall: 来电通知为 notification=: " + notification);
                Log.e(TAG, "onNewIncomingCall: notification.getNotifDesc()=: " + notification.getNotifDesc());
                //通过唯一标志判断是不是自己，还是应该剔除
                if (!ILiveLoginManager.getInstance().getMyUserId().equals(notification.getSender())) {//不是自己发起的来电
                    //开启电话会议活动
                    intent = new Intent(this, NewComingCall.class);
                    intent.putExtra("comingType", 3);//电话会议
                    mfromUserId = notification.getSender();
                    mCurIncomingId = callId;
                    newComingID = notification.getSender().split(":")[1];
                    intent.putExtra("HostId", notification.getSender());
                    intent.putExtra("CallId", mCurIncomingId);
                    intent.putExtra("mfromUserId", mfromUserId);
                    // Only the conference intent carries the inviter extra, which equals the
                    // sender id.
                    intent.putExtra("inviter", notification.getSender());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//这个标志服务开启活动带上脱离活动栈的标志
                    mySelfID = ChatInit.getUserInfo().soufunid;
                    Log.e(TAG, "onNewIncomingCall: mSendId" + mySelfID);
                    Log.e(TAG, "onNewIncomingCall: mComeId" + newComingID);

                    if (list_names == null) {
                        list_names = new ArrayList<>();
                    }
                    // The notification's member list replaces list_names outright; the cast needs
                    // getMembers to return an ArrayList.
                    list_names = (ArrayList<String>) notification.getMembers();
                    for (String name : list_names) {
                        Log.e("_xgq", "onNewIncomingCall: oaname是 ：" + " =" + name);
                    }

                    // ListIterator.remove deletes entries while iterating without a
                    // ConcurrentModificationException; every entry equal to the sender is removed.
                    ListIterator<String> lit_ln = list_names.listIterator();
                    while (lit_ln.hasNext()) {
                        String oaName = lit_ln.next();
                        if (notification.getSender().equals(oaName))
                            lit_ln.remove();
                    }
                    // Appending the user's own IM name gives the lookup every member but the
                    // sender, e.g. [A, B, host] from host becomes [A, B], then [A, B, me].
                    list_names.add(ChatInit.getImusername());
                    if (list_names.size() > 0) {
                        // Order: getMemberInformation, then getData, then startActivity. Both
                        // tasks write into this call's intent before it is launched.
                        getMemberInformation getMemberInformation = new getMemberInformation();
                        getMemberInformation.execute();
                    }
                }
            }
        }
    }

    @Override
    public void onCallEstablish(int callId) {

    }

    @Override
    public void onCallEnd(int callId, int endResult, String endInfo) {

    }

    @Override
    public void onException(int exceptionId, int errCode, String errMsg) {

    }

    /**
     * On a new thread, if the keyguard is restricting input, acquires a wake lock that turns the
     * screen on bright, holds it about two seconds, then releases it; any exception is swallowed.
     */
    private void wakeLock() {
        Thread riseAndLockThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = AppAplication.getContext();
                    KeyguardManager keyguardManagerm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    PowerManager powerManager = (PowerManager) AppAplication.getContext().getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CallService");
                    //点亮屏幕

                    boolean is = keyguardManagerm.inKeyguardRestrictedInputMode();
                    if (is) {
                        // Not reference counted, so the single release below frees it no matter
                        // how often it was acquired.
                        mWakeLock.setReferenceCounted(false);
                        mWakeLock.acquire();
                    }

                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {

                    }

                    // The lock is acquired only when the keyguard was active; isHeld keeps release
                    // from running on a lock that was never acquired.
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }

                } catch (Exception e) {

                }
            }
        });
        riseAndLockThread.start();
    }

    /**
     * true acquires a bright wake lock and disables the keyguard, keeping both in fields; false
     * re-enables the keyguard and releases that lock, so a false call needs an earlier true call
     * or the fields are null.
     */
    private void wakeAndUnlock(boolean b) {
        if (b) {//解锁
            //点亮屏幕
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            //获取wakeLock 申请电源锁，唤醒手机屏幕
            wakeLock.acquire();

            //解锁
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("unLock");
            keyguardLock.disableKeyguard();

        } else {//锁屏
            //重新启用自动加锁
            keyguardLock.reenableKeyguard();
            wakeLock.release();
        }

    }


    //服务销毁
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("myservice", "onDestroy: 服务被销毁了么");
        ILVCallManager.getInstance().removeIncomingListener(this);
        // Both fields are set only by wakeAndUnlock(true), hence the null checks before undoing
        // them.
        if (keyguardLock != null) {
            //重新启用自动加锁
            keyguardLock.reenableKeyguard();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            //释放唤醒锁
            wakeLock.release();
            wakeLock = null;
        }
    }


    //接口返回群聊成员的真实姓名和头像
    class getMemberInformation extends AsyncTask<Void, Void, ChatUsers> {
        /**
         * Snapshots the outer fields at construction, because onNewIncomingCall overwrites them
         * for the next call while this task may still be running.
         */
        private final Intent mIntent = intent;
        private final ArrayList<String> mNames = list_names;
        private final String mComeId = newComingID;
        private final String mSelfId = mySelfID;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ChatUsers doInBackground(Void... params) {
            //拼接好姓名之后，调用接口
            String usernames = "";
            // Joins the members into one comma-separated string after passing each through
            // StringUtils.deleteMH; three names A, B, C give "A,B,C".
            for (int i = 0; i < mNames.size(); i++) {
                String imName = StringUtils.deleteMH(mNames.get(i));
                if (i == 0)
                    usernames += imName;
                else
                    usernames += "," + imName;
            }
            // A blocking network call made on the AsyncTask worker thread; the result is also
            // stored in the outer chatUsers field.
            chatUsers = ChatInterfaceManager.getMassUserInfo(usernames);
            Log.e(TAG, "doInBackground: 接口返回的信息是" + chatUsers.getData());

            return chatUsers;
        }

        @Override
        protected void onPostExecute(ChatUsers chatUsers) {
            super.onPostExecute(chatUsers);
            List<ChatUser> list_chatuser = chatUsers.getData();
            Log.e(TAG, "onPostExecute: list_chatuser.size() = " + list_chatuser.size());

            //接口返回了列表

            list_teleconferenceMember = new ArrayList<>();
            // Each profile becomes a member through the ChatUser constructor, which prefixes its
            // id with the IM user type.
            for (ChatUser chatUser : list_chatuser) {
                Log.e(TAG, "onPostExecute: chatUser = " + chatUser);
                if (list_teleconferenceMember != null)
                    list_teleconferenceMember.add(new TeleconferenceMember(chatUser));

            }
            // The member list and names are added only when at least one profile came back;
            // otherwise the intent reaches NewComingCall without them.
            if (list_teleconferenceMember.size() > 0) {
                mIntent.putExtra("list_teleconferenceMember", list_teleconferenceMember);
                mIntent.putExtra("list_names", mNames);

            }

            Log.e(TAG, "onPostExecute: 这里被执行了几遍");
            Log.e(TAG, "onPostExecute: list_teleconferenceMember.size() =  " + list_teleconferenceMember.size());
            // Chains the caller lookup and hands it this task's snapshot, so the activity started
            // there uses this call's intent rather than whatever the outer field holds now.
            getData getData = new getData();
            getData.mIntent = mIntent;
            getData.mComeId = mComeId;
            getData.mSelfId = mSelfId;
            getData.execute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    //获取头像和true_name
    class getData extends AsyncTask<Void, Void, ChatUserInfo> {
        /**
         * Not final, so getMemberInformation can overwrite these defaults before calling execute;
         * the defaults copy the outer fields at construction.
         */
        private Intent mIntent = intent;
        private String mComeId = newComingID;
        private String mSelfId = mySelfID;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ChatUserInfo doInBackground(Void... params) {
            // Reads the caller and user ids captured when this task was created.
            info = ChatInterfaceManager.getUserInfo(mComeId, mSelfId);
            Log.e(TAG, "doInBackground: 接口返回的信息是" + info.getData());
            return info;
        }

        @Override
        protected void onPostExecute(ChatUserInfo result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread; the caller's TrueName and LogoUrl become
            // extras before the launch.
            String true_name = result.getData().TrueName;
            String url = result.getData().LogoUrl;
            Log.e(TAG, "onPostExecute: 来电者头像的url是: " + result.getData().LogoUrl);
            Log.e(TAG, "onPostExecute: 来电者的名字是: " + result.getData().TrueName);
            Log.e(TAG, "onPostExecute: 来电者的名字是: " + result.getData());
            mIntent.putExtra("TrueName", true_name);
            mIntent.putExtra("LogoUrl", url);
            // Starting an activity from a service works here because onNewIncomingCall set
            // FLAG_ACTIVITY_NEW_TASK on this intent.
            startActivity(mIntent);
            // Set only after the launch, so calls that arrive while the lookups are still running
            // are not blocked by it.
            AppAplication.isInInviting = true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


}
