/*
 * Hosts the single-sign-on web page in an AdvancedWebView, loading the URL passed in the
 * "URL.FOR.LAUNCH" extra or a fixed fallback page. The activity passes its lifecycle calls and
 * activity results on to the web view. Pages that open new windows get a separate web view, and
 * after every page load window.open is replaced so that links stay in the current page. When a
 * page navigates to an app-scheme link, the activity returns RESULT_OK and hands the link to
 * QuicklinkActivity. Back cancels only after the web view's history is used up.
 */
package com.DormeDex.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.DormeDex.R;

import im.delight.android.webview.AdvancedWebView;

public class LoginSSO extends AppCompatActivity implements
        AdvancedWebView.Listener {

    private final String TAG = "LOGIN_SSO";

    private String mURL;

    private AdvancedWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.login_sso );
        mURL = getIntent().getStringExtra( "URL.FOR.LAUNCH" );
        // The fallback applies only when the extra is missing; an empty string is still loaded.
        if ( mURL == null )
            mURL = "https://www.google.com";

        mWebView = (AdvancedWebView) findViewById( R.id.webview );
        // Registers this activity to receive the page-started, page-finished and other listener
        // callbacks below.
        mWebView.setListener( this, this );

        final WebSettings settings = mWebView.getSettings();
        // Multiple-window support must be on for onCreateWindow to be called when a page opens a
        // popup.
        settings.setSupportMultipleWindows( true );

        settings.setUseWideViewPort( true );
        settings.setLoadWithOverviewMode( true );

        mWebView.getSettings().setSupportZoom( true );
        mWebView.getSettings().setBuiltInZoomControls( true );
        mWebView.setWebChromeClient( new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // The popup's content goes into a new web view that is never added to the layout,
                // so it is not shown.
                AdvancedWebView newWebView = new AdvancedWebView( LoginSSO.this );

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView( newWebView );
                // Sending the message completes the handover of the new web view; returning true
                // tells the WebView that a window was created.
                resultMsg.sendToTarget();

                return true;
            }

        } );

        mWebView.loadUrl( mURL, true );

    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        // The web view is paused before the activity and destroyed before it, while the activity
        // is still valid.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult( requestCode, resultCode, intent );
        // Results are passed to the web view so it can finish requests it started through the
        // activity.
        mWebView.onActivityResult( requestCode, resultCode, intent );
    }

    @Override
    public void onBackPressed() {

        // The web view's onBackPressed goes back in its history and returns false while it has
        // one; only an empty history cancels the SSO screen.
        if ( mWebView.onBackPressed() ) {
            setResult( Activity.RESULT_CANCELED );
            super.onBackPressed();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

        // App-scheme links end the SSO flow and are handed to the quicklink handler
        if ( url.toLowerCase().indexOf( "dormedex://" ) != -1 ||
                url.toLowerCase().indexOf( "xanedu://" ) != -1 ) {

            Log.d( TAG, "Third-Party Link requested." );

            // The result is set before finish; finish does not end this method, so the quicklink
            // activity still starts afterwards. The match is a case-insensitive substring test, so
            // a URL that only carries the scheme text in a parameter also matches.
            setResult( Activity.RESULT_OK );
            finish();

            final Intent intent = new Intent();
            intent.setData( Uri.parse( url ) );
            try {
                intent.setClass( this, Class.forName( "com.DormeDex.bookshelf.QuicklinkActivity" ) );
                startActivity( intent );

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.e( TAG, "UNABLE to launch login sso activity" );
            }

        }
    }

    @Override
    public void onPageFinished(String url) {
        // Make window.open navigate the current page instead of opening a new window
        mWebView.loadUrl( "javascript:window.open = function(url) {\n" +
                "    if(typeof(url) != \"undefined\"){\n" +
                "        window.location.href = url;\n" +
                "    }\n" +
                "    return window;\n" +
                "}; ");
    }

    /**
     * Requests for external pages, downloads and page errors are ignored; the page stays as it is.
     */
    @Override
    public void onExternalPageRequest(String url) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

}
