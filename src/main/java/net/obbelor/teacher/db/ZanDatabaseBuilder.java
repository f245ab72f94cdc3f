/*
 * Converts between a zan-table row and a ZanEntity in both directions, using the same eight column
 * names each way. build reads only the cursor's current row. deconstruct does not use its status
 * or digest arguments. Unlike the user builder, the recordid and uid columns are read as integers
 * here.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.obbelor.teacher.entities.ZanEntity;

public class ZanDatabaseBuilder extends DatabaseBuilder<ZanEntity> {

    @Override
    public ZanEntity build(Cursor cursor) {
        // A name the cursor does not have maps to -1. The caller must have moved the cursor onto a
        // row already.
        int colRecordid = cursor.getColumnIndex("recordid");
        int colUid = cursor.getColumnIndex("uid");
        int colSName = cursor.getColumnIndex("sname");
        int colDesc = cursor.getColumnIndex("desc");
        int colHurl = cursor.getColumnIndex("hurl");
        int colFans = cursor.getColumnIndex("fans");
        int colFollows = cursor.getColumnIndex("follows");
        int colPtype = cursor.getColumnIndex("ptype");
        ZanEntity zanEntity = new ZanEntity();
        // recordid and uid are read with getInt, while the text columns use getString.
        zanEntity.setRecordid(cursor.getInt(colRecordid));
        zanEntity.setUid(cursor.getInt(colUid));
        zanEntity.setSname(cursor.getString(colSName));
        zanEntity.setDesc(cursor.getString(colDesc));
        zanEntity.setHurl(cursor.getString(colHurl));
        zanEntity.setFans(cursor.getInt(colFans));
        zanEntity.setFollows(cursor.getInt(colFollows));
        zanEntity.setPtype(cursor.getInt(colPtype));
        return zanEntity;
    }

    @Override
    public ContentValues deconstruct(ZanEntity zanEntity, int iStatus, String digest) {
        ContentValues values = new ContentValues();
        // The recordid written here is the value that getZanList and deleteZanListByRecordId match
        // on. saveZanList does not overwrite it with its own recordid argument, so each entity
        // must already carry the record's id for the saved rows to be found or replaced later.
        values.put("recordid", zanEntity.getRecordid());
        values.put("uid", zanEntity.getUid());
        values.put("sname", zanEntity.getSname());
        values.put("desc", zanEntity.getDesc());
        values.put("hurl", zanEntity.getHurl());
        values.put("fans", zanEntity.getFans());
        values.put("follows", zanEntity.getFollows());
        values.put("ptype", zanEntity.getPtype());
        return values;
    }

}
