// Stand-in for the app's backend: the camera endpoints, and the camera platform that the camera
// SDK stand-in (PersonManager) logs in to at the address GET_TG_VIDEO_LIST hands out.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.obbelor.teacher.http.HttpConstants;

/**
 * Cameras come from the seed's "cameras" (one class each, "cid"); a teacher sees the cameras of
 * her classes. Switching a camera on (devicestatus 0) or off (1) and its cloud recording (cloud
 * 1/0) changes the store; GET_OPERATE_RECORD appends to the store's "operateRecords". A camera's
 * cloud recordings are the seed's "recordings" with its "device_id", each with a "length" in seconds.
 */
final class VideoApi {
	/** The camera platform's routes: login, device list, camera switch, cloud switch, cloud recording. */
	static final String TG_LOGIN = "/tg/login", TG_DEVICES = "/tg/devices", TG_SWITCH = "/tg/switch",
			TG_CLOUD = "/tg/cloud", TG_VOD = "/tg/vod";

	private VideoApi() {
	}

	static void register(StubServer s) {
		Store store = s.store;
		store.data.add("operateRecords", new JsonArray());
		s.route(HttpConstants.GET_TG_VIDEO_LIST, r -> {
			JsonArray cameras = new JsonArray();
			for (JsonObject c : camerasOf(store, r.user)) {
				JsonObject camera = new JsonObject();
				camera.add("camera_id", c.get("device_id"));
				camera.add("device_id", c.get("device_id"));
				camera.add("device_name", c.get("device_name"));
				camera.add("school_class_id", c.get("cid"));
				camera.add("school_id", store.school().get("sid"));
				camera.add("cswitch", c.get("cswitch"));
				camera.add("IPCdevice_id", c.get("IPCdevice_id"));
				camera.addProperty("Id", c.get("device_id").getAsLong());
				camera.add("cid", c.get("cid"));
				camera.add("sid", store.school().get("sid"));
				camera.add("desc", c.get("device_name"));
				camera.add("liveUrl", c.get("liveUrl"));
				camera.add("isPublic", c.get("isPublic"));
				camera.add("status", c.get("online"));
				cameras.add(camera);
			}
			JsonObject query = store.data.getAsJsonObject("cameraPlatform").deepCopy();
			query.add("cameras", cameras);
			query.addProperty("ip", InetAddress.getLoopbackAddress().getHostAddress());
			query.addProperty("port", String.valueOf(s.port()));
			return StubServer.ok(query);
		});
		// The points are the teacher's cameras, or the cloud recordings of the one named by "vid";
		// type and videotype are the school's.
		s.route(HttpConstants.VIDEO_LIST_URL_POST, r -> {
			JsonArray points = new JsonArray();
			for (JsonObject c : camerasOf(store, r.user)) {
				if (!r.param("vid").isEmpty()) {
					if (r.param("vid").equals(c.get("device_id").getAsString()))
						for (JsonObject v : store.where("recordings", "device_id", r.param("vid"))) {
							JsonObject point = new JsonObject();
							point.add("id", v.get("id"));
							point.add("name", v.get("name"));
							point.add("vname", v.get("name"));
							points.add(point);
						}
					continue;
				}
				JsonObject point = new JsonObject();
				point.add("pcode", c.get("device_id"));
				point.add("pname", c.get("device_name"));
				point.addProperty("cid", c.get("cid").getAsInt());
				point.addProperty("sid", store.school().get("sid").getAsInt());
				point.add("link", c.get("liveUrl"));
				point.addProperty("vrole", "1");
				points.add(point);
			}
			JsonObject reply = StubServer.ok(null);
			reply.add("type", store.school().get("videotype"));
			reply.add("videotype", store.school().get("videotype"));
			reply.add("points", points);
			return reply;
		});
		s.route(HttpConstants.VIDEO_LIVE_SWITCH_URL_POST, r -> {
			JsonArray switches = new JsonArray();
			for (JsonObject c : camerasOf(store, r.user))
				switches.add(liveState(c));
			return StubServer.ok(switches);
		});
		s.route(HttpConstants.CAMERA_LIVE_URL_POST, r -> {
			JsonObject c = camera(store, r.param("vid"));
			if (c == null)
				return StubServer.reply(StubServer.REFUSED, "no such camera");
			JsonObject live = liveState(c);
			live.addProperty("ip", InetAddress.getLoopbackAddress().getHostAddress());
			live.addProperty("port", s.port());
			return StubServer.ok(live);
		});
		// "status" as in GET_OPERATE_RECORD: 0 switches on, 1 switches off.
		s.route(HttpConstants.OPEN_OR_CLOSE_CAMERA_URL_POST, r -> switchCamera(camera(store, r.param("vid")), r.param("status")));
		s.route(HttpConstants.GET_OPERATE_RECORD, r -> {
			if (!r.param("status").matches("[01]"))
				return StubServer.reply(StubServer.REFUSED, "status must be 0 or 1");
			JsonObject record = new JsonObject();
			for (String key : new String[] { "deviceId", "schoolId", "userId", "name", "status" })
				record.addProperty(key, r.param(key));
			store.data.getAsJsonArray("operateRecords").add(record);
			return StubServer.ok(null);
		});

		// The camera platform: its own account, handles instead of Tokens, no _sign_.
		Set<String> handles = new HashSet<>();
		int open = StubServer.OPEN | StubServer.UNSIGNED;
		s.route(TG_LOGIN, open, r -> {
			JsonObject platform = store.data.getAsJsonObject("cameraPlatform");
			if (!r.param("user").equals(platform.get("tgaccount").getAsString())
					|| !r.param("pwd").equals(platform.get("tgpwd").getAsString()))
				return StubServer.reply(StubServer.REFUSED, "wrong platform account or password");
			int handle = handles.size() + 1;
			handles.add(String.valueOf(handle));
			return StubServer.ok(new JsonPrimitive(handle));
		});
		s.route(TG_DEVICES, open, r -> {
			if (!handles.contains(r.param("handle")))
				return StubServer.reply(StubServer.BAD_TOKEN, "not logged in");
			JsonArray ipc = new JsonArray();
			for (JsonElement c : store.data.getAsJsonArray("cameras")) {
				JsonObject device = new JsonObject();
				device.add("nid", c.getAsJsonObject().get("device_id"));
				device.add("online", c.getAsJsonObject().get("online"));
				device.add("devicestatus", c.getAsJsonObject().get("devicestatus"));
				ipc.add(device);
			}
			JsonObject list = new JsonObject();
			list.add("ipc", ipc);
			return StubServer.ok(list);
		});
		s.route(TG_SWITCH, open, r -> handles.contains(r.param("handle"))
				? switchCamera(camera(store, r.param("ipcId")), r.param("nTurnOff"))
				: StubServer.reply(StubServer.BAD_TOKEN, "not logged in"));
		s.route(TG_VOD, open, r -> {
			JsonObject v = store.first("recordings", "id", r.param("fileId"));
			if (!handles.contains(r.param("handle")) || v == null || !r.param("nid").equals(v.get("device_id").getAsString()))
				return StubServer.reply(StubServer.REFUSED, "not logged in or no such recording");
			JsonObject vod = new JsonObject();
			vod.add("length", v.get("length"));
			return StubServer.ok(vod);
		});
		s.route(TG_CLOUD, open, r -> {
			JsonObject c = camera(store, r.param("ipcId"));
			if (!handles.contains(r.param("handle")) || c == null)
				return StubServer.reply(StubServer.REFUSED, "not logged in or no such camera");
			c.addProperty("cloud", "ON".equals(r.param("switcher")) ? 1 : 0);
			return StubServer.ok(null);
		});
	}

	/** The cameras of the teacher's classes, in seed order. */
	private static List<JsonObject> camerasOf(Store store, JsonObject teacher) {
		List<JsonObject> cameras = new ArrayList<>();
		for (JsonObject c : store.classesOf(teacher))
			cameras.addAll(store.where("cameras", "cid", c.get("cid").getAsString()));
		return cameras;
	}

	private static JsonObject camera(Store store, String deviceId) {
		return store.first("cameras", "device_id", deviceId);
	}

	/** vid, islive ("1" when switched on and online) and isonline, as strings. */
	private static JsonObject liveState(JsonObject c) {
		boolean online = c.get("online").getAsInt() == 1;
		JsonObject state = new JsonObject();
		state.add("vid", c.get("device_id"));
		state.addProperty("islive", online && c.get("devicestatus").getAsInt() == 0 ? "1" : "0");
		state.addProperty("isonline", online ? "1" : "0");
		return state;
	}

	/** An offline camera can't be switched. */
	private static JsonObject switchCamera(JsonObject c, String status) {
		if (c == null || !status.matches("[01]"))
			return StubServer.reply(StubServer.REFUSED, "no such camera or status not 0/1");
		if (c.get("online").getAsInt() != 1)
			return StubServer.reply(StubServer.REFUSED, "camera offline");
		c.addProperty("devicestatus", Integer.parseInt(status));
		return StubServer.ok(null);
	}
}
