// Stand-in for the app's backend: the attendance endpoints.
package server;

final class AttendanceApi {
	private AttendanceApi() {
	}

	static void register(StubServer s) {
	}
}
