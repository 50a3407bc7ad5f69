/*
 * Binds a list of Chat messages to rows that show a sender name, an hour:minute time and a content
 * area that switches between formatted text, an image thumbnail, a voice bar or a bracketed
 * placeholder label, depending on the message command. Tapping a voice bar downloads the clip with
 * FilePostDown, starts a VoiceDecoder on the cached file and calls switchPicture. switchPicture
 * runs a one-second Timer whose ticks are posted to mHandler, which steps the speaker icon through
 * three frames and tears playback down when the countdown ends. The playback fields are shared by
 * every row, so starting a second clip first resets the previous clip's icon and decoder.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.zxchat.activity.LargePicActivity;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.fileoption.FilePostDown;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.EmojiUtils;
import com.solvivo.zxchat.utils.LinkMovementClickMethod;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.MM_ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class ChatMessageAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up after the
	 * list view is refreshed.
	 */
	private ArrayList<Chat> mChatMessageList;

	public ChatMessageAdapter(Context c, ArrayList<Chat> chats) {
		mContext = c;
		mChatMessageList = chats;
	}

	@Override
	public int getCount() {
		return mChatMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable across insertions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Each row layout is inflated once and its child views are cached in a ViewHolder tag, so
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.zxchat_item_chatmessage, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_username = (TextView) convertView.findViewById(R.id.chatmessage_imusername_tv);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.chatmessage_time_tv);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.chatmessage_content_tv);

			viewHolder.rl_mm_img = convertView.findViewById(R.id.rl_mm_img);
			viewHolder.mmiv_img = (MM_ImageView) convertView.findViewById(R.id.mmiv_img);

			viewHolder.ll_chat_list_voice = convertView.findViewById(R.id.ll_chat_list_voice);
			viewHolder.tv_chat_list_voice_time = (TextView) convertView.findViewById(R.id.tv_chat_list_voice_time);
			viewHolder.iv_chat_list_voice = (ImageView) convertView.findViewById(R.id.iv_chat_list_voice);
			viewHolder.ll_chat_list_voice_play = (LinearLayout) convertView.findViewById(R.id.ll_chat_list_voice_play);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click and download callbacks below can capture this row's message.
		final Chat chatMessage = mChatMessageList.get(position);
		if (chatMessage != null) {
			// The name falls back in order: nickname, then agentname, then the nickname returned
			// by ChatInit.
			if (!TextUtils.isEmpty(chatMessage.nickname)) {
				viewHolder.tv_username.setText(StringUtils.deleteMH(chatMessage.nickname));
			} else if (!TextUtils.isEmpty(chatMessage.agentname)) {
				viewHolder.tv_username.setText(StringUtils.deleteMH(chatMessage.agentname));
			} else {
				viewHolder.tv_username.setText(ChatInit.getNickname());
			}
			if (!TextUtils.isEmpty(chatMessage.messagetime)) {
				// A value like "yyyy-MM-dd 14:05:33" splits into "yyyy-MM-dd 14", "05" and "33",
				// and rejoining the first two gives "yyyy-MM-dd 14:05", dropping the seconds.
				String[] messagetime = chatMessage.messagetime.split(":");// yyyy-MM-dd HH:mm:ss
				if (messagetime.length == 3) {
					viewHolder.tv_time.setText(messagetime[0] + ":" + messagetime[1]);
				}
			}
			// Every row is reset to text-only with empty text first, because a recycled view may
			// still show the previous row's image or voice bar; an unmatched command leaves the
			// row blank.
			viewHolder.rl_mm_img.setVisibility(View.GONE);
			viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
			viewHolder.tv_content.setVisibility(View.VISIBLE);
			viewHolder.tv_content.setText("");
			if (!TextUtils.isEmpty(chatMessage.message)) {
				if ("chat".equals(chatMessage.command) || "group_chat".equals(chatMessage.command)) {
					viewHolder.rl_mm_img.setVisibility(View.GONE);
					viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					// The message is HTML-escaped first so that user text is not read as markup by
					// Html.fromHtml, and newlines become <br /> so line breaks survive the
					// conversion.
					String mesString = TextUtils.htmlEncode(chatMessage.message).replace("\n", "<br />");
					
					// DOTALL lets the pattern span newlines; any run of seven or more digits turns
					// on full autolinking. For example, "call 1234567" is linkified, while "room
					// 123456" is not.
					Pattern p = Pattern.compile(".*\\d{7,}.*", Pattern.DOTALL);
				    if (p.matcher(chatMessage.message).matches()){
				    	
				    
					viewHolder.tv_content.setAutoLinkMask(Linkify.ALL);
				    } else {
					viewHolder.tv_content.setAutoLinkMask(0);
				    }
					// Emoji codes are turned into image tags, which are resolved by EmojiUtils'
					// image getter while the HTML is parsed.
					viewHolder.tv_content.setText(Html.fromHtml(
							EmojiUtils.replaceEmojiStr(false, mesString),
							EmojiUtils.getImageGetterInstance(mContext, false),
							null));
					  // Strips link underlines and installs a click-handling movement method so
					  // the autolinked spans respond to taps.
					  if (viewHolder.tv_content.getText() instanceof Spannable) {
							StringUtils.removeUnderlines((Spannable) viewHolder.tv_content.getText(),
									mContext);
							viewHolder.tv_content.setMovementMethod(new LinkMovementClickMethod());
						}
					
				} else if ("img".equals(chatMessage.command) || "group_img".equals(chatMessage.command)) {
					viewHolder.rl_mm_img.setVisibility(View.VISIBLE);
					viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
					viewHolder.tv_content.setVisibility(View.GONE);

					// For image commands, message holds the image source, and the drawable is
					// shown until it loads.
					ImageUtils.setImage(chatMessage.message, R.drawable.zxchat_chat_not_load_or_upload, viewHolder.mmiv_img);

					viewHolder.mmiv_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The full-size viewer opens only when Tools.hasSdcard() reports
							// storage. It receives both the image source and the whole Chat
							// object.
							if (Tools.hasSdcard()) {
								if (null != chatMessage && !StringUtils.isNullOrEmpty(chatMessage.message)) {
									Intent picIntent = new Intent(mContext, LargePicActivity.class);
									picIntent.putExtra("img_url", chatMessage.message);
									picIntent.putExtra("chat", chatMessage);

									mContext.startActivity(picIntent);
								}
							} else {
								Utils.toast(mContext, "手机无SD卡,该功能无法使用");
							}
						}
					});
				} else if ("video".equals(chatMessage.command) || "group_video".equals(chatMessage.command)) {
					viewHolder.rl_mm_img.setVisibility(View.GONE);
					viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					viewHolder.tv_content.setText("[视频]");
				} else if ("voice".equals(chatMessage.command) || "group_voice".equals(chatMessage.command)) {
					viewHolder.rl_mm_img.setVisibility(View.GONE);
					viewHolder.ll_chat_list_voice.setVisibility(View.VISIBLE);
					viewHolder.tv_content.setVisibility(View.GONE);
					// Voice messages are ';'-separated: part 0 is the download source (see execute
					// below) and part 2 is the length in seconds. Over 60, the label becomes
					// minutes and seconds: 75 gives fen 1 and miao 15, shown as " 1'15''".
					// Integer.parseInt throws NumberFormatException if part 2 is not a number.
					if(Integer.parseInt(chatMessage.message.split(";")[2])>60){
						int fen=Integer.parseInt(chatMessage.message.split(";")[2])/60;
						 int miao = Integer.parseInt(chatMessage.message.split(";")[2])-(fen*60);
						viewHolder.tv_chat_list_voice_time.setText(" "+fen+"'"+miao+"''");
						
						// Clips longer than 60 seconds get the width of a 60-second clip: 60*3+200
						// = 380 px.
						int voice_long_2 = (Integer.valueOf("60") * 3 + 200) ;
						LinearLayout.LayoutParams params  = 
				  					   new LinearLayout.LayoutParams(voice_long_2, 
				  							   LinearLayout.LayoutParams.WRAP_CONTENT);
						viewHolder.ll_chat_list_voice_play.setLayoutParams(params); 
						}else{
							
					// Up to 60 seconds, the label is the raw count and the bar width grows 3 px
					// per second from 200 px. A 10-second clip gives " 10''" and 230 px; exactly
					// 60 gives 380 px.
					viewHolder.tv_chat_list_voice_time.setText(" " + chatMessage.message.split(";")[2]+"''");
					int voice_long_2 = (Integer.valueOf(chatMessage.message.split(";")[2]) * 3 + 200) ;
					LinearLayout.LayoutParams params  = 
		  					   new LinearLayout.LayoutParams(voice_long_2, 
		  							   LinearLayout.LayoutParams.WRAP_CONTENT);
					viewHolder.ll_chat_list_voice_play.setLayoutParams(params); 
						}				
					// The icon does not take clicks itself, so taps on it go to the voice bar's
					// listener.
					viewHolder.iv_chat_list_voice.setClickable(false);
					// A final copy of the holder, because the anonymous listener cannot capture
					// the non-final local.
					final ViewHolder holder1=viewHolder;
					viewHolder.ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each tap gets a fresh file name in the voice cache directory, and
							// the clip is downloaded into it.
							String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
							final String cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
							FilePostDown filePostDown = new FilePostDown(new FileBackDataI() {
								
								@Override
								public void onPostBack(String data, boolean isSuccess, Object obj) {
									if (isSuccess) {
										// On success, the returned data is kept as the message's
										// dataname and used as the decoder source.
										chatMessage.dataname = data;
										
										// If a clip is already playing, voiceDecoder is still set,
										// so no new decoder starts here; switchPicture then either
										// stops the current clip or replaces it.
										if(voiceDecoder == null){
											voiceDecoder = new VoiceDecoder(chatMessage.dataname);
											voiceDecoder.startPlay();
										}
										
										// Falls back to 0 seconds if part 2 cannot be parsed,
										// which makes the animation countdown very short.
										int s =0; // second
										try{
											s = Integer.valueOf(chatMessage.message.split(";")[2]);
										}catch(Exception e){}

											// The whole message string serves as the clip's touch
											// id, the cached path as its data, and iscom 1 selects
											// the yuyind icon set.
											switchPicture(holder1.iv_chat_list_voice,s,chatMessage.message,cVoiceFilePath,1);
									}else{
										
										Toast.makeText(mContext, "播放失败", 2000).show();
									}
								}
							});
							// Downloads from part 0 of the message into the cache path built
							// above; the result arrives in onPostBack.
							filePostDown.execute(chatMessage.message.split(";")[0], cVoiceFilePath);
						}
					});
				} else if ("addbuddy_ret".equals(chatMessage.command)) {
					viewHolder.rl_mm_img.setVisibility(View.GONE);
					viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					viewHolder.tv_content.setText(chatMessage.message);
				} else if ("group_location".equals(chatMessage.command) || "location".equals(chatMessage.command)) {
					UtilsLog.e("chatMessage++++++++++++++++++++++++", chatMessage.toString());
					viewHolder.rl_mm_img.setVisibility(View.GONE);
					viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					viewHolder.tv_content.setText("[位置]");
				} else if ("batchchat".equals(chatMessage.command) || "chatrecordimg".equals(chatMessage.command) || "chatrecordtext".equals(chatMessage.command)|| "group_batchchat".equals(chatMessage.command)) {
					viewHolder.rl_mm_img.setVisibility(View.GONE);
					viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					viewHolder.tv_content.setText("[聊天记录]");
				}else if("card".equals(chatMessage.command) || "group_card".equals(chatMessage.command)){
					viewHolder.rl_mm_img.setVisibility(View.GONE);
					viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					viewHolder.tv_content.setText("[名片]");
				}else if("livechat".equals(chatMessage.command)){
					Log.e("kengkeng", "getView: chatMessage "+chatMessage.toString());
					viewHolder.rl_mm_img.setVisibility(View.GONE);
					viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					// The purpose field decides the label: "voicechat" shows the audio string,
					// anything else the video string.
					viewHolder.tv_content.setText("voicechat".equals(chatMessage.purpose) ? R.string.audio_chat:R.string.video_chat);
				}else if("file".equals(chatMessage.command) || "group_file".equals(chatMessage.command)){
					viewHolder.rl_mm_img.setVisibility(View.GONE);
					viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					viewHolder.tv_content.setText("[文件]");
				} else if (("red_packets_cash".equals(chatMessage.command) && "received".equals(chatMessage.purpose))
						|| "group_red_packets_cash".equals(chatMessage.command)) {
					viewHolder.rl_mm_img.setVisibility(View.GONE);
					viewHolder.ll_chat_list_voice.setVisibility(View.GONE);
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					viewHolder.tv_content.setText("[红包]");
				}
				
			}

			 // Runs after every branch, so any Spannable text in the row gets the same underline
			 // removal and link click handling.
			 if (viewHolder.tv_content.getText() instanceof Spannable) {     
			        StringUtils.removeUnderlines((Spannable)viewHolder.tv_content.getText(), mContext);
			        viewHolder.tv_content.setMovementMethod(new LinkMovementClickMethod());     
			    }
		}
		return convertView;
	}

	/**
	 * Cached child views of one inflated row; one instance lives in each row's tag.
	 */
	private class ViewHolder {
		TextView tv_username;
		TextView tv_time;
		TextView tv_content;
		View rl_mm_img;
		MM_ImageView mmiv_img;
		
		View ll_chat_list_voice;
		TextView tv_chat_list_voice_time;
		ImageView iv_chat_list_voice;
		LinearLayout ll_chat_list_voice_play;
	}
	
	
	//添加为音频播放
		ImageView lastImageView;
		/**
		 * lastImageView and lastIsComMsg remember the icon and side of the clip now playing, so
		 * that icon can be reset when a different clip is tapped.
		 */
		Integer isComMsg,lastIsComMsg;
		/**
		 * True from the moment the countdown timer is scheduled until it is cancelled.
		 */
		boolean isStartVoice=false;
		private VoiceDecoder voiceDecoder;
		Timer mTimer;
		/**
		 * Identifies the clip now playing; switchPicture compares it with the tapped clip to
		 * choose between stopping and switching.
		 */
		private String touchId="";
		/**
		 * Next animation frame, 0, 1 or 2. The handler advances it and the timer task sends it as
		 * msg.what, so the frames cycle 01, 02, 03.
		 */
		private int voiceState=0;
		/**
		 * remainingTime and comMsgType copy arg1 and arg2 from the latest tick message.
		 */
		private int remainingTime=0,comMsgType=0;
		/**
		 * Built with no Looper argument, so it runs on the thread that created the adapter; the
		 * Timer's background ticks reach the views through it. Each tick sets a frame, using the
		 * yuyindright set when comMsgType is 0 and the yuyind set otherwise. When arg1 reaches 0,
		 * it cancels the timer, stops the decoder, clears the playing state and shows frame 03 as
		 * the idle icon.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				remainingTime=msg.arg1;
				comMsgType=msg.arg2;
				ImageView v=(ImageView) msg.obj;
				switch (msg.what) {
				case 0:// 播放1
					voiceState=1;
					if(comMsgType==0){
						UtilsLog.e("yxd", "mHandler====1");
						v.setImageResource(R.drawable.zxchat_yuyindright_01);
					}else{
						UtilsLog.e("yxd", "mHandler====2");
						v.setImageResource(R.drawable.zxchat_yuyind01);
					}
					
					if (remainingTime == 0) {
						touchId="";
						mTimer.cancel();
						mTimer.purge();
						mTimer = null;
						isStartVoice=false;
						if(voiceDecoder!=null){
							voiceDecoder.stopPlay();
						}
						voiceDecoder=null;
						
						if(comMsgType==0){
							UtilsLog.e("yxd", "mHandler====3");
							v.setImageResource(R.drawable.zxchat_yuyindright_03);
						}else{
							UtilsLog.e("yxd", "mHandler====4");
							v.setImageResource(R.drawable.zxchat_yuyind03);
						}
					}
					break;
				case 1:// 播放2
					voiceState=2;
						if(comMsgType==0){
							UtilsLog.e("yxd", "mHandler====5");
							v.setImageResource(R.drawable.zxchat_yuyindright_02);
						}else{
							UtilsLog.e("yxd", "mHandler====6");
							v.setImageResource(R.drawable.zxchat_yuyind02);
						}
						
						if (remainingTime == 0) {
							touchId="";
							mTimer.cancel();
							mTimer.purge();
							mTimer = null;
							isStartVoice=false;
							if(voiceDecoder!=null){
								voiceDecoder.stopPlay();
							}
							voiceDecoder=null;
							
							if(comMsgType==0){
								UtilsLog.e("yxd", "mHandler====7");
								v.setImageResource(R.drawable.zxchat_yuyindright_03);
							}else{
								UtilsLog.e("yxd", "mHandler====8");
								v.setImageResource(R.drawable.zxchat_yuyind03);
							}
						}
						break;
				case 2:// 播放3
					voiceState=0;
					if(comMsgType==0){
						v.setImageResource(R.drawable.zxchat_yuyindright_03);
					}else{
						v.setImageResource(R.drawable.zxchat_yuyind03);
					}
					
					if (remainingTime == 0) {
						touchId="";
						mTimer.cancel();
						mTimer.purge();
						mTimer = null;
						isStartVoice=false;
						if(voiceDecoder!=null){
							voiceDecoder.stopPlay();
						}
						voiceDecoder=null;
						
						
						if(comMsgType==0){
							v.setImageResource(R.drawable.zxchat_yuyindright_03);
						}else{
							v.setImageResource(R.drawable.zxchat_yuyind03);
						}
					}
					break;

				default:
					break;
				}
			};
		};
		
	/**
	 * Stops only the decoder. mTimer and isStartVoice are left alone, so the icon keeps animating
	 * until its countdown reaches 0.
	 */
	public void stopVoice() {
		if(voiceDecoder != null) {
			voiceDecoder.stopPlay();
			voiceDecoder = null;
		}
	}
	
	/**
	 * time is the clip length in seconds, touchid identifies the clip, data is the file to play
	 * and iscom picks the icon set (1 for yuyind, otherwise yuyindright). The first branch starts
	 * the animation; the second stops it, or swaps to another clip.
	 */
	public void switchPicture(final ImageView mImageView, final int time,
			String touchid,String data,final int iscom) {
		UtilsLog.e("yxd", "isStartVoice===="+isStartVoice);
		if (!isStartVoice) {
			lastImageView=mImageView;
			lastIsComMsg=iscom;
			
			touchId=touchid;
			isStartVoice=true;
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				// The countdown starts two ticks above the clip length. For time 5, the ticks send
				// 6, 5, and so on down to 0: seven ticks, with the last about six seconds after
				// the first.
				int i = time + 2;

				@Override
				public void run() {
					i--;
					Message msg = new Message();
					msg.what = voiceState;
					msg.arg1 = i;
					msg.arg2 = iscom;
					msg.obj=mImageView;
					mHandler.sendMessage(msg);
				}
			};
			// The first tick fires at once and then one every 1000 ms on the Timer's own thread.
			mTimer.schedule(mTimerTask, 0, 1000);
		} else {
			mTimer.cancel();
			mTimer.purge();
			
			
			// Tapping the clip that is already playing toggles it off and shows that icon's idle
			// frame.
			if(touchId.equals(touchid)){
				touchId="";
				isStartVoice=false;
				if(voiceDecoder!=null){
					voiceDecoder.stopPlay();
				}
				voiceDecoder=null;
				if(iscom==1){
					UtilsLog.e("yxd", "switchPicture====1");
					mImageView.setImageResource(R.drawable.zxchat_yuyind03);
				}else{
					UtilsLog.e("yxd", "switchPicture====2");
					mImageView.setImageResource(R.drawable.zxchat_yuyindright_03);
				}
			}else{
				
				// A different clip was tapped, so the previous clip's icon is put back to its idle
				// frame using the side remembered when it started.
				if(lastIsComMsg==0){
					if(lastImageView!=null){
						UtilsLog.e("yxd", "switchPicture====3");
						lastImageView.setImageResource(R.drawable.zxchat_yuyindright_03);
					}
				}else if(lastIsComMsg==1){
					if(lastImageView!=null){
						UtilsLog.e("yxd", "switchPicture====4");
						lastImageView.setImageResource(R.drawable.zxchat_yuyind03);
					}
				}
				isStartVoice=false;
 		    	touchId=touchid;
				if(voiceDecoder!=null){
					voiceDecoder.stopPlay();
				}
				voiceDecoder=null;
				
				if(voiceDecoder == null){
					// Starts the newly tapped clip from its data path before its animation
					// restarts.
					voiceDecoder = new VoiceDecoder(data);
					voiceDecoder.startPlay();
				}
				// isStartVoice was cleared above, so this call takes the first branch and
				// schedules a new timer; the recursion is one level deep.
				switchPicture(mImageView, time, touchid, data, iscom);
			}
			
		}

	}
}
