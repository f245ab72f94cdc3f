// Stand-in for the app's backend: the menu, day-plan and column-page endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.function.Predicate;

import net.obbelor.teacher.http.HttpConstants;

/**
 * Menus (section "menus": {"ct": epoch seconds, "cook": [{"name","type"}], "pics": [url]}) are the
 * school's; the lists answer those whose day lies in fromDate..toDate (yyyyMMdd) as
 * [{"ct", "content"}], content naming each dish type (1 大荤, 2 小荤, 3 蔬菜, 4 小吃, 5 汤).
 * Day plans (section "dayPlans": {"cid", "date", "content": [text]}) belong to a class of the
 * teacher; past days can't be changed. The column pages list section "columns" ({"id", "kind",
 * "title", "body", "ct": epoch seconds, "price"?}) of their kind (teacher at /column, activity at
 * /column/activity) and join the page to the app's JS bridge.
 */
final class CourseApi {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final String[] DISH = { "", "大荤", "小荤", "蔬菜", "小吃", "汤" };

	private CourseApi() {
	}

	static void register(StubServer s) {
		JsonArray menus = s.store.data.getAsJsonArray("menus");
		JsonArray plans = s.store.data.getAsJsonArray("dayPlans");

		StubServer.Handler week = r -> {
			LocalDate from, to;
			try {
				from = LocalDate.parse(r.param("fromDate"), DAY);
				to = LocalDate.parse(r.param("toDate"), DAY);
			} catch (RuntimeException e) {
				return StubServer.reply(StubServer.REFUSED, "fromDate/toDate must be yyyyMMdd");
			}
			JsonArray rows = new JsonArray();
			for (JsonElement m : menus) {
				JsonObject menu = m.getAsJsonObject();
				if (day(menu).isBefore(from) || day(menu).isAfter(to))
					continue;
				JsonObject row = new JsonObject();
				row.addProperty("ct", menu.get("ct").getAsString());
				row.addProperty("content", content(menu));
				row.add("pics", menu.get("pics"));
				rows.add(row);
			}
			return StubServer.ok(rows);
		};
		s.route(HttpConstants.URL_COURSE_PURE_TEXT_LISTPOST, week);
		s.route(HttpConstants.URL_COURSE_LISTPOST, week);

		s.route(HttpConstants.URL_SEND_COURSE_POST, r -> {
			JsonArray cook;
			try {
				cook = JsonParser.parseString(r.param("cook")).getAsJsonArray();
			} catch (RuntimeException e) {
				return StubServer.reply(StubServer.REFUSED, "no dishes");
			}
			for (JsonElement c : cook)
				if (!c.getAsJsonObject().has("name") || c.getAsJsonObject().get("name").getAsString().trim().isEmpty())
					return StubServer.reply(StubServer.REFUSED, "a dish has no name");
			JsonArray pics = new JsonArray();
			for (String pic : r.param("pics").split(","))
				if (!pic.isEmpty())
					pics.add(pic);
			JsonObject menu = new JsonObject();
			menu.addProperty("ct", System.currentTimeMillis() / 1000);
			menu.add("cook", cook);
			menu.add("pics", pics);
			menu.add("userid", r.user.get("userid"));
			menus.add(menu);
			return StubServer.ok(menu.get("ct"));
		});

		s.route(HttpConstants.GET_DAY_PLAN, r -> {
			if (!teachesIn(s.store, r))
				return StubServer.reply(StubServer.REFUSED, "不是您的班级");
			return StubServer.ok(plan(plans, r));
		});

		s.route(HttpConstants.MODIFY_DAY_PLAN, r -> {
			if (!teachesIn(s.store, r))
				return StubServer.reply(StubServer.REFUSED, "不是您的班级");
			LocalDate day;
			JsonArray course;
			try {
				day = LocalDate.parse(r.param("date"), DAY);
				course = JsonParser.parseString(r.param("course")).getAsJsonArray();
			} catch (RuntimeException e) {
				return StubServer.reply(StubServer.REFUSED, "date must be yyyyMMdd and course a JSON array");
			}
			if (day.isBefore(LocalDate.now()))
				return StubServer.reply(StubServer.REFUSED, "日期已过期,不能修改");
			JsonObject plan = plan(plans, r);
			if (plan == null) {
				plan = new JsonObject();
				plan.addProperty("cid", r.param("cid"));
				plan.addProperty("date", r.param("date"));
				plans.add(plan);
			}
			plan.add("content", course);
			return StubServer.ok(null);
		});

		s.page("/column", r -> page(s.store, "teacher"));
		s.page("/column/activity", r -> page(s.store, "activity"));
	}

	private static LocalDate day(JsonObject menu) {
		return Instant.ofEpochSecond(menu.get("ct").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** The dishes by type, e.g. "大荤：红烧肉  蔬菜：青菜". */
	private static String content(JsonObject menu) {
		StringBuilder content = new StringBuilder();
		for (JsonElement c : menu.getAsJsonArray("cook")) {
			int type = c.getAsJsonObject().get("type").getAsInt();
			content.append(content.length() > 0 ? "  " : "").append(type > 0 && type < DISH.length ? DISH[type] : "")
					.append("：").append(c.getAsJsonObject().get("name").getAsString());
		}
		return content.toString();
	}

	/** The message centre's menu row: this week's (Monday to Sunday) latest menu as {content, ct}, else {}. */
	static JsonObject latestMenu(Store store) {
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		JsonObject menu = latest(store, "menus", m -> !day(m).isBefore(monday) && day(m).isBefore(monday.plusDays(7)));
		JsonObject cook = new JsonObject();
		if (menu != null) {
			cook.addProperty("content", content(menu));
			cook.add("ct", menu.get("ct"));
		}
		return cook;
	}

	/** The message centre's teacher-column row: the latest teacher column item as {title, ct}, else {}. */
	static JsonObject latestColumn(Store store) {
		JsonObject item = latest(store, "columns", c -> "teacher".equals(c.get("kind").getAsString()));
		JsonObject news = new JsonObject();
		if (item != null) {
			news.add("title", item.get("title"));
			news.add("ct", item.get("ct"));
		}
		return news;
	}

	/** The item of the section with the highest ct that keep accepts, or null. */
	private static JsonObject latest(Store store, String section, Predicate<JsonObject> keep) {
		return store.data.getAsJsonArray(section).asList().stream().map(JsonElement::getAsJsonObject).filter(keep)
				.max(Comparator.comparingLong(item -> item.get("ct").getAsLong())).orElse(null);
	}

	private static boolean teachesIn(Store store, StubServer.Request r) {
		for (JsonObject c : store.classesOf(r.user))
			if (c.get("cid").getAsString().equals(r.param("cid")))
				return true;
		return false;
	}

	private static JsonObject plan(JsonArray plans, StubServer.Request r) {
		for (JsonElement p : plans) {
			JsonObject plan = p.getAsJsonObject();
			if (plan.get("cid").getAsString().equals(r.param("cid")) && plan.get("date").getAsString().equals(r.param("date")))
				return plan;
		}
		return null;
	}

	/** The column's articles; a priced one gets a pay button, and the page offers itself for sharing. */
	private static String page(Store store, String kind) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(store.school().get("sname").getAsString()).append("</title><script>"
						+ "function send(name,data){if(window.ObbelorBridge)ObbelorBridge.callHandler(name,data,'');}"
						+ "function testJavascriptHandler(r){document.getElementById('paid').textContent=r;}"
						+ "window.onload=function(){send('btnCallback',location.origin+location.pathname);};"
						+ "</script></head><body><p id=\"paid\"></p>");
		for (JsonElement c : store.data.getAsJsonArray("columns")) {
			JsonObject item = c.getAsJsonObject();
			if (!kind.equals(item.get("kind").getAsString()))
				continue;
			html.append("<h3>").append(item.get("title").getAsString()).append("</h3><p>")
					.append(item.get("body").getAsString()).append("</p>");
			if (item.has("price")) {
				JsonObject order = new JsonObject();
				order.addProperty("out_trade_no", "C" + item.get("id").getAsInt() + "-" + System.currentTimeMillis());
				order.add("name", item.get("title"));
				order.add("desc", item.get("body"));
				order.addProperty("receipt_amount", item.get("price").getAsString());
				order.addProperty("notify_url", "/column/paid");
				html.append("<button onclick='send(\"aliPayCallback\",JSON.stringify(")
						.append(order.toString().replace("'", "&#39;")).append("))'>支付</button>");
			}
		}
		return html.append("</body></html>").toString();
	}
}
