package net.obbelor.teacher.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One dish of a course's menu. type: 1 big, 2 small, 3 vegetable, 4 snack, 5 soup. Gson sends the
 * field names as keys, and the JSON constructor reads the same: {name, type}.
 */
public class CookEntity implements Serializable {

	private static final long serialVersionUID = -1620794325019436861L;
	private String name;
	private int type;

	public CookEntity() {
	}

	public CookEntity(JSONObject json) throws Exception {
		this.name = json.optString("name");
		this.type = json.optInt("type");
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}
}
