// Stand-in for httpclient-android (ch.boye), which no registry serves: hands on to the served
// Apache httpclient/httpmime/httpcore 4.3 (org.apache.http), whose API it repeats under its own package.
package ch.boye.httpclientandroidlib;

import org.apache.http.entity.HttpEntityWrapper;

public class HttpEntity extends HttpEntityWrapper {

	public HttpEntity(org.apache.http.HttpEntity wrapped) {
		super(wrapped);
	}
}
