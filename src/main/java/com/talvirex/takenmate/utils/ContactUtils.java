/*
 * Reads phone entries from the device contacts through the ContactsContract Phone provider. The
 * two Async methods start an AsyncTask and then block on get(), so the caller waits on its own
 * thread for the result. fetchContactsFromDevice turns each usable phone row into a MediaTrack.
 * The display name becomes the title, and the number, stripped of non-word characters, becomes the
 * url. Rows are deduplicated by that cleaned number.
 */
package com.talvirex.takenmate.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.talvirex.takenmate.modules.MediaTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class ContactUtils {

    /**
     * Only fetchContactsFromDevice checks this for null; the count task uses it directly.
     */
    Context context;

    public ContactUtils(Context context){
        this.context = context;
    }

    public int getContactCountAsync() throws InterruptedException, ExecutionException{
        // get() blocks until doInBackground finishes; an exception thrown inside the task comes
        // out as ExecutionException.
        return new ContactCountTask().execute().get();
    }


    public List<MediaTrack> getContactsAsync() throws InterruptedException, ExecutionException{
        return new ContactLoadTask().execute().get();
    }

    private  class ContactCountTask extends AsyncTask<Void, Void, Integer> {



        @Override
        protected Integer doInBackground(Void... arg0) {
            Uri uri = Phone.CONTENT_URI;
            // The count is the number of phone rows, not of contacts. A contact with two numbers
            // counts twice, and the count is not deduplicated or length-filtered the way the list
            // is.
            String[] type = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE};
            Cursor mCursor = null;
            try {
                mCursor = context.getContentResolver().query(uri, type, null, null, null);
                if (mCursor != null) {


                    // The finally block still closes the cursor after this value is taken.
                    return mCursor.getCount();
                }
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
            // Reached only when the query returns a null cursor.
            return 0;

        }
    }

    private  class ContactLoadTask extends AsyncTask<Void, Void, List<MediaTrack>> {



        @Override
        protected List<MediaTrack> doInBackground(Void... arg0) {
            return fetchContactsFromDevice();

        }
    }

    public  List<MediaTrack> fetchContactsFromDevice(){
        List<MediaTrack> pojoRecordList = new  ArrayList<MediaTrack>();
        DialogUtils.logDebug("ContactUtils", "context == " + context);
        if(context == null){
            return pojoRecordList;
        }
        Uri uri = Phone.CONTENT_URI;
        String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE };
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, projection, null, null, null);

            if (c != null) {
                int nameIndex = c.getColumnIndex(Phone.DISPLAY_NAME);
                int numIndex = c.getColumnIndex(Phone.NUMBER);
                int typeIndex = c.getColumnIndex(Phone.TYPE);

                // keyed by the cleaned number so duplicates collapse
                Map<String, MediaTrack> uniqueMap = new HashMap<String, MediaTrack>();

                while (c.moveToNext()) {

                    MediaTrack pojoRecord = new MediaTrack();
                    String name = c.getString(nameIndex);
                    String num = c.getString(numIndex);
                    if (num != null && num.length() > 0) {
                        // \W removes everything but letters, digits and underscore, so "+1 (555)
                        // 123-4567" becomes "15551234567".
                        num = num.replaceAll("\\W", "");
                        // Short results are skipped: "*123#" cleans to "123" and is dropped.
                        if (num.length() >= 6) {
                            pojoRecord.setTitle(name);
                            // The device gives one display name; the list shows title + " " + artist.
                            pojoRecord.setArtist("");
                            pojoRecord.setUrl(num);
                            // A later row with the same cleaned number replaces the earlier one,
                            // so the last name read wins.
                            uniqueMap.put(num, pojoRecord);
                        }
                    }





                }

                // HashMap iteration order is unspecified, so the returned list is not in provider
                // order.
                for ( java.util.Map.Entry<String, MediaTrack> entry : uniqueMap.entrySet()) {
                    String mapKey = entry.getKey();
                    MediaTrack mapValue = entry.getValue();
                    pojoRecordList.add(mapValue);
                }
            }
        } finally {

            if (c != null) {
                c.close();

            } }
        DialogUtils.logDebug("ContactUtils", "fetchContactsListFromDevice  == " + pojoRecordList.size());
        return pojoRecordList;
    }



}
