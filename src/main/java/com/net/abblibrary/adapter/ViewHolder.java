/*
 * Row holder: one inflated view tagged with its holder, plus a per-id cache of child lookups that
 * the chaining setters share.
 */
package com.net.abblibrary.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** One row of a CommonAdapter: its view, inflated once, and its child views found once. */
public class ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this holder again when the list hands the view back.
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A non-null convertView must have come from this class, or the cast of its tag fails.
		return convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		// A missing id caches null, so later calls repeat the lookup.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	/** 把网络图片 url 显示到 viewId 的 ImageView */
	public ViewHolder setImage(int viewId, String url) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, (android.widget.ImageView) getView(viewId));
		return this;
	}
}
