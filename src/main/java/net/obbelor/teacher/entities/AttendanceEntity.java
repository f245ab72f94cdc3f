package net.obbelor.teacher.entities;

/**
 * One child on the attendance lists. ctime and otime are the check-in and check-out times as
 * text, "0" when not yet done; check marks a checked entry and select a row ticked in the list.
 */
public class AttendanceEntity extends DataEntity {
	private String userid, name, hurl, ctime, otime;
	private boolean check, select;

	public AttendanceEntity() {
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHurl() {
		return hurl;
	}

	public void setHurl(String hurl) {
		this.hurl = hurl;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getOtime() {
		return otime;
	}

	public void setOtime(String otime) {
		this.otime = otime;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
