// Stand-in for the app's server: the old "act" API (POST <base>/Interface/api, form act,
// data=Des3(json), key) as net/HttpsUtil parses it. States as HttpsUtil.statesParse knows them:
// 200 ok, 101 empty field, 102 phone exists, 103 code not sent, 105 wrong password, 106 locked,
// 107 changed within 30 days, 201 no data, 301/302/303 code used/wrong/expired, 401 failed, 402 old password wrong.
package com.calmerio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.calmerio.stub.StubServer.*;

class OldApi {
	private final StubServer S;

	OldApi(StubServer s) {
		S = s;
	}

	Object handle(String act, JsonObject in, Req r) {
		String phone = s(in, "phone");
		User u = S.users.get(s(in, "uid"));
		int size = n(in, "size", 10);
		switch (act) {
		case "login": {
			String pw = s(in, "password");
			if (phone.length() == 0 || pw.length() == 0) return st(101);
			User a = S.byPhone(phone);
			if (a == null) return st(105);
			if (a.locked) return st(106);
			if (!pw.equals(a.password)) {
				if (++a.wrong >= 5) a.locked = true;
				return st(a.locked ? 106 : 105);
			}
			a.wrong = 0;
			Map<String, Object> m = ok("uid", a.uid);
			for (int i = 0; i < 3; i++) m.put("ad" + (i + 1) + "_uri", S.arr("loginAds").get(i).getAsString());
			return badges(a, m);
		}
		case "register":
			if (phone.length() == 0) return st(101);
			if (S.byPhone(phone) != null) return st(102);
			S.issue("reg", phone);
			return st(200);
		case "check_code": {
			String code = s(in, "code");
			if (phone.length() == 0 || code.length() == 0) return st(101);
			int c = S.check("reg", phone, code);
			if (c != 0) return st(c == 1 ? 302 : c == 2 ? 303 : 301);
			if (S.byPhone(phone) != null) return st(102);
			S.use("reg", phone);
			// the first password is the phone's last six digits (ui/RegisterSuccess shows it)
			S.createUser(phone, phone.substring(Math.max(0, phone.length() - 6)));
			return st(200);
		}
		case "get_xcode":
		case "apply_unlock":
			if (phone.length() == 0) return st(101);
			if (S.byPhone(phone) == null) return st(103);
			S.issue(act, phone);
			return st(200);
		case "forget_password":
		case "unlocked": {
			String purpose = act.equals("unlocked") ? "apply_unlock" : "get_xcode";
			String code = s(in, act.equals("unlocked") ? "code" : "xcode");
			User a = S.byPhone(phone);
			if (a == null || code.length() == 0) return st(101);
			if (S.check(purpose, phone, code) != 0) return st(401);
			S.use(purpose, phone);
			if (act.equals("unlocked")) {
				a.locked = false;
			} else {
				if (s(in, "password").length() == 0) return st(101);
				a.password = s(in, "password");
			}
			a.wrong = 0;
			return st(200);
		}
		case "hot_replies": {
			List<Object[]> all = new ArrayList<Object[]>();
			for (Question q : S.questions) for (Answer a : q.answers) all.add(new Object[] {q, a});
			Collections.sort(all, new Comparator<Object[]>() {
				public int compare(Object[] x, Object[] y) {
					return ((Answer) y[1]).agree - ((Answer) x[1]).agree;
				}
			});
			List<Object> l = new ArrayList<Object>();
			for (Object[] qa : first(all, size)) {
				Question q = (Question) qa[0];
				Answer a = (Answer) qa[1];
				l.add(m("id", a.id, "question", q.content, "agree", str(a.agree), "question_id", q.id, "comment", str(a.comments),
						"views", str(q.pv), "collection", str(collections(q)), "face", a.face, "uri", S.url("/h5/question/" + q.id),
						"author", a.name, "authorid", a.uid, "rec_time", date(a.time), "answer", a.content));
			}
			return list(l);
		}
		case "new_questions": {
			List<Question> qs = new ArrayList<Question>(S.questions);
			Collections.sort(qs, new Comparator<Question>() {
				public int compare(Question x, Question y) {
					return Long.compare(y.time, x.time);
				}
			});
			List<Object> l = new ArrayList<Object>();
			for (Question q : first(qs, size)) {
				JsonObject t = type(q.channel);
				l.add(m("item_id", q.channel, "name", q.name, "id", q.id, "question", q.content, "uid", q.uid,
						"item_value", t == null ? "null" : s(t, "name"), "time_val", date(q.time), "uri", S.url("/h5/question/" + q.id), "face", q.face));
			}
			return list(l);
		}
		case "get_type":
			return list(S.items("types"));
		case "get_keywords": {
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < S.tags.size(); i++) l.add(m("id", str(i + 1), "word", S.tags.get(i)));
			return list(l);
		}
		case "gs_articles": {
			List<Object> l = new ArrayList<Object>();
			for (JsonElement e : S.arr("articles")) {
				JsonObject a = e.getAsJsonObject(), ex = S.expert(s(a, "expert"));
				l.add(m("id", s(a, "id"), "title", s(a, "title"), "description", s(a, "description"), "level", s(ex, "level"),
						"authorid", s(ex, "uid"), "author", s(ex, "name"), "site", s(ex, "site"), "time_val", date(sec(s(a, "time"))),
						"uri", S.url("/h5/article/" + s(a, "id"))));
			}
			return list(first(l, size));
		}
		case "gs_projects":
			if (u != null) u.projectsSeen = S.arr("projects").size();
			return list(first(S.items("projects"), size));
		case "gs_lists":
			return list(first(S.items("experts"), size));
		case "get_banks":
			return ok("banks", S.data.get("banks"));
		case "getAd":
			return ok("data", S.data.get("ads"));
		case "check_version": {
			JsonObject v = S.data.getAsJsonObject("oldVersion");
			String ver = s(in, "version");
			if (u != null) u.appVersion = ver;
			if (newer(v, ver)) return ok("app", v);
			return st(201);
		}
		case "search": {
			String w = s(in, "word");
			if (w.length() == 0) return st(101);
			List<Object> l = new ArrayList<Object>();
			for (JsonObject p : S.match("projects", w, "title"))
				l.add(m("type", "1", "name", s(p, "title"), "flag", s(p, "is_full").equals("1") ? "3" : "1", "rate", s(p, "rate"),
						"publish", str(sec(s(p, "time"))), "uri", s(p, "uri")));
			for (JsonObject p : S.match("experts", w, "name", "resume"))
				l.add(m("type", "2", "name", s(p, "name"), "flag", "", "publish", str(sec(s(p, "time"))), "uri", s(p, "uri")));
			for (JsonObject p : S.match("articles", w, "title", "description"))
				l.add(m("type", "3", "title", s(p, "title"), "flag", "", "publish", str(sec(s(p, "time"))), "uri", S.url("/h5/article/" + s(p, "id"))));
			for (Question q : S.questions)
				if (q.content.contains(w) || q.keywords.contains(w))
					l.add(m("type", "4", "desc", q.content, "flag", "", "publish", str(q.time), "uri", S.url("/h5/question/" + q.id)));
			return list(first(l, size));
		}
		}
		// the rest needs a signed-in user
		if (u == null) return SIGNED_IN.contains(" " + act + " ") ? st(101) : null;
		switch (act) {
		case "push":
			u.quit = s(in, "quit");
			return badges(u, ok());
		case "get_self": {
			int agrees = 0;
			for (Question q : S.questions) for (Answer a : q.answers) if (a.uid.equals(u.uid)) agrees += a.agree;
			// without an avatar of its own the account gets the default one: the app loads "face" as an image
			String face = u.face.length() > 0 ? u.face : S.url("/img/head_default.png");
			return ok("self", m("uid", u.uid, "name", u.phone, "face", face, "gender", u.gender, "nick", u.nick,
					"email", u.email, "level", str(S.rank(u)), "title", S.rankName(S.rank(u)), "idno", u.idno, "agrees", str(agrees),
					"collections", str(u.collects.size())));
		}
		case "get_logs":
			u.logsSeen = u.logs.size();
			return list(new ArrayList<Object>(u.logs));
		case "till": {
			double received = 0, earnings = 0, prereceive = 0, preprofit = 0, funds = 0, expend = 0;
			for (Map<String, Object> i : u.investments) {
				funds += d(i, "fund");
				if (S.phase(i) == 2) {
					received += d(i, "fund") + profit(i);
					earnings += profit(i);
				} else {
					prereceive += d(i, "fund") + profit(i);
					preprofit += profit(i);
				}
			}
			for (Map<String, Object> f : u.funds)
				if ("4".equals(f.get("type"))) expend += Double.parseDouble(String.valueOf(f.get("fund")));
			int reds = S.unclaimed(u);
			return ok("till", m("received", money(received), "frozen", money(0), "earnings", money(earnings),
					"reg_uri", u.escrow ? "" : S.url("/h5/escrow/open?uid=" + u.uid), "times", str(u.investments.size()), "uid", u.uid,
					"available", money(u.balance), "reds", str(reds), "funds", money(funds), "expend", money(expend),
					"prereceive", money(prereceive), "preprofit", money(preprofit),
					"card_uri", u.card ? "" : S.url("/h5/card/bind?uid=" + u.uid), "have_red", reds > 0 ? "2" : "1"));
		}
		case "gifts":
			return list(new ArrayList<Object>(u.gifts));
		case "get_gift":
			for (Map<String, Object> g : u.gifts) {
				if (g.get("id").equals(s(in, "id")) && "1".equals(g.get("receive"))) {
					g.put("receive", "2");
					g.put("receive_time", str(now()));
					double f = Double.parseDouble((String) g.get("fund"));
					u.balance += f;
					u.funds.add(0, m("id", S.id(), "type", "3", "fund", money(f), "note", "领取" + g.get("item"),
							"balance", money(u.balance), "time", date(now())));
					S.log(u, "13", "领取了" + g.get("item") + " <font color=\"#ff6600\">" + money(f) + "元</font>", "");
					return st(200);
				}
			}
			return st(401);
		case "transaction_lists": {
			List<Map<String, Object>> inv = new ArrayList<Map<String, Object>>(u.investments);
			Collections.reverse(inv);
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> i : first(inv, size)) {
				int ph = S.phase(i);
				l.add(m("rec_time", day(end(i)), "id", i.get("id"), "time", date(((Number) i.get("start")).longValue()), "name", i.get("name"),
						"fund", money(d(i, "fund")), "flag", ph == 2 ? "3" : ph == 1 ? "2" : "1", "rate", String.valueOf(i.get("rate")),
						"profit", money(profit(i)), "uri", S.url("/h5/invest/" + i.get("id"))));
			}
			return list(l);
		}
		case "fund_lists":
			return list(new ArrayList<Object>(first(u.funds, size)));
		case "put_question": {
			String cc = s(in, "cc");
			if (cc.length() == 0) return st(101);
			Question q = S.ask(u, cc, s(in, "channelid"), s(in, "keywords"));
			for (String t : q.keywords.split("[,，\\s]+"))
				if (t.length() > 0 && !S.tags.contains(t)) S.tags.add(t);
			S.log(u, "11", "提问：" + cc, "");
			return st(200);
		}
		case "gs_cash":
		case "paypal": {
			double f;
			try {
				f = Double.parseDouble(s(in, "fund"));
			} catch (NumberFormatException e) {
				return st(101);
			}
			String bank = "";
			if (act.equals("paypal")) {
				for (JsonElement e : S.arr("banks"))
					if (s(e.getAsJsonObject(), "bank_id").equals(s(in, "bank_id"))) bank = s(e.getAsJsonObject(), "name");
				if (bank.length() == 0) return st(101);
			}
			// the withdrawal itself is done on that page, which is not served
			return ok(act.equals("paypal") ? "pay_uri" : "card_uri",
					S.url("/h5/withdraw?uid=" + u.uid + "&fund=" + money(f) + (bank.length() > 0 ? "&bank_id=" + s(in, "bank_id") : "")));
		}
		case "put_email":
			if (s(in, "email").length() == 0) return st(101);
			u.pendingEmail = s(in, "email");
			S.issue("email", u.pendingEmail);
			return st(200);
		case "put_email_code": {
			if (s(in, "code").length() == 0) return st(101);
			int c = S.check("email", u.pendingEmail, s(in, "code"));
			if (c != 0) return st(c == 1 ? 302 : c == 2 ? 303 : 301);
			S.use("email", u.pendingEmail);
			u.email = u.pendingEmail;
			u.changed.put("email", now());
			S.log(u, "11", "绑定邮箱 " + u.email, "");
			return st(200);
		}
		case "put_gender":
		case "modify_nick":
		case "put_idno": {
			String key = act.equals("put_gender") ? "gender" : act.equals("modify_nick") ? "nick" : "idno";
			String v = s(in, key);
			if (v.length() == 0 || key.equals("gender") && !v.equals("1") && !v.equals("2")) return st(101);
			if (used(u, key)) return st(107);
			if (key.equals("gender")) u.gender = v;
			else if (key.equals("nick")) u.nick = v;
			else u.idno = v;
			u.changed.put(key, now());
			S.log(u, "11", "修改了个人资料", "");
			return st(200);
		}
		case "modify_password":
			if (!u.password.equals(s(in, "password"))) return st(402);
			if (s(in, "n_password").length() == 0) return st(101);
			u.password = s(in, "n_password");
			return st(200);
		case "modify_face": {
			Upload f = S.keep(r, u.uid);
			if (f == null) return st(101);
			u.face = S.uploadUrl(f);
			return st(200);
		}
		case "used_action_check":
			return ok("used", m("nick", used(u, "nick") ? "1" : "2", "gender", used(u, "gender") ? "1" : "2",
					"idno", used(u, "idno") ? "1" : "2", "email", used(u, "email") ? "1" : "2"));
		case "saveInvestVentureProperty": {
			Map<String, String> q = new java.util.LinkedHashMap<String, String>();
			for (String k : new String[] {"next12monthInvestAmt", "investedFinProd_list", "property_list", "birthday"}) q.put(k, s(in, k));
			u.questionnaire = q;
			return st(200);
		}
		}
		return null;
	}

	private static final String SIGNED_IN = " push get_self get_logs till gifts get_gift transaction_lists fund_lists put_question gs_cash"
			+ " paypal put_email put_email_code put_gender modify_nick put_idno modify_password modify_face used_action_check saveInvestVentureProperty ";

	/** Changed within the last 30 days (the old server allows one change a month). */
	private static boolean used(User u, String key) {
		Long t = u.changed.get(key);
		return t != null && now() - t < 30L * 86400;
	}

	private int collections(Question q) {
		int c = q.collection;
		for (User x : S.users.values()) for (Map<String, Object> k : x.collects) if ("QSTN".equals(k.get("type")) && q.id.equals(k.get("ref"))) c++;
		return c;
	}

	private JsonObject type(String id) {
		for (JsonElement e : S.arr("types")) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	/** Whether the catalogue's old version is newer than the one the app reported. */
	private static boolean newer(JsonObject v, String ver) {
		if (ver.length() == 0 || ver.equals(s(v, "version")) || ver.equals(s(v, "code"))) return false;
		try {
			return Integer.parseInt(ver) < n(v, "code", 0);
		} catch (NumberFormatException e) {
			return ver.compareTo(s(v, "version")) < 0;
		}
	}

	/** The menu badges: "2" shows one, "1" none (bean/Messages). */
	private Map<String, Object> badges(User u, Map<String, Object> m) {
		String update = newer(S.data.getAsJsonObject("oldVersion"), u.appVersion) ? "2" : "1";
		String red = S.unclaimed(u) > 0 ? "2" : "1";
		m.put("s100", u.logs.size() > u.logsSeen ? "2" : "1");
		m.put("s200", S.arr("projects").size() > u.projectsSeen ? "2" : "1");
		m.put("s300", "1");
		m.put("s400", red);
		m.put("s401", red);
		m.put("s500", update);
		m.put("s501", update);
		m.put("uri", S.data.get("duobaoUri").getAsString());
		return m;
	}

	private static Map<String, Object> list(List<?> l) {
		return ok("lists", l);
	}
}
