/*
 * Stand-in for the chat servers: the dispatch call (chat.example/HttpConnection, which hands out the WebSocket of
 * ChatSocket), the HTTP interfaces (chat.example/ClientInterface and OpenInterface, chat.server.example/ClientInterface
 * and MessageSetService) and the uploads (upload.example/http/ChatPhoto and ChatVideo, chat-upload.example), whose
 * files it keeps in memory and serves. State lives in data.json's "chat" section (per user id: buddies, group flags,
 * read times; groups; messages; notices with their replies and likes); users are the shared top-level "users".
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer.Req;

public final class ChatServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Charset GBK = Charset.forName("GBK");
	/** Port of the WebSocket on StubServer.ADDRESS (system property stub.ws). */
	public static final int PORT = Integer.getInteger("stub.ws", 9480);
	private static ChatSocket socket;
	/** Uploaded files by path, served by the stand-in. */
	private static final Map<String, byte[]> FILES = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	private ChatServer() {
	}

	/** The WebSocket address that the dispatch call hands out: a plain client logs in with the header "username: oa:<loginId>". */
	public static String wsUrl() {
		return "ws://chat.example:" + PORT + "/";
	}

	/** Pushes a frame as the server would (a JSON message, "break", "break^oaPwdChange") to a user's connections; JSON is kept until receipted. */
	public static void push(String imUsername, String frame) {
		if (socket != null) {
			socket.push(imUsername, frame);
		}
	}

	/** Sets a group's member limit, as the approved enlargement does, and tells the members (setgrouplimit_ret). */
	public static void setGroupLimit(String groupId, int limit) {
		if (socket != null) {
			socket.groups.setLimit(groupId, limit);
		}
	}

	static void register(StubServer s) throws Exception {
		synchronized (s.data) {
			chat(s);
		}
		FILES.clear();
		s.on("/HttpConnection", null, r -> dispatch(s, r));
		s.on("/ClientInterface", null, r -> clientInterface(s, r));
		s.on("/OpenInterface", null, r -> parserHtml(s, r));
		s.on("/MessageSetService", null, r -> messageSet(s, r));
		s.on("/http/ChatPhoto", null, r -> upload(s, r));
		s.on("/http/ChatVideo", null, r -> upload(s, r));
		socket = new ChatSocket(s, new InetSocketAddress(StubServer.ADDRESS, PORT));
		socket.begin();
	}

	static void stop(StubServer s) {
		if (socket != null && socket.s == s) {
			try {
				socket.stop(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	// ---- the dispatch call: plain JSON POST {username, password, ...} → wsurl, publickey, tls_sign (read as GBK)
	private static Object dispatch(StubServer s, Req r) throws Exception {
		JsonObject in;
		try {
			in = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			in = new JsonObject();
		}
		JsonObject out = new JsonObject();
		synchronized (s.data) {
			JsonObject u = user(s, str(in, "username"));
			if (u == null || "5".equals(str(u, "status"))) {
				s.log("chat dispatch refused " + str(in, "username"));
				out.addProperty("wsurl", "");
			} else {
				out.addProperty("wsurl", wsUrl());
				out.addProperty("publickey", publicKey(im(u)));
				out.addProperty("tls_sign", md5("tls_sign" + im(u) + System.currentTimeMillis()));
			}
		}
		return answer(r, out, GBK);
	}

	static String publicKey(String im) {
		return md5("publickey" + im);
	}

	// ---- chat.example/ClientInterface and chat.server.example/ClientInterface
	private static Object clientInterface(StubServer s, Req r) throws Exception {
		boolean post = "POST".equals(r.exchange.getRequestMethod());
		Map<String, String> p = post ? r.params : query(r);
		String cmd = p.getOrDefault("command", "");
		String me;
		synchronized (s.data) {
			me = imOf(s, p.getOrDefault("im_username", ""));
		}
		// doGet answers are read as GBK, doGetUTF8 (searches with a filter), doGet2UTF8 (updategroupcard) and the
		// chat.server.example calls as UTF-8, the multipart posts as GBK
		Charset cs = r.host.startsWith("chat.server") || p.containsKey("filter") || "updategroupcard".equals(cmd) && !post
				? StandardCharsets.UTF_8 : GBK;
		JsonObject out;
		synchronized (s.data) {
			switch (cmd) {
			case "getChatMsgHistory":
			case "getGroupChatMsgHistory":
				out = history(s, p, me, "getGroupChatMsgHistory".equals(cmd));
				break;
			case "updategroupcard":
				out = socket.groups.updateCard(p, me);
				break;
			case "sendNotification":
				out = socket.notices.send(p, me);
				break;
			case "sendReplyNotification":
				out = socket.notices.reply(p.get("noticeId"), me, p.get("message"), p.get("agentname"), p.get("pic"), p.get("comarea"), null);
				out.addProperty("command", cmd);
				break;
			case "deleteReplyNotification":
				out = socket.notices.deleteReply(p.get("replyId"), me);
				break;
			case "querynoticelike":
				out = socket.notices.likes(p.get("noticeId"), me, false);
				break;
			case "noticelike":
				out = socket.notices.likes(p.get("noticeId"), me, true);
				break;
			case "preJoinGroup":
				out = socket.groups.preJoin(p.get("groupid"), me);
				break;
			case "submitLog":
				out = submitLog(s, p.getOrDefault("url", ""), me);
				break;
			default:
				s.log("unknown method " + r.host + r.path + " " + cmd);
				out = Req.code("0", "unknown method");
			}
		}
		return answer(r, out, cs);
	}

	/** History of a 1:1 chat (from, sendto) or a group (groupid), 20 a page before (fn=p, newest first) or after (fn=n) messageid (none or 0: the newest), optionally filtered. */
	private static JsonObject history(StubServer s, Map<String, String> p, String me, boolean group) {
		JsonObject out = new JsonObject();
		out.addProperty("command", p.get("command"));
		String gid = p.getOrDefault("groupid", "");
		String a = imOf(s, p.getOrDefault("from", "")), b = imOf(s, p.getOrDefault("sendto", ""));
		if (group && !ChatGroups.isMember(ChatGroups.group(s, gid), me) || !group && !me.equals(a) && !me.equals(b)) {
			out.addProperty("ret_code", -1);
			out.addProperty("msg", group ? "你不在该群中" : "无权查看该聊天记录");
			return out;
		}
		String filter = p.getOrDefault("filter", "");
		String mid = p.getOrDefault("messageid", "");
		if ("0".equals(mid)) { // a search's first page: from the newest
			mid = "";
		}
		boolean next = "n".equals(p.get("fn")) && !mid.isEmpty();
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : chat(s).getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			String c = str(m, "command");
			boolean match = group ? c.startsWith("group_") && gid.equals(str(m, "houseid"))
					: !c.startsWith("group_") && (a.equals(str(m, "form")) && b.equals(str(m, "sendto")) || b.equals(str(m, "form")) && a.equals(str(m, "sendto")));
			if (match && !"1".equals(str(m, "recall")) && str(m, "message").contains(filter)
					&& (mid.isEmpty() || (next ? num(m) > Long.parseLong(mid) : num(m) < Long.parseLong(mid)))) {
				all.add(m);
			}
		}
		Collections.sort(all, (x, y) -> Long.compare(num(x), num(y)));
		List<JsonObject> page = next ? all.subList(0, Math.min(20, all.size())) : all.subList(Math.max(0, all.size() - 20), all.size());
		JsonArray list = new JsonArray();
		for (JsonObject m : page) {
			list.add(m);
		}
		if (!next) {
			JsonArray rev = new JsonArray();
			for (int i = list.size() - 1; i >= 0; i--) {
				rev.add(list.get(i));
			}
			list = rev;
		}
		out.addProperty("ret_code", 0);
		out.addProperty("msg", "");
		out.add("message", list);
		return out;
	}

	private static long num(JsonObject m) {
		try {
			return Long.parseLong(str(m, "messageid"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A diagnostic upload reported by the app: kept under chat.logs. */
	private static JsonObject submitLog(StubServer s, String url, String me) {
		JsonObject out = new JsonObject();
		out.addProperty("command", "submitLog");
		boolean known = url.matches("https?://[^/]+/upload/.*") && FILES.containsKey(url.replaceAll("https?://[^/]+", ""));
		if (known && user(s, me) != null) {
			JsonObject log = new JsonObject();
			log.addProperty("username", me);
			log.addProperty("url", url);
			log.addProperty("time", now());
			array(chat(s), "logs").add(log);
			out.addProperty("ret_code", 0);
		} else {
			out.addProperty("ret_code", -1);
			out.addProperty("msg", "文件不存在");
		}
		return out;
	}

	// ---- chat.example/OpenInterface?command=parserHtml&url=: title, picture and description of a page on this machine
	private static Object parserHtml(StubServer s, Req r) throws Exception {
		Map<String, String> p = query(r);
		if (!"parserHtml".equals(p.get("command"))) {
			s.log("unknown method " + r.host + r.path + " " + p.get("command"));
			return answer(r, Req.code("0", "unknown method"), GBK);
		}
		JsonObject out = new JsonObject();
		String title = "", pic = "", desc = "";
		try {
			URL url = new URL(p.getOrDefault("url", ""));
			InetAddress a = InetAddress.getByName(url.getHost());
			if (a.isLoopbackAddress() || a.getHostAddress().equals(StubServer.ADDRESS)) {
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setConnectTimeout(3000);
				c.setReadTimeout(3000);
				byte[] body;
				try (InputStream in = c.getInputStream()) {
					body = readAll(in);
				}
				String ct = String.valueOf(c.getContentType());
				String head = new String(body, StandardCharsets.ISO_8859_1);
				Matcher m = Pattern.compile("charset=[\"']?([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(ct.contains("charset") ? ct : head);
				String html = new String(body, m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8);
				title = find(html, "<title[^>]*>([^<]*)</title>");
				desc = find(html, "<meta[^>]+name=[\"']description[\"'][^>]+content=[\"']([^\"']*)");
				pic = find(html, "<img[^>]+src=[\"']([^\"']*)");
				if (!pic.isEmpty()) {
					pic = new URL(url, pic).toString();
				}
			}
		} catch (Exception e) {
			s.log("parserHtml " + p.get("url") + ": " + e);
		}
		out.addProperty("title", title);
		out.addProperty("pic", pic);
		out.addProperty("desc", desc);
		return answer(r, out, GBK);
	}

	private static String find(String html, String re) {
		Matcher m = Pattern.compile(re, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
		return m.find() ? m.group(1).trim() : "";
	}

	// ---- chat.server.example/MessageSetService: remind settings per user (?flag=get reads), answered as XML
	private static Object messageSet(StubServer s, Req r) {
		String name = r.params.getOrDefault("username", "");
		synchronized (s.data) {
			JsonObject u = user(s, name);
			if (u == null) {
				return "<result><code>0</code></result>";
			}
			JsonObject set = object(chatUser(s, im(u)), "remind");
			if (!"get".equals(r.params.get("flag"))) {
				for (String k : new String[] { "isopen", "dnd", "shaketips", "voicetips" }) {
					if (r.params.containsKey(k)) {
						set.addProperty(k, r.params.get(k));
					}
				}
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings><username>" + name + "</username>");
			for (String k : new String[] { "isopen", "dnd", "shaketips", "voicetips" }) {
				xml.append('<').append(k).append('>').append(set.has(k) ? str(set, k) : "1").append("</").append(k).append('>');
			}
			return xml.append("</settings>").toString();
		}
	}

	// ---- uploads: the file is kept in memory under /upload/<n>.<ext> and its URL answered as plain text
	private static Object upload(StubServer s, Req r) {
		byte[] data;
		String name;
		if (!r.files.isEmpty()) {
			String field = r.files.keySet().iterator().next();
			data = r.files.get(field);
			name = r.fileNames.get(field);
		} else {
			data = r.body;
			name = "";
		}
		if (data.length == 0) {
			s.log("upload without a file");
			return "";
		}
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".dat";
		String path;
		synchronized (s.data) {
			path = "/upload/" + seq(s, "file") + ext;
		}
		String type = ext.matches("\\.jpe?g") ? "image/jpeg" : ".png".equals(ext) ? "image/png" : ".amr".equals(ext) ? "audio/amr"
				: ".mp4".equals(ext) ? "video/mp4" : ".zip".equals(ext) ? "application/zip" : ext.matches("\\.html?") ? "text/html"
				: "application/octet-stream";
		FILES.put(path, data);
		s.on(path, null, q -> {
			q.contentType = type;
			return data;
		});
		return "http://" + r.host + path;
	}

	// ---- shared helpers (callers hold the lock on s.data)

	/** The chat section, with its parts and id counters made on first use. */
	static JsonObject chat(StubServer s) {
		JsonObject c = object(s.data, "chat");
		object(c, "users");
		for (String k : new String[] { "groups", "messages", "notices", "logs" }) {
			array(c, k);
		}
		if (!c.has("seq")) {
			JsonObject seq = new JsonObject();
			seq.addProperty("message", max(c.getAsJsonArray("messages"), "messageid", 1000));
			seq.addProperty("group", max(c.getAsJsonArray("groups"), "id", 30000));
			long n = max(c.getAsJsonArray("notices"), "id", 50000);
			for (JsonElement e : c.getAsJsonArray("notices")) {
				n = Math.max(n, max(array(e.getAsJsonObject(), "replies"), "id", n));
			}
			seq.addProperty("notice", n);
			seq.addProperty("file", 0);
			c.add("seq", seq);
		}
		return c;
	}

	private static long max(JsonArray a, String key, long floor) {
		long m = floor;
		for (JsonElement e : a) {
			try {
				m = Math.max(m, Long.parseLong(str(e.getAsJsonObject(), key)));
			} catch (NumberFormatException ignored) {
			}
		}
		return m;
	}

	/** The next id of a counter ("message", "group", "notice", "file"). */
	static String seq(StubServer s, String name) {
		JsonObject seq = chat(s).getAsJsonObject("seq");
		long n = seq.get(name).getAsLong() + 1;
		seq.addProperty(name, n);
		return String.valueOf(n);
	}

	/** A user of the shared "users" by IM name ("oa:zhangsan"), login id or user id; null if none. */
	static JsonObject user(StubServer s, String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		String login = name.contains(":") ? name.substring(name.indexOf(':') + 1) : name;
		for (JsonElement e : s.data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (login.equalsIgnoreCase(str(u, "loginId")) || login.equals(str(u, "id"))) {
				return u;
			}
		}
		return null;
	}

	/** The IM name of the user so named (IM name, login id or user id), or the name itself if no user has it. */
	static String imOf(StubServer s, String name) {
		JsonObject u = user(s, name);
		return u == null ? (name == null ? "" : name) : im(u);
	}

	/** The IM name of a user: "oa:" + loginId. */
	static String im(JsonObject u) {
		return "oa:" + str(u, "loginId");
	}

	static String nick(StubServer s, String im) {
		JsonObject u = user(s, im);
		return u == null ? im.replaceFirst("^[^:]*:", "") : str(u, "name");
	}

	static String icon(StubServer s, String im) {
		JsonObject u = user(s, im);
		return u == null ? "" : str(u, "imgUrl");
	}

	/** The chat-only record of a user (chat.users[user id]): buddies, groupFlags, reads, remind. */
	static JsonObject chatUser(StubServer s, String im) {
		JsonObject users = object(chat(s), "users");
		JsonObject u = user(s, im);
		JsonObject c = object(users, u == null ? im : str(u, "id"));
		array(c, "buddies");
		object(c, "groupFlags");
		object(c, "reads");
		return c;
	}

	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return f.format(new Date());
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static JsonObject object(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonObject()) {
			o.add(k, new JsonObject());
		}
		return o.getAsJsonObject(k);
	}

	static JsonArray array(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonArray()) {
			o.add(k, new JsonArray());
		}
		return o.getAsJsonArray(k);
	}

	static boolean contains(JsonArray a, String v) {
		for (JsonElement e : a) {
			if (e.isJsonPrimitive() && v.equals(e.getAsString())) {
				return true;
			}
		}
		return false;
	}

	static void remove(JsonArray a, String v) {
		for (int i = a.size() - 1; i >= 0; i--) {
			if (a.get(i).isJsonPrimitive() && v.equals(a.get(i).getAsString())) {
				a.remove(i);
			}
		}
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Query parameters, each decoded as UTF-8 where its bytes are UTF-8, else as GBK (the app's doGet encodes in GBK). */
	static Map<String, String> query(Req r) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String q = r.exchange.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				p.put(decode(i < 0 ? pair : pair.substring(0, i)), decode(i < 0 ? "" : pair.substring(i + 1)));
			}
		}
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			p.putIfAbsent(e.getKey(), e.getValue());
		}
		return p;
	}

	private static String decode(String v) throws Exception {
		byte[] raw = URLDecoder.decode(v, "ISO-8859-1").getBytes(StandardCharsets.ISO_8859_1);
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(raw)).toString();
		} catch (Exception e) {
			return new String(raw, GBK);
		}
	}

	private static byte[] answer(Req r, JsonElement out, Charset cs) {
		r.contentType = "text/html;charset=" + cs.name();
		return GSON.toJson(out).getBytes(cs);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
