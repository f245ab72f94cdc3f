// Stand-in for httpclient-android (ch.boye), which no registry serves: hands on to the served
// Apache httpclient/httpmime/httpcore 4.3 (org.apache.http), whose API it repeats under its own package.
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.HttpEntity;

import org.apache.http.entity.mime.content.ContentBody;

public class MultipartEntityBuilder {

	private final org.apache.http.entity.mime.MultipartEntityBuilder builder =
			org.apache.http.entity.mime.MultipartEntityBuilder.create();

	private MultipartEntityBuilder() {
	}

	public static MultipartEntityBuilder create() {
		return new MultipartEntityBuilder();
	}

	public MultipartEntityBuilder addPart(String name, ContentBody body) {
		builder.addPart(name, body);
		return this;
	}

	public MultipartEntityBuilder setMode(HttpMultipartMode mode) {
		builder.setMode(mode.mode);
		return this;
	}

	public HttpEntity build() {
		return new HttpEntity(builder.build());
	}
}
