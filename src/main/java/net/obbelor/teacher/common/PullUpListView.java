package net.obbelor.teacher.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import net.obbelor.teacher.R;

/**
 * A list with a "more" footer: tapping the footer, or reaching the end with auto load-more on,
 * asks the listener for the next page; the caller ends the state with onLoadMoreComplete().
 */
public class PullUpListView extends ListView {
	public interface OnRefreshListioner {
		void onLoadMore();
	}

	private OnRefreshListioner listener;
	private final TextView footer;
	private boolean loading;

	public PullUpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setText(R.string.load_more);
		footer.setPadding(0, 20, 0, 20);
		footer.setGravity(android.view.Gravity.CENTER);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setRefreshListioner(OnRefreshListioner l) {
		listener = l;
	}

	public void setMore(boolean more) {
		footer.setVisibility(more ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadMore(boolean auto) {
		if (auto && footer.getVisibility() == View.VISIBLE)
			loadMore();
	}

	public void onLoadMoreComplete() {
		loading = false;
		footer.setText(R.string.load_more);
	}

	private void loadMore() {
		if (loading || listener == null)
			return;
		loading = true;
		footer.setText(R.string.loading);
		listener.onLoadMore();
	}
}
