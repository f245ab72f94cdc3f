/*
 * Converts between group-table rows and AddressBookGroupEntity objects, reading six columns in
 * build and writing the same six in deconstruct. The child list is part of neither mapping;
 * AddressBookGroupDao loads and saves it separately by cid.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.obbelor.teacher.entities.AddressBookGroupEntity;

public class AddressBookGroupDatabaseBuilder extends
		DatabaseBuilder<AddressBookGroupEntity> {

	@Override
	public AddressBookGroupEntity build(Cursor cursor) {
		AddressBookGroupEntity addressbookgroupEntity = null;
		int cidindex = cursor.getColumnIndex("cid");
		int cname = cursor.getColumnIndex("cname");
		int sid = cursor.getColumnIndex("sid");
		int gtype = cursor.getColumnIndex("gtype");
		int uid = cursor.getColumnIndex("uid");
		int iflag = cursor.getColumnIndex("flag");
		addressbookgroupEntity = new AddressBookGroupEntity();

		// Reads only the current row; the caller must already have moved the cursor onto a row.
		addressbookgroupEntity.setCid(cursor.getInt(cidindex));
		addressbookgroupEntity.setCname(cursor.getString(cname));
		addressbookgroupEntity.setSid(cursor.getInt(sid));
		addressbookgroupEntity.setGtype(cursor.getInt(gtype));
		addressbookgroupEntity.setUid(cursor.getString(uid));
		addressbookgroupEntity.setFlag(cursor.getInt(iflag));

		return addressbookgroupEntity;
	}

	/**
	 * StringId and folderName are unused; they exist only to match DatabaseBuilder.
	 */
	@Override
	public ContentValues deconstruct(
			AddressBookGroupEntity addressbookgroupEntity, int StringId,
			String folderName) {
		ContentValues iv = new ContentValues();

		iv.put("cid", addressbookgroupEntity.getCid());
		iv.put("cname", addressbookgroupEntity.getCname());
		iv.put("sid", addressbookgroupEntity.getSid());
		iv.put("gtype", addressbookgroupEntity.getGtype());
		iv.put("uid", addressbookgroupEntity.getUid());
		iv.put("flag",addressbookgroupEntity.getFlag());
		return iv;
	}
}
