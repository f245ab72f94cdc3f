package net.obbelor.teacher.entities;

/**
 * A parent who has installed the app, mapped by Gson from query.installs[]: {name, mobile, uid,
 * ltime}. ltime is the last login in seconds.
 */
public class Install {
	private String name;
	private String mobile;
	private String uid;
	private long ltime;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUid() {
		return uid;
	}

	public long getLtime() {
		return ltime;
	}
}
