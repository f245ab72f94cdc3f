// Stand-in for httpclient-android (ch.boye), which no registry serves: hands on to the served
// Apache httpclient/httpmime/httpcore 4.3 (org.apache.http), whose API it repeats under its own package.
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.StatusLine;

public class CloseableHttpResponse implements HttpResponse, Closeable {

	private final org.apache.http.client.methods.CloseableHttpResponse response;

	public CloseableHttpResponse(org.apache.http.client.methods.CloseableHttpResponse response) {
		this.response = response;
	}

	@Override
	public StatusLine getStatusLine() {
		return response.getStatusLine();
	}

	/** Returns null when the response has no body. */
	@Override
	public HttpEntity getEntity() {
		org.apache.http.HttpEntity entity = response.getEntity();
		return entity == null ? null : new HttpEntity(entity);
	}

	@Override
	public void close() throws IOException {
		response.close();
	}
}
