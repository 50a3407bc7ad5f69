/*
 * Stand-in for Gensee's live-room SDK. Nothing native is loaded and no stream is sent: the room
 * keeps the state that the app sets (joined, camera, mic, publish and record) and reports each
 * step to the app's callbacks on the main thread, as the SDK does.
 */
package com.gensee.room;

import android.os.Handler;
import android.os.Looper;

import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.entity.InitParam;
import com.gensee.net.RtComp;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.LocalVideoViewEx;

public class RtSdk {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IRoomCallBack room;
	private IAudioCallBack audio;
	private IVideoCallBack video;
	private LocalVideoViewEx localView;
	private InitParam param;
	private UserInfo self;
	private boolean joined, cameraOpen, micOpen;
	private State publish = State.S_STOPPED, record = State.S_STOPPED;

	/**
	 * The body is empty here, whereas Gensee's loadLibrarys loads its native libraries.
	 */
	public static void loadLibrarys() {
	}

	/**
	 * Gensee connects to the url, but here the url is ignored and init succeeds only for a token
	 * made by RtComp.initWithGensee.
	 */
	public void initWithParam(String url, String token, IRoomCallBack callback) {
		room = callback;
		param = RtComp.paramOf(token);
		final boolean ok = param != null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				room.onInit(ok);
			}
		});
	}

	public void setLocalVideoView(LocalVideoViewEx view) {
		localView = view;
	}

	public void setAudioCallback(IAudioCallBack callback) {
		audio = callback;
	}

	public void setVideoCallBack(IVideoCallBack callback) {
		video = callback;
	}

	public void join(final OnTaskRet ret) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				joined = param != null;
				done(ret, joined, "join");
				if (!joined) {
					return;
				}
				room.onJoin(true);
				self = new UserInfo(param.getUserId(), param.getNickName());
				room.onRoomJoin(0, self, false);
				if (video != null) {
					video.onVideoJoinConfirm(true);
				}
				if (audio != null) {
					audio.onAudioJoinConfirm(true);
				}
			}
		});
	}

	public void videoOpenCamera(final OnTaskRet ret) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				cameraOpen = joined;
				done(ret, cameraOpen, "videoOpenCamera");
				if (cameraOpen && video != null) {
					video.onVideoCameraOpened();
				}
			}
		});
	}

	public void audioOpenMic(final OnTaskRet ret) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				micOpen = joined;
				done(ret, micOpen, "audioOpenMic");
				if (micOpen && audio != null) {
					audio.onAudioMicOpened();
				}
			}
		});
	}

	public void videoActive(final long userId, final boolean active, final OnTaskRet ret) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean ok = joined && self != null && self.getId() == userId;
				done(ret, ok, "videoActive");
				if (ok && video != null) {
					video.onVideoActived(self, active);
				}
			}
		});
	}

	public void roomPublish(final int state, final OnTaskRet ret) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (joined) {
					publish = State.valueOf(state);
					room.onRoomPublish(publish);
				}
				done(ret, joined, "roomPublish");
			}
		});
	}

	public void roomRecord(final int state, final OnTaskRet ret) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (joined) {
					record = State.valueOf(state);
					room.onRoomRecord(record);
				}
				done(ret, joined, "roomRecord");
			}
		});
	}

	/**
	 * The push flag is ignored and nothing is sent to the web, so the task only reports whether
	 * the room is joined.
	 */
	public void roomPushUserCount2Web(boolean push, final OnTaskRet ret) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				done(ret, joined, "roomPushUserCount2Web");
			}
		});
	}

	/**
	 * The end flag is ignored here, whereas in Gensee passing true also ends the session for
	 * everyone.
	 */
	public void leave(final boolean end, final OnTaskRet ret) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean was = joined;
				joined = cameraOpen = micOpen = false;
				done(ret, was, "leave");
				if (was) {
					room.onRoomLeave(0);
				}
			}
		});
	}

	public void release(final OnTaskRet ret) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				joined = cameraOpen = micOpen = false;
				localView = null;
				done(ret, true, "release");
			}
		});
	}

	private static void done(OnTaskRet ret, boolean ok, String desc) {
		if (ret != null) {
			ret.onTaskRet(ok, 0, desc);
		}
	}
}
