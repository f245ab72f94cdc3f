/*
 * Plays one audio file at a time through a single shared player, which is reset before each new
 * file.
 */
package net.obbelor.teacher.utils;

import android.media.MediaPlayer;

/**
 * 播放录音：同一时间只播放一段，再次播放时先停掉上一段。
 */
public class MediaManager {
	private static MediaPlayer mMediaPlayer;

	public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		} else {
			mMediaPlayer.reset();
		}
		try {
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the completion listener still runs, so callers can reset their playing
			// state as if the clip had ended.
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(mMediaPlayer);
			}
		}
	}
}
