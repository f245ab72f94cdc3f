/*
 * Stores an upload token with its domain and expiry; parseJson fills it from JSON and isOutTime
 * checks the expiry.
 */
package net.obbelor.teacher.entities;

import org.json.JSONObject;

public class QiNiuTokenInfo{
    private String	name;
    private String  domain;
    private long    expireat;
    private String  token;

	@Override
	public String toString() {
		return "QiNiuTokenInfo [name=" + name + ", domain=" + domain
				+ ", expireat=" + expireat + ", token=" + token + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public long getExpireat() {
		return expireat;
	}

	public void setExpireat(long expireat) {
		this.expireat = expireat;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

    // 判断token是否已经失效.
    public boolean isOutTime() {
        // The comparison uses seconds: at 1000999 ms the current second is 1000, so an expireat of
        // 1000 still counts as valid and 999 as expired.
        if (System.currentTimeMillis() / 1000 > expireat) {
            return true;
        }
        return false;
    }

    /**
     * A null object changes nothing; missing keys give empty strings or 0, and name is never read
     * from JSON.
     */
    public void parseJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            this.domain = jsonObject.optString("domain");
            this.expireat = jsonObject.optLong("expireat");
            this.token = jsonObject.optString("token");
        }
    }
}
