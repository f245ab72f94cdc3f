// Stand-in for the camera SDK's message listener: one method per platform message type.
package com.zentalix.yuanjian.family.Utils.service;

import org.json.JSONObject;

public interface MessageCallback {
	void onStartSendStream(JSONObject data);

	void onGetMeetingResponse(JSONObject data);

	void onStopMeetingRequest(JSONObject data);

	void onGetDeviceStatus(JSONObject data);

	void onGetDeviceList(JSONObject data);

	void onGetAlarmList(JSONObject data);

	void onGetASQuery(JSONObject data);

	void onGetHeatPictureUrl(JSONObject data);

	void onGetGPSPathTask(JSONObject data);

	void onGetSnapshotFileList(JSONObject data);

	void onCloudStorageQuery(JSONObject data);

	void onGetOrganize(JSONObject data);

	void onStopSendStream(int msgType);
}
