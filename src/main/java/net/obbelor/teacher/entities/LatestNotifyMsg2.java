/*
 * Holds the same latest notice, recipe, pick-up and news summary as LatestNotifyMsg, plus a read
 * flag for each of three sections that the parser never touches. Instances come from the JSON
 * constructor, which logs the raw reply and then fills the fields in order, or from the all-fields
 * constructor; setters adjust them afterwards.
 */
package net.obbelor.teacher.entities;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** 809接口的实体类，接口返回的时间是秒级时间戳，解析时转换为毫秒 */

public class LatestNotifyMsg2 {

	private String notifContent;
	private long notifTime;
	/**
	 * The three read flags start true, and only setNotifRead, setCookRead, setPickRead or the full
	 * constructor change them.
	 */
	private boolean isNotifRead = true;
	private String cookContent;
	private long cookTime;
	private boolean isCookRead = true;	
	private long pickTime;
	private boolean isPickRead = true;
	private String title;
	private long publish_time;
	private int is_indiana;// 是否是幼教印第安纳项目


	public LatestNotifyMsg2() {
		super();
	}

	
	/**
	 * Copies all eleven values as given; unlike the JSON path, it stores times without the ×1000
	 * conversion.
	 */
	public LatestNotifyMsg2(String notifContent, long notifTime,
			boolean isNotifRead, String cookContent, long cookTime,
			boolean isCookRead, long pickTime, boolean isPickRead,
			String title, long publish_time, int is_indiana) {
		super();
		this.notifContent = notifContent;
		this.notifTime = notifTime;
		this.isNotifRead = isNotifRead;
		this.cookContent = cookContent;
		this.cookTime = cookTime;
		this.isCookRead = isCookRead;
		this.pickTime = pickTime;
		this.isPickRead = isPickRead;
		this.title = title;
		this.publish_time = publish_time;
		this.is_indiana = is_indiana;
	}


	public LatestNotifyMsg2(JSONObject jsonObject) {
		super();
		constructJson(jsonObject);
	}
	private void constructJson(JSONObject jsonObject) {
		// Logs the whole reply at error level before parsing; a null jsonObject throws here,
		// outside the try.
		Log.e("809接口数据", jsonObject.toString());
		try {
			// Each section key must exist; a missing one throws a JSONException, which is logged
			// and leaves that section and every later one, including is_indiana, at its default.
			JSONObject nt_obj = jsonObject.getJSONObject("note");
			// An empty {} section is skipped, keeping null content and a zero time.
			if (nt_obj != null && !"{}".equals(nt_obj.toString())) {
				notifContent = nt_obj.optString("sname")+ "：" + nt_obj.optString("content");
				// For example, ct 60 becomes a notifTime of 60000.
				notifTime = nt_obj.optLong("ct")*1000;
			}
			JSONObject ck_obj = jsonObject.getJSONObject("cook");
			if (ck_obj != null && !"{}".equals(ck_obj.toString())) {
				cookContent = ck_obj.optString("content");
				cookTime = ck_obj.optLong("ct") * 1000;
				
			}
			JSONObject ps_obj = jsonObject.getJSONObject("shuttle");
			if (ps_obj != null && !"{}".equals(ps_obj.toString())) {
				// The pick-up time comes from touchtime, not ct, and is scaled from seconds the
				// same way.
				pickTime = ps_obj.optLong("touchtime") * 1000;

			}
			JSONObject news_obj = jsonObject.getJSONObject("news");
			if (news_obj != null && !"{}".equals(news_obj.toString())) {
				title = news_obj.optString("title");
				publish_time = news_obj.optLong("ct") * 1000;

			}
			// Because it is read last, is_indiana is set only when all four sections parsed.
			is_indiana = jsonObject.getInt("is_indiana");

		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	public String getNotifContent() {
		return notifContent;
	}
	public long getNotifTime() {
		return notifTime;
	}

	public String getCookContent() {
		return cookContent;
	}
	public long getCookTime() {
		return cookTime;
	}

	public long getPickTime() {
		return pickTime;
	}

	/**
	 * Setters store values as given, with no unit conversion.
	 */
	public void setPickTime(long pick_time) {
		this.pickTime = pick_time;
	}

	public void setNotifContent(String notif_content) {
		this.notifContent = notif_content;
	}

	public void setNotifTime(long notif_time) {
		this.notifTime = notif_time;
	}

	public void setCookContent(String cook_content) {
		this.cookContent = cook_content;
	}

	public void setCookTime(long cook_time) {
		this.cookTime = cook_time;
	}

	/**
	 * @return the isNotifRead
	 */
	public boolean isNotifRead() {
		return isNotifRead;
	}
	/**
	 * @param isNotifRead the isNotifRead to set
	 */
	public void setNotifRead(boolean isNotifRead) {
		this.isNotifRead = isNotifRead;
	}
	/**
	 * @return the isCookRead
	 */
	public boolean isCookRead() {
		return isCookRead;
	}
	/**
	 * @param isCookRead the isCookRead to set
	 */
	public void setCookRead(boolean isCookRead) {
		this.isCookRead = isCookRead;
	}
	/**
	 * @return the isPickRead
	 */
	public boolean isPickRead() {
		return isPickRead;
	}
	/**
	 * @param isPickRead the isPickRead to set
	 */
	public void setPickRead(boolean isPickRead) {
		this.isPickRead = isPickRead;
	}
	/**
	 * @return 园所通知标题
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return 园所通知的发布时间
	 */
	public long getPublish_time() {
		return publish_time;
	}

	/**
	 * @return 是否是幼教印第安纳项目
	 */
	public int getIs_indiana() {
		return is_indiana;
	}

	/**
	 * @param is_indiana 是否是幼教印第安纳项目
	 */
	public void setIs_indiana(int is_indiana) {
		this.is_indiana = is_indiana;
	}
}
