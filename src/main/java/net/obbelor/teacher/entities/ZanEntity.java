/*
 * Holds one like as a serializable bean, filled either through setters or from one JSON object by
 * the constructor. Only recordid is left for the caller to set.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A like on a growth record. The JSON constructor reads one element of a record's "zans" array:
 * {uid, sname, desc, hurl, fans, follows, ptype}. recordid is set by the caller.
 */
public class ZanEntity implements Serializable {

	private static final long serialVersionUID = -7460254908113655418L;
	private int recordid, fans, follows, ptype;
	/**
	 * uid is a long here and is read with optLong, while CommentEntity keeps its uid as a String.
	 */
	private long uid;
	private String sname, desc, hurl;

	public ZanEntity() {
	}

	/**
	 * Each key is read with an opt method, so a missing or unconvertible key leaves 0 for the
	 * numbers and an empty string for the text instead of throwing.
	 */
	public ZanEntity(JSONObject json) throws Exception {
		this.uid = json.optLong("uid");
		this.sname = json.optString("sname");
		this.desc = json.optString("desc");
		this.hurl = json.optString("hurl");
		this.fans = json.optInt("fans");
		this.follows = json.optInt("follows");
		this.ptype = json.optInt("ptype");
	}

	public int getRecordid() {
		return recordid;
	}

	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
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

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}
}
