/*
 * Holds an ip, a port and the islive and isonline status strings read from a server reply, plus a
 * vid that only its setter fills. Parsing happens once, in the JSON constructors, and the String
 * constructor throws on malformed text.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeVideoLiveEntity implements Serializable{
	private String vid;
	private String ip;
	private int port;
	private String islive;
	
	private String isonline;
	
	public NodeVideoLiveEntity() {
		super();
	}
	public NodeVideoLiveEntity(JSONObject jsonObject) throws Exception {
		constructJson(jsonObject);
	}

	public NodeVideoLiveEntity(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}
	
	private void constructJson(JSONObject jsonObject) {
		try {
			int status = jsonObject.getInt("result");
			// Fields are read only when result is 0; any other result leaves ip, islive and
			// isonline null and port 0. A missing result or query key throws and is logged.
			if (status == 0) {
				JSONObject obj = jsonObject.getJSONObject("query");
				if (!obj.isNull("ip")) {
					ip = obj.getString("ip");
				}
				if(!obj.isNull("port")) {
					port = obj.getInt("port");
				}
				if(!obj.isNull("islive")) {
					islive = obj.getString("islive");
				}
				if(!obj.isNull("isonline")) {
					isonline = obj.getString("isonline");
				}
			}			
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}
	public String getVid() {
		return vid;
	}
	public void setVid(String vid) {
		this.vid = vid;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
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
	
	
}
