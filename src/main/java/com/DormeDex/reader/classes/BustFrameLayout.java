package com.DormeDex.reader.classes;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.DormeDex.R;

/**
 * Frame layout that hosts a XanEduWebView and supplies an action mode whose menu offers a
 * highlight item for the current text selection.
 */
public class BustFrameLayout extends FrameLayout {

	private static final String TAG = "BustFrameLayout";
	private static final boolean DEBUG_LOCAL = true;
	private XanEduWebView _webView;
	private Handler _handler;
	private Context _ctx;
	private boolean _actionModeActive;
	private MotionEvent _lastEvent;
	private GestureDetector _gestures;
	private ActionMode _currentActionMode;
	
	
	
	public BustFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		_ctx = context;
	}
	/**
	 * Must be called before the action mode starts or cancelWebCoreSelection runs, because both
	 * use _webView and it stays null until then.
	 */
	public void init(XanEduWebView webView, Handler handler) {
		_webView = webView;
		_handler = handler;
	}
	
	
	ActionMode.Callback _actionCallback = new ActionMode.Callback() {
	// Called when the action mode is created; startActionMode() was called.
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.setTitle("Highlight"); // action mode title while action mode is active
		// Stays true for as long as the action mode is open. onDestroyActionMode resets it,
		// whichever way the mode ends.
		_webView._inLinkJumpMode = true;
		
		// Inflate a menu resource providing context menu items
		MenuInflater inflater = new MenuInflater(_ctx);
		inflater.inflate(R.menu.text_select_menu, menu);
        return  true;
	}
	// Called each time the action mode is shown.  Always called after onCreateActionMode, but may be called multiple times if the mode is invalidated.
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	    // False tells the framework the menu was not changed, so nothing is redrawn.
	    return false; // Return false if nothing is done
	}
	
	// Called when a button is clicked
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean retValue = false;
        switch (item.getItemId()) {
            // The text is requested before the selection is cancelled and the mode finished.
            // Finishing the mode also runs onDestroyActionMode, which cancels the selection again.
            case R.id.highlight:
            	retValue = true;
            	// first extract the text to be highlighted
            	doHighlight();
            	// then cancel the selection so the webView is reset.
            	cancelWebCoreSelection();
            	// close the actionMode
            	mode.finish();
            	break;
            default:
            	retValue = false;
            	break;
        }
        return retValue;
	}

	// The selected text comes back through the page script, not from this call. setUserHighlight
	// does nothing here, so any highlight handling has to come from a subclass override.
	private void doHighlight() {
		//First pass a request to the webview to get the currently selected text
		_webView.loadUrl("javascript:Xan.getSelectedText()");
		setUserHighlight("highlight?");

	}


	// Called when the user/app exits the action mode
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// whether button clicked, selection made or back-arrow
		// the same call is made.
		cancelWebCoreSelection();
        _currentActionMode = null;
		_webView._inLinkJumpMode = false;
	}
	
	

};

	/**
	 * cancelWebCoreSelection() clears the child focus of the webView
	 * and fires the selection-cancel event in its script
	 */
	public void cancelWebCoreSelection() {
		
		// Focus is taken off the web view before the script event fires, so the view no longer
		// holds the selection.
		this.clearChildFocus(_webView);
		_webView.loadUrl("javascript:Xan.fireEvent()"); 
	}

	protected void setUserHighlight(String message) {
		
	}

}
