/*
 * Runs a sticky, bound Android service that initializes the TGClientSDK client on creation and
 * destroys it on destruction, and turns the SDK's JSON messages into calls on whatever screen is
 * registered through a ServiceBridge. A client binds, gets the instance from MyBinder, registers a
 * BaseCallback with setCallback and calls doLogin, which sets isUserLogin and hands PersonManager
 * a LoginRequest carrying msgCallback. msgCallback reads errCode and msgType, sends each
 * successful payload by msgType to the bridge's MessageCallback listener, and on errors either
 * broadcasts a relogin notice, posts a reconnect toast through the handler or passes the code to
 * reportError.
 */
package com.zentalix.yuanjian.family.Utils.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgService extends Service {
    private static final String TAG = "Msg-Service";

    /**
     * Created in onCreate, or by setCallback if it is still null; it holds the single registered
     * callback and its cached MessageCallback view.
     */
    ServiceBridge myBridge;
    private final IBinder binder = new MyBinder();
    /**
     * Set by doLogin and never reset in this class, so after the first login every -9 error on
     * msgType 59910 triggers the relogin broadcast.
     */
    boolean isUserLogin = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, which
     * is the main thread for an Android service, so the toast is shown there whichever thread
     * posts the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 carries the ConnectStates value posted from the -1228 branch, and only
                    // 1 counts as success; for example ConnectStates 0 shows "reconnect status :
                    // false".
                    boolean isSuccess = msg.arg1 == 1;
                    Toast.makeText(MsgService.this, "reconnect status : " + isSuccess, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    private TGClientSDK.MsgCallBack msgCallback = new TGClientSDK.MsgCallBack() {

        @Override
        public void onCallback(String json, int i) {
            try {
                LogUtil.i(TAG, "aaaaaaaa" + json);
                if (!TextUtils.isEmpty(json)) {

                    // If errCode or msgType is missing, getInt throws a JSONException that the
                    // catch below prints, so a malformed message is dropped before any dispatch.
                    JSONObject responseJson = new JSONObject(json);
                    int errCode = responseJson.getInt("errCode");
                    int msgType = responseJson.getInt("msgType");
                    //logic operations
                    if (errCode == 0) {


                        switch (msgType) {
                            case 8224://返回启动主动发送音视频数据
                                // optJSONObject gives null rather than throwing when data is
                                // absent or not an object, so onStartSendStream may receive null;
                                // the other cases use getJSONObject and abandon the message
                                // instead.
                                JSONObject jsonObject = responseJson.optJSONObject("data");
                                // getListener is null unless the registered callback implements
                                // MessageCallback, so a screen registered with a plain
                                // BaseCallback gets no data events.
                                if (myBridge.getListener() != null)
                                    myBridge.getListener().onStartSendStream(jsonObject);

                                break;
                            case 12289://账号在其他地方登陆 告知登出
                                JSONObject loginData = responseJson.getJSONObject("data");
                                // The login data goes out as a string extra together with this
                                // app's package name, which lets receivers of this shared action
                                // compare package_name.
                                Intent others = new Intent("action_account_login_in_other_place");
                                others.putExtra("action_receive_call_request", loginData.toString());
                                others.putExtra("package_name", getPackageName());
                                sendBroadcast(others);
                                break;
                            case 12290://获取会议响应
                                JSONObject meetingResponse = responseJson.getJSONObject("data");
                                if (myBridge.getListener() != null)
                                    myBridge.getListener().onGetMeetingResponse(meetingResponse);
                                break;
                            case 12291://停止会议请求
                                JSONObject stopResponse = responseJson.getJSONObject("data");
                                if (myBridge.getListener() != null)
                                    myBridge.getListener().onStopMeetingRequest(stopResponse);
                                break;
                            case 8290://获取设备状态
                                JSONObject statusResponse = responseJson.getJSONObject("data");
                                // The status object sits one level deeper, under data.jsonstr, and
                                // if jsonstr is missing or not an object getJSONObject throws and
                                // the message is dropped.
                                JSONObject deviceStatus = statusResponse.getJSONObject("jsonstr");

                                if (myBridge.getListener() != null) {
                                    myBridge.getListener().onGetDeviceStatus(deviceStatus);
                                }
                                break;
                            case 8292://获取设备列表
                                JSONArray listArray = responseJson.getJSONArray("data");
                                // Only the first array element is read, and its JSON member must
                                // be an object; an empty data array makes getJSONObject(0) throw,
                                // which drops the message.
                                JSONObject deviceList = listArray.getJSONObject(0).getJSONObject("JSON");
                                if (myBridge.getListener() != null) {
                                    myBridge.getListener().onGetDeviceList(deviceList);
                                }
                                break;
                            case 8277://获取报警记录
                                JSONObject alarmData = responseJson.getJSONObject("data");
                                if (myBridge.getListener() != null) {
                                    myBridge.getListener().onGetAlarmList(alarmData);
                                }
                                break;
                            case 135://获取历史视频文件下载
                                JSONObject videoData = responseJson.getJSONObject("data");
                                if (myBridge.getListener() != null)
                                    myBridge.getListener().onGetASQuery(videoData);
                                break;
                            case 278://获取热力图背景图片
                                JSONObject picData = responseJson.getJSONObject("data");
                                if (myBridge.getListener() != null) {
                                    myBridge.getListener().onGetHeatPictureUrl(picData);
                                }
                                break;
                            case 130://获取GPS行动轨迹
                                JSONObject gpsPathData = responseJson.getJSONObject("data");

                                if (myBridge.getListener() != null)
                                    myBridge.getListener().onGetGPSPathTask(gpsPathData);
                                break;
                            case 8353://获取某时间段的截图文件列表
                                JSONObject getSnapshotData = responseJson.getJSONObject("data");
                                if (myBridge.getListener() != null)
                                    myBridge.getListener().onGetSnapshotFileList(getSnapshotData);
                                break;
                            case 8333://获取云存储状态
                                JSONObject query = responseJson.getJSONObject("data");
                                if (myBridge.getListener() != null)
                                    myBridge.getListener().onCloudStorageQuery(query);
                                break;
                            case 8257://获取设备的组织结构
                                JSONObject organizeData = responseJson.getJSONObject("data");
                                if (myBridge.getListener() != null)
                                    myBridge.getListener().onGetOrganize(organizeData);
                                break;
                        }
                    } else {
                        switch (errCode) {
                            // A -9 error broadcasts a relogin only after doLogin has run and only
                            // for msgType 59910; any other -9 is neither broadcast nor reported.
                            case -9://密码验证错误或 登陆异常
                                if (isUserLogin) {
                                    if (msgType == 59910) {
                                        Intent relogin = new Intent("action_account_login_in_other_place");
                                        relogin.putExtra("package_name", getPackageName());
                                        sendBroadcast(relogin);
                                    }
                                }
                                break;
                            case -233:
                                // There is no break here, so after notifying onStopSendStream for
                                // msgType 8223 control falls into the -1228 case, where the 59927
                                // check fails for 8223 and the break ends the switch.
                                if (msgType == 8223) {
                                    if (myBridge.getListener() != null)
                                        myBridge.getListener().onStopSendStream(msgType);
                                }
                                // 继续检查连接状态
                            case -1228:
                                if (msgType == 59927) {
                                    JSONArray loopArray = responseJson.getJSONArray("data");
                                    // ConnectStates from the first data element becomes arg1 of a
                                    // what-1 message; for example [{"ConnectStates":1}] leads the
                                    // handler to show true.
                                    int responseType = loopArray.getJSONObject(0).getInt("ConnectStates");
                                    //ConnectStates = 1 链接成功 其它失败
                                    handler.obtainMessage(1, responseType, 0).sendToTarget();
                                }
                                break;
                            // Every other nonzero errCode reaches the registered callback through
                            // reportError, which does nothing when no callback is set; -9, -233
                            // and -1228 never arrive here.
                            default:
                                //此处 需注意避免一些误报错
                                if (myBridge != null)
                                    myBridge.reportError(errCode);
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                // Parse failures are only printed, and onCallback returns normally, so its caller
                // sees no exception.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // msgCallback reads myBridge without a null check in most branches, so the bridge has to
        // exist before the SDK is initialized and can deliver messages.
        myBridge = new ServiceBridge();
        TGClientSDK.getInstance().TGClient_Init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is ignored.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same MyBinder, through which a client in the same process reaches
        // this instance directly.
        return binder;
    }

    @Override
    public void onDestroy() {
        // The SDK is torn down before the superclass call, the reverse of onCreate, which
        // initializes it after the superclass call.
        TGClientSDK.getInstance().TGClient_Destroy();
        super.onDestroy();
    }

    /**
     * This replaces any earlier callback, and ServiceBridge also drops its cached listener so that
     * the next lookup reads the new callback.
     */
    public void setCallback(BaseCallback callback) {
        if (myBridge == null) {
            myBridge = new ServiceBridge();
        }
        myBridge.setCallback(callback);
    }

    public void removeCallback(BaseCallback callback) {
        // After this, getListener returns null and reportError does nothing until setCallback is
        // called again.
        myBridge.setCallback(null);
    }

    public void doLogin(LoginRequest request) {
        // msgCallback is attached to the request and isUserLogin is raised before PersonManager
        // receives it, so a -9 reply to this login is already handled as one.
        request.setCallback(msgCallback);
        isUserLogin = true;
        PersonManager.getPersonManager().doLogin(request);
    }

    /**
     * getService returns the service object itself, which is usable only by clients in the same
     * process.
     */
    public class MyBinder extends Binder {

        public MsgService getService() {
            return MsgService.this;
        }
    }
}
