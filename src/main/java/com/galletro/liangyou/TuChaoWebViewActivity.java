/*
 * Shows a feedback web page. onCreate configures the WebView and then POSTs client info, a
 * nickname derived from the open UDID, and the UDID itself to the support URL. Through the chrome
 * client, the page title and load progress update the toolbar title and the progress bar. A
 * file-upload request from the page launches a chooser intent; the pick comes back through
 * onActivityResult into the stored filePathCallback, which must be answered exactly once.
 */
package com.galletro.liangyou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.FilePathUtils;

import java.io.File;

public class TuChaoWebViewActivity extends BaseActivity {

    private WebView webView;
    private String supportUrl = "https://support.qq.com/product/YOUR_PRODUCT_ID?d-wx-push=1";
    /**
     * Must match the code checked in onActivityResult, so that the chooser result is routed to
     * filePathCallback.
     */
    int fileChooserRequestCode = 10;
    /**
     * Left untyped so it can take either a Uri array or a single Uri, matching the branch in
     * onActivityResult.
     */
    ValueCallback filePathCallback;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tocao_lay);
        initToolbar();
        initWebView();
        loadFeedbackPage();
        // This fixed title shows until the page reports its own title through onReceivedTitle.
        setTitleText("意见反馈");
    }

    private void loadFeedbackPage() {

        String openudid = AppEnvUtils.getOpenUdid(this);
        String nickname = "";

        // The nickname is the last six characters of the UDID: "abcdefgh12" gives "efgh12". A UDID
        // of six or fewer characters, or an empty one, is replaced by "000000" for both values.
        if(!TextUtils.isEmpty(openudid) && openudid.length() > 6) {
            nickname = openudid.substring(openudid.length() - 6);
        } else {
            openudid = "000000";
            nickname = "000000";
        }

        String postData = "clientInfo=" + AppEnvUtils.getClientInfo(this) + "&nickname=" + nickname + "&avatar=" + "https://tucao.qq.com/static/desktop/img/products/def-product-logo.png&openid=" + openudid;

        webView.postUrl(supportUrl, postData.getBytes());
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        webView = (WebView)this.findViewById(R.id.webview);
        progressBar = (ProgressBar) this.findViewById(R.id.myProgressBar);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new FeedbackWebViewClient());
        webView.setWebChromeClient(new FeedbackWebChromeClient());
        webView.setOnKeyListener(new View.OnKeyListener() {


            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //use custom listener to handle
                if (event.getAction()==KeyEvent.ACTION_DOWN){//只需要处理一次
                    switch (keyCode){
                        case KeyEvent.KEYCODE_BACK :
                            if (webView.canGoBack()) {
                                //go to pre page
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            // After finishing, the event still goes on to super.
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setTitleText(String title) {

        titleView.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == fileChooserRequestCode) {
            if (filePathCallback == null) {
                return;
            }

            // A cancelled pick or missing data delivers null and clears the callback, so the page
            // can open the chooser again.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (result == null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            }

            // The content Uri is resolved to a real path and rewrapped as a file Uri; if no path
            // can be found, null is delivered instead.
            String realPath = FilePathUtils.getPath(this, result);
            if (TextUtils.isEmpty(realPath)) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            }

            Uri uri = Uri.fromFile(new File(realPath));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePathCallback.onReceiveValue(new Uri[]{uri});
            } else {
                filePathCallback.onReceiveValue(uri);
            }

            filePathCallback = null;
        }
    }

    class FeedbackWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            super.shouldOverrideUrlLoading(view, url);

            if (url == null) {
                return false;
            }

            try {
                // Links with this scheme go to an external app. If starting it throws, for example
                // because no app handles the scheme, false is returned and the WebView handles the
                // link itself.
                if (url.startsWith("weixin://")) { //处理微信url
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }
            } catch (Exception ex) {
                return false;
            }

            // Every other URL is loaded in this same WebView rather than in an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Cancelling means a page with a certificate error fails to load instead of
            // continuing.
            handler.cancel();
        }
    }

    class FeedbackWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);
            setTitleText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);

            // The bar hides at 100 and reappears for any lower value; for example, 40 shows the
            // bar at 40.
            if(newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if(View.GONE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(newProgress);
            }
        }

        // For Android 5.0
        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Double check that we don't have any existing callbacks
                if (TuChaoWebViewActivity.this.filePathCallback != null) {
                    TuChaoWebViewActivity.this.filePathCallback.onReceiveValue(null);
                }
                TuChaoWebViewActivity.this.filePathCallback = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                if(fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                    intent.setType(fileChooserParams.getAcceptTypes()[0]);
                } else {
                    intent.setType("*/*");
                }

                TuChaoWebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), fileChooserRequestCode);
                return true;

            }else {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

        }
    }
}
