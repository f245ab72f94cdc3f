// Stand-in for the app's backend: its data, read from seed.json and then kept in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The seed's sections ("school", "classes", "teachers", "children", "parents", …) as Gson trees,
 * plus what the server learns while it runs: login tokens, push registrations and crash logs.
 */
public class Store {
	public final JsonObject data;
	private final Map<String, JsonObject> tokens = new HashMap<>();
	/** Push registration (tag, imei, os, alias) by user id. */
	public final Map<Long, JsonObject> pushRegistrations = new HashMap<>();
	/** Uploaded crash log files by user id. */
	public final Map<Long, List<StubServer.Upload>> crashLogs = new HashMap<>();
	/** Uploaded files (pictures, voice, video, cloud uploads) and the seed's pictures by the path they are served under. */
	public final Map<String, StubServer.Upload> files = new HashMap<>();

	private Store(JsonObject data) {
		this.data = data;
	}

	/** Reads the file named by the system property obbelor.seed, else stubs/server/seed.json. */
	static Store load() throws IOException {
		String path = System.getProperty("obbelor.seed", "stubs/server/seed.json");
		Store store;
		try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			store = new Store(JsonParser.parseReader(reader).getAsJsonObject());
		}
		// The growth records' pictures are files beside the seed, kept under the path the seed names
		// and, as the viewer asks for a "/600/" picture's full size under "/source/", there too.
		for (JsonElement rec : store.data.getAsJsonArray("growth")) {
			JsonObject expand = rec.getAsJsonObject().getAsJsonObject("expand");
			for (JsonElement pic : expand.has("pics") ? expand.getAsJsonArray("pics") : new JsonArray()) {
				String name = pic.getAsString();
				StubServer.Upload file = new StubServer.Upload(name, Files.readAllBytes(Paths.get(path).resolveSibling(name)));
				store.files.put("/" + name, file);
				store.files.put("/" + name.replace("/600/", "/source/"), file);
			}
		}
		return store;
	}

	public JsonObject school() {
		return data.getAsJsonObject("school");
	}

	/**
	 * The objects of a section whose field is the value, or is an array holding it; a number matches
	 * its text (userid 2001 matches "2001").
	 */
	public List<JsonObject> where(String section, String field, String value) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement item : data.getAsJsonArray(section)) {
			JsonElement v = item.getAsJsonObject().get(field);
			if (is(v, value) || v != null && v.isJsonArray() && v.getAsJsonArray().asList().stream().anyMatch(e -> is(e, value)))
				found.add(item.getAsJsonObject());
		}
		return found;
	}

	/** The first object of a section whose field is the value (as where matches it), or null. */
	public JsonObject first(String section, String field, String value) {
		List<JsonObject> found = where(section, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** One more than the highest number in the items' field, 1 for none. */
	public static int nextId(JsonArray items, String field) {
		int next = 1;
		for (JsonElement item : items)
			next = Math.max(next, item.getAsJsonObject().get(field).getAsInt() + 1);
		return next;
	}

	private static boolean is(JsonElement v, String value) {
		return v != null && v.isJsonPrimitive() && v.getAsString().equals(value);
	}

	/** The teacher whose mobile, e-mail or account is the user name, if the password matches. */
	public JsonObject teacherByLogin(String username, String password) {
		for (JsonElement item : data.getAsJsonArray("teachers")) {
			JsonObject t = item.getAsJsonObject();
			boolean named = username.equals(t.get("mobile").getAsString()) || username.equals(t.get("email").getAsString())
					|| username.equals(t.get("account").getAsString());
			if (named && password.equals(t.get("password").getAsString()))
				return t;
		}
		return null;
	}

	public String login(JsonObject teacher) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, teacher);
		return token;
	}

	public void logout(String token) {
		tokens.remove(token);
	}

	public JsonObject userByToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** The classes a teacher works in, in seed order. */
	public List<JsonObject> classesOf(JsonObject teacher) {
		List<JsonObject> classes = new ArrayList<>();
		JsonArray ids = teacher.getAsJsonArray("classes");
		for (JsonElement c : data.getAsJsonArray("classes"))
			if (ids.contains(c.getAsJsonObject().get("cid")))
				classes.add(c.getAsJsonObject());
		return classes;
	}
}
