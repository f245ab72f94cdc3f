package net.obbelor.teacher.entities;

/**
 * An account that has logged in on this device, as kept in the user_more table. PassWord is ""
 * when the password was not saved.
 */
public class MoreUser {
	public String id;
	public String UserName;
	public String PassWord;

	public MoreUser() {
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPassWord() {
		return PassWord;
	}

	public void setPassWord(String passWord) {
		PassWord = passWord;
	}
}
