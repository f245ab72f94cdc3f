/*
 * Parses a login response JSON into a serializable account record. Both JSON constructors pass
 * into constructJson, which fills the fields only when "result" is 0; the rest of the class is
 * getters and setters over those fields. A parse failure is printed and swallowed, so callers
 * always get an object back and must check fields such as the token for null to detect a failed
 * login. Fields filled before a failure keep their values, and later ones keep their defaults.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin implements Serializable {
    private static final long serialVersionUID = 5334073571936478146L;
    private String token;

    private long userid;
    private String account;
    private String name;
    private String nname;
    private int sex;
    private String head;
    private String tp;
    private String h5url;
    /**
     * Public as well as exposed through getUserinfo/setUserinfo. It is built from the "uinfo"
     * member during parsing and stays null if that build throws.
     */
    public Login_User_Info userinfo;
    private int usermold;
    private String hx_user;
    private String hx_pwd;
    private String hx_uuid;
    private int hx_role;

    public String getH5url() {
        return h5url;
    }

    public void setH5url(String h5url) {
        this.h5url = h5url;
    }

    public String getNname() {
        return nname;
    }

    public void setNname(String nname) {
        this.nname = nname;
    }

    /**
     * Leaves every field at its default, so values come only from the setters.
     */
    public UserLogin() {

    }

    public UserLogin(JSONObject jsonstr) {
        constructJson(jsonstr);
    }

    /**
     * Malformed JSON text is printed and ignored, leaving an all-default object instead of
     * throwing.
     */
    public UserLogin(String jsonstr) {
        try {
            JSONObject root = new JSONObject(jsonstr);
            constructJson(root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void constructJson(JSONObject jsonObject) {
        try {
            // optInt yields 0 when "result" is absent, so a response without it is parsed as a
            // success.
            int status = jsonObject.optInt("result");
            if (status == 0) {
                // getString throws when "token" is missing, and the outer catch then skips every
                // remaining field.
                token = jsonObject.getString("token");
                // Each optional member is read only when present. An absent key keeps the field's
                // previous value (its default on a fresh object) instead of taking an opt*
                // fallback.
                if(jsonObject.has("usermold")){
                    usermold = jsonObject.optInt("usermold");
                }
                if(jsonObject.has("account")){
                    account = jsonObject.optString("account");
                }
                if(jsonObject.has("userid")){
                    userid = jsonObject.optLong("userid");
                }
                if(jsonObject.has("name")){
                    name= jsonObject.optString("name");
                }
                if(jsonObject.has("nname")){
                    nname= jsonObject.optString("nname");
                }
                if(jsonObject.has("sex")){
                    sex= jsonObject.optInt("sex");
                }
                if(jsonObject.has("head")){
                    head= jsonObject.optString("head");
                }

                if(jsonObject.has("tp")){
                    tp= jsonObject.optString("tp");
                }
                if(jsonObject.has("h5url")){
                    h5url= jsonObject.optString("h5url");
                }

                // optString gives the text of the "uinfo" value, or an empty string when it is
                // absent, and Login_User_Info parses that text itself. Its failures are printed
                // only, so the hx fields below are still attempted.
                String uinfo = jsonObject.optString("uinfo");
                try {
                    userinfo = new Login_User_Info(uinfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // getJSONObject throws if "uinfo" is missing or not an object, and
                // getJSONObject(0) throws on an empty "hx" array. Either case ends parsing with
                // the four hx fields at their defaults. Only the first array element is read.
                JSONObject jsonObject1 = jsonObject.getJSONObject("uinfo");
                JSONArray hxarray = jsonObject1.getJSONArray("hx");
                JSONObject singhx = hxarray.getJSONObject(0);
                hx_role = singhx.optInt("role");
                hx_uuid = singhx.optString("uuid");
                hx_user = singhx.optString("user");
                hx_pwd = singhx.optString("pwd");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same token field as getToken, and setQuery writes that same field.
     */
    public String getQuery() {
        return token;
    }

    public int getUsermold() {
        return usermold;
    }

    public void setUsermold(int usermold) {
        this.usermold = usermold;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public Login_User_Info getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(Login_User_Info userinfo) {
        this.userinfo = userinfo;
    }

    public void setQuery(String token) {
        this.token = token;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getHXRole() {
        return hx_role;
    }

    public String getHXUuid() {
        return hx_uuid;
    }


    public String getHXUser() {
        return hx_user;
    }


    public String getHXPwd() {
        return hx_pwd;
    }

}
