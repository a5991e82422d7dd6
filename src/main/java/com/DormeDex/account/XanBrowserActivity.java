/*
 * Shows a purchase web page for the pack id passed in the launching intent and turns the page's
 * answer into an activity result. onCreate only finds the views; onResume configures the WebView,
 * copies cookies from the shared XanServer store into the WebView cookie manager, registers a
 * JavaScript bridge named "androidpurchase", and loads the page only if nothing is loaded yet. The
 * page ends the flow by calling callbackResult on the bridge, which picks a result code, sets it
 * with the intent and finishes. mailto links are handed to a send intent instead of being loaded
 * in the view.
 */
package com.DormeDex.account;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DormeDex.R;
import com.DormeDex.model.XanServer;

import java.net.HttpCookie;
import java.util.List;

public class XanBrowserActivity extends Activity {

    public static final boolean DEBUG = false;
    /**
     * Message "what" value sent by XanBrowserChromeCLient.onProgressChanged; the message obj
     * carries the page progress as an Integer from 0 to 100.
     */
    public static final int HANDLER_INITIAL_PAGE_LOAD_PROGRESS = 0;
    private static String TAG = XanBrowserActivity.class.getSimpleName();
    /**
     * Replaces the whole user-agent string in onResume, so the server receives this fixed value
     * instead of the WebView default.
     */
    private static final String USER_AGENT = "xanedu_android";

    // Extras
    public final static String XANBROWSER_EXTRA_CPID = "CPID";

    /**
     * Result codes that callbackResult passes to setResult; the launching activity receives them
     * as the result code. UNDEFINED is 0, the same value as RESULT_CANCELED.
     */
    public static int XANBROWSER_UNDEFINED = 0;
    public static int XANBROWSER_CPID = 1; // Received/Request CPID.
    public static int XANBROWSER_CANCEL = 2; // Cancel downloading.
    public static int XANBROWSER_DEFER = 3; // Defer downloading.

    /**
     * Members
     */
    private Handler _handler = new Handler();
    private WebView mWebView = null;
    private ActionBar mActionBar = null;
    private ProgressDialog progressDialog = null;

    // Constants
    private static final String mBaseURL = "https://storefront.example/cgi-bin/cppurchase?ACTION=SELPACK&PackId=";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xan_browser);

        mWebView = (WebView) findViewById(R.id.webView1);

        mActionBar = getActionBar();

        if (mActionBar != null) { // Just in case it does not exist.
            mActionBar.setDisplayHomeAsUpEnabled(true); // Set back button on Action Bar.
        }

    }

    /**
     * Copies each stored HttpCookie into the WebView cookie manager under its domain, building a
     * header-style string: a cookie named SID with value abc and domain d becomes "SID=abc;
     * domain=d". The final sync pushes them to storage so the first page request can send them.
     */
    private void setupCookies() {
        List<HttpCookie> cookies = XanServer.mCookies.getCookies();   // mCookies is global static
        if (cookies != null) {
            for (HttpCookie cookie : cookies) {
                String v = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                CookieManager.getInstance().setCookie(cookie.getDomain(), v);
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_menu_browser, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new client is installed on every resume; it only handles mailto links and dismissing
        // the progress dialog.
        mWebView.setWebViewClient(new XanBrowserWebViewCLient());

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setAllowContentAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultFixedFontSize(18);
        webSettings.setDisplayZoomControls(false);
        // JavaScript must stay enabled, because the page reports its outcome through the
        // androidpurchase bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setUserAgentString(USER_AGENT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMinimumFontSize(10); // TODO: implement function for user to change/set font size.
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setUseWideViewPort(true);

        // Handle Javascript alerts.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // createInstance must run before any getInstance call, including those in setupCookies and
        // onPause; doing it here, ahead of setupCookies, keeps that order on every resume.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();

        setupCookies();

        // The page reaches this object as the global "androidpurchase"; its callbackResult method
        // is the only way the page returns a result.
        mWebView.addJavascriptInterface(new AndroidPurchaseJavaScriptInterface(), "androidpurchase");

        // getUrl is null only before the first load, so later resumes keep the current page
        // instead of restarting. The pack id extra is appended to the base URL; if the extra is
        // missing, String.format writes "null" into the URL.
        if (mWebView.getUrl() == null) {
            // Show a progress dialog until the url is loaded.
            String sUrl = String.format("%s%s", mBaseURL, getIntent().getStringExtra(XANBROWSER_EXTRA_CPID));
            // Stays up until onPageFinished calls dismissProgressDialog, or until onPause
            // dismisses it.
            progressDialog = ProgressDialog.show(this, "Processing", "Loading web page", true); //TODO: use string res

            // Load the url; the loading of the webview is asynchronous.
            mWebView.loadUrl(sUrl);
        }
    }

    @Override
    public void onPause() {
        // stopSync pairs with the startSync in onResume, and the dialog is dismissed so it is not
        // left attached to a window that is going away.
        super.onPause();
        // Stop the cookie manager.
        CookieSyncManager.getInstance().stopSync();
        // Dismiss the progress monitoring dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Finishing here sets no result, so the caller sees RESULT_CANCELED (0), which equals
            // XANBROWSER_UNDEFINED.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button. Finish.
                this.finish();
                break;
            case R.id.button_back:
                mWebView.goBack();
                break;
            case R.id.button_forward:
                mWebView.goForward();
                break;
            case R.id.button_refresh:
                mWebView.reload();
                break;
            case R.id.button_stop:
                mWebView.stopLoading();
                break;
            default:
                // Returning false for items not handled here lets the framework continue its
                // default handling.
                return false;
        }
        return true;
    }

    /**
     * Called from onPageFinished for every page, including later navigations, so it checks only
     * for null; the field is not cleared after dismissal.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private class XanBrowserWebViewCLient extends WebViewClient {
        private static final boolean DEBUG_LOCAL = true;
        private static final String TAG = "XanBrowserWebViewCLient";

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.wtf(TAG, "onPageFinished");
            super.onPageFinished(view, url);
            // Dismiss dialog if it is still up.
            dismissProgressDialog();
        }

        /**
         * A mailto link opens an ACTION_SEND intent filled from the parsed recipient, subject, cc
         * and body, and returning true stops the WebView from loading it. A link without a cc
         * leaves EXTRA_CC null. Any other URL returns false, so the WebView loads it itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Creating email in-app.
            if (android.net.MailTo.isMailTo(url)) {
                android.net.MailTo mt = MailTo.parse(url);
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
                i.putExtra(android.content.Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
                i.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
                view.getContext().startActivity(i);
                return true;
            } else {
                return false;
            }
        }
    }

    private class XanBrowserChromeCLient extends WebChromeClient {
        private static final boolean DEBUG_LOCAL = true;
        private static final String TAG = "XanEduWebChromeClient";

        /**
         * Replaces the activity's shared _handler, so progress messages go to whichever handler
         * was passed to the most recent instance.
         */
        public XanBrowserChromeCLient(Handler handler) {
            _handler = handler;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return null;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return null;
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {
        }

        @Override
        public void onCloseWindow(WebView window) {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return false;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
            return isUserGesture;
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return false;
        }

        @Override
        public boolean onJsTimeout() {
            return false;
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                                             WebStorage.QuotaUpdater quotaUpdater) {
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        }

        @Override
        public void onRequestFocus(WebView view) {
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        /**
         * dispatchMessage runs the handler on the calling thread at once instead of queueing the
         * message, so the handler sees each progress step in order.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Send the progress change to the handler.
            _handler.dispatchMessage(Message.obtain(_handler, HANDLER_INITIAL_PAGE_LOAD_PROGRESS, Integer.valueOf(newProgress)));
        }

    }


    final class AndroidPurchaseJavaScriptInterface
    {
        public AndroidPurchaseJavaScriptInterface()
        {

        }

        /**
         * Called from page script, on a WebView thread rather than the UI thread. Matching ignores
         * case, so "Cancel" gives XANBROWSER_CANCEL (2). The words cancel and defer are tested
         * before the number check.
         */
        @JavascriptInterface
        public void callbackResult(String result)
        {

            if (result.compareToIgnoreCase("cancel") == 0)
            {
                // User canceled download.
                XanBrowserActivity.this.setResult(XANBROWSER_CANCEL, XanBrowserActivity.this.getIntent());
            }
            else if (result.compareToIgnoreCase("defer") == 0)
            {
                // User deferred download.
                XanBrowserActivity.this.setResult(XANBROWSER_DEFER, XanBrowserActivity.this.getIntent());
            }
            else if (isCpid(result))
            {
                // CPID.
                XanBrowserActivity.this.getIntent().putExtra(XANBROWSER_EXTRA_CPID, result);
                // The CPID from the page overwrites the one the activity was started with, and the
                // same intent goes back to the caller with result 1.
                XanBrowserActivity.this.setResult(XANBROWSER_CPID, XanBrowserActivity.this.getIntent());
            }
            else
            {
                XanBrowserActivity.this.setResult(XANBROWSER_UNDEFINED, XanBrowserActivity.this.getIntent());
            }
            // Every branch finishes the activity, so any call from the page ends the browser with
            // the result chosen above.
            XanBrowserActivity.this.finish();
        }

        // A CPID is a plain integer that formats back to the same text.
        private boolean isCpid(String result)
        {
            try
            {
                // Accepts only text that survives a parse and reformat unchanged: "123" passes,
                // while "0123" reformats to "123" and "+5" to "5", so both fail and callbackResult
                // sets XANBROWSER_UNDEFINED. Text that is not an integer, or is out of int range,
                // throws and returns false.
                return result.compareTo(String.format("%d", Integer.parseInt(result))) == 0;
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }
    }

    final class AndroidPurchaseWebChromeClient extends WebChromeClient {

    }

}
