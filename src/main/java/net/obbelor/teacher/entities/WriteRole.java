/*
 * Plain mutable bean for a group entry, holding its type, id, sms and top integers, images, name,
 * message text and user ids. Nothing here parses or validates, so every value arrives through the
 * setters.
 */
package net.obbelor.teacher.entities;

import java.util.List;

public class WriteRole {

	private String GrpType ;

	private String GrpId ;
	/**
	 * Child entries of the same type, which lets entries nest into a tree. It stays null until
	 * setRoles is called.
	 */
	private List<WriteRole> roles;
	private int sms;

	private int top;

	private String imgs;

	/**
	 * Plain flag with no effect inside this class. It defaults to false.
	 */
	private boolean selected;

	private String groupName; // 组名

	private String senMsg;

	private String uids; // 用户的uuid


	public String getGrpType() {
		return GrpType;
	}

	public void setGrpType(String grpType) {
		GrpType = grpType;
	}

	public String getGrpId() {
		return GrpId;
	}

	public void setGrpId(String grpId) {
		GrpId = grpId;
	}

	public List<WriteRole> getRoles() {
		return roles;
	}

	public void setRoles(List<WriteRole> roles) {
		this.roles = roles;
	}

	public int getSms() {
		return sms;
	}

	public void setSms(int sms) {
		this.sms = sms;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSenMsg() {
		return senMsg;
	}

	public void setSenMsg(String senMsg) {
		this.senMsg = senMsg;
	}

	public String getUids() {
		return uids;
	}

	public void setUids(String uids) {
		this.uids = uids;
	}
}
