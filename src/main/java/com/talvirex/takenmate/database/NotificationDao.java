/*
 * Keeps ContactInfo objects as rows of notification_table. insertNotification looks for a row with
 * the same noti_id and either inserts a new one or overwrites the existing one. saveNotification
 * wraps that in a transaction, and getNotifications reads every row back. The property-to-column
 * pairing (phone to noti_id, landline to noti_title, typeLabel to noti_short_description, website
 * to noti_msg_date, remark to noti_from_fbid, wechat to noti_type) has to match in the write and
 * read paths.
 */
package com.talvirex.takenmate.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvirex.takenmate.modules.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class NotificationDao extends DatabaseHelper {

    public NotificationDao(Context mContext) {
        super(mContext);
    }

    /**
     * Runs insertNotification in one transaction. An exception is logged, endTransaction rolls the
     * transaction back, and the caller is not told.
     */
    public void saveNotification(ContactInfo notification) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            insertNotification(notification, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("database", e.toString());
        } finally {
            db.endTransaction();
        }

    }

    public void insertNotification(ContactInfo contactInfo, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // A null landline is stored as an empty string, so getNotifications returns "" rather than
        // null for it.
        values.put("noti_title", contactInfo.getLandline() == null ? "" : contactInfo.getLandline());
        values.put("noti_id", contactInfo.getPhone());
        values.put("noti_short_description", contactInfo.getTypeLabel());
        values.put("noti_msg_date", contactInfo.getWebsite());
        values.put("noti_from_fbid", contactInfo.getRemark());
        values.put("noti_type", contactInfo.getWechat());

        // The match on noti_id is exact here, unlike ContactDao's suffix match on phone numbers.
        boolean isExisting = exists("notification_table", "noti_id", contactInfo.getPhone());
        if (!isExisting) {
            db.insert("notification_table", null, values);
            Log.e("database", "message added successfully");
        } else {
            // The update path rewrites every column of the existing row, including noti_id with
            // the same value.
            updateNotification(contactInfo, values, db);

        }
    }

    /**
     * Exact-match lookup. The table and column names are placed into the SQL text, and only value
     * is bound as an argument.
     */
    public boolean exists(String tableName, String columnName, String value) {
        String selectString = "SELECT * FROM " + tableName + " WHERE " + columnName + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectString, new String[]{value});

        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /**
     * The key comes from contactInfo.getPhone() through String.valueOf, so it is the same noti_id
     * that insertNotification checked.
     */
    public void updateNotification(ContactInfo contactInfo, ContentValues values, SQLiteDatabase db) {
        int affected = db.update("notification_table", values, "noti_id = ?",
                new String[]{String.valueOf(contactInfo.getPhone())});
        Log.e("database", "Message status updated successfully " + affected);
    }

    /**
     * Every stored notification, newest first.
     */
    public List<ContactInfo> getNotifications() {
        List<ContactInfo> notifications = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // noti_msg_date is a TEXT column, so the sort compares characters: in descending order "9"
        // comes before "10".
        Cursor cursor = db.rawQuery("SELECT * FROM notification_table ORDER BY noti_msg_date DESC", null);
        // moveToNext on a fresh cursor moves to the first row, so this loop visits every row and
        // yields an empty list for an empty table.
        while (cursor.moveToNext()) {
            ContactInfo notification = new ContactInfo();
            notification.setPhone(cursor.getString(cursor.getColumnIndex("noti_id")));
            notification.setLandline(cursor.getString(cursor.getColumnIndex("noti_title")));
            notification.setTypeLabel(cursor.getString(cursor.getColumnIndex("noti_short_description")));
            notification.setWebsite(cursor.getString(cursor.getColumnIndex("noti_msg_date")));
            notification.setRemark(cursor.getString(cursor.getColumnIndex("noti_from_fbid")));
            notification.setWechat(cursor.getString(cursor.getColumnIndex("noti_type")));
            notifications.add(notification);
        }
        cursor.close();
        return notifications;
    }

    /**
     * Empties notification_table without dropping it.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM notification_table");
    }
}
