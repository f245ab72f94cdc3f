/*
 * Shows notifications about growth records, split by entity type: type 1 rows show a fixed liked
 * line, and type 2 rows show the reply text. Each row shows the sender's head image, name and
 * relative time, then a preview of the record, which is a video frame, an audio length, a first
 * picture or plain text. For type 1 the preview is read from the entity itself, and for type 2
 * from the record returned by getFromfeedidComment. imageLoader and displayImageOptions come from
 * AbbBaseAdapter, and the constructor replaces the options for this instance.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.GrowthNewCommentZanMessageEntity;
import net.obbelor.teacher.utils.Utils;

public class GrowupNewMessageAdapter extends AbbBaseAdapter {
	private static final String TAG = GrowupNewMessageAdapter.class
			.getSimpleName();

	private Context mContext;
	/**
	 * May be null, in which case getCount returns zero.
	 */
	List<GrowthNewCommentZanMessageEntity> mNewMessageList;

	public GrowupNewMessageAdapter(Context mContext,
			List<GrowthNewCommentZanMessageEntity> mDataSet) {
		this.mContext = mContext;
		this.mNewMessageList = mDataSet;
		// Images are stretched exactly to the view size, decoded as RGB_565, and cached on disk
		// only.
		this.displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(false).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mNewMessageList == null ? 0 : mNewMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewMessageList == null ? 0 : mNewMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grouwp_new_message_item, null);

			viewHolder.ivHead = (ImageView) convertView
					.findViewById(R.id.iv_head);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tvComment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			viewHolder.rlTextLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_txt_content);
			viewHolder.tvTextContext = (TextView) convertView
					.findViewById(R.id.tv_content);

			viewHolder.ivPicture = (ImageView) convertView
					.findViewById(R.id.iv_picture);

			viewHolder.rlRecodeLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_recod_play);
			viewHolder.tvRecodeTime = (TextView) convertView
					.findViewById(R.id.tv_recode_time);

			viewHolder.ivVideo = (ImageView) convertView
					.findViewById(R.id.iv_video_play);
			viewHolder.iv_like_text = (TextView) convertView
					.findViewById(R.id.iv_like_text);
            convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        // Only types 1 and 2 are bound; any other type leaves a recycled row's views as they were.
        GrowthNewCommentZanMessageEntity entity = mNewMessageList.get(position);
        if(entity.getType() == 1){//表示是赞的消息

            // Like rows hide the comment line, show the fixed liked text, and take the sender from
            // getFromfeedidZan.
            viewHolder.tvComment.setVisibility(View.GONE);
            viewHolder.iv_like_text.setVisibility(View.VISIBLE);
            loadHeadImg(entity.getFromfeedidZan().getHurl(), viewHolder.ivHead);
            viewHolder.tvName.setText(entity.getFromfeedidZan().getSname());
            viewHolder.tvTime.setText(Utils.displayTime(entity.getCt()));
            viewHolder.iv_like_text.setText("喜欢了你的记录");

            loadGrowthRecord(viewHolder,entity);

        }else if(entity.getType() == 2){//表示评论的消息

            // Comment rows show the reply text, hide the liked line, and take the sender from
            // getUser.
            viewHolder.tvComment.setVisibility(View.VISIBLE);
            viewHolder.iv_like_text.setVisibility(View.GONE);
            viewHolder.tvComment.setText("回复了你的记录：" + entity.getContent());
            loadHeadImg(entity.getUser().getHurl(), viewHolder.ivHead);
            viewHolder.tvName.setText(entity.getUser().getSname());
            viewHolder.tvTime.setText(Utils.displayTime(entity.getCt()));

            // The preview comes from the record that was commented on, not from the message
            // entity.
            loadGrowthRecord(viewHolder,entity.getFromfeedidComment());
        }

		return convertView;
	}

	//加载头像
	private void loadHeadImg(String headUrl, ImageView imageView) {
		Bitmap defaultBitmap = Utils.readBitMap(mContext, R.drawable.portrait);
		if (Utils.isEmptyString(headUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			imageLoader.displayImage(headUrl, imageView, displayImageOptions);
		}
	}

	//加载图片
	private void loadPicture(String headUrl, ImageView imageView,String picId) {

		Bitmap defaultBitmap = Utils.readBitMap(mContext,
				R.drawable.image_portait_pic);

		if (Utils.isEmptyString(headUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			imageLoader.displayImage(headUrl, imageView, displayImageOptions);
		}

	}

	//加载成长记录
	private void loadGrowthRecord(ViewHolder viewHolder,GrowthNewCommentZanMessageEntity entity){
		// The checks run in order video, audio with a non-empty URL, first picture, then text, and
		// the first match wins, so a record with both a video and pictures shows as video. Each
		// branch sets all four visibilities, so a recycled row never keeps views from another kind
		// of record.
		if (entity.getExpandEntity() != null && entity.getExpandEntity().videoEntity != null) {
			//视频
			viewHolder.rlTextLayout.setVisibility(View.GONE);
			viewHolder.rlRecodeLayout.setVisibility(View.GONE);
			viewHolder.ivPicture.setVisibility(View.VISIBLE);
			viewHolder.ivVideo.setVisibility(View.VISIBLE);

			// The old bitmap is cleared first so a recycled row doesn't show its previous picture.
			viewHolder.ivPicture.setImageBitmap(null);

			// An empty video_pic leaves the cleared picture blank with the play icon still
			// showing.
			if (!Utils.isEmptyString(entity.getExpandEntity().videoEntity.video_pic)) {
				// picId joins the nid, a zero and a suffix: a nid of 42 gives "420.jpg" for an
				// http frame and "420.video_pic" otherwise.
				if (entity.getExpandEntity().videoEntity.video_pic
						.startsWith("http")) {
					// 第一帧显示了的图片
                    viewHolder.picId = String.valueOf(entity.getNid()) + String.valueOf(0)
							+ ".jpg";

				} else {
                    viewHolder.picId = String.valueOf(entity.getNid()) + String.valueOf(0)
							+ ".video_pic";

				}

				String picUrl = entity.getExpandEntity().videoEntity.video_pic;
				if (!Utils.isEmptyString(picUrl)) {
					loadPicture(picUrl, viewHolder.ivPicture,viewHolder.picId);
				}
			}
		} else if (entity.getExpandEntity() != null
				&& entity.getExpandEntity().audioEntity != null
				&& !Utils.isEmptyString(entity.getExpandEntity().audioEntity.audio_url)) {
			//音频
			viewHolder.rlTextLayout.setVisibility(View.GONE);
			viewHolder.rlRecodeLayout.setVisibility(View.VISIBLE);
			viewHolder.ivPicture.setVisibility(View.GONE);
			viewHolder.ivVideo.setVisibility(View.GONE);

			// The length is shown with a closing quote mark after it, so 12 shows as 12”.
			viewHolder.tvRecodeTime.setText(entity.getExpandEntity().audioEntity.audio_length + "”");
		} else if (entity.getExpandEntity() != null
				&& entity.getExpandEntity().getUrlArr() != null
				&& entity.getExpandEntity().getUrlArr().length > 0
				&& !Utils.isEmptyString(entity.getExpandEntity().getUrlArr()[0])) {
			//图片
			viewHolder.rlTextLayout.setVisibility(View.GONE);
			viewHolder.rlRecodeLayout.setVisibility(View.GONE);
			viewHolder.ivPicture.setVisibility(View.VISIBLE);
			viewHolder.ivVideo.setVisibility(View.GONE);

			viewHolder.ivPicture.setImageBitmap(null);

			// Only the first URL is shown, and the condition above has already checked that it is
			// not empty.
			String picUrl = entity.getExpandEntity().getUrlArr()[0];

			loadPicture(picUrl, viewHolder.ivPicture, Utils.transformHeadUrl(picUrl));
		} else {
			//文本
			viewHolder.rlTextLayout.setVisibility(View.VISIBLE);
			viewHolder.rlRecodeLayout.setVisibility(View.GONE);
			viewHolder.ivPicture.setVisibility(View.GONE);
			viewHolder.ivVideo.setVisibility(View.GONE);

			viewHolder.tvTextContext.setText(entity.getContent());
		}

	}
	/**
	 * Only swaps the list reference; it does not call notifyDataSetChanged.
	 */
	public void setDataSet(List<GrowthNewCommentZanMessageEntity> mDataSet) {
		this.mNewMessageList = mDataSet;
	}

	class ViewHolder {
		//头像
		ImageView ivHead;
		//名称
		TextView tvName;
		//时间
		TextView tvTime;
		//评论内容
		TextView tvComment;
		//文本
		RelativeLayout rlTextLayout;
		//文本内容
		TextView tvTextContext;
		//图片/视频
		ImageView ivPicture;

		//录制
		RelativeLayout rlRecodeLayout;
		//录制时长
		TextView tvRecodeTime;

		//视频播放
		ImageView ivVideo;

        TextView iv_like_text;

        /**
         * Written only in the video branch of loadGrowthRecord.
         */
        String picId;
	}
}
