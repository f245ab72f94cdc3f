package net.obbelor.teacher.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class the teacher belongs to, stored with FinalDb (id is the table's key). constructStatuses
 * reads the login reply's "class" array: [{cid, cname}].
 */
public class ClassnameEntity {
	private int id;
	public String cid;
	public String cname;
	private boolean selected;

	public ClassnameEntity() {
	}

	public ClassnameEntity(String cid, String cname) {
		this.cid = cid;
		this.cname = cname;
	}

	public static List<ClassnameEntity> constructStatuses(JSONArray array) throws Exception {
		List<ClassnameEntity> list = new ArrayList<ClassnameEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			list.add(new ClassnameEntity(object.optString("cid"), object.optString("cname")));
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
