// Stand-in for the camera SDK's request to switch a camera on (0) or off (1).
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.RequestCallback;

public class SwitchCameraRequest {
	int cid, nTurnOff;
	long ipcId;
	RequestCallback requestCallback;

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setIpcId(long ipcId) {
		this.ipcId = ipcId;
	}

	public long getIpcId() {
		return ipcId;
	}

	public void setnTurnOff(int nTurnOff) {
		this.nTurnOff = nTurnOff;
	}

	public int getnTurnOff() {
		return nTurnOff;
	}

	public void setRequestCallback(RequestCallback requestCallback) {
		this.requestCallback = requestCallback;
	}

	public RequestCallback getRequestCallback() {
		return requestCallback;
	}
}
