package net.obbelor.teacher.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：每行由 layoutRes 生成，子类在 bindData 中用 getViewFromHolder 取行内的 View。
 */
public abstract class AbsViewHolderAdapter<T> extends BaseAdapter {
	private final Context context;
	private final int layoutRes;
	private final List<T> data = new ArrayList<T>();
	private View currentRow;

	public AbsViewHolderAdapter(Context context, int layoutRes) {
		this.context = context;
		this.layoutRes = layoutRes;
	}

	protected abstract void bindData(int pos, T itemData);

	/** 当前绑定行中 id 对应的 View，每行缓存 */
	@SuppressWarnings("unchecked")
	protected View getViewFromHolder(int id) {
		SparseArray<View> holder = (SparseArray<View>) currentRow.getTag();
		View view = holder.get(id);
		if (view == null) {
			view = currentRow.findViewById(id);
			holder.put(id, view);
		}
		return view;
	}

	public void update(List<T> list) {
		data.clear();
		append(list);
	}

	public void append(List<T> list) {
		if (list != null)
			data.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
			convertView.setTag(new SparseArray<View>());
		}
		currentRow = convertView;
		bindData(position, getItem(position));
		return convertView;
	}
}
