/*
 * A WebView subclass that absorbs programmatic scrolling. Fling, scroll-to and scroll-by requests
 * and scroll-change callbacks are only logged while DEBUG_LOCAL is set, and they never reach
 * WebView's own implementations, so none of these calls moves the page.
 */
package com.DormeDex.reader.classes;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class XanEduWebView extends WebView {
	private static final String TAG = "XanEduWebView"; 
	/**
	 * Always true here, so every guarded Log.d call runs; setting it false silences all logging in
	 * this class.
	 */
	private static final boolean DEBUG_LOCAL = true;

	public boolean _inLinkJumpMode = false;
	
    private Context _ctx;

    private GestureDetector _gestures;
	private MotionEvent _lastEvent;
	private Handler _handler;
    private Object _currentActionMode;
    
    public XanEduWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _ctx = context;
    }
    
    /*
     * Scrolling/Moving to different parts of the page.
     * These requests are only logged and are not handed on to the WebView.
     */
    
    @Override
    public void flingScroll(int vx, int vy) {
    	if (DEBUG_LOCAL) Log.d(TAG, "flingScroll vx = " + vx + ", vy = " + vy + ", passing it on to super, with vy=0");
    }

	/**
	 * Super is not called, so WebView's own handling of a scroll change is skipped as well.
	 */
	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		if (DEBUG_LOCAL) Log.d(TAG, "currentUrl = " + getUrl() + "\n" + 
				"onScrollChanged(int x, int y, int oldX, int oldY)  x = " + x + ", y = " + y + ", oldX = " + oldX + ", oldY = " + oldY
				+ ", now x = 0, which makes oldX = 0");
	}
    
    @Override
    public void scrollTo(int x, int y) {
    	if (DEBUG_LOCAL) Log.d(TAG, "scrollTo x = " + x + ", y = " + y + ", passing it on to super, with y=0, thence....  ");
    }
    
    @Override
    public void scrollBy(int x, int y) {
    	if (DEBUG_LOCAL) Log.d(TAG, "scrollBy x = " + x + ", y = " + y + ", passing it on to super, with y=0");
    }
    
    /**
     * Identity mapping: the offset passed in is returned as the column, so 480 yields 480.
     */
    int getColumnFromAnchorOffset(int newLeft) {
    	return newLeft;
    }
    
}
