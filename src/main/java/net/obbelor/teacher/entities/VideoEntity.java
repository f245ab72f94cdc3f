/*
 * Parses a list of video points from a JSON response. constructStatuses builds one VideoEntity per
 * element of "points" and stamps each with the response-wide type and videotype. It links all of
 * them to one shared pcode-to-pname map and gives each a growing comma-joined pcode string. The
 * last entity in the list therefore carries the complete view, which
 * VideoSwitchEntity.constructStatuses relies on when it reads names from the final element.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoEntity implements Serializable {
    private String pcode;
    private String pname;
    private int cid;
    private int sid;
    private String link;
    private String vrole;
    private int type;
    private int videotype;
    private String vids;
    private Map<String,String> nameMap;
    /**
     * Each instance gets its own empty map, and nothing in parsing fills it.
     */
    private Map<String, Boolean> isLiveMap = new HashMap<>();

    public VideoEntity() {
    }

    public VideoEntity(JSONObject jsonObject) throws Exception {
        constructJson(jsonObject);
    }

    private void constructJson(JSONObject jsonObject) {
        try {
            // Keys are read in order, and a missing one ends the reads after printing the stack
            // trace. That field and the later ones stay null or 0.
            pcode = jsonObject.getString("pcode");
            pname = jsonObject.getString("pname");
            cid = jsonObject.getInt("cid");
            sid = jsonObject.getInt("sid");
            link = jsonObject.getString("link");
            vrole = jsonObject.getString("vrole");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than an empty list when "result" is not 0. A missing "result", "points",
     * "type" or "videotype" throws to the caller.
     */
    public static List<VideoEntity> constructStatuses(JSONObject obj)
            throws Exception {
        List<VideoEntity> list = null;
        int status = obj.getInt("result");
        if (status == 0) {
            JSONArray arrayList = obj.getJSONArray("points");
            int typeInt = obj.getInt("type");
            int videotypeInt = obj.getInt("videotype");
            int arrLen = arrayList.length();
            list = new ArrayList<VideoEntity>(arrLen);
            int num =0;
            // Grows across the loop, and each entity keeps the snapshot at its own position. For
            // pcodes A, B and C, the entities get "A", "A,B" and "A,B,C".
            StringBuffer vids = new StringBuffer();
            // One map is shared by every entity, so all of them see every pair once the loop ends.
            // A repeated pcode keeps the later pname.
            Map<String, String> nameMaps = new HashMap<>();
            for (int i = 0; i < arrLen; i++) {
                JSONObject jsonObject = arrayList.getJSONObject(i);
                VideoEntity videoEntity = new VideoEntity(jsonObject);
                videoEntity.setType(typeInt);
                videoEntity.setVideotype(videotypeInt);
                nameMaps.put(videoEntity.getPcode(), videoEntity.getPname());
                // num counts the entities already appended, so only the first pcode goes in
                // without a leading comma.
                if(num == 0){
                    vids.append(videoEntity.getPcode());
                } else{
                    vids.append(","+videoEntity.getPcode());
                }
                num = num +1;
                videoEntity.setVids(vids.toString());
                videoEntity.setNameMap(nameMaps);
                list.add(videoEntity);
            }

        }
        return list;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getVrole() {
        return vrole;
    }

    public void setVrole(String vrole) {
        this.vrole = vrole;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVideotype() {
        return videotype;
    }

    public void setVideotype(int videotype) {
        this.videotype = videotype;
    }

    public String getVids() {
        return vids;
    }

    public void setVids(String vids) {
        this.vids = vids;
    }

    public Map<String, String> getNameMap() {
        return nameMap;
    }

    public void setNameMap(Map<String, String> nameMap) {
        this.nameMap = nameMap;
    }

    public Map<String, Boolean> getIsLiveMap() {
        return isLiveMap;
    }

    public void setIsLiveMap(Map<String, Boolean> isLiveMap) {
        this.isLiveMap = isLiveMap;
    }
}
