// Stand-in for the app's backend: the course and day-plan endpoints.
package server;

final class CourseApi {
	private CourseApi() {
	}

	static void register(StubServer s) {
	}
}
