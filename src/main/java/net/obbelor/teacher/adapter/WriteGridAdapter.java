/*
 * Reads its cells straight from the static Bimp.bmp list. Every notifyDataSetChanged runs
 * Bimp.load first, so the bitmaps are refreshed before the grid redraws.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.obbelor.teacher.R;
import net.obbelor.teacher.image.util.Bimp;

/**
 * 发表时已选图片的网格：Bimp.bmp 的图片，之后一格"添加"（最多 9 张）。
 */
public class WriteGridAdapter extends BaseAdapter {
	private Context context;

	public WriteGridAdapter(Context context) {
		this.context = context;
	}

	/** 按 Bimp.drr 重新载入 */
	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		Bimp.load();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Below 9 pictures there is one extra cell for the add button. For example, 3 pictures
		// give 4 cells, while 9 pictures give 9 cells and no add cell.
		return Bimp.bmp.size() < 9 ? Bimp.bmp.size() + 1 : Bimp.bmp.size();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it returns null.
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			// This is 80 dp in pixels, for example 240 at density 3.0.
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (position < Bimp.bmp.size()) {
			image.setImageBitmap(Bimp.bmp.get(position));
		} else {
			image.setImageResource(R.drawable.icon_addpic);
		}
		return image;
	}
}
