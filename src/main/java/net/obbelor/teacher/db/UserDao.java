/*
 * Reads and writes rows of the user table through the SQLiteDatabase held statically by DBAdapter,
 * converting each row to a UserEntity and back with UserDatabaseBuilder. Lookups and upserts both
 * key on the id and ptype columns together: addUserEntity uses that pair to choose between update
 * and insert, and saveUserEntityList calls it once per entity. Each method closes its cursor
 * through the adapter in a finally block and logs exceptions instead of rethrowing them. On
 * failure, readers return an empty list or a blank entity, and writers return false.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.entities.UserEntity;

public class UserDao implements IUserDao {

    private DBAdapter mDBAdapter;
    private SQLiteDatabase mDb;

    public UserDao(DBAdapter adapter) {
        this.mDBAdapter = adapter;
        // The database handle is copied from the static DBAdapter.db when the DAO is constructed,
        // so it must already be assigned by then. A later reassignment of DBAdapter.db is not seen
        // by this instance.
        this.mDb = DBAdapter.db;
    }

    /**
     * 读取全部用户
     */
    @Override
    public ArrayList<UserEntity> getUserEntityList() {
        Cursor cursor = null;
        ArrayList<UserEntity> list = new ArrayList<UserEntity>();
        try {
            // With every other argument null, the query selects all columns and all rows with no
            // ORDER BY, so the list comes back in whatever order SQLite returns.
            cursor = mDb.query(StringSQL.USER_TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // build reads from the row the cursor was just moved to, and looks up the
                    // column indexes by name again for every row.
                    UserEntity entity = new UserDatabaseBuilder().build(cursor);
                    list.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs whether the query succeeded or threw, so the cursor is released on both
            // paths. The cursor is still null here if the query call itself threw.
            mDBAdapter.closeCursor(cursor);
        }
        return list;
    }

    /**
     * 通过uid和ptype查找用户
     */
    @Override
    public UserEntity getUserEntityByUidPtype(String uid, String ptype) {
        Cursor cursor = null;
        // Starting from a blank UserEntity means that both a miss and an error return this empty
        // object, never null. Callers cannot use a null check to detect "not found".
        UserEntity entity = new UserEntity();
        try {
            cursor = mDb.query(StringSQL.USER_TABLE_NAME, null, "id=? and ptype=?", new String[]{uid, ptype}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // If several rows share the same id and ptype, only the first one is read.
                cursor.moveToNext();
                entity = new UserDatabaseBuilder().build(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDBAdapter.closeCursor(cursor);
        }
        return entity;
    }

    /**
     * 添加用户
     */
    @Override
    public boolean saveUserEntityList(List<UserEntity> entities) {
        Cursor cursor = null;
        boolean allSaved = true;
        try {
            if (entities != null) {
                // An empty list returns false, just as a null list does, so false does not tell
                // "nothing to save" apart from a failure.
                if (entities.size() < 1) {
                    return false;
                }

                for (UserEntity userEntity : entities) {
                    ContentValues initialValues = new ContentValues();
                    // Each entity is upserted in its own call, with no enclosing transaction. If
                    // one fails, the entities already handled stay saved, the loop goes on, and
                    // only the flag records the failure.
                    if (!addUserEntity(userEntity)) {
                        allSaved = false;
                    }
                }
            } else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDBAdapter.closeCursor(cursor);
        }
        // Both the null case and the empty case have already returned above, so this check always
        // passes and the method returns allSaved.
        if (entities != null && entities.size() > 0) {
            return allSaved;
        } else
            return false;
    }

    /**
     * 保存数据
     */
    @Override
    public boolean addUserEntity(UserEntity entity) {
        Cursor cursor = null;
        try {
            // UserDatabaseBuilder.deconstruct does not read its second and third arguments.
            ContentValues initialValues = new UserDatabaseBuilder().deconstruct(entity, 0, "");
            // The existence check and the following update or insert are separate statements.
            // ptype is appended to an empty string so that it can be bound as a selection
            // argument.
            cursor = mDb.query(StringSQL.USER_TABLE_NAME, null, " id =? and ptype=?",
                    new String[]{entity.getUid(), entity.getPtype() + ""}, null, null, null);
            //如果有数据则更新
            if (cursor != null && cursor.getCount() > 0) {
                mDb.update(StringSQL.USER_TABLE_NAME, initialValues, "id = ? and ptype=?",
                        new String[]{entity.getUid(), entity.getPtype() + ""});
            } else {
                mDb.insert(StringSQL.USER_TABLE_NAME, null, initialValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDBAdapter.closeCursor(cursor);
        }
        // true reports only that no exception was thrown. The row count from update and the row id
        // from insert are not inspected.
        return true;
    }

}
