// Stand-in for httpclient-android (ch.boye), which no registry serves: hands on to the served
// Apache httpclient/httpmime/httpcore 4.3 (org.apache.http), whose API it repeats under its own package.
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;

import java.io.Closeable;
import java.io.IOException;

public class CloseableHttpClient implements HttpClient, Closeable {

	private final org.apache.http.impl.client.CloseableHttpClient client;

	CloseableHttpClient(org.apache.http.impl.client.CloseableHttpClient client) {
		this.client = client;
	}

	@Override
	public CloseableHttpResponse execute(HttpPost request) throws IOException {
		return new CloseableHttpResponse(client.execute(request));
	}

	@Override
	public void close() throws IOException {
		client.close();
	}
}
