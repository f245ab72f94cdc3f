// Stand-in for the app's backend: file uploads (pictures, voice, video) and the Qiniu cloud upload host with its tokens.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.obbelor.teacher.http.HttpConstants;

/**
 * UPLOAD_PICTURE_URL_POST / UPLOAD_VOICE_URL_POST store the multipart part "Filed" and answer its
 * URL. GET_QINIU_TOKEN hands out a token and a domain for each bucket (attach, avatar, photo); the
 * token has the SDK's form accessKey:sign:urlsafe-base64({"scope":bucket,"deadline":secs}), signed
 * with SECRET_KEY. The cloud host takes the SDK's form upload (POST /qiniu/up: token, key, file),
 * stores the file as domain/key and answers {"key","hash"}; a bad token gets HTTP 401 {"error"}.
 * Every stored file is served by GET at its path, the query string ignored.
 */
final class UploadApi {
	static final String QINIU = "/qiniu/";
	private static final String[] BUCKETS = { "attach", "avatar", "photo" };

	private UploadApi() {
	}

	static void register(StubServer s) {
		s.route(HttpConstants.GET_QINIU_TOKEN, StubServer.OPEN | StubServer.UNSIGNED, r -> {
			long deadline = System.currentTimeMillis() / 1000 + 3600;
			JsonObject query = new JsonObject();
			for (String bucket : BUCKETS) {
				JsonObject policy = new JsonObject();
				policy.addProperty("scope", bucket);
				policy.addProperty("deadline", deadline);
				String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
				JsonObject info = new JsonObject();
				info.addProperty("domain", base(s) + QINIU + bucket);
				info.addProperty("expireat", deadline);
				info.addProperty("token", "obbelor:" + StubServer.md5(encoded + HttpConstants.SECRET_KEY) + ":" + encoded);
				query.add(bucket, info);
			}
			return StubServer.ok(query);
		});
		StubServer.Handler store = r -> {
			StubServer.Upload file = r.files.get("Filed");
			if (file == null)
				return StubServer.reply(StubServer.REFUSED, "missing upload");
			String name = file.fileName, path = QINIU + "files/" + UUID.randomUUID().toString().replace("-", "")
					+ (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
			s.store.files.put(path, file);
			return StubServer.ok(new JsonPrimitive(base(s) + path));
		};
		s.route(HttpConstants.UPLOAD_PICTURE_URL_POST, store);
		s.route(HttpConstants.UPLOAD_VOICE_URL_POST, store);
	}

	private static String base(StubServer s) {
		return "http://127.0.0.1:" + s.port();
	}

	/** The cloud host: form uploads to /qiniu/up and downloads of stored files. */
	static void qiniu(StubServer s, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] out;
		int status = 200;
		if ("POST".equals(exchange.getRequestMethod()) && path.equals(QINIU + "up")) {
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			List<String[]> pairs = new ArrayList<>();
			Map<String, StubServer.Upload> files = new HashMap<>();
			StubServer.parseMultipart(exchange.getRequestBody().readAllBytes(), type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), pairs, files);
			Map<String, String> form = new HashMap<>();
			for (String[] pair : pairs)
				form.put(pair[0], pair[1]);
			String bucket = bucket(form.get("token"));
			StubServer.Upload file = files.get("file");
			JsonObject reply = new JsonObject();
			if (bucket == null || file == null) {
				status = bucket == null ? 401 : 400;
				reply.addProperty("error", bucket == null ? "bad token" : "file is empty");
			} else {
				String key = form.containsKey("key") ? form.get("key") : StubServer.md5(new String(file.bytes, StandardCharsets.ISO_8859_1));
				s.store.files.put(QINIU + bucket + "/" + key, file);
				reply.addProperty("key", key);
				reply.addProperty("hash", StubServer.md5(new String(file.bytes, StandardCharsets.ISO_8859_1)));
			}
			out = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		} else {
			StubServer.Upload file = s.store.files.get(path);
			status = file == null ? 404 : 200;
			out = file == null ? new byte[0] : file.bytes;
		}
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}

	/** The bucket a token was issued for, or null when it is not ours or past its deadline. */
	private static String bucket(String token) {
		String[] parts = token == null ? new String[0] : token.split(":");
		if (parts.length != 3 || !parts[1].equals(StubServer.md5(parts[2] + HttpConstants.SECRET_KEY)))
			return null;
		JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
		return policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000 ? null : policy.get("scope").getAsString();
	}
}
