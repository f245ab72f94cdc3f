/*
 * Attachment data for a post, parsed from JSON by constructJson: image URL arrays, mention and
 * state string arrays, audio and video entities, a trends string and a list of CookEntity. The
 * string and JSONObject constructors both delegate to constructJson. Each key is read only when
 * present and non-empty. The steps run in a fixed order, and later steps depend on fields set by
 * earlier ones. getOnlyOneImage and getPicNum read urlArr, which both the "url" and "pics" keys
 * can fill.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandEntity implements Serializable{

    private static final long serialVersionUID = -2158473610389105335L;
    /**
     * Filled from "url" and then overwritten if "pics" is also present. The pics data goes here,
     * not into picArr, which parsing never sets.
     */
    public String[] urlArr;
    public String[] picArr;
    private int recordid;
    public String[] mentionArr;
    public String[] stateArr;
    public AudioEntity audioEntity;
    public VideoAttachoEntity videoEntity;
    public CookEntity cookEntity;
    public String trends;
    /**
     * Starts empty and is filled by the "cook" step. Parsing leaves the single cookEntity field
     * unset.
     */
    private List<CookEntity> cookList = new ArrayList<>();


    public ExpandEntity() {
    }

    public ExpandEntity(String json) throws Exception {

        JSONObject jsonObject = new JSONObject(json);
        constructJson(jsonObject);
    }

    public ExpandEntity(JSONObject json) throws Exception {

        constructJson(json);
    }

    /**
     * Returns the first URL, or null when no url or pics key was parsed and no setter was called.
     */
    public String getOnlyOneImage() {
        if (null != this.urlArr) {
            return this.urlArr[0];
        }
        return null;
    }

    /**
     * Returns 0 rather than failing when urlArr is null.
     */
    public int getPicNum() {
        if (null != this.urlArr) {
            return this.urlArr.length;
        }
        return 0;
    }

    /**
     * A JSONException is caught below, so a bad key stops parsing and keeps the fields already
     * set. Other exceptions, for example from the AudioEntity, VideoAttachoEntity or CookEntity
     * constructors, reach the caller.
     */
    private void constructJson(JSONObject jsonObject) throws Exception {

        try {
            // Each array key is copied element by element into a new String array sized to the
            // JSON array. An empty JSON array yields a zero-length array, not null.
            if (!jsonObject.isNull("url") && !Utils.isEmptyString((jsonObject.getString("url")))) {
                JSONArray jsonUrlArr = jsonObject.getJSONArray("url");
                this.urlArr = new String[jsonUrlArr.length()];
                if (jsonUrlArr != null && jsonUrlArr.length() > 0) {
                    int j = jsonUrlArr.length();
                    for (int i = 0; i < j; i++) {
                        this.urlArr[i] = jsonUrlArr.getString(i);
                    }
                }
            }
            if (!jsonObject.isNull("mention") && !Utils.isEmptyString((jsonObject.getString("mention")))) {
                JSONArray jsonMentionArr = jsonObject.getJSONArray("mention");
                this.mentionArr = new String[jsonMentionArr.length()];
                if (jsonMentionArr != null && jsonMentionArr.length() > 0) {
                    int j = jsonMentionArr.length();
                    for (int i = 0; i < j; i++) {
                        this.mentionArr[i] = jsonMentionArr.getString(i);
                    }
                }
            }
            if (!jsonObject.isNull("state") && !Utils.isEmptyString((jsonObject.getString("state")))) {
                JSONArray jsonStateArr = jsonObject.getJSONArray("state");
                this.stateArr = new String[jsonStateArr.length()];
                if (jsonStateArr != null && jsonStateArr.length() > 0) {
                    int j = jsonStateArr.length();
                    for (int i = 0; i < j; i++) {
                        this.stateArr[i] = jsonStateArr.getString(i);
                    }
                }
            }
            if (!jsonObject.isNull("audio") && !Utils.isEmptyString((jsonObject.getString("audio")))) {
                this.audioEntity = new AudioEntity(jsonObject.getString("audio"));

                // This runs after "url" and before "pics", so the audio picture comes from the
                // "url" array. If only "pics" is present, audio_pic is not set from it.
                if (this.urlArr != null && this.urlArr.length > 0) {
                    this.audioEntity.audio_pic = this.urlArr[0];
                }
            }

            if (!jsonObject.isNull("video") && !Utils.isEmptyString((jsonObject.getString("video")))) {
                this.videoEntity = new VideoAttachoEntity(jsonObject.getString("video"));
            }
            if (!jsonObject.isNull("trends") && !Utils.isEmptyString((jsonObject.getString("trends")))) {
                this.trends = jsonObject.getString("trends");
            }
            // Each element must be a JSON object; the entities are appended to cookList in array
            // order after anything already in it.
            if (!jsonObject.isNull("cook") && !Utils.isEmptyString((jsonObject.getString("cook")))) {
                JSONArray cookArr = jsonObject.getJSONArray("cook");
                int j = cookArr.length();
                for (int i = 0; i < j; i++) {
                    CookEntity cookEntity = new CookEntity(cookArr.getJSONObject(i));
                    cookList.add(cookEntity);
                }
            }

            // Replaces any array built from "url". When both keys are present, getOnlyOneImage and
            // getPicNum see the pics values.
            if (!jsonObject.isNull("pics") && !Utils.isEmptyString((jsonObject.getString("pics")))) {
                JSONArray jsonPicArr = jsonObject.getJSONArray("pics");
                this.urlArr = new String[jsonPicArr.length()];
                if (jsonPicArr != null && jsonPicArr.length() > 0) {
                    int j = jsonPicArr.length();
                    for (int i = 0; i < j; i++) {
                        this.urlArr[i] = jsonPicArr.getString(i);
                    }
                }
            }
        } catch (JSONException je) {
            // The error is only printed, so callers get a partly filled object and no signal that
            // parsing stopped.
            je.printStackTrace();
        }

    }


    public String[] getUrlArr() {
        return urlArr;
    }

    public void setUrlArr(String[] urlArr) {
        this.urlArr = urlArr;
    }

    public String[] getMentionArr() {
        return mentionArr;
    }

    public void setMentionArr(String[] mentionArr) {
        this.mentionArr = mentionArr;
    }

    public String[] getStateArr() {
        return stateArr;
    }

    public void setStateArr(String[] stateArr) {
        this.stateArr = stateArr;
    }

    public String getTrends() {
        return trends;
    }

    public void setTrends(String trends) {
        this.trends = trends;
    }

    public int getRecordid() {
        return recordid;
    }

    public void setRecordid(int recordid) {
        this.recordid = recordid;
    }

    public String[] getPicArr() {
        return picArr;
    }

    public void setPicArr(String[] picArr) {
        this.picArr = picArr;
    }

    public CookEntity getCookEntity() {
        return cookEntity;
    }

    public void setCookEntity(CookEntity cookEntity) {
        this.cookEntity = cookEntity;
    }

    public List<CookEntity> getCookList() {
        return cookList;
    }

    public void setCookList(List<CookEntity> cookList) {
        this.cookList = cookList;
    }
}
