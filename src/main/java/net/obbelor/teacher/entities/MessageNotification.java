/*
 * Turns a push message into a sender id, a sender name, a type text and a numeric message_type. It
 * reads either the fuid, uname and msgtype keys of a plain message or the p1, p2 and p3 keys of a
 * notification. Both parsers classify msgtype with the same ordered substring checks, and the
 * String constructor always takes the plain JSON path.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 对推送消息进行封装的实体类。 注意：这里有两种构造实体类的方式。一种是通过JSON消息构造。一种是通过推送通知的p1/p2/p3参数构造。
 */
public class MessageNotification implements Serializable {
	public static final String NAME = "MessageNotification";
	public static final int TYPE_APPLIED_SUCCESS = 10;//批准加入班级或幼儿园
	public static final int TYPE_APPLIED_FAIT = 11;//未批准加入班级或幼儿园
	private static final long serialVersionUID = 1L;

	public String fuid; // fuid:发来消息用户对应的udid或uid
	public String msgtype;// msgtype:消息类型
	public String extraMessage; // extraMessage:发来的消息内容
	public String uname; // uname:发送消息的学生名字
	public int count;
	public int message_type;// 1代表成长档案；2代表家园互动；3代表其他；4通知；5菜谱；6接送；10、11审核
	public MessageNotification() {

	}

	/**
	 *
	 * @param jsonObject
	 *            消息的json。
	 * @param isNotify
	 *            为true时按推送通知的p1/p2/p3字段解析
	 * @throws Exception
	 */
	public MessageNotification(JSONObject jsonObject, boolean isNotify)
			throws Exception {
		if (isNotify) {
			constructNotifiJson(jsonObject);
		} else {
			constructJson(jsonObject);
		}
	}

	public MessageNotification(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}

	/**
	 * Missing keys become empty strings through optString, so an absent msgtype falls through to
	 * type 3.
	 */
	private void constructJson(JSONObject jsonObject) {
		fuid = jsonObject.optString("fuid");
		uname = jsonObject.optString("uname");
		msgtype = jsonObject.optString("msgtype");
		// The first match wins: a type text containing 互动 gives 2, and one containing both 10 and
		// 11, such as 1011, gives 10.
		if (msgtype.contains("成长")) {
			message_type = 1;
		} else if (msgtype.contains("互动")) {
			message_type = 2;
		}else if(msgtype.contains("通知")){
			message_type=4;
		}else if (msgtype.contains("菜谱")) {
			message_type = 5;
		} else if (msgtype.contains("接送")) {
			message_type = 6;
		}else if (msgtype.contains("10")) {
			// The two review types also replace msgtype with 审核, so readers of msgtype get that
			// label instead of the code.
			message_type = TYPE_APPLIED_SUCCESS;
			msgtype = "审核";
		}else if (msgtype.contains("11")) {
			message_type = TYPE_APPLIED_FAIT;
			msgtype = "审核";
		}else {
			message_type = 3;
		}
	}

	private void constructNotifiJson(JSONObject jsonObject) {

			// In this format p1 carries fuid, p2 carries the type text and p3 carries uname.
			fuid = jsonObject.optString("p1");
			
			uname = jsonObject.optString("p3");
			msgtype = jsonObject.optString("p2");
			if (msgtype.contains("成长")) {
				message_type = 1;
			} else if (msgtype.contains("互动")) {
				message_type = 2;
			}else if(msgtype.contains("通知")){
				message_type=4;
			}else if (msgtype.contains("菜谱")) {
				message_type = 5;
			} else if (msgtype.contains("接送")) {
				message_type = 6;
			}else if (msgtype.contains("10")) {
				message_type = TYPE_APPLIED_SUCCESS;
				msgtype = "审核";
			}else if (msgtype.contains("11")) {
				message_type = TYPE_APPLIED_FAIT;
				msgtype = "审核";
			}else {
				message_type = 3;
			}
			
		

	}

}
