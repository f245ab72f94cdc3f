/*
 * Turns a server reply whose "query" value holds a JSON array of classes into a list of
 * Join_ClassEntity, each taking the entry's cid as classid and its cname as clsssname.
 */
package net.obbelor.teacher.entities;

import java.util.ArrayList;

import net.obbelor.teacher.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Join_ClassEntity {
	private String classid;
	private String clsssname;

	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public String getClsssname() {
		return clsssname;
	}
	public void setClsssname(String clsssname) {
		this.clsssname = clsssname;
	}
	public Join_ClassEntity(){
		
	}
	/**
	 * Returns null, not an empty list, when Utils.isEmptyString rejects query or when any step
	 * throws, such as a missing query, cid or cname key; one bad entry discards the whole list.
	 */
	public static ArrayList<Join_ClassEntity> constructJson(JSONObject jsonObject) {
		try {
			
			String query = jsonObject.getString("query");

			if (!Utils.isEmptyString(query)) {
				JSONArray jsonArray = new JSONArray(query);
				int size = jsonArray.length();
				ArrayList<Join_ClassEntity> list = new ArrayList<Join_ClassEntity>(size);
				for (int i = 0; i < size; i++) {
					JSONObject jaJsonObject = new JSONObject(jsonArray.get(i)
							.toString());
					Join_ClassEntity preclass = new Join_ClassEntity();
					preclass.setClassid(jaJsonObject.getString("cid"));
					preclass.setClsssname(jaJsonObject.getString("cname"));
					list.add(preclass);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
