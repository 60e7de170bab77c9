package com.talvirex.takenmate.constants;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.talvirex.takenmate.TakenMate;

import java.net.URISyntaxException;

/**
 * Turns a file or media content Uri into a file system path.
 */
public class UriPathUtils {

    public static String getPathFromUri(Uri uri) throws URISyntaxException {
        if (uri == null) {
            throw new URISyntaxException("null", "No uri");
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                throw new URISyntaxException(uri.toString(), "No path");
            }
            return path;
        }
        if ("content".equalsIgnoreCase(scheme)) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = TakenMate.getAppContext().getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column >= 0 && cursor.getString(column) != null) {
                        return cursor.getString(column);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        throw new URISyntaxException(uri.toString(), "No file path for uri");
    }
}
