/*
 * Serializable pair of two strings, n and i. Only the two-argument constructor fills them.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

import org.json.JSONObject;

public class Contact implements Serializable {

	private static final long serialVersionUID = -1912494250386852580L;
	public String n;
	public String i;

	public Contact(JSONObject json) throws Exception {
		constructJson(json);
	}

	/**
	 * Stores the name argument in n and the id argument in i. ContactList.constructStatuses builds
	 * each contact through this constructor.
	 */
	public Contact(String name, String id) {
		super();
		this.n = name;
		this.i = id;
	}

	public Contact() throws Exception {

	}

	public Contact(String json) throws Exception {

		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}


	private void constructJson(JSONObject jsonObject) {

	}
}
