/*
 * Shows an assessment page in a WebView that uses the server session. onCreate installs a custom
 * action bar whose back button closes the screen, and it finds the WebView. onResume copies the
 * cookies held in XanServer.mCookies into the WebView's cookie manager and then loads the URL
 * passed in the intent, or shows a warning page if there is no cookie store.
 */
package com.DormeDex.reader;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.DormeDex.R;
import com.DormeDex.model.XanServer;

import java.net.HttpCookie;
import java.util.List;

public class AssessmentActivity extends Activity {

	private	WebView										mWebView;
	private	WebSettings									mWebSettings;

	// ----------------------------------------------------------------------------------------------
	// - onCreate
	// ----------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup the custom action bar...
		//
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			setContentView(R.layout.activity_assessment);
			
			LayoutInflater inflator = this .getLayoutInflater();
			
			View v = inflator.inflate(R.layout.assessment_activity_toolbar, null);
			actionBar.setCustomView(v);
			actionBar.setDisplayShowCustomEnabled(true); 
			
			// The default home button and its parent's padding are collapsed so the custom toolbar
			// can fill the bar.
			View home = findViewById(android.R.id.home);
	        ((View) home.getParent()).setLayoutParams (new LinearLayout.LayoutParams(0,0)); //remove padding 
	        home.setVisibility (View.GONE); // remove leading home button
	        
			Button back = (Button) v.findViewById(R.id.assessment_button_back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});		
		}
	
		mWebView = (WebView) findViewById(R.id.assessmentWebView);
		mWebSettings = mWebView.getSettings();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			// resumeTimers resumes layout, parsing and JavaScript timers for all WebViews in the
			// process, not just this one.
			mWebView.onResume();
			mWebView.resumeTimers();
		}
		
	    CookieManager cookieManager = CookieManager.getInstance();
	    // Cookies from earlier visits are cleared first, so the page sees only the current
	    // session.
	    cookieManager.removeAllCookie();
	    
	    if (XanServer.mCookies == null) {
			// No cookies available, show a warning instead
			String warning = getString(R.string.assessment_warning);
			mWebView.loadData("<html><body>" + warning + "</body></html>", "text/html", null);
			
			return;
	    }
	    
	    // Get the cookies from the server and set them here...
		List<HttpCookie> cookies = XanServer.mCookies.getCookies();
	    for (HttpCookie cookie : cookies) {
	    	String cookieName = cookie.getName();
	    	String cookieValue = cookie.getValue();
	    	
	    	// Only the name and value are copied, keyed by the cookie's domain; path, expiry and
	    	// the other attributes are not carried over.
	    	cookieManager.setCookie(cookie.getDomain(), cookieName + "=" + cookieValue);
	    }
	    
	    // Okay, now actually assign the URL and load it
	    String url = this.getIntent().getStringExtra("com.DormeDex.reader.interfaces.Constants.OPEN_ASSESSMENT_URL");

	    // JavaScript is switched on before loadUrl so that it applies to the page being loaded.
	    mWebSettings.setJavaScriptEnabled(true);
	    
	    mWebView.loadUrl(url);
	}
}
