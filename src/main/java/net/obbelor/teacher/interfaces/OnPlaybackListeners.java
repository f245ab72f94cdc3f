/*
 * Callback run when playback has completed.
 */
package net.obbelor.teacher.interfaces;

public interface OnPlaybackListeners {
	/**
	 * 播放完成回调
	 */
	void onPlayback();
}
