/*
 * Stores comment lists keyed by a record id and attaches each comment's author from the user
 * table. Reading builds each comment with CommentDatabaseBuilder and looks up its user through
 * UserDao by uid and ptype. Saving deletes the record's existing comments, then inserts each
 * comment and adds its user. Reads return a list, never null, even when an exception occurs.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.obbelor.teacher.entities.CommentEntity;

public class CommonDao implements ICommentDao {

	private DBAdapter mDBAdapter;
	private SQLiteDatabase mDb;

	public CommonDao(DBAdapter dbAdapter) {
		this.mDBAdapter = dbAdapter;
		this.mDb = DBAdapter.db;
	}

	public ArrayList<CommentEntity> getCommentList(String recordid) {
		Cursor cursor = null;
		ArrayList<CommentEntity> commentList = new ArrayList<CommentEntity>();
		try {
			cursor = mDb.query(StringSQL.COMMENT_TABLE_NAME, null,
					"recordid = ?", new String[] { recordid }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					CommentEntity commenEntity = new CommentDatabaseBuilder()
							.build(cursor);
					UserDao userDao = new UserDao(mDBAdapter);
					// ptype is turned into a string by appending "", so 2 becomes "2".
					commenEntity.setUser(userDao.getUserEntityByUidPtype(
							commenEntity.getUid(), commenEntity.getPtype() + ""));
					commentList.add(commenEntity);
				}
			}
		} catch (Exception e) {
			// On error the comments built so far are returned, so a failure partway through yields
			// a partial list.
			return commentList;
		} finally {
			mDBAdapter.closeCursor(cursor);
		}
		return commentList;
	}

	@Override
	public boolean saveCommentList(String mrecordid, List<CommentEntity> mlist) {
		Cursor cursor = null;
		try {
			Iterator<CommentEntity> messages = mlist.iterator();

			ContentValues iv = new ContentValues();
			// Removing the old comments first makes the save a replacement. There is no
			// transaction, so an exception after this delete leaves only the comments inserted
			// before it.
			deleteCommentListByRecordId(mrecordid);
			while (messages.hasNext()) {
				CommentEntity mcomment = messages.next();
				iv = new CommentDatabaseBuilder().deconstruct(mcomment, 0, "");
				mDb.insert(StringSQL.COMMENT_TABLE_NAME, null, iv);
				UserDao userDao = new UserDao(mDBAdapter);
				// Each comment's user is added after that comment's row is inserted.
				userDao.addUserEntity(mcomment.getUser());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mDBAdapter.closeCursor(cursor);
			if (mlist != null && mlist.size() > 0) {
			}
		}
		return true;
	}

	@Override
	public boolean deleteCommentListByRecordId(String recordid) {
		// True only when at least one row was removed, so false can simply mean the record had no
		// comments.
		return mDb.delete(StringSQL.COMMENT_TABLE_NAME, "recordid=?",
				new String[] { recordid }) > 0;
	}
}
