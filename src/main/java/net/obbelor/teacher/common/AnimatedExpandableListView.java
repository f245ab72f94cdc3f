/*
 * The fade comes from a layout animation set in the constructor and restarted after each expand or
 * collapse. Every visible row fades in again each time, not only the rows of the opened group.
 */
package net.obbelor.teacher.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close with the rows fading in. Adapters extend
 * AnimatedExpandableListAdapter and give their rows through getRealChildView/getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The value 0.1 is the delay between rows as a fraction of the fade's length, so the rows
		// start one after another.
		setLayoutAnimation(new LayoutAnimationController(
				AnimationUtils.loadAnimation(context, android.R.anim.fade_in), 0.1f));
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		// expandGroup returns false when the group was already open, but the animation still runs.
		boolean expanded = expandGroup(groupPos);
		startLayoutAnimation();
		return expanded;
	}

	public boolean collapseGroupWithAnimation(int groupPos) {
		boolean collapsed = collapseGroup(groupPos);
		startLayoutAnimation();
		return collapsed;
	}

	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public abstract View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		/**
		 * This is final so subclasses cannot bypass getRealChildView and getRealChildrenCount.
		 */
		@Override
		public final View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
