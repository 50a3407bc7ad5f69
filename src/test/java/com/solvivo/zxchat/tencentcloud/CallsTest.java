package com.solvivo.zxchat.tencentcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.google.gson.JsonElement;
import com.solvivo.zxchat.ChatCoreTestSupport;
import com.solvivo.zxchat.activity.ChatActivity;
import com.solvivo.zxchat.adapter.ChatListAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.tencentcloud.activity.AudioCallActivity;
import com.solvivo.zxchat.tencentcloud.activity.AudioMultiCallActivity;
import com.solvivo.zxchat.tencentcloud.activity.NewComingCall;
import com.solvivo.zxchat.tencentcloud.activity.VideoCallActivity;
import com.solvivo.zxchat.tencentcloud.service.CallService;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallMemberInfo;
import com.tencent.callsdk.ILVIncomingNotification;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** Calls: an incoming call rings and is answered or rejected; a video call; a conference. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	@After
	public void closeTheChatConnection() {
		ChatCoreTestSupport.end();
	}

	private final Context app = RuntimeEnvironment.getApplication();

	/** The call SDK tells the call service of a call from 李四; the service opens the ringing screen with his name. */
	private Intent ring(int callId, int callType) throws Exception {
		// no other call is being set up
		cn.com.pelveno.fang_com.AppAplication.isInInviting = false;
		CallService calls = Robolectric.buildService(CallService.class).create().get();
		calls.onNewIncomingCall(callId, callType, new ILVIncomingNotification("oa:lisi", "oa:lisi", Arrays.asList("oa:zhangsan"), ""));
		ChatCoreTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewComingCall.class.getName(), ringing.getComponent().getClassName());
		assertEquals("李四", ringing.getStringExtra("TrueName"));
		return ringing;
	}

	/** A voice call from 李四 is answered; the voice call screen connects, and hanging up ends the call. */
	@Test
	public void answersAVoiceCall() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		org.robolectric.android.controller.ActivityController<NewComingCall> ring = Robolectric.buildActivity(NewComingCall.class, ring(41, 1)).setup();
		Activity ringing = ring.get();
		assertEquals("李四", ((TextView) ringing.findViewById(R.id.tv_nickname)).getText().toString());
		ringing.findViewById(R.id.bt_accept).performClick();
		Intent answered = shadowOf(ringing).getNextStartedActivity();
		assertEquals(AudioCallActivity.class.getName(), answered.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<AudioCallActivity> controller = Robolectric.buildActivity(AudioCallActivity.class, answered).setup();
		final Activity call = controller.get();
		ring.destroy();
		ChatCoreTestSupport.waitFor(() -> "通话中".equals(((TextView) call.findViewById(R.id.tv_wait)).getText().toString()));
		assertEquals("李四", ((TextView) call.findViewById(R.id.tv_desc_name)).getText().toString());
		call.findViewById(R.id.btn_end).performClick();
		assertTrue(call.isFinishing());
		controller.destroy();
	}

	/** An answered call is not cut off when the ringing screen's 30-second countdown would have run out. */
	@Test
	public void keepsAnAnsweredCallPastTheRingingTime() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		org.robolectric.android.controller.ActivityController<NewComingCall> ring = Robolectric.buildActivity(NewComingCall.class, ring(46, 1)).setup();
		ring.get().findViewById(R.id.bt_accept).performClick();
		final Activity call = Robolectric.buildActivity(AudioCallActivity.class, shadowOf(ring.get()).getNextStartedActivity()).setup().get();
		ring.destroy();
		ChatCoreTestSupport.waitFor(() -> "通话中".equals(((TextView) call.findViewById(R.id.tv_wait)).getText().toString()));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
		assertFalse(call.isFinishing());
		assertEquals(0, ILVCallManager.getInstance().endCall(46));
	}

	/** Rejecting the call ends it for the SDK and closes the ringing screen. */
	@Test
	public void rejectsACall() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		org.robolectric.android.controller.ActivityController<NewComingCall> ring = Robolectric.buildActivity(NewComingCall.class, ring(42, 1)).setup();
		Activity ringing = ring.get();
		ILVCallManager.getInstance().acceptCall(42, new com.tencent.callsdk.ILVCallOption("oa:lisi"));
		ringing.findViewById(R.id.bt_reject).performClick();
		assertTrue(ringing.isFinishing());
		assertEquals(-1, ILVCallManager.getInstance().endCall(42));
		ring.destroy();
	}

	/** A video call is answered; the microphone is muted and the camera switched, then it is hung up. */
	@Test
	public void answersAVideoCall() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		org.robolectric.android.controller.ActivityController<NewComingCall> ring = Robolectric.buildActivity(NewComingCall.class, ring(43, 2)).setup();
		Activity ringing = ring.get();
		ringing.findViewById(R.id.bt_accept).performClick();
		Intent answered = shadowOf(ringing).getNextStartedActivity();
		assertEquals(VideoCallActivity.class.getName(), answered.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<VideoCallActivity> controller = Robolectric.buildActivity(VideoCallActivity.class, answered).setup();
		final Activity call = controller.get();
		ring.destroy();
		call.findViewById(R.id.bt_closeMic).performClick();
		assertTrue(call.findViewById(R.id.bt_closeMic).isSelected());
		call.findViewById(R.id.btn_end).performClick();
		assertTrue(call.isFinishing());
		assertEquals(-1, ILVCallManager.getInstance().endCall(43));
		controller.destroy();
	}

	/**
	 * 李四 cancels his video call before it connects: the answered call's screen closes, and the call's
	 * record, with his name, reaches the chat server and the phone's chat list; after a cancelled voice call too, his
	 * conversation shows both calls in words.
	 */
	@Test
	public void closesACancelledIncomingVideoCall() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		org.robolectric.android.controller.ActivityController<NewComingCall> ring = Robolectric.buildActivity(NewComingCall.class, ring(44, 2)).setup();
		ring.get().findViewById(R.id.bt_accept).performClick();
		VideoCallActivity call = Robolectric.buildActivity(VideoCallActivity.class, shadowOf(ring.get()).getNextStartedActivity()).setup().get();
		ring.destroy();
		// the call SDK reports the caller's cancel (the stand-in has no other device to cancel from)
		call.onCallEnd(44, 3, "Remote cancel");
		assertTrue(call.isFinishing());
		final String record = "\"breaknickname\":\"李四\"";
		ChatCoreTestSupport.waitFor(() -> {
			synchronized (StubServer.get().data) {
				for (JsonElement m : StubServer.get().data.getAsJsonObject("chat").getAsJsonArray("messages")) {
					if ("livechat".equals(m.getAsJsonObject().get("command").getAsString())
							&& m.getAsJsonObject().get("message").getAsString().contains(record)) {
						return true;
					}
				}
			}
			return false;
		});
		Chat listed = new ChatDbManager(app).getAllList().get(0);
		assertEquals("oa:lisi", listed.tousername);
		assertTrue(listed.message, listed.message.contains(record));
		// he cancels a voice call too; his conversation, opened from its chat tab row, names both calls, with no JSON
		ring = Robolectric.buildActivity(NewComingCall.class, ring(45, 1)).setup();
		ring.get().findViewById(R.id.bt_accept).performClick();
		Robolectric.buildActivity(AudioCallActivity.class, shadowOf(ring.get()).getNextStartedActivity()).setup().get().onCallEnd(45, 3, "Remote cancel");
		ring.destroy();
		ChatCoreTestSupport.waitFor(() -> new ChatDbManager(app).getChatList(listed.user_key, Long.MAX_VALUE).size() == 2);
		new ChatListAdapter(call, new ChatDbManager(app).getAllList(), new ChatDbManager(app)).getView(0, null, null).performClick();
		ListView rows = (ListView) Robolectric.buildActivity(ChatActivity.class, shadowOf(call).getNextStartedActivity()).setup().get().findViewById(R.id.lv_chat);
		String shown = "";
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			shown += ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_sendtime)).getText() + " ";
		}
		assertTrue(shown, shown.contains("[语音通话]") && shown.contains("[视频通话]") && !shown.contains("{"));
	}

	/** A conference with 李四 and 王五 is dialled; they are members of the call and shown; hanging up ends it. */
	@Test
	public void startsAConference() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		ArrayList<ImContact> picked = new ArrayList<ImContact>();
		for (String[] p : new String[][] { { "oa:lisi", "李四" }, { "oa:wangwu", "王五" }, { "oa:zhangsan", "张三" } }) {
			ImContact c = new ImContact();
			c.name = p[0];
			c.TrueName = p[1];
			picked.add(c);
		}
		Intent intent = new Intent(app, AudioMultiCallActivity.class).putExtra("listFriendChecked", picked)
				.putExtra("list_names", new ArrayList<String>(Arrays.asList("oa:lisi", "oa:wangwu", "oa:zhangsan")))
				.putExtra("isAudioMultiCallOut", true);
		org.robolectric.android.controller.ActivityController<AudioMultiCallActivity> controller = Robolectric.buildActivity(AudioMultiCallActivity.class, intent).setup();
		final Activity call = controller.get();
		ChatCoreTestSupport.waitFor(() -> ILVCallManager.getInstance().getMembers().size() == 3);
		ArrayList<String> ids = new ArrayList<String>();
		for (ILVCallMemberInfo m : ILVCallManager.getInstance().getMembers()) {
			ids.add(m.getId());
		}
		assertTrue(ids.toString(), ids.contains("oa:lisi") && ids.contains("oa:wangwu") && ids.contains("oa:zhangsan"));
		android.widget.LinearLayout row = (android.widget.LinearLayout) call.findViewById(R.id.ll_parent_firstline);
		ChatCoreTestSupport.waitFor(() -> row.getVisibility() == android.view.View.VISIBLE
				&& row.getChildAt(0).getVisibility() == android.view.View.VISIBLE);
		call.findViewById(R.id.btn_end).performClick();
		ChatCoreTestSupport.waitFor(() -> call.isFinishing());
		controller.destroy();
	}

	/** Backing out of the invite picker without choosing anyone leaves the conference open. */
	@Test
	public void keepsTheConferenceWhenNoOneMoreIsInvited() throws Exception {
		ChatCoreTestSupport.connect("zhangsan");
		ImContact lisi = new ImContact();
		lisi.name = "oa:lisi";
		lisi.TrueName = "李四";
		Intent intent = new Intent(app, AudioMultiCallActivity.class).putExtra("listFriendChecked", new ArrayList<ImContact>(Arrays.asList(lisi)))
				.putExtra("list_names", new ArrayList<String>(Arrays.asList("oa:lisi", "oa:zhangsan")))
				.putExtra("isAudioMultiCallOut", true);
		org.robolectric.android.controller.ActivityController<AudioMultiCallActivity> controller = Robolectric.buildActivity(AudioMultiCallActivity.class, intent).setup();
		Activity call = controller.get();
		call.findViewById(R.id.im_invitemore).performClick();
		shadowOf(call).receiveResult(shadowOf(call).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(call.isFinishing());
		controller.destroy();
	}
}
