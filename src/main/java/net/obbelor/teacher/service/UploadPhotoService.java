/*
 * Queues photos, uploads each to Qiniu one at a time on a single consumer thread, and, once a
 * whole batch has uploaded, posts the collected thumbnail URLs to an album endpoint. Callers bind
 * through MyBinder and call put. The consumer takes an entry, waits half a second and starts an
 * upload whose completion handler appends to urlList and entityList in matching order. A batch
 * counts as complete when the queue is empty and urlList holds uploadSize URLs. The album request
 * then runs on its own looper thread, and its onFinish removes the sent entries and checks again
 * for a next batch; each state change is broadcast locally.
 */
package net.obbelor.teacher.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.entities.PhotoInfoEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpHelper;
import net.obbelor.teacher.utils.NetWorkUtils;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.QiNiuManager;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * @说明：上传照片到七牛，再添加到相册
 */
public class UploadPhotoService extends Service {
	private final static String TAG = UploadPhotoService.class
			.getSimpleName();
	/**
	 * At most 100 entries can wait; put uses offer, which drops an entity without error when the
	 * queue is full.
	 */
	private ArrayBlockingQueue<PhotoInfoEntity> queue = new ArrayBlockingQueue<PhotoInfoEntity>(100);
	private Thread thread;
	private PhotoInfoEntity photoInfoEntity;
	/**
	 * Keeps the consumer loop running; onDestroy clears it.
	 */
	private boolean flag = false;
	ArrayList<String> urlList=new ArrayList<String>();
	/** The entities whose uploads gave urlList's URLs, in the same order. */
	ArrayList<PhotoInfoEntity> entityList=new ArrayList<PhotoInfoEntity>();
	/**
	 * The expected number of photos in the current batch, compared against urlList.size(); it is
	 * static, so every instance shares it, and onDestroy resets it to 0.
	 */
	public static int uploadSize=0;

	@Override
	public void onCreate() {
		super.onCreate();
		// 开启消费者线程; the flag is set first, or the consumer may see it false and end at once.
		flag = true;
		thread = new Thread(new Consumer());
		thread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * 消费者线程
	 */
	private class Consumer implements Runnable {
		@Override
		public void run() {
			Boolean autoUpload = ObbelorApplication.isNetWifi;
			while (flag) {
				try {
						// take blocks until an entry arrives; the interrupt from onDestroy breaks
						// it out, the exception is printed, and the loop then ends because flag is
						// false.
						photoInfoEntity = queue.take();
						Thread.sleep(500);
						uploadPoto2Qiniu(photoInfoEntity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	/**
	 * 添加PhotoInfoEntity
	 * @param entity
	 */
	public void put(PhotoInfoEntity entity) {
		// Null entries are ignored.
		if (entity != null) {
			queue.offer(entity);
		}
	}
	/**
	 * 添加list<Photo>
	 * @param photoinfoInList
	 */
	public void put(List<PhotoInfoEntity> photoinfoInList) {
		if (photoinfoInList != null) {
			for (PhotoInfoEntity entity : photoinfoInList) {
				put(entity);
			}
		}

	}
	/**
	 * 取得队列大小
	 * @return
	 */
	public int getQueueSize() {	
		return queue.size();
	}
	/**
	 * 上传图片到七牛服务器
	 * @param entity
	 */

	private void uploadPoto2Qiniu(final PhotoInfoEntity entity) {
		final String type = "photo";
		UpCompletionHandler completionHandler = new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo rinfo,
					JSONObject response) {
				String status = rinfo.statusCode + "";
				String param1 = key;
				Log.e("devlog_7牛上传" , "statusCode" + status + "|param1:"
						+ param1 + "|isOk:" + rinfo.isOK() + "|errInfo:"
						+ rinfo.error + "|JSONObject:" + response);
				if (rinfo.isOK()) {
					if (!Utils.isEmptyString(key)) {
						String url = null;
						// The query asks Qiniu for a scaled image no larger than 601 by 601
						// pixels.
						url = QiNiuManager.getInstance().getDomain(type) + "/"
								+ key+"?imageView2/2/w/601/h/601";
						Log.e("devlog", "七牛图片上传后的缩略图url" + url);
						urlList.add(url);
						entityList.add(entity);
						// 提交到七牛成功，发送已上传状态
						setUploadStatus(entity, Properties.UPLOAD_SUCCESS);
					}
					Log.e("devlog", "uploadSize:" + urlList.size());
					// Runs after every successful response, including one with an empty key, which
					// adds no URL to the count.
					uploadToAlbumIfBatchComplete(entity);
				} else {
					setUploadStatus(entity, Properties.UPLOAD_FAIL);
				}
			}
		};
		// 进度处理
		UpProgressHandler progressHandler = new UpProgressHandler() {
			@Override
			public void progress(String key, double percent) {
				// The SDK reports a fraction from 0 to 1; the cell shows a percentage.
				entity.uploadListener.updateProgress((int)(percent * 100));
				
			}
		};
		// Without a token the entity is not uploaded and no status is broadcast for it.
		if (QiNiuManager.getInstance().isHasToken()) {
			QiNiuManager.getInstance().doUpload(entity.url, type,
					completionHandler, new UploadOptions(null, null, true,
							progressHandler, null));
		}

	}
	/**
	 * Sends the collected URLs to the album once the queue is empty and the whole batch has
	 * uploaded.
	 */
	private void uploadToAlbumIfBatchComplete(final PhotoInfoEntity entity) {
		// Example: with uploadSize 3 and the queue empty, the third URL added starts the album
		// request, while the first two only record their URLs.
		if (queue.size() ==0&&(uploadSize == urlList.size())) {
			Log.e("devlog", "takephoto1111");
			//七牛服务器上传完成后，请求接口上传图片到指定相册
			new Thread() {
				public void run() {
					Log.e("devlog", "takephoto");
					uploadPhotosToAlbum(urlList, entity);
				}
			}.start();
		}
	}
	/**
	 * 上传图片到相册
	 * @param urlList
	 * @param entity
	 */
	public void uploadPhotosToAlbum(ArrayList<String>  urlList, PhotoInfoEntity entity){
		// urlList must hold at least one URL; the URLs are joined with commas, e.g. [a, b, c]
		// gives "a,b,c".
		StringBuffer pfiles = new StringBuffer();
		 pfiles.append(urlList.get(0));
		for (int i = 1; i < urlList.size(); i++) {
			String url=urlList.get(i);
			pfiles.append(",");
			pfiles.append(url);
		}
		uploadPhotosToAlbum(entity,pfiles.toString());

	}
	/**
	 * 上传图片到相册
	 * @param entity
	 * @param picUrl
	 */
	public void uploadPhotosToAlbum(final PhotoInfoEntity entity,final String picUrl) {
		// When offline, only the given entity is marked failed and the collected URLs stay in the
		// lists.
		if(!NetWorkUtils.isNetConnect(this.getApplicationContext())){
			setUploadStatus(entity, Properties.UPLOAD_FAIL);//设置为失败状态
		}else{
			// Looper.prepare throws if the thread already has a looper, so this must run on a
			// thread without one, such as the one started in uploadToAlbumIfBatchComplete.
			Looper.prepare();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams commParams = new RequestParams();
			commParams.put("Token", ObbelorApplication.token);
			commParams.put("aid", entity.aid);
			commParams.put("pfiles", picUrl);
			// Counted from the string actually sent, e.g. "a,b,c" gives 3, so onFinish removes
			// exactly these entries even if more arrive meanwhile.
			final int sentCount = picUrl.split(",").length;
			commParams = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_ADDPHOTOS_POST, commParams);
			httpClient.post(HttpConstants.GET_API+ HttpConstants.URL_ALBUM_ADDPHOTOS_POST, commParams, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					try {
						JSONObject jsonObject = new JSONObject(arg2);
						if (jsonObject.getInt("result") == 0) {
							
								Gson gson=new Gson();
								List<String> idList=gson.fromJson(jsonObject.getJSONArray("query").toString(),new TypeToken<List<String>>(){}.getType());
								// Success is broadcast, each id with the photo it belongs to, only
								// when the server returns one id per uploaded photo. Otherwise
								// nothing is sent, and parse errors are swallowed.
								if (uploadSize == idList.size()) {
									for (int i = 0; i < idList.size(); i++) {
										setUploadStatus(entityList.get(i), Properties.UPLOAD_SUCCESS,picUrl,idList.get(i)); //请求成功后，发送成功标识
									}
								}
						} else {
							setUploadStatus(entity, Properties.UPLOAD_FAIL);//设置为失败状态
						}
					} catch (Exception e) {
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					setUploadStatus(entity, Properties.UPLOAD_FAIL);//设置为失败状态
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after both success and failure. The submitted entries are removed on the
					// main thread, where the upload callbacks add them; any collected since stay, and
					// are sent at once when they already make up the whole next batch.
					Looper.myLooper().quit();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							urlList.subList(0, sentCount).clear();//清空集合
							entityList.subList(0, sentCount).clear();
							if (urlList.size() > 0) {
								uploadToAlbumIfBatchComplete(entityList.get(entityList.size() - 1));
							}
						}
					});
				}
				
			});
                       // Blocks this thread and delivers the client's callbacks here until
                       // onFinish quits the looper.
                       Looper.loop();		
		}
	}
	/**
	 * 发送广播，修改对应数据
	 * @param entity
	 * @param status
	 */
	private void setUploadStatus(PhotoInfoEntity entity, int status) {
		Intent intent = new Intent();
		intent.putExtra("PhotoInfoEntity", entity);
		intent.putExtra("upload_status", status);
		// queue_size is the number of entries still waiting at the moment of sending.
		intent.putExtra("queue_size", queue.size());
		intent.setAction("net.obbelor.teacher.intent.action.albumphoto.refreshuploadstatus");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
				intent);

	}
	private void setUploadStatus(PhotoInfoEntity entity, int status,String url,String id) {
		Intent intent = new Intent();
		intent.putExtra("PhotoInfoEntity", entity);
		intent.putExtra("upload_status", status);
		intent.putExtra("id", id);
		intent.putExtra("queue_size", queue.size());
		intent.setAction("net.obbelor.teacher.intent.action.albumphoto.refreshuploadstatus");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
				intent);

	}

	@Override
	public void onDestroy() {
		ObbelorApplication.getInstance().cancelPendingRequests(TAG);
		uploadSize=0;
		// flag is cleared before the interrupt so the woken consumer leaves its loop instead of
		// taking again.
		flag=false;
		try{
			thread.interrupt();
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Returned by onBind so a local client can reach this instance and call put directly.
	 */
	public class MyBinder extends Binder {
		public UploadPhotoService getService() {
			return UploadPhotoService.this;
		}
	}
}
