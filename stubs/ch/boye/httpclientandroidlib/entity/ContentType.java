// Stand-in for httpclient-android (ch.boye), which no registry serves: hands on to the served
// Apache httpclient/httpmime/httpcore 4.3 (org.apache.http), whose API it repeats under its own package.
package ch.boye.httpclientandroidlib.entity;

public class ContentType {

	public static final ContentType TEXT_PLAIN = new ContentType(org.apache.http.entity.ContentType.TEXT_PLAIN);

	private final org.apache.http.entity.ContentType type;

	private ContentType(org.apache.http.entity.ContentType type) {
		this.type = type;
	}

	public org.apache.http.entity.ContentType getType() {
		return type;
	}
}
