// Stand-in for the app's backend: the points endpoints and the points mall page.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.obbelor.teacher.http.HttpConstants;

/**
 * Points are the seed's "points" entries {uid, content, score, ct}: what a user (teacher or
 * parent) earned (+) or spent (-), ct in seconds. A user's total is the sum of their scores.
 * USER_INTEGRAL_CHANGE_RECORD pages the caller's entries, newest first. The ranking holds every
 * user with entries, by total, highest first: type 1 the whole school, type 0 only those who share
 * a class with the caller; RANK_OF_USER_INTEGRAL gives the caller's place in both (0: not ranked).
 * GET /mobile?Token= is the mall page, a plain HTML page with the caller's total.
 */
final class IntegralApi {
	private IntegralApi() {
	}

	static void register(StubServer s) {
		Store store = s.store;
		s.route(HttpConstants.USER_INTEGRAL_CHANGE_RECORD, r -> {
			List<JsonObject> mine = store.where("points", "uid", r.user.get("userid").getAsString());
			mine.sort(Comparator.comparingLong((JsonObject p) -> p.get("ct").getAsLong()).reversed());
			JsonArray page = new JsonArray();
			for (JsonObject p : page(mine, r)) {
				JsonObject record = p.deepCopy();
				record.remove("uid");
				page.add(record);
			}
			return StubServer.ok(page);
		});
		// MyActivity asks "/api_726.app" whether the school runs the points mall (query.store 1).
		s.route("/api_726.app", r -> {
			JsonObject mall = new JsonObject();
			mall.add("store", store.school().getAsJsonObject("tabs").getAsJsonObject("mine").get("shop"));
			return StubServer.ok(mall);
		});
		s.route(HttpConstants.GET_MY_SCORE, r -> {
			JsonObject score = new JsonObject();
			score.addProperty("score", totals(store).getOrDefault(r.user.get("userid").getAsLong(), 0));
			return StubServer.ok(score);
		});
		s.route(HttpConstants.RANK_OF_ALL_INTEGRAL, r -> {
			List<JsonObject> ranking = ranking(store, r.user, "0".equals(r.param("type")));
			JsonArray page = new JsonArray();
			for (JsonObject row : page(ranking, r))
				page.add(row);
			return StubServer.ok(page);
		});
		s.route(HttpConstants.RANK_OF_USER_INTEGRAL, r -> {
			long uid = r.user.get("userid").getAsLong();
			JsonObject rank = new JsonObject();
			rank.addProperty("schoolrank", placeOf(ranking(store, r.user, false), uid));
			rank.addProperty("rank", placeOf(ranking(store, r.user, true), uid));
			rank.addProperty("totalscore", totals(store).getOrDefault(uid, 0));
			return StubServer.ok(rank);
		});
		s.page("/mobile", r -> r.user == null ? "<html><body><p>请先登录</p></body></html>"
				: "<html><head><meta charset=\"utf-8\"><title>积分商城</title></head><body><h1>积分商城</h1><p>"
						+ r.user.get("name").getAsString() + "，您的积分：" + totals(store).getOrDefault(r.user.get("userid").getAsLong(), 0)
						+ "</p></body></html>");
	}

	/** The items of the request's page (1-based) of limit items. */
	private static <T> List<T> page(List<T> items, StubServer.Request r) {
		int limit = Integer.parseInt(r.param("limit")), from = (Integer.parseInt(r.param("page")) - 1) * limit;
		return items.subList(Math.min(Math.max(from, 0), items.size()), Math.min(Math.max(from + limit, 0), items.size()));
	}

	/** Each user's total, in the order of their first entry. */
	private static Map<Long, Integer> totals(Store store) {
		Map<Long, Integer> totals = new LinkedHashMap<>();
		for (JsonElement p : store.data.getAsJsonArray("points"))
			totals.merge(p.getAsJsonObject().get("uid").getAsLong(), p.getAsJsonObject().get("score").getAsInt(), Integer::sum);
		return totals;
	}

	/** Rows {rank, name, score, headurl} of the school's ranking, or of the caller's classes. */
	private static List<JsonObject> ranking(Store store, JsonObject caller, boolean classOnly) {
		List<String> callerClasses = classesOf(store, caller);
		List<JsonObject> rows = new ArrayList<>();
		for (Map.Entry<Long, Integer> total : totals(store).entrySet()) {
			JsonObject person = person(store, total.getKey());
			if (person == null || classOnly && classesOf(store, person).stream().noneMatch(callerClasses::contains))
				continue;
			JsonObject row = new JsonObject();
			row.addProperty("uid", total.getKey());
			row.add("name", person.get("name"));
			row.addProperty("score", total.getValue());
			row.addProperty("headurl", person.has("head") ? person.get("head").getAsString() : "");
			rows.add(row);
		}
		rows.sort(Comparator.comparingInt((JsonObject row) -> row.get("score").getAsInt()).reversed());
		for (int i = 0; i < rows.size(); i++)
			rows.get(i).addProperty("rank", i + 1);
		return rows;
	}

	private static int placeOf(List<JsonObject> ranking, long uid) {
		for (JsonObject row : ranking)
			if (row.get("uid").getAsLong() == uid)
				return row.get("rank").getAsInt();
		return 0;
	}

	private static JsonObject person(Store store, long uid) {
		List<JsonObject> found = store.where("teachers", "userid", String.valueOf(uid));
		found.addAll(store.where("parents", "userid", String.valueOf(uid)));
		return found.isEmpty() ? null : found.get(0);
	}

	/** A teacher's classes, or the classes of a parent's children. */
	private static List<String> classesOf(Store store, JsonObject person) {
		List<String> cids = new ArrayList<>();
		if (person.has("classes")) {
			for (JsonElement cid : person.getAsJsonArray("classes"))
				cids.add(cid.getAsString());
		} else {
			for (JsonElement child : person.getAsJsonArray("children"))
				for (JsonObject c : store.where("children", "userid", child.getAsString()))
					cids.add(c.get("cid").getAsString());
		}
		return cids;
	}
}
