// Stand-in for the app's backend: the notice endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.obbelor.teacher.http.HttpConstants;

/**
 * A notice in the store: {"nid", "author" (teacher id), "content", "ct" (epoch s), "istop", "issms",
 * "pics" [url…], "cids" [class ids it went to], "staff" (1: also to all staff), "read" [teacher ids
 * that loaded it]}. A teacher sees the notices they wrote or that went to one of their classes or to
 * the staff; the list puts stuck notices first, then the newest.
 */
final class NotifyApi {
	private NotifyApi() {
	}

	static void register(StubServer s) {
		Store store = s.store;
		// The message centre's summary. attend: 0 for a class teacher (position "1"), who marks the
		// roll; 2 (read only) for the other roles. shuttle.touchtime is the latest in or out mark
		// today in the teacher's classes. note is the newest notice the teacher sees; cook this week's
		// latest menu and news the latest teacher column item.
		s.route(HttpConstants.LATEST_NOTIFY, r -> {
			JsonObject query = new JsonObject();
			JsonObject note = new JsonObject();
			List<JsonObject> notices = visible(store, r.user);
			if (!notices.isEmpty()) {
				JsonObject n = notices.get(0);
				note.add("sname", store.first("teachers", "userid", n.get("author").getAsString()).get("name"));
				note.add("content", n.get("content"));
				note.add("ct", n.get("ct"));
			}
			query.add("note", note);
			query.add("cook", CourseApi.latestMenu(store));
			JsonObject shuttle = new JsonObject();
			long touch = AttendanceApi.latestTouch(store, r.user);
			if (touch > 0)
				shuttle.addProperty("touchtime", touch);
			query.add("shuttle", shuttle);
			query.add("news", CourseApi.latestColumn(store));
			query.addProperty("is_indiana", 0);
			query.addProperty("attend", "1".equals(r.user.get("position").getAsString()) ? 0 : 2);
			return StubServer.ok(query);
		});
		// Rows from..to of the teacher's notices, both ends inclusive; loading marks them read.
		s.route(HttpConstants.NOTIFY_LIST, r -> {
			List<JsonObject> notices = visible(store, r.user);
			JsonArray rows = new JsonArray();
			int from = Integer.parseInt(r.param("from")), to = Integer.parseInt(r.param("to"));
			for (int i = from; i <= to && i < notices.size(); i++) {
				JsonObject n = notices.get(i);
				if (!n.getAsJsonArray("read").contains(r.user.get("userid")))
					n.getAsJsonArray("read").add(r.user.get("userid"));
				JsonObject row = new JsonObject();
				for (String key : new String[] { "nid", "content", "ct", "istop", "issms", "pics" })
					row.add(key, n.get(key));
				JsonObject author = store.first("teachers", "userid", n.get("author").getAsString());
				JsonObject user = new JsonObject();
				user.add("userid", author.get("userid"));
				user.add("sname", author.get("name"));
				user.add("schoolid", store.school().get("sid"));
				user.add("hurl", author.get("head"));
				user.addProperty("position", author.get("position").getAsInt());
				user.add("usermold", author.get("usermold"));
				row.add("user", user);
				rows.add(row);
			}
			return StubServer.ok(rows);
		});
		s.route(HttpConstants.NOTIFY_STICK, r -> own(store, r, n -> n.addProperty("istop", 1)));
		s.route(HttpConstants.NOTIFY_CANCEL_STICK, r -> own(store, r, n -> n.addProperty("istop", 0)));
		s.route(HttpConstants.NOTIFY_CANCEL, r -> own(store, r, n -> store.data.getAsJsonArray("notices").remove(n)));
		// Who of the recipients has read the notice: names of teachers and parents.
		s.route(HttpConstants.NOTIFY_RECEIPT, r -> {
			JsonObject n = store.first("notices", "nid", r.param("nid"));
			if (n == null)
				return StubServer.reply(StubServer.REFUSED, "通知不存在");
			JsonArray read = new JsonArray(), noRead = new JsonArray();
			for (JsonObject person : recipients(store, n))
				(n.getAsJsonArray("read").contains(person.get("userid")) ? read : noRead).add(person.get("name"));
			JsonObject query = new JsonObject();
			query.add("Read", read);
			query.add("NoRead", noRead);
			return StubServer.ok(query);
		});
		// The groups a notice can go to: each of the teacher's classes (GrpType 1) and all staff (0).
		s.route(HttpConstants.WRITE_NOTIFY_PERSON_LIST, r -> {
			JsonArray groups = new JsonArray();
			for (JsonObject c : store.classesOf(r.user))
				groups.add(group(c.get("cid").getAsString(), c.get("cname").getAsString(), "1"));
			groups.add(group(store.school().get("sid").getAsString(), "全体老师", "0"));
			return StubServer.ok(groups);
		});
		// sendto is the JSON list of the chosen groups; pics a comma list of uploaded urls.
		s.route(HttpConstants.WRITE_NOTIFY_SEND, r -> {
			if (r.param("content").trim().isEmpty())
				return StubServer.reply(StubServer.REFUSED, "通知内容不能为空");
			JsonArray cids = new JsonArray();
			int staff = 0;
			if (!r.param("sendto").isEmpty())
				for (JsonElement g : JsonParser.parseString(r.param("sendto")).getAsJsonArray()) {
					JsonObject grp = g.getAsJsonObject();
					if ("0".equals(grp.get("GrpType").getAsString()))
						staff = 1;
					else
						cids.add(grp.get("GrpId").getAsString());
				}
			if (cids.size() == 0 && staff == 0)
				return StubServer.reply(StubServer.REFUSED, "请选择接收人");
			JsonArray notices = store.data.getAsJsonArray("notices");
			JsonObject n = new JsonObject();
			n.addProperty("nid", String.valueOf(Store.nextId(notices, "nid")));
			n.add("author", r.user.get("userid"));
			n.addProperty("content", r.param("content"));
			n.addProperty("ct", System.currentTimeMillis() / 1000);
			n.addProperty("istop", "1".equals(r.param("sticky")) ? 1 : 0);
			n.addProperty("issms", "1".equals(r.param("issms")) ? 1 : 0);
			JsonArray pics = new JsonArray();
			for (String pic : r.param("pics").split(","))
				if (!pic.isEmpty() && !"null".equals(pic))
					pics.add(pic);
			n.add("pics", pics);
			n.add("cids", cids);
			n.addProperty("staff", staff);
			n.add("read", new JsonArray());
			notices.add(n);
			return StubServer.ok(new JsonPrimitive(n.get("nid").getAsString()));
		});
		// selectCid: "999c" for all the teacher's classes, else a comma list of their class ids.
		s.route(HttpConstants.SEND_BROADCAST, r -> {
			Set<String> mine = new LinkedHashSet<>();
			for (JsonObject c : store.classesOf(r.user))
				mine.add(c.get("cid").getAsString());
			JsonArray cids = new JsonArray();
			for (String cid : "999c".equals(r.param("selectCid")) ? mine.toArray(new String[0]) : r.param("selectCid").split(","))
				if (!cid.isEmpty()) {
					if (!mine.contains(cid))
						return StubServer.reply(StubServer.REFUSED, "不能向其他班级广播");
					cids.add(cid);
				}
			if (cids.size() == 0)
				return StubServer.reply(StubServer.REFUSED, "请选择班级");
			if (r.param("content").isEmpty() && r.param("file").isEmpty())
				return StubServer.reply(StubServer.REFUSED, "广播内容不能为空");
			JsonObject b = new JsonObject();
			b.add("author", r.user.get("userid"));
			b.add("cids", cids);
			b.addProperty("content", r.param("content"));
			b.addProperty("file", r.param("file"));
			b.addProperty("ct", System.currentTimeMillis() / 1000);
			store.data.getAsJsonArray("broadcasts").add(b);
			return StubServer.ok(null);
		});
	}

	private static JsonObject group(String id, String name, String type) {
		JsonObject g = new JsonObject();
		g.addProperty("GrpId", id);
		g.addProperty("GrpName", name);
		g.addProperty("GrpType", type);
		return g;
	}

	/** The teacher's notices: stuck first, then newest first. */
	static List<JsonObject> visible(Store store, JsonObject user) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : store.data.getAsJsonArray("notices")) {
			JsonObject n = e.getAsJsonObject();
			boolean toMe = n.get("author").equals(user.get("userid")) || n.get("staff").getAsInt() == 1;
			for (JsonElement cid : user.getAsJsonArray("classes"))
				toMe |= n.getAsJsonArray("cids").contains(cid);
			if (toMe)
				list.add(n);
		}
		list.sort((a, b) -> a.get("istop").getAsInt() != b.get("istop").getAsInt()
				? b.get("istop").getAsInt() - a.get("istop").getAsInt()
				: Long.compare(b.get("ct").getAsLong(), a.get("ct").getAsLong()));
		return list;
	}

	/** The parents of the children in the notice's classes and the teachers it reaches, but not its author. */
	private static List<JsonObject> recipients(Store store, JsonObject n) {
		List<JsonObject> people = new ArrayList<>();
		for (JsonElement t : store.data.getAsJsonArray("teachers")) {
			JsonObject teacher = t.getAsJsonObject();
			boolean reached = n.get("staff").getAsInt() == 1;
			for (JsonElement cid : teacher.getAsJsonArray("classes"))
				reached |= n.getAsJsonArray("cids").contains(cid);
			if (reached && !teacher.get("userid").equals(n.get("author")))
				people.add(teacher);
		}
		for (JsonElement cid : n.getAsJsonArray("cids"))
			people.addAll(ParentApi.parentsOf(store, cid.getAsString()));
		return people;
	}

	/** Runs the change on the notice nid if the requesting teacher wrote it. */
	private static JsonObject own(Store store, StubServer.Request r, java.util.function.Consumer<JsonObject> change) {
		JsonObject n = store.first("notices", "nid", r.param("nid"));
		if (n == null)
			return StubServer.reply(StubServer.REFUSED, "通知不存在");
		if (!n.get("author").equals(r.user.get("userid")))
			return StubServer.reply(StubServer.REFUSED, "只能操作自己发的通知");
		change.accept(n);
		return StubServer.ok(null);
	}
}
