// Stand-in for the Vitamio player, which no registry serves: the platform VideoView, with
// Vitamio's listener types handed on to it.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The platform player chooses its own buffering. */
	public void setBufferSize(int bufferSize) {
	}

	public void setMediaController(MediaController controller) {
		super.setMediaController(controller);
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				listener.onPrepared(new MediaPlayer(mp));
			}
		});
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
		super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(new MediaPlayer(mp));
			}
		});
	}

	/** The listener has handled the error either way, so the platform shows no dialog of its own. */
	public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
		super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				listener.onError(new MediaPlayer(mp), what, extra);
				return true;
			}
		});
	}
}
