// Stand-in for httpclient-android (ch.boye), which no registry serves: hands on to the served
// Apache httpclient/httpmime/httpcore 4.3 (org.apache.http), whose API it repeats under its own package.
package ch.boye.httpclientandroidlib.util;

import ch.boye.httpclientandroidlib.HttpEntity;

import java.io.IOException;

public final class EntityUtils {

	private EntityUtils() {
	}

	public static String toString(HttpEntity entity, String defaultCharset) throws IOException {
		return org.apache.http.util.EntityUtils.toString(entity, defaultCharset);
	}

	public static void consume(HttpEntity entity) throws IOException {
		org.apache.http.util.EntityUtils.consume(entity);
	}
}
