/*
 * Reads, upserts and deletes the single expand row for a record, keyed by its recordid.
 * ExpandDatabaseBuilder converts between the row and an ExpandEntity. Saving looks the row up
 * first and then chooses between update and insert, and every cursor is handed back to the adapter
 * for closing in a finally block.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.obbelor.teacher.entities.ExpandEntity;

public class ExpandDao implements IExpandDao {
	private SQLiteDatabase mDb;
	private DBAdapter mDBAdapter;

	public ExpandDao(DBAdapter mDBAdapter) {
		super();
		this.mDBAdapter = mDBAdapter;
		// The handle is copied from the static DBAdapter.db once, so this instance keeps whatever
		// that field held when it was built.
		this.mDb = DBAdapter.db;
	}

	@Override
	public ExpandEntity getExpandEntity(String recordId) {
		Cursor mCursor = null;
		// Callers never get null: with no matching row, or after an exception, they receive this
		// empty entity.
		ExpandEntity mExpandEntity = new ExpandEntity();
		try {
			mCursor = mDb.query(StringSQL.EXPAND_TABLE_NAME, null, "recordid = ?",
					new String[] { recordId }, null, null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				// Only the first matching row is read, even if several share the recordid.
				mCursor.moveToNext();
				mExpandEntity = new ExpandDatabaseBuilder().build(mCursor);
			}
		} catch (Exception excp) {
			excp.printStackTrace();
			return mExpandEntity;
		} finally {
			mDBAdapter.closeCursor(mCursor);
		}
		return mExpandEntity;
	}

	@Override
	public boolean saveExpandEntity(ExpandEntity mExpandEntity) {
		Cursor mCursor = null;
		boolean b = true;
		try {
			ContentValues mContentValues = new ExpandDatabaseBuilder().deconstruct(
					mExpandEntity, 0, "");
			// The int recordid is turned into text for the selection argument, the same form
			// getExpandEntity receives from its callers.
			mCursor = mDb.query(StringSQL.EXPAND_TABLE_NAME, null,
					"recordid = ?", new String[] { ""
							+ mExpandEntity.getRecordid() }, null,
					null, null);
			// Update succeeds when at least one row changed; insert succeeds when it does not
			// return -1.
			if (mCursor != null && mCursor.getCount() > 0) {
				b = mDb.update(StringSQL.EXPAND_TABLE_NAME, mContentValues,
						"recordid = ?", new String[] { ""
								+ mExpandEntity.getRecordid() }) > 0;
			} else {
				b = mDb.insert(StringSQL.EXPAND_TABLE_NAME, null,
						mContentValues) != -1;
			}
		} catch (Exception excp) {
			b = false;
			return b;
		} finally {
			mDBAdapter.closeCursor(mCursor);
		}
		return b;
	}

	@Override
	public boolean deleteExpandEntity(String recordId) {
		// Returns false when no row matched, which also happens when the record simply had no
		// expand row.
		return mDb.delete(StringSQL.EXPAND_TABLE_NAME, "recordid=?",
				new String[] { recordId }) > 0;
	}
}
