/*
 * Landscape player for one camera stream, either a cloud recording or a live view. onCreate reads
 * the camera node id and an optional CloudVideoInfo. With a recording, playType stays 2 and the
 * seek bar is used; without one, playType becomes 0 and the bottom bar is hidden. onStart calls
 * doplay, which for type 2 reaches onPlayback through playbackCallback and otherwise requests a
 * live stream; both hand the surface to PlayVideoUtil. Stream callbacks update the elapsed time
 * and the seek bar on the UI thread, and touches show the seek bar and hide it one second after
 * release.
 */
package net.obbelor.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.StopCloudVodRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

import net.obbelor.teacher.entities.CloudVideoInfo;
import net.obbelor.teacher.interfaces.OnPlaybackListeners;
import net.obbelor.teacher.utils.NetWorkUtils;

public class TGVideoPlayActivity extends Activity implements OnPlaybackListeners,View.OnClickListener{

	//成员变量
	protected VideoGlSurfaceView surfaceview;
	protected boolean isplaying = false;
	protected String ipcId; //IPC的节点ID
    /**
     * 2 selects cloud playback in doplay; any other value takes the live-stream path.
     */
    protected int playType = 2;

    private ImageButton btn_play;//开始播放按钮
    private TextView tv_has_played,tv_duration;//已播放时间， 时长
    private SeekBar vod_seekbar;//拖动条
    /**
     * Zero means the duration is not yet known: seeks are ignored and the first "file_time"
     * callback sets it.
     */
    private int totalS = 0;//总时间，单位S

    private OnPlaybackListeners playbackCallback;//播放回放接口
    
    private int fileId;  //回放视频文件,ID
    private CloudVideoInfo info;
    
    private Handler handler = new Handler(){
    	
    	public void handleMessage(Message msg) {
    		
    		switch (msg.what) {
			case 0: //操作框可见
				vod_seekbar.setVisibility(View.VISIBLE);
				break;
			case 1: //操作框不可见
				vod_seekbar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
    		super.handleMessage(msg);
    	};
    	
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_tg_player);
		initView();
		LinearLayout ll_player_bottombar = (LinearLayout) findViewById(R.id.ll_player_bottombar);
		
		ipcId = getIntent().getStringExtra("ipc_id");
		info = (CloudVideoInfo) getIntent().getSerializableExtra("CloudVideoInfo");
		if (info != null) {
			// fileId tells the stream request which recording to play; for live view it stays 0.
			fileId = info.getId();
		}else {
			playType = 0;
	        ll_player_bottombar.setVisibility(View.GONE);
		}
		// Points the playback callback at this activity, so doplay's type-2 branch calls
		// onPlayback below.
		setPlaybackCallback(this);
	}
	

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (isplaying) {
			PlayVideoUtil.getInstance().stopPlay();
			isplaying = false;
		}
		
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
		surfaceview = (VideoGlSurfaceView) findViewById(R.id.surface);

		tv_has_played = (TextView) findViewById(R.id.tv_has_played);
		tv_duration = (TextView) findViewById(R.id.tv_duration);
		vod_seekbar = (SeekBar) findViewById(R.id.vod_seekbar);
        vod_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(totalS > 0){
					// The seek bar's max is totalS seconds, so the progress becomes a whole
					// percent: at 50 of 200 s, p = 50*100/200 = 25. With an empty seek time only
					// the percentage is sent.
					int p = seekBar.getProgress()*100/totalS;
					SeekVodRequest svr = new SeekVodRequest();
					svr.setSeekTime("");
					svr.setFilePercent(p);
					PersonManager.getPersonManager().doSeekVod(svr);
				}
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				//没用到
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				//没用到
				
			}
		});
        btn_play = (ImageButton) findViewById(R.id.btn_play);
        btn_play.setOnClickListener(this);
	}
	

	@Override
	protected void onResume() {
		int requestedOrientation = getRequestedOrientation();
		// 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so the screen is forced to landscape,
		// and only when it is not already.
		if (requestedOrientation != 0) {
			setRequestedOrientation(0);
		}
		super.onResume();
	}

	private void stopPlay(){
		//停止回放
		StopCloudVodRequest svr = new StopCloudVodRequest();
		PersonManager.getPersonManager().doStopCloudVod(svr);
	}
	
	/**
	 * 直播
	 * @param loginHandle
	 * @param ipcNodeid
	 * @param chanleId
	 */
	private void startRealStream(int loginHandle, String ipcNodeid,int chanleId){
		if (NetWorkUtils.isNetConnect(this)) {
			StreamParams params = new StreamParams();
			// ipcNodeid must be a decimal string, because Long.parseLong throws
			// NumberFormatException for null or non-numeric text; the same holds in onPlayback.
			params.setNid(Long.parseLong(ipcNodeid));
			params.setCid(chanleId);
			params.setPlayType(playType);
			PlayVideoUtil.getInstance().requestStream(params, new PlayVideoUtil.CallBackInterface() {
				@Override
				public void callBackProgress(String currentlen, int totallen) {
					
				}

				@Override
				public void callBack(int reasult) {
					
				}
			}, surfaceview);
		}else {
			Toast.makeText(this, "请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	protected void doplay(){
		isplaying = true;
		switch (playType) {
		case 2:
			if (null != playbackCallback) {
				playbackCallback.onPlayback();
			}
			break;

		default:
			int handle = PersonManager.getPersonManager().getLoginHandle();
			// A login handle of -1 skips the live stream request.
			if (handle != -1) {
				startRealStream(handle, ipcId, 1);
			}
			break;
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so coming back from the background requests
		// the stream again.
		doplay();
	}
	
	@Override
	protected void onPause() {
		if(isplaying)
			PlayVideoUtil.getInstance().stopPlay();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	public OnPlaybackListeners getPlaybackCallback() {
		return playbackCallback;
	}

	public void setPlaybackCallback(OnPlaybackListeners playbackCallback) {
		this.playbackCallback = playbackCallback;
	}

	@Override
	public void onPlayback() {
		if (NetWorkUtils.isNetConnect(this)) {
			StreamParams params = new StreamParams();
			params.setPlayType(playType);
			params.setFileId(fileId);
			params.setNid(Long.parseLong(ipcId));
			params.setCid(1);
			PlayVideoUtil.getInstance().requestStream(params, new PlayVideoUtil.CallBackInterface() {
				@Override
				public void callBackProgress(String currentlen, final int totallen) {
					// The first argument is an event tag and the second a number of seconds.
					// "play_file_time" carries the current position, "play_finished" ends the
					// activity when its value is 0, and "file_time" carries the total duration.
					// Views are changed only inside runOnUiThread.
					if("play_file_time".equals(currentlen)){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								// For 3725 s: h = 1, m = 3725%3600/60 = 2 and s = 5, shown as
								// "01:02:05".
								int h = totallen/3600;
								int m = totallen%3600/60;
								int s = totallen%60;
								
								String hstr = h+"";
								String mstr = m+"";
								String sstr = s+"";
								if(h < 10)
									hstr = "0"+h;
								if(m < 10)
									mstr = "0"+m;
								if(s < 10)
									sstr = "0"+s;
								
								tv_has_played.setText(hstr+":"+mstr+":"+sstr);
								// The seek bar counts in seconds, matching setMax(totalS).
								vod_seekbar.setProgress(totallen);
							} 
						});
						
					}else if("play_finished".equals(currentlen)){
						if (totallen == 0) {
							TGVideoPlayActivity.this.finish();
						}
						
					}else if("file_time".equals(currentlen) && totalS == 0){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Log.e("weixx_log", "value========"+totallen);
								//持续时间（S秒数）
								totalS = totallen;
								tv_duration.setText(getTotalTime(totalS));
								
								vod_seekbar.setMax(totalS);
								
							} 
						});
					}
					
				}

				@Override
				public void callBack(int reasult) {
					
				} 
			}, surfaceview);
		}else {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Uses the same zero-padded HH:MM:SS form as the elapsed time. Hours above 99 keep all their
	 * digits, so 360000 s gives "100:00:00".
	 */
	private String getTotalTime(int s){
		long hour = s/(3600);
		long minute = (s)%3600/60;
		long second = (s)%60;
			
		String h = hour+"";
		String m = minute+"";
		String ss = second+"";
		if(hour < 10)
			h = "0"+h;
		if(minute < 10)
			m = "0"+m;
		if(second < 10)
			ss = "0"+ss;
		
		String time = h+":"+m+":"+ss;
		
		return time;
		
	}

	@Override
	public void onClick(View v) {
		
		// While playing, a tap stops cloud playback. Otherwise it changes the icon and starts
		// playback again.
		if (v == btn_play) {
			if(isplaying){
				btn_play.setImageResource(R.drawable.phone_video_icon_pause);
				isplaying = false;
				stopPlay();
			}else{
				btn_play.setImageResource(R.drawable.phone_video_icon_play);
				doplay();
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN shows the seek bar and cancels any pending hide, and ACTION_UP schedules
			// the hide 1000 ms later, so the bar stays up while a finger is down. Every event
			// still goes on to super, so the views receive it.
			handler.sendEmptyMessage(0);
			handler.removeMessages(1);
			break;
		case MotionEvent.ACTION_UP:
			handler.sendEmptyMessageDelayed(1, 1000);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

}
