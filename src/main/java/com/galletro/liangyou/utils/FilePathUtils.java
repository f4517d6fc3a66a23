/*
 * Resolves a picked Uri to a path using only its scheme, so every other scheme gives null.
 */
package com.galletro.liangyou.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FilePathUtils {

    /**
     * The file behind a picked file's Uri: the path of a file Uri, the MediaStore data column of a
     * content Uri, else null.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // A null cursor, or one with no rows, also gives null.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the provider
                        // has no data column.
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    // The finally block closes the cursor even on the return above.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
