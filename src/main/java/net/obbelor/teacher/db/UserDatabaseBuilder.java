/*
 * Maps between one user-table row and a UserEntity. build reads eight named columns from the
 * cursor's current row, and deconstruct writes the same eight fields back into ContentValues under
 * the same names. The two methods must stay in step with each other and with the table schema,
 * because UserDao feeds the output of each into the other through queries and upserts.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.obbelor.teacher.entities.UserEntity;

public class UserDatabaseBuilder extends DatabaseBuilder<UserEntity> {

    @Override
    public UserEntity build(Cursor cursor) {

        // getColumnIndex returns -1 when the cursor has no column with that name, for example when
        // a query projects fewer columns.
        int colId = cursor.getColumnIndex("id");
        int colSname = cursor.getColumnIndex("sname");
        int colDesc = cursor.getColumnIndex("desc");
        int colHurl = cursor.getColumnIndex("hurl");
        int colFans = cursor.getColumnIndex("fans");
        int colFollows = cursor.getColumnIndex("follows");
        int colFeeds = cursor.getColumnIndex("feeds");
        int colPtype = cursor.getColumnIndex("ptype");

        // The values come from whatever row the cursor is positioned on, so the caller must move
        // the cursor onto a row before calling.
        UserEntity userEntity = new UserEntity();
        userEntity.setUid(cursor.getString(colId));
        userEntity.setSname(cursor.getString(colSname));
        userEntity.setDesc(cursor.getString(colDesc));
        userEntity.setHurl(cursor.getString(colHurl));
        userEntity.setFans(cursor.getInt(colFans));
        userEntity.setFollows(cursor.getInt(colFollows));
        userEntity.setFeeds(cursor.getInt(colFeeds));
        userEntity.setPtype(cursor.getInt(colPtype));
        return userEntity;
    }

    @Override
    public ContentValues deconstruct(UserEntity userEntity, int iStatus, String digest) {
        ContentValues values = new ContentValues();
        // The uid is stored in the id column, which is the column UserDao matches the uid against
        // in its lookups.
        values.put("id", userEntity.getUid());
        values.put("sname", userEntity.getSname());
        values.put("desc", userEntity.getDesc());
        values.put("hurl", userEntity.getHurl());
        values.put("fans", userEntity.getFans());
        values.put("follows", userEntity.getFollows());
        values.put("feeds", userEntity.getFeeds());
        values.put("ptype", userEntity.getPtype());
        return values;
    }

}
