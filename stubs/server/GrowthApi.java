// Stand-in for the app's backend: the growth-record endpoints (feeds, detail, receivers, likes,
// comments, delete/revoke, shield, share) and a person's profile (OTHERCONCERNLIST_URL_POST).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import net.obbelor.teacher.http.HttpConstants;

/**
 * The store's "growth" section holds records in the shape GrowthRecordEntity parses (nid, tid,
 * ct "yyyy/MM/dd HH:mm:ss", content, user, expand, fromuid receivers, zans, comments) plus
 * "cids" (class ids), "uids" (the children it was sent to) and "shielded" (user ids that hid
 * it). A teacher sees the records he sent and those sent to children of his classes, unless he
 * shielded them; lists are newest first and sliced by the inclusive from/to. cnum, znum, size
 * and iszan are counted per request; a picture path without a host is served from this server.
 * A person's profile (child, parent or teacher by uid) is answered as StudentInfoEntity and
 * TeacherInfoEntity read it.
 */
final class GrowthApi {
	private GrowthApi() {
	}

	static void register(StubServer s) {
		Store store = s.store;
		s.route(HttpConstants.GROUWN_URL_POST, r -> {
			String type = r.param("type");
			if (type.equals("1") || type.equals("4"))
				return list(s, r, rec -> rec.getAsJsonObject("user").get("uid").getAsString().equals(r.param("uid")));
			if (type.equals("2") || type.equals("3"))
				return list(s, r, rec -> rec.getAsJsonArray("uids").contains(number(r.param(type.equals("2") ? "uid" : "pid"))));
			return list(s, r, rec -> true);
		});
		s.route(HttpConstants.GROUWN_CLASS_URL_POST,
				r -> list(s, r, rec -> rec.getAsJsonArray("cids").contains(new JsonPrimitive(r.param("cid")))));
		s.route(HttpConstants.GROWUP_DETAIL_URL_POST, r -> {
			JsonObject rec = find(store, r);
			return rec == null ? missing() : StubServer.ok(out(s, rec, r.user));
		});
		s.route(HttpConstants.GROUWN_RECEIVED_URL_POST, r -> {
			JsonObject rec = find(store, r);
			if (rec == null)
				return missing();
			JsonArray receivers = new JsonArray();
			for (JsonElement item : slice(rec.getAsJsonArray("fromuid"), r)) {
				JsonObject child = item.getAsJsonObject(), receiver = new JsonObject();
				receiver.addProperty("Position", "0");
				receiver.add("SchoolId", store.school().get("sid"));
				receiver.addProperty("UserMold", "1");
				receiver.add("sname", child.get("sname"));
				receiver.add("hurl", child.get("hurl"));
				receiver.add("uid", child.get("uid"));
				receivers.add(receiver);
			}
			return StubServer.ok(receivers);
		});
		s.route(HttpConstants.ZANOPERATE_URL_POST, r -> {
			JsonObject rec = find(store, r);
			if (rec == null)
				return missing();
			JsonArray zans = rec.getAsJsonArray("zans");
			JsonObject mine = null;
			for (JsonElement zan : zans)
				if (zan.getAsJsonObject().get("uid").getAsLong() == r.user.get("userid").getAsLong())
					mine = zan.getAsJsonObject();
			if (mine != null) {
				zans.remove(mine);
				return StubServer.ok(new JsonPrimitive(0));
			}
			JsonObject zan = new JsonObject();
			zan.add("uid", r.user.get("userid"));
			zan.add("sname", r.user.get("name"));
			zan.add("hurl", r.user.get("head"));
			zan.addProperty("ptype", r.param("ptype").isEmpty() ? 0 : Integer.parseInt(r.param("ptype")));
			zans.add(zan);
			return StubServer.ok(new JsonPrimitive(1));
		});
		s.route(HttpConstants.GROWUP_SEND_COMMENTS_URL_POST, r -> {
			JsonObject rec = find(store, r);
			if (rec == null)
				return missing();
			if (r.param("content").trim().isEmpty())
				return StubServer.reply(StubServer.REFUSED, "empty comment");
			int next = 1;
			for (JsonElement item : store.data.getAsJsonArray("growth"))
				next = Math.max(next, Store.nextId(item.getAsJsonObject().getAsJsonArray("comments"), "nid"));
			JsonObject comment = new JsonObject();
			comment.addProperty("nid", next);
			comment.add("tid", rec.get("nid"));
			comment.addProperty("content", r.param("content").trim());
			comment.addProperty("ct", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
			comment.addProperty("uid", r.user.get("userid").getAsString());
			comment.add("sname", r.user.get("name"));
			comment.add("hurl", r.user.get("head"));
			comment.addProperty("position", r.user.get("position").getAsInt());
			comment.addProperty("ptype", 0);
			rec.getAsJsonArray("comments").add(comment);
			JsonObject query = new JsonObject();
			query.add("nid", comment.get("nid"));
			query.add("tid", comment.get("tid"));
			return StubServer.ok(query);
		});
		s.route(HttpConstants.GROWUP_DELETE_OR_REVOKE_URL_POST, r -> {
			JsonObject rec = find(store, r);
			if (rec == null || !mayDelete(rec, r.user))
				return StubServer.reply(StubServer.REFUSED, "没有权限删除这条记录");
			store.data.getAsJsonArray("growth").remove(rec);
			return StubServer.ok(null);
		});
		// Revoking from a class takes that class's children off the receivers; a record left
		// with none is deleted.
		s.route(HttpConstants.GROWUP_DELETE_OR_REVOKE_CLASS_URL_POST, r -> {
			JsonObject rec = find(store, r);
			if (rec == null || !mayDelete(rec, r.user))
				return StubServer.reply(StubServer.REFUSED, "没有权限删除这条记录");
			rec.getAsJsonArray("cids").remove(new JsonPrimitive(r.param("cid")));
			for (JsonObject child : store.where("children", "cid", r.param("cid"))) {
				rec.getAsJsonArray("uids").remove(child.get("userid"));
				JsonArray receivers = rec.getAsJsonArray("fromuid");
				for (int i = receivers.size() - 1; i >= 0; i--)
					if (receivers.get(i).getAsJsonObject().get("uid").getAsString().equals(child.get("userid").getAsString()))
						receivers.remove(i);
			}
			if (rec.getAsJsonArray("uids").size() == 0)
				store.data.getAsJsonArray("growth").remove(rec);
			return StubServer.ok(null);
		});
		s.route(HttpConstants.SHIELD_GROUWN_INFO, r -> {
			JsonObject rec = find(store, r);
			if (rec == null)
				return missing();
			if (!rec.has("shielded"))
				rec.add("shielded", new JsonArray());
			rec.getAsJsonArray("shielded").add(r.user.get("userid"));
			return StubServer.ok(null);
		});
		s.route(HttpConstants.GETSHARE_URL_POST, r -> {
			JsonObject rec = find(store, r);
			return rec == null ? missing() : StubServer.ok(new JsonPrimitive(
					rec.getAsJsonObject("user").get("sname").getAsString() + "：" + rec.get("content").getAsString()));
		});
		// Likes and comments others left on the caller's records: the count as [likes, comments,
		// unread]; the list (newest first) marks them all read.
		s.route(HttpConstants.COMMEN_ZAN_NEW_MESSAGE_COUNT_URL_POST, r -> {
			List<JsonObject> notices = notices(s, r.user);
			int likes = 0;
			for (JsonObject notice : notices)
				likes += notice.get("type").getAsInt() == 1 ? 1 : 0;
			JsonArray count = new JsonArray();
			count.add(likes);
			count.add(notices.size() - likes);
			count.add(notices.size() - seen(store, r.user).getAsInt());
			return StubServer.ok(count);
		});
		s.route(HttpConstants.COMMEN_ZAN_NEW_MESSAGE_LIST_URL_POST, r -> {
			List<JsonObject> notices = notices(s, r.user);
			notices.sort((a, b) -> b.get("ct").getAsString().compareTo(a.get("ct").getAsString()));
			store.data.getAsJsonObject("growthNoticesSeen").addProperty(r.user.get("userid").getAsString(), notices.size());
			JsonArray list = new JsonArray();
			notices.forEach(list::add);
			return StubServer.ok(list);
		});
		s.route(HttpConstants.OTHERCONCERNLIST_URL_POST, r -> {
			JsonObject person = profile(store, r.param("uid"));
			return person == null ? StubServer.reply(StubServer.REFUSED, "no such user") : StubServer.ok(person);
		});
	}

	private static JsonPrimitive seen(Store store, JsonObject user) {
		if (!store.data.has("growthNoticesSeen"))
			store.data.add("growthNoticesSeen", new JsonObject());
		JsonElement seen = store.data.getAsJsonObject("growthNoticesSeen").get(user.get("userid").getAsString());
		return seen == null ? new JsonPrimitive(0) : seen.getAsJsonPrimitive();
	}

	/**
	 * A like notice is the record (type 1) with the liker in fromfeedid; a comment notice is the
	 * comment (type 2) with its writer in user and the record in fromfeedid.
	 */
	private static List<JsonObject> notices(StubServer s, JsonObject user) {
		seen(s.store, user);
		String me = user.get("userid").getAsString();
		List<JsonObject> notices = new ArrayList<>();
		for (JsonElement item : s.store.data.getAsJsonArray("growth")) {
			JsonObject rec = item.getAsJsonObject();
			if (!rec.getAsJsonObject("user").get("uid").getAsString().equals(me))
				continue;
			for (JsonElement zan : rec.getAsJsonArray("zans")) {
				if (zan.getAsJsonObject().get("uid").getAsString().equals(me))
					continue;
				JsonObject notice = out(s, rec, user), liker = zan.getAsJsonObject().deepCopy();
				liker.addProperty("uid", liker.get("uid").getAsString());
				liker.addProperty("position", 0);
				notice.add("fromfeedid", liker);
				notice.addProperty("type", 1);
				notices.add(notice);
			}
			for (JsonElement c : rec.getAsJsonArray("comments")) {
				JsonObject comment = c.getAsJsonObject();
				if (comment.get("uid").getAsString().equals(me))
					continue;
				JsonObject notice = comment.deepCopy();
				notice.addProperty("type", 2);
				notice.add("user", comment);
				notice.add("fromfeedid", out(s, rec, user));
				notices.add(notice);
			}
		}
		return notices;
	}

	private static JsonObject missing() {
		return StubServer.reply(StubServer.REFUSED, "no such record");
	}

	private static JsonPrimitive number(String value) {
		return new JsonPrimitive(value.matches("\\d+") ? Long.parseLong(value) : -1);
	}

	private static boolean visible(JsonObject rec, JsonObject user) {
		if (rec.has("shielded") && rec.getAsJsonArray("shielded").contains(user.get("userid")))
			return false;
		if (rec.getAsJsonObject("user").get("uid").getAsString().equals(user.get("userid").getAsString()))
			return true;
		for (JsonElement cid : rec.getAsJsonArray("cids")) // a registered account's: the class it joined
			if (user.has("classes") ? user.getAsJsonArray("classes").contains(cid) : cid.equals(user.get("cid")))
				return true;
		return false;
	}

	private static boolean mayDelete(JsonObject rec, JsonObject user) {
		String position = user.get("position").getAsString();
		return position.equals("3") || position.equals("4")
				|| rec.getAsJsonObject("user").get("uid").getAsString().equals(user.get("userid").getAsString());
	}

	/** The record of param nid that the user sees, or null. */
	private static JsonObject find(Store store, StubServer.Request r) {
		for (JsonElement item : store.data.getAsJsonArray("growth")) {
			JsonObject rec = item.getAsJsonObject();
			if (rec.get("nid").getAsString().equals(r.param("nid")) && visible(rec, r.user))
				return rec;
		}
		return null;
	}

	private static JsonObject list(StubServer s, StubServer.Request r, Predicate<JsonObject> filter) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement item : s.store.data.getAsJsonArray("growth")) {
			JsonObject rec = item.getAsJsonObject();
			if (visible(rec, r.user) && filter.test(rec))
				found.add(rec);
		}
		found.sort((a, b) -> b.get("ct").getAsString().compareTo(a.get("ct").getAsString()));
		JsonArray all = new JsonArray(), page = new JsonArray();
		for (JsonObject rec : found)
			all.add(rec);
		for (JsonElement rec : slice(all, r))
			page.add(out(s, rec.getAsJsonObject(), r.user));
		return StubServer.ok(page);
	}

	private static List<JsonElement> slice(JsonArray items, StubServer.Request r) {
		int from = r.param("from").isEmpty() ? 0 : Integer.parseInt(r.param("from"));
		int to = r.param("to").isEmpty() ? items.size() - 1 : Integer.parseInt(r.param("to"));
		List<JsonElement> page = new ArrayList<>();
		for (int i = from; i <= to && i < items.size(); i++)
			page.add(items.get(i));
		return page;
	}

	/** A record as the app reads it, with the counts and the user's like computed. */
	private static JsonObject out(StubServer s, JsonObject rec, JsonObject user) {
		JsonObject o = rec.deepCopy();
		o.remove("cids");
		o.remove("uids");
		o.remove("shielded");
		o.addProperty("cnum", rec.getAsJsonArray("comments").size());
		o.addProperty("znum", rec.getAsJsonArray("zans").size());
		o.addProperty("size", rec.getAsJsonArray("fromuid").size());
		int iszan = 0;
		for (JsonElement zan : rec.getAsJsonArray("zans"))
			if (zan.getAsJsonObject().get("uid").getAsLong() == user.get("userid").getAsLong())
				iszan = 1;
		o.addProperty("iszan", iszan);
		JsonArray pics = o.getAsJsonObject("expand").getAsJsonArray("pics");
		for (int i = 0; pics != null && i < pics.size(); i++)
			if (!pics.get(i).getAsString().startsWith("http"))
				pics.set(i, new JsonPrimitive("http://localhost:" + s.port() + "/" + pics.get(i).getAsString()));
		return o;
	}

	/** A child's or a teacher's profile by user id, or null; a parent's is their child's, which names both parents. */
	private static JsonObject profile(Store store, String uid) {
		for (JsonObject parent : store.where("parents", "userid", uid))
			return profile(store, parent.getAsJsonArray("children").get(0).getAsString());
		JsonObject p = new JsonObject();
		p.addProperty("uid", uid);
		p.addProperty("background", "");
		p.addProperty("huser", "");
		p.add("notepics", new JsonArray());
		for (JsonObject child : store.where("children", "userid", uid)) {
			p.addProperty("pid", uid);
			p.addProperty("type", "0");
			p.add("name", child.get("name"));
			p.add("sex", child.get("sex"));
			p.add("hurl", child.get("head"));
			p.add("birthday", child.get("birthday"));
			p.addProperty("position", 0);
			p.add("groupid", child.get("cid"));
			p.add("cname", store.where("classes", "cid", child.get("cid").getAsString()).get(0).get("cname"));
			for (JsonObject parent : store.where("parents", "children", uid)) {
				// The child's number is its first parent's; its chat id is the family's.
				if (!p.has("mobile"))
					p.add("mobile", parent.get("mobile"));
				p.add("huser", parent.getAsJsonObject("hx").get("user"));
				// The parent profile (FamilyInfoActivity) shows the child's "father" and "mother".
				JsonObject who = new JsonObject();
				who.addProperty("uid", parent.get("userid").getAsString());
				who.add("name", parent.get("name"));
				who.addProperty("position", 0);
				who.add("mobile", parent.get("mobile"));
				who.add("huser", parent.getAsJsonObject("hx").get("user"));
				p.add("爸爸".equals(parent.get("relation").getAsString()) ? "father" : "mother", who);
			}
			return p;
		}
		for (JsonObject teacher : store.where("teachers", "userid", uid)) {
			p.add("name", teacher.get("name"));
			p.add("sex", teacher.get("sex"));
			p.add("hurl", teacher.get("head"));
			p.addProperty("position", teacher.get("position").getAsInt());
			p.add("mobile", teacher.get("mobile"));
			p.add("huser", teacher.getAsJsonObject("hx").get("user"));
			StringBuilder classes = new StringBuilder();
			for (JsonObject c : store.classesOf(teacher))
				classes.append(classes.length() == 0 ? "" : ",").append(c.get("cname").getAsString());
			p.addProperty("cname", classes.toString());
			return p;
		}
		return null;
	}
}
