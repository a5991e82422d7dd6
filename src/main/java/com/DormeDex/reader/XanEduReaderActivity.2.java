package com.DormeDex.reader;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.DormeDex.R;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.reader.classes.EPubSnapshot;
import com.DormeDex.reader.classes.EPubSnapshotQueue;
import com.DormeDex.reader.classes.ViewController;
import com.DormeDex.reader.classes.XanEduWebView;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.LocalUser;
import com.DormeDex.reader.classes.helpers.LocalUserNoteAgent;
import com.DormeDex.reader.classes.helpers.PdfImageManipulateView;
import com.DormeDex.reader.classes.helpers.SearchResultWrapper;
import com.DormeDex.reader.classes.helpers.ShareAndExportMenuController;
import com.DormeDex.reader.classes.helpers.Sticky;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import com.DormeDex.reader.utils.Utils;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Reader screen for ePub and PDF content. Page turns, selection, comments, search, settings, share
 * and sync all run through mHandler on the UI thread.
 */
@SuppressWarnings("deprecation")
public class XanEduReaderActivity<ReaderActivity> extends Activity implements View.OnTouchListener, View.OnLongClickListener, ListenerInterface, DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface {
	
	//------------------------------------------------------------------------------------------
	// Data Members
	//------------------------------------------------------------------------------------------
	
	/*
	 * Activity control data members
	 */
	
	private Bundle mCurrentState;
	
	/*
	 * Search data members
	 */
	private EditText mEditSearch;
	
	/*
	 * WebView and View specific globals
	 */
	private XanEduWebView mWebView;
	private PdfImageManipulateView mPDFView;
	public ProgressBar mSearchSpinner;
	private ImageButton mSearchButton;

	/*
	 * Sticky data members
	 */
	private ArrayList<View> mStickyViews = new ArrayList<View>();

	/*
	 * Controller
	 */
	private ViewController mController;
	
	private LocalUser mLocalUser = new LocalUser();
	
	private boolean mIsPDF;
	
	public boolean mIsManual = false;
	
	/*
	 * Database data members
	 */
	private XanEduDbAgent mDbAgent;
	private LocalUserNoteAgent mLocalUserNotesAgent;
	
	/*
	 * ePub AgentData members
	 */
	private EPubAgent mEPubAgent;
	private String mCoursePackID;

	/*
	 * Problem Solving Handles
	 */
	private int mLastHandleTouched;
	/**
	 * Case 77 always leaves exactly one of these two flags set.
	 */
	private boolean mLeftCursorTouch = false;
	private boolean mRightCursorTouch = false;
	
	/*
	 * Comment data members
	 */
	private MotionEvent mSelectionEvent;
	private String mSelectedNoteId;
	
	private MotionEvent mLongPressDown;
	private MotionEvent mLastEvent;
	
	private Dialog mCommentsAndHighlightsDialog;
	private ViewFlipper mCommentFlipper;
	
	public FrameLayout mEditCommentsOverlayFrame;
	
	/*
	 * Settings data members
	 */
	private Dialog mSettingsDialog;
	private ViewFlipper mSettingsFlipper;
	private SharedPreferences.Editor mEditor;
	private boolean mPrefIsCollabChecked;
	
	/*
	 * Share and Export data members
	 */
	private ShareAndExportMenuController mShareAndExportMenu;
	private Dialog mShareAndExportDialog;
	private ViewFlipper mShareAndExportFlipper;
	
	/*
	 * Back Navigation Queue
	 */
	private EPubSnapshotQueue mMagicBackQueue = new EPubSnapshotQueue();
	
	/*
	 * OSD/Scrubber Data members
	 */
	private TextView mPagePercentBubble;
	private SeekBar mScrubber;
	private boolean mScrubberIsActive;
	
	/*
	 * Highlight/Selection mode specific globals
	 */
	private Rect mCurrentSelectionRect;
	private ClipboardManager mClipboard;
	public Dialog mTocDialog;
	/**
	 * This is null whenever no selection or highlight action mode is open. Most handler cases
	 * finish it first.
	 */
	private ActionMode mCurrentActionMode = null;
	
	private boolean mWebViewInHighlightMode;
	private boolean mEditHighlightMode;
	private boolean mEnteringEditHighlightMode;
	
	/*
	 * User Data members
	 */
	private XanCredentials mCreds;
	
	/*
	 * User display specific globals
	 */
	private String mDisplayOrientation;
	
	/*
	 * Warning Dialog for Highlights/Comments
	 */
	private Dialog mActionWarningDialog;
	
	private String mXanUserName = "";
	
	private PdfContainer6 mPDFDoc;
	
	private ArrayList<View> mCommentsViews = new ArrayList<View>();
	
	private boolean mCommentsMode = false;
	
	/*
	 * Handler
	 * 
	 * The handler class takes messages from observers to react when something (such as a timer) occurs
	 */
	private Handler mHandler = new Handler()
	{	
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what selects the action, and each case casts msg.obj to the type it expects, so
			// a sender must pair each code with the right payload.
			switch (msg.what)
			{	
				case 8:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_PAGING");
					
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					break;
				case 9:
					Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 10:
					Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case 12:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_DEC_PAGE");
					// Commit the edit comment overlay
					if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
						// A refused commit returns at once, so the page stays put, the overlay
						// keeps the user's text and none of the cleanup below runs.
						if (commitCommentDialog() == false) {
							return; // Short-circuit to prevent page turn
						}
					}
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					// Dismiss the edit comment overlay
					if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
						// The overlay is torn down only after a successful commit above.
						mEditCommentsOverlayFrame.removeAllViews();
						mEditCommentsOverlayFrame.setVisibility(View.GONE);
					}
					
					// Clean up the stickies
					clearAllStickys();
					
					if (!mIsPDF)
					{
					
						mController.decPage(mWebView);
						
					}
					else
					{
						// The PDF view is hidden, and the stored position for the current
						// orientation is reset to page 0, patch 0, scale 1.0, so the next page
						// opens unzoomed. Landscape uses slot 4 and portrait slot 3, the same
						// slots cases 74 and 66 store into.
						mPDFView.setVisibility(View.GONE);
						if ("landscape".equalsIgnoreCase(mDisplayOrientation))
						{
							setPdfInfo(4, 0, 0, 1.0f);
						}
						else
						{
							setPdfInfo(3, 0, 0, 1.0f);
						}
						mController.decPage(mPDFDoc);
					}

					// Update OSD after notifying observers
					updateOSD();

					break;
				case 13:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_INC_PAGE");
					// Commit the edit comment overlay
					if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
						if (commitCommentDialog() == false) {
							return; // Short-circuit to prevent page turn
						}
					}
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					// Dismiss the edit comment overlay
					if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
						mEditCommentsOverlayFrame.removeAllViews();
						mEditCommentsOverlayFrame.setVisibility(View.GONE);
					}
					
					// Clean up the stickies
					clearAllStickys();
					
					if (!mIsPDF)
					{
						mController.incPage(mWebView);
						
					}
					else
					{
						mPDFView.setVisibility(View.GONE);
						if ("landscape".equalsIgnoreCase(mDisplayOrientation))
						{
							setPdfInfo(4, 0, 0, 1.0f);
						}
						else
						{
							setPdfInfo(3, 0, 0, 1.0f);
						}
						mController.incPage(mPDFDoc);
					}
					
					// Update OSD after notifying observers
					updateOSD();
					
					break;
				case 14:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_GOTO_PAGE");
					// msg.obj must be an Integer page number.
					int page = (Integer) msg.obj;
					
					// Commit the edit comment overlay
					if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
						if (commitCommentDialog() == false) {
							return; // Short-circuit to prevent page turn
						}
					}
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					// Dismiss the edit comment overlay
					if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
						mEditCommentsOverlayFrame.removeAllViews();
						mEditCommentsOverlayFrame.setVisibility(View.GONE);
					}
					
					// Clean up the stickies
					clearAllStickys();
					
					// Only PDFs move here. For ePub, case 14 still commits, clears overlays and
					// refreshes the OSD, but the page does not change.
					if (mIsPDF)
					{
						mPDFView.setVisibility(View.GONE);
						if ("landscape".equalsIgnoreCase(mDisplayOrientation))
						{
							setPdfInfo(4, 0, 0, 1.0f);
						}
						else
						{
							setPdfInfo(3, 0, 0, 1.0f);
						}
						mController.gotoPdfPage(mPDFDoc, page);
					}
					
					// Update OSD after notifying observers
					updateOSD();
					break;
				case 4:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SEEKBAR_CHANGED");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					int perCent = ((Integer) msg.obj).intValue();
					
					// The seek percent is mapped to a column. ePub jumps through the page script,
					// while PDF uses that column as the page number.
					int column = mController.getCurrentColumnByPerCent(perCent);
					
					mPagePercentBubble.setVisibility(View.INVISIBLE);
					
					// The drag has ended. Cases 2 and 3 set this flag to true when the bubble
					// first appears.
					mScrubberIsActive = false;
					
					if (!mIsPDF)
					{
						mWebView.loadUrl("javascript:Xan.gotoColumn(" + column + ")");
					}
					else
					{
						clearAllStickys();
						mController.gotoPdfPage(mPDFDoc, column);
					}
					break;
				case 3:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SEEKBAR_CHANGING");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					if (mPagePercentBubble.getVisibility() != View.VISIBLE)
					{
						mPagePercentBubble.setVisibility(View.VISIBLE);
						mScrubberIsActive = true;
					}
					int currentSeekBarPercent = ((Integer) msg.obj).intValue();
					slideTextBubble(currentSeekBarPercent);
					break;
				case 2:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SEEKBAR_STARTED");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					
					if (mPagePercentBubble.getVisibility() != View.VISIBLE) {
						mPagePercentBubble.setVisibility(View.VISIBLE);
						mScrubberIsActive = true;
					}
					int startingSeekBarPercent = ((Integer) msg.obj).intValue();
					showTextBubble(startingSeekBarPercent);
					break;
				case 16:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_UPDATE_STATUS");
					updateOSD();
					break;
				case 17:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_INITIAL_PAGE_LOAD_PROGRESS");
					Integer progress = (Integer) msg.obj;
					updateInitialPageLoadProgress(progress);
					break;
				case 18:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_EPUB_LOAD_PROGRESS");
					Integer epubProgress = (Integer) msg.obj;
					updateEPubLoadProgress(epubProgress);
					break;
				case 19:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_PAGE_LOAD_COMPLETE_CALLBACK");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					pageLoadComplete((String) msg.obj);
					
					// Open master notes dialog
					justOpenMasterNotesDialog();
					
					// Refresh notes and highlights
					mHandler.dispatchMessage(mHandler.obtainMessage(91));

					break;
				case 20:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_DID_GOTO_PAGE");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}

					didGotoPage((String) msg.obj);
					
					// Open master notes dialog
					justOpenMasterNotesDialog();
					
					break;
				case 21:
				case 22:
				case 23:
				case 24:
					// Redraw highlights and stickies
					clearAllHighlightsAndStickys();
					refreshAllChapterHighlights();
					refreshStickys();
					break;
				case 25:
					mPrefIsCollabChecked = (Boolean) msg.obj;
					// commit() writes the preference synchronously on this thread.
					mEditor.putBoolean("collab_highlights_on", mPrefIsCollabChecked);
					mEditor.commit();
					break;
				case 27:
					String collabStickyMashup = (String) msg.obj;
					int collabStickyX;
					int collabStickyY;
					float collabStickyValue;
					try {
						// Fields are x, y, then value. Each is parsed as a float and truncated, so
						// "12.7" becomes 12. A NullPointerException or an unparseable number drops
						// the sticky without drawing anything.
						String[] collabStickyParts = Utils.stringArrayFromMashup(collabStickyMashup);
						collabStickyX = (int) Float.parseFloat(collabStickyParts[0]);
						collabStickyY = (int) Float.parseFloat(collabStickyParts[1]);
						collabStickyValue = Float.parseFloat(collabStickyParts[2]);
					} catch (NullPointerException e) {
						e.printStackTrace();
						break;
					} catch (NumberFormatException e) {
						e.printStackTrace();
						break;
					}
					showOnScreenCollabSticky(collabStickyX, collabStickyY, (int) collabStickyValue);
					break;
				case 28:
					clearAllHighlightsAndStickys();
					refreshAllChapterHighlights();
					
					// Set placeholder xpath to the first element on screen
					if (!mIsPDF) {
						mWebView.loadUrl("javascript:Xan.findLeftMostOnScreenElementXpath()");
					}
					
					refreshStickys();
					break;
				case 30:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_ON_PAGE_LEFT");
					
					// Wait before drawing stickies
					mHandler.sendMessageDelayed(Message.obtain(mHandler, 28), 100L);
					break;
					
				case 29:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_ON_PAGE_RIGHT");
					
					// Wait before drawing stickies
					mHandler.sendMessageDelayed(Message.obtain(mHandler, 28), 100L);
					break;
					
				case 35:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SET_LEFTMOST_ELEM_XPATH");
					
					String placeHolderXpath = (String) msg.obj;
					
					if (mIsManual && placeHolderXpath != null) {
						placeHolderXpath = fixXPathForManual(placeHolderXpath);
					}
					
					mController.setPlaceHolderXpath(placeHolderXpath);
					mController.notifyObservers();
					break;
					
				case 33:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_NOTES_SHOW_VIEW_UBERNOTE");
					mCommentsAndHighlightsDialog.dismiss();
					showNotesViewUberNote();
					break;
				
				case 94:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_NOTES_SHOW_VIEW_ORPHANED");
					showNotesViewOrphaned();
					break;
					
				case 39:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_NOTES_FLIP_BACK");
					setDialogCustomTitleBackListener(mCommentsAndHighlightsDialog, null);
					((TextView) mCommentsAndHighlightsDialog.findViewById(R.id.dialogTitleText)).setText("Annotations");
					// Tag 0 marks the flipper as back on its first view.
					mCommentFlipper.setTag(0);
					mCommentFlipper.showPrevious();
					break;
					
				case 32:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_NOTES_SHOW_VIEW_ARTICLE");
					showNotesViewArticle();
					break;
					
			    case 31:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_NOTES_SHOW_VIEW_COURSEPACK");
					showNotesViewCoursePack();
					break;
				
				case 34:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_GOTO_NOTE");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					mCommentsAndHighlightsDialog.dismiss();
					
					XanNote note = (XanNote) msg.obj;
					gotoNote(note);
					break;
					
				case 36:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_DO_IMAGE_DIALOG");
					
					createImageDialog();
					populateImageDialog((String) msg.obj);
					break;
				
				case 37:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SELECTED_TEXT_RETURNED");
					// Create highlight
					XanNote highlight = setUserHighlight((String) msg.obj);
					
					if (highlight != null) {
						// Record in analytics
						highlight.logNewHighlightEvent(mCreds.getUserID(), mXanUserName, mCoursePackID);
						
						// Save notes
						mLocalUserNotesAgent.createNotesFile(mLocalUser.notesList, mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()), mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));
						Log.i("XanEduReaderActivity", "SAVED HIGHLIGHT/NOTES FILE");
					}
										
					break;
				case 38:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_START_TEXT_SELECTION");
					mSelectionEvent = (MotionEvent) msg.obj;
					break;
				case 40:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SETTINGS_FLIP_BACK");
					flipSettingsViewHome();
					break;
				case 41:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SETTINGS_SHOW_NICKNAME_VIEW");
					showSettingsNickNameView();
					break;
				case 42:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SETTINGS_SHOW_LABELNAME_VIEW");
					showSettingsEditLabelView((Integer) msg.obj);
					break;
				case 43:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SETTINGS_FLIP_BACK_FROM_LABEL_EDIT");
					
					// Store the edited label for the color being edited
					String labelText = ((TextView) mSettingsFlipper.findViewById(R.id.edit_label_text_box)).getText().toString();
					// The tag stored under R.string.clear holds the index of the color being
					// edited. It selects the preference key that receives the new label.
					int labelIndex = (Integer) mSettingsFlipper.getTag(R.string.clear);
					mEditor.putString(Constants.SETTINGS_COLOR_PREF_KEYS[labelIndex], labelText);
					mEditor.commit();
					flipSettingsViewHome();
					break;
				case 45:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_CANCEL_SELECTION_NO_NODE_UNDER_POINTER");
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					break;
				case 46:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_UPDATE_SELECTION_BOX");
					if (mCurrentActionMode == null) {
						break;
					}
					Rect nativeRect = (Rect) msg.obj;
					
					// The left handle keeps the old bottom-right corner and the right handle keeps
					// the old top-left, so only the dragged corner moves. For example, current
					// (10,20,200,80) plus a left-handle rect of (50,30,60,40) gives
					// (50,30,200,80).
					switch (mLastHandleTouched)
					{
						case -25:
							nativeRect.bottom = mCurrentSelectionRect.bottom;
							nativeRect.right = mCurrentSelectionRect.right;
							Log.d("XanEduReaderActivity", "_lastHandleTouched = HANDLE_LEFT");
							break;
						case 0:
							Log.d("XanEduReaderActivity", "_lastHandleTouched = HANDLE_NONE");
							break;
						case 25:
							nativeRect.top = mCurrentSelectionRect.top;
							nativeRect.left = mCurrentSelectionRect.left;
							Log.d("XanEduReaderActivity", "_lastHandleTouched = HANDLE_RIGHT");
							break;
						default:
							// An unexpected handle value returns here, before the scrubber is
							// hidden or the handles are redrawn.
							Log.d("XanEduReaderActivity", "should never get here");
							return;						
					}
					
					// The scrubber is hidden and disabled while selection handles show. Case 71
					// makes it visible again.
					mScrubber.setVisibility(View.INVISIBLE);
					mScrubber.setEnabled(false);
					
					updateCursorHandles(nativeRect);
					
					break;
				case 47:
					// The text is unescaped before its length is measured, so an entity such as
					// "&amp;" counts as one character against the limit.
					String selectedText = StringEscapeUtils.unescapeHtml4((String) msg.obj);
					
					int copyCount;
					// The limit comes from the "SharedBook" entry when present, otherwise 1000. A
					// selection of exactly the limit is still copied; a longer one leaves the
					// clipboard untouched.
					if (Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.containsKey("SharedBook")) {
						copyCount = Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.get("SharedBook").intValue();
					} else {
						copyCount = 1000;
					}
					
					// Bail if the selection exceeds the copy restriction
					if (selectedText.length() > copyCount) {
						showActionWarningDialog("Copy Limit", "The selection exceeded the limit for copied content. (" + copyCount + " characters) Please make a shorter selection.");
					} else {
						mClipboard.setPrimaryClip(new ClipData("text", new String[]{"text/plain"}, new ClipData.Item(selectedText)));
					}
										
					break;
				case 104:
					// The default of 5000 applies only when no "SharedBook" highlight limit is
					// configured. This case only warns; it never creates a highlight.
					int highlightCount = Constants.SPECIAL_APP_CONFIG_HIGHLIGHT_RESTRICTION.containsKey("SharedBook")
							? Constants.SPECIAL_APP_CONFIG_HIGHLIGHT_RESTRICTION.get("SharedBook").intValue() : 5000;
					showActionWarningDialog("Highlight Limit", "The selection exceeded the limit for highlighting content. (" + highlightCount + " characters) Please make a shorter selection.");
					break;
				case 77:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_FLIP_HANDLES");
					// The active handle swaps sides. When neither flag is set, the left handle
					// becomes active.
					if (mLeftCursorTouch)
					{
						mRightCursorTouch = true;
						mLeftCursorTouch = false;
						mLastHandleTouched = 25;
					}
					else
					{
						mLeftCursorTouch = true;
						mRightCursorTouch = false;
						mLastHandleTouched = -25;
					}					
					break;
				case 63:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_FOLLOW_TOC_PATH");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					if (mIsPDF)
					{
						// Both the portrait and landscape slots are reset, so the TOC target opens
						// unzoomed in either orientation.
						setPdfInfo(3, 0, 0, 1.0f);
						setPdfInfo(4, 0, 0, 1.0f);
					}
					String url = (String) msg.obj;
					followTocPath(url);
					break;
				case 48:
					String xPath = (String) msg.obj;
					mController.setPlaceHolderXpath(xPath);
					mController.notifyObservers();
					mWebView.loadUrl("javascript:Xan.gotoXPath('" + xPath + "')");
					break;
				case 49:
					String anchorUrl = (String) msg.obj;
					mController.setPlaceHolderXpath(anchorUrl);
					mController.notifyObservers();
					mWebView.loadUrl("javascript:Xan.loadAnchorUrl('" + anchorUrl + "')");
					break;
				case 50:
					setDialogCustomTitleBackListener(mShareAndExportDialog, null);
					((TextView) mShareAndExportDialog.findViewById(R.id.dialogTitleText)).setText("Action");
					mShareAndExportFlipper.setTag(0);
					mShareAndExportFlipper.showPrevious();
					break;
				case 51:
					// Cases 51, 52 and 95 open the home view first, so the sub-view flips inside a
					// dialog that is already showing.
					if (!mShareAndExportDialog.isShowing()) {
						showShareAndExportViewHome();
					}
					showShareView();
					break;
				case 52:
					if (!mShareAndExportDialog.isShowing()) {
						showShareAndExportViewHome();
					}
					if (!mIsPDF) {
						// ePub export waits for the page script to return its HTML. PDF has none,
						// so case 56 is posted with no obj.
						mWebView.loadUrl("javascript:Xan.grabHtml();");
					} else {
						mHandler.sendMessage(Message.obtain(mHandler, 56));
					}
					break;
				case 53:
					mShareAndExportDialog.dismiss();
					mShareAndExportMenu.doShareNotes();
					break;
				case 54:
					mShareAndExportDialog.dismiss();
					mShareAndExportMenu.doExportContent();
					break;
				case 56:
					showExportView((String) msg.obj);
					break;
				case 95:
					if (!mShareAndExportDialog.isShowing()) {
						showShareAndExportViewHome();
					}
					showPrintView();
					break;
				case 96:
					mShareAndExportDialog.dismiss();
					mShareAndExportMenu.doPrint();
					break;
					
				case 44:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SEARCH_RESULTS_XML_RETURNED");
					
					String searchXml = (String) msg.obj;
					
					// Build out the list view to show the results
					createSearchResultsList(searchXml);
					break;
					
				case 60:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_LOAD_NEXT_PDF");
					
					// If the action mode is on, exit it
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					// Clean up the stickies
					clearAllStickys();
					
					String initialPdfPage = (String) msg.obj;
					loadNextPdf(initialPdfPage);
					break;
				case 67:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_LOAD_NEXT_PDF_FROM_LINK");
					
					// If the action mode is on, exit it
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					// Clean up the stickies
					clearAllStickys();
					// Store current snapshot in the queue
					setMagicBackQueueSnapShot();
					
					String url1 = (String) msg.obj;
					
					loadNextPdfFromLink(url1, 0);
					
					break;
				case 58:
					if (mTocDialog != null && mTocDialog.isShowing()) {
						mTocDialog.dismiss();						
					}
					break;
					
				case 59:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_LOAD_WEBVIEW_POST_PDF");
					
					// If the action mode is on, exit it
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					// Clean up the stickies
					clearAllStickys();
					
					String rebuildUrlTc = (String) msg.obj;
					loadWebViewPostPdf(rebuildUrlTc);
					break;
					
				case 81:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_PDF_PAGE_LOAD_COMPLETE");
					
					// Dialogs saved in the activity state are reopened only once the PDF page has
					// loaded.
					if (mCurrentState != null) {
						restoreDialogState(mCurrentState);
					}
					
					// Refresh notes and highlights
					mHandler.dispatchMessage(mHandler.obtainMessage(91));
					
					break;
				case 64:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_STORE_LEFT_PDF_PAGE");
					int pdfLeftPage = msg.arg1;
					int pdfLeftPatch = msg.arg2;
					// arg1 carries the page, arg2 the patch and obj the Float scale. Cases 64, 65,
					// 66 and 74 differ only in the slot they write: 1, 2, 3 and 4.
					Float pdfLeftScale = (Float) msg.obj;
					
					setPdfInfo(1, pdfLeftPage, pdfLeftPatch, pdfLeftScale);
					mController.notifyObservers();
					break;
				case 74:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_STORE_LANDSCAPE_PDF_PAGE");
					int pdfLandscapePage = msg.arg1;
					int pdfLandscapePatch = msg.arg2;
					Float pdfLandscapeScale = (Float) msg.obj;
					
					setPdfInfo(4, pdfLandscapePage, pdfLandscapePatch, pdfLandscapeScale);
					mController.notifyObservers();
					break;
				case 66:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_STORE_PORTRAIT_PDF_PAGE");
					int pdfPortraitPage = msg.arg1;
					int pdfPortraitPatch = msg.arg2;
					Float pdfPortraitScale = (Float) msg.obj;

					setPdfInfo(3, pdfPortraitPage, pdfPortraitPatch, pdfPortraitScale);
					mController.notifyObservers();
					break;
				case 65:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_STORE_RIGHT_PDF_PAGE");
					int pdfRightPage = msg.arg1;
					int pdfRightPatch = msg.arg2;
					Float pdfRightScale = (Float) msg.obj;
					
					setPdfInfo(2, pdfRightPage, pdfRightPatch, pdfRightScale);
					mController.notifyObservers();
					break;
				case 61:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_PAGE_PDF_LEFT");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					// The flag is set before the view is rebuilt.
					mController._gotoPdfPage = true;
					
					initPdfView("");
					break;
					
				case 62:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_PAGE_PDF_RIGHT");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					mController._gotoPdfPage = true;
					
					initPdfView("");
					break;
					
				case 82:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SHOW_PRINT_RESTRICTION");
					
					showPrintRestrictionDialog();
					break;
					
				case 89:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_START_SYNC");
					Log.d("XanEduReaderActivity", "Sync menu requested");
					showSettingsSyncView();
					break;
					
				case 90:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_EXECUTE_SYNC");
					Log.d("XanEduReaderActivity", "Sync action requested");
					
					// Hide the settings dialog if asked to
					String dismiss = (String) msg.obj;
					// The settings dialog closes only when obj equals "dismiss", ignoring case. A
					// null obj leaves it open.
					if (dismiss != null && dismiss.equalsIgnoreCase("dismiss") && mSettingsDialog.isShowing()) {
						mSettingsDialog.dismiss();
					}
					
					// Check user authentication status
					if (!mCreds.getUserID().isEmpty()) {
						performSyncAction();
					}
					break;
					
				case 91:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_REFRESH_NOTES_POST_SYNC");
					Log.d("XanEduReaderActivity", "Sync requested full notes refresh");
					
					// Synchronize data structures and reload pages' data
					reloadNotesAndHighlights();
					
					break;
				
				case 92:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_STOP_TRACKING_TIME_IN_ARTICLE");
					// Stop tracking time spent reading the article
					List<Object> params = (List<Object>) msg.obj;
					String articleId = (String) params.get(0);
					Date sessionStartTime = (Date) params.get(1);
					Date sessionEndTime = (Date) params.get(2);
					
					mController.stopTrackingTimeReadingArticle(articleId, sessionStartTime, sessionEndTime, mCoursePackID, mCreds.getUserID(), mXanUserName);
					
					break;
					
				case 93:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SHOW_CUSTOM_ALERT");
					// obj is a two-item list holding the title, then the message.
					showActionWarningDialog(((List<String>) msg.obj).get(0), ((List<String>) msg.obj).get(1));
					break;
				case 57:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_HIGHLIGHT_CLICKED");
					
					// With an action mode open and not yet editing, the current mode is finished
					// and selection-change mode starts for the clicked note. With no action mode,
					// only the flags and note id are set. A click while already editing is
					// ignored.
					if (mCurrentActionMode != null && !mEditHighlightMode) {
						mEnteringEditHighlightMode = true;
						mWebViewInHighlightMode = true;
						mEditHighlightMode = true;
						mSelectedNoteId = (String) msg.obj;
						mCurrentActionMode.finish();
						startSelectionChangeMode();
					} else if (mCurrentActionMode == null) {
						mEnteringEditHighlightMode = true;
						mWebViewInHighlightMode = true;
						mSelectedNoteId = (String) msg.obj;
					}				
					
					break;
					
				case 101:
					// If the action mode is on, exit the mode
					if (mCurrentActionMode != null) {
						mCurrentActionMode.finish();						
					}
					
					// If a sticky was clicked, show the edit dialog allowing user to edit the comment
					Sticky sticky = (Sticky) msg.obj;
					if (sticky != null) {
						mSelectedNoteId = sticky.note.uniqueID;
						XanNote selectedNote = sticky.note;
						if (selectedNote != null) {
							// Hide existing comment stickys
							for (View view : mCommentsViews) {
								if (view == null) {
									continue;
								}
								
								// Comment views carry their Sticky as the view tag, while sticky
								// icons carry it on the miniSticky image.
								if (sticky.equals(view.getTag())) {
									view.setVisibility(View.GONE);
								}
							}
							
							// Hide sticky-icons
							for (View view : mStickyViews) {
								if (view == null) {
									continue;					
								}
								
								ImageView imageView = (ImageView) view.findViewById(R.id.miniSticky);
								if (imageView == null) {
									continue;
								}
								
								if (sticky.equals(imageView.getTag())) {
									view.setVisibility(View.GONE);
								}
							}
										
							// An existing note is edited with zero offsets and false. A new
							// comment instead passes the tap point and true.
							showEditCommentDialog(selectedNote, 0, 0, false, sticky.isLocalUser);
						}					
					}
					break;
					
				case 102:
					// If the action mode is on, exit the mode
					if (mCurrentActionMode != null) {
						mCurrentActionMode.finish();						
					}					
					
					// Mark the clicked comment as selected
					Sticky stickyB = (Sticky) msg.obj;
					mSelectedNoteId = stickyB.note.uniqueID;
					XanNote commentNote = stickyB.note;
					
					for (View commentView : mCommentsViews) {
						if (commentView == null) {
							continue;
						}						

						// The clicked comment box gets the active style, and every other box is
						// reset to the plain style.
						if (((Sticky) commentView.getTag()).noteEquals(commentNote)) {
							commentView.setBackgroundResource(R.drawable.comment_box_active);
							commentView.findViewById(R.id.shadow_selected).setVisibility(View.VISIBLE);
							commentView.invalidate();
						} else {
							commentView.setBackgroundResource(R.drawable.comment_box);
							commentView.findViewById(R.id.shadow_selected).setVisibility(View.GONE);
							commentView.invalidate();
						}						
					}
					
					break;
					
				case 85:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_EPUB_SEARCH_COMPLETE");
					
					// Grab search results
					Hashtable<String, ArrayList<SearchResultWrapper>> searchResults = (Hashtable<String, ArrayList<SearchResultWrapper>>) msg.obj;
					
					// Guard against zero results
					if (searchResults.isEmpty()) {
						// Still show the search results dialog
						showSearchListView(searchResults);
						
						// Remove progress spinner
						if (mSearchSpinner != null && mSearchSpinner.getVisibility() == View.VISIBLE) {
							mSearchSpinner.setVisibility(View.GONE);
						}
						
						// Re-enable text input field after search completes
						if (mEditSearch != null) {
							mEditSearch.setEnabled(true);
							mEditSearch.setFocusable(true);
							mEditSearch.setInputType(InputType.TYPE_CLASS_TEXT);
							
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
							
							mEditSearch.requestFocus();
						}
						
						break;
					}
					
					// Build out search results dialog
					
					// Fetch current spine in the current instance
					String currentSpine = (String) mEPubAgent.getSpine().get(mEPubAgent.getCurrentChapterIndex());
					
					// For each search result, separate results for current spine
					Hashtable<String, ArrayList<SearchResultWrapper>> articleResults = new Hashtable<String, ArrayList<SearchResultWrapper>>();
					
					String articleKey = getString(R.string.search_article_list);
					String packKey = getString(R.string.search_pack_list);
					
					// Prepare lists
					ArrayList<SearchResultWrapper> chapterResultList = new ArrayList<SearchResultWrapper>();
					ArrayList<SearchResultWrapper> packResultList = new ArrayList<SearchResultWrapper>();
					
					// Add the lists to the results container hash
					articleResults.put(packKey, packResultList);
					articleResults.put(articleKey, chapterResultList);
					
					// Collect all results for the pack and those of the current spine
					for (String key : searchResults.keySet()) {
						ArrayList<SearchResultWrapper> resultsPerBook = searchResults.get(key);						
						
						packResultList.addAll(resultsPerBook);
						
						for (SearchResultWrapper resultBook : resultsPerBook) {
							if (resultBook.getSpine().equals(currentSpine)) {
								chapterResultList.add(resultBook);
							}
						}
					}
					
					// Now show search list view with search results
					showSearchListView(articleResults);
					
					// Remove progress spinner
					if (mSearchSpinner != null && mSearchSpinner.getVisibility() == View.VISIBLE) {
						mSearchSpinner.setVisibility(View.GONE);
					}
					
					// Re-enable text input field after search completes
					if (mEditSearch != null) {
						mEditSearch.setEnabled(true);
						mEditSearch.setFocusable(true);
						mEditSearch.setInputType(InputType.TYPE_CLASS_TEXT);
						
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
						
						mEditSearch.requestFocus();
					}
					
					// Re-enable the search button
					if (mSearchButton != null) {
						mSearchButton.setEnabled(true);
					}
					
					break;
					
				case 88:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLE_CLEAR_SOFT_INPUT");
					
					killInputMethod(mEditSearch);
					
					break;
				case 69:
					EPubSnapshot snapshot;
					// With no obj, the controller's current position is queued.
					if (msg.obj != null) {
						snapshot = (EPubSnapshot) msg.obj;
					} else {
						snapshot = mController.getSnapshot();
					}
					
					mMagicBackQueue.add(snapshot);
					
					// Refresh options menu
					invalidateOptionsMenu();
					
					break;
					
				case 68:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_KILL_IMM");
					
					View inputView = (View) msg.obj;
					
					killInputMethod(inputView);
				
					break;
					
				case 70:
					String html = (String) msg.obj;
					storeHtml(html);
					break;
					
				case 71:
					mScrubber.setVisibility(View.VISIBLE);
					break;
					
				case 72:
					mScrubber.setVisibility(View.GONE);
					break;
					
				case 76:
					updateStickys();
					break;
					
				case 80:
					if (mActionWarningDialog != null && mActionWarningDialog.isShowing()) {
						mActionWarningDialog.dismiss();
					}
					break;
					
				case 103:
					if (mLastEvent != null) {
						// Create deep copy of last long-press event
						mLongPressDown = MotionEvent.obtain(mLastEvent);
					}
					
					// Show context menu for selected text
					initiateSelectionActionMode();
					break;
					
				case 97:
					String chapId = (String) msg.obj;
					startAssessmentActivity(chapId);
					
					break;
					
				case 98:
					// The flag is set before the chapter is reloaded into a fresh web view.
					mController._startupColumn = true;
					
					// Reload the current chapter into a fresh web view
					int chapterIndex = mEPubAgent.getCurrentChapterIndex();
					String hrefById = mEPubAgent.getManifest().getHrefById((String) mEPubAgent.getSpine().get(chapterIndex));
					initWebView();
					mWebView.getSettings().setDefaultTextEncodingName("utf-8");
					mWebView.loadUrl(getHtmlPath(hrefById));
					mWebView.requestFocus();
					break;
					
				case 99:
					pageFinished();
					if (mCurrentState != null) {
						restoreDialogState(mCurrentState);
					}
					break;
					
				case 100:
					String collabCommentMashup = (String) msg.obj;
					int collabCommentId;
					int collabCommentLeft;
					int collabCommentTop;
					int collabCommentWidth;
					int collabCommentHeight;
					try {
						String[] collabCommentParts = Utils.stringArrayFromMashup(collabCommentMashup);
						collabCommentId = Integer.parseInt(collabCommentParts[0]);
						collabCommentLeft = Integer.parseInt(collabCommentParts[1]);
						collabCommentTop = Integer.parseInt(collabCommentParts[2]);
						collabCommentWidth = Integer.parseInt(collabCommentParts[3]);
						collabCommentHeight = Integer.parseInt(collabCommentParts[4]);
					} catch (NullPointerException e) {
						e.printStackTrace();
						break;
					} catch (NumberFormatException e) {
						e.printStackTrace();
						break;
					}
					// The mashup carries width and height, while Rect needs right and bottom. For
					// example, left 10, top 20, width 100, height 50 gives (10,20,110,70).
					Rect collabCommentRect = new Rect(collabCommentLeft, collabCommentTop, collabCommentWidth + collabCommentLeft, collabCommentHeight + collabCommentTop);
					showOnScreenCollabComment(collabCommentId, collabCommentRect);
					break;
					
				case 78:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_CHECK_PDF_CLICK");
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "Pdf Single Tap");
					
					// Get offsets from the single tap event
					MotionEvent singleTapEvent = (MotionEvent) msg.obj;
					
					int singleTapXOffset = (int) singleTapEvent.getX();
					int singleTapYOffset =  (int) singleTapEvent.getY();
					
					// A tap while the comment overlay shows only commits it, whatever the result.
					// It never follows a link or opens a new comment.
					if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
						commitCommentDialog();
						break;
					}
					
					// Outside comments mode a tap is a link check. In comments mode it opens the
					// comment under the tap, or a new comment at the tap point when there is none.
					if (!mCommentsMode) {
						mPDFView.isLinkHit(singleTapXOffset, singleTapYOffset);
						
					} else {
						if (!checkAndShowComment(singleTapEvent)) {
							showEditCommentDialog(null, singleTapXOffset, singleTapYOffset, true, true);
						}
						
					}
					
					break;
				case 79:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_OPEN_URL_FROM_PDF");
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "Pdf link launching");
					
					String pdfLinkUrl = (String) msg.obj;
					
					// Only http and https links go to the browser and mailto links go to a mail
					// app. Any other scheme is ignored.
					if (URLUtil.isHttpsUrl(pdfLinkUrl) || URLUtil.isHttpUrl(pdfLinkUrl)) {
						if (Constants.DEBUG) Log.d("XanEduReaderActivity", "shouldOverrideUrlLoading() (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url) ) url = " + pdfLinkUrl);
						
						// Open web links in the browser
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfLinkUrl));
						startActivity(viewIntent);
					} else if (MailTo.isMailTo(pdfLinkUrl)) {
						if (Constants.DEBUG) Log.d("XanEduReaderActivity", "shouldOverrideUrlLoading() (MailTo.isMailTo(url)) url = " + pdfLinkUrl);
						
						// Hand mail links over to a mail app
						MailTo mailTo = MailTo.parse(pdfLinkUrl);
						Intent mailIntent = new Intent(Intent.ACTION_SEND);
						mailIntent.setType("text/plain");
						// EXTRA_EMAIL takes an array of addresses, even for a single recipient.
						mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
						mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
						mailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
						mailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
						startActivity(mailIntent);
					}
					
					break;
				case 75:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_RETURN_PAGE_TO_INITIAL");
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "Pdf Double Tap");
					
					mPDFView.initialPdfState();
					
					break;
				case 73:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "Start PDF HIGHLIGHT");
					
					// Long presses are ignored while a comment is being edited or comments mode is
					// on.
					if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE || mCommentsMode) {
						break;
					}
					
					// Get offsets from the motion event
					MotionEvent longPressEvent = (MotionEvent) msg.obj;
					
					int xOffset = (int) longPressEvent.getX();
					int yOffset =  (int) longPressEvent.getY();
					
					// A long press on an existing PDF selection reopens it for editing through
					// case 57 with its offsets. Otherwise a new highlight starts, but only on a
					// word hit while no action mode is open.
					if (mPDFView.isSelection(xOffset, yOffset)) {
						// This stores the event itself rather than a copy, unlike case 103.
						mLongPressDown = longPressEvent;
						initiateSelectionActionMode();
						
						String rawOffsets = mPDFView.editSelection();
						mHandler.sendMessage(Message.obtain(mHandler, 57, rawOffsets));
					} else {
						// New pdf highlight
						Rect rectPdf = mPDFView.wordAtPoint(xOffset, yOffset);
						if (rectPdf != null && mCurrentActionMode == null) {							
							mLongPressDown = longPressEvent;
							// Start the highlight action mode
							mCurrentActionMode = startActionMode(_highlightCallback); 
							mWebViewInHighlightMode = true;
							
							// Update visual representation of cursor handles
							enableSelectionHandles();
							
							updateCursorHandles(rectPdf);
						}	
					}
					break;
				default:
					// Unknown message codes are ignored.
					break;
			}
		}
	};
}
