/*
 * Collects the latest notice, recipe, pick-up and news entries from one JSON reply and converts
 * their timestamps from seconds to milliseconds. Parsing runs once, from the JSONObject
 * constructor, and reads the sections in a fixed order, so a failure partway through leaves the
 * later fields at their defaults. Of all the fields, only attend is also pushed into shared
 * application state.
 */
package net.obbelor.teacher.entities;

import net.obbelor.teacher.ObbelorApplication;

import org.json.JSONObject;

public class LatestNotifyMsg {

	private String notif_content;
	private long notif_time;
	private String cook_content;
	private long cook_time;
	private long touch_time;
	private int attend;
	private String title;
	private long publish_time;
	private int is_indiana;// 是否是幼教印第安纳项目


	public int getAttend() {
		return attend;
	}


	public LatestNotifyMsg() {
		super();
	}
	public LatestNotifyMsg(JSONObject jsonObject) {
		super();
		constructJson(jsonObject);
	}
	
	/**
	 * note, cook, shuttle and news must all be present as objects, and is_indiana must be present
	 * as an integer; a missing one throws, is logged, and stops parsing at that point.
	 */
	private void constructJson(JSONObject o) {
		try {
			// When the key is present, attend is also copied to the application-wide
			// ObbelorApplication.attend.
			if(o.has("attend")){
				this.attend=o.getInt("attend");
				ObbelorApplication.attend=attend;
			}
			JSONObject nt_obj = o.getJSONObject("note");
			// A section equal to {} is skipped, leaving its fields null or 0.
			if (nt_obj != null && !"{}".equals(nt_obj.toString())) {
				// Builds "sname：content" with a full-width colon; for example, sname A and content
				// B give A：B.
				notif_content = nt_obj.optString("sname")+ "：" + nt_obj.optString("content");
				// ct is in seconds, so ct 1500 becomes 1500000 ms.
				notif_time = nt_obj.optLong("ct")*1000;
			}
			JSONObject ck_obj = o.getJSONObject("cook");
			if (ck_obj != null && !"{}".equals(ck_obj.toString())) {
				cook_content = ck_obj.optString("content");
				cook_time = ck_obj.optLong("ct") * 1000;
				
			}
			JSONObject ps_obj = o.getJSONObject("shuttle");
			if (ps_obj != null && !"{}".equals(ps_obj.toString())) {
				touch_time = ps_obj.optLong("touchtime") * 1000;

			}
			JSONObject news_obj = o.getJSONObject("news");
			if (news_obj != null && !"{}".equals(news_obj.toString())) {
				title = news_obj.optString("title");
				publish_time = news_obj.optLong("ct") * 1000;

			}
			is_indiana = o.getInt("is_indiana");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return 家园通知内容
	 */
	public String getNotif_content() {
		return notif_content;
	}
	/**
	 * @return 家园通知时间
	 */
	public long getNotif_time() {
		return notif_time;
	}
	/**
	 * @return 食谱内容
	 */
	public String getCook_content() {
		return cook_content;
	}
	/**
	 * @return 食谱时间
	 */
	public long getCook_time() {
		return cook_time;
	}
	/**
	 * @return 接送最后一次操作时间
	 */
	public long getTouch_time() {
		return touch_time;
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
