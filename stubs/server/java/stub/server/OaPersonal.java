/*
 * Stand-in for the OA server's personal-centre methods: attendance (default point, clock-in, points,
 * binding, records, make-up clock-ins, trace switch), company rules, app versions, feedback, message
 * centre, contracts, profile, reminder settings and the QR login confirmation.
 */
package stub.server;

import static stub.server.OaServer.OA;
import static stub.server.OaServer.P;
import static stub.server.OaServer.PLAIN;
import static stub.server.OaServer.WALLET;
import static stub.server.OaServer.dbl;
import static stub.server.OaServer.num;
import static stub.server.OaServer.now;
import static stub.server.OaServer.page;
import static stub.server.OaServer.pages;
import static stub.server.OaServer.pick;
import static stub.server.OaServer.str;
import static stub.server.OaServer.today;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import stub.server.StubServer.Req;

final class OaPersonal {
	private static final String COORD = P + "personalcenter/AppCompanyCoordAct.do";
	private final OaServer o;

	private OaPersonal(OaServer o) {
		this.o = o;
	}

	static void register(OaServer o) {
		OaPersonal p = new OaPersonal(o);
		p.attendance();
		p.rules();
		p.others();
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String encode(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** "yyyy-MM-dd 星期X" */
	static String withWeek(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			return date + " 星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
		} catch (Exception e) {
			return date;
		}
	}

	/** "1" on Saturdays and Sundays (rest days), else "0". */
	static String dateType(String date) {
		return withWeek(date).endsWith("六") || withWeek(date).endsWith("日") ? "1" : "0";
	}

	/** Metres between two points. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
	}

	private JsonObject coordOf(JsonObject u) {
		return o.find("coords", "appCoordId", str(u, "coordId"));
	}

	/** The user's punch record of a day, made when asked to. */
	static JsonObject punch(OaServer o, JsonObject u, String date, boolean make) {
		for (JsonElement e : o.list("punches")) {
			JsonObject p = e.getAsJsonObject();
			if (str(p, "userId").equals(str(u, "id")) && str(p, "forDate").equals(date)) {
				return p;
			}
		}
		if (!make) {
			return null;
		}
		JsonObject p = new JsonObject();
		p.addProperty("userId", str(u, "id"));
		p.addProperty("forDate", date);
		for (String k : new String[] { "startTime", "endTime", "workCoordName", "afterCoordName", "workBdkStatus", "afterBdkStatus" }) {
			p.addProperty(k, "");
		}
		p.addProperty("isQuick", "0");
		o.list("punches").add(p);
		return p;
	}

	private void attendance() {
		JsonObject std = o.object("attendance");
		// 考勤点默认数据: today's point, standard times and own punches
		o.onUser(COORD, "getDefaultPara", OA, (r, u) -> {
			JsonObject c = coordOf(u);
			JsonObject p = punch(o, u, today(), false);
			JsonObject d = pick(std, "standardWorkTime", "standardNoonTime", "standardAfterTime", "coordLimit");
			d.addProperty("coordId", str(u, "coordId"));
			d.addProperty("coordType", str(u, "coordType"));
			d.addProperty("coordName", str(c, "coordName"));
			d.addProperty("standardLongitude", str(c, "longitude"));
			d.addProperty("standardLatitude", str(c, "latitude"));
			d.addProperty("curDate", withWeek(today()).replaceFirst(" ", " " + now().substring(11) + " "));
			d.addProperty("dateType", dateType(today()));
			d.addProperty("userWorkTime", str(p, "startTime"));
			d.addProperty("userAfterTime", str(p, "endTime"));
			d.addProperty("workCoordName", str(p, "workCoordName"));
			d.addProperty("afterCoordName", str(p, "afterCoordName"));
			d.addProperty("userWorkAppendCardStatus", str(p, "workBdkStatus"));
			d.addProperty("isquick", str(p, "isQuick"));
			if (c != null && !r.get("userLatitude").isEmpty()) {
				d.addProperty("distance", String.valueOf(Math.round(distance(dbl(r.get("userLatitude")), dbl(r.get("userLongitude")),
						dbl(str(c, "latitude")), dbl(str(c, "longitude"))))));
			}
			return Req.ok(d);
		});
		// 打卡: towork / overwork / weekend, within maxDistance of the point; the quick clock-in sends isquick "1"
		o.onUser(COORD, "appClockIn", OA, (r, u) -> {
			JsonObject c = r.get("coordId").isEmpty() ? coordOf(u) : o.find("coords", "appCoordId", r.get("coordId"));
			if (c == null) {
				return Req.code("2", "未绑定考勤点");
			}
			double far = distance(dbl(r.get("latitude")), dbl(r.get("longitude")), dbl(str(c, "latitude")), dbl(str(c, "longitude")));
			if (far > dbl(str(std, "maxDistance"))) {
				return Req.code("2", "未进入考勤范围");
			}
			JsonObject p = punch(o, u, today(), true);
			String time = now(), type = r.get("type");
			boolean quick = "1".equals(r.get("isquick"));
			if (quick && !str(p, "startTime").isEmpty()) {
				return Req.code("3", "今日已打卡");
			}
			if ("towork".equals(type) || ("weekend".equals(type) && str(p, "startTime").isEmpty())) {
				if (!str(p, "startTime").isEmpty()) {
					return Req.code("2", "今日已打上班卡");
				}
				p.addProperty("startTime", time);
				p.addProperty("workCoordName", str(c, "coordName"));
				p.addProperty("isQuick", quick ? "1" : "0");
			} else {
				p.addProperty("endTime", time);
				p.addProperty("afterCoordName", str(c, "coordName"));
			}
			JsonObject d = new JsonObject();
			d.addProperty("successTime", time);
			JsonObject out = Req.ok(d);
			out.addProperty("message", "打卡成功");
			return out;
		});
		// 考勤点列表: by name, nearest first, 10 a page
		o.onUser(COORD, "appPunchCardResearch", OA, (r, u) -> {
			String name = decode(r.get("coordName"));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : o.list("coords")) {
				JsonObject c = e.getAsJsonObject();
				if (str(c, "coordName").contains(name)) {
					JsonObject item = pick(c, "appCoordId", "coordName", "longitude", "latitude");
					item.addProperty("distance", String.valueOf(Math.round(distance(dbl(r.get("latitude")), dbl(r.get("longitude")),
							dbl(str(c, "latitude")), dbl(str(c, "longitude"))))));
					found.add(item);
				}
			}
			found.sort((a, b) -> Double.compare(dbl(str(a, "distance")), dbl(str(b, "distance"))));
			JsonArray all = new JsonArray();
			found.forEach(all::add);
			int page = Math.max(1, num(r.get("page"), 1));
			JsonObject d = new JsonObject();
			d.addProperty("page", String.valueOf(page));
			d.addProperty("totalPage", String.valueOf(pages(all, 10)));
			d.add("coordList", page(all, page, 10));
			return Req.ok(d);
		});
		// 打卡记录: own days, newest first, 10 a page
		o.onUser(COORD, "getCoordRecords", OA, (r, u) -> {
			List<JsonObject> days = new ArrayList<JsonObject>();
			for (JsonElement e : o.mine("punches", u)) {
				days.add(e.getAsJsonObject());
			}
			days.sort((a, b) -> str(b, "forDate").compareTo(str(a, "forDate")));
			JsonArray all = new JsonArray();
			for (JsonObject p : days) {
				JsonObject item = pick(p, "startTime", "endTime", "workCoordName", "afterCoordName");
				item.addProperty("forDate", withWeek(str(p, "forDate")));
				item.addProperty("coordId", str(u, "coordId"));
				item.addProperty("dateType", dateType(str(p, "forDate")));
				item.addProperty("kqstatus", status(p, std));
				item.add("standardWorkTime", std.get("standardWorkTime"));
				item.add("standardNoonTime", std.get("standardNoonTime"));
				item.add("standardAfterTime", std.get("standardAfterTime"));
				item.addProperty("userWorkAppendCardStatus", str(p, "workBdkStatus"));
				item.addProperty("userAfterAppendCardStatus", str(p, "afterBdkStatus"));
				all.add(item);
			}
			int page = Math.max(1, num(r.get("page"), 1));
			JsonObject d = new JsonObject();
			d.addProperty("page", String.valueOf(page));
			d.addProperty("totalPage", String.valueOf(pages(all, 10)));
			d.add("punchCardList", page(all, page, 10));
			return Req.ok(d);
		});
		// 某日打卡详情
		o.onUser(COORD, "getCoordRecordByDate", OA, (r, u) -> {
			String date = r.get("fordate");
			JsonObject p = punch(o, u, date, false);
			JsonObject d = pick(p, "startTime", "endTime", "workCoordName", "afterCoordName", "workBdkStatus", "afterBdkStatus", "isQuick");
			d.addProperty("fordateWeek", withWeek(date));
			d.addProperty("isWorkDay", dateType(date));
			d.add("standardWorkTime", std.get("standardWorkTime"));
			d.add("standardAfterTime", std.get("standardAfterTime"));
			// 补卡: days before today, this month or the last
			boolean allow = date.compareTo(today()) < 0 && date.compareTo(monthStart(-1)) >= 0;
			d.addProperty("isAllowBdk", allow ? "1" : "0");
			return Req.ok(d);
		});
		o.onUser(COORD, "getBdkType", OA, (r, u) -> {
			JsonObject d = new JsonObject();
			d.add("bdkTypeList", o.list("bdkTypes"));
			return Req.ok(d);
		});
		// 补打卡申请: a matter for the manager; approval fills in the time
		o.onUser(COORD, "bdkApply", OA, (r, u) -> {
			String date = r.get("bdkDate"), time = r.get("bdkTime"), type = r.get("bdkType");
			JsonObject bt = o.find("bdkTypes", "id", r.get("bdksqlx"));
			if (date.isEmpty() || time.isEmpty() || bt == null) {
				return Req.code("0", "请填写完整的补卡信息");
			}
			JsonObject p = punch(o, u, date, true);
			String key = "2".equals(type) ? "afterBdkStatus" : "workBdkStatus";
			if ("1".equals(str(p, key))) {
				return Req.code("0", "该补卡申请正在审核中");
			}
			p.addProperty(key, "1");
			JsonObject fields = new JsonObject();
			fields.addProperty("补卡类别", "2".equals(type) ? "下班" : "上班");
			fields.addProperty("补卡日期", date);
			fields.addProperty("补卡时间", time);
			fields.addProperty("原因类型", str(bt, "typeName"));
			fields.addProperty("补卡原因", decode(r.get("bdkReason")));
			JsonObject effect = new JsonObject();
			effect.addProperty("kind", "bdk");
			effect.addProperty("userId", str(u, "id"));
			effect.addProperty("date", date);
			effect.addProperty("type", type);
			effect.addProperty("time", time);
			OaWork.createMatter(o, u, "4297", str(u, "name") + "的补打卡申请", fields, effect);
			return Req.code("1", "补卡申请已提交");
		});
		// 根据id创建流程申请: 4296 出勤点绑定 (m_lx 1, at once) and 变更 (m_lx 2), 4236 群人数扩容; a matter for the manager
		o.onUser(P + "workflow/AppWfReqDetaillAct.do", "createRequestById", OA, (r, u) -> {
			JsonObject w = com.google.gson.JsonParser.parseString(r.get("workflowdata").isEmpty() ? "{}" : r.get("workflowdata")).getAsJsonObject();
			JsonObject fields = new JsonObject(), effect = new JsonObject();
			String name;
			if ("4236".equals(str(w, "workflowid"))) {
				if (num(str(w, "m_maxnum"), 0) <= 0 || str(w, "m_imgroupid").isEmpty()) {
					return Req.code("0", "请填写扩容人数");
				}
				fields.addProperty("群名称", str(w, "m_groupname"));
				fields.addProperty("扩容人数", str(w, "m_maxnum"));
				fields.addProperty("申请理由", str(w, "m_reason"));
				effect.addProperty("kind", "group");
				effect.addProperty("groupId", str(w, "m_imgroupid"));
				effect.addProperty("maxnum", str(w, "m_maxnum"));
				name = str(u, "name") + "的群人数扩容申请";
			} else if ("4296".equals(str(w, "workflowid"))) {
				JsonObject c = o.find("coords", "appCoordId", str(w, "m_newkaoqindian"));
				if (c == null) {
					return Req.code("0", "请选择考勤点");
				}
				if ("1".equals(str(w, "m_lx"))) {
					u.addProperty("coordId", str(c, "appCoordId"));
					return Req.code("1", "绑定成功！");
				}
				if (str(c, "appCoordId").equals(str(u, "coordId"))) {
					return Req.code("0", "新考勤点与原考勤点相同");
				}
				fields.addProperty("申请人", str(u, "name"));
				fields.addProperty("原考勤点", str(coordOf(u), "coordName"));
				fields.addProperty("新考勤点", str(c, "coordName"));
				fields.addProperty("变更原因", str(w, "m_state"));
				effect.addProperty("kind", "coord");
				effect.addProperty("coordId", str(c, "appCoordId"));
				name = str(u, "name") + "的出勤点变更申请";
			} else {
				return Req.code("0", "流程不存在");
			}
			effect.addProperty("userId", str(u, "id"));
			OaWork.createMatter(o, u, str(w, "workflowid"), name, fields, effect);
			return Req.code("1", "申请已提交，等待审批");
		});
		// 位置上传 / 极速打卡开关
		o.onUser(P + "push/appPushAct.do", "updatePositionSwitch", OA, (r, u) -> {
			u.addProperty("fast".equals(r.get("function")) ? "fastCoordSwitch" : "positionSwitch", "on".equals(r.get("type")) ? "1" : "0");
			return Req.code("1", "设置成功");
		});
		o.onUser(P + "push/appPushAct.do", "customNotificationCyc", OA, (r, u) -> {
			u.addProperty("cyctype", r.get("cyctype"));
			return Req.code("1", "设置成功");
		});
	}

	static java.util.Date parseTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (Exception e) {
			return null;
		}
	}

	/** The first day of this month moved by some months, "yyyy-MM-dd". */
	static String monthStart(int months) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static String status(JsonObject p, JsonObject std) {
		String in = str(p, "startTime"), out = str(p, "endTime");
		if (in.isEmpty() || out.isEmpty()) {
			return "缺卡";
		}
		if (in.substring(11, 16).compareTo(str(std, "standardWorkTime")) > 0) {
			return "迟到";
		}
		return out.substring(11, 16).compareTo(str(std, "standardAfterTime")) < 0 ? "早退" : "正常";
	}

	/** The "oa_token" of the company rules: the user's pctoken. */
	private JsonObject ruleUser(Req r) {
		for (JsonElement e : o.list("users")) {
			JsonObject u = e.getAsJsonObject();
			if (!r.get("oatoken").isEmpty() && r.get("oatoken").equals(str(u, "pctoken"))) {
				return u;
			}
		}
		return o.user(r);
	}

	private void rules() {
		String docs = P + "appdocs/DocsOptionByAppAct.do";
		// 公司制度列表: encryptPara (APP_CODE), filtered by key word, sender, receiver and state; 4 a page
		o.on(docs, "appShowDocList", OA, (r, x) -> {
			JsonObject u = ruleUser(r);
			if (u == null) {
				return Req.code("-50", "登录已失效");
			}
			String key = r.get("selectInput"), send = r.get("sendAgent"), recv = r.get("receiveAgent"), state = r.get("docStatus");
			JsonArray all = new JsonArray();
			for (JsonElement e : o.list("docs")) {
				JsonObject d = e.getAsJsonObject();
				if ((key.isEmpty() || str(d, "title").contains(key) || str(d, "content").contains(key))
						&& (send.isEmpty() || str(d, "sender").equals(send)) && (recv.isEmpty() || str(d, "receivers").contains(recv))
						&& (state.isEmpty() || "0".equals(state) || str(d, "status").equals(state))) {
					JsonObject item = new JsonObject();
					item.addProperty("DOCID", str(d, "docid"));
					item.addProperty("DOCTITLE", str(d, "title"));
					item.addProperty("DOCCONTENT", str(d, "content"));
					item.addProperty("DOCSENDER", str(d, "sender"));
					item.addProperty("DOCSTATUS", str(d, "status"));
					item.addProperty("EFFECTIVEDATE", str(d, "effectivedate"));
					item.addProperty("SENDTOINFO", str(d, "receivers"));
					item.addProperty("createdate", str(d, "createdate"));
					item.addProperty("unreadSign", d.getAsJsonArray("readBy").toString().contains("\"" + str(u, "id") + "\"") ? "true" : "false");
					all.add(item);
				}
			}
			int size = Math.max(1, num(r.get("pageShow"), 4));
			JsonObject d = new JsonObject();
			d.addProperty("total", String.valueOf(pages(all, size)));
			d.add("datas", page(all, num(r.get("pageNum"), 1), size));
			JsonObject out = Req.ok(d);
			out.addProperty("error", "");
			return out;
		});
		// 制度详情; it counts as read. code -9: deleted
		o.on(docs, "appDocInfo", OA, (r, x) -> {
			JsonObject u = ruleUser(r);
			if (u == null) {
				return Req.code("-50", "登录已失效");
			}
			JsonObject d = o.find("docs", "docid", r.get("docid"));
			if (d == null) {
				return Req.code("-9", "该制度已被删除");
			}
			markRead(d, u);
			JsonObject out = pick(d, "docno", "topShow", "effectivedate");
			out.addProperty("doctopic", str(d, "title"));
			out.addProperty("fabuDate", str(d, "createdate"));
			out.addProperty("fawenjigou", str(d, "sender"));
			out.addProperty("shouwenjigou", str(d, "receivers"));
			out.addProperty("chaosongren", str(d, "cc"));
			out.addProperty("picUrl", "");
			out.addProperty("docUrl", "http://work.portal.example/v2/sys/docs/SysDocByAPPAct.do?method=checkdocbyid&docid=" + str(d, "docid"));
			return Req.ok(out);
		});
		// 必读制度已读 (InitActivity)
		o.on(docs, "sureoperator", OA, (r, x) -> {
			JsonObject u = ruleUser(r);
			JsonObject d = o.find("docs", "docid", r.get("docid"));
			if (u == null || d == null) {
				return Req.code("0", "操作失败");
			}
			markRead(d, u);
			return Req.code("1", "操作成功");
		});
		// 发文机构 / 收文机构
		o.onUser(P + "im/UserDetailsAct.do", "getChildSysFiletypeByCode", OA, (r, u) -> Req.ok(o.list("docOrgs")));
		// the document page that the detail's WebView loads, and its download link; the notice list's check
		// (encryptPara) whether the rule is still there: {code, data.isnotice}
		o.s.on("/v2/sys/docs/SysDocByAPPAct.do", "checkdocbyid", r -> {
			JsonObject d;
			synchronized (o.data) {
				d = o.find("docs", "docid", r.get("docid"));
			}
			if (r.params.containsKey("encryptPara")) {
				JsonObject data = new JsonObject();
				data.addProperty("isnotice", String.valueOf(d != null));
				return Req.ok(data);
			}
			if (d == null) {
				return "<html><body>该制度已被删除</body></html>";
			}
			return "<html><head><meta charset='utf-8'/></head><body><h3>" + str(d, "title") + "</h3><p>" + str(d, "docno") + "</p><p>"
					+ str(d, "content") + "</p><p><a href='SysDocByAPPAct.do?method=mobiledownload&docid=" + str(d, "docid") + "'>下载附件</a></p></body></html>";
		});
		o.s.on("/v2/sys/docs/SysDocByAPPAct.do", "mobiledownload", r -> {
			JsonObject d;
			synchronized (o.data) {
				d = o.find("docs", "docid", r.get("docid"));
			}
			r.contentType = "text/plain;charset=UTF-8";
			return d == null ? null : (str(d, "title") + "\n" + str(d, "docno") + "\n\n" + str(d, "content") + "\n").getBytes("UTF-8");
		});
	}

	private static void markRead(JsonObject d, JsonObject u) {
		if (!d.getAsJsonArray("readBy").toString().contains("\"" + str(u, "id") + "\"")) {
			d.getAsJsonArray("readBy").add(str(u, "id"));
		}
	}

	private void others() {
		String record = P + "record/appUpgradeRecordAct.do";
		// 版本详情 (appencrypt with WALLET_DES_KEY, as the screen decrypts it)
		o.onUser(record, "getAppVersionContent", WALLET, (r, u) -> {
			JsonObject v = OaServer.find(o.object("versions").getAsJsonArray("history"), "id", r.get("appVersionId"));
			return v == null ? Req.code("0", "版本不存在") : Req.ok(pick(v, "version", "versionTime", "versionContent"));
		});
		// the version list: the version page (www/index2.html) posts plain form fields and reads plain JSON; a DES request gets the encrypted answer
		o.onUser(record, "getAppVersion", PLAIN, (r, u) -> {
			JsonArray all = new JsonArray();
			for (JsonElement e : o.object("versions").getAsJsonArray("history")) {
				all.add(pick(e.getAsJsonObject(), "id", "version", "versionTime"));
			}
			int page = Math.max(1, num(r.get("pageNum"), 1)), size = Math.max(1, num(r.get("pageSize"), 20));
			JsonObject d = new JsonObject();
			d.addProperty("page", String.valueOf(page));
			d.addProperty("totalPage", String.valueOf(pages(all, size)));
			d.add("versionList", page(all, page, size));
			return r.params.containsKey("OAInterEncryptPara") ? JsonParser.parseString(Req.encrypted(Req.ok(d))).getAsJsonObject() : Req.ok(d);
		});
		// 意见反馈
		o.onUser(P + "SuggestAct.do", "getSuggestProducts", OA, (r, u) -> Req.ok(o.object("feedbackProducts")));
		o.onUser(P + "SuggestAct.do", "addSuggest", OA, (r, u) -> {
			String text = decode(r.get("sugcontent"));
			if (text.trim().isEmpty()) {
				return Req.code("0", "反馈内容不能为空");
			}
			JsonObject f = new JsonObject();
			f.addProperty("userId", str(u, "id"));
			f.addProperty("productid", r.get("productid"));
			f.addProperty("sugcontent", text);
			f.addProperty("appVersion", r.get("appVersion"));
			// the pictures come as file parts, each named "picture"; kept in Base64
			JsonArray pictures = new JsonArray();
			for (byte[] pic : r.fileLists.getOrDefault("picture", new ArrayList<byte[]>())) {
				pictures.add(Base64.getEncoder().encodeToString(pic));
			}
			f.add("pictures", pictures);
			f.addProperty("time", now());
			o.list("feedbacks").add(f);
			return Req.code("1", "感谢您的反馈");
		});
		// 消息中心 (plain form: offset, deviceId, resourceIdRsa), 10 a page
		String msg = P + "message/MessageAct.do";
		o.onUser(msg, "getMessage", PLAIN, (r, u) -> {
			JsonArray all = new JsonArray();
			for (JsonObject m : messages(u)) {
				JsonObject item = pick(m, "msgId", "time", "msgTitle", "introduction");
				item.addProperty("status", m.getAsJsonObject("read").has(str(u, "id")) ? "1" : "0");
				item.addProperty("noticeLevel", level(m, u));
				all.add(item);
			}
			int page = Math.max(1, num(r.get("offset"), 1));
			JsonObject d = new JsonObject();
			d.addProperty("page", String.valueOf(page));
			d.addProperty("totalPage", String.valueOf(pages(all, 10)));
			d.add("message", page(all, page, 10));
			return Req.ok(d);
		});
		o.onUser(msg, "viewDetail", PLAIN, (r, u) -> {
			List<JsonObject> mine = messages(u);
			for (int i = 0; i < mine.size(); i++) {
				JsonObject m = mine.get(i);
				if (str(m, "msgId").equals(r.get("id"))) {
					if (!m.getAsJsonObject("read").has(str(u, "id"))) {
						m.getAsJsonObject("read").addProperty(str(u, "id"), now());
					}
					JsonObject d = pick(m, "msgTitle", "time", "introduction", "hasProcess", "link");
					d.addProperty("noticeLevel", level(m, u));
					if (i > 0) {
						d.addProperty("upId", str(mine.get(i - 1), "msgId"));
					}
					if (i + 1 < mine.size()) {
						d.addProperty("downId", str(mine.get(i + 1), "msgId"));
					}
					JsonArray receivers = new JsonArray();
					for (JsonElement id : m.getAsJsonArray("receiverIds")) {
						JsonObject who = o.find("users", "id", id.getAsString()), item = new JsonObject();
						boolean read = m.getAsJsonObject("read").has(id.getAsString());
						item.addProperty("receiverName", str(who, "name"));
						item.addProperty("status", read ? "已读" : "未读");
						item.addProperty("checkTime", read ? str(m.getAsJsonObject("read"), id.getAsString()) : "");
						receivers.add(item);
					}
					d.add("msgReceivedList", receivers);
					return Req.ok(d);
				}
			}
			return Req.code("0", "消息不存在");
		});
		// 标记消息: id, msgType 0 一般, 1 已处理, 2 重要
		o.on(msg, "changeMsgType", PLAIN, (r, x) -> {
			String id = r.get("id"), type = r.get("msgType");
			JsonObject m = o.find("messages", "msgId", id);
			if (m == null || !type.matches("[012]")) {
				return Req.code("0", "标记失败");
			}
			JsonObject u = o.user(r);
			for (JsonElement e : m.getAsJsonArray("receiverIds")) {
				if (u == null || str(u, "id").equals(e.getAsString())) {
					m.getAsJsonObject("level").addProperty(e.getAsString(), type);
				}
			}
			return Req.code("1", "标记成功");
		});
		contracts();
		// 个性签名
		o.onUser(P + "im/UserDetailsAct.do", "changeUserInfo", OA, (r, u) -> {
			u.addProperty("information", decode(r.get("information")));
			return Req.code("1", "修改成功");
		});
		// 上传头像 (multipart: OAInterEncryptPara and the picture file); data is the image's address
		o.onUser(P + "im/UserDetailsAct.do", "receiveData", OA, (r, u) -> {
			byte[] pic = r.files.get("picture");
			if (pic == null || pic.length == 0) {
				return Req.code("0", "上传失败");
			}
			String name = "head" + str(u, "id") + "_" + System.currentTimeMillis();
			o.uploads.put(name, pic);
			u.addProperty("imgUrl", "https://oajk.3g.portal.example/platform/app/im/UserDetailsAct.do?method=showHeadImg&name=" + name);
			JsonObject out = Req.code("1", "上传成功");
			out.addProperty("data", str(u, "imgUrl"));
			return out;
		});
		o.s.on(P + "im/UserDetailsAct.do", "showHeadImg", r -> {
			r.contentType = "image/jpeg";
			return o.uploads.get(r.get("name"));
		});
		// 我的二维码: a QR image of the user's card
		o.onUser(P + "im/UserDetailsAct.do", "getMyQuickMark", OA, (r, u) -> {
			JsonObject d = new JsonObject();
			d.addProperty("url", "https://oajk.3g.portal.example/platform/app/im/UserDetailsAct.do?method=showQuickMark&id=" + str(u, "id"));
			return Req.ok(d);
		});
		o.s.on(P + "im/UserDetailsAct.do", "showQuickMark", r -> {
			JsonObject u;
			synchronized (o.data) {
				u = o.find("users", "id", r.get("id"));
			}
			r.contentType = "image/png";
			return u == null ? null : OaImages.qr("OA:" + str(u, "id") + ":" + str(u, "name") + ":" + str(u, "email"));
		});
		// 用户行为统计 (plain)
		o.onUser(P + "salary/appResFuncAct.do", "insertResFunc", PLAIN, (r, u) -> {
			JsonObject b = new JsonObject();
			b.addProperty("userId", str(u, "id"));
			b.addProperty("behaviorId", r.get("behaviorId"));
			b.addProperty("time", now());
			o.list("behaviors").add(b);
			return Req.code("1", "成功");
		});
		// 扫码登录电脑: the scan (appConnection, with the user) and then the confirmation of the QR code's uuid
		for (String path : new String[] { "/platform/login/TwoDimensionLoginAct.do", "/login/login/TwoDimensionLoginAct.do",
				"/login/platform/login/TwoDimensionLoginAct.do" }) {
			o.on(path, "appConnection", PLAIN, (r, x) -> {
				JsonObject u = o.user(r);
				if (u == null || r.get("twoDimensionUuid").isEmpty()) {
					return Req.code("0", "二维码已失效");
				}
				JsonObject c = new JsonObject();
				c.addProperty("uuid", r.get("twoDimensionUuid"));
				c.addProperty("userId", str(u, "id"));
				c.addProperty("scanTime", now());
				o.list("qrLogins").add(c);
				return Req.code("1", "扫描成功");
			});
			o.on(path, "appConfirm", PLAIN, (r, x) -> {
				JsonObject c = o.find("qrLogins", "uuid", r.get("twoDimensionUuid"));
				if (c == null || c.has("confirmTime")) {
					return Req.code("0", "二维码已失效");
				}
				c.addProperty("flag", r.get("flag"));
				c.addProperty("confirmTime", now());
				return Req.code("1", "登录成功");
			});
		}
		// 任务追踪 (a page; OAInterEncryptPara in the address): the user's matters in progress
		o.s.on("/v2/work/action/mobile/task/MTaskTraceAct.do", "toTaskTracePage", r -> {
			StringBuilder sb = new StringBuilder("<h4>任务追踪</h4><ul>");
			synchronized (o.data) {
				JsonObject u = o.user(r);
				if (u == null) {
					return OaWork.html("任务追踪", "<p>登录已失效，请重新登录</p>");
				}
				for (JsonElement e : o.list("matters")) {
					JsonObject m = e.getAsJsonObject();
					if ("0".equals(str(m, "status")) && str(m, "creatorId").equals(str(u, "id"))) {
						sb.append("<li>").append(str(m, "requestName")).append(" · ").append(str(m, "createTime")).append("</li>");
					}
				}
			}
			return OaWork.html("任务追踪", sb.append("</ul>").toString());
		});
	}

	private List<JsonObject> messages(JsonObject u) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : o.list("messages")) {
			if (e.getAsJsonObject().getAsJsonArray("receiverIds").toString().contains("\"" + str(u, "id") + "\"")) {
				out.add(e.getAsJsonObject());
			}
		}
		out.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
		return out;
	}

	private static String level(JsonObject m, JsonObject u) {
		String l = str(m.getAsJsonObject("level"), str(u, "id"));
		return l.isEmpty() ? "0" : l;
	}

	/** Adds a message to the message centre of some users. */
	static void message(OaServer o, String title, String text, String link, String... userIds) {
		JsonObject m = new JsonObject();
		m.addProperty("msgId", o.nextId("messages", "msgId"));
		JsonArray to = new JsonArray();
		for (String id : userIds) {
			to.add(id);
		}
		m.add("receiverIds", to);
		m.addProperty("time", now());
		m.addProperty("msgTitle", title);
		m.addProperty("introduction", text);
		m.addProperty("hasProcess", link.isEmpty() ? "0" : "1");
		m.addProperty("link", link);
		m.add("read", new JsonObject());
		m.add("level", new JsonObject());
		o.list("messages").add(m);
	}

	private void contracts() {
		String ec = P + "econtract/appEcontractAct.do", base = "https://oajk.3g.portal.example/platform/app/econtract/appEcontractAct.do?method=";
		o.onUser(ec, "getEcontracts", OA, (r, u) -> {
			JsonArray all = new JsonArray();
			for (JsonElement e : o.mine("contracts", u)) {
				JsonObject c = pick(e.getAsJsonObject(), "ecId", "ecNo", "ecName", "ecType", "ecTime", "signFlag");
				c.addProperty("name", str(u, "name"));
				c.addProperty("pdfUrl", "1".equals(str(c, "signFlag")) ? base + "downloadPdf&ecId=" + str(c, "ecId") : "");
				all.add(c);
			}
			int size = Math.max(1, num(r.get("pagesize"), 4)), page = Math.max(1, num(r.get("page"), 1));
			JsonObject d = new JsonObject();
			d.addProperty("page", String.valueOf(page));
			d.addProperty("totalPage", String.valueOf(pages(all, size)));
			d.add("econtractList", page(all, page, size));
			return Req.ok(d);
		});
		o.onUser(ec, "getEcontractModel", OA, (r, u) -> {
			JsonObject c = contract(u, r.get("ecid"));
			if (c == null) {
				return Req.code("0", "合同不存在");
			}
			JsonObject d = pick(c, "htmldata", "signatureid", "signloc");
			d.addProperty("signimg", str(c, "signimg").isEmpty() ? base + "showSignImg&name=default" : str(c, "signimg"));
			return Req.ok(d);
		});
		// 上传签名图片 (multipart: OAInterEncryptPara and the picture file); data is the image's address
		o.onUser(ec, "uploadSignImg", PLAIN, (r, u) -> {
			JsonObject c = contract(u, r.get("ecId"));
			byte[] pic = r.files.get("picture");
			if (c == null || pic == null || pic.length == 0) {
				return Req.code("0", "上传失败");
			}
			String name = "ec" + str(c, "ecId") + "_" + System.currentTimeMillis();
			o.uploads.put(name, pic);
			c.addProperty("signimg", base + "showSignImg&name=" + name);
			JsonObject out = Req.code("1", "上传成功");
			out.addProperty("data", str(c, "signimg"));
			return out;
		});
		o.s.on(ec, "showSignImg", r -> {
			r.contentType = "image/png";
			byte[] pic = o.uploads.get(r.get("name"));
			return pic != null ? pic : "default".equals(r.get("name")) ? OaImages.blank() : null;
		});
		// 签字: with the signing datagram (encdata) the contract counts as signed
		o.onUser(ec, "signOrStamp", OA, (r, u) -> {
			JsonObject c = contract(u, r.get("ecId"));
			if (c == null || r.get("encdata").isEmpty() || str(c, "signimg").isEmpty()) {
				return Req.code("0", "签字失败");
			}
			c.addProperty("signFlag", "1");
			c.addProperty("signTime", now());
			return Req.code("1", "签字成功");
		});
		o.s.on(ec, "downloadPdf", r -> {
			JsonObject c;
			synchronized (o.data) {
				c = o.find("contracts", "ecId", r.get("ecId"));
			}
			r.contentType = "application/pdf";
			return c == null || !"1".equals(str(c, "signFlag")) ? null : OaImages.pdf(str(c, "ecName") + " " + str(c, "ecNo"));
		});
	}

	private JsonObject contract(JsonObject u, String ecId) {
		JsonObject c = o.find("contracts", "ecId", ecId);
		return c != null && str(c, "userId").equals(str(u, "id")) ? c : null;
	}
}
