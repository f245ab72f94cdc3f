package net.obbelor.teacher.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header row of its own, always the first row, and a load-more
 * footer row; each shows its hint only while enabled.
 */
public class PListView extends ListView {
	private final TextView refreshHint;
	private final TextView loadHint;

	public PListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHint = hint(context, "下拉刷新");
		loadHint = hint(context, "加载更多");
		addHeaderView(wrap(context, refreshHint), null, false);
		addFooterView(wrap(context, loadHint), null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		loadHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	private static TextView hint(Context context, String text) {
		TextView hint = new TextView(context);
		hint.setText(text);
		hint.setGravity(Gravity.CENTER);
		return hint;
	}

	/** Header and footer rows keep their place; only the hint inside is hidden. */
	private static View wrap(Context context, View hint) {
		LinearLayout row = new LinearLayout(context);
		row.addView(hint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}
}
