/*
 * Opens the SQLite file "taken_mate_backup" at schema version 4 and defines the chat, contact,
 * conversation and notification tables that the DAOs share. The constructor opens the database at
 * once, which lets SQLiteOpenHelper run onCreate or onUpgrade first. It then runs the CREATE TABLE
 * IF NOT EXISTS statements again, so a subclass instance finds all four tables present once it is
 * built. onUpgrade steps forward from the old version by falling through its cases.
 */
package com.talvirex.takenmate.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    /*
    * Log tag
    * */
    String logTag= "db";

    private static final String DATABASE_NAME = "taken_mate_backup";

    /*
    * Database Version
    * */
    private static final int DATABASE_VERSION = 4;

    String chatTableSql = "CREATE TABLE IF NOT EXISTS chat_table" +
            "(msg_id TEXT PRIMARY KEY," +
            "coupon_id TEXT," +
            "sender_id TEXT," +
            "receiver_id TEXT," +
            "msg_text TEXT," +
            "msg_date INTEGER," +
            "img_url TEXT " +
            ")";

    /**
     * The primary key is facebookid, while ContactDao finds rows by phone_no, which has no
     * uniqueness constraint.
     */
    String contactTableSql = "CREATE TABLE IF NOT EXISTS contact_table" +
            "(facebookid TEXT PRIMARY KEY," +
            "first_name TEXT," +
            "last_name TEXT," +
            "phone_no TEXT," +
            "last_message TEXT," +
            "register INTEGER," +
            "vouched INTEGER," +
            "unvouched INTEGER," +
            "vouchedFlag INTEGER " +
            ")";

    String conversationTableSql = "CREATE TABLE IF NOT EXISTS conversation_table" +
            "(facebookid TEXT PRIMARY KEY," +
            "first_name TEXT," +
            "last_name TEXT," +
            "phone_no TEXT," +
            "last_message TEXT," +
            "conversation_count INTEGER," +
            "register INTEGER )";

    String notificationTableSql = "CREATE TABLE IF NOT EXISTS notification_table" +
            "(noti_id TEXT PRIMARY KEY," +
            "noti_from_fbid TEXT," +
            "noti_msg_date TEXT," +
            "noti_short_description TEXT," +
            "noti_title TEXT," +
            "noti_type TEXT )";


    /**
     * Opening a writable database here runs onCreate or onUpgrade as needed; createTables then
     * adds any table that is still missing and leaves existing ones untouched.
     */
    public DatabaseHelper(Context mContext) {
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        SQLiteDatabase db = this.getWritableDatabase();
        createTables(db);


    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        createTables(db);
    }

    /**
     * Each statement uses IF NOT EXISTS, so this method can run on every construction without
     * altering existing tables or their data.
     */
    public void createTables(SQLiteDatabase db) {
        db.execSQL(chatTableSql);
        db.execSQL(contactTableSql);
        db.execSQL(conversationTableSql);
        db.execSQL(notificationTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(logTag,"onUpgrade Database");
        // No case ends with break, so an old version runs its own case and every later one. A
        // version 1 file goes through cases 1, 2 and 3; a version 3 file goes only through case 3.
        switch (oldVersion) {
            case 1:
                db.execSQL("DROP TABLE IF EXISTS conversation_table");
                db.execSQL(notificationTableSql);
                db.execSQL(conversationTableSql);
            case 2:
                // ADD COLUMN leaves existing rows with NULL in the new columns until a later write
                // sets them.
                db.execSQL("ALTER TABLE contact_table ADD COLUMN vouched INTEGER");
                db.execSQL("ALTER TABLE contact_table ADD COLUMN unvouched INTEGER");
                db.execSQL("ALTER TABLE contact_table ADD COLUMN vouchedFlag INTEGER");
            case 3:
                // A missing table is created with the column; a version 1 file got it in case 1.
                db.execSQL(notificationTableSql);
                // LIMIT 0 returns no rows but still exposes the column names, so getColumnIndex
                // shows whether noti_type exists.
                Cursor cursor = db.rawQuery("SELECT * FROM notification_table LIMIT 0", null);
                boolean hasType = cursor.getColumnIndex("noti_type") != -1;
                cursor.close();
                if (!hasType) {
                    db.execSQL("ALTER TABLE notification_table ADD COLUMN noti_type TEXT");
                }

        }
    }

    /**
     * Drops all four tables; the next DatabaseHelper construction recreates them empty through
     * createTables.
     */
    public void dropAllTables() {
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS chat_table");
        db.execSQL("DROP TABLE IF EXISTS contact_table");
        db.execSQL("DROP TABLE IF EXISTS notification_table");
        db.execSQL("DROP TABLE IF EXISTS conversation_table");
    }


}
