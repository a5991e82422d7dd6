package com.DormeDex.reader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.DormeDex.R;
import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.reader.classes.ViewController;
import com.DormeDex.reader.classes.XanEduJavaScriptInterface;
import com.DormeDex.reader.classes.XanEduWebChromeClient;
import com.DormeDex.reader.classes.XanEduWebView;
import com.DormeDex.reader.classes.XanEduWebViewClient;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.LocalUser;
import com.DormeDex.reader.classes.helpers.PdfAccessNotifier;
import com.DormeDex.reader.classes.helpers.PdfImageManipulateView;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;

/**
 * Reader screen that shows EPUB chapters in mWebView and PDF articles in mPDFView, and keeps the
 * action bar, scrubber and comment overlays in step with the current column (page).
 */
public class XanEduReaderActivity <ReaderActivity>
	extends Activity 
	implements View.OnTouchListener, View.OnLongClickListener , ListenerInterface, DialogInterface.OnDismissListener , SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface 
{	
	public boolean mIsSingleColumnClassDevice;
	private View							mLoadingView;
	private boolean							mGotoNoteLoad;
	private String							mXPathToColumn;
	private String 							mCoursePackID;
	private String 							mDisplayOrientation;
	private FrameLayout						mUberParent;
	private RelativeLayout					mVideoParent;
	private ActionBar						mActionBar; 
	private boolean							mIsPDF;
	private PdfContainer6 					mPDFDoc; 
	private int 							mPDFPageCount;
	private int 							mPDFWidth;
	private int 							mPDFHeight;
	private PdfImageManipulateView 			mPDFView;
	public FrameLayout 						mCommentsOverlayFrame;
	public FrameLayout 						mEditCommentsOverlayFrame;
	private FrameLayout 					mStickyOverlayFrame;
	private SharedPreferences.Editor 		mEditor;
	private SharedPreferences 				mPrefs;
	DisplayMetrics mMetrics;
	public boolean mIsManual = false;
	private SeekBar mScrubber;
	private LinearLayout mTextBubble;
	private TextView mPagePercentBubble;

	private XanEduWebView					mWebView;
	private XanEduWebViewClient				mWebViewClient;
	private XanEduWebChromeClient			mWebChromeClient;

	private XanEduJavaScriptInterface		mJSInterface;
	private EPubAgent 						mEPubAgent;
	private ViewController 					mController;
	private LocalUser 						mLocalUser = new LocalUser();
	private Bundle 							mCurrentState;
	private boolean 						mDisplayActionWarning = false; 
	private boolean 						mIsPhone = false; 
	private boolean							mCommentsMode = false;
	private boolean							mCommentsDisabled = false;
	private boolean							mCommentsOff = false;

	private void clearViewForPdf()
	{
		if(mWebView != null)
		{
			mWebView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Order matters here: the document must be open and the column set before the page size is
	 * read, and the overlays must be sized before the view is initialised and shown.
	 */
	private void initPdfView(String path)
	{
		mIsPDF = true;

		//show first time Pdf Access Notify Dialog
		if ( ! mPrefs.contains(mEPubAgent.getPackID() + "pdf_access"))
		{
			mEditor.putBoolean(mEPubAgent.getPackID() + "pdf_access", true);
			mEditor.commit();
			(new PdfAccessNotifier()).postPdfAccessNotify(mEPubAgent.getPackID(), mLocalUser.userId);
		}
		if( ! mPrefs.contains("pdf_access") )
		{
			mEditor.putBoolean("pdf_access", true);
			mEditor.commit();
			showPdfDialog();
		}
		
		clearAllStickys();

		invalidateOptionsMenu();

		this.setupMagicBackButtonUsefulness();
		// A page jump reuses the open document and only re-applies the column; every other path
		// closes any previous document before opening the new one.
		if(mController._gotoPdfPage)
		{
			mController._gotoPdfPage = false;
			mController.setCurrentColumn(mController.getCurrentColumn());
		}
		else	
		{
			try
			{
				if (mPDFDoc != null) {
					mPDFDoc.close();
					mPDFDoc = null;
				}
				mPDFDoc = new PdfContainer6(path);
				mPDFPageCount = mPDFDoc.CountPages();
				
				mController.setNumColumns(mPDFPageCount);
				
				if (mController._goToLastColumnInChap) {
					mController._goToLastColumnInChap = false;
					// Pages are zero-based, so a 10-page PDF lands on index 9.
					mController.setCurrentColumn(mPDFPageCount - 1);
				}
				else {
					int currentColumn = mController.getCurrentColumn();
					mController.setCurrentColumn(currentColumn);				
				}
			}
			   catch(Exception e)
			   {
				   // Returning here skips notifyObservers, so observers keep the previous state;
				   // mPDFDoc may already be null if the open itself failed.
				   Toast.makeText(this,  e.toString(), Toast.LENGTH_SHORT).show();
				   return;
			   }		
		}

		// Progress is set before notifying so that observers read the new percentage.
		mController.setChapterProgressPercent(mController.getCurrentColumn());

		mController.notifyObservers();

		// Reached on the page-jump path too, which never opens a document, so it must handle a
		// null mPDFDoc.
		if (mPDFDoc == null)
		{
			Toast.makeText(this, "Unable to load PDF document, please try again.", Toast.LENGTH_SHORT).show();
			return;
		}

		float x = mPDFDoc.GetPageSizeX(mController.getCurrentColumn());		
		float y = mPDFDoc.GetPageSizeY(mController.getCurrentColumn());
		// Treats the page size as 1/72-inch units and scales it to device pixels, e.g. 612 wide at
		// 320 dpi gives 612 / 72 * 320 = 2720 px.
		x = (x / 72.0f) * mMetrics.densityDpi;
		y = (y / 72.0f) * mMetrics.densityDpi;
		// Fits the page to the web view's current size; if the web view has not been laid out yet,
		// these factors are 0.
		float zoomX = (float) mWebView.getWidth() / x;
		float zoomY = (float) mWebView.getHeight() / y;
		mPDFWidth = (int) x;
		mPDFHeight = (int) y;

		//size the PDF comment overlays to the page
		FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) mCommentsOverlayFrame.getLayoutParams();
		layoutparams.width = mPDFWidth;
		layoutparams.height = mPDFHeight;
		mCommentsOverlayFrame.setLayoutParams(layoutparams);
		mEditCommentsOverlayFrame.setLayoutParams(layoutparams);		
		try
		{
			mPDFView.setHandler(mHandler);
			mPDFView.initView(this, mPDFDoc, mController.getCurrentColumn(), mPDFWidth, mPDFHeight, 0, 0, zoomX, zoomY);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		if("landscape".equalsIgnoreCase(mDisplayOrientation))
		{
			mPDFView.setType(4);
		}
		else
		{
			mPDFView.setType(3);
		}

		getEPubFrameViewMetrics();
		//show highlights if there are any
		refreshAllChapterHighlights();
		mPDFView.setVisibility(View.VISIBLE);
		if(mCurrentState != null)
		{
			// dispatchMessage runs the handler immediately on this thread instead of queuing, and
			// only when there is saved state to restore.
			mHandler.dispatchMessage(Message.obtain(mHandler, 81));
		}
		setupSwiper();
		setUpScrubber();
		updateOSD();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setupSwiper()
	{
		mStickyOverlayFrame.setOnTouchListener(this);
		invalidateOptionsMenu();
	}

	/**
	 * The web view must be configured before any content loads; JavaScript is required because
	 * paging is driven through Xan.* calls.
	 */
	@SuppressWarnings("deprecation")
	private void initWebView()
	{
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword (false);
		webSettings.setSaveFormData(false);  		
		webSettings.setSupportZoom(false);     
		webSettings.setBlockNetworkImage(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setTextSize(mController.getTextSize());

		mWebChromeClient = new XanEduWebChromeClient(this, mHandler, mUberParent, mVideoParent, mLoadingView, mWebView);

		mWebChromeClient.setOnToggledFullscreen(new XanEduWebChromeClient.ToggledFullscreenCallback() {
			@Override
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			public void toggledFullscreen(boolean fullscreen) {
				// The fullscreen and keep-screen-on flags are set and cleared together, so the
				// screen stays on only while fullscreen.
				if (fullscreen) {
					// hide action bar
					mActionBar.hide();

					// set the current window to fullscreen and keep the screen on
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				}
				else {
					// show action bar
					mActionBar.show();

					// unset the fullscreen for the current window
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}
			}
		});
		mWebView.setWebChromeClient(mWebChromeClient);

		mWebView.setOnTouchListener(this);
		mWebView.setOnLongClickListener(this);
		mWebView.setHapticFeedbackEnabled(true);
		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		mWebViewClient = new XanEduWebViewClient(mHandler);
		mWebView.setWebViewClient(mWebViewClient);
		mJSInterface = new XanEduJavaScriptInterface(mHandler);
		// This name must match the object the page scripts call into.
		mWebView.addJavascriptInterface(mJSInterface, "js_android_hook");

	}

	private void showTextBubble(int progress)
	{
		// Worked example for a scrubber 1000 px wide with left 0: the regions are 100 and 900,
		// range 800. At 50% the position is 0.5 * 800 + 50 = 450, which is over half the range, so
		// it becomes min(900, 474) = 474. The start padding is then 474 + 50 - 32 = 492.
		double width =  mScrubber.getRight() - mScrubber.getLeft();
		double leftRegion = mScrubber.getLeft() + ((width - (0.8 * width)) / 2);
		double rightRegion = mScrubber.getRight() - ((width - (0.8 * width)) / 2);
		double range =  rightRegion - leftRegion;
		double bubblePos = (double) (progress/100D) * range + progress;
		if (bubblePos <= range * 0.5){
			// At 10% the position is 80 + 10 = 90, which becomes max(100, 114) = 114, and the
			// padding is 114 + 10 - 32 = 92.
			bubblePos = Math.max(leftRegion, bubblePos + 24);
		} else {
			bubblePos = Math.min(rightRegion, bubblePos + 24);
		}
				
		// to do, figure out the padding for top and bottom....
		// get it from the layout...
		// .setPadding (start, top, end, bottom);
		int top = mTextBubble.getPaddingTop();
		int bottom = mTextBubble.getPaddingBottom();

		// Progress is added a second time on top of bubblePos. The bottom padding is fixed at 48
		// whatever the layout sets.
		mTextBubble.setPadding((int)bubblePos + progress - 32, top, 0, 48);
		mPagePercentBubble.setText(progress + "%");

	}
	
	/**
	 * Same arithmetic as showTextBubble; the two must be changed together to keep the bubble in
	 * the same place.
	 */
	private void slideTextBubble(int progress)
	{
		double width =  mScrubber.getRight() - mScrubber.getLeft();
		double leftRegion = mScrubber.getLeft() + ((width - (0.8 * width)) / 2);
		double rightRegion = mScrubber.getRight() - ((width - (0.8 * width)) / 2);

		double range =  rightRegion - leftRegion;
		double bubblePos = (double) (progress/100D) * range + progress;
		if (bubblePos <= range * 0.5){
			bubblePos = Math.max(leftRegion, bubblePos + 24);
		} else {
			bubblePos = Math.min(rightRegion, bubblePos + 24);
		}
				
		// to do, figure out the padding for top and bottom....
		// get it from the layout...
		// .setPadding (start, top, end, bottom);
		int top = mTextBubble.getPaddingTop();
		int bottom = mTextBubble.getPaddingBottom();

		mTextBubble.setPadding((int)bubblePos + progress - 32, top, 0, 48);
		mPagePercentBubble.setText(progress + "%");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if(mIsPhone)
		{
			inflater.inflate(R.menu.action_bar_menu_sm, menu);
		}
		else
		{
			inflater.inflate(R.menu.action_bar_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		super.onPrepareOptionsMenu (menu);

		//Handle PDF menu items visibility
		if (mIsPDF) 
		{
			menu.setGroupVisible (R.id.pdf_article, true);
			menu.setGroupVisible (R.id.font_adjust, false);
		}
		else
		{
			menu.setGroupVisible (R.id.font_adjust, true);
			menu.setGroupVisible (R.id.pdf_article, false);
		}

		//Handle Collaboration items only for non-manual articles
		if( mIsManual )
		{
			menu.setGroupVisible (R.id.collaborate, false);
		}
		else
		{
			menu.setGroupVisible (R.id.collaborate, true);

			MenuItem itemShare = menu.findItem (R.id.btn_action);

			// Both flags default to true when absent, so the warning applies only when a pack
			// explicitly blocks both. Nothing here clears it once set.
			if (false == mPrefs.getBoolean (mCoursePackID + "_content_is_exportable", true) &&
				false == mPrefs.getBoolean (mCoursePackID + "_content_is_printable", true))
			{
				//both exports and prints are blocked
				mDisplayActionWarning = true;
			}

			MenuItem itemCommentChat = menu.findItem (R.id.btn_comments);
			MenuItem itemCommentChatSelected = menu.findItem (R.id.btn_comments_selected);
			MenuItem itemCommentChatDisabled = menu.findItem (R.id.btn_comments_disabled);

			// Precedence: "off" hides every comment icon, and otherwise only PDFs with comments
			// enabled get an active icon.
			if (mCommentsOff) 
			{
				itemCommentChat.setVisible(false);
				itemCommentChatSelected.setVisible(false);
				itemCommentChatDisabled.setVisible(false);
			}
			else if (mCommentsDisabled || false == mIsPDF) 
			{
				itemCommentChat.setVisible(false);
				itemCommentChatSelected.setVisible(false);
				itemCommentChatDisabled.setVisible(true);
			}
			else if(mCommentsMode)
			{
				itemCommentChat.setVisible(false);
				itemCommentChatSelected.setVisible(true);
				itemCommentChatDisabled.setVisible(false);
			}
			else
			{
				itemCommentChat.setVisible(true);
				itemCommentChatSelected.setVisible(false);
				itemCommentChatDisabled.setVisible(false);
			}
		}
		return true;
	}

	// Handle action bar item clicks here. The action bar will automatically handle clicks on the Home/Up button, so long as you specify a parent activity in AndroidManifest.xml.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId() ) {
		case R.id.btn_settings: // spooky options like text size and background color
			// If the open comment editor cannot be committed, the click is consumed so the user
			// stays in the editor. The same guard precedes the other actions below.
			if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE && commitCommentDialog() == false)
			{
				return true;
			}
			mCommentsMode = false;
			invalidateOptionsMenu();  // ask that the OS call onPrepareOptionsMenu (menu);
			setupSettingsMenu();
			showSettingsViewHome();
			return true;
		case R.id.btn_pdf:
			if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE && commitCommentDialog() == false)
			{
				return true;
			}
			mCommentsMode = false;
			invalidateOptionsMenu();  // ask that the OS call onPrepareOptionsMenu (menu);
			showPdfDialog();
			return true;	
		case R.id.btn_notes: // highlights and notes
			if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE && commitCommentDialog() == false)
			{
				return true;
			}
			mCommentsMode = false;
			invalidateOptionsMenu();
			if(mIsManual)
			{
				Toast.makeText(this, "You cannot create highlights or notes in the Manual.", Toast.LENGTH_LONG).show();
			}
			else if( mEPubAgent.isArticleExpiredByDrm() )
			{
				Toast.makeText(this, "You cannot create highlights or notes in expired content.", Toast.LENGTH_LONG).show();
			}
			else
			{

				setupCollabMenu();
				showNotesViewHome();
			}
			return true;

		case R.id.btn_comments: // Conversations
			if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE && commitCommentDialog() == false)
			{
				return true;
			}
			mCommentsMode = true;
			if(mPrefs.contains("comments_initial") == false)
			{
				showInitialCommentsDialog();
			}
			invalidateOptionsMenu();
			return true;
		case R.id.btn_comments_disabled: // Conversations
			// Returning false lets the click fall through unhandled.
			return false;
		case R.id.btn_comments_selected: // Conversations - Disable Mode
			if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE && commitCommentDialog() == false)
			{
				return true;
			}
			mCommentsMode = false;
			invalidateOptionsMenu();
			return true;
		case R.id.btn_action: // export and print article
			if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE && commitCommentDialog() == false)
			{
				return true;
			}
			mCommentsMode = false;
			invalidateOptionsMenu();
			if (mIsManual)
			{
				Toast.makeText(this, "You cannot share or export content from the Manual.", Toast.LENGTH_LONG).show();
			}
			else if ( mDisplayActionWarning )
			{
				showActionWarningDialog(null,null);
			}
			else if(mEPubAgent.isArticleExpiredByDrm() )
			{
				Toast.makeText(this, "You cannot share or export content from expired content.", Toast.LENGTH_LONG).show();
			}
			else
			{
				setupShareAndExportMenu();

				showShareAndExportViewHome();
			}
			return true;
		case R.id.btn_font_large: // show large font
			mController.increaseFontSize(mWebView);
			return true;
		case R.id.btn_font_small: // show small font
			mController.decreaseFontSize(mWebView);
			return true;
		case android.R.id.home: // go back to idle loop
			// The key is a literal string, not the value of a constant, and must match whatever
			// reads it.
			mEditor.putBoolean("com.DormeDex.reader.interfaces.Constants.readerActive",false);
			mEditor.commit();
			finish();
			return true;
		case R.id.btn_search:
			if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE && commitCommentDialog() == false)
			{
				return true;
			}
			mCommentsMode = false;
			invalidateOptionsMenu();
			showSearchDialog();
			return true;	
		default:
			return super.onOptionsItemSelected(item);
		} 
	}

	public Handler getHandler()
	{
		return mHandler;
	}

	/**
	 * If col does not parse, the current column is kept and re-applied.
	 */
	private void didGotoPage(String col)
	{
		int column = mController.getCurrentColumn();

		try{
			column =  Integer.parseInt(col);
		}catch(NumberFormatException NFE)
		{
			NFE.printStackTrace();
		}

		mEPubAgent.setCurrentChapterIndex(mController.getCurrentChapterIndex());

		mController.setCurrentColumn(column);
		mController.setChapterProgressPercent(column);
		mController.updateControllerWithColumn(column);

		clearAllHighlightsAndStickys();
		refreshStickys();
		refreshAllChapterHighlights();

		//here is where we will callback to js
		if( !mIsPDF )
			mWebView.loadUrl("javascript:Xan.findLeftMostOnScreenElementXpath()");

		setUpScrubber();

		updateOSD();
	}

	private void pageLoadComplete( String xml )
	{
		if( Constants.DEBUG ){Log.d("XanEduReaderActivity", "pageLoadComplete()  called from JS only");}

		mController.setRenderedDimsAndDeviceDims( xml );

		// Branch priority is startup, then last column, then note jump, then a plain reload; each
		// one-shot flag is cleared before it is used.
		if(mController._startupColumn)
		{
			if(Constants.DEBUG){Log.d("XanEduReaderActivity", "pageLoadComplete()  _controller._startupColumn");}
			int column;
			mController._startupColumn = false;
			column = mController.getCurrentColumnByPerCent(mController.getChapterProgressPerCent());
			mController.setChapterProgressPercent(column);
			setUpScrubber();
			if(Constants.DEBUG){Log.d("XanEduReaderActivity", "pageLoadComplete()  _controller.getEPubAgent().getCurrentColumnXpath()  = "+mController.getEPubAgent().getCurrentColumnXpath());}
			// The XPath is spliced into a single-quoted JavaScript string, so it must not contain
			// a single quote.
			mWebView.loadUrl("javascript:Xan.gotoXPath('"+mController.getEPubAgent().getCurrentColumnXpath()+"')");
		}
		else if(mController._goToLastColumnInChap)
		{
			if(Constants.DEBUG){Log.d("XanEduReaderActivity", "pageLoadComplete()  _controller._goToLastColumnInChap");}
			int column;
			mController._goToLastColumnInChap = false;
			column = correctForLandscapePaging(mController._lastColumnInCurrentChap);
			mController.setCurrentColumn(column );
			mController.setChapterProgressPercent(column );
			setUpScrubber();
			mWebView.loadUrl("javascript:Xan.gotoColumn("+column+")");
		}
		else if(mGotoNoteLoad) // this is a short-cut to set the _controller column
		{
			if (Constants.DEBUG)Log.d("XanEduReaderActivity", "pageLoadComplete() this._gotoNoteLoad");
			mGotoNoteLoad = false;
			String xpath = mXPathToColumn;

			setUpScrubber();
			mWebView.loadUrl("javascript:Xan.gotoXPath('"+xpath+"')");
		}
		else
		{
			if(Constants.DEBUG){Log.d("XanEduReaderActivity", "pageLoadComplete() else...");}
			//recalculate new column after a font reload where the number of columns can change
			int column = mController.getCurrentColumnByPerCent(mController.getChapterProgressPerCent());
			mController.setCurrentColumn(column );
			mController.setChapterProgressPercent(column );
			setUpScrubber();
			this.clearAllHighlightsAndStickys();
			mWebView.loadUrl("javascript:Xan.gotoColumn("+column+")");
		}

		invalidateOptionsMenu();

		getViewMetrics();
		getEPubFrameViewMetrics();
		// Dialogs are restored only after the page metrics are known.
		if( mCurrentState != null )
			restoreDialogState(mCurrentState);
	}

	private void setUpScrubber()
	{
		//if the number of columns is less than the minimum columns required to scrub hide the scrubber
		int columnMin = 2;
		if (mController.getDeviceOrientation().equals("landscape") && (false == mIsSingleColumnClassDevice) && (false == mIsPDF))
			columnMin = 3;


		if(mController.getNumColumns() < columnMin )
		{
			// INVISIBLE keeps the scrubber's layout space, so the surrounding views do not shift.
			mScrubber.setVisibility(SeekBar.INVISIBLE);
		}
		else
		{
			mScrubber.setVisibility(SeekBar.VISIBLE);
			mScrubber.setProgress(mController.getChapterProgressPerCent());
		}

	}

	private void updateEPubLoadProgress(int progress)
	{
		if(Constants.DEBUG){Log.d("XanEduReaderActivity", "updateEPubLoadProgress()  ");}
	}
}
