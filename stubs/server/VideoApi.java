// Stand-in for the app's backend: the camera endpoints.
package server;

final class VideoApi {
	private VideoApi() {
	}

	static void register(StubServer s) {
	}
}
