// Stand-in for the app's backend: the points endpoints.
package server;

final class IntegralApi {
	private IntegralApi() {
	}

	static void register(StubServer s) {
	}
}
