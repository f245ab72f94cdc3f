package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.StringJoiner;
import java.util.TreeMap;

import net.obbelor.teacher.http.HttpConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** HttpHelper is not in the build yet, so the sign rule is copied here. */
public class StubServerTest {
	private static StubServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = StubServer.start(0);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** Posts the pairs plus the common fields, signed like HttpHelper unless sign is given. */
	private static JsonObject post(String path, String sign, String... pairs) throws Exception {
		TreeMap<String, String> params = new TreeMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			params.put(pairs[i], pairs[i + 1]);
		params.put("_version_", "1.0");
		params.put("_os_", "1");
		params.put("_time_", "" + System.currentTimeMillis() / 1000);
		params.put("_lang_", "zh");
		params.put("_app_", "2");
		StringJoiner sorted = new StringJoiner("&"), form = new StringJoiner("&");
		for (String key : params.keySet()) {
			sorted.add(key + "=" + params.get(key));
			form.add(key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
		}
		String text = ("POST&" + URLEncoder.encode(path, "UTF-8") + "&" + URLEncoder.encode(sorted.toString(), "UTF-8"))
				.replace("+", "%20").replace("*", "%2A").replace("%7E", "~") + HttpConstants.SECRET_KEY;
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			md5.append(String.format("%02x", b));
		form.add("_sign_=" + (sign != null ? sign : md5));

		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	@Test
	public void signedLoginGivesTokenUntilLogout() throws Exception {
		JsonObject login = post(HttpConstants.LOGIN_URL_POST, null, "username", "13800000001", "password", "123456",
				"os", "android 14", "pcode", "~growup*");
		assertEquals(0, login.get("result").getAsInt());
		assertEquals("1", login.getAsJsonObject("uinfo").get("position").getAsString());
		assertEquals("11", login.getAsJsonObject("uinfo").getAsJsonArray("class").get(0).getAsJsonObject().get("cid").getAsString());
		String token = login.get("token").getAsString();

		JsonObject binding = post(HttpConstants.BINDING_URL_POST, null, "Token", token);
		assertEquals("13800000001", binding.getAsJsonObject("query").get("mobile").getAsString());
		assertEquals(0, post(HttpConstants.USER_LOGOUT, null, "Token", token).get("result").getAsInt());
		assertEquals(StubServer.BAD_TOKEN, post(HttpConstants.BINDING_URL_POST, null, "Token", token).get("result").getAsInt());
	}

	@Test
	public void refusesWrongSignAndWrongPassword() throws Exception {
		JsonObject badSign = post(HttpConstants.LOGIN_URL_POST, "0123456789abcdef0123456789abcdef", "username", "13800000001",
				"password", "123456");
		assertEquals(StubServer.BAD_SIGN, badSign.get("result").getAsInt());
		assertTrue(badSign.get("message").getAsString().length() > 0);
		JsonObject badPassword = post(HttpConstants.LOGIN_URL_POST, null, "username", "13800000001", "password", "x");
		assertEquals(StubServer.REFUSED, badPassword.get("result").getAsInt());
	}
}
