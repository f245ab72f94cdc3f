// Stand-in for the camera SDK's stream player (a renderer no registry serves): it accepts a
// stream request while a login holds and draws nothing.
package com.zentalix.yuanjian.family.Utils;

import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

public class PlayVideoUtil {
	private static final PlayVideoUtil instance = new PlayVideoUtil();

	public interface CallBackInterface {
		void callBackProgress(String key, int value);

		void callBack(int result);
	}

	public static PlayVideoUtil getInstance() {
		return instance;
	}

	/** Result 0 when the stream is accepted, -1 without a login. */
	public void requestStream(StreamParams params, CallBackInterface callBack, VideoGlSurfaceView view) {
		boolean loggedIn = PersonManager.getPersonManager().getLoginHandle() != -1;
		callBack.callBack(loggedIn ? 0 : PersonManager.ERR_NETWORK);
	}

	public void stopPlay() {
	}
}
