/*
 * Ties the TGClientSDK singleton to the service's lifetime: the SDK is initialized when the
 * service is created and destroyed when the service is destroyed. Bound clients receive MyBinder,
 * whose getService returns the service itself. START_STICKY has the system recreate the service
 * after killing it, which runs the SDK init again.
 */
package net.obbelor.teacher.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

public class TGVideoPlayService extends Service {

    private final IBinder binder = new MyBinder();


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("weixx", "TGVideoPlayService...");
        TGClientSDK.getInstance().TGClient_Init();  //初始化SDK服务

    }

    @Override
    public void onDestroy() {

        TGClientSDK.getInstance().TGClient_Destroy();
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public class MyBinder extends Binder {

        public TGVideoPlayService getService() {
            return TGVideoPlayService.this;
        }
    }


}
