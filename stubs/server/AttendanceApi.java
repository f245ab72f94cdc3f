// Stand-in for the app's backend: the attendance endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.obbelor.teacher.http.HttpConstants;

/**
 * Roll call, leave list and school statistics from the store's "attendance" and "leaves" sections.
 * The seed gives today's marks as times of day ({"userid", "ctime":"HH:mm", "otime"}) and leaves
 * as a first day counted from today ({"userid", "leavetype", "from", "days", "reason"}); at start
 * they become "date" (yyyy-MM-dd) with epoch seconds, and begintime/endtime. A mark not made is 0.
 */
final class AttendanceApi {
	private static final ZoneId ZONE = ZoneId.systemDefault();

	private AttendanceApi() {
	}

	static void register(StubServer s) {
		Store store = s.store;
		LocalDate today = LocalDate.now(ZONE);
		for (JsonElement e : store.data.getAsJsonArray("attendance")) {
			JsonObject mark = e.getAsJsonObject();
			mark.addProperty("date", today.toString());
			for (String key : new String[] { "ctime", "otime" })
				mark.addProperty(key, mark.has(key) ? seconds(today.atTime(LocalTime.parse(mark.get(key).getAsString()))) : 0);
		}
		for (JsonElement e : store.data.getAsJsonArray("leaves")) {
			JsonObject leave = e.getAsJsonObject();
			LocalDate first = today.plusDays(leave.get("from").getAsInt());
			leave.addProperty("begintime", seconds(first.atStartOfDay()));
			leave.addProperty("endtime", seconds(first.plusDays(leave.get("days").getAsInt()).atStartOfDay()) - 1);
		}

		s.route(HttpConstants.GET_ATTENDANCE_ENTER_GARDEN_INFO, r -> roll(store, r, false));
		s.route(HttpConstants.GET_ATTENDANCE_EXIT_GARDEN_INFO, r -> roll(store, r, true));
		s.route(HttpConstants.SEND_ATTENDANCE_INFO, r -> {
			long time = Long.parseLong(r.param("date"));
			String date = Instant.ofEpochSecond(time).atZone(ZONE).toLocalDate().toString();
			for (String uid : r.param("uids").split(","))
				mark(store, date, uid).addProperty(field(r), time);
			return StubServer.ok(null);
		});
		s.route(HttpConstants.REPEAL_ATTENDANCE_INFO, r -> {
			JsonObject mark = mark(store, LocalDate.now(ZONE).toString(), r.param("uids"));
			if (mark.get(field(r)).getAsLong() == 0)
				return StubServer.reply(StubServer.REFUSED, "该幼儿今天还没有点名");
			mark.addProperty(field(r), 0);
			return StubServer.ok(null);
		});
		s.route(HttpConstants.GET_LEAVE_LIST, r -> {
			long dayStart = seconds(LocalDate.parse(r.param("date")).atStartOfDay());
			JsonArray leaves = new JsonArray();
			for (JsonObject child : store.where("children", "cid", r.param("cid")))
				for (JsonElement e : store.data.getAsJsonArray("leaves")) {
					JsonObject leave = e.getAsJsonObject();
					if (leave.get("userid").equals(child.get("userid")) && leave.get("begintime").getAsLong() < dayStart + 86400
							&& leave.get("endtime").getAsLong() >= dayStart) {
						JsonObject row = leave.deepCopy();
						row.add("name", child.get("name"));
						row.add("hurl", child.get("head"));
						row.addProperty("days", leave.get("days").getAsString());
						leaves.add(row);
					}
				}
			return StubServer.ok(leaves);
		});
		s.route(HttpConstants.ATTEND_STATISTICS, r -> {
			String date = LocalDate.parse(r.param("queryDate"), DateTimeFormatter.BASIC_ISO_DATE).toString();
			int stuAttend = 0;
			JsonArray classStatic = new JsonArray();
			for (JsonElement c : store.data.getAsJsonArray("classes")) {
				String cid = c.getAsJsonObject().get("cid").getAsString();
				int num = 0, present = 0;
				for (JsonObject child : store.where("children", "cid", cid)) {
					num++;
					if (time(store, date, child.get("userid").getAsLong(), "ctime") > 0)
						present++;
				}
				stuAttend += present;
				JsonObject row = new JsonObject();
				row.addProperty("ClassId", cid);
				row.addProperty("Num", num);
				row.addProperty("stuAttend", present);
				classStatic.add(row);
			}
			int teaAttend = 0;
			for (JsonElement t : store.data.getAsJsonArray("teachers"))
				if (time(store, date, t.getAsJsonObject().get("userid").getAsLong(), "ctime") > 0)
					teaAttend++;
			JsonObject query = new JsonObject();
			query.addProperty("stuAttend", stuAttend);
			query.addProperty("stuTotal", store.data.getAsJsonArray("children").size());
			query.addProperty("teaTotal", store.data.getAsJsonArray("teachers").size());
			query.addProperty("teaAttend", teaAttend);
			query.add("classStatic", classStatic);
			return StubServer.ok(query);
		});
		// The card times (in and out) of one child today, as getPickupList reads them.
		s.route(HttpConstants.PICK_UP_LIST, r -> {
			JsonArray cards = new JsonArray();
			for (String key : new String[] { "ctime", "otime" }) {
				long time = time(store, LocalDate.now(ZONE).toString(), Long.parseLong(r.param("uid")), key);
				if (time > 0)
					cards.add(time);
			}
			JsonObject query = new JsonObject();
			query.add("cardList", cards);
			return StubServer.ok(query);
		});
	}

	/** The class's children with their marks on the date; the exit list holds only those who came in. */
	private static JsonObject roll(Store store, StubServer.Request r, boolean exit) {
		JsonArray rows = new JsonArray();
		for (JsonObject child : store.where("children", "cid", r.param("cid"))) {
			long in = time(store, r.param("date"), child.get("userid").getAsLong(), "ctime");
			if (exit && in == 0)
				continue;
			JsonObject row = new JsonObject();
			row.addProperty("userid", child.get("userid").getAsString());
			row.add("name", child.get("name"));
			row.add("hurl", child.get("head"));
			row.addProperty("ctime", String.valueOf(in));
			if (exit)
				row.addProperty("otime", String.valueOf(time(store, r.param("date"), child.get("userid").getAsLong(), "otime")));
			rows.add(row);
		}
		return StubServer.ok(rows);
	}

	/** "ctime" for type 1 (came in), "otime" for type 2 (went home). */
	private static String field(StubServer.Request r) {
		return "2".equals(r.param("type")) ? "otime" : "ctime";
	}

	/** The latest in or out time today among the teacher's classes' children, 0 if none. */
	static long latestTouch(Store store, JsonObject teacher) {
		long latest = 0;
		for (JsonObject c : store.classesOf(teacher))
			for (JsonObject child : store.where("children", "cid", c.get("cid").getAsString()))
				for (String key : new String[] { "ctime", "otime" })
					latest = Math.max(latest, time(store, LocalDate.now(ZONE).toString(), child.get("userid").getAsLong(), key));
		return latest;
	}

	private static long time(Store store, String date, long userid, String key) {
		JsonObject mark = find(store, date, String.valueOf(userid));
		return mark == null ? 0 : mark.get(key).getAsLong();
	}

	/** The person's marks on the date, or null. */
	private static JsonObject find(Store store, String date, String userid) {
		for (JsonObject mark : store.where("attendance", "userid", userid))
			if (date.equals(mark.get("date").getAsString()))
				return mark;
		return null;
	}

	/** The person's marks on the date, added with both times 0 when there are none yet. */
	private static JsonObject mark(Store store, String date, String userid) {
		JsonObject mark = find(store, date, userid);
		if (mark != null)
			return mark;
		mark = new JsonObject();
		mark.addProperty("userid", Long.parseLong(userid));
		mark.addProperty("date", date);
		mark.addProperty("ctime", 0);
		mark.addProperty("otime", 0);
		store.data.getAsJsonArray("attendance").add(mark);
		return mark;
	}

	private static long seconds(LocalDateTime time) {
		return time.atZone(ZONE).toEpochSecond();
	}
}
