/*
 * Each row's thumbnail is made from the clip file the first time the row is shown. It is stored in
 * the static videoimg array at the row's position, so later binds and scrolling reuse it instead
 * of decoding again.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.VideoAttachoEntity;

/**
 * The local clips, each with its first-frame thumbnail, name and length in seconds. The thumbnails
 * are kept in the shared videoimg, which the album screen recycles when it closes.
 */
public class VideoAlbumListViewAdapter extends BaseAdapter {

	/**
	 * This array is static and sized by the two-argument constructor to the list length. Making a
	 * new adapter replaces the array and drops the earlier thumbnails from it.
	 */
	public static Bitmap[] videoimg;
	private Context mContext;
	private List<VideoAttachoEntity> mList;

	public VideoAlbumListViewAdapter() {
	}

	public VideoAlbumListViewAdapter(Context context, List<VideoAttachoEntity> list) {
		mContext = context;
		mList = list;
		// The array length is fixed here, so the list must not grow later, or getView would index
		// past the end.
		videoimg = new Bitmap[list.size()];
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_album, parent, false);
		VideoAttachoEntity entity = mList.get(position);
		// createVideoThumbnail can return null for a file it cannot read. In that case the
		// thumbnail is tried again on the next bind.
		if (videoimg[position] == null)
			videoimg[position] = ThumbnailUtils.createVideoThumbnail(entity.video_url,
					MediaStore.Video.Thumbnails.MINI_KIND);
		((ImageView) convertView.findViewById(R.id.iv_video_album_thumb)).setImageBitmap(videoimg[position]);
		((TextView) convertView.findViewById(R.id.tv_video_album_name)).setText(entity.video_name);
		((TextView) convertView.findViewById(R.id.tv_video_album_length)).setText(entity.video_length + "\"");
		return convertView;
	}
}
