// Stand-in for the camera SDK's stream player (a renderer no registry serves): it accepts a
// stream request while a login holds and draws nothing. A cloud recording (play type 2) is looked
// up on the platform; its length is reported as "file_time", then its position in seconds as
// "play_file_time", once a second from where a seek puts it, until the end ("play_finished" 0) or
// a stop.
package com.zentalix.yuanjian.family.Utils;

import android.os.Handler;
import android.os.Looper;

import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

import org.json.JSONObject;

public class PlayVideoUtil {
	/** The play type of a cloud recording; the others are live streams. */
	static final int PLAY_CLOUD = 2;

	private static final PlayVideoUtil instance = new PlayVideoUtil();
	private final Handler main = new Handler(Looper.getMainLooper());
	/** The recording's listener from its request until it ends or stops; touched on the main thread. */
	private CallBackInterface playing;
	private int length, position;

	private final Runnable tick = new Runnable() {
		public void run() {
			position = Math.min(position + 1, length);
			playing.callBackProgress("play_file_time", position);
			if (position < length) {
				main.postDelayed(this, 1000);
			} else {
				CallBackInterface done = playing;
				stopPlay();
				done.callBackProgress("play_finished", 0);
			}
		}
	};

	public interface CallBackInterface {
		void callBackProgress(String key, int value);

		void callBack(int result);
	}

	public static PlayVideoUtil getInstance() {
		return instance;
	}

	/** Result 0 when the stream is accepted, -1 without a login. */
	public void requestStream(StreamParams params, final CallBackInterface callBack, VideoGlSurfaceView view) {
		boolean loggedIn = PersonManager.getPersonManager().getLoginHandle() != -1;
		if (loggedIn && params.getPlayType() == PLAY_CLOUD) {
			stopPlay();
			playing = callBack;
			PersonManager.getPersonManager().doGetCloudVod(params, new PersonManager.Answer() {
				public void onSuccess(JSONObject reply) throws Exception {
					final int seconds = reply.getJSONObject("query").getInt("length");
					main.post(new Runnable() {
						public void run() {
							play(callBack, seconds);
						}
					});
				}
			});
		}
		callBack.callBack(loggedIn ? 0 : PersonManager.ERR_NETWORK);
	}

	/** Starts the recording at 0 unless it was stopped or replaced while its length was asked for. */
	private void play(CallBackInterface callBack, int seconds) {
		if (playing != callBack)
			return;
		length = seconds;
		position = 0;
		callBack.callBackProgress("file_time", length);
		callBack.callBackProgress("play_file_time", position);
		main.postDelayed(tick, 1000);
	}

	void seek(int percent) {
		if (playing == null || length == 0)
			return;
		position = length * percent / 100;
		playing.callBackProgress("play_file_time", position);
	}

	public void stopPlay() {
		main.removeCallbacks(tick);
		playing = null;
		length = 0;
	}
}
