/*
 * The constructor turns each picture string into a URI the image loader can open. getView shows
 * that URI in a square cell cropped to fit. On a tap, every URL is rewritten to its full-size
 * form, and the whole set is passed with the tapped index to PhotoViewActivity.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import net.obbelor.teacher.PhotoViewActivity;
import net.obbelor.teacher.entities.ExpandEntity;
import net.obbelor.teacher.entities.GrowthRecordEntity;

/**
 * Picture grid of a growth record (server URLs or local paths); a tap opens the pictures in
 * PhotoViewActivity at that position.
 */
public class GrowupPicsGridAdapter extends AbbBaseAdapter {
	private Context context;
	private String[] urls;

	public GrowupPicsGridAdapter(Context context, ExpandEntity expand, int nid) {
		this.context = context;
		urls = expand.getUrlArr().clone();
		for (int i = 0; i < urls.length; i++) {
			if (!urls[i].startsWith("http") && !urls[i].startsWith("assets"))
				urls[i] = "file://" + urls[i];
		}
	}

	public GrowupPicsGridAdapter(Context context, ExpandEntity expand, GrowthRecordEntity record) {
		this(context, expand, record.getNid());
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// This is 90 dp converted to pixels: at density 2.0 a cell is 180 by 180 pixels.
			int size = (int) (90 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageLoader.displayImage(urls[position], imageView, displayImageOptions);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] full = new String[urls.length];
				for (int i = 0; i < urls.length; i++)
					full[i] = urls[i].replace("/600/", "/source/");
				Intent intent = new Intent(context, PhotoViewActivity.class);
				intent.putExtra("is_single_picture", false);
				intent.putExtra("position", position);
				intent.putExtra("imageUrls", full);
				context.startActivity(intent);
			}
		});
		return imageView;
	}
}
