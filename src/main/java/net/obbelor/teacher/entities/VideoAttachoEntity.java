/*
 * Holds one video attachment's URL, size, duration and picture URL, parsed from a JSON object.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAttachoEntity implements Serializable {

	private static final long serialVersionUID = -5322311106623344933L;
	public String video_url;
	public String video_name;
	public String video_size;
	public String video_length;
	public String video_pic;
	public VideoAttachoEntity() {
	}

	public VideoAttachoEntity(JSONObject jsonObject) throws Exception {
		constructJson(jsonObject);
	}
	public VideoAttachoEntity(String jsonstr) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonstr);
		constructJson(jsonObject);
	}

	private void constructJson(JSONObject jsonObject) {
		try {
			// Keys are read in order and the exception is dropped silently, so a missing key
			// leaves that field and every later one null. For example, with no "size" key, size,
			// length and picture all stay null.
			video_url = jsonObject.getString("url");
			video_size = jsonObject.getString("size");
			video_length = jsonObject.getString("timelen");

			video_pic = jsonObject.getString("picurl");
		} catch (JSONException e) {

		}
	}

}
