/*
 * Models one notice in a list that Gson fills by field name from JSON, together with a nested
 * record for the poster. The getters derive display values: seconds become milliseconds, istop
 * becomes a boolean, and large picture URLs are built on first use. The poster's role text is
 * chosen from usermold and position.
 */
package net.obbelor.teacher.entities;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.utils.Utils;

public class NotifyList {

	private User user;
	private String[] pics;
	private String[] largePics;
	private String content;
	private String nid;
	private long ct;
	private int istop;
	private int issms;

	public int getIssms() {
		return issms;
	}

	public void setIssms(int issms) {
		this.issms = issms;
	}

	public String getNid() {
		return nid;
	}

	public String getContent() {
		return content;
	}

	public String[] getPics() {
		return pics;
	}

	public String[] getLargePics() {
		// Built once and then cached; in each URL alumb170 is replaced by 600, so a/alumb170/b.jpg
		// becomes a/600/b.jpg.
		if (largePics == null) {
			largePics = new String[pics.length];
			for (int i = 0; i < pics.length; i++) {
				largePics[i] = pics[i].replace("alumb170", "600");
			}
		}
		return largePics;
	}

	public long getCt() {
		// ct is stored in seconds, so a stored 1500 returns 1500000.
		return ct * 1000;
	}

	public User getUser() {
		return user;
	}

	public boolean getIstop(){
		return istop !=0;
	}
	
	
	@Override
	public String toString() {
		return user.sname;
	}

	public static class User {
		private long userid;
		private String sname;
		private long schoolid;
		private String hurl;
		private int position;
		private int usermold;

		public long getUserid() {
			return userid;
		}

		public String getSname() {
			return sname;
		}

		public long getSchoolid() {
			return schoolid;
		}

		public String getHurl() {
			return hurl;
		}

		public int getPosition() {
			return position;
		}

		public int getUsermold() {
			return usermold;
		}

		/**
		 * usermold 0 and 1 map to fixed string resources, and any other value defers to
		 * Utils.getPositionString with position.
		 */
		public String getPositionStr(Context context) {
			if (usermold == 0) {
				return context.getString(R.string.registUser);
			} else if (usermold == 1) {
				return context.getString(R.string.removedUser);
			} else {
				return Utils.getPositionString(context, position);
			}

		}

	}

	/**
	 * json转bean
	 */
	public static List<NotifyList> json2Bean(String json) {
		// Expects a top-level JSON array; the TypeToken keeps the List element type so that each
		// item becomes a NotifyList.
		Gson gson = new Gson();
		Type type = new TypeToken<List<NotifyList>>() {
		}.getType();
		return gson.fromJson(json, type);
	}
}
