/*
 * Sends share requests to QQ, QZone, WeChat friends, WeChat Moments and Sina Weibo through
 * ShareSDK, and reports each outcome to the caller's Handler as a Message with what =
 * MSG_ACTION_CCALLBACK and an arg1 code: 1 success, 2 error, 3 cancel, 4 when the client app is
 * absent or onError sees one of the listed exception names. Each Share* method first sets the
 * instance fields share_flag, mShare_url and mShareMap, then registers this object as the platform
 * listener. The callbacks therefore read whatever state the most recent Share* call left. For link
 * shares (share_kind 2), ShareMap builds a parameter map that onComplete attaches to the success
 * message as msg.obj.
 */
package com.solvivo.zxchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.zxchat.entity.ShareInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ShareUtils implements PlatformActionListener {
	private Context context;
	private Handler handler;
    /**
     * The single what value used for every message this class sends; the outcome is carried in
     * arg1.
     */
    private static final int MSG_ACTION_CCALLBACK = 102; 
    private int share_flag = -1;// -1: onComplete 通知分享成功  0: 不通知
    /**
     * True only while the current share is a link (share_kind 2); onComplete attaches mShareMap to
     * the success message only when this is set.
     */
    private boolean mShare_url = false;
    /**
     * Replaced by ShareMap for link shares and set to null for every other kind, so a map left
     * from an earlier link share is never sent for a later text or image share.
     */
    private Map<String, String> mShareMap=new HashMap<String, String>();

	public ShareUtils(Context mContext, Handler mHandler){
		this.context = mContext;
		this.handler = mHandler;
	}
	/**
     * 分享给QQ好友
     */
	public void ShareQQ(ShareInfo mShareInfo) {
		// When QQ is not installed, ShareSDK is never called and the handler gets arg1 4 directly.
		boolean isQQ = Utils.isApkInstalled(context, "com.tencent.mobileqq");
		if (isQQ) {
			Platform qq = ShareSDK.getPlatform(context,
	                QQ.NAME);
			
			ShareParams sp_qq = new ShareParams();
			if(mShareInfo.share_kind == 2){
				mShare_url = true;
				mShareMap = ShareMap( mShareInfo.share_title,mShareInfo.share_url,"qq");
			}else{
				mShareMap = null;
				mShare_url = false;
			}
			
			
			// For text (1) and image (3) shares share_flag is 0, so onComplete posts nothing. This
			// object is registered as the listener only in the link branch below.
			if(mShareInfo.share_kind == 1){
				share_flag = 0;
				sp_qq.setText(mShareInfo.share_content);
			}else if(mShareInfo.share_kind == 2){
				share_flag = -1;
				sp_qq.setText(mShareInfo.share_content);
				sp_qq.setTitle(mShareInfo.share_title);
				sp_qq.setTitleUrl(mShareInfo.share_url);
				// With no image URL, a fixed remote thumbnail is sent instead.
				if (StringUtils.isNullOrEmpty(mShareInfo.share_image_url)) {
					sp_qq.setImageUrl("http://a1.qpic.cn/psb?/V12f5csN03wwe8/QcWF*Rda96.ltczb3HIWpDTR4oM6nXODt.yxAtf6Ytc!/b/dFwBAAAAAAAA&bo=YABgAAAAAAADByI!&rf=viewer_4");
				} else {
					sp_qq.setImageUrl(mShareInfo.share_image_url);
				}
				qq.setPlatformActionListener(this); // 设置分享事件回调
			}else if(mShareInfo.share_kind == 3){
				share_flag = 0;
				// With no bitmap, share_image_url is passed as a local image path, not a URL. QQ takes
				// no bitmap, so a bitmap is saved to share_qq.png in the cache and its path passed.
				if(mShareInfo.share_bitmap == null){
					sp_qq.setImagePath(mShareInfo.share_image_url);
				}else{
					File file = new File(context.getCacheDir(), "share_qq.png");
					try {
						FileOutputStream out = new FileOutputStream(file);
						mShareInfo.share_bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					sp_qq.setImagePath(file.getAbsolutePath());
				}
			}
			// For a share_kind outside 1 to 3, sp_qq is shared with none of its fields set.
			qq.share(sp_qq);
		}else{
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 4;
			handler.sendMessage(msg);
		}

	}

	/**
     * 分享给QQ空间
     */
	public void ShareQzone(ShareInfo mShareInfo) {
		boolean isQQ = Utils.isApkInstalled(context,
				"com.tencent.mobileqq");
		// share_flag is -1 for every QZone call, whatever the kind.
		if (isQQ) {
			share_flag = -1;
			if(mShareInfo.share_kind == 2){
				mShare_url = true;
				mShareMap = ShareMap( mShareInfo.share_title,mShareInfo.share_url,"qqZone");
			}else{
				mShareMap = null;
				mShare_url = false;
			}
			
			ShareParams sp_qzone = new ShareParams();
			// Only link shares reach ShareSDK here. Other kinds only show a Toast, and no message
			// is posted to the handler.
			if(mShareInfo.share_kind != 2){
				Toast.makeText(context, "QQ空间暂不支持文字、图片分享", Toast.LENGTH_SHORT).show();
			}else if(mShareInfo.share_kind == 2){
				sp_qzone.setTitle(mShareInfo.share_title);
				sp_qzone.setTitleUrl(mShareInfo.share_url);
				sp_qzone.setText(mShareInfo.share_content);
				if (StringUtils.isNullOrEmpty(mShareInfo.share_image_url)) {
					sp_qzone.setImageUrl("http://a1.qpic.cn/psb?/V12f5csN03wwe8/QcWF*Rda96.ltczb3HIWpDTR4oM6nXODt.yxAtf6Ytc!/b/dFwBAAAAAAAA&bo=YABgAAAAAAADByI!&rf=viewer_4");
				} else {
					sp_qzone.setImageUrl(mShareInfo.share_image_url);
				}
				// Site is a single space, and the site URL reuses the shared link.
				sp_qzone.setSite(" ");
				sp_qzone.setSiteUrl(mShareInfo.share_url);
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				qzone.setPlatformActionListener(this); // 设置分享事件回调
				qzone.share(sp_qzone);
			}
		} else {
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 4;
			handler.sendMessage(msg);
		}
	}

	/**
     * 微信好友
     */
	public void ShareWeiXin(ShareInfo mShareInfo) {
		// There is no install check here. A missing WeChat client comes back through onError as
		// WechatClientNotExistException, which maps to arg1 4.
		share_flag = -1;
		if(mShareInfo.share_kind == 2){
			mShare_url = true;
			mShareMap = ShareMap( mShareInfo.share_title,mShareInfo.share_url,"weChat");
		}else{
			mShareMap = null;
			mShare_url = false;
		}
		
		WechatHelper.ShareParams sp_weixin = new Wechat.ShareParams();
		if (mShareInfo.share_kind==1) {
			sp_weixin.setShareType(Platform.SHARE_TEXT);
			// Text shares get a title of two spaces rather than the content.
			sp_weixin.title = "  ";
			sp_weixin.text = mShareInfo.share_content;
		} else if (mShareInfo.share_kind==2) {
			sp_weixin.title = mShareInfo.share_title;
			// The URL check comes first, so an empty share_image_url selects the bundled logo even
			// if share_bitmap is set. With a URL present, a non-null bitmap takes precedence over
			// the URL.
			if (StringUtils.isNullOrEmpty(mShareInfo.share_image_url)) {
				Bitmap bm = ((BitmapDrawable) context
						.getResources()
						.getDrawable(
								R.drawable.zxchat_chat_default_link_logo))
						.getBitmap();
				sp_weixin.imageData = bm;
			} else {
				if(mShareInfo.share_bitmap == null){
					sp_weixin.imageUrl = mShareInfo.share_image_url;
				}else{
					sp_weixin.setImageData(mShareInfo.share_bitmap);
				}
			}
			sp_weixin.text = mShareInfo.share_content;
			sp_weixin.url = mShareInfo.share_url;
			sp_weixin.setShareType(Platform.SHARE_WEBPAGE);
		} else if (mShareInfo.share_kind==3) {
			// With no bitmap, share_image_url is treated as a local file path, as in the QQ image
			// branch.
			sp_weixin.setShareType(Platform.SHARE_IMAGE);
			sp_weixin.setTitle("  ");
			if(mShareInfo.share_bitmap == null){
				sp_weixin.setImagePath(mShareInfo.share_image_url);
			}else{
				sp_weixin.setImageData(mShareInfo.share_bitmap);
			}
		}
		Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
		weixin.setPlatformActionListener(this); // 设置分享事件回调
		weixin.share(sp_weixin);
	}
	
	 /**
     * 分享给微信朋友圈
     */
	public void ShareWXCircle(ShareInfo mShareInfo) {
		share_flag = -1;
		if(mShareInfo.share_kind == 2){
			mShare_url = true;
			mShareMap = ShareMap( mShareInfo.share_title,mShareInfo.share_url,"weChatZone");
		}else{
			mShareMap = null;
			mShare_url = false;
		}
		
		WechatHelper.ShareParams sp_wxcircle = new WechatMoments.ShareParams();
		if (mShareInfo.share_kind==1) {
			sp_wxcircle.setShareType(Platform.SHARE_TEXT);
			sp_wxcircle.title = "  ";
			sp_wxcircle.text = mShareInfo.share_content;
		} else if (mShareInfo.share_kind==2) {
			sp_wxcircle.title = mShareInfo.share_title;
			// Moments link shares send an empty text, so share_content is dropped.
			sp_wxcircle.text = "";
			if (StringUtils.isNullOrEmpty(mShareInfo.share_image_url)) {
				Bitmap ThumbBmp = ((BitmapDrawable) context
						.getResources()
						.getDrawable(
								R.drawable.zxchat_chat_default_link_logo))
						.getBitmap();
				sp_wxcircle.imageData = ThumbBmp;
			} else {
				if(mShareInfo.share_bitmap == null){
					sp_wxcircle.imageUrl = mShareInfo.share_image_url;
				}else{
					sp_wxcircle.setImageData(mShareInfo.share_bitmap);
				}
			}
			sp_wxcircle.url = mShareInfo.share_url;
			sp_wxcircle.setShareType(Platform.SHARE_WEBPAGE);
		}else if (mShareInfo.share_kind==3) {
			sp_wxcircle.setShareType(Platform.SHARE_IMAGE);
			sp_wxcircle.title = "  ";
			if(mShareInfo.share_bitmap == null){
				sp_wxcircle.setImagePath(mShareInfo.share_image_url);
			}else{
				sp_wxcircle.setImageData(mShareInfo.share_bitmap);
			}
		}
		Platform wxcircle = ShareSDK.getPlatform(WechatMoments.NAME);
		wxcircle.setPlatformActionListener(this); // 设置分享事件回调
		wxcircle.share(sp_wxcircle);
	}

	public void ShareSina(ShareInfo mShareInfo) {
		boolean isSina = Utils.isApkInstalled(context, "com.sina.weibo");
		if (isSina) {
			share_flag = -1;
			if(mShareInfo.share_kind == 2){
				mShare_url = true;
				mShareMap = ShareMap( mShareInfo.share_title,mShareInfo.share_url,"sinaMicroblog");
			}else{
				mShareMap = null;
				mShare_url = false;
			}
			ShareParams sp_sina = new ShareParams();

			// Truncates the caller's ShareInfo in place: a 200-character share_content becomes its
			// first 140 characters. Link shares build their text from title + url and never use
			// this truncated content.
			if (mShareInfo.share_content != null
					&& mShareInfo.share_content.length() > 140) {
				mShareInfo.share_content = mShareInfo.share_content.substring(0, 140);
			}
			if (mShareInfo.share_kind==1) {
				sp_sina.text = mShareInfo.share_content;
			} else if (mShareInfo.share_kind==2) {
				sp_sina.text = mShareInfo.share_title
						+ mShareInfo.share_url;
				// Link shares ignore share_image_url and use share_bitmap, or the bundled logo
				// when it is null.
				if (mShareInfo.share_bitmap!= null) {
					sp_sina.setImageData(mShareInfo.share_bitmap);
				} else {
					sp_sina.setImageData(((BitmapDrawable) context
							.getResources()
							.getDrawable(
									R.drawable.zxchat_chat_default_link_logo))
							.getBitmap());
				}
			} else if(mShareInfo.share_kind==3){
				if(mShareInfo.share_bitmap == null){
					sp_sina.imagePath = mShareInfo.share_image_url;
				}else{
					sp_sina.setImageData(mShareInfo.share_bitmap);
				}
			}
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.setPlatformActionListener(this); // 设置分享事件回调
			weibo.share(sp_sina);
		} else {
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 4;
			handler.sendMessage(msg);
		}
	}


	@Override
	public void onCancel(Platform platform, int action) {
		// Any cancel posts arg1 3, whatever share_flag holds.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		// Success is reported only when share_flag is -1. msg.obj is the link map for link shares
		// and stays null for other kinds.
		if (share_flag == -1) {
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 1;
			if(mShare_url){
				msg.obj = mShareMap;
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Matching by simple class name needs no import of the WeChat exception types. Any other
		// throwable maps to arg1 2. The message is posted regardless of share_flag.
		String expName = t.getClass().getSimpleName();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		if ("WechatClientNotExistException".equals(expName)
				|| "WechatTimelineNotSupportedException".equals(expName)
				|| "WechatFavoriteNotSupportedException".equals(expName) || "NullPointerException".equals(expName)) {
			msg.arg1 = 4;
		} else {
			msg.arg1 = 2;
		}
		handler.sendMessage(msg);
	}
	/**
	 * Builds the tracking parameters for a link share. The token comes from Constant.ACCESSTOKEN,
	 * or else from the "token" key in the "user_data" preferences, defaulting to an empty string.
	 * An empty title falls back to the URL.
	 */
	public Map<String, String> ShareMap(String title,String url ,String sharePlatform){
		Map<String, String> map = new HashMap<String, String>();
		map.put("imei", cn.com.pelveno.fang_com.utils.Utils.getDeviceId(context));
		map.put("resourceId", ChatInit.getUserInfo().soufunid);
		if(TextUtils.isEmpty(Constant.ACCESSTOKEN)){
			SharedPreferences mSharedPreferences = context.getSharedPreferences("user_data",Context.MODE_PRIVATE);
			String token = mSharedPreferences.getString("token", "");
			map.put("token",token);
		}else{
			map.put("token",Constant.ACCESSTOKEN);
		}
		if(TextUtils.isEmpty(title)){
			title = url ;
		}
		try {
			// Both values are form-encoded in GBK, so a title "a b" is stored as "a+b". If GBK
			// were unsupported, the exception is only printed, and "title" and "url" may be
			// missing from the map.
			map.put("title", URLEncoder.encode(title, "GBK"));
			map.put("url", URLEncoder.encode(url, "GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("from", "android");
		map.put("sharePlatform",sharePlatform);
		return map;
	}

}
