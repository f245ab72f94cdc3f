/*
 * Plays a video full screen in landscape with Vitamio, taking the stream address from the url
 * extra and the live flag from the islive extra. Once the Vitamio check passes, the VideoView gets
 * its listeners before the path is set. Preparing hides the wait spinner, and completion or an
 * error closes the activity. A missing url only shows a toast and leaves the screen without a
 * player.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class YSVitamioPlayActivity extends PortraitBaseActivity {

	private VideoView mVideoView;
	private ProgressBar videowait;
	private String videourl = "";
	private ImageView ivBack;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// When the check returns false, onCreate stops here, with no layout and no player set up.
		if (!LibsChecker.checkVitamioLibs(YSVitamioPlayActivity.this)) {
			return;
		}

		setContentView(R.layout.ysvitamio_view);

		mVideoView = (VideoView) findViewById(R.id.surface_view);
		videowait = (ProgressBar) findViewById(R.id.videowait);

		Intent intent = getIntent();
		boolean islive = intent.getBooleanExtra("islive", false);
		videourl = intent.getStringExtra("url");

		if (TextUtils.isEmpty(videourl)) {
			Toast.makeText(YSVitamioPlayActivity.this, getResources().getString(R.string.video_error_uri),
					Toast.LENGTH_LONG).show();
		} else {

			mVideoView.setBufferSize(512);
			// A controller is attached for every stream and removed again below for live ones.
			mVideoView.setMediaController(new MediaController(this));
			mVideoView.requestFocus();

			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.setPlaybackSpeed(1.0f);
					// The spinner stays visible until the stream is prepared.
					videowait.setVisibility(View.GONE);
				}
			});

			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});

			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Any playback error shows a toast and ends the activity.
					Toast.makeText(YSVitamioPlayActivity.this, getResources().getString(R.string.video_loading_Failure),
							Toast.LENGTH_LONG).show();
					finish();
					return false;
				}
			});

			mVideoView.setVideoPath(videourl);

			// live streams get no playback controls
			if (islive) {
				mVideoView.setMediaController(null);
			}
		}
	}

	public void onClick(View v) {
		if (v.equals(ivBack)) {
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		// Landscape is requested on every resume, even though the base is the portrait activity.
		// The check skips the request when landscape is already set.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

}
