// Stand-in for the app's backend: the account endpoints (login, logout, school, binding, tabs, push, crash logs).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import net.obbelor.teacher.http.HttpConstants;

final class AccountApi {
	private AccountApi() {
	}

	static void register(StubServer s) {
		Store store = s.store;
		s.route(HttpConstants.LOGIN_URL_POST, StubServer.OPEN, r -> login(store, r));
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
	private static JsonObject login(Store store, StubServer.Request r) {
		JsonObject teacher = store.teacherByLogin(r.param("username"), r.param("password"));
		if (teacher == null)
			return StubServer.reply(StubServer.REFUSED, "用户名或密码错误");
		JsonObject reply = StubServer.ok(null);
		reply.addProperty("token", store.login(teacher));
		for (String key : new String[] { "usermold", "account", "userid", "name", "nname", "sex", "head" })
			reply.add(key, teacher.get(key));
		JsonObject school = store.school();
		reply.add("h5url", school.get("h5url"));
		JsonObject uinfo = new JsonObject();
		uinfo.add("sid", school.get("sid"));
		uinfo.add("sname", school.get("sname"));
		uinfo.add("position", teacher.get("position"));
		uinfo.add("videotype", school.get("videotype"));
		JsonArray classes = new JsonArray();
		for (JsonObject c : store.classesOf(teacher))
			classes.add(c);
		uinfo.add("class", classes);
		JsonArray hx = new JsonArray();
		hx.add(teacher.get("hx"));
		uinfo.add("hx", hx);
		reply.add("uinfo", uinfo);
		return reply;
	}
}
