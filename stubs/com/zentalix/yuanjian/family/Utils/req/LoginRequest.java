// Stand-in for the camera SDK's login request: the platform's address, the account and the callbacks.
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;

public class LoginRequest {
	String serverIP, user, pwd;
	short serverPort;
	long nodeID;
	int loginType;
	RequestCallback requestCallback;
	TGClientSDK.MsgCallBack callback;

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public void setServerPort(short serverPort) {
		this.serverPort = serverPort;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setNodeID(long nodeID) {
		this.nodeID = nodeID;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setRequestCallback(RequestCallback requestCallback) {
		this.requestCallback = requestCallback;
	}

	public void setCallback(TGClientSDK.MsgCallBack callback) {
		this.callback = callback;
	}

	/** The platform's base URL; the port is unsigned on the wire. */
	public String getServerUrl() {
		return "http://" + serverIP + ":" + (serverPort & 0xffff);
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	public RequestCallback getRequestCallback() {
		return requestCallback;
	}

	public TGClientSDK.MsgCallBack getCallback() {
		return callback;
	}
}
