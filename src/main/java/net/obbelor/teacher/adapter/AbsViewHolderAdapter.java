/*
 * Holds the rows in its own list, which update, append and clear change before redrawing. getView
 * fetches or inflates a row through ViewHolder.get and stores it in mHolder. Only then does it
 * call the subclass's bindData, so getViewFromHolder works only from inside bindData.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import com.net.abblibrary.adapter.ViewHolder;

/**
 * 一行一个布局的列表适配器：子类在 bindData 中用 getViewFromHolder 取本行的控件（每行缓存）
 */
public abstract class AbsViewHolderAdapter<T> extends BaseAdapter {

	private final Context mContext;
	private final int mLayoutRes;
	/**
	 * update and append copy the given items into this list instead of keeping the caller's list,
	 * so later changes to the caller's list do not show here.
	 */
	private final List<T> mData = new ArrayList<T>();
	private ViewHolder mHolder;

	public AbsViewHolderAdapter(Context context, int layoutRes) {
		mContext = context;
		mLayoutRes = layoutRes;
	}

	protected abstract void bindData(int pos, T itemData);

	/** 正在绑定的这一行中 id 对应的控件 */
	protected View getViewFromHolder(int id) {
		// Valid only during bindData. mHolder is null until the first getView call, and after that
		// it refers to the last row bound.
		return mHolder.getView(id);
	}

	public void update(List<T> data) {
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void append(List<T> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mHolder = ViewHolder.get(mContext, convertView, parent, mLayoutRes);
		bindData(position, getItem(position));
		return mHolder.getConvertView();
	}
}
