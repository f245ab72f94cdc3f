// Stand-in for the app's backend: the notice endpoints.
package server;

import com.google.gson.JsonObject;

import net.obbelor.teacher.http.HttpConstants;

final class NotifyApi {
	private NotifyApi() {
	}

	static void register(StubServer s) {
		Store store = s.store;
		// The message centre's summary. attend: 0 for a class teacher (position "1"), who marks the
		// roll; 2 (read only) for the other roles. shuttle.touchtime is the latest in or out mark
		// today in the teacher's classes.
		s.route(HttpConstants.LATEST_NOTIFY, r -> {
			JsonObject query = new JsonObject();
			query.add("note", new JsonObject());
			query.add("cook", new JsonObject());
			JsonObject shuttle = new JsonObject();
			long touch = AttendanceApi.latestTouch(store, r.user);
			if (touch > 0)
				shuttle.addProperty("touchtime", touch);
			query.add("shuttle", shuttle);
			query.add("news", new JsonObject());
			query.addProperty("is_indiana", 0);
			query.addProperty("attend", "1".equals(r.user.get("position").getAsString()) ? 0 : 2);
			return StubServer.ok(query);
		});
	}
}
