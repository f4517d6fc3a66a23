/*
 * Runs the launch screen. Until consent is stored, it shows a privacy dialog; after that a fixed
 * chain asks for storage permission, then phone-state permission, and ends in loadSplashAd, moving
 * on whether or not each permission was granted. loadSplashAd either shows a splash ad or waits
 * 1.5 s, and meanwhile app configuration is fetched from a local cache and from the server.
 * Whichever copy is applied goes into App.appInfo, becomes ad-switch preferences and is announced
 * by broadcast. goToMain then opens MainTabActivity once, triggered by a skip click, ad dismissal,
 * ad failure or the timer.
 */
package com.galletro.liangyou;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletro.liangyou.model.AppInfo;
import com.galletro.liangyou.model.VersionInfo;
import com.galletro.liangyou.net.RequestServes;
import com.galletro.liangyou.utils.AdSwitches;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.CacheFiles;
import com.galletro.liangyou.utils.DeviceIdUtils;
import com.galletro.liangyou.utils.ErrorReporter;
import com.galletro.liangyou.utils.PrefsStore;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.PrivacyDialog;

/**
 * As the SplashADListener, the ad SDK calls back here; only onADDismissed and onNoAD move the user
 * on, and the other callbacks just log.
 */
public class SplanActivity extends Activity implements SplashADListener {

    private ViewGroup splashContainer;
    private TextView skipView;
    private SplashAD splashAd;
    /**
     * Set when the ad fetch starts; onNoAD measures the elapsed load time from it.
     */
    private long startTime = 0L;
    /**
     * Minimum total splash duration, in ms, when the ad fails to load; see onNoAD.
     */
    private int timeoutMillis = 2000;
    /**
     * Bound to the main looper, so the delayed goToMain runs on the UI thread; onDestroy clears
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True once a server response arrives with a non-null body; it tells the cache loader not to
     * apply its older copy.
     */
    private boolean appInfoReceived;
    /**
     * Distinct request codes let onRequestPermissionsResult tell which step of the permission
     * chain answered.
     */
    private int storagePermissionRequestCode = 1;
    private int phonePermissionRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splansh);
        initViews();

        String userPrivacy = PrefsStore.getString("user_privacy");

        // Consent is remembered under user_privacy; the dialog's accept path stores "1" there, so
        // later launches skip straight to the permission chain.
        if(PrefsStore.parseFlag(userPrivacy)) {
            requestStoragePermission();
        } else {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {

        PrivacyDialog.PrivacyDialogBuilder builder = PrivacyDialog.PrivacyDialogBuilder.create(this, new PrivacyDialog.PrivacyDialogListener() {

            @Override
            public void onClick(boolean closeApp, boolean goon, String url) {

                // closeApp ends the launch entirely; goon records consent and starts the
                // permission chain. With neither flag set, nothing is done here.
                if(closeApp) {
                    finish();
                } else {

                    if(goon) {

                        PrefsStore.putString("user_privacy", "1");

                        requestStoragePermission();
                    }
                }
            }

        });

        builder.setTitle("服务协议和隐私政策");
        builder.setNegativeText("不同意");
        builder.setPositiveText("同意并继续");
        builder.setMessage("欢迎使用掌上找粮油APP,请充分阅读并理解<a href=\"liangyou://browser?url=http://api.example/liangyou-user-android.html\">《用户协议》</a>和<a href=\"liangyou://browser?url=http://api.example/liangyou-privacy-android.html\n" +
                "\">《隐私政策》</a>：<br>" +
                "1.为浏览列表数据及缓存相关文件，我们会申请存储权限。<br>" +
                "2.为安全风控所需，我们会申请系统权限收集设备信息。<br>" +
                "3.我们非常重视您的隐私保护和个人信息保护。<br>" +
                "4.我们会采用业界领先的安全措施保护您的个人信息安全。");

        PrivacyDialog.PrivacyDialogView view = builder.build();
        view.setCancelable(false);
        view.show();
    }

    private void initViews() {
        // Starts hidden; it is handed to SplashAD as the skip container, and a click on it goes
        // straight to the main screen.
        skipView = (TextView) findViewById(R.id.skip_view);
        skipView.setVisibility(View.GONE);
        splashContainer = (ViewGroup) this.findViewById(R.id.splash_container);
        skipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View view) {
                goToMain();
            }
        });

    }

    private void goToMain () {
        // finish() makes isFinishing true, so if a second trigger fires (for example a skip click
        // followed by ad dismissal), MainTabActivity is not started twice. The push extra is
        // forwarded only when it is non-empty.
        if(!this.isFinishing()) {
            String push = getIntent().getStringExtra("push");
            Intent intent = new Intent(this, MainTabActivity.class);
            if (!TextUtils.isEmpty(push)) {
                intent.putExtra("push", push);
            }
            startActivity(intent);
            finish();
        }
    }

    private void requestStoragePermission() {

        // Already granted goes directly to the phone-state step; otherwise the chain resumes in
        // onRequestPermissionsResult with code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
        } else {
            requestPhoneStatePermission();
        }
    }

    private void requestPhoneStatePermission() {

        // Already granted goes directly to loadSplashAd; otherwise the chain resumes in
        // onRequestPermissionsResult with code 2.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE}, phonePermissionRequestCode);
        } else {
            loadSplashAd();
        }
    }

    private void loadSplashAd() {

        // With ads on, the SplashAD callbacks decide when to leave; with ads off, a fixed 1500 ms
        // wait leads to the main screen.
        if(AdSwitches.isAdEnabled()) {
            fetchAndShowSplashAd(this, splashContainer, skipView, AppConfig.getAppId(), AppConfig.getBannerAdId(), this, 0);
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    goToMain();

                }
            }, 1500);
        }

        // Runs in both branches, right after the ad fetch or timer is started, so the
        // configuration loads while the splash is on screen.
        requestAppInfo();
    }

    private void fetchAndShowSplashAd(Activity activity, ViewGroup adContainer, View skipContainer,
                                      String appId, String posId, SplashADListener listener, int fetchDelay) {

        // Recorded before the ad is created, so onNoAD counts the whole SDK load time.
        startTime = System.currentTimeMillis();
        splashAd = new SplashAD(activity, skipContainer, posId, listener, fetchDelay);
        splashAd.fetchAndShowIn(adContainer);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults == null || grantResults.length == 0) {
            grantResults = new int[] {PackageManager.PERMISSION_DENIED};
        }

        // Either answer moves the chain on (code 1 leads to the phone step, code 2 to the splash),
        // so a denied permission never blocks the launch.
        if (requestCode == this.storagePermissionRequestCode) {
            requestPhoneStatePermission();
        } else if (requestCode == this.phonePermissionRequestCode) {
            loadSplashAd();
        }
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
    }

    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
    }

    @Override
    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        goToMain();
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
    }

    @Override
    public void onNoAD(AdError adError) {

        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                adError.getErrorCode(),
                adError.getErrorMsg()));

        // Keep the splash visible for at least timeoutMillis in total
        long loadSdkSpendTime = System.currentTimeMillis() - startTime;
        long delay;
        // Example with the 2000 ms minimum: a failure after 600 ms waits 1400 ms more, while a
        // failure after 2500 ms leaves at once.
        if (loadSdkSpendTime > timeoutMillis) {
            delay = 0;
        } else {
            delay = timeoutMillis - loadSdkSpendTime;
        }

        // Error code 4009 replaces the computed wait with a fixed 5000 ms, counted from now rather
        // than from startTime.
        if(adError.getErrorCode() == 4009) {
            delay = 5000;
        }

        handler.postDelayed(new Runnable() {
            public void run() {
                goToMain();
            }
        }, delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any goToMain runnables still queued on this handler, so they do not run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key events are consumed here, so this screen stays until one of the
        // navigation paths fires.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void requestAppInfo() {

        // The cache read starts first on a background thread; its result is applied only if the
        // network has not already delivered one.
        new AppInfoCacheLoader("appinfo").execute();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl (AppConfig.serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestServes requestServes = retrofit.create(RequestServes.class);

        final String openUdid = AppEnvUtils.getOpenUdid(SplanActivity.this);
        final String deviceId = DeviceIdUtils.getDeviceId();
        final String version = AppEnvUtils.getVersion(SplanActivity.this);
        final String channel = AppEnvUtils.getMetaData("UMENG_CHANNEL");
        // App.currentUser is dereferenced directly, so it must be non-null by the time the splash
        // reaches this step.
        final String userPhone = App.currentUser.getShouji();
        // A fresh random nonce per request, AES-encrypted together with openUdid and version under
        // the sign key, gives every request a different signData even for the same device and
        // version.
        final String nonce = UUID.randomUUID().toString();
        final String signData = AesCipher.encrypt(openUdid + version + nonce, AppEnvUtils.getSignKey());

        Call<AppInfo> call = requestServes.getAppInfo(
                openUdid,
                deviceId,
                version,
                channel,
                userPhone,
                nonce,
                signData
        );

        // Retrofit on Android delivers these callbacks on the main thread. A non-2xx reply gives a
        // null body: appInfoReceived stays false, a later cache result can still be applied, and
        // handleAppInfo only broadcasts. The received body is also written back to the cache for
        // the next launch.
        call.enqueue(new Callback<AppInfo>() {
            @Override
            public void onResponse(Call<AppInfo> call, Response<AppInfo> response) {

                AppInfo appInfo = response.body();
                appInfoReceived = appInfo != null;
                new AppInfoCacheSaver("appinfo", appInfo).execute();
                handleAppInfo(appInfo);
            }

            @Override
            public void onFailure(Call<AppInfo> call, Throwable ex) {

                // Failure only reports the error, with no retry and no broadcast from this path;
                // the cache loader may still apply the stored copy.
                ErrorReporter.reportError(SplanActivity.this, ex);
            }
        });
    }

    /**
     * May run twice, first with the cached copy and then with the server copy, and it broadcasts
     * each time. When enable_ad_with_version is "1" and the installed version differs from the
     * server's, the global ad switches are saved; in every other case the channel-specific rules
     * apply.
     */
    private void handleAppInfo(AppInfo appInfo) {

        if(appInfo != null) {

            App.appInfo = appInfo;

            String enable_ad_with_version = appInfo.getEnable_ad_with_version();

            if(enable_ad_with_version != null && enable_ad_with_version.equals("1")) {

                if (isLatestVersionInstalled()) {
                    saveAdSwitchesByChannel();
                } else {
                    saveAdSwitches();
                }

            } else {
                saveAdSwitchesByChannel();
            }
        }

        // Sent even when appInfo is null, so receivers learn that the attempt ended either way.
        sendBroadcast(new Intent("get_appinfo_finish"));
    }

    /**
     * Copies the global switches as they are, and always forces qq_enable_check to "0".
     */
    private void saveAdSwitches() {

        if(App.appInfo == null)
            return;

        AppInfo appInfo = App.appInfo;
        String sentence_detail_enable_ad = appInfo.getSentence_detail_enable_ad();
        String enable_ad = appInfo.getEnable_ad();
        String enable_specially_appitem = appInfo.getEnable_specially_appitem();
        String enable_banner_ad = appInfo.getEnable_banner_ad();
        String enable_specially_banner_ad = appInfo.getEnable_specially_banner_ad();
        String enable_native_ad = appInfo.getEnable_native_ad();
        String is_use_new_ad = appInfo.getIs_use_new_ad();

        PrefsStore.putString("enable_ad", enable_ad);
        PrefsStore.putString("enable_banner_ad", enable_banner_ad);
        PrefsStore.putString("enable_specially_appitem", enable_specially_appitem);
        PrefsStore.putString("enable_specially_banner_ad", enable_specially_banner_ad);
        PrefsStore.putString("enable_native_ad", enable_native_ad);
        PrefsStore.putString("enable_sentence_detail_ad", sentence_detail_enable_ad);
        PrefsStore.putString("is_use_new_ad", is_use_new_ad);
        PrefsStore.putString("qq_enable_check", "0");
    }

    private void saveAdSwitchesByChannel() {

        if(App.appInfo == null)
            return;

        AppInfo appInfo = App.appInfo;
        String sentence_detail_enable_ad = appInfo.getSentence_detail_enable_ad();
        String enable_ad_huawei = appInfo.getHuawei_enable_ad();
        String enable_ad_vivo = appInfo.getVivo_enable_ad();
        String enable_ad_oppo = appInfo.getOppo_enable_ad();
        String enable_ad_jinli = appInfo.getJinli_enable_ad();
        String enable_ad_samsung = appInfo.getSamsung_enable_ad();
        String enable_ad = appInfo.getEnable_ad();
        String enable_specially_appitem = appInfo.getEnable_specially_appitem();
        String enable_banner_ad = appInfo.getEnable_banner_ad();
        String enable_specially_banner_ad = appInfo.getEnable_specially_banner_ad();
        String enable_native_ad = appInfo.getEnable_native_ad();
        String switch_bacdground_displaytime = appInfo.getSwitch_bacdground_displaytime();
        String is_use_new_ad = appInfo.getIs_use_new_ad();
        String qq_enable_check = appInfo.getQq_enable_check();

        PrefsStore.putString("switch_bacdground_displaytime", switch_bacdground_displaytime);

        String channel = AppEnvUtils.getMetaData("UMENG_CHANNEL");

        // For the five listed channels, a channel flag of "1" defers to the global enable_ad, and
        // any other value (empty or null included) is stored as enable_ad itself. For example,
        // flag "0" with a global "1" stores "0". Any other channel takes the global value.
        if("huawei".equals(channel)) {

            if(!TextUtils.isEmpty(enable_ad_huawei) && enable_ad_huawei.equals("1")) {
                PrefsStore.putString("enable_ad", enable_ad);
            } else {
                PrefsStore.putString("enable_ad", enable_ad_huawei);
            }

        } else if("oppo".equals(channel)) {

            if(!TextUtils.isEmpty(enable_ad_oppo) && enable_ad_oppo.equals("1")) {
                PrefsStore.putString("enable_ad", enable_ad);
            } else {
                PrefsStore.putString("enable_ad", enable_ad_oppo);
            }

        } else if("vivo".equals(channel)) {

            if(!TextUtils.isEmpty(enable_ad_vivo) && enable_ad_vivo.equals("1")) {
                PrefsStore.putString("enable_ad", enable_ad);
            } else {
                PrefsStore.putString("enable_ad", enable_ad_vivo);
            }

        } else if("jinli".equals(channel)) {

            if(!TextUtils.isEmpty(enable_ad_jinli) && enable_ad_jinli.equals("1")) {
                PrefsStore.putString("enable_ad", enable_ad);
            } else {
                PrefsStore.putString("enable_ad", enable_ad_jinli);
            }

        } else if("samsung".equals(channel)) {

            if(!TextUtils.isEmpty(enable_ad_samsung) && enable_ad_samsung.equals("1")) {
                PrefsStore.putString("enable_ad", enable_ad);
            } else {
                PrefsStore.putString("enable_ad", enable_ad_samsung);
            }

        } else {
            PrefsStore.putString("enable_ad", enable_ad);
        }

        // The server's qq_enable_check is kept for only this one channel; every other channel
        // stores "0".
        if("qq".equals(channel)) {
            PrefsStore.putString("qq_enable_check", qq_enable_check);
        } else {
            PrefsStore.putString("qq_enable_check", "0");
        }


        PrefsStore.putString("enable_banner_ad", enable_banner_ad);
        PrefsStore.putString("enable_specially_appitem", enable_specially_appitem);
        PrefsStore.putString("enable_specially_banner_ad", enable_specially_banner_ad);
        PrefsStore.putString("enable_native_ad", enable_native_ad);
        PrefsStore.putString("enable_sentence_detail_ad", sentence_detail_enable_ad);
        PrefsStore.putString("is_use_new_ad", is_use_new_ad);
    }

    /**
     * True only when both version names are non-empty and equal as strings: "1.2.0" against "1.2"
     * gives false. Missing info gives false too, which selects the global switches when the
     * version gate is on.
     */
    private boolean isLatestVersionInstalled() {

        if(App.appInfo != null) {
            VersionInfo versioninfo = App.appInfo.getVersioninfo();
            if(versioninfo != null) {

                String versionName = AppEnvUtils.getVersionName(App.appContext);
                String remoteVersionName = versioninfo.getVersion();

                if(!TextUtils.isEmpty(remoteVersionName) && !TextUtils.isEmpty(versionName)) {
                    if(remoteVersionName.equals(versionName)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the object stored under cacheKey on a background thread and casts it to AppInfo;
     * onPostExecute then hands it over on the main thread.
     */
    private class AppInfoCacheLoader extends AsyncTask<String, Integer, AppInfo>{

        String cacheKey;

        public AppInfoCacheLoader(String cacheKey) {
            super();
            this.cacheKey = cacheKey;
        }

        @Override
        protected AppInfo doInBackground(String... params) {

            return loadAppInfoFromCache(params);
        }

        @Override
        protected void onPostExecute(AppInfo appInfo) {

            notifyCacheLoaded(appInfo);
        }

        protected AppInfo loadAppInfoFromCache(String... params) {

            return (AppInfo)CacheFiles.loadObject(cacheKey);
        }

        protected void notifyCacheLoaded(AppInfo appInfo) {

            super.onPostExecute(appInfo);
            // Skipped once the server has delivered non-null info, so the cached copy never
            // overwrites the fresher one.
            if (!appInfoReceived) {
                handleAppInfo(appInfo);
            }
        }
    }

    /**
     * Writes the given response body under cacheKey on a background thread; the next launch's
     * AppInfoCacheLoader reads it back.
     */
    private class AppInfoCacheSaver extends AsyncTask<String, Integer, AppInfo> {

        String cacheKey;
        AppInfo appInfo;

        public AppInfoCacheSaver(String cacheKey, AppInfo appInfo) {
            super();
            this.cacheKey = cacheKey;
            this.appInfo = appInfo;
        }

        @Override
        protected AppInfo doInBackground(String... params) {

            return saveAppInfoToCache(params);
        }

        @Override
        protected void onPostExecute(AppInfo appInfo) {

            notifyCacheSaved(appInfo);
        }

        protected AppInfo saveAppInfoToCache(String... params) {

            CacheFiles.saveObject(cacheKey, appInfo);
            return appInfo;
        }

        protected void notifyCacheSaved(AppInfo appInfo) {

            super.onPostExecute(appInfo);
        }
    }
}
