/*
 * Parses an unreplied-message item from JSON. fid, tid, ct, type, content, rnum, cnum, originate
 * and the user object are all required, and a missing one stops the parse with every later field
 * unset. The optional fromfeedid value is itself JSON text holding a senduserid array, which is
 * unpacked into fromfeedIDArr. constructStatuses reads a list from the "query" array of a wrapping
 * object.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未回复消息
 */
public class InteractSendedEntity implements Serializable {

	private static final long serialVersionUID = -4646499073561124378L;

	/**
	 * 消息id
	 */
	public int fid;

	/**
	 * 教育心情id
	 */
	public int tid;

	/**
	 * 发布时间
	 */
	public String ct;

	/**
	 * 0普通消息,1活动消息
	 */
	public int type;

	/**
	 * 消息内容
	 */
	public String content;
	/**
	 * 消息回复数
	 */
	public int rnum;
	/**
	 * 消息评论数
	 */
	public int cnum;
	/**
	 * 是否生成动态 1
	 */
	public int orignate;

	/**
	 * 用户信息
	 */
	public UserEntity userEntity;
	/**
	 * 发送者id数组
	 */
	public int[] fromfeedIDArr;

	/**
	 * 家长用户id 集合 也可以理解成发送消息的用户
	 */
	public String senduserid;

	/**
	 * user id
	 */
	public String userId;

	/**
	 * 扩展字段实体类 用于保存图片，视频等属性
	 */
	public ExpandEntity expandEntity;

	public InteractSendedEntity() {

	}

	/**
	 * constructJson catches its own exceptions, so this returns a possibly half-filled entity
	 * rather than throwing.
	 */
	public InteractSendedEntity(JSONObject jsonObject) throws Exception {
		constructJson(jsonObject);
	}

	/**
	 * 解析服务器返回的数据...jsonObject
	 * 
	 * @param jsonObject
	 */
	private void constructJson(JSONObject jsonObject) {
		try {

			fid = jsonObject.getInt("fid");
			tid = jsonObject.getInt("tid");
			ct = jsonObject.getString("ct");
			type = jsonObject.getInt("type");
			content = jsonObject.getString("content");
			rnum = jsonObject.getInt("rnum");
			cnum = jsonObject.getInt("cnum");
			orignate = jsonObject.getInt("originate");

			// user has to be a nested object; userId is copied from it straight after parsing.
			userEntity = new UserEntity(jsonObject.getJSONObject("user"));
			userId = userEntity.getUid();

			if (!jsonObject.isNull("fromfeedid")) {
				// fromfeedid is read as a string and parsed again, so its value must be JSON
				// object text.
				String strobj = jsonObject.getString("fromfeedid");
				JSONObject obj = new JSONObject(strobj);
				if (!obj.isNull("senduserid")) {

					// senduserid is kept through getString and also read as an array. For example
					// [3,7] gives fromfeedIDArr {3,7}, and a non-integer element makes getInt
					// throw.
					senduserid = obj.getString("senduserid");
					JSONArray arr = obj.getJSONArray("senduserid");

					fromfeedIDArr = new int[arr.length()];
					for (int i = 0, j = arr.length(); i < j; i++) {
						fromfeedIDArr[i] = arr.getInt(i);
					}
				}
			}

			// expand
			if (!jsonObject.isNull("expand")) {
				String strExpand = jsonObject.getString("expand");
				expandEntity = new ExpandEntity(strExpand);
			}

		} catch (JSONException e) {
			// JSON errors print a stack trace, other exceptions pass with no output, and the
			// fields parsed so far are kept.
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * Expects an object with a "query" array, not a bare array. Returns null when query is missing
	 * or null, and on any exception, including an empty or malformed string that new JSONObject
	 * rejects.
	 */
	public static List<InteractSendedEntity> constructStatuses(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			if (!json.isNull("query")) {
				JSONArray list = json.getJSONArray("query");
				int size = list.length();
				List<InteractSendedEntity> statuses = new ArrayList<InteractSendedEntity>(size);
				for (int i = 0; i < size; i++) {
					// One failing element makes the whole method return null instead of a shorter
					// list.
					InteractSendedEntity newStatus = new InteractSendedEntity(list.getJSONObject(i));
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
