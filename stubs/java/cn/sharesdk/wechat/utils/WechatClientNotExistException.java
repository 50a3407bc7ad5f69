/* Stand-in for ShareSDK's "WeChat is not installed" error. */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
	private static final long serialVersionUID = 1L;
}
