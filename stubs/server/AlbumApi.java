// Stand-in for the app's backend: the album endpoints, and the growth record a teacher sends.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.obbelor.teacher.http.HttpConstants;

/**
 * The store's "albums" section: {id, name, logo, count, sid, cid, uid, uname, cdate, udate,
 * photos:[{id, url, width, height, uid, cdate, aid}]}, newest first; ids are numeric strings, a
 * photo id is unique over all albums. logo is the newest photo's URL and count the number of
 * photos. SEND_GROWUPRECORD_URL_POST appends a record to the "growth" section in the shape that
 * GrowthRecordEntity parses (ct "yyyy/MM/dd HH:mm:ss", expand with pics/audio/video, receivers in
 * fromuid) plus "cids" (class ids) and "uids" (the children it was sent to).
 */
final class AlbumApi {
	private AlbumApi() {
	}

	static void register(StubServer s) {
		Store store = s.store;
		JsonArray albums = store.data.getAsJsonArray("albums");
		s.route(HttpConstants.URL_ALBUM_GETSCHOOLALBUMS_POST, r -> page(r, albums));
		s.route(HttpConstants.URL_ALBUM_GETALBUMS_POST, r -> {
			JsonArray inClass = new JsonArray();
			for (JsonObject album : store.where("albums", "cid", r.param("cid")))
				inClass.add(album);
			return page(r, inClass);
		});
		s.route(HttpConstants.URL_ALBUM_GETCLASSALBUMS_POST, r -> {
			JsonArray classes = new JsonArray();
			for (JsonObject c : store.classesOf(r.user)) {
				JsonObject item = c.deepCopy();
				item.addProperty("count", store.where("albums", "cid", c.get("cid").getAsString()).size());
				classes.add(item);
			}
			return StubServer.ok(classes);
		});
		s.route(HttpConstants.URL_ALBUM_CREATEALBUM_POST, r -> {
			String name = r.param("name").trim();
			if (name.isEmpty() || !r.user.getAsJsonArray("classes").contains(new JsonPrimitive(r.param("cid"))))
				return StubServer.reply(StubServer.REFUSED, "album name and one of your classes needed");
			JsonObject album = new JsonObject();
			album.addProperty("id", String.valueOf(Store.nextId(albums, "id")));
			album.addProperty("name", name);
			album.addProperty("logo", "");
			album.addProperty("count", 0);
			album.add("sid", store.school().get("sid"));
			album.addProperty("cid", r.param("cid"));
			album.addProperty("uid", r.user.get("userid").getAsString());
			album.add("uname", r.user.get("name"));
			album.addProperty("cdate", day());
			album.addProperty("udate", day());
			album.add("photos", new JsonArray());
			albums.add(album);
			return StubServer.ok(album.get("id"));
		});
		s.route(HttpConstants.URL_ALBUM_MODIFYALBUM_POST, r -> {
			JsonObject album = album(store, r);
			String name = r.param("aname").trim();
			if (album == null || name.isEmpty())
				return StubServer.reply(StubServer.REFUSED, "no such album or empty name");
			album.addProperty("name", name);
			album.addProperty("udate", day());
			return StubServer.ok(null);
		});
		s.route(HttpConstants.URL_ALBUM_DELAlbum_POST, r -> {
			JsonObject album = album(store, r);
			if (album == null)
				return StubServer.reply(StubServer.REFUSED, "no such album");
			albums.remove(album);
			return StubServer.ok(null);
		});
		s.route(HttpConstants.URL_ALBUM_DELPHOTOS_POST, r -> {
			JsonObject album = album(store, r);
			if (album == null)
				return StubServer.reply(StubServer.REFUSED, "no such album");
			List<String> ids = Arrays.asList(r.param("ids").split(","));
			JsonArray photos = album.getAsJsonArray("photos");
			for (JsonElement photo : photos.deepCopy())
				if (ids.contains(photo.getAsJsonObject().get("id").getAsString()))
					photos.remove(photo);
			touch(album);
			return StubServer.ok(null);
		});
		s.route(HttpConstants.URL_ALBUM_ADDPHOTOS_POST, r -> {
			JsonObject album = album(store, r);
			if (album == null || r.param("pfiles").isEmpty())
				return StubServer.reply(StubServer.REFUSED, "no such album or no photos");
			JsonArray added = new JsonArray();
			int id = 1;
			for (JsonElement a : albums)
				id = Math.max(id, Store.nextId(a.getAsJsonObject().getAsJsonArray("photos"), "id"));
			for (String url : r.param("pfiles").split(",")) {
				JsonObject photo = new JsonObject();
				photo.addProperty("id", String.valueOf(id++));
				photo.addProperty("url", url);
				photo.addProperty("width", 601);
				photo.addProperty("height", 601);
				photo.addProperty("uid", r.user.get("userid").getAsString());
				photo.addProperty("cdate", day());
				photo.add("aid", album.get("id"));
				album.getAsJsonArray("photos").add(photo);
				added.add(photo.get("id"));
			}
			touch(album);
			return StubServer.ok(added);
		});
		s.route(HttpConstants.URL_ALBUM_GETPHOTOS_POST, r -> {
			JsonObject album = album(store, r);
			return album == null ? StubServer.reply(StubServer.REFUSED, "no such album") : page(r, album.getAsJsonArray("photos"));
		});
		s.route(HttpConstants.SEND_GROWUPRECORD_URL_POST, r -> sendRecord(store, r));
	}

	/** Page "page" (from 1) of "pcount" items, newest (last added) first; albums without photos. */
	private static JsonObject page(StubServer.Request r, JsonArray items) {
		int count = Integer.parseInt(r.param("pcount")), from = (Integer.parseInt(r.param("page")) - 1) * count;
		JsonArray page = new JsonArray();
		for (int i = items.size() - 1 - from; i >= 0 && page.size() < count; i--) {
			JsonObject item = items.get(i).getAsJsonObject().deepCopy();
			item.remove("photos");
			page.add(item);
		}
		return StubServer.ok(page);
	}

	private static JsonObject album(Store store, StubServer.Request r) {
		return store.first("albums", "id", r.param("aid"));
	}

	private static void touch(JsonObject album) {
		JsonArray photos = album.getAsJsonArray("photos");
		album.addProperty("count", photos.size());
		album.add("logo", photos.size() == 0 ? new JsonPrimitive("") : photos.get(photos.size() - 1).getAsJsonObject().get("url"));
		album.addProperty("udate", day());
	}

	private static String day() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * A record needs content or an attachment. Recipients are the children in "uids" (teachers'
	 * records, utype 2) and none for a parent's forward (utype 1).
	 */
	private static JsonObject sendRecord(Store store, StubServer.Request r) {
		JsonObject expand = new JsonObject();
		if (!r.param("pic").isEmpty()) {
			JsonArray pics = new JsonArray();
			for (String pic : r.param("pic").split(","))
				pics.add(pic);
			expand.add("pics", pics);
		}
		for (String kind : new String[] { "audio", "video" }) {
			if (r.param(kind).isEmpty())
				continue;
			JsonObject media = new JsonObject();
			media.addProperty("url", r.param(kind));
			media.addProperty("size", r.param("size"));
			media.addProperty("timelen", r.param("timelen"));
			if (kind.equals("video"))
				media.addProperty("picurl", r.param("videopic"));
			expand.add(kind, media);
		}
		if (r.param("content").trim().isEmpty() && expand.size() == 0)
			return StubServer.reply(StubServer.REFUSED, "nothing to send");
		JsonArray growth = store.data.getAsJsonArray("growth");
		JsonArray receivers = new JsonArray(), uids = new JsonArray(), cids = new JsonArray();
		List<String> sentTo = Arrays.asList(r.param("uids").split(","));
		for (JsonElement item : store.data.getAsJsonArray("children")) {
			JsonObject child = item.getAsJsonObject();
			if (sentTo.contains(child.get("userid").getAsString())) {
				JsonObject receiver = new JsonObject();
				receiver.addProperty("uid", child.get("userid").getAsString());
				receiver.add("sname", child.get("name"));
				receiver.add("hurl", child.get("head"));
				receivers.add(receiver);
				uids.add(child.get("userid"));
			}
		}
		for (String cid : r.param("cids").split(","))
			if (!cid.isEmpty())
				cids.add(cid);
		JsonObject user = new JsonObject();
		user.add("uid", r.user.get("userid"));
		user.add("sname", r.user.get("name"));
		user.addProperty("desc", "");
		user.add("hurl", r.user.get("head"));
		user.addProperty("position", r.user.get("position").getAsInt());
		user.addProperty("ptype", 0);
		JsonObject record = new JsonObject();
		record.addProperty("nid", Store.nextId(growth, "nid"));
		record.add("tid", record.get("nid"));
		record.addProperty("ct", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		record.addProperty("cnum", 0);
		record.addProperty("znum", 0);
		record.addProperty("type", r.param("type").isEmpty() ? 1 : Integer.parseInt(r.param("type")));
		record.addProperty("ptype", 0);
		record.addProperty("content", r.param("content"));
		record.addProperty("fromfeedid", 0);
		record.addProperty("iszan", 0);
		record.addProperty("size", receivers.size());
		record.add("user", user);
		record.add("expand", expand);
		record.add("fromuid", receivers);
		record.add("zans", new JsonArray());
		record.add("comments", new JsonArray());
		record.add("cids", cids);
		record.add("uids", uids);
		growth.add(record);
		JsonObject query = new JsonObject();
		query.add("nid", record.get("nid"));
		query.add("tid", record.get("tid"));
		return StubServer.ok(query);
	}
}
