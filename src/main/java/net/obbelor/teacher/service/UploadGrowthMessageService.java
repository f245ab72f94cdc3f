/*
 * Runs a background upload queue for growth records: records reach put through a client holding
 * the binder or through the receiver that rereads unfinished rows from the local database, and one
 * consumer thread takes them in turn and sends them. Video and audio records have their pictures
 * and media posted through the app's HTTP API before the record is submitted. Picture records are
 * uploaded to Qiniu asynchronously and submitted from a separate thread once the URL buffer
 * reports its last entry. Progress is stored as an upload status per row (1 sending, 4 failed),
 * the success state is saved together with the server's nid and tid, and status writes broadcast a
 * refresh so list screens redraw. The queue, display list, token, loop flag and database adapter
 * are static, so they are shared across service instances.
 */
package net.obbelor.teacher.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.R;
import net.obbelor.teacher.db.DBAdapter;
import net.obbelor.teacher.entities.GrowthRecordUploadEntity;
import net.obbelor.teacher.entities.ReturnObjectEntity;
import net.obbelor.teacher.http.ObbelorGet2Api;
import net.obbelor.teacher.http.ObbelorGet2ApiImpl;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.http.HttpUploladFileUtil;
import net.obbelor.teacher.utils.DebugLog;
import net.obbelor.teacher.utils.ImageUtils;
import net.obbelor.teacher.utils.QiNiuManager;
import net.obbelor.teacher.utils.URLBuffer;
import net.obbelor.teacher.utils.Utils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadGrowthMessageService extends Service {
    /**
     * Caps pmQueue and sizes pmList; once 100 records wait, offer in put rejects new ones and the
     * receiver stops requeueing.
     */
    private static int queueSize = 100;// 队列大小
    /**
     * Bounded and static; the consumer thread blocks on take while it is empty.
     */
    private static BlockingQueue<GrowthRecordUploadEntity> pmQueue = new ArrayBlockingQueue<GrowthRecordUploadEntity>(queueSize);// 重复的消息不发，避免发送重复信息
    /**
     * Copied from ObbelorApplication in onCreate and sent as the Token field on every submit and
     * file upload.
     */
    public static String token;// 当前 的用户 token
    /**
     * Mirror of records accepted by put, exposed through getPmList; the consumer removes each
     * record after sending it, so it holds records that are waiting or in progress.
     */
    private static List<GrowthRecordUploadEntity> pmList = Collections.synchronizedList(new ArrayList<GrowthRecordUploadEntity>(queueSize));// 存放待发送的消息列表

    private Thread consumerThread;// 消费者线程，用来发送数据

    /**
     * Loop condition of Consumer; set true in onCreate and onBind and cleared in onDestroy before
     * the interrupt, so the exception thrown by take ends the loop instead of waiting again.
     */
    private static boolean flag = true;

    /**
     * Shared by the consumer thread, the receiver and the picture submit threads; opened in
     * onCreate and closed and nulled in onDestroy.
     */
    public static DBAdapter dbHelper = null;
    public static ObbelorGet2Api obbelor = null;

    /**
     * Result of the current submit in sendPm; reset at the start of each call so a previous
     * record's success cannot be read as this one's.
     */
    private ReturnObjectEntity mReturnEntity;

    /**
     * Record the consumer is currently sending; the one-argument setUploadStatus writes to this
     * record, so that overload only fits calls made from sendPm on the consumer thread.
     */
    GrowthRecordUploadEntity growthRecordParameter;

    private AutoUploadGrowupRecordReceiver mAutoUploadGrowupRecordReceiver;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(getApplicationContext(), R.string.set_WiFi, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    public boolean isPrivateActivity = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: the database, token and API client are set before the consumer starts,
        // since it may take a record at once, and flag is reset because onDestroy leaves it false.
        dbHelper = new DBAdapter(this);
        dbHelper.open();
        token = ObbelorApplication.token;
        obbelor = new ObbelorGet2ApiImpl();
        consumerThread = new Thread(new Consumer());
        flag = true;
        consumerThread.start();

        mAutoUploadGrowupRecordReceiver = new AutoUploadGrowupRecordReceiver();
        IntentFilter filter = new IntentFilter();
        // A broadcast with this action makes the service requeue unfinished records from the
        // database.
        filter.addAction("android.intent.action.autouploadGrowupRecord");
        registerReceiver(mAutoUploadGrowupRecordReceiver, filter);
    }

    /**
     * 添加消息到队列中
     *
     * @param pm
     */
    public void put(GrowthRecordUploadEntity pm) {
        // contains compares with equals, so a record equal to one already waiting is dropped;
        // offer does not block and returns false when 100 records wait, and then the record is not
        // listed either.
        if (!pmQueue.contains(pm)) {
            boolean sucess = pmQueue.offer(pm);// 成功插入队列中
            if (sucess)
                pmList.add(pm);// 用来显示发送过的消息
        }
    }


    /**
     * 上传成长记录
     *
     * @param pm 成长记录
     */
    private void sendPm(GrowthRecordUploadEntity pm) {
        // 发送消息
        mReturnEntity = null;
        try {
            // 上传状态：1 上传中，3 成功，4 失败
            if (!isNetConnect(this)) {
                pm.upload_status = 4;
                setUploadStatus(pm.upload_status);
            } else {
                pm.upload_status = 1;
                setUploadStatus(pm.upload_status);
                // Type 1 is a video: cover pictures go first, then the video file, and the record
                // is submitted only when both returned URLs are non-empty.
                if (pm.uploadType == 1) {
                    // A video record without cover pictures skips this block, leaving
                    // mReturnEntity null, so it ends as failed below.
                    if (pm.mPictureList != null && pm.mPictureList.size() > 0) {
                        String allpic_complete = upLoadPicToServer(pm.mPictureList);//上传图片返回图片url
                        if (!Utils.isEmptyString(allpic_complete)) {
                            String imaUrl = HttpUploladFileUtil.sendFileVideo(token, HttpConstants.GET_API + HttpConstants.UPLOAD_VOICE_URL_POST, pm.attach_local);
                            if (imaUrl != null && !Utils.isEmptyString(imaUrl)) {
                                List<BasicNameValuePair> params = setNameValueParams(pm, pm.uploadType);
                                params.add(new BasicNameValuePair("video", imaUrl));
                                params.add(new BasicNameValuePair("videopic", allpic_complete));
                                String timelen = pm.attach_time;
                                // A missing length or size is sent as "0"; the null check after
                                // equals still works because "".equals(null) is false.
                                if ("".equals(timelen) || timelen == null)
                                    timelen = "0";
                                params.add(new BasicNameValuePair("timelen", timelen));
                                String size = pm.attach_size;
                                if ("".equals(size) || size == null)
                                    size = "0";
                                params.add(new BasicNameValuePair("size", size));
                                mReturnEntity = obbelor.sendGrowupRecord(UploadGrowthMessageService.this, params);
                                // Status 3 is set only in memory here; it reaches the database
                                // through updateGrowthUploadEntity below when the reply has a
                                // result above -1, otherwise it is overwritten with 4.
                                pm.upload_status = 3;
                            } else {
                                pm.upload_status = 4;
                                setUploadStatus(pm.upload_status);
                            }
                        } else {
                            pm.upload_status = 4;
                            setUploadStatus(pm.upload_status);
                        }
                        // The consumer loop removes the record from pmList again after sendPm
                        // returns; removing an absent entry only returns false.
                        pmList.remove(pm);
                    }
                } else if (pm.uploadType == 4) {
                    // Pictures count as absent when the list is null or empty or its first entry
                    // is empty or at most five characters, e.g. a first entry "a.jpg" (5
                    // characters) sends the audio alone.
                    if (pm.mPictureList == null || pm.mPictureList.size() <= 0 || Utils.isEmptyString(pm.mPictureList.get(0)) || pm.mPictureList.get(0).length() <= 5) {
                        String imaUrl = obbelor.postFile(token, HttpConstants.GET_API + HttpConstants.UPLOAD_VOICE_URL_POST, pm.attach_local);
                        if (!Utils.isEmptyString(imaUrl)) {// 已获取了音频的URL
                            List<BasicNameValuePair> params = setNameValueParams(pm, pm.uploadType);
                            params.add(new BasicNameValuePair("audio", imaUrl));
                            params.add(new BasicNameValuePair("timelen", pm.attach_time));
                            params.add(new BasicNameValuePair("size", pm.attach_size));
                            mReturnEntity = obbelor.sendGrowupRecord(UploadGrowthMessageService.this, params);
                            pm.upload_status = 3;
                        } else {
                            pm.upload_status = 4;
                            setUploadStatus(pm.upload_status);
                        }
                    } else {
                        String allpic_complete = upLoadPicToServer(pm.mPictureList);//上传图片返回图片url

                        if (!Utils.isEmptyString(allpic_complete)) {
                            // The audio is posted only after the picture URLs came back, so a
                            // picture failure skips the audio upload for this record.
                            String imaUrl = obbelor.postFile(token, HttpConstants.GET_API + HttpConstants.UPLOAD_VOICE_URL_POST, pm.attach_local);
                            if (!Utils.isEmptyString(imaUrl)) {// 已获取了音频的URL
                                List<BasicNameValuePair> params = setNameValueParams(pm, pm.uploadType);
                                params.add(new BasicNameValuePair("audio", imaUrl));
                                params.add(new BasicNameValuePair("timelen", pm.attach_time));
                                params.add(new BasicNameValuePair("pic", allpic_complete));
                                params.add(new BasicNameValuePair("size", pm.attach_size));
                                mReturnEntity = obbelor.sendGrowupRecord(UploadGrowthMessageService.this, params);
                                pm.upload_status = 3;
                            } else {
                                pm.upload_status = 4;
                                setUploadStatus(pm.upload_status);
                            }
                        } else {
                            pm.upload_status = 4;
                            setUploadStatus(pm.upload_status);
                        }
                    }
                } else {
                    // image or text, 将本地图片上传到七牛后把url提交给服务器

                    afterUploadQiniu(pm);
                    int size = pm.mPictureList.size();
                    // With pictures the record is submitted later by notyfiyServer on another
                    // thread, and it stays at status 1 until that thread or a failed upload
                    // writes the result.
                    if (size == 0) {
                        List<BasicNameValuePair> params = setNameValueParams(pm, pm.uploadType);
                        // A text-only record is submitted synchronously and handled by the shared
                        // result code below.
                        mReturnEntity = obbelor.sendGrowupRecord(this, params);
                    } else {
                        return;
                    }
                }

                // A result above -1 counts as success; query must be JSON with integer nid and
                // tid, and a missing key raises JSONException, which fails the record.
                if (mReturnEntity != null && mReturnEntity.result > -1) {
                    String message = mReturnEntity.query;
                    JSONObject obj = new JSONObject(message);
                    pm.nid = obj.getInt("nid");

                    pm.tid = obj.getInt("tid");
                    // The refresh is broadcast only if the database update reported success.
                    Boolean b = dbHelper.updateGrowthUploadEntity(pm, "" + ObbelorApplication.uid);
                    if (b) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.getServiceOnRefreshGroupListHandle");
                        sendBroadcast(intent);
                    }
                } else {
                    pm.upload_status = 4;
                    setUploadStatus(pm.upload_status);
                }
            }
        } catch (JSONException e) {
            // Parsing failures only mark the record failed; any other exception also logs the
            // ABB_MomentSendFailure analytics event.
            e.printStackTrace();
            pm.upload_status = 4;
            setUploadStatus(pm.upload_status);
        } catch (Exception e) {
            e.printStackTrace();
            pm.upload_status = 4;
            setUploadStatus(pm.upload_status);
            MobclickAgent.onEvent(this, "ABB_MomentSendFailure");
        }
    }

    private void setUploadStatus(int upload_status) {
        setUploadStatus(growthRecordParameter, upload_status);
    }

    private void setUploadStatus(GrowthRecordUploadEntity entity, int upload_status) {
        // The row is matched by uuid, current user id, school id and class id; the refresh
        // broadcast is sent whether or not the update matched a row.
        Boolean b = dbHelper.updateGrowthUploadEntityByUpStatus(upload_status, entity.uuid, "" + ObbelorApplication.uid, entity.schoold, entity.classid);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.getServiceOnRefreshGroupListHandle");
        sendBroadcast(intent);
    }


    /**
     * 设置上传成长记录的基本参数
     *
     * @param pm
     * @param uploadtype
     * @return
     */
    private List<BasicNameValuePair> setNameValueParams(GrowthRecordUploadEntity pm, int uploadtype) {
        // Fields shared by every submit type; callers append the media fields. utype is always "2"
        // and Token is the static token read in onCreate.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("Token", token));
        params.add(new BasicNameValuePair("utype", "2"));
        params.add(new BasicNameValuePair("uids", pm.uids));
        params.add(new BasicNameValuePair("schoolid", pm.schoold));
        params.add(new BasicNameValuePair("cids", pm.cids));
        DebugLog.s("cids 2 = " + pm.cids);
        params.add(new BasicNameValuePair("type", pm.type));
        params.add(new BasicNameValuePair("content", pm.content));
        params.add(new BasicNameValuePair("lb", ""));
        return params;
    }

    /**
     * 立即压缩，并上传所有图片到服务器
     *
     * @param mPictureList 本地图片URI
     * @return 以逗号相隔的所有图片URL
     */
    private String upLoadPicToServer(List<String> mPictureList) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pictures are posted one by one in list order, so the returned URLs follow that
            // order.
            for (String pic : mPictureList) {
                Bitmap selectedPicture = ImageUtils.getSuitableBitmap(pic);

                Date dt = new Date();
                long time = dt.getTime() / 1000;

                String tempPath = "";
                // 像素超过 900*900 时降低保存质量

                int sss = selectedPicture.getHeight() * selectedPicture.getWidth();
                // Quality drops by 10 when the bitmap exceeds 810,000 pixels: a 1200 by 1000
                // picture (1,200,000) is saved at 90 with the high-quality setting and 80 without,
                // while 800 by 600 gets 100 or 90.
                boolean pressQ = sss > (900 * 900) ? true : false;
                boolean isQualityHigh = ObbelorApplication.pic_quality;
                tempPath = Utils.saveLocalPic(tempPath, String.valueOf(time), isQualityHigh ? (pressQ ? 90 : 100) : (pressQ ? 80 : 90), selectedPicture);
                String tempPicUrl = obbelor.postFile(token, HttpConstants.GET_API + HttpConstants.UPLOAD_PICTURE_URL_POST, tempPath);

                if (!Utils.isEmptyString(tempPicUrl)) {
                    sb.append(tempPicUrl).append(",");
                } else {
                    sb = new StringBuilder();
                    break;
                }
            }
        } catch (OutOfMemoryError e) {
            sb = new StringBuilder();
        } catch (Exception e) {
            sb = new StringBuilder();
            Log.e("uploader", sb.toString());
        }
        // Drops the trailing comma, e.g. "u1,u2," becomes "u1,u2"; a result of five characters or
        // fewer is returned unchanged, comma included.
        return sb.length() > 5 ? sb.substring(0, sb.length() - 1) : sb.toString();
    }

    /**
     * 将图片上传到七牛
     *
     * @param pm
     */
    private void afterUploadQiniu(final GrowthRecordUploadEntity pm) {
        // Each record gets its own buffer, sized to its picture count before any upload starts,
        // so a later record cannot reset it while this record's uploads are still running.
        URLBuffer upLoadUrls = new URLBuffer();
        final int size = pm.mPictureList.size();
        upLoadUrls.setSum(size);
        for (int i = 0; i < size; i++) {
            int index = i;
            String pic = pm.mPictureList.get(i);
            // When getImage returns a path, that path and the picture's index go to pm.updataList
            // and that path is uploaded; otherwise the original path is uploaded.
            String tempPath = Utils.getImage(pic);
            if (tempPath == null) {
                Log.e("uploader", "aaaaaaaaaaaaaaaaaaaa:tempPath == null");
                uploadImg(index, pic, pm, upLoadUrls);
            } else {
                Log.e("uploader", "aaaaaaaaaaaaaaaaaaaa:tempPath != null");
                pm.updataList(tempPath, i);
                uploadImg(index, tempPath, pm, upLoadUrls);
            }
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding sets the loop flag again and hands back a binder whose getService gives clients
        // access to put.
        flag = true;
        return new MessageBinder();
    }


    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        // Clearing flag first means the consumer loop exits after its current iteration or as soon
        // as the interrupt breaks its wait in take.
        flag = false;
        try {
            consumerThread.interrupt();
        } catch (Exception e) {
        }
        consumerThread = null;
        if (mAutoUploadGrowupRecordReceiver != null)
            unregisterReceiver(mAutoUploadGrowupRecordReceiver);
        if (dbHelper != null) {
            dbHelper.close();
            // Nulled after closing so the next onCreate opens a fresh adapter.
            dbHelper = null;
        }
        super.onDestroy();
    }

    public class MessageBinder extends Binder {
        public UploadGrowthMessageService getService() {

            // Returns the running instance so a bound client in the same process can call put
            // directly.
            return UploadGrowthMessageService.this;
        }
    }

    private class Consumer implements Runnable {
        @Override
        public void run() {
            // isNetWifi is read once at start; when it is true and the current network is not
            // Wi-Fi, the thread only posts the Wi-Fi toast and returns, so no record is sent until
            // a later onCreate starts a new thread.
            Boolean bNet = ObbelorApplication.isNetWifi;
            // The return value is ignored; the call is made to refresh bWifiStatus.
            isNetConnect(UploadGrowthMessageService.this);
            if (!bWifiStatus && bNet) {
                Message msg = Message.obtain();
                msg.what = 1;
                mHandler.sendMessage(msg);
            } else {
                while (flag) {
                    try {
                        // take blocks until a record is queued; the record is kept in
                        // growthRecordParameter for the status writes in sendPm.
                        growthRecordParameter = pmQueue.take();
                        sendPm(growthRecordParameter);
                        pmList.remove(growthRecordParameter);
                    } catch (Exception e) {
                        // Any exception, including the interrupt from onDestroy, is logged and the
                        // loop checks flag again.
                        e.printStackTrace();
                        String msg = e.getMessage();
                    }
                }
            }
        }
    }

    /**
     * Written by isNetConnect: false for CMWAP mobile connections and every non-Wi-Fi network,
     * left unchanged when no network is active.
     */
    Boolean bWifiStatus = false;// 判断网络连接类型，是否是Wifi

    public boolean isNetConnect(Context context) {

        try {
            // Returns true when an active network is available and false when there is none or no
            // ConnectivityManager; a CMWAP mobile connection still counts as connected.
            boolean z = false;
            // 获取网络连接管理的对象
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {

                NetworkInfo netWrokInfo = connectivity.getActiveNetworkInfo();

                if (netWrokInfo != null && netWrokInfo.isAvailable()) {

                    // 判断当前网络是否已经连接

                    if (netWrokInfo.getTypeName().equalsIgnoreCase("MOBILE")
                            && !Utils.isEmptyString(netWrokInfo.getExtraInfo())
                            && netWrokInfo.getExtraInfo().equalsIgnoreCase("cmwap")) {
                        try {
                            // The toast has its own try because this method also runs on the
                            // consumer thread, where showing it can throw; the connection still
                            // counts either way.
                            Toast.makeText(context, R.string.check_CMWAP, Toast.LENGTH_SHORT)
                                    .show();
                            bWifiStatus = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        bWifiStatus = netWrokInfo.getTypeName().equalsIgnoreCase("WIFI");
                    }
                    z = true;
                }
            }

            return z;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during the check counts as connected, so the upload is attempted.
            return true;
        }
    }

    public static List<GrowthRecordUploadEntity> getPmList() {
        // Returns the shared synchronized list itself; iterating it from another thread needs a
        // lock on the list.
        return pmList;
    }

    /**
     * 七牛上传图片，全部上传成功后通知服务器
     */
    public void uploadImg(final int index, String filePath,
                          final GrowthRecordUploadEntity pm, final URLBuffer upLoadUrls) {
        // Without a Qiniu token this picture fails at once; the other pictures of the same record
        // are still started by afterUploadQiniu.
        if (QiNiuManager.getInstance().isHasToken()) {
            QiNiuManager.getInstance().doUpload(filePath, "photo",
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String str, ResponseInfo resp,
                                             JSONObject o) {
                            Log.e("uploader_7牛上传", "statusCode" + resp.statusCode
                                    + "|param1:" + str + "|isOk:" + resp.isOK()
                                    + "|errInfo:" + resp.error + "|JSONObject:"
                                    + o);
                            // Success needs an OK response and a non-empty key; the key becomes a
                            // URL on the photo domain with a resize query of width and height 601.
                            if (resp.isOK() && !Utils.isEmptyString(str)) {
                                // 上传成功，统计上传数
                                String url = str;
                                url = QiNiuManager.getInstance().getDomain("photo")
                                        + "/" + str + "?imageView2/2/w/601/h/601";//601*601
                                Log.e("uploader", "七牛图片上传后的缩略图url" + url);
                                upLoadUrls.add(url);
                                // Only the upload that isLast marks as final starts the submit, on
                                // a new thread so the blocking HTTP call does not run inside the
                                // completion callback.
                                if (upLoadUrls.isLast()) {
                                    // 都已经上传成功，更新到服务器
                                    new Thread() {
                                        public void run() {
                                            try {
                                                notyfiyServer(pm, upLoadUrls);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                pm.upload_status = 4;
                                                setUploadStatus(pm, pm.upload_status);
                                            }
                                        }
                                    }.start();

                                }
                            } else {
                                // Status 4 is written for this record directly, since
                                // growthRecordParameter may already hold a later record.
                                pm.upload_status = 4;
                                setUploadStatus(pm, pm.upload_status);
                            }
                        }
                    }, null);
        } else {
            pm.upload_status = 4;
            setUploadStatus(pm, pm.upload_status);
        }
    }


    /**
     * 上传图片到七牛之后，更新信息给服务器
     *
     * @param pm
     * @throws JSONException
     */
    private void notyfiyServer(GrowthRecordUploadEntity pm, URLBuffer upLoadUrls) throws JSONException {
        // A local result, so this thread does not overwrite the field the consumer thread reads in
        // sendPm.
        ReturnObjectEntity mReturnEntity = null;
        // The record is marked 1 again for the length of the submit.
        pm.upload_status = 1;
        setUploadStatus(pm, pm.upload_status);
        if (pm.mPictureList != null && pm.mPictureList.size() > 0) {
            // The buffer's text is sent as the pic field; an empty text fails the record without a
            // submit.
            String allpic_complete = upLoadUrls.toString();
            Log.e("uploader", "提交给示例平台的url字符：" + allpic_complete);
            if (!Utils.isEmptyString(allpic_complete)) {
                List<BasicNameValuePair> params = setNameValueParams(pm, pm.uploadType);
                params.add(new BasicNameValuePair("pic", allpic_complete));
                mReturnEntity = obbelor.sendGrowupRecord(this, params);
                pm.upload_status = 3;
            } else {
                pm.upload_status = 4;
                setUploadStatus(pm, pm.upload_status);
            }
        } else {
            // Without pictures the record is submitted and, on success, its row is removed from
            // the database by user id and uuid.
            List<BasicNameValuePair> params = setNameValueParams(pm, pm.uploadType);
            mReturnEntity = obbelor.sendGrowupRecord(this, params);
            if (mReturnEntity != null && mReturnEntity.result > -1) {
                dbHelper.removeUploadGrouwDataByToken("" + ObbelorApplication.uid, pm.uuid);
            }
        }

        // A JSONException from parsing propagates to the thread started in uploadImg, which marks
        // the record 4.
        if (mReturnEntity != null && mReturnEntity.result > -1) {
            String message = mReturnEntity.query;
            JSONObject obj = new JSONObject(message);
            pm.nid = obj.getInt("nid");

            pm.tid = obj.getInt("tid");
            Boolean b = dbHelper.updateGrowthUploadEntity(pm, "" + ObbelorApplication.uid);
            if (b) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.getServiceOnRefreshGroupListHandle");
                sendBroadcast(intent);
            }
        } else {
            pm.upload_status = 4;
            setUploadStatus(pm, pm.upload_status);
        }
    }

    /**
     * 处理有未上传成功的 消息
     */
    class AutoUploadGrowupRecordReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Runs on each autouploadGrowupRecord broadcast. Every stored record of the current
            // user that is not marked 1 (uploading) is queued again while the queue has room.
            String uid = "" + ObbelorApplication.uid;
            List<GrowthRecordUploadEntity> uploadEntityList = dbHelper.getGrowthUploadEntity(uid);
            if (uploadEntityList != null) {
                int j = uploadEntityList.size();
                for (int i = 0; i < j; i++) {
                    GrowthRecordUploadEntity uploadEntity = uploadEntityList.get(i);
                    if (uploadEntity.upload_status != 1) {
                        // A full queue stops the scan; records after this point keep their stored
                        // status and a later broadcast picks them up.
                        if (pmQueue.remainingCapacity() == 0)
                            break;
                        // put skips a record equal to one already waiting, yet the row is still
                        // marked 1 below, which keeps the next broadcast from queuing it again.
                        put(uploadEntity);
                        uploadEntity.upload_status = 1;
                        dbHelper.updateGrowthUploadEntityByUpStatus(uploadEntity.upload_status, uploadEntity.uuid, uid, uploadEntity.schoold, uploadEntity.classid);
                    } else if (uploadEntity.upload_status == 4) {
                        MobclickAgent.onEvent(context, "ABB_MomentSendFailure");
                    }
                }
            }
        }

    }
}
