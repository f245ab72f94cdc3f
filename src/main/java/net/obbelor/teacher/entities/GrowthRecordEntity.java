/*
 * Turns one growth-record item from server JSON into an entity and also holds local-only upload
 * state; the table and id annotations map it to a local SQLite table. Both parsing constructors go
 * through constructJson, which flattens the sender, like and comment arrays into child entity
 * lists plus comma-joined id strings, and catches its own errors, so a half-filled object can come
 * back. constructStatuses builds a list from a JSON array. getSendUser and getDianZanUserName
 * build display text from fromList with size, and from zanList. The add and remove methods change
 * the lists in place.
 */
package net.obbelor.teacher.entities;

import com.net.tsz.afinal.annotation.sqlite.Id;
import com.net.tsz.afinal.annotation.sqlite.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.utils.DebugLog;
import net.obbelor.teacher.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教育心情实体类
 */
@Table(name = "table_growth")
public class GrowthRecordEntity implements Serializable {
	private static final long serialVersionUID = -4449645506236369534L;

	/**
	 * 本地数据库主键id
	 */
	@Id(column = "id")
	private int id;
	/**
	 * 教育心情记录ID
	 */
	private int nid;
	/**
	 * 教育心情模板ID
	 */
	private int tid;
	/**
	 * 教育心情创建时间
	 */
	private String ct;
	/**
	 * 教育心情评论数量
	 */
	private int cnum;
	/**
	 * 教育心情点赞数量
	 */
	private int znum;
	/**
	 * 类型
	 */
	private int type;// 0文本,1图片，2视频 3语音
	/**
	 * 发布类型
	 */
	private int ptype;
	/**
	 * 教育心情内容
	 */
	private String content;
	/**
	 * 教育心情扩展字段实体类
	 */
	private ExpandEntity expandEntity;
	/**
	 * 发布教育心情的用户id
	 */
	private String uid;
	/**
	 * 教育心情发送者的id集合
	 */
	private String receiveruids;
	/**
	 * 发布者用户Id
	 */
	private String fromuids;
	/**
	 * 评论id集合
	 */
	private String commentids;
	/**
	 * 点赞用户id集合
	 */
	private String zanids;

	/**
	 * 发布教育心情的用户实体类
	 */
	private UserEntity user;
	/**
	 * 教育心情发送者的集合
	 */
	private List<UserEntity> fromList;
	/**
	 * 来源动态id
	 */
	private int fromfeedid;
	/**
	 * 判断是否被该用户点赞
	 */
	private int iszan;
	/**
	 * constructJson never fills this; it is only set through setTouid.
	 */
	private int touid;
	/**
	 * 发送者数量
	 */
	private int size;
	/**
	 * 教育心情评论列表
	 */
	private List<CommentEntity> commentList = new ArrayList<CommentEntity>();
	/**
	 * 教育心情点赞列表
	 */
	private List<ZanEntity> zanList = new ArrayList<ZanEntity>();

	/**
	 * 是否是本地数据标志
	 */
	public Boolean localData = false;
	/**
	 * 发布上传状态
	 */
	public int upload_status = 0;
	/**
	 * 本地数据的唯一标识
	 */
	public String localData_uuid;
	/**
	 * 发送类型（草稿，定时发送，以及正常发送）
	 */
	public int uploadType = 0;
	/**
	 * 是否共享给其他老师
	 */
	public int share_teacher = 0;
	/**
	 * 附件的大小
	 */
	public String attach_size = "";

	/**
	 * 用户登录uid
	 */
	private String loginuid;

	/**
	 * constructJson fills none of these four fields; they are only assigned directly or through
	 * their setters, and are only read back by the getters and toString.
	 */
	public String utype;
	public String schoold;
	public String classid;
	public String person_name;// 家长名字

	/*************************** 公用方法 ********************************/

	public GrowthRecordEntity() {
	}

	/**
	 * This Constructs a GrowthRecord from the given json string.
	 * 
	 * @param jsonString
	 * @throws Exception
	 */
	public GrowthRecordEntity(String jsonString) throws Exception {
		// A malformed string makes new JSONObject throw JSONException here, and that reaches the
		// caller; errors inside constructJson do not.
		JSONObject jsonObject = new JSONObject(jsonString);
		constructJson(jsonObject);
	}

	public GrowthRecordEntity(JSONObject jsonObject) throws Exception {
		// constructJson catches every Exception itself, so this constructor hands back a possibly
		// half-filled entity instead of throwing.
		constructJson(jsonObject);
	}

	/**
	 * 添加评论
	 * 
	 * @param e
	 */
	public void addCommentEntity(CommentEntity e) {
		// Only appends; cnum and commentids are left as they were.
		commentList.add(e);
	}

	/**
	 * 获取发布教育心情的用户名
	 * 
	 * @return
	 */
	public String getSendUser() {
		// Returns "" when there are no senders. The count comes from the parsed size field, not
		// fromList.size(). For example, first sender "Li" with size 3 gives "Li等3人", and size 1
		// gives "Li". With size 0 or below the result is "", and a null first entry makes the name
		// part null.
		if (null == fromList || fromList.isEmpty()) {
			return "";
		}

		UserEntity ue = fromList.get(0);
		String user_name = null;
		if (null != ue) {
			user_name = ue.getSname();
		}

		if (size == 1) {
			return user_name;
		} else if (size > 1) {
			return user_name + "等" + size + "人";
		} else {
			return "";
		}
	}

	/**
	 * 获取点赞的用户用户名
	 * 
	 * @return
	 */
	public String getDianZanUserName() {
		// Gives null for an empty zanList, the single sname for one entry, and otherwise all
		// snames joined by commas. For example, A, B and C give "A,B,C". A null entry after the
		// first is skipped together with its comma.
		String name = null;
		int z = zanList.size();

		switch (z) {
		case 0:
			break;
		case 1:
			ZanEntity e = zanList.get(0);
			if (null != e) {
				name = e.getSname();
			}
			break;
		default:
			StringBuffer buffer = new StringBuffer();
			ZanEntity ze = zanList.get(0);
			if (null != ze) {
				buffer.append(ze.getSname());
			}
			for (int i = 1; i < z; i++) {
				ZanEntity entity = zanList.get(i);
				if (null != entity) {
					buffer.append(",");
					buffer.append(entity.getSname());
				}
			}
			name = buffer.toString();
			break;
		}
		return name;
	}

	/**
	 * 解析服务器返回的数据...jsonObject
	 * 
	 * @param jsonObject
	 */
	private void constructJson(JSONObject jsonObject) {
		try {
			// Captures the application's current login uid when the record is parsed.
			loginuid = ObbelorApplication.uid + "";
			// nid and tid are required. If either is missing or not a number, getInt throws
			// JSONException, which is caught below, and every field after it keeps its default.
			nid = jsonObject.getInt("nid");
			tid = jsonObject.getInt("tid");
			// isNull is true for a missing key and for JSON null alike, so each optional field
			// keeps its default in both cases.
			if (!jsonObject.isNull("ct")) {
				ct = jsonObject.getString("ct");
			}

			// comment number
			if (!jsonObject.isNull("cnum")) {
				cnum = jsonObject.getInt("cnum");
			}

			// Zan number
			if (!jsonObject.isNull("znum")) {
				znum = jsonObject.getInt("znum");
			}

			if (!jsonObject.isNull("type")) {
				type = jsonObject.getInt("type");
			}
			if (!jsonObject.isNull("ptype")) {
				ptype = jsonObject.getInt("ptype");
			}
			if (!jsonObject.isNull("content")) {
				content = jsonObject.getString("content");
			}
			if (!jsonObject.isNull("fromfeedid")) {
				fromfeedid = jsonObject.getInt("fromfeedid");
			}

			if (!jsonObject.isNull("iszan")) {
				iszan = jsonObject.getInt("iszan");
			}

			if (!jsonObject.isNull("size")) {
				size = jsonObject.getInt("size");
			}

			if (!jsonObject.isNull("user")) {
				// The user value is read as text and skipped when it is empty or the literal
				// "null"; uid is then copied from the parsed user.
				String userEntity = jsonObject.getString("user");
				if (null != userEntity && !userEntity.equals("")
						&& !userEntity.equals("null")) {
					user = new UserEntity(userEntity);
					uid = user.getUid();
				}
			}

			// expand
			if (!jsonObject.isNull("expand")) {
				String expandStr = jsonObject.getString("expand");
				// The recordid is set from nid, which was parsed above, so this must stay after
				// the nid line.
				expandEntity = new ExpandEntity(expandStr);
				expandEntity.setRecordid(nid);
			}

			// 发送者
			if (!jsonObject.isNull("fromuid")) {
				// Each sender element needs uid and sname. A missing one throws and also skips
				// zans and comments. The new list is only assigned to fromList after the loop, so
				// on failure fromList stays null.
				JSONArray fromuidArr = jsonObject.getJSONArray("fromuid");
				List<UserEntity> fromUserList = new ArrayList<UserEntity>();
				StringBuffer fromuidSb = new StringBuffer();
				StringBuffer receiveruidSb = new StringBuffer();
				for (int i = 0, j = fromuidArr.length(); i < j; i++) {
					UserEntity fromUser = new UserEntity();
					JSONObject fromUserObj = fromuidArr
							.getJSONObject(i);
					String sname = fromUserObj.getString("sname");
					fromUser.setUid(fromUserObj.getString("uid"));
					// 名字中 "[" 之后的部分不显示
					if (sname.contains("[")) {
						fromUser.setSname(sname.substring(0,
								sname.indexOf("[")));
					} else
						fromUser.setSname(sname);

					if (!fromUserObj.isNull("desc")) {
						fromUser.setDesc(fromUserObj.getString("desc"));
					}
					if (!fromUserObj.isNull("hurl")) {
						fromUser.setHurl(fromUserObj.getString("hurl"));
					}
					if (!fromUserObj.isNull("fans")) {
						fromUser.setFans(fromUserObj.getInt("fans"));
					}
					if (!fromUserObj.isNull("follows")) {
						fromUser.setFollows(fromUserObj.getInt("follows"));
					}
					if (!fromUserObj.isNull("feeds")) {
						fromUser.setFeeds(fromUserObj.getInt("feeds"));
					}
					if (!fromUserObj.isNull("ptype")) {
						fromUser.setPtype(fromUserObj.getInt("ptype"));
					}

					// The first item gets no leading comma. Senders 5 and 8 with ptype 1 and 2
					// give receiveruids "5,8" and fromuids "5-1,8-2".
					if (i == 0) {
						receiveruidSb.append(fromUser.getUid());
						fromuidSb.append(fromUser.getUid() + "-"
								+ (fromUser.getPtype()));
					} else {
						receiveruidSb.append("," + fromUser.getUid());
						fromuidSb.append("," + fromUser.getUid() + "-"
								+ (fromUser.getPtype()));
					}
					fromUserList.add(fromUser);
				}
				receiveruids = receiveruidSb.toString();
				fromuids = fromuidSb.toString();
				fromList = fromUserList;
			}

			// 点赞的用户
			if (!jsonObject.isNull("zans")) {
				// Entries go straight into the zanList field, so a failure partway keeps the likes
				// already parsed. zanids, built as "uid-ptype" pairs, is only set once the loop
				// finishes.
				JSONArray zansArr = jsonObject.getJSONArray("zans");
				StringBuffer zanidSb = new StringBuffer();
				for (int i = 0, j = zansArr.length(); i < j; i++) {
					ZanEntity entity = new ZanEntity(zansArr.getJSONObject(i));
					entity.setRecordid(nid);
					if (i == 0) {
						zanidSb.append(entity.getUid() + "-"
								+ entity.getPtype());
					} else {
						zanidSb.append("," + entity.getUid() + "-"
								+ entity.getPtype());
					}
					zanList.add(entity);
				}
				zanids = zanidSb.toString();
			}

			// 评论
			if (!jsonObject.isNull("comments")) {
				// Same pattern as the likes: commentids is the comma-joined comment nids, set only
				// after every comment parses, while commentList grows item by item.
				JSONArray commentsArr = jsonObject.getJSONArray("comments");
				StringBuffer commentidSb = new StringBuffer();
				for (int i = 0, j = commentsArr.length(); i < j; i++) {
					CommentEntity entity = new CommentEntity(
							commentsArr.getJSONObject(i));
					entity.setRecordid(nid);
					if (i == 0) {
						commentidSb.append(entity.getNid());
					} else {
						commentidSb.append("," + entity.getNid());
					}
					commentList.add(entity);
				}
				commentids = commentidSb.toString();
			}
		} catch (JSONException je) {
			// JSON errors are logged through DebugLog; any other exception only has its stack
			// trace printed.
			DebugLog.e("--------je.toString--------->", je.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析教育心情列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public static List<GrowthRecordEntity> constructStatuses(String jsonString) {
		// Returns null for empty input, as judged by Utils.isEmptyString, and on any exception, so
		// a single bad item loses the whole list rather than giving a partial one.
		try {
			if (!Utils.isEmptyString(jsonString)) {
				JSONArray list = new JSONArray(jsonString);
				int size = list.length();
				List<GrowthRecordEntity> statuses = new ArrayList<GrowthRecordEntity>(
						size);
				GrowthRecordEntity growthRecord;
				for (int i = 0; i < size; i++) {
					JSONObject tmp = list.getJSONObject(i);
					// Items wrapping the record under "feed" have that value read as a string and
					// parsed again by the String constructor; other items are parsed as they are.
					if (tmp.has("feed")) {
						growthRecord = new GrowthRecordEntity(
								list.getJSONObject(i).getString("feed"));
						statuses.add(growthRecord);
					} else {
						growthRecord = new GrowthRecordEntity(
								list.getJSONObject(i));
						statuses.add(growthRecord);
					}
				}
				return statuses;

			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public int getCnum() {
		return cnum;
	}

	public void setCnum(int cnum) {
		this.cnum = cnum;
	}

	public int getZnum() {
		return znum;
	}

	public void setZnum(int znum) {
		this.znum = znum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ExpandEntity getExpandEntity() {
		return expandEntity;
	}

	public void setExpandEntity(ExpandEntity expandEntity) {
		this.expandEntity = expandEntity;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public List<UserEntity> getFromList() {
		return fromList;
	}

	public void setFromList(List<UserEntity> fromList) {
		this.fromList = fromList;
	}

	public int getFromfeedid() {
		return fromfeedid;
	}

	public void setFromfeedid(int fromfeedid) {
		this.fromfeedid = fromfeedid;
	}

	public int getIszan() {
		return iszan;
	}

	public void setIszan(int iszan) {
		this.iszan = iszan;
	}

	public int getTouid() {
		return touid;
	}

	public void setTouid(int touid) {
		this.touid = touid;
	}

	public List<CommentEntity> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentEntity> commentList) {
		// Replaces the list reference. With null, later addCommentEntity calls throw
		// NullPointerException.
		this.commentList = commentList;
	}

	public List<ZanEntity> getZanList() {
		return zanList;
	}

	public void setZanList(List<ZanEntity> zanList) {
		this.zanList = zanList;
	}

	/**
	 * 点赞
	 * 
	 * @param ze
	 */
	public void addZanEntity(ZanEntity ze) {
		// Only appends; znum, iszan and zanids are not updated.
		zanList.add(ze);
	}

	/**
	 * 取消点赞,将点赞实体类从集合中移除
	 * 
	 * @param uid
	 */
	public void removeZanEntity(long uid) {
		// Removes just the first entry whose uid matches, then stops; znum and zanids stay
		// unchanged.
		for (int i = 0; i < zanList.size(); i++) {
			ZanEntity ze = zanList.get(i);
			long zeId = ze.getUid();
			if (uid == zeId) {
				zanList.remove(ze);
				break;
			}
		}
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFromuids() {
		return fromuids;
	}

	public void setFromuids(String fromuids) {
		this.fromuids = fromuids;
	}

	public String getCommentids() {
		return commentids;
	}

	public void setCommentids(String commentids) {
		this.commentids = commentids;
	}

	public String getZanids() {
		return zanids;
	}

	public void setZanids(String zanids) {
		this.zanids = zanids;
	}

	public String getLoginuid() {
		return loginuid;
	}

	public void setLoginuid(String loginuid) {
		this.loginuid = loginuid;
	}

	public String getReceiveruids() {
		return receiveruids;
	}

	public void setReceiveruids(String receiveruids) {
		this.receiveruids = receiveruids;
	}

	public String getAttach_size() {
		return attach_size;
	}

	public void setAttach_size(String attach_size) {
		this.attach_size = attach_size;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Boolean getLocalData() {
		return localData;
	}

	public void setLocalData(Boolean localData) {
		this.localData = localData;
	}

	public int getUpload_status() {
		return upload_status;
	}

	public void setUpload_status(int upload_status) {
		this.upload_status = upload_status;
	}

	public String getLocalData_uuid() {
		return localData_uuid;
	}

	public void setLocalData_uuid(String localData_uuid) {
		this.localData_uuid = localData_uuid;
	}

	public int getUploadType() {
		return uploadType;
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	public int getShare_teacher() {
		return share_teacher;
	}

	public void setShare_teacher(int share_teacher) {
		this.share_teacher = share_teacher;
	}

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

	public String getSchoold() {
		return schoold;
	}

	public void setSchoold(String schoold) {
		this.schoold = schoold;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getPerson_name() {
		return person_name;
	}

	public void setPerson_name(String person_name) {
		this.person_name = person_name;
	}

	@Override
	public String toString() {
		// The nested entities and lists are printed through their own toString.
		return "GrowthRecordEntity [nid=" + nid + ", tid=" + tid + ", ct=" + ct
				+ ", cnum=" + cnum + ", znum=" + znum + ", type=" + type
				+ ", ptype=" + ptype + ", content=" + content
				+ ", expandEntity=" + expandEntity + ", localData=" + localData
				+ ", upload_status=" + upload_status + ", localData_uuid="
				+ localData_uuid + ", uploadType=" + uploadType
				+ ", share_teacher=" + share_teacher + ", utype=" + utype
				+ ", schoold=" + schoold + ", classid=" + classid
				+ ", person_name=" + person_name + ", attach_size="
				+ attach_size + ", uid=" + uid + ", fromuids=" + fromuids
				+ ", receiveruids=" + receiveruids + ", commentids="
				+ commentids + ", zanids=" + zanids + ", user=" + user
				+ ", fromList=" + fromList + ", fromfeedid=" + fromfeedid
				+ ", iszan=" + iszan + ", touid=" + touid + ", size=" + size
				+ ", commentList=" + commentList + ", zanList=" + zanList
				+ ", loginuid=" + loginuid + "]";
	}

}
