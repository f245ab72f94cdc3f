/*
 * Uses the given views themselves as page keys. instantiateItem adds the view at that position to
 * the pager and returns it. isViewFromObject compares by identity, and destroyItem removes the
 * view again, so each view sits in the container only while its page is live.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组 View 为页面的 ViewPager 适配器
 */
public class MpageAdapter extends PagerAdapter {

	private final List<View> views;

	public MpageAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
