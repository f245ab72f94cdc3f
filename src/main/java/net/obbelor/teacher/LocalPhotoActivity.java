/*
 * Shows a grid of the device's gallery images, newest first, excluding paths already in Bimp.drr.
 * Taps toggle a selection capped so that drr plus the new picks stays at most 9, and Done appends
 * the picks to drr before finishing.
 */
package net.obbelor.teacher;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.AbsViewHolderAdapter;
import net.obbelor.teacher.image.util.Bimp;
import net.obbelor.teacher.image.util.ImageItem;

/**
 * 本地图片选择：从相册选图（连同已选的最多 9 张），完成后放入 Bimp.drr，返回发布界面。
 */
public class LocalPhotoActivity extends PortraitBaseActivity {

	private static final int MAX = 9;

	/**
	 * Counts the picks made on this screen only; paths already in Bimp.drr are counted separately.
	 */
	private int mSelected;
	private TextView mDone;
	private AbsViewHolderAdapter<ImageItem> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_photo);
		GridView grid = (GridView) findViewById(R.id.local_photo_grid);
		mDone = (TextView) findViewById(R.id.local_photo_done);
		mAdapter = new AbsViewHolderAdapter<ImageItem>(this, R.layout.item_local_photo) {
			@Override
			protected void bindData(int pos, ImageItem item) {
				imageLoader.displayImage("file://" + item.imagePath, (ImageView) getViewFromHolder(R.id.local_photo_image));
				getViewFromHolder(R.id.local_photo_check).setSelected(item.isSelected);
			}
		};
		mAdapter.update(loadImages());
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = mAdapter.getItem(position);
				// Only new selections are capped: with 7 paths in drr and 2 picked, 7 + 2 reaches
				// 9 and a third pick is refused, while unpicking always works.
				if (!item.isSelected && Bimp.drr.size() + mSelected >= MAX) {
					ObbelorApplication.showShortToast(getString(R.string.local_photo_max, MAX));
					return;
				}
				item.isSelected = !item.isSelected;
				mSelected += item.isSelected ? 1 : -1;
				showCount();
				mAdapter.notifyDataSetChanged();
			}
		});
		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paths go into drr only here; leaving by the back button discards the picks.
				for (ImageItem item : mAdapter.getData())
					if (item.isSelected)
						Bimp.drr.add(item.imagePath);
				finish();
			}
		});
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showCount();
	}

	private void showCount() {
		// Shows the running total against MAX, earlier picks included.
		mDone.setText(getString(R.string.local_photo_done, Bimp.drr.size() + mSelected, MAX));
	}

	/** 相册中的图片，新的在前；已选过的不再列出 */
	private List<ImageItem> loadImages() {
		List<ImageItem> items = new ArrayList<ImageItem>();
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// With no cursor the grid is simply empty.
		if (c == null)
			return items;
		while (c.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = c.getString(0);
			item.imagePath = c.getString(1);
			// Rows without a path are skipped, and so are paths already chosen, so such an image
			// cannot be added again.
			if (item.imagePath != null && !Bimp.drr.contains(item.imagePath))
				items.add(item);
		}
		c.close();
		return items;
	}
}
