package com.DormeDex.reader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.reader.classes.EPubSnapshotQueue;
import com.DormeDex.reader.classes.ViewController;
import com.DormeDex.reader.classes.XanEduWebView;
import com.DormeDex.reader.classes.helpers.CollabNoteAgent;
import com.DormeDex.reader.classes.helpers.Collaborator;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.EPubInfoObject;
import com.DormeDex.reader.classes.helpers.EPubOpenTask;
import com.DormeDex.reader.classes.helpers.LocalUser;
import com.DormeDex.reader.classes.helpers.LocalUserNoteAgent;
import com.DormeDex.reader.classes.helpers.NotesAndCommentsMenuController;
import com.DormeDex.reader.classes.helpers.PdfSearchResult;
import com.DormeDex.reader.classes.helpers.SearchResultWrapper;
import com.DormeDex.reader.classes.helpers.SimpleGestureFilter;
import com.DormeDex.reader.classes.helpers.Sticky;
import com.DormeDex.reader.classes.helpers.XHTMLSearchResult;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class XanEduReaderActivity<ReaderActivity> extends Activity implements View.OnTouchListener,
		View.OnLongClickListener, ListenerInterface, DialogInterface.OnDismissListener,
		SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface {
	private ViewController mController;
	private EPubAgent mEPubAgent;
	private EPubInfoObject mEPubInfo;
	private EPubOpenTask mEPubOpenTask;
	private PdfContainer6 mPDFDoc;
	private SeekBar mScrubber;
	private Dialog mSearchDialog;
	private XanEduWebView mWebView;
	private EditText mEditSearch;
	private SimpleGestureFilter mGestureListener;
	private GestureDetector mGestures;
	private CollabNoteAgent mCollabAgent;
	private LocalUserNoteAgent mLocalUserNotesAgent;
	private ArrayList<Collaborator> mCollabs = new ArrayList<>();
	private FrameLayout mStickyOverlayFrame;
	public FrameLayout mCommentsOverlayFrame;
	public ArrayList<Sticky> mStickys = new ArrayList<>();
	private ArrayList<View> mStickyViews = new ArrayList<>();
	private ArrayList<View> mCommentsViews = new ArrayList<>();
	private LocalUser mLocalUser = new LocalUser();
	private View mCommentLayout;
	private NotesAndCommentsMenuController mCollabMenu;
	private ActionBar mActionBar;
	public FrameLayout mEditCommentsOverlayFrame;
	public boolean mIsSingleColumnClassDevice;
	private boolean mEnteringEditHighlightMode;
	private boolean mEditHighlightMode;
	private boolean mWebViewInHighlightMode;
	private Display mDisplay;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private String mDisplayOrientation;
	public boolean mIsManual = false;
	private boolean mGotoNoteLoad;
	private Resources mRes;
	private String mSelectedNoteId;
	private EPubSnapshotQueue mMagicBackQueue = new EPubSnapshotQueue();
	private Bundle mSearchLibraryBundle;
	private String mXPathToColumn;
	private boolean mIsPDF;
	private XanCredentials mCreds;
	private String mXanUserName = "";
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;
	private Rect mEPubFrameRect;
	private Timer mSyncTimer = new Timer();
	private XanEduDbAgent mDbAgent;
	private Bundle mCurrentState;

	private ProgressDialog mSpinnerView;
	private ActionMode mCurrentActionMode = null;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d("XanEduReaderActivity", "selected item from context menu launched on drag handle");
		switch (item.getItemId()) {
		case R.id.edit_comment:
			if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
				final EditText tv = (EditText) mCommentLayout.findViewById(R.id.comment_text_input);
				tv.requestFocus();
				tv.setSelection(tv.getText().length());
				tv.append("");
				// Delayed so the focus request has taken effect before the soft keyboard is asked
				// for.
				tv.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(tv, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 250);
				return true;
			}

			// With no selected note there is nothing to edit; the menu item is still consumed.
			if (mSelectedNoteId == null) {
				return true;
			}

			// for all the stickys in mStickys
			//
			XanNote selectedNote = getSelectedNote();
			// Every sticky matching the selected note has its comment box and mini sticky hidden.
			// An edit dialog then opens once per match.
			for (Sticky thisSticky : mStickys) {
				if (!thisSticky.noteEquals(selectedNote)) {
					continue;
				}
				for (View view : mCommentsViews) {
					if (view == null) {
						continue;
					}
					TextView box = (TextView) view.findViewById(R.id.comment_text_box);

					if (box != null && thisSticky.equals(box.getTag())) {
						view.setVisibility(View.GONE);
					}
				}

				for (View view : mStickyViews) {
					if (view == null) {
						continue;
					}
					ImageView stickyView = (ImageView) view.findViewById(R.id.miniSticky);

					if (stickyView != null && thisSticky.equals(stickyView.getTag())) {
						view.setVisibility(View.GONE);
					}
				}
				showEditCommentDialog(selectedNote, 0, 0, true, thisSticky.isLocalUser);
			}
			return true;
		case R.id.delete_comment:
			// Any open edit overlay is discarded before deleting.
			if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
				mEditCommentsOverlayFrame.removeAllViews();
				mEditCommentsOverlayFrame.setVisibility(View.GONE);
			}

			XanNote noteToDelete = getSelectedNote();
			if (noteToDelete != null) {
				showDeleteCommentDialog(noteToDelete);
			} else {
				killInputMethod((EditText) null);
				clearAllHighlightsAndStickys();
				reloadNotesAndHighlights();
			}
			return true;
		}
		return true;
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);

		// Closing the menu always ends selection and every highlight-edit mode flag. Comment boxes
		// then get their normal background back.
		mSelectedNoteId = null;

		// Remove HighlightsAndNotes view flags and backgrounds
		mEnteringEditHighlightMode = false;
		mEditHighlightMode = false;
		mWebViewInHighlightMode = false;
		mCurrentActionMode = null;

		for (View view : mCommentsViews) {
			if (view != null) {
				view.setBackgroundResource(R.drawable.comment_box);
				View shadowView = view.findViewById(R.id.shadow_selected);
				shadowView.setVisibility(View.GONE);
			}
		}
	}

	private void gotoNote(XanNote note) {
		String href = note.chapterRelativeHref;
		String xPathToColumn = note.startXPath;
		boolean isPDF = href.endsWith(".pdf");

		if (!mIsPDF && isPDF) {
			// This is an exception to the rule. Since a user has landed in
			// an html chapter and wants to navigate to a pdf note, we send
			// the data to an alternative load up. See loadNextPdfFromLink()
			//
			int offset = 0;
			try {
				offset = Integer.parseInt(note.startOffset);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			// The stored offset is one above the page index used here, so "5" opens page 4. "0",
			// "1" and unparsable text all land on page 0.
			offset = offset - 1;
			if (offset <= 0) {
				offset = 0;
			}
			loadNextPdfFromLink(href, offset);
		} else if (!mIsPDF && !isPDF) {
			// The flag and target XPath are recorded before a new chapter load begins. When the
			// chapter is already shown, the script jumps straight to the XPath instead.
			mGotoNoteLoad = true;
			mXPathToColumn = xPathToColumn;
			if (mWebView.getUrl().contains(href)) {
				mWebView.loadUrl("javascript:Xan.gotoXPath('" + jsString(xPathToColumn) + "')");
			} else {
				mWebView.loadUrl(getHtmlPath(href));
			}
		} else if (mIsPDF && isPDF) {
			int offset = 0;
			try {
				offset = Integer.parseInt(note.startOffset);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			offset = offset - 1;
			if (offset <= 0) {
				offset = 0;
			}

			if (mPDFDoc.getCurrentUrl().contains(href)) {
				mController.gotoPdfPage(mPDFDoc, offset);
			} else {
				loadNextPdfFromLink(href, offset);
			}
		} else { // mIsPDF && !isPDF
			mGotoNoteLoad = true;
			mXPathToColumn = xPathToColumn;
			loadWebViewPostPdf(getHtmlPath(href));
		}
	}

	private void gotoSearchResult(SearchResultWrapper result) {
		if (result.isPDF()) {
			gotoPdfSearchResult(result._pdfSearchResults);
		} else if (result.isXhtml()) {
			gotoSearchResult(result._xhtmlSearchResults);
		} else if (result.isHighlightAndNote()) {
			gotoNote(result._highlightsAndNotesSearchResult.note);
			result._highlightsAndNotesSearchResult.note.LogHighlightAndNoteSearchedEvent(mEditSearch.getText()
					.toString(), "yes", mCreds.getUserID(), mXanUserName, result._pacID);
		} else {
			// A result of no other kind opens the master note view, creating the db agent and
			// collab menu first if needed.
			getDbAgent();
			if (mCollabMenu == null) {
				setupCollabMenu();
			}
			showNotesViewUberNote();
		}
	}

	private void gotoSearchResult(XHTMLSearchResult result) {
		String href = mEPubAgent.getManifest().getHrefById(result.chapSpineKey);
		String currentUrl = mWebView.getUrl();
		// getUrl() is null before any page has loaded. Treating it as empty forces a full chapter
		// load.
		if (currentUrl == null) {
			currentUrl = "";
		}
		String xPathToColumn = result.containerXpath;
		int offset = result.textOffset;

		String textXpath = result.textXpath;
		if (currentUrl.contains(href)) {
			mWebView.loadUrl("javascript:Xan.gotoXPath('" + jsString(xPathToColumn) + "')");
		} else {
			mGotoNoteLoad = true;
			mXPathToColumn = xPathToColumn;
			if (mIsPDF) {
				loadWebViewPostPdf(getHtmlPath(href));
			} else {
				mWebView.loadUrl(getHtmlPath(href));
			}
		}
		if (mSearchDialog != null && mSearchDialog.isShowing()) {
			mSearchDialog.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	private void showOnScreenCollabSticky(final int spineKeyIndex, int offsetLeft, int offsetTop) {
		// Indices beyond either list are ignored, because the set() below needs an existing slot.
		if (spineKeyIndex >= mStickyViews.size() || spineKeyIndex >= mStickys.size()) {
			return;
		}

		// The old view at this index is hidden before it is replaced, so two stickys never show
		// for one note.
		if (mStickyViews.get(spineKeyIndex) != null) {
			View view = mStickyViews.get(spineKeyIndex);
			view.setVisibility(View.GONE);
			view.setOnClickListener(null);
			mStickyOverlayFrame.invalidate();
		}
		final Sticky sticky;
		sticky = mStickys.get(spineKeyIndex);
		mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight = mDisplay.getHeight();

		if (mDisplayWidth >= mDisplayHeight) {
			mDisplayOrientation = "landscape";
		} else {
			mDisplayOrientation = "portrait";
		}

		// Highlights outside the frame horizontally get no sticky.
		if (offsetLeft < 0 || offsetLeft > mEPubFrameRect.right) {
			return;
		}

		/** Inflate sticky **/
		View eachStickyView = null;
		eachStickyView = getLayoutInflater().inflate(R.layout.mini_sticky_note, null);

		// creating params and setting them
		RelativeLayout parent = (RelativeLayout) eachStickyView.findViewById(R.id.miniStickyParent);
		ImageView stickyView = (ImageView) parent.findViewById(R.id.miniSticky);

		// A numeric highlightType is used directly as an index into STICKY_SMALL_BG, so "3" gives
		// 3. Any value other than "highlight-user" must parse as an int within that array. Inline
		// comments always use 6.
		int styleMapIndex = 0;
		if (!sticky.note.isInlineComment() && !sticky.note.highlightType.equalsIgnoreCase("highlight-user")) {
			styleMapIndex = Integer.parseInt(sticky.note.highlightType);
		} else {
			styleMapIndex = 6;
		}

		// A non-inline "highlight-user" note uses 7. An inline comment keeps 6 even with that
		// type.
		if (!sticky.note.isInlineComment() && sticky.note.highlightType.equalsIgnoreCase("highlight-user")) {
			styleMapIndex = 7;
		}

		stickyView.setImageResource(Constants.STICKY_SMALL_BG[styleMapIndex]);

		stickyView.setTag(sticky);

		stickyView.setOnClickListener(_collabStickyListener);

		if (sticky.note.isInlineComment()) {
			stickyView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.drawable.nmb_annotation_comment_margin_hvr);
						break;
					case MotionEvent.ACTION_UP:
						v.setBackgroundResource(R.drawable.nmb_annotation_comment_margin);
						break;
					}
					// Returning false lets the click listener still fire after the pressed-state
					// background change.
					return false;
				}
			});
		}

		// In portrait, on single-column devices and for PDFs, the sticky sits 20dp in from the
		// right edge. For example, on a 1280px display at density 2 it is 1240px in. In two-column
		// landscape, a highlight in the left half goes to the left margin instead. Top padding is
		// always offsetTop minus 5dp.
		if (!"landscape".equalsIgnoreCase(mDisplayOrientation) || mIsSingleColumnClassDevice || mIsPDF) {
			parent.setPadding(mDisplayWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
					mRes.getDisplayMetrics()), offsetTop
					- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mRes.getDisplayMetrics()), 0, 0);
		} else {
			if (offsetLeft < (mDisplayWidth / 2)) {
				parent.setPadding(0, offsetTop
						- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mRes.getDisplayMetrics()), 0,
						0);
			} else {
				parent.setPadding(mDisplayWidth
						- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mRes.getDisplayMetrics()),
						offsetTop
								- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mRes.getDisplayMetrics()),
						0, 0);
			}
		}

		mStickyOverlayFrame.addView(parent);

		mStickyViews.set(spineKeyIndex, eachStickyView);

		if (Constants.DEBUG)
			Log.d("XanEduReaderActivity", "onscreencollabsticky added : " + stickyView.toString());

	}

	@SuppressWarnings("deprecation")
	private void showOnScreenCollabComment(final int spineKeyIndex, Rect rect) {
		if (spineKeyIndex >= mCommentsViews.size() || spineKeyIndex >= mStickys.size()) {
			return;
		}

		if (mCommentsViews.get(spineKeyIndex) != null) {
			View view = mCommentsViews.get(spineKeyIndex);
			view.setVisibility(View.GONE);
			view.setOnClickListener(null);
			mCommentsOverlayFrame.invalidate();
		}
		final Sticky sticky;
		sticky = mStickys.get(spineKeyIndex);

		/** Inflate comment callout **/
		View eachCommentboxView = null;
		eachCommentboxView = getLayoutInflater().inflate(R.layout.comments_box, null);

		/** Setup callout layout parameters **/
		final RelativeLayout parent = (RelativeLayout) eachCommentboxView.findViewById(R.id.commentBoxParent);

		/** Add comment callout view to overlayframe **/
		mCommentsOverlayFrame.addView(parent);

		/** Setup Comment Textbox properties **/
		final EditText commentTextbox = (EditText) eachCommentboxView.findViewById(R.id.comment_text_box);
		commentTextbox.setTextSize(TypedValue.COMPLEX_UNIT_PT, 14);
		commentTextbox.setTextScaleX(1.0f);

		/** Setup event capture layer **/
		final View eventCapture = eachCommentboxView.findViewById(R.id.commentEventCapture);
		eventCapture.setTag(sticky);
		parent.setTag(sticky);

		/** Register context menu **/
		if (sticky.isLocalUser) {
			// Only the local user's comments get the edit/delete context menu.
			this.registerForContextMenu(eventCapture);
		}
		eventCapture.setOnClickListener(_collabStickyListener);

		commentTextbox.setText(sticky.note.noteText);

		/** Place comment callout after setting the height and width **/
		FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) parent.getLayoutParams();

		// The callout takes its size and position directly from rect, in pixels.
		parms.height = rect.height();
		parms.width = rect.width();
		parent.setLayoutParams(parms);
		parent.setX(rect.left);
		parent.setY(rect.top);

		mCommentsViews.set(spineKeyIndex, parent);

		if (Constants.DEBUG)
			Log.d("XanEduReaderActivity", "onscreencollabadded added : " + commentTextbox.toString());
		mCommentsOverlayFrame.invalidate();

	}

	public void setHighlightsByCollaborator(Collaborator collab) {
		String currentUrl = mWebView.getUrl();
		String style;
		for (XanNote note : collab.notes) {
			// Only notes in the chapter currently shown are highlighted. Stickys are then rebuilt
			// for all of them.
			if (currentUrl.contains(note.chapterRelativeHref)) {
				if (note.highlightType.equalsIgnoreCase("highlight-user")) {
					style = note.highlightType;
				} else {
					// Non-user highlight types get a prefixed style; for example type "3" becomes
					// "highlight-localuser-03".
					style = "highlight-localuser-0" + note.highlightType;
				}
				// This is the command to create a note for a highlight
				String commandArgsString = "'" + jsString(note.startXPath) + "', Number('"
						+ jsString(String.valueOf(note.startOffset)) + "'), '" + jsString(note.endXPath)
						+ "', Number('" + jsString(String.valueOf(note.endOffset)) + "'), '" + jsString(note.uniqueID)
						+ "', '" + jsString(style) + "'";
				mWebView.loadUrl("javascript:Xan.performHighlightForPathsAndOffsetsWithIdAndStyle (" + commandArgsString
						+ ")");
			}
		}
		clearAllStickys();
		refreshStickys();
	}

	private static String jsString(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c < 0x20
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public XanEduDbAgent getDbAgent() {
		if (mDbAgent == null) {
			mDbAgent = new XanEduDbAgent(this);
		}
		return mDbAgent;
	}

	private void removeListeners() {
		if (this.mController != null) {
			mController.removeAllListeners();
		}
	}

	/**
	 * After the epub is prepared, we need to initialize the rest of the
	 * variables, etc.
	 */
	public void init(EPubInfoObject ePubInfo) {
		Log.d("XanEduReaderActivity", "init");
		mEPubInfo = ePubInfo;
		mEPubAgent = ePubInfo.mEPubAgent;
		mCollabs = ePubInfo.mCollabs;
		mCollabAgent = ePubInfo.mCollabAgent;
		mStickys = ePubInfo.mStickys;
		if ("manual".equalsIgnoreCase(mEPubAgent.getPackID())) {
			mIsManual = true;
		}

		mLocalUserNotesAgent = new LocalUserNoteAgent(this, mEPubAgent);
		mLocalUser.notesList = mLocalUserNotesAgent.getLocalUserXanNotes();
		mLocalUser.hasNotes = !mLocalUser.notesList.isEmpty();

		String curUberNote = mLocalUserNotesAgent.getLocalUserMasterNote();
		// Only while this preference is absent does an empty local master note fall back to the
		// one stored for this pack.
		if (!mPrefs.contains("adopted_local_master_note")) {
			if (curUberNote == null || curUberNote.isEmpty()) {
				curUberNote = mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID());
			}
			mEditor.putBoolean("adopted_local_master_note", true);
		}
		// The local master note is written to the db only when it has a date.
		if (curUberNote != null) {
			String curUberNoteDate = mLocalUserNotesAgent.getLocalUserMasterNoteDate();
			if (curUberNoteDate != null) {
				mDbAgent.updateUberNote(mEPubAgent.getPackID(), curUberNote, curUberNoteDate);
			}
		}

		addLocalUserStickys();

		// Without a user ID there is no sync. With one, sync runs once now and then every 300 *
		// 1000 ms, which is five minutes.
		if (mCreds.getUserID().isEmpty()) {
			mSpinnerView.dismiss();
			mSpinnerView.setTitle("");
		} else {
			mHandler.dispatchMessage(mHandler.obtainMessage(90));

			// Five minute timer for background sync
			mSyncTimer = new Timer();
			mSyncTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.dispatchMessage(mHandler.obtainMessage(90));
				}
			}, 300 * 1000L, 300 * 1000L);
		}
		// The open task has finished its job once init runs.
		mEPubOpenTask = null;

		/** Setup GUI components **/
		mActionBar = getActionBar();

		// The color is ARGB, so this is an opaque white action bar.
		mActionBar.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		mActionBar.show();

		mScrubber.setOnSeekBarChangeListener(this);
		mScrubber.setPadding(24, 0, 24, 12);

		/** Setup controller logic **/
		int index = mEPubAgent.getCurrentChapterIndex();
		String key = (String) mEPubAgent.getSpine().get(index);
		String href = mEPubAgent.getManifest().getHrefById(key);

		mController = new ViewController(this, mHandler, mScrubber);
		mController.addListener(mEPubAgent);
		mController.setState(mEPubAgent);
		mController.startTrackingTimeReadingArticle();

		// Restores back-navigation history saved with the activity state.
		if (mCurrentState != null && mCurrentState.containsKey("xanedu.state.magic.back.queue")) {
			ArrayList tempList = mCurrentState.getParcelableArrayList("xanedu.state.magic.back.queue");
			if (!tempList.isEmpty())
				mMagicBackQueue.addAll(tempList);
		}
		/** Create layout components **/
		mGestureListener = new SimpleGestureFilter(mHandler);
		// Gesture callbacks are delivered through mHandler. Long presses are off so they do not
		// compete with the view's own long-click handling.
		mGestures = new GestureDetector(this, mGestureListener, mHandler);
		/** Setup gesture listeners **/
		mGestures.setIsLongpressEnabled(false);

		/** Initialize all Web Components **/
		this.initWebView();
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");

		// A search result passed in from the library takes precedence over the current chapter.
		// The bundle is always cleared before navigating or calling init again, so a retry runs
		// with no bundle and opens the current chapter instead of recursing.
		if (mSearchLibraryBundle != null) {
			mIsPDF = mSearchLibraryBundle.getBoolean("com.DormeDex.reader.interfaces.Constants.SearchResultISPDF",
					false);
			ArrayList<PdfSearchResult> pdfSearchResults;
			XHTMLSearchResult xhtmlSearchResult;
			try {
				if (mIsPDF) {
					pdfSearchResults = getPdfSearchResultsFromXml(mSearchLibraryBundle
							.getString("com.DormeDex.reader.interfaces.Constants.SearchResultToString"));
					PdfSearchResult pdfSearchResult = null;
					if (pdfSearchResults != null && !pdfSearchResults.isEmpty()) {
						pdfSearchResult = pdfSearchResults.get(0);
					}
					if (pdfSearchResult == null) {
						mSearchLibraryBundle = null;
						// A retry re-runs the whole of init, including a new sync timer.
						this.init(mEPubInfo); // Error condition. Restart
					} else {
						clearViewForPdf();
						mSearchLibraryBundle = null;
						this.gotoPdfSearchResult(pdfSearchResult);
					}
				} else {
					xhtmlSearchResult = getSearchResultsFromXml(mSearchLibraryBundle
							.getString("com.DormeDex.reader.interfaces.Constants.SearchResultToString")).get(0);
					if (xhtmlSearchResult == null) {
						mSearchLibraryBundle = null;
						this.init(mEPubInfo); // Error condition. Restart
					} else {
						mSearchLibraryBundle = null;
						this.gotoSearchResult(xhtmlSearchResult);
					}
				}
			} catch (NullPointerException ex) {
				mSearchLibraryBundle = null;
				this.init(mEPubInfo); // Error condition. Restart
			}
		} else if (href.endsWith(".pdf")) {
			clearViewForPdf();
			/** Check for PDF files **/
			String path = getPdfPath(href);
			this.initPdfView(path);
		} else {
			mIsPDF = false;
			// The HTML path marks the startup column before the first chapter load.
			mController._startupColumn = true;
			mWebView.loadUrl(getHtmlPath(href));
			mWebView.requestFocus();
		}
	}
}
