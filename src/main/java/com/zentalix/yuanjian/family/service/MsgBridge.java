package com.zentalix.yuanjian.family.service;

import org.json.JSONObject;

/**
 * Hands the messages of this package's MsgService to the current callback, by the kinds of
 * callback it implements; a callback of another kind gets null from the getters.
 */
public class MsgBridge {

    public interface LoginCallback extends BaseCallback {
        void onLoginSuccess(JSONObject data);
    }

    public interface MainCallback extends BaseCallback {
        void onStartRealPlaySuccess(JSONObject data);

        void onCloudStorageQuery(JSONObject data);
    }

    public interface CameraInfoCallback extends BaseCallback {
        void onGetCameraInfo(JSONObject data);
    }

    private BaseCallback callback;

    public void setCallback(BaseCallback callback) {
        this.callback = callback;
    }

    public LoginCallback getExistingLoginCallback() {
        return callback instanceof LoginCallback ? (LoginCallback) callback : null;
    }

    public MainCallback getExistingMainCallback() {
        return callback instanceof MainCallback ? (MainCallback) callback : null;
    }

    public CameraInfoCallback getExistingCameraInfoCallback() {
        return callback instanceof CameraInfoCallback ? (CameraInfoCallback) callback : null;
    }

    public void onError(int errCode) {
        if (callback != null)
            callback.onError(errCode);
    }
}
