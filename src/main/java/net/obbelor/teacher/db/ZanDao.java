/*
 * Keeps, for each record id, the list of users who liked that record, in the zan table, converting
 * rows with ZanDatabaseBuilder. getZanList returns every row for one record id. saveZanList
 * replaces the whole list for a record by deleting that record's rows first and then inserting the
 * new entities. Errors in reading and saving are logged, and the cursor is closed in finally.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.obbelor.teacher.entities.ZanEntity;

public class ZanDao implements IZanDao {

    private DBAdapter mDBAdapter;
    private SQLiteDatabase mDb;

    public ZanDao(DBAdapter adapter) {
        this.mDBAdapter = adapter;
        this.mDb = DBAdapter.db;
    }

    /**
     * 读取所有点过赞的人
     */
    public ArrayList<ZanEntity> getZanList(String recordid) {
        Cursor cursor = null;
        ArrayList<ZanEntity> list = new ArrayList<ZanEntity>();
        try {
            // Any failure is logged. The caller gets an empty or partial list,
            // never null.
            cursor = mDb.query(StringSQL.ZAN_TABLE_NAME, null, "recordid = ?", new String[]{recordid}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ZanEntity entity = new ZanDatabaseBuilder().build(cursor);
                    list.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDBAdapter.closeCursor(cursor);
        }
        return list;
    }

    /**
     * 批量插入数据，先删除然后保存
     */
    @Override
    public boolean saveZanList(String recordid, List<ZanEntity> entities) {
        Cursor cursor = null;
        try {
            // The iterator is taken before the delete, so a null list throws here, is caught, and
            // returns false before any row has been removed.
            Iterator<ZanEntity> iterator = entities.iterator();
            // The delete's result is ignored, so a record with no earlier rows still goes on to
            // the inserts. No transaction wraps these steps: if an insert throws, the old rows are
            // already gone and only the new rows inserted before it remain.
            deleteZanListByRecordId(recordid);
            while (iterator.hasNext()) {
                ZanEntity zanEntity = iterator.next();
                ContentValues initialValues = new ZanDatabaseBuilder().deconstruct(zanEntity, 0, "");
                // Each row is inserted with the recordid the entity carries, not with the recordid
                // argument.
                mDb.insert(StringSQL.ZAN_TABLE_NAME, null, initialValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDBAdapter.closeCursor(cursor);
        }
        return true;
    }

    /**
     * 删除该记录的所有赞
     */
    @Override
    public boolean deleteZanListByRecordId(String recordid) {
        // Returns true only when at least one row was deleted, so a record that had no likes gives
        // false.
        return mDb.delete(StringSQL.ZAN_TABLE_NAME, "recordid=?", new String[]{recordid}) > 0;
    }

}
