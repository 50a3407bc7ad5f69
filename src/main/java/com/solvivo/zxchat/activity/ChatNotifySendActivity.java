/*
 * Composes and sends a group notification in one of three modes (text with up to nine pictures, a
 * recorded voice clip, or a bare link), tracked by currentPurpose. Receivers come back from
 * SelectNotifySendeeActivity and are folded into the sendList string, while pictures from the
 * camera or a picker are downsampled, rotated and rewritten as JPEGs listed in picPathList and
 * shown through ShowPicAdapter. Sending uploads any voice file or pictures with FilePostUpload
 * first, then SendNotificationToIM posts a signed map, then SendNotificationToOA posts the
 * returned id. Every stage reports to mHandler, which on success writes the notification and a
 * chat row to local databases and finishes. Press-to-record runs through the touch listener, the
 * UpdateTimeThreadTouch countdown and the same handler.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.JsonParser;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatResult;
import com.solvivo.chat.comment.manage.ChatLog;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.chat.comment.manage.net.ChatHttpApi;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;
import com.solvivo.zxchat.chatmanager.ObserverManager;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ChatMsgHistoryInfo;
import com.solvivo.zxchat.entity.ChatNotificationBean;
import com.solvivo.zxchat.entity.NotificationInfo;
import com.solvivo.zxchat.entity.NotificationSendInfo;
import com.solvivo.zxchat.fileoption.FilePostUpload;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.GetParsedURLInfoTast;
import com.solvivo.zxchat.utils.JsonLogUtils;
import com.solvivo.zxchat.utils.MyAsynckTask;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.PopWindow;
import com.solvivo.zxchat.widget.PopWindow_5s;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatNotifySendActivity extends BaseActivity {
	/**
	 * Two failure codes posted to mHandler after a 60-second auto-stop, one when the voice file is
	 * missing and one when it is empty; both lead to the same permission dialog.
	 */
	public static final int C_VOICE_RECORD_FAIL_BY_PERMISSION = 268435457;
	public static final int C_VOICE_RECORD_FAIL_BY_SYSTEM = 268435458;
	/**
	 * Message codes handled by mHandler: SEND_SUCCESS starts the local save, SEND_FAILD and
	 * BACK_FAILD close the progress dialog and toast, REFRESHPIC redraws the picture grid.
	 */
	private final int SEND_SUCCESS = 1;
	private final int SEND_FAILD = 2;
	private final int BACK_FAILD = 3;
	private final int REFRESHPIC = 4;
	/**
	 * Set to true by the 60-second auto-stop in mHandler, so that the later finger release does
	 * not build the recorded-clip view a second time.
	 */
	private boolean isMsgSend = false;
	/**
	 * Static count of pictures already walked by loading(). Deleting a picture decrements it, and
	 * back navigation and onDestroy reset it to 0, so it is shared by every instance of this
	 * screen.
	 */
	public static int max = 0;
	private int sumPic = 0;

	private GridView gv_showpic;
	private ShowPicAdapter adapter;
	/**
	 * The camera writes into this directory and file under external storage, and the
	 * PICK_PIC_CAMERA result reads the same path back.
	 */
	private final String localTempImgDir = "/Solvivo_home/cache/pic_cache";
	private final String localTempImgFileName = "TempImg.jpg";
	/**
	 * Request codes for startActivityForResult; receiver selection uses request code 0 instead.
	 */
	private final int PICK_PIC_CAMERA = 887;// 拍照
	private final int PICK_PIC_ALBUM = 888;// 从相册选择
	private PopupWindow popupWindow;
	private RelativeLayout fl, rl_detail_parent;
	private TextView tv_addpic;
	private View view;
	private LinearLayout ll_header_back;
	private TextView tv_header_send;
	private TextView tv_send_length; // 字数
	private EditText et_add_link;
	private EditText et_add_theme, et_add_content;
	private LinearLayout ll_add_receiver, ll_txt_title, ll_voice_title, ll_txt, link_title_layout;
	private RelativeLayout ll_voice, voice_content_layout;
	private ImageView iv_add_receiver, delete_voice_img, notifiy_voice_yuyin_start, notifiy_voice_yuyin_stop,
			record_voice_press,iv_bidu;
	private TextView notifiy_voice_time;
	private LinearLayout recode_voice_ll;
	/**
	 * Cleared on a short press so that the start of recording, delayed by 600 ms, does nothing if
	 * the finger is already up.
	 */
	private boolean longTouch = true;

	/**
	 * Loop condition of the countdown runnable; clearing it ends the loop at its next check.
	 */
	private boolean closeThreadTouch = true;
	/**
	 * Starts as an empty string and becomes null after a clip is deleted; back handling and
	 * postNotify test it for emptiness to decide whether a clip exists.
	 */
	private String cVoiceFilePath = "";
	private int viiceSize = 0;
	private int voiceTime = 0;

	private UpdateTimeThreadTouch updateTimeThreadTouch;
	private Thread threadTouch;
	/**
	 * Seconds left in the current recording, counted down from 60 by UpdateTimeThreadTouch.
	 */
	private int iTouch = 60;
	private PopWindow mPopWindow;
	private PopWindow_5s mPopWindow_5s;
	/**
	 * picPathList holds the local JPEG paths shown in the grid (at most 9 are added), and
	 * picUrlList holds the uploaded URLs in the same order once startUploadPicture finishes.
	 */
	private List<Bitmap> picBitmapList;
	private List<String> picPathList;
	private List<String> picUrlList;
	private VoiceDecoder voiceDecoder;
	private Timer playTimer;
	private VoiceEncoder voiceEncoder;
	/**
	 * Handler codes used by the recording countdown (DONGHUA, SHENGYIN) and by the playback timer
	 * (VOICEEND).
	 */
	public static final int DONGHUA = 10000;
	public static final int SHENGYIN = 10001;
	public static final int VOICEEND = 10002;
	private ArrayList<ChatNotificationBean> selectedList;
	private ImDbManager imDBmanager;
	private ChatDbManager chatDbManager;
	/**
	 * Receiver description built in onActivityResult; it is sent as "receiver", signed, and stored
	 * in the local records.
	 */
	private String sendList = null;
	private String selectedListName = "";
	private String solvivoName;
	private String content;
	private String title;
	private Dialog dialog;
	private String linkPicUrl;
	private String linkDdesc;
	private String linkTitle;
	private String linkcontent;
	/**
	 * Holds one of the literals "tongzhi", "voice_tongzhi" or "url_tongzhi", set by the tab
	 * clicks; it chooses the send path and is sent as "purpose".
	 */
	private String currentPurpose;

	/**
	 * Recording gesture state: 1 while recording normally, 2 once the finger has slid up far
	 * enough to cancel, 0 after a too-short press. On release, a state of 2 runs neither the
	 * short-press branch nor the clip branch.
	 */
	private int state;
	/**
	 * Read from the launching intent and handed unchanged to the receiver picker.
	 */
	private ArrayList<Map> list;
	private String jsonString;
	private String jsonForMap;
	private String notifyId;
	/**
	 * Kept as the string "true" or "false" because it is put directly into the request map as
	 * "forceread" and into the stored records.
	 */
	private String biduFlag="false";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_notify_send);
		// The "showRight" extra is read here and only forwarded later by addReceiver.
		list = (ArrayList<Map>) getIntent().getSerializableExtra("showRight");
		// initView must run before initData, because initData attaches the adapter to the grid.
		// setListener comes last because it needs every view found.
		initView();
		initData();
		setListener();
		// The counter shows the content length after each edit. The link field below writes to the
		// same counter, so it shows whichever field was edited last.
		et_add_content.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				tv_send_length.setText(et_add_content.getText().toString()
						.length() + "");

			}
		});
		et_add_link.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				tv_send_length.setText(et_add_link.getText().toString()
						.length() + "");
			}
		});
	}

	private void setListener() {
		ll_header_back.setOnClickListener(this);
		tv_header_send.setOnClickListener(this);
		iv_add_receiver.setOnClickListener(this);
		ll_txt_title.setOnClickListener(this);
		ll_voice_title.setOnClickListener(this);
		link_title_layout.setOnClickListener(this);
		delete_voice_img.setOnClickListener(this);
		et_add_content.setOnClickListener(this);
		et_add_link.setOnClickListener(this);
		iv_bidu.setOnClickListener(this);
		gv_showpic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell whose position equals the list size is the add tile; it opens the
				// picture chooser only while fewer than 9 pictures exist. Any other cell opens
				// PhotoActivity on that picture with the whole list.
				if (position == picPathList.size()) {
					if (position < 9) {
						showPicPopupwindow();
					}
				} else {
					Intent intent = new Intent(ChatNotifySendActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					intent.putStringArrayListExtra("data",
							(ArrayList<String>) picPathList);
					intent.putExtra("from", "ChatNotifySendActivity");
					startActivity(intent);
				}
			}
		});
		// Press-to-record: pressing schedules the start, sliding up marks cancel, and releasing
		// stops the encoder and decides whether the clip is kept.
		recode_voice_ll.setOnTouchListener(new View.OnTouchListener() {
			long tup;
			long tdown = 0;

			@SuppressLint("HandlerLeak")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					record_voice_press.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.zxchat_record_voice_pressed));
					isMsgSend = false;
					longTouch = true;
					Y1 = event.getY();

					// The press time is recorded for the length checks on release. Recording
					// starts only after 600 ms, so a quick tap never opens the recorder.
					tdown = System.currentTimeMillis();
					Handler recordStartHandler = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if (longTouch) {
								closeThreadTouch = true;
								String cVoiceName = ChatFileCacheManager
										.getInstance().createVoiceFile();
								cVoiceFilePath = ChatFileCacheManager
										.getInstance().getVoicePath()
										+ File.separator
										+ cVoiceName;
								// The recorder starts before the file is checked. A missing or
								// empty file right after starting is treated as missing microphone
								// permission, so the dialog is shown and the recording popup is
								// not.
								voiceEncoder = new VoiceEncoder(cVoiceFilePath);
								// 开始录音
								voiceEncoder.startRecord();
								File f = new File(cVoiceFilePath);
								if (!f.exists() || f.length() == 0) {
									applicationAuthority();
									return false;
								}

								mPopWindow.showAtLocation(
										getWindow().getDecorView(),
										Gravity.CENTER, 0, 0);
								// A new runnable replaces updateTimeThreadTouch; its loop also
								// checks that it is still that field, so an older countdown stops
								// once replaced.
								state = 1;
								updateTimeThreadTouch = new UpdateTimeThreadTouch();
								threadTouch = new Thread();
								threadTouch = new Thread(updateTimeThreadTouch);
								threadTouch.start();
							}
							return true;
						}
					});
					recordStartHandler.sendEmptyMessageDelayed(0, 600);
					break;
				case MotionEvent.ACTION_MOVE:
					Y2 = event.getY();
					ChatLog.e("Y1 - Y2=" + (Y1 - Y2));
					ChatLog.e("height=" + (v.getHeight() * 0.6));
					// Moving up more than 60% of the button height marks cancel. For a 100 px high
					// button, sliding up 70 px passes 60 and sets state 2; sliding back down
					// restores the normal image and sets state 1.
					if (Y1 - Y2 > v.getHeight() * 0.6) {
						PopWindow.changeImg2();
						state = 2;
					} else {
						ChatLog.e("state=" + state);
						if (state == 2) {
							PopWindow.changeImg1();
						}
						state = 1;
					}
					break;

				case MotionEvent.ACTION_UP:
					record_voice_press.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.zxchat_record_voice));
					// 录音结束
					closeThreadTouch = false;
					threadTouch = null;
					if (voiceEncoder != null) {
						voiceEncoder.stopRecord();
					}

					Y2 = event.getY();
					// 根据第一次落点和最后一次抬起的点
					tup = System.currentTimeMillis();

					// A press under 900 ms counts as too short. Releasing at 400 ms clears
					// longTouch before the 600 ms start fires, so nothing is recorded. Releasing
					// at 700 ms is after the start, so the file just created is deleted here.
					if (tup - tdown < 900) {
						// 小于时间
						longTouch = false;
						if (!TextUtils.isEmpty(cVoiceFilePath)) {
							delFile(cVoiceFilePath);
							cVoiceFilePath = null;
						}
						PopWindow.changeImg();
						state = 0;
						if (!mPopWindow.isShowing()) {
							mPopWindow.showAtLocation(getWindow()
									.getDecorView(), Gravity.CENTER, 0, 0);
						}
					}
					// The too-short case breaks out of the switch early and skips the common
					// cleanup below; the delayed callback dismisses the popup 800 ms later and
					// restores the normal image.
					if (state == 0) {
						Handler handler = new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								mPopWindow.dismiss();
								PopWindow.changeImg1();
								state = 1;
								return true;
							}
						});
						handler.sendEmptyMessageDelayed(0, 800);
						break;

					} else if (state == 1) {
						// The length is truncated to whole seconds and capped at 60; 2,500 ms
						// gives 2. The clip descriptor is "sizeKB;seconds;x;y", for example
						// "12;2;x;y", and it is shown only if the file is non-empty.
						voiceTime = (int) ((tup - tdown) / 1000);
						if (voiceTime > 60) {
							voiceTime = 60;
						}
						if (!isMsgSend) {
							File f = new File(cVoiceFilePath);
							viiceSize = (int) (f.length() / 1024);
							StringBuffer sbuffer = new StringBuffer();
							sbuffer.append(viiceSize);
							sbuffer.append(";");
							sbuffer.append(voiceTime);
							sbuffer.append(";");
							String lan = ChatInit.getX();
							String lng = ChatInit.getY();
							sbuffer.append(lan);
							sbuffer.append(";");
							sbuffer.append(lng);
							if (f.exists() && f.length() != 0) {
								upateEndrecordView(sbuffer.toString());
							}
						}

					}
					// The five-second warning popup is closed and its text reset, so the next
					// recording starts without the old countdown.
					if (mPopWindow_5s != null) {
						mPopWindow_5s.dismiss();
						mPopWindow_5s.tv_last_time.setText("剩余说话时间5s");
					}
					mPopWindow.dismiss();
					PopWindow.changeImg1();
					state = 1;
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	private float Y1, Y2;

	/**
	 * Shows a dialog sized to four fifths of the screen width. Its settings button opens the
	 * system application-management screen so the user can grant permission; the other button just
	 * closes the dialog.
	 */
	private void applicationAuthority() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 自定义对话框提示样式
		View view = View.inflate(getApplicationContext(), R.layout.zxchat_chat_application_authority_point, null);
		final AlertDialog pointDialog = builder.create();
		pointDialog.show();
		// 设置宽高必须放在setContentView()方法前面
		WindowManager.LayoutParams params = pointDialog.getWindow().getAttributes();
		params.width = screenWidth * 4 / 5;
		pointDialog.getWindow().setAttributes(params);
		pointDialog.getWindow().setContentView(view);
		pointDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		TextView tv_authority_setting = (TextView) view.findViewById(R.id.tv_authority_setting);
		TextView tv_authority_cancle = (TextView) view.findViewById(R.id.tv_authority_cancle);
		tv_authority_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pointDialog.dismiss();
				Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
				startActivity(intent);

			}
		});
		tv_authority_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pointDialog.dismiss();

			}
		});

	}

	/**
	 * Finds every view, selects the text tab to match the initial "tongzhi" purpose, and builds
	 * the recording popups from the screen width.
	 */
	private void initView() {
		gv_showpic = (GridView) findViewById(R.id.gv_showpic);
		fl = (RelativeLayout) findViewById(R.id.fl);
		tv_addpic = (TextView) findViewById(R.id.tv_addpic);
		rl_detail_parent = (RelativeLayout) findViewById(R.id.rl_detail_parent);
		ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
		tv_header_send = (TextView) findViewById(R.id.tv_header_send);
		tv_send_length = (TextView) findViewById(R.id.tv_send_length);
		et_add_theme = (EditText) findViewById(R.id.et_add_theme);
		et_add_content = (EditText) findViewById(R.id.et_add_content);
		et_add_link = (EditText) findViewById(R.id.et_add_link);
		ll_add_receiver = (LinearLayout) findViewById(R.id.ll_add_receiver);
		iv_add_receiver = (ImageView) findViewById(R.id.iv_add_receiver);
		ll_txt_title = (LinearLayout) findViewById(R.id.txt_title_layout);
		ll_voice_title = (LinearLayout) findViewById(R.id.voice_title_layout);
		ll_txt = (LinearLayout) findViewById(R.id.txt_layout);
		ll_voice = (RelativeLayout) findViewById(R.id.voice_layout);
		voice_content_layout = (RelativeLayout) findViewById(R.id.voice_content_layout);
		recode_voice_ll = (LinearLayout) findViewById(R.id.recode_voice_ll);
		delete_voice_img = (ImageView) findViewById(R.id.delete_voice_img);
		notifiy_voice_yuyin_start = (ImageView) findViewById(R.id.notifiy_voice_yuyin_start);
		notifiy_voice_yuyin_stop = (ImageView) findViewById(R.id.notifiy_voice_yuyin_stop);
		record_voice_press = (ImageView) findViewById(R.id.record_voice_press);
		notifiy_voice_time = (TextView) findViewById(R.id.notifiy_voice_time);
		iv_bidu = (ImageView) findViewById(R.id.iv_bidu);
		link_title_layout = (LinearLayout) findViewById(R.id.link_title_layout);
		updateTitleView(ll_txt_title);
		initChatpop();
	}

	private void initData() {
		// The lists are created before the adapter is attached, because getCount reads picPathList
		// as soon as the grid lays out.
		picUrlList = new ArrayList<String>();
		picBitmapList = new ArrayList<Bitmap>();
		picPathList = new ArrayList<String>();

		imDBmanager = new ImDbManager(mContext);
		chatDbManager = new ChatDbManager(mContext);
		solvivoName = ChatInit.getUserInfo().username;
		selectedList = new ArrayList<ChatNotificationBean>();
		currentPurpose = "tongzhi";
		adapter = new ShowPicAdapter();
		gv_showpic.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_header_back:

			// Unless the purpose is the voice literal, or the clip path, title and receivers are
			// all empty, the user is asked before discarding the voice draft. Inside, the text
			// check works the same way; in link mode its purpose test already passes, so this
			// button never prompts there. With nothing to lose, pictures are cleared, max is
			// reset, and either the picture popup is closed or the screen finishes.
			if ((StringUtils.isNullOrEmpty(cVoiceFilePath)
					&& StringUtils.isNullOrEmpty(et_add_theme.getText()
							.toString()) && (selectedList == null || selectedList
					.size() <= 0))
					|| currentPurpose != "voice_tongzhi") {
				if ((StringUtils.isNullOrEmpty(et_add_content.getText()
						.toString())
						&& StringUtils.isNullOrEmpty(et_add_theme.getText()
								.toString())
						&& StringUtils.isNullOrEmpty(et_add_link.getText()
								.toString()) && (selectedList == null || selectedList
						.size() <= 0))
						|| currentPurpose != "tongzhi") {
					if (picBitmapList != null)
						picBitmapList.clear();
					if (picPathList != null) {
						picPathList.clear();
					}
					max = 0;
					if (popupWindow != null) {

						popupWindow.dismiss();
						popupWindow = null;
					} else {
						finish();
					}
				} else {
					showDroptxtDialog();
				}

			} else {
				showDropvoiceDialog();
			}
			break;
		case R.id.tv_header_send:
			sendNotify();
			break;
		case R.id.iv_add_receiver:
			addReceiver();
			break;
		// Toggles the forced-read flag and its icon; the flag goes out with the request and into
		// both local records.
		case R.id.iv_bidu:
			if ("false".equals(biduFlag)) {
				biduFlag = "true";
				iv_bidu.setBackgroundResource(R.drawable.qchat_message_on);
			} else {
				biduFlag = "false";
				iv_bidu.setBackgroundResource(R.drawable.qchat_message_off);
			}
			break;
		// Text mode shows the content field and the picture area and hides the link field, all
		// within the shared text layout.
		case R.id.txt_title_layout:
			changeContentView(ll_txt);
			updateTitleView(ll_txt_title);
			currentPurpose = "tongzhi";
			et_add_content.setVisibility(View.VISIBLE);
			fl.setVisibility(View.VISIBLE);
			et_add_link.setVisibility(View.GONE);
			et_add_content.setFocusable(true);
			et_add_content.requestFocus();
			break;
		case R.id.voice_title_layout:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_add_theme.getWindowToken(), 0);
			changeContentView(ll_voice);
			updateTitleView(ll_voice_title);
			currentPurpose = "voice_tongzhi";
			break;
		// Link mode reuses the text layout with the content field and picture area hidden.
		// picPathList is left untouched, so pictures added earlier are still uploaded by
		// postNotify's link branch.
		case R.id.link_title_layout:
			changeContentView(ll_txt);
			updateTitleView(link_title_layout);
			et_add_content.setVisibility(View.GONE);
			fl.setVisibility(View.GONE);
			et_add_link.setVisibility(View.VISIBLE);
			et_add_link.setFocusable(true);
			et_add_link.requestFocus();

			currentPurpose = "url_tongzhi";
			break;
		case R.id.delete_voice_img:
			showDelDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Back key handling works like the header back button with one more level for link mode: a
	 * link, title or receivers in link mode also bring up the text discard dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((StringUtils.isNullOrEmpty(cVoiceFilePath) && StringUtils
					.isNullOrEmpty(et_add_theme.getText().toString()) && (selectedList == null || selectedList
					.size() <= 0)) || currentPurpose != "voice_tongzhi") {
				if ((StringUtils.isNullOrEmpty(et_add_content.getText()
						.toString())
						&& StringUtils.isNullOrEmpty(et_add_theme.getText()
								.toString()) && (selectedList == null || selectedList
						.size() <= 0))
						|| currentPurpose != "tongzhi") {
					if ((StringUtils.isNullOrEmpty(et_add_link.getText()
							.toString())
							&& StringUtils.isNullOrEmpty(et_add_theme.getText()
									.toString()) && (selectedList == null || selectedList
							.size() <= 0))
							|| currentPurpose != "url_tongzhi") {
						if (picBitmapList != null)
							picBitmapList.clear();
						if (picPathList != null) {
							picPathList.clear();
						}
						max = 0;
						if (popupWindow != null) {
							if (popupWindow.isShowing()) {
								popupWindow.dismiss();
								popupWindow = null;
							} else {
								popupWindow = null;
							}
						} else {
							finish();
						}
					} else {
						showDroptxtDialog();
					}

				} else {
					showDroptxtDialog();
				}

			} else {

				showDropvoiceDialog();
			}

		}
		return false;
	}

	/**
	 * Hides both content panels, then shows the chosen one, so exactly one of them is visible.
	 */
	private void changeContentView(View view) {
		ll_txt.setVisibility(View.GONE);
		ll_voice.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
	}

	private void updateTitleView(View view) {
		ll_txt_title.setSelected(false);
		ll_voice_title.setSelected(false);
		link_title_layout.setSelected(false);
		view.setSelected(true);
	}

	/**
	 * Swaps the recorder button for the playback row and binds play and stop to this clip's
	 * descriptor.
	 */
	private void upateEndrecordView(final String voiceBuffer) {
		voice_content_layout.setVisibility(View.VISIBLE);
		recode_voice_ll.setVisibility(View.GONE);
		// The label takes the seconds field of the descriptor: "12;5;x;y" gives "  5''".
		// postNotify later trims the label and drops its last two characters to get "5" back.
		notifiy_voice_time.setText("  " + voiceBuffer.split(";")[1] + "''");
		notifiy_voice_yuyin_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoice(voiceBuffer);
			}
		});
		notifiy_voice_yuyin_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (voiceDecoder != null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				notifiy_voice_yuyin_start.setVisibility(View.VISIBLE);
				notifiy_voice_yuyin_stop.setVisibility(View.GONE);

			}
		});

	}

	// 语音弹窗
	private void initChatpop() {
		// Sizes come from the screen width w. For w = 1080, the main popup is 540 by 540 − 54 =
		// 486 and the five-second popup is 540 by 108.
		WindowManager wwm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int w = wwm.getDefaultDisplay().getWidth();
		mPopWindow = new PopWindow(this, null, w / 2, (w / 2) - ((w / 2) / 10));
		mPopWindow_5s = new PopWindow_5s(this, null, w / 2, (w / 2) / 5);

	}

	/**
	 * Confirming removes the file and nulls the path, which brings the recorder back. postNotify
	 * then asks for a recording, and the back checks treat the voice draft as empty.
	 */
	private void showDelDialog() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.zxchat_dialog_send_confirm, null);
		Button confirmBtn = (Button) dialogView.findViewById(R.id.dialog_confirm_btn);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
		TextView sendtoTV = (TextView) dialogView.findViewById(R.id.send_to_user);
		TextView messageTV = (TextView) dialogView.findViewById(R.id.dialog_txt);
		sendtoTV.setVisibility(View.GONE);
		messageTV.setText("确定要删除此条语音吗？");
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = screenWidth * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(dialogView);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				voice_content_layout.setVisibility(View.GONE);
				recode_voice_ll.setVisibility(View.VISIBLE);
				delFile(cVoiceFilePath);
				cVoiceFilePath = null;
			}
		});
	}

	/**
	 * Confirming leaves the screen without sending; the recorded file is left as it is.
	 */
	private void showDropvoiceDialog() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.zxchat_dialog_send_confirm, null);
		Button confirmBtn = (Button) dialogView.findViewById(R.id.dialog_confirm_btn);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
		TextView sendtoTV = (TextView) dialogView.findViewById(R.id.send_to_user);
		TextView messageTV = (TextView) dialogView.findViewById(R.id.dialog_txt);
		sendtoTV.setVisibility(View.GONE);
		messageTV.setText("是否要放弃发送语音通知？");
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = screenWidth * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(dialogView);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	private void showDroptxtDialog() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.zxchat_dialog_send_confirm, null);
		Button confirmBtn = (Button) dialogView.findViewById(R.id.dialog_confirm_btn);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
		TextView sendtoTV = (TextView) dialogView.findViewById(R.id.send_to_user);
		TextView messageTV = (TextView) dialogView.findViewById(R.id.dialog_txt);
		sendtoTV.setVisibility(View.GONE);
		messageTV.setText("是否要放弃发送文字通知？");
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = screenWidth * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(dialogView);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Deletes only when the path names an existing regular file, and returns true in every case;
	 * no caller reads the result.
	 */
	private boolean delFile(String sPath) {
		File file = new File(sPath);
		if (file.isFile() && file.exists()) {
			file.delete();
		}
		return true;
	}

	/**
	 * A decoder is created only when none exists, so a second tap on play does not start a second
	 * playback, though it does restart the countdown in switchPicture.
	 */
	private void startVoice(String voiceBuffer) {
		if (Tools.hasSdcard()) {
			if (voiceDecoder == null) {
				voiceDecoder = new VoiceDecoder(cVoiceFilePath);
				voiceDecoder.startPlay();
			}
			switchPicture(voiceBuffer);
		}
	}

	/**
	 * Counts the clip's seconds down once a second, starting immediately. For a 3-second clip the
	 * ticks post 2, 1 and 0, and the 0 makes mHandler stop playback and restore the play icon. Any
	 * previous timer is cancelled, so only one countdown runs.
	 */
	public void switchPicture(final String voiceBuffer) {
		notifiy_voice_yuyin_start.setVisibility(View.GONE);
		notifiy_voice_yuyin_stop.setVisibility(View.VISIBLE);
		final Timer mTimer = new Timer();
		if (playTimer != null) {
			playTimer.cancel();
		}
		playTimer = mTimer;
		TimerTask mTimerTask = new TimerTask() {
			int i = Integer.valueOf(voiceBuffer.split(";")[1]);

			@Override
			public void run() {
				i--;
				Message msg = new Message();
				msg.what = VOICEEND;
				msg.arg1 = i;

				mHandler.sendMessage(msg);
				if (i <= 0) {
					mTimer.cancel();
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	@SuppressWarnings("deprecation")
	private void addReceiver() {
		// The current selection is passed in so the picker can show it. The result comes back
		// under request code 0 in onActivityResult.
		Intent intent = new Intent(this, SelectNotifySendeeActivity.class);
		intent.putExtra("username", solvivoName);
		intent.putExtra("selected_list", selectedList);
		intent.putExtra("showRight", list);
		startActivityForResult(intent, 0);
	}

	/**
	 * Results with code 1 or RESULT_OK are accepted. Request 0 rebuilds the receiver data, and the
	 * two picture requests write resized copies into the image cache and add them to picPathList.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1 || resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data != null) {
					int nameCount = 0;
					// Each prefix is an open JSON key and quote. A prefix still at its own length
					// (10 characters, 12 for emailIds) means no id has been added yet, so the
					// first id gets no leading comma.
					String emailIds = "\"emailIds\":\"";
					String subIds = "\"subIds\":\"";
					String depIds = "\"depIds\":\"";
					String resIds = "\"resIds\":\"";

					String agentType = "\"agentType\":\"";
					selectedList = (ArrayList<ChatNotificationBean>) data
							.getSerializableExtra("selected_list");

					String sList = "";
					String type = "";
					String agentT = "";

					// The receiver chips and names are rebuilt from scratch on each result. If an
					// empty selection comes back, sendList keeps its old value, but sendNotify
					// refuses to send without receivers.
					ll_add_receiver.removeAllViews();
					selectedListName = "";
					if (selectedList != null && selectedList.size() > 0) {

						for (ChatNotificationBean selectedBean : selectedList) {
							ChatLog.d(selectedBean.toString());
							type = selectedBean.gettype();
							agentT = selectedBean.getAgentType();
							TextView nameView = new TextView(mContext);

							if (!StringUtils.isNullOrEmpty(type)) {

								// Ids go into a group by type: "sub", "dep", "per", and "gro" only
								// when the item has no agent type. Sub ids 5 and 7 give
								// "subIds":"5,7.
								if (type.equals("sub")) {
									if (subIds.length() == 10) {
										subIds = subIds + selectedBean.getid();
									} else {
										subIds = subIds + ","
												+ selectedBean.getid();
									}

									nameView.setBackgroundResource(R.drawable.zxchat_notification_send_name_3_bg);
								} else if (type.equals("dep")) {
									if (depIds.length() == 10) {
										depIds = depIds + selectedBean.getid();
									} else {
										depIds = depIds + ","
												+ selectedBean.getid();
									}
									nameView.setBackgroundResource(R.drawable.zxchat_notification_send_name_3_bg);
								} else if (type.equals("per")) {
									if (resIds.length() == 10) {
										resIds = resIds + selectedBean.getid();
									} else {
										resIds = resIds + ","
												+ selectedBean.getid();
									}
									nameView.setBackgroundResource(R.drawable.zxchat_notification_send_name_bg);
								} else if (type.equals("gro")) {
									if (StringUtils.isNullOrEmpty(agentT)) {
										if (emailIds.length() == 12) {
											emailIds = emailIds
													+ selectedBean.getid();
										} else {
											emailIds = emailIds + ","
													+ selectedBean.getid();
										}
										nameView.setBackgroundResource(R.drawable.zxchat_notification_send_name_2_bg);
									}
								}
								// Every item that has a type adds its name to the comma-joined
								// list sent as "sendto".
								if (StringUtils.isNullOrEmpty(selectedListName)) {
									selectedListName = selectedBean.getname();
								} else {
									selectedListName = selectedListName + ","
											+ selectedBean.getname();
								}

								// Only the first three typed items get a chip, and names longer
								// than four characters are cut: "ABCDEFG" shows as "ABCD...". A
								// "..." view is added when more than three items were counted.
								if (nameCount < 3) {
									if (selectedBean.getname().length() > 4) {
										nameView.setText(selectedBean
												.getname().substring(0, 4)
												+ "...");
									} else {
										nameView.setText(selectedBean
												.getname());
									}
									nameView.setPadding(10, 7, 10, 7);
									LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									margin.setMargins(5, 0, 5, 0);
									ll_add_receiver.addView(nameView, margin);
								}
								nameCount++;
							}

							// Agent types are gathered with trailing commas and trimmed below:
							// "a,b," becomes "a,b". The chip background set here only appears if
							// the item also had a type, because only then was the chip added.
							if (!StringUtils.isNullOrEmpty(agentT)) {
								sList = sList + selectedBean.getAgentType()
										+ ",";
								nameView.setBackgroundResource(R.drawable.zxchat_notification_send_name_4_bg);
							}

						}
						if (nameCount > 3) {
							TextView dotView = new TextView(mContext);
							dotView.setText("...");
							ll_add_receiver.addView(dotView);
						}

						if (!StringUtils.isNullOrEmpty(sList)) {
							agentType = agentType
									+ sList.substring(0, sList.length() - 1);
						}

						// Closes every open value and wraps the groups. Subs 5 and 7 with person 9
						// give
						// {"emailIds":"","subIds":"5,7","depIds":"","agentType":"","resIds":"9"}.
						sendList = "{" + emailIds + "\"," + subIds + "\","
								+ depIds + "\"," + agentType + "\"," + resIds
								+ "\"}";
						ChatLog.d(sendList);
						ChatLog.d(selectedListName);
					}
				}
				break;
			case PICK_PIC_CAMERA:

				String imgPath_CAPTURE = Environment
						.getExternalStorageDirectory()
						+ "/"
						+ localTempImgDir
						+ "/"
						+ localTempImgFileName;
				// Reads the file the camera wrote to the temp path. An EXIF orientation of "6"
				// prepares a 90-degree rotation; unreadable EXIF data just leaves the image
				// unrotated.
				try {
					Matrix matrix = null;
					try {
						ExifInterface exifInterface = new ExifInterface(
								Environment.getExternalStorageDirectory()
										+ "/" + localTempImgDir + "/"
										+ localTempImgFileName);
						String imgOrientation = exifInterface
								.getAttribute(ExifInterface.TAG_ORIENTATION);
						if ("6".equals(imgOrientation)) {
							matrix = new Matrix();
							matrix.setRotate(90);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					 // A bounds-only decode feeds computeSampleSize with a budget of 1024*1200
					 // pixels, and the full decode then uses that sample size. The rotated copy
					 // replaces the decoded bitmap, and the original is recycled only when
					 // createBitmap returned a new object.
					 BitmapFactory.Options opts = new BitmapFactory.Options();
					 opts.inJustDecodeBounds = true;
					 BitmapFactory.decodeFile(imgPath_CAPTURE, opts);
					 opts.inSampleSize =
					 ChatFileCacheManager.getInstance().computeSampleSize(opts,
					 -1, 1024 * 1200);
					 opts.inJustDecodeBounds = false;
					 Bitmap bitmap_CAPTURE = BitmapFactory.decodeFile(imgPath_CAPTURE, opts);
					if (matrix != null && bitmap_CAPTURE != null) {
						Bitmap newBitmap = Bitmap.createBitmap(bitmap_CAPTURE,
								0, 0, bitmap_CAPTURE.getWidth(),
								bitmap_CAPTURE.getHeight(), matrix, true);
						if (bitmap_CAPTURE != newBitmap) {
							bitmap_CAPTURE.recycle();
							bitmap_CAPTURE = newBitmap;
						}
					}
					String imgName = ChatFileCacheManager.getInstance()
							.createImgFile();
					String imgFilePath = ChatFileCacheManager.getInstance()
							.getSmallImgPath()
							+ File.separator
							+ imgName;
					// The path is added only while fewer than 9 pictures exist and the result was
					// RESULT_OK, so a result code of 1 still writes the file but does not list it.
					// The grid redraws later, through onRestart and loading().
					if (picPathList.size() < 9&&resultCode==RESULT_OK) {
						picPathList.add(imgFilePath);
					}

					if ((!StringUtils.isNullOrEmpty(imgName))) {
						try {
							// Writes the bitmap as a JPEG at quality 90. A write failure returns
							// at once, which skips super.onActivityResult.
							FileOutputStream fos = new FileOutputStream(
									imgFilePath);
							if (bitmap_CAPTURE != null)
								bitmap_CAPTURE.compress(
										Bitmap.CompressFormat.JPEG, 90, fos);
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				break;

			case PICK_PIC_ALBUM:
				ArrayList<String> imagePaths = data
						.getStringArrayListExtra("imagePaths");
				// Each chosen image goes through the same rotate, downsample and rewrite steps as
				// a camera shot. A missing file or one under 10 bytes is deleted and ends the
				// whole loop, so the images after it are not added.
				for (String imgPath : imagePaths) {
					String imgPath_ALBUM = imgPath;

					try {
						File f = new File(imgPath_ALBUM);
						if (!f.exists() || f.length() < 10) {
							f.delete();
							return;
						}
					} catch (Exception e) {
						return;
					}

					Matrix matrix = null;
					try {
						ExifInterface exifInterface = new ExifInterface(
								imgPath_ALBUM);
						String imgOrientation = exifInterface
								.getAttribute(ExifInterface.TAG_ORIENTATION);
						if ("6".equals(imgOrientation)) {
							matrix = new Matrix();
							matrix.setRotate(90);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					 BitmapFactory.Options opts = new BitmapFactory.Options();
					 opts.inJustDecodeBounds = true;
					 BitmapFactory.decodeFile(imgPath_ALBUM, opts);
					 opts.inSampleSize =
					 ChatFileCacheManager.getInstance().computeSampleSize(opts,
					 -1, 1024 * 1200);
					 opts.inJustDecodeBounds = false;
					 Bitmap bitmap1=BitmapFactory.decodeFile(imgPath_ALBUM,opts);
					if (matrix != null && bitmap1 != null) {
						Bitmap newBitmap = Bitmap.createBitmap(bitmap1, 0, 0,
								bitmap1.getWidth(), bitmap1.getHeight(), matrix,
								true);
						if (bitmap1 != newBitmap) {
							bitmap1.recycle();
							bitmap1 = newBitmap;
						}
					}

					String imgName = ChatFileCacheManager.getInstance()
							.createImgFile();
					String imgFilePath = ChatFileCacheManager.getInstance()
							.getSmallImgPath()
							+ File.separator
							+ imgName;
					if (picPathList.size() < 9&&resultCode==RESULT_OK) {
						picPathList.add(imgFilePath);
					}

					if (!(StringUtils.isNullOrEmpty(imgName))) {
						try {
							FileOutputStream fos = new FileOutputStream(
									imgFilePath);
							if (bitmap1 != null)
								bitmap1.compress(Bitmap.CompressFormat.JPEG, 90,
										fos);
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
				}

				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requires at least one receiver. The title is read here and may be filled with a default in
	 * postNotify.
	 */
	protected void sendNotify() {
		if (selectedList == null
				|| (selectedList != null && selectedList.size() == 0)) {
			Utils.toast(this, "请选择接收人");
		} else {
			title = et_add_theme.getText().toString();
			postNotify();
		}
	}

	private void postNotify() {
		// Voice mode uploads the clip first. On success the uploaded value and the label seconds
		// form the content, "u" and "  5''" giving "u;5", and only then is the IM request started.
		if ("voice_tongzhi".equals(currentPurpose)) {
			if (TextUtils.isEmpty(cVoiceFilePath)) {
				Utils.toast(this, "请录制录音");
			} else {
				if (TextUtils.isEmpty(title)) {
					title = "语音通知";
				}
				dialog = getAlertDialog();
				FilePostUpload fPU = new FilePostUpload(
						new FileBackDataI() {
							@Override
							public void onPostBack(String data,
									boolean isSuccess, Object object) {
								if (isSuccess) {
									String voice_time = notifiy_voice_time
											.getText().toString().trim();
									content = data
											+ ";"
											+ voice_time.substring(0,
													voice_time.length() - 2);
									SendNotificationToIM getdata = new SendNotificationToIM();
									getdata.execute();
								} else {
									mHandler.sendEmptyMessage(SEND_FAILD);
								}
							}
						}, ChatInit.getHttpHeaders(), ChatInit.getUserInfo()
								.cityname);
				fPU.execute("http://upload.example/http/ChatVideo", cVoiceFilePath);
			}
		} else if ("tongzhi".equals(currentPurpose)) {
			// Text mode defaults an empty title to at most the first 90 characters of the content:
			// a 120-character text gives its first 90. Pictures are uploaded before sending;
			// without pictures the request goes out at once.
			content = et_add_content.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Utils.toast(this, "请输入文字");
			} else {
				if (TextUtils.isEmpty(title)) {
					title = content.length() < 90 ? content : content
							.substring(0, 90);
				}
				dialog = getAlertDialog();
				if (picPathList.size() > 0 && picPathList != null) {

					startUploadPicture();
				} else {
					SendNotificationToIM sendToIM = new SendNotificationToIM();
					sendToIM.execute();
				}
			}
		} else {
			// Link mode rejects any space. It also rejects input that matches none of the URL
			// pattern, the http/https prefixes and the listed domain endings: "foo" is refused,
			// "abc.cn" is accepted.
			content = et_add_link.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Utils.toast(this, "请输入纯连接");
			} else {
				if (content.contains(" ")) {
					Utils.toast(this, "输入内容含有非法字符，请输入纯连接");
				} else if ("url_tongzhi".equals(currentPurpose)
						&& !Patterns.WEB_URL.matcher(content).matches()
						&& !content.startsWith("http")
						&& !content.startsWith("HTTP")
						&& !content.startsWith("https")
						&& !content.startsWith("HTTPS")
						&& !content.endsWith(".com")
						&& !content.endsWith(".COM")
						&& !content.endsWith(".cn")
						&& !content.endsWith(".CN")
						&& !content.endsWith(".gov")
						&& !content.endsWith(".GOV")
						&& !content.endsWith(".net")
						&& !content.endsWith(".NET")
						&& !content.endsWith(".edu")
						&& !content.endsWith(".EDU")
						&& !content.endsWith(".org")
						&& !content.endsWith(".ORG")
						&& !content.endsWith(".com.cn")
						&& !content.endsWith(".COM.CN")) {
					Toast.makeText(mContext, "请输入纯链接，否则可能无法解析",
							Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(title)) {
						title = content.length() < 90 ? content : content
								.substring(0, 90);
					}
					// The progress dialog is shown before any upload and is closed only by the
					// handler's success or failure paths.
					dialog = getAlertDialog();

					if (picPathList.size() > 0 && picPathList != null) {

						startUploadPicture();
					} else {
						SendNotificationToIM sendToIM = new SendNotificationToIM();
						sendToIM.execute();
					}
				}
			}

		}
	}

	/**
	 * Posts the notification to the IM server on a background thread and, if ret_code is "0",
	 * hands the returned id to sendMassNotifiy.
	 */
	class SendNotificationToIM extends
			AsyncTask<Void, Void, NotificationSendInfo> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected NotificationSendInfo doInBackground(Void... params) {
			{
				// linkcontent is reset on every send, so link details from an earlier attempt do
				// not carry over.
				linkcontent = "";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("command", "sendNotification");
				map.put("sendto", selectedListName);
				map.put("receiver", sendList);
				map.put("title", title);

				// 很多个图片的链接
				content = content.trim();

				// Picture URLs are appended with a "^@" before each one: content "hi" with URLs a
				// and b is sent as "hi^@a^@b". mHandler stores the message built the same way.
				if (picUrlList.size() > 0 && picUrlList != null) {
					StringBuffer sb = new StringBuffer();
					sb.append("^@");
					for (int i = 0; i < picUrlList.size(); i++) {
						if (i == picUrlList.size() - 1) {
							sb.append(picUrlList.get(i));
						} else {
							sb.append(picUrlList.get(i) + "^@");
						}
					}
					map.put("message", content + sb);
				} else {
					map.put("message", content);
				}
				map.put("purpose", currentPurpose);
				map.put("clientType", "oa");

				// 区分纯链接网址
				String strUrl;
				if (Patterns.WEB_URL.matcher(content).matches()) {
					if (content.startsWith("https")
							|| content.startsWith("HTTPS")) {
						strUrl = content.split("//")[1];
					} else {
						strUrl = content;
					}
					int i = strUrl.indexOf("^@");
					if (i != -1) {
						String url = strUrl.substring(0, i);
						if (Tools.isOnlyUrl(url)
								&& !StringUtils.isNullOrEmpty(url)) {
							if (!("voice_tongzhi".equals(currentPurpose))
									&& !(url.startsWith(" ") || url
											.endsWith(" "))) {
								// Voice content such as "u;5" is never parsed for link details.
								// GetParsedURLInfoTast is called here, on the background thread.
								linkcontent = GetParsedURLInfoTast
										.getParsedURLInfoByURL(url);
							}
						}
					} else {
						if (Tools.isOnlyUrl(strUrl)
								&& !StringUtils.isNullOrEmpty(strUrl)) {
							if (!("voice_tongzhi".equals(currentPurpose))
									&& !(strUrl.startsWith(" ") || strUrl
											.endsWith(" "))) {
								linkcontent = GetParsedURLInfoTast
										.getParsedURLInfoByURL(strUrl);
							}
						}
					}

				} else if (content.startsWith("http")
						|| content.startsWith("HTTP")
						|| content.startsWith("https")
						|| content.startsWith("HTTPS")) {
					if (content.endsWith(".com") || content.endsWith(".COM")
							|| content.endsWith(".cn")
							|| content.endsWith(".CN")
							|| content.endsWith(".gov")
							|| content.endsWith(".GOV")
							|| content.endsWith(".net")
							|| content.endsWith(".NET")
							|| content.endsWith(".edu")
							|| content.endsWith(".EDU")
							|| content.endsWith(".org")
							|| content.endsWith(".ORG")
							|| content.endsWith(".com.cn")
							|| content.endsWith(".COM.CN")) {
						strUrl = content.split("//")[1];
						int i = strUrl.indexOf("^@");
						if (i != -1) {
							String url = strUrl.substring(0, i);
							if (Tools.isOnlyUrl(url)
									&& !StringUtils.isNullOrEmpty(url)) {
								if (!("voice_tongzhi".equals(currentPurpose))
										&& !(url.startsWith(" ") || url
												.endsWith(" "))) {
									linkcontent = GetParsedURLInfoTast
											.getParsedURLInfoByURL(url);
								}
							}
						} else {
							if (Tools.isOnlyUrl(strUrl)
									&& !StringUtils.isNullOrEmpty(strUrl)) {
								if (!("voice_tongzhi".equals(currentPurpose))
										&& !(strUrl.startsWith(" ") || strUrl
												.endsWith(" "))) {
									linkcontent = GetParsedURLInfoTast
											.getParsedURLInfoByURL(strUrl);
								}
							}
						}
					}
				}
				linkTitle = "";
				linkPicUrl = "";
				linkDdesc = "";
				jsonString = "";
				// msgContent always carries the sender nickname and logo. Title, pic and desc are
				// added only when link details were parsed, with pic taken from getLinkUrl.
				HashMap<String, String> msgContentMap = new HashMap<String, String>();
				if (linkcontent != null && !"".equals(linkcontent)) {
					ChatMsgHistoryInfo chi = JsonParser.json2Bean(linkcontent,
							ChatMsgHistoryInfo.class);
					msgContentMap.put("UserTitle", ChatInit.getNickname());
					msgContentMap.put("LogoUrl", ChatInit.getLogoUrl());
					linkTitle = chi.getLinkTitle();
					linkPicUrl = chi.getLinkUrl();
					linkDdesc = chi.getLinkDesc();
					msgContentMap.put("title", linkTitle);
					msgContentMap.put("pic", linkPicUrl);
					msgContentMap.put("desc", linkDdesc);
					Gson gson = new Gson();
					jsonString = gson.toJson(msgContentMap);
				}else{
					msgContentMap.put("UserTitle", ChatInit.getNickname());
					msgContentMap.put("LogoUrl", ChatInit.getLogoUrl());
					Gson gson = new Gson();
					jsonString = gson.toJson(msgContentMap);
				}
				map.put("msgContent", jsonString);

				map.put("version", ChatManager.version);
				map.put("im_username", ChatInit.getImusername());
				map.put("forceread", biduFlag);
				// The signature is computed last, after every key it covers is in the map.
				// im_username is sent but is not part of the signature.
				map.put("sign", getSign(map));
				jsonForMap = Tools.getJsonForMap(map);
				return ChatHttpApi.sendNotification(map);
			}
		}

		@Override
		protected void onPostExecute(NotificationSendInfo result) {
			super.onPostExecute(result);
			Message msg = Message.obtain();
			if (result != null) {
				if ("0".equals(result.ret_code)) {
					JsonLogUtils.writeSendJson("sendtoimserver", "success","sendNotification");
					sendMassNotifiy(result);
				} else {
					JsonLogUtils.writeSendJson("sendtoimserver", "fail","sendNotification");
					msg.what = BACK_FAILD;
					msg.obj = result.msg;
					JsonLogUtils.writeSendJson("sendcontent",jsonForMap,"sendNotification");
				}
			} else {
				JsonLogUtils.writeSendJson("sendtoimserver", "fail","sendNotification");
				msg.what = SEND_FAILD;
				JsonLogUtils.writeSendJson("sendcontent",jsonForMap,"sendNotification");
			}
			mHandler.sendMessageDelayed(msg, 1000);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * The id is kept in notifyId for the local records written after the OA step succeeds.
	 */
	private void sendMassNotifiy(NotificationSendInfo sendInfo) {
		SendNotificationToOA sendToOA = new SendNotificationToOA();
		notifyId = sendInfo.id;
		sendToOA.execute(sendInfo.id);
	}

	/**
	 * Second stage: sends the sender name, receiver string and notification id through
	 * ChatInterfaceManager.SendMassMessage. IsSuccess "1" posts SEND_SUCCESS, anything else
	 * BACK_FAILD with ErrMsg, and null SEND_FAILD.
	 */
	class SendNotificationToOA extends AsyncTask<String, Void, ChatResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ChatResult doInBackground(String... params) {
			{
				ChatResult chatResult = ChatInterfaceManager
						.SendMassMessage(solvivoName, (sendList),
								params[0]);
				return chatResult;
			}
		}

		@Override
		protected void onPostExecute(ChatResult result) {
			super.onPostExecute(result);
			Message msg = Message.obtain();
			if (result != null) {
				ChatLog.e(result.toString());
				if (result.IsSuccess.equals("1")) {

					JsonLogUtils.writeSendJson("sendtoOAserver", "success",
							"sendNotification");
					msg.what = SEND_SUCCESS;

				} else {
					JsonLogUtils.writeSendJson("sendtoOAserver", "fail",
							"sendNotification");
					msg.what = BACK_FAILD;
					msg.obj = result.ErrMsg;
				}
			} else {
				JsonLogUtils.writeSendJson("sendtoOAserver", "fail",
						"sendNotification");
				msg.what = SEND_FAILD;
			}
			JsonLogUtils.writeSendJson("sendcontent",jsonForMap,"sendNotification");
			mHandler.sendMessageDelayed(msg, 1000);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * 获取签名值
	 * 
	 * @param map
	 *            参与签名的参数
	 * @return MD5签名
	 */
	private static String getSign(Map<String, String> map) {
		// 需要加密的内容
		StringBuilder sb = new StringBuilder();
		// Keys are appended in alphabetical order as "key=value" with no separators, so this order
		// must match what the server expects. A missing key appends "key=null" through string
		// concatenation; publicKey and a fixed suffix are added before hashing.
		sb.append("clientType=" + map.get("clientType"));
		sb.append("command=" + map.get("command"));
		sb.append("forceread=" + map.get("forceread"));
		sb.append("message=" + map.get("message"));
		sb.append("msgContent=" + map.get("msgContent"));
		sb.append("purpose=" + map.get("purpose"));
		sb.append("receiver=" + map.get("receiver"));
		sb.append("sendto=" + map.get("sendto"));
		sb.append("title=" + map.get("title"));
		sb.append("version=" + map.get("version"));

		sb.append(ChatInit.publicKey + "YOUR_SIGN_KEY");

		// 获取MD5加密后的数据
		String sign = StringUtils.getMD5Str(sb.toString());

		return sign;
	}

	/**
	 * 发送通知的中dialog对话框
	 * 
	 * @return 发送时显示的dialog
	 */
	private Dialog getAlertDialog() {
		// The dialog is 60% of the screen width and cannot be closed by touching outside. The
		// first back press is consumed, so it stays up until the handler dismisses it.
		Dialog dialog = new Dialog(this, R.style.zxchat_Theme_Light_Dialog);
		dialog.setContentView(R.layout.zxchat_notify_send_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		lp.width = (int) (d.getWidth() * 0.6);
		dialog.getWindow().setAttributes(lp);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {
					return true;
				} else {
					return false;
				}
			}
		});
		return dialog;
	}

	/**
	 * Counts 60 down once a second while recording. At 59 to 6 it posts SHENGYIN for the level
	 * animation, at 5 to 1 it posts DONGHUA for the warning popup, and at 0 it posts DONGHUA and
	 * ends its loop, which caps a recording at about 60 seconds.
	 */
	private class UpdateTimeThreadTouch implements Runnable {
		public void run() {
			iTouch = 60;
			while (closeThreadTouch && updateTimeThreadTouch == this) {
				iTouch--;
				Message newMessage = new Message();
				newMessage.what = DONGHUA;
				if (iTouch == 5) {
					newMessage.obj = String.valueOf(iTouch);
					mHandler.sendMessage(newMessage);
				} else if (iTouch == 4) {
					newMessage.obj = String.valueOf(iTouch);
					mHandler.sendMessage(newMessage);
				} else if (iTouch == 3) {
					newMessage.obj = String.valueOf(iTouch);
					mHandler.sendMessage(newMessage);
				} else if (iTouch == 2) {
					newMessage.obj = String.valueOf(iTouch);
					mHandler.sendMessage(newMessage);
				} else if (iTouch == 1) {
					newMessage.obj = String.valueOf(iTouch);
					mHandler.sendMessage(newMessage);
				} else if (iTouch == 0) {
					newMessage.obj = String.valueOf(iTouch);
					mHandler.sendMessage(newMessage);
					closeThreadTouch = false;
				}

				else {

					newMessage.what = SHENGYIN;
					newMessage.obj = String.valueOf(iTouch);
					mHandler.sendMessage(newMessage);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds the stored notification from the sent values. The message carries the same
			// "^@"-joined picture URLs as the request, and the voice content "u;5" is split into
			// the URL "u" and length 5.
			case SEND_SUCCESS:
				NotificationInfo info = new NotificationInfo();
				info.ID = notifyId;
				info.sendUserId = solvivoName;
				info.notifyAuthor = ChatInit.getNickname();
				info.sentToId = sendList;
				info.sentTo = selectedListName;
				info.notifyTime = Tools.getDate();
				info.title = title;
				info.message = content;
				info.linkcontent = linkcontent;
				if (picUrlList.size() > 0 && picUrlList != null) {
					StringBuffer sb = new StringBuffer();
					sb.append("^@");
					for (int i = 0; i < picUrlList.size(); i++) {
						if (i == picUrlList.size() - 1) {
							sb.append(picUrlList.get(i));
						} else {
							sb.append(picUrlList.get(i) + "^@");
						}
					}
					info.message = content + sb;
				} else {
					info.message = content;
				}
				info.messagetype = currentPurpose;
				info.notifyState = 0;
				info.forceread = biduFlag;
				info.receiver = sendList;
				info.msgContent = jsonString;
				info.notifyFileState = 2;
				if ("voice_tongzhi".equals(currentPurpose)) {

					info.notifyVoiceUrl = content.split(";")[0];
					info.notifyVoiceLenght = Integer.parseInt(content
							.split(";")[1]);
					info.notifyVoiceLocal = cVoiceFilePath;
				}
				MyAsynckTask asynckTask = new MyAsynckTask() {

					@Override
					public void preTask() {

					}

					@Override
					public void postTask() {
						// The notification, each receiver as a recent contact, and a chat row
						// keyed by type, name and "_notice_tongzhi" are inserted. Then the dialog
						// is closed, observers of the notice list are told, and the screen
						// finishes.
						UtilsLog.e("postTask", "---------------------插入数据库了");
						imDBmanager.insertImNotify(info);

						if (selectedList != null && selectedList.size() > 0) {
							for (ChatNotificationBean selectedBean : selectedList) {
								imDBmanager.insertImRecentContact(selectedBean);
							}
						}
						Chat chat = new Chat();
						chat.command = "notice";
						chat.form = ChatInit.getImType() + ":"
								+ solvivoName;
						chat.sendto = sendList;
						chat.projinfo = notifyId;
						chat.housetitle = title;
						chat.message = content;
						chat.message = content;
						chat.msgContent = jsonString;
						chat.messagetime = Tools.getDate();
						chat.sendtime = Tools.getDate();
						chat.state = "0";
						chat.datetime = new SimpleDateFormat("yyyy-MM-dd")
								.format(new Date());
						chat.isComMsg = 0;
						chat.falg = "1";
						chat.isdraft = 0;
						chat.username = ChatInit.getImType() + ":"
								+ solvivoName;
						chat.tousername = sendList;
						chat.purpose = currentPurpose;
						chat.user_key = ChatInit.getImType() + ":"
								+ solvivoName + "_notice_tongzhi";
						chat.forceread = biduFlag;
						chat.receiver = sendList;
						UtilsLog.e("notify_chat", "chat=======>" + chat.toString());
						chatDbManager.insert(chat);

						if (dialog != null) {
							dialog.dismiss();
						}
						ChatManager.getInstance().getChatMsgManager()
								.notifyObservers(new ObserverManager(ObserverManager.OM_NOTICE_LIST_RECEIVE_NOTICE));

						Utils.toast(ChatNotifySendActivity.this, "发送成功");
						finish();
					}

					@Override
					public void doInBack() {

					}
				};
				asynckTask.execute();

				break;
			case SEND_FAILD:
				if (dialog != null) {
					dialog.dismiss();
				}
				Utils.toast(ChatNotifySendActivity.this, "服务器连接失败，请稍后重试");
				break;
			case BACK_FAILD:
				if (dialog != null) {
					dialog.dismiss();
				}
				String errMsg = (String) msg.obj;
				Utils.toast(ChatNotifySendActivity.this, errMsg);
				break;
			// Redraws the grid and records the picture count carried in obj.
			case REFRESHPIC:

				adapter.notifyDataSetChanged();
				sumPic = (Integer) msg.obj;
				break;
			case DONGHUA:
				String itouch = (String) msg.obj;
				// At 5 seconds left the warning popup is shown below centre, unless the activity
				// is finishing.
				if ("5".equals(itouch)) {
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int screenWidth = wm.getDefaultDisplay().getWidth();
					if (!isFinishing()) {
						// The offset is half the screen width minus a twentieth, so
						// 1080 gives 540 − 54 = 486.
						mPopWindow_5s.showAtLocation(getWindow()
								.getDecorView(), Gravity.CENTER, 0,
								(screenWidth / 2) - (screenWidth / 20));
						mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch + "s");
					}
				} else if ("0".equals(itouch)) {
					if (mPopWindow_5s != null) {
						mPopWindow_5s.dismiss();
					}
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					if (voiceEncoder != null) {
						voiceEncoder.stopRecord();
					}
					// 录音时间达到60秒
					closeThreadTouch = false;
					threadTouch = null;
					File f = new File(cVoiceFilePath);
					viiceSize = (int) (f.length() / 1024);
					UtilsLog.e("voice", viiceSize + "");
					StringBuffer sbuffer = new StringBuffer();
					sbuffer.append(viiceSize);
					sbuffer.append(";");
					sbuffer.append(60);
					sbuffer.append(";");
					String lan = ChatInit.getX();
					String lng = ChatInit.getY();
					sbuffer.append(lan);
					sbuffer.append(";");
					sbuffer.append(lng);
					if (!f.exists()) {
						mHandler.sendEmptyMessage(C_VOICE_RECORD_FAIL_BY_PERMISSION);
					} else if (f.length() == 0) {
						mHandler.sendEmptyMessage(C_VOICE_RECORD_FAIL_BY_SYSTEM);
					} else {
						upateEndrecordView(sbuffer.toString());
					}
					isMsgSend = true;

				} else {
					mPopWindow_5s.tv_last_time.setText("剩余说话时间" + itouch + "s");
				}
				break;
			case SHENGYIN:
				String itouchVoice = (String) msg.obj;
				// The remaining second modulo 5 picks the level image: 57 gives 2, so the images
				// cycle every five seconds.
				PopWindow.changVoice(Integer.valueOf(itouchVoice) % 5);
				PopWindow.animationDrawable.start();
				break;
			case VOICEEND:
				int i = msg.arg1;
				// The playback timer's last tick stops the decoder and shows the play icon again.
				if (i == 0) {
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					notifiy_voice_yuyin_start.setVisibility(View.VISIBLE);
					notifiy_voice_yuyin_stop.setVisibility(View.GONE);
				}
				break;
			case C_VOICE_RECORD_FAIL_BY_PERMISSION:
			case C_VOICE_RECORD_FAIL_BY_SYSTEM:
				applicationAuthority();
				break;
			default:
				break;
			}
		}

	};

	/********************************* 图片 ***************************************************/

	/**
	 * GridView加载适配器
	 */
	public class ShowPicAdapter extends BaseAdapter {
		/**
		 * Grid of picture thumbnails plus an add tile, reading and editing the activity's
		 * picPathList directly.
		 */
		private Context context;
		private int holdPosition;
		private boolean isItemShow = false;
		private boolean isChanged = false;
		boolean isVisible = true;
		public int remove_position = -1;

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// One extra cell holds the add tile until the list is full: 3 pictures give 4 cells, 9
			// give 9.
			return picPathList.size() == 9 ? picPathList.size() : picPathList
					.size() + 1;
		}

		public Object getItem(int position) {
			return picPathList != null && picPathList.size() != 0 ? picPathList
					.get(position) : null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public boolean isEnabled(int position) {
			return position != 9;
		}

		public int getListSize() {
			return picPathList.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new cell is inflated on every call, and convertView is not reused. Thumbnails are
			// decoded from the file each time and cut to 79 by 79.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.zxchat_notify_showpic_item, null);
			ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);
			ImageView iv_delete = (ImageView) view
					.findViewById(R.id.iv_delete);
			iv_delete.setVisibility(View.GONE);
			iv_add.setFocusable(false);
			if (position == picPathList.size()) {
				iv_add.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.zxchat_notify_addpic_p));
				if (position == 9) { // remove last add item
					iv_add.setVisibility(View.GONE);
				}
			} else {
				if (position < picPathList.size()) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.GONE);
				}

				iv_add.setImageBitmap(ImageUtils.extractThumbnail(ImageUtils
						.fitSizeImg(picPathList.get(position)), 79, 79));
			}
			// The add-picture hint is visible only while the list is empty.
			if (picPathList.size() == 0) {
				tv_addpic.setVisibility(View.VISIBLE);
			} else {
				tv_addpic.setVisibility(View.GONE);
			}
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deleting removes the picture at this cell's position, decrements max so
					// loading() stays in step, and posts REFRESHPIC with the new size.
					if (picPathList.size() > 0 && picPathList != null) {
						picPathList.remove(position);
						max--;
						Message message = new Message();
						message.what = REFRESHPIC;
						message.obj = picPathList.size();
						message.arg1 = max;
						mHandler.sendMessage(message);
					}

				}
			});
			return view;
		}

		/**
		 * Moves one item to the drop position. With [a,b,c,d,e], dragging 1 to 3 inserts b at 4
		 * and removes index 1, giving [a,c,d,b,e]. Dragging 3 to 1 inserts d at 1 and removes
		 * index 4, giving [a,d,b,c,e].
		 */
		public void exchange(int dragPostion, int dropPostion) {
			holdPosition = dropPostion;
			if (dragPostion < dropPostion) {
				picPathList.add(dropPostion + 1, (String) getItem(dragPostion));
				picPathList.remove(dragPostion);
			} else {
				picPathList.add(dropPostion, (String) getItem(dragPostion));
				picPathList.remove(dragPostion + 1);
			}
			isChanged = true;
			notifyDataSetChanged();
		}

		// 获得当前图片路径列表
		public List<String> getChannnelLst() {
			return picPathList;
		}

		// 设置图片路径列表
		public void setListDate(List<String> list) {
			// Replaces the list reference that the activity itself uses, not just the adapter's
			// view of it.
			picPathList = list;
		}

		public void setShowDropItem(boolean show) {
			isItemShow = show;
		}

	}

	/**
	 * 弹出选择图片
	 */
	private void showPicPopupwindow() {
		// When no popup exists it creates one and shows it at the bottom of the screen. When one
		// exists the call closes it instead, and the listeners below are attached to a fresh view.
		view = View.inflate(this, R.layout.zxchat_sendnotify_pop_four_choice,
				null);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			popupWindow.setTouchable(true);
			popupWindow.setAnimationStyle(R.style.zxchat_AnimBottom);
			popupWindow.showAtLocation(rl_detail_parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			popupWindow.dismiss();
			popupWindow = null;
		}

		TextView albumTextView = (TextView) view.findViewById(R.id.tv_pop_album);
		TextView cameraTextView = (TextView) view
				.findViewById(R.id.tv_pop_camera);
		TextView cancelPicTextView = (TextView) view
				.findViewById(R.id.tv_pop_pic_op_cancel);

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.ll_sendnotify_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release above the top of the panel counts as a tap outside it and closes
					// the popup.
					if (y < height) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
				return true;
			}
		});
		cancelPicTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

		cameraTextView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						// The directory is created if needed, and its file is passed as
						// EXTRA_OUTPUT so the camera saves where the PICK_PIC_CAMERA result reads.
						File dir = new File(Environment
								.getExternalStorageDirectory()
								+ "/" + localTempImgDir);
						if (!dir.exists())
							dir.mkdirs();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(dir, localTempImgFileName);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, PICK_PIC_CAMERA);
					} catch (ActivityNotFoundException e) {
						Utils.toast(mContext,
								"手机无SD卡,该功能无法使用");
					}
				} else {
					Utils.toast(mContext,
							"手机无SD卡,该功能无法使用");

				}
			}
		});

		albumTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (Tools.hasSdcard()) {
					Intent picture = new Intent(mContext,
							ChatNotifySendSelectPictureActivity.class);
					// The current count is passed so the picker knows how many pictures are
					// already chosen.
					picture.putExtra("selectedcount", picPathList.size());
					startActivityForResult(picture, PICK_PIC_ALBUM);
				} else {
					Utils.toast(mContext,
							"手机无SD卡,该功能无法使用");
				}
			}
		});
	}

	/**
	 * On a new thread, walks max up to the list size, posting REFRESHPIC for each step and once
	 * more at the end. With 3 paths and max 1 it posts three messages, and each one redraws the
	 * grid.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				while (max != picPathList.size()) {
					String s = picPathList.get(max);
					max++;
					Message message = new Message();
					message.what = REFRESHPIC;
					message.obj = picPathList.size();
					mHandler.sendMessage(message);

				}
				Message message = new Message();
				message.what = REFRESHPIC;
				message.obj = picPathList.size();
				mHandler.sendMessage(message);

			}
		}).start();
	}

	@Override
	protected void onRestart() {
		// Runs when the screen returns after being stopped, such as after the camera or the
		// picker, so the pictures they added show in the grid.
		adapter.update();
		super.onRestart();
	}

	/**
	 * Starts one upload per picture. orderedUrls keeps each result at its picture's index, so when
	 * all have arrived the list is rebuilt in grid order: callbacks for pictures 2, 0 and 1 still
	 * give URLs in order 0, 1, 2. A failure clears the URLs and posts SEND_FAILD.
	 */
	@SuppressLint("NewApi")
	private void startUploadPicture() {
		picUrlList.clear();
		final String[] orderedUrls = new String[picPathList.size()];
		for (int i = 0; i < picPathList.size(); i++) {
			final int index = i;
			FilePostUpload fPU = new FilePostUpload(
					new FileBackDataI() {
						@Override
						public void onPostBack(String data, boolean isSuccess,
								Object object) {
							UtilsLog.e("mylog", "---------上传成功达到data:"
									+ data + "-----isSuccess:" + isSuccess);
							if (isSuccess) {

								orderedUrls[index] = data;
								picUrlList.add(data);
								if (picUrlList.size() == picPathList.size()) {
									picUrlList.clear();
									for (String url : orderedUrls) {
										picUrlList.add(url);
									}

									SendNotificationToIM sendToIM = new SendNotificationToIM();
									sendToIM.execute();
								}
							} else {
								UtilsLog.i("upload", "图片上传失败，请重新上传");
								if (picUrlList != null) {
									picUrlList.clear();
								}
								mHandler.sendEmptyMessage(SEND_FAILD);
							}

						}

					}, ChatInit.getHttpHeaders(), ChatInit.getUserInfo()
							.cityname);
			fPU.execute("http://upload.example/http/ChatVideo", picPathList.get(i));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback and clears the picture lists. The static max is reset so the next
		// instance starts counting from zero.
		if (voiceDecoder != null) {
			voiceDecoder.stopPlay();
			voiceDecoder = null;
		}
		if (picBitmapList != null)
			picBitmapList.clear();
		if (picPathList != null) {
			picPathList.clear();
		}
		max = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any picture popup reference is dropped on resume, and the popup is dismissed first if
		// still showing, so the next add-tile tap creates a fresh one.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				popupWindow = null;
			}
		}
	}

}
