/*
 * Reads and inserts rows of the address table named by StringSQL, each mapped to a
 * Join_CAddressEntity holding Cid, Name and PCid as strings. Lookups by parent PCid or by Cid
 * return a list, empty when nothing matches, and close their cursor afterwards. saveCaddress
 * appends one row in its own transaction, and exits reports whether the table holds any row.
 */
package net.obbelor.teacher.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.obbelor.teacher.entities.Join_CAddressEntity;

public class CAddress implements ICAddressDao {

	private DBAdapter mDBAdapter;
	private SQLiteDatabase mDb;

	public CAddress(DBAdapter dbAdapter) {
		this.mDBAdapter = dbAdapter;
		this.mDb = DBAdapter.db;
	}

	@Override
	public ArrayList<Join_CAddressEntity> getAddressList(String PCid) {

		ArrayList<Join_CAddressEntity> cAddress = new ArrayList<Join_CAddressEntity>();
		// Selects the rows whose parent id equals PCid; with no match the loop never runs and an
		// empty list is returned.
		Cursor c = mDb.rawQuery("SELECT * FROM  " + StringSQL.ADDRESS_TABLE_NAME + " where PCid=?", new String[] { PCid });
		while (c.moveToNext()) {
			Join_CAddressEntity cadressentity = new Join_CAddressEntity();
			cadressentity.Cid = c.getString(c.getColumnIndex("Cid"));
			cadressentity.Name = c.getString(c.getColumnIndex("Name"));
			cadressentity.PCid = c.getString(c.getColumnIndex("PCid"));
			cAddress.add(cadressentity);
		}
		c.close();

		return cAddress;
	}

	@Override
	public ArrayList<Join_CAddressEntity> getAddress(String Cid) {

		ArrayList<Join_CAddressEntity> cAddress = new ArrayList<Join_CAddressEntity>();
		// Matches Cid exactly and returns every matching row, so repeated Cid values all appear in
		// the list.
		Cursor c = mDb.rawQuery("SELECT * FROM  " + StringSQL.ADDRESS_TABLE_NAME + " where Cid=?", new String[] { Cid });
		while (c.moveToNext()) {
			Join_CAddressEntity cadressentity = new Join_CAddressEntity();
			cadressentity.Cid = c.getString(c.getColumnIndex("Cid"));
			cadressentity.Name = c.getString(c.getColumnIndex("Name"));
			cadressentity.PCid = c.getString(c.getColumnIndex("PCid"));
			cAddress.add(cadressentity);
		}
		c.close();
		return cAddress;
	}

	@Override
	public void saveCaddress(Join_CAddressEntity caddressentity){
		mDb.beginTransaction();
		try {
			// Values go in by position, NULL first and then Cid, Name and PCid, so this depends on
			// the table having four columns in exactly that order.
			mDb.execSQL("INSERT INTO "
					+ StringSQL.ADDRESS_TABLE_NAME
					+ " VALUES (NULL, ?, ?,?)",
					new Object[] { caddressentity.Cid, caddressentity.Name,
							caddressentity.PCid});
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}

	}

	public boolean exits(){

		boolean exits = false;
		// Fetches all rows and returns true for any non-zero count.
		Cursor c = mDb.rawQuery("SELECT * FROM  " + StringSQL.ADDRESS_TABLE_NAME , null);
		if (c.getCount() != 0) {
			exits = true;
		}
		c.close();
		return exits;
	}
}
