package net.obbelor.teacher.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One member of the address book: a child (userType 0) or a staff member (position 1 teacher, 2
 * school doctor, 3 assistant director, 4 director).
 * <p>
 * constructStatuses(JSONObject) reads the TEACHER_SELECT_STUDENT reply, the same one
 * AddressBookGroupEntity.constructStatuses reads:
 * {result, query:[{ClassId, ClassName, ClassMemb:[{sRealName, sUserId, sHeadUrl}]}]}, with the
 * members of all classes in one list.
 * <p>
 * constructStatuses(int, JSONObject) reads the ADDRESSBOOK_MEMBER reply:
 * {result, query:[{id, name, userType, position, url, cid, uid, flag, cname}]}.
 */
public class AddressBookEntity implements Serializable {

	private static final long serialVersionUID = -3815920417466361270L;
	private int id, userType, position, cid, flag;
	private String name, url, uid, cname, sortLetters;

	public AddressBookEntity() {
	}

	/**
	 * Each member gets name, id, head url and the numeric id of its class, as in
	 * AddressBookGroupEntity.constructStatuses. An empty query gives an empty list.
	 */
	public static List<AddressBookEntity> constructStatuses(JSONObject json) throws Exception {
		List<AddressBookEntity> list = new ArrayList<AddressBookEntity>();
		String items = json.optString("query");
		if (!TextUtils.isEmpty(items)) {
			JSONArray array = new JSONArray(items);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String classId = object.optString("ClassId");
				JSONArray classArray = object.optJSONArray("ClassMemb");
				if (classArray == null)
					continue;
				for (int j = 0; j < classArray.length(); j++) {
					JSONObject member = classArray.getJSONObject(j);
					AddressBookEntity entity = new AddressBookEntity();
					String sRealName = member.optString("sRealName");
					if (!TextUtils.isEmpty(sRealName))
						entity.setName(sRealName);
					String sUserId = member.optString("sUserId");
					if (!TextUtils.isEmpty(sUserId))
						entity.setId(Integer.parseInt(sUserId));
					String sHeadUrl = member.optString("sHeadUrl");
					if (!TextUtils.isEmpty(sHeadUrl))
						entity.setUrl(sHeadUrl);
					entity.setCid(Integer.parseInt(classId));
					list.add(entity);
				}
			}
		}
		return list;
	}

	/**
	 * flag is the value a member gets when its object has no "flag" key.
	 */
	public static List<AddressBookEntity> constructStatuses(int flag, JSONObject json) throws Exception {
		List<AddressBookEntity> list = new ArrayList<AddressBookEntity>();
		JSONArray array = json.optJSONArray("query");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				AddressBookEntity entity = new AddressBookEntity();
				entity.setId(object.optInt("id"));
				entity.setName(object.optString("name"));
				entity.setUserType(object.optInt("userType"));
				entity.setPosition(object.optInt("position"));
				entity.setUrl(object.optString("url"));
				entity.setCid(object.optInt("cid"));
				entity.setUid(object.optString("uid"));
				entity.setFlag(object.optInt("flag", flag));
				entity.setCname(object.optString("cname"));
				list.add(entity);
			}
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	/** First letter of the name's pinyin, A-Z or "#", for sorting the list. */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
