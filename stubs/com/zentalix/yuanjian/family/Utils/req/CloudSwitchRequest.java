// Stand-in for the camera SDK's request to switch a camera's cloud recording on or off.
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;

public class CloudSwitchRequest {
	int chnId;
	long ipcId;
	TGClientSDK.CloudSwitcher switcher;
	RequestCallback requestCallback;

	public void setChnId(int chnId) {
		this.chnId = chnId;
	}

	public void setIpcId(long ipcId) {
		this.ipcId = ipcId;
	}

	public long getIpcId() {
		return ipcId;
	}

	public void setSwitcher(TGClientSDK.CloudSwitcher switcher) {
		this.switcher = switcher;
	}

	public TGClientSDK.CloudSwitcher getSwitcher() {
		return switcher;
	}

	public void setRequestCallback(RequestCallback requestCallback) {
		this.requestCallback = requestCallback;
	}

	public RequestCallback getRequestCallback() {
		return requestCallback;
	}
}
