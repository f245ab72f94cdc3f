// Stand-in for httpclient-android (ch.boye), which no registry serves: hands on to the served
// Apache httpclient/httpmime/httpcore 4.3 (org.apache.http), whose API it repeats under its own package.
package ch.boye.httpclientandroidlib.impl.client;

public class HttpClients {

	public static CloseableHttpClient createDefault() {
		return new CloseableHttpClient(org.apache.http.impl.client.HttpClients.createDefault());
	}
}
