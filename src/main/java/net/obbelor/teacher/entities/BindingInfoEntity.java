/*
 * Reads the bound mobile number and email from a response. It reads the fields only when "result"
 * is 0 and a "query" object is present; otherwise both stay null. JSON errors inside constructJson
 * are logged and not rethrown. However, the String constructor can still throw while building the
 * JSONObject.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingInfoEntity implements Serializable {

    private static final long serialVersionUID = 8441296972849712624L;

    private String mobile;
    private String email;

    public BindingInfoEntity() {
    }

    public BindingInfoEntity(JSONObject object) throws Exception {
        constructJson(object);
    }

    public BindingInfoEntity(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        constructJson(jsonObject);
    }

    private void constructJson(JSONObject jsonObject) {
        try {
            // A missing "result" key throws here, is caught, and leaves both fields null.
            int iStatus = jsonObject.getInt("result");
            // isNull is true both for an absent key and for a JSON null. A "query" that is not an
            // object makes getJSONObject throw, which is then caught.
            if (iStatus == 0 && !jsonObject.isNull("query")) {
                JSONObject obj = jsonObject.getJSONObject("query");
                // Each field is read on its own, so a response without an email still sets the
                // mobile number and leaves email null.
                if (!obj.isNull("mobile")) {
                    this.mobile = obj.getString("mobile");
                }
                if (!obj.isNull("email")) {
                    this.email = obj.getString("email");
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
