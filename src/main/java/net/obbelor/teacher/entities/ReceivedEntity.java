/*
 * Reads six string fields (Position, SchoolId, UserMold, hurl, sname, uid) from a JSON object or
 * JSON text, and turns a JSON array string into a list of these records. Both parsing constructors
 * pass into constructJson, which copies a key only when it is present and non-null, so absent keys
 * leave their fields null. constructJson drops parse failures silently, while constructStatuses
 * prints them and returns null.
 */
package net.obbelor.teacher.entities;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedEntity implements Serializable {

    private static final long serialVersionUID = -4168709747727362551L;

    // 角色
    public String Position;
    public String SchoolId;
    public String UserMold;
    // 头像
    public String hurl;
    // 教师/家长姓名
    public String sname;
    // ID
    public String uid;

    /**
     * Leaves every field null so the record can be filled through the setters.
     */
    public ReceivedEntity() {

    }

    public ReceivedEntity(JSONObject info) throws Exception {
        constructJson(info);
    }

    /**
     * Malformed text makes the JSONObject constructor throw to the caller before any field is set.
     */
    public ReceivedEntity(String info) throws Exception {
        JSONObject json = new JSONObject(info);
        constructJson(json);
    }


    /**
     * Keys are copied in a fixed order, so if one read throws, the fields already set stay and the
     * rest stay null. The empty catch drops the failure without any trace.
     */
    private void constructJson(JSONObject json) {
        try {

            // Position
            if (!json.isNull("Position"))
                this.Position = json.getString("Position");
            // SchoolId
            if (!json.isNull("SchoolId"))
                this.SchoolId = json.getString("SchoolId");
            // UserMold
            if (!json.isNull("UserMold"))
                this.UserMold = json.getString("UserMold");
            // sname
            if (!json.isNull("sname"))
                this.sname = json.getString("sname");
            // hurl
            if (!json.isNull("hurl"))
                this.hurl = json.getString("hurl");
            // ID
            if (!json.isNull("uid"))
                this.uid = json.getString("uid");
        } catch (JSONException e) {
        }
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getSchoolId() {
        return SchoolId;
    }

    public void setSchoolId(String schoolId) {
        SchoolId = schoolId;
    }

    public String getUserMold() {
        return UserMold;
    }

    public void setUserMold(String userMold) {
        UserMold = userMold;
    }

    public String getHurl() {
        return hurl;
    }

    public void setHurl(String hurl) {
        this.hurl = hurl;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns null for empty input, for text that is not a JSON array, or when any element is not
     * a JSON object, so one bad entry discards the whole list. Otherwise the list keeps array
     * order, e.g. a three-element array gives three records.
     */
    public static List<ReceivedEntity> constructStatuses(String jsonArray) {
        List<ReceivedEntity> sArray = null;
        try {
            if (!Utils.isEmptyString(jsonArray)) {
                JSONArray array = new JSONArray(jsonArray);
                final int numStatuses = array.length();
                sArray = new ArrayList<ReceivedEntity>(numStatuses);
                for (int i = 0; i < numStatuses; i++) {
                    ReceivedEntity s = new ReceivedEntity(array.getJSONObject(i));
                    sArray.add(s);
                }
                return sArray;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Reached only on empty input or after a caught exception.
        return null;

    }
}
