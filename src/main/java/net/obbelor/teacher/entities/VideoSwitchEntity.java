/*
 * Parses the live status of videos. constructStatuses turns each element of the "query" array into
 * a VideoSwitchEntity and names it through the pcode-to-pname map held by the last VideoEntity in
 * the supplied list. It collects the ids whose islive and isonline values both pass
 * Utils.transformBoolean into one map and one set, shared by all entities of the result.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.obbelor.teacher.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSwitchEntity implements Serializable {
    private String vid;
    private String vname;
    private String islive;
    private String isonline;
    /**
     * Holds only true values, so an id missing from the map did not pass both checks. The same
     * instance is shared by every entity from one constructStatuses call.
     */
    private Map<String, Boolean> isLiveVidMap;
    private Set<String> liveIdSet;

    public VideoSwitchEntity() {
    }

    public VideoSwitchEntity(JSONObject jsonObject) throws Exception {
        constructJson(jsonObject);
    }

    public VideoSwitchEntity(String jsonstr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonstr);
        constructJson(jsonObject);
    }

    private void constructJson(JSONObject jsonObject) {
        try {
            // A missing key prints the stack trace and leaves that field and the later ones null.
            vid = jsonObject.getString("vid");
            islive = jsonObject.getString("islive");
            isonline = jsonObject.getString("isonline");

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * When "query" has items, videoList must be non-empty and its last element must have a name
     * map, otherwise the lookup throws to the caller. Returns null when "result" is not 0.
     */
    public static ArrayList<VideoSwitchEntity> constructStatuses(
            JSONObject obj, List<VideoEntity> videoList) throws Exception {
        ArrayList<VideoSwitchEntity> list = null;
        int status = obj.getInt("result");
        if (status == 0) {
            JSONArray arrayList = obj.getJSONArray("query");
            int arrLen = arrayList.length();
            list = new ArrayList<VideoSwitchEntity>(arrLen);
            Map<String,Boolean> vidMap = new HashMap<>();
            Set<String> liveSet = new HashSet<>();
            for (int i = 0; i < arrLen; i++) {
                JSONObject jsonObject = arrayList.getJSONObject(i);
                VideoSwitchEntity videoSwitchEntity = new VideoSwitchEntity(
                        jsonObject);
                int videoListSize = videoList.size();
                // Reads the last element because VideoEntity.constructStatuses gives it the full
                // shared name map. An unknown vid gives a null name.
                videoSwitchEntity.setVname(videoList.get(videoListSize - 1)
                        .getNameMap().get(videoSwitchEntity.getVid()));
                if (Utils.transformBoolean(videoSwitchEntity.getIslive()) && Utils.transformBoolean(videoSwitchEntity.getIsonline())){
                    vidMap.put(videoSwitchEntity.getVid(),true);
                    liveSet.add(videoSwitchEntity.getVid());
                }
                // Every pass sets the same shared collections, so an entity early in the list also
                // sees ids added after it.
                videoSwitchEntity.setIsLiveVidMap(vidMap);
                videoSwitchEntity.setLiveIdSet(liveSet);
                list.add(videoSwitchEntity);
            }
        }
        return list;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getIslive() {
        return islive;
    }

    public void setIslive(String islive) {
        this.islive = islive;
    }

    public String getIsonline() {
        return isonline;
    }

    public void setIsonline(String isonline) {
        this.isonline = isonline;
    }

    public Map<String, Boolean> getIsLiveVidMap() {
        return isLiveVidMap;
    }

    public void setIsLiveVidMap(Map<String, Boolean> isLiveVidMap) {
        this.isLiveVidMap = isLiveVidMap;
    }

    public Set<String> getLiveIdSet() {
        return liveIdSet;
    }

    public void setLiveIdSet(Set<String> liveIdSet) {
        this.liveIdSet = liveIdSet;
    }
}
