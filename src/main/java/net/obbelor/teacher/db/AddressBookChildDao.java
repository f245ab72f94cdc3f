/*
 * Reads and writes address-book child rows, each mapped to an AddressBookEntity by
 * AddressBookChildDatabaseBuilder, in the child table named by StringSQL. Rows are keyed by uid
 * together with cid and flag. The save method stamps uid, cid and flag onto each entity before
 * inserting it, and the delete method removes the matching set. AddressBookGroupDao uses the
 * delete and then the save to replace a group's children.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.obbelor.teacher.entities.AddressBookEntity;

/**
 * 通讯录Child(关联AddressBookEntity)对象
 * 
 */
public class AddressBookChildDao implements IAddressBookChildDao {

	private DBAdapter mDBAdapter;
	/**
	 * Copied from the static DBAdapter.db when the DAO is constructed, so a later change to that
	 * static field is not seen by this instance.
	 */
	private SQLiteDatabase mDb;

	public AddressBookChildDao(DBAdapter dbAdapter) {
		this.mDBAdapter = dbAdapter;
		this.mDb = DBAdapter.db;
	}

	@Override
	public ArrayList<AddressBookEntity> getAddressBookChildList(String uid,
			int cid, int flag) {
		// Stays null when the query matches no rows or throws, so callers must check for null
		// rather than for an empty list.
		ArrayList<AddressBookEntity> result = null;
		Cursor cursor = null;

		try {
			cursor = mDb.query(StringSQL.ADDRESS_BOOK_CHILD_TABLENAME,
					null,
					"uid=? and cid =" + cid + " and flag="+flag, new String[] { uid }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<AddressBookEntity>();
				while (cursor.moveToNext()) {
					AddressBookEntity addressbookEntity = new AddressBookChildDatabaseBuilder().build(cursor);
					result.add(addressbookEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both the normal and the exception path, so the cursor is handed back to
			// DBAdapter however the read ends.
			mDBAdapter.closeCursor(cursor);
		}

		return result;
	}
	/**
	 * Finds children with this uid and flag whose name contains searchName, grouping by name so
	 * each distinct name gives one row, ordered by id; for example "li" becomes the pattern
	 * "%li%".
	 */
	@Override
	public ArrayList<AddressBookEntity> getAddressBookChildList(String uid,
			String searchName, int flag) {
		ArrayList<AddressBookEntity> result = null;
		Cursor cursor = null;
		try {
			cursor = mDb.query(StringSQL.ADDRESS_BOOK_CHILD_TABLENAME,
					null,
					"uid=? and flag ="+flag + " and name like ?", new String[] { uid, "%" + searchName + "%" }, "name", null, "id");
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<AddressBookEntity>();
				while (cursor.moveToNext()) {
					AddressBookEntity addressbookEntity = new AddressBookChildDatabaseBuilder().build(cursor);
					result.add(addressbookEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBAdapter.closeCursor(cursor);
		}
		return result;
	}
	/**
	 * Only inserts and deletes nothing first. Called from saveAddressBookGroupList, it runs inside
	 * that method's transaction. It returns false as soon as an exception is thrown, and rows
	 * inserted before that point stay unless an outer transaction rolls back.
	 */
	@Override
	public synchronized boolean saveAddressBookChildList(String uid, int cid,
			List<AddressBookEntity> addressbookList,int flag) {
		Cursor cursor = null;
		try {
			Iterator<AddressBookEntity> addressbooks = addressbookList.iterator();
			ContentValues iv = new ContentValues();

			while (addressbooks.hasNext()) {
				iv = new ContentValues();
				AddressBookEntity addressbookEntity = addressbooks.next();
				// The caller's entities are changed in place, so each stored row carries the key
				// it will later be read back by.
				addressbookEntity.setUid(uid);
				addressbookEntity.setCid(cid);
				addressbookEntity.setFlag(flag);
				// The id and folder arguments are ignored by the child builder, so 0 and "" are
				// placeholders.
				iv = new AddressBookChildDatabaseBuilder().deconstruct(
						addressbookEntity, 0, "");
				mDb.insert(StringSQL.ADDRESS_BOOK_CHILD_TABLENAME,
						null, iv);

			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mDBAdapter.closeCursor(cursor);
			if (addressbookList != null && addressbookList.size() > 0) {

			}
		}
		return true;
	}
	/**
	 * Deletes every child row for one uid, cid and flag and returns true whenever execSQL does not
	 * throw.
	 */
	@Override
	public boolean deleteAddressBookChildListByGroupIdUid(String uid,int cid, int flag) {
		this.mDb.execSQL("DELETE FROM " + StringSQL.ADDRESS_BOOK_CHILD_TABLENAME + " WHERE uid = ? AND CID =" + cid +" AND FLAG = "+flag, new Object[] { uid });
		return true;
	}
}
