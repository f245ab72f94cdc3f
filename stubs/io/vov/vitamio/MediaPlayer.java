// Stand-in for the Vitamio player, which no registry serves: hands on to the platform
// android.media.MediaPlayer that io.vov.vitamio.widget.VideoView plays with.
package io.vov.vitamio;

public class MediaPlayer {

	public interface OnPreparedListener {

		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {

		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {

		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	/** A speed above 0 also starts a prepared player. */
	public void setPlaybackSpeed(float speed) {
		player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
	}
}
