// Stand-in for the app's backend: the notice endpoints.
package server;

final class NotifyApi {
	private NotifyApi() {
	}

	static void register(StubServer s) {
	}
}
