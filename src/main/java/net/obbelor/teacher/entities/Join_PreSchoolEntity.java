/*
 * Parses the "query" array of a server reply into Join_PreSchoolEntity objects, one per entry,
 * keeping each school's sid and sname and, when asked, its province, city and region ids.
 * constructJson is the only parsing path, and the setters let callers build or adjust entries by
 * hand.
 */
package net.obbelor.teacher.entities;

import java.util.ArrayList;

import net.obbelor.teacher.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 幼儿园信息的实体类
 *
 */


public class Join_PreSchoolEntity {
	private String PreSchoolId;
	private String PreSchoolName;

	// 包含省市区的ID
	private String PreSchoolAddress_Provincial;
	private String PreSchoolAddress_City;
	private String PreSchoolAddress_Region;

	public String getPreSchoolId() {
		return PreSchoolId;
	}

	public void setPreSchoolId(String preSchoolId) {
		PreSchoolId = preSchoolId;
	}

	public String getPreSchoolName() {
		return PreSchoolName;
	}

	public void setPreSchoolName(String preSchoolName) {
		PreSchoolName = preSchoolName;
	}

	public String getPreSchoolAddress_Provincial() {
		return PreSchoolAddress_Provincial;
	}

	public void setPreSchoolAddress_Provincial(
			String preSchoolAddress_Provincial) {
		PreSchoolAddress_Provincial = preSchoolAddress_Provincial;
	}

	public String getPreSchoolAddress_City() {
		return PreSchoolAddress_City;
	}

	public void setPreSchoolAddress_City(String preSchoolAddress_City) {
		PreSchoolAddress_City = preSchoolAddress_City;
	}

	public String getPreSchoolAddress_Region() {
		return PreSchoolAddress_Region;
	}

	public void setPreSchoolAddress_Region(String preSchoolAddress_Region) {
		PreSchoolAddress_Region = preSchoolAddress_Region;
	}

	/**
	 * iskey chooses whether pid, cid and aid are read as well; when it is false those three fields
	 * stay null and the keys need not exist. A null iskey fails on unboxing and, like a missing
	 * required key or an empty query, makes the method return null rather than a partial list.
	 */
	public static ArrayList<Join_PreSchoolEntity> constructJson(
			JSONObject jsonObject, Boolean iskey) {
		try {
			String query = jsonObject.getString("query");

			if (!Utils.isEmptyString(query)) {
				JSONArray jsonArray = new JSONArray(query);
				int size = jsonArray.length();
				ArrayList<Join_PreSchoolEntity> list = new ArrayList<Join_PreSchoolEntity>(
						size);
				for (int i = 0; i < size; i++) {
					// Each element is parsed again from its text form, so an element that is not
					// an object throws and ends the whole parse.
					JSONObject jaJsonObject = new JSONObject(jsonArray.get(i).toString());
					Join_PreSchoolEntity preschool = new Join_PreSchoolEntity();
					preschool.setPreSchoolId(jaJsonObject.getString("sid"));// sid
					preschool.setPreSchoolName(jaJsonObject
							.getString("sname"));
					if (iskey) {
						preschool.setPreSchoolAddress_Provincial(jaJsonObject.getString("pid"));
						preschool.setPreSchoolAddress_City(jaJsonObject.getString("cid"));
						preschool.setPreSchoolAddress_Region(jaJsonObject
								.getString("aid"));
					}
					list.add(preschool);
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
