/*
 * Opens the local translator.db and creates its three tables for orders, languages and users on
 * first use. Each table has an autoincrement _id, which TableDao sorts on. Every column except the
 * ids and price is TEXT. A version change drops all three tables and recreates them, so cached
 * data does not survive an upgrade.
 */
package com.cydanex.translator.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地缓存数据库：订单、语种、用户
 */
public class SQLHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "translator.db";
    /**
     * Raising VERSION makes onUpgrade run on existing databases, which removes every cached row.
     */
    public static final int VERSION = 1;

    public static final String TABLE_ORDER = "trans_order";
    public static final String TABLE_LANGUAGE = "language";
    public static final String TABLE_USER = "user";

    /**
     * Kept so UserManager can build its UserDao from a helper.
     */
    private Context context;

    public SQLHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes each statement harmless when the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ORDER + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "orderId TEXT, "
                + "orderNo TEXT, "
                + "createTime TEXT, "
                + "startTime TEXT, "
                + "updateTime TEXT, "
                + "score TEXT, "
                + "offerUserId TEXT, "
                + "receiveUserId TEXT, "
                + "offerUserPhone TEXT, "
                + "receiveUserPhone TEXT, "
                + "receiveImgUrl TEXT, "
                + "languageId TEXT, "
                + "status TEXT, "
                + "orderState TEXT, "
                + "payType TEXT, "
                + "orderType TEXT, "
                + "duration TEXT, "
                + "offerNickName TEXT, "
                + "receiveNickName TEXT, "
                + "price REAL)");
        // The language id is its own INTEGER column, separate from the _id that SQLite assigns.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LANGUAGE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER, "
                + "name TEXT, "
                + "price REAL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "phone TEXT, "
                + "nickName TEXT, "
                + "headUrl TEXT, "
                + "userId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGUAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        // Recreates the tables, now empty, after the drops.
        onCreate(db);
    }
}
