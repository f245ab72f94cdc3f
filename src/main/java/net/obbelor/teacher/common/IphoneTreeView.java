/*
 * Pins a header view over an ExpandableListView. On each scroll and each layout, it maps the first
 * visible flat position to a group and child and asks the adapter for a header state.
 * configureHeaderView then fills and places the header, and dispatchDraw paints it over the rows.
 * The adapter must implement IphoneTreeHeaderAdapter, and setHeaderView must be called before any
 * header shows. A tap released on the header toggles the group shown in it and reports the new
 * state.
 */
package net.obbelor.teacher.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 仿 iPhone 通讯录的分组列表：当前分组的标题固定在列表顶部，下一个分组到来时被顶上去；
 * 点击固定标题收起或展开该分组。
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** 适配器提供固定标题的状态与内容 */
	public interface IphoneTreeHeaderAdapter {
		/** 不显示 */
		int TREE_HEADER_GONE = 0;
		/** 固定显示 */
		int TREE_HEADER_VISIBLE = 1;
		/** 被下一个分组顶上去 */
		int TREE_HEADER_PUSHED_UP = 2;

		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private IphoneTreeHeaderAdapter mAdapter;

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view listens to its own scrolling. Another setOnScrollListener call would replace
		// this listener and the header would stop following the list.
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException for an adapter that does not implement
		// IphoneTreeHeaderAdapter.
		mAdapter = (IphoneTreeHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it is measured by hand here with the
			// list's own specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			// Re-runs header placement after every layout, since rows can move without a scroll
			// event.
			onScroll(this, getFirstVisiblePosition(), 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While the header shows, only an ACTION_UP within its height counts. The event is
		// consumed, so the row beneath never sees the tap.
		if (mHeaderVisible && ev.getAction() == MotionEvent.ACTION_UP && ev.getY() <= mHeaderHeight) {
			int groupPosition = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
			if (groupPosition >= 0) {
				if (isGroupExpanded(groupPosition)) {
					collapseGroup(groupPosition);
					// Status 0 reports the group collapsed, 1 expanded.
					mAdapter.onHeadViewClick(groupPosition, 0);
				} else {
					expandGroup(groupPosition);
					mAdapter.onHeadViewClick(groupPosition, 1);
				}
				// Scrolls so the toggled group sits at the top.
				setSelectedGroup(groupPosition);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 按适配器给出的状态摆放固定标题 */
	public void configureHeaderView(int groupPosition, int childPosition) {
		// A negative group position, which getPackedPositionGroup returns for no group, leaves the
		// header state as it was.
		if (mHeaderView == null || mAdapter == null || groupPosition < 0) {
			return;
		}
		switch (mAdapter.getTreeHeaderState(groupPosition, childPosition)) {
		case IphoneTreeHeaderAdapter.TREE_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case IphoneTreeHeaderAdapter.TREE_HEADER_VISIBLE:
			mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, 255);
			// Relays out only when the header has moved, not on every scroll.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		case IphoneTreeHeaderAdapter.TREE_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int bottom = firstView == null ? mHeaderHeight : firstView.getBottom();
			// Example: a header 40 px tall with the first row's bottom at 25 gives y = -15. The
			// header is laid out from -15 to 25 and looks pushed up by the next group. With a
			// bottom of 40 or more, it stays at 0.
			int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
			mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, 255);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows, so it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		long flatPos = getExpandableListPosition(firstVisibleItem);
		configureHeaderView(getPackedPositionGroup(flatPos), getPackedPositionChild(flatPos));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
