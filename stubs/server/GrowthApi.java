// Stand-in for the app's backend: the growth-record endpoints.
package server;

final class GrowthApi {
	private GrowthApi() {
	}

	static void register(StubServer s) {
	}
}
