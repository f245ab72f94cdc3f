/*
 * Models one selectable entry with a numeric type, a text value and a checked flag. It also builds
 * a list of entries from a reply whose query key holds a JSON array. constructStatuses reads each
 * element as text, and the String constructor parses that text into its own JSONObject.
 */
package net.obbelor.teacher.entities;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSSignEntity {
    public int type;
    public String val;
    public boolean checked;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public SMSSignEntity(JSONObject info) throws Exception {
        constructJson(info);
    }

    public SMSSignEntity(String info) throws Exception {
        JSONObject json = new JSONObject(info);
        constructJson(json);
    }


    private void constructJson(JSONObject json) {
        try {
            // All three keys are required. A missing or mistyped key stops parsing there, so later
            // fields keep their defaults (0, null, false) and only a stack trace is printed.
            this.type = json.getInt("type");
            this.val = json.getString("val");
            this.checked = json.getBoolean("checked");

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns null when obj has no query key, when its text is empty or not an array, or when any
     * element fails to parse. In that last case the entries already built are discarded.
     */
    public static List<SMSSignEntity> constructStatuses(JSONObject obj) {
        List<SMSSignEntity> sArray = null;
        try {
            String jsonArray = obj.getString("query");
            if (!Utils.isEmptyString(jsonArray)) {
                JSONArray array = new JSONArray(jsonArray);
                final int numStatuses = array.length();
                sArray = new ArrayList<SMSSignEntity>(numStatuses);
                for (int i = 0; i < numStatuses; i++) {
                    SMSSignEntity s = new SMSSignEntity(array.getString(i));
                    sArray.add(s);
                }
                return sArray;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }
}
