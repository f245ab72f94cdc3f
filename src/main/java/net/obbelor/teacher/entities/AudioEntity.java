/*
 * Audio attachment built from a JSON object or from JSON text, taking url, size and timelen as
 * strings. audio_pic is not set by this parsing.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioEntity implements Serializable{

	private static final long serialVersionUID = 1100589643495231248L;
	
	public String audio_url;
	public String audio_size;
	public String audio_length;
	public String audio_pic;

	public AudioEntity() {
	}
	
	public AudioEntity(JSONObject json) throws Exception {
		constructJson(json);
	}
	
	private void constructJson(JSONObject json){
		try {
			// getString throws when a key is absent, and the catch then ends parsing. For example,
			// with "size" missing, audio_url is set while audio_size and audio_length stay null.
			audio_url = json.getString("url");
			audio_size = json.getString("size") ;
			audio_length = json.getString("timelen");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	public AudioEntity(String json) throws Exception {
		// Malformed text throws JSONException out of this constructor, whereas a missing key is
		// only logged.
		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}
}
