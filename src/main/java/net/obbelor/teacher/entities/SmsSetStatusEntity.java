/*
 * Reads three integer settings, empl, inter and menu, from the object under a reply's query key. A
 * missing query or a missing key leaves that value at 0.
 */
package net.obbelor.teacher.entities;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsSetStatusEntity implements Serializable{


	private static final long serialVersionUID = -7886735451245455088L;
	private int empl,inter,menu;
	public SmsSetStatusEntity(){
		
	}
	public SmsSetStatusEntity(JSONObject info) throws Exception {
		constructJson(info);
	}
	
	public SmsSetStatusEntity(String info) throws Exception {
		JSONObject json = new JSONObject(info);
		constructJson(json);
	}
	
	/**
	 * A query that is not an object, or a value that is not an integer, throws. The catch prints
	 * it and keeps what was read before it, e.g. a bad inter leaves inter and menu at 0 but keeps
	 * empl.
	 */
	private void constructJson(JSONObject json){
		try {
			if (!json.isNull("query")) {
				JSONObject queryjson = json.getJSONObject("query");
				if (!queryjson.isNull("empl"))
					this.empl = queryjson.getInt("empl");
				if (!queryjson.isNull("inter"))
					this.inter = queryjson.getInt("inter");
				if (!queryjson.isNull("menu"))
					this.menu = queryjson.getInt("menu");
			}

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	public int getEmpl() {
		return empl;
	}
	public void setEmpl(int empl) {
		this.empl = empl;
	}
	public int getInter() {
		return inter;
	}
	public void setInter(int inter) {
		this.inter = inter;
	}
	public int getMenu() {
		return menu;
	}
	public void setMenu(int menu) {
		this.menu = menu;
	}
	
	

}
