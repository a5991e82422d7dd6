/*
 * Receives callbacks from JavaScript running in a WebView and answers them by running script in
 * the same view. columnsDone queues a call to the page's Xan.pagePolish() on the activity's
 * Handler, and pageLoadComplete only logs its argument when debugging is on.
 */
package com.DormeDex.reader.classes.helpers;

import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.DormeDex.reader.XanEduReaderActivity;
import com.DormeDex.reader.interfaces.Constants;

public class BackgroundJSInterface {

	final private static String	TAG = "BackgroundJSInterface";
	final private static boolean DEBUG_LOCAL = true;

	Collaborator 	_notesAgent = null;
	private WebView _view = null;
	private Handler _handler = null;



	public BackgroundJSInterface(XanEduReaderActivity context,
			WebView _wvLoader) {
		_view = _wvLoader;
		_handler = context.getHandler();
	}

	public void columnsDone() {

		if(Constants.DEBUG) {
			Log.d(TAG, "columnsDone() fired");
		}

		Runnable pagePolish = new Runnable() {
			@Override
			public void run() {
				_view.loadUrl("javascript:Xan.pagePolish()");				
			}
			
		};
		
		// Posting hands loadUrl to the Handler's thread instead of running it on the thread that
		// delivered the JavaScript callback.
		_handler.post(pagePolish);
	}

	/**
	 * Receiver of JS callback
	 * 
	 * @param dims
	 */
	public void pageLoadComplete(String dims) {
		if(Constants.DEBUG) {
			Log.d(TAG, "pageLoadComplete(dims)   dims = " + dims);
		}
	}
}
