package net.obbelor.teacher.adapter;

import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.obbelor.teacher.R;

/**
 * Base of the adapters that show pictures: the shared image loader and default display options.
 */
public abstract class AbbBaseAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.portrait).showImageOnFail(R.drawable.portrait).build();
}
