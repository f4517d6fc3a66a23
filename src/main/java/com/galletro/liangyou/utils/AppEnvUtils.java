/*
 * Static helpers with no instance, used across the app. Several share state: the region picker's
 * three fields and activityStack are public statics written and read by different screens, and the
 * login and points checks read App.currentUser. The points methods expect a logged-in user whose
 * jifen is an integer text. getMetaData and the id helpers depend on App.appContext or a given
 * context. The file helpers resolve download paths under AppConfig.cacheDir and open them through
 * the app's FileProvider.
 */
package com.galletro.liangyou.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.galletro.liangyou.App;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the app, the device and the logged-in user, the points rules, the region picker's
 * state and the download file helpers.
 */
public class AppEnvUtils {

    /**
     * The region picker's choice, read by PublishActivity once all three are set.
     */
    public static String selectedProvince;
    public static String selectedCity;
    public static String selectedArea;

    /**
     * The picker's open screens, closed together once an area is chosen.
     */
    public static List<Activity> activityStack = new ArrayList<Activity>();

    /**
     * Points a publication costs, and a top.
     */
    public static final int PUBLISH_POINTS = 30;
    /**
     * E.g. a balance of 100 covers a publication (30) but not a top (300).
     */
    public static final int TOP_POINTS = 300;

    /**
     * Every AES call in the login, restore and code request code uses this one key.
     */
    public static String getSignKey() {
        return AppConfig.signKey;
    }

    /**
     * "" where the system gives no android id.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null, so callers can test it with isEmpty; DeviceIdUtils falls back to the open
        // UDID on "".
        return androidId == null ? "" : androidId;
    }

    /**
     * The IMEI where the system allows reading it, else the android id.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (SecurityException e) {
        }
        return getAndroidId(context);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * The version code, as text.
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // E.g. versionCode 12 gives "12", and an unknown package gives "".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A meta-data value of the application in the manifest, e.g. the channel "UMENG_CHANNEL".
     */
    public static String getMetaData(String name) {
        try {
            Context context = App.appContext;
            // A name missing from the meta-data gives null, as Bundle.getString does.
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * An id made for this install at its first use and kept in the preferences.
     */
    public static String getOpenUdid(Context context) {
        // It lives in its own preferences file, so it lasts until the app's data is cleared.
        SharedPreferences prefs = context.getSharedPreferences("openudid", Context.MODE_PRIVATE);
        String udid = prefs.getString("openudid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is returned.
            prefs.edit().putString("openudid", udid).commit();
        }
        return udid;
    }

    /**
     * The install's token for the list calls: the MD5 of its open UDID.
     */
    public static String getToken(Context context) {
        // The token stays the same for the whole install, because the open UDID does.
        return Md5Util.md5(getOpenUdid(context));
    }

    /**
     * Device, system and app version, for the feedback page.
     */
    public static String getClientInfo(Context context) {
        // E.g. "<model>|Android 9|1.0", with "" in the last part when the package info is missing.
        return Build.MODEL + "|Android " + Build.VERSION.RELEASE + "|" + getVersionName(context);
    }

    /**
     * The first IPv4 address of the device that is not a loopback one, else "".
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Loopback and IPv6 addresses are skipped, and the first match in the system's
                    // order wins.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCurrentTime() {
        // The device's clock and time zone, to the minute, with no seconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * App.currentUser is an empty user before any login and after a quit.
     */
    public static boolean isLoggedIn() {
        return App.currentUser != null && !TextUtils.isEmpty(App.currentUser.getUserid());
    }

    public static String getUserId() {
        return isLoggedIn() ? App.currentUser.getUserid() : "";
    }

    public static String getUserName() {
        return isLoggedIn() ? App.currentUser.getName() : "";
    }

    /**
     * Whether the balance covers a publication.
     */
    public static boolean hasEnoughPoints() {
        return getPoints() >= PUBLISH_POINTS;
    }

    /**
     * Whether the balance covers a top.
     */
    public static boolean hasEnoughScore() {
        return getPoints() >= TOP_POINTS;
    }

    /**
     * Takes the points the server has just charged off the local balance.
     */
    public static void reduceScore(int points) {
        // E.g. a jifen of "330" and points 300 leave "30".
        App.currentUser.setJifen(String.valueOf(getPoints() - points));
    }

    private static int getPoints() {
        // No current user, or a jifen that is not an integer text, makes this throw, so callers
        // need a loaded user.
        return Integer.parseInt(App.currentUser.getJifen());
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 10dp at density 2.75 gives
        // 27.5 + 0.5, cast to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A mainland China mobile number: 11 digits, starting 13 to 19.
     */
    public static boolean isValidPhone(String phone) {
        // matches needs the whole string, e.g. "13812345678" passes, while "12812345678" and any
        // 10-digit number fail.
        return !TextUtils.isEmpty(phone) && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * Whether the app's main process is in the foreground.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // No listed processes counts as background.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * The last path segment of a url.
     */
    public static String fileNameOf(String url) {
        // Without a slash, lastIndexOf gives -1 and the whole url comes back. A query string is
        // kept, e.g. "a/b.apk?x=1" gives "b.apk?x=1".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Creates the file and its folders, if missing.
     */
    public static void prepareFile(String path) throws IOException {
        File file = new File(path);
        // The result of mkdirs is not checked; if the folders cannot be made, createNewFile throws
        // IOException to the caller.
        file.getParentFile().mkdirs();
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /**
     * Where FileDownloader saves the file of a url.
     */
    public static String getFilePath(String url) {
        // Two urls ending in the same file name map to the same path.
        return AppConfig.cacheDir + File.separator + fileNameOf(url);
    }

    /**
     * A view intent for the file, through the app's FileProvider, typed by its extension.
     */
    public static Intent buildOpenIntent(Context context, String path) {
        File file = new File(path);
        // The authority must match the provider declared in the manifest, and the file must lie in
        // a folder that provider shares, or FileProvider throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        String name = file.getName();
        // E.g. "report.PDF" gives "pdf"; a name with no dot uses the whole name as its extension.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // The read grant lets the receiving app open the content Uri, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void openFile(Context context, String path) {
        // With no app able to view the file, startActivity throws ActivityNotFoundException to the
        // caller.
        context.startActivity(buildOpenIntent(context, path));
    }
}
