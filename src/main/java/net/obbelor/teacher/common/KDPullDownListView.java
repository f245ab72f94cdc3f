package net.obbelor.teacher.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.obbelor.teacher.R;

/**
 * A refresh header over a list with a "more" footer (a PullUpListView). refresh() or a tap on
 * the header reloads (onRefresh), the footer or auto load-more at the end asks for the next page
 * (onLoadMore); the caller ends them with onRefreshComplete(label) and onLoadMoreComplete().
 */
public class KDPullDownListView extends LinearLayout {
	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	public ListView mListView;
	private final PullUpListView pullUpListView;
	private OnRefreshListioner listener;
	private final TextView header;
	private boolean refreshing;

	public KDPullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setPadding(0, 10, 0, 10);
		header.setGravity(android.view.Gravity.CENTER);
		header.setVisibility(View.GONE);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		addView(header);
		pullUpListView = new PullUpListView(context, null);
		mListView = pullUpListView;
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setRefreshListioner(final OnRefreshListioner l) {
		listener = l;
		pullUpListView.setRefreshListioner(new PullUpListView.OnRefreshListioner() {
			@Override
			public void onLoadMore() {
				l.onLoadMore();
			}
		});
	}

	public void refresh() {
		if (refreshing || listener == null)
			return;
		refreshing = true;
		header.setVisibility(View.VISIBLE);
		header.setText(R.string.loading);
		listener.onRefresh();
	}

	public void onRefreshComplete(String lastUpdate) {
		refreshing = false;
		header.setText(lastUpdate);
	}

	public void onLoadMoreComplete() {
		pullUpListView.onLoadMoreComplete();
	}

	public void setMore(boolean more) {
		pullUpListView.setMore(more);
	}

	public void setAutoLoadMore(boolean auto) {
		pullUpListView.setAutoLoadMore(auto);
	}
}
