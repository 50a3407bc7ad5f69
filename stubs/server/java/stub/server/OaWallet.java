/*
 * Stand-in for the wallet server (Constant.SERVER_SITE_WALLET, encryptPara / appencrypt with
 * WALLET_DES_KEY): wallet overview and agreement, salary account and months, bill, withdrawal and its
 * progress, tax plan and its confirmation, wallet settings; and the OA server's wallet help centre.
 */
package stub.server;

import static stub.server.OaServer.OA;
import static stub.server.OaServer.P;
import static stub.server.OaServer.WALLET;
import static stub.server.OaServer.num;
import static stub.server.OaServer.now;
import static stub.server.OaServer.page;
import static stub.server.OaServer.pages;
import static stub.server.OaServer.pick;
import static stub.server.OaServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stub.server.StubServer.Req;

final class OaWallet {
	private static final String SALARY = "/app/salary/userSalaryAct.do";
	private final OaServer o;

	private OaWallet(OaServer o) {
		this.o = o;
	}

	static void register(OaServer o) {
		new OaWallet(o).routes();
	}

	private JsonObject wallet(JsonObject u) {
		JsonObject w = o.find("wallets", "userId", str(u, "id"));
		if (w == null) {
			w = new JsonObject();
			w.addProperty("userId", str(u, "id"));
			w.addProperty("isshow", "false");
			o.list("wallets").add(w);
		}
		return w;
	}

	/** The user's salary months, newest first. */
	private List<JsonObject> months(JsonObject u) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : o.mine("salaries", u)) {
			out.add(e.getAsJsonObject());
		}
		out.sort((a, b) -> str(b, "month").compareTo(str(a, "month")));
		return out;
	}

	private JsonObject month(JsonObject u, String id) {
		JsonObject m = o.find("salaries", "id", id);
		return m != null && str(m, "userId").equals(str(u, "id")) ? m : null;
	}

	static String money(BigDecimal b) {
		return b.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	static BigDecimal dec(String s) {
		try {
			return new BigDecimal(s.trim().replace("+", ""));
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	/** A bill record; returns it for the withdrawal's progress. */
	private JsonObject record(JsonObject u, String signedMoney, String type, String name, String jump) {
		JsonObject r = new JsonObject();
		r.addProperty("recordId", o.nextId("walletRecords", "recordId"));
		r.addProperty("userId", str(u, "id"));
		r.addProperty("recordmoney", signedMoney);
		r.addProperty("recordtype", type);
		r.addProperty("recordtime", now());
		r.addProperty("recordname", name);
		r.addProperty("jumptype", jump);
		o.list("walletRecords").add(r);
		return r;
	}

	/** The server-time stamp (ServerTimeThread) that money moves carry: within ten minutes of now. */
	private static boolean fresh(String calltime) {
		Date d = OaPersonal.parseTime(calltime);
		return d != null && Math.abs(d.getTime() - System.currentTimeMillis()) < 600000;
	}

	private void routes() {
		// 钱包总览
		o.onUser(SALARY, "getUserSalary", WALLET, (r, u) -> {
			JsonObject w = wallet(u);
			return Req.ok(pick(w, "isshow", "isagree", "financeUrl", "sfut", "isbanding", "banknum", "leftmoney", "webfinancemoney",
					"unrecvmoney", "myMoneyUrl", "iscbs", "isautocashmoney", "isplanmaxmoney", "generalMoney", "financeMoney"));
		});
		o.onUser(SALARY, "toUserAgree", WALLET, (r, u) -> {
			wallet(u).addProperty("isagree", "true");
			return Req.code("1", "已同意钱包服务协议");
		});
		// 工资账户 / 本月工资明细: the newest month
		o.onUser(SALARY, "getUserSalaryInfo", WALLET, (r, u) -> {
			JsonObject w = wallet(u);
			JsonObject d = pick(w, "delaysend", "islocal", "leftmoney", "allsavemoney", "allsavepayment", "hrmail", "hrphone");
			List<JsonObject> months = months(u);
			if (!months.isEmpty()) {
				JsonObject m = months.get(0), other = new JsonObject();
				other.addProperty("hrmsalarydetailid", str(m, "id"));
				other.addProperty("isplan", str(m, "isplan"));
				other.addProperty("month", str(m, "month"));
				d.add("mainItems", m.get("mainItems"));
				d.add("otherItems", other);
			}
			return Req.ok(d);
		});
		// 历史收入: months, 10 a page (pagesize is the number of pages)
		o.onUser(SALARY, "getSalaryTimeByResouceId", WALLET, (r, u) -> {
			JsonArray all = new JsonArray();
			for (JsonObject m : months(u)) {
				JsonObject item = new JsonObject();
				item.addProperty("id", str(m, "id"));
				item.addProperty("item", str(m, "month"));
				all.add(item);
			}
			JsonObject d = new JsonObject();
			d.addProperty("pagesize", pages(all, 10));
			d.add("list", page(all, num(r.get("pagenum"), 1), 10));
			return Req.ok(d);
		});
		o.onUser(SALARY, "getSalaryDetailById", WALLET, (r, u) -> {
			JsonObject m = month(u, r.get("id"));
			if (m == null) {
				return Req.code("0", "工资单不存在");
			}
			JsonObject other = new JsonObject();
			other.addProperty("month", str(m, "month"));
			other.addProperty("isplan", str(m, "isplan"));
			other.addProperty("menuName", str(m, "item"));
			other.addProperty("hrmsalarydetailid", str(m, "id"));
			JsonObject d = new JsonObject();
			d.add("mainItems", m.get("mainItems"));
			d.add("otherItemsBean", other);
			return Req.ok(d);
		});
		// 领取清单 / 已完成的税务筹划
		o.onUser(SALARY, "getSalaryPlanById", WALLET, (r, u) -> {
			JsonObject m = month(u, r.get("id"));
			if (m == null) {
				return Req.code("0", "工资单不存在");
			}
			JsonObject d = new JsonObject();
			d.add("resultlists", m.get("plan"));
			JsonObject out = Req.ok(d);
			out.addProperty("message", m.getAsJsonArray("plan").size() == 0 ? "本月尚未进行税务筹划" : "成功");
			return out;
		});
		// 账单: newest first, 10 a page
		o.onUser(SALARY, "getSalaryRecordByResouceId", WALLET, (r, u) -> {
			List<JsonObject> recs = new ArrayList<JsonObject>();
			for (JsonElement e : o.mine("walletRecords", u)) {
				recs.add(e.getAsJsonObject());
			}
			recs.sort((a, b) -> str(b, "recordtime").compareTo(str(a, "recordtime")));
			JsonArray all = new JsonArray();
			for (JsonObject rec : recs) {
				all.add(pick(rec, "recordmoney", "recordtype", "recordtime", "recordname", "recordId", "jumptype"));
			}
			JsonObject d = new JsonObject();
			d.addProperty("totalpage", pages(all, 10));
			d.add("resultlists", page(all, num(r.get("pagenum"), 1), 10));
			return Req.ok(d);
		});
		// 转出进度
		o.onUser(SALARY, "payoutProcess", WALLET, (r, u) -> {
			JsonObject rec = o.find("walletRecords", "recordId", r.get("recordId"));
			if (rec == null || !str(rec, "userId").equals(str(u, "id")) || str(rec, "jumptype").isEmpty()) {
				return Req.code("0", "记录不存在");
			}
			JsonObject d = pick(rec, "payoutinstructions", "payoutto", "payoutstatus");
			d.addProperty("money", str(rec, "recordmoney").replace("-", ""));
			d.addProperty("createtime", str(rec, "recordtime"));
			d.add("processlist", rec.get("processlist"));
			return Req.ok(d);
		});
		// 工资转出: payType 0 to the bank card, 1 to the general balance
		o.onUser(SALARY, "cashMoney", WALLET, (r, u) -> {
			JsonObject w = wallet(u);
			BigDecimal amount = dec(r.get("recordmoney")), left = dec(str(w, "leftmoney"));
			if (!fresh(r.get("calltime"))) {
				return Req.code("0", "请求已过期，请核对手机时间后重试");
			}
			if (amount.signum() <= 0 || amount.compareTo(left) > 0) {
				return Req.code("0", "转出金额有误");
			}
			boolean card = !"1".equals(r.get("payType"));
			if (!card && !"true".equals(str(w, "iscbs"))) {
				return Req.code("0", "暂不支持转出到普通余额");
			}
			w.addProperty("leftmoney", money(left.subtract(amount)));
			String to = card ? "尾号" + str(w, "banknum").substring(Math.max(0, str(w, "banknum").length() - 4)) : "普通余额";
			JsonObject rec = record(u, "-" + money(amount), "工资转出", card ? "转出到银行卡" : "转出到普通余额", "1");
			rec.addProperty("payoutinstructions", card ? "银行卡" : "普通余额");
			rec.addProperty("payoutto", to);
			rec.addProperty("payoutstatus", "处理中");
			JsonArray steps = new JsonArray();
			JsonObject step = new JsonObject();
			step.addProperty("operatetime", now());
			step.addProperty("content", "提交转出申请");
			step.addProperty("status", "1");
			steps.add(step);
			step = new JsonObject();
			step.addProperty("operatetime", "");
			step.addProperty("content", card ? "银行处理中" : "余额入账中");
			step.addProperty("status", "0");
			steps.add(step);
			rec.add("processlist", steps);
			return Req.code("1", "转出申请已提交");
		});
		// 税务筹划 and its confirmation (once a month)
		o.onUser(SALARY, "getUserSalaryplan", WALLET, (r, u) -> {
			JsonObject m = month(u, r.get("hrmsalarydetailid"));
			if (m == null || !"true".equals(str(m, "isplan"))) {
				return Req.code("0", "本月不能进行税务筹划");
			}
			JsonObject d = pick(m.getAsJsonObject("tax"), "levelmoney", "allsavemoney", "taxablemoney", "payborrowment", "allOughtpayment", "allTax");
			d.addProperty("hrmsalaryid", str(m, "hrmsalaryid"));
			d.addProperty("hrmsalarydetailid", str(m, "id"));
			return Req.ok(d);
		});
		o.onUser(SALARY, "getUserSalaryCnfirmplan", WALLET, (r, u) -> {
			JsonObject m = month(u, r.get("hrmsalarydetailid"));
			if (m == null || !"true".equals(str(m, "isplan"))) {
				return Req.code("0", "本月已完成税务筹划");
			}
			if (!fresh(r.get("calltime"))) {
				return Req.code("0", "请求已过期，请核对手机时间后重试");
			}
			BigDecimal real = dec(r.get("planrealmoney")), get = dec(r.get("plangetmoney"));
			if (real.signum() <= 0 || get.compareTo(dec(str(m.getAsJsonObject("tax"), "taxablemoney"))) > 0) {
				return Req.code("0", "筹划金额有误");
			}
			JsonArray plan = new JsonArray();
			String[][] rows = { { "申请工资", r.get("plangetmoney") }, { "实缴个税", r.get("plantax") },
					{ "扣除金额", str(m.getAsJsonObject("tax"), "allsavemoney") }, { "实发工资", r.get("planrealmoney") },
					{ "累计结余", r.get("savemoney") }, { "累计节税", r.get("allSavePayment") } };
			for (String[] row : rows) {
				JsonObject item = new JsonObject();
				item.addProperty("menuName", row[0]);
				item.addProperty("salaryValue", money(dec(row[1])));
				plan.add(item);
			}
			m.add("plan", plan);
			m.addProperty("isplan", "false");
			JsonObject w = wallet(u);
			w.addProperty("leftmoney", money(dec(str(w, "leftmoney")).add(real)));
			w.addProperty("unrecvmoney", money(dec(str(w, "unrecvmoney")).subtract(real).max(BigDecimal.ZERO)));
			w.addProperty("allsavepayment", money(dec(r.get("allSavePayment"))));
			record(u, "+" + money(real), "工资入账", str(m, "item"), "");
			return Req.code("1", "税务筹划已确认");
		});
		// 钱包设置
		o.onUser(SALARY, "changeSalaryControl", WALLET, (r, u) -> {
			JsonObject w = wallet(u);
			w.addProperty("isautocashmoney", r.get("isautocashmoney"));
			w.addProperty("isplanmaxmoney", r.get("isplanmaxmoney"));
			return Req.code("1", "设置成功");
		});
		// 帮助中心 (OA server), 10 a page
		o.onUser(P + "apphelpcenter/APPHelpCenterAPPShowAct.do", "toListPage", OA, (r, u) -> {
			JsonArray all = o.list("helpCenter");
			JsonObject d = new JsonObject();
			d.addProperty("totalPage", pages(all, 10));
			d.add("dataList", page(all, num(r.get("offsetvalue"), 1), 10));
			return Req.ok(d);
		});
		// 绑定通行证账号: a code (into the log) and the binding
		o.onUser(SALARY, "getVerifyCode", WALLET, (r, u) -> {
			String code = String.format("%06d", o.random.nextInt(1000000));
			wallet(u).addProperty("bindCode", code);
			wallet(u).addProperty("bindMobile", r.get("mobile"));
			o.s.log("wallet bind code for " + str(u, "loginId") + " (" + r.get("mobile") + "): " + code);
			return Req.code("1", "验证码已发送");
		});
		o.onUser(P + "hrmFangRelationBandingAct.do", "fangCountBind", WALLET, (r, u) -> {
			JsonObject w = wallet(u);
			if (str(w, "bindCode").isEmpty() || !str(w, "bindCode").equals(r.get("verifyCode")) || !str(w, "bindMobile").equals(r.get("mobile"))) {
				return Req.code("0", "验证码错误");
			}
			w.remove("bindCode");
			w.addProperty("isbanding", "1");
			return Req.code("1", "绑定成功");
		});
	}
}
