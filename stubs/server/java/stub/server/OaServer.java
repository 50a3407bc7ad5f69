/*
 * Stand-in for the company's OA, login and wallet servers (Constant.PETFINET_TYPE, URL_NEW_LOGIN,
 * SERVER_SITE_WALLET, oa.example): the start-up and login methods here, the others in OaPersonal,
 * OaWallet, OaWork and OaIm. All answer from data.json's OA sections, held in memory.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stub.server.StubServer.Req;

final class OaServer {
	/** How an answer goes back: plain JSON, {"OAInterEncrypt": ..} (APP_CODE) or {"appencrypt": ..} (WALLET_DES_KEY). */
	static final int PLAIN = 0, OA = 1, WALLET = 2;
	/** Path prefix of PETFINET_TYPE, URL_NEW_LOGIN and oa.example; the wallet's paths start at "/app/". */
	static final String P = "/platform/app/";

	/** What a method does: the answer, from the request and its user (null when the request names none). */
	interface Call {
		JsonObject answer(Req r, JsonObject user) throws Exception;
	}

	final StubServer s;
	final JsonObject data;
	final Random random = new Random();
	/** Uploaded files by name (signature images). */
	final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

	private OaServer(StubServer s) {
		this.s = s;
		this.data = s.data;
	}

	static void register(StubServer s) {
		OaServer o = new OaServer(s);
		o.startAndLogin();
		OaPersonal.register(o);
		OaWallet.register(o);
		OaWork.register(o);
		OaIm.register(o);
		OaMail.register(o);
	}

	/** A method that answers with or without a user. */
	void on(String path, String method, final int form, final Call c) {
		s.on(path, method, r -> {
			JsonObject answer;
			synchronized (data) {
				answer = c.answer(r, user(r));
			}
			return form == OA ? Req.encrypted(answer) : form == WALLET ? Req.walletEncrypted(answer) : answer.toString();
		});
	}

	/** A method for a signed-in user: without a known token or user id it answers code "-50" (session ended). */
	void onUser(String path, String method, int form, final Call c) {
		on(path, method, form, (r, u) -> u == null ? Req.code("-50", "登录已失效，请重新登录") : c.answer(r, u));
	}

	/** The request's user: by its token, else by the user id it sends. */
	JsonObject user(Req r) {
		String token = r.get("token");
		if (token.startsWith("oa_token=")) {
			token = token.substring(9);
		}
		for (String key : new String[] { "oatoken", "longTicket" }) {
			if (token.isEmpty()) {
				token = r.get(key);
			}
		}
		if (!token.isEmpty()) {
			for (JsonElement e : list("users")) {
				JsonObject u = e.getAsJsonObject();
				if (token.equals(str(u, "token")) || token.equals(str(u, "pctoken"))) {
					return u;
				}
			}
		}
		for (String key : new String[] { "resourceIdRsa", "resourceId", "userId", "userid" }) {
			JsonObject u = find("users", "id", r.get(key));
			if (u != null) {
				return u;
			}
		}
		return null;
	}

	/** A top-level section of the state as an array (made empty when missing). */
	JsonArray list(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** A top-level section of the state as an object (made empty when missing). */
	JsonObject object(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonObject());
		}
		return data.getAsJsonObject(name);
	}

	/** The first object of a section whose key has the value, or null. */
	JsonObject find(String section, String key, String value) {
		return find(list(section), key, value);
	}

	static JsonObject find(JsonArray a, String key, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (JsonElement e : a) {
			if (value.equals(str(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The objects of a section that belong to the user (their "userId"). */
	JsonArray mine(String section, JsonObject user) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list(section)) {
			if (str(user, "id").equals(str(e.getAsJsonObject(), "userId"))) {
				out.add(e);
			}
		}
		return out;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** One page (numbered from 1) of a list. */
	static JsonArray page(JsonArray all, int page, int size) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(page - 1, 0) * size; i < all.size() && out.size() < size; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	static int pages(JsonArray all, int size) {
		return Math.max(1, (all.size() + size - 1) / size);
	}

	/** A copy of the object with only the given keys (as strings). */
	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject out = new JsonObject();
		for (String k : keys) {
			out.addProperty(k, str(o, k));
		}
		return out;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The next id for a new item of a section: one above the largest numeric value of key. */
	String nextId(String section, String key) {
		int max = 0;
		for (JsonElement e : list(section)) {
			max = Math.max(max, num(str(e.getAsJsonObject(), key), 0));
		}
		return String.valueOf(max + 1);
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** The time-based one-time password (RFC 6238: HMAC-SHA1, 30 s, 6 digits) of a Base32 secret. */
	static String totp(String secret, long step) throws Exception {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
		String clean = secret.toUpperCase().replace('1', 'I').replace('0', 'O').replaceAll("[^A-Z2-7]", "");
		ByteBuffer key = ByteBuffer.allocate(clean.length() * 5 / 8);
		int buffer = 0, bits = 0;
		for (char ch : clean.toCharArray()) {
			buffer = (buffer << 5) | alphabet.indexOf(ch);
			bits += 5;
			if (bits >= 8) {
				key.put((byte) (buffer >> (bits - 8)));
				bits -= 8;
			}
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.array(), "HmacSHA1"));
		byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
		int o = h[h.length - 1] & 0xf;
		int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
		return String.format("%06d", bin % 1000000);
	}

	/** Compares dotted version numbers ("1.2.10" > "1.2.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i].replaceAll("\\D", "") : "0", 0) - num(i < y.length ? y[i].replaceAll("\\D", "") : "0", 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** The profile that getUserInfo and the logins hand out. */
	static JsonObject profile(JsonObject u) {
		JsonObject d = pick(u, "id", "certificatenum", "loginId", "email", "city", "name", "token", "job", "imgUrl", "information",
				"companyId", "type", "departmentName", "mobile", "departmentId", "subCompanyName", "dynamicpwd", "cyctype", "showLevel",
				"status", "loginType", "pctoken", "isbanding", "showAskLeavingFlag", "isLimitCode", "isLimitMsg", "iscall",
				"positionSwitch", "fastCoordSwitch");
		d.addProperty("numOfUnreadMsg", "0");
		d.addProperty("ruleUrl", "http://work.portal.example/v2/sys/docs/SysDocByAPPAct.do?method=checkdocbyid&docid=1");
		return d;
	}

	/** The user that a login name means: the login id, the e-mail or its name part. */
	JsonObject byLoginName(String name) {
		for (JsonElement e : list("users")) {
			JsonObject u = e.getAsJsonObject();
			String mail = str(u, "email");
			if (name.equalsIgnoreCase(str(u, "loginId")) || name.equalsIgnoreCase(mail)
					|| (mail.contains("@") && name.equalsIgnoreCase(mail.substring(0, mail.indexOf('@'))))) {
				return u;
			}
		}
		return null;
	}

	private void startAndLogin() {
		// 检测更新: "11" only when data.json's newest version is above the app's
		on(P + "appCheckUpdateAct.do", "checkUpdateDes", OA, (r, u) -> {
			JsonObject v = object("versions");
			if (compareVersions(str(v, "newest"), r.get("version")) <= 0) {
				return Req.code("10", "已是最新版本");
			}
			JsonObject d = pick(v, "url", "versionMsg", "delaytime", "publishtime");
			d.addProperty("currenttime", now());
			JsonObject o = Req.code("11", "有新的版本");
			o.add("data", d);
			return o;
		});
		onUser(P + "login/appLoginAct.do", "getUserInfo", OA, (r, u) -> Req.ok(profile(u)));

		// 登录: plain form username, password, veritycode = MD5(username + deviceId)
		on(P + "login/OAAuthAct.do", "imLoginVerify", OA, (r, u) -> {
			String name = r.get("username");
			JsonObject user = byLoginName(name);
			if (user == null || !str(user, "password").equals(r.get("password"))) {
				return Req.code("0", "用户名或密码错误");
			}
			JsonObject d = profile(user);
			if ("1".equals(str(user, "dynamicpwd"))) {
				String temp = "tmp" + Math.abs(random.nextLong());
				user.addProperty("tempToken", temp);
				d.addProperty("tempToken", temp);
				d.remove("token");
			}
			boolean known = false;
			if (user.has("devices")) {
				for (JsonElement dev : user.getAsJsonArray("devices")) {
					known |= md5(name + dev.getAsString()).equalsIgnoreCase(r.get("veritycode"));
				}
			}
			JsonObject o = known ? Req.code("1", "登录成功") : Req.code("7", "设备未绑定，请验证");
			o.add("data", d);
			return o;
		});
		// 动态密码: the secret key and the server time
		on(P + "login/appGetSecretKeyAct.do", "getSecretKeyByUsername", PLAIN, (r, u) -> {
			JsonObject user = find("users", "id", r.get("userId"));
			String token = r.get("token");
			if (user == null || token.isEmpty() || !(token.equals(str(user, "token")) || token.equals(str(user, "tempToken")))) {
				JsonObject o = new JsonObject();
				o.addProperty("code", -1);
				o.addProperty("message", "用户信息有误");
				return o;
			}
			JsonObject d = new JsonObject();
			d.addProperty("secretkey", str(user, "secretkey"));
			d.addProperty("servertime", now());
			JsonObject o = new JsonObject();
			o.addProperty("code", 1);
			o.addProperty("message", "成功");
			o.add("data", d);
			return o;
		});
		on(P + "login/OAAuthAct.do", "verifyDynamicpwdWithTempToken", PLAIN, (r, u) -> {
			JsonObject user = byLoginName(r.get("username"));
			if (user == null || str(user, "tempToken").isEmpty() || !str(user, "tempToken").equals(r.get("tempToken"))) {
				return Req.code("0", "临时令牌无效");
			}
			if (!md5(str(user, "id") + str(user, "secretkey")).equalsIgnoreCase(r.get("secretString"))) {
				return Req.code("0", "密钥校验失败");
			}
			long step = System.currentTimeMillis() / 30000;
			for (long i = step - 2; i <= step + 2; i++) {
				if (totp(str(user, "secretkey"), i).equals(r.get("dynamicPwd"))) {
					user.remove("tempToken");
					JsonObject d = new JsonObject();
					d.addProperty("id", str(user, "id"));
					d.addProperty("token", str(user, "token"));
					return Req.ok(d);
				}
			}
			return Req.code("0", "动态密码错误");
		});
		// 设备验证: the code goes into the server's log instead of an SMS or e-mail
		for (String method : new String[] { "sendVerifyCode", "sendEmailVerifyCode" }) {
			onUser(P + "login/appLoginAct.do", method, OA, (r, u) -> {
				String code = String.format("%06d", random.nextInt(1000000));
				u.addProperty("verifyCode", code);
				String to = method.equals("sendVerifyCode") ? r.get("mobileRsa") : r.get("EmailRsa");
				s.log("verify code for " + str(u, "loginId") + " (" + to + "): " + code);
				return Req.code("1", "验证码已发送");
			});
		}
		onUser(P + "login/appLoginAct.do", "checkVerifyCode", OA, (r, u) -> {
			if (str(u, "verifyCode").isEmpty() || !str(u, "verifyCode").equals(r.get("verifyCodeRsa"))) {
				return Req.code("0", "验证码错误");
			}
			u.remove("verifyCode");
			if (!u.has("devices")) {
				u.add("devices", new JsonArray());
			}
			u.getAsJsonArray("devices").add(r.get("deviceId"));
			return Req.code("1", "验证成功");
		});
		// 用登录密码解锁: plain loginId, loginPwd
		on(P + "login/appLoginAct.do", "checkPwd", PLAIN, (r, u) -> {
			JsonObject user = byLoginName(r.get("loginId"));
			return user != null && str(user, "password").equals(r.get("loginPwd")) ? Req.code("1", "验证成功") : Req.code("0", "密码错误");
		});
		// 客户端时间与服务器时间对比 (ServerTimeThread, MobileTokenFragment)
		on(P + "dynamicpwd/DynaPwdLoginAct.do", "verifySystime", PLAIN, (r, u) -> {
			JsonObject o = new JsonObject();
			long phone;
			try {
				phone = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.get("systime")).getTime();
			} catch (Exception e) {
				phone = 0;
			}
			boolean same = Math.abs(phone - System.currentTimeMillis()) < 60000;
			o.addProperty("code", same ? 1 : -1);
			o.addProperty("msg", same ? "时间一致" : "请将手机时间与网络同步，时间要精准" + now());
			return o;
		});
		// 菜单权限: four groups of {permissionName, permissionType}
		onUser(P + "login/appLoginAct.do", "staffDisplayItem", OA, (r, u) -> Req.ok(u.has("rights") ? u.get("rights") : data.get("rights")));
	}
}
