package com.DormeDex.reader.classes;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.DormeDex.reader.interfaces.Constants;

/**
 * Chrome client of the reader's web view. It reports page load progress to the reader's handler,
 * and plays HTML5 video fullscreen: the video view goes into the video layout, which lies over the
 * reader's views in uberParent and turns black behind it, and the callback hears of each change
 * (the activity adjusts its window there, so the activity, uberParent and web view are not kept).
 */
public class XanEduWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private Handler mHandler;
	private RelativeLayout mVideoLayout;
	private View mLoadingView;

	private View mVideoView;
	private CustomViewCallback mVideoViewCallback;
	private ToggledFullscreenCallback mToggledFullscreenCallback;

	public XanEduWebChromeClient(Activity activity, Handler handler, FrameLayout uberParent, RelativeLayout videoLayout,
			View loadingView, XanEduWebView webView) {
		mHandler = handler;
		mVideoLayout = videoLayout;
		mLoadingView = loadingView;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		mToggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one video plays fullscreen at a time; a second request is turned down at once.
		if (mVideoView != null) {
			callback.onCustomViewHidden();
			return;
		}
		mVideoView = view;
		mVideoViewCallback = callback;
		mVideoLayout.setBackgroundColor(Color.BLACK);
		mVideoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (mToggledFullscreenCallback != null) {
			mToggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		if (mVideoView == null) {
			return;
		}
		mVideoLayout.removeView(mVideoView);
		mVideoLayout.setBackground(null);
		mVideoViewCallback.onCustomViewHidden();
		mVideoView = null;
		mVideoViewCallback = null;
		if (mToggledFullscreenCallback != null) {
			mToggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	/**
	 * Shown by the web view while a video loads.
	 */
	@Override
	public View getVideoLoadingProgressView() {
		return mLoadingView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_INITIAL_PAGE_LOAD_PROGRESS, Integer.valueOf(newProgress)));
	}
}
