// Stand-in for the app's backend: a small HTTP server that answers the app's API from an in-memory store.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obbelor.teacher.http.HttpConstants;

/**
 * Routes requests by path to the handlers that the *Api classes register. Every request is
 * checked for the client's _sign_ and, unless its route is OPEN, for a known Token; each answer
 * is the JSON envelope {"result":…, "message":…, "query":…}.
 */
public class StubServer {
	/** Envelope results: success, unknown Token, wrong or missing _sign_, refused (wrong password, missing value). */
	public static final int OK = 0, BAD_TOKEN = -2, BAD_SIGN = -3, REFUSED = 1;
	/** Route options: no Token needed; the client sends no _sign_. */
	public static final int OPEN = 1, UNSIGNED = 2;

	public interface Handler {
		JsonObject handle(Request request);
	}

	/** A plain web page (GET, no _sign_), made from the request. */
	public interface Page {
		String html(Request request);
	}

	/** A file part of a multipart request. */
	public static class Upload {
		public final String fileName;
		public final byte[] bytes;

		Upload(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	public static class Request {
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, Upload> files = new HashMap<>();
		/** The teacher whose Token the request carries, or null. */
		public JsonObject user;

		/** The value of a parameter, "" when absent. */
		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private static class Route {
		final int options;
		final Handler handler;

		Route(int options, Handler handler) {
			this.options = options;
			this.handler = handler;
		}
	}

	public final Store store;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, Page> pages = new HashMap<>();
	private HttpServer http;

	private StubServer(Store store) {
		this.store = store;
		AccountApi.register(this);
		ContactsApi.register(this);
		NotifyApi.register(this);
		CourseApi.register(this);
		IntegralApi.register(this);
		ParentApi.register(this);
		AttendanceApi.register(this);
		GrowthApi.register(this);
		AlbumApi.register(this);
		UploadApi.register(this);
		VideoApi.register(this);
	}

	/** Starts on 127.0.0.1; port 0 takes any free port. */
	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(Store.load());
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::serve);
		server.http.createContext(UploadApi.QINIU, exchange -> UploadApi.qiniu(server, exchange));
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** A signed route that needs a known Token. */
	public void route(String path, Handler handler) {
		route(path, 0, handler);
	}

	public void route(String path, int options, Handler handler) {
		routes.put(path, new Route(options, handler));
	}

	public void page(String path, Page page) {
		pages.put(path, page);
	}

	public static JsonObject ok(JsonElement query) {
		JsonObject reply = reply(OK, "ok");
		if (query != null)
			reply.add("query", query);
		return reply;
	}

	public static JsonObject reply(int result, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", result);
		reply.addProperty("message", message);
		return reply;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Route route = routes.get(path);
		Page page = pages.get(path);
		if (route == null && page == null) {
			UploadApi.qiniu(this, exchange); // a kept file (the seed's pictures), else 404
			return;
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		List<String[]> pairs = new ArrayList<>();
		Request request = new Request();
		parseForm(exchange.getRequestURI().getRawQuery(), pairs);
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/form-data") && boundary.find())
			parseMultipart(body, boundary.group(1), pairs, request.files);
		else
			parseForm(new String(body, StandardCharsets.UTF_8), pairs);
		for (String[] pair : pairs)
			request.params.put(pair[0], pair[1]);
		request.user = store.userByToken(request.params.get("Token"));

		if (page != null) {
			send(exchange, "text/html", page.html(request));
			return;
		}
		JsonObject reply;
		if ((route.options & UNSIGNED) == 0 && !signOk(path, pairs))
			reply = reply(BAD_SIGN, "wrong or missing _sign_");
		else if ((route.options & OPEN) == 0 && request.user == null)
			reply = reply(BAD_TOKEN, "unknown Token, please log in again");
		else
			reply = route.handler.handle(request);

		send(exchange, "application/json", reply.toString());
	}

	private static void send(HttpExchange exchange, String type, String text) throws IOException {
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}

	private static void parseForm(String form, List<String[]> pairs) {
		if (form == null || form.isEmpty())
			return;
		for (String item : form.split("&")) {
			int eq = item.indexOf('=');
			String key = eq < 0 ? item : item.substring(0, eq);
			String value = eq < 0 ? "" : item.substring(eq + 1);
			pairs.add(new String[] { URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8) });
		}
	}

	static void parseMultipart(byte[] body, String boundary, List<String[]> pairs, Map<String, Upload> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2; // past the CRLF, or the "--" of the last delimiter
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, blankLine, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headersEnd + blankLine.length, next - 2);
			String name = headerValue(headers, "name"), fileName = headerValue(headers, "filename");
			if (fileName != null)
				files.put(name, new Upload(fileName, data));
			else if (name != null)
				pairs.add(new String[] { name, new String(data, StandardCharsets.UTF_8) });
			at = next;
		}
	}

	private static String headerValue(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/**
	 * The client's rule (HttpHelper.getSign): MD5 of "POST&" + urlencode(path) + "&" +
	 * urlencode(the other parameters sorted by key as k=v joined by &), with + → %20 and * → %2A,
	 * plus SECRET_KEY. A key sent twice is listed twice with its last value. Form posts also turn
	 * %7E back into ~, multipart and Volley posts do not, so either is accepted.
	 */
	static boolean signOk(String path, List<String[]> pairs) {
		String sign = null;
		List<String> keys = new ArrayList<>();
		Map<String, String> last = new HashMap<>();
		for (String[] pair : pairs) {
			if (pair[0].equals("_sign_")) {
				sign = pair[1];
			} else {
				keys.add(pair[0]);
				last.put(pair[0], pair[1]);
			}
		}
		if (sign == null || keys.isEmpty())
			return false;
		keys.sort(null);
		StringJoiner sorted = new StringJoiner("&");
		for (String key : keys)
			sorted.add(key + "=" + last.get(key));
		String signed = ("POST&" + URLEncoder.encode(path, StandardCharsets.UTF_8) + "&"
				+ URLEncoder.encode(sorted.toString(), StandardCharsets.UTF_8)).replace("+", "%20").replace("*", "%2A");
		return sign.equals(md5(signed + HttpConstants.SECRET_KEY))
				|| sign.equals(md5(signed.replace("%7E", "~") + HttpConstants.SECRET_KEY));
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("stub server on http://127.0.0.1:" + server.port());
	}
}
