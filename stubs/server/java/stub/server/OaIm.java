/*
 * Stand-in for the OA server's IM directory (app/im/UserDetailsAct.do on PETFINET_TYPE and oa.example):
 * user detail, many users, fuzzy search, colleagues, manager and subordinates, organisation, mail and
 * org groups, notices, send permission, agent rights, isLimit; and the weekly reports and share records.
 * An IM user is "oa:" + the OA login id; the login id, the user id or the e-mail name also name a user.
 */
package stub.server;

import static stub.server.OaServer.OA;
import static stub.server.OaServer.P;
import static stub.server.OaServer.PLAIN;
import static stub.server.OaServer.num;
import static stub.server.OaServer.now;
import static stub.server.OaServer.page;
import static stub.server.OaServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.server.StubServer.Req;

final class OaIm {
	private static final String IM = P + "im/UserDetailsAct.do", WEEK = P + "weekreport/WeekReportAppAct.do";
	private final OaServer o;

	private OaIm(OaServer o) {
		this.o = o;
	}

	static void register(OaServer o) {
		OaIm im = new OaIm(o);
		im.directory();
		im.groups();
		im.weekReports();
	}

	/** The user an IM name means ("oa:zhangsan", "zhangsan", "oazhangsan", a user id, an e-mail name). */
	JsonObject byIm(String name) {
		name = name.trim();
		if (name.isEmpty()) {
			return null;
		}
		String bare = name.contains(":") ? name.substring(name.lastIndexOf(':') + 1) : name;
		JsonObject u = o.find("users", "id", bare);
		if (u == null) {
			u = o.byLoginName(bare);
		}
		for (String prefix : new String[] { "oa_q", "oa" }) {
			if (u == null && bare.startsWith(prefix)) {
				u = o.byLoginName(bare.substring(prefix.length()));
			}
		}
		return u;
	}

	/** The signed-in user: by token, else by the IM name in resourceId. */
	private JsonObject me(Req r) {
		JsonObject u = o.user(r);
		return u != null ? u : byIm(r.get("resourceId"));
	}

	private String orgName(JsonObject u) {
		return str(u, "subCompanyName") + "-" + str(u, "departmentName");
	}

	/** ChatUser: the directory card of a user as seen by another. */
	private JsonObject card(JsonObject u, JsonObject viewer) {
		JsonObject c = new JsonObject();
		c.addProperty("SolvivoId", str(u, "loginId"));
		c.addProperty("SolvivoName", str(u, "loginId"));
		c.addProperty("TrueName", str(u, "name"));
		c.addProperty("LogoUrl", str(u, "imgUrl"));
		c.addProperty("CityName", str(u, "city"));
		c.addProperty("OrgName", orgName(u));
		c.addProperty("Phone", str(u, "mobile"));
		c.addProperty("Officeemail", str(u, "email"));
		c.addProperty("officephone", str(u, "officephone"));
		c.addProperty("Introduction", str(u, "information"));
		c.addProperty("fangid", str(u, "id"));
		c.addProperty("isSubordinates", String.valueOf(viewer != null && str(u, "managerId").equals(str(viewer, "id"))));
		c.addProperty("IsWorkmate", String.valueOf(viewer != null && str(u, "departmentId").equals(str(viewer, "departmentId"))));
		return c;
	}

	/** TongshiBean */
	private static JsonObject mate(JsonObject u) {
		JsonObject t = new JsonObject();
		t.addProperty("id", str(u, "loginId"));
		t.addProperty("name", str(u, "name"));
		t.addProperty("imgUrl", str(u, "imgUrl"));
		t.addProperty("OrgName", str(u, "departmentName"));
		return t;
	}

	/** The IM beans read "Data" (as ChatResult has it); "data" too for readers of the OA convention. */
	private static void data(JsonObject out, JsonElement data) {
		out.add("Data", data);
		out.add("data", data);
	}

	private static JsonObject result(String code, String message, JsonElement data) {
		JsonObject out = Req.code(code, message);
		out.add("data", data);
		return out;
	}

	private void directory() {
		// 员工详情: IsSuccess "1", or "5" for one who has left
		o.on(IM, "getUserDetail", OA, (r, x) -> {
			JsonObject u = byIm(r.get("SolvivoName")), viewer = o.find("users", "id", r.get("CurId"));
			JsonObject out = new JsonObject();
			out.addProperty("IsSuccess", u == null ? "0" : "5".equals(str(u, "status")) ? "5" : "1");
			out.addProperty("ErrMsg", u == null ? "用户不存在" : "5".equals(str(u, "status")) ? "该员工已离职" : "");
			if (u != null) {
				data(out, card(u, viewer != null ? viewer : me(r)));
			}
			return out;
		});
		// 批量员工详情: SolvivoNames, comma-separated
		o.on(IM, "getLotUserDetail", OA, (r, x) -> {
			JsonArray data = new JsonArray();
			JsonObject viewer = me(r);
			for (String name : r.get("SolvivoNames").split(",")) {
				JsonObject u = byIm(name);
				if (u != null) {
					data.add(card(u, viewer));
				}
			}
			JsonObject out = new JsonObject();
			out.addProperty("IsSuccess", "1");
			out.addProperty("ErrMsg", "");
			data(out, data);
			return out;
		});
		// 模糊查询: by name, login id or e-mail; start and limit
		for (String method : new String[] { "fuzzyQuery", "franchisefuzzyQuery" }) {
			o.on(IM, method, OA, (r, x) -> {
				String key = r.get("name").trim();
				JsonArray all = new JsonArray();
				for (JsonElement e : o.list("users")) {
					JsonObject u = e.getAsJsonObject();
					if (!key.isEmpty() && !"5".equals(str(u, "status"))
							&& (str(u, "name").contains(key) || str(u, "loginId").contains(key) || str(u, "email").contains(key))) {
						JsonObject h = new JsonObject();
						h.addProperty("imusername", "oa:" + str(u, "loginId"));
						h.addProperty("username", str(u, "loginId"));
						h.addProperty("nickname", str(u, "name"));
						h.addProperty("realname", str(u, "name"));
						h.addProperty("usertype", "oa");
						h.addProperty("logourl", str(u, "imgUrl"));
						h.addProperty("sname", "oa");
						all.add(h);
					}
				}
				int start = Math.max(0, num(r.get("start"), 0)), limit = Math.max(1, num(r.get("limit"), 20));
				JsonArray hits = new JsonArray();
				for (int i = start; i < all.size() && hits.size() < limit; i++) {
					hits.add(all.get(i));
				}
				JsonObject info = new JsonObject();
				info.addProperty("query", key);
				info.addProperty("sort", "");
				info.addProperty("filter", "");
				info.addProperty("count", all.size());
				info.addProperty("timeUsed", 1);
				JsonObject out = new JsonObject();
				out.add("searchinfo", info);
				out.add("hits", hits);
				return out;
			});
		}
		// 部门同事 (mySubordinate) and 上下级 (myManagerAndSubordinate)
		o.on(IM, "mySubordinate", OA, (r, x) -> {
			JsonObject me = me(r);
			if (me == null) {
				return Req.code("-50", "登录已失效");
			}
			JsonArray data = new JsonArray();
			for (JsonElement e : o.list("users")) {
				JsonObject u = e.getAsJsonObject();
				if (u != me && str(u, "departmentId").equals(str(me, "departmentId")) && !"5".equals(str(u, "status"))) {
					data.add(mate(u));
				}
			}
			return result("1", data.size() == 0 ? "暂无同事" : "成功", data);
		});
		o.on(IM, "myManagerAndSubordinate", OA, (r, x) -> {
			JsonObject me = me(r);
			if (me == null) {
				return Req.code("-50", "登录已失效");
			}
			JsonArray data = new JsonArray();
			for (JsonElement e : o.list("users")) {
				JsonObject u = e.getAsJsonObject();
				if (u != me && !"5".equals(str(u, "status"))
						&& (str(u, "id").equals(str(me, "managerId")) || str(u, "managerId").equals(str(me, "id")))) {
					data.add(mate(u));
				}
			}
			return result("1", data.size() == 0 ? "暂无上下级" : "成功", data);
		});
		// 组织架构 (plain form): the units under OrgId, the top ones when it is empty
		o.on(IM, "getorganizationStructure", PLAIN, (r, x) -> {
			JsonArray data = new JsonArray();
			for (JsonElement e : o.list("departments")) {
				JsonObject d = e.getAsJsonObject();
				if (str(d, "parentId").equals(r.get("OrgId"))) {
					JsonObject item = new JsonObject();
					item.addProperty("OrgId", str(d, "id"));
					item.addProperty("OrgName", str(d, "name"));
					item.addProperty("HasSubOrgs", o.find("departments", "parentId", str(d, "id")) == null ? "0" : "1");
					data.add(item);
				}
			}
			JsonObject out = new JsonObject();
			out.addProperty("IsSuccess", "1");
			out.addProperty("ErrMsg", "");
			data(out, data);
			return out;
		});
	}

	private void groups() {
		// 邮件群组: 20 a page, by name
		o.on(IM, "getEmailGroup", OA, (r, x) -> {
			if (me(r) == null) {
				return Req.code("-50", "登录已失效");
			}
			JsonArray all = new JsonArray();
			for (JsonElement e : o.list("mailGroups")) {
				JsonObject g = e.getAsJsonObject();
				if (str(g, "GROUPNAME").contains(r.get("searchKey"))) {
					all.add(OaServer.pick(g, "ID", "GROUPNAME", "torder"));
				}
			}
			return result("1", "成功", page(all, num(r.get("page"), 1), 20));
		});
		// 组织部群组: the company ("sub"), its departments ("dep") and their people ("per")
		o.on(IM, "getOrgGroup", OA, (r, x) -> {
			if (me(r) == null) {
				return Req.code("-50", "登录已失效");
			}
			JsonArray data = new JsonArray();
			int order = 0;
			for (JsonElement e : o.list("departments")) {
				JsonObject d = e.getAsJsonObject(), n = new JsonObject();
				boolean top = str(d, "parentId").isEmpty();
				n.addProperty("id", str(d, "id"));
				n.addProperty("name", str(d, "name"));
				n.addProperty("type", top ? "sub" : "dep");
				n.addProperty("parentSubId", top ? "" : str(d, "parentId"));
				n.addProperty("parentDepId", "");
				n.addProperty("hasSubOrg", "1");
				n.addProperty("torder", String.format("O%04d", ++order));
				data.add(n);
			}
			for (JsonElement e : o.list("users")) {
				JsonObject u = e.getAsJsonObject(), n = new JsonObject();
				if ("5".equals(str(u, "status"))) {
					continue;
				}
				n.addProperty("id", str(u, "loginId"));
				n.addProperty("name", str(u, "name"));
				n.addProperty("type", "per");
				n.addProperty("parentDepId", str(u, "departmentId"));
				n.addProperty("parentSubId", "");
				n.addProperty("hasSubOrg", "0");
				n.addProperty("imgUrl", str(u, "imgUrl"));
				n.addProperty("torder", String.format("P%04d", ++order));
				data.add(n);
			}
			return result("1", "成功", data);
		});
		// 发送通知权限 (GET)
		o.onUser(IM, "getSendPermission", OA, (r, u) -> result("1", "成功", u.has("sendRights") ? u.get("sendRights") : o.list("sendRights")));
		o.onUser(IM, "getAgentDetail", OA, (r, u) -> result("1", "成功", o.list("agentRights")));
		// 必读通知已读: the must-read limit is lifted
		o.onUser(IM, "insertOrUpdateIsLimit", OA, (r, u) -> {
			u.addProperty("isLimitCode", "1");
			return Req.code("1", "成功");
		});
		// 群发通知 (sendNotice): recorded for the receivers
		o.on(IM, "sendNotice", OA, (r, x) -> {
			JsonObject me = me(r), out = new JsonObject();
			boolean ok = me != null && !r.get("noticeId").isEmpty() && !r.get("sendList").isEmpty();
			if (ok) {
				JsonObject n = new JsonObject();
				n.addProperty("noticeId", r.get("noticeId"));
				n.addProperty("senderId", str(me, "id"));
				n.addProperty("sendList", r.get("sendList"));
				n.addProperty("time", now());
				o.list("notices").add(n);
			}
			out.addProperty("IsSuccess", ok ? "1" : "0");
			out.addProperty("ErrMsg", ok ? "" : "通知发送失败");
			out.addProperty("Data", ok ? r.get("noticeId") : "");
			return out;
		});
		// 通知回复 (type reply) and its deletion (type delete); projinfo is the reply's id
		o.onUser(IM, "replyOrDeleteNotice", OA, (r, u) -> {
			boolean ok = !r.get("projinfo").isEmpty();
			if (ok && "delete".equals(r.get("type"))) {
				JsonObject rep = o.find("noticeReplies", "projinfo", r.get("projinfo"));
				ok = rep != null && str(rep, "userId").equals(str(u, "id"));
				if (ok) {
					o.list("noticeReplies").remove(rep);
				}
			} else if (ok) {
				JsonObject rep = new JsonObject();
				rep.addProperty("projinfo", r.get("projinfo"));
				rep.addProperty("userId", str(u, "id"));
				rep.addProperty("sendList", r.get("sendList"));
				rep.addProperty("time", now());
				o.list("noticeReplies").add(rep);
			}
			JsonObject out = new JsonObject();
			for (String k : new String[] { "isSuccess", "IsSuccess" }) {
				out.addProperty(k, ok ? "1" : "0");
			}
			for (String k : new String[] { "errMsg", "ErrMsg" }) {
				out.addProperty(k, ok ? "" : "操作失败");
			}
			return out;
		});
	}

	/** The weekly reports a user may read: their own and their subordinates'. */
	private boolean mayRead(JsonObject report, JsonObject u) {
		JsonObject author = o.find("users", "id", str(report, "userId"));
		return str(report, "userId").equals(str(u, "id")) || str(author, "managerId").equals(str(u, "id"));
	}

	private void weekReports() {
		// 周报入口 (a page; OAInterEncryptPara in the address) and a report's page with its replies
		o.s.on(WEEK, "getReportMessage", r -> {
			StringBuilder sb = new StringBuilder();
			synchronized (o.data) {
				JsonObject u = o.user(r);
				if (u == null) {
					return OaWork.html("周报", "<p>登录已失效，请重新登录</p>");
				}
				sb.append("<h4>周报</h4><ul>");
				for (JsonElement e : o.list("weekReports")) {
					JsonObject w = e.getAsJsonObject();
					if (mayRead(w, u)) {
						sb.append("<li><a href='https://oajk.3g.portal.example/platform/app/weekreport/WeekReportAppAct.do?method=toWeekReportDetail&token=")
								.append(str(u, "token")).append("&id=").append(str(w, "id")).append("'>")
								.append(str(o.find("users", "id", str(w, "userId")), "name")).append(' ').append(str(w, "week")).append("</a></li>");
					}
				}
			}
			return OaWork.html("周报", sb.append("</ul>").toString());
		});
		o.s.on(WEEK, "toWeekReportDetail", r -> {
			StringBuilder sb = new StringBuilder();
			synchronized (o.data) {
				JsonObject u = o.user(r), w = o.find("weekReports", "id", r.get("id"));
				if (u == null || w == null || !mayRead(w, u)) {
					return OaWork.html("周报", "<p>周报不存在</p>");
				}
				JsonObject author = o.find("users", "id", str(w, "userId"));
				sb.append("<h4>").append(str(author, "name")).append(' ').append(str(w, "week")).append("</h4><p>").append(str(w, "content"))
						.append("</p><h5>回复</h5><ul>");
				for (JsonElement e : w.getAsJsonArray("replies")) {
					JsonObject rep = e.getAsJsonObject();
					String who = str(o.find("users", "id", str(rep, "userId")), "name");
					sb.append("<li>").append(who).append("：").append(str(rep, "text")).append(" <a href='soufunoa://waptoapp/{\"replyid\":\"")
							.append(str(rep, "replyid")).append("\",\"replyto\":\"").append(OaPersonal.encode(who)).append("\"}'>回复</a></li>");
				}
			}
			return OaWork.html("周报", sb.append("</ul>").toString());
		});
		// 回复周报: pid is the reply answered ("0" for the report itself)
		o.onUser(WEEK, "replyWeekReport", OA, (r, u) -> {
			JsonObject w = o.find("weekReports", "id", r.get("weekreportId"));
			String text = OaPersonal.decode(r.get("replytext")).trim();
			if (w == null || !mayRead(w, u) || text.isEmpty()) {
				return Req.code("0", "回复失败");
			}
			JsonObject rep = new JsonObject();
			rep.addProperty("replyid", String.valueOf(w.getAsJsonArray("replies").size() + 1));
			rep.addProperty("pid", r.get("pid"));
			rep.addProperty("userId", str(u, "id"));
			rep.addProperty("text", text);
			rep.addProperty("time", now());
			w.getAsJsonArray("replies").add(rep);
			return Req.code("1", "回复成功");
		});
		// 分享记录 (plain)
		o.on(P + "share/appShareAct.do", "saveShareRecord", PLAIN, (r, u) -> {
			JsonObject rec = new JsonObject();
			for (String k : r.params.keySet()) {
				rec.addProperty(k, r.params.get(k));
			}
			rec.addProperty("time", now());
			o.list("shareRecords").add(rec);
			return Req.code("1", "成功");
		});
	}
}
