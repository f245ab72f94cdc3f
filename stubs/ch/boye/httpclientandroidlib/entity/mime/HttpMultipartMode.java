// Stand-in for httpclient-android (ch.boye), which no registry serves: hands on to the served
// Apache httpclient/httpmime/httpcore 4.3 (org.apache.http), whose API it repeats under its own package.
package ch.boye.httpclientandroidlib.entity.mime;

public enum HttpMultipartMode {
	BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

	final org.apache.http.entity.mime.HttpMultipartMode mode;

	HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
		this.mode = mode;
	}
}
