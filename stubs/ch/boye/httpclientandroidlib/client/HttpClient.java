// Stand-in for httpclient-android (ch.boye), which no registry serves: hands on to the served
// Apache httpclient/httpmime/httpcore 4.3 (org.apache.http), whose API it repeats under its own package.
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;

import java.io.IOException;

public interface HttpClient {

	HttpResponse execute(HttpPost request) throws IOException;
}
