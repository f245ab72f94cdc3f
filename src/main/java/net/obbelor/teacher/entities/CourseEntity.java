/*
 * Course record filled from JSON. Its JSON constructors delegate to constructJson, which sets only
 * ct and content. The static constructStatuses maps a JSON array string to a list of these
 * records. The ids and the ExpandEntity stay at their defaults unless a caller sets them.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseEntity implements Serializable {

	private static final long serialVersionUID = -8828998273887202840L;
	
	private int cookid;
	private int userid;
	private String ct;
	private String content;
	private ExpandEntity expandEntity;


	private List<CookEntity> cookList = new ArrayList<>();

	public CourseEntity() {
	}

	public CourseEntity(String json) throws Exception {

		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}

	public CourseEntity(JSONObject json) throws Exception {
		constructJson(json);
	}

	/**
	 * A JSONException here is printed and swallowed, so the object is still created with whatever
	 * fields were set before the error.
	 */
	private void constructJson(JSONObject jsonObject) {
		try {
			if (!jsonObject.isNull("ct"))
				this.ct = jsonObject.getString("ct");
			
			// Content is kept only when it is present and not empty according to
			// Utils.isEmptyString; otherwise it stays null.
			if (!jsonObject.isNull("content") && !Utils.isEmptyString((jsonObject.getString("content")))) {
				this.content = jsonObject.getString("content");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the whole array in order and keeps one entry per element.
	 */
	public static List<CourseEntity> constructStatuses(
			String result) {
		try {
			// An empty input per Utils.isEmptyString skips parsing and falls through to the null
			// return.
			if (!Utils.isEmptyString(result)) {
				JSONArray list = new JSONArray(result);
				int size = list.length();
				List<CourseEntity> listData = new ArrayList<CourseEntity>(size);
				for (int i = 0; i < size; i++) {
					CourseEntity formFile = new CourseEntity(
							list.getJSONObject(i));
					listData.add(formFile);
				}
				return listData;
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means empty input or any parse failure. On a failure, the elements parsed so far
		// are discarded, not partly returned.
		return null;
	}


	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}
	public int getCookid() {
		return cookid;
	}

	public void setCookid(int cookid) {
		this.cookid = cookid;
	}

	public int getUserid() {
		return userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public ExpandEntity getExpandEntity() {
		return expandEntity;
	}

	public void setExpandEntity(ExpandEntity expandEntity) {
		this.expandEntity = expandEntity;
	}


	
}
