/*
 * Parses one interaction detail item from JSON into public fields, where each key is optional and
 * a missing one leaves its field null. constructStatuses turns a JSON array into a list of these.
 * fuid, massage, userName, userEntity and the display and send-status fields are never read from
 * JSON; they are set directly or through setters.
 */
package net.obbelor.teacher.entities;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问互动肯定互动
 */
public class InteractDetailEntity {

	/**
	 * 内容
	 */
	public String content;
	/**
	 * 创建时间
	 */
	public String ct;
	/**
	 * 接受者uids
	 */
	public String fuid;
	/**
	 * 发送者id
	 */
	public String senduid;
	/**
	 * 互动动态id
	 */
	public String feedid;

	/**
	 * 扩展字段
	 */
	public ExpandEntity expand;
	/**
	 * 消息
	 */
	private String massage;
	/**
	 * 用户信息实体类
	 */
	public UserEntity userEntity;

	private String userName;
	/**
	 * 临时标志
	 */
	public boolean bShowData = false;
	public String bShowDataText = "";

	public int send_status = 0;

	public InteractDetailEntity() {

	}

	/**
	 * A malformed string throws JSONException from here to the caller.
	 */
	public InteractDetailEntity(String jsonString) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonString);
		constructJson(jsonObject);
	}

	public InteractDetailEntity(JSONObject jsonObject) throws Exception {
		constructJson(jsonObject);
	}

	/**
	 * 解析initeact实体
	 * 
	 * @param jsonObject
	 */
	private void constructJson(JSONObject jsonObject) {
		// Every key is checked with isNull first, so a missing or JSON-null key leaves its field
		// unset instead of ending the parse.
		try {

			if (!jsonObject.isNull("content")) {
				content = jsonObject.getString("content");
			}
			if (!jsonObject.isNull("ct")) {
				ct = jsonObject.getString("ct");
			}
			if (!jsonObject.isNull("senduid")) {
				senduid = jsonObject.getString("senduid");
			}
			if (!jsonObject.isNull("feedid")) {
				feedid = jsonObject.getString("feedid");
			}
			if (!jsonObject.isNull("expand")) {
				String expandstr = jsonObject.getString("expand");
				// The expand value is handed over as text and parsed again by ExpandEntity.
				expand = new ExpandEntity(expandstr);
			}
		} catch (JSONException e) {
			// JSON errors print a stack trace, while other exceptions are dropped silently; either
			// way the object keeps whatever was filled before the error.
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null for empty input and for any exception. A JSON error is swallowed without
	 * output, so a bad array looks the same to the caller as empty input.
	 */
	public static List<InteractDetailEntity> constructStatuses(String jsonString) {
		try {
			if (!Utils.isEmptyString(jsonString)) {
				JSONArray list = new JSONArray(jsonString);
				int size = list.length();
				List<InteractDetailEntity> statuses = new ArrayList<InteractDetailEntity>(size);
				// 循环遍历教育心情动态对象，一一对其解析
				for (int i = 0; i < size; i++) {
					// An element that is not an object makes getJSONObject throw, and the whole
					// result becomes null.
					InteractDetailEntity newStatus = new InteractDetailEntity(list.getJSONObject(i));
					statuses.add(newStatus);
				}
				return statuses;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setcontent(String content) {
		this.content = content;
	}

	public int getSend_status() {
		return send_status;
	}

	public void setSend_status(int send_status) {
		this.send_status = send_status;
	}

	public String getMassage() {
		return massage;
	}

	public void setMassage(String massage) {
		this.massage = massage;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

}
