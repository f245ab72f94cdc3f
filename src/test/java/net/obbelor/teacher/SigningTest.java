/*
 * Tests the request signing used by the HTTP layer. A normal login through ObbelorGet2ApiImpl must
 * succeed. If a parameter is changed after HttpHelper.addCommParams has signed the list, the
 * server must reply with result -3. An unknown token must give a null result, set the static
 * ObbelorApplication.bBadToken flag and leave an error message.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.http.ObbelorGet2ApiImpl;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

public class SigningTest extends AppTestBase {

	private static List<BasicNameValuePair> loginParams(String password) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", "lifang"));
		params.add(new BasicNameValuePair("password", password));
		// The parameters are added in a fixed order, so index 1 is always the password; the
		// signing test below relies on that.
		params.add(new BasicNameValuePair("os", "android 15 ~*"));
		return params;
	}

	@Test
	public void signedRequestsPassAndAlteredOnesAreRefused() throws Exception {
		assertNotNull(new ObbelorGet2ApiImpl().login(loginParams("123456")));

		String url = HttpConstants.GET_API + HttpConstants.LOGIN_URL_POST;
		List<BasicNameValuePair> signed = HttpHelper.addCommParams(url, loginParams("123456"));
		// The password is replaced only after signing, so the values sent differ from the ones the
		// common parameters were computed over.
		signed.set(1, new BasicNameValuePair("password", "654321"));
		JSONObject reply = new JSONObject(HttpHelper.doPost(url, signed, false));
		assertEquals(-3, reply.getInt("result"));
	}

	@Test
	public void unknownTokenIsReportedAsBadToken() {
		// bBadToken is static and lives on between tests, so it is cleared first; the later
		// assertTrue then proves this call set it.
		ObbelorApplication.bBadToken = false;
		ObbelorGet2ApiImpl api = new ObbelorGet2ApiImpl();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Token", "no-such-token"));
		// A rejected token gives null rather than an exception, and the reason is kept for
		// getErrorMessage.
		assertNull(api.getBindingInfo(params));
		assertTrue(ObbelorApplication.bBadToken);
		assertTrue(api.getErrorMessage().length() > 0);
	}
}
