/*
 * Holds one address-book group, with an id, name, type and member list, and parses three JSON
 * response shapes into lists of such groups. constperson and constructStatuses both need "result"
 * equal to 0 and treat "query" as a JSON array, but they read different keys; only
 * constructStatuses fills the member list. construct2NotifyMember reads "query" as an object
 * holding a group array and a shared member array that groups reference by index. The JSONObject
 * constructor runs constructStatuses and keeps only part of the first group it finds.
 */
package net.obbelor.teacher.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressBookGroupEntity implements Serializable {

    private static final long serialVersionUID = 5432810475348587693L;

    /**
     * Filled from "cid", "ClassId" or "GroupId", depending on which parser built the object.
     */
    private int cid;
    private String cname;
    private int sid;
    private int gtype;
    private String uid;
    private int flag;
    private List<AddressBookEntity> childList;
    /**
     * Kept as the raw string from the response; nothing here splits it.
     */
    private String memberIDs;

    public AddressBookGroupEntity(JSONObject object) throws Exception {
        // A missing "result" key makes getInt throw out of the constructor. An empty list leaves
        // every field at its default.
        List<AddressBookGroupEntity> list = constructStatuses(object);
        if (!list.isEmpty()) {
            AddressBookGroupEntity first = list.get(0);
            // Only cid, cname and childList are copied from the first group; sid, gtype and
            // memberIDs keep their defaults.
            cid = first.cid;
            cname = first.cname;
            childList = first.childList;
        }
    }

    public AddressBookGroupEntity() {
    }

    /**
     * Each field is set only when its text is non-empty. Integer.parseInt throws
     * NumberFormatException for non-numeric text, and since the method declares Exception, that
     * propagates to the caller. A non-zero result gives an empty list.
     */
    public static List<AddressBookGroupEntity> constperson(JSONObject json) throws Exception {
        List<AddressBookGroupEntity> list = new ArrayList<AddressBookGroupEntity>();
        // optString yields "" for an absent key and the text form of any other value. A query
        // given either as an array or as a string holding one therefore reaches the JSONArray
        // parse below.
        String items = json.optString("query");
        int status = json.getInt("result");
        if (status == 0 && !TextUtils.isEmpty(items)) {
            JSONArray array = new JSONArray(items);
            for (int i = 0; i < array.length(); i++) {
                AddressBookGroupEntity arraylist = new AddressBookGroupEntity();
                JSONObject object = array.getJSONObject(i);
                // optString turns a numeric sid into its text, so 12 and "12" both end up as 12.
                String sid = object.optString("sid");
                if (!TextUtils.isEmpty(sid))
                    arraylist.setSid(Integer.parseInt(sid));
                String cid = object.optString("cid");
                if (!TextUtils.isEmpty(cid))
                    arraylist.setCid(Integer.parseInt(cid));
                String gtype = object.optString("gtype");
                if (!TextUtils.isEmpty(gtype))
                    arraylist.setGtype(Integer.parseInt(gtype));
                String cname = object.optString("cname");
                if (!TextUtils.isEmpty(cname))
                    arraylist.setCname(cname);

                String memberIds = object.optString("memberIDs");
                if (!TextUtils.isEmpty(memberIds))
                    arraylist.setMemberIDs(memberIds);
                list.add(arraylist);
            }

        }

        return list;
    }

    public static List<AddressBookGroupEntity> constructStatuses(JSONObject json) throws Exception {
        List<AddressBookGroupEntity> list = new ArrayList<AddressBookGroupEntity>();
        String items = json.optString("query");
        int status = json.getInt("result");
        if (status == 0 && !TextUtils.isEmpty(items)) {
            JSONArray array = new JSONArray(items);
            for (int i = 0; i < array.length(); i++) {
                AddressBookGroupEntity arraylist = new AddressBookGroupEntity();
                JSONObject object = array.getJSONObject(i);
                // Class responses use "ClassId" and "ClassName" in place of the "cid" and "cname"
                // keys read by constperson.
                String classId = object.optString("ClassId");
                if (!TextUtils.isEmpty(classId))
                    arraylist.setCid(Integer.parseInt(classId));
                String className = object.optString("ClassName");
                if (!TextUtils.isEmpty(className))
                    arraylist.setCname(className);

                JSONArray classArray = object.optJSONArray("ClassMemb");
                // Without a "ClassMemb" array, childList stays null rather than empty, so callers
                // of getChildList must handle null.
                if (classArray != null) {
                    List<AddressBookEntity> childList = new ArrayList<AddressBookEntity>();
                    for (int j = 0; j < classArray.length(); j++) {
                        JSONObject objcity = classArray.getJSONObject(j);

                        AddressBookEntity accessoryEntity = new AddressBookEntity();

                        String sRealName = objcity.optString("sRealName");
                        if (!TextUtils.isEmpty(sRealName))
                            accessoryEntity.setName(sRealName);

                        String sUserId = objcity.optString("sUserId");
                        if (!TextUtils.isEmpty(sUserId))
                            accessoryEntity.setId(Integer.parseInt(sUserId));
                        String sHeadUrl = objcity.optString("sHeadUrl");
                        if (!TextUtils.isEmpty(sHeadUrl))
                            accessoryEntity.setUrl(sHeadUrl);

                        // Each member is tagged with its class id, parsed again from the same
                        // ClassId text.
                        accessoryEntity.setCid(Integer.parseInt(classId));
                        childList.add(accessoryEntity);
                    }
                    arraylist.setChildList(childList);
                }
                list.add(arraylist);
            }
        }

        return list;
    }

    /**
     * Unlike the other two parsers, this one neither checks "result" nor declares exceptions.
     * Missing scalar fields fall back to 0 or "" through the opt getters.
     */
    public static List<AddressBookGroupEntity> construct2NotifyMember(JSONObject json) {
        JSONObject queryObj = json.optJSONObject("query");
        JSONArray allgrp = queryObj.optJSONArray("AllGrp");
        JSONArray allmemb = queryObj.optJSONArray("AllMemb");

        List<AddressBookGroupEntity> groupList = new ArrayList<AddressBookGroupEntity>();
        for (int i = 0; i < allgrp.length(); i++) {
            JSONObject jsonGroup = allgrp.optJSONObject(i);
            AddressBookGroupEntity group = new AddressBookGroupEntity();
            // Fields are assigned directly. sid and memberIDs are left unset for these groups.
            group.cid = jsonGroup.optInt("GroupId");
            group.cname = jsonGroup.optString("GroupName");
            group.gtype = jsonGroup.optInt("GroupType");

            List<AddressBookEntity> memberList = new ArrayList<AddressBookEntity>();
            JSONArray array = jsonGroup.optJSONArray("GroupMemb");
            for (int j = 0; j < array.length(); j++) {
                // GroupMemb holds indexes into AllMemb
                JSONObject jsonMember = allmemb.optJSONObject(array.optInt(j));
                AddressBookEntity member = new AddressBookEntity();
                member.setId(jsonMember.optInt("UserId"));
                member.setName(jsonMember.optString("RealName"));
                // Position is filled only by this parser.
                member.setPosition(jsonMember.optInt("Position"));
                member.setUrl(jsonMember.optString("HeadUrl"));
                memberList.add(member);
            }
            group.setChildList(memberList);
            groupList.add(group);
        }

        return groupList;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getGtype() {
        return gtype;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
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

    public List<AddressBookEntity> getChildList() {
        return childList;
    }

    public void setChildList(List<AddressBookEntity> childList) {
        this.childList = childList;
    }

    public String getMemberIDs() {
        return memberIDs;
    }

    public void setMemberIDs(String memberIDs) {
        this.memberIDs = memberIDs;
    }
}
