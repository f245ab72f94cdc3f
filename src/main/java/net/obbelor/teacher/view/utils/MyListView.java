package net.obbelor.teacher.view.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A list inside a ScrollView: it measures all its rows, up to a maximum height, so the scroll
 * view scrolls the whole page.
 */
public class MyListView extends ListView {
	private int maxHeight = Integer.MAX_VALUE >> 2;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Nothing to keep: the list measures all its rows, so the scroll view alone scrolls. */
	public void setParentScrollView(ScrollView scrollView) {
	}

	public void setMaxHeight(int height) {
		maxHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
	}
}
