/*
 * Holds process-wide chat state behind a lazily created singleton. init copies screen size,
 * density, device id and app version from an Activity into static fields, makes sure the
 * small-image cache directory exists, and builds the EventBus from two comma-separated command
 * lists. geteBus and getChatMsgManager create their objects on first use, so callers get one even
 * if init never ran. The static getPinyin turns Chinese text into toneless pinyin one character at
 * a time and leaves other characters unchanged.
 */
package com.solvivo.chat.comment.manage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.solvivo.chat.comment.ChatConstants;
import com.solvivo.zxchat.activity.LockActivity;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.valdezo.socket.respone.EventBus;

import java.io.File;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChatManager implements ChatConstants {

	private EventBus eBus;

	public static ChatManager instance;

	private ChatMessageManager chatMsgManager;

	/**
	 * Filled by init. They keep their defaults (0, null, or an empty version) until init has run.
	 */
	public static float density;
	public static float screenWidth;
	public static float screenHeight;
	public static String imei;
	public static String version = "";
	Activity mActivity;

	/**
	 * Comma-separated command names passed to the EventBus constructor by both init and geteBus,
	 * so both paths build the bus the same way.
	 */
	String one = "deletebuddy,deleteteam";
	String two = "creategroup,invitegroup,modifygroup,groupinfo,groupuserlist,grouplist,addbuddy,getbuddy,getonlinestate,addteam,deletegroup,batchInviteCreate,batchInvite,getgrouplist,getgroupinfov3,getgroupuserlist,exitgroup,kick,batchkick,movetoteam,chat_history,getbuddyV2,setgrouppic,setgroupnotice,transfergroup,getNoticeRead,dotagbuddy,getbuddyV3,deltagbuddy,getgroupuserlistpagingv2,getgroupuserlist,batchGetNoticeRead,setgrouptype,addgroupmanager,deletegroupmanager";

	public void init(Activity mActivity) {
		this.mActivity = mActivity;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These int locals shadow the static fields, which is why the assignments below name
		// ChatManager explicitly.
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		density = dm.density;

		ChatManager.screenWidth = screenWidth;
		ChatManager.screenHeight = screenHeight;

		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		
		ChatManager.imei = tm.getDeviceId();
		try {
			// If the package lookup fails, version keeps its previous value, which is an empty
			// string the first time.
			ChatManager.version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 确保小图缓存目录存在
		String path = ChatFileCacheManager.getInstance().getSmallImgPath();
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		// init always replaces any bus that geteBus may already have created lazily.
		eBus = new EventBus(one, two);
	}

	public static ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	public EventBus geteBus() {
		if (eBus == null) {
			eBus = new EventBus(one, two);
		}
		return eBus;
	}

	public ChatMessageManager getChatMsgManager() {
		if (chatMsgManager == null) {
			chatMsgManager = new ChatMessageManager();
		}
		return chatMsgManager;
	}

	/**
	 * Syllables are joined with no separator, and characters with no reading are copied as they
	 * are, so "abc" stays "abc". A null argument throws NullPointerException at length().
	 */
	public static String getPinyin(String chinese) {
		StringBuilder sb = new StringBuilder();
		String tempPinyin = null;
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		// 设置不带声调的拼音
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < chinese.length(); ++i) {
			tempPinyin = ChatManager.getCharacterPinyin(chinese.charAt(i), format);
			if (tempPinyin == null) {
				// 如果当前字符不是中文
				sb.append(chinese.charAt(i));
			} else {
				sb.append(tempPinyin);
			}
		}
		return sb.toString();
	}

	/**
	 * 获取单个字符的拼音
	 */
	public static String getCharacterPinyin(char c, HanyuPinyinOutputFormat format) {
		String[] pinyin = null;
		try {
			pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}

		// pinyin is null both when pinyin4j has no reading for c and when the format is rejected,
		// and getPinyin treats both cases as a non-Chinese character.
		if (pinyin == null)
			return null;
		// 如果是多音字,多音字仅获取第一个拼音
		return pinyin[0];
	}

	private LockActivity lockActivity;

	/**
	 * Read through a synchronized getter, while initLockActivity sets the field without locking.
	 */
	public synchronized LockActivity getLockActivity() {
		return lockActivity;
	}

	public void initLockActivity(LockActivity lockActivity) {
		this.lockActivity = lockActivity;
	}
}
