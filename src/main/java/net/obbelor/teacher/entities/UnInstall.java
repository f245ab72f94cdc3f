package net.obbelor.teacher.entities;

/**
 * A parent who has not installed the app, mapped by Gson from query.uninstalls[]: {name, mobile,
 * uid}.
 */
public class UnInstall {
	private String name;
	private String mobile;
	private String uid;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUid() {
		return uid;
	}
}
