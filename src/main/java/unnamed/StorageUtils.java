/*
 * Reports whether external storage is mounted for reading and writing; a read-only mount returns
 * false.
 */
package unnamed;

import android.os.Environment;

public class StorageUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
