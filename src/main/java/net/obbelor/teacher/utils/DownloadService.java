/*
 * Downloads a file named by the "fileUrl" extra into /mnt/sdcard/obbelor/ and shows its progress
 * in a notification. onStart derives the file name, builds the notification and hands the URL,
 * folder and mHandler to a Downloader. mHandler then updates the notification from message 1
 * (progress), 2 (done) or 3 (failed), and stops the service on 2 or 3.
 */
package net.obbelor.teacher.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import net.obbelor.teacher.MainActivity;
import net.obbelor.teacher.R;

@SuppressLint("HandlerLeak")
public class DownloadService extends Service {

	// 通知栏
	private NotificationManager updateNotificationMgr;
	private Notification updateNotification;
	// 通知栏跳转Intent
	private Intent updateIntent;
	private PendingIntent updatePendingIntent;

	private int fileSize;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// 去掉首尾字符后取最后一段作为文件名
		String apkUrl = (String) intent.getSerializableExtra("fileUrl");
		apkUrl = apkUrl.substring(1, apkUrl.length() - 1);
		String[] parts = apkUrl.split("/");
		String fileName = parts[parts.length - 1];

		this.updateNotificationMgr = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		this.updateNotification = new Notification();

		// 设置下载过程中，点击通知栏，回到主界面
		updateIntent = new Intent(this, MainActivity.class);
		// Tapping the notification opens MainActivity.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,0);
		// 设置通知栏显示内容
		updateNotification.icon = R.drawable.ic_launcher;
		updateNotification.contentView = new RemoteViews(getPackageName(),R.layout.mynotification_progressbar);
		updateNotification.contentView.setProgressBar(R.id.pb_notifi, 100, 0, false);
		updateNotification.contentIntent = updatePendingIntent;
		// 开始下载
		startDownload(apkUrl, fileName);
	}
	/**
	 * Created along with the service, so it handles messages on the main thread's looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) { // 更新
				// arg1 is the percentage shown, from 0 to 100; obj must be an Integer.
				int bfb = msg.arg1;
				fileSize = (Integer) msg.obj;

				updateNotification.contentView.setProgressBar(R.id.pb_notifi,
						100, msg.arg1, false);
				updateNotification.contentView.setTextViewText(R.id.tv_downInfo,
						getString(R.string.download_progress) + msg.arg1 + "%");
				// Every notify uses id 0, so each update replaces the previous notification.
				updateNotificationMgr.notify(0, updateNotification);
			} else if (msg.what == 2) { // 下载完成
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				updateNotification.contentIntent = updatePendingIntent;
				// 更新Notification
				updateNotification.contentView.setTextViewText(R.id.tv_downInfo,
						getString(R.string.umeng_common_download_finish));
				updateNotification.contentView.setProgressBar(R.id.pb_notifi,
						100, 100, false);
				updateNotificationMgr.notify(0, updateNotification);
				// 停止服务
				stopSelf();
				stopSelf();
			} else if (msg.what == 3) { // 下载失败
				// 更新Notification
				updateNotification.contentView.setTextViewText(R.id.tv_downInfo,
						getString(R.string.umeng_common_download_failed));
				updateNotificationMgr.notify(0, updateNotification);
				// 停止服务
				stopSelf();
			}
		}
	};

	public void startDownload(String downPath, String saveFileName) {
		String filePath = "/mnt/sdcard/obbelor/";// 定义下载路径
		Downloader downloader = new Downloader(downPath, filePath,saveFileName, this, mHandler);
		downloader.downloder();// 调用下载方法
	}
}
