/*
 * Finds the JSON for a name in two places, in order: a non-empty system property, then a file of
 * that name under .SystemConfig on external storage. It returns null when neither exists, and
 * otherwise the whole file decoded as UTF-8. Read errors reach the caller as IOException.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The JSON kept under a name: the system property of that name, else the file
 * .SystemConfig/&lt;name&gt; on external storage.
 */
public class JsonFileStore {

    public static String getJsonString(String name) throws IOException {
        String json = System.getProperty(name);
        // A non-empty property wins, and the file is not checked at all.
        if (!TextUtils.isEmpty(json)) {
            return json;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + name);
        if (!file.isFile()) {
            // A missing path, or one that is a folder, gives null rather than an error.
            return null;
        }
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads in 4096-byte chunks until read returns -1, so a file of any length is
            // collected whole.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read or decode throws.
            in.close();
        }
    }
}
