/*
 * Holds the table names and CREATE TABLE statements for the app's SQLite database, plus a method
 * that drops the tables. The names are non-final static strings, but the final CREATE statements
 * are built from them when the class loads, so changing a name later does not change the
 * statements already built. Every CREATE statement uses IF NOT EXISTS, so running it against an
 * existing table keeps its rows and columns as they are. The growth_record columns are the ones
 * GrowthRecordDatabaseBuilder reads and writes, and user_more's columns are the ones
 * MoreUserDaoImpl uses.
 */
package net.obbelor.teacher.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 封装sql语句
 */
public class StringSQL {

    /**
     * 数据库版本号
     */
    public static int mNewVersion = 0;

    /**
     * The trailing space is needed because callers append a table name directly, giving for
     * example "drop table IF EXISTS user".
     */
    public static final String DROP_TABLE_IF_EXISTS = "drop table IF EXISTS ";

    // 成长记录表
    public static String GROWTH_RECORD_TABLE_NAME = "growth_record";

    // 互动条目表名
    public static String INTERACT_TABLE_NAME = "interact";

    // 用户表名
    public static String USER_TABLE_NAME = "user";

    // 没阅读消息通知
    public static String MESSAGE_NOTIFICATION_NAME = "message_notification";

    // 保存所有关联用户表名
    public static String FAMILY_MEMBER_TABLENAME = "family_member";

    // 通讯录大分组表名
    public static String ADDRESS_BOOK_GROUP_TABLENAME = "address_book_group";

    // 联系人
    public static String CONTACT_GROUP_TABLENAME = "contact_group";

    // 通讯录大小组包括教师，园长，老师关联的家长
    public static String ADDRESS_BOOK_CHILD_TABLENAME = "address_book_child";

    // 扩展分享类容
    public static String EXPAND_TABLE_NAME = "expand";

    // 评论内容
    public static String COMMENT_TABLE_NAME = "comment";

    // 点赞人员
    public static String ZAN_TABLE_NAME = "zan";

    /**
     * Table for EXPAND_ATTACH_TABLE, which holds attachment fields keyed by recordid.
     */
    public static String EXPAND_ATTACH_TABLE_NAME = "expand_attach";

    // 保存所有分享没发布的内容
    public static String GROWTH_RECORD_UPLAOD_TABLE_NAME = "growthRecordUploadEntity";

    // bad_words敏感词过滤
    public static String SENSITIVE_WORD_TABLE_NAME = "sensitiveWord";

    // 专辑图片上传
    public static String ALBUM_PHOTO_UPLOAD_TABLE_NAME = "album_photo_upload";

    // 多用户切换
    public static String SAVA_USER_TABLENAME = "user_more";

    // 地区地址
    public static String ADDRESS_TABLE_NAME = "c_address";

    /**
     * Each upload row needs a non-null url and aid, and the id is assigned automatically on
     * insert.
     */
    public static final String ALBUM_PHOTO_UPLOAD_TABLE = "CREATE TABLE IF NOT EXISTS "
            + ALBUM_PHOTO_UPLOAD_TABLE_NAME
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,url TEXT NOT NULL,aid TEXT NOT NULL)";

    /**
     * The column order id, UserName, PassWord matters because MoreUserDaoImpl inserts with
     * positional VALUES (NULL, ?, ?). Both text columns reject null.
     */
    public static final String SAVA_USER_TABLE = "CREATE TABLE IF NOT EXISTS "
            + SAVA_USER_TABLENAME
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,UserName TEXT NOT NULL,PassWord TEXT NOT NULL)";
    /**
     * Every address row needs Cid, Name and PCid. None of them can be null.
     */
    public static final String ADDRESS_TAB = "CREATE TABLE IF NOT EXISTS " + ADDRESS_TABLE_NAME
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,Cid TEXT NOT NULL,Name TEXT NOT NULL,PCid TEXT NOT NULL)";
    /**
     * UNIQUE(content) means inserting a word already present violates the constraint, so the table
     * never holds the same word twice.
     */
    public static final String SENSITIVE_WORD_TABLE = " CREATE TABLE IF NOT EXISTS "
            + SENSITIVE_WORD_TABLE_NAME
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,content TEXT NOT NULL,UNIQUE(content) )";

    // 模型:保存所有分享没发布的内容
    public static final String GROWTH_RECORD_UPLAOD_TABLE = " CREATE TABLE IF NOT EXISTS "
            + GROWTH_RECORD_UPLAOD_TABLE_NAME
            + "(nid INTEGER PRIMARY KEY AUTOINCREMENT,temp_id Text,ct TEXT,uploadType INTEGER,content TEXT,attach_local TEXT,attach_time TEXT,attach_size TEXT,"
            + "utype TEXT,ptype TEXT,type TEXT,schoold TEXT,uids TEXT,share_teacher INTEGER,mPictureList TEXT,network TEXT,upload_status INTEGER,person_name TEXT,classid TEXT,cids TEXT)";

    // 模型：成长记录表
    public static final String GROWTH_RECORD_TABLE = " CREATE TABLE IF NOT EXISTS "
            + GROWTH_RECORD_TABLE_NAME
            + "(nid INTEGER,tid INTEGER,ct TEXT,cnum INTEGER,znum INTEGER,type INTEGER,"
            + "ptype INTEGER,content TEXT,fromfeedid INTEGER,iszan INTEGER,fromuids TEXT,commentids TEXT,zanids TEXT,"
            + "uid TEXT,loginuid TEXT, person_name TEXT,schoolid TEXT, classid TEXT)";

    // 模型：交互表
    public static final String INTERACT_TABLE = "CREATE TABLE  IF NOT EXISTS "
            + INTERACT_TABLE_NAME
            + "(id INTEGER,content  TEXT,ct TEXT,type INTEGER,rnum INTEGER,cnum INTEGER,"
            + "originate INTEGER,favorited BOOL,userId TEXT,terminalId TEXT,network TEXT)";

    // 模型：用户表
    public static final String USER_TABLE = "CREATE TABLE  IF NOT EXISTS "
            + USER_TABLE_NAME
            + "(id TEXT ,sname  TEXT,desc TEXT,hurl TEXT,fans INTEGER,follows INTEGER,feeds INTEGER,ptype INTEGER,network TEXT)";

    // 模型：消息通知
    public static final String MESSAGE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS "
            + MESSAGE_NOTIFICATION_NAME
            + "(fid INTEGER,message_type INTEGER,message_type_name TEXT,message_count INTEGER,content TEXT,network TEXT)";

    // 模型：编辑家庭关系
    public static final String FAMILY_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS "
            + FAMILY_MEMBER_TABLENAME
            + "(id TEXT,uid TEXT,type TEXT,name TEXT,sex TEXT,headurl TEXT,backgroud TEXT,birthday TEXT,createdate TEXT)";

    // 模型：通讯录大分组
    public static final String ADDRESS_BOOK_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS "
            + ADDRESS_BOOK_GROUP_TABLENAME
            + "(cid INTEGER,uid TEXT,cname TEXT,sid INTEGER,gtype INTEGER,flag INTEGER)";

    // 模型：通讯录小分组
    public static final String ADDRESS_BOOK_CHILD_TABLE = "CREATE TABLE IF NOT EXISTS "
            + ADDRESS_BOOK_CHILD_TABLENAME
            + "(id INTEGER,uid TEXT,cid INTEGER,name TEXT,userType INTEGER,position INTEGER,url TEXT,flag INTEGER)";

    // 模型：联系人所在组
    public static final String CONTACT_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS "
            + CONTACT_GROUP_TABLENAME + "(uid TEXT,name TEXT,group_name TEXT,status TEXT)";

    // 模型：扩展分享内容表
    public static final String EXPAND_TABLE = " CREATE TABLE IF NOT EXISTS " + EXPAND_TABLE_NAME
            + "(recordid INTEGER,url TEXT,mention TEXT,state TEXT,trends TEXT,uploadType INTEGER,"
            + "attach_url TEXT,attach_pic TEXT,attach_size TEXT,attach_length TEXT)";

    /**
     * There is no primary key, so several attachment rows may share one recordid. The attachment
     * columns repeat those at the end of the expand table.
     */
    public static final String EXPAND_ATTACH_TABLE = " CREATE TABLE IF NOT EXISTS "
            + EXPAND_ATTACH_TABLE_NAME
            + "(recordid INTEGER,uploadType INTEGER,attach_url TEXT,attach_pic TEXT,attach_size TEXT,attach_length TEXT)";

    // 模型：成长记录评论表
    public static final String COMMENT_TABLE = " CREATE TABLE IF NOT EXISTS "
            + COMMENT_TABLE_NAME
            + "(nid INTEGER,tid INTEGER,recordid INTEGER,content TEXT,ct TEXT,ptype INTEGER,uid TEXT,sname TEXT)";

    // 模型：成长记录点赞表
    public static final String ZAN_TABLE = " CREATE TABLE IF NOT EXISTS "
            + ZAN_TABLE_NAME
            + "(recordid INTEGER,uid INTEGER,sname TEXT,desc TEXT,hurl TEXT,fans INTEGER,follows INTEGER,ptype INTEGER)";

    /**
     * Drops each table in this fixed order, using IF EXISTS so a table that was never created
     * raises no error. Afterward, the CREATE statements above must run again before the tables can
     * be used.
     */
    public static void dbDropAllTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_IF_EXISTS + USER_TABLE_NAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + INTERACT_TABLE_NAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + MESSAGE_NOTIFICATION_NAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + GROWTH_RECORD_TABLE_NAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + FAMILY_MEMBER_TABLENAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + ADDRESS_BOOK_GROUP_TABLENAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + ADDRESS_BOOK_CHILD_TABLENAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + EXPAND_TABLE_NAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + COMMENT_TABLE_NAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + ZAN_TABLE_NAME);
        // Dropping this table also discards any shared content that was saved but not yet
        // published.
        db.execSQL(DROP_TABLE_IF_EXISTS + GROWTH_RECORD_UPLAOD_TABLE_NAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + CONTACT_GROUP_TABLENAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + SENSITIVE_WORD_TABLE_NAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + SAVA_USER_TABLENAME);
        db.execSQL(DROP_TABLE_IF_EXISTS + ADDRESS_TABLE_NAME);
    }
}
