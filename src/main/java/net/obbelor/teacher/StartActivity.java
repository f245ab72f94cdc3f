/*
 * Shows the start drawable for about one second, then either resets local data and opens the
 * welcome screen, or routes to the main or login screen. The welcomed flag from AppSetting picks
 * the branch. In the second branch, the analytics, update and feedback settings are applied at
 * once, leftover crash logs are uploaded in the background, and the delayed runnable routes by the
 * token held in the base class. Both delayed runnables finish this activity after starting the
 * next one, so Back does not return to the splash.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengConstants;

import java.io.File;

import net.obbelor.teacher.utils.AppSetting;
import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

public class StartActivity extends PortraitBaseActivity{

    private AppSetting setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        findViewById(android.R.id.content).setBackgroundResource(R.drawable.start);
        setting = AppSetting.getInstance(this);
        final boolean isWelcome = setting.isWelcomed();
        if (isWelcome){
            // Clear caches and show the welcome screen after 1000 ms
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    setting.cleanInternalCache(StartActivity.this);
                    setting.cleanExternalCache(StartActivity.this);
                    setting.cleanSharedPreference(StartActivity.this);
                    // The welcomed flag is written only after the cache and preference clears.
                    setting.setWelcomed(false);
                    startActivity(new Intent(StartActivity.this,WelcomeActivity.class));
                    finish();
                }
            },1000);
        }else{
            // A null token skips the crash upload. An empty but non-null token still reaches
            // checkCrashLogs, unlike the Utils.isEmptyString test in the delayed branch.
            if(token != null){
                checkCrashLogs(token);
            }
            MobclickAgent.setAutoLocation(true);
            MobclickAgent.setDebugMode( false );
            UmengConstants.enableCacheInUpdate = false;
            UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
            MobclickAgent.setUpdateOnlyWifi(false);
            MobclickAgent.update(this);
            MobclickAgent.setDefaultReportPolicy(this, 2);
            MobclickAgent.updateOnlineConfig(this);

            // Go to the main or login screen after 1000 ms
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    if (!Utils.isEmptyString(token)) {
                        // The role comes from the preference key "t", with "0" when the key is
                        // absent, and is stored in ObbelorApplication.get_role before the main
                        // screen starts.
                        String user_name = preferences.getString("t", "0");
                        ObbelorApplication.get_role = user_name;
                        // The school-level request and the address book and binding-info fetches
                        // are started from this runnable next to launching MainActivity; finish()
                        // below still runs right after.
                        getSchoolLevelNewThread(token);
                        startActivity(new Intent(StartActivity.this, MainActivity.class));

                        //获取联系人
                        getAddressBookData(StartActivity.this, null, token, uid, Properties.ADDRESS_BOOK_FLAG_CONTACT);
                        getUserBindingInfo(StartActivity.this, token); //获取绑定信息
                    } else {
                        startActivity(new Intent(StartActivity.this, LoginActivity.class));
                    }
                    finish();
                }
            },1000);
        }
	}

    // Uploads crash logs and deletes the ones uploaded successfully
    public void checkCrashLogs(String token){
        final File dir = new File(FileManager.SDPATH_CRASH);
        if(dir.exists() && dir.isDirectory()){
            // The file list is taken on the calling thread and the worker thread only iterates it.
            // When the folder is missing or the network is down nothing happens, so the logs stay
            // on disk for a later start.
            final File[] logs = dir.listFiles();
            if(isNetConnect(getApplicationContext())){
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        for(int i=0;i<logs.length;i++) {
                            int code = obbelor.uploadCrashFile(token, logs[i]);
                            // Uploads run one after another in file-list order. Any code other
                            // than 0 leaves that file on disk to be sent on a later start.
                            if(code == 0){
                                logs[i].delete();
                            }
                        }
                        return;
                    }
                }).start();
            }
        }
    }
}
