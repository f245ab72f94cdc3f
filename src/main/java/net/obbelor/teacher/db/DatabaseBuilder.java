/*
 * Declares the two-way row-entity mapping that each table builder implements for its entity type.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder<T> {

	/**
	 * 将cursor转化为实体对象
	 */
	public abstract T build(Cursor cursor);

	/**
	 * 将对象解析为可插入数据库中的ContentValues
	 */
	public abstract ContentValues deconstruct(T t, int StringId,
			String folderName);
}
