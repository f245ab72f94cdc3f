// Stand-in for the app's backend: the account endpoints (login, logout, school, binding, tabs, push, crash logs,
// registration, password reset and change, phone and e-mail binding, profile, invitations, joining a preschool).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.obbelor.teacher.http.HttpConstants;

/**
 * A registered account is the baby's: a record in "children" that also carries mobile, password,
 * account, usermold 1 and position "0"; joining a class sets its "cid". Verification codes are
 * "sent" into the store's "outbox" (address → code), where a reader of the SMS or e-mail finds them.
 */
final class AccountApi {
	/** Seconds before another bind SMS may be sent (GET_CODE_TIME). */
	static final int SMS_WAIT = 600;

	private AccountApi() {
	}

	static void register(StubServer s) {
		Store store = s.store;
		s.route(HttpConstants.LOGIN_URL_POST, StubServer.OPEN, r -> login(s, store, r));
		registerAccountRoutes(s, store);
		s.route(HttpConstants.USER_LOGOUT, r -> {
			store.logout(r.param("Token"));
			return StubServer.ok(null);
		});
		s.route(HttpConstants.SCHOOL_LEVEL_URL_POST, r -> StubServer.ok(store.school().get("level")));
		s.route(HttpConstants.BINDING_URL_POST, r -> {
			JsonObject binding = new JsonObject();
			binding.add("mobile", r.user.get("mobile"));
			binding.add("email", r.user.get("email"));
			return StubServer.ok(binding);
		});
		s.route(HttpConstants.GET_TAB_INFO, r -> StubServer.ok(store.school().get("tabs")));
		s.route(HttpConstants.REGISTDATA_URL_POST, r -> {
			JsonObject registration = new JsonObject();
			for (String key : new String[] { "tag", "imei", "os", "alias" })
				registration.addProperty(key, r.param(key));
			store.pushRegistrations.put(r.user.get("userid").getAsLong(), registration);
			return StubServer.ok(null);
		});
		s.route(HttpConstants.GET_JPUSH_TAG, r -> {
			JsonArray tags = new JsonArray();
			tags.add("school_" + store.school().get("sid").getAsString());
			for (JsonObject c : store.classesOf(r.user))
				tags.add("class_" + c.get("cid").getAsString());
			return StubServer.ok(tags);
		});
		// uploadCrashFile sends only the parts Token and Filed, with no common fields and no _sign_.
		s.route(HttpConstants.CRASHLOG_URL_POST, StubServer.UNSIGNED, r -> {
			StubServer.Upload file = r.files.get("Filed");
			if (file == null)
				return StubServer.reply(StubServer.REFUSED, "no file in part Filed");
			store.crashLogs.computeIfAbsent(r.user.get("userid").getAsLong(), k -> new ArrayList<>()).add(file);
			return StubServer.ok(null);
		});
	}

	/**
	 * username is the teacher's mobile, e-mail or account. The user's fields sit at the top level
	 * (UserLogin), the school and classes under "uinfo" (Login_User_Info), each class as
	 * {"cid","cname"} (ClassnameEntity), and the IM account as the one entry of "uinfo.hx".
	 */
	private static JsonObject login(StubServer s, Store store, StubServer.Request r) {
		JsonObject teacher = store.teacherByLogin(r.param("username"), r.param("password"));
		for (JsonObject child : accounts(store, "children"))
			if (teacher == null && r.param("password").equals(child.get("password").getAsString())
					&& (r.param("username").equals(child.get("mobile").getAsString())
							|| r.param("username").equals(child.get("email").getAsString())))
				teacher = child;
		if (teacher == null)
			return StubServer.reply(StubServer.REFUSED, "用户名或密码错误");
		JsonObject reply = StubServer.ok(null);
		reply.addProperty("token", store.login(teacher));
		for (String key : new String[] { "usermold", "account", "userid", "name", "nname", "sex", "head" })
			reply.add(key, teacher.get(key));
		JsonObject school = store.school();
		// The column page (h5url) is served by this server, so its address carries this server's port.
		reply.addProperty("h5url", "http://localhost:" + s.port() + school.get("h5url").getAsString());
		JsonObject uinfo = new JsonObject();
		uinfo.add("sid", school.get("sid"));
		uinfo.add("sname", school.get("sname"));
		uinfo.add("position", teacher.get("position"));
		uinfo.add("videotype", school.get("videotype"));
		JsonArray classes = new JsonArray();
		for (JsonObject c : classesOf(store, teacher))
			classes.add(c);
		uinfo.add("class", classes);
		JsonArray hx = new JsonArray();
		hx.add(teacher.get("hx"));
		uinfo.add("hx", hx);
		reply.add("uinfo", uinfo);
		return reply;
	}

	/** A teacher's classes, or the class a registered child has joined. */
	private static List<JsonObject> classesOf(Store store, JsonObject user) {
		if (user.has("classes"))
			return store.classesOf(user);
		return store.where("classes", "cid", user.get("cid").getAsString());
	}

	/** The records of a section that can log in (they carry a password). */
	private static List<JsonObject> accounts(Store store, String section) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : store.data.getAsJsonArray(section))
			if (e.getAsJsonObject().has("password"))
				found.add(e.getAsJsonObject());
		return found;
	}

	/** The teacher or registered account whose field (mobile, email) is the value, or null. */
	private static JsonObject accountBy(Store store, String field, String value) {
		for (String section : new String[] { "teachers", "children" })
			for (JsonObject a : accounts(store, section))
				if (!value.isEmpty() && value.equals(a.get(field).getAsString()))
					return a;
		return null;
	}

	/** Negative when version a is older than b ("1.0" < "1.1" < "1.10"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}

	private static JsonObject refused(String message) {
		return StubServer.reply(StubServer.REFUSED, message);
	}

	private static void registerAccountRoutes(StubServer s, Store store) {
		Random random = new Random();
		JsonObject outbox = new JsonObject();
		store.data.add("outbox", outbox);
		// Codes waiting to be confirmed, per user: kind (mobile, email, unmobile, unemail) → {address, code, sent ms}.
		Map<JsonObject, Map<String, String[]>> pending = new IdentityHashMap<>();
		// Password-reset codes: type + ":" + code → account.
		Map<String, JsonObject> resets = new HashMap<>();

		Function<String, String> send = address -> {
			String code = "" + (100000 + random.nextInt(900000));
			outbox.addProperty(address, code);
			return code;
		};
		Function<StubServer.Request, Map<String, String[]>> pendingOf = r -> pending
				.computeIfAbsent(r.user, k -> new HashMap<>());
		// Sends a code for kind to the address and remembers it for the request's user.
		BiFunction<StubServer.Request, String[], JsonObject> sendFor = (r, kindAndAddress) -> {
			String code = send.apply(kindAndAddress[1]);
			pendingOf.apply(r).put(kindAndAddress[0], new String[] { kindAndAddress[1], code, "" + System.currentTimeMillis() });
			return StubServer.ok(null);
		};
		// The address a pending code of kind was sent to, if vcode matches it; the code is used up.
		BiFunction<StubServer.Request, String, String> confirm = (r, kind) -> {
			String[] sent = pendingOf.apply(r).get(kind);
			if (sent == null || !sent[1].equals(r.param("vcode")))
				return null;
			pendingOf.apply(r).remove(kind);
			return sent[0];
		};

		s.route(HttpConstants.SEND_VICOD_REGISTER_URL_POST, StubServer.OPEN, r -> {
			String mobile = r.param("mobile");
			if (!isMobile(mobile))
				return refused("手机号格式不正确");
			if (accountBy(store, "mobile", mobile) != null)
				return refused("该手机号已注册");
			JsonObject query = new JsonObject();
			query.addProperty("vcode", Integer.parseInt(send.apply(mobile)));
			return StubServer.ok(query);
		});
		s.route(HttpConstants.REGISTER_URL_POST, StubServer.OPEN, r -> {
			String mobile = r.param("mobile");
			if (!outbox.has(mobile))
				return refused("请先获取验证码");
			if (accountBy(store, "mobile", mobile) != null)
				return refused("该手机号已注册");
			if (r.param("name").isEmpty() || r.param("pwd").isEmpty())
				return refused("姓名和密码不能为空");
			int id = 1;
			for (String section : new String[] { "teachers", "children", "parents" })
				id = Math.max(id, Store.nextId(store.data.getAsJsonArray(section), "userid"));
			JsonObject child = new JsonObject();
			child.addProperty("userid", id);
			child.addProperty("name", r.param("name"));
			child.addProperty("nname", r.param("name"));
			child.addProperty("cid", "");
			child.addProperty("sex", 0);
			child.addProperty("birthday", "");
			child.addProperty("head", "");
			child.addProperty("account", mobile);
			child.addProperty("mobile", mobile);
			child.addProperty("email", "");
			child.addProperty("password", r.param("pwd"));
			child.addProperty("usermold", 1);
			child.addProperty("position", "0");
			child.add("members", new JsonObject());
			store.data.getAsJsonArray("children").add(child);
			JsonObject query = new JsonObject();
			query.addProperty("token", store.login(child));
			query.addProperty("userid", id + 1);
			return StubServer.ok(query);
		});

		s.route(HttpConstants.SEND_PHONE_OR_EMAIL_GET_VCODE_URL_POST, StubServer.OPEN, r -> {
			boolean byMobile = "1".equals(r.param("otype"));
			String address = r.param(byMobile ? "mobile" : "mail");
			JsonObject account = accountBy(store, byMobile ? "mobile" : "email", address);
			if (account == null)
				return refused(byMobile ? "该手机号未绑定任何账号" : "该邮箱未绑定任何账号");
			resets.put(r.param("otype") + ":" + send.apply(address), account);
			return StubServer.ok(null);
		});
		s.route(HttpConstants.SEND_VCODE_RESET_PWD_URL_POST, StubServer.OPEN, r -> {
			JsonObject account = resets.remove(r.param("type") + ":" + r.param("vcode"));
			if (account == null)
				return refused("验证码不正确");
			account.addProperty("password", r.param("pwd"));
			return StubServer.ok(null);
		});
		s.route(HttpConstants.UPDATEPWD_URL_POST, r -> {
			if (!r.param("op").equals(r.user.get("password").getAsString()))
				return refused("原密码不正确");
			r.user.addProperty("password", r.param("np"));
			return StubServer.ok(null);
		});

		s.route(HttpConstants.SEND_MOBILE_BIND_SMS_URL_POST, r -> {
			String mobile = r.param("mobile");
			if (!isMobile(mobile))
				return refused("手机号格式不正确");
			JsonObject owner = accountBy(store, "mobile", mobile);
			if (owner != null && owner != r.user)
				return refused("该手机号已被其他账号绑定");
			return sendFor.apply(r, new String[] { "mobile", mobile });
		});
		s.route(HttpConstants.GET_CODE_TIME, r -> {
			String[] sent = pendingOf.apply(r).get("mobile");
			long passed = sent == null ? SMS_WAIT : (System.currentTimeMillis() - Long.parseLong(sent[2])) / 1000;
			JsonObject query = new JsonObject();
			query.addProperty("timeleft", Math.max(0, SMS_WAIT - passed));
			return StubServer.ok(query);
		});
		s.route(HttpConstants.SEND_VCODE_BIND_MOBILE_URL_POST, r -> {
			String[] sent = pendingOf.apply(r).get("mobile");
			if (sent == null || !sent[0].equals(r.param("mobile")) || confirm.apply(r, "mobile") == null)
				return refused("验证码不正确");
			r.user.addProperty("mobile", sent[0]);
			return StubServer.ok(null);
		});
		s.route(HttpConstants.SEND_EMAIL_BIND_MSG_URL_POST, r -> {
			String mail = r.param("mail");
			JsonObject owner = accountBy(store, "email", mail);
			if (!mail.contains("@") || owner != null && owner != r.user)
				return refused("邮箱不正确或已被其他账号绑定");
			return sendFor.apply(r, new String[] { "email", mail });
		});
		s.route(HttpConstants.SEND_VCODE_BIND_EMAIL_URL_POST, r -> {
			String mail = confirm.apply(r, "email");
			if (mail == null)
				return refused("验证码不正确");
			r.user.addProperty("email", mail);
			return StubServer.ok(null);
		});
		for (String[] unbind : new String[][] {
				{ "mobile", HttpConstants.SEND_MOBILE_UNBIND_SMS_URL_POST, HttpConstants.SEND_VCODE_UNBIND_MOBILE_URL_POST },
				{ "email", HttpConstants.SEND_EMAIL_UNBIND_MSG_URL_POST, HttpConstants.SEND_VCODE_UNBIND_EMAIL_URL_POST } }) {
			String field = unbind[0], kind = "un" + unbind[0];
			s.route(unbind[1], r -> {
				String address = r.user.get(field).getAsString();
				if (address.isEmpty())
					return refused("尚未绑定");
				return sendFor.apply(r, new String[] { kind, address });
			});
			s.route(unbind[2], r -> {
				if (confirm.apply(r, kind) == null)
					return refused("验证码不正确");
				r.user.addProperty(field, "");
				return StubServer.ok(null);
			});
		}

		s.route(HttpConstants.MODIY_USER_INFO_URL_POST, r -> {
			if (r.param("realname").isEmpty())
				return refused("姓名不能为空");
			r.user.addProperty("name", r.param("realname"));
			r.user.addProperty("sex", "1".equals(r.param("sex")) ? 1 : 0);
			r.user.addProperty("birthday", r.param("birthday"));
			return StubServer.ok(null);
		});
		// A family member (father, mother) of a registered account, by its type.
		BiFunction<StubServer.Request, String, JsonObject> member = (r, type) -> {
			if (!r.user.has("members"))
				r.user.add("members", new JsonObject());
			JsonObject members = r.user.getAsJsonObject("members");
			if (!members.has(type))
				members.add(type, new JsonObject());
			return members.getAsJsonObject(type);
		};
		// A child of one of the user's classes, by its user id in "pid", or null.
		Function<StubServer.Request, JsonObject> classChild = r -> {
			JsonObject child = store.first("children", "userid", r.param("pid"));
			boolean mine = child != null && (r.user.has("classes") || r.user.has("cid"))
					&& classesOf(store, r.user).stream().anyMatch(k -> k.get("cid").equals(child.get("cid")));
			return mine ? child : null;
		};
		s.route(HttpConstants.UPDATEOWN_DETAIL_URL_POST, r -> {
			if (r.param("name").isEmpty())
				return refused("姓名不能为空");
			if ("1".equals(r.param("type"))) { // the child's own profile
				JsonObject child = classChild.apply(r);
				if (child == null)
					return refused("不是本班的孩子");
				child.addProperty("name", r.param("name"));
				child.addProperty("sex", "0".equals(r.param("sex")) ? 0 : 1);
				child.addProperty("birthday", r.param("brithday"));
				return StubServer.ok(null);
			}
			JsonObject m = member.apply(r, r.param("ptype"));
			m.addProperty("pid", r.param("pid"));
			m.addProperty("name", r.param("name"));
			return StubServer.ok(null);
		});
		s.route(HttpConstants.USERHEADER_URL_POST, r -> {
			if (r.param("url").isEmpty())
				return refused("url 不能为空");
			JsonObject whose = "3".equals(r.param("utype")) ? classChild.apply(r) // the child
					: r.param("pid").isEmpty() ? r.user : member.apply(r, r.param("utype"));
			if (whose == null)
				return refused("不是本班的孩子");
			whose.addProperty("head", r.param("url"));
			return StubServer.ok(null);
		});
		// Uploaded head pictures: "heads" holds each file name with its size; the answer is the picture's address.
		JsonObject heads = new JsonObject();
		store.data.add("heads", heads);
		s.route(HttpConstants.UPLOAD_HEAD_URL_POST, r -> {
			StubServer.Upload file = r.files.get("Filed");
			if (file == null)
				return refused("no file in part Filed");
			String name = r.user.get("userid").getAsString() + "_" + heads.size() + r.param("extend");
			heads.addProperty(name, file.bytes.length);
			return StubServer.ok(new JsonPrimitive(HttpConstants.GET_API + "/heads/" + name));
		});

		s.route(HttpConstants.INVITE_PARENT, r -> {
			String mobile = r.param("mobile");
			if (!isMobile(mobile))
				return refused("手机号格式不正确");
			if (!r.user.has("invited"))
				r.user.add("invited", new JsonArray());
			r.user.getAsJsonArray("invited").add(mobile);
			return StubServer.ok(null);
		});

		// Version check: result 1 with the newer version and its download page when the client's _version_ is older.
		JsonObject latest = store.data.getAsJsonObject("appVersion");
		String apk = "/download/obbelor-teacher-" + latest.get("version").getAsString() + ".apk";
		s.route(HttpConstants.GETLASTVERSIONFROMSERVER_URL, r -> {
			boolean older = compareVersions(r.param("_version_"), latest.get("version").getAsString()) < 0;
			JsonObject reply = StubServer.reply(older ? 1 : StubServer.OK, "ok");
			reply.add("keyver", latest.get("keyver"));
			if (older) {
				for (String key : new String[] { "version", "desc", "upgrade" })
					reply.add(key, latest.get(key));
				reply.addProperty("link", HttpConstants.GET_API + apk);
			}
			return reply;
		});
		s.page(apk, r -> "stand-in update package, version " + latest.get("version").getAsString());

		// Joining: the seed's school lies in the region "schoolRegion" (province pid, city cid, district aid).
		s.route(HttpConstants.SELECT_PRESCHOOL_URL_POST, r -> {
			JsonObject region = store.data.getAsJsonObject("schoolRegion");
			JsonArray schools = new JsonArray();
			boolean inside = true;
			for (String key : new String[] { "pid", "cid", "aid" })
				inside &= r.param(key).isEmpty() || r.param(key).equals(region.get(key).getAsString());
			if (inside && !r.param("pid").isEmpty()) {
				JsonObject school = region.deepCopy();
				school.add("sid", store.school().get("sid"));
				school.add("sname", store.school().get("sname"));
				schools.add(school);
			}
			return StubServer.ok(schools);
		});
		s.route(HttpConstants.SELECT_CLASSLIST_URL_POST, r -> {
			JsonArray classes = new JsonArray();
			if (r.param("sid").equals(store.school().get("sid").getAsString()))
				for (JsonElement c : store.data.getAsJsonArray("classes"))
					classes.add(c);
			return StubServer.ok(classes);
		});
		// The stub's school accepts at once: the registered child joins the class.
		s.route(HttpConstants.APPLIEDFORPRESCHLLO_URL_POST, r -> {
			if (!r.user.has("cid") || store.where("classes", "cid", r.param("cid")).isEmpty())
				return refused("没有这个班级");
			r.user.addProperty("cid", r.param("cid"));
			JsonObject query = new JsonObject();
			query.add("id", r.user.get("userid"));
			return StubServer.ok(query);
		});
	}
}
