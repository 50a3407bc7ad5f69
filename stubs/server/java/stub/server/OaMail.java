/*
 * Stand-in for the OA mail server's new-mail check (ReceiveMailService: http://test.work.example/v2/
 * + RECEIVE_MAIL, getnoreadEmail): from data.json's "mails", the user's unread mails that no earlier
 * check has reported, newest first; the answer is {"appencrypt": DES(json, APP_CODE)}.
 */
package stub.server;

import static stub.server.OaServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer.Req;

final class OaMail {
	private OaMail() {
	}

	static void register(final OaServer o) {
		o.s.on("/v2/app/email/AppEmailAct.do", "getnoreadEmail", r -> {
			JsonObject answer;
			synchronized (o.data) {
				answer = newMail(o, r);
			}
			JsonObject wrapped = new JsonObject();
			wrapped.addProperty("appencrypt", Des.encrypt(answer.toString(), Des.APP_CODE));
			return wrapped.toString();
		});
	}

	/** Code "-50" unless the resourceId is a user with this device bound; else the new unread mails. */
	private static JsonObject newMail(OaServer o, Req r) {
		JsonObject u = o.find("users", "id", r.get("resourceId"));
		if (u == null || !u.getAsJsonArray("devices").contains(new JsonPrimitive(r.get("deviceId")))) {
			return Req.code("-50", "登录已失效，请重新登录");
		}
		List<JsonObject> fresh = new ArrayList<JsonObject>();
		for (JsonElement e : o.list("mails")) {
			JsonObject m = e.getAsJsonObject();
			if (str(u, "id").equals(str(m, "to")) && !m.get("read").getAsBoolean() && !m.get("alerted").getAsBoolean()) {
				fresh.add(m);
			}
		}
		fresh.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
		if (fresh.isEmpty()) {
			return Req.code("0", "没有新邮件");
		}
		JsonObject d = new JsonObject();
		d.addProperty("unreadMessage", fresh.size());
		for (int i = 0; i < Math.min(2, fresh.size()); i++) {
			JsonObject m = fresh.get(i);
			d.addProperty(i == 0 ? "authorName" : "authorName1", str(m, "authorName"));
			d.addProperty(i == 0 ? "mesTitle" : "mesTitle1", str(m, "mesTitle"));
		}
		for (JsonObject m : fresh) {
			m.addProperty("alerted", true);
		}
		o.s.log("new mail for " + str(u, "loginId") + ": " + fresh.size());
		return Req.ok(d);
	}
}
