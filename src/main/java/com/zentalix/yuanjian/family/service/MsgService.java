/*
 * Runs a sticky, bound Android service that owns the TGClientSDK client for its lifetime and
 * routes parsed SDK messages to callbacks obtained from a MsgBridge. A login starts with
 * onLoginClick, which attaches msgCallback to the request, sets isUserLogin and hands the request
 * with its dialog listener to PersonManager. msgCallback checks each key with has before reading
 * it, sends successful results by msgType to the bridge's login, main or camera-info callback,
 * passes -1228 connection-state results to the handler, and reports other errors only while a
 * login is pending.
 */
package com.zentalix.yuanjian.family.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zentalix.yuanjian.family.Utils.PDialogListener;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgService extends Service implements LoginListeners {
    private final IBinder binder = new MyBinder();
    private MainListeners mainActivityListeners;
    private MsgBridge myBridge;
    /**
     * This is true from onLoginClick until a 59910 reply with errCode 0 clears it; a failed login
     * leaves it true, so later unlisted errors still reach onError.
     */
    private boolean isUserLogin = false;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean isSuccess = msg.arg1 == 1;
                    break;
                default:
                    break;
            }
        }
    };
    private TGClientSDK.MsgCallBack msgCallback = new TGClientSDK.MsgCallBack() {
        @Override
        public void onCallback(String msg, int msgLen) {
            try {
                if (!TextUtils.isEmpty(msg)) {
                    JSONObject respJson = new JSONObject(msg);
                    // A message lacking errCode is ignored outright, and a branch skips its work
                    // when msgType or data is absent instead of throwing.
                    if (respJson.has("errCode")) {
                        int errCode = respJson.getInt("errCode");
                        if (errCode == 0) {
                            if (respJson.has("msgType")) {
                                int msgType = respJson.getInt("msgType");
                                switch (msgType) {
                                    case 59910://登录
                                        if (isUserLogin) {
                                            isUserLogin = false;
                                            if (respJson.has("data")) {
                                                JSONArray loginArray = respJson.getJSONArray("data");
                                                // Only the first data element is passed on; an empty
                                                // array throws after isUserLogin was already
                                                // cleared, so no login callback fires for that
                                                // attempt.
                                                if (myBridge.getExistingLoginCallback() != null)
                                                    myBridge.getExistingLoginCallback().onLoginSuccess(loginArray.getJSONObject(0));
                                            }
                                        }
                                        break;
                                    case 59918://返回RealPlay的流媒体接口认证码
                                        if (respJson.has("data")) {
                                            JSONObject authentication = respJson.getJSONObject("data");
                                            if (myBridge.getExistingMainCallback() != null)
                                                myBridge.getExistingMainCallback().onStartRealPlaySuccess(authentication);
                                        }
                                        break;
                                    case 8290://获取摄像头状态信息
                                        if (respJson.has("data")) {
                                            JSONObject cameraState = respJson.getJSONObject("data");
                                            if (myBridge.getExistingCameraInfoCallback() != null)
                                                myBridge.getExistingCameraInfoCallback().onGetCameraInfo(cameraState);
                                        }
                                        break;
                                    case 8333://获取云存储状态信息
                                        if (respJson.has("data")) {
                                            JSONObject query = respJson.getJSONObject("data");
                                            if (myBridge.getExistingMainCallback() != null)
                                                myBridge.getExistingMainCallback().onCloudStorageQuery(query);
                                        }
                                        break;
                                }
                            }
                        }
                        else if (errCode == -1228) {
                            if (respJson.has("msgType")) {
                                int msgType = respJson.getInt("msgType");
                                if (msgType == 59927) {
                                    JSONArray loopArray = respJson.getJSONArray("data");
                                    int statuCode = loopArray.getJSONObject(0).getInt("ConnectStates");
                                    handler.obtainMessage(1, statuCode, 0).sendToTarget();
                                }
                            }
                        } else {
                            // Any other nonzero errCode is reported only while a login is pending,
                            // and before a login starts or after one succeeds such errors are
                            // dropped.
                            if (isUserLogin) {
                                if (myBridge != null)
                                    myBridge.onError(errCode);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The success branches of msgCallback read myBridge without a null check, so it is created
        // before the SDK is initialized.
        myBridge = new MsgBridge();
        TGClientSDK.getInstance().TGClient_Init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The bridge is created here if onCreate has not yet done so, and its callback is then
     * replaced with the given one.
     */
    public void setCallback(BaseCallback callback) {
        if (myBridge == null) {
            myBridge = new MsgBridge();
        }
        myBridge.setCallback(callback);
    }

    public void removeCallback(BaseCallback callback) {
        myBridge.setCallback(null);
    }

    @Override
    public void onLoginClick(LoginRequest request, PDialogListener dialogListener) {
        request.setCallback(msgCallback);
        isUserLogin = true;
        PersonManager.getPersonManager().doLogin(request, dialogListener);
    }

    /**
     * The first call builds one MainListenerImpl, and every later call returns that same instance.
     */
    public MainListeners getMainActionListener() {
        if (mainActivityListeners == null) {
            mainActivityListeners = new MainListenerImpl();
        }
        return mainActivityListeners;
    }

    @Override
    public void onDestroy() {
        TGClientSDK.getInstance().TGClient_Destroy();
        super.onDestroy();
    }

    public class MyBinder extends Binder {

        /**
         * getService returns the service object itself, which is usable only by clients in the
         * same process.
         */
        public MsgService getService() {
            return MsgService.this;
        }
    }
}
