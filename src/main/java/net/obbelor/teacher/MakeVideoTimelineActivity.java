/*
 * Records a short video from the device camera into the app's video directory, shows a countdown,
 * and passes the finished file on through a completion screen to a message-composing screen.
 * Surface callbacks open the camera and send message 4386 to surfaceHandler, which rotates and
 * starts the preview on the UI thread. The record button calls startRecording, whose worker thread
 * configures a MediaRecorder and then runs the 4403 branch to prepare and start it. MyRunnable
 * ticks each second on timeHandler and stops the recording after the countdown. Camera and
 * recorder are shared between the UI thread and that worker through the activity's monitor, taken
 * by the synchronized release methods.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.obbelor.teacher.utils.FileManager;
import net.obbelor.teacher.utils.HomeWatcher;
import net.obbelor.teacher.utils.HomeWatcher.OnHomePressedListener;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.Utils;

@TargetApi(10)
@SuppressWarnings("deprecation")
public class MakeVideoTimelineActivity extends Activity implements
        android.view.View.OnClickListener, SurfaceHolder.Callback {

    ImageView img_trans_camera;
    ImageView img_camera_close;
    ImageView img_camera_flash;
    Button img_find_video;
    ImageView img_play;

    ImageButton btn_takevideo;

    TextView txt_video_time;

    SurfaceView surfaceView;

    /**
     * Created when the activity is constructed on the UI thread, so MyRunnable's view updates run
     * on the main thread.
     */
    Handler timeHandler = new Handler();

    MyRunnable myRunnable = new MyRunnable();

    private Camera camera;

    private SurfaceHolder mSurfaceHolder;

    /**
     * True while a recording is in progress, not merely while the preview shows. The record
     * button, home watcher, trans_camera, the album button and onPause all branch on it.
     */
    private boolean isPreviewRunning = false;

    /**
     * Set true only when a recording is stopped by doStopRecordimg or by the countdown ending.
     */
    private boolean isEnded = false;

    /**
     * Built in onClick just before recording starts, and overwritten by the path the local album
     * returns.
     */
    public String outVideoPath;
    /**
     * Holds the tick count as a decimal string, taken when recording stops.
     */
    public String currentTime;

    /**
     * Filled from FileManager.getFileSize after a successful stop, or for a file chosen from the
     * album.
     */
    public String videoSize;

    private MediaPlayer mMediaPlayer;

    private final int maxDurationInMs = 1000 * 20;
    private MediaRecorder mMediaRecorder;

    /**
     * Stays 0 if the camera lookup in initFindViews throws, which makes trans_camera refuse to
     * switch.
     */
    int cameraNum = 0;

    /**
     * Index passed to Camera.open when switching; trans_camera advances it modulo cameraNum.
     */
    private int cameraCurrentId;

    /**
     * Ticks run by MyRunnable since recording began; reset to 0 on each start. A value above 0
     * makes closing or Back ask before discarding.
     */
    int count;

    @SuppressLint("HandlerLeak")
    Handler surfaceHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A null camera here means opening failed earlier, so the activity reports the camera
            // as in use and closes.
            if (msg.what == 4386) {
                if (mSurfaceHolder.getSurface() != null) {
                    if (camera == null) {
                        Toast.makeText(getApplicationContext(),
                                R.string.camera_used, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Camera.Parameters pm = camera.getParameters();

                        // API 8 and later rotate the preview with setDisplayOrientation; older
                        // versions get string parameters instead, both turned 90 degrees.
                        if (VERSION.SDK_INT >= 8) {
                            camera.setDisplayOrientation(90);
                        } else {
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                                pm.set("orientation", "portrait");
                                pm.set("rotation", 90);
                            }
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                                pm.set("orientation", "landscape");
                                pm.set("rotation", 90);
                            }
                        }

                        camera.setParameters(pm);
                        if (camera != null) {
                            try {
                                camera.setPreviewDisplay(mSurfaceHolder);
                                camera.startPreview();
                            } catch (Throwable e) {
                                closeCamera();
                                e.printStackTrace();
                            }
                        }
                        // Showing a preview is not a recording, so the recording flag is cleared.
                        isPreviewRunning = false;

                    }
                }
            } else if (msg.what == 4403) {

                // Runs on startRecording's worker thread while it holds the activity lock.
                // Exceptions from prepare or start are caught here, so they never reach the catch
                // block in onClick.
                if (mSurfaceHolder.getSurface() != null) {
                    mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
                }
                try {
                    if (mMediaRecorder != null) {
                        mMediaRecorder.prepare();
                        mMediaRecorder.start();
                    }
                } catch (IOException e) {
                } catch (Exception e) {
                }

            }

        }
    };

    /**
     * Handles two flows: result code 36 from the completion screen for a newly recorded file, and
     * 34 from the local album for an existing one. Both forward path, time and size to
     * GrowupWritemsgActivity and close this screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Properties.requestcode_completevideo && resultCode == 36) {
            if (outVideoPath != null) {
                // The media-scanner broadcast lets the gallery index the new file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + outVideoPath)));
            }
            Intent intent = new Intent(MakeVideoTimelineActivity.this,
                    GrowupWritemsgActivity.class);

            intent.putExtra("SEND_ATTACH_TYPE", 1);

            intent.putExtra("from_flag", 0);

            intent.putExtra("THE_PATH_OF_ATTACH", outVideoPath);
            intent.putExtra("THE_TIME_OF_ATTACH", currentTime);
            intent.putExtra("THE_SIZE_OF_ATTACH", videoSize);
            this.startActivity(intent);

            finish();
        } else if (requestCode == Properties.requestcode_completelocalvideo && resultCode == 34) {
            try {
                // A null data or extras throws here, and the catch below shows the generic error
                // toast.
                outVideoPath = data.getExtras().getString(
                        "THE_PATH_OF_ATTACH");
                // An empty path leaves this screen open with no message.
                if (!Utils.isEmptyString(outVideoPath)) {
                    currentTime = data.getExtras().getString(
                            "THE_TIME_OF_ATTACH");
                    videoSize = FileManager.getFileSize(outVideoPath);
                    Intent intent = new Intent(MakeVideoTimelineActivity.this,
                            GrowupWritemsgActivity.class);
                    intent.putExtra("SEND_ATTACH_TYPE", 1);

                    intent.putExtra("from_flag", 0);

                    intent.putExtra("THE_PATH_OF_ATTACH", outVideoPath);
                    intent.putExtra("THE_TIME_OF_ATTACH", currentTime);
                    intent.putExtra("THE_SIZE_OF_ATTACH", videoSize);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {

                // The more specific message is used only when the exception is a
                // FileNotFoundException.
                String tipMsg = getString(R.string.operate_exception_please_check);

                if (e instanceof FileNotFoundException) {
                    tipMsg = getString(R.string.selected_file_deleted_or_readexception);
                }
                Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up and the surface callback registered here; the camera itself is
        // opened later, in surfaceCreated.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.make_video_camera);

        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    /**
     * Called from each onResume and stopped in onPause. A home press while recording stops it and
     * opens the completion screen, as the record button would.
     */
    private void initHomeWatch() {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

            @Override

            public void onHomePressed() {

                if (isPreviewRunning) {
                    doStopRecordimg();
                }

            }

            @Override

            public void onHomeLongPressed() {

                if (isPreviewRunning) {
                    doStopRecordimg();
                }

            }

        });

        mHomeWatcher.startWatch();

    }

    /**
     * Besides binding views, this picks a camera id. The loop keeps the last back-facing index,
     * and the id stays 0 when none faces back.
     */
    public void initFindViews() {

        img_camera_close = (ImageView) findViewById(R.id.img_camera_close);
        img_camera_flash = (ImageView) findViewById(R.id.img_camera_flash);
        img_find_video = (Button) findViewById(R.id.img_find_video);
        btn_takevideo = (ImageButton) findViewById(R.id.btn_takevideo);
        txt_video_time = (TextView) findViewById(R.id.txt_video_time);

        img_play = (ImageView) findViewById(R.id.img_play);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        try {

            cameraNum = Camera.getNumberOfCameras();
            CameraInfo cameraInfo = new CameraInfo();
            for (int i = 0; i < cameraNum; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    cameraCurrentId = i;

                }

            }
        } catch (Error e) {
            e.printStackTrace();
        }

        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Push-buffer surfaces are what camera preview needs on older Android versions.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    public void initViewsValue() {

    }

    public void initViewsEvent() {
        img_camera_flash.setOnClickListener(this);
        btn_takevideo.setOnClickListener(this);
        img_play.setOnClickListener(this);
        img_camera_close.setOnClickListener(this);
        img_find_video.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.equals(img_trans_camera)) {
            trans_camera();// 旋转摄像头
        } else if (v.equals(img_camera_flash)) {
            // Toggles between torch and off. A null flash mode means the camera reports no flash,
            // so nothing changes.
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode() != null) {
                if (camera.getParameters().getFlashMode().equals("off")) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    img_camera_flash
                            .setBackgroundResource(R.drawable.camera_flash);
                } else {
                    parameters.setFlashMode("off");
                    camera.setParameters(parameters);
                    img_camera_flash
                            .setBackgroundResource(R.drawable.camera_flash);
                }
            }

        } else if (v.equals(btn_takevideo)) {
            // Without external storage nothing starts. Otherwise the first press records and a
            // later press stops.
            if (!FileManager.checkSDCardExist()) {
                Toast.makeText(this,
                        R.string.check_no_sdcard_please_enable_sdcard,
                        Toast.LENGTH_SHORT).show();
            } else if (!isPreviewRunning) {
                btn_takevideo.setImageDrawable(getResources().getDrawable(
                        R.drawable.video_normal));
                File file = new File(FileManager.SDPATH_VIDEO);
                if (!file.exists()) {
                    file.mkdirs();
                }
                outVideoPath = FileManager.SDPATH_VIDEO + Utils.getVideoFileName();

                try {
                    // Returns at once after spawning the setup thread, so the UI below switches to
                    // recording state before the recorder has started.
                    startRecording();// 开始录制

                    count = 0;
                    timeHandler.post(myRunnable);
                    // Stays disabled until MyRunnable re-enables it at count 2, so a recording
                    // cannot be stopped in its first two seconds.
                    btn_takevideo.setEnabled(false);
                    isPreviewRunning = true;
                    img_camera_close.setEnabled(false);
                    img_camera_flash.setVisibility(8);
                    txt_video_time.setVisibility(TextView.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileManager.deleteGeneratedFile(outVideoPath);
                    isPreviewRunning = false;
                    if (camera != null) {
                        camera.stopPreview();
                    }
                    timeHandler.removeCallbacks(myRunnable);

                    img_camera_close.setEnabled(true);
                    img_camera_flash.setVisibility(0);
                    Toast.makeText(this, "启动视频录制失败", Toast.LENGTH_SHORT).show();
                    finish();
                }

            } else {
                doStopRecordimg();
            }
        } else if (v.equals(img_play)) {

            Intent intent = turnToCompleteIntent();

            this.startActivityForResult(intent, Properties.requestcode_completevideo);
        } else if (v.equals(img_camera_close)) {

            // count is above 0 once the first tick has run, so only then is confirmation asked
            // before leaving.
            if (count > 0) {
                String discardMessage = "返回将丢弃已拍摄的视频";
                alertDialogBack = new AlertDialog.Builder(this)
                        .setTitle(R.string.prompt)
                        .setMessage(discardMessage)
                        .setNegativeButton(
                                R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        alertDialogBack.dismiss();
                                    }
                                })
                        .setPositiveButton(
                                R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        finish();
                                    }
                                }).create();
                alertDialogBack.show();
            } else {
                finish();
            }

        } else if (v.equals(img_find_video)) {

            // Choosing from the album stops and deletes any recording in progress before the album
            // opens.
            if (isPreviewRunning) {
                stopRecording();// 停止录制

                isPreviewRunning = false;
                timeHandler.removeCallbacks(myRunnable);
                txt_video_time.setText("");

                FileManager.deleteGeneratedFile(outVideoPath);
            }
            Intent intent = new Intent(MakeVideoTimelineActivity.this,
                    VideoLocalAlbumActivity.class);
            startActivityForResult(intent, Properties.requestcode_completelocalvideo);

            // When this value is 0, the activity stays open to receive the album's result in
            // onActivityResult.
            Integer role_num = Integer
                    .valueOf(ObbelorApplication.get_role);
            if (role_num != 0) {
                finish();
            }

        }

    }


    /**
     * Shared by the close button and the Back key; its button listeners dismiss the dialog through
     * this field.
     */
    AlertDialog alertDialogBack = null;

    /**
     * Back with count above 0 shows a discard dialog and consumes the key. Otherwise it releases
     * the recorder and camera and finishes, then still passes the event on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (count > 0) {
                    String discardMessage = "返回将丢弃已拍摄的视频";

                    alertDialogBack = new AlertDialog.Builder(this)
                            .setTitle(R.string.prompt)
                            .setMessage(discardMessage)
                            .setNegativeButton(
                                    R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            alertDialogBack.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Stores the count before incrementing it, matching
                                            // the format stopRecording uses.
                                            currentTime = count++ + "";
                                            try {
                                                // stop throws if no valid data was recorded; the
                                                // catch then finishes without deleting.
                                                mMediaRecorder.stop();
                                                FileManager
                                                        .deleteGeneratedFile(outVideoPath);
                                            } catch (Exception e) {
                                                finish();
                                            }
                                            releaseMediaRecorder();
                                            closeCamera();
                                            finish();
                                        }
                                    }).create();
                    alertDialogBack.show();
                    return true;
                } else {
                    releaseMediaRecorder();
                    closeCamera();
                    finish();
                }

            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Carries the same three values as the attach extras, under VIDEO keys, to
     * CompleteVideoActivity. A reply of 36 is handled in onActivityResult.
     */
    private Intent turnToCompleteIntent() {
        Intent intent = new Intent();
        intent.setClass(MakeVideoTimelineActivity.this,
                CompleteVideoActivity.class);
        // 将视频对象本地路径 和本地路径传下个一个界面
        intent.putExtra("THE_PATH_OF_VIDEO", outVideoPath);
        intent.putExtra("THE_TIME_OF_VIDEO", currentTime);
        intent.putExtra("THE_SIZE_OF_VIDEO", videoSize);
        intent.putExtra("VIDEOTYPE", 0);
        return intent;
    }

    /**
     * Shared by the record button and the home watcher. isEnded is set just before the check, so
     * the completion screen is always opened here.
     */
    private void doStopRecordimg() {
        stopRecording();// 停止录制

        btn_takevideo.setImageDrawable(getResources().getDrawable(
                R.drawable.video_down));
        isPreviewRunning = false;
        isEnded = true;
        timeHandler.removeCallbacks(myRunnable);
        img_camera_close.setEnabled(true);
        img_camera_flash.setVisibility(0);
        txt_video_time.setText("0 ”");
        txt_video_time.setVisibility(TextView.GONE);
        img_camera_close.setEnabled(true);
        if (isEnded) {

            Intent intent = turnToCompleteIntent();
            this.startActivityForResult(intent, Properties.requestcode_completevideo);

        }
    }

    /**
     * Synchronized with startRecording's setup thread so the recorder cannot be stopped
     * mid-configuration. Example: the first tick runs as soon as it is posted, so stopping about 5
     * seconds in gives count 6 and currentTime "6".
     */
    public synchronized void stopRecording() {

        currentTime = count + "";
        try {
            mMediaRecorder.stop();
            videoSize = FileManager.getFileSize(outVideoPath);
        } catch (Exception e) {
            FileManager.deleteGeneratedFile(outVideoPath);
            finish();
        }
        releaseMediaRecorder();
        closeCamera();
    }

    /**
     * Refused while recording or with fewer than two cameras. Otherwise the next index is opened;
     * with two cameras the id alternates 0 to 1 to 0.
     */
    private void trans_camera() {

        if (isPreviewRunning || cameraNum == 0 || cameraNum == 1) {
            Toast.makeText(this, R.string.one_camera,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (camera != null) {
                closeCamera();
            }

            try {
                // The id is advanced only after open succeeds, so a failed open keeps the old
                // index.
                camera = Camera.open((cameraCurrentId + 1) % cameraNum);
                cameraCurrentId = (cameraCurrentId + 1) % cameraNum;
            } catch (Error error) {
                error.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, R.string.camera_used,
                        Toast.LENGTH_SHORT).show();
                finish();
            }

            try {
                // Sending from a separate thread queues the preview start on the UI handler after
                // this method returns.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = 4386;
                        surfaceHandler.sendMessage(msg);
                    }
                }).start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setting the field to null makes repeated calls, from stop, Back, surface destruction and
     * onDestroy, do nothing.
     */
    private synchronized void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            // clear recorder configuration
            mMediaRecorder.reset();
            // release the recorder object
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * lock() takes the camera back from MediaRecorder, which startRecording gave it with unlock(),
     * before release.
     */
    private synchronized void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    /**
     * Always returns true; setup errors happen on the worker thread, not in the caller.
     * MediaRecorder requires camera and sources to be set before the profile, and the profile
     * before the output file, so this order must be kept.
     */
    public boolean startRecording() {

        /* 创建分阻塞线程，处理即时画面显示 */
        new Thread() {
            public void run() {

                // The activity's lock, which stopRecording, releaseMediaRecorder and closeCamera
                // also take, keeps the UI thread from releasing the recorder or camera mid-setup.
                synchronized (MakeVideoTimelineActivity.this) {
                    mMediaRecorder = new MediaRecorder();
                    if (camera != null) {
                        camera.stopPreview();
                        camera.unlock();

                        mMediaRecorder.setCamera(camera);
                    }

                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mMediaRecorder
                            .setVideoSource(MediaRecorder.VideoSource.CAMERA);

                    // If 480p is unavailable, the high-quality profile is used instead; older
                    // versions use it directly.
                    if (VERSION.SDK_INT >= 11) {
                        try {
                            mMediaRecorder
                                    .setProfile(CamcorderProfile
                                            .get(CamcorderProfile.QUALITY_480P));
                        } catch (Exception e) {
                            e.printStackTrace();
                            mMediaRecorder.setProfile(CamcorderProfile
                                    .get(CamcorderProfile.QUALITY_HIGH));
                        }

                    } else {
                        mMediaRecorder.setProfile(CamcorderProfile
                                .get(CamcorderProfile.QUALITY_HIGH));
                    }

                    // 30 MB
                    mMediaRecorder
                            .setMaxFileSize(30 * 1024 * 1024L);

                    mMediaRecorder.setOutputFile(outVideoPath);
                    // Matches the 90-degree preview rotation so the saved video plays upright.
                    mMediaRecorder.setOrientationHint(90);

                    Message ms = new Message();
                    ms.what = 4403;
                    // Called directly rather than sent, so prepare and start run on this worker
                    // thread while the lock is still held.
                    surfaceHandler.handleMessage(ms);
                }
            }
        }.start();
        return true;
    }

    /**
     * Each size or format change restarts the preview through message 4386 and clears the timer
     * text.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        img_camera_flash.setEnabled(true);
        txt_video_time.setText("");
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = 4386;
                    surfaceHandler.sendMessage(msg);
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first creation opens the default camera and hides the flash button if it reports no
     * flash modes. When a camera already exists, a local MediaPlayer is prepared on outVideoPath,
     * and its errors are ignored.
     */
    public void surfaceCreated(SurfaceHolder holder) {

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.reset();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        Parameters pm = null;

        if (camera == null) {
            try {

                camera = Camera.open();

                pm = camera.getParameters();

                if (pm.getFlashMode() == null) {
                    img_camera_flash.setVisibility(8);
                } else {
                    img_camera_flash
                            .setBackgroundResource(R.drawable.camera_flash);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        R.string.camera_used, Toast.LENGTH_LONG).show();
                finish();
            }

        } else {

            // This local variable shadows the field, so the field's player is not the one prepared
            // here.
            MediaPlayer mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            try {
                mMediaPlayer.setDataSource(outVideoPath);
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.prepare();

            } catch (Exception ee) {

            }
        }

    }

    /**
     * Releasing here frees the camera whenever the surface goes away.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseMediaRecorder();
        closeCamera();

    }

    /**
     * Counts down from 20 while count is at most 20. Example: count 0 shows "00:20", count 15
     * shows "00:05". The tick at count 20 runs at about 20 s, so recording stops automatically
     * about 21 s after starting.
     */
    class MyRunnable implements Runnable {
        public void run() {

            if (count <= 20) {
                if (count == 2) {
                    // Re-enables the stop button disabled when recording began.
                    btn_takevideo.setEnabled(true);
                }
                int time = 20 - count;
                if (time < 10) {
                    txt_video_time.setText("00:0" + time);
                } else {
                    txt_video_time.setText("00:" + time);
                }
                count++;
                timeHandler.postDelayed(myRunnable, 1000);
            } else {
                stopRecording();// 停止录制

                btn_takevideo.setImageDrawable(getResources().getDrawable(
                        R.drawable.video_normal));
                txt_video_time.setVisibility(TextView.GONE);
                img_play.setVisibility(ImageView.VISIBLE);
                isPreviewRunning = false;
                isEnded = true;
                timeHandler.removeCallbacks(myRunnable);
                img_camera_close.setEnabled(true);

                Intent intent = turnToCompleteIntent();
                startActivityForResult(intent, Properties.requestcode_completevideo);
            }
        }
    }

    /**
     * A new watcher is created on each resume, matching the stopWatch call in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initHomeWatch();
    }

    @Override
    protected void onPause() {
        // Leaving the screen mid-recording stops it and deletes the file instead of keeping it.
        super.onPause();

        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }

        if (camera != null) {
            camera.stopPreview();
        }
        if (isPreviewRunning) {
            stopRecording();// 停止录制

            isPreviewRunning = false;
            timeHandler.removeCallbacks(myRunnable);
            txt_video_time.setText("");

            FileManager.deleteGeneratedFile(outVideoPath);
        }
        img_play.setVisibility(8);
        MobclickAgent.onPause(this);
    }

    /**
     * Synchronized like the release methods, so it waits for an in-progress recorder setup to
     * finish before releasing.
     */
    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        surfaceHandler = null;
        releaseMediaRecorder();
        closeCamera();
    }

    /**
     * Replaced on every onResume by initHomeWatch.
     */
    private HomeWatcher mHomeWatcher;


}
