/*
 * Downloads one file from the start intent's "address" URL on a worker thread, saves it under
 * FileManager.SDPATH, and shows progress in a custom notification. updateRunnable reports the
 * outcome to updateHandler. On success the handler turns the notification into an install prompt
 * and opens the installer; on failure it retries until the third failure. A static flag keeps at
 * most one download running, and the service stops itself after each handled result.
 */
package net.obbelor.teacher.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;

import net.obbelor.teacher.MainActivity;
import net.obbelor.teacher.R;
import net.obbelor.teacher.utils.FileManager;

/**
 * 下载的服务类
 */
public class UpdateBarService extends Service{

	private int titleId = 0;
	private static final int DOWNLOAD_COMPLETE = 1;
	private static final int DOWNLOAD_FAIL = -1;
	private String urlAddress = "";
	private String fileName;
	/**
	 * Set by download and read by the handler to build the install intent.
	 */
	File file;
	/**
	 * Every notify call uses this id, so each update replaces the previous notification.
	 */
	private static final Integer OWNNOTIFICATION = 123;
	private NotificationManager levelNotificationManager = null;
	private Notification levelNotification = null;
	/**
	 * Counts failed attempts: the first failure sets 1 and retries, the second sets 2 and retries,
	 * and the third sets 3 and gives up.
	 */
	int iCount = 0;
	/**
	 * Shared by all worker threads; it is set under the class lock in updateRunnable and cleared
	 * when a result is handled or an attempt fails.
	 */
	private static boolean isDownloading = false;
	
	/**
	 * Built on the main thread that constructs the service, so the notification and activity work
	 * below runs there rather than on the download thread.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				//下载完成之后
				isDownloading = false;
				levelNotification.contentView.setViewVisibility(R.id.tv_info, View.VISIBLE);
				levelNotification.contentView.setViewVisibility(R.id.rl_downloading, View.GONE);
				levelNotification.defaults = Notification.DEFAULT_ALL;
				Intent it = new Intent(Intent.ACTION_VIEW);
				// A Service context has no task of its own, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setDataAndType(Uri.fromFile(file.getAbsoluteFile()), "application/vnd.android.package-archive");
				PendingIntent contentIntent = PendingIntent.getActivity(UpdateBarService.this, 0, it, 0);
				levelNotification.flags = Notification.FLAG_AUTO_CANCEL;
				levelNotification.contentIntent = contentIntent;
				levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);
				UpdateBarService.this.stopSelf();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file.getAbsoluteFile()), "application/vnd.android.package-archive");
				UpdateBarService.this.startActivity(intent);
				break;
			case DOWNLOAD_FAIL:
				iCount = iCount + 1;
				if(iCount < 3) {
					new Thread(new updateRunnable()).start();
				}
				else {
					isDownloading = false;
					// Null when the attempt failed before download built the notification, for
					// example on a connect timeout.
					if (levelNotification != null) {
					levelNotification.flags = Notification.FLAG_AUTO_CANCEL;
					levelNotification.contentView.setViewVisibility(R.id.tv_info, View.VISIBLE);
					levelNotification.contentView.setViewVisibility(R.id.rl_downloading, View.GONE);
					levelNotification.contentView.setTextViewText(R.id.tv_info, getString(R.string.umeng_common_download_failed));
					levelNotification.defaults = Notification.DEFAULT_ALL;
					levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);
					}
					UpdateBarService.this.stopSelf();
				}
				break;
			// Reached when download returned 0 bytes, because message.what then stays 0.
			default: //出现其他错误
				isDownloading = false;
				UpdateBarService.this.stopSelf();
				break;
			}
		}
	};

	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result;
		// The system passes a null intent when it restarts the service, and no download starts in
		// that case.
		if (intent == null) {
			result = super.onStartCommand(intent, flags, startId);
		} else {

			titleId = intent.getIntExtra("titleId", 0);
			urlAddress = intent.getStringExtra("address");
			new Thread(new updateRunnable()).start();

			result = super.onStartCommand(intent, flags, startId);
		}
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Uses at most two decimals, and KB below 1 MB: 1536 gives 1.5KB and 2621440 gives 2.5MB.
	 */
	@SuppressLint("UseValueOf") public String calcuteSize(int size) {
		String ret = "";
		DecimalFormat df = new DecimalFormat("###.##");

		if(size < 1024 * 1024){
			float f = (float)size / (float)1024;
			ret = df.format(new Float(f).doubleValue()) + "KB";
		}else{
			float f = (float)size / (float)1048576;
			ret = df.format(new Float(f).doubleValue()) + "MB";
		}
		
		return ret;
	}
	
	/**
	 * Returns the number of bytes written; any exception reaches updateRunnable and counts as a
	 * failed attempt.
	 */
	private Long download(String url) throws MalformedURLException, IOException{
		
		// A URL ending in /files/app.apk yields app.apk.
		String filename = url.substring(url.lastIndexOf("/") + 1);
		fileName = filename;
		
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Asks for an uncompressed body so the content length matches the bytes read and the
		// percentages add up.
		conn.setRequestProperty("Accept-Encoding", "identity");
		conn.setConnectTimeout(2000);
		conn.setReadTimeout(20000);
		conn.connect();
		
		// The length is -1 when the server sends none; that and zero both abort here, since
		// progress divides by this size.
		int fileSize = conn.getContentLength();
		if (fileSize <= 0)
			throw new RuntimeException(getString(R.string.no_data_size));
		
		String appSize = calcuteSize(fileSize);
		long downLoadFileSize = 0;

		levelNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		levelNotification = new Notification(R.drawable.ic_launcher, getString(R.string.start_download), System.currentTimeMillis());
		levelNotification.flags = Notification.FLAG_ONGOING_EVENT;

		RemoteViews view = new RemoteViews(getPackageName(), R.layout.updata_nitification);
		
		levelNotification.contentView = view;
		
		Intent intent = new Intent(this,MainActivity.class);
		
		levelNotification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		
		levelNotification.contentView.setTextViewText(R.id.tv_progress, "0%"); 
		
		levelNotification.contentView.setTextViewText(R.id.tv_size, appSize);
		levelNotification.contentView.setTextViewText(R.id.tv_appName, filename);
		Date date=new Date(System.currentTimeMillis());
		levelNotification.contentView.setTextViewText(R.id.tv_time, ""+(date.getHours()+":"+date.getMinutes()));
		levelNotification.number++;

		levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);
		
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			file = new File(FileManager.SDPATH + filename);
			file.getParentFile().mkdirs();
			file.createNewFile();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int numread = 0;
			int downloadCount = 0;
			while ((numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;
				// Holds the percentage minus one. Because downloadCount rises by only one per
				// update, this limits updates to about one per percent instead of one per 1 KB
				// chunk.
				int temp = (int) ((downLoadFileSize* 100) / fileSize) - 1;
				// 为了防止频繁的通知导致应用吃紧，百分比增加1
				if (downloadCount == 0 || temp > downloadCount) {
					downloadCount ++;
					levelNotification.contentView.setProgressBar(R.id.pb, 100, (int) (downLoadFileSize * 100 / fileSize), false);
					levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);
					
					levelNotification.contentView.setTextViewText(R.id.tv_progress, (int) (downLoadFileSize * 100 / fileSize)+"%");

					levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);
				}
			}
		} finally {
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
		return downLoadFileSize;
	}
	
	class updateRunnable implements Runnable {
		/**
		 * Obtained when the runnable is constructed; it is never sent if run returns early because
		 * another download is running.
		 */
		Message message = updateHandler.obtainMessage();

		@Override
		public void run() {
			try 
			{
				// Checks and sets the flag together under the lock so two threads cannot both
				// start a download.
				synchronized (UpdateBarService.class) {
					if(isDownloading) {
						return;
					}
					isDownloading = true;
				}
				
				long downloadSize = download(urlAddress);
				if (downloadSize > 0) {
					//下载成功
					message.what = DOWNLOAD_COMPLETE;
				}
				
			} catch (Exception ex) {
				message.what = DOWNLOAD_FAIL;
				// Cleared here so the retry thread started by the handler passes the check.
				isDownloading = false;
				ex.printStackTrace();
			}
			updateHandler.sendMessage(message);
		}
	}
}
