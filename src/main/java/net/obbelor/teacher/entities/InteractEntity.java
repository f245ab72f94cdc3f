/*
 * Parses one growth-record interaction from JSON. uid, ct, content and rnum are required; hurl,
 * sname, cnum, the "originate" key (stored in orignate) and expand are optional. constructStatuses
 * parses a JSON array into a list and returns null on empty input or any error. userEntity,
 * userId, userTerminal, terminalId, type, fromfeedIDArr and message_notification are never read
 * from JSON here.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教育心情互动实体类
 */
public class InteractEntity implements Serializable {

	private static final long serialVersionUID = -2534798436367555416L;
	/**
	 * 动态内容
	 */
	public String content;
	/**
	 * 创建时间
	 */
	public String ct;
	/**
	 * 回复数量
	 */
	public int rnum;
	/**
	 * 接受者
	 */
	public String uid;
	/**
	 * 接受着评论数量
	 */
	public int cnum;
	/**
	 * 是否从教育心情动态而来
	 */
	public int orignate;

	/**
	 * 教师头像路径
	 */
	public String hurl;
	/**
	 * 教师姓名
	 */
	public String sname;
	/**
	 * 扩展字段
	 */
	public ExpandEntity expandEntity;
	/**
	 * 用户信息实体类
	 */
	public UserEntity userEntity;

	/**
	 * 终端用户的userId
	 */
	public String userId;

	/**
	 * 终端用户实体类
	 */
	public UserEntity userTerminal;

	/**
	 * 终端ID
	 */
	public String terminalId;
	/**
	 * 0普通消息,1活动消息
	 */
	public int type;

	/**
	 * 发送者数组
	 */
	public int[] fromfeedIDArr;
	/**
	 * 判断是否是系统数据
	 */
	public int message_notification = 0;

	public InteractEntity() {

	}

	/**
	 * A malformed string throws JSONException out of this constructor.
	 */
	public InteractEntity(String jsonString) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonString);
		constructJson(jsonObject);
	}

	public InteractEntity(JSONObject jsonObject) throws Exception {
		constructJson(jsonObject);
	}

	/**
	 * 解析initeact实体
	 * 
	 * @param jsonObject
	 */
	private void constructJson(JSONObject jsonObject) {
		try {

			// These four reads have no isNull check. If one is missing, the JSONException is
			// caught below and every later field, optional ones included, keeps its default.
			uid = jsonObject.getString("uid");

			ct = jsonObject.getString("ct");

			content = jsonObject.getString("content");

			rnum = jsonObject.getInt("rnum");
			if (!jsonObject.isNull("hurl")) {
				hurl = jsonObject.getString("hurl");
			}
			if (!jsonObject.isNull("sname")) {
				sname = jsonObject.getString("sname");
			}

			if (!jsonObject.isNull("cnum")) {
				cnum = jsonObject.getInt("cnum");
			}

			// The JSON key is spelled "originate" while the field is orignate.
			if (!jsonObject.isNull("originate")) {
				orignate = jsonObject.getInt("originate");
			}

			// expand
			if (!jsonObject.isNull("expand")) {
				String strExpand = jsonObject.getString("expand");
				expandEntity = new ExpandEntity(strExpand);
			}

		} catch (JSONException e) {
			// Only JSON errors print a stack trace; other exceptions are ignored with no output.
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * Any error loses the whole list and gives null. A JSONException is swallowed without a trace,
	 * so malformed input cannot be told apart from empty input.
	 */
	public static List<InteractEntity> constructStatuses(String jsonString) {
		try {
			if (!Utils.isEmptyString(jsonString)) {
				JSONArray list = new JSONArray(jsonString);
				int size = list.length();
				List<InteractEntity> statuses = new ArrayList<InteractEntity>(size);
				// 循环遍历教育心情动态对象，一一对其解析
				for (int i = 0; i < size; i++) {
					InteractEntity newStatus = new InteractEntity(list.getJSONObject(i));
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
}
