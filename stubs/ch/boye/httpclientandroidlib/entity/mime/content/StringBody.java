// Stand-in for httpclient-android (ch.boye), which no registry serves: hands on to the served
// Apache httpclient/httpmime/httpcore 4.3 (org.apache.http), whose API it repeats under its own package.
package ch.boye.httpclientandroidlib.entity.mime.content;

import ch.boye.httpclientandroidlib.entity.ContentType;

import org.apache.http.Consts;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	/** Plain text in US-ASCII. */
	public StringBody(String text) {
		super(text, org.apache.http.entity.ContentType.create("text/plain", Consts.ASCII));
	}

	public StringBody(String text, ContentType contentType) {
		super(text, contentType.getType());
	}
}
