package net.obbelor.teacher.entities;

/**
 * One row of the points ranking, mapped by Gson from query[]: {rank, name, score, headurl}.
 */
public class IntegralRank {
	private int rank;
	private String name;
	private int score;
	private String headurl;

	public int getRank() {
		return rank;
	}

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}

	public String getHeadurl() {
		return headurl;
	}
}
