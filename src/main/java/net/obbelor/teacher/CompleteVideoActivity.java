/*
 * Previews a recorded video passed in by path: it shows the file size and a first-frame thumbnail,
 * plays the video on a SurfaceView, and counts down the remaining seconds. The MediaPlayer's life
 * follows the surface: it is created and prepared in surfaceCreated and released in
 * surfaceDestroyed, exitPage or onDestroy. Sending returns result code 36 and keeps the file. Back
 * or close leave through exitPage, which deletes the file when VIDEOTYPE is 0. count is shared by
 * surfaceCreated, the completion listener and MyRunnable, which lowers it once a second on
 * timeHandler.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.obbelor.teacher.utils.FileManager;

/**
 * 录制完成的视频预览页面
 * 
 */
public class CompleteVideoActivity extends Activity implements SurfaceHolder.Callback {

	private static final int MAX_WIDTH = 240;
	private static final int MAX_HEIGHT = 320;
	private TextView videoSize_text;
	private TextView videoTime_text;
	private String videoPath;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private MediaPlayer mMediaPlayer;
	private String videoTime = "";// Video的时间
	private String videoSize = "";// 文件的尺寸
	private ImageView video_thumbNail;// 视频内容的总览图
	private ImageView play_imgView;// Video播放按钮
	private Button img_back;// 后退按钮
	private Button img_send_btn;// 点击发出按钮
	/**
	 * 0 means the file is deleted when the page is left without sending; any other value keeps it.
	 */
	int videotype = 0;
	/**
	 * Seconds left to show. It is set to the whole duration when the player is prepared and again
	 * on completion, and MyRunnable decrements it.
	 */
	int count = 0;// 存储当前视频的播放的总时间
	private String currentTime = "";// 当前播放时间
	boolean isPlaying = false;// 是否正在播放
	/**
	 * The Handler is created with the activity on the main thread, so MyRunnable may set text
	 * directly.
	 */
	Handler timeHandler = new Handler();// 定时器
	MyRunnable myRunnable = new MyRunnable();// 定时器进程

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complete_video);

		// Makes sure the video directory exists; the result of mkdirs is not checked.
		File storeVideosDir = new File(FileManager.SDPATH_VIDEO);
		if (!storeVideosDir.exists() || !storeVideosDir.isDirectory()) {
			storeVideosDir.mkdirs();
		}
		Intent intentFromMake = this.getIntent();
		Bundle videoInfo = intentFromMake.getExtras();
		// The launching Intent must carry extras, or getExtras returns null and these reads throw.
		videoPath = videoInfo.getString("THE_PATH_OF_VIDEO");// 获得录制好的视频的地址
		videoSize = videoInfo.getString("THE_SIZE_OF_VIDEO");// 获得录制好的视频的大小
		videotype = videoInfo.getInt("VIDEOTYPE");// 获取类型，如果是1不需要删除视频文件

		initFindViews();
		initVideoThumbNail();
		videoSize_text.setText(videoSize);// 显示录制的视频的大小
		// 初始化视频播放的surface
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Push buffers are what older Android versions need for MediaPlayer video; newer versions
		// ignore this setting.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		initViewsEvents();

	}

	/**
	 * 查找页面中的控件
	 */
	public void initFindViews() {
		videoSize_text = (TextView) findViewById(R.id.txt_videoSize);// 显示录制的视频的大小
		videoTime_text = (TextView) findViewById(R.id.txt_videoTime);// 显示当前播放视频的时间
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_play);// 显示区
		video_thumbNail = (ImageView) findViewById(R.id.img_video_thumbNail);// 视频的缩略图
		video_thumbNail.setVisibility(View.VISIBLE);// 设置显示
		play_imgView = (ImageView) findViewById(R.id.play_video);// 播放键
		play_imgView.setVisibility(View.VISIBLE);
		img_back = (Button) findViewById(R.id.img_camera_close);// 退出
		img_send_btn = (Button) findViewById(R.id.img_sure);// 确定
	}

	private void initViewsEvents() {
		play_imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The player exists only after surfaceCreated; starting playback also posts the
				// one-second countdown.
				if (!mMediaPlayer.isPlaying()) {
					video_thumbNail.setVisibility(View.GONE);
					play_imgView.setVisibility(View.INVISIBLE);
					mMediaPlayer.start();// 开始播放
					timeHandler.post(myRunnable);// 定时器
					isPlaying = true;
				}

			}
		});
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Playback is paused and the countdown stopped before exitPage deletes the file or
				// releases the player.
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();// 暂停播放
						timeHandler.removeCallbacks(myRunnable);// 暂停
						play_imgView.setVisibility(View.VISIBLE);// 播放键显示

					}
				}
				exitPage();
			}
		});
		img_send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending stops playback and keeps the file; the player is released later by
				// surfaceDestroyed or onDestroy.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();// 停止播放
					timeHandler.removeCallbacks(myRunnable);// 暂停
					play_imgView.setVisibility(View.VISIBLE);// 播放键显示
				}
				setResult(36);
				CompleteVideoActivity.this.finish();
			}
		});
	}

	/**
	 * 退出当前页面
	 */
	private void exitPage() {
		// Deletion happens before the player is released and the activity finishes.
		if (videotype == 0) {
			// 删除文件
			FileManager.deleteGeneratedFile(videoPath);
		}
		releaseMediaPlayer();
		finish();

	}

	/**
	 * 初始化视频的封面 第一帧
	 */
	@SuppressLint("NewApi")
	public void initVideoThumbNail() {
		// Reads a MINI_KIND frame from the file; if it cannot be read the bitmap is null and the
		// image stays empty.
		Bitmap fristFrameOfVideo = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		video_thumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		video_thumbNail.setImageBitmap(fristFrameOfVideo);
	}

	/**
	 * 监听手机内的按键,这里监听返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pauses any playback and leaves through exitPage, which may delete the file; every
		// key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();// 暂停播放
				timeHandler.removeCallbacks(myRunnable);// 暂停
				play_imgView.setVisibility(View.VISIBLE);// 播放键显示
			}
			exitPage();
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		boolean prepared = false;
		try {
			mMediaPlayer.setDataSource(videoPath);// 获得视频数据资源
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.prepare();// 准备
			prepared = true;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If prepare threw, the player is reset, the play button is hidden and the duration is not read.
		if (!prepared) {
			mMediaPlayer.reset();
			play_imgView.setVisibility(View.INVISIBLE);
			return;
		}
		// count holds whole seconds, so a duration of 12,800 ms gives 12.
		videoTime = FileManager.getVideoFileTime(mMediaPlayer, videoPath);
		videoTime_text.setText(videoTime);// 显示了当前视频的时间
		count = mMediaPlayer.getDuration() / 1000;// 这是视频全程的播放时间
		// On completion the countdown stops and is reset to the full length, so the next play
		// counts down from the start again.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 注册一个监听器，当媒体播放到文件末尾的时候会调用它
					public void onCompletion(MediaPlayer mp) {
						count = mMediaPlayer.getDuration() / 1000;// 这是视频全程的播放时间
						videoTime_text.setText(videoTime);
						timeHandler.removeCallbacks(myRunnable);// 暂停
						play_imgView.setVisibility(View.VISIBLE);// 播放键显示
						isPlaying = false;// 是否正在播放
					}
				});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The thumbnail and play button come back so the page matches its not-yet-played state
		// before the player is released.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();// 停止播放
				timeHandler.removeCallbacks(myRunnable);// 暂停
				video_thumbNail.setVisibility(View.VISIBLE);
				play_imgView.setVisibility(View.VISIBLE);// 播放键显示
				isPlaying = false;
			}
		}
		releaseMediaPlayer();

	}

	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();

	}

	/**
	 * 释放MediaPlayer所占用的资源
	 */
	public void releaseMediaPlayer() {
		// Setting the field to null makes repeat calls from exitPage, surfaceDestroyed and
		// onDestroy skip the release.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * 定时器的进程 刷新UI,显示视频剩余的播放时间
	 */
	class MyRunnable implements Runnable {
		/**
		 * Formats count, then decrements it: 12 shows 0:12 and leaves 11, 7 shows 0:07, and 0
		 * shows 0:00 and stays. It reposts itself every 1000 ms until removeCallbacks stops it.
		 */
		@Override
		public void run() {
			if (count >= 10) {
				currentTime = "0:" + count--;
			} else if (count > 0) {
				currentTime = "0:0" + count--;
			} else {
				currentTime = "0:00";
			}
			videoTime_text.setText(currentTime);
			timeHandler.postDelayed(myRunnable, 1000);
		}

	}

}
