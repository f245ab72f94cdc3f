package net.obbelor.teacher.entities;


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

	/** The members of all classes of the reply, as AddressBookGroupEntity.constructStatuses reads them. */
	public static List<AddressBookEntity> constructStatuses(JSONObject json) throws Exception {
		List<AddressBookEntity> list = new ArrayList<AddressBookEntity>();
		for (AddressBookGroupEntity group : AddressBookGroupEntity.constructStatuses(json))
			if (group.getChildList() != null)
				list.addAll(group.getChildList());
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
