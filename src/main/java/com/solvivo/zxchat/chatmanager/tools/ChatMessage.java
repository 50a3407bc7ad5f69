/*
 * Serializable holder of three string fields. Its toString prints the address and the public key
 * but leaves out the signature.
 */
package com.solvivo.zxchat.chatmanager.tools;

import java.io.Serializable;

/**
 * 聊天调度接口（HttpConnection）的返回：socket 地址、公钥、腾讯云签名
 */
public class ChatMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public String wsurl;// socket 地址
	public String publickey;// 公钥
	public String tls_sign;// 腾讯云登录签名

	@Override
	public String toString() {
		return "ChatMessage [wsurl=" + wsurl + ", publickey=" + publickey + "]";
	}
}
