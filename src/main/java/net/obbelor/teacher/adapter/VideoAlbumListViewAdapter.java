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
 * 本地视频列表：缩略图、名称、时长（秒）。缩略图保存在静态数组里，页面关闭时统一回收。
 */
public class VideoAlbumListViewAdapter extends BaseAdapter {
	public static Bitmap[] videoimg;
	private Context mContext;
	private List<VideoAttachoEntity> mList;

	public VideoAlbumListViewAdapter() {
	}

	public VideoAlbumListViewAdapter(Context context, List<VideoAttachoEntity> list) {
		mContext = context;
		mList = list;
		videoimg = new Bitmap[list.size()];
	}

	@Override
	public int getCount() {
		return mList.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_album_list_item, parent, false);
		VideoAttachoEntity entity = mList.get(position);
		if (videoimg[position] == null)
			videoimg[position] = ThumbnailUtils.createVideoThumbnail(entity.video_url, MediaStore.Images.Thumbnails.MINI_KIND);
		((ImageView) convertView.findViewById(R.id.iv_class_image)).setImageBitmap(videoimg[position]);
		((TextView) convertView.findViewById(R.id.tv_class_name)).setText(entity.video_name);
		((TextView) convertView.findViewById(R.id.tv_class_count)).setText(entity.video_length + "\"");
		return convertView;
	}
}
