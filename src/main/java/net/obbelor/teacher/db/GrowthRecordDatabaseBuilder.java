/*
 * Converts between rows of the growth_record table and GrowthRecordEntity objects. build reads one
 * cursor row into a new entity, and deconstruct turns an entity into ContentValues for an insert
 * or update. Both use the same column names as the growth_record CREATE statement in StringSQL, so
 * a column added there must be added in both methods. The entity field schoold is stored in the
 * column schoolid.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.obbelor.teacher.entities.GrowthRecordEntity;

public class GrowthRecordDatabaseBuilder extends DatabaseBuilder<GrowthRecordEntity> {

    @Override
    public GrowthRecordEntity build(Cursor cursor) {
        // getColumnIndex returns -1 when the cursor lacks a column, so the query behind this
        // cursor must select every column named here, as SELECT * does.
        int nid = cursor.getColumnIndex("nid");
        int tid = cursor.getColumnIndex("tid");
        int ct = cursor.getColumnIndex("ct");
        int cnum = cursor.getColumnIndex("cnum");
        int znum = cursor.getColumnIndex("znum");
        int type = cursor.getColumnIndex("type");
        int ptype = cursor.getColumnIndex("ptype");
        int content = cursor.getColumnIndex("content");
        int fromfeedid = cursor.getColumnIndex("fromfeedid");
        int iszan = cursor.getColumnIndex("iszan");
        int uid = cursor.getColumnIndex("uid");
        int fromuids = cursor.getColumnIndex("fromuids");
        int commentids = cursor.getColumnIndex("commentids");
        int zanids = cursor.getColumnIndex("zanids");
        int loginuid = cursor.getColumnIndex("loginuid");
        int person_name = cursor.getColumnIndex("person_name");
        int schoolid = cursor.getColumnIndex("schoolid");
        int classid = cursor.getColumnIndex("classid");

        // build reads the cursor's current row and never moves it, so the caller must position the
        // cursor first, for example with moveToNext.
        GrowthRecordEntity growthRecordEntity = new GrowthRecordEntity();
        growthRecordEntity.setNid(cursor.getInt(nid));
        growthRecordEntity.setTid(cursor.getInt(tid));
        // ct, uid and the id-list columns are TEXT in the schema and are read as strings, while
        // the counters and flags are INTEGER and read with getInt.
        growthRecordEntity.setCt(cursor.getString(ct));
        growthRecordEntity.setCnum(cursor.getInt(cnum));
        growthRecordEntity.setZnum(cursor.getInt(znum));
        growthRecordEntity.setType(cursor.getInt(type));
        growthRecordEntity.setPtype(cursor.getInt(ptype));
        growthRecordEntity.setContent(cursor.getString(content));
        growthRecordEntity.setFromfeedid(cursor.getInt(fromfeedid));
        growthRecordEntity.setIszan(cursor.getInt(iszan));
        growthRecordEntity.setUid(cursor.getString(uid));
        growthRecordEntity.setFromuids(cursor.getString(fromuids));
        growthRecordEntity.setCommentids(cursor.getString(commentids));
        growthRecordEntity.setZanids(cursor.getString(zanids));
        growthRecordEntity.setLoginuid(cursor.getString(loginuid));
        // These three fields are assigned directly instead of through setters, and the schoolid
        // column fills the field spelled schoold.
        growthRecordEntity.person_name=cursor.getString(person_name);
        growthRecordEntity.schoold=cursor.getString(schoolid);
        growthRecordEntity.classid=cursor.getString(classid);
        return growthRecordEntity;
    }

    /**
     * iStatus and network are not written, because growth_record has no columns for them.
     */
    @Override
    public ContentValues deconstruct(GrowthRecordEntity growthRecordEntity, int iStatus,
            String network) {
        // Each put uses a column name from the growth_record schema. A key with no matching column
        // would make the insert fail.
        ContentValues contentValues = new ContentValues();
        contentValues.put("nid", growthRecordEntity.getNid());
        contentValues.put("tid", growthRecordEntity.getTid());
        contentValues.put("ct", growthRecordEntity.getCt());
        contentValues.put("cnum", growthRecordEntity.getCnum());
        contentValues.put("znum", growthRecordEntity.getZnum());
        contentValues.put("type", growthRecordEntity.getType());
        contentValues.put("ptype", growthRecordEntity.getPtype());
        contentValues.put("content", growthRecordEntity.getContent());
        contentValues.put("fromfeedid", growthRecordEntity.getFromfeedid());
        contentValues.put("iszan", growthRecordEntity.getIszan());
        contentValues.put("fromuids", growthRecordEntity.getFromuids());
        contentValues.put("commentids", growthRecordEntity.getCommentids());
        contentValues.put("zanids", growthRecordEntity.getZanids());
        contentValues.put("uid", growthRecordEntity.getUid());
        contentValues.put("loginuid", growthRecordEntity.getLoginuid());
        contentValues.put("person_name", growthRecordEntity.person_name);
        // The schoold field goes back into the schoolid column, mirroring build, so a row survives
        // a round trip unchanged.
        contentValues.put("schoolid", growthRecordEntity.schoold);
        contentValues.put("classid", growthRecordEntity.classid);
        return contentValues;
    }

}
