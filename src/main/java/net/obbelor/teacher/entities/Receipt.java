/*
 * Holds the NoRead and Read name arrays, which Gson fills by matching these field names, and joins
 * each array into one comma-separated string.
 */
package net.obbelor.teacher.entities;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

public class Receipt implements Serializable {

	private static final long serialVersionUID = 8638293362827251331L;

	private String[] NoRead;

	private String[] Read;

	public String[] getNoRead() {
		return NoRead;
	}

	public String[] getRead() {
		return Read;
	}

	public String getNoReadString() {
		// ["a", "b"] gives a, b, and a null array gives the text null.
		return Arrays.toString(NoRead).replace("[", "").replace("]", "");
	}

	public String getReadString() {
		return Arrays.toString(Read).replace("[", "").replace("]", "");
	}
	
	public static Receipt json2Bean(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Receipt.class);
	}

}
