/*
 * Parses a general server reply into its result code, type, message and query text. The original
 * JSONObject is kept in jsonObj so that callers can read other keys.
 */
package net.obbelor.teacher.entities;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;

import net.obbelor.teacher.ObbelorApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnObjectEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public int result;
    public String type;
    public String message;
    public String query;

    public JSONObject jsonObj;


    public ReturnObjectEntity(JSONObject info) throws Exception {
        constructJson(info);
    }

    public ReturnObjectEntity(String info) throws Exception {
        JSONObject json = new JSONObject(info);
        constructJson(json);
    }


    private void constructJson(JSONObject json) {
        try {
            // Stored before any read, so the raw object is kept even when result is missing.
            jsonObj = json;
            // getInt throws when result is absent or not numeric. The catch then skips type,
            // message and query, which stay null.
            this.result = json.getInt("result");

            // A result of -2 sets the application-wide bBadToken flag; nothing here clears it.
            if (this.result == -2) {
                ObbelorApplication.bBadToken = true;

            }
            if (!json.isNull("type")) {
                this.type = json.optString("type");
            }
            if (!json.isNull("message")) {
                this.message = json.optString("message");
            }
            if (!json.isNull("query")) {
                // optString turns a nested object or array into its JSON text, so query can carry
                // a whole payload for later parsing.
                this.query = json.optString("query");
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
