package net.obbelor.teacher.entities;

import java.io.Serializable;
import java.util.Calendar;

import android.text.TextUtils;

/**
 * A member of a child's family as stored in the family_member table; type "0" is the baby.
 */
public class FamilyMemberEntity implements Serializable {

	private static final long serialVersionUID = 4213059281436925104L;
	private String id, uid, type, name, sex, headUrl, backgroud, birthday, createdate;

	public FamilyMemberEntity() {
	}

	/**
	 * The current year minus the birth year, taken from the first four characters of birthday
	 * (e.g. "2015/03/02" or "2015-03-02"); 0 when birthday is empty.
	 */
	public int getAge() {
		if (TextUtils.isEmpty(birthday) || birthday.length() < 4) {
			return 0;
		}
		return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getBackgroud() {
		return backgroud;
	}

	public void setBackgroud(String backgroud) {
		this.backgroud = backgroud;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
}
