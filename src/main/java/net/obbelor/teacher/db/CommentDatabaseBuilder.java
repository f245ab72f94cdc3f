/*
 * Maps comment rows to CommentEntity objects and back, using the same eight columns in both
 * directions. Only stored fields are filled; CommonDao loads and saves the user attached to each
 * comment separately.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.obbelor.teacher.entities.CommentEntity;

public class CommentDatabaseBuilder extends DatabaseBuilder<CommentEntity> {

	@Override
	public CommentEntity build(Cursor cursor) {
		CommentEntity commentEntity = null;
		// Indexes are resolved by column name, so the selection order of the query does not
		// matter.
		int nidIndex = cursor.getColumnIndex("nid");
		int tidIndex = cursor.getColumnIndex("tid");
		int recordidIndex = cursor.getColumnIndex("recordid");
		int contentIndex = cursor.getColumnIndex("content");
		int ctIndex = cursor.getColumnIndex("ct");
		int uidIndex = cursor.getColumnIndex("uid");
		int snameIndex = cursor.getColumnIndex("sname");
		int ptypeIndex = cursor.getColumnIndex("ptype");
		commentEntity = new CommentEntity();

		// Reads the cursor's current row only; the caller positions it first.
		commentEntity.setNid(cursor.getInt(nidIndex));
		commentEntity.setTid(cursor.getInt(tidIndex));
		commentEntity.setCt(cursor.getString(ctIndex));
		commentEntity.setUid(cursor.getString(uidIndex));
		commentEntity.setSname(cursor.getString(snameIndex));
		commentEntity.setContent(cursor.getString(contentIndex));
		commentEntity.setRecordid(cursor.getInt(recordidIndex));
		commentEntity.setPtype(cursor.getInt(ptypeIndex));

		return commentEntity;
	}

	/**
	 * StringId and folderName are unused. The entity's user object is not written into the comment
	 * row; CommonDao saves it through UserDao.
	 */
	@Override
	public ContentValues deconstruct(CommentEntity commentEntity,
			int StringId, String folderName) {
		ContentValues iv = new ContentValues();

		iv.put("nid", commentEntity.getNid());
		iv.put("tid", commentEntity.getTid());
		iv.put("ct", commentEntity.getCt());
		iv.put("content", commentEntity.getContent());
		iv.put("uid", commentEntity.getUid());
		iv.put("sname", commentEntity.getSname());
		iv.put("ptype", commentEntity.getPtype());
		iv.put("recordid", commentEntity.getRecordid());

		return iv;
	}

}
