/*
 * A WebViewClient that reports page loads to a Handler and routes link clicks by URL. A finished
 * page load is dispatched synchronously, while most link outcomes are posted as messages for the
 * handler's thread to process later. Assessment links and non-web PDF links go to the handler, and
 * mailto links open an email send intent. Other non-web schemes load in place after a snapshot
 * message, and http or https links open externally. Key events never reach the WebView.
 */
package com.DormeDex.reader.classes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DormeDex.reader.interfaces.Constants;

public class XanEduWebViewClient extends WebViewClient {
	private static final String TAG = "XanEduWebViewClient";
	private static final boolean DEBUG_LOCAL = true;
	
	/**
	 * Target of every message sent here; onPageFinished and link routing use it without a null
	 * check, so it must be non-null.
	 */
	private Handler _handler;
	
	/**
	 * Kept private so a client cannot be built without a handler.
	 */
	@SuppressWarnings("unused")
	private XanEduWebViewClient() {
		
	}
	
	public XanEduWebViewClient(Handler handler) {
		_handler = handler;
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
    	if(Constants.DEBUG) Log.d(TAG, "doUpdateVisitedHistory()  url: " + url + ", isReload: " + isReload);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// dispatchMessage runs the handler's handleMessage right away on this thread rather than
		// queueing it, so LOAD_WEBVIEW_COMPLETE is handled before this callback returns.
		_handler.dispatchMessage(_handler.obtainMessage(Constants.HANDLER_LOAD_WEBVIEW_COMPLETE));
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
    	if(Constants.DEBUG) Log.d(TAG, "onPageStarted()  url: " + url + ", favicon: " + favicon);
	}
	
	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		// let's not let a hardware keyboard into the webview
		return true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	if(Constants.DEBUG) Log.d(TAG, "shouldOverrideUrlLoading()  url: " + url);
		
		// Assessment links are handed to the handler
		if (url.contains("diyint/retrieveAssessment")) {
			_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_LOAD_ASSESSMENT, url));
			return true;
		} else if( !(URLUtil.isHttpsUrl(url)) && !(URLUtil.isHttpUrl(url)) ) {
			if (MailTo.isMailTo(url)) {
		    	if(Constants.DEBUG) Log.d(TAG, "shouldOverrideUrlLoading() (MailTo.isMailTo(url)) url = " + url);
				MailTo newEmail = MailTo.parse(url);
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{newEmail.getTo()});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, newEmail.getSubject());
				// CC is added only when the mailto URI carries one.
				if (newEmail.getCc() != null) emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{newEmail.getCc()});
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, newEmail.getBody());

				view.getContext().startActivity(emailIntent);
				return true;
			} else if (url.endsWith(".pdf")) {
				_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_LOAD_NEXT_PDF_FROM_LINK, url));
				return true;
			} else {
				_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_SET_MAGIC_BACK_SNAPSHOT));
				// False lets the WebView load this URL itself, after SET_MAGIC_BACK_SNAPSHOT is queued.
				return false;
			}
		} else {
	    	if(Constants.DEBUG) Log.d(TAG, "shouldOverrideUrlLoading() (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url) ) url = " + url);
			// Launch all outside links in a web browser
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Returning true keeps the WebView on its current page.
			view.getContext().startActivity(intent);
			return true;
		}
	}
}
