// Stand-in for the app's server: the new Api_v4 API (POST <base>/Api_v4/<path>, form
// param=Des3(json) with appId, verNum, time and uid when signed in) as net/HttpsUtils parses it.
// States as util/RequestCoedeUtil knows them: 200 ok, 7-digit codes for errors. Replies parsed as
// Map<String,String> stay flat; doLogin/doReg errors carry no "uid" text.
package com.calmerio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.calmerio.stub.StubServer.*;

class NewApi {
	private final StubServer S;

	NewApi(StubServer s) {
		S = s;
	}

	Object handle(String path, JsonObject in, Req r) {
		String mobile = s(in, "mobile");
		int p = n(in, "p", 1), ps = n(in, "pageSize", 10);
		switch (path) {
		case "/Reg/getMobileVerifyCode":
		case "/Passwd/getMobileVerifyCode": {
			int bad = badMobile(mobile);
			if (bad != 0) return st(bad);
			boolean reg = path.startsWith("/Reg");
			if (reg && S.byPhone(mobile) != null) return st(4101003);
			if (!reg && S.byPhone(mobile) == null) return st(4101004);
			S.issue(reg ? "reg" : "passwd", mobile);
			return st(200);
		}
		case "/Reg/checkMobileVerifyCode": {
			String code = s(in, "mobileVerifyCode");
			if (code.length() == 0) return st(4103001);
			int c = S.check("reg", mobile, code);
			if (c != 0) return st(c == 2 ? 4103004 : 4103003);
			S.verified.add(mobile);
			return st(200);
		}
		case "/Passwd/doResetPasswd": {
			User u = S.byPhone(mobile);
			if (u == null) return st(badMobile(mobile) != 0 ? badMobile(mobile) : 4101004);
			String code = s(in, "mobileVerifyCode"), pw = s(in, "passwd");
			if (code.length() == 0) return st(4103001);
			int c = S.check("passwd", mobile, code);
			if (c != 0) return st(c == 2 ? 4103004 : 4103003);
			if (pw.length() == 0) return st(4106001);
			if (badPassword(pw)) return st(4106002);
			S.use("passwd", mobile);
			u.password = pw;
			return st(200);
		}
		case "/Reg/doCheckMobile": {
			int bad = badMobile(mobile);
			if (bad != 0) return st(bad);
			return ok("hasRegMobile", S.byPhone(mobile) == null ? 1 : 2);
		}
		case "/User/doAuthRcmderCode": {
			String code = s(in, "rcmderCode");
			if (code.length() == 0) return st(4120001);
			return ok("existRcmderCode", S.users.containsKey(code) ? 2 : 1);
		}
		case "/Reg/doReg": {
			int bad = badMobile(mobile);
			if (bad != 0) return st(bad);
			if (S.byPhone(mobile) != null) return st(4101003);
			if (!S.verified.contains(mobile)) return st(4103003);
			String pw = s(in, "passwd"), rc = s(in, "rcmderCode");
			if (pw.length() == 0) return st(4106001);
			if (badPassword(pw)) return st(4106002);
			if (rc.length() > 0 && !S.users.containsKey(rc)) return st(4120003);
			S.verified.remove(mobile);
			S.use("reg", mobile);
			User u = S.createUser(mobile, pw);
			u.rcmder = rc;
			if (s(in, "nickname").length() > 0) u.nick = s(in, "nickname");
			if (s(in, "gender").length() > 0) u.gender = s(in, "gender");
			JsonObject t = obj(s(in, "tuser"));
			if (t != null) {
				bind(t, u);
				if (u.nick.length() == 0) u.nick = s(t, "nickname");
				if (u.gender.length() == 0 && !s(t, "gender").equals("0")) u.gender = s(t, "gender");
				u.face = s(t, "faceUrl");
			}
			return n(in, "isLogin", 1) == 2 ? login(u, in) : st(200);
		}
		case "/Login/doLogin": {
			JsonObject t = obj(s(in, "tuser"));
			String pw = s(in, "passwd");
			if (t != null && mobile.length() == 0) {
				User u = S.partners.get(s(t, "partnerCode") + ":" + s(t, "openid"));
				return u == null ? st(4006001) : login(u, in);
			}
			int bad = badMobile(mobile);
			if (bad != 0) return st(bad);
			User u = S.byPhone(mobile);
			if (u == null) return st(4101004);
			if (pw.length() == 0) return st(4106001);
			if (!pw.equals(u.password)) return st(4106003);
			if (t != null) bind(t, u);
			return login(u, in);
		}
		case "/App/getCnfList":
			return ok("cnfList", S.data.get("cnfList"));
		case "/Share/getShareCnfList":
			return ok("shareCnfList", S.data.get("shareCnfList"));
		case "/Ad/getOperAdList": {
			JsonElement l = S.data.getAsJsonObject("carousel").get(s(in, "type"));
			return ok("carouselList", l != null ? l : new ArrayList<Object>());
		}
		case "/App/getLatestVer":
			return ok("ver", S.data.get("version"));
		case "/Rel/index":
			return ok("data", S.data.get("rel"));
		case "/GongHuo/info": {
			List<Map<String, Object>> g = maps(S.data.get("gonggao")), h = maps(S.data.get("huodong"));
			for (Map<String, Object> a : g) a.put("end_time", String.valueOf(sec((String) a.get("end"))));
			for (Map<String, Object> a : h) a.put("end_time", String.valueOf(sec((String) a.get("end"))));
			// "" stands for none; the app strips it before parsing
			return ok("data", m("gonggao", g.isEmpty() ? "" : g, "huodong", h.isEmpty() ? "" : h.get(0)));
		}
		case "/Activity/getActivityList": {
			List<Map<String, Object>> l = maps(S.data.get("activities"));
			for (Map<String, Object> a : l) a.put("status", sec((String) a.get("end")) > now() ? 1 : 2);
			return ok("depositList", page(l, p, ps));
		}
		case "/Trust/getIndex": {
			List<Object> l = new ArrayList<Object>();
			for (String cat : new String[] {"XTB", "DCB", "YPB"}) for (Map<String, Object> t : trust(cat, "")) {
				t.put("category", cat);
				l.add(t);
			}
			return ok("depositList", l);
		}
		case "/Trust/getTrustBaoList":
			return ok("trustBaoList", page(trust("XTB", s(in, "status")), p, ps));
		case "/Trust/getJingZhiList":
			return ok("jingBaoList", page(trust("JZB", s(in, "status")), p, ps));
		case "/Trust/getYinPiaoList":
			return ok("yinBaoList", page(trust("YPB", s(in, "status")), p, ps));
		case "/Trust/getDepositList":
			return ok("depositList", trust("DCB", s(in, "status")));
		case "/Product/financing": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : maps(S.data.get("products")))
				if (status(s(in, "status"), num(o, "flag"))) {
					o.putAll(m("payTime", S.t0 + num(o, "payIn") * 86400, "serverTime", now(), "url", "/product/" + o.get("id")));
					l.add(o);
				}
			return ok("data", page(l, p, ps));
		}
		case "/MasterPers/getMasterArticleList": {
			List<Object> l = new ArrayList<Object>();
			for (JsonElement e : S.arr("articles")) {
				JsonObject a = e.getAsJsonObject(), ex = S.expert(s(a, "expert"));
				l.add(m("url", "/article/" + s(a, "id"), "title", s(a, "title"), "masterFaceUrl", s(ex, "face"),
						"masterNickname", s(ex, "name"), "pv", s(a, "pv"), "createTime", day(sec(s(a, "time")))));
			}
			return ok("articleList", page(l, p, ps));
		}
		case "/Qstn/getHotQstnList": {
			List<Question> qs = new ArrayList<Question>();
			for (Question q : S.questions) if (!q.answers.isEmpty()) qs.add(q);
			Collections.sort(qs, new Comparator<Question>() {
				public int compare(Question x, Question y) {
					return y.pv - x.pv;
				}
			});
			List<Object> l = new ArrayList<Object>();
			for (Question q : page(qs, p, ps)) {
				Answer best = q.answers.get(0);
				for (Answer a : q.answers) if (a.agree > best.agree) best = a;
				l.add(m("url", qUrl(q), "content", q.content, "askerFaceUrl", q.face, "askerNickname", q.name, "askTime", q.time,
						"pv", String.valueOf(q.pv), "ansCnt", String.valueOf(q.answers.size()), "bestAns", m("content", best.content)));
			}
			return ok("qstnList", l);
		}
		case "/Search/getKeywordList": {
			final List<String> words = new ArrayList<String>();
			for (JsonElement e : S.arr("keywords")) words.add(e.getAsString());
			for (String w : S.searches.keySet()) if (!words.contains(w)) words.add(w);
			Collections.sort(words, new Comparator<String>() {
				public int compare(String x, String y) {
					return count(y) - count(x);
				}
			});
			List<Object> l = new ArrayList<Object>();
			for (String w : first(words, 10)) l.add(m("keyword", w));
			return ok("keywordList", l);
		}
		case "/Search/doSearch": {
			String w = s(in, "keyword");
			if (w.length() == 0) return st(4115001);
			if (p <= 1) S.searches.put(w, count(w) + 1);
			List<Object> l = new ArrayList<Object>();
			for (JsonObject a : S.match("articles", w, "title", "description"))
				l.add(found("ARTICLE", S.url("/h5/article/" + s(a, "id")), s(a, "title"), S.expert(s(a, "expert")), s(a, "description"), sec(s(a, "time"))));
			for (JsonObject x : S.match("experts", w, "name", "resume", "title"))
				l.add(found("MASTER", s(x, "uri"), s(x, "title"), x, s(x, "resume"), sec(s(x, "time"))));
			for (JsonObject o : S.match("products", w, "title"))
				l.add(found("PROD", S.url("/h5/product/" + s(o, "id")), s(o, "title"), null, s(o, "rate") + "% " + s(o, "term"), S.t0));
			for (Question q : S.questions)
				if (q.content.contains(w) || q.keywords.contains(w))
					l.add(m("type", "QSTN", "url", qUrl(q), "title", q.content, "faceUrl", q.face, "nickname", q.name, "content", q.content,
							"createTime", String.valueOf(q.time)));
			return ok("resultList", page(l, p, ps));
		}
		}
		// the rest needs a signed-in user
		String uid = s(in, "uid");
		User u = S.users.get(uid);
		if (u == null) return SIGNED_IN.contains(" " + path + " ") ? st(uid.length() == 0 ? 4004001 : 4004002) : null;
		switch (path) {
		case "/User/getMyself": {
			int borrow = 0, raising = 0;
			double accum = 0, assets = u.balance;
			for (Map<String, Object> i : u.investments) {
				int ph = S.phase(i);
				if (ph == 0) raising++;
				if (ph == 1) borrow++;
				if (ph == 2) accum += profit(i);
				else assets += d(i, "fund");
			}
			int rank = S.rank(u);
			return ok("self", m("uid", u.uid, "nickname", u.nick, "phone", u.phone, "trueName", u.trueName,
					"faceUrl", u.face, "gender", u.gender, "email", u.email, "qq", u.qq, "hasOpenUmp", u.escrow ? 2 : 1,
					"hasOpenAutoBid", u.hasOpenAutoBid, "newMessage", unseen(u), "newMsgCnt", unseen(u), "accumInIntst", accum,
					"totalAsset", money(assets), "bal", u.balance, "borrowCount", String.valueOf(borrow), "inVote", String.valueOf(raising),
					"cash", String.valueOf(S.unclaimed(u)), "contacts", String.valueOf(invited(u)),
					"grade", m("rank", String.valueOf(rank), "title", S.rankName(rank), "sign", signedToday(u) ? 2 : 1)));
		}
		case "/Grade/self": {
			int rank = S.rank(u);
			return ok("data", m("nickname", u.shownName(), "uid", u.uid, "rank", rank, "rankname", S.rankName(rank),
					"nextname", S.rankName(Math.min(rank + 1, 15)), "sign", signedToday(u) ? 2 : 1, "cash", String.valueOf(S.unclaimed(u)),
					"ones", String.valueOf(invited(u)), "money", money(invited(u) * S.data.get("inviteReward").getAsDouble()),
					"signDesc", S.data.get("signCoins").getAsString(), "faceUrl", u.face, "myRelUrl", S.data.get("myRelUrl").getAsString()));
		}
		case "/Grade/signIn": {
			if (signedToday(u)) return m("state", 200, "msg", "今日已签到");
			u.lastSign = day(now());
			u.coins += S.data.get("signCoins").getAsInt();
			int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			return ok("data", m("week", dow == Calendar.SUNDAY ? 7 : dow - 1));
		}
		case "/User/doSetNickname": {
			String nick = s(in, "nickname");
			if (nick.length() == 0) return st(4105001);
			int len = 0;
			for (char c : nick.toCharArray()) len += c > 127 ? 2 : 1;
			if (len < 4 || len > 24 || !nick.matches("[\\u4e00-\\u9fa5A-Za-z0-9_-]+")) return st(4105002);
			for (User o : S.users.values()) if (o != u && o.nick.equals(nick)) return st(4105003);
			u.nick = nick;
			return st(200);
		}
		case "/User/doSetQq": {
			String qq = s(in, "qq");
			if (qq.length() == 0) return st(4109001);
			if (!qq.matches("[1-9]\\d{4,11}")) return st(4109002);
			u.qq = qq;
			return st(200);
		}
		case "/User/doSetGender": {
			String g = s(in, "gender");
			if (g.length() == 0) return st(4110001);
			if (!g.equals("1") && !g.equals("2")) return st(4110002);
			u.gender = g;
			return st(200);
		}
		case "/User/getEmailVerifyCode": {
			String email = s(in, "email");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return st(5103001);
			u.pendingEmail = email;
			S.issue("email", email);
			return st(200);
		}
		case "/User/doSetEmail": {
			String email = s(in, "email"), code = s(in, "verifyCode");
			if (code.length() == 0) return st(4104001);
			int c = S.check("email", email, code);
			if (c != 0) return st(c == 2 ? 4104004 : 4104003);
			S.use("email", email);
			u.email = email;
			return st(200);
		}
		case "/User/doSetFace": {
			Upload f = S.keep(r, u.uid);
			if (f == null) return st(4113001);
			u.face = S.uploadUrl(f);
			return st(200);
		}
		case "/Problem/getCustomerBack": {
			List<String> files = new ArrayList<String>();
			S.keep(r, u.uid);
			for (Upload f : r.files) files.add(S.uploadUrl(f));
			S.feedback.add(m("uid", u.uid, "description", s(in, "description"), "number", s(in, "number"), "files", files, "time", now()));
			return st(200);
		}
		case "/Qstn/doPutQstn": {
			String c = s(in, "content");
			if (c.length() == 0) return st(4107001);
			return ok("url", qUrl(S.ask(u, c, "", "")));
		}
		case "/Qstn/doAnsQstn": {
			String id = s(in, "qstnId"), c = s(in, "content");
			if (id.length() == 0) return st(4111001);
			Question q = S.question(id);
			if (q == null) return st(4111002);
			if (c.length() == 0) return st(4117001);
			q.answers.add(S.answer(u.uid, u.shownName(), u.face, c, now()));
			return st(200);
		}
		case "/Qstn/getLatestQstnList": {
			List<Question> qs = new ArrayList<Question>();
			for (Question q : S.questions) if (!q.uid.equals(u.uid)) qs.add(0, q);
			List<Object> l = new ArrayList<Object>();
			for (Question q : page(qs, p, ps)) l.add(m("id", q.id, "content", q.content, "askerFaceUrl", q.face, "askerNickname", q.name));
			return ok("qstnList", l);
		}
		case "/Qstn/getMyQstnList": {
			List<Object> l = new ArrayList<Object>();
			for (Question q : S.questions)
				if (q.uid.equals(u.uid)) l.add(0, m("url", qUrl(q), "content", q.content, "askTime", q.time, "ansCnt", String.valueOf(q.answers.size())));
			return ok("qstnList", page(l, p, ps));
		}
		case "/Msg/getMyNewMsgList": {
			List<Object> l = new ArrayList<Object>();
			for (Question q : S.questions)
				if (q.uid.equals(u.uid)) for (Answer a : q.answers)
					if (!a.uid.equals(u.uid)) l.add(0, m("type", "QSTN_BE_ANS", "myQstnContent", q.content, "ans", m("content", a.content), "myQstnUrl", qUrl(q)));
			u.answersSeen = l.size();
			return ok("msgList", page(l, p, ps));
		}
		case "/Collect/getMyCollectList": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> c : u.collects) {
				String ref = (String) c.get("ref"), type = (String) c.get("type");
				Map<String, Object> it = m("type", type, "createTime", c.get("time"));
				if (type.equals("USER")) {
					JsonObject x = S.expert(ref);
					it.putAll(m("focusId", c.get("id"), "title", s(x, "title"), "nickname", s(x, "name"), "faceUrl", s(x, "face"), "url", S.url("/h5/expert/" + ref)));
				} else if (type.equals("ARTICLE")) {
					JsonObject a = S.article(ref), x = S.expert(s(a, "expert"));
					it.putAll(m("collectId", c.get("id"), "title", s(a, "title"), "authorNickname", s(x, "name"), "authorFaceUrl", s(x, "face"), "url", S.url("/h5/article/" + ref)));
				} else {
					Question q = S.question(ref);
					it.putAll(m("collectId", c.get("id"), "content", q.content, "askerNickname", q.name, "askerFaceUrl", q.face, "url", qUrl(q)));
				}
				l.add(it);
			}
			return ok("collectList", page(l, p, ps));
		}
		case "/Collect/doDelMyCollect":
		case "/Focus/doUnFocusUser": {
			boolean focus = path.startsWith("/Focus");
			String id = s(in, focus ? "focusId" : "collectId");
			if (id.length() == 0) return st(focus ? 4005001 : 4114001);
			for (Map<String, Object> c : u.collects)
				if (c.get("id").equals(id) && focus == "USER".equals(c.get("type"))) {
					u.collects.remove(c);
					return st(200);
				}
			return st(focus ? 4005002 : 4114002);
		}
		case "/User/recMoneyDay": {
			// repayments (principal + interest at each investment's end) grouped by month and day
			Map<String, List<Map<String, Object>>> months = new TreeMap<String, List<Map<String, Object>>>();
			for (Map<String, Object> i : u.investments) {
				String key = day(end(i)).substring(0, 7);
				if (!months.containsKey(key)) months.put(key, new ArrayList<Map<String, Object>>());
				months.get(key).add(i);
			}
			List<Object> data = new ArrayList<Object>();
			for (Map.Entry<String, List<Map<String, Object>>> e : months.entrySet()) {
				int waitN = 0, recN = 0;
				double waitA = 0, recA = 0;
				Map<Integer, List<Object>> days = new TreeMap<Integer, List<Object>>();
				for (Map<String, Object> i : e.getValue()) {
					double amt = d(i, "fund") + profit(i);
					if (S.phase(i) == 2) {
						recN++;
						recA += amt;
					} else {
						waitN++;
						waitA += amt;
					}
					int dd = Integer.parseInt(day(end(i)).substring(8));
					if (!days.containsKey(dd)) days.put(dd, new ArrayList<Object>());
					days.get(dd).add(m("name", i.get("name"), "amt", money(amt)));
				}
				List<Object> dl = new ArrayList<Object>();
				for (Map.Entry<Integer, List<Object>> de : days.entrySet()) dl.add(m("date_day", de.getKey(), "details", de.getValue()));
				data.add(m("year", Integer.parseInt(e.getKey().substring(0, 4)), "month", Integer.parseInt(e.getKey().substring(5)),
						"rel", m("wait_nums", String.valueOf(waitN), "rec_nums", String.valueOf(recN), "wait_amt", money(waitA), "rec_amt", money(recA)),
						"day", dl));
			}
			return ok("data", data);
		}
		}
		return null;
	}

	private static final String SIGNED_IN = " /User/getMyself /Grade/self /Grade/signIn /User/doSetNickname /User/doSetQq /User/doSetGender"
			+ " /User/getEmailVerifyCode /User/doSetEmail /User/doSetFace /Problem/getCustomerBack /Qstn/doPutQstn /Qstn/doAnsQstn"
			+ " /Qstn/getLatestQstnList /Qstn/getMyQstnList /Msg/getMyNewMsgList /Collect/getMyCollectList /Collect/doDelMyCollect"
			+ " /Focus/doUnFocusUser /User/recMoneyDay ";

	/** A successful doLogin/doReg: uid and the full ver object (util/JsonUtils.getLoginDataForJson). */
	private Map<String, Object> login(User u, JsonObject in) {
		JsonObject v = S.data.getAsJsonObject("version");
		boolean must = !s(in, "verNum").equals(s(v, "verNum")) && n(v, "updateType", 1) == 2;
		return ok("uid", u.uid, "hasOpenPnrButUmp", u.hasOpenPnrButUmp, "isAppMustUpdate", must ? 2 : 1,
				"ver", m("id", s(v, "id"), "appId", appId(in), "verNum", s(v, "verNum"), "code", n(v, "code", 0),
						"name", s(v, "name"), "createTime", s(v, "createTime")));
	}

	private void bind(JsonObject t, User u) {
		S.partners.put(s(t, "partnerCode") + ":" + s(t, "openid"), u);
	}

	private static String appId(JsonObject in) {
		return s(in, "appId").length() > 0 ? s(in, "appId") : "4002";
	}

	private static int badMobile(String mobile) {
		return mobile.length() == 0 ? 4101001 : mobile.matches("1\\d{10}") ? 0 : 4101002;
	}

	private static boolean badPassword(String pw) {
		return pw.length() < 6 || pw.length() > 20 || !pw.matches("\\p{Graph}+");
	}

	/** status "10" (or none) lists every status. */
	private static boolean status(String want, long status) {
		return want.length() == 0 || want.equals("10") || want.equals(String.valueOf(status));
	}

	/** A trust list of the catalogue; a countdown (status 2) ends at server start + startIn seconds. */
	private List<Map<String, Object>> trust(String cat, String want) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : maps(S.data.getAsJsonObject("trust").get(cat))) {
			long start = S.t0 + num(o, "startIn"), st = num(o, "status");
			if (st == 2 && now() >= start) st = 1;
			o.putAll(m("url", "/trust/" + cat.toLowerCase() + "/" + o.get("id"), "status", st, "startTime", start));
			if (status(want, st)) l.add(o);
		}
		return l;
	}

	private String qUrl(Question q) {
		return S.url("/h5/question/" + q.id);
	}

	private static Map<String, Object> found(String type, String url, String title, JsonObject expert, String content, long time) {
		return m("type", type, "url", url, "title", title, "faceUrl", s(expert, "face"), "nickname", s(expert, "name"), "content", content,
				"createTime", String.valueOf(time));
	}

	private int count(String w) {
		Integer c = S.searches.get(w);
		return c == null ? 0 : c;
	}

	private static boolean signedToday(User u) {
		return u.lastSign.equals(day(now()));
	}

	private int invited(User u) {
		int n = 0;
		for (User o : S.users.values()) if (u.uid.equals(o.rcmder)) n++;
		return n;
	}

	private int unseen(User u) {
		int n = 0;
		for (Question q : S.questions) if (q.uid.equals(u.uid)) for (Answer a : q.answers) if (!a.uid.equals(u.uid)) n++;
		return Math.max(0, n - u.answersSeen);
	}
}
