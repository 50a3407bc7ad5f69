/*
 * Stand-in for the chat servers' groups, over the chat WebSocket: create (batchInviteCreate), invite (batchInvite,
 * invitegroup by QR code), kick, batchkick, exit (the owner's exit dissolves), rename (modifygroup), avatar
 * (setgrouppic), notice, type, limit, transfer, managers, mute flag (setGroupFlag), and the lists (getgrouplist,
 * getgroupinfov3, getgroupuserlist, getgroupuserlistpagingv2 with filter); over HTTP the group card
 * (updategroupcard) and preJoinGroup. A group: {id, name, master, managers, members [{username, cardname, time}],
 * pic, notice, type (publicgroup / privategroup), limit}. Events go to every member with sendto set to that member.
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

final class ChatGroups {
	static final int DEFAULT_LIMIT = 50;
	private final ChatSocket ws;
	private final StubServer s;

	ChatGroups(ChatSocket ws) {
		this.ws = ws;
		this.s = ws.s;
	}

	static JsonObject group(StubServer s, String id) {
		for (JsonElement e : array(ChatServer.chat(s), "groups")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Members, the owner first, then the managers, then the others in the order they joined. */
	static List<String> members(JsonObject g) {
		Set<String> all = new LinkedHashSet<String>();
		List<String> joined = new ArrayList<String>();
		for (JsonElement e : array(g, "members")) {
			joined.add(str(e.getAsJsonObject(), "username"));
		}
		if (joined.contains(str(g, "master"))) {
			all.add(str(g, "master"));
		}
		for (JsonElement e : array(g, "managers")) {
			if (joined.contains(e.getAsString())) {
				all.add(e.getAsString());
			}
		}
		all.addAll(joined);
		return new ArrayList<String>(all);
	}

	static boolean isMember(JsonObject g, String im) {
		return g != null && member(g, im) != null;
	}

	private static JsonObject member(JsonObject g, String im) {
		for (JsonElement e : array(g, "members")) {
			if (str(e.getAsJsonObject(), "username").equals(im)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static String card(JsonObject g, String im) {
		return g == null ? "" : str(member(g, im), "cardname");
	}

	/** owner, manager or common. */
	static String role(JsonObject g, String im) {
		return str(g, "master").equals(im) ? "owner" : ChatServer.contains(array(g, "managers"), im) ? "manager" : "common";
	}

	private static int limit(JsonObject g) {
		try {
			return Integer.parseInt(str(g, "limit"));
		} catch (NumberFormatException e) {
			return DEFAULT_LIMIT;
		}
	}

	private void join(JsonObject g, String im) {
		JsonObject m = new JsonObject();
		m.addProperty("username", im);
		m.addProperty("cardname", "");
		m.addProperty("time", String.valueOf(System.currentTimeMillis()));
		array(g, "members").add(m);
	}

	private void leave(JsonObject g, String im) {
		array(g, "members").remove(member(g, im));
		ChatServer.remove(array(g, "managers"), im);
	}

	/** An event about a group, from the actor, with the request's key, its groupnickname and the group's title. */
	private JsonObject event(String cmd, JsonObject g, String actor, String key) {
		JsonObject f = ws.frame(cmd, actor, key);
		f.addProperty("houseid", str(g, "id"));
		f.addProperty("housetitle", str(g, "name"));
		f.addProperty("groupnickname", card(g, actor));
		return f;
	}

	private void toAll(JsonObject g, JsonObject f) {
		for (String m : members(g)) {
			ws.deliver(m, f);
		}
	}

	boolean handle(WebSocket conn, String me, String cmd, JsonObject in) {
		String key = str(in, "messagekey");
		String msg = str(in, "message"), content = str(in, "msgContent");
		if (cmd.matches("kick|invitegroup|transfergroup|addgroupmanager|deletegroupmanager")) {
			content = ChatServer.imOf(s, content);
		}
		switch (cmd) {
		case "batchInviteCreate":
			return create(me, key, msg, content, str(in, "data"));
		case "batchInvite":
			return invite(me, key, group(s, msg), content);
		case "invitegroup":
			return joinByCode(me, key, group(s, msg), content);
		case "kick":
		case "batchkick":
			return kick(me, cmd, key, group(s, msg), content);
		case "exitgroup":
		case "deletegroup":
			return exit(me, cmd, key, group(s, msg));
		case "modifygroup":
		case "setgrouppic": {
			// message "groupid,code": 1 done, 0 not allowed, 2 no such group
			JsonObject g = group(s, msg);
			boolean ok = isMember(g, me) && !"common".equals(role(g, me)) && !content.isEmpty()
					&& (!"modifygroup".equals(cmd) || !content.contains(",") && content.length() <= 30);
			if (ok) {
				g.addProperty("modifygroup".equals(cmd) ? "name" : "pic", content);
			}
			JsonObject f = g == null ? ws.frame(cmd + "_ret", me, key) : event(cmd + "_ret", g, me, key);
			f.addProperty("message", msg + "," + (g == null ? "2" : ok ? "1" : "0"));
			f.addProperty("msgContent", content);
			if (ok) {
				toAll(g, f);
			} else {
				ws.deliver(me, f);
			}
			return true;
		}
		case "setgroupnotice": {
			// msgContent "1" done, "0" not allowed; message is the notice
			JsonObject g = group(s, str(in, "houseid"));
			boolean ok = g != null && !"common".equals(role(g, me)) && isMember(g, me) && msg.length() <= 1000;
			if (ok) {
				g.addProperty("notice", msg);
			}
			JsonObject f = g == null ? ws.frame(cmd + "_ret", me, key) : event(cmd + "_ret", g, me, key);
			f.addProperty("message", msg);
			f.addProperty("msgContent", ok ? "1" : "0");
			if (ok) {
				toAll(g, f);
			} else {
				ws.deliver(me, f);
			}
			return true;
		}
		case "setgrouptype": {
			// message "groupid,name,type,master,count,limit,actor,code" (code 1 done)
			JsonObject g = group(s, str(in, "houseid"));
			boolean ok = g != null && isMember(g, me) && !"common".equals(role(g, me)) && msg.matches("publicgroup|privategroup");
			if (ok) {
				g.addProperty("type", msg);
			}
			JsonObject f = g == null ? ws.frame(cmd + "_ret", me, key) : event(cmd + "_ret", g, me, key);
			f.addProperty("message", g == null ? str(in, "houseid") + ",,,,,,," + me + ",0"
					: String.join(",", str(g, "id"), str(g, "name"), str(g, "type"), str(g, "master"), String.valueOf(members(g).size()),
							String.valueOf(limit(g)), me, ok ? "1" : "0"));
			if (ok) {
				toAll(g, f);
			} else {
				ws.deliver(me, f);
			}
			return true;
		}
		case "transfergroup": {
			// message "1" done, "0" refused; msgContent "newOwner,newOwnerNickname"
			JsonObject g = group(s, str(in, "houseid"));
			boolean ok = g != null && str(g, "master").equals(me) && isMember(g, content) && !content.equals(me);
			if (ok) {
				g.addProperty("master", content);
				ChatServer.remove(array(g, "managers"), content);
			}
			JsonObject f = g == null ? ws.frame(cmd + "_ret", me, key) : event(cmd + "_ret", g, me, key);
			f.addProperty("message", ok ? "1" : "0");
			f.addProperty("msgContent", content + "," + ChatServer.nick(s, content));
			if (ok) {
				toAll(g, f);
			} else {
				ws.deliver(me, f);
			}
			return true;
		}
		case "addgroupmanager":
		case "deletegroupmanager":
			return manager(me, cmd, key, group(s, msg), msg, content);
		case "setGroupFlag": {
			// message "0" mutes the group for the user, "1" (default) lets its messages notify
			JsonObject g = group(s, str(in, "houseid"));
			boolean ok = isMember(g, me) && msg.matches("[01]");
			if (ok) {
				ChatServer.chatUser(s, me).getAsJsonObject("groupFlags").addProperty(str(g, "id"), msg);
			}
			JsonObject f = ws.frame(cmd + "_ret", me, key);
			f.addProperty("houseid", str(in, "houseid"));
			f.addProperty("message", ok ? "1" : "0");
			ws.deliver(me, f);
			return true;
		}
		case "getgrouplist": {
			// message: the group ids, msgContent: the user's flag for each
			List<String> ids = new ArrayList<String>(), flags = new ArrayList<String>();
			JsonObject userFlags = ChatServer.chatUser(s, me).getAsJsonObject("groupFlags");
			for (JsonElement e : array(ChatServer.chat(s), "groups")) {
				String id = str(e.getAsJsonObject(), "id");
				if (isMember(e.getAsJsonObject(), me)) {
					ids.add(id);
					flags.add(userFlags.has(id) ? str(userFlags, id) : "1");
				}
			}
			JsonObject f = ws.frame(cmd + "_ret", me, key);
			f.addProperty("sendto", me);
			f.addProperty("message", String.join(",", ids));
			f.addProperty("msgContent", String.join(",", flags));
			ws.reply(conn, f);
			return true;
		}
		case "getgroupinfov3": {
			JsonObject g = group(s, msg);
			if (!isMember(g, me)) {
				JsonObject f = ws.frame(cmd + "_error", me, key);
				f.addProperty("sendto", me);
				f.addProperty("message", msg);
				ws.reply(conn, f);
				return true;
			}
			JsonObject d = new JsonObject();
			d.addProperty("groupid", str(g, "id"));
			d.addProperty("groupname", str(g, "name"));
			d.addProperty("master", str(g, "master"));
			d.addProperty("pic", str(g, "pic"));
			d.addProperty("count", members(g).size());
			d.addProperty("notice", str(g, "notice"));
			d.addProperty("type", str(g, "type"));
			d.addProperty("limit", limit(g));
			d.addProperty("cardname", card(g, me));
			d.add("managers", array(g, "managers").deepCopy());
			JsonObject f = ws.frame(cmd + "_ret", me, key);
			f.addProperty("sendto", me);
			f.addProperty("message", msg);
			f.add("data", d);
			ws.reply(conn, f);
			return true;
		}
		case "getgroupuserlist":
		case "getgroupuserlistpagingv2":
			return memberList(conn, me, cmd, key, group(s, content), content, msg, str(in, "filter"));
		default:
			return false;
		}
	}

	/** batchInviteCreate {message: name, msgContent: invitees, data: {groupType, avatar}}. */
	private boolean create(String me, String key, String name, String invitees, String data) {
		JsonObject extra;
		try {
			extra = JsonParser.parseString(data).getAsJsonObject();
		} catch (Exception e) {
			extra = new JsonObject();
		}
		Set<String> asked = new LinkedHashSet<String>();
		for (String n : invitees.split(",")) {
			if (!n.trim().isEmpty() && !n.trim().equals(me)) {
				asked.add(n.trim());
			}
		}
		if (asked.size() + 1 > DEFAULT_LIMIT) {
			JsonObject f = ws.frame("batchInviteCreate_error", me, key);
			f.addProperty("message", "3");
			ws.deliver(me, f);
			return true;
		}
		List<String> entries = new ArrayList<String>(), joined = new ArrayList<String>();
		for (String n : asked) {
			JsonObject u = ChatServer.user(s, n);
			boolean ok = u != null && !"5".equals(str(u, "status"));
			entries.add(n + "," + (u == null ? "" : str(u, "name")) + "," + (ok ? "1" : "-1"));
			if (ok) {
				joined.add(ChatServer.im(u));
			}
		}
		String title = name.isEmpty() ? ChatServer.nick(s, me) + "的群聊" : name;
		if (joined.isEmpty()) {
			JsonObject f = ws.frame("batchInviteCreate_ret", me, key);
			f.addProperty("message", title + ",0");
			f.addProperty("msgContent", String.join(";", entries));
			ws.deliver(me, f);
			return true;
		}
		JsonObject g = new JsonObject();
		g.addProperty("id", ChatServer.seq(s, "group"));
		g.addProperty("name", title);
		g.addProperty("master", me);
		g.add("managers", new JsonArray());
		g.add("members", new JsonArray());
		g.addProperty("pic", str(extra, "avatar"));
		g.addProperty("notice", "");
		g.addProperty("type", "publicgroup".equals(str(extra, "groupType")) ? "publicgroup" : "privategroup");
		g.addProperty("limit", String.valueOf(DEFAULT_LIMIT));
		join(g, me);
		for (String m : joined) {
			join(g, m);
		}
		array(ChatServer.chat(s), "groups").add(g);
		// message "name,1,groupid,type,pic"; msgContent "username,nickname,status" per invitee (1 joined, -1 unknown)
		JsonObject f = event("batchInviteCreate_ret", g, me, key);
		f.addProperty("message", String.join(",", title, "1", str(g, "id"), str(g, "type"), str(g, "pic")));
		f.addProperty("msgContent", String.join(";", entries));
		toAll(g, f);
		return true;
	}

	/** batchInvite {message: groupid, msgContent: names}: per name 1 joined, 5 already in, 2 group full, 4 no such group, -1 unknown. */
	private boolean invite(String me, String key, JsonObject g, String names) {
		if (g != null && isMember(g, me) && "privategroup".equals(str(g, "type")) && "common".equals(role(g, me))) {
			JsonObject f = ws.frame("batchInvite_error", me, key);
			f.addProperty("message", "0");
			ws.deliver(me, f);
			return true;
		}
		List<String> entries = new ArrayList<String>(), joinedEntries = new ArrayList<String>();
		for (String n : names.split(",")) {
			if (n.trim().isEmpty()) {
				continue;
			}
			JsonObject u = ChatServer.user(s, n.trim());
			String code = g == null ? "4" : !isMember(g, me) || u == null || "5".equals(str(u, "status")) ? "-1"
					: isMember(g, ChatServer.im(u)) ? "5" : members(g).size() >= limit(g) ? "2" : "1";
			String entry = n.trim() + "," + (u == null ? "" : str(u, "name")) + "," + code;
			entries.add(entry);
			if ("1".equals(code)) {
				join(g, ChatServer.im(u));
				joinedEntries.add(entry);
			}
		}
		JsonObject f = g == null ? ws.frame("batchInvite_ret", me, key) : event("batchInvite_ret", g, me, key);
		f.addProperty("message", g == null ? "" : str(g, "id"));
		f.addProperty("msgContent", String.join(";", entries));
		ws.deliver(me, f);
		if (!joinedEntries.isEmpty()) {
			f = event("batchInvite_ret", g, me, "");
			f.addProperty("message", str(g, "id"));
			f.addProperty("msgContent", String.join(";", joinedEntries));
			for (String m : members(g)) {
				if (!m.equals(me)) {
					ws.deliver(m, f);
				}
			}
		}
		return true;
	}

	/** invitegroup {message: groupid, msgContent: who shared the QR code}: "groupid,code" (1 joined, 5 already in, 2 full, 4 none, 0 refused). */
	private boolean joinByCode(String me, String key, JsonObject g, String sharer) {
		String code = g == null ? "4" : isMember(g, me) ? "5" : members(g).size() >= limit(g) ? "2"
				: !isMember(g, sharer) || "privategroup".equals(str(g, "type")) && "common".equals(role(g, sharer)) ? "0" : "1";
		if ("1".equals(code)) {
			join(g, me);
		}
		JsonObject f = g == null ? ws.frame("invitegroup_ret", me, key) : event("invitegroup_ret", g, me, key);
		f.addProperty("message", (g == null ? "" : str(g, "id")) + "," + code);
		f.addProperty("msgContent", sharer + "," + ChatServer.nick(s, sharer));
		if ("1".equals(code)) {
			toAll(g, f);
		} else {
			ws.deliver(me, f);
		}
		return true;
	}

	/** kick {message: groupid, msgContent: member} / batchkick {msgContent: members}: "groupid,1" or "groupid,0"; kick_ret to all per member. */
	private boolean kick(String me, String cmd, String key, JsonObject g, String names) {
		List<String> out = new ArrayList<String>();
		for (String n : names.split(",")) {
			String who = ChatServer.imOf(s, n.trim());
			if (isMember(g, who) && !who.equals(me)
					&& ("owner".equals(role(g, me)) || "manager".equals(role(g, me)) && "common".equals(role(g, who)))) {
				out.add(who);
			}
		}
		String gid = g == null ? "" : str(g, "id");
		if (out.isEmpty()) {
			JsonObject f = ws.frame(cmd + "_ret", me, key);
			f.addProperty("message", gid + ",0");
			f.addProperty("msgContent", names);
			ws.deliver(me, f);
			return true;
		}
		if ("batchkick".equals(cmd)) {
			JsonObject f = event(cmd + "_ret", g, me, key);
			f.addProperty("message", gid + ",1");
			f.addProperty("msgContent", String.join(",", out));
			ws.deliver(me, f);
			key = "";
		}
		for (String who : out) {
			// every member, the removed one included, hears of it
			JsonObject f = event("kick_ret", g, me, key);
			f.addProperty("message", gid + ",1");
			f.addProperty("msgContent", who + "," + ChatServer.nick(s, who));
			toAll(g, f);
			leave(g, who);
			key = "";
		}
		return true;
	}

	/** exitgroup {message: groupid}: "groupid,1" (2 when not a member); the owner's exit (or deletegroup) dissolves: deletegroup_ret to all. */
	private boolean exit(String me, String cmd, String key, JsonObject g) {
		if (!isMember(g, me) || "deletegroup".equals(cmd) && !"owner".equals(role(g, me))) {
			JsonObject f = ws.frame(cmd + "_ret", me, key);
			f.addProperty("message", (g == null ? "" : str(g, "id")) + "," + (isMember(g, me) ? "0" : "2"));
			ws.deliver(me, f);
			return true;
		}
		if ("owner".equals(role(g, me))) {
			JsonObject f = event("deletegroup_ret", g, me, key);
			f.addProperty("message", str(g, "id") + ",1");
			toAll(g, f);
			array(ChatServer.chat(s), "groups").remove(g);
			return true;
		}
		JsonObject f = event("exitgroup_ret", g, me, key);
		f.addProperty("message", str(g, "id") + ",1");
		toAll(g, f);
		leave(g, me);
		return true;
	}

	/** addgroupmanager: "groupid,code" 1 done, 2 five managers already, 3 no such group, 4 already one, 0 refused; deletegroupmanager: 1 done, 2 no such group, 0 refused. */
	private boolean manager(String me, String cmd, String key, JsonObject g, String gid, String who) {
		boolean add = "addgroupmanager".equals(cmd);
		String code;
		if (g == null) {
			code = add ? "3" : "2";
		} else if (!"owner".equals(role(g, me)) || !isMember(g, who) || who.equals(me)) {
			code = "0";
		} else if (add && "manager".equals(role(g, who))) {
			code = "4";
		} else if (add && array(g, "managers").size() >= 5) {
			code = "2";
		} else if (!add && !"manager".equals(role(g, who))) {
			code = "0";
		} else {
			if (add) {
				array(g, "managers").add(who);
			} else {
				ChatServer.remove(array(g, "managers"), who);
			}
			code = "1";
		}
		JsonObject f = g == null ? ws.frame(cmd + "_ret", me, key) : event(cmd + "_ret", g, me, key);
		f.addProperty("message", gid + "," + code);
		f.addProperty("msgContent", who + "," + ChatServer.nick(s, who));
		if ("1".equals(code)) {
			toAll(g, f);
		} else {
			ws.deliver(me, f);
		}
		return true;
	}

	/**
	 * getgroupuserlist: message "username,nickname,role" rows separated by tabs. getgroupuserlistpagingv2 {message:
	 * "size,index", filter}: total (members matching) and data [{username, nickname, icon, roleid, cardname, timestamp, userstat, spell}].
	 */
	private boolean memberList(WebSocket conn, String me, String cmd, String key, JsonObject g, String gid, String page, String filter) {
		if (!isMember(g, me)) {
			JsonObject f = ws.frame(cmd + "_error", me, key);
			f.addProperty("sendto", me);
			f.addProperty("msgContent", gid);
			ws.reply(conn, f);
			return true;
		}
		List<String> all = new ArrayList<String>();
		String lowerFilter = filter.toLowerCase();
		for (String m : members(g)) {
			String text = (m + "," + ChatServer.nick(s, m) + "," + card(g, m)).toLowerCase();
			if (lowerFilter.isEmpty() || text.replaceFirst("^[^:]*:", "").contains(lowerFilter)) {
				all.add(m);
			}
		}
		JsonObject f = ws.frame(cmd + "_ret", me, key);
		f.addProperty("sendto", me);
		f.addProperty("msgContent", gid);
		f.addProperty("filter", filter);
		if ("getgroupuserlist".equals(cmd)) {
			List<String> rows = new ArrayList<String>();
			for (String m : all) {
				rows.add(m + "," + ChatServer.nick(s, m) + "," + role(g, m));
			}
			f.addProperty("message", String.join("\t", rows));
			ws.reply(conn, f);
			return true;
		}
		int size = 20, index = 1;
		try {
			size = Integer.parseInt(page.split(",")[0].trim());
			index = Integer.parseInt(page.split(",")[1].trim());
		} catch (Exception ignored) {
		}
		JsonArray data = new JsonArray();
		for (int i = Math.max(0, (index - 1) * size); i < Math.min(all.size(), index * size); i++) {
			String m = all.get(i);
			JsonObject d = new JsonObject();
			d.addProperty("username", m);
			d.addProperty("nickname", ChatServer.nick(s, m));
			d.addProperty("icon", ChatServer.icon(s, m));
			d.addProperty("roleid", role(g, m));
			d.addProperty("cardname", card(g, m));
			d.addProperty("timestamp", str(member(g, m), "time"));
			d.addProperty("userstat", ws.online(m) ? "1" : "0");
			d.addProperty("spell", m.replaceFirst("^[^:]*:", ""));
			data.add(d);
		}
		f.addProperty("message", page);
		f.addProperty("total", String.valueOf(all.size()));
		f.add("data", data);
		ws.reply(conn, f);
		return true;
	}

	/** The limit after an approved enlargement: setgrouplimit_ret {message: limit, msgContent: groupid} to the members. */
	void setLimit(String gid, int limit) {
		synchronized (s.data) {
			JsonObject g = group(s, gid);
			if (g == null) {
				return;
			}
			g.addProperty("limit", String.valueOf(limit));
			JsonObject f = event("setgrouplimit_ret", g, str(g, "master"), "");
			f.addProperty("message", String.valueOf(limit));
			f.addProperty("msgContent", gid);
			toAll(g, f);
		}
	}

	/** updategroupcard {groupid, cardname, target (default: the caller)}: data true when set; another's card needs owner or manager. */
	JsonObject updateCard(Map<String, String> p, String me) {
		JsonObject out = new JsonObject();
		out.addProperty("command", "updategroupcard");
		JsonObject g = group(s, p.getOrDefault("groupid", ""));
		String target = p.getOrDefault("target", "").isEmpty() ? me : ChatServer.imOf(s, p.get("target"));
		String card = p.getOrDefault("cardname", "");
		String msg = !isMember(g, me) || !isMember(g, target) ? "你不在该群中"
				: !target.equals(me) && "common".equals(role(g, me)) ? "只有群主和管理员可以修改他人的群名片"
				: card.length() > 10 || card.contains(" ") ? "群名片不能超过10个字且不能有空格" : "";
		if (msg.isEmpty()) {
			member(g, target).addProperty("cardname", card);
		}
		out.addProperty("ret_code", msg.isEmpty() ? 0 : -1);
		out.addProperty("data", msg.isEmpty());
		out.addProperty("msg", msg.isEmpty() ? "修改成功" : msg);
		return out;
	}

	/** preJoinGroup {groupid}: rRet_code (also ret_code) 0 may join, 5 already in, 2 full, 4 none, 6 not public (invitegroup refuses a member's code; no sharer here); chatGroupData {groupname, pic, num}. */
	JsonObject preJoin(String gid, String me) {
		JsonObject g = group(s, gid);
		int code = g == null ? 4 : isMember(g, me) ? 5 : members(g).size() >= limit(g) ? 2 : "privategroup".equals(str(g, "type")) ? 6 : 0;
		JsonObject out = new JsonObject();
		out.addProperty("command", "preJoinGroup");
		out.addProperty("ret_code", code);
		out.addProperty("rRet_code", code);
		out.addProperty("message", code == 4 ? "此群不存在" : code == 5 ? "你已加入该群" : code == 2 ? "该群人数已满" : "");
		JsonObject d = new JsonObject();
		d.addProperty("groupname", g == null ? "" : str(g, "name"));
		d.addProperty("pic", g == null ? "" : str(g, "pic"));
		d.addProperty("num", g == null ? 0 : members(g).size());
		out.add("chatGroupData", d);
		return out;
	}
}
