/*
 * Calls public helpers directly rather than through screens: a file download into the cache with
 * progress callbacks, the download progress notification and the file it opens, the a calls, and
 * the cached object and action log files.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alipay.apmobilesecuritysdk.f.a;
import com.galletro.liangyou.net.FileDownloader;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.CacheFiles;
import com.galletro.liangyou.utils.DownloadNotifier;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.ProgressDispatcher;

public class PublicCallsTest extends AppTestBase {

    @Test
    public void downloadFileIntoCacheWithProgressOnMainThread() throws Exception {
        // 20000 bytes of one fixed value are served as pic/p7.jpg, so the written file can be
        // compared byte for byte.
        byte[] data = new byte[20000];
        Arrays.fill(data, (byte) 7);
        server.pictures.put("p7.jpg", data);
        final List<String> progress = new ArrayList<String>();
        FileDownloader.downloadFile(RuntimeEnvironment.getApplication(), server.url() + "pic/p7.jpg", new ProgressDispatcher() {
            @Override
            protected void onProgress(long bytesRead, long contentLength, boolean done) {
                // Each callback is recorded together with whether it ran on the main looper, so
                // the last entry must read 20000/20000 true true.
                progress.add(bytesRead + "/" + contentLength + " " + done + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        final File file = new File(AppConfig.cacheDir, "p7.jpg");
        // The check waits for both the full file and the done callback.
        waitFor(() -> file.length() == 20000 && progress.contains("20000/20000 true true"));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void progressNotificationThenOpensFile() throws Exception {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        DownloadNotifier.showProgressNotification(activity, 40, server.url() + "pic/report.pdf", "report.pdf");
        // Progress updates reuse notification id 1, so the second call replaces the first.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("正在下载report.pdf", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("下载进度", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(40, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        // The channel named in the notification must be registered with the manager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        DownloadNotifier.showProgressNotification(activity, 100, server.url() + "pic/report.pdf", "report.pdf");
        notification = shadowOf(manager).getNotification(1);
        assertEquals("下载完成", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // The file is not opened at once: nothing is started until the main looper has run for 500
        // ms, and then a VIEW intent carries the file's content URI through the fileprovider
        // authority.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.galletro.liangyou.fileprovider/external_files/report.pdf", open.getDataString());
    }

    @Test
    public void alipaySecurityStoreEncryptsAndReadsJsonStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        a.a(context, "apsec", "tid", "T-123");
        String stored = context.getSharedPreferences("apsec", 0).getString("tid", "T-123");
        assertFalse(stored.contains("T-123"));
        assertEquals("T-123", a.a(context, "apsec", "tid"));
        assertNull(a.a(context, "apsec", "other"));

        System.setProperty("apsec_json", new JSONObject().put("tid", stored).toString());
        assertEquals("T-123", a.a("apsec_json", "tid"));
        assertNull(a.a("apsec_json", "other"));
        // External storage is reported as mounted before the two writes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.a("apsec_json", "tid2", "T-1");
        a.a("apsec_json", "tid3", "T-2");
        System.clearProperty("apsec_json");
        assertEquals("T-123 T-1 T-2", a.a("apsec_json", "tid") + " " + a.a("apsec_json", "tid2") + " " + a.a("apsec_json", "tid3"));
    }

    @Test
    public void cacheFilesKeepObjectsAndActionLog() throws Exception {
        // Nothing has been saved under the key yet, so the load gives null.
        assertNull(CacheFiles.loadObject("goodslist"));
        CacheFiles.saveObject("goodslist", new ArrayList<String>(Arrays.asList("东北大米", "花生油")));
        assertEquals(Arrays.asList("东北大米", "花生油"), CacheFiles.loadObject("goodslist"));

        // Records may land after the call returns, hence the waits before the next record and
        // before the final read.
        CacheFiles.recordAction("lookGood", "g1", "大米", "东北大米", "9001", "张三", "");
        waitFor(() -> CacheFiles.readActionLog().contains("g1"));
        CacheFiles.recordAction("callOther", "g2", "油", "花生油", "9001", "张三", "13800138000");
        waitFor(() -> CacheFiles.readActionLog().contains("g2"));
        String log = CacheFiles.readActionLog();
        // The log is a run of JSON objects, each followed by a comma; dropping the last comma and
        // wrapping the rest in brackets gives an array of two records in call order.
        JSONArray actions = new JSONArray("[" + log.substring(0, log.length() - 1) + "]");
        assertEquals(2, actions.length());
        assertEquals("大米", actions.getJSONObject(0).getString("goodtype"));
        assertEquals("13800138000", actions.getJSONObject(1).getString("callOtherPhone"));
        assertTrue(log.endsWith(","));
    }
}
