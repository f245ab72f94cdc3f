/*
 * Parses a teacher's profile from a whole server reply, not from a bare profile object. Fields are
 * read from the query object only when result is 0. Both constructors pass into constructJson.
 * pics comes from the notepics array, and getLargePics derives the larger-image addresses from it
 * on demand.
 */
package net.obbelor.teacher.entities;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherInfoEntity implements Serializable{
	private static final long serialVersionUID = 8773061038559790948L;
	private String uid,name,hurl,birthday,mobile,groupid,huser,cname;
	private int position;
	private String[] pics,largePics;
	public TeacherInfoEntity(JSONObject json) throws Exception{
		constructJson(json);
	}
	public TeacherInfoEntity(String json) throws Exception{
		JSONObject info = new JSONObject(json);
		constructJson(info);
	}
	/**
	 * When result is not 0 or query is null, every string stays null and position stays 0. A
	 * missing result throws and is printed, with the same effect.
	 */
	private void constructJson(JSONObject json){
		try{
		int result = json.getInt("result");
		if (result == 0) {
			if (!json.isNull("query")) {
				JSONObject obj = json.getJSONObject("query");
				this.uid = obj.optString("uid");
				this.name = obj.optString("name");
				this.cname = obj.optString("cname");
				this.hurl = obj.optString("hurl");
				// optInt gives 0 when position is absent or not numeric, so a missing position
				// does not stop parsing the way it does in StudentInfoEntity.
				this.position = obj.optInt("position");
				this.mobile = obj.optString("mobile");
				this.birthday = obj.optString("birthday");
				this.huser = obj.optString("huser");
				this.groupid = obj.optString("groupid");
				JSONArray pics_json = obj.optJSONArray("notepics");
				// Without a notepics array, pics stays null.
				if (pics_json!=null) {
					pics = new String[pics_json.length()];
					for(int i=0;i<pics_json.length();i++){
						pics[i] = pics_json.get(i).toString();
					}
				}
				
			}
		}
		}catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getHurl() {
		return hurl;
	}
	public void setHurl(String hurl) {
		this.hurl = hurl;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHuser() {
		return huser;
	}

	public String[] getPics() {
		return pics;
	}

	/**
	 * Computed on the first call and then cached: every "small" in each entry is replaced by
	 * "source", and later calls return the same array.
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
	public String getGroupid() {
		return groupid;
	}

	public String getBirthday() {
		return birthday;
	}
	
}
