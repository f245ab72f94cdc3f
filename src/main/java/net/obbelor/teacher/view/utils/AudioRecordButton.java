/*
 * Records AMR voice clips from the microphone while the button is held. A press starts a new
 * recorder writing a timestamp-named file in the temporary voice folder. Release or cancel stops
 * it and reports the elapsed seconds and the path.
 */
package net.obbelor.teacher.view.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

import net.obbelor.teacher.utils.FileManager;

/**
 * 按住录音的按钮：按下开始录音，松开结束，并回调录音时长（秒）和文件路径。
 */
public class AudioRecordButton extends Button {

	public interface AudioFinishRecorderListener {
		void onFinished(float seconds, String filePath);

		void onStart();
	}

	private AudioFinishRecorderListener listener;
	private MediaRecorder recorder;
	private String filePath;
	private long startTime;

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopRecording();
			break;
		}
		// Returning true for every event keeps the gesture here, so the up or cancel that ends the
		// recording arrives. The button's own click handling never runs.
		return true;
	}

	private void startRecording() {
		File dir = new File(FileManager.SDPATH_TEMP_VOICE);
		dir.mkdirs();
		filePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			if (listener != null) {
				listener.onStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (recorder != null) {
				recorder.release();
			}
			// A failed start leaves recorder null, so stopRecording returns at once and no clip is
			// reported.
			recorder = null;
		}
	}

	private void stopRecording() {
		if (recorder == null) {
			return;
		}
		try {
			// stop throws when almost nothing was recorded. The recorder is still released and the
			// clip still reported; 2500 ms gives 2.5 seconds.
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		float seconds = (System.currentTimeMillis() - startTime) / 1000f;
		if (listener != null) {
			listener.onFinished(seconds, filePath);
		}
	}
}
