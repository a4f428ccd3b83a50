// Backend replacement for the app, written from the app's callers.
// One process: the REST API under /yunwu/rest/ on port 8119 over TLS (key and trust store made by stubs/start in
// stubs/run/tls), the www/wiki pages on port 80 (any Host header, every path, the admin ones too),
// static images, buy pages, avatars and the update file, and XMPP pushes through prosody (stubs/xmpp).
// State lives in memory while it runs; commodities and infos come from stubs/data.json.
// Settings: -Dstubs.dir (default "stubs"), -Dxmpp.host or env XMPP_HOST (default "localhost").
import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.jivesoftware.smack.*;
import org.jivesoftware.smack.packet.Message;
import static java.nio.charset.StandardCharsets.*;

public class Backend {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final String API = "https://api.service.example:8119", WWW = "http://www.app.example";
	static final String BOT = "backend", BOT_PASSWORD = "backend-push";
	static final List<String> TASK_KEYS = List.of("taskId", "subject", "noticeFor", "status", "finishBy", "recurrenceType",
			"endTime", "finishTime", "postTime", "noticeTime", "taskType", "isNoticeTimeSet");
	static final Set<String> BYTE_KEYS = Set.of("noticeFor", "status", "finishBy", "recurrenceType", "taskType", "isNoticeTimeSet");
	static final byte[] APK = "Update file of the backend replacement (not a real APK).\n".getBytes(UTF_8);

	static String xmppHost;
	static Path dir;
	static XMPPConnection xmpp;
	static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	static final SecureRandom random = new SecureRandom();

	static final Map<Long, User> users = new LinkedHashMap<>();
	static final Map<Long, Long> pairRequests = new HashMap<>(); // requester -> target
	static final Map<String, Task> tasks = new LinkedHashMap<>();
	static final Set<String> deletedTasks = new HashSet<>();
	static final Map<String, JsonObject> comments = new LinkedHashMap<>();
	static final Map<Long, JsonObject> commodities = new LinkedHashMap<>();
	static final Map<Long, JsonObject> infos = new LinkedHashMap<>();
	static final Map<Long, Map<Long, String>> favourites = new HashMap<>(); // uid -> commodityId -> bookmarkTime
	static final Map<Long, byte[]> avatars = new HashMap<>();
	static final Map<String, Msg> outbox = new LinkedHashMap<>(); // unconfirmed pushes
	static long nextUid = 10001, nextFid = 501, nextCrash = 1;

	static class User {
		long uid, fid;
		int sex, babySex, currentWeek, avatarVersion;
		String email, password, nickname, perinatal, profileImage, phoneNumber, regTime, token, xmppPassword;
	}

	static class Task {
		long owner, commodityId;
		JsonObject dto;
	}

	record Msg(String id, long to, int type, JsonElement content) {}

	record Res(int status, String type, byte[] body) {}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		xmppHost = System.getProperty("xmpp.host", System.getenv().getOrDefault("XMPP_HOST", "localhost"));
		dir = Paths.get(System.getProperty("stubs.dir", "stubs"));
		JsonObject data = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("commodities")) commodities.put(e.getAsJsonObject().get("commodityId").getAsLong(), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("infos")) infos.put(e.getAsJsonObject().get("infoId").getAsLong(), e.getAsJsonObject());
		try {
			createXmppAccount(BOT, BOT_PASSWORD);
		} catch (XMPPException e) {
			// exists from an earlier run
		}
		xmpp = new XMPPConnection(xmppConfig());
		xmpp.connect();
		xmpp.login(BOT, BOT_PASSWORD, BOT);
		for (int port : new int[] {8119, 80}) {
			HttpServer server = port == 8119 ? https(port) : HttpServer.create(new InetSocketAddress(port), 0);
			server.createContext("/", Backend::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("backend up, xmpp host " + xmppHost);
	}

	/** A TLS server with the key in stubs/run/tls/backend.p12 (password "stubs-tls"), as stubs/start makes it. */
	static HttpsServer https(int port) throws Exception {
		char[] password = "stubs-tls".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(dir.resolve("run/tls/backend.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(managers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return server;
	}

	static ConnectionConfiguration xmppConfig() {
		ConnectionConfiguration c = new ConnectionConfiguration("127.0.0.1", 5222, xmppHost);
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		c.setSASLAuthenticationEnabled(true);
		return c;
	}

	static void createXmppAccount(String name, String password) throws XMPPException {
		XMPPConnection c = new XMPPConnection(xmppConfig());
		c.connect();
		try {
			c.getAccountManager().createAccount(name, password);
		} finally {
			c.disconnect();
		}
	}

	// ---- HTTP ----

	static void handle(HttpExchange x) {
		String path = x.getRequestURI().getPath();
		Res res;
		try {
			Map<String, byte[]> files = new HashMap<>();
			Map<String, String> p = params(x, files);
			System.out.println(x.getRequestMethod() + " " + path + " " + p.keySet());
			synchronized (Backend.class) {
				if (path.startsWith("/yunwu/rest/")) res = json(api(path.substring(12), p, files));
				else if (path.startsWith("/yunwu/admin/")) res = json(admin(path.substring(13), p));
				else res = page(path, p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = json(r(-1, null));
		}
		try {
			x.getResponseHeaders().set("Content-Type", res.type);
			x.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
			x.getResponseBody().write(res.body);
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.close();
	}

	static Map<String, String> params(HttpExchange x, Map<String, byte[]> files) throws Exception {
		Map<String, String> p = new HashMap<>();
		form(x.getRequestURI().getRawQuery(), p);
		byte[] body = x.getRequestBody().readAllBytes();
		String type = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && b.find()) {
			// ISO-8859-1 keeps every byte of the file parts
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
				if (h < 0 || !n.find() || n.start() > h) continue;
				String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				if (part.substring(0, h).contains("filename=")) files.put(n.group(1), content.getBytes(ISO_8859_1));
				else p.put(n.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
			}
		} else form(new String(body, UTF_8), p);
		return p;
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // GET queries are built without encoding
		}
	}

	static JsonObject r(int code, JsonElement result) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.add("result", result);
		return o;
	}

	static Res json(JsonElement o) {
		return new Res(200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(UTF_8));
	}

	static Res html(String title, String body) {
		return new Res(200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(UTF_8));
	}

	// ---- REST API (api.md section 5) ----

	static JsonObject api(String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		User caller = users.get(num(p.get("uid")));
		User me = caller != null && caller.token.equals(p.get("token")) ? caller : null;
		switch (path) {
		case "user/login.json": {
			User u = byEmail(p.get("email"));
			if (u == null || !u.password.equals(p.get("password"))) return r(-1006, null);
			JsonArray a = new JsonArray();
			a.add(self(u, p.get("email")));
			if (partner(u) != null) a.add(pub(partner(u)));
			return r(0, a);
		}
		case "user/create.json": {
			String email = p.get("email");
			if (blank(email) || blank(p.get("password"))) return r(-1001, null);
			if (byEmail(email) != null) return r(-1003, null);
			User u = new User();
			u.uid = nextUid++;
			u.email = email;
			u.password = p.get("password");
			u.nickname = p.getOrDefault("nickname", "");
			u.regTime = now();
			u.token = randomText(16);
			u.xmppPassword = randomText(12);
			createXmppAccount("u" + u.uid, u.xmppPassword);
			users.put(u.uid, u);
			return r(0, self(u, email));
		}
		case "user/profile/get.json": {
			String email = Objects.toString(p.get("email"), "");
			User u = byEmail(email) != null ? byEmail(email) : byEmail(email.replace(' ', '+'));
			return u == null ? r(-1002, null) : r(0, pub(u));
		}
		case "user/password/change/v2.json": {
			User u = users.get(num(p.get("uid")));
			String old = p.containsKey("password") ? p.get("password") : p.get("oldPassword");
			if (u == null || !u.password.equals(old)) return r(-1006, null);
			if (blank(p.get("newPassword"))) return r(-1001, null);
			u.password = p.get("newPassword");
			return r(0, null);
		}
		case "user/password/reset.json": {
			User u = byEmail(p.get("email"));
			if (u == null) return r(-1002, null);
			u.password = randomText(8);
			System.out.println("password reset: " + u.email + " -> " + u.password);
			return r(0, null);
		}
		case "info/list/currentWeek.json": {
			int week = (int) num(p.get("currentWeek"));
			JsonArray a = new JsonArray();
			for (JsonObject i : infos.values())
				if (i.get("currentWeek").getAsInt() == week) {
					JsonObject o = i.deepCopy();
					o.remove("text");
					a.add(o);
				}
			return r(0, a);
		}
		case "commodity/list/currentWeek.json": {
			int week = (int) num(p.get("currentWeek"));
			JsonArray a = new JsonArray();
			for (JsonObject c : commodities.values())
				if (c.getAsJsonArray("weeks").contains(new JsonPrimitive(week))) a.add(commodity(c, me));
			return r(0, a);
		}
		case "commodity/detail.json": {
			JsonObject c = commodities.get(num(p.get("commodityId")));
			return c == null ? r(-1001, null) : r(0, commodity(c, me));
		}
		case "task/comment/list.json": {
			Task t = tasks.get(p.get("taskId"));
			Set<Long> family = t == null ? null : family(users.get(t.owner));
			JsonArray a = new JsonArray();
			for (JsonObject c : comments.values())
				if (c.get("taskId").getAsString().equals(p.get("taskId"))
						&& (family == null || family.contains(c.get("commentatorUid").getAsLong()))) a.add(c);
			return r(0, a);
		}
		case "message/confirm.json":
			outbox.remove(p.get("messageId"));
			return r(0, null);
		case "crash/report.json": {
			if (blank(p.get("report"))) return r(-1001, null);
			Path crash = Files.createDirectories(dir.resolve("run/crash"));
			Files.writeString(crash.resolve(System.currentTimeMillis() + "-" + nextCrash++ + ".txt"), p.get("report"));
			return r(0, null);
		}
		}
		if (me == null) return r(-1004, null);
		switch (path) {
		case "user/profile/set.json": {
			String old = me.perinatal;
			if (p.get("nickname") != null) me.nickname = p.get("nickname");
			if (!blank(p.get("sex"))) me.sex = (int) num(p.get("sex"));
			if (p.get("perinatal") != null) me.perinatal = blank(p.get("perinatal")) ? null : p.get("perinatal");
			if (!blank(p.get("currentWeek"))) me.currentWeek = (int) num(p.get("currentWeek"));
			if (me.perinatal != null && !me.perinatal.equals(old)) push(partner(me), 10, pub(me));
			return r(0, null);
		}
		case "user/avatar/set.json": {
			byte[] image = files.containsKey("avatar") ? files.get("avatar")
					: files.size() == 1 ? files.values().iterator().next()
					: p.get("avatar") != null ? Base64.getMimeDecoder().decode(p.get("avatar")) : null;
			if (image == null) return r(-1001, null);
			avatars.put(me.uid, image);
			me.profileImage = API + "/yunwu/avatar/" + me.uid + ".jpg?v=" + ++me.avatarVersion;
			JsonObject o = new JsonObject();
			o.addProperty("profileImage", me.profileImage);
			return r(0, o);
		}
		case "user/pairing.json": {
			User target = users.get(num(p.get("pairingUid")));
			if (target == null) return r(-1002, null);
			if (target == me) return r(-1001, null);
			if (me.fid != 0 || target.fid != 0) return r(-1005, null);
			pairRequests.put(me.uid, target.uid);
			push(target, 2, pub(me));
			return r(0, null);
		}
		case "user/pairing/accept.json": {
			User from = users.get(num(p.get("pairingUid")));
			if (from == null || !Long.valueOf(me.uid).equals(pairRequests.get(from.uid))) return r(-1007, null);
			if (me.fid != 0 || from.fid != 0) return r(-1005, null);
			me.fid = from.fid = nextFid++;
			pairRequests.entrySet().removeIf(e -> Set.of(me.uid, from.uid).contains(e.getKey()) || Set.of(me.uid, from.uid).contains(e.getValue()));
			push(from, 4, pub(me));
			if (me.sex == 2 && me.perinatal != null) push(from, 10, pub(me));
			return r(0, pub(from));
		}
		case "user/pairing/remove.json": {
			User partner = partner(me);
			me.fid = 0;
			if (partner != null) {
				partner.fid = 0;
				push(partner, 5, pub(me));
			}
			return r(0, pub(me));
		}
		case "task/list.json": {
			JsonArray a = new JsonArray();
			for (Task t : tasks.values()) if (family(me).contains(t.owner)) a.add(taskDto(t, me));
			return r(0, a);
		}
		case "task/create.json":
		case "task/update.json": {
			String json = Stream.of("task", "taskJson", "json", "data").map(p::get).filter(Objects::nonNull).findFirst().orElse(null);
			JsonObject in;
			try {
				in = JsonParser.parseString(json).getAsJsonObject();
			} catch (RuntimeException e) {
				return r(-1001, null);
			}
			if (!in.has("taskId")) return r(-1001, null);
			String id = in.get("taskId").getAsString();
			if (deletedTasks.contains(id)) return r(-1012, null);
			Task t = tasks.get(id);
			boolean created = t == null;
			if (created) {
				t = new Task();
				t.owner = me.uid;
				tasks.put(id, t);
			}
			t.dto = new JsonObject();
			for (String k : TASK_KEYS)
				if (in.has(k) && !in.get(k).isJsonNull()) t.dto.add(k, in.get(k));
				else if (BYTE_KEYS.contains(k)) t.dto.addProperty(k, 0);
				else if (k.equals("finishTime")) t.dto.addProperty(k, "");
			t.commodityId = in.has("commodityId") ? in.get("commodityId").getAsLong()
					: in.has("commodity") ? in.getAsJsonObject("commodity").get("commodityId").getAsLong() : 0;
			User partner = partner(me);
			if (partner != null) push(partner, created ? 6 : 7, taskDto(t, partner));
			return r(0, null);
		}
		case "task/delete.json": {
			String id = p.get("taskId");
			if (blank(id)) return r(-1001, null);
			deletedTasks.add(id);
			if (tasks.remove(id) != null) push(partner(me), 8, new JsonPrimitive(id));
			return r(0, null);
		}
		case "task/expedite.json": {
			if (partner(me) == null) return r(-1005, null);
			push(partner(me), 9, new JsonPrimitive(Objects.toString(p.get("taskId"), "")));
			return r(0, null);
		}
		case "task/comment/add.json": {
			String id = p.get("commentId");
			if (blank(id) || blank(p.get("taskId"))) return r(-1001, null);
			if (!comments.containsKey(id)) {
				JsonObject c = new JsonObject();
				c.addProperty("commentId", id);
				c.addProperty("taskId", p.get("taskId"));
				c.addProperty("commentText", p.get("commentText"));
				c.addProperty("commentatorUid", me.uid);
				c.addProperty("commentatorName", p.containsKey("nickname") ? p.get("nickname") : p.get("commentatorName"));
				c.addProperty("commentTime", System.currentTimeMillis());
				comments.put(id, c);
			}
			return r(0, null);
		}
		case "commodity/favorite.json": {
			long id = num(p.get("commodityId"));
			if (!commodities.containsKey(id)) return r(-1001, null);
			Map<Long, String> fav = favourites.computeIfAbsent(me.uid, k -> new HashMap<>());
			if ("1".equals(p.get("status"))) fav.put(id, now());
			else fav.remove(id);
			return r(0, null);
		}
		}
		return r(-1001, null);
	}

	// ---- admin paths of the replacement ----

	static JsonObject admin(String path, Map<String, String> p) {
		switch (path) {
		case "commodity/add.json": { // name, price, week (e.g. "12" or "12,13"), description; pushes type 3 to every user
			if (blank(p.get("name")) || blank(p.get("week"))) return r(-1001, null);
			JsonObject c = new JsonObject();
			long id = commodities.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
			c.addProperty("commodityId", id);
			c.addProperty("name", p.get("name"));
			c.addProperty("description", p.getOrDefault("description", ""));
			c.addProperty("price", Float.parseFloat(p.getOrDefault("price", "0")));
			JsonArray weeks = new JsonArray();
			for (String w : p.get("week").split(",")) weeks.add(Integer.parseInt(w.trim()));
			c.add("weeks", weeks);
			commodities.put(id, c);
			for (User u : users.values()) push(u, 3, commodity(c, u));
			return r(0, commodity(c, null));
		}
		case "xmpp/online.json": { // called by mod_auth_app when a user binds a resource
			long uid = num(Objects.toString(p.get("user"), "").replaceFirst("^u", ""));
			timer.schedule(() -> {
				synchronized (Backend.class) {
					outbox.values().stream().filter(m -> m.to == uid).forEach(Backend::send);
				}
			}, 2, TimeUnit.SECONDS);
			return r(0, null);
		}
		case "crash/list.json": { // the stored crash reports
			JsonArray a = new JsonArray();
			try (Stream<Path> s = Files.list(dir.resolve("run/crash"))) {
				for (Path f : s.sorted().collect(Collectors.toList())) {
					JsonObject o = new JsonObject();
					o.addProperty("file", f.getFileName().toString());
					o.addProperty("report", Files.readString(f));
					a.add(o);
				}
			} catch (Exception e) {
				// no reports yet
			}
			return r(0, a);
		}
		}
		return r(-1001, null);
	}

	// ---- pages and files (www.app.example, wiki.example, static URLs) ----

	static Res page(String path, Map<String, String> p) throws Exception {
		if (path.equals("/index.php")) {
			String m = Objects.toString(p.get("m"), ""), a = Objects.toString(p.get("a"), "");
			if (m.equals("Wikiget")) {
				JsonObject i = infos.get(num(p.get("id")));
				if (i == null) return html("Not found", "<p>No article " + p.get("id") + ".</p>");
				return html(i.get("subject").getAsString(), "<p>" + ("m".equals(p.get("sex")) ? "For the father" : "For the mother")
						+ ".</p><p>" + i.get("text").getAsString() + "</p>");
			}
			if (m.equals("Versions") && a.equals("android")) {
				JsonObject v = new JsonObject();
				v.addProperty("privateVer", 2);
				v.addProperty("filepath", WWW + "/download/pregnant-2.apk");
				v.addProperty("note", "Version 2: bug fixes.");
				return json(v);
			}
			if (a.equals("about_mobi")) return html("About us", "<p>A pregnancy helper for mothers and fathers.</p>");
			if (a.equals("policies_mobi")) return html("Privacy policy", "<p>Your data stays with you and your partner.</p>");
		}
		if (path.equals("/download/pregnant-2.apk")) return new Res(200, "application/vnd.android.package-archive", APK);
		Matcher f = Pattern.compile("/yunwu/(img|buy|avatar)/(\\d+)\\.\\w+").matcher(path);
		if (f.matches()) {
			long id = Long.parseLong(f.group(2));
			if (f.group(1).equals("avatar") && avatars.containsKey(id)) return new Res(200, "image/jpeg", avatars.get(id));
			JsonObject c = commodities.get(id);
			if (c != null && f.group(1).equals("buy"))
				return html("Buy " + c.get("name").getAsString(), "<p>Price: " + c.get("price").getAsFloat() + "</p>");
			if (c != null && f.group(1).equals("img")) {
				BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics2D g = image.createGraphics();
				g.setColor(new Color(Color.HSBtoRGB(id % 12 / 12f, .5f, .9f)));
				g.fillRect(0, 0, 120, 120);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				return new Res(200, "image/png", out.toByteArray());
			}
		}
		return new Res(404, "text/plain", "not found\n".getBytes(UTF_8));
	}

	// ---- pushes (protocol: body = Base64(GZIP(JSON {messageId, messageType, contentObject}))) ----

	static void push(User to, int type, JsonElement content) {
		if (to == null) return;
		Msg m = new Msg(UUID.randomUUID().toString(), to.uid, type, content);
		outbox.put(m.id, m);
		send(m);
	}

	static void send(Msg m) {
		try {
			JsonObject o = new JsonObject();
			o.addProperty("messageId", m.id);
			o.addProperty("messageType", m.type);
			o.add("contentObject", m.content);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(bytes)) {
				z.write(GSON.toJson(o).getBytes(UTF_8));
			}
			Message msg = new Message("u" + m.to + "@" + xmppHost + "/android", Message.Type.chat);
			msg.setBody(Base64.getEncoder().encodeToString(bytes.toByteArray()));
			if (xmpp.isAuthenticated()) xmpp.sendPacket(msg);
		} catch (Exception e) {
			e.printStackTrace(); // stays in the outbox
		}
	}

	// ---- DTOs and helpers ----

	static JsonObject pub(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.uid);
		o.addProperty("nickname", u.nickname);
		o.addProperty("sex", u.sex);
		o.addProperty("fid", u.fid);
		o.addProperty("perinatal", u.perinatal);
		o.addProperty("currentWeek", u.currentWeek);
		o.addProperty("profileImage", u.profileImage);
		o.addProperty("email", u.email);
		o.addProperty("babySex", u.babySex);
		o.addProperty("phoneNumber", u.phoneNumber);
		o.addProperty("regTime", u.regTime);
		return o;
	}

	static JsonObject self(User u, String typedEmail) {
		JsonObject o = pub(u), x = new JsonObject();
		o.addProperty("email", typedEmail);
		o.addProperty("token", u.token);
		x.addProperty("xmppHost", xmppHost);
		x.addProperty("xmppDomain", xmppHost);
		x.addProperty("xmppUsername", "u" + u.uid);
		x.addProperty("xmppPassword", u.xmppPassword);
		x.addProperty("xmppResource", "android");
		o.add("xmppUserInfo", x);
		return o;
	}

	static JsonObject commodity(JsonObject c, User viewer) {
		long id = c.get("commodityId").getAsLong();
		JsonObject o = new JsonObject();
		for (String k : List.of("commodityId", "name", "description", "price")) o.add(k, c.get(k));
		o.addProperty("imageUrl", API + "/yunwu/img/" + id + ".png");
		o.addProperty("buyLink", API + "/yunwu/buy/" + id + ".html");
		String bookmarked = viewer == null ? null : favourites.getOrDefault(viewer.uid, Map.of()).get(id);
		o.addProperty("status", bookmarked == null ? 0 : 1);
		o.addProperty("bookmarkTime", bookmarked);
		o.addProperty("isAddToTask", viewer != null && tasks.values().stream()
				.anyMatch(t -> t.commodityId == id && family(viewer).contains(t.owner)) ? 1 : 0);
		JsonArray weeks = new JsonArray();
		for (JsonElement w : c.getAsJsonArray("weeks")) {
			JsonObject cw = new JsonObject();
			cw.add("week", w);
			weeks.add(cw);
		}
		o.add("commodityWeekDTOList", weeks);
		return o;
	}

	static JsonObject taskDto(Task t, User viewer) {
		JsonObject o = t.dto.deepCopy();
		if (commodities.containsKey(t.commodityId)) o.add("commodity", commodity(commodities.get(t.commodityId), viewer));
		return o;
	}

	static User partner(User u) {
		if (u == null || u.fid == 0) return null;
		return users.values().stream().filter(o -> o != u && o.fid == u.fid).findFirst().orElse(null);
	}

	static Set<Long> family(User u) {
		Set<Long> s = new HashSet<>();
		if (u != null) s.add(u.uid);
		if (partner(u) != null) s.add(partner(u).uid);
		return s;
	}

	static User byEmail(String email) {
		return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String randomText(int n) {
		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(abc.charAt(random.nextInt(abc.length())));
		return b.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
