/*
 * Parses one JSON record of a like or comment on a growth feed item into a serializable bean, and
 * builds lists of such records from a result envelope. constructJson reads the scalar fields
 * first, then the nested user, expand, fromuid, zans, comments and touid values, stamping nid as
 * the record id on the expand object and on each zan and comment. It also flattens the from users
 * and zans into comma-separated "uid-ptype" strings and the comments into a comma-separated nid
 * string. A JSONException stops parsing where it occurs and leaves every later field at its
 * default without reporting it.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowthNewCommentZanMessageEntity implements Serializable{
	private static final long serialVersionUID = -8529423576286901286L;
	private int nid;
	private int tid;
	private String ct;
	private String content;
	private int cnum;
	private int znum;
	/**
	 * Chooses how fromfeedid is read: 1 gives a UserEntity for a like, 2 gives a nested record for
	 * a comment, and other values read neither.
	 */
	private int type;
	private int ptype;
	private ExpandEntity expandEntity;
	private UserEntity user;
	/**
	 * Stays null when fromuid is absent or not an array, and so does fromuids.
	 */
	private List<UserEntity> fromList;
	private int iszan;
	private UserEntity touid;
	//点赞或评论的id列表.用逗号隔开
	private String commentids;
	private String zanids;
	//单独保存操作人的id
	private String uid;
	private String fromuids;
	private UserEntity fromfeedidZan;
	/**
	 * Filled only for type 2 records, with a record of this same class.
	 */
	private GrowthNewCommentZanMessageEntity fromfeedidComment;
	
	/**
	 * Starts empty, so the getters return an empty list rather than null when the JSON has no zans
	 * or comments.
	 */
	private List<CommentEntity> commentList=new ArrayList<CommentEntity>();
	private List<ZanEntity> zanList=new ArrayList<ZanEntity>();
	public GrowthNewCommentZanMessageEntity(){}
	/**
	 * A malformed string makes the JSONObject constructor throw before constructJson runs, and
	 * that exception reaches the caller.
	 */
	public GrowthNewCommentZanMessageEntity(String jsonStr) throws Exception{
		JSONObject jj=new JSONObject(jsonStr);
		constructJson(jj);
	}
	public GrowthNewCommentZanMessageEntity(JSONObject jj) throws Exception {
		constructJson(jj);
	}
	private void constructJson(JSONObject jj)
	{
		try{
		// nid and tid are required: if either is missing, getInt throws and the empty catch leaves
		// the whole object at its defaults.
		nid=jj.getInt("nid");
		tid=jj.getInt("tid");
		if (!jj.isNull("ct")) {
			ct=jj.getString("ct");
		}
		if (!jj.isNull("cnum")) {
			cnum=jj.getInt("cnum");
		}
		if (!jj.isNull("znum")) {
			znum=jj.getInt("znum");
		}
		if (!jj.isNull("type")) {
			type=jj.getInt("type");
		}
		if (!jj.isNull("ptype")) {
			ptype=jj.getInt("ptype");
		}
		if (!jj.isNull("content")) {
			content=jj.getString("content");
		}
		//需要区别对待
		if (!jj.isNull("fromfeedid")&&jj.get("fromfeedid") instanceof JSONObject) {
			String fromfeedid=jj.getString("fromfeedid");
			if (type==1) {
				//点赞
				fromfeedidZan=new UserEntity(fromfeedid);
			}else if (type==2) {
				//评论
				fromfeedidComment=new GrowthNewCommentZanMessageEntity(fromfeedid);
			}
		}
		if (!jj.isNull("iszan")) {
			iszan=jj.getInt("iszan");
		}
		// user is required: if it is missing, the exception skips expand, fromuid, zans, comments
		// and touid.
		String userstr=jj.getString("user");
		user=new UserEntity(userstr);
		uid=user.getUid();
		if(!jj.isNull("expand")){
			String expandEntityStr=jj.getString("expand");
		    expandEntity=new ExpandEntity(expandEntityStr);
			// Uses the nid read at the start of parsing as the record id.
			expandEntity.setRecordid(nid);
		}
		if (!jj.isNull("fromuid")&&jj.get("fromuid") instanceof JSONArray) {
			JSONArray fromuidArr=jj.getJSONArray("fromuid");
			List<UserEntity> templist=new ArrayList<UserEntity>();
			StringBuffer dd=new StringBuffer();
			for (int i = 0,j=fromuidArr.length(); i <j; i++) {
				UserEntity userentity=new UserEntity();
				JSONObject temp=fromuidArr.getJSONObject(i);
				String name=temp.getString("sname");
				userentity.setUid(temp.getString("uid"));
				// Cuts the name at the first "[", so "Anna[x]" becomes "Anna", and a name that
				// starts with "[" becomes an empty string.
				if (name.contains("[")) {
					userentity.setSname(name.substring(0, name.indexOf("[")));
				}else {
					userentity.setSname(name);
				}
				if (!temp.isNull("desc")) {
					userentity.setDesc(temp.getString("desc"));
				}
				if (!temp.isNull("hurl")) {
					userentity.setHurl(temp.getString("hurl"));
				}
				if (!temp.isNull("fans")) {
					userentity.setFans(temp.getInt("fans"));
				}
				if (!temp.isNull("follows")) {
					userentity.setFollows(temp.getInt("follows"));
				}
				if (!temp.isNull("feeds")) {
					userentity.setFeeds(temp.getInt("feeds"));
				}
				if (!temp.isNull("ptype")) {
					userentity.setPtype(temp.getInt("ptype"));
				}
				// Only the first entry goes in without a comma, so uids 12 and 15 with ptypes 1
				// and 2 give "12-1,15-2", and an empty array gives "".
				if (i==0) {
					dd.append(userentity.getUid()+"-"+userentity.getPtype());
				}else {
					dd.append(","+userentity.getUid()+"-"+userentity.getPtype());
				}
				templist.add(userentity);
			}
			fromuids=dd.toString();
			fromList=templist;
		}
		// If zans is present but not an array, getJSONArray throws, and comments and touid are
		// skipped.
		if (!jj.isNull("zans")) {
			StringBuffer dd=new StringBuffer();
			JSONArray zans=jj.getJSONArray("zans");
			for (int i = 0,j=zans.length(); i < j; i++) {
				// Entries are appended to the list the field starts with, which is empty because
				// constructJson runs once per constructor.
				ZanEntity zan=new ZanEntity(zans.getJSONObject(i));
				zan.setRecordid(nid);
				if (i==0) {
					dd.append(zan.getUid()+"-"+zan.getPtype());
				}else{
					dd.append(","+zan.getUid()+"-"+zan.getPtype());
				}
				zanList.add(zan);
			}
			zanids=dd.toString();
		}
		if (!jj.isNull("comments")) {
			StringBuffer dd=new StringBuffer();
			JSONArray comments=jj.getJSONArray("comments");
			for (int i = 0,j=comments.length(); i < j; i++) {
				// Only the nid of each comment goes into commentids, so comments 301 and 302 give
				// "301,302".
				CommentEntity comme=new CommentEntity(comments.getJSONObject(i));
				comme.setRecordid(nid);
				if (i==0) {
					dd.append(comme.getNid());
				}else{
					dd.append(","+comme.getNid());
				}
				commentList.add(comme);
			}
			commentids=dd.toString();
		}
		//评论所要回复的人
		if (!jj.isNull("touid") && jj.get("touid") instanceof JSONObject) {
			String touidStr=jj.getString("touid");
			touid=new UserEntity(touidStr);
		}
		}catch (JSONException e) {
		}catch (Exception e) {
			// Other exceptions, such as those thrown by the nested entity constructors, are
			// printed. In both cases the constructor returns a partly filled object instead of
			// throwing.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a list only when result is 0, with one record per element of query, so an empty
	 * query gives an empty list. Any other result returns null, and a missing result or query
	 * throws to the caller.
	 */
	public static List<GrowthNewCommentZanMessageEntity> constructStatuses(JSONObject status) throws Exception {
		int result=status.getInt("result");
		List<GrowthNewCommentZanMessageEntity> statuses = null;
		if (result==0) {
			JSONArray ss=status.getJSONArray("query");
			int ll=ss.length();
			statuses=new ArrayList<GrowthNewCommentZanMessageEntity>(ll);
			for(int i=0;i<ll;i++)
			{
			    GrowthNewCommentZanMessageEntity growthRecord=new GrowthNewCommentZanMessageEntity(ss.getJSONObject(i));
			    statuses.add(growthRecord);
			}
		}
		return statuses;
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
	public int getIszan() {
		return iszan;
	}
	public void setIszan(int iszan) {
		this.iszan = iszan;
	}
	public UserEntity getTouid() {
		return touid;
	}
	public void setTouid(UserEntity touid) {
		this.touid = touid;
	}
	public List<CommentEntity> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<CommentEntity> commentList) {
		this.commentList = commentList;
	}
	public List<ZanEntity> getZanList() {
		return zanList;
	}
	public void setZanList(List<ZanEntity> zanList) {
		this.zanList = zanList;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * Returns the "uid-ptype" list built from fromuid, or null if fromuid was never parsed as an
	 * array.
	 */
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
	/**
	 * Set only for type 1 records that carry a fromfeedid object, and null otherwise.
	 */
	public UserEntity getFromfeedidZan() {
		return fromfeedidZan;
	}
	public void setFromfeedidZan(UserEntity fromfeedidZan) {
		this.fromfeedidZan = fromfeedidZan;
	}
	public GrowthNewCommentZanMessageEntity getFromfeedidComment() {
		return fromfeedidComment;
	}
	public void setFromfeedidComment(
			GrowthNewCommentZanMessageEntity fromfeedidComment) {
		this.fromfeedidComment = fromfeedidComment;
	}
	
}
