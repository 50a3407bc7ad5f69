/*
 * Shows a full-screen incoming-call screen over the lock screen, rings, and lets the user accept
 * or reject a voice, video or multi-party audio call. The comingType extra picks the layout and
 * the accept path: 1 is voice, 3 is multi-party, and any other value uses the video layout. For
 * type 3 it listens to application-wide call notifications to add, mark or remove conference
 * members, and redraws an avatar grid through a handler. A 30-second timer rejects an unanswered
 * call. Accepting passes the call id, caller details and, for conferences, the member lists and
 * remaining seconds to the next call activity.
 */
package com.solvivo.zxchat.tencentcloud.activity;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.CustomRoundImageView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatUser;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.tencentcloud.bean.TeleconferenceMember;
import com.solvivo.zxchat.utils.StringUtils;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallNotification;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Registers itself as a call listener and as an incoming listener with ILVCallManager in onCreate,
 * and removes both in onDestroy.
 */
public class NewComingCall extends Activity implements View.OnClickListener,ILVCallListener,ILVIncomingListener{
    private static String TAG = "NewComingCall";
    private Button bt_accept;
    private Button bt_reject;
    /**
     * Created lazily and reused, so extras put on it by a notification, such as isInviterQuit, are
     * still there when accept builds its navigation intent; onCreate declares a local of the same
     * name, which hides this field there.
     */
    private Intent intent;

    /**
     * Read from the same comingType extra as comingType and passed to acceptCall as the call type.
     */
    private int  callType;

    private String fromUserId;
    /**
     * Read from the CallId extra, defaulting to 0; notifications and onCallEnd act only when their
     * call id equals this value.
     */
    private int  mCurIncomingId;
    private String trueName;
    private String logoUrl;
    private String mfromUserId;

    private InnerReceiver innerReceiver;
    private PowerManager powerManager;
    private AudioManager mAudioManager;
    private MediaPlayer mediaPlayer;

    private TextView tv_nickname;
    private TextView tv_comingtype;
    private CustomRoundImageView header_image;
    private ImageView header_image_multi;

    /**
     * Set to false once the user accepts or rejects, or the caller cancels; while it is true the
     * volume keys change the ringing volume.
     */
    private boolean isVoiceRinging = true;
    private int comingType;

    /**
     * This flag and the next one make the ringtone start from only one place: onCreate clears
     * playInBroadcastReceiver when it rings, and the screen-on receiver clears palyInonCreate when
     * it rings.
     */
    private boolean palyInonCreate = true;
    private boolean playInBroadcastReceiver = true;

    protected static final int TWO = 2;
    private static final int DATACHANGED = 7 ;
    /**
     * Conference members in display order; indexes 0 to 3 fill the first avatar row and index 4
     * onward fills the second.
     */
    private ArrayList<TeleconferenceMember> list_teleconferenceMember; //接通后的成员集合
    private LinearLayout ll_parent_firstline;
    private LinearLayout ll_parent_secondline;
    /**
     * Overwritten by each Dialing notification's target list and copied by getMemberInformation
     * when the task is created.
     */
    private List<String>  list_names_temp;//用来上传的id集合
    /**
     * Starts at 1 and goes up by one after each Dialing batch is queued; onPostExecute stamps the
     * value it reads as whichCount on every member from that batch.
     */
    private int count = 1;
    private ChatUsers chatUsers;
    private Chat chat;

    /**
     * Member ids handed to AudioMultiCallActivity on accept; new ids are inserted at the front and
     * departing ids are removed.
     */
    private ArrayList<String> list_names; //用来承接id的集合
    private ListIterator lit_ln; //迭代器

    private ListIterator lit_tcm;//迭代器

    /**
     * Counted down once per tick of the 30-second timer, so it holds the seconds left to answer,
     * which accept passes on as the second extra.
     */
    private int second = 30;

    /**
     * Set when a Reject or Hangup notification comes from the inviter; endCall checks it.
     */
    private boolean inviterQuit;  //是否是邀请人退出

    private String inviter; //邀请人

    private String sender;

    /**
     * Set after a member is removed, so the next redraw hides every avatar view before showing the
     * remaining members.
     */
    private boolean isRemove;

    /**
     * Compared with ILVCallNotification.getNotifId() in the notification listener, which handles
     * only the Dialing, Accepted, SponsorCancel, SponsorTimeout, Reject and Hangup ids.
     */
    private static final int TCILiveCMD_Call 			= 0x80;
    private static final int TCILiveCMD_Dialing			= 0x81;
    private static final int TCILiveCMD_Accepted		= 0x82;
    private static final int TCILiveCMD_SponsorCancel	= 0x83;
    private static final int TCILiveCMD_SponsorTimeout	= 0x84;
    private static final int TCILiveCMD_Reject			= 0x85;
    private static final int TCILiveCMD_Hangup			= 0x86;
    private static final int TCILiveCMD_LineBusy		= 0x87;
    private static final int TCILiveCMD_HeartBeat		= 0x88;
    private static final int TCILiveCMD_Inviting		= 0x89;

    //自定义消息配置
    private static final int TCILiveCMD_CustomBegin 	= 0x8a;
    private static final int TCILiveCMD_CustomEnd 		= 0x8b;



     /**
      * Redraws the avatar grid whenever a DATACHANGED message arrives. notifyDataSetChanged is the
      * only code here that posts one.
      */
     private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case DATACHANGED:
                    // After a removal there are fewer members than visible views, so every view is
                    // hidden first; without this the last avatar would stay on screen.
                    if(isRemove){
                        Log.e("收到挂断的通知了", "onReceive:4 ");
                        isRemove = false;
                        for (int i = 0; i < ll_parent_firstline.getChildCount(); i++) {
                            View child = ll_parent_firstline.getChildAt(i);
                            child.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < ll_parent_secondline.getChildCount(); i++) {
                            View child = ll_parent_secondline.getChildAt(i);
                            child.setVisibility(View.GONE);
                        }
                    }
                    // With four views in the first row and 6 members, first-row children 0 to 3
                    // show members 0 to 3, and second-row children 0 and 1 show members 4 and 5,
                    // at offset i-4.
                    if (list_teleconferenceMember.size() >= 4) {
                        for (int i = 0; i < ll_parent_firstline.getChildCount(); i++) {
                            View child = ll_parent_firstline.getChildAt(i);
                            child.setVisibility(View.VISIBLE);
                            ImageUtils.setImage(list_teleconferenceMember.get(i).LogoUrl,R.drawable.des_header,(ImageView) child);
                        }
                        for (int i = 4; i < list_teleconferenceMember.size();i++) {
                            View child = ll_parent_secondline.getChildAt(i-4);
                            child.setVisibility(View.VISIBLE);
                            ImageUtils.setImage(list_teleconferenceMember.get(i).LogoUrl,R.drawable.des_header,(ImageView) child);
                        }
                    } else {
                        // With fewer than four members, only the first row is filled from the
                        // left; for example, 2 members make children 0 and 1 visible.
                        for (int i = 0; i < list_teleconferenceMember.size(); i++) {
                            View child = ll_parent_firstline.getChildAt(i);
                            child.setVisibility(View.VISIBLE);
                            ImageUtils.setImage(list_teleconferenceMember.get(i).LogoUrl,R.drawable.des_header,(ImageView) child);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Added only for comingType 3 and removed in onDestroy or when the timer ends. It reacts to
     * conference notifications while the call is still ringing.
     */
    private AppAplication.OnNotificationReceiveListener notificationReceiveListener = new AppAplication.OnNotificationReceiveListener(){
        @Override
        public void onReceive(int callid, ILVCallNotification notification) {
            Log.e("onRecvNotification", "NewComingCall  onReceive: 收到通知的内容是 notification  = "+notification );
            switch (notification.getNotifId()){
                case TCILiveCMD_Dialing:   //等待通知
                    // A Dialing notification announces newly invited members. If this user's own
                    // name is among its targets, or it has no targets, the notification is
                    // ignored.
                    List<String> list_targets = notification.getTargets();
                    //自己已在被邀请列表中时不再处理
                    boolean invitedAgain = false;
                    if(list_targets!=null){
                        for(String oaName:list_targets){
                            if(oaName.equals(ChatInit.getImusername())){
                                    Log.e("onRecvNotification", "AudioMultiCallActivity  onReceive: 尚未接听又有人邀请自己了" );
                                    invitedAgain = true;
                                    break;
                            }
                        }
                    }
                    if (invitedAgain || list_targets == null) {
                        break;
                    }

                    // The shared buffer is refilled for each batch. The task copies it in its
                    // field initializer when it is constructed, so the next notification clearing
                    // it does not change a lookup already queued.
                    if (list_names_temp == null) {
                        list_names_temp = new ArrayList<>();
                    }
                    list_names_temp.clear();
                    list_names_temp.addAll(list_targets);
                    new getMemberInformation().execute();
                    count++;
                    break;
                case TCILiveCMD_Accepted:      //接受通知
                    // Marks each member whose id matches the sender as connecting; the grid is not
                    // redrawn for this.
                    sender = notification.getSender(); //接受者

                    //将接受者在成员列表中的接受状态变为true
                    lit_tcm = list_teleconferenceMember.listIterator();
                    while (lit_tcm.hasNext()) {
                        TeleconferenceMember tcfm = (TeleconferenceMember) lit_tcm.next();
                        if (sender.equals(tcfm.id)) {
                            tcfm.isConneting = true;
                        }
                    }
                    break;
                case TCILiveCMD_SponsorCancel: //发起者取消通知
                case TCILiveCMD_SponsorTimeout:    //超时未接听
                    Log.e("onRecvNotification", "onReceive: callid = " + callid);
                    Log.e("onRecvNotification", "onReceive: mCurIncomingId = " + mCurIncomingId);
                    // A cancel or timeout for any other call id is ignored. For this call, the
                    // ringing screen rejects locally, stops the ringtone and closes.
                    if (callid == mCurIncomingId) {
                        Log.e("onRecvNotification", "onReceive: 进入这里执行rejectCall");
                        ILVCallManager.getInstance().rejectCall(mCurIncomingId);
                        stop();
                        isVoiceRinging = false;
                        finish();
                        overridePendingTransition(0, R.anim.anim_out_alpha);
                    }
                    break;
                case TCILiveCMD_Reject:    //接受者拒绝接听通知
                case TCILiveCMD_Hangup:    //接受者挂断通知
                    Log.e("收到挂断的通知了", "onReceive:1 ");
                    // When the sender is the inviter and this user is the only member left, the
                    // call is ended and the screen closed. Otherwise the inviter's departure is
                    // recorded, both as a field and as an extra on the accept intent.
                    if(notification.getSender().equals(inviter)){
                        if(list_teleconferenceMember.size()==1&&list_teleconferenceMember.get(0).id.equals(ChatInit.getImusername())){
                            ILVCallManager.getInstance().endCall(mCurIncomingId);
                            stop();
                            finish();
                            overridePendingTransition(0, R.anim.anim_out_alpha);
                        }

                        if(intent==null){
                            intent = new Intent();
                        }
                        intent.putExtra("isInviterQuit",true);
                        inviterQuit=true;
                    } else {
                        // When the sender is another member, it is removed from both lists through
                        // their iterators, which allows removal while iterating. onListSizeChanged
                        // ends the call if no member is left.
                        sender = notification.getSender(); //接受者
                        lit_tcm = list_teleconferenceMember.listIterator();
                        while (lit_tcm.hasNext()) {
                            TeleconferenceMember tcfm = (TeleconferenceMember) lit_tcm.next();
                            Log.e(TAG, "onReceive: tcfm.id= " + tcfm.id);
                            if (sender.equals(tcfm.id)) {
                                lit_tcm.remove(); //将数据从集合中移除
                                onListSizeChangedListener.onListSizeChanged();
                            }
                        }

                        Log.e("收到挂断的通知了", "onReceive:2 ");
                        lit_ln = list_names.listIterator();
                        while (lit_ln.hasNext()) {
                            String oaName = (String) lit_ln.next();
                            if (sender.equals(oaName)) {
                                lit_ln.remove(); //将数据从集合中移除
                            }
                        }

                        // The grid is redrawn with the hide-all pass, then endCall closes the
                        // screen if the inviter has left and only this user remains.
                        isRemove = true;

                        Log.e("收到挂断的通知了", "onReceive:3 ");
                        notifyDataSetChanged();
                        endCall();
                    }


                    break;

                default:
                    break;
            }

        }
    };
    /**
     * Ends the current call as soon as the member list becomes empty.
     */
    private OnListSizeChangedListener onListSizeChangedListener = new OnListSizeChangedListener() {
        @Override
        public void onListSizeChanged() {
            if(list_teleconferenceMember.size()==0){
                ILVCallManager.getInstance().endCall(mCurIncomingId);
            }
        }
    };

    //倒计时维持所用到的timer
    CountDownTimer timer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long l) {
            second--;
        }

        @Override
        public void onFinish() {
            timer.cancel();
            ILVCallManager.getInstance().rejectCall(mCurIncomingId);
            AppAplication.removeOnNotificationReceiveListener(notificationReceiveListener);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the screen wake the device and show above the keyguard, so an incoming
        // call is visible while the phone is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); //解锁，锁屏显示，亮屏，保持常亮
        overridePendingTransition(R.anim.newcomingcall_anim_in, R.anim.newcomingcall_anim_out);

        // Started before the layout is chosen, so the 30-second answer window begins as soon as
        // the screen is created.
        timer.start(); //启动倒计时

        Intent intent = getIntent();
        comingType = intent.getIntExtra("comingType", 0);
        // The comingType extra picks the layout. Both the accept handling in onClick and initData
        // use the same values: 1, 3, or anything else.
        if (comingType == 1) {
            setContentView(R.layout.activity_newcomingcall);
        } else if (comingType == 3) {
            setContentView(R.layout.activity_newmulticomingcall);

        } else {
            setContentView(R.layout.activity_videonewcomingcall);
        }


        // Both listeners are removed in onDestroy, so callbacks stop once the screen is gone.
        ILVCallManager.getInstance().addCallListener(this);

        ILVCallManager.getInstance().addIncomingListener(this);

        callType = intent.getIntExtra("comingType", 0);
        mCurIncomingId = intent.getIntExtra("CallId", 0);
        fromUserId = intent.getStringExtra("HostId");
        trueName = intent.getStringExtra("TrueName");
        logoUrl = intent.getStringExtra("LogoUrl");
        mfromUserId = intent.getStringExtra("mfromUserId");
        inviter = intent.getStringExtra("inviter");
        Log.e(TAG, "来电类型是" + comingType);
        bt_accept = (Button) findViewById(R.id.bt_accept);
        bt_reject = (Button) findViewById(R.id.bt_reject);

        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_comingtype = (TextView) findViewById(R.id.tv_comingtype);
        // Both layouts use the id im_circle, but the conference layout holds a plain ImageView,
        // and the other layouts hold a CustomRoundImageView.
        if (comingType == 3) {
            header_image_multi = (ImageView) findViewById(R.id.im_circle);
        } else {
            header_image = (CustomRoundImageView) findViewById(R.id.im_circle);
        }

        //当来电是多人语音时，用到的控件
        if (comingType == 3) {
            // Notifications are subscribed to before the views and lists are set up. The handler
            // uses these views when it redraws the grid.
            AppAplication.addOnNotificationReceiveListener(notificationReceiveListener);
            ll_parent_firstline = (LinearLayout) findViewById(R.id.ll_parent_firstline);
            ll_parent_secondline = (LinearLayout) findViewById(R.id.ll_parent_secondline);

            list_teleconferenceMember = new ArrayList<>();
            // The empty list is replaced by the one serialized into the intent; the same happens
            // for list_names below.
            list_teleconferenceMember = (ArrayList<TeleconferenceMember>) intent.getSerializableExtra("list_teleconferenceMember");

            list_names = new ArrayList<>();
            list_names = (ArrayList<String>) intent.getSerializableExtra("list_names");

            // The first draw goes through the handler, so it runs only after onCreate has finished
            // finding the views.
            notifyDataSetChanged();

        }

        bt_accept.setOnClickListener(this);
        bt_reject.setOnClickListener(this);

        // The screen-on and screen-off receiver is unregistered in onDestroy.
        powerManager = (PowerManager) getSystemService(Service.POWER_SERVICE);

        //创建广播接收者
        innerReceiver = new InnerReceiver();
        //动态注册广播
        final IntentFilter intentFilter = new IntentFilter();
        //屏幕亮屏广播
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        //屏幕灭屏广播
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        //注册
        registerReceiver(innerReceiver, intentFilter);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        initData();

        Log.e(TAG, "onCreate: powerManager.isScreenOn() = " + powerManager.isScreenOn());
        // On API 20 and above, isInteractive decides whether the screen is already on; older
        // versions use isScreenOn. If the screen is on, the ringtone starts now and the receiver
        // will not start it again; otherwise ringing waits for ACTION_SCREEN_ON.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT_WATCH) {
            Log.e(TAG, "onCreate: powerManager.isInteractive() = " + powerManager.isInteractive());
            if (powerManager.isInteractive() && palyInonCreate) { //屏幕是亮的情况下
                playInBroadcastReceiver = false;
                playSoundCome();
            }
        } else {
            if (powerManager.isScreenOn()) {    //获取屏幕是否开启
                if (palyInonCreate) {
                    playInBroadcastReceiver = false;
                    playSoundCome();
                }
                Log.e(TAG, "onCreate: 屏幕亮的场景下来电");
            }
        }

    }

    /**
     * Sets the caller name, prompt text and avatar for the layout. The conference branch returns
     * early because its layout fills header_image_multi, not header_image.
     */
    private void initData() {

        if (comingType == 1) {

            tv_comingtype.setText("邀请你语音聊天");

        } else if(comingType == 3){

            tv_comingtype.setText("邀请你加入电话会议");

            tv_nickname.setText(trueName);

            ImageUtils.setImage(logoUrl,R.drawable.des_header,header_image_multi);

            return;

        }else {

            tv_comingtype.setText("邀请你视频聊天");

        }

        tv_nickname.setText(trueName);
        ImageUtils.setImage(logoUrl,R.drawable.des_header,header_image);
    }

    /**
     * Redraws go through the handler's message queue instead of touching views directly. This lets
     * AsyncTask and notification callbacks trigger a redraw the same way.
     */
    private void notifyDataSetChanged(){
        Message msg = Message.obtain();
        msg.what = DATACHANGED;
        handler.sendMessage(msg);

    }

    /**
     * Creates a looping player for the bundled ringtone. Once the prepared callback fires, it
     * starts playback after a 1.3-second sleep on a separate thread. Exceptions during setup are
     * only printed, so a failure leaves the screen silent.
     */
    private void playSoundCome() {
        try {
            mediaPlayer = MediaPlayer.create(NewComingCall.this, R.raw.sfc);

            mediaPlayer.setLooping(true);
            //绑定播放错误监听器
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "onError: 错位的代码是：" + what);

                    return false;
                }
            });
            Log.e(TAG, "play: 这里执行了么");
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e(TAG, "onPrepared: 准备好了么");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // stop() may have released the player and set it to null during the
                            // 1.3-second sleep; the check avoids starting a released player.
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                                Log.e(TAG, "run: 播放音乐了么");
                            }
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Voice and video calls are accepted here with a 5-second heartbeat before navigating.
        // Conference calls are not accepted here; they hand the member lists and the seconds left
        // to AudioMultiCallActivity.
        if (R.id.bt_accept == v.getId()) {
            if(intent==null){
                intent = new Intent();
            }
            if (comingType ==1 || comingType == 2){ //语音或视频来电时先接听
                ILVCallManager.getInstance().acceptCall(mCurIncomingId, new ILVCallOption(fromUserId).setCallType(callType).
                        heartBeatInterval(5));
            }

            if (comingType == 1) {   //语音来电
                intent.setClass(this, AudioCallActivity.class);
                intent.putExtra("IsAudioCallIn",true);
            } else if (comingType == 2) {   //视频来电
                intent.setClass(this, VideoCallActivity.class);
                intent.putExtra("AVChat", AudioCallActivity.calleeChat(mfromUserId));
                intent.putExtra("TrueName",trueName);
                intent.putExtra("LogoUrl",logoUrl);
            } else if (comingType == 3){  //多人来电，跳转到多人通话页面
                intent.setClass(this, AudioMultiCallActivity.class);
                intent.putExtra("isAudioMultiCallIn",true);
                intent.putExtra("list_teleconferenceMember",list_teleconferenceMember);
                intent.putExtra("list_names",list_names);
                intent.putExtra("second",second);
            }
            // These extras are added for every call type, on top of the type-specific ones above.
            intent.putExtra("NewComgingTrueName",trueName);
            intent.putExtra("NewComingLogoUrl",logoUrl);
            intent.putExtra("HostId",fromUserId);
            intent.putExtra("CallId",mCurIncomingId);
            intent.putExtra("mfromUserId",mfromUserId);
            Log.e(TAG, "onClick: 这里执行了么----------------------------");
            // After navigating, the ringtone stops and isVoiceRinging is cleared, so volume keys
            // fall back to default handling until the screen closes.
            startActivity(intent);
            stop();
            isVoiceRinging = false;
            finish();
            overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        } else if (R.id.bt_reject == v.getId()) {
            // Rejecting uses the same call id as accepting, then stops the ringtone and closes
            // with a fade-out.
            ILVCallManager.getInstance().rejectCall(mCurIncomingId);
            stop();
            isVoiceRinging = false;
            finish();
            overridePendingTransition(0, R.anim.anim_out_alpha);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While ringing, the volume keys change STREAM_MUSIC volume and are consumed by returning
        // true. After that, keys go to the default handling.
        if (isVoiceRinging) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP://增大音量
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN://减小音量
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //按返回键拒绝通话
    @Override
    public void onBackPressed() {
        // Pressing Back rejects the call before the activity closes, so leaving the screen this
        // way never leaves the call ringing.
        ILVCallManager.getInstance().rejectCall(mCurIncomingId);
        stop();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The ringtone stops whenever the screen leaves the foreground, even though the call is
        // not rejected.
        stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player, timer, both call listeners, the screen receiver and the
        // notification listener, then clears AppAplication.isInInviting.
        stop();
        timer.cancel();
        ILVCallManager.getInstance().removeCallListener(this);
        ILVCallManager.getInstance().removeIncomingListener(this);
        unregisterReceiver(innerReceiver);

        AppAplication.removeOnNotificationReceiveListener(notificationReceiveListener);
        AppAplication.isInInviting = false;
        super.onDestroy();
    }

    @Override
    public void onCallEstablish(int callId) {

    }

    //通话结束时回调
    @Override
    public void onCallEnd(int callId, int endResult,String endInfo) {
        Log.e(TAG, "onCallEnd: callId ："+"+" + callId+",结束的原因是：endResult："+endResult+",结束描述是：endInfo："+endInfo);
        Log.e("onRecvNotification", "onCallEnd: callId ："+"+" + callId+",结束的原因是：endResult："+endResult+",结束描述是：endInfo："+endInfo);
        Log.e("onRecvNotification", "onCallEnd: mCurIncomingId ："+"+" + mCurIncomingId);
        // Only the end of this screen's own call closes it; other call ids are only logged.
        if (callId == mCurIncomingId) {
            stop();
            finish();
            overridePendingTransition(0, R.anim.anim_out_alpha);
        }

    }

    /**
     * Can be called more than once: after the first call the player is null and nothing happens.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onException(int iExceptionId, int errCode, String errMsg) {
        Log.e(TAG, "onException: iExceptionId："+iExceptionId+"errCode: "+errCode+"errMsg："+errMsg);
    }

    @Override
    public void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification) {

    }

    /**
     * Starts the ringtone when the screen turns on, unless onCreate already rang; screen-off is
     * only logged.
     */
    private class InnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {  //屏幕激活
                Log.e(TAG, "onReceive: 屏幕激活了");
                if (playInBroadcastReceiver) {
                    palyInonCreate = false;
                    playSoundCome();
                }

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { //屏幕锁屏
                Log.e(TAG, "onReceive: 屏幕锁屏了");
            }
        }
    }
    /**
     * Ends the call and closes the screen only when the inviter has left and the single remaining
     * member is this user.
     */
    private void endCall() {
        if(inviterQuit&&list_teleconferenceMember.size()==1
                &&list_teleconferenceMember.get(0).id.equals(ChatInit.getImusername())){
            ILVCallManager.getInstance().endCall(mCurIncomingId);
            stop();
            finish();
            overridePendingTransition(0, R.anim.anim_out_alpha);
        }

    }
    public interface OnListSizeChangedListener{
        void onListSizeChanged();
    }

    //查询新邀请成员的用户信息
    class getMemberInformation extends AsyncTask<Void, Void, ChatUsers> {
        private final List<String> ids = new ArrayList<>(list_names_temp);

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected ChatUsers doInBackground(Void... params) {

            // Joins the cleaned ids with commas; for example, ids a and b become "a,b", and an
            // empty batch gives an empty string.
            String usernames = "";
            for (int i = 0; i < ids.size(); i++) {
                String id = StringUtils.deleteMH(ids.get(i));
                if (i == 0) {
                    usernames = usernames + id;
                } else {
                    usernames = usernames + "," + id;
                }
            }
            // Blocking lookup on the background thread; the result is also stored in the chatUsers
            // field.
            chatUsers = ChatInterfaceManager.getMassUserInfo(usernames);
            Log.e(TAG, "doInBackground: 接口返回的信息是" + chatUsers.getData());
            return chatUsers;
        }

        @Override
        protected void onPostExecute(ChatUsers chatUsers) {   //接收到结果的会调用这个方法
            super.onPostExecute(chatUsers);
            // Each returned user becomes a member stamped with the current count and is inserted
            // at index 0, so the newest invitees appear first. The temporary list keeps only this
            // batch for the countdown below.
            List<TeleconferenceMember> list_teleconferenceMember_temp = new ArrayList<>(); //只放这一次新加入的值
            List<ChatUser> list_chatuser = chatUsers.getData();
            for (ChatUser chatUser : list_chatuser) {
                Log.e(TAG, "onPostExecute: chatUser = " + chatUser);
                TeleconferenceMember mytcm = new TeleconferenceMember(chatUser);
                mytcm.whichCount = count;
                list_teleconferenceMember.add(0,mytcm);         //直接加入呼叫进来的新成员
                list_teleconferenceMember_temp.add(0,mytcm);
                list_names.add(0,mytcm.id);
            }

            // Gives this batch its own 30-second countdown. time starts at 30, so the first tick
            // writes 29 into remainingTime of every member matching a batch member by id.
            CountDownTimer countDownTimer = new CountDownTimer(1000*30,1000) {
                int time = 30;
                @Override
                public void onTick(long l) {
                    time--;
                    for(TeleconferenceMember mytcm_temp:list_teleconferenceMember_temp){
                        for(TeleconferenceMember mytcm:list_teleconferenceMember){ //遍历完成是要给剩余时间
                            if (mytcm_temp.id==mytcm.id){ //绑定新加入的值，给个倒计时的标签
                                mytcm.remainingTime = time;
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            countDownTimer.start();


            // Redraws the grid so the new avatars appear.
            notifyDataSetChanged();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
