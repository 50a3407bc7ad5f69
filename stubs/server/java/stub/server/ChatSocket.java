/*
 * Stand-in for the chat WebSocket (the wsurl of the dispatch call). A client logs in with the header
 * "username: oa:<loginId>" (URL-encoded); it sends "t" heartbeats, "messageid=<id>" receipts and JSON commands whose
 * values are URL-encoded. Every JSON command with a messagekey is acknowledged with "messagekey=<key>" once accepted.
 * Messages and events go to the members' connections and are kept for a user until receipted (resent on login);
 * replies to requests carry the request's messagekey and a command of <command>_ret or <command>_error.
 * This file routes the chat messages (chat, img, voice, video, file, location, card ... and their group_ twins,
 * livechat), read receipts, recall and the buddy list; ChatGroups the group commands, ChatNotices the notices.
 */
package stub.server;

import static stub.server.ChatServer.array;
import static stub.server.ChatServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class ChatSocket extends WebSocketServer {
	/** The message commands (each also with a group_ prefix). */
	static final List<String> MESSAGES = Arrays.asList("chat", "img", "voice", "video", "file", "location", "card", "house",
			"batchchat", "red_packets_cash", "livechat");

	final StubServer s;
	final ChatGroups groups;
	final ChatNotices notices;
	private final Map<WebSocket, String> users = new ConcurrentHashMap<WebSocket, String>();
	private final Map<WebSocket, String> imeis = new ConcurrentHashMap<WebSocket, String>();
	/** Frames not yet receipted, per user, by messageid. */
	private final Map<String, Map<String, String>> pending = new HashMap<String, Map<String, String>>();
	private final CountDownLatch started = new CountDownLatch(1);

	ChatSocket(StubServer s, InetSocketAddress address) {
		super(address);
		this.s = s;
		groups = new ChatGroups(this);
		notices = new ChatNotices(this);
		setReuseAddr(true);
	}

	void begin() throws Exception {
		start();
		started.await(5, TimeUnit.SECONDS);
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		s.log("ws error " + (conn == null ? "" : users.get(conn)) + " " + e);
		if (conn == null) {
			started.countDown();
		}
	}

	/** The user of a handshake: a known, serving user, with the public key of the dispatch call if the client names one. */
	private String login(ClientHandshake hs) {
		synchronized (s.data) {
			JsonObject u = ChatServer.user(s, urlDecode(hs.getFieldValue("username")));
			String key = hs.getFieldValue("Sec-WebSocket-Protocol");
			return u == null || "5".equals(str(u, "status")) || !key.isEmpty() && !key.equals(ChatServer.publicKey(ChatServer.im(u))) ? null
					: ChatServer.im(u);
		}
	}

	@Override
	public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake hs)
			throws InvalidDataException {
		ServerHandshakeBuilder b = super.onWebsocketHandshakeReceivedAsServer(conn, draft, hs);
		if (login(hs) == null) {
			s.log("ws refused " + urlDecode(hs.getFieldValue("username")));
			throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unknown user");
		}
		return b;
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake hs) {
		String im = login(hs);
		if (im == null) {
			conn.close(CloseFrame.POLICY_VALIDATION, "unknown user");
			return;
		}
		String imei = hs.getFieldValue("imeinew");
		for (Map.Entry<WebSocket, String> e : users.entrySet()) {
			// the same user logging in on another device puts the earlier one offline
			if (im.equals(e.getValue()) && !imei.equals(imeis.get(e.getKey()))) {
				send(e.getKey(), im, "break");
				e.getKey().close();
			}
		}
		users.put(conn, im);
		imeis.put(conn, imei);
		s.log("ws open " + im);
		List<String> frames;
		synchronized (pending) {
			frames = new ArrayList<String>(box(im).values());
		}
		synchronized (s.data) {
			JsonObject reads = ChatServer.chatUser(s, im).getAsJsonObject("reads");
			if (reads.size() > 0) {
				JsonArray single = new JsonArray(), group = new JsonArray();
				for (Map.Entry<String, JsonElement> e : reads.entrySet()) {
					JsonObject r = new JsonObject();
					r.addProperty("id", e.getKey());
					r.addProperty("readtimestamp", e.getValue().getAsString());
					r.addProperty("type", e.getKey().contains(":") ? "chat" : "group_chat");
					(e.getKey().contains(":") ? single : group).add(r);
				}
				JsonObject f = frame("syncreadingstate_ret", im, "");
				f.addProperty("sendto", im);
				f.addProperty("msgread", single.toString());
				f.addProperty("groupmsgread", group.toString());
				frames.add(ChatServer.GSON.toJson(f));
			}
		}
		for (String f : frames) {
			send(conn, im, f);
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		String im = users.remove(conn);
		imeis.remove(conn);
		if (im != null) {
			s.log("ws close " + im);
		}
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		String me = users.get(conn);
		if (me == null || "t".equals(text)) {
			return;
		}
		if (text.startsWith("messageid=")) {
			synchronized (pending) {
				box(me).remove(text.substring("messageid=".length()));
			}
			return;
		}
		s.log("ws " + me + " > " + text);
		JsonObject in;
		try {
			in = JsonParser.parseString(text).getAsJsonObject();
		} catch (Exception e) {
			s.log("ws bad frame from " + me);
			return;
		}
		for (Map.Entry<String, JsonElement> e : in.entrySet()) {
			if (e.getValue().isJsonPrimitive()) {
				e.setValue(new com.google.gson.JsonPrimitive(urlDecode(e.getValue().getAsString())));
			}
		}
		String cmd = str(in, "command"), key = str(in, "messagekey");
		in.addProperty("form", me);
		boolean accepted;
		synchronized (s.data) {
			accepted = handle(conn, me, cmd, in);
		}
		if (accepted && !key.isEmpty()) {
			send(conn, me, "messagekey=" + key);
		}
	}

	/** Runs one command; false when it was refused (then no messagekey acknowledgement). */
	private boolean handle(WebSocket conn, String me, String cmd, JsonObject in) {
		if (MESSAGES.contains(cmd.replaceFirst("^group_", ""))) {
			return message(conn, me, cmd, in);
		}
		switch (cmd) {
		case "read":
			return read(me, in);
		case "chat_recall":
		case "group_recall":
			return recall(me, cmd, in);
		case "getbuddyV3":
			return buddies(conn, me, in);
		case "addbuddy":
			return addBuddy(me, in);
		case "deletebuddy":
			return deleteBuddy(me, in);
		case "dotagbuddy":
		case "deltagbuddy":
			return tag(me, cmd, in);
		case "setNoticeRead":
		case "getNoticeRead":
		case "batchGetNoticeRead":
		case "replyNotice":
			return notices.handle(conn, me, cmd, in);
		default:
			if (groups.handle(conn, me, cmd, in)) {
				return true;
			}
			s.log("unknown command " + cmd + " from " + me);
			return false;
		}
	}

	// ---- messages

	private boolean message(WebSocket conn, String me, String cmd, JsonObject in) {
		JsonObject m = in.deepCopy();
		m.addProperty("messageid", ChatServer.seq(s, "message"));
		m.addProperty("messagetime", ChatServer.now());
		m.addProperty("sendtime", str(m, "messagetime"));
		if (str(m, "agentname").isEmpty()) {
			m.addProperty("agentname", ChatServer.nick(s, me));
		}
		if (str(m, "nickname").isEmpty()) {
			m.addProperty("nickname", ChatServer.nick(s, me));
		}
		if (str(m, "icon").isEmpty()) {
			m.addProperty("icon", ChatServer.icon(s, me));
		}
		if (cmd.startsWith("group_")) {
			JsonObject g = ChatGroups.group(s, str(in, "houseid"));
			if (!ChatGroups.isMember(g, me)) {
				JsonObject err = frame("group_err", me, str(in, "messagekey"));
				err.addProperty("sendto", me);
				err.addProperty("houseid", str(in, "houseid"));
				err.addProperty("message", g == null ? "该群已解散" : "你已不在该群中");
				reply(conn, err);
				return false;
			}
			m.addProperty("sendto", "");
			m.addProperty("housetitle", str(g, "name"));
			m.addProperty("groupnickname", ChatGroups.card(g, me));
			array(ChatServer.chat(s), "messages").add(m.deepCopy());
			for (String member : ChatGroups.members(g)) {
				if (!member.equals(me)) {
					deliver(member, m);
				}
			}
			return true;
		}
		JsonObject to = ChatServer.user(s, str(in, "sendto"));
		if (to == null || ChatServer.im(to).equals(me)) {
			s.log("message to unknown user " + str(in, "sendto"));
			return false;
		}
		m.addProperty("sendto", ChatServer.im(to));
		array(ChatServer.chat(s), "messages").add(m.deepCopy());
		deliver(ChatServer.im(to), m);
		return true;
	}

	/** read {sendto or houseid, message: time in ms}: kept, and read_ret to the reader and (1:1) the other side. */
	private boolean read(String me, JsonObject in) {
		String time = str(in, "message");
		if (!time.matches("\\d+")) {
			time = String.valueOf(System.currentTimeMillis());
		}
		String gid = str(in, "houseid");
		JsonObject peer = gid.isEmpty() ? ChatServer.user(s, str(in, "sendto")) : null;
		if (gid.isEmpty() && peer == null || !gid.isEmpty() && !ChatGroups.isMember(ChatGroups.group(s, gid), me)) {
			return false;
		}
		String with = gid.isEmpty() ? ChatServer.im(peer) : gid;
		ChatServer.chatUser(s, me).getAsJsonObject("reads").addProperty(with, time);
		JsonObject f = frame("read_ret", me, str(in, "messagekey"));
		f.addProperty("message", time);
		f.addProperty("houseid", gid);
		f.addProperty("sendto", gid.isEmpty() ? with : me);
		deliver(me, f);
		if (peer != null) {
			// to the writer: rows that the writer sent (form = writer) up to that time are read
			deliver(with, f);
		}
		return true;
	}

	/** chat_recall / group_recall {message: messagekey of the sender's message}: "1,<key>" to both sides, else "0". */
	private boolean recall(String me, String cmd, JsonObject in) {
		String key = str(in, "message").isEmpty() ? str(in, "msgContent") : str(in, "message");
		JsonObject orig = null;
		for (JsonElement e : array(ChatServer.chat(s), "messages")) {
			JsonObject m = e.getAsJsonObject();
			if (key.equals(str(m, "messagekey")) && me.equals(str(m, "form")) && !"1".equals(str(m, "recall"))) {
				orig = m;
			}
		}
		JsonObject f = frame(cmd + "_ret", me, str(in, "messagekey"));
		if (orig == null || cmd.startsWith("group_") != str(orig, "command").startsWith("group_")) {
			f.addProperty("message", "0");
			f.addProperty("sendto", me);
			deliver(me, f);
			return true;
		}
		orig.addProperty("recall", "1");
		f.addProperty("message", "1," + key);
		if (cmd.startsWith("group_")) {
			JsonObject g = ChatGroups.group(s, str(orig, "houseid"));
			f.addProperty("houseid", str(orig, "houseid"));
			f.addProperty("housetitle", str(g, "name"));
			for (String member : g == null ? Arrays.asList(me) : ChatGroups.members(g)) {
				deliver(member, f);
			}
		} else {
			deliver(me, f);
			deliver(str(orig, "sendto"), f);
		}
		return true;
	}

	// ---- buddies: chat.users[id].buddies = [{username, group, tags}]

	/** getbuddyV3: "username,group,online,attention" rows separated by tabs. */
	private boolean buddies(WebSocket conn, String me, JsonObject in) {
		List<String> rows = new ArrayList<String>();
		for (JsonElement e : ChatServer.chatUser(s, me).getAsJsonArray("buddies")) {
			JsonObject b = e.getAsJsonObject();
			rows.add(str(b, "username") + "," + str(b, "group") + "," + (online(str(b, "username")) ? "1" : "0") + ","
					+ (ChatServer.contains(array(b, "tags"), "star") ? "1" : "0"));
		}
		JsonObject f = frame("getbuddyV3_ret", me, str(in, "messagekey"));
		f.addProperty("sendto", me);
		f.addProperty("message", String.join("\t", rows));
		reply(conn, f);
		return true;
	}

	private JsonObject buddy(String me, String other) {
		for (JsonElement e : ChatServer.chatUser(s, me).getAsJsonArray("buddies")) {
			if (other.equals(str(e.getAsJsonObject(), "username"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** addbuddy {sendto/msgContent: user, message: group}: "group,1" added, 4 already, 2 at the 300 limit, 0 refused. */
	private boolean addBuddy(String me, JsonObject in) {
		JsonObject u = ChatServer.user(s, str(in, "sendto").isEmpty() ? str(in, "msgContent") : str(in, "sendto"));
		String group = str(in, "message").isEmpty() ? "我的好友" : str(in, "message");
		JsonArray list = ChatServer.chatUser(s, me).getAsJsonArray("buddies");
		String code;
		if (u == null || ChatServer.im(u).equals(me)) {
			code = "0";
		} else if (buddy(me, ChatServer.im(u)) != null) {
			code = "4";
		} else if (list.size() >= 300) {
			code = "2";
		} else {
			JsonObject b = new JsonObject();
			b.addProperty("username", ChatServer.im(u));
			b.addProperty("group", group);
			b.add("tags", new JsonArray());
			list.add(b);
			code = "1";
		}
		JsonObject f = frame("addbuddy_ret", me, str(in, "messagekey"));
		f.addProperty("sendto", me);
		f.addProperty("message", group + "," + code);
		f.addProperty("msgContent", u == null ? str(in, "msgContent") : ChatServer.im(u));
		deliver(me, f);
		return true;
	}

	/** deletebuddy {sendto}: answered by the acknowledgement alone (the app waits for "messagekey=<key>"). */
	private boolean deleteBuddy(String me, JsonObject in) {
		JsonObject b = buddy(me, str(in, "sendto"));
		if (b == null) {
			return false;
		}
		ChatServer.chatUser(s, me).getAsJsonArray("buddies").remove(b);
		return true;
	}

	/** dotagbuddy / deltagbuddy {message: "\ttag", msgContent: names}: msgContent of the reply names the buddies changed. */
	private boolean tag(String me, String cmd, JsonObject in) {
		String tag = str(in, "message").trim().isEmpty() ? "star" : str(in, "message").trim();
		List<String> done = new ArrayList<String>();
		for (String name : str(in, "msgContent").split(",")) {
			JsonObject b = buddy(me, name.trim());
			if (b != null) {
				JsonArray tags = array(b, "tags");
				ChatServer.remove(tags, tag);
				if ("dotagbuddy".equals(cmd)) {
					tags.add(tag);
				}
				done.add(name.trim());
			}
		}
		JsonObject f = frame(cmd + "_ret", me, str(in, "messagekey"));
		f.addProperty("sendto", me);
		f.addProperty("message", str(in, "message"));
		f.addProperty("msgContent", String.join(",", done));
		deliver(me, f);
		return true;
	}

	// ---- sending

	/** A new server frame: command, form (the actor), nicknames, messagekey, a fresh messageid and the time. */
	JsonObject frame(String cmd, String actor, String key) {
		JsonObject f = new JsonObject();
		f.addProperty("command", cmd);
		f.addProperty("messagekey", key.isEmpty() ? UUID.randomUUID().toString() : key);
		f.addProperty("messageid", ChatServer.seq(s, "message"));
		f.addProperty("form", actor);
		f.addProperty("agentname", ChatServer.nick(s, actor));
		f.addProperty("nickname", ChatServer.nick(s, actor));
		f.addProperty("clienttype", "phone");
		f.addProperty("type", "oa");
		f.addProperty("messagetime", ChatServer.now());
		f.addProperty("sendtime", str(f, "messagetime"));
		return f;
	}

	/** Sends a copy (addressed to the user, unless it names a sendto) to all the user's connections and keeps it until receipted. */
	void deliver(String to, JsonObject msg) {
		JsonObject m = msg.deepCopy();
		if (str(m, "sendto").isEmpty()) {
			m.addProperty("sendto", to);
		}
		String frame = ChatServer.GSON.toJson(m);
		synchronized (pending) {
			box(to).put(str(m, "messageid"), frame);
		}
		for (Map.Entry<WebSocket, String> e : users.entrySet()) {
			if (to.equals(e.getValue())) {
				send(e.getKey(), to, frame);
			}
		}
	}

	/** Answers a query on the asking connection only. */
	void reply(WebSocket conn, JsonObject msg) {
		send(conn, users.get(conn), ChatServer.GSON.toJson(msg));
	}

	void push(String im, String frame) {
		String to;
		synchronized (s.data) {
			JsonObject u = ChatServer.user(s, im);
			to = u == null ? im : ChatServer.im(u);
		}
		if (frame.startsWith("{")) {
			JsonObject m = JsonParser.parseString(frame).getAsJsonObject();
			if (!m.has("messageid")) {
				synchronized (s.data) {
					m.addProperty("messageid", ChatServer.seq(s, "message"));
				}
			}
			deliver(to, m);
			return;
		}
		for (Map.Entry<WebSocket, String> e : users.entrySet()) {
			if (to.equals(e.getValue())) {
				send(e.getKey(), to, frame);
			}
		}
	}

	boolean online(String im) {
		return users.containsValue(im);
	}

	private void send(WebSocket conn, String im, String frame) {
		if (conn.isOpen()) {
			conn.send(frame);
			s.log("ws " + im + " < " + frame);
		}
	}

	private Map<String, String> box(String im) {
		Map<String, String> b = pending.get(im);
		if (b == null) {
			b = new LinkedHashMap<String, String>();
			pending.put(im, b);
		}
		return b;
	}

	private static String urlDecode(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}
}
