/*
 * Lists the family members stored for a uid and upserts one member by its id, with
 * FamilyMemberDatabaseBuilder converting rows. It uses the shared DBAdapter.db handle and closes
 * each cursor through the adapter.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.obbelor.teacher.entities.FamilyMemberEntity;

public class FamilyMemberDao implements IFamilyMemberDao {
	private SQLiteDatabase mDb;
	private DBAdapter mDBAdapter;

	public FamilyMemberDao(DBAdapter mDBAdapter) {
		super();
		this.mDBAdapter = mDBAdapter;
		this.mDb = DBAdapter.db;
	}

	/**
	 * synchronized only serialises calls on this one instance; calls through other FamilyMemberDao
	 * objects are not held back by it.
	 */
	@Override
	public synchronized ArrayList<FamilyMemberEntity> getFamilyMemberList(
			String uid) {
		Cursor mCursor = null;
		// Stays null when the uid has no rows or the query throws. If build throws partway, the
		// rows built so far are returned.
		ArrayList<FamilyMemberEntity> mFamilyMemberList = null;
		try {
			mCursor = mDb.query(StringSQL.FAMILY_MEMBER_TABLENAME, null, "uid=?",
					new String[] { uid }, null, null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mFamilyMemberList = new ArrayList<FamilyMemberEntity>();
				while (mCursor.moveToNext()) {
					FamilyMemberEntity mFamilyMemberEntity = new FamilyMemberDatabaseBuilder()
							.build(mCursor);
					mFamilyMemberList.add(mFamilyMemberEntity);
				}
			}
		} catch (Exception excp) {
			excp.printStackTrace();
			return mFamilyMemberList;
		} finally {
			mDBAdapter.closeCursor(mCursor);
		}
		return mFamilyMemberList;
	}

	@Override
	public boolean addOneFamilyMember(FamilyMemberEntity mFamilyMemberEntity) {
		Cursor mCursor = null;
		boolean b = false;
		try {
			ContentValues mContentValues = new FamilyMemberDatabaseBuilder().deconstruct(
					mFamilyMemberEntity, 0, "");
			// Looks up by id first: an existing row is updated in place, otherwise a new one is
			// inserted.
			mCursor = mDb.query(StringSQL.FAMILY_MEMBER_TABLENAME, null,
					"id = ?", new String[] { mFamilyMemberEntity.getId() },
					null, null, null);
			int rows = 0;
			if (mCursor != null && mCursor.getCount() > 0) {
				rows = mDb.update(StringSQL.FAMILY_MEMBER_TABLENAME,
						mContentValues, "id = ?",
						new String[] { mFamilyMemberEntity.getId() });
				if (rows > 0)
					b = true;
				else
					b = false;
			} else {
				// insert returns the new row id, or -1 on failure; only a positive id counts as
				// success here.
				if (mDb.insert(StringSQL.FAMILY_MEMBER_TABLENAME, null,
						mContentValues) > 0) {
					b = true;
				} else {
					b = false;
				}
			}
		} catch (Exception excp) {
			b = false;
			excp.printStackTrace();
			return b;
		} finally {
			mDBAdapter.closeCursor(mCursor);
		}
		return b;
	}

}
