/*
 * Stand-in for the chat servers' notices: sendNotification (HTTP) stores a notice under chat.notices and pushes a
 * "notice" frame to each receiver; read state (setNoticeRead, getNoticeRead, batchGetNoticeRead), replies (WS
 * replyNotice, HTTP sendReplyNotification / deleteReplyNotification pushing replyNotice / deleteReplyNotice) and
 * likes (querynoticelike, noticelike). A notice: {id, form, title, message, purpose, msgContent, forceread, receiver,
 * receivers, time, read, likes, replies}.
 */
package stub.server;

import static stub.server.ChatServer.array;
import static stub.server.ChatServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatNotices {
	private final ChatSocket ws;
	private final StubServer s;

	ChatNotices(ChatSocket ws) {
		this.ws = ws;
		this.s = ws.s;
	}

	JsonObject notice(String id) {
		for (JsonElement e : array(ChatServer.chat(s), "notices")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The sender and the receivers of a notice. */
	private Set<String> people(JsonObject n) {
		Set<String> p = new LinkedHashSet<String>();
		p.add(str(n, "form"));
		for (JsonElement e : array(n, "receivers")) {
			p.add(e.getAsString());
		}
		return p;
	}

	boolean handle(WebSocket conn, String me, String cmd, JsonObject in) {
		switch (cmd) {
		case "setNoticeRead": {
			JsonObject n = notice(str(in, "message"));
			if (n == null) {
				return false;
			}
			if (ChatServer.contains(array(n, "receivers"), me) && !ChatServer.contains(array(n, "read"), me)) {
				array(n, "read").add(me);
			}
			return true;
		}
		case "getNoticeRead":
		case "batchGetNoticeRead": {
			// msgContent "total,read" per notice; several are separated by tabs
			List<String> counts = new ArrayList<String>();
			for (String id : str(in, "message").split(",")) {
				JsonObject n = notice(id.trim());
				counts.add(n == null ? "0,0" : array(n, "receivers").size() + "," + array(n, "read").size());
			}
			JsonObject f = new JsonObject();
			f.addProperty("command", cmd + "_ret");
			f.addProperty("msgContent", String.join("\t", counts));
			JsonObject rest = ws.frame(cmd + "_ret", me, str(in, "messagekey"));
			for (Map.Entry<String, JsonElement> e : rest.entrySet()) {
				if (!f.has(e.getKey())) {
					f.add(e.getKey(), e.getValue());
				}
			}
			f.addProperty("sendto", me);
			f.addProperty("message", str(in, "message"));
			ws.reply(conn, f);
			return true;
		}
		case "replyNotice": {
			JsonObject out = reply(str(in, "projinfo"), me, str(in, "message"), str(in, "agentname"), str(in, "projname"), str(in, "comarea"),
					str(in, "messagekey"));
			return "0".equals(str(out, "ret_code"));
		}
		default:
			return false;
		}
	}

	/**
	 * sendNotification: receivers from the receiver JSON (resIds: login or user ids, depIds: departments, subIds: a
	 * company and its departments, emailIds: data.json's mailGroups), those who left (status 5) aside.
	 */
	JsonObject send(Map<String, String> p, String me) {
		JsonObject out = new JsonObject();
		out.addProperty("command", "sendNotification");
		Set<String> to = new LinkedHashSet<String>();
		JsonObject receiver;
		try {
			receiver = JsonParser.parseString(p.getOrDefault("receiver", "")).getAsJsonObject();
		} catch (Exception e) {
			receiver = new JsonObject();
		}
		for (String id : str(receiver, "resIds").split(",")) {
			JsonObject u = ChatServer.user(s, id.trim());
			if (u != null) {
				to.add(ChatServer.im(u));
			}
		}
		Set<String> deps = new LinkedHashSet<String>();
		for (String dep : str(receiver, "depIds").split(",")) {
			deps.add(dep.trim());
		}
		for (String sub : str(receiver, "subIds").split(",")) {
			deps.add(sub.trim());
			for (JsonElement e : ChatServer.array(s.data, "departments")) {
				if (!sub.trim().isEmpty() && sub.trim().equals(str(e.getAsJsonObject(), "parentId"))) {
					deps.add(str(e.getAsJsonObject(), "id"));
				}
			}
		}
		for (String mail : str(receiver, "emailIds").split(",")) {
			for (JsonElement e : ChatServer.array(s.data, "mailGroups")) {
				if (!mail.trim().isEmpty() && mail.trim().equals(str(e.getAsJsonObject(), "ID"))) {
					for (JsonElement id : array(e.getAsJsonObject(), "members")) {
						to.add(ChatServer.imOf(s, id.getAsString()));
					}
				}
			}
		}
		deps.remove("");
		for (JsonElement e : s.data.getAsJsonArray("users")) {
			if (deps.contains(str(e.getAsJsonObject(), "departmentId"))) {
				to.add(ChatServer.im(e.getAsJsonObject()));
			}
		}
		to.removeIf(im -> ChatServer.user(s, im) == null || "5".equals(str(ChatServer.user(s, im), "status")));
		if (ChatServer.user(s, me) == null || to.isEmpty()) {
			out.addProperty("ret_code", "-1");
			out.addProperty("msg", to.isEmpty() ? "没有有效的接收人" : "用户不存在");
			return out;
		}
		JsonObject n = new JsonObject();
		n.addProperty("id", ChatServer.seq(s, "notice"));
		n.addProperty("form", ChatServer.im(ChatServer.user(s, me)));
		for (String k : new String[] { "title", "message", "purpose", "msgContent", "forceread", "receiver", "sendto" }) {
			n.addProperty(k, p.getOrDefault(k, ""));
		}
		n.addProperty("time", ChatServer.now());
		JsonArray receivers = new JsonArray();
		for (String im : to) {
			receivers.add(im);
		}
		n.add("receivers", receivers);
		n.add("read", new JsonArray());
		n.add("likes", new JsonArray());
		n.add("replies", new JsonArray());
		array(ChatServer.chat(s), "notices").add(n);
		JsonObject f = ws.frame("notice", str(n, "form"), "");
		f.addProperty("projinfo", str(n, "id"));
		f.addProperty("message", str(n, "message"));
		f.addProperty("purpose", str(n, "purpose"));
		f.addProperty("msgContent", str(n, "msgContent"));
		f.addProperty("housetitle", str(n, "title"));
		f.addProperty("title", str(n, "title"));
		f.addProperty("forceread", str(n, "forceread"));
		f.addProperty("receiver", str(n, "receiver"));
		for (String im : to) {
			ws.deliver(im, f);
		}
		out.addProperty("ret_code", "0");
		out.addProperty("id", str(n, "id"));
		out.addProperty("msg", "发送成功");
		return out;
	}

	/** A reply to a notice by one of its people: replyNotice to the others, replyNotice_ret to the replier when asked over WS (key). */
	JsonObject reply(String noticeId, String me, String message, String agentname, String pic, String comarea, String key) {
		JsonObject out = new JsonObject();
		JsonObject n = notice(noticeId);
		if (n == null || !people(n).contains(me) || message == null || message.isEmpty()) {
			out.addProperty("ret_code", "-1");
			out.addProperty("msg", n == null ? "该通知不存在" : "回复失败");
			return out;
		}
		JsonObject r = new JsonObject();
		r.addProperty("id", ChatServer.seq(s, "notice"));
		r.addProperty("form", me);
		r.addProperty("message", message);
		r.addProperty("agentname", agentname == null || agentname.isEmpty() ? ChatServer.nick(s, me) : agentname);
		r.addProperty("pic", pic == null ? "" : pic);
		r.addProperty("comarea", comarea == null ? "" : comarea);
		r.addProperty("time", ChatServer.now());
		array(n, "replies").add(r);
		JsonObject f = ws.frame("replyNotice", me, key == null ? "" : key);
		f.addProperty("customerId", str(r, "id"));
		f.addProperty("projinfo", noticeId);
		f.addProperty("projname", str(r, "pic"));
		f.addProperty("agentname", str(r, "agentname"));
		f.addProperty("message", message);
		f.addProperty("comarea", str(r, "comarea"));
		f.addProperty("messagetime", str(r, "time"));
		for (String p : people(n)) {
			if (!p.equals(me)) {
				ws.deliver(p, f);
			}
		}
		if (key != null) {
			f.addProperty("command", "replyNotice_ret");
			ws.deliver(me, f);
		}
		out.addProperty("ret_code", "0");
		out.addProperty("id", str(r, "id"));
		out.addProperty("msg", "回复成功");
		return out;
	}

	/** deleteReplyNotification {replyId}: the replier's own reply only; deleteReplyNotice to the others. */
	JsonObject deleteReply(String replyId, String me) {
		JsonObject out = new JsonObject();
		out.addProperty("command", "deleteReplyNotification");
		for (JsonElement e : array(ChatServer.chat(s), "notices")) {
			JsonObject n = e.getAsJsonObject();
			for (JsonElement re : array(n, "replies")) {
				JsonObject r = re.getAsJsonObject();
				if (str(r, "id").equals(replyId) && str(r, "form").equals(me)) {
					array(n, "replies").remove(r);
					JsonObject f = ws.frame("deleteReplyNotice", me, "");
					f.addProperty("customerId", replyId);
					f.addProperty("projinfo", str(n, "id"));
					for (String p : people(n)) {
						if (!p.equals(me)) {
							ws.deliver(p, f);
						}
					}
					out.addProperty("ret_code", "0");
					out.addProperty("msg", "删除成功");
					return out;
				}
			}
		}
		out.addProperty("ret_code", "-1");
		out.addProperty("msg", "删除失败");
		return out;
	}

	/** querynoticelike (count, liked) or noticelike (one like per person). */
	JsonObject likes(String noticeId, String me, boolean like) {
		JsonObject out = new JsonObject();
		out.addProperty("command", like ? "noticelike" : "querynoticelike");
		JsonObject n = notice(noticeId);
		if (n == null || !people(n).contains(me)) {
			out.addProperty("ret_code", -1);
			out.addProperty("msg", "该通知不存在");
			out.addProperty("data", false);
			return out;
		}
		JsonArray likes = array(n, "likes");
		if (like) {
			boolean fresh = !ChatServer.contains(likes, me);
			if (fresh) {
				likes.add(me);
			}
			out.addProperty("ret_code", fresh ? 0 : -1);
			out.addProperty("data", fresh);
			out.addProperty("msg", fresh ? "点赞成功" : "您已经赞过了");
		} else {
			out.addProperty("ret_code", 0);
			out.addProperty("count", String.valueOf(likes.size()));
			out.addProperty("liked", String.valueOf(ChatServer.contains(likes, me)));
		}
		return out;
	}
}
