// Stand-in for the app's server, which can't be had. It answers the old "act" API
// (POST <base>/Interface/api, form act + data=Des3(json) + key) and the new Api_v4 API
// (POST <base>/Api_v4/<path>, form param=Des3(json)), decoding bodies with the app's own
// com.calmerio.net.Des3. Every answer is computed from in-memory state (accounts, SMS/e-mail codes it
// issues, questions, favourites, sign-ins, uploads...) and the catalogue in stub-data.json.
// Replies: HTTP 200, JSON, Content-Type application/json; charset=utf-8, numeric "state".
// Each image the catalogue names under <base>/img/ is a plain placeholder of one colour.
package com.calmerio.stub;

import com.calmerio.net.Des3;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	static final long CODE_LIFE = 10 * 60 * 1000L;

	private HttpServer http;
	private ExecutorService pool;
	private String base;
	JsonObject data;
	/** Server start in seconds: catalogue offsets (startIn, payIn) count from it. */
	final long t0 = System.currentTimeMillis() / 1000;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Third-party bindings: partnerCode:openid to account. */
	final Map<String, User> partners = new HashMap<String, User>();
	/** Issued codes by purpose:target, as {code, issued ms, used "1"/"0"}. */
	final Map<String, String[]> codes = new HashMap<String, String[]>();
	final Map<String, String> lastCodes = new HashMap<String, String>();
	final Set<String> verified = new HashSet<String>();
	final List<Question> questions = new ArrayList<Question>();
	final List<String> tags = new ArrayList<String>();
	final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();
	final List<Upload> uploads = new ArrayList<Upload>();
	final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	private final Random random = new Random();
	private int seq = 10000;
	private final OldApi oldApi = new OldApi(this);
	private final NewApi newApi = new NewApi(this);

	/** A file part of a multipart upload. */
	public static class Upload {
		public String field, filename, contentType, uid;
		public byte[] bytes;
	}

	static class Question {
		String id, uid, name, face, content, channel, keywords;
		long time;
		int pv, collection;
		final List<Answer> answers = new ArrayList<Answer>();
	}

	static class Answer {
		String id, uid, name, face, content;
		long time;
		int agree, comments;
	}

	/** A request: form fields (and query), file parts, and the decoded JSON. */
	static class Req {
		final Map<String, String> form = new HashMap<String, String>();
		final List<Upload> files = new ArrayList<Upload>();
	}

	// ---------------------------------------------------------------- start / stop / test API

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
		System.out.println("Stand-in server at " + s.baseUrl() + "  (old API " + s.baseUrl()
				+ "/Interface/api, new API " + s.baseUrl() + "/Api_v4/)");
		System.out.println("Run the app with -Dcalmerio.api=" + s.baseUrl());
	}

	/** Starts on 127.0.0.1:port (0 = any free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
		s.load();
		s.http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				s.serve(ex);
			}
		});
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** e.g. http://127.0.0.1:8899 : the value for -Dcalmerio.api. */
	public String baseUrl() {
		return base;
	}

	/** The last SMS or e-mail code issued to a phone number or e-mail address, or null. */
	public synchronized String lastCode(String phoneOrEmail) {
		return lastCodes.get(phoneOrEmail);
	}

	/** Creates an account as registration does (with the new-user red packets). */
	public synchronized User addUser(String phone, String password) {
		return createUser(phone, password);
	}

	/** The account with this uid or phone number, or null. */
	public synchronized User user(String uidOrPhone) {
		User u = users.get(uidOrPhone);
		return u != null ? u : byPhone(uidOrPhone);
	}

	/** Files received by the multipart uploads, in order. */
	public synchronized List<Upload> uploads() {
		return new ArrayList<Upload>(uploads);
	}

	/** Feedback received by /Problem/getCustomerBack. */
	public synchronized List<Map<String, Object>> feedback() {
		return new ArrayList<Map<String, Object>>(feedback);
	}

	/** The catalogue (stub-data.json with {base} filled in); tests may change it. */
	public JsonObject data() {
		return data;
	}

	// ---------------------------------------------------------------- state

	private void load() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/stub-data.json");
		if (in == null) throw new IOException("stub-data.json is not on the class path");
		data = JsonParser.parseString(new String(readAll(in), "UTF-8").replace("{base}", base)).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("tags")) tags.add(e.getAsString());
		for (JsonElement e : data.getAsJsonArray("questions")) {
			JsonObject o = e.getAsJsonObject();
			Question q = new Question();
			q.id = String.valueOf(questions.size() + 1);     // the seed's own numbering: "1", "2"...
			q.uid = "";
			q.name = s(o, "asker");
			q.face = base + "/img/head_default.png";
			q.content = s(o, "content");
			q.channel = s(o, "channel");
			q.keywords = s(o, "keywords");
			q.time = sec(s(o, "time"));
			q.pv = n(o, "pv", 0);
			q.collection = n(o, "collection", 0);
			for (JsonElement a : o.getAsJsonArray("answers")) {
				JsonObject ao = a.getAsJsonObject();
				JsonObject ex = expert(s(ao, "expert"));
				Answer an = answer(s(ex, "uid"), s(ex, "name"), s(ex, "face"), s(ao, "content"), sec(s(ao, "time")));
				an.agree = n(ao, "agree", 0);
				an.comments = n(ao, "comments", 0);
				q.answers.add(an);
			}
			questions.add(q);
		}
		for (JsonElement e : data.getAsJsonArray("accounts")) {
			JsonObject o = e.getAsJsonObject();
			User u = createUser(s(o, "phone"), s(o, "password"));
			u.nick = s(o, "nick");
			u.trueName = s(o, "trueName");
			u.gender = s(o, "gender");
			u.balance = o.get("balance").getAsDouble();
			u.escrow = o.get("escrow").getAsBoolean();
			u.card = o.get("card").getAsBoolean();
			for (Map<String, Object> i : maps(o.get("investments"))) {
				i.put("id", id());
				i.put("start", sec((String) i.get("start")));
				u.investments.add(i);
			}
			for (Map<String, Object> f : maps(o.get("funds"))) {
				f.put("id", id());
				u.funds.add(0, f);
			}
			for (Map<String, Object> c : maps(o.get("collects"))) {
				c.put("id", id());
				c.put("time", t0);
				u.collects.add(c);
			}
		}
	}

	/** A catalogue array as editable maps (numbers become doubles). */
	static List<Map<String, Object>> maps(JsonElement a) {
		return GSON.fromJson(a, new com.google.gson.reflect.TypeToken<List<Map<String, Object>>>() {
		}.getType());
	}

	/** The elements of a catalogue array. */
	List<JsonElement> items(String key) {
		List<JsonElement> l = new ArrayList<JsonElement>();
		for (JsonElement e : data.getAsJsonArray(key)) l.add(e);
		return l;
	}

	synchronized String id() {
		return String.valueOf(++seq);
	}

	User byPhone(String phone) {
		for (User u : users.values()) if (u.phone.equals(phone)) return u;
		return null;
	}

	User createUser(String phone, String password) {
		User u = new User(id(), phone, password);
		users.put(u.uid, u);
		for (JsonElement e : data.getAsJsonArray("newUserGifts"))
			u.gifts.add(m("id", id(), "receive", "1", "fund", s(e.getAsJsonObject(), "fund"), "item", s(e.getAsJsonObject(), "item")));
		log(u, "11", "注册成功", "欢迎加入");
		return u;
	}

	/** Adds an entry to the old personal-centre log (type 11 = own operation, 13 = received). */
	void log(User u, String type, String one, String note) {
		u.logs.add(0, m("time_rec", date(now()), "uid", u.uid, "o_uid", u.uid, "type", type, "o_type", type,
				"o_id", String.valueOf(u.logs.size() + 1), "value", "", "note", note, "one", one));
	}

	Answer answer(String uid, String name, String face, String content, long time) {
		Answer a = new Answer();
		a.id = id();
		a.uid = uid;
		a.name = name;
		a.face = face;
		a.content = content;
		a.time = time;
		return a;
	}

	static int unclaimed(User u) {
		int n = 0;
		for (Map<String, Object> g : u.gifts) if ("1".equals(g.get("receive"))) n++;
		return n;
	}

	Question ask(User u, String content, String channel, String keywords) {
		Question q = new Question();
		q.id = id();
		q.uid = u.uid;
		q.name = u.shownName();
		q.face = u.face;
		q.content = content;
		q.channel = channel;
		q.keywords = keywords;
		q.time = now();
		questions.add(q);
		return q;
	}

	/** Grade 1..15 from the sign-in coins. */
	int rank(User u) {
		return Math.min(15, 1 + u.coins / data.get("coinsPerRank").getAsInt());
	}

	String rankName(int rank) {
		return arr("ranks").get(Math.min(rank, 15) - 1).getAsString();
	}

	Question question(String id) {
		for (Question q : questions) if (q.id.equals(id)) return q;
		return null;
	}

	JsonObject expert(String uid) {
		for (JsonElement e : data.getAsJsonArray("experts"))
			if (s(e.getAsJsonObject(), "uid").equals(uid)) return e.getAsJsonObject();
		return null;
	}

	/** Catalogue entries whose given fields contain the word. */
	List<JsonObject> match(String key, String w, String... fields) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : arr(key))
			for (String f : fields)
				if (s(e.getAsJsonObject(), f).contains(w)) {
					l.add(e.getAsJsonObject());
					break;
				}
		return l;
	}

	static String str(long v) {
		return String.valueOf(v);
	}

	JsonObject article(String id) {
		for (JsonElement e : data.getAsJsonArray("articles"))
			if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	/** Issues a 6-digit code for purpose:target (the SMS or e-mail itself is not sent). */
	void issue(String purpose, String target) {
		String c = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + ":" + target, new String[] {c, String.valueOf(System.currentTimeMillis()), "0"});
		lastCodes.put(target, c);
	}

	/** 0 right, 1 wrong or never issued, 2 expired, 3 already used. */
	int check(String purpose, String target, String code) {
		String[] c = codes.get(purpose + ":" + target);
		if (c == null || !c[0].equals(code)) return 1;
		if (c[2].equals("1")) return 3;
		return System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFE ? 2 : 0;
	}

	void use(String purpose, String target) {
		String[] c = codes.get(purpose + ":" + target);
		if (c != null) c[2] = "1";
	}

	Upload keep(Req r, String uid) {
		Upload last = null;
		for (Upload f : r.files) {
			f.uid = uid;
			uploads.add(f);
			last = f;
		}
		return last;
	}

	String uploadUrl(Upload f) {
		return base + "/upload/" + uploads.indexOf(f);
	}

	// ---------------------------------------------------------------- investments (computed)

	static double d(Map<String, Object> m, String k) {
		return ((Number) m.get(k)).doubleValue();
	}

	static long num(Map<String, Object> m, String k) {
		return m.get(k) == null ? 0 : ((Number) m.get(k)).longValue();
	}

	static long end(Map<String, Object> i) {
		return num(i, "start") + num(i, "days") * 86400;
	}

	static double profit(Map<String, Object> i) {
		return Math.round(d(i, "fund") * d(i, "rate") / 100 * d(i, "days") / 365 * 100) / 100.0;
	}

	/** 0 raising (not started), 1 holding, 2 repaid. */
	int phase(Map<String, Object> i) {
		long now = now();
		return now < num(i, "start") ? 0 : now < end(i) ? 1 : 2;
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			Req r = read(ex);
			Object reply = null;
			synchronized (this) {
				if (path.startsWith("/upload/")) {
					int i = Integer.parseInt(path.substring(8));
					Upload f = i < uploads.size() ? uploads.get(i) : null;
					if (f != null) {
						send(ex, 200, f.contentType, f.bytes);
						return;
					}
				} else if (path.startsWith("/img/")) {
					// every image the catalogue names: a plain placeholder, one solid colour per name
					BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = img.createGraphics();
					g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
					g.fillRect(0, 0, 240, 120);
					g.dispose();
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(img, "png", png);
					send(ex, 200, "image/png", png.toByteArray());
					return;
				} else if (path.endsWith("/Interface/api")) {
					reply = oldApi.handle(r.form.containsKey("act") ? r.form.get("act") : "", decode(r.form.get("data")), r);
				} else if (path.contains("/Api_v4/")) {
					reply = newApi.handle(path.substring(path.indexOf("/Api_v4/") + 7), decode(r.form.get("param")), r);
				}
			}
			if (reply == null) {
				status = 404;
				reply = m("state", 404, "msg", "no such interface: " + path);
			}
			out = GSON.toJson(reply).getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = GSON.toJson(m("state", 500, "msg", String.valueOf(e))).getBytes("UTF-8");
		}
		send(ex, status, "application/json; charset=utf-8", out);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** The request JSON from a Des3 field; an empty object when missing or unreadable. */
	static JsonObject decode(String field) {
		try {
			JsonElement e = JsonParser.parseString(Des3.decode(field));
			if (e.isJsonObject()) return e.getAsJsonObject();
		} catch (Exception e) {
			// treated as a request without fields
		}
		return new JsonObject();
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) form(q, r.form);
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
		} else {
			form(new String(body, "UTF-8"), r.form);
		}
		return r;
	}

	private static void form(String s, Map<String, String> to) throws IOException {
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) to.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] b, String boundary, Req r) throws IOException {
		for (String part : new String(b, "ISO-8859-1").split(java.util.regex.Pattern.quote(boundary))) {
			int he = part.indexOf("\r\n\r\n");
			if (he < 0 || part.length() < he + 6) continue;
			String head = new String(part.substring(0, he).getBytes("ISO-8859-1"), "UTF-8");
			byte[] body = part.substring(he + 4, part.length() - 2).getBytes("ISO-8859-1");   // less the CRLF before the boundary
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename == null) {
				r.form.put(name, new String(body, "UTF-8"));
			} else {
				Upload f = new Upload();
				f.field = name;
				f.filename = filename;
				String ct = attr(head + "\r\n", "Content-Type");
				f.contentType = ct == null ? "application/octet-stream" : ct;
				f.bytes = body;
				r.files.add(f);
			}
		}
	}

	/** key="value" of a part header, or the value of a "Key: value" line. */
	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; \n]" + key + "(?:=\"([^\"]*)\"|: *([^\r]*)\r)").matcher(head);
		return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2).trim()) : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
		in.close();
		return bo.toByteArray();
	}

	// ---------------------------------------------------------------- small helpers

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> st(int state) {
		return m("state", state, "msg", "");
	}

	/** state 200 and the given pairs. */
	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> r = st(200);
		r.putAll(m(kv));
		return r;
	}

	/** A field as text ("" when absent or null). */
	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull()) return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int n(JsonObject o, String k, int def) {
		try {
			return (int) Double.parseDouble(s(o, k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static JsonObject obj(String json) {
		try {
			JsonElement e = JsonParser.parseString(json);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (Exception e) {
			return null;
		}
	}

	JsonArray arr(String k) {
		return data.getAsJsonArray(k);
	}

	static <T> List<T> first(List<T> l, int size) {
		return new ArrayList<T>(l.subList(0, Math.max(0, Math.min(size, l.size()))));
	}

	static <T> List<T> page(List<T> l, int p, int pageSize) {
		int from = Math.max(p - 1, 0) * pageSize;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(from + pageSize, l.size())));
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static long sec(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	static String date(long sec) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(sec * 1000));
	}

	static String day(long sec) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(sec * 1000));
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	String url(String path) {
		return base + path;
	}
}
