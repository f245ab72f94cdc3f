package net.obbelor.teacher.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * In-layout loading state: a spinner with a text while loading, the text alone on failure, and
 * out of the way once the content is loaded.
 */
public class LoadingView extends LinearLayout {
	private ProgressBar progressBar;
	private TextView textView;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		textView = new TextView(context);
		addView(progressBar);
		addView(textView);
	}

	public void setLoadingGoing() {
		setLoadingGoing(null);
	}

	public void setLoadingGoing(String text) {
		setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		textView.setText(text);
	}

	public void setLoadingSuccess() {
		setVisibility(View.GONE);
	}

	public void setLoadingFailure() {
		setLoadingFailure(null);
	}

	public void setLoadingFailure(String text) {
		setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		textView.setText(text);
	}
}
