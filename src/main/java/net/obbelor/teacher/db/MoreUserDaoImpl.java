/*
 * Stores the saved login accounts used for switching users in the user_more table. getUerList
 * reads every row into MoreUser objects. saveUser replaces any row with the same user name inside
 * one transaction, and delUser removes rows by name.
 */
package net.obbelor.teacher.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.obbelor.teacher.entities.MoreUser;

public class MoreUserDaoImpl implements MoreUserDao {

    private DBAdapter mDBAdapter;
    private SQLiteDatabase mDb;

    public MoreUserDaoImpl(DBAdapter dBAdapter) {
        mDBAdapter = dBAdapter;
        // The static database handle is captured when the object is built, so DBAdapter.db must
        // already be open at that point.
        mDb = DBAdapter.db;
    }

    /**
     * 查询所有用户
     */
    @Override
    public ArrayList<MoreUser> getUerList() {
        ArrayList<MoreUser> loginMoreUser = new ArrayList<MoreUser>();
        MoreUser moreuser;
        Cursor c = mDb.rawQuery("SELECT * FROM  " + StringSQL.SAVA_USER_TABLENAME, null);
        while (c.moveToNext()) {
            moreuser = new MoreUser();
            // The column names match the user_more schema in StringSQL: id, UserName and PassWord.
            moreuser.id = c.getString(c.getColumnIndex("id"));
            moreuser.UserName = c.getString(c.getColumnIndex("UserName"));
            moreuser.PassWord = c.getString(c.getColumnIndex("PassWord"));
            loginMoreUser.add(moreuser);
        }
        c.close();
        return loginMoreUser;
    }

    /**
     * 添加多一个登录用户
     */
    @Override
    public void saveUser(MoreUser moreuser) {
        // The delete of an old entry and the insert of the new one happen in one transaction. If
        // either throws, endTransaction runs without setTransactionSuccessful, which rolls both
        // back.
        mDb.beginTransaction();
        try {

            ArrayList<MoreUser> lmus = getUerList();
            if (lmus != null && lmus.size() > 0) {
                for (int i = 0; i < lmus.size(); i++) {
                    // The user name is compared by equals, so moreuser's user name must be
                    // non-null whenever saved users exist. A match deletes every row with that
                    // name, so saving an existing user leaves one row with a new id.
                    if (moreuser.getUserName().equals(lmus.get(i).getUserName())) {
                        delUser(moreuser.getUserName());
                    }
                }

            }
            // The values are positional. NULL in the id slot lets AUTOINCREMENT assign the next
            // id, and the other two must follow the table's column order.
            mDb.execSQL("INSERT INTO " + StringSQL.SAVA_USER_TABLENAME + " VALUES (NULL, ?, ?)",
                    new Object[] {
                            moreuser.UserName, moreuser.PassWord
                    });

            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }

    }

    @Override
    public void delUser(String userName) {
        // Deletes every row whose UserName equals the argument. When no row matches, nothing
        // changes.
        mDb.delete(StringSQL.SAVA_USER_TABLENAME, "UserName = ?", new String[] {
            userName
        });
    }

}
