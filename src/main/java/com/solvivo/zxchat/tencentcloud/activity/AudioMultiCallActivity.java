/*
 * Runs a multi-party audio call screen on the Tencent call SDK, either as the caller who dials the
 * contacts chosen before opening it, or as an invited member who accepts a call already in
 * progress. listTeleconferenceMember is the shared state: slot i of the avatar grid shows entry i.
 * Each change to it posts DATACHANGED to handler, which picks the visible rows by member count.
 * Entries leave the list on reject, busy or hang-up notifications, or when a dealTimeOut timer
 * fires before they connect; after any such removal, a list of exactly one ends the call. More
 * members join through the member picker or through dialing notifications, whose user details are
 * fetched by getMemberInformation.
 */
package com.solvivo.zxchat.tencentcloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatUser;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.zxchat.activity.ChatGroupMemberAddActivity;
import com.solvivo.zxchat.entity.ImChatGroupMember;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.tencentcloud.bean.TeleconferenceMember;
import com.solvivo.zxchat.utils.StringUtils;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallMemberInfo;
import com.tencent.callsdk.ILVCallNotification;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class AudioMultiCallActivity extends BaseCallActivity implements ILVCallListener, ILVBCallMemberListener, View.OnClickListener {
	/**
	 * Log tag used by part of this class's logging.
	 */
	private static String TAG = "AudioMultiCallActivity";
	/**
	 * Notification ids compared with ILVCallNotification.getNotifId() in
	 * notificationReceiveListener; Hangup, LineBusy and Reject share one branch there.
	 */
	private static final int TCILiveCMD_Dialing = 129;
	private static final int TCILiveCMD_Reject = 133;
	private static final int TCILiveCMD_Hangup = 134;
	private static final int TCILiveCMD_LineBusy = 135;

	/**
	 * Avatar rows: the first and second rows serve lists of up to four members, and the third to
	 * fifth rows serve lists of five or more.
	 */
	private LinearLayout ll_parent_firstline, ll_parent_secondline, ll_parent_thirdline, ll_parent_fourline, ll_parent_fifthline, ll_big, ll_small;
	private boolean isAudioMultiCallOut = false;  //当初始化为true 时表示是发起端  反之则为被邀的一方
	private boolean isAudioMultiCallIn = false; //如果初始化为 true 则表示为被邀的一方
	/**
	 * Inviter's display name, logo URL and id, read from the intent only on the invited side.
	 */
	private String newComingCallName, newComingCallLogoUrl, mfromUserId;
	private TextView tv_audiocall_wait, tv_closeMic, tv_switchSpeaker;
	private Button bt_closeMic, bt_switchSpeaker;
	private RelativeLayout ll_closeMic, ll_switchSpeaker;
	/**
	 * Starts false; changeMic flips it and copies the new value onto the mic button's selected
	 * state.
	 */
	private boolean mic_select;   //麦克风状态
	private boolean speaker_select = true;  //音频状态
	private Button btnEndCall;
	private ImageView im_inviteMore;
	private boolean isInviterQuit;  //邀请者是否已经挂断
	private ChatUsers chatUsers;    //获取的群成员信息
	/**
	 * Members shown on screen. handler and the head-view methods read it by index, so order
	 * decides which slot each member gets; members added later are inserted at the front.
	 */
	public ArrayList<TeleconferenceMember> listTeleconferenceMember; //存放于界面展示的成员
	/**
	 * Source for the next dealTimeOut call, which copies it at call time. It must be refilled
	 * before each dealTimeOut call.
	 */
	public ArrayList<TeleconferenceMember> listTeleconferenceMember_temp; //暂存需要执行超时时间后做比较的成员
	private ArrayList<Object> listFriendChecked;  //进行类型转换 前对象
	/**
	 * Ids of the current members, kept in step with removals from listTeleconferenceMember and
	 * passed to the member picker.
	 */
	private ArrayList<String> list_names;  //存放所有群成员的id号
	/**
	 * Ids to dial, or ids whose user details getMemberInformation should fetch.
	 */
	private ArrayList<String> list_names_temp;  //暂存邀请成员的id号
	private int mCallId;   //通话ID
	/**
	 * Shared iterators. Every loop that uses them reassigns them first, so no iterator state
	 * carries from one loop to the next.
	 */
	private ListIterator lit_tcm, lit_ln;  //循环迭代
	/**
	 * Set before a redraw that must first reset every slot in all five rows; handler clears it
	 * once the reset is done.
	 */
	private boolean isRemove;  //isRemove 为true 表示需要重新加载界面 反之 则不需要刷新界面
	/**
	 * Id taken from the latest notification or member event and matched against entry ids.
	 */
	private String sender;  //暂存接收到的信息对方的ID值，便于后续比对
	/**
	 * Becomes true after the first member-picker result; from then on transformBean inserts
	 * ImContact picks at the front of the lists.
	 */
	private boolean isInviteMore;
	/**
	 * Every timer started by dealTimeOut, kept so that onDestroy can cancel them all.
	 */
	private final List<CountDownTimer> timeOutTimers = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_multicallactivity);
		// The call listener is registered before getDataFromIntent dials or accepts, so
		// onCallEstablish and onCallEnd reach this activity.
		ILVCallManager.getInstance().addCallListener(this);
		// These lists must exist before getDataFromIntent, which adds to them.
		if (listTeleconferenceMember == null) {
			listTeleconferenceMember = new ArrayList<>();
		}
		if (list_names_temp == null) {
			list_names_temp = new ArrayList<>();
		}
		listFriendChecked = new ArrayList<>();

		listTeleconferenceMember_temp = new ArrayList<>();
		// Notifications forwarded by AppAplication go to notificationReceiveListener until
		// onDestroy removes it.
		AppAplication.addOnNotificationReceiveListener(notificationReceiveListener);
		getDataFromIntent();
		initView();
		initData();
		// Only the calling side calls playSoundTo; stop() is called on establish, end, hang-up and
		// back.
		if (isAudioMultiCallOut) {
			playSoundTo();
		}
	}

	/**
	 * Reads the role flags from the intent and either dials or accepts. With neither flag set,
	 * nothing is dialed or accepted.
	 */
	private void getDataFromIntent() {
		Intent intent = getIntent();
		isAudioMultiCallOut = intent.getBooleanExtra("isAudioMultiCallOut", false);
		isAudioMultiCallIn = intent.getBooleanExtra("isAudioMultiCallIn", false);
		isInviterQuit = intent.getBooleanExtra("isInviterQuit", false);
		if (isAudioMultiCallOut) {  //如果是呼出端
			//仅用于进行类型转换
			listFriendChecked = (ArrayList<Object>) intent.getSerializableExtra("listFriendChecked");
			transformBean();
			list_names = (ArrayList<String>) intent.getSerializableExtra("list_names");
			// The last id of list_names is left out of the dial list: with list_names [a, b, c],
			// only [a, b] go to makeMutiCall while list_names keeps all three. list_names must not
			// be empty here.
			list_names_temp.addAll(list_names);
			list_names_temp.remove(list_names.size()-1);  //去掉列表中的最后一个id
			Log.e(TAG, "getDataFromIntent: "+listFriendChecked.size() );
			// Call type 1, with this activity as member listener so that onMemberEvent receives
			// join events, and a heartbeat interval of 5.
			ILVCallOption option = new ILVCallOption(ILiveLoginManager.getInstance().getMyUserId())
					.setCallType(1)
					.setMemberListener(this)
					.callTips("multi")
					.heartBeatInterval(5)
					.setOnlineCall(true);
			// The returned id is kept for endCall and inviteUser.
			mCallId = ILVCallManager.getInstance().makeMutiCall(list_names_temp, option, new ILiveCallBack() {
				@Override
				public void onSuccess(Object data) {
					Log.e("_xgq", "onSuccess: 呼出成功");
					// Marks this user's own entry connected and redraws.
					amendStates();
					notifyDataSetChanged();
				}

				@Override
				public void onError(String module, int errCode, String errMsg) {
					// Closes the call screen. onDestroy undoes the listener registrations made in
					// onCreate and releases the SDK.
					Toast.makeText(AudioMultiCallActivity.this, "发起电话会议失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
			// The timer copies listTeleconferenceMember_temp now, so it covers exactly the members
			// transformBean just added.
			dealTimeOut(31);
		} else if (isAudioMultiCallIn) {//如果是被邀一方
			newComingCallName = intent.getStringExtra("NewComgingTrueName");
			newComingCallLogoUrl = intent.getStringExtra("NewComingLogoUrl");
			mfromUserId = intent.getStringExtra("mfromUserId");
			String fromUserId = intent.getStringExtra("HostId");
			// mCurIncomingId and mCallId both come from the same "CallId" extra.
			int mCurIncomingId = intent.getIntExtra("CallId", 0);
			// Defaults to 30 seconds when the extra is absent.
			int second = intent.getIntExtra("second", 30);
			listTeleconferenceMember = (ArrayList<TeleconferenceMember>) intent.getSerializableExtra("list_teleconferenceMember");
			list_names = (ArrayList<String>) intent.getSerializableExtra("list_names");
			mCallId = intent.getIntExtra("CallId", 0);
			// The inviter is appended only while still in the call. After the reversal below the
			// inviter becomes the first entry, and so the first slot.
			if (!isInviterQuit) {  //说明是被呼叫方并且邀请者还在呼叫中
				TeleconferenceMember inviter = new TeleconferenceMember();
				inviter.id = mfromUserId;
				inviter.name = newComingCallName;
				inviter.LogoUrl = newComingCallLogoUrl;
				listTeleconferenceMember.add(inviter);
				list_names.add(inviter.id);
			}
			Collections.reverse(listTeleconferenceMember);
			for (TeleconferenceMember tcm : listTeleconferenceMember) {
				Log.e("_xgq", "getDataFromIntent: 重新排序后的集合元素为 ： " + tcm);
			}
			// Splits the reversed list into runs of neighbours with equal whichCount. For
			// whichCount values [1, 1, 2] the runs are [[m0, m1], [m2]]. The first run is timed
			// with second; each later run is timed with its first member's remainingTime.
			List<List> list = new ArrayList<>();
			list.add(new ArrayList());
			// An empty member list leaves one empty run, whose timer later removes no one and only
			// redraws.
			if (listTeleconferenceMember != null && listTeleconferenceMember.size() != 0) {
				list.get(0).add(listTeleconferenceMember.get(0));
			}
			for (int i = 1; i < listTeleconferenceMember.size(); i++) {
				boolean isEqual = listTeleconferenceMember.get(i).whichCount == listTeleconferenceMember.get(i - 1).whichCount;
				if (isEqual) {
					list.get(list.size() - 1).add(listTeleconferenceMember.get(i));
				} else {
					list.add(new ArrayList());
					list.get(list.size() - 1).add(listTeleconferenceMember.get(i));
				}
			}
			listTeleconferenceMember_temp.clear();
			listTeleconferenceMember_temp.addAll(list.get(0));
			dealTimeOut(second);

			//设置第二阶段超时时间
			for (int i = 1; i < list.size(); i++) {
				// Refilled before each dealTimeOut, because each timer copies the list's contents
				// at the moment it starts.
				listTeleconferenceMember_temp.clear();
				listTeleconferenceMember_temp.addAll(list.get(i));
				ArrayList<TeleconferenceMember> myArraylist = (ArrayList<TeleconferenceMember>) list.get(i);
				dealTimeOut(myArraylist.get(0).remainingTime);
				Log.e("_xgq", "getDataFromIntent: 处理超时这里执行了几次  剩余时间是：" + myArraylist.get(0).remainingTime + "姓名是 " + myArraylist.get(0).name);
				System.out.println("");
			}
			// The call is accepted after the timers are set; the option is built with the HostId
			// extra.
			ILVCallManager.getInstance().acceptCall(mCurIncomingId, new ILVCallOption(fromUserId)
					.setCallType(1)
					.setMemberListener(AudioMultiCallActivity.this)
					.callTips("multi")
					.heartBeatInterval(5)
					.setOnlineCall(true));
		}
	}

	private void initView() {
		bt_closeMic = (Button) findViewById(R.id.bt_closeMic);
		bt_switchSpeaker = (Button) findViewById(R.id.bt_switchSpeaker);
		ll_closeMic = (RelativeLayout) findViewById(R.id.ll_closeMic);
		ll_switchSpeaker = (RelativeLayout) findViewById(R.id.ll_switchSpeaker);
		tv_closeMic = (TextView) findViewById(R.id.tv_closeMic);
		tv_switchSpeaker = (TextView) findViewById(R.id.tv_switchSpeaker);
		btnEndCall = (Button) findViewById(R.id.btn_end);
		im_inviteMore = (ImageView) findViewById(R.id.im_invitemore);
		tv_audiocall_wait = (TextView) findViewById(R.id.tv_audiocall_wait);
		ll_parent_firstline = (LinearLayout) findViewById(R.id.ll_parent_firstline);
		ll_parent_secondline = (LinearLayout) findViewById(R.id.ll_parent_secondline);
		ll_parent_thirdline = (LinearLayout) findViewById(R.id.ll_parent_thirdline);
		ll_parent_fourline = (LinearLayout) findViewById(R.id.ll_parent_fourline);
		ll_parent_fifthline = (LinearLayout) findViewById(R.id.ll_parent_fifthline);
		ll_big = (LinearLayout) findViewById(R.id.ll_big);
		ll_small = (LinearLayout) findViewById(R.id.ll_small);
		btnEndCall.setOnClickListener(this);
		bt_closeMic.setOnClickListener(this);
		bt_switchSpeaker.setOnClickListener(this);
		im_inviteMore.setOnClickListener(this);
		// The waiting text shows only for the caller, until onCallEstablish hides it.
		if (isAudioMultiCallOut) {
			tv_audiocall_wait.setVisibility(View.VISIBLE);
		} else if (isAudioMultiCallIn) {
			tv_audiocall_wait.setVisibility(View.INVISIBLE);
		}
		// speaker_select starts true, so the speaker button starts selected.
		bt_switchSpeaker.setSelected(speaker_select);
	}

	private void initData() {
		notifyDataSetChanged();
	}

	/**
	 * Sets isConneting on the entry whose id equals ChatInit.getImusername(). If no entry matches,
	 * nothing changes.
	 */
	private void amendStates() {
		//将自己的通话状态修改为正在通话中
		for (TeleconferenceMember member : listTeleconferenceMember) {
			if (member.id.equals(ChatInit.getImusername())) {
				member.isConneting = true;
			}
		}
	}

	//仅用于类型转换
	private void transformBean() {
		// The type is checked on the first element only, and every element is cast to that type.
		// An empty list adds nothing.
		if (listFriendChecked.size() > 0) {
			if (listFriendChecked.get(0) instanceof ImContact) {
				Log.e("onRecvNotification", "getDataFromIntent: 这里执行了么 类型是 ImContact");
				for (Object obj : listFriendChecked) {
					ImContact imContact = (ImContact) obj;
					Log.e("kongme", "transformBean: imContact = " + imContact);
					// Inserting each pick at index 0 reverses the picks at the front: picks [x, y]
					// give [y, x, old members...].
					if (isInviteMore) {  //如果中途有人补录
						listTeleconferenceMember.add(0, new TeleconferenceMember(imContact));
						listTeleconferenceMember_temp.add(0, new TeleconferenceMember(imContact));
					} else {  //首次呼出
						listTeleconferenceMember.add(new TeleconferenceMember(imContact));
						listTeleconferenceMember_temp.add(new TeleconferenceMember(imContact));
					}

				}
			} else if (listFriendChecked.get(0) instanceof ImChatGroupMember) {
				Log.e("onRecvNotification", "getDataFromIntent: 这里执行了么 类型是 ImChatGroupMember");
				for (Object obj : listFriendChecked) {
					ImChatGroupMember ImChatGroupMember = (ImChatGroupMember) obj;
					Log.e("kongme", "transformBean: ImChatGroupMember = " + ImChatGroupMember);
					// ImChatGroupMember picks are always appended, whatever isInviteMore holds.
					listTeleconferenceMember.add(new TeleconferenceMember(ImChatGroupMember));
					listTeleconferenceMember_temp.add(new TeleconferenceMember(ImChatGroupMember));
				}
			}
		}
	}

	/**
	 * Message code that handler treats as a request to redraw the grid.
	 */
	private static final int DATACHANGED = 0x7;

	/**
	 * The redraw is posted rather than run directly, so it happens after the current callback
	 * returns, on the looper handler was built on.
	 */
	private void notifyDataSetChanged() {
		handler.sendEmptyMessage(DATACHANGED);
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the activity. It redraws the grid from listTeleconferenceMember.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DATACHANGED:
					// Hides every slot in all five rows and makes each slot's children visible
					// again. Without this, connected marks hidden for removed members would stay
					// hidden on slots that now show others.
					if (isRemove) {  //列表需要重新加载
						isRemove = false;
						//隐藏掉所有控件
						for (int i = 0; i < ll_parent_firstline.getChildCount(); i++) {
							View child = ll_parent_firstline.getChildAt(i);
							child.setVisibility(View.GONE);
							RelativeLayout relativeLayout = (RelativeLayout) child;
							Log.e("shuliang", "handleMessage: relativeLayout.getChildCount()" + relativeLayout.getChildCount());
							for (int j = 0; j < relativeLayout.getChildCount(); j++) {
								Log.e("shuliang", "handleMessage: relativeLayout.getChildAt()" + relativeLayout.getChildAt(j));
								relativeLayout.getChildAt(j).setVisibility(View.VISIBLE);
							}
						}
						for (int i = 0; i < ll_parent_secondline.getChildCount(); i++) {
							View child = ll_parent_secondline.getChildAt(i);
							child.setVisibility(View.GONE);
							RelativeLayout relativeLayout = (RelativeLayout) child;
							for (int j = 0; j < relativeLayout.getChildCount(); j++) {
								relativeLayout.getChildAt(j).setVisibility(View.VISIBLE);
							}
						}
						for (int i = 0; i < ll_parent_thirdline.getChildCount(); i++) {
							Log.e("onRecvNotification", "AudioMultiCallActivity onMemberEvent: ll_parent_thirdline.getChildCount()数量 = " + ll_parent_thirdline.getChildCount());
							View child = ll_parent_thirdline.getChildAt(i);
							child.setVisibility(View.GONE);
							RelativeLayout relativeLayout = (RelativeLayout) child;
							for (int j = 0; j < relativeLayout.getChildCount(); j++) {
								relativeLayout.getChildAt(j).setVisibility(View.VISIBLE);
							}
						}
						for (int i = 0; i < ll_parent_fourline.getChildCount(); i++) {
							View child = ll_parent_fourline.getChildAt(i);
							child.setVisibility(View.GONE);
							RelativeLayout relativeLayout = (RelativeLayout) child;
							for (int j = 0; j < relativeLayout.getChildCount(); j++) {
								relativeLayout.getChildAt(j).setVisibility(View.VISIBLE);
							}
						}
						for (int i = 0; i < ll_parent_fifthline.getChildCount(); i++) {
							View child = ll_parent_fifthline.getChildAt(i);
							child.setVisibility(View.GONE);
							RelativeLayout relativeLayout = (RelativeLayout) child;
							for (int j = 0; j < relativeLayout.getChildCount(); j++) {
								relativeLayout.getChildAt(j).setVisibility(View.VISIBLE);
							}
						}
					}
					// Layout by member count: 0 to 2 uses the first row, 3 to 4 the first two
					// rows, 5 to 6 the third and fourth rows, and 7 or more the third to fifth
					// rows.
					if (listTeleconferenceMember.size() >= 5 && listTeleconferenceMember.size() <= 6) { //小图
						ll_parent_firstline.setVisibility(View.GONE);
						ll_parent_secondline.setVisibility(View.GONE);
						ll_parent_thirdline.setVisibility(View.VISIBLE);
						ll_parent_fourline.setVisibility(View.VISIBLE);
						ll_parent_fifthline.setVisibility(View.GONE);
						dealSmallHeadView();
					} else if (listTeleconferenceMember.size() > 6) { //小图
						ll_parent_firstline.setVisibility(View.GONE);
						ll_parent_secondline.setVisibility(View.GONE);
						ll_parent_thirdline.setVisibility(View.VISIBLE);
						ll_parent_fourline.setVisibility(View.VISIBLE);
						ll_parent_fifthline.setVisibility(View.VISIBLE);
						dealSmallHeadView();
					} else if (listTeleconferenceMember.size() > 2 && listTeleconferenceMember.size() <= 4) { //大图
						ll_parent_firstline.setVisibility(View.VISIBLE);
						ll_parent_secondline.setVisibility(View.VISIBLE);
						ll_parent_thirdline.setVisibility(View.GONE);
						ll_parent_fourline.setVisibility(View.GONE);
						ll_parent_fifthline.setVisibility(View.GONE);
						dealBigHeadView();
					} else {  //大图单独显示
						ll_parent_firstline.setVisibility(View.VISIBLE);
						ll_parent_secondline.setVisibility(View.GONE);
						ll_parent_thirdline.setVisibility(View.GONE);
						ll_parent_fourline.setVisibility(View.GONE);
						ll_parent_fifthline.setVisibility(View.GONE);
						Log.e("shuliang", "handleMessage: ll_parentone.getChildCount() = " + ll_parent_firstline.getChildCount());
						for (int i = 0; i < listTeleconferenceMember.size(); i++) {
							View child = ll_parent_firstline.getChildAt(i);
							child.setVisibility(View.VISIBLE);
							RelativeLayout relativeLayout = (RelativeLayout) child;
							// Child 1 of a slot is hidden once its member is connected. Child 0 is
							// the avatar ImageView that setHeadImage fills.
							if (listTeleconferenceMember.get(i).isConneting) {
								Log.e("onRecvNotification", "AudioMultiCallActivity onMemberEvent: 进到这里了么");
								relativeLayout.getChildAt(1).setVisibility(View.GONE);
							}
							relativeLayout.getChildAt(0).setVisibility(View.VISIBLE);
							setHeadImage(i, relativeLayout);
						}
					}
					break;
			}
		}
	};

	private AppAplication.OnNotificationReceiveListener notificationReceiveListener =
			new AppAplication.OnNotificationReceiveListener() {
				@Override
				public void onReceive(int callid, ILVCallNotification notification) {
					Log.e("onRecvNotification", "AudioMultiCallActivity  onReceive: " + notification);
					// Dialing adds the targets, unless this user is among them or the list is
					// null. Hangup, busy and reject remove the sender.
					switch (notification.getNotifId()) {
						case TCILiveCMD_Dialing:
							Log.e("beijao", "onReceive: 再次邀请人时，主叫自己会收到消息");
							List<String> list_targets = notification.getTargets();
							Log.e("lissize", "onReceive: list_targets = " + list_targets);
							boolean isInvitingMe = false;  //被邀请的是否包含自己
							if (list_targets != null) {
								for (String oaName : list_targets) {
									if (oaName.equals(ChatInit.getImusername())) {
										Log.e("onRecvNotification", "AudioMultiCallActivity  onReceive: 正在通话中又有人邀请自己了");
										isInvitingMe = true;
										break;
									}
								}
							}
							if (isInvitingMe || list_targets == null) {
								break;
							}
							// The fetch task copies list_names_temp when it is built, so later
							// changes to this list do not reach a running task.
							list_names_temp.clear();
							list_names_temp.addAll(list_targets);
							//根据成员id号 获取成员 详细信息
							new getMemberInformation().execute();
							Log.e("lissize", "onReceive: listTeleconferenceMember_temp.size() == " + listTeleconferenceMember_temp.size());
							break;
						// Every entry whose id equals the sender is removed from both lists. A
						// busy sender also gets a toast with their name.
						case TCILiveCMD_Hangup:
						case TCILiveCMD_LineBusy://对方正忙
						case TCILiveCMD_Reject://对方拒绝
							sender = notification.getSender();
							lit_tcm = listTeleconferenceMember.listIterator();
							while (lit_tcm.hasNext()) {
								TeleconferenceMember tcfm = (TeleconferenceMember) lit_tcm.next();
								if (sender.equals(tcfm.id)) {
									if (notification.getNotifId() == TCILiveCMD_LineBusy) {  //对方正忙
										Toast.makeText(AudioMultiCallActivity.this, tcfm.name + "正在通话中,暂时无法接听", Toast.LENGTH_SHORT).show();
									}
									lit_tcm.remove();
									// Checked after each removal, so the call ends as soon as only
									// one entry remains.
									onListSizeChangedListener.onListSizeChanged();
								}
							}
							lit_ln = list_names.listIterator();
							while (lit_ln.hasNext()) {
								String oaName = (String) lit_ln.next();
								if (sender.equals(oaName)) {
									lit_ln.remove();
								}
							}
							isRemove = true;
							notifyDataSetChanged();
							break;
					}
				}
			};

	/**
	 * Ends the call when exactly one entry remains. For example, with three members, once two
	 * reject, the size is 1 and endCall(mCallId) runs.
	 */
	private OnListSizeChangedListener onListSizeChangedListener = new OnListSizeChangedListener() {
		@Override
		public void onListSizeChanged() {
			if (listTeleconferenceMember.size() == 1) {
				ILVCallManager.getInstance().endCall(mCallId);
				Log.e("onRecvNotification_xgq", "onListSizeChanged: 主动挂断");
			}
		}
	};

	/**
	 * Marks this user connected, stops the sound, and shows the call controls. It then marks
	 * connected every entry whose id matches an SDK member that has joined, and redraws with a
	 * full reset.
	 */
	@Override
	public void onCallEstablish(final int callId) {
		amendStates();
		tv_audiocall_wait.setVisibility(View.INVISIBLE);
		stop();
		isVoiceRinging = false;
		btnEndCall.setVisibility(View.VISIBLE);
		bt_closeMic.setVisibility(View.VISIBLE);
		bt_switchSpeaker.setVisibility(View.VISIBLE);
		ll_closeMic.setVisibility(View.VISIBLE);
		ll_switchSpeaker.setVisibility(View.VISIBLE);
		List<ILVCallMemberInfo> list = ILVCallManager.getInstance().getMembers();
		for (ILVCallMemberInfo info : list) {
			Log.e("ILVCallMemberInfo_xgq", "onCallEstablish: 房间成员及状态 ：" + info + "  ");
			for (TeleconferenceMember member : listTeleconferenceMember) {
				if (info.isJoin() && info.getId().equals(member.id)) {
					member.isConneting = true;
				}
			}
		}
		isRemove = true;
		notifyDataSetChanged();
	}

	@Override
	public void onCallEnd(int callId, int endResult, String endInfo) {
		Log.e("onRecvNotification", "onCallEnd: 执行了么");
		stop();
		finish();
		overridePendingTransition(0, R.anim.anim_out_alpha);
	}

	@Override
	public void onException(int iExceptionId, int errCode, String errMsg) {

	}

	@Override
	public void onCameraEvent(String id, boolean bEnable) {

	}

	@Override
	public void onMicEvent(String id, boolean bEnable) {
		Log.e("_xgq", "onMicEvent: 有麦克风事件么");
	}

	@Override
	public void onMemberEvent(String id, boolean bEnter) {
		Log.e("onMemberEvent_xgq", "AudioMultiCallActivity onMemberEvent: id = " + id + "进入还是退出 bEnter = " + bEnter);
		sender = id;
		// Guards against an intent that carried no member list.
		if (listTeleconferenceMember == null) {
			listTeleconferenceMember = new ArrayList<>();
		}
		lit_tcm = listTeleconferenceMember.listIterator();
		while (lit_tcm.hasNext()) {
			TeleconferenceMember tcfm = (TeleconferenceMember) lit_tcm.next();
			Log.e("onRecvNotification", "AudioMultiCallActivity onMemberEvent: tcfm = " + tcfm);
			if (sender.equals(tcfm.id) && bEnter) {
				tcfm.isConneting = bEnter;
				Log.e("onRecvNotification", "AudioMultiCallActivity onMemberEvent: 有成员接通了");
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Every child of the third row shows the member at the same index, so the list must hold at
	 * least that many entries. Entries 3 to 5 go to slots 0 to 2 of the fourth row, and entries
	 * from 6 on go to the fifth row. With 8 members the fifth row shows entries 6 and 7 in slots 0
	 * and 1.
	 */
	public void dealSmallHeadView() {
		//新的已经接通掉了的人
		for (int i = 0; i < ll_parent_thirdline.getChildCount(); i++) {  //新接通掉的人隐藏取消按钮
			View child = ll_parent_thirdline.getChildAt(i);
			child.setVisibility(View.VISIBLE);
			RelativeLayout relativeLayout = (RelativeLayout) child;
			if (listTeleconferenceMember.get(i).isConneting) {
				relativeLayout.getChildAt(1).setVisibility(View.GONE);
			}
			relativeLayout.getChildAt(0).setVisibility(View.VISIBLE);
			setHeadImage(i, relativeLayout);
		}
		if (listTeleconferenceMember.size() <= 6) {
			for (int i = 3; i < listTeleconferenceMember.size(); i++) {     //被邀请人进入 隐藏掉呼入图标  显示检测图标   初始化head图标
				View child = ll_parent_fourline.getChildAt(i - 3);
				child.setVisibility(View.VISIBLE);
				RelativeLayout relativeLayout = (RelativeLayout) child;
				if (listTeleconferenceMember.get(i).isConneting) {
					relativeLayout.getChildAt(1).setVisibility(View.GONE);
				}
				relativeLayout.getChildAt(0).setVisibility(View.VISIBLE);
				setHeadImage(i, relativeLayout);
			}
		} else {
			for (int i = 3; i < 6; i++) {
				View child = ll_parent_fourline.getChildAt(i - 3);
				child.setVisibility(View.VISIBLE);
				RelativeLayout relativeLayout = (RelativeLayout) child;
				if (listTeleconferenceMember.get(i).isConneting) {
					relativeLayout.getChildAt(1).setVisibility(View.GONE);
				}
				relativeLayout.getChildAt(0).setVisibility(View.VISIBLE);
				setHeadImage(i, relativeLayout);
			}
			for (int i = 6; i < listTeleconferenceMember.size(); i++) {
				View child = ll_parent_fifthline.getChildAt(i - 6);
				child.setVisibility(View.VISIBLE);
				RelativeLayout relativeLayout = (RelativeLayout) child;
				if (listTeleconferenceMember.get(i).isConneting) {
					relativeLayout.getChildAt(1).setVisibility(View.GONE);
				}
				relativeLayout.getChildAt(0).setVisibility(View.VISIBLE);
				setHeadImage(i, relativeLayout);
			}
		}
	}

	/**
	 * Every child of the first row shows the member at the same index; entries from 2 on fill the
	 * second row from slot 0. With 4 members the first row shows entries 0 and 1 and the second
	 * row shows entries 2 and 3.
	 */
	public void dealBigHeadView() {
		//新的已经接通掉了的人
		for (int i = 0; i < ll_parent_firstline.getChildCount(); i++) {
			View child = ll_parent_firstline.getChildAt(i);
			child.setVisibility(View.VISIBLE);
			RelativeLayout relativeLayout = (RelativeLayout) child;
			if (listTeleconferenceMember.get(i).isConneting) {    //被邀请人进入 隐藏掉呼入图标  显示检测图标
				relativeLayout.getChildAt(1).setVisibility(View.GONE);
			}
			relativeLayout.getChildAt(0).setVisibility(View.VISIBLE);
			setHeadImage(i, relativeLayout);
		}
		for (int i = 2; i < listTeleconferenceMember.size(); i++) {
			View child = ll_parent_secondline.getChildAt(i - 2);
			child.setVisibility(View.VISIBLE);
			RelativeLayout relativeLayout = (RelativeLayout) child;
			if (listTeleconferenceMember.get(i).isConneting) {    //被邀请人进入 隐藏掉呼入图标  显示检测图标
				relativeLayout.getChildAt(1).setVisibility(View.GONE);
			}
			relativeLayout.getChildAt(0).setVisibility(View.VISIBLE);
			setHeadImage(i, relativeLayout);
		}
	}

	/**
	 * Loads the member's LogoUrl into child 0, with teleconference_header as the placeholder. A
	 * null URL leaves the current image.
	 */
	private void setHeadImage(int i, RelativeLayout relativeLayout) {
		if (listTeleconferenceMember.get(i).LogoUrl != null) {
			ImageUtils.setImage(listTeleconferenceMember.get(i).LogoUrl, R.drawable.teleconference_header, (ImageView) relativeLayout.getChildAt(0));
		}
	}

	/**
	 * Fetches details for the ids currently in list_names_temp.
	 */
	public void onNewMemberComing() {
		new getMemberInformation().execute();
	}

	@Override
	public void onClick(View v) {
		// The hang-up button passes mCallId to endCall, then closes the screen with a fade-out.
		if (v.getId() == R.id.btn_end) {
			//挂断时，传入callId，保证挂断的是对的
			stop();
			ILVCallManager.getInstance().endCall(mCallId);
			finish();
			overridePendingTransition(0, R.anim.anim_out_alpha);
		} else if (v.getId() == R.id.bt_closeMic) {
			changeMic();
		} else if (v.getId() == R.id.bt_switchSpeaker) {
			changeSpeaker();
		} else if (v.getId() == R.id.im_invitemore) {
			// Opens the member picker with the current ids. Request code 1 is the one
			// onActivityResult handles.
			Intent intent = new Intent(this, ChatGroupMemberAddActivity.class);
			intent.putExtra("list_names", list_names);
			intent.putExtra("isTeleconference", true);
			intent.putExtra("isFirstInvite", false);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.teleconference_anim_in, R.anim.teleconference_anim_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("beijao", "onActivityResult: 这里执行了么");
		// A result without data is ignored.
		if (requestCode == 1 && data != null) {
			listFriendChecked.clear();
			listFriendChecked = (ArrayList<Object>) data.getSerializableExtra("listFriendChecked");
			isInviteMore = true;
			// Cleared before transformBean, so that the 31-second timer below covers only the new
			// picks.
			listTeleconferenceMember_temp.clear();
			transformBean();
			list_names_temp.clear();
			// list_names gains the new ids before the emptiness check, so they are kept even when
			// nothing is invited.
			list_names_temp = (ArrayList<String>) data.getSerializableExtra("list_names");
			list_names.addAll(list_names_temp);
			if (listFriendChecked.size() == 0 || list_names_temp.size() == 0) {
				return;
			}
			// Invites only the new ids, then redraws with a reset and starts their 31-second
			// timer.
			ILVCallManager.getInstance().inviteUser(mCallId, list_names_temp);
			isRemove = true;
			notifyDataSetChanged();
			dealTimeOut(31);
		}
	}

	@Override
	protected void changeMic() {
		Log.e(TAG, "changeMic: 子类方法执行了么");
		super.changeMic();
		bt_closeMic.setSelected(!mic_select);
		mic_select = !mic_select;
	}

	@Override
	protected void changeSpeaker() {
		super.changeSpeaker();
		bt_switchSpeaker.setSelected(!speaker_select);
		speaker_select = !speaker_select;
	}

	@Override
	protected void onDestroy() {
		ILVCallManager.getInstance().endCall(mCallId);
		stop();
		ILVCallManager.getInstance().removeCallListener(this);
		AppAplication.removeOnNotificationReceiveListener(notificationReceiveListener);
		ILVCallManager.getInstance().onDestory();
		for (CountDownTimer timer : timeOutTimers) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		stop();
		ILVCallManager.getInstance().endCall(mCallId);
	}

	@Override
	protected void onResume() {
		// Forwards the lifecycle state to the call SDK before the base handling.
		ILVCallManager.getInstance().onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		ILVCallManager.getInstance().onPause();
		super.onPause();
	}

	/**
	 * Copies listTeleconferenceMember_temp now. When the timer fires, it removes every list entry
	 * whose id matches a copied member, provided both that member's flag and the entry's flag say
	 * not connected. The ids of removed entries are also removed from list_names.
	 */
	private void dealTimeOut(int time) {
		//规定时间到后判断 对应成员是否以加入 没加入 则移除
		final List<TeleconferenceMember> list_temp = new ArrayList<>();
		list_temp.addAll(listTeleconferenceMember_temp);
		Log.e("lissize", "dealTimeOut: list_temp.hashCode() = " + list_temp.hashCode());
		Log.e("lissize", "dealTimeOut: list_temp  = " + list_temp.size());
		// The duration is in seconds with a tick each second: 31 gives 31000 ms. Each timer is
		// kept in timeOutTimers for cancelling.
		timeOutTimers.add(new CountDownTimer(1000 * time, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				Log.e("lissize", "dealTimeOut: 正在计时……");
			}

			@Override
			public void onFinish() {
				Log.e("lissize", "dealTimeOut: 计时结束了么");
				Log.e("lissize", "dealTimeOut: list_temp.size() =  " + list_temp.size());
				Log.e("lissize", "dealTimeOut: list_temp =  " + String.valueOf(list_temp));
				for (TeleconferenceMember member : list_temp) {
					if (!member.isConneting) {
						lit_tcm = listTeleconferenceMember.listIterator();
						while (lit_tcm.hasNext()) {
							TeleconferenceMember tcfm = (TeleconferenceMember) lit_tcm.next();
							Log.e("lissize", "dealTimeOut: listTeleconferenceMember tcfm的内容是 = " + tcfm);
							Log.e("lissize", "dealTimeOut: list_temp的 member的内容是 = " + member);
							if (member.id.equals(tcfm.id) && !tcfm.isConneting) {
								lit_tcm.remove();
								Log.e("lissize_xgq", "dealTimeOut: list_temp的 tcfm = 移除了么  移除的是：" + tcfm.id);
								lit_ln = list_names.listIterator();
								while (lit_ln.hasNext()) {
									String oaName = (String) lit_ln.next();
									if (tcfm.id.equals(oaName)) {
										lit_ln.remove();
									}
								}
								// Checked after each removal, so the call ends if only one entry
								// is left.
								onListSizeChangedListener.onListSizeChanged();
							}
						}
					}
				}
				// Redraws with a reset even when no entry was removed.
				isRemove = true;
				notifyDataSetChanged();
			}
		}.start());
	}

	//接口回调
	public interface OnListSizeChangedListener {
		/**
		 * Called after each member removal to react to the new list size.
		 */
		void onListSizeChanged();
	}

	//获取邀请成员信息
	class getMemberInformation extends AsyncTask<Void, Void, ChatUsers> {
		/**
		 * Ids copied when the task is built, because list_names_temp can be replaced or cleared
		 * before doInBackground runs.
		 */
		private final List<String> ids = new ArrayList<>(list_names_temp);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ChatUsers doInBackground(Void... params) {
			// Joins the ids after StringUtils.deleteMH with commas, for example [a, b, c] becomes
			// "a,b,c", and looks them up off the main thread. The result is also stored in
			// chatUsers.
			String usernames = "";
			for (int i = 0; i < ids.size(); i++) {
				String id = StringUtils.deleteMH(ids.get(i));
				if (i == 0) {
					usernames += id;
				} else {
					usernames += "," + id;
				}
			}
			chatUsers = ChatInterfaceManager.getMassUserInfo(usernames);
			Log.e(TAG, "doInBackground: 接口返回的信息是" + chatUsers.getData());
			return chatUsers;
		}

		@Override
		protected void onPostExecute(ChatUsers chatUsers) {
			super.onPostExecute(chatUsers);
			List<ChatUser> list_chatuser = chatUsers.getData();
			Log.e("lissize", "onPostExecute: 执行了几遍 = " + listTeleconferenceMember_temp.size());
			// Each returned user is inserted at index 0 of the members, list_names and
			// listTeleconferenceMember_temp, so users [p, q] end up as [q, p, ...]. The temp list
			// holds only these users when their 31-second timer starts.
			listTeleconferenceMember_temp.clear();
			Log.e("lissize", "onPostExecute: 执行了几遍 = " + listTeleconferenceMember_temp.size());
			for (ChatUser chatUser : list_chatuser) {
				Log.e(TAG, "onPostExecute: chatUser = " + chatUser);
				TeleconferenceMember mytcm = new TeleconferenceMember(chatUser);
				listTeleconferenceMember.add(0, mytcm);
				list_names.add(0, mytcm.id);
				listTeleconferenceMember_temp.add(0, mytcm);
				Log.e("lissize", "onPostExecute: listTeleconferenceMember_temp = " + listTeleconferenceMember_temp.size());
			}
			isRemove = true;
			notifyDataSetChanged();
			dealTimeOut(31);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
