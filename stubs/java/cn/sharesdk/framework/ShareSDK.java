/* Stand-in for ShareSDK's entry: one platform object per name (QQ, QZone, Wechat, WechatMoments, SinaWeibo). */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	static {
		for (Platform p : new Platform[] { new QQ(), new QZone(), new Wechat(), new WechatMoments(), new SinaWeibo() }) {
			PLATFORMS.put(p.getName(), p);
		}
	}

	/**
	 * initSDK does nothing in this stub, whereas ShareSDK's own initSDK sets the SDK up for the
	 * app.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return PLATFORMS.get(name);
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}
}
