/*
 * Maps an ExpandEntity to and from one expand row. The url, mention and state arrays are stored as
 * comma-joined text and split again on read. One attachment, video or audio, shares the attach_*
 * columns, and uploadType tells which kind: 1 for video, 4 for audio.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.obbelor.teacher.entities.AudioEntity;
import net.obbelor.teacher.entities.ExpandEntity;
import net.obbelor.teacher.entities.VideoAttachoEntity;

public class ExpandDatabaseBuilder extends
		DatabaseBuilder<ExpandEntity> {

	@Override
	public ExpandEntity build(Cursor cursor) {
		// Columns are found by name, so their order in the table does not matter, but the names
		// must match the keys written in deconstruct.
		int recordidColumn = cursor.getColumnIndex("recordid");
		int urlColumn = cursor.getColumnIndex("url");
		int mentionColumn = cursor.getColumnIndex("mention");
		int stateColumn = cursor.getColumnIndex("state");
		int trendsColumn = cursor.getColumnIndex("trends");
		int uploadTypeColumn = cursor.getColumnIndex("uploadType");
		int audio_urlColumn = cursor.getColumnIndex("attach_url");
		int audio_picColumn = cursor.getColumnIndex("attach_pic");
		int audio_sizeColumn = cursor.getColumnIndex("attach_size");
		int audio_lengthColumn = cursor.getColumnIndex("attach_length");

		ExpandEntity mExpandEntity = new ExpandEntity();
		mExpandEntity.setRecordid(cursor.getInt(recordidColumn));
		if (cursor.getString(urlColumn) != null) {
			// split(",") reverses the join in deconstruct, e.g. "a,b" gives {"a","b"}. An element
			// that itself held a comma comes back as two elements, and a stored empty string gives
			// the one-element array {""}.
			mExpandEntity.setUrlArr(cursor.getString(urlColumn).split(","));
		}
		if (cursor.getString(mentionColumn) != null) {
			mExpandEntity
					.setMentionArr(cursor.getString(mentionColumn).split(","));
		}
		if (cursor.getString(stateColumn) != null) {
			mExpandEntity.setStateArr(cursor.getString(stateColumn).split(","));
		}
		mExpandEntity.setTrends(cursor.getString(trendsColumn));
		// Any uploadType other than 1 or 4 leaves both videoEntity and audioEntity null.
		int attach_type = cursor.getInt(uploadTypeColumn);
		if (attach_type == 1) {
			VideoAttachoEntity mVideoAttachoEntity = new VideoAttachoEntity();
			mVideoAttachoEntity.video_url = cursor.getString(audio_urlColumn);
			mVideoAttachoEntity.video_pic = cursor.getString(audio_picColumn);
			mVideoAttachoEntity.video_size = cursor.getString(audio_sizeColumn);
			mVideoAttachoEntity.video_length = cursor.getString(audio_lengthColumn);
			mExpandEntity.videoEntity = mVideoAttachoEntity;
		} else if (attach_type == 4) {
			AudioEntity mAudioEntity = new AudioEntity();
			mAudioEntity.audio_url = cursor.getString(audio_urlColumn);
			mAudioEntity.audio_pic = cursor.getString(audio_picColumn);
			mAudioEntity.audio_size = cursor.getString(audio_sizeColumn);
			mAudioEntity.audio_length = cursor.getString(audio_lengthColumn);
			mExpandEntity.audioEntity = mAudioEntity;
		}
		return mExpandEntity;
	}

	@Override
	public ContentValues deconstruct(ExpandEntity entity, int status,
			String msg) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("recordid", entity.getRecordid());
		if (entity.getUrlArr() != null) {
			// Joins with commas and no trailing separator, e.g. {"a","b","c"} gives "a,b,c". When
			// an array is null its key is left out, so an update keeps the column's old value.
			StringBuffer mStringBuffer = new StringBuffer();
			for (int i = 0, j = entity.getUrlArr().length; i < j; i++) {
				if (i == 0) {
					mStringBuffer.append(entity.getUrlArr()[i]);
				} else {
					mStringBuffer.append("," + entity.getUrlArr()[i]);
				}
			}
			mContentValues.put("url", mStringBuffer.toString());
		}
		if (entity.getMentionArr() != null) {
			StringBuffer mStringBuffer = new StringBuffer();
			for (int i = 0, j = entity.getMentionArr().length; i < j; i++) {
				if (i == 0) {
					mStringBuffer.append(entity.getMentionArr()[i]);
				} else {
					mStringBuffer.append("," + entity.getMentionArr()[i]);
				}
			}
			mContentValues.put("mention", mStringBuffer.toString());
		}
		if (entity.getStateArr() != null) {
			StringBuffer mStringBuffer = new StringBuffer();
			for (int i = 0, j = entity.getStateArr().length; i < j; i++) {
				if (i == 0) {
					mStringBuffer.append(entity.getStateArr()[i]);
				} else {
					mStringBuffer.append("," + entity.getStateArr()[i]);
				}
			}
			mContentValues.put("state", mStringBuffer.toString());
		}
		// The audio block below runs after this one, so when both attachments are set, the audio
		// values overwrite uploadType and the attach_* columns.
		if (entity.videoEntity != null) {
			mContentValues.put("uploadType", 1);
			mContentValues.put("attach_url", entity.videoEntity.video_url);
			mContentValues.put("attach_pic", entity.videoEntity.video_pic);
			mContentValues.put("attach_size", entity.videoEntity.video_size);
			mContentValues
					.put("attach_length", entity.videoEntity.video_length);
		}
		// build reads attach_pic back into audio_pic, so after a round trip audio_pic holds the
		// first url rather than the entity's own audio_pic.
		if (entity.audioEntity != null) {
			mContentValues.put("uploadType", 4);
			mContentValues.put("attach_url", entity.audioEntity.audio_url);
			// attach_pic is taken from the first url; without urls it stays empty.
			mContentValues.put("attach_pic", entity.getUrlArr() != null && entity.getUrlArr().length > 0
					? entity.getUrlArr()[0] : null);
			mContentValues.put("attach_size", entity.audioEntity.audio_size);
			mContentValues.put("attach_length", entity.audioEntity.audio_length);
		}
		// trends is always put, so a null value writes NULL over any stored one.
		mContentValues.put("trends", entity.getTrends());
		return mContentValues;
	}

}
