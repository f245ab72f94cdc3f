/*
 * Keeps one SQLite connection that all instances share, opened and closed by reference count, and
 * offers helpers over it for per-sender message counters, cached users and a local queue of
 * growth-record uploads. The context, helper, connection and open count are all static, so each
 * new instance replaces the shared context, and open must run before the data methods because they
 * use db directly. Uploads are inserted by saveGrowthUploadEntity and read back by column
 * position, either as upload entities or as display-ready GrowthRecordEntity rows. When an upload
 * finishes, updateGrowthUploadEntity deletes its queued row, hands a growth record to
 * GrowthRecordDao and broadcasts a refresh intent. The nested helper creates the tables, and on an
 * upgrade it drops every table and creates them again.
 */
package net.obbelor.teacher.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.entities.AudioEntity;
import net.obbelor.teacher.entities.ExpandEntity;
import net.obbelor.teacher.entities.GrowthRecordEntity;
import net.obbelor.teacher.entities.GrowthRecordUploadEntity;
import net.obbelor.teacher.entities.MessageNotification;
import net.obbelor.teacher.entities.UserEntity;
import net.obbelor.teacher.entities.VideoAttachoEntity;
import net.obbelor.teacher.utils.Utils;

/**
 * Suppresses the NewApi lint check for every method in the class.
 */
@SuppressLint("NewApi")
public class DBAdapter {
	private static final String DATABASE_NAME = "obbelor.db";
	/**
	 * Public and not final, so a change made before the helper is built alters the version it
	 * compares against; a higher value than the stored one runs onUpgrade, which wipes every
	 * table.
	 */
	public static int DATABASE_VERSION = 19;

	/**
	 * Shared by all instances; the most recent constructor call wins, and DataBaseHelper.onUpgrade
	 * and the upload broadcast both use it.
	 */
	private static Context mCtx = null;
	private static DataBaseHelper dbHelper = null;
	/**
	 * Null until the first open and again after the last matching close.
	 */
	public static SQLiteDatabase db = null;
	/**
	 * Number of open calls not yet balanced by close; the connection is released only when this
	 * falls to zero or below.
	 */
	private static int mDBCount = 0;

	/**
	 * Only records the context; nothing is opened until open is called.
	 */
	public DBAdapter(Context context) {
		mCtx = context;
	}

	/**
	 * Counts every call, even when the existing connection is reused. A null, closed or read-only
	 * connection is replaced, so a read-only fallback is tried as writable again on the next open.
	 */
	public void open() {
		mDBCount++;
		if (db == null || !db.isOpen() || db.isReadOnly()) {
			if (dbHelper == null)
				dbHelper = new DataBaseHelper(mCtx);
			try {
				// getWritableDatabase throws SQLiteException when the file cannot be opened for
				// writing; the read-only fallback lets reads go on, while writes then fail inside
				// the data methods, which mostly catch and return false.
				db = dbHelper.getWritableDatabase();
			} catch (SQLiteException ex) {
				db = dbHelper.getReadableDatabase();
			}
		}
		// Runs on every open, not only when connecting; with synchronous OFF SQLite does not wait
		// for writes to reach storage, which makes writes faster but can lose recent changes if
		// the device loses power.
		db.execSQL("PRAGMA synchronous = OFF; ");
	}

	/**
	 * Example: two open calls then one close leave the connection open; the second close brings
	 * the count to zero and releases it.
	 */
	public void close() {
		mDBCount--;

		if (mDBCount <= 0 && db != null && db.isOpen()) {
			db.close();
			db = null;
			// The helper is released too, so the next open builds a new one with whatever context
			// is current then.
			dbHelper.close();
			dbHelper = null;
		}
	}

	/**
	 * <p>
	 * 功能:删除指定表中某个 network 的数据
	 * </p>
	 * 
	 * @param table
	 * @param uid_token
	 */
	public boolean removeData(String table, String uid_token) {
		// Returns true only when at least one row with this network value was deleted; the table
		// name goes straight into the SQL.
		return db.delete(table, "network=?", new String[] { uid_token }) > 0;
	}

	/**
	 * <p>
	 * 功能:删除 通过token 删除群组消息
	 * </p>
	 * 
	 * @param table
	 * @param uid_token
	 */
	public boolean removeGrouwDataByToken(String table, String uid_token) {
		// Limits the delete to message_type 1, the type that getNotificationMessage counts as
		// group messages.
		return db.delete(table, "network=? and message_type=?",
				new String[] { uid_token, "1" }) > 0;
	}

	/**
	 * <p>
	 * 功能:删除 成长记录上传表中 的某条数据
	 * </p>
	 * 
	 * @param uid_token
	 * @param uuid
	 */
	public boolean removeUploadGrouwDataByToken(String uid_token, String uuid) {
		// temp_id is the uuid stored by saveGrowthUploadEntity, so this removes one queued upload
		// for the account.
		return db.delete(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME,
				"network=? and temp_id=?", new String[] { uid_token, uuid }) > 0;
	}

	/**
	 * <p>
	 * 功能:删除表内的所有数据
	 * </p>
	 */
	public boolean removeAll(String table) {
		// A null where clause deletes every row; returns false when the table was already empty.
		return db.delete(table, null, null) > 0;
	}

	/**
	 * <p>
	 * 功能:消息保存
	 * </p>
	 * 
	 * @param messageEntity
	 * @param uid_network
	 */
	public boolean saveMessage(MessageNotification messageEntity,
			String uid_network) {
		Cursor cursor = null;
		try {

			ContentValues value = new ContentValues();
			// Looks for the counter row for this sender, account and message type; there is one
			// row per combination.
			cursor = db.query(
					StringSQL.MESSAGE_NOTIFICATION_NAME,
					new String[] { "message_count" },
					"fid=? and network=? and message_type=?",
					new String[] { messageEntity.fuid + "", uid_network,
							messageEntity.message_type + "" }, null, null,
					null);
			// An existing row only has its count raised by one, e.g. 3 becomes 4; its content and
			// type name stay as they were first saved.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int count = cursor.getInt(0);
				value.put("message_count", ++count);
				db.update(StringSQL.MESSAGE_NOTIFICATION_NAME, value,
						"fid=? and network=? and message_type=?", new String[] { messageEntity.fuid+"", uid_network,
								messageEntity.message_type + "" });
			} else {
				// First message from this sender and type: a new row starts with a count of 1.
				value.put("fid", messageEntity.fuid);
				value.put("content", messageEntity.extraMessage);
				value.put("message_type_name", messageEntity.msgtype);
				value.put("message_type", messageEntity.message_type);
				value.put("message_count", 1);
				value.put("network", uid_network);
				db.insert(StringSQL.MESSAGE_NOTIFICATION_NAME, "", value);
			}
		} catch (Exception excp) {
			// Any failure returns false; the finally block still closes the cursor.
			Log.d("save message", "save message", excp);
			return false;
		} finally {
			closeCursor(cursor);
		}
		return true;
	}

	/**
	 * <p>
	 * 功能:获取消息数量 包含 1 群组 2 互动
	 * </p>
	 */
	public int[] getNotificationMessage(String uid_network) {
		Cursor cursor = null;
		// Both totals stay zero when the account has no rows or the query fails.
		int[] msg_arr = new int[2];
		msg_arr[0] = 0;// 群组个数
		msg_arr[1] = 0;// 互动个数
		try {
			int groun = 0;
			int comment = 0;
			cursor = db.query(StringSQL.MESSAGE_NOTIFICATION_NAME, null,
					"network=?", new String[] { uid_network }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Reads by position in message_notification as created in onCreate: column 1
					// is message_type and column 3 is message_count. Rows (type 1, count 2), (type
					// 1, count 3), (type 2, count 1) give [5, 1]; other types are skipped.
					if (cursor.getInt(1) == 1) {
						groun = groun + cursor.getInt(3);
					} else if (cursor.getInt(1) == 2) {
						comment = comment + cursor.getInt(3);
					}
				}
				msg_arr[0] = groun;
				msg_arr[1] = comment;
			}
		} catch (Exception excp) {
			Log.d("get message", "get message", excp);
			return msg_arr;
		} finally {
			closeCursor(cursor);
		}
		return msg_arr;
	}

	/**
	 * <p>
	 * 功能:获取指定类型的消息列表(只收集 2 互动 类型)
	 * </p>
	 */
	public List<MessageNotification> getNotificationMessageByType(int type,
			String uid_network) {
		// Stays null when no row matches or the query fails, so callers must check for null rather
		// than an empty list.
		List<MessageNotification> notificationsList = null;
		Cursor cursor = null;
		try {
			// type is an int concatenated into the SQL text; only the network is a bound argument.
			cursor = db.query(StringSQL.MESSAGE_NOTIFICATION_NAME, null,
					"network=? and message_type=" + type,
					new String[] { uid_network }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				notificationsList = new ArrayList<MessageNotification>();
				while (cursor.moveToNext()) {
					// Only type 2 builds entries, so for any other type that has rows the result
					// is an empty, non-null list.
					if (type == 2) {
						MessageNotification notification = new MessageNotification();
						// Column 0 is fid and column 3 is message_count, by the table's column
						// order.
						notification.fuid = cursor.getInt(0) + "";
						notification.message_type = 2;
						notification.count = cursor.getInt(3);
						notificationsList.add(notification);
					}
				}
			}
		} catch (Exception excp) {
			Log.d("get message", "get message", excp);
		} finally {
			closeCursor(cursor);
		}
		return notificationsList;
	}

	/**
	 * <p>
	 * 功能:获取消息数量
	 * </p>
	 * 
	 * @param uid_network
	 */
	public int getNotificationMessageCount(String uid_network) {

		int count = 0;
		Cursor cursor = null;
		try {
			cursor = db.query(StringSQL.MESSAGE_NOTIFICATION_NAME, null,
					"network=?", new String[] { uid_network }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// Counts rows, not message totals: two senders with 5 messages each give 2.
				count = cursor.getCount();
			}
		} catch (Exception excp) {
			Log.d("get message", "get message", excp);
			return count;
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	/**
	 * <p>
	 * 功能:删除某条消息
	 * </p>
	 */
	public boolean delNotificationMessageById(String id, int type,
			String uid_network) {
		Cursor cursor = null;
		try {
			// The lookup only decides the result: false when nothing matches, true after the
			// delete.
			cursor = db.query(
					StringSQL.MESSAGE_NOTIFICATION_NAME,
					null,
					"fid=? and network=? and message_type=?",
					new String[] { id, uid_network, type + "" }, null, null,
					null);
			if (cursor != null && cursor.getCount() > 0) {
				db.delete(StringSQL.MESSAGE_NOTIFICATION_NAME,
						"fid=? and network=? and message_type=?", new String[] { id,
								uid_network, type + "" });
			} else {
				return false;
			}
		} catch (Exception excp) {
			Log.d("delete notification", "excp", excp);
			return false;
		} finally {
			closeCursor(cursor);
		}
		return true;
	}

	public UserEntity getUserEntityByUserId(String userId) {
		Cursor cursor = null;
		// An empty UserEntity comes back, never null, when the id is missing or the query fails.
		UserEntity user = new UserEntity();
		try {
			cursor =db.query(StringSQL.USER_TABLE_NAME, null, "id=?", new String[] { userId }, null, null,
							null,null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					// Only the first matching row is turned into an entity; the loop exits right
					// after it.
					UserDatabaseBuilder builder = new UserDatabaseBuilder();

					user = builder.build(cursor);
					break;
				}
			}
		} catch (Exception e) {
			Log.d("getU", "exc[", e);
		} finally {
			closeCursor(cursor);
		}
		return user;
	}

	/**
	 * <p>
	 * 功能:保存用户信息
	 * </p>
	 * 
	 * @param user
	 * @param uid_network
	 */
	public boolean saveUser(UserEntity user, String uid_network) {
		Cursor cursor = null;
		try {
			UserDatabaseBuilder builder = new UserDatabaseBuilder();
			ContentValues values = builder.deconstruct(user, 0, uid_network);
			// The existence check and the update both match on id alone; the builder stores no
			// network.
			cursor = db.query("user", null, "id=?", new String[] { user.getUid() },
					null, null, null);
			// Updates the row when the id is already stored, otherwise inserts it.
			if (cursor != null && cursor.getCount() > 0) {
				db.update(StringSQL.USER_TABLE_NAME, values,
						"id=?", new String[] {user.getUid()});
			} else {
				db.insert(StringSQL.USER_TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			Log.d("saveuser excp", "", e);
			return false;
		} finally {
			closeCursor(cursor);
		}
		return true;
	}

	/**
	 * Accepts null and already closed cursors, so finally blocks can call it without checks.
	 */
	public void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * 退出登录时清空数据库
	 */
	public void logoutClear() {
		// A single try surrounds every delete, so if one throws, the tables after it keep their
		// rows.
		try {
			removeAll(StringSQL.CONTACT_GROUP_TABLENAME);
			removeAll(StringSQL.INTERACT_TABLE_NAME);
			removeAll(StringSQL.MESSAGE_NOTIFICATION_NAME);
			removeAll(StringSQL.MESSAGE_NOTIFICATION_NAME);
			removeAll(StringSQL.GROWTH_RECORD_TABLE_NAME);
			removeAll(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME);
			removeAll(StringSQL.COMMENT_TABLE_NAME);
			removeAll(StringSQL.ZAN_TABLE_NAME);
			removeAll(StringSQL.COMMENT_TABLE_NAME);
			removeAll(StringSQL.ADDRESS_BOOK_GROUP_TABLENAME);
			removeAll(StringSQL.ADDRESS_BOOK_CHILD_TABLENAME);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * <p>
	 * 功能:保存录音/视频/图片的上传信息
	 * </p>
	 * 
	 * @param growthRecordUploadEntity
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean saveGrowthUploadEntity(
			GrowthRecordUploadEntity growthRecordUploadEntity,
			String uid_network) {
		// Becomes false only when an exception is thrown; the insert's return value is not
		// checked.
		boolean flag = true;
		try {
			ContentValues values = new ContentValues();
			Date dt = new Date();
			// Creation time is stored as text in year/month/day 24-hour time format, not as a
			// number.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			String currentTime = sdf.format(dt);
			values.put("ct", currentTime);
			values.put("temp_id", growthRecordUploadEntity.uuid);
			values.put("content", growthRecordUploadEntity.content);
			values.put("uploadType", growthRecordUploadEntity.uploadType);
			// Attachment path, duration and size are stored only for non-zero uploadType; type 1
			// is read back as video and 4 as audio, while 0 carries pictures only.
			if (growthRecordUploadEntity.uploadType != 0) {
				values.put("attach_local", growthRecordUploadEntity.attach_local);
				values.put("attach_time", growthRecordUploadEntity.attach_time);
				values.put("attach_size", growthRecordUploadEntity.attach_size);
			}

			// Each picture is followed by a comma, so ["a","b"] is stored as "a,b,"; the column
			// stays unset for a null or empty list.
			StringBuilder sb = new StringBuilder();
			if (null != growthRecordUploadEntity.mPictureList
					&& growthRecordUploadEntity.mPictureList.size() > 0) {
				for (String s : growthRecordUploadEntity.mPictureList) {
					sb.append(s);
					sb.append(",");
				}
				// 照片
				values.put("mPictureList", sb.toString());
			}
			values.put("share_teacher", growthRecordUploadEntity.share_teacher);
			values.put("utype", growthRecordUploadEntity.utype);
			values.put("ptype", growthRecordUploadEntity.ptype);
			values.put("type", growthRecordUploadEntity.type);
			values.put("schoold", growthRecordUploadEntity.schoold);
			values.put("classid", growthRecordUploadEntity.classid);
			values.put("uids", growthRecordUploadEntity.uids);

			// Ties the row to an account; the list readers below filter on it.
			values.put("network", uid_network);

			values.put("upload_status", growthRecordUploadEntity.upload_status);
			values.put("cids", growthRecordUploadEntity.cids);
			// person_name is written only when non-empty, otherwise the column keeps its default.
			if (!Utils.isEmptyString(growthRecordUploadEntity.personsName)) {
				values.put("person_name", growthRecordUploadEntity.personsName);
			}
			db.insert(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME, "", values);
		} catch (Exception e) {
			Log.d("GROWTH_RECORD_UPLAOD", "GROWTH_RECORD_UPLAOD_fail", e);
			flag = false;
		}
		return flag;
	}
	/***
	 * 查到 network/temp_id/schoold/classid 对应的上传记录后更新其 upload_status
	 * @param upStatus
	 * @param uuid
	 * @param network
	 * @param schoolid
	 * @param classid
	 */
	public boolean updateGrowthUploadEntityByUpStatus(int upStatus, String uuid, String network, String schoolid, String classid){
		Cursor cursor = null;
		try{
			 // The existence check matches network, temp_id, school and class, but the update
			 // below matches temp_id alone, so every row with that temp_id gets the new status.
			 String sql= "select * from growthRecordUploadEntity where network=? and temp_id=? and schoold=? and classid=?";
			  cursor = db.rawQuery(sql, new String[]{network, uuid, schoolid, classid});
			  if (null != cursor && cursor.getCount() > 0) {
				 ContentValues values = new ContentValues();
				 values.put("upload_status", upStatus);
				 db.update(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME, values, "temp_id=?", new String[] { uuid });
			  }
		}catch(Exception e){
			Log.d("updateGrowthUploadEntityByUpStatus", e.getMessage());
			return false;
		}finally{
			closeCursor(cursor);
		}
		// Also true when no row matched; false only when an exception was thrown.
		return true;
	}

	/**
	 * <p>
	 * 功能:上传成功后删除上传表中的记录, 并将其作为成长记录保存
	 * </p>
	 * 
	 * @param upload_entity
	 * @param uid_network
	 */
	public boolean updateGrowthUploadEntity(
			GrowthRecordUploadEntity upload_entity, String uid_network) {
		Cursor cursor = null;
		try {
			String where = " network=? and temp_id=? ";
			// The queued row is deleted before the record is built, so if a later step throws, the
			// row is already gone and the method returns false.
			db.delete(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME, where, new String[] { uid_network, upload_entity.uuid });
			closeCursor(cursor);

			ContentValues values = new ContentValues();
			GrowthRecordEntity growthRecordEntity = new GrowthRecordEntity();
			growthRecordEntity.setTid(upload_entity.tid);
			growthRecordEntity.setNid(upload_entity.nid);
			// Marks the record as a finished upload, as opposed to the queued rows from
			// getGrowthByUploadEntity, which set localData to true.
			growthRecordEntity.localData = false;
			growthRecordEntity.localData_uuid = "";

			Date dt = new Date();
			SimpleDateFormat sdf2 = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			String currentTime = sdf2.format(dt);
			growthRecordEntity.setCt(currentTime);
			growthRecordEntity.uploadType = upload_entity.uploadType;
			growthRecordEntity.setContent(upload_entity.content);
			growthRecordEntity.utype = upload_entity.utype;
			growthRecordEntity.uploadType = upload_entity.uploadType;
			growthRecordEntity.schoold = upload_entity.schoold;
			growthRecordEntity.classid = upload_entity.classid;
			growthRecordEntity.share_teacher = upload_entity.share_teacher;
			growthRecordEntity.person_name = upload_entity.personsName;
			growthRecordEntity.setFromuids(upload_entity.uids);
			// ptype and type are stored as strings and parsed only when non-empty; a non-numeric
			// value throws NumberFormatException, which the outer catch turns into false.
			if(!Utils.isEmptyString(upload_entity.ptype)){
				growthRecordEntity.setPtype(Integer.parseInt(upload_entity.ptype));
			}
			if(!Utils.isEmptyString(upload_entity.type)){
				growthRecordEntity.setType(Integer.parseInt(upload_entity.type));
			}

			growthRecordEntity.upload_status = upload_entity.upload_status;

			ExpandEntity expand_entity = new ExpandEntity();
			growthRecordEntity.setExpandEntity(expand_entity);
			// Type 1 becomes a video with length "0" and the first picture as its thumbnail, type
			// 4 an audio entry whose first picture goes into urlArr, and any other non-zero type
			// leaves the expand entity empty.
			if (growthRecordEntity.uploadType != 0) {
				// 1: 视频
				if (growthRecordEntity.uploadType == 1) {
					growthRecordEntity.getExpandEntity().videoEntity = new VideoAttachoEntity();
					growthRecordEntity.getExpandEntity().videoEntity.video_length = "0";
					growthRecordEntity.getExpandEntity().videoEntity.video_url = upload_entity.attach_local;
					growthRecordEntity.getExpandEntity().videoEntity.video_size = upload_entity.attach_size;
					if (null != upload_entity.mPictureList && upload_entity.mPictureList.size() > 0) {
						growthRecordEntity.getExpandEntity().videoEntity.video_pic = upload_entity.mPictureList.get(0);
					}
				// 4: 音频
				} else if (growthRecordEntity.uploadType == 4) {
					growthRecordEntity.getExpandEntity().audioEntity = new AudioEntity();
					growthRecordEntity.getExpandEntity().audioEntity.audio_length = upload_entity.attach_time;
					growthRecordEntity.getExpandEntity().audioEntity.audio_url = upload_entity.attach_local;
					growthRecordEntity.getExpandEntity().audioEntity.audio_size = upload_entity.attach_size;
					if (null != upload_entity.mPictureList && upload_entity.mPictureList.size() > 0) {
						String[] urlArr = new String[1];
						urlArr[0] =	upload_entity.mPictureList.get(0);
						growthRecordEntity.getExpandEntity().setUrlArr(urlArr);
					}
				}
			} else {
				// 图片地址

				if (null != upload_entity.mPictureList && upload_entity.mPictureList.size() > 0) {
					// Picture-only uploads copy every picture path into urlArr in list order.
					String[] urlArr = new String[upload_entity.mPictureList.size()];

					for (int i = 0; i < upload_entity.mPictureList.size(); i++) {
						urlArr[i] =  upload_entity.mPictureList.get(i);
					}
					growthRecordEntity.getExpandEntity().setUrlArr(urlArr);
				}

			}

			// The author comes from the cached user table for the logged-in uid; an uncached user
			// yields an empty entity.
			UserEntity user = getUserEntityByUserId(ObbelorApplication.uid
					+ "");
			growthRecordEntity.setUser(user);
			growthRecordEntity.setUid(ObbelorApplication.uid + "");
			// The dao is given this adapter, so it writes through the same shared connection.
			GrowthRecordDao growthRecordDao = new GrowthRecordDao(this);
			Boolean isFlag = growthRecordDao.addGrowthRecord(
					ObbelorApplication.uid + "", growthRecordEntity);
			// The refresh broadcast is sent only when the dao reports the record as added; the
			// result is still true either way.
			if (isFlag) {
				Intent intent = new Intent();
				// Receivers listen for this exact action string, so changing it stops the list
				// refresh.
				intent.setAction("android.intent.action.getServiceOnRefreshGroupListHandle");
				mCtx.sendBroadcast(intent);
			}
		} catch (Exception e) {
			Log.d("GROWTH_RECORD_UPLAOD", "GROWTH_RECORD_UPLAOD_fail", e);
			return false;
		}
		return true;
	}

	/**
	 * <p>
	 * 功能:获取录音/视频/图片的上传信息
	 * </p>
	 * 
	 * @param network
	 */
	public List<GrowthRecordUploadEntity> getGrowthUploadEntity(String network) {
		// Null both when the account has no queued uploads and when reading fails.
		List<GrowthRecordUploadEntity> growthRecordUploadEntity = null;
		Cursor cursor = null;
		try {
			cursor = db.query(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME,
					null, "network=?",
					new String[] { network }, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				growthRecordUploadEntity = new ArrayList<GrowthRecordUploadEntity>();
				while (cursor.moveToNext()) {
					GrowthRecordUploadEntity om = new GrowthRecordUploadEntity();
					// Columns are read by position, so these indexes follow the column order of
					// the upload table's CREATE statement; adding or reordering a column there
					// shifts them. Columns 0, 2 and 15 are not read.
					om.uuid = cursor.getString(1);
					om.uploadType = cursor.getInt(3);
					om.content = cursor.getString(4);
					om.attach_local = cursor.getString(5);
					om.attach_time = cursor.getString(6);
					om.attach_size = cursor.getString(7);
					om.utype = cursor.getString(8);
					om.ptype = cursor.getString(9);
					om.type = cursor.getString(10);
					om.schoold = cursor.getString(11);
					om.uids = cursor.getString(12);
					om.share_teacher = cursor.getInt(13);

					// Column 14 holds the comma-joined picture list written by
					// saveGrowthUploadEntity.
					String mPictureList_data = cursor.getString(14);

					om.personsName = cursor.getString(17);
					om.classid = cursor.getString(18);
					om.cids = cursor.getString(19);
					
					try {
						if (!Utils.isEmptyString(mPictureList_data)) {
							List<String> s = new ArrayList<String>();
							// "a,b," splits to [a, b] because trailing empty strings are dropped.
							// The else branch runs only for a string of commas alone, which splits
							// to nothing, and then the raw string becomes the single entry.
							String[] strArr = mPictureList_data.split(",");
							if (null != strArr && strArr.length > 0) {
								for (String st : strArr) {
									s.add(st);
								}
								om.mPictureList = s;
							} else {
								s.add(mPictureList_data);
								om.mPictureList = s;
							}
						}
					} catch (Exception e) {
						// 图片列表解析失败时忽略
					}
					// Column 16 is upload_status; a parse failure above leaves mPictureList unset
					// but the row is still added.
					om.upload_status = cursor.getInt(16);
					growthRecordUploadEntity.add(om);
				}
			}
		} catch (Exception e) {
			Log.d("getGrowthUploadEntity", "getGrowthUploadEntity_fail", e);
			return null;
		}finally{
			closeCursor(cursor);
		}
		return growthRecordUploadEntity;
	}

	/**
	 * <p>
	 * 功能:通过temp_id获取上传数据
	 * </p>
	 * 
	 * @param temp_id
	 */
	public GrowthRecordUploadEntity getGrowthUpload(String network, String temp_id) {
		// Null when no row has this temp_id or when reading fails.
		GrowthRecordUploadEntity  growth_upload = null;
		Cursor cursor = null;
		try {
			// Matches on temp_id alone and reads only the first matching row.
			cursor = db.query(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME,
					null, "temp_id=?",new String[]{temp_id},null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				growth_upload = new GrowthRecordUploadEntity();
				growth_upload.uuid = cursor.getString(1);
				growth_upload.uploadType = cursor.getInt(3);
				growth_upload.content = cursor.getString(4);
				growth_upload.attach_local = cursor.getString(5);
				growth_upload.attach_time = cursor.getString(6);
				growth_upload.attach_size = cursor.getString(7);
				growth_upload.utype = cursor.getString(8);
				growth_upload.ptype = cursor.getString(9);
				growth_upload.type = cursor.getString(10);
				growth_upload.schoold = cursor.getString(11);
				growth_upload.uids = cursor.getString(12);
				growth_upload.share_teacher = cursor.getInt(13);

				String mPictureList_data = cursor.getString(14);

				growth_upload.personsName = cursor.getString(17);
				growth_upload.classid = cursor.getString(18);
				growth_upload.cids = cursor.getString(19);
				
				try {
					if (!Utils.isEmptyString(mPictureList_data)) {
						List<String> s = new ArrayList<String>();
						String[] strArr = mPictureList_data.split(",");
						if (null != strArr && strArr.length > 0) {
							for (String st : strArr) {
								s.add(st);
							}
							growth_upload.mPictureList = s;
						} else {
							s.add(mPictureList_data);
							growth_upload.mPictureList = s;
						}
					}
				} catch (Exception e) {
					// 图片列表解析失败时忽略
				}
				growth_upload.upload_status = cursor.getInt(16);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}finally{
			closeCursor(cursor);
		}
		return growth_upload;
	}
	/**<p>功能:把上传表中的记录转换为成长记录用于显示</p>
	 * @param network
	 * @param filterClassid
	 */
	public List<GrowthRecordEntity> getGrowthByUploadEntity(String network, String filterClassid) {
		List<GrowthRecordEntity> growthRecordEntityList = null;
		Cursor cursor = null;
		try {
			// The ORDER BY clause is added to the selection because query puts it after WHERE, so
			// rows come newest nid first; an empty filterClassid drops the class filter.
			String where = "  network=? and classid =?  order by nid DESC";
			String[] whereArgs = new String[] { network, filterClassid };
			if(Utils.isEmptyString(filterClassid)){
				where = "  network=?  order by nid DESC";
				whereArgs = new String[] { network };
			}
			cursor = db.query(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME,
					null, where, whereArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				growthRecordEntityList = new ArrayList<GrowthRecordEntity>();
				while (cursor.moveToNext()) {
					GrowthRecordEntity om = new GrowthRecordEntity();
					// localData and the temp_id let the caller tell a still-queued entry from a
					// server record and find its upload row again.
					om.localData = true;
					om.localData_uuid = cursor.getString(1);
					om.uploadType = cursor.getInt(3);
					om.setContent(cursor.getString(4));
					om.utype = cursor.getString(8);
					om.uploadType = cursor.getInt(3);
					om.schoold = cursor.getString(11);
					om.share_teacher = cursor.getInt(13);
					om.upload_status = cursor.getInt(16);
					om.person_name = cursor.getString(17);
					om.classid = cursor.getString(18);
					om.setFromuids(cursor.getString(12));
					if(!Utils.isEmptyString(cursor.getString(9))){
						om.setPtype(Integer.parseInt(cursor.getString(9)));
					}
					if(!Utils.isEmptyString(cursor.getString(10))){
						om.setType(Integer.parseInt(cursor.getString(10)));
					}

					// 音频/视频层
					ExpandEntity expand_entity = new ExpandEntity();
					om.setExpandEntity(expand_entity);

					if (om.uploadType != 0) {// 说明非正常的一条数据库
						if (om.uploadType == 1) {// 说明是视频 content
							om.getExpandEntity().videoEntity = new VideoAttachoEntity();
							om.getExpandEntity().videoEntity.video_length = "0";
							om.getExpandEntity().videoEntity.video_url = cursor
									.getString(5);
							om.getExpandEntity().videoEntity.video_size = cursor
									.getString(7);
							String url_temp = cursor.getString(14);

							// Strings of 8 characters or fewer are skipped; otherwise the first
							// comma-separated path becomes the video thumbnail.
							if (!Utils.isEmptyString(url_temp)
									&& url_temp.length() > 8) {
								String[] video_pic = url_temp.split(",");
								om.getExpandEntity().videoEntity.video_pic = video_pic[0];
							}
						} else if (om.uploadType == 4) {// 说明是音频

							om.getExpandEntity().audioEntity = new AudioEntity();
							om.getExpandEntity().audioEntity.audio_length = cursor
									.getString(6);
							om.getExpandEntity().audioEntity.audio_url = cursor
									.getString(5);
							om.getExpandEntity().audioEntity.audio_size = cursor
									.getString(7);
							String url_temp = cursor.getString(14);
							// Drops the last character, the trailing comma left by
							// saveGrowthUploadEntity: "x.jpg," becomes "x.jpg". With several
							// pictures, the inner commas stay in the result.
							if (!Utils.isEmptyString(url_temp)
									&& url_temp.length() > 8) {
								// 获取音频图片网址(去掉末尾的逗号)
								om.getExpandEntity().audioEntity.audio_pic = url_temp
										.substring(0, url_temp.length() - 1);
								String[] urlArr = new String[1];
								urlArr[0] = om.getExpandEntity().audioEntity.audio_pic;
								om.getExpandEntity().setUrlArr(urlArr);
							}
						}
					} else {
						String url_temp = cursor.getString(14);
						if (!Utils.isEmptyString(url_temp)) {
							// Picture-only rows split the stored list into urlArr, with trailing
							// empty entries dropped.
							String[] urlArr = url_temp.split(",");
							om.getExpandEntity().setUrlArr(urlArr);
						}

					}
					// Looked up once per row; the head image then comes from the "login_user_head"
					// preference (empty by default) and the name from
					// ObbelorApplication.user_name, whatever the cached values are.
					UserEntity user = this.getUserEntityByUserId(""
							+ ObbelorApplication.uid);
					
					SharedPreferences sp = mCtx.getSharedPreferences(
							"obbelor_teacher", 0);
					if (sp != null) {
						String login_user_head = sp.getString(
								"login_user_head", "");
						user.setHurl(login_user_head);
					}
					user.setSname(ObbelorApplication.user_name);
					
					om.setUser(user);
					om.setUid(""+ObbelorApplication.uid);
					// The display time is the current time from Utils, not the stored ct column.
					om.setCt(Utils.getCurrentDateFormat2());
					growthRecordEntityList.add(om);
				}
			}
		} catch (Exception e) {
			Log.d("growthRecordEntityList", "growthRecordEntityList_fail", e);
			// Any failure returns null and drops the rows already built.
			return null;
		}finally{
			closeCursor(cursor);
		}
		return growthRecordEntityList;
	}

	/**
	 * 创建/升级数据库
	 */
	public static class DataBaseHelper extends SQLiteOpenHelper {

		/**
		 * The version is read from DBAdapter.DATABASE_VERSION each time a helper is built.
		 */
		public DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DBAdapter.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every statement shares one try, so if one throws SQLException the later tables are
			// not created and the error is only printed. positional reads in
			// getNotificationMessage depend on message_notification keeping its column order fid,
			// message_type, message_type_name, message_count.
			try {
				db.execSQL(StringSQL.INTERACT_TABLE);

				// 创建用户缓存表
				db.execSQL(StringSQL.USER_TABLE);
				// 创建消息提醒表
				db.execSQL("CREATE TABLE IF NOT EXISTS message_notification(fid INTEGER,message_type INTEGER,message_type_name TEXT,message_count INTEGER,content TEXT,network TEXT)");
				// 家庭成员列表
				db.execSQL(StringSQL.FAMILY_MEMBER_TABLE);
				// 成长记录表
				db.execSQL(StringSQL.GROWTH_RECORD_TABLE);
				// 拓展 成长记录表
				db.execSQL(StringSQL.EXPAND_TABLE);

				// 赞表
				db.execSQL(StringSQL.ZAN_TABLE);

				// 评论表
				db.execSQL(StringSQL.COMMENT_TABLE);

				// 通迅录组表
				db.execSQL(StringSQL.ADDRESS_BOOK_GROUP_TABLE);
				// 通迅录用户
				db.execSQL(StringSQL.ADDRESS_BOOK_CHILD_TABLE);
				// 录音/视频 上传 成长记录表
				db.execSQL(StringSQL.GROWTH_RECORD_UPLAOD_TABLE);
				// 联系人组标表
				db.execSQL(StringSQL.CONTACT_GROUP_TABLE);
				// 创建敏感词语表
				db.execSQL(StringSQL.SENSITIVE_WORD_TABLE);
				//创建存贮过登陆用户表
				db.execSQL(StringSQL.SAVA_USER_TABLE);
				//创建多个地址表
				db.execSQL(StringSQL.ADDRESS_TAB);

			} catch (SQLException ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change upward drops every table and recreates it, so all cached data is
			// lost; the new version is handed to StringSQL before the drop.
			StringSQL.mNewVersion = newVersion;
			StringSQL.dbDropAllTable(db);
			onCreate(db);
			// This static nested class reaches the outer static context, so it depends on an
			// adapter having been constructed first.
			SharedPreferences sp = mCtx.getSharedPreferences(
					"obbelor_teacher", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("level_isHaveNewVersion", false);
			editor.putBoolean(
					"level_isShowHaveNewVersionDialog", false);
			// commit writes the reset version-notice flags synchronously before the upgrade
			// returns.
			editor.commit();
			Log.d("update table", "update table");
		}
	}
}
