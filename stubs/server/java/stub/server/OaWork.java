/*
 * Stand-in for the OA server's work-flow methods: matters (to-do, in progress, done) with their form
 * HTML, detail, approve, return, reminder, node detail, the leave form and its rules, the counts, the
 * leaders' zones and business menus, and the workbench.
 */
package stub.server;

import static stub.server.OaServer.OA;
import static stub.server.OaServer.P;
import static stub.server.OaServer.PLAIN;
import static stub.server.OaServer.num;
import static stub.server.OaServer.now;
import static stub.server.OaServer.page;
import static stub.server.OaServer.pages;
import static stub.server.OaServer.pick;
import static stub.server.OaServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.StubServer.Req;

/**
 * Keeps each work-flow matter as a JSON object in the server's "matters" list, with an approvers
 * array and a step index into it, and answers the list, count, detail, approve, remind,
 * node-detail, create and menu requests from that list once register has installed the handlers on
 * the given OaServer. createMatter queues a matter for the creator's manager (or the creator) and
 * logs its creation. approve moves step forward until it passes the last approver, then marks the
 * matter done and runs its effect, while a return (logtype "3") marks it returned so its creator
 * gets the filled-in new-request form and can resubmit it through createRequest, which resets
 * step, status and handledBy. The menu handlers count the same filtered matters per category and
 * workflow. The two workbench handlers return an HTML list of the "workbench" entries; the
 * encrypted one first decrypts its data and checks that the embedded time is within ten minutes.
 */
final class OaWork {
	private static final String DETAIL = P + "workflow/AppWfReqDetaillAct.do", EVENTS = P + "request/AppWfReqEventsAct.do",
			MENU = P + "login/appLoginAct.do", HOST = "https://oajk.3g.portal.example";
	/** Matter states: in progress, finished, returned. */
	private static final String DOING = "0", DONE = "1", RETURNED = "2";
	private final OaServer o;

	private OaWork(OaServer o) {
		this.o = o;
	}

	static void register(OaServer o) {
		OaWork w = new OaWork(o);
		w.lists();
		w.detail();
		w.menus();
	}

	/** Starts a matter: the creator's manager approves it (the creator when there is none); effect runs when it is approved. */
	static JsonObject createMatter(OaServer o, JsonObject creator, String workflowId, String name, JsonObject fields, JsonObject effect) {
		JsonObject m = new JsonObject();
		m.addProperty("requestId", o.nextId("matters", "requestId"));
		m.addProperty("workflowId", workflowId);
		m.addProperty("requestName", name);
		m.addProperty("creatorId", str(creator, "id"));
		m.addProperty("createTime", now());
		JsonArray approvers = new JsonArray();
		approvers.add(str(creator, "managerId").isEmpty() ? str(creator, "id") : str(creator, "managerId"));
		m.add("approvers", approvers);
		m.addProperty("step", 0);
		m.addProperty("status", DOING);
		m.add("fields", fields);
		m.addProperty("attachment", "");
		m.add("handledBy", new JsonArray());
		m.add("logs", new JsonArray());
		if (effect != null) {
			m.add("effect", effect);
		}
		log(o, m, creator, "C", "创建", "");
		o.list("matters").add(m);
		return m;
	}

	private static void log(OaServer o, JsonObject m, JsonObject who, String type, String typeName, String remark) {
		String time = now();
		JsonObject l = new JsonObject();
		l.addProperty("operatorId", str(who, "id"));
		l.addProperty("OPERATORNAME", str(who, "name"));
		l.addProperty("LOGTYPE", type);
		l.addProperty("TYPENAME", typeName);
		l.addProperty("NODENAME", "C".equals(type) ? "申请人" : nodeName(o, m));
		l.addProperty("OPERATEDATE", time.substring(0, 10));
		l.addProperty("OPERATETIME", time.substring(11));
		l.addProperty("REMARK", remark);
		l.addProperty("ISMOBILE", "1");
		l.addProperty("TIPINFO", "");
		m.getAsJsonArray("logs").add(l);
	}

	/** The node a matter waits at: the approver's title. */
	private static String nodeName(OaServer o, JsonObject m) {
		JsonObject who = o.find("users", "id", approver(m));
		return who == null ? "审批" : str(who, "job") + "审批";
	}

	private static String approver(JsonObject m) {
		JsonArray a = m.getAsJsonArray("approvers");
		int step = num(str(m, "step"), 0);
		return step < a.size() ? a.get(step).getAsString() : "";
	}

	private static boolean has(JsonArray a, String id) {
		return a != null && a.contains(new JsonPrimitive(id));
	}

	/** Waiting for this user. */
	private static boolean todo(JsonObject m, JsonObject u) {
		return DOING.equals(str(m, "status")) && approver(m).equals(str(u, "id"));
	}

	private static boolean involved(JsonObject m, JsonObject u) {
		String id = str(u, "id");
		return str(m, "creatorId").equals(id) || has(m.getAsJsonArray("approvers"), id) || has(m.getAsJsonArray("handledBy"), id);
	}

	/**
	 * Whether a matter belongs to a list: listRequest's type "0" to-do, "1" handled by me, "2" in progress,
	 * "3" finished (passed here as "4"); undoRequest's isStatus "12" to-do, "3" in progress, "4" finished.
	 */
	private static boolean inList(JsonObject m, JsonObject u, String type) {
		switch (type) {
		case "0":
		case "12":
			return todo(m, u);
		case "1":
			return has(m.getAsJsonArray("handledBy"), str(u, "id"));
		case "2":
		case "3":
			return DOING.equals(str(m, "status")) && involved(m, u) && !todo(m, u);
		default:
			return !DOING.equals(str(m, "status")) && involved(m, u);
		}
	}

	private JsonObject workflow(JsonObject m) {
		return o.find("workflows", "workflowId", str(m, "workflowId"));
	}

	private List<JsonObject> matters(JsonObject u, String type) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : o.list("matters")) {
			if (inList(e.getAsJsonObject(), u, type)) {
				out.add(e.getAsJsonObject());
			}
		}
		out.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
		return out;
	}

	/** One page of a list, as MattersUndoBean reads it. */
	private JsonObject listAnswer(Req r, List<JsonObject> found, String title) {
		String key = OaPersonal.decode(r.get("searchcondation")), from = r.get("startdate"), to = r.get("enddate");
		JsonArray all = new JsonArray();
		StringBuilder ids = new StringBuilder();
		for (JsonObject m : found) {
			String day = str(m, "createTime").substring(0, 10);
			if ((key.isEmpty() || str(m, "requestName").contains(key)) && (from.isEmpty() || day.compareTo(from) >= 0)
					&& (to.isEmpty() || day.compareTo(to) <= 0)) {
				JsonObject item = pick(m, "requestId", "requestName", "createTime");
				item.addProperty("creatorName", str(o.find("users", "id", str(m, "creatorId")), "name"));
				all.add(item);
				ids.append(ids.length() > 0 ? "," : "").append(str(m, "requestId"));
			}
		}
		int page = Math.max(1, num(r.get("pagenum"), 1));
		JsonObject d = new JsonObject();
		d.addProperty("title", title + "(" + all.size() + ")");
		d.addProperty("nextRequestIds", ids.toString());
		d.addProperty("page", String.valueOf(page));
		d.addProperty("totalPage", String.valueOf(pages(all, 10)));
		d.add("resultlists", page(all, page, 10));
		return Req.ok(d);
	}

	private static String listTitle(String type) {
		switch (type) {
		case "0":
		case "12":
			return "待办事宜";
		case "1":
			return "已办事宜";
		case "2":
		case "3":
			return "进行中事宜";
		default:
			return "已办结事宜";
		}
	}

	private void lists() {
		o.onUser(EVENTS, "listRequest", OA, (r, u) -> {
			String type = "3".equals(r.get("type")) ? "4" : r.get("type"); // its finished "3" is undoRequest's "4"
			return listAnswer(r, matters(u, type), listTitle(type));
		});
		// 领导的分类列表: typecode is a category, title "<company>_<menuId>_0" or "<serviceTypeId>_<menuId>_1" one menu
		o.onUser(EVENTS, "undoRequest", OA, (r, u) -> {
			String[] title = r.get("title").split("_");
			String menuId = title.length > 1 ? title[1] : "", typeCode = r.get("typecode");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject m : matters(u, r.get("isStatus"))) {
				JsonObject wf = workflow(m);
				if (menuId.isEmpty() ? typeCode.isEmpty() || typeCode.equals(str(wf, "typeCode")) : menuId.equals(str(wf, "menuId"))) {
					found.add(m);
				}
			}
			return listAnswer(r, found, listTitle(r.get("isStatus")));
		});
		o.onUser(EVENTS, "getRequestCount", OA, (r, u) -> {
			JsonObject d = new JsonObject();
			d.addProperty("undoCount", String.valueOf(matters(u, "0").size()));
			d.addProperty("doingCount", String.valueOf(matters(u, "2").size()));
			d.addProperty("doneCount", String.valueOf(matters(u, "4").size()));
			return Req.ok(d);
		});
		// 新版流程列表: the work flows one can start
		o.onUser(EVENTS, "newofficeInterface", OA, (r, u) -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : o.list("workflows")) {
				if ("1".equals(str(e.getAsJsonObject(), "creatable"))) {
					JsonObject t = new JsonObject();
					t.addProperty("NEWOFFICEID", str(e.getAsJsonObject(), "workflowId"));
					t.addProperty("NEWOFFICENAME", str(e.getAsJsonObject(), "name"));
					a.add(t);
				}
			}
			return Req.ok(a);
		});
	}

	private boolean canSee(JsonObject m, JsonObject u) {
		return involved(m, u);
	}

	private void detail() {
		// 流程详情 with its form HTML; requestId "" and a creatable workflowid give the new-request form
		o.onUser(DETAIL, "toRequestDetail", OA, (r, u) -> {
			JsonObject m = o.find("matters", "requestId", r.get("requestId"));
			JsonObject info = new JsonObject();
			JsonObject d = new JsonObject();
			if (m == null) {
				JsonObject wf = o.find("workflows", "workflowId", r.get("workflowid"));
				if (!r.get("requestId").isEmpty() || wf == null || !"1".equals(str(wf, "creatable"))) {
					return Req.code("20", "该流程不存在或已被删除");
				}
				return draft(wf, null);
			}
			if (!canSee(m, u)) {
				return Req.code("20", "您无权查看该流程");
			}
			JsonObject wf = workflow(m);
			if (RETURNED.equals(str(m, "status")) && str(m, "creatorId").equals(str(u, "id")) && "1".equals(str(wf, "creatable"))) {
				// a returned request is its creator's draft again: the new-request form, filled in, to submit once more
				return draft(wf, m);
			}
			boolean mine = todo(m, u);
			info.addProperty("showApproveBtn", String.valueOf(mine));
			info.addProperty("showRejectBtn", String.valueOf(mine));
			for (String k : new String[] { "showSubmitBtn", "showPostleBtn", "showForwardBtn", "showForceBackBtn" }) {
				info.addProperty(k, "false");
			}
			info.addProperty("isCreate", "");
			info.addProperty("isUndo", String.valueOf(mine));
			info.addProperty("requestState", str(m, "status"));
			info.addProperty("requestId", str(m, "requestId"));
			info.addProperty("workflowId", str(m, "workflowId"));
			info.addProperty("currentNodeid", str(m, "step"));
			info.addProperty("title", str(m, "requestName"));
			info.addProperty("reqtitle", str(m, "requestName"));
			JsonObject creator = o.find("users", "id", str(m, "creatorId"));
			info.addProperty("businesser", str(creator, "name"));
			info.addProperty("businesserEmail", str(creator, "email"));
			info.addProperty("titleReqName", DOING.equals(str(m, "status")) ? nodeName(o, m) : str(workflow(m), "name"));
			info.addProperty("titleReqStatus", DOING.equals(str(m, "status")) ? "审批中" : DONE.equals(str(m, "status")) ? "已办结" : "已退回");
			info.add("wfReqLogs", m.getAsJsonArray("logs"));
			// the next of the list's to-do matters after this one
			String next = "";
			String[] ids = r.get("nextRequestIds").split(",");
			for (int i = 0; i < ids.length && next.isEmpty(); i++) {
				JsonObject n = o.find("matters", "requestId", ids[i].trim());
				if (n != null && n != m && todo(n, u) && (i > indexOf(ids, str(m, "requestId")))) {
					next = str(n, "requestId");
				}
			}
			d.addProperty("nextRequestId", next);
			d.addProperty("formHtml", form(m));
			d.add("workflowInfo", info);
			return Req.ok(d);
		});
		// 审批: logtype 0/1/2 approve (or forward/submit), 3 return; the detail screen sends a map
		// (answer OAInterEncrypt), the new-request screen a list of pairs (answer appencrypt, APP_CODE)
		o.s.on(DETAIL, "submitApproveReject", r -> {
			JsonObject answer;
			synchronized (o.data) {
				answer = approve(r, o.user(r));
			}
			String raw = Des.decrypt(r.params.get("OAInterEncryptPara").replace(' ', '+'), Des.APP_CODE).trim();
			if (raw.startsWith("[")) {
				JsonObject out = new JsonObject();
				out.addProperty("appencrypt", Des.encrypt(answer.toString(), Des.APP_CODE));
				return out.toString();
			}
			return Req.encrypted(answer);
		});
		// 催办: a message to the approver the matter waits for
		o.onUser(DETAIL, "sendReminderNotice", OA, (r, u) -> {
			JsonObject m = o.find("matters", "requestId", r.get("requestId"));
			if (m == null || !DOING.equals(str(m, "status")) || !involved(m, u)) {
				return Req.code("0", "该流程无需催办");
			}
			OaPersonal.message(o, "催办：" + str(m, "requestName"), str(u, "name") + "提醒您尽快处理该流程。", "", approver(m));
			log(o, m, u, "R", "催办", "");
			return Req.code("1", "催办成功，已提醒" + str(o.find("users", "id", approver(m)), "name"));
		});
		// 节点详情 (plain): the progress and the form's fields as HTML
		for (String method : new String[] { "getWorkflowDetailInfo", "getAjaxInfo" }) {
			o.onUser(DETAIL, method, PLAIN, (r, u) -> {
				JsonObject m = o.find("matters", "requestId", r.get("requestid"));
				if (m == null || !canSee(m, u)) {
					return Req.code("0", "数据加载失败");
				}
				JsonObject out = Req.code("1", "成功");
				out.addProperty("data", method.equals("getAjaxInfo") ? html("表单明细", fieldsTable(m)) : html("流程进度", progress(m)));
				return out;
			});
		}
		// 请假说明 (a page the WebView loads)
		o.s.on(DETAIL, "toRequestCreateTips", r -> {
			JsonObject wf;
			synchronized (o.data) {
				wf = o.find("workflows", "workflowId", r.get("workflowId"));
			}
			return html(str(wf, "name") + "说明", "<p>" + (wf == null || str(wf, "tips").isEmpty() ? "暂无说明" : str(wf, "tips")) + "</p>");
		});
		// the new-request form's own submit (its submitform() posts here)
		o.onUser(DETAIL, "createRequest", PLAIN, (r, u) -> {
			JsonObject wf = o.find("workflows", "workflowId", r.get("workflowid"));
			if (wf == null || !"1".equals(str(wf, "creatable"))) {
				return Req.code("0", "流程不存在");
			}
			JsonObject draft = o.find("matters", "requestId", r.get("requestId"));
			if (!r.get("requestId").isEmpty() && (draft == null || !RETURNED.equals(str(draft, "status")) || !str(draft, "creatorId").equals(str(u, "id")))) {
				return Req.code("0", "该流程已处理或您无权处理");
			}
			JsonObject fields = new JsonObject();
			for (Map.Entry<String, String> e : r.params.entrySet()) {
				if (!e.getKey().matches("method|workflowid|requestId|deviceId|resourceIdRsa|token")) {
					if (e.getValue().trim().isEmpty()) {
						return Req.code("0", "请填写" + e.getKey());
					}
					fields.addProperty(e.getKey(), e.getValue().trim());
				}
			}
			if (draft == null) {
				createMatter(o, u, str(wf, "workflowId"), str(u, "name") + "的" + str(wf, "name"), fields, null);
				return Req.code("1", "操作成功");
			}
			// the returned request goes to its approvers again, from the first
			draft.add("fields", fields);
			draft.addProperty("step", 0);
			draft.addProperty("status", DOING);
			draft.add("handledBy", new JsonArray());
			log(o, draft, u, "C", "重新提交", "");
			return Req.code("1", "操作成功");
		});
		o.s.on(DETAIL, "getAttachment", r -> {
			r.contentType = "image/png";
			return OaImages.blank();
		});
	}

	/** The new-request form's detail, for a new request (draft null) or a returned one that its creator submits again. */
	private static JsonObject draft(JsonObject wf, JsonObject draft) {
		JsonObject info = new JsonObject();
		for (String k : new String[] { "showApproveBtn", "showRejectBtn", "showPostleBtn", "showForwardBtn", "showForceBackBtn" }) {
			info.addProperty(k, "false");
		}
		info.addProperty("showSubmitBtn", "true");
		info.addProperty("isCreate", "true");
		info.addProperty("requestState", str(draft, "status"));
		info.addProperty("requestId", str(draft, "requestId"));
		info.addProperty("workflowId", str(wf, "workflowId"));
		info.addProperty("titleReqName", str(wf, "name"));
		info.addProperty("titleReqStatus", draft == null ? "新建" : "已退回");
		info.add("wfReqLogs", draft == null ? new JsonArray() : draft.getAsJsonArray("logs"));
		JsonObject d = new JsonObject();
		d.addProperty("nextRequestId", "");
		d.addProperty("formHtml", createForm(wf, draft));
		d.add("workflowInfo", info);
		return Req.ok(d);
	}

	private static int indexOf(String[] ids, String id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].trim().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private JsonObject approve(Req r, JsonObject u) {
		if (u == null) {
			return Req.code("-50", "登录已失效，请重新登录");
		}
		JsonObject m = o.find("matters", "requestId", r.get("requestId"));
		if (m == null || !todo(m, u)) {
			return Req.code("0", "该流程已处理或您无权处理");
		}
		String remark = OaPersonal.decode(r.get("remark")), type = r.get("logtype");
		m.getAsJsonArray("handledBy").add(str(u, "id"));
		JsonObject creator = o.find("users", "id", str(m, "creatorId"));
		if ("3".equals(type)) {
			log(o, m, u, "3", "退回", remark);
			m.addProperty("status", RETURNED);
			effect(m, false);
			OaPersonal.message(o, "流程已退回：" + str(m, "requestName"), str(u, "name") + "退回了您的申请：" + remark, "", str(creator, "id"));
			return Req.code("1", "退回成功");
		}
		log(o, m, u, type.isEmpty() ? "0" : type, "1".equals(type) ? "转发" : "2".equals(type) ? "提交" : "批准", remark);
		int step = num(str(m, "step"), 0) + 1;
		m.addProperty("step", step);
		if (step >= m.getAsJsonArray("approvers").size()) {
			m.addProperty("status", DONE);
			effect(m, true);
			OaPersonal.message(o, "流程已办结：" + str(m, "requestName"), "您的申请已审批通过。", "", str(creator, "id"));
		}
		return Req.code("1", "审批成功");
	}

	/** What a finished matter changes: the attendance point, a make-up clock-in. */
	private void effect(JsonObject m, boolean approved) {
		JsonObject e = m.has("effect") ? m.getAsJsonObject("effect") : null;
		JsonObject u = e == null ? null : o.find("users", "id", str(e, "userId"));
		if (u == null) {
			return;
		}
		if ("coord".equals(str(e, "kind")) && approved) {
			u.addProperty("coordId", str(e, "coordId"));
		} else if ("group".equals(str(e, "kind")) && approved) {
			JsonObject g = new JsonObject();
			g.addProperty("groupId", str(e, "groupId"));
			g.addProperty("maxnum", str(e, "maxnum"));
			g.addProperty("time", now());
			o.list("groupLimits").add(g);
		} else if ("bdk".equals(str(e, "kind"))) {
			boolean out = "2".equals(str(e, "type"));
			JsonObject p = OaPersonal.punch(o, u, str(e, "date"), true);
			p.addProperty(out ? "afterBdkStatus" : "workBdkStatus", approved ? "2" : "");
			if (approved) {
				String time = str(e, "time").length() == 5 ? str(e, "time") + ":00" : str(e, "time");
				p.addProperty(out ? "endTime" : "startTime", str(e, "date") + " " + time);
			}
		}
	}

	static String html(String title, String body) {
		return "<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width'/><style>"
				+ "table{width:100%;border-collapse:collapse}td{border:1px solid #ccc;padding:6px}</style><title>" + title + "</title></head><body>"
				+ body + "</body></html>";
	}

	private String fieldsTable(JsonObject m) {
		JsonObject creator = o.find("users", "id", str(m, "creatorId"));
		StringBuilder sb = new StringBuilder("<table><tr><td>申请人</td><td>" + str(creator, "name") + "</td></tr><tr><td>部门</td><td>"
				+ str(creator, "departmentName") + "</td></tr><tr><td>申请时间</td><td>" + str(m, "createTime") + "</td></tr>");
		for (Map.Entry<String, JsonElement> f : m.getAsJsonObject("fields").entrySet()) {
			sb.append("<tr><td>").append(f.getKey()).append("</td><td>").append(f.getValue().getAsString()).append("</td></tr>");
		}
		return sb.append("</table>").toString();
	}

	private String progress(JsonObject m) {
		StringBuilder sb = new StringBuilder("<table>");
		for (JsonElement e : m.getAsJsonArray("logs")) {
			JsonObject l = e.getAsJsonObject();
			sb.append("<tr><td>").append(str(l, "NODENAME")).append("</td><td>").append(str(l, "OPERATORNAME")).append(' ')
					.append(str(l, "TYPENAME")).append("</td><td>").append(str(l, "OPERATEDATE")).append(' ').append(str(l, "OPERATETIME"))
					.append("</td><td>").append(str(l, "REMARK")).append("</td></tr>");
		}
		if (DOING.equals(str(m, "status"))) {
			sb.append("<tr><td>").append(nodeName(o, m)).append("</td><td>").append(str(o.find("users", "id", approver(m)), "name"))
					.append(" 待处理</td><td></td><td></td></tr>");
		}
		return sb.append("</table>").toString();
	}

	/** The matter's form: its fields, and links (app://{json}) to the progress, the details and an attachment. */
	private String form(JsonObject m) {
		String id = str(m, "requestId");
		StringBuilder sb = new StringBuilder("<h4>" + str(m, "requestName") + "</h4>" + fieldsTable(m) + "<p>");
		sb.append("<a href='app://{\"destination\":\"getWorkflowDetailInfo\",\"detailid\":\"").append(id)
				.append("\",\"detaildataid\":\"").append(str(m, "step")).append("\"}'>查看流程进度</a> ");
		sb.append("<a href='app://{\"destination\":\"getAjaxInfo\",\"detailid\":\"").append(id).append("\",\"detaildataid\":\"form\"}'>表单明细</a>");
		if (!str(m, "attachment").isEmpty()) {
			sb.append(" <a href='app://{\"destination\":\"getPicUrl\",\"picurl\":\"").append(HOST).append(DETAIL)
					.append("?method=getAttachment&requestId=").append(id).append("\"}'>附件：").append(str(m, "attachment")).append("</a>");
		}
		return html(str(m, "requestName"), sb.append("</p>").toString());
	}

	/** The new-request form, filled in from a returned draft if there is one; submitform(deviceId, userId, token) posts it to createRequest. */
	private static String createForm(JsonObject wf, JsonObject draft) {
		JsonObject v = draft == null ? new JsonObject() : draft.getAsJsonObject("fields");
		String body = "<h4>" + str(wf, "name") + "</h4><form id='f'><table>"
				+ "<tr><td>请假类型</td><td><select name='请假类型'>" + option(v, "年假") + option(v, "事假") + option(v, "病假") + "</select></td></tr>"
				+ "<tr><td>开始日期</td><td><input name='开始日期' type='date' value='" + str(v, "开始日期") + "'/></td></tr>"
				+ "<tr><td>结束日期</td><td><input name='结束日期' type='date' value='" + str(v, "结束日期") + "'/></td></tr>"
				+ "<tr><td>请假天数</td><td><input name='请假天数' type='number' value='" + str(v, "请假天数") + "'/></td></tr>"
				+ "<tr><td>请假事由</td><td><textarea name='请假事由'>" + str(v, "请假事由") + "</textarea></td></tr>"
				+ "</table></form><script>function submitform(deviceId,userId,token){var f=document.getElementById('f');"
				+ "var q='method=createRequest&workflowid=" + str(wf, "workflowId") + "&requestId=" + (draft == null ? "" : str(draft, "requestId"))
				+ "&deviceId='+encodeURIComponent(deviceId)+'&resourceIdRsa='+"
				+ "encodeURIComponent(userId)+'&token='+encodeURIComponent(token);for(var i=0;i<f.elements.length;i++){var e=f.elements[i];"
				+ "q+='&'+encodeURIComponent(e.name)+'='+encodeURIComponent(e.value);}var x=new XMLHttpRequest();x.open('POST','" + HOST + DETAIL
				+ "',false);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.send(q);var r=JSON.parse(x.responseText);"
				+ "alert(r.code=='1'?'操作成功':r.message);}</script>";
		return html(str(wf, "name"), body);
	}

	private static String option(JsonObject fields, String value) {
		return "<option" + (value.equals(str(fields, "请假类型")) ? " selected" : "") + ">" + value + "</option>";
	}

	/** The categories' menus with the user's counts for a state. */
	private JsonArray categories(JsonObject u, String state, String onlyType) {
		List<JsonObject> found = matters(u, state);
		JsonArray out = new JsonArray();
		for (JsonElement te : o.list("flowTypes")) {
			JsonObject t = te.getAsJsonObject();
			if (!onlyType.isEmpty() && !onlyType.equals(str(t, "typeCode"))) {
				continue;
			}
			JsonArray content = new JsonArray();
			int total = 0;
			for (JsonElement we : o.list("workflows")) {
				JsonObject wf = we.getAsJsonObject();
				if (str(wf, "typeCode").equals(str(t, "typeCode"))) {
					int n = 0;
					for (JsonObject m : found) {
						n += str(m, "workflowId").equals(str(wf, "workflowId")) ? 1 : 0;
					}
					total += n;
					JsonObject item = new JsonObject();
					item.addProperty("num", String.valueOf(n));
					item.addProperty("menuId", str(wf, "menuId"));
					item.addProperty("menuName", str(wf, "name"));
					item.addProperty("typeCode", str(t, "typeCode"));
					content.add(item);
				}
			}
			JsonObject c = pick(t, "title", "typeCode", "serviceTypeId");
			c.addProperty("num", String.valueOf(total));
			c.add("content", content);
			out.add(c);
		}
		return out;
	}

	private void menus() {
		// 领导专区 (分部) and 二级业务菜单
		o.onUser(MENU, "getSecondExecutiveMenu", OA, (r, u) -> {
			JsonObject d = new JsonObject();
			d.add("mainItems", categories(u, r.get("isStatus").isEmpty() ? "12" : r.get("isStatus"), ""));
			return Req.ok(d);
		});
		o.onUser(MENU, "getSecondSExecutiveMenu", OA, (r, u) -> {
			JsonArray tabs = categories(u, r.get("isStatus").isEmpty() ? "12" : r.get("isStatus"), r.get("typeCode"));
			for (JsonElement e : tabs) {
				JsonArray groups = new JsonArray();
				groups.add(e.getAsJsonObject().remove("content"));
				e.getAsJsonObject().add("content", groups);
			}
			JsonObject d = new JsonObject();
			d.add("mainItems", tabs);
			return Req.ok(d);
		});
		// 首页领导菜单: one row of categories with their to-do counts
		o.onUser(MENU, "getExecutiveMenu", OA, (r, u) -> {
			JsonArray row = new JsonArray();
			for (JsonElement e : categories(u, "12", "")) {
				JsonObject c = e.getAsJsonObject(), item = new JsonObject();
				item.addProperty("num", str(c, "num"));
				item.addProperty("menuId", str(c, "typeCode"));
				item.addProperty("menuName", str(c, "title"));
				row.add(item);
			}
			JsonArray rows = new JsonArray();
			rows.add(row);
			JsonObject d = new JsonObject();
			d.add("mainItems", rows);
			return Req.ok(d);
		});
		// 员工工作台 (plain: token, resourceIdRsa); message "有效" and the oa_token the workbench page takes
		String im = P + "im/UserDetailsAct.do";
		o.onUser(im, "getWorkplatform", PLAIN, (r, u) -> {
			JsonObject d = new JsonObject();
			d.add("items", o.list("workbench"));
			d.addProperty("count", String.valueOf(o.list("workbench").size()));
			d.addProperty("oa_token", str(u, "pctoken"));
			d.addProperty("isMemCache", "0");
			d.addProperty("time", now());
			JsonObject out = Req.ok(d);
			out.addProperty("message", "有效");
			return out;
		});
		// the browser's workbench: data = hex DES-CBC (key and IV "WORK_KEY" or "work_ben", GBK) of
		// "resourceIdRsa=..&token=..&Time=yyyy-MM-dd HH:mm:ss", good for ten minutes
		o.s.on(im, "togetWorkplatformDes", r -> {
			String plain = null;
			for (String key : new String[] { "WORK_KEY", "work_ben" }) {
				try {
					byte[] k = key.getBytes("GBK"), in = new byte[r.get("data").length() / 2];
					for (int i = 0; i < in.length; i++) {
						in[i] = (byte) Integer.parseInt(r.get("data").substring(2 * i, 2 * i + 2), 16);
					}
					javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
					c.init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DES")
							.generateSecret(new javax.crypto.spec.DESKeySpec(k)), new javax.crypto.spec.IvParameterSpec(k, 0, 8));
					plain = new String(c.doFinal(in), "GBK");
					break;
				} catch (Exception e) {
					plain = null;
				}
			}
			java.util.Date time = plain == null ? null : OaPersonal.parseTime(plain.replaceAll(".*Time=", ""));
			if (time == null || Math.abs(time.getTime() - System.currentTimeMillis()) > 600000) {
				return html("工作台", "<p>链接已失效，请从应用中重新打开</p>");
			}
			r.json.addProperty("token", plain.replaceAll(".*token=([^&]*).*", "$1"));
			return workbenchPage(r);
		});
		o.s.on(im, "toGetWorkplatform", this::workbenchPage);
	}

	private String workbenchPage(Req r) {
		StringBuilder sb = new StringBuilder();
		synchronized (o.data) {
			JsonObject u = o.user(r);
			if (u == null) {
				return html("工作台", "<p>登录已失效，请重新登录</p>");
			}
			sb.append("<h4>").append(str(u, "name")).append("的工作台</h4><ul>");
			for (JsonElement e : o.list("workbench")) {
				JsonObject w = e.getAsJsonObject();
				sb.append("<li><a href='").append(str(w, "url")).append("'>").append(str(w, "group")).append(" · ").append(str(w, "name"))
						.append("</a></li>");
			}
		}
		return html("工作台", sb.append("</ul>").toString());
	}
}
