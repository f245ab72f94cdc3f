// Stand-in for httpclient-android (ch.boye), which no registry serves: hands on to the served
// Apache httpclient/httpmime/httpcore 4.3 (org.apache.http), whose API it repeats under its own package.
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.client.config.RequestConfig;

public class HttpPost extends org.apache.http.client.methods.HttpPost {

	public HttpPost(String uri) {
		super(uri);
	}

	public void setConfig(RequestConfig config) {
		super.setConfig(config.getConfig());
	}
}
