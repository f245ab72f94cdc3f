/*
 * Parses a child's or a parent's profile from JSON and groups a reply's people into lists keyed by
 * role. constructStatuses checks the reply's result and builds one StudentInfoEntity from the
 * query object for the child. It builds one more from each of the father and mother objects and
 * stores all of them in a map. constructJson fills the fields, copies the notepics array into pics
 * and works out age from the birthday year.
 */
package net.obbelor.teacher.entities;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obbelor.teacher.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentInfoEntity implements Serializable {
	private static final long serialVersionUID = 8296083560689562989L;
	private String pid, uid, type, name, sex, hurl, backgroud, birthday,
			mobile, groupid, huser;
	private String[] pics;
	private String[] largePics;
	private int age, position,userType;
	private String cname;

	public StudentInfoEntity(JSONObject info) throws Exception {
		constructJson(info);
	}

	/**
	 * optString gives an empty string for absent keys, but position is read with getInt. An object
	 * without position therefore stops parsing there, and mobile, groupid, huser, pics and age
	 * keep their defaults. Any exception, including one from a bad birthday, is printed and
	 * swallowed.
	 */
	private void constructJson(JSONObject json) {
		try {
			this.pid = json.optString("pid");
			this.uid = json.optString("uid");
			this.type = json.optString("type");
			this.name = json.optString("name");
			this.cname = json.optString("cname");
			this.sex = json.optString("sex");
			this.hurl = json.optString("hurl");
			this.backgroud = json.optString("background");
			this.birthday = json.optString("birthday");
			this.position = json.getInt("position");
			this.mobile = json.optString("mobile");
			this.groupid = json.optString("groupid");
			this.huser = json.optString("huser");
			JSONArray pics_json = json.optJSONArray("notepics");
			if (pics_json!=null) {
				pics = new String[pics_json.length()];
				for(int i=0;i<pics_json.length();i++){
					pics[i] = pics_json.get(i).toString();
				}
			}
			// Age counts calendar years only. The first four characters of the current date and of
			// birthday are read as years and subtracted, e.g. birth year Y and current year Y+5
			// give 5 whatever the month and day. Non-digit leading characters throw and leave age
			// at 0.
			if (Utils.isEmptyString(birthday)) {
				this.age = 0;
			} else {
				int nowYear = Integer.valueOf(Utils.getCurrentDate().substring(
						0, 4));
				int byear = 0;
				if (!Utils.isEmptyString(birthday)) {
					byear = Integer.valueOf(birthday.substring(0, 4));
				}
				this.age = nowYear - byear;
			}

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * Returns null when result is not 0, and a missing result throws to the caller. One child
	 * instance is shared by the defalut_baby and baby_list entries. Father and mother each map to
	 * an immutable one-element list.
	 */
	public static Map<String, List<StudentInfoEntity>> constructStatuses(
			JSONObject json) throws Exception {
		Map<String, List<StudentInfoEntity>> sarray = null;
		int result = json.getInt("result");
		if (result == 0) {
			JSONObject sjson = json.optJSONObject("query");
			sarray = new HashMap<String, List<StudentInfoEntity>>();
			ArrayList<StudentInfoEntity> student_list = new ArrayList<StudentInfoEntity>();
			ArrayList<StudentInfoEntity> defalut_baby_list = new ArrayList<StudentInfoEntity>();
			StudentInfoEntity s = new StudentInfoEntity(sjson);
			defalut_baby_list.add(s);
			sarray.put("defalut_baby", defalut_baby_list);
			student_list.add(s);
			sarray.put("baby_list", student_list);
			// The child's parents, read by the parent profile (FamilyInfoActivity, ParentInfoAdapter).
			ArrayList<StudentInfoEntity> parent_list = new ArrayList<StudentInfoEntity>();
			for (String key : new String[] { "father", "mother" }) {
				JSONObject pjson = sjson.optJSONObject(key);
				// A missing parent object becomes an empty JSONObject, so parent_list always has
				// two entries. That entry has empty text fields up to birthday, and nothing after
				// position is read.
				StudentInfoEntity parent = new StudentInfoEntity(pjson == null ? new JSONObject() : pjson);
				parent_list.add(parent);
				sarray.put(key, Collections.singletonList(parent));
			}
			sarray.put("parent_list", parent_list);

		}
		return sarray;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Never set from JSON; it stays 0 unless setUserType is called.
	 */
	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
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

	public String getHurl() {
		return hurl;
	}

	public void setHurl(String hurl) {
		this.hurl = hurl;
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

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getGroupId() {
		return groupid;
	}

	public String getHuser() {
		return huser;
	}
	public String[] getPics() {
		return pics;
	}
	/**
	 * Built on the first call and then cached. In each pics entry every "small" is replaced by
	 * "source", e.g. small_a.jpg becomes source_a.jpg.
	 */
	public String[] getLargePics(){
		if (largePics==null) {
			largePics = new String[pics.length];
			for(int i=0;i<pics.length;i++){
				largePics[i] = pics[i].replace("small", "source");
			}
		}
		return largePics;
	}
	public int getPosition() {
		return position;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}
}
