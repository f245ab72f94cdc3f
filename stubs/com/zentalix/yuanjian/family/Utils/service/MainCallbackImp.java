// Stand-in for the camera SDK's callback adapter: every message ignored until overridden.
package com.zentalix.yuanjian.family.Utils.service;

import org.json.JSONObject;

public class MainCallbackImp implements BaseCallback, MessageCallback {
	public void onError(int errCode) {
	}

	public void onStartSendStream(JSONObject data) {
	}

	public void onGetMeetingResponse(JSONObject data) {
	}

	public void onStopMeetingRequest(JSONObject data) {
	}

	public void onGetDeviceStatus(JSONObject data) {
	}

	public void onGetDeviceList(JSONObject data) {
	}

	public void onGetAlarmList(JSONObject data) {
	}

	public void onGetASQuery(JSONObject data) {
	}

	public void onGetHeatPictureUrl(JSONObject data) {
	}

	public void onGetGPSPathTask(JSONObject data) {
	}

	public void onGetSnapshotFileList(JSONObject data) {
	}

	public void onCloudStorageQuery(JSONObject data) {
	}

	public void onGetOrganize(JSONObject data) {
	}

	public void onStopSendStream(int msgType) {
	}
}
