package net.obbelor.teacher.entities;

/**
 * The reply to sending a course: result 0 with query, or -4 with message.
 */
public class SendCourseEntity {
	/** -1 until a reply sets it. */
	private int result = -1;
	private String query;
	private String message;

	public SendCourseEntity() {
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
