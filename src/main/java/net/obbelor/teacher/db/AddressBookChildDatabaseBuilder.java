/*
 * Maps between child-table rows and AddressBookEntity objects in both directions. build reads one
 * cursor row, and deconstruct produces the ContentValues used for insertion. Both use the same
 * eight column names, so renaming a column in one method means renaming it in the other too.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.obbelor.teacher.entities.AddressBookEntity;

public class AddressBookChildDatabaseBuilder extends
		DatabaseBuilder<AddressBookEntity> {

	@Override
	public AddressBookEntity build(Cursor cursor) {
		AddressBookEntity addressbookEntity = null;
		// Indexes are looked up by name on each call, so the column order of the query does not
		// matter. getColumnIndex returns -1 for a column that is absent.
		int iaddressbookIndex = cursor.getColumnIndex("id");
		int icaddressbookName = cursor.getColumnIndex("name");
		int iuserType = cursor.getColumnIndex("userType");
		int iposition = cursor.getColumnIndex("position");
		int iurl = cursor.getColumnIndex("url");
		int icid = cursor.getColumnIndex("cid");
		int iuid = cursor.getColumnIndex("uid");
		int iflag = cursor.getColumnIndex("flag");
		addressbookEntity = new AddressBookEntity();

		// Reads whatever row the cursor currently points at and never moves it; callers advance
		// with moveToNext before calling build.
		addressbookEntity.setId(cursor.getInt(iaddressbookIndex));
		addressbookEntity.setName(cursor.getString(icaddressbookName));
		addressbookEntity.setUserType(cursor.getInt(iuserType));
		addressbookEntity.setPosition(cursor.getInt(iposition));
		addressbookEntity.setUrl(cursor.getString(iurl));
		addressbookEntity.setCid(cursor.getInt(icid));
		addressbookEntity.setUid(cursor.getString(iuid));
		addressbookEntity.setFlag(cursor.getInt(iflag));

		return addressbookEntity;
	}

	/**
	 * StringId and folderName only match the DatabaseBuilder signature and are not read here.
	 */
	@Override
	public ContentValues deconstruct(AddressBookEntity addressbookEntity,
			int StringId, String folderName) {
		ContentValues iv = new ContentValues();

		// The id is copied from the entity, so the stored row keeps the entity's own id value.
		iv.put("id", addressbookEntity.getId());
		iv.put("name", addressbookEntity.getName());
		iv.put("userType", addressbookEntity.getUserType());
		iv.put("position", addressbookEntity.getPosition());
		iv.put("url", addressbookEntity.getUrl());
		iv.put("cid", addressbookEntity.getCid());
		iv.put("uid", addressbookEntity.getUid());
		iv.put("flag", addressbookEntity.getFlag());

		return iv;
	}
}
