package net.obbelor.teacher.entities;

/**
 * One entry of the points record, mapped by Gson from query[]: {content, ct, score}. ct is in
 * seconds; score is negative when points were spent.
 */
public class SignScore {
	private String content;
	private long ct;
	private int score;

	public String getContent() {
		return content;
	}

	public long getCt() {
		return ct;
	}

	public int getScore() {
		return score;
	}
}
