package net.obbelor.teacher.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * In-layout loading state: going shows a spinner and an optional text, failure shows only the
 * text, success hides the view so that the content shows.
 */
public class LoadingView extends LinearLayout {
	private final ProgressBar progress;
	private final TextView text;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progress = new ProgressBar(context);
		text = new TextView(context);
		addView(progress);
		addView(text);
	}

	public void setLoadingGoing() {
		setLoadingGoing(null);
	}

	public void setLoadingGoing(String message) {
		show(true, message);
	}

	public void setLoadingSuccess() {
		setVisibility(View.GONE);
	}

	public void setLoadingFailure() {
		setLoadingFailure(null);
	}

	public void setLoadingFailure(String message) {
		show(false, message);
	}

	private void show(boolean going, String message) {
		setVisibility(View.VISIBLE);
		progress.setVisibility(going ? View.VISIBLE : View.GONE);
		text.setText(message);
		text.setVisibility(message == null ? View.GONE : View.VISIBLE);
	}
}
