package net.obbelor.teacher.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A comment on a growth record. The JSON constructor reads one element of a record's "comments"
 * array: {nid, tid, content, ct, uid, sname, ptype}. The author's UserEntity is read from the same
 * object (uid, sname, hurl, ptype, ...). recordid is set by the caller.
 */
public class CommentEntity implements Serializable {

	private static final long serialVersionUID = 2817452630941185735L;
	private int nid, tid, recordid, ptype;
	private String content, ct, uid, sname;
	private UserEntity user;

	public CommentEntity() {
	}

	public CommentEntity(JSONObject json) throws Exception {
		this.nid = json.optInt("nid");
		this.tid = json.optInt("tid");
		this.content = json.optString("content");
		this.ct = json.optString("ct");
		this.uid = json.optString("uid");
		this.sname = json.optString("sname");
		this.ptype = json.optInt("ptype");
		this.user = new UserEntity(json);
	}

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getRecordid() {
		return recordid;
	}

	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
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

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}
}
