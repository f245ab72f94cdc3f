/*
 * Builds the logged-in user's record (sid, sname, position, video type and class list) from JSON
 * text or a JSONObject, and takes the first class's name as the default classname. The fields are
 * public and the object is Serializable, so it can be passed around whole; videotype is mirrored
 * into a static field on ObbelorApplication.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.ObbelorApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_User_Info implements Serializable {
	public String sid;
	public String sname;
	public String position;
	public List<ClassnameEntity> classnameEntityList = new ArrayList<ClassnameEntity>();
	private static final long serialVersionUID = -5039660827583672834L;
	public int videotype = 0;
	public String classname;
	public  Login_User_Info(){
	}

	public Login_User_Info(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}

	public Login_User_Info(JSONObject jsonObject) throws Exception {
		constructJson(jsonObject);
	}

	/**
	 * sid, sname and position are required. If any of them is missing, the JSONException is
	 * swallowed and all later fields keep their defaults. When present, videotype is also written
	 * to ObbelorApplication.videotype.
	 */
	private void constructJson(JSONObject jsonObject) {
		try {
			this.sid = jsonObject.getString("sid");
			this.sname = jsonObject.getString("sname");
			this.position = jsonObject.getString("position");
			if(jsonObject.has("videotype")){
				videotype=jsonObject.getInt("videotype");
				ObbelorApplication.videotype=videotype;
			}
			
			// A class value that is not valid array text throws to the outer catch and leaves
			// classname null; a failure inside constructStatuses is logged and keeps the initial
			// empty list.
			if (!jsonObject.isNull("class")) {
				String finfo = jsonObject.getString("class");
				JSONArray array = new JSONArray(finfo);
				try {
					classnameEntityList = ClassnameEntity
							.constructStatuses(array);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// 默认取第一个班级的名称
			if(classnameEntityList != null && classnameEntityList.size() > 0){
				classname = classnameEntityList.get(0).getCname();
			}
		} catch (JSONException e) {

		}
	}
}
