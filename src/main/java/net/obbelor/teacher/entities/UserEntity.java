/*
 * Builds a user summary of four strings and five integers from a JSON object or JSON text. Each
 * key is copied only when it is present and non-null, so absent strings stay null and absent
 * numbers stay 0.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEntity implements Serializable {

	private static final long serialVersionUID = -6935499867686575578L;
	private String uid, sname, desc, hurl;
	private int fans, follows, feeds, ptype, position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Leaves every field at its default so the record can be filled through the setters.
	 */
	public UserEntity() {

	}

	public UserEntity(JSONObject info) throws Exception {
		constructJson(info);
	}

	/**
	 * Malformed text makes the JSONObject constructor throw to the caller.
	 */
	public UserEntity(String info) throws Exception {
		JSONObject json = new JSONObject(info);
		constructJson(json);
	}

	/**
	 * Keys are read in the order position, uid, sname, desc, hurl, fans, follows, feeds, ptype. A
	 * value that getInt cannot read as an integer throws, and the empty catch drops it silently,
	 * so that key and every later one keep their defaults. For example, a non-numeric fans leaves
	 * fans, follows, feeds and ptype at 0.
	 */
	private void constructJson(JSONObject json) {
		try {
			if (!json.isNull("position"))
				this.position = json.getInt("position");
			if (!json.isNull("uid"))
				this.uid = json.getString("uid");
			if (!json.isNull("sname"))
				this.sname = json.getString("sname");
			if (!json.isNull("desc"))
				this.desc = json.getString("desc");
			if (!json.isNull("hurl"))
				this.hurl = json.getString("hurl");
			if (!json.isNull("fans"))
				this.fans = json.getInt("fans");
			if (!json.isNull("follows"))
				this.follows = json.getInt("follows");
			if (!json.isNull("feeds"))
				this.feeds = json.getInt("feeds");
			if (!json.isNull("ptype"))
				this.ptype = json.getInt("ptype");
		} catch (JSONException e) {
		}
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getHurl() {
		return hurl;
	}

	public void setHurl(String hurl) {
		this.hurl = hurl;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getFollows() {
		return follows;
	}

	public void setFollows(int follows) {
		this.follows = follows;
	}

	public int getFeeds() {
		return feeds;
	}

	public void setFeeds(int feeds) {
		this.feeds = feeds;
	}

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}

	@Override
	public String toString() {
		// Lists all nine fields, with position last.
		return "UserEntity [uid=" + uid + ", sname=" + sname + ", desc="
				+ desc + ", hurl=" + hurl + ", fans=" + fans + ", follows="
				+ follows + ", feeds=" + feeds + ", ptype=" + ptype
				+ ", position=" + position + "]";
	}

	
}
