// Stand-in for the app's backend: the parent-management endpoints (app install status, SMS to parents).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.http.HttpConstants;

/**
 * A class's parents are those with a child in it. The seed's "appInstalls" {uid, ltime} lists the
 * parents who have the app (ltime: last login in seconds); GET_INSTALL_LIST_INFO splits the
 * class's parents into "installs" and "uninstalls". SEND_INSTALL_MESSAGE_INFO and
 * SEND_RESET_MESSAGE_INFO "send" an SMS to a parent of one of the caller's classes: each is kept
 * in "sentSms" as {uid, mobile, kind ("install" or "reset"), ct}.
 */
final class ParentApi {
	private ParentApi() {
	}

	static void register(StubServer s) {
		Store store = s.store;
		s.route(HttpConstants.GET_INSTALL_LIST_INFO, r -> {
			JsonArray installs = new JsonArray(), uninstalls = new JsonArray();
			for (JsonObject parent : parentsOf(store, r.param("cid"))) {
				JsonObject row = new JsonObject();
				row.add("name", parent.get("name"));
				row.add("mobile", parent.get("mobile"));
				row.addProperty("uid", parent.get("userid").getAsString());
				JsonObject install = store.first("appInstalls", "uid", parent.get("userid").getAsString());
				if (install != null) {
					row.add("ltime", install.get("ltime"));
					installs.add(row);
				} else {
					uninstalls.add(row);
				}
			}
			JsonObject query = new JsonObject();
			query.add("installs", installs);
			query.add("uninstalls", uninstalls);
			return StubServer.ok(query);
		});
		s.route(HttpConstants.SEND_INSTALL_MESSAGE_INFO, r -> sendSms(store, r, "install"));
		s.route(HttpConstants.SEND_RESET_MESSAGE_INFO, r -> sendSms(store, r, "reset"));
	}

	private static JsonObject sendSms(Store store, StubServer.Request r, String kind) {
		for (JsonObject c : store.classesOf(r.user))
			for (JsonObject parent : parentsOf(store, c.get("cid").getAsString())) {
				if (parent.get("userid").getAsString().equals(r.param("uid"))) {
					JsonObject sms = new JsonObject();
					sms.add("uid", parent.get("userid"));
					sms.add("mobile", parent.get("mobile"));
					sms.addProperty("kind", kind);
					sms.addProperty("ct", System.currentTimeMillis() / 1000);
					store.data.getAsJsonArray("sentSms").add(sms);
					return StubServer.ok(null);
				}
			}
		return StubServer.reply(StubServer.REFUSED, "no such parent in your classes");
	}

	/** The parents with a child in the class, each once, in the order of their children. */
	static List<JsonObject> parentsOf(Store store, String cid) {
		List<JsonObject> parents = new ArrayList<>();
		for (JsonObject child : store.where("children", "cid", cid))
			for (JsonObject p : store.where("parents", "children", child.get("userid").getAsString()))
				if (!parents.contains(p))
					parents.add(p);
		return parents;
	}
}
