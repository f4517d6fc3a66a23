// Stand-in for the analytics and crash reporting SDK: screens, events and errors go to the log.
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CrashReporter {

    private static final String TAG = "CrashReporter";

    public static void register(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void unregister(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void logEvent(Context context, String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }

    public static void logError(Context context, Throwable error) {
        Log.e(TAG, "error", error);
    }
}
