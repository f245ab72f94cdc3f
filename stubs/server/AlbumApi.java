// Stand-in for the app's backend: the album endpoints.
package server;

final class AlbumApi {
	private AlbumApi() {
	}

	static void register(StubServer s) {
	}
}
