/*
 * Stores MediaTrack objects as rows of contact_table and reads them back. Every write goes through
 * upsertContact, which strips the leading plus from the number, looks for a row whose phone_no
 * ends with it, and then either inserts a row or updates every matching row. saveContacts and
 * saveContact only wrap that call in a transaction. Reads run a filtered SELECT and turn each row
 * into a MediaTrack with fromCursor, so the column-to-property pairing in upsertContact and
 * fromCursor has to stay matched. The four flag columns hold 1 or 0 and read back as true only for
 * 1.
 */
package com.talvirex.takenmate.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvirex.takenmate.modules.MediaTrack;
import com.talvirex.takenmate.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactDao extends DatabaseHelper {

    public ContactDao(Context mContext) {
        super(mContext);
    }

    /**
     * Each contact gets its own transaction and its own open and close of the database, so a
     * failure rolls back only that contact and the loop moves on to the next one; an empty list
     * writes nothing.
     */
    public void saveContacts(List<MediaTrack> contactList) {
        for (MediaTrack contact : contactList) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.beginTransaction();
                upsertContact(contact, db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // The exception is logged and swallowed, so the caller gets no signal. Because
                // setTransactionSuccessful was skipped, endTransaction below rolls this contact's
                // changes back.
                Log.e("database", e.toString());
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /**
     * Single-contact form of saveContacts: one transaction around upsertContact, rolled back and
     * only logged if anything inside it throws.
     */
    public void saveContact(MediaTrack contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            upsertContact(contact, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("database", e.toString());
        } finally {
            db.endTransaction();
            if (db != null)
                db.close();
        }
    }

    /**
     * Counts rows whose register and vouched columns are both 0; the string arguments compare
     * equal to a stored 0 because both columns have INTEGER affinity. A NULL in either column does
     * not equal 0, so such rows are not counted. Returns 0 for an empty table or if reading the
     * result throws.
     */
    public final int countUnregistered() {
        int count = 0;
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT count(*) AS our_count FROM contact_table" + " WHERE " + "register" + " = ?"
                + " AND " + "vouched" + "= ?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{"0", "0"});
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception er) {

        }

        cursor.close();
        return count;
    }

    /**
     * Writes one contact using the caller's database handle and transaction; it neither commits
     * nor closes anything itself. Album goes to facebookid, lyrics to last_message, title and
     * artist to the name columns, url to phone_no, and the four booleans to the flag columns as 1
     * or 0.
     */
    public void upsertContact(MediaTrack contact, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("facebookid", contact.getAlbum());
        values.put("last_message", contact.getLyrics());
        values.put("register", contact.isFavorite() ? 1 : 0);
        values.put("vouched", contact.isExplicit() ? 1 : 0);
        values.put("unvouched", contact.isHidden() ? 1 : 0);
        values.put("vouchedFlag", contact.isPlayed() ? 1 : 0);
        // Removes the leading "+", e.g. "+15551234" becomes "15551234", so a number the server
        // sends back matches the device's digits by suffix.
        String phone = contact.getUrl().replaceFirst("\\+", "");
        values.put("phone_no", phone);

        // Check contact table to check if contact exists
        //if already created then update else create new...
        if (!exists("contact_table", "phone_no", phone)) {
            values.put("first_name", contact.getTitle());
            values.put("last_name", contact.getArtist());

            // facebookid is the table's primary key, so inserting a row whose album is already
            // stored fails and db.insert returns -1, which is the value logged.
            long value = db.insert("contact_table", null, values);
            DialogUtils.logDebug("ContactHelper", "addToDB if  value =" +
                    value + ",,contact=" + contact.getUrl());
        } else {
            // exists has just matched this same suffix pattern, so a row is found here; when
            // several rows match, findByPhone returns the last one the cursor visits.
            MediaTrack dbContact = findByPhone(phone);
            // An empty or null incoming title keeps the stored names: a contact with title ""
            // keeps the first_name and last_name already in the row. Otherwise both names are
            // overwritten, even when the new artist is null.
            if (contact.getTitle() != null && contact.getTitle().length() > 0) {
                values.put("first_name", contact.getTitle());
                values.put("last_name", contact.getArtist());
            } else {
                values.put("first_name", dbContact.getTitle());

                values.put("last_name", dbContact.getArtist());
            }
            DialogUtils.logDebug("ContactHelper", "addToDB else  =" + ",,contact="
                    + contact.getUrl());

            // Updates every row whose phone_no ends with phone, not only the row read above, using
            // all the values gathered in this method.
            updateByPhone(phone, values, db);
        }
    }


    /**
     * Applies contentValues to all rows whose phone_no ends with phone_no, so a short number can
     * change several rows; the count of changed rows is only logged.
     */
    public void updateByPhone(String phone_no, ContentValues contentValues, SQLiteDatabase db) {
        int affected = db.update("contact_table", contentValues,
                "phone_no LIKE ?", new String[]{"%" + phone_no});
        DialogUtils.logDebug("ContactHelper", "updateContactByMobile else  =" + ",,affected="
                + affected);
    }

    /**
     * Reports whether any row's column ends with phone. The table and column names go straight
     * into the SQL text, and only phone is bound as an argument.
     */
    public boolean exists(String tableName, String columnName, String phone) {
        String selectString = "SELECT * FROM " + tableName + " WHERE " + columnName + " LIKE ?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectString, new String[]{"%" + phone});

        try {
            if (cursor.moveToFirst())
                return true;

            return false;
        } finally {
            // The finally block closes the cursor on both return paths.
            cursor.close();
        }
    }

    /**
     * Removes every row but keeps contact_table and its columns.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM contact_table");
    }

    /**
     * Returns every row as a MediaTrack in the order SQLite yields them; an empty table gives an
     * empty list, not null.
     */
    public List<MediaTrack> getAll() {
        List<MediaTrack> contactList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM contact_table", null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                MediaTrack contact = fromCursor(cursor);
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }

    /**
     * Returns the rows with vouched and register both 1; a NULL flag does not match.
     */
    public List<MediaTrack> getVouchedRegistered() {
        List<MediaTrack> contactList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM contact_table WHERE vouched= 1 " +
                "AND register= 1", null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                MediaTrack contact = fromCursor(cursor);
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }

    /**
     * Same as getVouchedRegistered, but it filters on the unvouched flag instead of vouched.
     */
    public List<MediaTrack> getUnvouchedRegistered() {
        List<MediaTrack> contactList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM contact_table WHERE unvouched= 1 " +
                "AND register= 1", null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                MediaTrack contact = fromCursor(cursor);
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }

    /**
     * Filters on register 0 only, whatever the vouched flags hold, whereas countUnregistered also
     * requires vouched to be 0.
     */
    public List<MediaTrack> getUnregistered() {
        List<MediaTrack> contactList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM contact_table WHERE register= 0", null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                MediaTrack contact = fromCursor(cursor);
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }


    /**
     * Returns the last row whose phone_no ends with mobile, or null when no row does; earlier
     * matches are read and then discarded.
     */
    public MediaTrack findByPhone(String mobile) {
        MediaTrack contact = null;
        String selectString = "SELECT * FROM contact_table WHERE phone_no LIKE ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectString, new String[]{"%" + mobile});

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                contact = fromCursor(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contact;
    }

    /**
     * Builds a MediaTrack from the cursor's current row, the reverse of the mapping in
     * upsertContact. A flag reads as true only when it is stored as 1, so any other value reads as
     * false.
     */
    private MediaTrack fromCursor(Cursor cursor) {
        MediaTrack contact = new MediaTrack();
        contact.setAlbum(
                cursor.getString(cursor.getColumnIndex("facebookid")));
        contact.setTitle(
                cursor.getString(cursor.getColumnIndex("first_name")));
        contact.setArtist(
                cursor.getString(cursor.getColumnIndex("last_name")));
        contact.setUrl(
                cursor.getString(cursor.getColumnIndex("phone_no")));
        contact.setLyrics(
                cursor.getString(cursor.getColumnIndex("last_message")));

        contact.setFavorite(
                (cursor.getInt(cursor.getColumnIndex("register")) == 1));

        contact.setExplicit(
                (cursor.getInt(cursor.getColumnIndex("vouched")) == 1));

        contact.setHidden(
                (cursor.getInt(cursor.getColumnIndex("unvouched")) == 1));

        contact.setPlayed(
                (cursor.getInt(cursor.getColumnIndex("vouchedFlag")) == 1));

        return contact;
    }


}
