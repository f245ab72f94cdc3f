/*
 * Stores growth records for a login user, together with child rows kept by other DAOs: the author
 * and senders in the user table, and the expand row, zans and comments keyed by the record's nid.
 * Reading rebuilds each record and attaches these children. Saving a list runs in one transaction
 * and can first clear the login's old records. Deleting removes the child rows before the record
 * rows. All DAOs share DBAdapter.db and are created fresh wherever they are used.
 */
package net.obbelor.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.obbelor.teacher.entities.GrowthRecordEntity;
import net.obbelor.teacher.entities.UserEntity;
import net.obbelor.teacher.utils.Utils;

public class GrowthRecordDao implements IGrowthRecordDao{
	private SQLiteDatabase mDb;
	private DBAdapter mDBAdapter;
	public GrowthRecordDao(DBAdapter mDBAdapter){
		super();
		this.mDBAdapter=mDBAdapter;
		this.mDb=DBAdapter.db;
	}
	@Override
	public ArrayList<GrowthRecordEntity> getGrowthRecordList(String loginuid,
			String schoolid, String classid) {
		Cursor mCursor = null;
		ArrayList<GrowthRecordEntity> mGrowthRecordList = new ArrayList<GrowthRecordEntity>();
		try {
			// Arguments are added in the same order as the clauses below, and an empty schoolid or
			// classid drops its clause and its argument together.
			List<String> selectionArgs = new ArrayList<String>();
			selectionArgs.add(loginuid);
			if (!Utils.isEmptyString(schoolid)) {
				selectionArgs.add(schoolid);
			}
			if (!Utils.isEmptyString(classid)) {
				selectionArgs.add(classid);
			}
			// E.g. loginuid "u1", schoolid "" and classid "c9" give "loginuid=? and classid=?"
			// with {"u1","c9"}; rows come back newest nid first.
			String selection = "loginuid=?"
					+ (Utils.isEmptyString(schoolid) ? "" : " and schoolid=?")
					+(Utils.isEmptyString(classid) ? "" : " and classid=?");
			mCursor = mDb.query(StringSQL.GROWTH_RECORD_TABLE_NAME, null,
					selection,
					selectionArgs.toArray(new String[selectionArgs.size()]),
					null, null, "nid desc");
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					GrowthRecordEntity mGrowthRecordEntity = new GrowthRecordDatabaseBuilder()
							.build(mCursor);
					// The author is looked up by uid and ptype, with the int ptype turned into
					// text.
					UserDao mUserDao = new UserDao(mDBAdapter);
					mGrowthRecordEntity.setUser(mUserDao
							.getUserEntityByUidPtype(
									mGrowthRecordEntity.getUid(),
									""
											+ mGrowthRecordEntity.getPtype()));
					if (!Utils
							.isEmptyString(mGrowthRecordEntity.getFromuids())) {
						// fromuids holds "uid-ptype" pairs, e.g. "12-1,30-2" gives lookups
						// (12,"1") and (30,"2"); an entry without "-" is skipped. A failure here
						// is only logged, so the record is still returned, just without its sender
						// list.
						try {
							String[] fromUids = mGrowthRecordEntity
									.getFromuids().split(",");
							List<UserEntity> mUserEntitys=new ArrayList<UserEntity>();
							for (int i = 0; i < fromUids.length; i++) {
								String[] uid_ptype=fromUids[i].split("-");
								if(uid_ptype!=null && uid_ptype.length>1){
									mUserEntitys.add(mUserDao.getUserEntityByUidPtype(
											uid_ptype[0],
											uid_ptype[1]));
								}
							}
							mGrowthRecordEntity.setFromList(mUserEntitys);
						} catch (Exception excp) {
							Log.d("excp", "发送人异常",excp);
						}
					}
					// The record's nid is the recordid under which its expand row, zans and
					// comments are read.
					ExpandDao mExpandDao=new ExpandDao(mDBAdapter);
					mGrowthRecordEntity.setExpandEntity(mExpandDao.getExpandEntity(""+mGrowthRecordEntity.getNid()));
					ZanDao mZanDao=new ZanDao(mDBAdapter);
					mGrowthRecordEntity.setZanList(mZanDao.getZanList(""+mGrowthRecordEntity.getNid()));
					CommonDao mCommonDao=new CommonDao(mDBAdapter);
					mGrowthRecordEntity.setCommentList(mCommonDao.getCommentList(""+mGrowthRecordEntity.getNid()));
					mGrowthRecordList.add(mGrowthRecordEntity);
				}
			}
		} catch (Exception excp) {
			excp.printStackTrace();
			// On an exception, the records built before it are still returned.
			return mGrowthRecordList;
		} finally {
			mDBAdapter.closeCursor(mCursor);
		}
		return mGrowthRecordList;
	}

	/**
	 * 保存成长记录列表
	 */
	@Override
	public boolean saveGrowthRecordList(String loginuid,
			List<GrowthRecordEntity> mGrowthRecordList, String schoolid,
			String classid, boolean isClear) {
		Cursor mCursor = null;
		// b starts true and, once any step fails, stays false; the remaining steps keep running,
		// so it only reports the overall outcome.
		boolean b = true;
		try {
			try {
				// The iterator is taken before the transaction begins, so a null list throws here,
				// and the finally block then skips endTransaction.
				Iterator<GrowthRecordEntity> it = mGrowthRecordList.iterator();
				mDb.beginTransaction();
				if(isClear){
					// This deletes every growth record of this login together with its expand, zan
					// and comment rows, inside the same transaction.
					deleteGrowthRecordListByLoginuid(loginuid);
				}
				while (it.hasNext()) {
					ContentValues mContentValues = new ContentValues();
					GrowthRecordEntity mGrowthRecordEntity = it.next();
					// loginuid, schoolid and classid overwrite the entity's own values before
					// deconstruct, so getGrowthRecordList can find the row under these filters.
					mGrowthRecordEntity.setLoginuid(loginuid);
					mGrowthRecordEntity.schoold=schoolid;
					mGrowthRecordEntity.classid=classid;
					mContentValues = new GrowthRecordDatabaseBuilder()
							.deconstruct(mGrowthRecordEntity, 0, "");
					// Every record is inserted; b only keeps whether any save so far failed.
					if (mDb.insert(StringSQL.GROWTH_RECORD_TABLE_NAME,
							null, mContentValues) > 0 && b) {
						b = true;
					} else {
						b = false;
					}
					// Saving the author and senders keeps the user lookups in getGrowthRecordList
					// able to resolve them.
					UserDao mUserDao = new UserDao(mDBAdapter);
					boolean partb1=mUserDao.addUserEntity(mGrowthRecordEntity.getUser());
					if (b && partb1) {
						b = true;
					}else{
						b=false;
					}
					boolean partb2=mUserDao.saveUserEntityList(mGrowthRecordEntity.getFromList());
					if (b && partb2) {
						b = true;
					}else{
						b=false;
					}
					
					// Unlike addGrowthRecord, this does not set the expand recordid from nid, so
					// the entity must already carry it for getGrowthRecordList to find it.
					ExpandDao mExpandDao=new ExpandDao(mDBAdapter);
					boolean partb3 = mExpandDao.saveExpandEntity(mGrowthRecordEntity.getExpandEntity());
					if (b && partb3) {
						b = true;
					} else {
						b = false;
					}
					
					ZanDao mZanDao=new ZanDao(mDBAdapter);
					boolean partb4 = mZanDao.saveZanList(mGrowthRecordEntity.getNid()+"", mGrowthRecordEntity.getZanList());
					if (b && partb4) {
						b = true;
					} else {
						b = false;
					}
					
					CommonDao mCommonDao=new CommonDao(mDBAdapter);
					boolean partb5=mCommonDao.saveCommentList(mGrowthRecordEntity.getNid()+"", mGrowthRecordEntity.getCommentList());
					if (b && partb5) {
						b = true;
					} else {
						b = false;
					}
				}
				// Steps that returned false still commit; only an exception leaves the transaction
				// unmarked, and endTransaction then rolls back.
				mDb.setTransactionSuccessful();
			} catch (Exception excp) {
				excp.printStackTrace();
				return false;
			}

		} finally {
			mDBAdapter.closeCursor(mCursor);
			// the transaction is begun for every non-null list, including an empty one
			if (mGrowthRecordList != null)
				mDb.endTransaction();
		}
		return b;
	}
	@Override
	public boolean addGrowthRecord(String loginuid,GrowthRecordEntity mGrowthRecordEntity) {
		// Upserts the record by nid, then saves its expand row under that nid. It returns true
		// unless something throws; the update and insert results are ignored.
		Cursor mCursor = null;
		try {
			mGrowthRecordEntity.setLoginuid(loginuid);
			ContentValues mContentValues = new GrowthRecordDatabaseBuilder()
					.deconstruct(mGrowthRecordEntity, 0, "");
			mCursor = mDb.query(StringSQL.GROWTH_RECORD_TABLE_NAME, null,
					"nid = ?", new String[] { "" + mGrowthRecordEntity.getNid() },
					null, null, null, "0,20");
			if (mCursor != null && mCursor.getCount() > 0) {
				mDb.update(StringSQL.GROWTH_RECORD_TABLE_NAME, mContentValues,
						"nid = ?", new String[] { ""
								+ mGrowthRecordEntity.getNid() });
			} else {
				mDb.insert(StringSQL.GROWTH_RECORD_TABLE_NAME,null, mContentValues);
			}
			ExpandDao mExpandDao=new ExpandDao(mDBAdapter);
			// A null expand entity throws here, so the method returns false after the record row
			// is already written.
			mGrowthRecordEntity.getExpandEntity().setRecordid(mGrowthRecordEntity.getNid());
			mExpandDao.saveExpandEntity(mGrowthRecordEntity.getExpandEntity());
		} catch (Exception excp) {
			excp.printStackTrace();
			return false;
		} finally {
			mDBAdapter.closeCursor(mCursor);
		}
		return true;
	}
	@Override
	public boolean updateGrowthRecord(int count,String loginuid,GrowthRecordEntity mGrowthRecordEntity) {
		// Updates an existing record but never inserts one. count then picks which child list to
		// save: 0 for zans, 1 for comments; any other value saves neither.
		Cursor mCursor = null;
		try {
			mGrowthRecordEntity.setLoginuid(loginuid);
			ContentValues mContentValues = new GrowthRecordDatabaseBuilder()
					.deconstruct(mGrowthRecordEntity, 0, "");
			mCursor = mDb.query(StringSQL.GROWTH_RECORD_TABLE_NAME, null,
					"nid = ?", new String[] { "" + mGrowthRecordEntity.getNid() },
					null, null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mDb.update(StringSQL.GROWTH_RECORD_TABLE_NAME, mContentValues,
						"nid = ?", new String[] { ""
								+ mGrowthRecordEntity.getNid() });
			}
			
			if(count==0){ //成长记录赞
				ZanDao mZanDao=new ZanDao(mDBAdapter);
				mZanDao.saveZanList(mGrowthRecordEntity.getNid()+"", mGrowthRecordEntity.getZanList());
			}else if(count==1){ //成长记录评论
				CommonDao mCommonDao=new CommonDao(mDBAdapter);
				mCommonDao.saveCommentList(mGrowthRecordEntity.getNid()+"", mGrowthRecordEntity.getCommentList());
			}
			
		} catch (Exception excp) {
			excp.printStackTrace();
			return false;
		} finally {
			mDBAdapter.closeCursor(mCursor);
		}
		return true;
	}
	@Override
	public boolean deleteOneGrowthRecord(String loginuid, String nid) {
		boolean b;
		try{
			// The child rows are deleted by nid alone, before and regardless of the loginuid
			// check, and only the record delete decides the result.
			ExpandDao mExpandDao=new ExpandDao(mDBAdapter);
			mExpandDao.deleteExpandEntity(nid);
			ZanDao mZanDao=new ZanDao(mDBAdapter);
			mZanDao.deleteZanListByRecordId(nid);
			CommonDao mCommonDao=new CommonDao(mDBAdapter);
			mCommonDao.deleteCommentListByRecordId(nid);
			if(mDb.delete(StringSQL.GROWTH_RECORD_TABLE_NAME, "loginuid=? and nid=?",new String[]{loginuid,nid}) > 0)
				b=true;
			else
				b=false;
		}catch(Exception excp){
			b=false;
			excp.printStackTrace();
		}
		return b;
	}
	
	@Override
	public boolean deleteGrowthRecordListByLoginuid(String loginuid) {
		Cursor mCursor = null;
		boolean b=true;
		try {
			
			// Every row of this loginuid is read, so that each nid's child rows are deleted
			// before those rows are removed.
			mCursor = mDb.query(StringSQL.GROWTH_RECORD_TABLE_NAME, null, "loginuid=?", new String[]{loginuid},
					null, null, null);
			// ExpandDao's delete reports false when no expand row matched, so a record without one
			// turns b false even though everything was removed.
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					GrowthRecordEntity mGrowthRecordEntity = new GrowthRecordDatabaseBuilder()
							.build(mCursor);
					ExpandDao mExpandDao=new ExpandDao(mDBAdapter);
					boolean partb1=mExpandDao.deleteExpandEntity(""+mGrowthRecordEntity.getNid());
					if (b && partb1) {
						b = true;
					} else {
						b = false;
					}
					
					ZanDao mZanDao=new ZanDao(mDBAdapter);
					boolean partb2=mZanDao.deleteZanListByRecordId(""+mGrowthRecordEntity.getNid());
					if (b && partb2) {
						b = true;
					} else {
						b = false;
					}
					
					CommonDao mCommonDao=new CommonDao(mDBAdapter);
					boolean partb3=mCommonDao.deleteCommentListByRecordId(""+mGrowthRecordEntity.getNid());
					if (b && partb3) {
						b = true;
					} else {
						b = false;
					}
				}
			}
			boolean partb4=false;
			// The delete removes all rows of this loginuid. It returns 0 when there are none, which
			// makes the method return false.
			if(mDb.delete(StringSQL.GROWTH_RECORD_TABLE_NAME, "loginuid=?",new String[]{loginuid}) > 0)
				partb4=true;
			else
				partb4=false;
			if(b && partb4)
				b=true;
			else
				b=false;
				
		}catch(Exception excp){
			b=false;
			excp.printStackTrace();
		}finally {
			mDBAdapter.closeCursor(mCursor);
		}
		return b;
	}

}
