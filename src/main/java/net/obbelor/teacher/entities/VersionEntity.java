/*
 * Parses a version-check response. constructJson branches on the integer "result": it reads the
 * full version details when the value is positive, only keyver when it is 0, and sets the
 * application-wide ObbelorApplication.bBadToken flag when it is -2.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

import net.obbelor.teacher.ObbelorApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionEntity implements Serializable {

    private static final long serialVersionUID = -294656139036856015L;
    public int result;// 1 是有版本
    public String versionName;// 版本号
    public String versionDesc;// 描述
    public String versionLink;// 升级链接
    public String versionUpgrade;// 是否勉强升级
    public int keyver;

    public VersionEntity() {
    }

    public VersionEntity(JSONObject jsonObject) throws Exception {
        constructJson(jsonObject);
    }

    /**
     * Only the JSONObject parse here can throw, because constructJson prints and swallows its own
     * errors.
     */
    public VersionEntity(String jsonstr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonstr);
        constructJson(jsonObject);
    }

    private void constructJson(JSONObject jsonObject) {
        try {

            // A missing or non-integer "result" throws into the catch and leaves every field at
            // its default. Negative values other than -2 change nothing.
            result = jsonObject.getInt("result");

            if (result > 0) {
                // If any one key is missing, the reads after it stop, so later fields stay null or
                // 0.
                versionName = jsonObject.getString("version");
                versionDesc = jsonObject.getString("desc");
                versionLink = jsonObject.getString("link");
                versionUpgrade = jsonObject.getString("upgrade");
                keyver = jsonObject.getInt("keyver");
            } else if (result == 0) {
                keyver = jsonObject.getInt("keyver");
            } else if( result == -2){
                ObbelorApplication.bBadToken = true;
            }


        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

}
