// Stand-in for httpclient-android (ch.boye), which no registry serves: hands on to the served
// Apache httpclient/httpmime/httpcore 4.3 (org.apache.http), whose API it repeats under its own package.
package ch.boye.httpclientandroidlib.client.config;

public class RequestConfig {

	private final org.apache.http.client.config.RequestConfig config;

	private RequestConfig(org.apache.http.client.config.RequestConfig config) {
		this.config = config;
	}

	public static Builder custom() {
		return new Builder();
	}

	public org.apache.http.client.config.RequestConfig getConfig() {
		return config;
	}

	public static class Builder {

		private final org.apache.http.client.config.RequestConfig.Builder builder =
				org.apache.http.client.config.RequestConfig.custom();

		public Builder setConnectionRequestTimeout(int timeout) {
			builder.setConnectionRequestTimeout(timeout);
			return this;
		}

		public Builder setSocketTimeout(int timeout) {
			builder.setSocketTimeout(timeout);
			return this;
		}

		public RequestConfig build() {
			return new RequestConfig(builder.build());
		}
	}
}
