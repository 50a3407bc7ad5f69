/*
 * Stand-in for Tencent callsdk's call manager. There is no Tencent cloud and no other device here:
 * the manager keeps each call's state (members, dialing, established, ended) and calls the app's
 * listeners on the main thread as the SDK does. A one-to-one call that nobody answers ends after
 * 30 s with (2, "call timeout"); accepting a call establishes it with its sponsor; hanging up ends
 * it with (1, "User Cancel") before it is established and (4, "User Cancel") after. No audio or
 * video is carried.
 */
package com.tencent.callsdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.view.AVRootView;

public class ILVCallManager {
	private static final int END_USER_CANCEL = 1, END_TIMEOUT = 2, END_HANGUP = 4;
	private static final long DIAL_TIMEOUT_MS = 30000;
	private static final ILVCallManager INSTANCE = new ILVCallManager();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ILVCallListener> callListeners = new ArrayList<ILVCallListener>();
	private final List<ILVIncomingListener> incomingListeners = new ArrayList<ILVIncomingListener>();
	private final Map<Integer, Call> calls = new LinkedHashMap<Integer, Call>();
	private ILVCallConfig config = new ILVCallConfig();
	private AVRootView avRootView;
	private boolean micEnabled = true;
	private int cameraId;
	private int nextId = 1;
	private Call current;

	private static class Call {
		final int id;
		final int type;
		final List<ILVCallMemberInfo> members = new ArrayList<ILVCallMemberInfo>();
		ILVBCallMemberListener memberListener;
		boolean established, ended;

		Call(int id, int type) {
			this.id = id;
			this.type = type;
		}

		ILVCallMemberInfo member(String userId) {
			for (ILVCallMemberInfo m : members) {
				if (m.getId().equals(userId)) {
					return m;
				}
			}
			ILVCallMemberInfo m = new ILVCallMemberInfo(userId, false);
			members.add(m);
			return m;
		}
	}

	public static ILVCallManager getInstance() {
		return INSTANCE;
	}

	public int init(ILVCallConfig config) {
		this.config = config;
		return 0;
	}

	public void addCallListener(ILVCallListener listener) {
		synchronized (callListeners) {
			if (!callListeners.contains(listener)) {
				callListeners.add(listener);
			}
		}
	}

	public void removeCallListener(ILVCallListener listener) {
		synchronized (callListeners) {
			callListeners.remove(listener);
		}
	}

	public void addIncomingListener(ILVIncomingListener listener) {
		synchronized (incomingListeners) {
			if (!incomingListeners.contains(listener)) {
				incomingListeners.add(listener);
			}
		}
	}

	public void removeIncomingListener(ILVIncomingListener listener) {
		synchronized (incomingListeners) {
			incomingListeners.remove(listener);
		}
	}

	/** Dials one user; returns the new call's id. */
	public synchronized int makeCall(String toUserId, ILVCallOption option) {
		final Call call = newCall(option);
		call.member(toUserId);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!call.established && !call.ended) {
					end(call, END_TIMEOUT, "call timeout");
				}
			}
		}, DIAL_TIMEOUT_MS);
		return call.id;
	}

	/** Dials several users at once (a conference); the callback reports that the call went out. */
	public synchronized int makeMutiCall(List<String> nums, ILVCallOption option, final ILiveCallBack callBack) {
		final Call call = newCall(option);
		for (String num : nums) {
			call.member(num);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onSuccess(call.id);
				}
			}
		});
		return call.id;
	}

	/** Joins the call that was offered under this id: it is established with its sponsor. */
	public synchronized int acceptCall(int callId, ILVCallOption option) {
		Call call = calls.get(callId);
		if (call == null) {
			call = new Call(callId, option.callType);
			calls.put(callId, call);
			nextId = Math.max(nextId, callId + 1);
		}
		if (call.ended) {
			return -1;
		}
		current = call;
		call.memberListener = option.memberListener;
		call.member(myId()).setJoin(true);
		final String sponsor = option.sponsorId;
		if (sponsor != null) {
			call.member(sponsor).setJoin(true);
		}
		call.established = true;
		final Call c = call;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (ILVCallListener l : callListeners()) {
					l.onCallEstablish(c.id);
				}
				if (c.memberListener != null && sponsor != null) {
					c.memberListener.onMemberEvent(sponsor, true);
				}
			}
		});
		return 0;
	}

	public synchronized int rejectCall(int callId) {
		Call call = calls.get(callId);
		if (call == null || call.ended) {
			return -1;
		}
		end(call, END_USER_CANCEL, "User Cancel");
		return 0;
	}

	public synchronized int endCall(int callId) {
		Call call = calls.get(callId);
		if (call == null || call.ended) {
			return -1;
		}
		end(call, call.established ? END_HANGUP : END_USER_CANCEL, "User Cancel");
		return 0;
	}

	/** Invites more users into a call: they are members that have not joined yet. */
	public synchronized int inviteUser(int callId, List<String> nums) {
		Call call = calls.get(callId);
		if (call == null || call.ended) {
			return -1;
		}
		for (String num : nums) {
			call.member(num);
		}
		return 0;
	}

	/** The members of the current call. */
	public synchronized List<ILVCallMemberInfo> getMembers() {
		return current == null ? new ArrayList<ILVCallMemberInfo>() : new ArrayList<ILVCallMemberInfo>(current.members);
	}

	public void initAvView(AVRootView view) {
		avRootView = view;
	}

	public int enableMic(boolean enable) {
		micEnabled = enable;
		return 0;
	}

	public int switchCamera(int cameraId) {
		this.cameraId = cameraId;
		return 0;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestory() {
		avRootView = null;
	}

	private Call newCall(ILVCallOption option) {
		Call call = new Call(nextId++, option.callType);
		call.memberListener = option.memberListener;
		call.member(option.sponsorId != null ? option.sponsorId : myId()).setJoin(true);
		calls.put(call.id, call);
		current = call;
		return call;
	}

	private void end(final Call call, final int result, final String info) {
		call.ended = true;
		if (current == call) {
			current = null;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (ILVCallListener l : callListeners()) {
					l.onCallEnd(call.id, result, info);
				}
			}
		});
	}

	private List<ILVCallListener> callListeners() {
		synchronized (callListeners) {
			return new ArrayList<ILVCallListener>(callListeners);
		}
	}

	private static String myId() {
		String id = ILiveLoginManager.getInstance().getMyUserId();
		return id != null ? id : "";
	}
}
