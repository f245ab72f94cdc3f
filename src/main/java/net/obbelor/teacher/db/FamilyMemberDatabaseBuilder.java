/*
 * Converts between a family member row and a FamilyMemberEntity, one to one over nine text
 * columns.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.obbelor.teacher.entities.FamilyMemberEntity;

public class FamilyMemberDatabaseBuilder extends DatabaseBuilder<FamilyMemberEntity>{

	@Override
	public FamilyMemberEntity build(Cursor cursor) {
		// These column names must match the keys put in deconstruct, or a saved member will not
		// read back the same.
		int idColumn = cursor.getColumnIndex("id");
		int uidColumn = cursor.getColumnIndex("uid");
		int typeColumn = cursor.getColumnIndex("type");
		int nameColumn = cursor.getColumnIndex("name");
		int sexColumn = cursor.getColumnIndex("sex");
		int headurlColumn = cursor.getColumnIndex("headurl");
		int backgroudColumn = cursor.getColumnIndex("backgroud");
		int birthdayColumn = cursor.getColumnIndex("birthday");
		int createdateColumn = cursor.getColumnIndex("createdate");
		
		
		FamilyMemberEntity mFamilyMemberEntity=new FamilyMemberEntity();
		// Every field is read as text, so SQL NULLs arrive as null values on the entity.
		mFamilyMemberEntity.setId(cursor.getString(idColumn));
		mFamilyMemberEntity.setUid(cursor.getString(uidColumn));
		mFamilyMemberEntity.setType(cursor.getString(typeColumn));
		mFamilyMemberEntity.setName(cursor.getString(nameColumn));
		mFamilyMemberEntity.setSex(cursor.getString(sexColumn));
		mFamilyMemberEntity.setHeadUrl(cursor.getString(headurlColumn));
		mFamilyMemberEntity.setBackgroud(cursor.getString(backgroudColumn));
		mFamilyMemberEntity.setBirthday(cursor.getString(birthdayColumn));
		mFamilyMemberEntity.setCreatedate(cursor.getString(createdateColumn));
		return mFamilyMemberEntity;
	}

	@Override
	public ContentValues deconstruct(FamilyMemberEntity entity, int status, String msg) {
		// All nine keys are put even when null, so an update through FamilyMemberDao overwrites
		// every column and clears any field the entity leaves null.
		ContentValues mContentValues=new ContentValues();
		mContentValues.put("id",entity.getId());
		mContentValues.put("uid",entity.getUid());
		mContentValues.put("type",entity.getType());
		mContentValues.put("name",entity.getName());
		mContentValues.put("sex",entity.getSex());
		mContentValues.put("headurl",entity.getHeadUrl());
		mContentValues.put("backgroud",entity.getBackgroud());
		mContentValues.put("birthday",entity.getBirthday());
		mContentValues.put("createdate",entity.getCreatedate());
		return mContentValues;
	}

}
