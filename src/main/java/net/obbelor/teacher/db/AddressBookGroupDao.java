/*
 * Reads and writes address-book groups keyed by uid and flag; each group's children are stored
 * separately through AddressBookChildDao under the group's cid. Listing builds each group with
 * AddressBookGroupDatabaseBuilder and then queries that group's children, while fetching a single
 * group returns it without children. Saving runs in one transaction that first deletes the
 * existing groups and children for the uid and flag, then inserts the new ones, so a save replaces
 * the whole set. Child DAOs are created per call and share the same database handle.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.obbelor.teacher.entities.AddressBookGroupEntity;

/**
 * 通讯录Group(关联AddressBookGroupEntity)对象
 * 
 */
public class AddressBookGroupDao implements IAddressBookGroupDao {

	private DBAdapter mDBAdapter;
	private SQLiteDatabase mDb;

	public AddressBookGroupDao(DBAdapter dbAdapter) {
		this.mDBAdapter = dbAdapter;
		this.mDb = DBAdapter.db;
	}

	@Override
	public synchronized ArrayList<AddressBookGroupEntity> getAddressBookGroupList(
			String uid,int flag) {
		// null when nothing matches or the query throws, the same convention as the child DAO.
		ArrayList<AddressBookGroupEntity> result = null;
		Cursor cursor = null;
		try {
			cursor = mDb.query(StringSQL.ADDRESS_BOOK_GROUP_TABLENAME,
					null,
					"uid=? and flag="+flag, new String[] { uid }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<AddressBookGroupEntity>();
				while (cursor.moveToNext()) {
					AddressBookGroupEntity entity = new AddressBookGroupDatabaseBuilder()
							.build(cursor);
					// Children are fetched with the same uid and flag plus this group's cid. A
					// group without children gets a null child list, not an empty one.
					AddressBookChildDao addressbookchilddao = new AddressBookChildDao(
							mDBAdapter);
					entity.setChildList(addressbookchilddao
							.getAddressBookChildList(uid, entity.getCid(),flag));
					result.add(entity);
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
	 * Returns an empty AddressBookGroupEntity rather than null when no row matches or an error
	 * occurs. Only the first matching row is used, and its child list is left unset.
	 */
	@Override
	public AddressBookGroupEntity getAddressBookGroupEntity(String uid,
			int cid,int flag) {
		Cursor cursor = null;
		AddressBookGroupEntity entity = new AddressBookGroupEntity();
		try {
			cursor = mDb.query(
					StringSQL.ADDRESS_BOOK_GROUP_TABLENAME,
					null,
					" uid =? and cid="
							+ cid + " and flag="+flag, new String[] { uid }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// Moves the new cursor onto its first row so build has a row to read.
				cursor.moveToNext();
				entity = new AddressBookGroupDatabaseBuilder()
						.build(cursor);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBAdapter.closeCursor(cursor);
		}
		return entity;
	}

	@Override
	public synchronized boolean saveAddressBookGroupList(String uid,
			List<AddressBookGroupEntity> addressbookgroupList,int flag) {
		Cursor cursor = null;
		try {
			Iterator<AddressBookGroupEntity> addressbooks = addressbookgroupList
					.iterator();
			ContentValues iv = new ContentValues();
			// The transaction starts before the delete, so removing the old rows and inserting the
			// new ones commit or roll back together.
			this.mDb.beginTransaction();
			this.deleteAddressBookGroupListByUid(uid,flag);
			while (addressbooks.hasNext()) {
				iv = new ContentValues();
				AddressBookGroupEntity entity = addressbooks.next();
				// uid and flag are overwritten on the caller's entities; cid is kept and becomes
				// the key under which the children are saved.
				entity.setUid(uid);
				entity.setFlag(flag);
				iv = new AddressBookGroupDatabaseBuilder().deconstruct(
						entity, 0, "");
				mDb.insert(
						StringSQL.ADDRESS_BOOK_GROUP_TABLENAME, null, iv);
				// Groups with a null or empty child list end up with no child rows, because the
				// delete above already removed the old ones.
				if (entity.getChildList() != null
						&& entity.getChildList().size() > 0) {
					AddressBookChildDao addressbookchilddao = new AddressBookChildDao(
							mDBAdapter);
					addressbookchilddao.saveAddressBookChildList(uid,
							entity.getCid(), entity.getChildList(),flag);
				}
			}
			// Reached only if no insert threw. Otherwise this is skipped, endTransaction rolls
			// everything back, and the method returns false.
			this.mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mDBAdapter.closeCursor(cursor);
			// a non-null list means the transaction was started
			if (addressbookgroupList != null) {
				this.mDb.endTransaction();
			}
		}
		return true;
	}

	/**
	 * Groups are selected by uid and flag; each group's children are deleted by cid before the groups
	 * themselves.
	 */
	@Override
	public boolean deleteAddressBookGroupListByUid(String uid,int flag) {
		Cursor cursor = null;
		boolean result = true;
		try {
			cursor = mDb.query(StringSQL.ADDRESS_BOOK_GROUP_TABLENAME,
					null,
					"uid=? and flag="+flag
						, new String[] { uid }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					AddressBookGroupEntity entity = new AddressBookGroupDatabaseBuilder()
							.build(cursor);
					AddressBookChildDao AddressBookChildDao = new AddressBookChildDao(
							mDBAdapter);
					// Because && short-circuits, once result is false no further child deletes run
					// for the remaining groups.
					if (result
							&& AddressBookChildDao
									.deleteAddressBookChildListByGroupIdUid(uid,entity.getCid(),flag)) {
						result = true;
					} else {
						result = false;
					}
				}
			}
			// Groups are removed after their children. An exception anywhere is only printed, and
			// the current result is still returned.
			this.mDb.execSQL("DELETE FROM "
					+ StringSQL.ADDRESS_BOOK_GROUP_TABLENAME +" WHERE uid = ? AND FLAG = "+flag,
					new Object[] { uid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBAdapter.closeCursor(cursor);
		}
		return result;
	}
}
