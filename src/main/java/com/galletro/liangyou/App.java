/*
 * Application subclass that runs once per process before any activity. It publishes the
 * application context and a default empty user in static fields that activities read. It fills
 * AppConfig's cache directories, starts the GDT ad SDK and configures Universal Image Loader. The
 * directories are set first because the image cache path is built from AppConfig.cacheDir.
 */
package com.galletro.liangyou;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.galletro.liangyou.model.AppInfo;
import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.ErrorReporter;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qq.e.comm.managers.GDTAdSdk;

import java.io.File;

public class App extends Application {
    public static AppInfo appInfo = null;
    public static Context appContext = null;
    /**
     * Starts as an empty user; EditUserInfoActivity reads it to fill its form and replaces it
     * after a successful save.
     */
    public static UserJiaoYi currentUser = new UserJiaoYi();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        try {
            // getExternalFilesDir returns null when shared storage is unavailable; the resulting
            // exception is caught and reported instead of crashing startup.
            AppConfig.cacheDir = getExternalFilesDir("").getAbsolutePath();
            AppConfig.dailySentenceDir = Environment.getExternalStorageDirectory()
                    .getPath() + "/liangyou/sentence";
        } catch (Throwable th) {
            th.printStackTrace();
            ErrorReporter.reportError(appContext, th);
        }

        GDTAdSdk.init(this, AppConfig.getAppId());
        initEmpty();
        // Must run after the directory setup above, because it builds its cache folder from
        // AppConfig.cacheDir.
        initImageLoader();
    }

    @SuppressWarnings("deprecation")
    private void initImageLoader() {
        // For example, a cacheDir of "/x/files" gives "/x/files/ulimage".
        String imageCacheDir = AppConfig.cacheDir + "/ulimage";
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal UI work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 is 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024);
        config.diskCache(new UnlimitedDiskCache(new File(imageCacheDir)));
        // LIFO runs the most recently requested image first, which favours rows just scrolled into
        // view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    private void initEmpty() {
    }
}
