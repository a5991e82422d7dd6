/*
 * Runs the reading screen for one pack: HTML chapters show in a web view steered by javascript:
 * calls into a page-side Xan object, and PDF chapters open in a PdfContainer6 drawn by a
 * PdfImageManipulateView. The web view clients, JavaScript bridge, gesture filter, controller and
 * menu controllers are built with mHandler, whose switch turns numbered messages into paging,
 * selection, highlight, comment, dialog, search and sync work. onResume starts an EPubOpenTask,
 * and init then builds the ViewController and loads the first chapter. After page changes,
 * highlights and stickies are cleared and redrawn from mLocalUser and mCollabs. saveState records
 * and closes open dialogs, and restoreDialogState reopens one after a page loads.
 */
package com.DormeDex.reader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.DormeDex.R;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.model.AnalyticsApi;
import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.HighlightColorAdapter;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.model.XanModel;
import com.DormeDex.model.XanModelDB;
import com.DormeDex.model.XanServer;
import com.DormeDex.reader.classes.EPubSnapshot;
import com.DormeDex.reader.classes.EPubSnapshotQueue;
import com.DormeDex.reader.classes.ViewController;
import com.DormeDex.reader.classes.XanEduJavaScriptInterface;
import com.DormeDex.reader.classes.XanEduWebChromeClient;
import com.DormeDex.reader.classes.XanEduWebView;
import com.DormeDex.reader.classes.XanEduWebViewClient;
import com.DormeDex.reader.classes.helpers.CollabNoteAgent;
import com.DormeDex.reader.classes.helpers.Collaborator;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.EPubInfoObject;
import com.DormeDex.reader.classes.helpers.EPubOpenTask;
import com.DormeDex.reader.classes.helpers.ExpandableSearchListAdapter;
import com.DormeDex.reader.classes.helpers.ImageManipulateView;
import com.DormeDex.reader.classes.helpers.LocalUser;
import com.DormeDex.reader.classes.helpers.LocalUserNoteAgent;
import com.DormeDex.reader.classes.helpers.NotesAndCommentsMenuController;
import com.DormeDex.reader.classes.helpers.PdfAccessNotifier;
import com.DormeDex.reader.classes.helpers.PdfImageManipulateView;
import com.DormeDex.reader.classes.helpers.PdfSearchArrayAdapter;
import com.DormeDex.reader.classes.helpers.PdfSearchResult;
import com.DormeDex.reader.classes.helpers.SearchArrayAdapter;
import com.DormeDex.reader.classes.helpers.SearchResultWrapper;
import com.DormeDex.reader.classes.helpers.SettingsMenuController;
import com.DormeDex.reader.classes.helpers.ShareAndExportMenuController;
import com.DormeDex.reader.classes.helpers.SimpleGestureFilter;
import com.DormeDex.reader.classes.helpers.Sticky;
import com.DormeDex.reader.classes.helpers.TOCArrayAdapter;
import com.DormeDex.reader.classes.helpers.XHTMLSearchResult;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import com.DormeDex.reader.parsers.SearchPdfSaxParser;
import com.DormeDex.reader.parsers.SearchSaxParser;
import com.DormeDex.reader.utils.FileUtils;
import com.DormeDex.reader.utils.Utils;
import com.DormeDex.structure.ManifestItem;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

/**
 * The activity is its own listener for several sources: touch and long click on the web view (and
 * touch on the sticky overlay for PDFs), dismissal of the settings dialog, changes on the scrubber
 * seek bar, and the searcher and sync callbacks that XanModel reports back through
 * EPubSearcherInterface and SyncInterface.
 */
@SuppressWarnings("deprecation")
@SuppressLint("ClickableViewAccessibility")
public class XanEduReaderActivity<ReaderActivity> extends Activity implements View.OnTouchListener, View.OnLongClickListener, ListenerInterface, DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface {

	private static final String TAG = "XanEduReaderActivity";

	private static final boolean DEBUG_LOCAL = true;

	// keys for saving the state of the activity
	private static final String STATE_SYNCING = "xanedu.syncing";

	// dialog identifiers
	private static final int DIALOG_SHARE = 1;
	/**
	 * Identifiers passed as menuType to setMenuDialogParams. Its phone and tablet switches each
	 * pick a width, height, x offset and gravity per identifier; an identifier with no case of its
	 * own falls to the default branch.
	 */
	private static final int DIALOG_IMAGE = 2;
	private static final int DIALOG_COLOR_CHANGE = 3;
	private static final int DIALOG_TOC = 4;
	private static final int DIALOG_SEARCH = 5;
	private static final int DIALOG_NOTES = 6;
	private static final int DIALOG_SETTINGS = 7;
	private static final int DIALOG_UBERNOTE = 8;
	private static final int DIALOG_PDF = 9;
	private static final int DIALOG_ACTION = 10;

	// preferences
	private SharedPreferences mPrefs;
	/**
	 * A single editor taken from mPrefs and reused everywhere. A put stays pending in it until
	 * some commit runs, so a put with no commit of its own, as in init, is written by the next
	 * commit anywhere in the activity.
	 */
	private SharedPreferences.Editor mEditor;
	/**
	 * Mirrors the "collab_highlights_on" preference. When false, refreshAllChapterHighlights,
	 * refreshStickys and updateStickys skip every collaborator's notes and draw only the local
	 * user's. HANDLER_HIGHLIGHT_SWITCHED rewrites it and the preference together.
	 */
	private boolean mPrefIsCollabChecked;

	// horizontal dialog padding
	private static final int DIALOG_PADDING_X = 8;

	// handle movement identifiers
	private static final int HANDLE_NONE = 0;
	private static final int HANDLE_DRAG = 50;

	private static final int HANDLE_SLOP = 60;
	/**
	 * Values kept in mLastHandleTouched. HANDLER_UPDATE_SELECTION_BOX uses them to merge a
	 * returned rect with the old one: after a left-handle drag it keeps the old bottom-right
	 * corner, after a right-handle drag the old top-left, with HANDLE_NONE it takes the rect as
	 * is, and with any other value it returns without moving the handles.
	 */
	private static final int HANDLE_LEFT = -25;
	private static final int HANDLE_RIGHT = 25;
	/**
	 * Copy of the press that opened selection mode. In onTouch, an ACTION_DOWN more than 60 px
	 * from it on either axis finishes the action mode. cancelSelectionMode sets it back to null.
	 */
	private MotionEvent mLongPressDown;
	/**
	 * Copy of the last ACTION_DOWN, taken with MotionEvent.obtain in onTouch. onLongClick and
	 * HANDLER_START_SELECTION_MODE copy it into mLongPressDown, so a long press must follow a down
	 * event that onTouch has seen.
	 */
	private MotionEvent mLastEvent;
	private MotionEvent mSelectionEvent;
	/**
	 * Pointer id recorded on ACTION_DOWN by the comment editor's drag handle and corner handles;
	 * ACTION_MOVE looks up that pointer's index so the box follows the finger that went down
	 * first.
	 */
	private int mActivePointerId;
	/**
	 * Written only on ACTION_DOWN in the touched handle's own coordinates. Each ACTION_MOVE
	 * measures dx and dy against these values, not against the previous move.
	 */
	private float mLastDragY;
	private float mLastDragX;
	/**
	 * Which selection handle was dragged last. onTouch resets it to HANDLE_NONE on an ACTION_DOWN
	 * that is not on a handle, updateTempHighlight sets it after each drag step, and
	 * HANDLER_FLIP_HANDLES swaps it together with the two touch flags.
	 */
	private int mLastHandleTouched;
	/**
	 * Read from the theme's actionBarSize in onCreate, onRestart, onStart and onResume, replacing
	 * the value from getHeight, which is 0 before the bar is laid out. setMenuDialogParams adds it
	 * to each dialog's y offset and falls back to the bar's current height while it is still 0.
	 */
	private float mActionBarHeight;
	/**
	 * Visible window frame, created by getDisplayMetrics and refilled in place by
	 * getEPubFrameViewMetrics and the comment dialogs. Those refills need the Rect to exist, which
	 * holds once onCreate has called getDisplayMetrics.
	 */
	private Rect mDisplayRect;
	/**
	 * Screen rect of the epub frame from getGlobalVisibleRect. Raw touch coordinates minus its
	 * left and top give frame-relative points for the handle math, and its width is passed to
	 * Xan.pageLoadComplete.
	 */
	private Rect mEPubFrameRect;
	/**
	 * Rect the selection handles were last placed on. When a drag would push one handle past the
	 * other, updateTempHighlight re-places the handles on this rect instead of asking the page for
	 * a new corner.
	 */
	private Rect mCurrentSelectionRect;
	private Rect mUberRect;

	// display
	private Display mDisplay;
	private int mDisplayHeight;
	private int mDisplayWidth;
	/**
	 * Either "portrait" or "landscape", recomputed by getDisplayMetrics, updateOSD and
	 * showOnScreenCollabSticky. It chooses the PDF zoom slot to reset on paging, sticky placement
	 * and the dialog size branch in setMenuDialogParams.
	 */
	private String mDisplayOrientation;
	private Resources mRes;

	/**
	 * Fetched in onResume; HANDLER_PERFORM_COPY writes plain text to it when the selection is
	 * within the copy limit.
	 */
	private ClipboardManager mClipboard;

	// last coordinates of the selection handles
	private HandleCoords mLeftHandleLastXY = new HandleCoords();
	/**
	 * Last frame-space corners passed to moveLeftHandle and moveRightHandle. updateTempHighlight
	 * compares a new drag point with the other handle's corner to decide whether the handles would
	 * cross.
	 */
	private HandleCoords mRightHandleLastXY = new HandleCoords();
	private HandleCoords mDragHandleLastXY = new HandleCoords();

	// flags for tracking handle positions
	private boolean mLeftCursorTouch = false;
	/**
	 * Set true by the handle images' own touch listeners and cleared on ACTION_UP or by
	 * cancelSelectionMode. While either is set, onTouch treats ACTION_MOVE as a handle drag and
	 * returns true on ACTION_DOWN.
	 */
	private boolean mRightCursorTouch = false;
	private boolean mDragHandleTouch = false;

	// magic back related
	private EPubSnapshotQueue mMagicBackQueue = new EPubSnapshotQueue();
	/**
	 * Toolbar button that pops a snapshot off mMagicBackQueue. setupMagicBackButtonUsefulness
	 * enables it at full opacity while the queue has entries and disables it at half opacity when
	 * the queue is empty.
	 */
	private ImageButton magicBackButton;

	// Notes stuff
	private LinearLayout mTextBubble;
	/**
	 * uniqueID of the note being edited or acted on. getSelectedNote matches with contains rather
	 * than equals, so a note is found when its id appears anywhere inside the stored string, as
	 * with the raw offsets sent by the PDF long-press path.
	 */
	private String mSelectedNoteId;
	/**
	 * Note most recently built by setUserHighlight; it is set to null and returned when the mashup
	 * has fewer than five fields.
	 */
	private XanNote mTempNote;
	private String mTempHighlightParams;
	/**
	 * When set before a chapter load, pageLoadComplete skips the percent-based column and jumps to
	 * mXPathToColumn instead, then clears the flag. gotoNote, gotoSearchResult and jumpToSnapshot
	 * set both together.
	 */
	private boolean mGotoNoteLoad;
	/**
	 * Set by the "comment" item of the selection menu. setUserHighlight then marks the new note as
	 * a comment, resets the flag and opens the sticky editor for it.
	 */
	private boolean mIsCommentCreator;
	/**
	 * Reads and writes the local user's notes file; created in init, so note and highlight paths
	 * assume init has run.
	 */
	private LocalUserNoteAgent mLocalUserNotesAgent;
	private File mLocalUserNotesBaseDir;
	/**
	 * Created lazily by getDbAgent, which onResume calls, and closed in onStop. It holds the
	 * master note text and date per pack id.
	 */
	private XanEduDbAgent mDbAgent;

	// views
	private LinearLayout mSeekBarLayout;
	private RelativeLayout mPageInfoLayoutLeft;
	/**
	 * Shown only for HTML on devices that are not single-column, in portrait; updateOSD fills it
	 * with the next column's percent and hides it in every other case.
	 */
	private RelativeLayout mPageInfoLayoutRight;
	private TextView mPageAndTotalPageLeft;
	private TextView mPageAndTotalPageRight;
	private TextView mPageTitleLeft;
	private TextView mPageTitleRight;
	// View for displaying percent into the epub when using the scrubber
	private TextView mPagePercentBubble;
	/**
	 * Seek bar whose progress is the chapter progress percent. setUpScrubber hides it when the
	 * chapter has too few columns, and the selection code hides and disables it while handles are
	 * shown.
	 */
	private SeekBar mScrubber;
	/**
	 * True while the percent bubble is showing during a scrubber drag; set by the STARTED and
	 * CHANGING messages and cleared by HANDLER_SEEKBAR_CHANGED.
	 */
	private boolean mScrubberIsActive;

	//used to hold the handles for selection
	private FrameLayout mOSDFrame;
	private FrameLayout mEPubFrame;
	private RelativeLayout mVideoParent;
	private View mCommentParent;
	/**
	 * Holds the PDF inline comment callouts built by showOnScreenCollabComment. Public so helper
	 * classes can reach it; initPdfView sizes it to the rendered page.
	 */
	public FrameLayout mCommentsOverlayFrame;
	/**
	 * Holds the single comment editor. Its VISIBLE state is what the handler, option items and
	 * sticky listener check to learn that an edit is pending and must go through
	 * commitCommentDialog before anything else happens.
	 */
	public FrameLayout mEditCommentsOverlayFrame;
	/**
	 * Holds the mini sticky icons. For PDFs setupSwiper makes it the touch target routed to
	 * onTouch; loadWebViewPostPdf removes that listener again.
	 */
	private FrameLayout mStickyOverlayFrame;
	/**
	 * Root frame; setMenuDialogParams sizes most dialogs from its drawing rect, and the web chrome
	 * client receives it for fullscreen video.
	 */
	private FrameLayout mUberParent;
	/**
	 * Editor box inside mCommentParent. commitCommentDialog reads the text and position from it
	 * and then sets it to null, so it is non-null only while the editor overlay is open.
	 */
	private View mCommentLayout;
	/**
	 * Display metrics captured by getEPubFrameViewMetrics; initPdfView uses its densityDpi to
	 * convert PDF point sizes to pixels, so that method must have run first.
	 */
	DisplayMetrics mMetrics;
	private View mSearchView;
	// action bar and button

	private ActionBar mActionBar;
	private ImageButton mSearchButton;

	private RelativeLayout mLeftCursorParent;
	private RelativeLayout mRightCursorParent;
	private ProgressDialog mSpinnerView;
	private ImageView mLeftCursor;
	private ImageView mRightCursor;
	private ArrayList<XanEduWebView> _backgroundViews = new ArrayList<XanEduWebView>();
	/**
	 * Null whenever no action mode is active. Both callbacks reset it in onDestroyActionMode.
	 * This is null whenever no selection or highlight action mode is open. Most handler cases
	 * finish it first.
	 */
	private ActionMode mCurrentActionMode = null;
	/**
	 * Set when a highlight is tapped. While it is true, the selection callback's
	 * onDestroyActionMode leaves the selection in place so the edit callback can take it over;
	 * initiateEditSelectionActionMode clears it.
	 */
	private boolean mEnteringEditHighlightMode;
	/**
	 * True while an existing highlight is being edited. doChangeColorListView then recolours that
	 * note instead of storing a new default colour.
	 */
	private boolean mEditHighlightMode;
	/**
	 * While true with an action mode open, onTouch consumes touches instead of passing them to the
	 * gesture detector, and the scrubber listeners send no paging messages.
	 */
	private boolean mWebViewInHighlightMode;
	/**
	 * Public so that helper classes can read the column layout choice.
	 */
	//indicates if a particular device uses a single-column layout in landscape mode.
	public boolean mIsSingleColumnClassDevice;
	/**
	 * Read from R.bool.IsPhone; chooses the phone menu resource and the phone branch of
	 * setMenuDialogParams.
	 */
	private boolean mIsPhone = false;

	// web view and epub
	private XanEduWebView mWebView;
	private XanEduWebViewClient mWebViewClient;
	private XanEduWebChromeClient mWebChromeClient;
	private XanEduJavaScriptInterface mJSInterface;
	/**
	 * Created in init. It holds the chapter index, current column, progress percent, placeholder
	 * XPath and the four PDF zoom slots, so handler cases that page or redraw depend on init
	 * having run.
	 */
	private ViewController mController;
	/**
	 * Taken from the EPubInfoObject in init; supplies the spine, manifest, pack id, chapter titles
	 * and OPF base path used to build every file URL.
	 */
	private EPubAgent mEPubAgent;
	private EPubInfoObject mEPubInfo;
	private EPubOpenTask mEPubOpenTask;
	/**
	 * Pack id from the intent extra, stored in onResume; used as the preference prefix for export
	 * and print flags and passed to analytics and search.
	 */
	private String mCoursePackID;
	private String mXPathToColumn;
	/**
	 * Saved bundle handed to onCreate, replaced by an empty bundle when there was none.
	 * restoreDialogState sets it to null after its single pass, so later page loads do not reopen
	 * dialogs again.
	 */
	private Bundle mCurrentState;

	private XanCredentials mCreds;
	private String mXanUserName = "";
	private View mLoadingView;

	private boolean _isJumpToSnapshot;

	 /**
	  * Built in init with mGestureListener and mHandler. Its long press is switched off, so long
	  * presses reach onLongClick; onTouch feeds it events only when no highlight action mode is
	  * active.
	  */
	 private GestureDetector mGestures;

	// collaboration objects
	private ArrayList<Collaborator> mCollabs = new ArrayList<Collaborator>();
	/**
	 * Sticky list shared with EPubInfoObject. A sticky's position in this list is the slot used in
	 * mStickyViews and mCommentsViews and the index passed to the page or PDF view when asking for
	 * a position.
	 */
	public ArrayList<Sticky> mStickys = new ArrayList<Sticky>();
	/**
	 * Parallel to mStickys; a slot stays null until showOnScreenCollabSticky fills it.
	 * clearAllStickys empties it and refreshStickys refills it with nulls.
	 */
	private ArrayList<View> mStickyViews = new ArrayList<View>();
	private ArrayList<Sticky> mComments = new ArrayList<Sticky>();
	/**
	 * Parallel slots for PDF comment callouts, filled by showOnScreenCollabComment and emptied by
	 * clearAllStickys.
	 */
	private ArrayList<View> mCommentsViews = new ArrayList<View>();
	// local user highlights and stickys
	private LocalUser mLocalUser = new LocalUser();
	private CollabNoteAgent mCollabAgent;
	//used for state restore, hold Collab sticky or User sticky in memory
	private Sticky mStickyOnScreen;

	// comments state
	private boolean mCommentsMode = false;
	private boolean mCommentsDisabled = false;
	/**
	 * Set in onCreate when the bookshelf item has an empty MB id or the special config disables
	 * comments. It hides every comment menu item and stops callouts from being drawn. The
	 * neighbouring mCommentsMode is true while the comment button is selected, which turns PDF
	 * taps into comment creation.
	 */
	private boolean mCommentsOff = false;
	/**
	 * Set by dragging, resizing or typing in the editor, but only when the viewer owns the
	 * comment. commitCommentDialog writes a comment only when this is true, and resets it
	 * afterwards.
	 */
	private boolean mCommentChanged = false;

	// sync
	public boolean mIsManual = false;
	/**
	 * java.util.Timer starts its own background thread as soon as it is constructed, so this
	 * thread exists from activity creation onward.
	 * Initialised here so onPause can always cancel it, even before the first resume schedules
	 * anything.
	 */
	private Timer mSyncTimer = new Timer();

	// scrubber rect
	private Rect mScrubberRect;

	/**
	 * Gesture callbacks built with mHandler in init and handed to mGestures.
	 */
	private SimpleGestureFilter mGestureListener;

	// members for pdf support
	private boolean mIsPDF;
	/**
	 * Open PDF document, or null while an HTML chapter is shown. onPause and loadWebViewPostPdf
	 * close it and set it to null; initPdfView closes any previous one before opening a new file.
	 */
	private PdfContainer6 mPDFDoc;
	private PdfImageManipulateView mPDFView;
	private int mPDFPageCount;
	/**
	 * Size in pixels of the current PDF page at screen density, computed in initPdfView and used
	 * to size the comment overlays.
	 */
	private int mPDFWidth;
	private int mPDFHeight;
	/**
	 * Search term shown in the search box; getAppPreferences loads it from "search_term_current"
	 * and the search dialog writes it back there.
	 */
	private String mCurrentSearchTerm;

	// image viewer
	private ImageManipulateView mImageManipulator;

	// search
	private Dialog mSearchDialog;
	private EditText mEditSearch;
	private ExpandableSearchListAdapter mSearchAdapter;
	public ProgressBar mSearchSpinner;

	/**
	 * Search result passed in from the library screen. init consumes it once, then sets it to null
	 * so a later init call takes the normal chapter path.
	 */
	private Bundle mSearchLibraryBundle;

	// dialogs
	private Dialog mActionWarningDialog;
	/**
	 * Set in onPrepareOptionsMenu when the pack blocks both export and print. Once set, the action
	 * button shows the warning dialog instead of the share menu.
	 */
	private boolean mDisplayActionWarning = false;
	private Dialog mChangeColorDialog;
	private Dialog mCollabCommentStickyView;
	private Dialog mCommentDialog;
	private Dialog mCommentsAndHighlightsDialog;
	private Dialog mCommentsInitialDialog;
	private Dialog mCreateCommentStickyView;
	private Dialog mImageDialog;
	private Dialog mPDFDialog;
	private Dialog mSettingsDialog;
	private Dialog mShareAndExportDialog;
	public Dialog mTocDialog;
	public PopupWindow mTOCPopup;
	private Dialog mUberNoteDialog;
	private Dialog mUserCommentStickyView;

	// menu controllers
	private NotesAndCommentsMenuController mCollabMenu;
	private SettingsMenuController mSettingsMenu;
	private ShareAndExportMenuController mShareAndExportMenu;

	private ViewFlipper mSettingsFlipper;
	private ViewFlipper mShareAndExportFlipper;
	private ViewFlipper mCommentFlipper;

	/**
	 * Page numbers stored as the share and export flipper's tag. showShareView, showExportView and
	 * showPrintView write 1, 2 and 3, and saveState reads the tag back to decide which restore key
	 * to write.
	 */
	private final static int SHARE_AND_EXPORT_HOME_VIEW = 0;
	private final static int SHARE_AND_EXPORT_SHARE_VIEW = 1;
	private final static int SHARE_AND_EXPORT_EXPORT_VIEW = 2;
	private final static int SHARE_AND_EXPORT_PRINT_VIEW = 3;
	/**
	 * Page numbers for the settings flipper, stored under the tag key R.layout.settings_flipper.
	 * The nickname and the sync pages both store 2.
	 */
	private final static int SETTINGS_HOME_VIEW = 0;
	private final static int SETTINGS_COLOR_VIEW = 1;
	private final static int SETTINGS_NICKNAME_VIEW = 2;
	/**
	 * Page numbers stored as the notes flipper's plain tag; the orphaned view stores 2, the same
	 * as the coursepack view.
	 */
	private final static int NOTES_HOME_VIEW = 0;
	private final static int NOTES_ARTICLE_VIEW = 1;
	private final static int NOTES_COURSEPACK_VIEW = 2;

	/**
	 * Bundle keys written by saveState and read by restoreDialogState; both methods spell the same
	 * values out as literals.
	 */
	private final static String STATE_DIALOG_ACTION_HOME = "xanedu.state.dialog.action.home";
	private final static String STATE_DIALOG_ACTION_SHARE = "xanedu.state.dialog.action.share";
	private final static String STATE_DIALOG_ACTION_EXPORT = "xanedu.state.dialog.action.export";
	private final static String STATE_DIALOG_ACTION_PRINT = "xanedu.state.dialog.action.print";
	private final static String STATE_IMAGE_DIALOG_KEY = "xanedu.dialog.image.state";
	private final static String STATE_DIALOG_IMAGE = "xanedu.dialog.image";
	private final static String STATE_SEARCH_CURRENT_TERM = "xanedu.dialog.search.state";
	private final static String STATE_DIALOG_SEARCH = "xanedu.dialog.search";
	private final static String STATE_DIALOG_COLLAB_COMMENT = "xanedu.dialog.collab.comment";
	private final static String STATE_DIALOG_USER_COMMENT = "xanedu.dialog.user.comment";
	private final static String STATE_USER_COMMENT_VIEW_KEY = "xanedu.dialog.user.comment.state";
	private final static String STATE_COLLAB_COMMENT_VIEW_KEY = "xanedu.dialog.collab.comment.state";
	private final static String STATE_DIALOG_UBERNOTE = "xanedu.dialog.ubernote";
	private final static String STATE_DIALOG_NOTES_HOME = "xanedu.dialog.notes.home";
	private final static String STATE_DIALOG_NOTES_ARTICLE = "xanedu.dialog.notes.article";
	private final static String STATE_DIALOG_NOTES_COURSEPACK = "xanedu.dialog.notes.coursepack";
	private final static String STATE_DIALOG_PDF = "xanedu.dialog.pdf";
	private final static String STATE_MAGIC_BACK_QUEUE = "xanedu.state.magic.back.queue";
	private final static String STATE_DIALOG_SETTINGS_HOME = "xanedu.dialog.settings.home";
	private final static String STATE_DIALOG_SETTINGS_LABEL_EDIT = "xanedu.dialog.settings.label.edit";
	private final static String STATE_DIALOG_SETTINGS_NICKNAME_EDIT = "xanedu.dialog.settings.nick.edit";
	private final static String STATE_SETTINGS_LABEL_DATA_KEY = "xanedu.dialog.settings.label.state";

	/**
	 * Key marking an open table of contents dialog; restoreDialogState checks it first, so it wins
	 * over every other saved dialog.
	 */
	private final static String STATE_DIALOG_TOC = "xanedu.dialog.toc";

	//Handle Coord class
	private class HandleCoords {
		/**
		 * Mutable frame-space point; x and y start at 0 until the first handle move.
		 */
		int x;
		int y;
	}

	/**
	 * Action mode for a fresh text selection. The handler's HANDLER_START_SELECTION_MODE and
	 * onLongClick start it through initiateSelectionActionMode, and the PDF long-press path starts
	 * it directly.
	 */
	ActionMode.Callback _highlightCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode,
				Menu menu) {
			// Inflate a menu written for text-selection mode.
			getMenuInflater().inflate(R.menu.text_select_menu, menu);
			// A "SharedBook" copy restriction of exactly 0 hides the copy item; a missing key or
			// any other value leaves it visible.
			if (Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.containsKey("SharedBook") &&
					Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.get("SharedBook") == 0)
				menu.findItem(R.id.copy).setVisible(false);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode,
				Menu menu) {
			// Returning false tells the framework the menu needs no update.
			return false;
		}

		// Now we know which menu item was picked.
		// Act on the request accordingly.
		@Override
		public boolean onActionItemClicked(ActionMode mode,
				MenuItem item) {

			// Highlight and comment both call doHighlight; comment first sets mIsCommentCreator so
			// the note built from the returned selection opens a sticky editor. Finishing the mode
			// then runs onDestroyActionMode.
			switch (item.getItemId()) {
			case R.id.highlight:
				doHighlight();
				mode.finish();
				return true;

			case R.id.comment:
				mIsCommentCreator = true;
				doHighlight();
				mode.finish();
				return true;

			case R.id.copy:
				doCopy();
				mode.finish();
				return true;

			// Opens the colour dialog but returns false and keeps the mode open. Outside edit mode
			// a choice there only changes the default colour preference.
			case R.id.change_color:
				doChangeColorDialog();
				return false;
			default:
				break;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Cleared first so the handler and touch code see no active mode while the selection
			// is torn down.
			mCurrentActionMode = null;
			// only cancel the selection when not switching to edit highlight mode
			if (!mEnteringEditHighlightMode) {
				cancelSelectionMode();
			}
		}

	};


	/**
	 * Action mode for an existing highlight, opened by initiateEditSelectionActionMode. It offers
	 * remove, add note, change colour and copy for the note named by mSelectedNoteId.
	 */
	ActionMode.Callback _highlightEditCallback = new ActionMode.Callback() {

		// menu item id for outputting the current view's HTML
		private final int MENU_ID_OUTPUT_HTML = 666777888;

		@Override
		public boolean onCreateActionMode(ActionMode mode,
				Menu menu) {
			// Inflate a menu written for highlight editing.
			getMenuInflater().inflate(R.menu.edit_highlight_menu, menu);
			// Same copy restriction test as the selection menu: only a "SharedBook" value of 0
			// hides copy.
			if (Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.containsKey("SharedBook") &&
					Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.get("SharedBook") == 0)
				menu.findItem(R.id.copy).setVisible(false);

			return true;
		}

		// Checks whether the selected id belongs to a collaborator whose preference (default true)
		// is on. For such a note it hides remove, colour and add note so only copy remains and
		// returns true; under a copy restriction of 0 it finishes the mode instead. A local note
		// leaves the menu unchanged and returns false.
		@Override
		public boolean onPrepareActionMode(ActionMode mode,
				Menu menu) {

			// remove the menu items if this was a collaboration note!!
			boolean ret = false;
			for (Collaborator c : mCollabs) {
				if (mPrefs.getBoolean(c.userGUID, true)) {
					for (XanNote n : c.notes) {
						if (mSelectedNoteId.equals(n.uniqueID)) {
							if (Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.containsKey("SharedBook") &&
									Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.get("SharedBook") == 0) {
								mode.finish();
								return ret;
							}
							menu.findItem(R.id.remove_highlight).setVisible(
									false);
							menu.findItem(R.id.change_color).setVisible(false);
							menu.findItem(R.id.add_note).setVisible(false);
							ret = true;
							break;
						}
					}
				}
				if (ret)
					break;
			}
			return ret;
		}

		// Now we know which menu item was picked.
		// Act on the request accordingly.
		@Override
		public boolean onActionItemClicked(ActionMode mode,
				MenuItem item) {
			XanNote note;
			switch (item.getItemId()) {
			// Removes the highlight from the view, marks the note inactive in the notes file
			// together with the pack's master note and date, then reloads the local note list from
			// the agent so it matches the file.
			case R.id.remove_highlight:
				// remove the highlight from webview & note file
				note = getSelectedNote();
				if (note != null) {
					removeHighlight(note.uniqueID);
					mLocalUserNotesAgent.inactivateNoteAndSaveNotesFile(
							note,
							mDbAgent.getUberNoteByPackId(mEPubAgent
									.getPackID()),
							mEPubAgent.getPackID(),
							mDbAgent.getUberNoteDateByPackId(mEPubAgent
									.getPackID()));
					mLocalUser.notesList = mLocalUserNotesAgent
							.getLocalUserXanNotes();
					Log.i(TAG, "SAVED HIGHLIGHT/NOTES FILE");
				}
				mode.finish();
				return true;
			case R.id.add_note:
				doAddNote();
				mode.finish();
				return true;
			case R.id.change_color:
				doChangeColorDialog();
				return false;
			case R.id.copy:
				doCopy();
				mode.finish();
				return true;
			// An item with this id asks the current page for its HTML through
			// getHtmlFromCurrentView and keeps the mode open.
			case MENU_ID_OUTPUT_HTML:
				getHtmlFromCurrentView();
				return false;
			default:
				break;
			}
			return false;
		}

		// Clears all three highlight flags, drops the selection and handles, then clears and
		// redraws every highlight and sticky so the edited note is drawn from saved data. The mode
		// reference is cleared last.
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mEnteringEditHighlightMode = false;
			mEditHighlightMode = false;
			mWebViewInHighlightMode = false;

			cancelSelectionMode();
			clearAllHighlightsAndStickys();
			refreshAllChapterHighlights();
			refreshStickys();
			mCurrentActionMode = null;
		}

	};


	/*
	 * Handler
	 * 
	 * The handler class takes messages from observers to react when something (such as a timer) occurs
	 */
	private Handler mHandler = new Handler()
	{	
		// Runs on the thread whose Looper the Handler was bound to when the activity object was
		// built, which is the main thread. Callers that use dispatchMessage run this method at
		// once on their own thread; sendMessage and sendMessageDelayed queue it instead.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{	
				// Only closes an open selection or highlight action mode.
				case Constants.HANDLER_PAGING:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_PAGING");
					
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					break;
				case Constants.HANDLER_TOAST_SHORT:
					Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case Constants.HANDLER_TOAST_LONG:
					Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				// Order matters: a pending comment edit is committed first, and a comment over the
				// limit cancels the page turn; then the action mode ends, the editor overlay is
				// dropped and stickies are cleared before the controller moves. For PDFs the view
				// is hidden and the zoom slot for the current orientation is reset to position 0,0
				// at scale 1.0, so the new page starts unzoomed.
				case Constants.HANDLER_DEC_PAGE:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_DEC_PAGE");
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
					
						mController.decPage(mWebView);
						
					}
					else
					{
						mPDFView.setVisibility(View.GONE);
						if ("landscape".equalsIgnoreCase(mDisplayOrientation))
						{
							setPdfInfo(Constants.PDF_LANDSCAPE, 0, 0, 1.0f);
						}
						else
						{
							setPdfInfo(Constants.PDF_PORTRAIT, 0, 0, 1.0f);
						}
						mController.decPage(mPDFDoc);
					}

					// Update OSD after notifying observers
					updateOSD();

					break;
				// Same sequence as HANDLER_DEC_PAGE, but the controller moves forward a page.
				case Constants.HANDLER_INC_PAGE:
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
							setPdfInfo(Constants.PDF_LANDSCAPE, 0, 0, 1.0f);
						}
						else
						{
							setPdfInfo(Constants.PDF_PORTRAIT, 0, 0, 1.0f);
						}
						mController.incPage(mPDFDoc);
					}
					
					// Update OSD after notifying observers
					updateOSD();
					
					break;
				// msg.obj is an Integer page index. Only PDFs move; for HTML the message just
				// commits or drops the editor, clears stickies and updates the OSD.
				case Constants.HANDLER_GOTO_PAGE:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_GOTO_PAGE");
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
					
					if (mIsPDF)
					{
						mPDFView.setVisibility(View.GONE);
						if ("landscape".equalsIgnoreCase(mDisplayOrientation))
						{
							setPdfInfo(Constants.PDF_LANDSCAPE, 0, 0, 1.0f);
						}
						else
						{
							setPdfInfo(Constants.PDF_PORTRAIT, 0, 0, 1.0f);
						}
						mController.gotoPdfPage(mPDFDoc, page);
					}
					
					// Update OSD after notifying observers
					updateOSD();
					break;
				// msg.obj is the released scrubber percent. The controller maps it to a column;
				// HTML pages scroll there through Xan.gotoColumn, while for PDFs the column is a
				// page index handed to gotoPdfPage after stickies are cleared.
				case Constants.HANDLER_SEEKBAR_CHANGED:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SEEKBAR_CHANGED");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					int perCent = ((Integer) msg.obj).intValue();
					
					int column = mController.getCurrentColumnByPerCent(perCent);
					
					mPagePercentBubble.setVisibility(View.INVISIBLE);
					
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
				// Shows the percent bubble on the first move of a drag and slides it to the
				// current percent.
				case Constants.HANDLER_SEEKBAR_CHANGING:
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
				// Shows the bubble when a drag starts and places it at the starting percent.
				case Constants.HANDLER_SEEKBAR_STARTED:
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
				case Constants.HANDLER_UPDATE_STATUS:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_UPDATE_STATUS");
					updateOSD();
					break;
				// msg.obj is an Integer percent; updateInitialPageLoadProgress shows it in the
				// window title bar while below 100.
				case Constants.HANDLER_INITIAL_PAGE_LOAD_PROGRESS:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_INITIAL_PAGE_LOAD_PROGRESS");
					Integer progress = (Integer) msg.obj;
					updateInitialPageLoadProgress(progress);
					break;
				case Constants.HANDLER_EPUB_LOAD_PROGRESS:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_EPUB_LOAD_PROGRESS");
					Integer epubProgress = (Integer) msg.obj;
					updateEPubLoadProgress(epubProgress);
					break;
				// msg.obj is the layout description reported by the page. pageLoadComplete picks
				// the column, then the master notes dialog opens if the intent asked, and a
				// synchronous REFRESH_NOTES_POST_SYNC reloads every note from disk and redraws.
				case Constants.HANDLER_PAGE_LOAD_COMPLETE_CALLBACK:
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
					mHandler.dispatchMessage(mHandler.obtainMessage(Constants.HANDLER_REFRESH_NOTES_POST_SYNC));

					break;
				// msg.obj is the new column as a string; didGotoPage falls back to the
				// controller's current column when it does not parse.
				case Constants.HANDLER_DID_GOTO_PAGE:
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
				// All four messages do a full redraw: every highlight and sticky is removed and
				// redrawn from the current lists and preferences.
				case Constants.HANDLER_SET_HIGHLIGHTS_BY_USER:
				case Constants.HANDLER_REMOVE_HIGHLIGHTS_BY_USER:
				case Constants.HANDLER_SET_ALL_CHAP_HIGHLIGHTS:
				case Constants.HANDLER_REMOVE_ALL_CHAP_HIGHLIGHTS:
					// Redraw highlights and stickies
					clearAllHighlightsAndStickys();
					refreshAllChapterHighlights();
					refreshStickys();
					break;
				// msg.obj is a Boolean stored as "collab_highlights_on"; it takes effect at the
				// next redraw.
				case Constants.HANDLER_HIGHLIGHT_SWITCHED:
					mPrefIsCollabChecked = (Boolean) msg.obj;
					mEditor.putBoolean("collab_highlights_on", mPrefIsCollabChecked);
					mEditor.commit();
					break;
				case Constants.HANDLER_ADD_ONSCREEN_COLLAB_STICKY:
					String collabStickyMashup = (String) msg.obj;
					int collabStickyIndex;
					int collabStickyLeft;
					float collabStickyTop;
					try {
						// Fields are index, left, then top. Each is parsed as a float and truncated, so
						// "12.7" becomes 12. A NullPointerException or an unparseable number drops
						// the sticky without drawing anything.
						String[] collabStickyParts = Utils.stringArrayFromMashup(collabStickyMashup);
						collabStickyIndex = (int) Float.parseFloat(collabStickyParts[0]);
						collabStickyLeft = (int) Float.parseFloat(collabStickyParts[1]);
						collabStickyTop = Float.parseFloat(collabStickyParts[2]);
					} catch (NullPointerException e) {
						e.printStackTrace();
						break;
					} catch (NumberFormatException e) {
						e.printStackTrace();
						break;
					}
					// Only the truncated integer top is used; the sticky is skipped inside
					// showOnScreenCollabSticky when its index has no slot or its left is outside
					// the frame.
					showOnScreenCollabSticky(collabStickyIndex, collabStickyLeft, (int) collabStickyTop);
					break;
				// Full redraw used after a page has settled; stickies are drawn last so they use
				// the fresh highlight positions.
				case Constants.HANDLER_REFRESH_HIGHLIGHTS_AND_COMMENTS:
					clearAllHighlightsAndStickys();
					refreshAllChapterHighlights();
					
					// Set placeholder xpath to the first element on screen
					if (!mIsPDF) {
						mWebView.loadUrl("javascript:Xan.findLeftMostOnScreenElementXpath()");
					}
					
					refreshStickys();
					break;
				// Delays the redraw by 100 ms through the queue, so this case returns at once and
				// the redraw runs later as HANDLER_REFRESH_HIGHLIGHTS_AND_COMMENTS.
				case Constants.HANDLER_ON_PAGE_LEFT:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_ON_PAGE_LEFT");
					
					// Wait before drawing stickies
					mHandler.sendMessageDelayed(Message.obtain(mHandler, Constants.HANDLER_REFRESH_HIGHLIGHTS_AND_COMMENTS), 100L);
					break;
					
				case Constants.HANDLER_ON_PAGE_RIGHT:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_ON_PAGE_RIGHT");
					
					// Wait before drawing stickies
					mHandler.sendMessageDelayed(Message.obtain(mHandler, Constants.HANDLER_REFRESH_HIGHLIGHTS_AND_COMMENTS), 100L);
					break;
					
				// msg.obj is the XPath of the leftmost element on screen. For the manual it is
				// rewritten by fixXPathForManual; the controller stores it as the placeholder and
				// notifies observers, which lets a later reload or snapshot return to this spot.
				case Constants.HANDLER_SET_LEFTMOST_ELEM_XPATH:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SET_LEFTMOST_ELEM_XPATH");
					
					String placeHolderXpath = (String) msg.obj;
					
					if (mIsManual && placeHolderXpath != null) {
						placeHolderXpath = fixXPathForManual(placeHolderXpath);
					}
					
					mController.setPlaceHolderXpath(placeHolderXpath);
					mController.notifyObservers();
					break;
					
				// Closes the annotations dialog before opening the master note, since the master
				// note is its own dialog.
				case Constants.HANDLER_NOTES_SHOW_VIEW_UBERNOTE:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_NOTES_SHOW_VIEW_UBERNOTE");
					mCommentsAndHighlightsDialog.dismiss();
					showNotesViewUberNote();
					break;
				
				case Constants.HANDLER_NOTES_SHOW_VIEW_ORPHANED:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_NOTES_SHOW_VIEW_ORPHANED");
					showNotesViewOrphaned();
					break;
					
				// Returns the annotations dialog to its home page: the back arrow is hidden, the
				// title reset, and the tag set to 0 so saveState records the home page.
				case Constants.HANDLER_NOTES_FLIP_BACK:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_NOTES_FLIP_BACK");
					setDialogCustomTitleBackListener(mCommentsAndHighlightsDialog, null);
					((TextView) mCommentsAndHighlightsDialog.findViewById(R.id.dialogTitleText)).setText("Annotations");
					mCommentFlipper.setTag(0);
					mCommentFlipper.showPrevious();
					break;
					
				case Constants.HANDLER_NOTES_SHOW_VIEW_ARTICLE:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_NOTES_SHOW_VIEW_ARTICLE");
					showNotesViewArticle();
					break;
					
			    case Constants.HANDLER_NOTES_SHOW_VIEW_COURSEPACK:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_NOTES_SHOW_VIEW_COURSEPACK");
					showNotesViewCoursePack();
					break;
				
				// msg.obj is the XanNote to show; the annotations dialog is closed and gotoNote
				// picks the HTML or PDF route.
				case Constants.HANDLER_GOTO_NOTE:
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
					
				// msg.obj is the image URL from the long-press hit test; a new image dialog is
				// built each time before being filled.
				case Constants.HANDLER_DO_IMAGE_DIALOG:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_DO_IMAGE_DIALOG");
					
					createImageDialog();
					populateImageDialog((String) msg.obj);
					break;
				
				// msg.obj is the selection mashup. A note is built and drawn only when the mashup
				// has at least five fields; then the new highlight is logged and the whole local
				// notes file is rewritten with the pack's master note.
				case Constants.HANDLER_SELECTED_TEXT_RETURNED:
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
				// Stores the event only; no selection starts here.
				case Constants.HANDLER_START_TEXT_SELECTION:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_START_TEXT_SELECTION");
					mSelectionEvent = (MotionEvent) msg.obj;
					break;
				case Constants.HANDLER_SETTINGS_FLIP_BACK:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SETTINGS_FLIP_BACK");
					flipSettingsViewHome();
					break;
				case Constants.HANDLER_SETTINGS_SHOW_NICKNAME_VIEW:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SETTINGS_SHOW_NICKNAME_VIEW");
					showSettingsNickNameView();
					break;
				// msg.obj is the id of the tapped colour container; showSettingsEditLabelView maps
				// it to an index from 0 to 5.
				case Constants.HANDLER_SETTINGS_SHOW_LABELNAME_VIEW:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SETTINGS_SHOW_LABELNAME_VIEW");
					showSettingsEditLabelView((Integer) msg.obj);
					break;
				case Constants.HANDLER_SETTINGS_FLIP_BACK_FROM_LABEL_EDIT:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SETTINGS_FLIP_BACK_FROM_LABEL_EDIT");
					
					// Store the edited label for the color being edited
					String labelText = ((TextView) mSettingsFlipper.findViewById(R.id.edit_label_text_box)).getText().toString();
					// The colour index was stored under the tag key R.string.clear by
					// showSettingsEditLabelView; the label is saved under the matching key in
					// SETTINGS_COLOR_PREF_KEYS.
					int labelIndex = (Integer) mSettingsFlipper.getTag(R.string.clear);
					mEditor.putString(Constants.SETTINGS_COLOR_PREF_KEYS[labelIndex], labelText);
					mEditor.commit();
					flipSettingsViewHome();
					break;
				// Closes the selection mode when the page reports no node under the finger.
				case Constants.HANDLER_CANCEL_SELECTION_NO_NODE_UNDER_POINTER:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_CANCEL_SELECTION_NO_NODE_UNDER_POINTER");
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					break;
				// msg.obj is the selection rect reported by the page; it is ignored when no action
				// mode is open. The scrubber is hidden and disabled while handles show, and
				// cancelSelectionMode restores it.
				case Constants.HANDLER_UPDATE_SELECTION_BOX:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_UPDATE_SELECTION_BOX");
					if (mCurrentActionMode == null) {
						break;
					}
					Rect nativeRect = (Rect) msg.obj;
					
					switch (mLastHandleTouched)
					{
						case HANDLE_LEFT:
							nativeRect.bottom = mCurrentSelectionRect.bottom;
							nativeRect.right = mCurrentSelectionRect.right;
							Log.d("XanEduReaderActivity", "_lastHandleTouched = HANDLE_LEFT");
							break;
						case HANDLE_NONE:
							Log.d("XanEduReaderActivity", "_lastHandleTouched = HANDLE_NONE");
							break;
						case HANDLE_RIGHT:
							nativeRect.top = mCurrentSelectionRect.top;
							nativeRect.left = mCurrentSelectionRect.left;
							Log.d("XanEduReaderActivity", "_lastHandleTouched = HANDLE_RIGHT");
							break;
						default:
							Log.d("XanEduReaderActivity", "should never get here");
							return;						
					}
					
					mScrubber.setVisibility(View.INVISIBLE);
					mScrubber.setEnabled(false);
					
					updateCursorHandles(nativeRect);
					
					break;
				// The limit is the "SharedBook" copy restriction when present, else 1000. For
				// example a 1200-character selection with no restriction shows the warning and
				// copies nothing, while 800 characters are copied.
				case Constants.HANDLER_PERFORM_COPY:
					// The text is unescaped before its length is measured, so an entity such as
					// "&amp;" counts as one character against the limit.
					String selectedText = StringEscapeUtils.unescapeHtml4((String) msg.obj);
					
					int copyCount;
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
				// Same source as doHighlight's limit: the "SharedBook" highlight restriction when
				// present, else 5000.
				case Constants.HANDLER_HIGHLIGHT_LIMIT_EXCEEDED:
					int highlightCount = Constants.SPECIAL_APP_CONFIG_HIGHLIGHT_RESTRICTION.containsKey("SharedBook")
							? Constants.SPECIAL_APP_CONFIG_HIGHLIGHT_RESTRICTION.get("SharedBook").intValue() : 5000;
					showActionWarningDialog("Highlight Limit", "The selection exceeded the limit for highlighting content. (" + highlightCount + " characters) Please make a shorter selection.");
					break;
				// Swaps which handle the user holds: a held left handle becomes the right one and
				// vice versa, so the next drag step asks for the opposite corner.
				case Constants.HANDLER_FLIP_HANDLES:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_FLIP_HANDLES");
					if (mLeftCursorTouch)
					{
						mRightCursorTouch = true;
						mLeftCursorTouch = false;
						mLastHandleTouched = HANDLE_RIGHT;
					}
					else
					{
						mLeftCursorTouch = true;
						mRightCursorTouch = false;
						mLastHandleTouched = HANDLE_LEFT;
					}					
					break;
				// For PDFs both the portrait and the landscape zoom slots are reset, so the TOC
				// target opens unzoomed in either orientation. msg.obj is the TOC href.
				case Constants.HANDLER_FOLLOW_TOC_PATH:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_FOLLOW_TOC_PATH");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					if (mIsPDF)
					{
						setPdfInfo(Constants.PDF_PORTRAIT, 0, 0, 1.0f);
						setPdfInfo(Constants.PDF_LANDSCAPE, 0, 0, 1.0f);
					}
					String url = (String) msg.obj;
					followTocPath(url);
					break;
				// msg.obj is an XPath; it becomes the placeholder first, then the page scrolls to
				// it using a quoted literal from jsString.
				case Constants.HANDLER_ANCHOR_CLICKED:
					String xPath = (String) msg.obj;
					mController.setPlaceHolderXpath(xPath);
					mController.notifyObservers();
					mWebView.loadUrl("javascript:Xan.gotoXPath(" + jsString(xPath) + ")");
					break;
				// msg.obj is an anchor URL; it is stored as the placeholder and handed to
				// Xan.loadAnchorUrl.
				case Constants.HANDLER_TOC_LINK_ANCHOR_CLICKED:
					String anchorUrl = (String) msg.obj;
					mController.setPlaceHolderXpath(anchorUrl);
					mController.notifyObservers();
					mWebView.loadUrl("javascript:Xan.loadAnchorUrl(" + jsString(anchorUrl) + ")");
					break;
				// Same flip-back pattern as the notes dialog: back arrow hidden, title reset, tag
				// 0 for saveState.
				case Constants.HANDLER_SHARE_AND_EXPORT_FLIP_BACK:
					setDialogCustomTitleBackListener(mShareAndExportDialog, null);
					((TextView) mShareAndExportDialog.findViewById(R.id.dialogTitleText)).setText("Action");
					mShareAndExportFlipper.setTag(0);
					mShareAndExportFlipper.showPrevious();
					break;
				// Opens the action dialog first when it is closed, which needs mShareAndExportMenu
				// to have been built by setupShareAndExportMenu.
				case Constants.HANDLER_SHARE_AND_EXPORT_SHOW_SHARE_VIEW:
					if (!mShareAndExportDialog.isShowing()) {
						showShareAndExportViewHome();
					}
					showShareView();
					break;
				// HTML asks the page for its HTML through Xan.grabHtml; PDFs go straight to
				// GOTO_EXPORT_VIEW with no HTML, so showExportView receives null.
				case Constants.HANDLER_SHARE_AND_EXPORT_SHOW_EXPORT_VIEW:
					if (!mShareAndExportDialog.isShowing()) {
						showShareAndExportViewHome();
					}
					if (!mIsPDF) {
						mWebView.loadUrl("javascript:Xan.grabHtml();");
					} else {
						mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SHARE_AND_EXPORT_GOTO_EXPORT_VIEW));
					}
					break;
				// Closes the dialog before the menu controller shares or exports.
				case Constants.HANDLER_SHARE_NOTES:
					mShareAndExportDialog.dismiss();
					mShareAndExportMenu.doShareNotes();
					break;
				case Constants.HANDLER_EXPORT_CONTENT:
					mShareAndExportDialog.dismiss();
					mShareAndExportMenu.doExportContent();
					break;
				// msg.obj is the page HTML, or null for PDFs.
				case Constants.HANDLER_SHARE_AND_EXPORT_GOTO_EXPORT_VIEW:
					showExportView((String) msg.obj);
					break;
				case Constants.HANDLER_PRINT_SHOW_SHARE_VIEW:
					if (!mShareAndExportDialog.isShowing()) {
						showShareAndExportViewHome();
					}
					showPrintView();
					break;
				case Constants.HANDLER_PRINT:
					mShareAndExportDialog.dismiss();
					mShareAndExportMenu.doPrint();
					break;
					
				// msg.obj is the search results XML; createSearchResultsList parses it and fills
				// the flat result list.
				case Constants.HANDLER_SEARCH_RESULTS_XML_RETURNED:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SEARCH_RESULTS_XML_RETURNED");
					
					String searchXml = (String) msg.obj;
					
					// Build out the list view to show the results
					createSearchResultsList(searchXml);
					break;
					
				// msg.obj is the PDF file path built by getPdfPath; the web view is hidden and the
				// file opened.
				case Constants.HANDLER_LOAD_NEXT_PDF:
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
				// Records a magic back snapshot of the current spot before leaving, then opens the
				// linked PDF at page 0.
				case Constants.HANDLER_LOAD_NEXT_PDF_FROM_LINK:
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
				// Closes the TOC dialog only when it exists and is showing.
				case Constants.HANDLER_DISMISS_TOC_DIALOG:
					if (mTocDialog != null && mTocDialog.isShowing()) {
						mTocDialog.dismiss();						
					}
					break;
					
				// followTocPath sends this number with an HTML file URL. Any open PDF is closed,
				// the web view shown again and the URL loaded.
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
					
				// Reopens dialogs saved before recreation, then reloads all notes and redraws them
				// on the new PDF page.
				case Constants.HANDLER_PDF_PAGE_LOAD_COMPLETE:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_PDF_PAGE_LOAD_COMPLETE");
					
					if (mCurrentState != null) {
						restoreDialogState(mCurrentState);
					}
					
					// Refresh notes and highlights
					mHandler.dispatchMessage(mHandler.obtainMessage(Constants.HANDLER_REFRESH_NOTES_POST_SYNC));
					
					break;
				case Constants.HANDLER_STORE_LEFT_PDF_PAGE:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_STORE_LEFT_PDF_PAGE");
					int pdfLeftX = msg.arg1;
					int pdfLeftY = msg.arg2;
					// arg1 carries the x position, arg2 the y position and obj the Float scale. Cases 64, 65,
					// 66 and 74 differ only in the slot they write: 1, 2, 3 and 4.
					Float pdfLeftScale = (Float) msg.obj;
					
					setPdfInfo(Constants.PDF_LEFT, pdfLeftX, pdfLeftY, pdfLeftScale);
					mController.notifyObservers();
					break;
				case Constants.HANDLER_STORE_LANDSCAPE_PDF_PAGE:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_STORE_LANDSCAPE_PDF_PAGE");
					int pdfLandscapeX = msg.arg1;
					int pdfLandscapeY = msg.arg2;
					Float pdfLandscapeScale = (Float) msg.obj;
					
					setPdfInfo(Constants.PDF_LANDSCAPE, pdfLandscapeX, pdfLandscapeY, pdfLandscapeScale);
					mController.notifyObservers();
					break;
				case Constants.HANDLER_STORE_PORTRAIT_PDF_PAGE:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_STORE_PORTRAIT_PDF_PAGE");
					int pdfPortraitX = msg.arg1;
					int pdfPortraitY = msg.arg2;
					Float pdfPortraitScale = (Float) msg.obj;

					setPdfInfo(Constants.PDF_PORTRAIT, pdfPortraitX, pdfPortraitY, pdfPortraitScale);
					mController.notifyObservers();
					break;
				case Constants.HANDLER_STORE_RIGHT_PDF_PAGE:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_STORE_RIGHT_PDF_PAGE");
					int pdfRightX = msg.arg1;
					int pdfRightY = msg.arg2;
					Float pdfRightScale = (Float) msg.obj;
					
					setPdfInfo(Constants.PDF_RIGHT, pdfRightX, pdfRightY, pdfRightScale);
					mController.notifyObservers();
					break;
				// Sets _gotoPdfPage so initPdfView reuses the open document and only re-applies
				// the controller's current column; the empty path is not opened on that branch.
				case Constants.HANDLER_PAGE_PDF_LEFT:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_PAGE_PDF_LEFT");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					mController._gotoPdfPage = true;
					
					initPdfView("");
					break;
					
				case Constants.HANDLER_PAGE_PDF_RIGHT:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_PAGE_PDF_RIGHT");
					
					// Exit the action mode
					if (mCurrentActionMode != null)
					{
						mCurrentActionMode.finish();
					}
					
					mController._gotoPdfPage = true;
					
					initPdfView("");
					break;
					
				// Shows the print restriction dialog.
				case 82:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SHOW_PRINT_RESTRICTION");
					
					showPrintRestrictionDialog();
					break;
					
				// Puts the sync page into the settings flipper, which needs the settings dialog
				// and mSettingsMenu to exist.
				case Constants.HANDLER_START_SYNC:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_START_SYNC");
					Log.d("XanEduReaderActivity", "Sync menu requested");
					showSettingsSyncView();
					break;
					
				// Sent at once from onResume and init and then by the sync timer. msg.obj
				// "dismiss", in any case, closes an open settings dialog; the sync itself runs
				// only when a user id is stored.
				case Constants.HANDLER_EXECUTE_SYNC:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_EXECUTE_SYNC");
					Log.d("XanEduReaderActivity", "Sync action requested");
					
					// Hide the settings dialog if asked to
					String dismiss = (String) msg.obj;
					if (dismiss != null && dismiss.equalsIgnoreCase("dismiss") && mSettingsDialog.isShowing()) {
						mSettingsDialog.dismiss();
					}
					
					// Check user authentication status
					if (!mCreds.getUserID().isEmpty()) {
						performSyncAction();
					}
					break;
					
				// Full reload: collaborators and local notes are reread, then highlights and
				// stickies redrawn.
				case Constants.HANDLER_REFRESH_NOTES_POST_SYNC:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_REFRESH_NOTES_POST_SYNC");
					Log.d("XanEduReaderActivity", "Sync requested full notes refresh");
					
					// Synchronize data structures and reload pages' data
					reloadNotesAndHighlights();
					
					break;
				
				// msg.obj is a list holding the article id, the session start Date and the session
				// end Date, in that order.
				case Constants.HANDLER_STOP_TRACKING_TIME_IN_ARTICLE:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_STOP_TRACKING_TIME_IN_ARTICLE");
					// Stop tracking time spent reading the article
					List<Object> params = (List<Object>) msg.obj;
					String articleId = (String) params.get(0);
					Date sessionStartTime = (Date) params.get(1);
					Date sessionEndTime = (Date) params.get(2);
					
					mController.stopTrackingTimeReadingArticle(articleId, sessionStartTime, sessionEndTime, mCoursePackID, mCreds.getUserID(), mXanUserName);
					
					break;
					
				// msg.obj is a two-item list: title, then message.
				case Constants.HANDLER_SHOW_CUSTOM_ALERT:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_SHOW_CUSTOM_ALERT");
					showActionWarningDialog(((List<String>) msg.obj).get(0), ((List<String>) msg.obj).get(1));
					break;
				// If a selection mode is open and no highlight is being edited, the flags are set
				// before finishing it so onDestroyActionMode keeps the selection, and the edit
				// mode is posted to open afterwards. With no mode open, only the flags and the id
				// are recorded. While already editing, nothing happens.
				case Constants.HANDLER_HIGHLIGHT_CLICKED:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_HIGHLIGHT_CLICKED");
					
					if (mCurrentActionMode != null && !mEditHighlightMode) {
						mEnteringEditHighlightMode = true;
						mWebViewInHighlightMode = true;
						mEditHighlightMode = true;
						mSelectedNoteId = (String) msg.obj;
						mCurrentActionMode.finish();
						startSelectionChangeMode();
					} else if (mCurrentActionMode == null) {
						// Here mEditHighlightMode stays false and no mode is started.
						mEnteringEditHighlightMode = true;
						mWebViewInHighlightMode = true;
						mSelectedNoteId = (String) msg.obj;
					}				
					
					break;
					
				// msg.obj is the tapped Sticky. Its callout and its mini icon are hidden so the
				// editor takes their place; the editor opens without the keyboard and is editable
				// only for the local user's stickies.
				case Constants.HANDLER_SELECT_ONSCREEN_COLLAB_COMMENT:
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
								// Slots for stickies not drawn on this page are null and skipped.
								if (view == null) {
									continue;
								}
								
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
										
							showEditCommentDialog(selectedNote, 0, 0, false, sticky.isLocalUser);
						}					
					}
					break;
					
				// Marks the long-pressed callout as selected with the active background and shadow
				// and resets every other callout; onContextMenuClosed resets them all again.
				case Constants.HANDLER_LONGPRESS_ONSCREEN_COLLAB_COMMENT:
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
					
				// msg.obj maps each book key to its results. Non-empty results are regrouped into
				// a pack list holding every result and an article list holding those whose spine
				// equals the current chapter's spine id; for example three hits in this chapter
				// and two elsewhere give groups of five and three. Empty results still reach
				// showSearchListView, which shows its no-results text.
				case Constants.HANDLER_EPUB_SEARCH_COMPLETE:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_EPUB_SEARCH_COMPLETE");
					
					// Grab search results
					Hashtable<String, ArrayList<SearchResultWrapper>> searchResults = (Hashtable<String, ArrayList<SearchResultWrapper>>) msg.obj;
					
					// Guard against zero results
					if (searchResults.isEmpty()) {
						// Still show the search results dialog
						showSearchListView(searchResults);
						
						// Re-enable the search button
						if (mSearchButton != null) {
							mSearchButton.setEnabled(true);
						}
						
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
					String currentSpine = mEPubAgent.getSpine().get(mEPubAgent.getCurrentChapterIndex());
					
					// For each search result, separate results for current spine
					Hashtable<String, ArrayList<SearchResultWrapper>> articleResults = new Hashtable<String, ArrayList<SearchResultWrapper>>();
					
					// The two group titles are string resources and double as keys in the table
					// handed to the list adapter.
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
						// Each book's results are added to the pack list whole, then filtered for
						// the current chapter.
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
					
				// Hides the keyboard and disables the search field and button.
				case Constants.HANDLE_CLEAR_SOFT_INPUT:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLE_CLEAR_SOFT_INPUT");
					
					killInputMethod(mEditSearch);
					
					break;
				// msg.obj is a snapshot to store, or null to store the controller's current one.
				// invalidateOptionsMenu leads to onPrepareOptionsMenu, which refreshes the magic
				// back button.
				case Constants.HANDLER_SET_MAGIC_BACK_SNAPSHOT:
					EPubSnapshot snapshot;
					if (msg.obj != null) {
						snapshot = (EPubSnapshot) msg.obj;
					} else {
						snapshot = mController.getSnapshot();
					}
					
					mMagicBackQueue.add(snapshot);
					
					// Refresh options menu
					invalidateOptionsMenu();
					
					break;
					
				// msg.obj is the view whose window token is used to hide the keyboard.
				case Constants.HANDLER_KILL_IMM:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_KILL_IMM");
					
					View inputView = (View) msg.obj;
					
					killInputMethod(inputView);
				
					break;
					
				// msg.obj is page HTML written to a timestamped file by storeHtml.
				case Constants.HANDLER_STORE_HTML:
					String html = (String) msg.obj;
					storeHtml(html);
					break;
					
				// The show and hide messages set visibility only; setUpScrubber decides separately
				// whether the chapter is long enough.
				case Constants.HANDLER_SHOW_SCRUBBER:
					mScrubber.setVisibility(View.VISIBLE);
					break;
					
				case Constants.HANDLER_HIDE_SCRUBBER:
					mScrubber.setVisibility(View.GONE);
					break;
					
				case Constants.HANDLER_UPDATE_STICKYS:
					updateStickys();
					break;
					
				case Constants.HANDLER_DISMISS_ACTION_DIALOG:
					if (mActionWarningDialog != null && mActionWarningDialog.isShowing()) {
						mActionWarningDialog.dismiss();
					}
					break;
					
				// Takes a fresh copy of the last down event as the selection anchor before opening
				// the mode, so the 60 px fling test in onTouch measures from here.
				case Constants.HANDLER_START_SELECTION_MODE:
					if (mLastEvent != null) {
						// Create deep copy of last long-press event
						mLongPressDown = MotionEvent.obtain(mLastEvent);
					}
					
					// Show context menu for selected text
					initiateSelectionActionMode();
					break;
					
				// msg.obj is the chapter id placed in the assessment URL.
				case Constants.HANDLER_LOAD_ASSESSMENT:
					String chapId = (String) msg.obj;
					startAssessmentActivity(chapId);
					
					break;
					
				// Rebuilds the web view settings and reloads the current chapter. _startupColumn
				// makes pageLoadComplete return to the column saved as chapter progress and
				// placeholder XPath.
				case Constants.HANDLER_RELOAD_WEBVIEW:
					mController._startupColumn = true;
					
					// Reload the current chapter into a fresh web view
					int chapterIndex = mEPubAgent.getCurrentChapterIndex();
					String hrefById = mEPubAgent.getManifest().getHrefById(mEPubAgent.getSpine().get(chapterIndex));
					initWebView();
					mWebView.getSettings().setDefaultTextEncodingName("utf-8");
					mWebView.loadUrl(getHtmlPath(hrefById));
					mWebView.requestFocus();
					break;
					
				// pageFinished tells the page its layout, and saved dialogs reopen once.
				case Constants.HANDLER_LOAD_WEBVIEW_COMPLETE:
					pageFinished();
					if (mCurrentState != null) {
						restoreDialogState(mCurrentState);
					}
					break;
					
				// Fields are index, left, top, width and height, all integers. For example 2, 10,
				// 40, 100 and 30 give Rect(10, 40, 110, 70) for callout slot 2. A missing field or
				// a non-integer drops the callout.
				case Constants.HANDLER_ADD_ONSCREEN_COLLAB_COMMENT:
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
					Rect collabCommentRect = new Rect(collabCommentLeft, collabCommentTop, collabCommentWidth + collabCommentLeft, collabCommentHeight + collabCommentTop);
					showOnScreenCollabComment(collabCommentId, collabCommentRect);
					break;
					
				// msg.obj is the single-tap event in PDF view coordinates. An open editor is
				// committed and the tap goes no further.
				case Constants.HANDLER_CHECK_PDF_CLICK:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_CHECK_PDF_CLICK");
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "Pdf Single Tap");
					
					// Get offsets from the single tap event
					MotionEvent singleTapEvent = (MotionEvent) msg.obj;
					
					int singleTapXOffset = (int) singleTapEvent.getX();
					int singleTapYOffset =  (int) singleTapEvent.getY();
					
					if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
						commitCommentDialog();
						break;
					}
					
					// Outside comments mode the tap is tested against PDF links. In comments mode
					// a tap on an existing callout opens it, and otherwise a new editor opens at
					// the tap with the keyboard.
					if (!mCommentsMode) {
						mPDFView.isLinkHit(singleTapXOffset, singleTapYOffset);
						
					} else {
						if (!checkAndShowComment(singleTapEvent)) {
							showEditCommentDialog(null, singleTapXOffset, singleTapYOffset, true, true);
						}
						
					}
					
					break;
				// Only http, https and mailto links are handled; other schemes are ignored.
				case Constants.HANDLER_OPEN_URL_FROM_PDF:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_OPEN_URL_FROM_PDF");
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "Pdf link launching");
					
					String pdfLinkUrl = (String) msg.obj;
					
					if (URLUtil.isHttpsUrl(pdfLinkUrl) || URLUtil.isHttpUrl(pdfLinkUrl)) {
						if (Constants.DEBUG) Log.d("XanEduReaderActivity", "shouldOverrideUrlLoading() (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url) ) url = " + pdfLinkUrl);
						
						// Open web links in the browser
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfLinkUrl));
						startActivity(viewIntent);
					} else if (MailTo.isMailTo(pdfLinkUrl)) {
						if (Constants.DEBUG) Log.d("XanEduReaderActivity", "shouldOverrideUrlLoading() (MailTo.isMailTo(url)) url = " + pdfLinkUrl);
						
						// Hand mail links over to a mail app
						MailTo mailTo = MailTo.parse(pdfLinkUrl);
						// The mailto address, subject, cc and body are copied into a plain-text
						// send intent.
						Intent mailIntent = new Intent(Intent.ACTION_SEND);
						mailIntent.setType("text/plain");
						mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
						mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
						mailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
						mailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
						startActivity(mailIntent);
					}
					
					break;
				// Restores the PDF view to its initial zoom and position.
				case Constants.HANDLER_RETURN_PAGE_TO_INITIAL:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_RETURN_PAGE_TO_INITIAL");
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "Pdf Double Tap");
					
					mPDFView.initialPdfState();
					
					break;
				// Ignored while the editor is open or in comments mode. A long press on an
				// existing highlight opens selection mode and sends the highlight's raw offsets as
				// HANDLER_HIGHLIGHT_CLICKED to switch to editing.
				case Constants.HANDLER_START_PDF_HIGHLIGHT:
					if (Constants.DEBUG) Log.d("XanEduReaderActivity", "Start PDF HIGHLIGHT");
					
					if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE || mCommentsMode) {
						break;
					}
					
					// Get offsets from the motion event
					MotionEvent longPressEvent = (MotionEvent) msg.obj;
					
					int xOffset = (int) longPressEvent.getX();
					int yOffset =  (int) longPressEvent.getY();
					
					if (mPDFView.isSelection(xOffset, yOffset)) {
						mLongPressDown = longPressEvent;
						initiateSelectionActionMode();
						
						String rawOffsets = mPDFView.editSelection();
						mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_HIGHLIGHT_CLICKED, rawOffsets));
					} else {
						// New pdf highlight
						Rect rectPdf = mPDFView.wordAtPoint(xOffset, yOffset);
						// A new PDF selection starts only on a word and only when no action mode
						// is open; the handles are placed on that word's rect.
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
					break;
			}
		}
	};


    /**
     * Handles taps on stickies: inline comments, the local user's stickies and collaborators' stickies.
     */
    private View.OnClickListener _collabStickyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the Sticky set by showOnScreenCollabSticky or showOnScreenCollabComment;
            // the branches pick an inline comment, the local user's sticky, or a collaborator's
            // sticky.
            Sticky sticky = (Sticky) v.getTag();
            String uniqueID = sticky.note.uniqueID;

            // A pending edit is committed first; a comment over the limit keeps the editor open
            // and the tap is dropped. The selection is then handled synchronously through the
            // handler.
            if (sticky.note.isInlineComment())
            {
                if (XanEduReaderActivity.this.mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE
                        && !XanEduReaderActivity.this.commitCommentDialog())
                {
                    return;
                }
                XanEduReaderActivity.this.mHandler.dispatchMessage(XanEduReaderActivity.this.mHandler.obtainMessage(Constants.HANDLER_SELECT_ONSCREEN_COLLAB_COMMENT, sticky));
            }
            else if (sticky.isLocalUser)
            {
                // Tapping one of the user's own stickies also leaves comments mode, so the menu is
                // refreshed after a successful commit.
                if (XanEduReaderActivity.this.mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE)
                {
                    XanEduReaderActivity.this.mCommentsMode = false;
                    if (!XanEduReaderActivity.this.commitCommentDialog())
                    {
                        return;
                    }
                    XanEduReaderActivity.this.invalidateOptionsMenu();
                }
                XanEduReaderActivity.this.showUserStickyDialog(sticky);
            }
            else
            {
                // Collaborators' stickies open a read-only popup.
                XanEduReaderActivity.this.showCollabCommentStickyView(sticky);
            }
        }
    };

    /**
     * Reads the pack id, decides whether comments are off, computes display metrics before
     * setContentView because the single-column flag picks the layout, then binds the views. The
     * loading spinner's back press cancels the open task, detaches a running sync, clears the
     * readerActive flag and finishes. The bundle, never null here, becomes mCurrentState.
     */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "OnCreate Called");

        this.killInputMethod(this.getWindow().getDecorView());

        String epubId = this.getIntent().getStringExtra("com.DormeDex.reader.interfaces.Constants.ePubPackId");

        // Disable comments if the bookshelf item has no MB id
        mCommentsOff = XanModelDB.getInstance().getBookshelfItem(epubId).getMbId().isEmpty();
        // Only the presence of the "SharedBook" key matters here, not its value.
        if (Constants.SPECIAL_APP_CONFIG_DISABLE_COMMENTS.containsKey("SharedBook"))
        {
            mCommentsOff = true;
        }

        // An empty bundle keeps mCurrentState non-null, so the first finished page load runs
        // restoreDialogState, which finds no keys and sets it to null.
        if (savedInstanceState == null)
        {
            savedInstanceState = new Bundle();
        }

        // The notes directory is created under the app's private storage.
        mRes = this.getResources();
        mIsPhone = this.mRes.getBoolean(R.bool.IsPhone);
        mLocalUserNotesBaseDir = this.getDir("local_user_notes", Context.MODE_PRIVATE);

        //Preference Initialization
        if (mPrefs == null)
        {
            mPrefs = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            mEditor = mPrefs.edit();
        }

        mCreds = new XanCredentials(this);
        mXanUserName = mCreds.getScreenname();

        //initialize display metrics cached values
        this.getDisplayMetrics();

        // mIsSingleColumnClassDevice was just set by getDisplayMetrics; smaller screens get the
        // epub_sm layout.
        if (!mIsSingleColumnClassDevice)
        {
            this.setContentView(R.layout.epub);
        }
        else
        {
            this.setContentView(R.layout.epub_sm);
        }

        if (this.getActionBar() != null)
        {
            this.getActionBar().setDisplayShowTitleEnabled(false);
        }

        this.mUberParent = (FrameLayout) this.findViewById(R.id.uberParent);
        this.mVideoParent = (RelativeLayout) this.findViewById(R.id.videoLayout);
        this.mLoadingView = this.getLayoutInflater().inflate(R.layout.view_loading_video, null);

        CookieSyncManager.createInstance(this);

        //Main Layout Frames
        this.mActionBar = this.getActionBar();
        // Usually 0 here because the bar is not laid out yet; the theme value read below replaces
        // it.
        this.mActionBarHeight = mActionBar.getHeight();

        // The bar stays hidden until init shows it, so its buttons are not used before a pack is
        // open.
        this.mActionBar.hide();

        this.mEPubFrame = (FrameLayout) this.findViewById(R.id.epubFrame);
        this.mWebView = (XanEduWebView) this.findViewById(R.id.webView);

        // PDF utilities support
        this.mPDFView = (PdfImageManipulateView) this.findViewById(R.id.display_view);
        this.mStickyOverlayFrame = (FrameLayout) this.findViewById(R.id.eventHandlerFrame);
        this.mCommentsOverlayFrame = (FrameLayout) this.mEPubFrame.findViewById(R.id.commentsOverlay);
        this.mEditCommentsOverlayFrame = (FrameLayout) this.mEPubFrame.findViewById(R.id.editCommentsOverlay);

        this.mOSDFrame = (FrameLayout) this.findViewById(R.id.osdFrame);

        //Scrubber Initialization
        this.mSeekBarLayout = (LinearLayout) this.findViewById(R.id.seekBarLayout);
        this.mScrubber = (SeekBar) this.findViewById(R.id.seekBar);
        this.mTextBubble = (LinearLayout) this.findViewById(R.id.textBubble);
        this.mPagePercentBubble = (TextView) this.findViewById(R.id.pagePercentBubble);

        this.mPageInfoLayoutLeft = (RelativeLayout) this.findViewById(R.id.pageInfoLayoutLeft);
       
        this.mPageTitleLeft = (TextView) this.findViewById(R.id.pageTitleLeft);

        this.mPageAndTotalPageLeft = (TextView) this.findViewById(R.id.pageAndTotalPageLeft);

        this.mPageInfoLayoutRight = (RelativeLayout) this.findViewById(R.id.pageInfoLayoutRight);

        this.mPageTitleRight = (TextView) this.findViewById(R.id.pageTitleRight);

        this.mPageAndTotalPageRight = (TextView) this.findViewById(R.id.pageAndTotalPageRight);

        // The spinner is shown from onResume while the pack opens and dismissed by init or
        // finishedSync.
        mSpinnerView = new ProgressDialog(this)
        {
            @Override
            public void onBackPressed()
            {
                if (XanEduReaderActivity.this.mEPubOpenTask != null)
                {
                    XanEduReaderActivity.this.mEPubOpenTask.cancel(true);
                }

                if (XanModel.getInstance().isSyncBusy())
                {
                    XanModel.getInstance().unregisterSync();
                }

                XanEduReaderActivity.this.mEditor.putBoolean("com.DormeDex.reader.interfaces.Constants.readerActive", false);
                XanEduReaderActivity.this.mEditor.commit();
                XanEduReaderActivity.this.finish();
            }
         };

        // cache the action bar height from the theme
        TypedValue tv = new TypedValue();
        // actionBarSize from the theme is the height used for dialog offsets; it keeps the earlier
        // value when the theme lacks the attribute.
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.mRes.getDisplayMetrics());
        }

        this.mCurrentState = savedInstanceState;
    }

    /**
     * Called after onStop and before onStart
     */
    @Override protected void onRestart()
    {
        super.onRestart();

        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onRestart Called");

        // Repeats the resource and preference setup done in onStart.
        this.mIsPhone = this.mRes.getBoolean(R.bool.IsPhone);
        if (this.mPrefs == null)
        {
            this.mPrefs = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            this.mEditor = this.mPrefs.edit();
        }

        // cache the action bar height from the theme
        TypedValue tv = new TypedValue();
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.mRes.getDisplayMetrics());
        }
    }

    /**
     * Called after onCreate (or onRestart)
     */
    @Override protected void onStart()
    {
        super.onStart();

        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onStart Called");

        this.mIsPhone = this.mRes.getBoolean(R.bool.IsPhone);
        if (this.mPrefs == null)
        {
            this.mPrefs = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            this.mEditor = this.mPrefs.edit();
        }

        // cache the action bar height from the theme
        TypedValue tv = new TypedValue();
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.mRes.getDisplayMetrics());
        }
    }

    /**
     * Resumes the web view, rebuilds the toolbar, loads preferences and starts cookie syncing.
     * When the spinner is not showing, a new EPubOpenTask opens the pack directory from the intent
     * and the spinner is shown; metrics and the action bar height are refreshed last.
     */
    @Override
    protected void onResume()
    {

        super.onResume();

        //resume the web view operation
        if (this.mWebView != null)
        {
            // resumeTimers undoes pauseTimers from onPause; those timers are shared by every web
            // view in the process.
            this.mWebView.onResume();
            this.mWebView.resumeTimers();
        }

        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onResume Called");

        this.mIsPhone = this.mRes.getBoolean(R.bool.IsPhone);
        this.mClipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (this.mPrefs == null)
        {
            this.mPrefs = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            this.mEditor = this.mPrefs.edit();
        }

        // The custom toolbar view is inflated again on each resume.
        setupActionBarLeftSideButtons();

        this.getAppPreferences();

        // begin the SyncManager and start capturing cookies
        CookieSyncManager.getInstance().startSync();

        this.setActivityListeners();

        this.getHandler();
        this.getDbAgent();

        String epubId = this.getIntent().getStringExtra("com.DormeDex.reader.interfaces.Constants.ePubPackId");

        // Get Intent extras data bundle and parse if Search result object
        Bundle searchObjectBundle = this.getIntent().getBundleExtra("com.DormeDex.reader.interfaces.Constants.SearchResult");

        // Store search data for later use
        if (searchObjectBundle != null)
        {
            this.mSearchLibraryBundle = searchObjectBundle;
        }

        // store Course Pack id for use elsewhere in app
        this.mCoursePackID = epubId;

        // Only start opening the epub if the spinner isn't already showing
        if ((this.mSpinnerView != null) && !this.mSpinnerView.isShowing())
        {
            // The database agent must exist before the task runs; getDbAgent above creates it.
            if (Constants.DEBUG) Log.d("XanEduReaderActivity", "dbAgent prior to EPubTask call = " + this.mDbAgent);
            this.mEPubOpenTask = new EPubOpenTask(this);
            // The extra is a File holding the unpacked pack directory.
            mEPubOpenTask.execute((File) this.getIntent().getSerializableExtra("com.DormeDex.reader.interfaces.Constants.ePubDir"));

            this.mSpinnerView.setCanceledOnTouchOutside(false);
            this.mSpinnerView.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.mSpinnerView.show();
        }

        getWindow().getDecorView().requestLayout();

        // The drawing and frame rects are recomputed because the layout may have changed since
        // onCreate.
        this.getViewMetrics();
        this.getEPubFrameViewMetrics();

        // cache the action bar height from the theme
        TypedValue tv = new TypedValue();
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.mRes.getDisplayMetrics());
        }

        // sync now and then every five minutes
        if (mEPubOpenTask == null && !mCreds.getUserID().isEmpty())
        {
            // Runs only when no open task is pending and a user is signed in; when this call has
            // just started a task, init later starts the sync and its own timer instead.
            mHandler.dispatchMessage(mHandler.obtainMessage(Constants.HANDLER_EXECUTE_SYNC));
            mSyncTimer = new Timer();
            mSyncTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own thread, first five minutes after scheduling and
                    // then every five minutes. sendMessage hands the sync to the handler, which
                    // runs it on the UI thread.
                    mHandler.sendMessage(mHandler.obtainMessage(Constants.HANDLER_EXECUTE_SYNC));
                }
            },
            java.util.concurrent.TimeUnit.MINUTES.toMillis(5),
            java.util.concurrent.TimeUnit.MINUTES.toMillis(5));
        }
    }

    /**
     * Set up the ActionBar elements on the left side.
     */
    private void setupActionBarLeftSideButtons()
    {
        // Builds the toolbar with bookshelf, table of contents and magic back buttons. The default
        // home icon is hidden and its parent given zero-sized layout params, which removes the
        // left padding it would reserve.
        mActionBar.setDisplayHomeAsUpEnabled(false);

        // Inflate the custom view
        View customView = this.getLayoutInflater().inflate(R.layout.toolbar_buttons_main, null);

        mActionBar.setCustomView(customView);

        mActionBar.setDisplayShowCustomEnabled(true);

        // Remove default left padding
        View homeIcon = this.findViewById(android.R.id.home);
        ((View) homeIcon.getParent()).setLayoutParams(new LinearLayout.LayoutParams(0,0));
        // Setting the parent's params replaces whatever layout params type the parent had with
        // LinearLayout.LayoutParams.
        homeIcon.setVisibility(View.GONE);

        // Get button references
        ImageButton btnBookshelf = (ImageButton)customView.findViewById(R.id.btn_bookshelf);
        ImageButton btnToc = (ImageButton)customView.findViewById(R.id.btn_toc);
        magicBackButton = (ImageButton)customView.findViewById(R.id.btn_magic_back);

        // Leaving for the bookshelf clears the readerActive flag before finishing, matching the
        // spinner's back press and the home item.
        btnBookshelf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XanEduReaderActivity.this.mEditor.putBoolean("com.DormeDex.reader.interfaces.Constants.readerActive", false);
                XanEduReaderActivity.this.mEditor.commit();
                XanEduReaderActivity.this.finish();

            }
        });

        btnToc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XanEduReaderActivity.this.showTOCDialog();
            }
        });

        magicBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XanEduReaderActivity.this.doMagicBack();
            }
        });

        // Sets the magic back button's starting state from the queue.
        setupMagicBackButtonUsefulness();
    }

    /**
     * Stops syncing and tracking, releases listeners and closes the open document.
     */
    @Override
    protected void onPause()
    {

        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onPause Called");
        // A cancelled Timer cannot schedule again, which is why onResume and init create a new one
        // before scheduling.
        mSyncTimer.cancel();

        // Finishing the mode resets the selection before the document is closed below.
        if (mCurrentActionMode != null)
        {
            mCurrentActionMode.finish();
        }

        // Stops reading-time tracking for the current article.
        if (this.mController != null)
        {
            this.mController.beginTheStoppingOfArticleTimeTracking();
        }

        // dismiss the soft keyboard
        this.killInputMethod(this.getWindow().getDecorView());

        // if this is set, we are still in the process of loading, so cancel the task
        if (this.mEPubOpenTask != null)
        {
            // The pack was still opening, so the task is cancelled and the activity finishes
            // rather than resuming a half-opened pack later.
            this.mEPubOpenTask.cancel(true);

            removeListeners();
            CookieSyncManager.getInstance().stopSync();
            this.finish();
        }
        else
        {
            // A signed-in user gets one last sync, writing the notes file first, and then this
            // activity is detached from the model's sync.
            if (!mCreds.getUserID().isEmpty())
            {
                performSyncAction();
                XanModel.getInstance().unregisterSync();
            }

            removeListeners();
            // Observers are notified so the controller's state is pushed out before pausing.
            this.mController.notifyObservers();

            CookieSyncManager.getInstance().stopSync();
        }

        // The PDF view drops its references before the document closes; an exception there is
        // logged and closing continues.
        if (this.mPDFView != null && this.mPDFDoc != null)
        {
            try
            {
                this.mPDFView.destroyReferences();
            }
            catch (Exception ex)
            {
              Log.e("XanEduReaderActivity", "error: " + ex.getMessage());
            }
        }

        // close the PDF document
        if (this.mPDFDoc != null)
        {
            this.mPDFDoc.close();
            this.mPDFDoc = null;
        }

        // pauseTimers pauses JavaScript timers for every web view in the process, not just this
        // one.
        if (this.mWebView != null)
        {
            this.mWebView.onPause();
            this.mWebView.pauseTimers();
        }
       super.onPause();
    }

    @Override protected void onStop()
    {
        super.onStop();

        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onStop Called");

        // Closes the document again when onPause left one open.
        if (this.mPDFDoc != null)
        {
            this.mPDFDoc.close();
        }

        // dismiss the loading spinner
        if (this.mSpinnerView != null && this.mSpinnerView.isShowing())
        {
            this.mSpinnerView.dismiss();
        }

        // Closes the database agent; getDbAgent keeps the same object afterwards because the field
        // is not set back to null.
        this.mDbAgent.close();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onDestroy called");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // create a new bundle if one wasn't provided

        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onSaveInstanceState Called");

        // saveState writes dialog keys and the magic back queue and dismisses the dialogs before
        // the framework saves view state.
        super.onSaveInstanceState(this.saveState(outState == null ? new Bundle() : outState));
    }

    /**
     * Opens the selection action mode and its handles only when no mode is already open.
     */
    private void initiateSelectionActionMode()
    {
        if (mCurrentActionMode == null)
        {
            this.mWebViewInHighlightMode = true;
            mCurrentActionMode = this.startActionMode(this._highlightCallback);
            enableSelectionHandles();
        }
    }

    /**
     * Clears the entering flag first so a later onDestroyActionMode behaves normally, then opens
     * the edit mode. For HTML the page is asked to select the stored highlight by id.
     */
    private void initiateEditSelectionActionMode()
    {
        this.mEnteringEditHighlightMode = false;
        if (mCurrentActionMode == null)
        {
            this.mWebViewInHighlightMode = true;
            mCurrentActionMode = this.startActionMode(this._highlightEditCallback);
            if (!mIsPDF)
            {
                // The id is wrapped in single quotes directly, without jsString.
                mWebView.loadUrl("javascript:Xan.selectHighlight('" + mSelectedNoteId + "');");
            }
            enableSelectionHandles();
        }
    }
    
    /**
     * Convenience method for updating and displaying the temp highlight selection rectangle
     * @param event MotionEvent passed from onTouch
     */
    private void updateTempHighlight(MotionEvent event)
    {
        // Converts a handle drag into a new selection corner. The raw touch point is made
        // frame-relative, moved by the handle transform, and compared with the other handle's last
        // corner. If the handles would cross, the old rect is kept; otherwise the page is asked
        // for the rect corner nearest the point.
        int x,y,totalEpubWidth, midEPubWidth;
        // Search distances in pixels passed to the page's corner lookup.
        int xBuffer = 60;
        int yBuffer = 60;

        x = (int) event.getRawX() - this.mEPubFrameRect.left;
        y = (int) event.getRawY() - this.mEPubFrameRect.top;
        totalEpubWidth = this.mEPubFrameRect.right - this.mEPubFrameRect.left;
        // Half the frame width separates the two columns of a two-column layout; for a 1200 px
        // wide frame the split is at 600.
        midEPubWidth = totalEpubWidth / 2;

        if (mLeftCursorTouch)
        {
            int handleX = transformLeftX(x);
            int handleY = transformY(y);

            // if the handle would cross the right handle, keep the current selection;
            // otherwise ask the page for the new top left corner
            if (
                 ((handleX > this.mRightHandleLastXY.x) && (handleY >= this.mRightHandleLastXY.y))
                 ||
                 ((handleX < this.mRightHandleLastXY.x) && (handleY >= this.mRightHandleLastXY.y) && (this.mIsSingleColumnClassDevice))
                 ||
                 ((handleX < this.mRightHandleLastXY.x) && (handleY >= this.mRightHandleLastXY.y) && (handleX >= midEPubWidth) && (!this.mIsSingleColumnClassDevice))
                 ||
                 ((handleX < this.mRightHandleLastXY.x) && (handleY >= this.mRightHandleLastXY.y) && (handleX <= midEPubWidth) && (this.mRightHandleLastXY.x <= midEPubWidth) && (!this.mIsSingleColumnClassDevice))
                 ||
                 ((handleX > this.mRightHandleLastXY.x) && (handleY <= this.mRightHandleLastXY.y) && (handleX >= midEPubWidth) && (this.mRightHandleLastXY.x <= midEPubWidth) && (!this.mIsSingleColumnClassDevice))
               )
            {
                updateCursorHandles(mCurrentSelectionRect);
            }
            else
            {
                // Only the three known handle values go on to ask the page for a corner.
                if ((this.mLastHandleTouched != HANDLE_LEFT) && (this.mLastHandleTouched != HANDLE_NONE) && (this.mLastHandleTouched != HANDLE_RIGHT))
                {
                    return;
                }

                int cornerX = transformLeftX(x);
                int cornerY = transformY(y);

                // Arguments are the corner point, direction -1,-1 for the top-left corner, the two
                // buffers and the frame's left and right edges.
                mWebView.loadUrl("javascript:Xan.getRectTopLeftCorner(" + cornerX + "," + cornerY + ",-1,-1," + xBuffer + "," + yBuffer + "," + mEPubFrameRect.left + "," + mEPubFrameRect.right + ")");
            }

            this.mLastHandleTouched = HANDLE_LEFT;

        }
        else if (mRightCursorTouch)
        {
            // Mirror of the left case for the bottom-right corner, compared against the left
            // handle's last corner.
            int handleX = transformRightX(x);
            int handleY = transformY(y);

            // if the handle would cross the left handle, keep the current selection;
            // otherwise ask the page for the new bottom right corner
            if (
                  ((handleX < this.mLeftHandleLastXY.x) && (handleY <= this.mLeftHandleLastXY.y))
                 ||
                  ((handleX >= this.mLeftHandleLastXY.x) && (handleY <= this.mLeftHandleLastXY.y) && (this.mIsSingleColumnClassDevice))
                 ||
                  ((handleX < this.mLeftHandleLastXY.x) && (handleY >= this.mLeftHandleLastXY.y) && (!this.mIsSingleColumnClassDevice) && (handleX <= midEPubWidth) && (this.mLeftHandleLastXY.x >= midEPubWidth))
                 ||
                  ((handleX >= this.mLeftHandleLastXY.x) && (handleY <= this.mLeftHandleLastXY.y) && (!this.mIsSingleColumnClassDevice) && (handleX >= midEPubWidth) && (this.mLeftHandleLastXY.x >= midEPubWidth))
                 ||
                  ((handleX >= this.mLeftHandleLastXY.x) && (handleY <= this.mLeftHandleLastXY.y) && (!this.mIsSingleColumnClassDevice) && (handleX <= midEPubWidth) && (this.mLeftHandleLastXY.x <= midEPubWidth))
               )

            {
                updateCursorHandles(mCurrentSelectionRect);
            }
            else if ((this.mLastHandleTouched == HANDLE_LEFT) || (this.mLastHandleTouched == HANDLE_NONE) || (this.mLastHandleTouched == HANDLE_RIGHT))
            {
                int cornerX = transformRightX(x);
                int cornerY = transformY(y);

                // Direction 1,1 asks for the bottom-right corner.
                mWebView.loadUrl("javascript:Xan.getRectBottomRightCorner(" + cornerX + "," + cornerY + ",1,1," + xBuffer + "," + yBuffer + "," + mEPubFrameRect.left + "," + mEPubFrameRect.right + ")");
            }
            this.mLastHandleTouched = HANDLE_RIGHT;
        }
    }


    /**************************************************************************************************************************

     Selection handling

     ************************************************************************************************************************ */
    private void showLeftHandleView(){
        // Looks the handle views up in the OSD frame each time. The listener only raises the flag
        // and returns false, so the touch is not consumed by the handle.
        mLeftCursorParent = (RelativeLayout) mOSDFrame.findViewById(R.id.select_left_handle_parent);
        mLeftCursor = (ImageView) mOSDFrame.findViewById(R.id.select_left_handle);

        mLeftCursor.setVisibility(View.VISIBLE);


        mLeftCursor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mLeftCursorTouch=true;
                return false;
            }
        });
    }

    private void showRightHandleView(){
        mRightCursorParent = (RelativeLayout) mOSDFrame.findViewById(R.id.select_right_handle_parent);
        mRightCursor = (ImageView) mOSDFrame.findViewById(R.id.select_right_handle);
        mRightCursor.setVisibility(View.VISIBLE);
        mRightCursor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mRightCursorTouch=true;
                return false;
            }
        });
    }

    /**
     * Places the left handle so its right edge meets the selection start: leftMargin is frame left
     * plus x minus the handle's width. For frame left 0, x 300 and a 40 px handle the margin is
     * 260. The unshifted point is remembered for the crossing test.
     */
    private void moveLeftHandle(int xInHtml, int yInHtml){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLeftCursorParent.getLayoutParams();
        params.leftMargin = mEPubFrameRect.left+xInHtml-mLeftCursorParent.getWidth();
        params.topMargin = yInHtml ;
        mLeftCursorParent.setLayoutParams(params);
        mLeftHandleLastXY.x = xInHtml;
        mLeftHandleLastXY.y = yInHtml;
    }

    /**
     * The right handle's left edge starts at the selection end, so no width is subtracted.
     */
    private void moveRightHandle(int xInHtml, int yInHtml){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRightCursorParent.getLayoutParams();
        params.leftMargin = mEPubFrameRect.left+xInHtml;
        params.topMargin = yInHtml ;
        mRightCursorParent.setLayoutParams(params);
        mRightHandleLastXY.x = xInHtml;
        mRightHandleLastXY.y = yInHtml;
    }

    /**
     * Moves both selection handles to the corners of the given selection rect.
     *
     * @param rect
     */
    private void updateCursorHandles(final Rect rect){
        // The left handle goes to the rect's top-left corner and the right handle to its
        // bottom-right; the rect is kept as the current selection.
        mCurrentSelectionRect = rect;
        //LEFT
        moveLeftHandle(rect.left, rect.top);
        //RIGHT
        moveRightHandle(rect.right, rect.bottom);
    }


    private void enableSelectionHandles(){
        showLeftHandleView();
        showRightHandleView();
    }

    /**
     * Shifts x right by half the left handle's width; with a 40 px handle, 100 becomes 120.
     * removeTransformLeftX undoes it.
     */
    public int transformLeftX(int x){
        x += mLeftCursorParent.getWidth()/2;
        return x;
    }
    /**
     * Shifts x left by half the right handle's width; removeTransformRightX undoes it.
     */
    public int transformRightX(int x){
        x -= mRightCursorParent.getWidth()/2;
        return x;
    }

    /**
     * Moves y up by the handle height minus a third of it, in integer math; a 60 px handle gives
     * 60 - 20 = 40, so 500 becomes 460.
     */
    public int transformY(int y){
        y -= mRightCursorParent.getHeight()-(mRightCursorParent.getHeight()/3);
        return y;
    }

    /**
     * Clean up selections and reset all flags related, plus remove handles
     */
    private void cancelSelectionMode(){
        // Hides the handles, drops the anchor press and touch flags, clears the page or PDF
        // selection, and shows and enables the scrubber again.
        clearHandles();


        //remove selections
        mLongPressDown = null;
        mWebViewInHighlightMode = false;
        mLeftCursorTouch = false;
        mRightCursorTouch = false;
        if (!mIsPDF){
            mWebView.loadUrl("javascript:window.getSelection().removeAllRanges();");
        }
        else {
            mPDFView.setSelectionMode(false);
        }


        mScrubber.setVisibility(View.VISIBLE);
        mScrubber.setEnabled(true);
    }

    /**
     * Searches only the local user's notes, so a collaborator's note gives null.
     */
    private XanNote getSelectedNote(){
        if (mSelectedNoteId != null && !mSelectedNoteId.isEmpty())
        {
            for (XanNote xn : mLocalUser.notesList){
                if (mSelectedNoteId.contains(xn.uniqueID)) return xn;
            }
        }
        return null;
    }

    /**
     * Asks the page for its HTML through Xan.getHtml.
     */
    private void getHtmlFromCurrentView(){
        mWebView.loadUrl("javascript:Xan.getHtml()");
    }



    /**
     * Writes HTML to app external storage named html_ plus date and time to the minute, with hh as
     * a 12-hour field; calls within the same minute write the same file name. A write failure is
     * logged only.
     */
    private void storeHtml(String html) {
        String fileName = "html_" + DateFormat.format("yyyyMMdd_hhmm", System.currentTimeMillis() );
        File file = new File(getExternalFilesDir(null), fileName );
        try {
            FileUtils.writeStringToFile( file, html);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For HTML the id is quoted in single quotes and the page removes that highlight; for PDFs the
     * view removes it.
     */
    private void removeHighlight(String id){
        String param = "'" + id + "'";
        if (!mIsPDF){
            mWebView.loadUrl("javascript:Xan.removeHighlightsForIdStub2 (" + param + ")");
        }
        else {
            mPDFView.removeSelectedHighlight(id);
        }
    }

    /**
     * HTML asks the page for the selected text; PDFs ask the view.
     */
    private void doCopy(){
        if (!mIsPDF){
            mWebView.loadUrl("javascript:Xan.getSelectionForCopyPaste()");
        }
        else {
            mPDFView.getSelectionForCopy();
        }
    }

    /**
     * Needs mLeftCursor and mRightCursor to have been looked up by showLeftHandleView and
     * showRightHandleView. The handles become invisible and lose their touch listeners.
     */
    private void clearHandles(){
        mLeftCursor.setVisibility(View.INVISIBLE);
        mLeftCursor.setOnTouchListener(null);
        mRightCursor.setVisibility(View.INVISIBLE);
        mRightCursor.setOnTouchListener(null);
    }



    /**
     * The highlight limit defaults to 5000 characters and is replaced by the "SharedBook"
     * highlight restriction when present.
     */
    private void doHighlight(){

        int charLimit = 5000;
        if (Constants.SPECIAL_APP_CONFIG_HIGHLIGHT_RESTRICTION.containsKey("SharedBook"))
        {
            charLimit = Constants.SPECIAL_APP_CONFIG_HIGHLIGHT_RESTRICTION.get("SharedBook");

        }
        if (!mIsPDF){
            // The page measures the selection against the limit; the selection is cleared right
            // after the request.
            mWebView.loadUrl("javascript:Xan.getSelectionPathsAndOffsetsAndSelectedText("+charLimit+")");
            mWebView.loadUrl("javascript:window.getSelection().removeAllRanges();");
        }
        else {
            // PDFs store the selection and then build the mashup with the same limit.
            mPDFView.storeSelection(charLimit);
            mPDFView.getSelectionMashup(charLimit);
        }
    }

    /**
     * Builds a local note from a mashup. Fields 0-3 are start XPath, start offset, end XPath and
     * end offset, field 4 the selected text; a nine-field mashup also carries note text, note
     * type, rects and highlight type and marks the note as a comment. Fewer than five fields give
     * null.
     */
    private XanNote setUserHighlight(String mashup){

        Log.d("XanEduReaderActivity", mashup);
        String[] mashupData = Utils.stringArrayFromMashup(mashup);
        mTempNote = new XanNote();


        try{
            mTempNote.highlightedText = mashupData[4];
        } catch (ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
            mTempNote = null;
            return mTempNote;
        }

        long curDate = Calendar.getInstance().getTime().getTime();

        // For PDFs the document's current URL stands in for the web view URL.
        String currentUrl = (!mIsPDF)?mWebView.getUrl():mPDFDoc.getCurrentUrl();
        String highlightColor =  "highlight-localuser-00";



        mTempNote.highlightType = "0";
        mTempNote.chapterTitle = mEPubAgent.getChapterTitle(mEPubAgent.getCurrentChapterIndex());


        String resolvedHrefPath = "";

        // HTML notes are prefixed with the pack's HTML path and a slash when that path is
        // non-empty; PDF notes with the parent folder of the current chapter's manifest href and a
        // slash. The stripped current URL follows.
        if (!mIsPDF){
            resolvedHrefPath = (!mEPubAgent.getHtmlPath().isEmpty())?mEPubAgent.getHtmlPath()+"/":"";
        }
        else {
            String currentHref = mEPubAgent.getManifest().getHrefById(mEPubAgent.getSpine().get(mEPubAgent.getCurrentChapterIndex()));
            resolvedHrefPath = Utils.getParentFolderOfFile(currentHref)+"/";
        }

        // The comment flag comes from the selection menu; the nine-field branch below turns it on
        // as well.
        mTempNote.isComment = mIsCommentCreator;
        mTempNote.chapterRelativeHref = resolvedHrefPath+ Utils.stripPathAndRelativeLink(currentUrl);


        mTempNote.startXPath = mashupData[0];
        mTempNote.startOffset = mashupData[1];
        mTempNote.endXPath = mashupData[2];
        mTempNote.endOffset = mashupData[3];


        // commitCommentDialog builds this form, so its nine fields land as startXPath "unused/",
        // startOffset the page number, endXPath "unused/", endOffset "0", highlightedText empty,
        // noteText the comment, noteType "inline-comment", rects the box and highlightType
        // "unused/".
        if (mashupData.length == 9){

            mTempNote.noteText = mashupData[5];

            mTempNote.noteType = mashupData[6];
            mTempNote.rects = mashupData[7];
            mTempNote.highlightType = mashupData[8];
            mTempNote.isComment = true;
            highlightColor = mashupData[8];
        }

        mTempNote.creationDate = Utils.dateInMillisToXanDate(curDate);
        mTempNote.updatedDate = Utils.dateInMillisToXanDate(curDate);

        // A random UUID plus "|" and the creation time in milliseconds.
        String generatedUUID = UUID.randomUUID().toString()+"|"+curDate;
        mTempNote.uniqueID = generatedUUID;
        // The note carries the nickname stored in preferences, "LocalUser" when none is set.
        mTempNote.userName = mPrefs.getString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", "LocalUser");

        // The active colour preference stores a check-mark view id; it maps to highlight types "0"
        // to "5" and CSS classes "highlight-localuser-00" to "-05". An unknown id keeps the
        // defaults "0" and "highlight-localuser-00".
        if (mashupData.length!=9)
        {
            switch (mPrefs.getInt("active_highlight_color", Constants.SETTINGS_COLOR_RESOURCES[0]))
            {
                case R.id.highlight_00_check:
                    highlightColor = "highlight-localuser-00";
                    mTempNote.highlightType = "0";

                    break;
                case R.id.highlight_01_check:
                    highlightColor = "highlight-localuser-01";
                    mTempNote.highlightType = "1";
                    break;
                case R.id.highlight_02_check:
                    highlightColor = "highlight-localuser-02";
                    mTempNote.highlightType = "2";

                    break;
                case R.id.highlight_03_check:
                    highlightColor = "highlight-localuser-03";
                    mTempNote.highlightType = "3";
                    break;
                case R.id.highlight_04_check:
                    highlightColor = "highlight-localuser-04";
                    mTempNote.highlightType = "4";
                    break;
                case R.id.highlight_05_check:
                    highlightColor = "highlight-localuser-05";
                    mTempNote.highlightType = "5";
                    break;
            }
        }


        // Argument list for the page's highlight call; XPaths and the id are put in single quotes
        // directly.
        mTempHighlightParams = "'"+mTempNote.startXPath+"', "+mTempNote.startOffset+", '"+mTempNote.endXPath+"', "+mTempNote.endOffset+", '"+mTempNote.uniqueID+"', '"+highlightColor+"'";
        // The placeholder moves to the new highlight's start, so a reload returns to it.
        mController.setPlaceHolderXpath(mTempNote.startXPath);
        mController.notifyObservers();

        // The note joins the list before drawing; the caller writes the notes file.
        mLocalUser.notesList.add(mTempNote);

        if (!mIsPDF){
            mWebView.loadUrl("javascript:Xan.performHighlightForPathsAndOffsetsWithIdAndStyle ("+mTempHighlightParams+")");
        }
        else {
            mPDFView.doSelection(highlightColor, mTempNote);
        }



        // The comment flag is reset before the sticky editor opens.
        if (mIsCommentCreator) {
            mIsCommentCreator = false;
            createUserStickyDialog(mTempNote);
        }


        return mTempNote;
    }

    @Override
    public boolean onLongClick(View view) {
        // Copies the last down event, which must already exist from onTouch.
        mLongPressDown = MotionEvent.obtain(mLastEvent);

        // A null hit test and the anchor, image-anchor and unknown types fall through to the
        // default branch, which opens selection unless this is the manual. Only IMAGE_TYPE opens
        // the image dialog.
        WebView.HitTestResult result = ((XanEduWebView) view).getHitTestResult();

        if (result == null){
            if (!mIsManual) {
                mWebViewInHighlightMode = true;
                if (mCurrentActionMode == null){
                    initiateSelectionActionMode();
                }
            }
        }

        else{

            String extra = result.getExtra();
            switch (result.getType()) {
                case WebView.HitTestResult.ANCHOR_TYPE:
                {
                    if (Constants.DEBUG) Log.d("XanEduReaderActivity", "ANCHOR_TYPE extra = "+ extra);
                }
                // intentional fall-through
                case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
                {
                    if (Constants.DEBUG) Log.d("XanEduReaderActivity", "IMAGE_ANCHOR_TYPE extra = "+ extra);
                }
                // intentional fall-through
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                {
                    if (Constants.DEBUG) Log.d("XanEduReaderActivity", "SRC_IMAGE_ANCHOR_TYPE extra = "+ extra);
                }
                // intentional fall-through
                case WebView.HitTestResult.UNKNOWN_TYPE:
                {
                    if (Constants.DEBUG) Log.d("XanEduReaderActivity", "UNKNOWN_TYPE extra = "+ extra);
                }
                // intentional fall-through
                default:
                    if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onLongPress() non viewable image - select");
                    if (!mIsManual) {
                        mWebViewInHighlightMode = true;
                        if (mCurrentActionMode == null){
                            initiateSelectionActionMode();
                        }
                    }
                    break;
                case WebView.HitTestResult.IMAGE_TYPE:
                    Log.d("XanEduReaderActivity", "IMAGE_TYPE extra = "+ extra);
                    // Images whose URL contains "xanedu_css" do not open the image dialog.
                    if (!extra.contains("xanedu_css")){
                        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "image != portrait && image != landscape  : "+ extra);
                        Message message = mHandler.obtainMessage(Constants.HANDLER_DO_IMAGE_DIALOG, extra);
                        mHandler.dispatchMessage(message);
                    }

                    break;
            }

        }
        // Always consumed, so the web view's own long-press handling does not run.
        return true;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // The hit-test block only logs.
        if (!mIsPDF){
            XanEduWebView webView = (XanEduWebView) view;
            WebView.HitTestResult result = webView.getHitTestResult();

            if (result!=null){
                String extra = result.getExtra();
                switch (result.getType()) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onTouch::IMAGE_TYPE extra = "+ extra);
                        break;
                    case WebView.HitTestResult.ANCHOR_TYPE:
                        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onTouch::ANCHOR_TYPE extra = "+ extra);
                        break;
                    case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
                        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onTouch::IMAGE_ANCHOR_TYPE extra = "+ extra);
                        break;
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onTouch::SRC_IMAGE_ANCHOR_TYPE extra = "+ extra);
                        break;
                    default:
                        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onTouch::other extra = "+ extra);
                }
            }
        }


        switch (motionEvent.getAction()) {
            case (MotionEvent.ACTION_DOWN) :
                // A copy is kept because the framework reuses the event object.
                mLastEvent = MotionEvent.obtain(motionEvent);

                if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onDown::ACTION_DOWN");

                // A down event on a handle is consumed so the page does not react to it.
                if (mLeftCursorTouch || mRightCursorTouch) {
                    return true;
                }

                mLastHandleTouched = HANDLE_NONE;



                //use the following to test for flings away from the initial longpress
                if (mCurrentActionMode != null && mLongPressDown!=null){
                    // A down event more than 60 px from the long press on either axis ends the
                    // selection. HTML consumes it; PDFs return false so their view still gets it.
                    float endRawX = motionEvent.getRawX();
                    float endRawY = motionEvent.getRawY();

                    float threshhold = 60.0f;

                    if (endRawX > mLongPressDown.getRawX() + threshhold ||
                            endRawX < mLongPressDown.getRawX() - threshhold ||
                            endRawY > mLongPressDown.getRawY() + threshhold ||
                            endRawY < mLongPressDown.getRawY() - threshhold) {

                        mCurrentActionMode.finish();
                        return !mIsPDF;
                    }

                }
                break;

            // A handle drag updates the selection: HTML through updateTempHighlight, PDFs by
            // moving the view's handle with the same offsets applied to frame-relative x.
            case (MotionEvent.ACTION_MOVE) :
                if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onDown::ACTION_MOVE");
                int x, y;

                x = (int) motionEvent.getX();
                y = (int) motionEvent.getY();
                if (mLeftCursorTouch){
                    if (!mIsPDF){
                        updateTempHighlight(motionEvent);
                    }
                    else {
                        x = transformLeftX(x - mEPubFrameRect.left);
                        y = transformY(y);
                        mPDFView.moveLeftHandle(x, y);
                    }
                    return true;
                }
                else if (mRightCursorTouch) {
                    if (!mIsPDF){
                        updateTempHighlight(motionEvent);
                    }
                    else {
                        x = transformRightX(x - mEPubFrameRect.left);
                        y = transformY(y);
                        mPDFView.moveRightHandle(x, y);
                    }
                    return true;

                }
                break;

            // Lifting a handle on HTML does one last corner update and clears both handle flags;
            // PDFs just clear the flags.
            case (MotionEvent.ACTION_UP) :
                if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onDown::ACTION_UP");

                MotionEvent startingPress = mLongPressDown;


                if (!mIsPDF && mWebViewInHighlightMode && (mLeftCursorTouch || mRightCursorTouch)) {
                    updateTempHighlight(motionEvent);
                    mLeftCursorTouch = false;
                    mRightCursorTouch = false;
                    return true;
                }
                if (mIsPDF){
                    mLeftCursorTouch = false;
                    mRightCursorTouch = false;
                }
                break;

            // Scroll events are consumed.
            case (MotionEvent.ACTION_SCROLL) :
                if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onDown::ACTION_SCROLL");

                return true;
            case (MotionEvent.ACTION_CANCEL) :
                if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onDown::ACTION_CANCEL");

                break;

            case (MotionEvent.ACTION_POINTER_DOWN) :
                if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onDown::ACTION_POINTER_DOWN");
                break;

            case (MotionEvent.ACTION_POINTER_UP) :
                if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onDown::ACTION_POINTER_UP");
                break;

            default:
                if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onDown::default - should never fire");

                break;
        }


        // Outside an active highlight mode the flag is reset and the event goes to the gesture
        // detector; inside it the event is consumed.
        if (!mWebViewInHighlightMode || mCurrentActionMode == null){
            mWebViewInHighlightMode = false;
            return mGestures.onTouchEvent(motionEvent);
        }
        else{
            return true;
        }
    }
    /**
     * Inverse of transformLeftX; the next two methods invert transformRightX and transformY.
     */
    public int removeTransformLeftX(int x){
        x -= mLeftCursorParent.getWidth()/2;
        return x;
    }
    public int removeTransformRightX(int x){
        x += mRightCursorParent.getWidth()/2;
        return x;
    }

    public int removeTransformY(int y){
        y += mRightCursorParent.getHeight()-(mRightCursorParent.getHeight()/3);
        return y;
    }

    /**
     * Registered for local callouts' event layers and the editor's drag handle. When the view
     * carries a Sticky, it is marked selected through the handler; the edit item is disabled for
     * other users' stickies.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        Sticky sticky = (Sticky) view.getTag();
        if (sticky != null) {
            sticky = (Sticky) view.getTag();
            String uniqueID = sticky.note.uniqueID;
            mHandler.dispatchMessage(mHandler.obtainMessage(Constants.HANDLER_LONGPRESS_ONSCREEN_COLLAB_COMMENT, sticky));
        }
        getMenuInflater().inflate(R.menu.edit_comment_menu, menu);
        // only the local user's own comments can be edited
        if (sticky != null && !sticky.isLocalUser) {
            menu.findItem(R.id.edit_comment).setEnabled(false);
        }
    }

	/**
	 * Edit focuses an open editor and shows the keyboard after 250 ms; with no editor open, the
	 * selected note's callouts and icons are hidden and an editor opens with the keyboard for each
	 * sticky holding that note. Delete drops any editor and asks for confirmation, or only redraws
	 * when no local note is selected.
	 */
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
				// The delay lets the context menu close before the keyboard is requested.
				tv.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(tv, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 250);
				return true;
			}

			if (mSelectedNoteId == null) {
				return true;
			}

			// for all the stickys in mStickys
			//
			XanNote selectedNote = getSelectedNote();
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
			if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
				mEditCommentsOverlayFrame.removeAllViews();
				mEditCommentsOverlayFrame.setVisibility(View.GONE);
			}

			// With no matching local note, the field state is reset and everything redrawn instead
			// of deleting.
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

	/**
	 * Resets the selection id, all highlight flags and the action mode reference, and returns
	 * every callout to the plain background without the shadow.
	 */
	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);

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

	/**
	 * Chooses among four routes by the current content type and whether the note's href ends with
	 * ".pdf". PDF notes store a 1-based page in startOffset, so "5" gives page index 4, and "0",
	 * "1" or an unparseable value give 0.
	 */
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
			offset = offset - 1;
			if (offset <= 0) {
				offset = 0;
			}
			loadNextPdfFromLink(href, offset);
		} else if (!mIsPDF && !isPDF) {
			// HTML to HTML: the same chapter scrolls at once, another chapter loads and
			// pageLoadComplete then scrolls to the note's XPath.
			mGotoNoteLoad = true;
			mXPathToColumn = xPathToColumn;
			if (mWebView.getUrl().contains(href)) {
				mWebView.loadUrl("javascript:Xan.gotoXPath(" + jsString(xPathToColumn) + ")");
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

			// PDF to PDF: the same file turns page; another file opens at that page.
			if (mPDFDoc.getCurrentUrl().contains(href)) {
				mController.gotoPdfPage(mPDFDoc, offset);
			} else {
				loadNextPdfFromLink(href, offset);
			}
		} else { // mIsPDF && !isPDF
			// PDF to HTML: the PDF closes and the chapter loads, then pageLoadComplete scrolls to
			// the note.
			mGotoNoteLoad = true;
			mXPathToColumn = xPathToColumn;
			loadWebViewPostPdf(getHtmlPath(href));
		}
	}

	/**
	 * Routes a search hit by kind: PDF page, HTML chapter, note (also logged as a search), or
	 * otherwise the master note view, which needs the database agent and collab menu built first.
	 */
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
			getDbAgent();
			if (mCollabMenu == null) {
				setupCollabMenu();
			}
			showNotesViewUberNote();
		}
	}

	/**
	 * The chapter href comes from the result's spine key. The same chapter scrolls to the
	 * container XPath at once; another chapter loads with mGotoNoteLoad so pageLoadComplete
	 * scrolls after loading. The search dialog is closed either way.
	 */
	private void gotoSearchResult(XHTMLSearchResult result) {
		String href = mEPubAgent.getManifest().getHrefById(result.chapSpineKey);
		String currentUrl = mWebView.getUrl();
		// A web view with no URL yet is treated as an empty string so the contains test is false.
		if (currentUrl == null) {
			currentUrl = "";
		}
		String xPathToColumn = result.containerXpath;
		int offset = result.textOffset;

		String textXpath = result.textXpath;
		if (currentUrl.contains(href)) {
			mWebView.loadUrl("javascript:Xan.gotoXPath(" + jsString(xPathToColumn) + ")");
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

	/**
	 * Draws one mini sticky icon at a position reported for slot stickyIndex. Indexes past either
	 * list are ignored, an existing icon in the slot is hidden first, and the display size and
	 * orientation are re-read.
	 */
	@SuppressWarnings("deprecation")
	private void showOnScreenCollabSticky(final int stickyIndex, int offsetLeft, int offsetTop) {
		if (stickyIndex >= mStickyViews.size() || stickyIndex >= mStickys.size()) {
			return;
		}

		if (mStickyViews.get(stickyIndex) != null) {
			View view = mStickyViews.get(stickyIndex);
			view.setVisibility(View.GONE);
			view.setOnClickListener(null);
			mStickyOverlayFrame.invalidate();
		}
		final Sticky sticky;
		sticky = mStickys.get(stickyIndex);
		mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight = mDisplay.getHeight();

		if (mDisplayWidth >= mDisplayHeight) {
			mDisplayOrientation = "landscape";
		} else {
			mDisplayOrientation = "portrait";
		}

		// Offsets left of the frame or past its right edge skip drawing.
		if (offsetLeft < 0 || offsetLeft > mEPubFrameRect.right) {
			return;
		}

		/** Inflate sticky **/
		View eachStickyView = null;
		eachStickyView = getLayoutInflater().inflate(R.layout.mini_sticky_note, null);

		// creating params and setting them
		RelativeLayout parent = (RelativeLayout) eachStickyView.findViewById(R.id.miniStickyParent);
		ImageView stickyView = (ImageView) parent.findViewById(R.id.miniSticky);

		// Highlight types "0" to "5" use their own number as the icon index, inline comments use
		// 6, and "highlight-user" ends at 7 after the second test.
		int styleMapIndex = 0;
		if (!sticky.note.isInlineComment() && !sticky.note.highlightType.equalsIgnoreCase("highlight-user")) {
			styleMapIndex = Integer.parseInt(sticky.note.highlightType);
		} else {
			styleMapIndex = 6;
		}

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
					return false;
				}
			});
		}

		// Portrait, single-column devices and PDFs put the icon 20 dp from the display's right
		// edge and 5 dp above offsetTop. At density 2.0 on a 1280 px display the left padding is
		// 1240 px.
		if (!"landscape".equalsIgnoreCase(mDisplayOrientation) || mIsSingleColumnClassDevice || mIsPDF) {
			parent.setPadding(mDisplayWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
					mRes.getDisplayMetrics()), offsetTop
					- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mRes.getDisplayMetrics()), 0, 0);
		} else {
			// Two-column landscape HTML puts icons from the left column at the left edge and the
			// rest at the right edge.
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

		// The inner parent joins the overlay, while the inflated root goes into the slot list.
		mStickyOverlayFrame.addView(parent);

		mStickyViews.set(stickyIndex, eachStickyView);

		if (Constants.DEBUG)
			Log.d("XanEduReaderActivity", "onscreencollabsticky added : " + stickyView.toString());

	}

	/**
	 * Draws one PDF comment callout for slot stickyIndex at the given rect. Out-of-range indexes
	 * are ignored and a previous callout in the slot is hidden first.
	 */
	@SuppressWarnings("deprecation")
	private void showOnScreenCollabComment(final int stickyIndex, Rect rect) {
		if (stickyIndex >= mCommentsViews.size() || stickyIndex >= mStickys.size()) {
			return;
		}

		if (mCommentsViews.get(stickyIndex) != null) {
			View view = mCommentsViews.get(stickyIndex);
			view.setVisibility(View.GONE);
			view.setOnClickListener(null);
			mCommentsOverlayFrame.invalidate();
		}
		final Sticky sticky;
		sticky = mStickys.get(stickyIndex);

		/** Inflate comment callout **/
		View eachCommentboxView = null;
		eachCommentboxView = getLayoutInflater().inflate(R.layout.comments_box, null);

		/** Setup callout layout parameters **/
		final RelativeLayout parent = (RelativeLayout) eachCommentboxView.findViewById(R.id.commentBoxParent);

		/** Add comment callout view to overlayframe **/
		mCommentsOverlayFrame.addView(parent);

		/** Setup Comment Textbox properties **/
		final EditText commentTextbox = (EditText) eachCommentboxView.findViewById(R.id.comment_text_box);
		// Callout text is 14 pt at normal horizontal scale.
		commentTextbox.setTextSize(TypedValue.COMPLEX_UNIT_PT, 14);
		commentTextbox.setTextScaleX(1.0f);

		/** Setup event capture layer **/
		final View eventCapture = eachCommentboxView.findViewById(R.id.commentEventCapture);
		eventCapture.setTag(sticky);
		parent.setTag(sticky);

		/** Register context menu **/
		if (sticky.isLocalUser) {
			// Only the local user's callouts get a context menu.
			this.registerForContextMenu(eventCapture);
		}
		eventCapture.setOnClickListener(_collabStickyListener);

		commentTextbox.setText(sticky.note.noteText);

		/** Place comment callout after setting the height and width **/
		FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) parent.getLayoutParams();

		// The callout takes the rect's size and is placed at its top-left corner.
		parms.height = rect.height();
		parms.width = rect.width();
		parent.setLayoutParams(parms);
		parent.setX(rect.left);
		parent.setY(rect.top);

		mCommentsViews.set(stickyIndex, parent);

		if (Constants.DEBUG)
			Log.d("XanEduReaderActivity", "onscreencollabadded added : " + commentTextbox.toString());
		mCommentsOverlayFrame.invalidate();

	}

	/**
	 * Draws one collaborator's highlights for the chapter shown. "highlight-user" keeps its class,
	 * other types become "highlight-localuser-0" plus the type, so "3" gives
	 * "highlight-localuser-03". Offsets go through Number so the page receives numbers; stickies
	 * are rebuilt afterwards.
	 */
	public void setHighlightsByCollaborator(Collaborator collab) {
		String currentUrl = mWebView.getUrl();
		String style;
		for (XanNote note : collab.notes) {
			if (currentUrl.contains(note.chapterRelativeHref)) {
				if (note.highlightType.equalsIgnoreCase("highlight-user")) {
					style = note.highlightType;
				} else {
					style = "highlight-localuser-0" + note.highlightType;
				}
				// This is the command to create a note for a highlight
				String commandArgsString = jsString(note.startXPath) + ", Number("
						+ jsString(String.valueOf(note.startOffset)) + "), " + jsString(note.endXPath)
						+ ", Number(" + jsString(String.valueOf(note.endOffset)) + "), " + jsString(note.uniqueID)
						+ ", " + jsString(style);
				mWebView.loadUrl("javascript:Xan.performHighlightForPathsAndOffsetsWithIdAndStyle (" + commandArgsString
						+ ")");
			}
		}
		clearAllStickys();
		refreshStickys();
	}

	/**
	 * Creates the agent on first use and returns the same one afterwards.
	 */
	public XanEduDbAgent getDbAgent() {
		if (mDbAgent == null) {
			mDbAgent = new XanEduDbAgent(this);
		}
		return mDbAgent;
	}

	/**
	 * Removes the controller's listeners when one exists.
	 */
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
		// The pack id "manual", in any case, marks the manual, which disables notes, sharing and
		// collaboration items.
		if ("manual".equalsIgnoreCase(mEPubAgent.getPackID())) {
			mIsManual = true;
		}

		// The local notes agent is built here, so note methods need init to have run.
		mLocalUserNotesAgent = new LocalUserNoteAgent(this, mEPubAgent);
		mLocalUser.notesList = mLocalUserNotesAgent.getLocalUserXanNotes();
		mLocalUser.hasNotes = !mLocalUser.notesList.isEmpty();

		// The first time the "adopted_local_master_note" preference is missing, an empty local
		// master note falls back to the database copy. When a local note and its date exist, the
		// database takes the local text.
		String curUberNote = mLocalUserNotesAgent.getLocalUserMasterNote();
		if (!mPrefs.contains("adopted_local_master_note")) {
			if (curUberNote == null || curUberNote.isEmpty()) {
				curUberNote = mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID());
			}
			mEditor.putBoolean("adopted_local_master_note", true);
		}
		if (curUberNote != null) {
			String curUberNoteDate = mLocalUserNotesAgent.getLocalUserMasterNoteDate();
			if (curUberNoteDate != null) {
				mDbAgent.updateUberNote(mEPubAgent.getPackID(), curUberNote, curUberNoteDate);
			}
		}

		// Local comment stickies are appended after the collaborators', so their indexes continue
		// the list.
		addLocalUserStickys();

		// Without a signed-in user the spinner closes at once; otherwise a sync starts now and
		// repeats every Constants.SYNC_FREQUENCY_RATE milliseconds, and finishedSync closes the
		// spinner.
		if (mCreds.getUserID().isEmpty()) {
			mSpinnerView.dismiss();
			mSpinnerView.setTitle("");
		} else {
			mHandler.dispatchMessage(mHandler.obtainMessage(Constants.HANDLER_EXECUTE_SYNC));

			// Five minute timer for background sync
			mSyncTimer.cancel();
			// The previous timer was cancelled just above, so only one repeating sync remains
			// scheduled.
			mSyncTimer = new Timer();
			mSyncTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendMessage(mHandler.obtainMessage(Constants.HANDLER_EXECUTE_SYNC));
				}
			}, Constants.SYNC_FREQUENCY_RATE, Constants.SYNC_FREQUENCY_RATE);
		}
		// Marks loading as finished; onPause uses this field to decide whether to finish the
		// activity.
		mEPubOpenTask = null;

		/** Setup GUI components **/
		mActionBar = getActionBar();

		mActionBar.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		mActionBar.show();

		// The activity receives scrubber events and forwards them as handler messages.
		mScrubber.setOnSeekBarChangeListener(this);
		mScrubber.setPadding(24, 0, 24, 12);

		/** Setup controller logic **/
		int index = mEPubAgent.getCurrentChapterIndex();
		// The starting chapter is whatever the agent reports as current.
		String key = mEPubAgent.getSpine().get(index);
		String href = mEPubAgent.getManifest().getHrefById(key);

		// The controller is built with mHandler and the scrubber, listens to the agent and takes
		// its starting state from it.
		mController = new ViewController(this, mHandler, mScrubber);
		mController.addListener(mEPubAgent);
		mController.setState(mEPubAgent);
		mController.startTrackingTimeReadingArticle();

		// A saved magic back queue is restored before any new snapshots are added.
		if (mCurrentState != null && mCurrentState.containsKey("xanedu.state.magic.back.queue")) {
			ArrayList tempList = mCurrentState.getParcelableArrayList("xanedu.state.magic.back.queue");
			if (!tempList.isEmpty())
				mMagicBackQueue.addAll(tempList);
		}
		/** Create layout components **/
		mGestureListener = new SimpleGestureFilter(mHandler);
		mGestures = new GestureDetector(this, mGestureListener, mHandler);
		/** Setup gesture listeners **/
		mGestures.setIsLongpressEnabled(false);

		/** Initialize all Web Components **/
		this.initWebView();
		// The web view is configured before a chapter loads, which needs mController for the text
		// size.
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");

		// A library search result opens at its hit instead of the saved position. When the parsed
		// result is missing, the bundle is cleared and init runs again on the normal path; a
		// NullPointerException during this is handled the same way.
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
						this.init(mEPubInfo); // Error condition. Restart
					} else {
						// The web view is hidden before the PDF opens.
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
			// A PDF chapter hides the web view and opens the file at the controller's current
			// page.
			clearViewForPdf();
			/** Check for PDF files **/
			String path = getPdfPath(href);
			this.initPdfView(path);
		} else {
			// An HTML chapter loads with _startupColumn set, so pageLoadComplete returns to the
			// saved column.
			mIsPDF = false;
			mController._startupColumn = true;
			mWebView.loadUrl(getHtmlPath(href));
			mWebView.requestFocus();
		}
	}


	/**
	 * Hides the web view so the PDF view shows.
	 */
	private void clearViewForPdf()
	{
		if(mWebView != null)
		{
			mWebView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Shows a PDF chapter. First-time notices are sent per pack and shown once globally, stickies
	 * are cleared and the menu refreshed; then the document opens, the page size is converted to
	 * pixels, the overlays are sized, highlights drawn and the OSD updated. Saved dialogs reopen
	 * through a synchronous PDF_PAGE_LOAD_COMPLETE while mCurrentState is set.
	 */
	private void initPdfView(String path)
	{
		mIsPDF = true;

		//show first time Pdf Access Notify Dialog
		if ( ! mPrefs.contains(mEPubAgent.getPackID() + "pdf_access"))
		{
			// The per-pack key is the pack id followed by "pdf_access"; the first open of each
			// pack posts an access notice with the local user id.
			mEditor.putBoolean(mEPubAgent.getPackID() + "pdf_access", true);
			mEditor.commit();
			(new PdfAccessNotifier()).postPdfAccessNotify(mEPubAgent.getPackID(), mLocalUser.userId);
		}
		// The plain "pdf_access" key shows the PDF info dialog once per install.
		if( ! mPrefs.contains("pdf_access") )
		{
			mEditor.putBoolean("pdf_access", true);
			mEditor.commit();
			showPdfDialog();
		}
		
		clearAllStickys();

		invalidateOptionsMenu();

		this.setupMagicBackButtonUsefulness();
		// With _gotoPdfPage set, the open document is reused and only the current column is
		// re-applied; the path argument is not used on this branch.
		if(mController._gotoPdfPage)
		{
			mController._gotoPdfPage = false;
			mController.setCurrentColumn(mController.getCurrentColumn());
		}
		else	
		{
			try
			{
				// A previously opened document is closed before the new file opens.
				if (mPDFDoc != null) {
					mPDFDoc.close();
					mPDFDoc = null;
				}
				mPDFDoc = new PdfContainer6(path);
				mPDFPageCount = mPDFDoc.CountPages();
				
				// Pages count as columns for the controller.
				mController.setNumColumns(mPDFPageCount);
				
				// When the controller asks for the chapter's last column, the last page is shown.
				if (mController._goToLastColumnInChap) {
					mController._goToLastColumnInChap = false;
					mController.setCurrentColumn(mPDFPageCount - 1);
				}
				else {
					mController.setCurrentColumn(mController.getCurrentColumn());				
				}
			}
			   catch(Exception e)
			   {
				   // An open failure shows the exception text and leaves the view unchanged.
				   Toast.makeText(this,  e.toString(), Toast.LENGTH_SHORT).show();
				   return;
			   }		
		}

		mController.setChapterProgressPercent(mController.getCurrentColumn());

		mController.notifyObservers();

		if (mPDFDoc == null)
		{
			Toast.makeText(this, "Unable to load PDF document, please try again.", Toast.LENGTH_SHORT).show();
			return;
		}

		// Page sizes in points are converted at 72 points per inch to pixels at the screen's
		// density: a 612 x 792 point page at 320 dpi becomes 2720 x 3520 px. The zoom factors are
		// the web view's size divided by those values.
		float x = mPDFDoc.GetPageSizeX(mController.getCurrentColumn());		
		float y = mPDFDoc.GetPageSizeY(mController.getCurrentColumn());
		x = (x / 72.0f) * mMetrics.densityDpi;
		y = (y / 72.0f) * mMetrics.densityDpi;
		float zoomX = (float) mWebView.getWidth() / x;
		float zoomY = (float) mWebView.getHeight() / y;
		mPDFWidth = (int) x;
		mPDFHeight = (int) y;

		//size the PDF comment overlays to the page
		FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) mCommentsOverlayFrame.getLayoutParams();
		// Both comment overlays take the page's pixel size so callout positions match page
		// coordinates.
		layoutparams.width = mPDFWidth;
		layoutparams.height = mPDFHeight;
		mCommentsOverlayFrame.setLayoutParams(layoutparams);
		mEditCommentsOverlayFrame.setLayoutParams(layoutparams);		
		try
		{
			mPDFView.setHandler(mHandler);
			// An initialisation failure is logged and the rest of the setup is skipped.
			mPDFView.initView(this, mPDFDoc, mController.getCurrentColumn(), mPDFWidth, mPDFHeight, 0, 0, zoomX, zoomY);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		// The view is told which orientation slot to use for its zoom state.
		if("landscape".equalsIgnoreCase(mDisplayOrientation))
		{
			mPDFView.setType(Constants.PDF_LANDSCAPE);
		}
		else
		{
			mPDFView.setType(Constants.PDF_PORTRAIT);
		}

		getEPubFrameViewMetrics();
		//show highlights if there are any
		refreshAllChapterHighlights();
		mPDFView.setVisibility(View.VISIBLE);
		if(mCurrentState != null)
		{
			mHandler.dispatchMessage(Message.obtain(mHandler, Constants.HANDLER_PDF_PAGE_LOAD_COMPLETE));
		}
		// Touches on the sticky overlay go to onTouch for PDFs.
		setupSwiper();
		setUpScrubber();
		updateOSD();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setupSwiper()
	{
		// The sticky overlay receives touches for PDFs; the menu refreshes for PDF items.
		mStickyOverlayFrame.setOnTouchListener(this);
		invalidateOptionsMenu();
	}

	@SuppressWarnings("deprecation")
	private void initWebView()
	{
		// Zoom and wide viewport are off and JavaScript on, since paging and highlights run
		// through page scripts.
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
		// The text size comes from the controller, which the font buttons change.
		webSettings.setTextSize(mController.getTextSize());

		mWebChromeClient = new XanEduWebChromeClient(this, mHandler, mUberParent, mVideoParent, mLoadingView, mWebView);

		mWebChromeClient.setOnToggledFullscreen(new XanEduWebChromeClient.ToggledFullscreenCallback() {
			@Override
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			public void toggledFullscreen(boolean fullscreen) {
				// Entering fullscreen hides the action bar and sets the fullscreen and
				// keep-screen-on flags; leaving reverses each change.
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

		// The activity handles touch and long click itself; haptic feedback is on for the long
		// press.
		mWebView.setOnTouchListener(this);
		mWebView.setOnLongClickListener(this);
		mWebView.setHapticFeedbackEnabled(true);
		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		mWebViewClient = new XanEduWebViewClient(mHandler);
		mWebView.setWebViewClient(mWebViewClient);
		mJSInterface = new XanEduJavaScriptInterface(mHandler);
		// The bridge object is exposed to page scripts under the name "js_android_hook".
		mWebView.addJavascriptInterface(mJSInterface, "js_android_hook");

	}

	/**
	 * Places the percent bubble over the scrubber. With left 100 and right 1100 the width is 1000,
	 * the inner region runs 200 to 1000 and range is 800. At 50 percent bubblePos is 450, above
	 * half the range, so min(1000, 474) gives 474 and the left padding is 474 + 50 - 32 = 492.
	 */
	private void showTextBubble(int progress)
	{
		double width =  mScrubber.getRight() - mScrubber.getLeft();
		double leftRegion = mScrubber.getLeft() + ((width - (0.8 * width)) / 2);
		double rightRegion = mScrubber.getRight() - ((width - (0.8 * width)) / 2);
		double range =  rightRegion - leftRegion;
		double bubblePos = (progress/100D) * range + progress;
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
	
	/**
	 * Same placement math as showTextBubble, used while the drag moves.
	 */
	private void slideTextBubble(int progress)
	{
		double width =  mScrubber.getRight() - mScrubber.getLeft();
		double leftRegion = mScrubber.getLeft() + ((width - (0.8 * width)) / 2);
		double rightRegion = mScrubber.getRight() - ((width - (0.8 * width)) / 2);

		double range =  rightRegion - leftRegion;
		double bubblePos = (progress/100D) * range + progress;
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
		// Phones get the smaller action bar menu.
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

	/**
	 * Group visibility follows the content type: PDF items for PDFs, font size items for HTML. The
	 * manual hides collaboration. Comment buttons: none when comments are off, the disabled one
	 * for HTML or when disabled, the selected one in comments mode, else the normal one.
	 */
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		super.onPrepareOptionsMenu (menu);
		setupMagicBackButtonUsefulness();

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

			// Both flags default to true; only when the pack blocks export and print does the
			// action button show the warning.
			if (false == mPrefs.getBoolean (mCoursePackID + "_content_is_exportable", true) &&
				false == mPrefs.getBoolean (mCoursePackID + "_content_is_printable", true))
			{
				//both exports and prints are blocked
				mDisplayActionWarning = true;
			}

			MenuItem itemCommentChat = menu.findItem (R.id.btn_comments);
			MenuItem itemCommentChatSelected = menu.findItem (R.id.btn_comments_selected);
			MenuItem itemCommentChatDisabled = menu.findItem (R.id.btn_comments_disabled);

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

		// Most items first commit a pending comment edit (returning early when it is too long),
		// leave comments mode and refresh the menu before opening their dialog.
		switch(item.getItemId() ) {
		case R.id.btn_settings: // spooky options like text size and background color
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
			// The manual and DRM-expired articles show a message instead of the notes menu.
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

		// Entering comments mode shows the one-time intro dialog until "comments_initial" is
		// stored.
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
		// The disabled comment button does nothing.
		case R.id.btn_comments_disabled: // Conversations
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
		// Font changes go through the controller, which resizes the web view's text.
		case R.id.btn_font_large: // show large font
			mController.increaseFontSize(mWebView);
			return true;
		case R.id.btn_font_small: // show small font
			mController.decreaseFontSize(mWebView);
			return true;
		// Home clears the readerActive flag and finishes, like the bookshelf button.
		case android.R.id.home: // go back to idle loop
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

	/**
	 * Returns the shared handler so helper classes can post to it.
	 */
	public Handler getHandler()
	{
		return mHandler;
	}

	/**
	 * Applies a column reported by the page. The agent's chapter index is synced from the
	 * controller, the column and progress stored, everything redrawn, and for HTML the page is
	 * asked for its leftmost element's XPath. Then the scrubber and OSD update.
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

	/**
	 * Positions a freshly loaded HTML chapter. The first case that applies wins: a startup load
	 * returns to the saved XPath, a request for the chapter end goes to the last column, a pending
	 * note jump scrolls to its XPath, and otherwise the saved percent is turned back into a column
	 * after the column count may have changed.
	 */
	private void pageLoadComplete( String xml )
	{
		if( Constants.DEBUG ){Log.d("XanEduReaderActivity", "pageLoadComplete()  called from JS only");}

		// The controller learns the rendered and device sizes first, since column math depends on
		// them.
		mController.setRenderedDimsAndDeviceDims( xml );

		if(mController._startupColumn)
		{
			if(Constants.DEBUG){Log.d("XanEduReaderActivity", "pageLoadComplete()  _controller._startupColumn");}
			int column;
			mController._startupColumn = false;
			column = mController.getCurrentColumnByPerCent(mController.getChapterProgressPerCent());
			mController.setChapterProgressPercent(column);
			setUpScrubber();
			if(Constants.DEBUG){Log.d("XanEduReaderActivity", "pageLoadComplete()  _controller.getEPubAgent().getCurrentColumnXpath()  = "+mController.getEPubAgent().getCurrentColumnXpath());}
			mWebView.loadUrl("javascript:Xan.gotoXPath(" + jsString(mController.getEPubAgent().getCurrentColumnXpath()) + ")");
		}
		else if(mController._goToLastColumnInChap)
		{
			if(Constants.DEBUG){Log.d("XanEduReaderActivity", "pageLoadComplete()  _controller._goToLastColumnInChap");}
			int column;
			mController._goToLastColumnInChap = false;
			// In two-column landscape the last column is moved to an even index so a spread starts
			// there.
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
			mWebView.loadUrl("javascript:Xan.gotoXPath(" + jsString(xpath) + ")");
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

		// After positioning, the menu is refreshed, metrics re-read and saved dialogs reopened
		// once.
		invalidateOptionsMenu();

		getViewMetrics();
		getEPubFrameViewMetrics();
		if( mCurrentState != null )
			restoreDialogState(mCurrentState);
	}

	/**
	 * Shows the scrubber only when the chapter has enough columns: at least 2, or 3 for two-column
	 * landscape HTML. A two-column landscape chapter with 2 columns hides it.
	 */
	private void setUpScrubber()
	{
		//if the number of columns is less than the minimum columns required to scrub hide the scrubber
		int columnMin = 2;
		if (mController.getDeviceOrientation().equals("landscape") && (false == mIsSingleColumnClassDevice) && (false == mIsPDF))
			columnMin = 3;


		if(mController.getNumColumns() < columnMin )
		{
			mScrubber.setVisibility(SeekBar.INVISIBLE);
		}
		else
		{
			mScrubber.setVisibility(SeekBar.VISIBLE);
			mScrubber.setProgress(mController.getChapterProgressPerCent());
		}

	}

	/**
	 * Only logs in debug builds.
	 */
	private void updateEPubLoadProgress(int progress)
	{
		if(Constants.DEBUG){Log.d("XanEduReaderActivity", "updateEPubLoadProgress()  ");}
	}


	/**
	 * Updates page labels. HTML shows the chapter percent; PDFs show "Page n of N: " with a
	 * 1-based page, so column 4 of 10 reads "Page 5 of 10: ". The right label shows the next
	 * column's percent in portrait HTML on devices that are not single-column and is hidden
	 * otherwise.
	 */
	public void updateOSD() {
		mDisplayOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait"
				: "landscape";

		mPageTitleLeft.setText(mEPubAgent.getChapterTitle(mEPubAgent
				.getCurrentChapterIndex()));
		int columnIndex = mController.getCurrentColumn();
		String pageNumberString;
		
		if (!mIsPDF) {
			pageNumberString = mController.getChapterProgressPercent(columnIndex)
					+ "%";
		} else {
			pageNumberString = "Page " + (columnIndex + 1) + " of "
					+ mController.getNumColumns()+ ": ";
		}
		mPageAndTotalPageLeft.setText(pageNumberString);

		if (mDisplayOrientation.equals("portrait")
				&& !mIsSingleColumnClassDevice && !(mIsPDF)) {
			if (mPageInfoLayoutRight.getVisibility() != View.VISIBLE) {
				mPageInfoLayoutRight.setVisibility(View.VISIBLE);
			}

			mPageTitleRight.setText(mEPubAgent.getChapterTitle(mEPubAgent
					.getCurrentChapterIndex()));

			String pageNumberRightString = mController.getChapterProgressPercent(
					columnIndex + 1) + "%";
			mPageAndTotalPageRight.setText(pageNumberRightString);

		} else {
			if (mPageInfoLayoutRight.getVisibility() != View.GONE) {
				mPageInfoLayoutRight.setVisibility(View.GONE);
			}
		}

		if (mScrubber.getVisibility() == View.VISIBLE) {
			mScrubber.setProgress(mController
					.getChapterProgressPerCent());
		}
	}

	/**
	 * Window progress runs from 0 to 10000, so a 0-100 value is multiplied by 100; nothing is set
	 * at 100.
	 */
	private void updateInitialPageLoadProgress(int progress) {
		if (com.DormeDex.reader.interfaces.Constants.DEBUG){
			Log.d("XanEduReaderActivity", "updateInitialPageLoadProgress  progress = " + progress);
		}
		if (progress < 100) {
			this.setTitle(R.string.app_loading);
			this.setProgress(progress * 100);
		}
	}

	/**
	 * Runs after an HTML load. The URL is mapped back to a manifest id and spine index, metrics
	 * are refreshed, and the page is told its layout through Xan.pageLoadComplete: 1 for
	 * single-column devices or 2 otherwise, the frame width, and the scrubber's top relative to
	 * the frame.
	 */
	private void pageFinished() {
		String currentUrl = mWebView.getUrl();
		if (currentUrl != null && !currentUrl.isEmpty()) {

			EPubAgent agent = mController.getEPubAgent();
			String htmlPath = mEPubAgent.getHtmlPath().isEmpty() ? "" : mEPubAgent.getHtmlPath() + "/";

			String manifestId = agent.getManifest().getIdByHref(
					htmlPath +  Utils.stripPathAndRelativeLink(currentUrl));
			// A page that is not in the manifest or spine (such as the DRM fallback page) keeps the
			// chapter index the reader is at.
			int spineIndex = agent.getSpine().indexOf(manifestId);
			if (spineIndex < 0) spineIndex = mController.getCurrentChapterIndex();

			int chapterIndex = spineIndex - 1;
			
			getDisplayMetrics();
			getEPubFrameViewMetrics(); // get mEPubFrameRect

			int useRegularSelectionView = 0;
			int scrubberTop = mScrubberRect.top - mEPubFrameRect.top;

			if (mIsSingleColumnClassDevice) {
				useRegularSelectionView = 1;
			} else {
				useRegularSelectionView = 2;
			}

			// A load from a TOC item also follows an anchor when the item had one; anchor-driven
			// loads only update the chapter index and skip the layout call.
			if (mController._pageFromItemClick) {
			
				mController._pageFromItemClick = false;
				mController.setCurrentChapterIndex(spineIndex);
				mWebView.loadUrl("javascript:Xan.pageLoadComplete("
						+ useRegularSelectionView
						+ ", " + mEPubFrameRect.width() + ", "
						+ scrubberTop + ");");

				if (mController._isAnchorLink) {
	
					mController._isAnchorLink = false;
					String anchorId = Utils.getAnchorId(mController._link);
					mWebView.loadUrl("javascript:Xan.loadAnchorFromId("
							+ jsString(anchorId) + ")");
				}

			} else if (mController.isPageFromAnchor) {
				mController.isPageFromAnchor = false;
				mController.setCurrentChapterIndex(spineIndex);
			} else {
				mController.setCurrentChapterIndex(spineIndex);

				mWebView.loadUrl("javascript:Xan.pageLoadComplete("
						+ useRegularSelectionView + ", " + mEPubFrameRect.width()
						+ ", " + scrubberTop + ");");
			}
		}

	}

	/**
	 * Builds the table of contents list from the nav map; the controller handles item clicks.
	 */
	private ListView doTableOfContentsListView() {

		LayoutInflater inflater = this.getLayoutInflater();

		ListView mTableOfContentsListView = (ListView) inflater.inflate(
				R.layout.toc_list_layout, null);
		mTableOfContentsListView.setAdapter(new TOCArrayAdapter(this,
				R.id.toc_entry, mEPubAgent.getNavMap().getNavPoints()));
		mTableOfContentsListView.setOnItemClickListener(mController);

		return mTableOfContentsListView;
	}

	/**
	 * Loads or creates preferences. The share and export defaults are written when
	 * "collab_highlights_on" is missing, the default colour and nickname when absent, and a random
	 * local user id once; the current search term is loaded. Everything is committed together.
	 */
	private void getAppPreferences() {
		if (mPrefs != null) {

			if (mPrefs.contains("collab_highlights_on")) {
				mPrefIsCollabChecked = mPrefs.getBoolean(
						"collab_highlights_on", true);

			} else {
				setShareAndExportPrefs();
			}

			if (!mPrefs
					.contains("active_highlight_color")) {
				mEditor.putInt(
						"active_highlight_color",
						R.id.highlight_00_check);
			}

			if (!mPrefs
					.contains("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName")) {
				mLocalUser.userName = "LocalUser";

				mEditor.putString(
						"com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName",
						mLocalUser.userName);
			} else {
				mLocalUser.userName = mPrefs.getString(
						"com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName",
						"LocalUser");
			}

			if (!mPrefs
					.contains("xan_localuser_uuid")) {
				mLocalUser.userId = UUID.randomUUID().toString();

				mEditor.putString(
						"xan_localuser_uuid",
						mLocalUser.userId);
			} else {
				mLocalUser.userId = mPrefs
						.getString(
								"xan_localuser_uuid",
								UUID.randomUUID().toString());
			}

			if (mPrefs.contains("search_term_current"))
				mCurrentSearchTerm = mPrefs
						.getString("search_term_current", "");
			else {
				mCurrentSearchTerm = "";
			}

			if (mPrefs
					.contains("xan_localuser_uuid")) {
				mLocalUser.userId = mPrefs.getString(
						"xan_localuser_uuid",
						UUID.randomUUID().toString());

			} else {

				// no local user guid
				mEditor.putString(
						"xan_localuser_uuid",
						UUID.randomUUID().toString());
			}

			mEditor.commit();

			mPrefIsCollabChecked = mPrefs.getBoolean(
					"collab_highlights_on", true);
			
			if (com.DormeDex.reader.interfaces.Constants.DEBUG){
				Log.d("XanEduReaderActivity", "Pause for the cause in getAppPrefs");
			}

		} else {
			// no shared preferences mapping
			mLocalUser.userId = UUID.randomUUID().toString();

			mEditor.putString(
					"xan_localuser_uuid",
					mLocalUser.userId);

			mEditor.putString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName",
					"LocalName");

			setShareAndExportPrefs();

			mEditor.commit();
		}
	}

	/**
	 * Writes the share and export defaults: collaborator content, highlights, comments and master
	 * note on, article-only off, for both PDF export and sharing.
	 */
	private void setShareAndExportPrefs() {
		mEditor.putBoolean(
				"collab_highlights_on", true);

		mEditor.putBoolean(
				"export_pdf_uses_collabs",
				true);
		mEditor.putBoolean(
				"export_pdf_article_only",
				false);
		mEditor.putBoolean(
				"export_pdf_highlights",
				true);
		mEditor.putBoolean(
				"export_pdf_comments",
				true);
		mEditor.putBoolean(
				"export_pdf_ubernote",
				true);

		mEditor.putBoolean(
				"export_share_uses_collabs",
				true);
		mEditor.putBoolean(
				"export_share_article_only",
				false);
		mEditor.putBoolean(
				"export_share_highlights",
				true);
		mEditor.putBoolean(
				"export_share_comments",
				true);
		mEditor.putBoolean(
				"export_share_ubernote",
				true);
	}

	private ListView emptyListView() {
		LayoutInflater inflater = this.getLayoutInflater();

		ListView listview = (ListView) inflater.inflate(R.layout.toc_list_layout,
				null);

		String[] emptyListArray = { "Empty List" };

		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.toc_view,
				emptyListArray));

		return listview;
	}

	/* collaborator highlights and stickys methods */

	private void addLocalUserStickys() {
		for (XanNote note : mLocalUser.notesList) {

			if (note.isComment) {
				if (note.status == null
						|| note.status.equalsIgnoreCase("active"))
					mStickys.add(new Sticky(mStickys.size(), note, true));
			}
		}
	}

	/**
	 * Draws highlights for the current chapter. A note is drawn when the current URL contains its
	 * chapter href; PDFs also need startOffset to equal the column plus one, so column 2 shows
	 * notes with offset "3". Collaborators whose preference is off are skipped; local notes
	 * follow.
	 */
	public void refreshAllChapterHighlights() {
		if (mPrefIsCollabChecked) {

			String manifestHref = "";
			
			if (!mIsPDF) {
				manifestHref = mWebView.getUrl();
			} else if (mPDFDoc != null){
				manifestHref = mPDFDoc.getCurrentUrl();
				if (manifestHref == null)
					manifestHref = "";
			}
			
			if (manifestHref == null)
				manifestHref = "";
			
			
			for (Collaborator collab : mCollabs) {

				if (!mPrefs.getBoolean(collab.userGUID, true))
					continue;
				
				for (XanNote note : collab.notes) {
				
					if (note.chapterRelativeHref != null && manifestHref.contains(note.chapterRelativeHref))
					{									
						if (mIsPDF){
							if (Integer.parseInt(note.startOffset) != (mController.getCurrentColumn() + 1)){
								continue;
							}
						}
						
						String highlightType;
						// "highlight-user" keeps its class; other types become
						// "highlight-localuser-0" plus the type.
						if (note.highlightType.equalsIgnoreCase("highlight-user")){ 
							highlightType = note.highlightType;
						}else {	
							highlightType = "highlight-localuser-0" + note.highlightType;
						}
				
						String paramString = jsString(note.startXPath) + ", "
						+ jsNumber(note.startOffset) + ", " + jsString(note.endXPath) + ", "
						+ jsNumber(note.endOffset) + ", " + jsString(note.uniqueID) + ", "
						+ jsString(highlightType);
		
						if (!mIsPDF) {
							mWebView.loadUrl("javascript:Xan.performHighlightForPathsAndOffsetsWithIdAndStyle ("
								+ paramString + ")");
						} else {
							mPDFView.addSelection(note, highlightType);
						}
						
						
					}
				}
			}
		}
		if (!mLocalUser.notesList.isEmpty())
			doLocalUserHighlights();
			
	}

	/**
	 * Draws the local user's highlights for the current chapter with the same URL and page
	 * matching, skipping notes marked inactive. A note with a null userId gets an empty one.
	 */
	private void doLocalUserHighlights() {
		
		String manifestHref = "";
		
		if (!mIsPDF) {
			manifestHref = mWebView.getUrl();
		} else if (mPDFDoc != null){
			manifestHref = mPDFDoc.getCurrentUrl();

			if (manifestHref == null)
				manifestHref = "";
		}
				

				for (XanNote note : mLocalUser.notesList) {
					if (manifestHref != null && note != null && note.chapterRelativeHref != null) {
						if (note.userId == null)
							note.userId = "";

						if (note.status == null
								|| !(note.status.equalsIgnoreCase("inactive"))) {
							
							if (!manifestHref.contains(note.chapterRelativeHref)) 
								continue;
					
							
							if (mIsPDF){
								if (Integer.parseInt(note.startOffset) != (mController.getCurrentColumn() + 1)){
									continue;
								}
							}
							
							String highlightType = "highlight-localuser-0"
									+ note.highlightType;

							String paramString = jsString(note.startXPath) + ", "
									+ jsNumber(note.startOffset) + ", "
									+ jsString(note.endXPath) + ", " + jsNumber(note.endOffset)
									+ ", " + jsString(note.uniqueID) + ", "
									+ jsString(highlightType);

							if (!mIsPDF) {
								mWebView.loadUrl("javascript:Xan.performHighlightForPathsAndOffsetsWithIdAndStyle ("
										+ paramString + ")");
							} else {
								mPDFView.addSelection(note, highlightType);
							}

						}

					}
				}
	}

	/**
	 * Rebuilds sticky slots: mStickyViews becomes one null per sticky, then each comment note on
	 * this page asks the page or PDF view for its position. PDFs with comments on also ask for
	 * callout positions. Local notes follow.
	 */
	public void refreshStickys() {

		if (mStickyViews != null) {
			mStickyViews.clear();
		} else {
			mStickyViews = new ArrayList<View>();
		}

		for (int i = 0; i < mStickys.size(); i++) {
			mStickyViews.add(null);
		}

		if (mPrefIsCollabChecked) {

			String chapterHref = "";
			
			if (!mIsPDF) {
				chapterHref = mWebView.getUrl();
			} else if (mPDFDoc != null){
				chapterHref = mPDFDoc.getCurrentUrl();
				if (chapterHref == null)
					chapterHref = "";
			} 
						

			for (Collaborator collab : mCollabs) {
				if (!mPrefs.getBoolean(collab.userGUID, true))
					continue;
				for (XanNote note : collab.notes) {

					if (chapterHref.contains(note.chapterRelativeHref)) {
						
						if (mIsPDF){
							if (Integer.parseInt(note.startOffset) != (mController.getCurrentColumn() + 1)){
								continue;
							}
						}

						if (note.isComment) {
							// The slot is the last sticky whose note matches; with no match slot 0
							// is used.
							int stickyId = 0;
							for (Sticky theSticky : mStickys) {
								if (theSticky.noteEquals(note)) {
									stickyId = mStickys.indexOf(theSticky);
								}
							}

							setStickyForNote(stickyId, note);
							
							if (mIsPDF && note.isInlineComment() && !mCommentsOff ){
								setCommentForNote(stickyId, note);
							}
									
						}
					}
				}
			}
		}

		if (!mLocalUser.notesList.isEmpty())
			doLocalUserStickys();

	}

	/**
	 * Local counterpart of the collaborator loop in refreshStickys, skipping inactive notes.
	 */
	private void doLocalUserStickys() {
		
		String manifestHref = "";
		
		if (!mIsPDF) {
			manifestHref = mWebView.getUrl();
		} else if (mPDFDoc != null){
			manifestHref = mPDFDoc.getCurrentUrl();
			if (manifestHref == null) {
				manifestHref = "";
			}
		}

		if (manifestHref == null) {
			manifestHref = "";
		}
				
				
				for (XanNote note : mLocalUser.notesList) {
					if ((note.status == null
							|| !(note.status.equalsIgnoreCase("inactive")))
							&& note.chapterRelativeHref != null
							&& manifestHref.contains(note.chapterRelativeHref)) {
						
						if (mIsPDF){
							if (Integer.parseInt(note.startOffset) != (mController.getCurrentColumn() + 1)){
								continue;
							}
						}

						if (note.isComment) {
							int stickyId = 0;
							for (Sticky theSticky : mStickys) {
								if (theSticky.noteEquals(note)) {
									stickyId = mStickys.indexOf(theSticky);
								}
							}
							setStickyForNote(stickyId, note);
							
							if (mIsPDF && note.isInlineComment() && !mCommentsOff ){
								setCommentForNote(stickyId, note);
							}
						}
					}
				}
	}

	/**
	 * Removes every collaborator and local highlight by id, whatever its chapter, then clears all
	 * stickies and callouts.
	 */
	public void clearAllHighlightsAndStickys() {
		for (Collaborator collab : mCollabs) {

			for (XanNote note : collab.notes) {
				String paramString = jsString(note.uniqueID);
				
				if (!mIsPDF) {
					mWebView.loadUrl("javascript:Xan.removeHighlightsForIdStub2 ("
						+ paramString + ")");
				} else {
					mPDFView.removeAllHighlights(note.uniqueID);
				}
				
				
			}
		}
		for (XanNote note : mLocalUser.notesList) {
			String paramString = jsString(note.uniqueID);

			if (!mIsPDF) {
				mWebView.loadUrl("javascript:Xan.removeHighlightsForIdStub2 ("
					+ paramString + ")");
			} else {
				mPDFView.removeSelectedHighlight(note.uniqueID);
			}
		}

		clearAllStickys();
	}

	/**
	 * HTML-only variant that removes just the highlights whose chapter href appears in the current
	 * URL.
	 */
	public void clearAllChapterHighlightsAndStickys() {

		String currentChapterHref = mWebView.getUrl();

		for (Collaborator collab : mCollabs) {

			for (XanNote note : collab.notes) {

				if (currentChapterHref.contains(note.chapterRelativeHref)) {
					String paramString = jsString(note.uniqueID);
					mWebView.loadUrl("javascript:Xan.removeHighlightsForIdStub2 ("
							+ paramString + ")");
				}
			}
		}

		for (XanNote note : mLocalUser.notesList) {
			if (currentChapterHref.contains(note.chapterRelativeHref)) {
				String paramString = jsString(note.uniqueID);
				mWebView.loadUrl("javascript:Xan.removeHighlightsForIdStub2 ("
						+ paramString + ")");
			}
		}

		clearAllStickys();
	}

	/**
	 * Removes every icon and callout and empties both slot lists, so slot indexes are invalid
	 * until refreshStickys runs. The PDF view is redrawn as well.
	 */
	private void clearAllStickys() {

		mStickyOverlayFrame.removeAllViews();

		for (View sticky : mStickyViews) {
			if (sticky == null)
				continue;

			sticky.setVisibility(View.GONE);
			sticky.setOnClickListener(null);
		}

		mStickyViews.clear();

		mStickyOverlayFrame.invalidate();
		
		for (View comment : mCommentsViews){
			if (comment == null)
				continue;

			comment.setVisibility(View.GONE);
			comment.setOnClickListener(null);
		}
		
		mCommentsOverlayFrame.removeAllViews();
		mCommentsViews.clear();
		mCommentsOverlayFrame.invalidate();
		mPDFView.invalidate();
		
	}

	private static String jsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('\'');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c < 0x20 || c == '%' || c == '<' || c == '>'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * Wraps a trimmed value as Number('...'), so " 7 " becomes Number('7'); null becomes the bare
	 * literal null.
	 */
	private static String jsNumber(String value) {
		if (value == null)
			return "null";
		return "Number(" + jsString(value.trim()) + ")";
	}


	/**
	 * Moves existing sticky icons after a scroll or zoom. With no slots yet a full refresh runs;
	 * otherwise each comment note on the page asks mPDFView for its current point and the icon's
	 * top padding is set 5 dp above it, 20 dp from the right edge.
	 */
	public void updateStickys() {
		if(mStickyViews.isEmpty()){
			refreshStickys();
		}else{
			if (mPrefIsCollabChecked) {
				String curPage = "";
				if (!mIsPDF) {
					curPage = mWebView.getUrl();
				} else {
					if (mPDFDoc != null) {
						curPage = mPDFDoc.getCurrentUrl();
					}
					if (curPage == null) {
						curPage = "";
					}
				}
				for (Collaborator collaborator : mCollabs) {
					if (!mPrefs.getBoolean(collaborator.userGUID, true)) {
						continue;
					}
					ArrayList<XanNote> notes = collaborator.notes;
					for (XanNote note : notes) {
						if (curPage.contains(note.chapterRelativeHref)) {
							if (!mIsPDF || Integer.parseInt(note.startOffset) == mController.getCurrentColumn() + 1) {
								if (note.isComment) {
									int index = 0;
									for (Sticky sticky : mStickys) {
										if(sticky.noteEquals(note)){
											index = mStickys.indexOf(sticky);
										}
									}
									Point position = mPDFView.updateStickyPosition(note);
									if(position != null){
										View view = mStickyViews.get(index);
										if(view == null){
											continue;
										}
										RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.miniStickyParent);
										
										ImageView img = (ImageView) view.findViewWithTag(note);
										int y = position.y;
										if ("landscape".equalsIgnoreCase(mDisplayOrientation) && !mIsSingleColumnClassDevice && !mIsPDF) {
											parent.setPadding(mDisplayWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mRes.getDisplayMetrics()), y - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mRes.getDisplayMetrics()), 0, 0);
										} else {
											parent.setPadding(mDisplayWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mRes.getDisplayMetrics()), y - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mRes.getDisplayMetrics()), 0, 0);
										}
									}
								}
							}
						}
					}
				}
			}
			if (!mLocalUser.notesList.isEmpty()) {
				String curPage = "";
				if (!mIsPDF) {
					curPage = mWebView.getUrl();
				} else {
					if (mPDFDoc != null) {
						curPage = mPDFDoc.getCurrentUrl();
					}
					if (curPage == null) {
						curPage = "";
					}
				}
				for (XanNote note : mLocalUser.notesList) {
					if(note.status != null && note.status.equalsIgnoreCase("inactive")){
						continue;
					}
					if (curPage.contains(note.chapterRelativeHref)) {
						if (!mIsPDF || Integer.parseInt(note.startOffset) == mController.getCurrentColumn() + 1) {
							if (note.isComment) {
								int index = 0;
								for (Sticky sticky : mStickys) {
									if(sticky.noteEquals(note)){
										index = mStickys.indexOf(sticky);
									}
								}
								Point position = mPDFView.updateStickyPosition(note);
								if(position != null){
									View view = mStickyViews.get(index);
									if(view == null){
										continue;
									}
									RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.miniStickyParent);
									
									ImageView img = (ImageView) view.findViewWithTag(note);
									int y = position.y;
									if ("landscape".equalsIgnoreCase(mDisplayOrientation) && !mIsSingleColumnClassDevice && !mIsPDF) {
										parent.setPadding(mDisplayWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mRes.getDisplayMetrics()), y - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mRes.getDisplayMetrics()), 0, 0);
									} else {
										parent.setPadding(mDisplayWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mRes.getDisplayMetrics()), y - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mRes.getDisplayMetrics()), 0, 0);
									}
								}
							}
						}
					}
				}
			}

		}
	}

	@SuppressLint("NewApi")
	private void showCollabStickysByCollaborator(Collaborator userOrCollab) {
		mStickyOverlayFrame.removeAllViews();
		for (View vi : mStickyViews) {
			if(vi == null){
				continue;
			}
			vi.setVisibility(View.GONE);
			vi.setOnClickListener(null);
		}
		mStickyViews.clear();
		mStickyOverlayFrame.invalidate();
		mCommentsOverlayFrame.removeAllViews();
		for (View vi : mCommentsViews) {
			if(vi == null){
				continue;
			}
			vi.setVisibility(View.GONE);
			vi.setOnClickListener(null);
		}
		mCommentsViews.clear();
		mCommentsOverlayFrame.invalidate();
	}

	/**
	 * Pads mStickyViews with nulls up to the counter so the slot can be set later; with 2 slots
	 * and counter 4, slots 2 to 4 are added. Then the page or PDF view is asked for the sticky's
	 * position.
	 */
	private void setStickyForNote(int counter, XanNote note){
		int size;
		size = mStickyViews.size();
		for (int i = size; i <= counter; i++) {
			mStickyViews.add(null);
		}
		if(!mIsPDF){
			String args = (counter) + ", '" + note.uniqueID + "'";
			mWebView.loadUrl("javascript:Xan.getSetStickyPosition(" + args + ")");
		}else{
			mPDFView.getStickyPosition(counter, note);
		}
			
	}

	/**
	 * Pads mCommentsViews the same way; only PDFs ask for a callout position.
	 */
	private void setCommentForNote(int counter, XanNote note){
		int size;
		size = mCommentsViews.size();
		for (int i = size; i <= counter; i++) {
			mCommentsViews.add(null);
		}
		if(!mIsPDF){
			return ;
		}else{
			mPDFView.getCommentPosition(counter, note);
		}
			
	}

	/**
	 * Sets a dialog's gravity, offset and size. Most dialogs hang from the top right just below
	 * the action bar and 8 px from the edge. Sizes use integer math, so a 1050 px tall rect at
	 * /100*85 gives 10 * 85 = 850.
	 */
	private WindowManager.LayoutParams setMenuDialogParams(WindowManager.LayoutParams p, int menuType) {
		boolean isLandsStyle = mDisplayOrientation.equalsIgnoreCase("portrait") ? false : true;
		Rect rectgle = new Rect();
		mUberParent.getDrawingRect(rectgle);

		// heights not set below stay WRAP_CONTENT
		int newHeight = WindowManager.LayoutParams.WRAP_CONTENT, newWidth = 0;
		int newXPos, newYPos;
		newYPos = rectgle.top;
		int rectHeight = rectgle.height();
		int rectWidth = rectgle.width();

		p.gravity = Gravity.RIGHT | Gravity.TOP;

		if (mActionBarHeight == 0) {
			mActionBarHeight = mActionBar.getHeight();
		}
		newYPos += (int) mActionBarHeight;

		p.y = newYPos;
		if (mIsPhone) {
			switch (menuType) {
			case DIALOG_SHARE:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 100 * 85;
					newWidth = rectWidth / 100 * 80;
				}
				newXPos = DIALOG_PADDING_X;
				break;
			case DIALOG_IMAGE:
				if (isLandsStyle) {
					newHeight = rectHeight / 100 * 70;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 100 * 70;
				}
				newXPos = 0;
				p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			case DIALOG_COLOR_CHANGE:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 100 * 85;
					newWidth = rectWidth / 100 * 70;
				}
				newXPos = DIALOG_PADDING_X;
				break;
			case DIALOG_TOC:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 4 * 3;
				} else {
					newHeight = rectHeight / 100 * 85;
					newWidth = rectWidth / 100 * 90;
				}
				newXPos = DIALOG_PADDING_X;
				break;
			case DIALOG_SEARCH:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 100 * 75;					
				}
				newXPos = DIALOG_PADDING_X;
				break;
			case DIALOG_NOTES:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 100 * 85;
					newWidth = rectWidth / 100 * 80;
				}
				newXPos = DIALOG_PADDING_X;
				break;
			case DIALOG_SETTINGS:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2 ;
				} else {
					newHeight = rectHeight / 100 * 85;
					newWidth = rectWidth / 100 * 75;
				}
				newXPos = DIALOG_PADDING_X;
				break;
			// The master note sizes from the display, not the root frame, and is centered.
			case DIALOG_UBERNOTE:
				p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				if (isLandsStyle) {
					newHeight = mDisplayHeight / 100 * 70;
					newWidth = mDisplayWidth - (mDisplayWidth / 8);
					newHeight = newHeight - mActionBar.getHeight();
				} else {
					newHeight = mDisplayHeight / 100 * 75;
					newWidth = mDisplayWidth / 100 * 90;
				}
				newXPos = 0;
				break;
			case DIALOG_PDF:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 100 * 85;
					newWidth = rectWidth / 100 * 80;
				}
				p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				newXPos = 0;
				break;
			default:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 100 * 70;
					newWidth = rectWidth / 100 * 75;
				}
				newXPos = DIALOG_PADDING_X;
			}
		} else {
			// Tablet sizes, mostly a third or half of the rect.
			switch (menuType) {
			case DIALOG_SHARE:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 3;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 2;
				}
				newXPos = DIALOG_PADDING_X;
				break;
			case DIALOG_IMAGE:
				if (isLandsStyle) {
					newHeight = rectHeight * 2 / 3;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth * 2 / 3;
				}
				newXPos = 0;
				p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			case DIALOG_COLOR_CHANGE:
				if (isLandsStyle) {
					newWidth = rectWidth / 3;
				} else {
					newWidth = rectWidth / 2;
				}
				newXPos = DIALOG_PADDING_X;
				break;
			case DIALOG_TOC:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 2;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 3 * 2;
				}
				newXPos = DIALOG_PADDING_X;
				p.gravity = Gravity.TOP | Gravity.LEFT;
				break;
			case DIALOG_SEARCH:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 3;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 2;
				}
				newXPos = DIALOG_PADDING_X;
				break;
			case DIALOG_NOTES:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 3;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 2;
				}
				newXPos = DIALOG_PADDING_X;
				break;
			case DIALOG_SETTINGS:
				if (isLandsStyle) {
					newWidth = rectWidth / 3 ;
				} else {
					newWidth = rectWidth / 2;
				}
				newXPos = DIALOG_PADDING_X;
				break;
			case DIALOG_UBERNOTE:
				p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				if (isLandsStyle) {
					newHeight = mDisplayHeight / 2;
					newWidth = mDisplayWidth - (mDisplayWidth / 8);
					newHeight = newHeight - mActionBar.getHeight();
				} else {
					newHeight = mDisplayHeight - (mDisplayHeight / 3);
					newWidth = mDisplayWidth - (mDisplayWidth / 4);
				}
				newXPos = 0;
				break;
			case DIALOG_PDF:
				if (isLandsStyle) {
					newWidth = rectWidth / 3;
				} else {
					newWidth = rectWidth / 2;
				}
				p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				newXPos = 0;
				break;
			default:
				if (isLandsStyle) {
					newHeight = rectHeight * 4 / 5;
					newWidth = rectWidth / 3;
				} else {
					newHeight = rectHeight / 2;
					newWidth = rectWidth / 2;
				}
				newXPos = DIALOG_PADDING_X;
			}
		}
		p.x = newXPos;
		p.width = newWidth;
		p.height = newHeight;

		return p;
	}

	/**
	 * Builds the PDF info dialog; its text mentions comments only when comments are on.
	 */
	@SuppressWarnings({ "deprecation" })
	protected void showPdfDialog() {
		mPDFDialog = new Dialog(this, R.style.TOCStyle);
		TextView text = (TextView) getLayoutInflater().inflate(R.layout.xan_about_view, null);
		if (mCommentsOff) {
			text.setText(R.string.pdf_icon_text);
		} else {
			text.setText(R.string.pdf_icon_text_with_comment);
		}
		text.setMovementMethod(new ScrollingMovementMethod());
		mPDFDialog.setContentView(text);
		mPDFDialog.setTitle("PDF Formatted Content");

		mPDFDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = mPDFDialog.getWindow().getAttributes();
		lp = setMenuDialogParams(lp, DIALOG_PDF);
		mPDFDialog.getWindow().setAttributes(lp);

		mPDFDialog.show();

	}
	/**
	 * Builds the action dialog around a flipper whose home page comes from mShareAndExportMenu.
	 * Back on a sub-page returns home and resizes; back on home closes.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void showShareAndExportViewHome() {
		mShareAndExportDialog = new Dialog(this, R.style.TOCStyle) {
			@Override
			public void onBackPressed() {
				int current = mShareAndExportFlipper.getDisplayedChild();
				if (current > 0) {
					setDialogCustomTitleBackListener(mShareAndExportDialog, null);
					TextView title = (TextView) mShareAndExportDialog.findViewById(R.id.dialogTitleText);
					title.setText("Action");
					WindowManager.LayoutParams lp = mShareAndExportDialog.getWindow().getAttributes();
					lp = setMenuDialogParams(lp, DIALOG_SHARE);
					mShareAndExportDialog.getWindow().setAttributes(lp);
					mShareAndExportFlipper.setTag(0);
					mShareAndExportFlipper.showPrevious();
				} else {
					dismiss();
				}
			}
		};
		mShareAndExportFlipper = (ViewFlipper) getLayoutInflater().inflate(R.layout.highlight_parent_flipper, null);
		
		View homePage = mShareAndExportMenu.getHomeView();
		mShareAndExportDialog  = setDialogContentAndCustomTitle(mShareAndExportDialog, mShareAndExportFlipper, "Action");
		
		setDialogCustomTitleBackListener(mShareAndExportDialog, null);
		mShareAndExportFlipper.addView(homePage, 0);
		mShareAndExportFlipper.setTag(0);

		mShareAndExportDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = mShareAndExportDialog.getWindow().getAttributes();
		lp = setMenuDialogParams(lp, DIALOG_SHARE);
		mShareAndExportDialog.getWindow().setAttributes(lp);

		mShareAndExportDialog.show();
	}
	
	/**
	 * Inserts the share page at index 1 and flips to it; the tag 1 tells saveState which page is
	 * open.
	 */
	private void showShareView(){
		View shareView = mShareAndExportMenu.getShareView();
		mShareAndExportFlipper.addView(shareView, 1);
		mShareAndExportFlipper.setTag(1);
		TextView title = (TextView) mShareAndExportDialog.findViewById(R.id.dialogTitleText);
		title.setText("Share Notes");
		setDialogCustomTitleBackListener(mShareAndExportDialog, new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mShareAndExportFlipper.clearFocus();
				Message msg = Message.obtain(mHandler, Constants.HANDLER_SHARE_AND_EXPORT_FLIP_BACK);
				mHandler.sendMessage(msg);
			}
		});
		mShareAndExportFlipper.showNext();
	}
	
	/**
	 * Same as showShareView for the print page, tag 3.
	 */
	private void showPrintView(){
		View printView = mShareAndExportMenu.getPrintView();
		mShareAndExportFlipper.addView(printView, 1);
		mShareAndExportFlipper.setTag(3);
		TextView title = (TextView) mShareAndExportDialog.findViewById(R.id.dialogTitleText);
		title.setText("Print");
		setDialogCustomTitleBackListener(mShareAndExportDialog, new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mShareAndExportFlipper.clearFocus();
				Message msg = Message.obtain(mHandler, Constants.HANDLER_SHARE_AND_EXPORT_FLIP_BACK);
				mHandler.sendMessage(msg);
			}
		});
		mShareAndExportFlipper.showNext();
	}

	/**
	 * Hands the page HTML to the menu controller first, then shows the export page with tag 2.
	 */
	private void showExportView(String html){
		mShareAndExportMenu.setHtml(html);
		View exportView = mShareAndExportMenu.getExportView();
		mShareAndExportFlipper.addView(exportView, 1);
		mShareAndExportFlipper.setTag(2);
		TextView title = (TextView) mShareAndExportDialog.findViewById(R.id.dialogTitleText);
		title.setText("Export");
		setDialogCustomTitleBackListener(mShareAndExportDialog, new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mShareAndExportFlipper.clearFocus();
				Message msg = Message.obtain(mHandler, Constants.HANDLER_SHARE_AND_EXPORT_FLIP_BACK);
				mHandler.sendMessage(msg);
			}
		});
		mShareAndExportFlipper.showNext();
	}
	/**
	 * Opens the colour list dialog.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void doChangeColorDialog() {
		mChangeColorDialog = new Dialog(this, R.style.TOCStyle);
		mChangeColorDialog.setContentView(doChangeColorListView());
		mChangeColorDialog.setTitle("Change Highlight Color");

		mChangeColorDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = mChangeColorDialog.getWindow().getAttributes();
		lp = setMenuDialogParams(lp, DIALOG_COLOR_CHANGE);
		mChangeColorDialog.getWindow().setAttributes(lp);

		mChangeColorDialog.show();
	}

	/**
	 * For a note that is already a comment, opens its sticky; otherwise marks it as a comment and
	 * opens the create dialog.
	 */
	private void doAddNote() {
		XanNote thisNote = getSelectedNote();
		if(thisNote == null){
			return ;
		}
		if(thisNote.isComment){
			for(Sticky sticky : mStickys){
				if (sticky.noteEquals(thisNote)) {
					showUserStickyDialog(sticky);			
					return ;
				}
			}

		}else{
			thisNote.isComment = true;
			createUserStickyDialog(thisNote);
		}


	}
	

	/**
	 * Lists the six colour labels from preferences, each falling back to its default string.
	 * Outside edit mode a choice stores that colour's check-mark id as the default; in edit mode
	 * it sets the note's type to the position, saves the notes file, redraws and logs the change.
	 */
	private ListView doChangeColorListView() {
		ListView colorListView = (ListView) getLayoutInflater().inflate(R.layout.toc_list_layout, null);
		ArrayList<String> colorsStringList = new ArrayList<String>();
		int colorPrefsArrSize = 6;
		int defaultColorArr[] = { R.string.color00Default, R.string.color01Default, R.string.color02Default, R.string.color03Default, R.string.color04Default, R.string.color05Default };
		for (int i = 0; i < colorPrefsArrSize; i++) {
			String colorPref = mPrefs.getString(Constants.SETTINGS_COLOR_PREF_KEYS[i], mRes.getString(defaultColorArr[i]));
			colorsStringList.add(colorPref);
		}
		HighlightColorAdapter myListAdapter = new HighlightColorAdapter(this, colorsStringList);
		colorListView.setAdapter(myListAdapter);
		colorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				XanNote thisNote = getSelectedNote();
		
				if (!mEditHighlightMode) {
					mEditor.putInt("active_highlight_color", Constants.SETTINGS_COLOR_CHECK_MARKS[position]);
					mEditor.commit();
				}else {
					if(thisNote != null){
						thisNote.highlightType = ""+position;
						thisNote.updatedDate = Utils.dateInMillisToXanDate(Calendar.getInstance().getTime().getTime());

						mLocalUserNotesAgent.createNotesFile(mLocalUser.notesList, mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()), 
								mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));

						reloadNotesAndHighlights();
						thisNote.logUpdatedHighlightEvent(mCreds.getUserID(), mXanUserName, mCoursePackID);
					}
				}
				mChangeColorDialog.dismiss();

			}
		});
		return colorListView;
	}


	/**
	 * A new controller is built for each opening of the menu, so it sees the current lists.
	 */
	private void setupShareAndExportMenu() {
		mShareAndExportMenu=new ShareAndExportMenuController(this, mCollabs, mLocalUser, mHandler, mDbAgent, mEPubAgent);
	}

	private void setupCollabMenu() {
		mCollabMenu=new NotesAndCommentsMenuController(this, mCollabs, mLocalUser, mHandler, mEPubAgent);
	}

	private void setupSettingsMenu() {
		mSettingsMenu=new SettingsMenuController(this, mHandler, mLocalUser);
		// The settings menu shows the sync option.
		mSettingsMenu.setShowSync(true);
	}

	/**
	 * The TOC dialog is rebuilt each time from the nav map.
	 */
	private void showTOCDialog(){
		mTocDialog=new Dialog(this, R.style.TOCStyle);

		mTocDialog.setContentView(doTableOfContentsListView());
		mTocDialog.setTitle("Table Of Contents");
		mTocDialog.setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams params=mTocDialog.getWindow().getAttributes();
		mTocDialog.getWindow().setAttributes(setMenuDialogParams(params, DIALOG_TOC));
		mTocDialog.show();

	}
	/**
	 * Reuses mActionWarningDialog, so the warning-dismiss message closes this dialog too.
	 */
	private void showOverCharacterLimitDialog() {

		TextView title = new TextView(this);
		title.setText("Comment Warning");
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTypeface(null, Typeface.BOLD);
		title.setTextSize(20);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("This comment is over the character limit, please reduce the number of characters before saving.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.setCustomTitle(title);
		mActionWarningDialog = builder.create();
		mActionWarningDialog.setCanceledOnTouchOutside(true);
		mActionWarningDialog.show();

	}

	/**
	 * A null title or message falls back to the string resources.
	 */
	private void showActionWarningDialog(String title, String message) {
		TextView popupTitle = new TextView(this);
		if (title == null){
			popupTitle.setText(R.string.action_warning_dialog_title);
		}else{
			popupTitle.setText(title);
		}
		popupTitle.setPadding(10, 10, 10, 10);
		popupTitle.setGravity(Gravity.CENTER);
		popupTitle.setTypeface(null, Typeface.BOLD);
		popupTitle.setTextSize(20);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);


		if (message == null){
			builder.setMessage(R.string.action_warning_dialog_message);
		}else{
			builder.setMessage(message);
		}
		builder.setCustomTitle(popupTitle);
		mActionWarningDialog = builder.create();
		mActionWarningDialog.setCanceledOnTouchOutside(true);
		mActionWarningDialog.show();
	}



	private void showPrintRestrictionDialog(){
		TextView popupTitle = new TextView(this);
		popupTitle.setText(R.string.print_warning_dialog_title);
		popupTitle.setPadding(10,10,10,10);
		popupTitle.setGravity(Gravity.CENTER);
		popupTitle.setTypeface(null, Typeface.BOLD);
		popupTitle.setTextSize(20);


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.print_warning_dialog_message)
		.setCustomTitle(popupTitle);
		mActionWarningDialog = builder.create();
		mActionWarningDialog.setCanceledOnTouchOutside(true);
		mActionWarningDialog.show();

	}





	/**
	 * Displays the Search dialog
	 */
	private void showSearchDialog(){


		// Back stops a running search and stores the typed term before closing.
		mSearchDialog=new Dialog(this, R.style.TOCStyle){

			@Override
			public void onBackPressed() {

				if (XanModel.getInstance().isEPubSearcherBusy()){
					XanModel.getInstance().stopEPubSearcher();
					XanModel.getInstance().unregisterEPubSearcher();
				}

				mCurrentSearchTerm=mEditSearch.getText()!=null? mEditSearch.getText().toString() : "";
				mEditor.putString("search_term_current", mCurrentSearchTerm);
				mEditor.commit();
				dismiss();
			}
		};
		mSearchView=getLayoutInflater().inflate(R.layout.expandable_search_view, null);
		mSearchButton=(ImageButton) mSearchView.findViewById(R.id.search_icon);

		mEditSearch=(EditText) mSearchView.findViewById(R.id.search_edit_text);

		if (XanModel.getInstance().isEPubSearcherBusy()){
			killInputMethod(mEditSearch);
		}

		// The last term is typed back into the box.
		mEditSearch.append(mCurrentSearchTerm);

		final ExpandableListView lv=(ExpandableListView) mSearchView.findViewById(R.id.expandable_search_list);
		final TextView nr=(TextView) mSearchView.findViewById(R.id.no_search_results);


		mEditSearch.setHint(R.string.search_pack_hint);

		final EPubSearcherInterface searcherInterface = this;
		// The search button and the keyboard's search action both disable the box, show the
		// spinner, clear old results and start a pack-wide search, storing the term.
		// EPUB_SEARCH_COMPLETE re-enables the box.
		mSearchButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mEditSearch.setEnabled(false);
				Editable et=mEditSearch.getText();

				if (et!=null){
					mSearchSpinner=(ProgressBar)mSearchDialog.findViewById(R.id.search_progress_bar);
					if (mSearchSpinner.getVisibility()!=View.VISIBLE){
						mSearchSpinner.setVisibility(View.VISIBLE);
					}

					mCurrentSearchTerm=et.toString();
					killInputMethod(mEditSearch);
					lv.setVisibility(View.GONE);
					nr.setVisibility(View.GONE);

					if (mSearchAdapter!=null){
						mSearchAdapter.clear();
					}

					XanModel.getInstance().startEPubSearcherForPack(searcherInterface, mHandler, mEPubInfo, mCoursePackID, mCurrentSearchTerm);

				}else{
					mCurrentSearchTerm="";
				}


				mEditor.putString("search_term_current", mCurrentSearchTerm);
				mEditor.commit();
			}
		});

		mEditSearch.setOnEditorActionListener(new OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView textField, int actionId, KeyEvent event) {
				mEditSearch.setEnabled(false);
				CharSequence et = textField.getText();



				if (actionId==EditorInfo.IME_ACTION_SEARCH && et!=null){
					mSearchSpinner=(ProgressBar)mSearchDialog.findViewById(R.id.search_progress_bar);
					if (mSearchSpinner.getVisibility()!=View.VISIBLE){
						mSearchSpinner.setVisibility(View.VISIBLE);
					}
					mCurrentSearchTerm=et.toString();
					killInputMethod(mEditSearch);
					lv.setVisibility(View.GONE);
					nr.setVisibility(View.GONE);

					if (mSearchAdapter!=null){
						mSearchAdapter.clear();
					}


					XanModel.getInstance().startEPubSearcherForPack(searcherInterface, mHandler, mEPubInfo, mCoursePackID, mCurrentSearchTerm);

					mEditor.putString("search_term_current", mCurrentSearchTerm);
					mEditor.commit();
					return true;
				}else{
					// Other editor actions clear the stored term and are not consumed.
					mCurrentSearchTerm="";

					mEditor.putString("search_term_current", mCurrentSearchTerm);
					mEditor.commit();
					return false;
				}

			}

		});

		mSearchDialog=setSearchDialogContentAndProgressSpinner(mSearchDialog, mSearchView, "Search");



		mSearchDialog.setCanceledOnTouchOutside(true);

		// Cancelling stops the search and hides the keyboard through the queue.
		mSearchDialog.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				if (XanModel.getInstance().isEPubSearcherBusy()){
					XanModel.getInstance().stopEPubSearcher();
					XanModel.getInstance().unregisterEPubSearcher();
				}

				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLE_CLEAR_SOFT_INPUT));
			}

		});


		WindowManager.LayoutParams params=mSearchDialog.getWindow().getAttributes();
		params=setMenuDialogParams(params, DIALOG_SEARCH);



		mSearchDialog.getWindow().setAttributes(params);

		mSearchDialog.show();


	}



	/**
	 * Writes the notes file with the master note first, so the sync sends the latest local notes.
	 */
	private void performSyncAction(){

		executeSync();
	}


	private void executeSync(){
		//create Notes File
		mLocalUserNotesAgent.createNotesFile(mLocalUser.notesList,
				mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()),
				mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));

		XanModel.getInstance().startSync(this, mHandler, mCoursePackID);
	}

	/**
	 * A non-zero result is logged; the spinner closes either way.
	 */
	@Override
	public void finishedSync(int errorOrSuccess, String errorMessage) {
		
		if (errorOrSuccess != 0)
		{
			Log.d("XanEduReaderActivity", "Sync finished with error: "+ errorMessage);
		}

		mSpinnerView.dismiss();
		mSpinnerView.setTitle("");

	}



	/**
	 * Reloads the collaborator and local user notes, then redraws highlights and stickys.
	 */
	private void reloadNotesAndHighlights(){


		// Clears the drawn highlights and stickies, rereads collaborators from EPubInfoObject and
		// local notes from disk, copies a newer local master note into the database, rebuilds
		// local stickies and redraws. A failure while rereading local notes is logged and the
		// previous list is reloaded from the agent.
		clearAllHighlightsAndStickys();


		mEPubInfo.reloadCollabs(this);
		mCollabs= mEPubInfo.mCollabs;
		mCollabAgent = mEPubInfo.mCollabAgent;
		mStickys = mEPubInfo.mStickys;


		if ("manual".equalsIgnoreCase(mEPubAgent.getPackID())){
			mIsManual=true;
		}

		try{
			mLocalUserNotesAgent.populateLocalUserNotes(mEPubAgent.getPackID());
			String masterNote =mLocalUserNotesAgent.getLocalUserMasterNote();
			if (masterNote!=null){
				String masterNoteDate =mLocalUserNotesAgent.getLocalUserMasterNoteDate();
				if (masterNoteDate!=null){
					//Update database
					mDbAgent.updateUberNote(mEPubAgent.getPackID(), masterNote, masterNoteDate);
				}
			}


		}catch (Exception e){
			Log.d("XanEduReaderActivity", e.toString());
		}

		mLocalUser.notesList=mLocalUserNotesAgent.getLocalUserXanNotes();

		mLocalUser.hasNotes =!(mLocalUser.notesList.isEmpty());

		addLocalUserStickys();
		refreshAllChapterHighlights();
		refreshStickys();

	}





	/**
	 * Takes the PDF search results, extracts the information and populates the search list view.
	 * By implementing the ArrayList<PdfSearchResult> into the ListView the result text can be in one text field.
	 */
	private void performPdfSearch(){
		// Searches the open PDF. A failure reopens the chapter and shows an error list; found
		// results get the chapter title and spine key so a tap can find the page.
		ArrayList<PdfSearchResult> searchResults = new ArrayList<PdfSearchResult>();

		try{
			searchResults = mPDFDoc.searchArticle(mCurrentSearchTerm);
		} catch (Exception e) {
			e.printStackTrace();
			//reload the current chunk
			recoverPdf();
			searchResults = null;
		}

		if (searchResults!=null){
			for (PdfSearchResult result : searchResults){
				if (result!=null){
					result.setPageTitle(mEPubAgent.getChapterTitle(mEPubAgent.getCurrentChapterIndex()));
					result.setChapSpineKey(mEPubAgent.getSpine().get(mEPubAgent.getCurrentChapterIndex()));  //get chapter href and relevant info
				}
			}
		}

		showPdfSearchListView(searchResults);

	}

	private void recoverPdf(){
		// Reopens the current chapter's PDF file from its manifest href.
		int chapterIndex = mController.getCurrentChapterIndex();
		String chapterSpineId = mEPubAgent.getSpine().get(chapterIndex); //spine id of the current chapter
		String href = getPdfPath(mEPubAgent.getManifest().getHrefById(chapterSpineId)); //get path to current chunk

		initPdfView(href);
	}




	/**
	 * Creates and populates the Search ListView.
	 * @param currentSearchResults
	 */
	private void createSearchResultsList(String currentSearchResults){

		// Parses the XML into HTML results and shows them in the flat list.
		ArrayList<XHTMLSearchResult> searchResults=getSearchResultsFromXml(currentSearchResults);

		showSearchListView(searchResults);

	}
	
	
	private void logSearchWhenListViewItemClicked(SearchResultWrapper wrapper) {
		String searchTerm = mEditSearch.getText().toString();
		// The logged result text holds up to 30 characters of context from the hit.
		String resultText = wrapper.getResultText(searchTerm, 30);
		BookshelfItem bookshelfItem = XanModelDB.getInstance().getBookshelfItem(mCoursePackID);
		String chapterTitle = "";
		if (wrapper.isPDF()) {
			chapterTitle = wrapper._pdfSearchResults.getPageTitle();
		} else if (wrapper.isXhtml()) {
			chapterTitle = wrapper._xhtmlSearchResults.htmlTitle;
		}
		AnalyticsApi.logSearch(searchTerm, resultText, chapterTitle, "yes", mCreds.getUserID(), mXanUserName,
				bookshelfItem.getCustomerId(), bookshelfItem.getSBCustomerId(), mCoursePackID, bookshelfItem.getMbId());
	}


	/**
	 * Fills the grouped list and expands every group; with no results the list is hidden and the
	 * no-results text shown. A tap logs the search and opens the hit.
	 */
	private void showSearchListView(Hashtable<String, ArrayList<SearchResultWrapper>> searchResults){

		final ExpandableListView lv=(ExpandableListView) mSearchView.findViewById(R.id.expandable_search_list);

		lv.setOnChildClickListener(new OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				SearchResultWrapper wrapper=(SearchResultWrapper) v.getTag();

				if (Constants.DEBUG) Log.d("XanEduReaderActivity", wrapper.toString());

				logSearchWhenListViewItemClicked(wrapper);
				gotoSearchResult(wrapper);

				return false;
			}

		});


		if (!searchResults.isEmpty()){

			mSearchAdapter=new ExpandableSearchListAdapter(this, searchResults);
			lv.setAdapter(mSearchAdapter);

		}else{


			lv.setVisibility(View.GONE);
			TextView nr=(TextView) mSearchView.findViewById(R.id.no_search_results);
			nr.setVisibility(View.VISIBLE);
		}

		int groupCount=searchResults.keySet().size();
		for (int i=0; i< groupCount; i++){
			lv.expandGroup(i);
		}

		lv.setVisibility(View.VISIBLE);


	}


	/**
	 * Flat list variant: results use SearchArrayAdapter, and an empty list shows a single
	 * no-results row.
	 */
	private void showSearchListView(ArrayList<XHTMLSearchResult> searchResults){


		final ListView lv=(ListView) mSearchView.findViewById(R.id.search_list);


		lv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				XHTMLSearchResult result=(XHTMLSearchResult) v.getTag();

				if (Constants.DEBUG) Log.d("XanEduReaderActivity", result.toString());


				logSearchWhenListViewItemClicked(new SearchResultWrapper(result));
				gotoSearchResult(result);

			}

		});


		if (!searchResults.isEmpty()){
			SearchArrayAdapter adapter = new SearchArrayAdapter(this, R.layout.search_list_items, searchResults, mCurrentSearchTerm);
			lv.setAdapter(adapter);

		}else{
			String[] nr=new String[1];
			nr[0]="No Results Found for Search Term";

			lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nr));
		}

		if (mSearchSpinner!=null){
			if (mSearchSpinner.getVisibility()==View.VISIBLE){
				mSearchSpinner.setVisibility(View.GONE);
			}
		}

		lv.setVisibility(View.VISIBLE);


	}


	/**
	 * PDF variant: a null list means the search failed and shows an error row.
	 */
	private void showPdfSearchListView(ArrayList<PdfSearchResult> searchResults){

		final ListView lv=(ListView) mSearchView.findViewById(R.id.search_list);

		lv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PdfSearchResult pdfResult = (PdfSearchResult) v.getTag();
				if (Constants.DEBUG) Log.d("XanEduReaderActivity", pdfResult.toString());

				logSearchWhenListViewItemClicked(new SearchResultWrapper(pdfResult));
				gotoPdfSearchResult(pdfResult);

			}

		});

		if (searchResults!=null){
			if (!searchResults.isEmpty()){
				PdfSearchArrayAdapter adapter = new PdfSearchArrayAdapter(this, R.layout.search_list_items, searchResults, mCurrentSearchTerm);
				lv.setAdapter(adapter);
			}else{
				lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {"No Results Found for Search Term"}));
			}
		}else{
			lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {"Error occurred during search, please try again."}));
		}

		if (mSearchSpinner!=null){
			if (mSearchSpinner.getVisibility()==View.VISIBLE){
				mSearchSpinner.setVisibility(View.GONE);
			}
		}

		lv.setVisibility(View.VISIBLE);
	}


	/**
	 * Goto the page of the search result text clicked
	 * @param pdfResult
	 */
	protected void gotoPdfSearchResult(PdfSearchResult pdfResult){

		// Closes the search dialog, then turns the page when the file is already open or opens the
		// hit's file at that page.
		if (mSearchDialog!=null){
			if (mSearchDialog.isShowing()){
				mSearchDialog.dismiss();
			}
		}
		String chapterHref = mEPubAgent.getManifest().getHrefById(pdfResult.getChapSpineKey());
		String ref = getPdfPath(mEPubAgent.getManifest().getHrefById(pdfResult.getChapSpineKey()));

		if (mPDFDoc!=null && mPDFDoc.getCurrentUrl().contains(chapterHref)){
			mController._gotoPdfPage = true;
			mController.gotoPdfPage(mPDFDoc, pdfResult.getPage());
		}else{
			loadNextPdfFromLink(ref, pdfResult.getPage());
		}
		mController.notifyObservers();

	}



	/**
	 * In two-column landscape odd pages move back by one so a spread starts at the left: 5 becomes
	 * 4, while 4 and 0 stay.
	 */
	private int correctForLandscapePaging(int page){
		int updatedPage = page;

		if ("landscape".equalsIgnoreCase(mDisplayOrientation) && !mIsSingleColumnClassDevice){
			//in two-column landscape layout, odd pages are moved back by one
			if (page>0 && page%2!=0){
				updatedPage=page-1;
			}
		}
		
		return updatedPage;
	}


    //region Search Methods
    private ArrayList<XHTMLSearchResult> getSearchResultsFromXml(String xml) {
        // A parse failure is logged and returns the empty list.
        ArrayList<XHTMLSearchResult> results = new ArrayList<XHTMLSearchResult>();

        try {
            SearchSaxParser parser = new SearchSaxParser();
            results = parser.parseSearchResults(xml, mEPubAgent);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * PDF variant with the same failure handling.
     */
    private ArrayList<PdfSearchResult> getPdfSearchResultsFromXml(String xml) {
        ArrayList<PdfSearchResult> results = new ArrayList<>();
        try {
            SearchPdfSaxParser parser = new SearchPdfSaxParser();
            results = parser.parseSearchResults(xml, mEPubAgent);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return results;
    }
    //endregion Search Methods

    //region Misc
    private void createImageDialog() {
        // The image dialog is sized by setMenuDialogParams and centered at the top.
        mImageDialog = new Dialog(this, R.style.NoStyle);
        mImageDialog.setContentView(R.layout.image_zoom_dialog);
        mImageDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = mImageDialog.getWindow().getAttributes();
        mImageDialog.getWindow().setAttributes(setMenuDialogParams(lp, DIALOG_IMAGE));

        mImageManipulator = (ImageManipulateView) mImageDialog.findViewById(R.id.image);
    }

    public void populateImageDialog(String url) {
        WindowManager.LayoutParams lp = mImageDialog.getWindow().getAttributes();
        String fileUrl = url.replaceAll("file://", "");//strips every 'file://' from the url
        mImageManipulator.initView(fileUrl, lp.width, lp.height);

        showImageDialog();
    }

    /**
     * Restores the image view from saved state instead of loading a file.
     */
    private void populateImageDialog(Parcelable bitmap) {
        mImageManipulator.onRestoreInstanceState(bitmap);
        showImageDialog();
    }

    /**
     * Posts the show so it runs after the current message finishes.
     */
    private void showImageDialog() {

        // show the dialog through the handler
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mImageDialog.show();
            }
        });
    }
    //endregion Misc

    //Region Notes
    private void showCollabCommentStickyView(Sticky mSticky) {
        // no matter where sticky note is, show in a popup dialog
        mStickyOnScreen = mSticky;
        // Opens a read-only popup for a collaborator's sticky: the background follows the
        // highlight type, "highlight-user" uses index 5, and the date line shows the creation date
        // and author, or now when the date does not parse.
        int screenIndex = mSticky.index;
        XanNote note = mSticky.note;
        LayoutInflater factory = getLayoutInflater();
        View stickyLayout = factory.inflate(R.layout.sticky_note_collab, null);

        //set up background
        int highlightTypeIndex;
        if (!(note.highlightType.equalsIgnoreCase("highlight-user"))) {
            highlightTypeIndex = Integer.parseInt(note.highlightType);
        } else {
            highlightTypeIndex = 5;
        }

        int styleId = Constants.STICKY_LARGE_BG[highlightTypeIndex];
        LinearLayout ll = stickyLayout.findViewById(R.id.stickyParentLayout);
        ll.setBackgroundResource(styleId);

        //set up view content
        TextView contentView = stickyLayout.findViewById(R.id.sticky_collabText);
        contentView.setText(note.noteText);

        TextView dateView = stickyLayout.findViewById(R.id.sticky_collabDateText);
        try {
            dateView.setText(Utils.xanDateToDate(note.creationDate).toLocaleString() + " by " + note.userName);
        } catch (ParseException e) {
            e.printStackTrace();
            dateView.setText(Calendar.getInstance().getTime().toLocaleString() + " by " + note.userName);
        }

        mCollabCommentStickyView = new Dialog(this, R.style.LargeStickyStyle);
        mCollabCommentStickyView.setContentView(stickyLayout);
        mCollabCommentStickyView.setCanceledOnTouchOutside(true);
        mCollabCommentStickyView.show();
    }

    /**
     * Opens the editor for a new comment note. Leaving the text field saves the note, logs it and
     * writes the notes file; the sticky is found by id or appended with the next index, and the
     * stickies redrawn.
     */
    private void createUserStickyDialog(XanNote note) {


        int styleId = Constants.STICKY_LARGE_BG[Integer.parseInt(note.highlightType)];
        LayoutInflater factory = getLayoutInflater();
        View stickyLayout = factory.inflate(R.layout.sticky_note_user, null);


        LinearLayout ll = stickyLayout.findViewById(R.id.stickyParentLocalUser);
        ll.setBackgroundResource(styleId);
        final EditText editText = (EditText) stickyLayout.findViewById(R.id.stickyEditText);
        editText.setTag(note);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                TextView textView = (TextView) view;
                // The note is the one the dialog was opened for (the view's tag). This listener
                // runs on both focus gain and focus loss. The text is copied each time, but the
                // date, log and file save happen only when focus is lost.
                XanNote note = (XanNote) view.getTag();
                note.noteText = textView.getText().toString() != null ? textView.getText().toString() : "";

                if (!hasFocus) {
                    note.updatedDate = Utils.dateInMillisToXanDate(Calendar.getInstance().getTime().getTime());
                    note.LogNewNoteEvent(mCreds.getUserID(), mXanUserName, mCoursePackID);
                    mLocalUserNotesAgent.createNotesFile(mLocalUser.notesList, mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()), mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));
                }

                Sticky mSticky = null;
                for (int i = 0; i < mStickys.size(); i++) {
                    if (mStickys.get(i).note.uniqueID.equals(note.uniqueID)) {
                        mSticky = mStickys.get(i);
                    }
                }

                if (null == mSticky) {
                    mSticky = new Sticky(mStickys.size(), note, true);
                    mStickys.add(mSticky);
                }

                mStickyOnScreen = mSticky;
                clearAllStickys();
                refreshStickys();

                InputMethodManager imm = (InputMethodManager) XanEduReaderActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        TextView dateView = stickyLayout.findViewById(R.id.stickyDateText);
        try {
            dateView.setText(Utils.xanDateToDate(note.creationDate).toLocaleString());
        } catch (ParseException e) {
            e.printStackTrace();
            dateView.setText(Calendar.getInstance().getTime().toLocaleString());
        }

        mCreateCommentStickyView = new Dialog(this, R.style.LargeStickyStyle);
        mCreateCommentStickyView.setContentView(stickyLayout);
        mCreateCommentStickyView.setCanceledOnTouchOutside(true);
        mCreateCommentStickyView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) XanEduReaderActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Dialog) dialogInterface).findViewById(R.id.stickyEditText).getWindowToken(), 0);
                ((Dialog) dialogInterface).findViewById(R.id.stickyEditText).clearFocus();
            }
        });
        mCreateCommentStickyView.show();
    }

    /**
     * Opens the editor for an existing local sticky. Only losing focus saves, and only when the
     * text changed; the sticky is matched by index.
     */
    private void showUserStickyDialog(Sticky mSticky) {
        // no matter where sticky note is, show in a popup dialog
        XanNote note = mSticky.note;
        mStickyOnScreen = mSticky;
        int styleId = Constants.STICKY_LARGE_BG[Integer.parseInt(note.highlightType)];
        LayoutInflater factory = getLayoutInflater();
        View stickyLayout = factory.inflate(R.layout.sticky_note_user, null);


        LinearLayout ll = stickyLayout.findViewById(R.id.stickyParentLocalUser);
        ll.setBackgroundResource(styleId);
        EditText editText = (EditText) stickyLayout.findViewById(R.id.stickyEditText);
        editText.setTag(mSticky);
        editText.append(note.noteText);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    return;
                }
                TextView textView = (TextView) view;
                Sticky sticky = (Sticky) textView.getTag();
                mStickyOnScreen = sticky;

                for (Sticky other : mStickys) {
                    if (sticky.index == other.index) {

                        boolean noteChanged;

                        String newText = null != textView.getText().toString() ? textView.getText().toString() : "";

                        noteChanged = !other.note.noteText.equals(newText);

                        other.note.noteText = newText;


                        if (noteChanged) {
                            long now = Calendar.getInstance().getTime().getTime();
                            other.note.updatedDate = Utils.dateInMillisToXanDate(now);
                            other.note.LogUpdatedNoteEvent(mCreds.getUserID(), mXanUserName, mCoursePackID);


                            mLocalUserNotesAgent.createNotesFile(mLocalUser.notesList, mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()), mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));
                        }
                    }
                }


                clearAllStickys();
                refreshStickys();
                InputMethodManager imm = (InputMethodManager) XanEduReaderActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }
        });

        TextView dateView = stickyLayout.findViewById(R.id.stickyDateText);
        try {
            dateView.setText(Utils.xanDateToDate(note.creationDate).toLocaleString());
        } catch (ParseException e) {
            e.printStackTrace();
            dateView.setText(Calendar.getInstance().getTime().toLocaleString());
        }
        mUserCommentStickyView = new Dialog(this, R.style.LargeStickyStyle);
        mUserCommentStickyView.setContentView(stickyLayout);
        mUserCommentStickyView.setCanceledOnTouchOutside(true);
        mUserCommentStickyView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) XanEduReaderActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Dialog) dialogInterface).findViewById(R.id.stickyEditText).getWindowToken(), 0);
                ((Dialog) dialogInterface).findViewById(R.id.stickyEditText).clearFocus();
            }
        });
        mUserCommentStickyView.show();
    }

    /**
     * Full-screen intro for comments mode; a tap closes it and stores "comments_initial" so it is
     * not shown again.
     */
    private void showInitialCommentsDialog() {
        View dialogLayout = getLayoutInflater().inflate(R.layout.comments_initial, null);

        LinearLayout ll = dialogLayout.findViewById(R.id.comments_initial_parent);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommentsInitialDialog.dismiss();
                mEditor.putBoolean("comments_initial", true);
                mEditor.commit();
            }
        });

        //Dialog params
        mCommentsInitialDialog = new Dialog(this, R.style.CommentEdit);
        mCommentsInitialDialog.setContentView(dialogLayout);
        WindowManager.LayoutParams lp = mCommentsInitialDialog.getWindow().getAttributes();
        //set display style params
        DisplayMetrics metrics = new DisplayMetrics();

        Display display = getWindowManager().getDefaultDisplay();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(mDisplayRect);


        display.getMetrics(metrics);

        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.width = metrics.widthPixels;
        lp.height = metrics.heightPixels;
        lp.x = 0;
        lp.y = 0;

        mCommentsInitialDialog.getWindow().setAttributes(lp);
        mCommentsInitialDialog.show();
    }

    //Delete Note Dialog
    private void showDeleteCommentDialog(final XanNote deleteNote) {
        //region Ask the user to confirm the deletion
        killInputMethod(null);

        // Confirm deletes: the highlight is removed, the note marked inactive in the notes file,
        // and the list reloaded. Cancel also redraws, restoring views hidden while editing.
        TextView title = new TextView(this);
        title.setText("Delete Comment");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(20);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Are you sure you want to delete this comment?");
        alert.setCustomTitle(title);

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                clearAllHighlightsAndStickys();
                reloadNotesAndHighlights();
            }
        });


        alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                //remove the highlight if it exists

                removeHighlight(deleteNote.uniqueID);
                //save knowledge of inactive notes
                mLocalUserNotesAgent.inactivateNoteAndSaveNotesFile(deleteNote, mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()), mEPubAgent.getPackID(), mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));
                mLocalUser.notesList = mLocalUserNotesAgent.getLocalUserXanNotes();
                Log.i("XanEduReaderActivity", "SAVED HIGHLIGHT/NOTES FILE");

                clearAllHighlightsAndStickys();
                reloadNotesAndHighlights();
            }
        });


        mActionWarningDialog = alert.create();
        mActionWarningDialog.setCanceledOnTouchOutside(true);
        mActionWarningDialog.show();
        //endregion
    }

    /**
     * Returns false only when the comment is longer than 250 characters, leaving the editor open.
     * Empty text for a new comment saves nothing; other changes are saved only when
     * mCommentChanged is set. On true, notes are reloaded and the editor removed.
     */
    private boolean commitCommentDialog() {
        killInputMethod(null);

        EditText editText = (EditText) mCommentLayout.findViewById(R.id.comment_text_input);
        String commentText = editText.getText().toString();
        boolean commentChanged = false;
        XanNote note = (XanNote) editText.getTag();
        final boolean isExistingNote = null != note;

        if (commentText.isEmpty() && note == null) {
        } else if (commentText.length() > 250) {
            showOverCharacterLimitDialog();
            return false;
        } else {
            if (mCommentChanged) {

                Rect clickableRect = new Rect((int) this.mCommentLayout.getX(), (int) this.mCommentLayout.getY(),
                        (int) this.mCommentLayout.getX() + this.mCommentLayout.getWidth(), (int) this.mCommentLayout.getY() + this.mCommentLayout.getHeight());

                // The text field's rect in overlay coordinates is converted to page coordinates by
                // the PDF view.
                Rect editTextRect = new Rect((int) editText.getX(), (int) editText.getY(), (int) editText.getX() + editText.getWidth(), (int) editText.getY() + editText.getHeight());

                editTextRect.offset(clickableRect.left, clickableRect.top);
                Rect pdfCommentRect = mPDFView.getPageRect(editTextRect);
                if (null != note) {
                    String newCommentText = null != commentText && !commentText.isEmpty() ? commentText : "";
                    commentChanged = !note.noteText.equals(newCommentText);
                    note.noteText = newCommentText;
                    // Stored as "[[left,top,width,height]]" with the height's absolute value, for
                    // example "[[120,340,200,60]]".
                    String rectString = "[[" + pdfCommentRect.left + "," + pdfCommentRect.top +
                            "," + pdfCommentRect.width() + "," + Math.abs(pdfCommentRect.height()) + "]]";
                    // a moved or edited comment counts as changed
                    commentChanged = commentChanged || !note.rects.equals(rectString);
                    note.rects = rectString;
                    note.updatedDate = Utils.dateInMillisToXanDate(Calendar.getInstance().getTime().getTime());
                } else {
                    // A new comment is built as a nine-field mashup so setUserHighlight takes its
                    // comment branch; fields it does not need carry "unused/".
                    final String newUniqueID = "unused/";
                    final String newPageNumber = String.valueOf(mPDFView.getPageNumber());
                    final String newUserID = "unused/";
                    final String newDestinationID = "0";
                    String newXpath = "";
                    final String newText = commentText.length() > 250 ? commentText.substring(0, 249) : commentText;
                    String newHighlightType = "inline-comment";
                    String newRects = "[[" + pdfCommentRect.left + "," + pdfCommentRect.top +
                            "," + pdfCommentRect.width() + "," + Math.abs(pdfCommentRect.height()) + "]]";
                    final String newNoteID = "unused/";

                    String mashup = StringUtils.join(new String[]{newUniqueID, newPageNumber, newUserID, newDestinationID, newXpath, newText, newHighlightType, newRects, newNoteID}, "|");

                    note = setUserHighlight(mashup);
                }

                if (null != note) {
                    // An existing note logs an update only when its text or box changed; a new one
                    // logs a creation.
                    if (isExistingNote && commentChanged) {// updating existing note
                        note.logUpdatedCommentEvent(mCreds.getUserID(), mXanUserName, mCoursePackID);
                    } else if (!isExistingNote) {// Must be inserting a new comment
                        note.logNewCommentEvent(mCreds.getUserID(), mXanUserName, mCoursePackID);
                    }

                    mLocalUserNotesAgent.createNotesFile(mLocalUser.notesList, mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()), mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));
                }
            }
        }

        reloadNotesAndHighlights();
        mCommentChanged = false;

        mEditCommentsOverlayFrame.removeAllViews();
        mCommentLayout = null;
        mCommentParent = null;
        mSelectedNoteId = null;
        mEditCommentsOverlayFrame.setVisibility(View.GONE);
        mEditCommentsOverlayFrame.invalidate();

        return true;
    }

    /**
     * Opens the callout under a tap, comparing raw screen coordinates with each callout's global
     * rect. Returns false when none contains the tap.
     */
    private boolean checkAndShowComment(MotionEvent e) {
        final int touchX = (int) e.getRawX();
        final int touchY = (int) e.getRawY();

        for (View v : mCommentsViews) {

            if (null == v)
                continue;

            Rect stickyRect = new Rect();
            v.getGlobalVisibleRect(stickyRect);

            if (stickyRect.contains(touchX, touchY)) {
                Sticky sticker = (Sticky) v.getTag();

                if (null == sticker)
                    continue;

                XanNote note = sticker.note;
                if (null == note)
                    continue;

                showEditCommentDialog(note, 0, 0, false, sticker.isLocalUser);
                return true;
            }

        }


        return false;
    }
    //endregion Notes

	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	private void showEditCommentDialog(final XanNote note, int hitX, int hitY,
			boolean keyboard, final boolean owner) {
		LayoutInflater inflater = getLayoutInflater();
		// Builds the comment editor. Only the owner can type in it and drag or resize it with
		// effect; other viewers see it read-only.
		mCommentParent = inflater.inflate(R.layout.comments_edit, null);

		mCommentLayout = ((RelativeLayout) mCommentParent
				.findViewById(R.id.editCommentParent));

		mCommentChanged = false;

		final EditText comment = (EditText) mCommentLayout
				.findViewById(R.id.comment_text_input);
		comment.setEnabled(owner);

		if (note != null) {
			// log a viewed comment
			note.logViewedCommentEvent(mCreds.getUserID(), mXanUserName,
					mCoursePackID);
			mSelectedNoteId = note.uniqueID;
			comment.setText(note.noteText);
			comment.setTag(note);
			int numberOfCharacters = comment.getText().length();
			TextView textCount = (TextView) mCommentLayout
					.findViewById(R.id.text_count);
			// The counter reads "n / 250", with 250 in red once the text is longer.
			if (numberOfCharacters > 250) {
				textCount.setText(Html
						.fromHtml(numberOfCharacters
								+ " / <font color='#e94a4a'>250</font>"));
			} else {
				textCount.setText(numberOfCharacters + " / 250");
			}
		}

		Button annotateDraghandle = ((Button) mCommentLayout
				.findViewById(R.id.comment_edit_draghandle));

		if (owner) {
			registerForContextMenu(annotateDraghandle);
		}

		// Dragging moves the whole box. Left is kept between minus half its width and the bounds'
		// right minus half its width, top between 0 and the bounds' bottom minus half its height;
		// a 200 px box in 1000 px bounds stays between -100 and 900.
		annotateDraghandle.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				int pointerIndex;
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					v.setBackgroundResource(R.drawable.nmb_annotation_comment_input_drag_handle_hvr);
					pointerIndex = event.getActionIndex();
					final float x = event.getX();
					final float y = event.getY();

					mLastDragX = x;
					mLastDragY = y;
					mActivePointerId = event.getPointerId(pointerIndex);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					mCommentChanged = owner;
					// Find the index of the active pointer and fetch its
					// position
					pointerIndex = event.findPointerIndex(mActivePointerId);
					final float x = event.getX(pointerIndex);
					final float y = event.getY(pointerIndex);

					// Calculate the distance moved
					final float dx = x - mLastDragX;
					final float dy = y - mLastDragY;

					// A drag unregisters the context menu so lifting does not open it; ACTION_UP
					// registers it again.
					if (dx + dy / 30.0f > 1.5f) {
						unregisterForContextMenu(v);
					}

					RectF startingBBox = new RectF(mCommentLayout.getX(),
							mCommentLayout.getY(), mCommentLayout.getX()
									+ mCommentLayout.getWidth(),
							mCommentLayout.getY() + mCommentLayout.getHeight());

					Rect bounds = mPDFView.getBounds();

					float ndx, ndy;
					ndx = Math.min(
							Math.max((0 - startingBBox.width() / 2),
									startingBBox.left + dx),
							bounds.right - startingBBox.width() / 2);

					ndy = Math.min(
							Math.max(0, startingBBox.top + dy),
							bounds.bottom - startingBBox.height() / 2);

					mCommentLayout.setX(ndx);
					mCommentLayout.setY(ndy);
					mCommentLayout.invalidate();

					break;
				}

				case MotionEvent.ACTION_UP: {
					v.setBackgroundResource(R.drawable.nmb_annotation_comment_input_drag_handle);
					registerForContextMenu(v);
					break;
				}
				}

				return false;
			}
		});

		ImageButton nw, ne, sw, se;

		nw = ((ImageButton) mCommentLayout.findViewById(R.id.comment_edit_nw));
		ne = ((ImageButton) mCommentLayout.findViewById(R.id.comment_edit_ne));
		sw = ((ImageButton) mCommentLayout.findViewById(R.id.comment_edit_sw));
		se = ((ImageButton) mCommentLayout.findViewById(R.id.comment_edit_se));

		nw.bringToFront();
		ne.bringToFront();
		sw.bringToFront();
		se.bringToFront();

		// The north-west handle moves the top-left corner; left may go to minus half the width and
		// top not above 0.
		nw.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				int pointerIndex;
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					pointerIndex = event.getActionIndex();
					final int x = (int) event.getX();
					final int y = (int) event.getY();

					mLastDragX = x;
					mLastDragY = y;
					mActivePointerId = event.getPointerId(pointerIndex);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					mCommentChanged = owner;
					// Find the index of the active pointer and fetch its
					// position
					pointerIndex = event.findPointerIndex(mActivePointerId);
					final int x = (int) event.getX(pointerIndex);
					final int y = (int) event.getY(pointerIndex);

					// Calculate the distance moved
					final int dx = x - (int) mLastDragX;
					final int dy = y - (int) mLastDragY;

					Rect startingBBox = new Rect(
							(int) mCommentLayout.getX(),
							(int) mCommentLayout.getY(),
							(int) mCommentLayout.getX() + mCommentLayout
									.getWidth(),
							(int) mCommentLayout.getY() + mCommentLayout
									.getHeight());

					startingBBox.set(startingBBox.left + dx, startingBBox.top
							+ dy, startingBBox.right, startingBBox.bottom);

					Rect bounds = mPDFView.getBounds();
					float ndx, ndy;
					ndx = Math.max((0.0f - startingBBox.width() / 2.0f),
							startingBBox.left);
					ndy = Math.max(0, startingBBox.top);

					startingBBox.left = (int) ndx;
					startingBBox.top = (int) ndy;

					LayoutParams lp = (LayoutParams) mCommentLayout
							.getLayoutParams();

					lp.width = startingBBox.width();
					lp.height = startingBBox.height();

					mCommentLayout.setLayoutParams(lp);

					mCommentLayout.setX(startingBBox.left);
					mCommentLayout.setY(startingBBox.top);

					mCommentLayout.invalidate();

					break;
				}

				case MotionEvent.ACTION_CANCEL:

				case MotionEvent.ACTION_UP: {
					break;
				}
				}

				return false;
			}
		});

		// The north-east handle moves top and right; width is capped at twice the distance from
		// the left edge to the bounds' right.
		ne.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				int pointerIndex;
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					pointerIndex = event.getActionIndex();
					final int x = (int) event.getX();
					final int y = (int) event.getY();

					mLastDragX = x;
					mLastDragY = y;
					mActivePointerId = event.getPointerId(pointerIndex);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					mCommentChanged = owner;
					// Find the index of the active pointer and fetch its
					// position
					pointerIndex = event.findPointerIndex(mActivePointerId);
					final int x = (int) event.getX(pointerIndex);
					final int y = (int) event.getY(pointerIndex);

					// Calculate the distance moved
					final int dx = x - (int) mLastDragX;
					final int dy = y - (int) mLastDragY;

					Rect startingBBox = new Rect(
							(int) mCommentLayout.getX(),
							(int) mCommentLayout.getY(),
							(int) mCommentLayout.getX() + mCommentLayout
									.getWidth(),
							(int) mCommentLayout.getY() + mCommentLayout
									.getHeight());

					startingBBox.set(startingBBox.left, startingBBox.top + dy,
							startingBBox.right + dx, startingBBox.bottom);

					Rect bounds = mPDFView.getBounds();
					float ndx, ndy;
					ndx = Math.min(startingBBox.width(),
							(bounds.right - startingBBox.left) * 2);
					ndy = Math.max(0, startingBBox.top);

					startingBBox.top = (int) ndy;

					LayoutParams lp = (LayoutParams) mCommentLayout
							.getLayoutParams();

					lp.width = (int) (ndx);
					lp.height = startingBBox.height();

					mCommentLayout.setLayoutParams(lp);

					mCommentLayout.setY(startingBBox.top);

					mCommentLayout.invalidate();
					break;
				}

				case MotionEvent.ACTION_CANCEL:

				case MotionEvent.ACTION_UP: {
					break;
				}
				}

				return false;
			}
		});

		// The south-west handle moves left and bottom; the bottom is capped at the bounds' bottom
		// plus half the height.
		sw.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				int pointerIndex;
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					pointerIndex = event.getActionIndex();
					final int x = (int) event.getX();
					final int y = (int) event.getY();

					mLastDragX = x;
					mLastDragY = y;
					mActivePointerId = event.getPointerId(pointerIndex);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					mCommentChanged = owner;
					// Find the index of the active pointer and fetch its
					// position
					pointerIndex = event.findPointerIndex(mActivePointerId);
					final int x = (int) event.getX(pointerIndex);
					final int y = (int) event.getY(pointerIndex);

					// Calculate the distance moved
					final int dx = x - (int) mLastDragX;
					final int dy = y - (int) mLastDragY;

					Rect startingBBox = new Rect(
							(int) mCommentLayout.getX(),
							(int) mCommentLayout.getY(),
							(int) mCommentLayout.getX() + mCommentLayout
									.getWidth(),
							(int) mCommentLayout.getY() + mCommentLayout
									.getHeight());

					startingBBox.set(startingBBox.left + dx, startingBBox.top,
							startingBBox.right, startingBBox.bottom + dy);

					Rect bounds = mPDFView.getBounds();

					float ndx, ndy;
					ndx = Math.max((0.0f - startingBBox.width() / 2.0f),
							startingBBox.left);
					ndy = Math.min(startingBBox.bottom, bounds.bottom
							+ startingBBox.height() / 2.0f);

					startingBBox.left = (int) ndx;
					startingBBox.bottom = (int) ndy;

					LayoutParams lp = (LayoutParams) mCommentLayout
							.getLayoutParams();

					lp.width = startingBBox.width();
					lp.height = startingBBox.height();

					mCommentLayout.setLayoutParams(lp);

					mCommentLayout.setX(startingBBox.left);

					mCommentLayout.invalidate();

					break;
				}

				case MotionEvent.ACTION_CANCEL:

				case MotionEvent.ACTION_UP: {
					break;
				}
				}

				return false;
			}
		});

		// The south-east handle moves right and bottom with the same caps as the other handles.
		se.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				int pointerIndex;
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					pointerIndex = event.getActionIndex();
					final int x = (int) event.getX();
					final int y = (int) event.getY();

					mLastDragX = x;
					mLastDragY = y;
					mActivePointerId = event.getPointerId(pointerIndex);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					mCommentChanged = owner;
					// Find the index of the active pointer and fetch its
					// position
					pointerIndex = event.findPointerIndex(mActivePointerId);
					final int x = (int) event.getX(pointerIndex);
					final int y = (int) event.getY(pointerIndex);

					// Calculate the distance moved
					final int dx = x - (int) mLastDragX;
					final int dy = y - (int) mLastDragY;

					Rect startingBBox = new Rect(
							(int) mCommentLayout.getX(),
							(int) mCommentLayout.getY(),
							(int) mCommentLayout.getX() + mCommentLayout
									.getWidth(),
							(int) mCommentLayout.getY() + mCommentLayout
									.getHeight());

					startingBBox.set(startingBBox.left, startingBBox.top,
							startingBBox.right + dx, startingBBox.bottom + dy);

					Rect bounds = mPDFView.getBounds();
					float ndx, ndy;
					ndx = Math.min(startingBBox.width(),
							(bounds.right - startingBBox.left) * 2);
					ndy = Math.min(startingBBox.bottom, bounds.bottom
							+ startingBBox.height() / 2.0f);

					startingBBox.bottom = (int) ndy;

					LayoutParams lp = (LayoutParams) mCommentLayout
							.getLayoutParams();

					lp.width = (int) (ndx);
					lp.height = startingBBox.height();

					mCommentLayout.setLayoutParams(lp);

					mCommentLayout.invalidate();

					break;
				}

				case MotionEvent.ACTION_CANCEL:

				case MotionEvent.ACTION_UP: {
					break;
				}
				}

				return false;
			}
		});

		// Typing updates the counter and grows the box by one line when the text is taller than
		// the field.
		comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (mCommentLayout == null) {
					return;
				}
				mCommentChanged = owner;

				EditText editComment = (EditText) mCommentLayout
						.findViewById(R.id.comment_text_input);

				if (editComment == null) {
					return;
				}

				int numberOfCharacters = editComment.getText().toString()
						.length();
				TextView textCount = (TextView) mCommentLayout
						.findViewById(R.id.text_count);

				if (textCount == null) {
					return;
				}

				if (numberOfCharacters > 250) {
					textCount.setText(Html
							.fromHtml(numberOfCharacters
									+ " / <font color='#e94a4a'>250</font>"));
				} else {
					textCount.setText(numberOfCharacters + " / 250");
				}

				int lineCount = editComment.getLineCount();
				Rect editCommentTextViewRect = new Rect();

				editComment.getGlobalVisibleRect(editCommentTextViewRect);

				Rect lines = new Rect();

				editComment.getLineBounds(0, lines);

				if (editCommentTextViewRect.height() < lines.height()
						* mPDFView.mScaleFactor * lineCount) {
					LayoutParams lp = (LayoutParams) mCommentLayout
							.getLayoutParams();
					lp.height = lp.height + lines.height();

					mCommentLayout.setLayoutParams(lp);
					mCommentLayout.invalidate();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mEditCommentsOverlayFrame.addView(mCommentParent);
		comment.setTextSize(TypedValue.COMPLEX_UNIT_PT, 14);
		comment.setTextScaleX(1.0f);

		DisplayMetrics displayInfo = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(mDisplayRect);
		display.getMetrics(displayInfo);

		LayoutParams lp = (LayoutParams) mCommentLayout.getLayoutParams();

		// An existing note opens around its stored rect, widened by 25 pt left, right and bottom
		// and 24 pt on top, then clamped like a drag.
		if (note != null) {
			Rect editRectUnscaled = mPDFView.updateCommentPosition(note);

			RectF startingBBox = new RectF(editRectUnscaled.left
					- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
							25, displayInfo), editRectUnscaled.top
					- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 24,
							displayInfo), editRectUnscaled.right
					+ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
							25, displayInfo), editRectUnscaled.bottom
					+ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
							25, displayInfo));

			Rect bounds = mPDFView.getBounds();
			float ndx, ndy;
			ndx = Math.min(
					Math.max((0 - startingBBox.width() / 2), startingBBox.left),
					bounds.right - startingBBox.width() / 2);

			ndy = Math.min(
					Math.max(0, startingBBox.top),
					bounds.bottom - startingBBox.height() / 2);

			lp.width = (int) startingBBox.width();
			lp.height = (int) startingBBox.height();

			mCommentLayout.setLayoutParams(lp);

			mCommentLayout.setX(ndx);
			mCommentLayout.setY(ndy);
		} else {
			// A new note opens as a 275 x 71 pt box whose top-left is 25 pt left of and 24 pt
			// above the tap, clamped the same way.
			Rect editRectUnscaled = mPDFView
					.getEditCommentRectFromHitPoint(new Point(hitX, hitY));

			lp.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PT, 275, displayInfo);
			lp.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PT, 71, displayInfo);

			RectF startingBBox = new RectF(editRectUnscaled.left
					- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
							25, displayInfo), editRectUnscaled.top
					- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 24,
							displayInfo), editRectUnscaled.left
					- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
							25, displayInfo)
					+ lp.width, editRectUnscaled.top
					- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 24,
							displayInfo) + lp.height);

			Rect bounds = mPDFView.getBounds();
			float ndx, ndy;
			ndx = Math.min(
					Math.max((0 - startingBBox.width() / 2), startingBBox.left),
					bounds.right - startingBBox.width() / 2);

			ndy = Math.min(
					Math.max(0, startingBBox.top),
					bounds.bottom - startingBBox.height() / 2);

			lp.width = (int) startingBBox.width();
			lp.height = (int) startingBBox.height();

			mCommentLayout.setLayoutParams(lp);

			mCommentLayout.setX(ndx);
			mCommentLayout.setY(ndy);
		}

		mEditCommentsOverlayFrame.setVisibility(View.VISIBLE);
		mEditCommentsOverlayFrame.invalidate();
		// The keyboard is requested after 100 ms; 250 ms later a typed and deleted character makes
		// the text watcher run.
		if (keyboard) {
			comment.requestFocus();
			comment.append("");
			comment.setSelection(comment.getText().length());
			comment.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT);
					comment.postDelayed(new Runnable() {
						@Override
						public void run() {
							// type a character and delete it again
							comment.dispatchKeyEvent(new KeyEvent(
									KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_0));
							comment.dispatchKeyEvent(new KeyEvent(
									KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_DEL));
						}
					}, 250);
				}
			}, 100);
		} else {
			mCommentLayout.requestFocus();
		}
	}

	/**
	 * Focuses the editor's text field, moves the cursor to the end and forces the keyboard.
	 */
	void showSoftInput(View view) {

		EditText comment = ((EditText) mCommentLayout
				.findViewById(R.id.comment_text_input));

		comment.requestFocus();
		comment.setSelection(comment.length());
		comment.append("");

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(comment, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Builds the annotations dialog with a flipper whose home page comes from the collab menu.
	 * Back on a sub-page returns home; on home it closes.
	 */
	private void showNotesViewHome(){
		mCommentsAndHighlightsDialog = new Dialog(this, R.style.TOCStyle){
			@Override
            public void onBackPressed ()
            {
            	
            	if (mCommentFlipper.getDisplayedChild() > 0){
            		//not on home screen, go back to it
            		WindowManager.LayoutParams params = mCommentsAndHighlightsDialog.getWindow().getAttributes();
            		mCommentsAndHighlightsDialog.getWindow().setAttributes(setMenuDialogParams(params, DIALOG_NOTES));
            		mCommentFlipper.setTag(Integer.valueOf(0));
            		mCommentFlipper.showPrevious();  
            	}
            	else {
            		this.dismiss ();  
            	}
            }
		};
		
		
		View homeView = mCollabMenu.getHomeView(mCommentsOff);
		
		//create flipper for dialog view
		mCommentFlipper = (ViewFlipper) getLayoutInflater().inflate(R.layout.highlight_parent_flipper, null);
		mCommentFlipper.addView(homeView, 0);
		//we are at home set tag as such
		mCommentFlipper.setTag(Integer.valueOf(0));


		//add flipper view to dialog
		setDialogContentAndCustomTitle(mCommentsAndHighlightsDialog, mCommentFlipper, "Annotations");
		//set title back button
		setDialogCustomTitleBackListener(mCommentsAndHighlightsDialog, null);

		mCommentsAndHighlightsDialog.setCanceledOnTouchOutside(true);
		//set dialog size
		WindowManager.LayoutParams params = mCommentsAndHighlightsDialog.getWindow().getAttributes();
		mCommentsAndHighlightsDialog.getWindow().setAttributes(setMenuDialogParams(params, DIALOG_NOTES));
		mCommentsAndHighlightsDialog.show();
	}

	/**
	 * Opens the master note dialog from the collab menu's tab view, with the landscape background
	 * when not in portrait. The text comes from the database and is saved when the field loses
	 * focus.
	 */
	private void showNotesViewUberNote(){
		mUberNoteDialog = new Dialog(this, R.style.UberNoteStyle);
		TabHost uberNoteView = (TabHost) mCollabMenu.getUberNoteView();

		//if not portrait, use the landscape background for the tab content
		 int orientation = getResources().getConfiguration().orientation;
		   if(orientation!=Configuration.ORIENTATION_PORTRAIT){

			 ((FrameLayout)uberNoteView.findViewById(android.R.id.tabcontent)).setBackgroundResource(R.drawable.bg_ubernote_land);

		   }

		//add uber note tab view to dialog
		mUberNoteDialog.setContentView(uberNoteView);


		//load content from db
		EditText uberEdit = (EditText) uberNoteView.findViewById(R.id.localUserUberNote);
		uberEdit.append(mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()));

		//add on focus listener so when losing focus store note to disk
		uberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					storeUberNote();
				}
			}
		});

		mUberNoteDialog.setCanceledOnTouchOutside(true);
		mUberNoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				//hide keyboard and clear focus of the note field
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				Dialog uberNote = (Dialog) dialog;
				imm.hideSoftInputFromWindow(uberNote.findViewById(R.id.localUserUberNote).getWindowToken(), 0);
				uberNote.findViewById(R.id.localUserUberNote).clearFocus();
			}
		});

		//set dialog size
		WindowManager.LayoutParams params = mUberNoteDialog.getWindow().getAttributes();
		mUberNoteDialog.getWindow().setAttributes(setMenuDialogParams(params, DIALOG_UBERNOTE));
		mUberNoteDialog.show();
	}

	/**
	 * Updates the database only when the text differs from it, then rewrites the notes file with
	 * the current master note.
	 */
	private void storeUberNote(){
		//store uber note
		EditText uberNote = (EditText) mUberNoteDialog.findViewById(R.id.localUserUberNote);
		String uberNoteText = uberNote.getText().toString();
		String uberNoteInDb = mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID());
		
		if (!uberNoteText.equals(uberNoteInDb)){
			mDbAgent.updateUberNote(mEPubAgent.getPackID(), uberNoteText, Utils.dateInMillisToXanDate(Calendar.getInstance().getTime().getTime()));
		}

		//write notes file
		mLocalUserNotesAgent.createNotesFile(mLocalUser.notesList, mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()), mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));
	}

	/**
	 * Builds the settings dialog with a flipper whose page is stored under the tag key
	 * R.layout.settings_flipper. Back on a sub-page returns home.
	 */
	private void showSettingsViewHome(){
		mSettingsDialog = new Dialog(this, R.style.TOCStyle){
			@Override
            public void onBackPressed ()
            {
            	
            	if (mSettingsFlipper.getDisplayedChild() > 0){
            		//not on home screen, go back to it
            		setDialogCustomTitleBackListener(mSettingsDialog, null);
            		TextView dialogTitle = (TextView) mSettingsDialog.findViewById(R.id.dialogTitleText);
            		dialogTitle.setText("Settings");
            		WindowManager.LayoutParams params = mSettingsDialog.getWindow().getAttributes();
            		mSettingsDialog.getWindow().setAttributes(setMenuDialogParams(params, DIALOG_SETTINGS));
            		mSettingsFlipper.setTag(R.layout.settings_flipper, Integer.valueOf(0));
            		mSettingsFlipper.showPrevious();  
            	}
            	else {
            		this.dismiss ();  
            	}
            }
		};
		
		
		View settingsView = mSettingsMenu.getSettingsView();
		
		//create flipper for dialog view
		mSettingsFlipper = (ViewFlipper) getLayoutInflater().inflate(R.layout.settings_flipper, null);
		mSettingsFlipper.addView(settingsView, 0);
		//we are at home set tag as such
		mSettingsFlipper.setTag(R.layout.settings_flipper, Integer.valueOf(0));


		//add flipper view to dialog
		setDialogContentAndCustomTitle(mSettingsDialog, mSettingsFlipper, "Settings");
		//set title back button
		setDialogCustomTitleBackListener(mSettingsDialog, null);
		mSettingsDialog.setCanceledOnTouchOutside(true);
		//set dialog size
		WindowManager.LayoutParams params = mSettingsDialog.getWindow().getAttributes();
		mSettingsDialog.getWindow().setAttributes(setMenuDialogParams(params, DIALOG_SETTINGS));
		mSettingsDialog.setOnDismissListener(this);
		mSettingsDialog.show();
	}
	
	/**
	 * Rebuilds the home page so edited labels show, then flips back to it.
	 */
	private void flipSettingsViewHome(){
		//remove child at index 0
		mSettingsFlipper.removeViewAt(0);
		View settingsView = mSettingsMenu.getSettingsView();
		//add home view to front
		mSettingsFlipper.addView(settingsView, 0);
		mSettingsFlipper.setTag(R.layout.settings_flipper, Integer.valueOf(0));
		
		TextView dialogTitle = (TextView) mSettingsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Settings");
		
		setDialogCustomTitleBackListener(mSettingsDialog, null);
		
		mSettingsFlipper.showPrevious();  

	}
	/**
	 * shows the label edit page for settings menu
	 */
	private void showSettingsEditLabelView (int tagId){
		// Maps the container id to a colour index from 1 to 5; any other id, including the first
		// colour's container, gives 0.
		int tag = 0; //defaults to zero
		switch (tagId){
		case R.id.highlight01Container:
			tag = 1;
			break;
		case R.id.highlight02Container:
			tag = 2;
			break;
		case R.id.highlight03Container:
			tag = 3;
			break;
		case R.id.highlight04Container:
			tag = 4;
			break;
		case R.id.highlight05Container:
			tag = 5;
			break;
		}
		View settingsLabelEditView = mSettingsMenu.getSettingsLabelEditView(tag);
		//if there is a second view remove it
		if (mSettingsFlipper.getChildCount() > 1){
			mSettingsFlipper.removeViewAt(1);
		}
		//add view after the home view
		mSettingsFlipper.addView(settingsLabelEditView, 1);
		mSettingsFlipper.setTag(R.layout.settings_flipper, Integer.valueOf(1));
		// The colour index is kept under R.string.clear for the label save and for saveState.
		mSettingsFlipper.setTag(R.string.clear, Integer.valueOf(tag));		
		
		TextView dialogTitle = (TextView) mSettingsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Label Name");
		
		//add onclick on back button listener
		setDialogCustomTitleBackListener(mSettingsDialog, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//clear focus of the flipper before leaving
				mSettingsFlipper.clearFocus();
				//notify handler
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_FLIP_BACK_FROM_LABEL_EDIT));
			}
		});
		
		mSettingsFlipper.showNext();
	}
	
	
	/**
	 * Replaces any second page with the nickname page and shows it; its back arrow flips home.
	 */
	private void showSettingsNickNameView (){
		//if there is a second view remove it
		if (mSettingsFlipper.getChildCount() > 1){
			mSettingsFlipper.removeViewAt(1);
		}
		
		View settingsNicknameView = mSettingsMenu.getSettingsNicknameView();
		//add view after the home view
		mSettingsFlipper.addView(settingsNicknameView, 1);
		mSettingsFlipper.setTag(R.layout.settings_flipper, Integer.valueOf(2));
		
		TextView dialogTitle = (TextView) mSettingsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Set Nickname");
		
		//add onclick on back button listener
		setDialogCustomTitleBackListener(mSettingsDialog, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//clear focus of the flipper before leaving
				mSettingsFlipper.clearFocus();
				//notify handler
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_FLIP_BACK));
			}
		});
		
		mSettingsFlipper.showNext();
	}
	/**
	 * shows the sync page for settings menu
	 */
	private void showSettingsSyncView (){
		//if there is a second view remove it
		if (mSettingsFlipper.getChildCount() > 1){
			mSettingsFlipper.removeViewAt(1);
		}
		//add sync view
		View settingsSyncView = mSettingsMenu.getSettingsSyncView();
		//add view after the home view
		mSettingsFlipper.addView(settingsSyncView, 1);
		// The sync page stores page 2, the same as the nickname page.
		mSettingsFlipper.setTag(R.layout.settings_flipper, Integer.valueOf(2));

		//set title
		TextView dialogTitle = (TextView) mSettingsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Sync");

		//add listener to back
		setDialogCustomTitleBackListener(mSettingsDialog, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//clear focus of the flipper before leaving
				mSettingsFlipper.clearFocus();
				//notify handler
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_FLIP_BACK));
			}
		});
		mSettingsFlipper.showNext();
	}

	/**
	 * Inserts the coursepack page at index 1 and flips to it; tag 2 marks it for saveState.
	 */
	private void showNotesViewCoursePack(){
		View coursePackCommentView = mCollabMenu.getCoursePackCommentView2();
		mCommentFlipper.addView(coursePackCommentView, 1);
		//show the new view
		mCommentFlipper.showNext();
		mCommentFlipper.setTag(Integer.valueOf(2));
		//change title
		TextView dialogTitle = (TextView) mCommentsAndHighlightsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Pack");
		//add click listener to back button
		setDialogCustomTitleBackListener(mCommentsAndHighlightsDialog, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_NOTES_FLIP_BACK));
			}
		});

	}

	/**
	 * Shows the orphaned page, also tagged 2.
	 */
	private void showNotesViewOrphaned(){
		View orphanedCommentView = mCollabMenu.getOrphanedCommentView();
		mCommentFlipper.addView(orphanedCommentView, 1);
		//show the new view
		mCommentFlipper.showNext();
		mCommentFlipper.setTag(Integer.valueOf(2));
		//change title
		TextView dialogTitle = (TextView) mCommentsAndHighlightsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Orphaned");
		//add click listener to back button
		setDialogCustomTitleBackListener(mCommentsAndHighlightsDialog, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_NOTES_FLIP_BACK));
			}
		});

	}
	
	/**
	 * Shows the current chapter's article page, tagged 1.
	 */
	private void showNotesViewArticle(){
		//href of the current chapter
		String hrefById = mEPubAgent.getManifest().getHrefById(mEPubAgent.getSpine().get(mController.getCurrentChapterIndex()));
		
		View articleCommentView = mCollabMenu.getArticleCommentView2(hrefById);
		mCommentFlipper.addView(articleCommentView, 1);
		//show the new view
		mCommentFlipper.showNext();
		mCommentFlipper.setTag(Integer.valueOf(1));
		//change title
		TextView dialogTitle = (TextView) mCommentsAndHighlightsDialog.findViewById(R.id.dialogTitleText);
		dialogTitle.setText("Article");
		//add click listener to back button
		setDialogCustomTitleBackListener(mCommentsAndHighlightsDialog, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_NOTES_FLIP_BACK));
			}
		});
	}

	
	/**
	 * A non-null listener shows the title's back arrow and attaches the listener; null hides the
	 * arrow.
	 */
	private void setDialogCustomTitleBackListener(Dialog dialog, View.OnClickListener listener){
		//sets back listener to custom title of dialog
		ImageView dialogBackButton = (ImageView) dialog.findViewById(R.id.dialogTitleBack);
		if (listener != null){
			dialogBackButton.setOnClickListener(listener);
			dialogBackButton.setVisibility(View.VISIBLE);
		}
		else {
			dialogBackButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The custom title feature must be requested before setContentView, then the title layout is
	 * set and filled.
	 */
	private Dialog setDialogContentAndCustomTitle(Dialog dialog, View dialogContent, String title){
		//add features, set the view content and set title
		dialog.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		dialog.setContentView(dialogContent);
		dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dialog_custom_title);

		
		TextView dialogCustomTitle = (TextView) dialog.findViewById(R.id.dialogTitleText);
		dialogCustomTitle.setText(title);
		return dialog;
	}
	
	/**
	 * Same as setDialogContentAndCustomTitle with the search title layout.
	 */
	private Dialog setSearchDialogContentAndProgressSpinner(Dialog dialog, View dialogContent, String title){
		//add features, set the view content and set title
		dialog.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		dialog.setContentView(dialogContent);
		dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dialog_search_custom_title);

		
		TextView dialogCustomTitle = (TextView) dialog.findViewById(R.id.dialogSearchTitleText);
		dialogCustomTitle.setText(title);
		return dialog;
	}
	
	/**
	 * Writes a key for each open dialog (with its flipper page where there is one) and dismisses
	 * it; a running search or sync is detached, and a non-empty magic back queue is saved.
	 */
	private Bundle saveState(Bundle outState) {
		//use to find open or active windows that need to be closed
		if (Constants.DEBUG)
			Log.d("XanEduReaderActivity", "Saving State Bundle");
		
		//look for open dialogs
		if (mSpinnerView != null && mSpinnerView.isShowing()){
			mSpinnerView.dismiss();
		}

		if (mTocDialog != null && mTocDialog.isShowing()){
			outState.putBoolean("xanedu.dialog.toc", true);
			mTocDialog.dismiss();
		}

		if (mActionWarningDialog != null && mActionWarningDialog.isShowing()){
			mActionWarningDialog.dismiss();
		}

		if (mCommentsAndHighlightsDialog != null && mCommentsAndHighlightsDialog.isShowing()){
			// Tag 0, 1 or 2 picks the home, article or coursepack key.
			int page = (Integer) mCommentFlipper.getTag();
			switch (page){
			case 0:
				outState.putBoolean("xanedu.dialog.notes.home", true);
				break;
			case 1:
				outState.putBoolean("xanedu.dialog.notes.article", true);
				break;
			case 2:
				outState.putBoolean("xanedu.dialog.notes.coursepack", true);
			}
			mCommentsAndHighlightsDialog.dismiss();
		}

		if (mUberNoteDialog != null && mUberNoteDialog.isShowing()){
			outState.putBoolean("xanedu.dialog.ubernote", true);
			mUberNoteDialog.dismiss();
		}

		if (mImageDialog != null && mImageDialog.isShowing()){
			//save image view state
			outState.putParcelable("xanedu.dialog.image.state", mImageManipulator.onSaveInstanceState());
			outState.putBoolean("xanedu.dialog.image", true);
			mImageDialog.dismiss();
		}

		if (mCollabCommentStickyView != null && mCollabCommentStickyView.isShowing()){
			outState.putBoolean("xanedu.dialog.collab.comment", true);
			//save sticky object
			outState.putSerializable("xanedu.dialog.collab.comment.state", mStickyOnScreen);
			mCollabCommentStickyView.dismiss();
		}

		if (mCreateCommentStickyView != null && mCreateCommentStickyView.isShowing()){
			outState.putBoolean("xanedu.dialog.user.comment", true);
			//save sticky object
			outState.putSerializable("xanedu.dialog.user.comment.state", mStickyOnScreen);
			mCreateCommentStickyView.dismiss();
		}

		if (mUserCommentStickyView != null && mUserCommentStickyView.isShowing()){
			outState.putBoolean("xanedu.dialog.user.comment", true);
			//save sticky object
			outState.putSerializable("xanedu.dialog.user.comment.state", mStickyOnScreen);
			mUserCommentStickyView.dismiss();
		}

		if (mSettingsDialog != null && mSettingsDialog.isShowing()){
			//added to state bundle
			int page = (Integer) mSettingsFlipper.getTag(R.layout.settings_flipper);
			switch (page){
			case 0:
				outState.putBoolean("xanedu.dialog.settings.home", true);
				break;
			case 1:
				//added to state bundle
				outState.putBoolean("xanedu.dialog.settings.label.edit", true);
				int labelId = (Integer) mSettingsFlipper.getTag(R.string.clear);
				// The label page saves the container view id for the colour, which
				// showSettingsEditLabelView maps back.
				outState.putInt("xanedu.dialog.settings.label.state", Constants.SETTINGS_COLOR_CONTAINERS[labelId]);
				break;
			case 2:
				//added to state bundle
				outState.putBoolean("xanedu.dialog.settings.nick.edit", true);
			}
			mSettingsDialog.dismiss();
		}

		if (mSearchDialog != null && mSearchDialog.isShowing()){
			outState.putBoolean("xanedu.dialog.search", true);
			//saves Current Search Term so that it can be added to the search box
			outState.putString("xanedu.dialog.search.state", mCurrentSearchTerm);
			//unregister a busy searcher
			if (XanModel.getInstance().isEPubSearcherBusy()){
				XanModel.getInstance().unregisterEPubSearcher();
			}
			mSearchDialog.dismiss();
		}

		//sync
		if (XanModel.getInstance().isSyncBusy()){
			//unregister a busy sync and remember it
			XanModel.getInstance().unregisterSync();
			outState.putBoolean("xanedu.syncing", true);
		}
		
		if (mChangeColorDialog != null && mChangeColorDialog.isShowing()){
			mChangeColorDialog.dismiss();
		}

		if (mShareAndExportDialog != null && mShareAndExportDialog.isShowing()){
			//save page
			Integer page = (Integer) mShareAndExportFlipper.getTag();
			switch (page){
				case 0:
					outState.putBoolean("xanedu.state.dialog.action.home", true);
					break;
				case 1:
					outState.putBoolean("xanedu.state.dialog.action.share", true);
					break;
				case 2:
					outState.putBoolean("xanedu.state.dialog.action.export", true);
					break;
				case 3:
					outState.putBoolean("xanedu.state.dialog.action.print", true);
					break;
			}
			
			mShareAndExportDialog.dismiss();
		}

		if (mPDFDialog != null && mPDFDialog.isShowing()){
			outState.putBoolean("xanedu.dialog.pdf", true);
			mPDFDialog.dismiss();
		}

		//check if magic back has backing array to save
		if (!mMagicBackQueue.isEmpty()){
			outState.putParcelableArrayList("xanedu.state.magic.back.queue", mMagicBackQueue.getBackingList());
		}

		return outState;
	}

    /**
     * Reopens one saved dialog, checking keys in a fixed order so only the first present key
     * counts. It then sets mCurrentState to null so it runs once.
     */
    private void restoreDialogState(Bundle state) {
        if (Constants.DEBUG) {
            Log.d("XanEduReaderActivity", "Restoring State Bundle");
        }

        if (state.containsKey("xanedu.dialog.toc")) {
            showTOCDialog();
        }

        else if (state.containsKey("xanedu.dialog.notes.home")) { // notes home menu
            setupCollabMenu();
            showNotesViewHome();
        }

        else if (state.containsKey("xanedu.dialog.ubernote")) { // master notes menu
            setupCollabMenu();
            showNotesViewUberNote();
        }

        else if (state.containsKey("xanedu.dialog.notes.article")) { // article menu
            setupCollabMenu();
            showNotesViewHome();
            showNotesViewArticle();
        }

        else if (state.containsKey("xanedu.dialog.notes.coursepack")) { // coursepack menu
            setupCollabMenu();
            showNotesViewHome();
            showNotesViewCoursePack();
        }

        else if (state.containsKey("xanedu.dialog.settings.home")) {
            setupSettingsMenu();
            showSettingsViewHome();
        }

        else if (state.containsKey("xanedu.dialog.settings.label.edit")) {
            setupSettingsMenu();
            showSettingsViewHome();
            showSettingsEditLabelView(state.getInt("xanedu.dialog.settings.label.state"));
        }

        else if (state.containsKey("xanedu.dialog.settings.nick.edit")) {
            setupSettingsMenu();
            showSettingsViewHome();
            showSettingsNickNameView();
        }

        else if (state.containsKey("xanedu.dialog.image")) {
            // Create ImageDialog
            createImageDialog();
            populateImageDialog((Parcelable) state.getParcelable("xanedu.dialog.image.state"));
        }

        else if (state.containsKey("xanedu.dialog.user.comment")) {
            // Create User Sticky Dialog
            showUserStickyDialog((Sticky) state.getSerializable("xanedu.dialog.user.comment.state"));
        }

        else if (state.containsKey("xanedu.dialog.collab.comment")) {
            // Show Collab Comment Sticky View
            showCollabCommentStickyView((Sticky) state.getSerializable("xanedu.dialog.collab.comment.state"));
        }

        else if (state.containsKey("xanedu.dialog.search")) {
            mCurrentSearchTerm = state.getString("xanedu.dialog.search.state");
            showSearchDialog();
            // A saved empty term with a search still running reattaches the searcher and shows the
            // spinner.
            if (mCurrentSearchTerm.equals("") && XanModel.getInstance().isEPubSearcherBusy()) {
                XanModel.getInstance().registerEPubSearcher(this, mHandler);
                if (mSearchView != null) { // set up spinner
                    mSearchSpinner = (ProgressBar) mSearchDialog.findViewById(R.id.search_progress_bar);
                    if (mSearchSpinner.getVisibility() != ProgressBar.VISIBLE) {
                        mSearchSpinner.setVisibility(ProgressBar.VISIBLE);
                    }
                }
            }
        }

        else if (state.containsKey("xanedu.state.dialog.action.home")) {
            setupShareAndExportMenu();
            showShareAndExportViewHome();
        }

        else if (state.containsKey("xanedu.state.dialog.action.share")) {
            setupShareAndExportMenu();
            showShareAndExportViewHome();
            showShareView();
        }

        else if (state.containsKey("xanedu.state.dialog.action.export")) {
            setupShareAndExportMenu();
            showShareAndExportViewHome();
            // The export page is rebuilt by asking the page for its HTML again.
            mWebView.loadUrl("javascript:Xan.grabHtml();");
        }
        else if (state.containsKey("xanedu.dialog.pdf")) {
            showPdfDialog();
        }

        mCurrentState = null;
    }

    private void justOpenMasterNotesDialog() {
        Intent intent = getIntent();
        // Checked after every page load, so the master note opens whenever the intent carries this
        // flag.
        boolean openMasterNotes = intent.getBooleanExtra("com.DormeDex.reader.interfaces.Constants.OPEN_MASTER_NOTES", false);
        if (openMasterNotes) {
            if (mCollabMenu == null) {
                setupCollabMenu();
            }
            getDbAgent();
            showNotesViewUberNote();
        }
    }


    /**
     * Rewrites html[2] as html[1] and upper-cases the path; "html[2]/body[1]/div[3]" becomes
     * "HTML[1]/BODY[1]/DIV[3]".
     */
    private String fixXPathForManual(String xpath) {
        String manualXpath = xpath.replace("html[2]", "html[1]");
        manualXpath = manualXpath.toUpperCase();
        return manualXpath;
    }

    /**
     * Disables the field and its input, hides the keyboard from the focused view, keeps it hidden
     * for the window and disables the search button.
     */
    private void killInputMethod(EditText v) {
        if (v != null) {
            v.setEnabled(false);
            v.setInputType(InputType.TYPE_NULL);
            v.clearFocus();
        }

        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (mSearchButton != null) {
            mSearchButton.setEnabled(false);
        }
    }

    /**
     * Hides the keyboard for the given view's window and keeps it hidden.
     */
    private void killInputMethod(View view) {

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Closes an open PDF, shows the web view, stops routing overlay touches and loads the HTML
     * path.
     */
    private void loadWebViewPostPdf(String htmlPath) {
        if (null != mPDFDoc) {
            if (mPDFView != null) {
                mPDFView.setVisibility(View.GONE);
                mPDFView.destroyReferences();
            }
            mPDFDoc.close();
            mPDFDoc = null;
            mWebView.setVisibility(View.VISIBLE);
        }

        mIsPDF = false;
        mStickyOverlayFrame.setOnTouchListener(null);
        mWebView.loadUrl(htmlPath);
    }

    private void loadNextPdfFromLink(String link, int page) {
        String pdfPath = "";
        int newChapterIndex = -1;
        // Need to fix the pdf link to include the full path
        for (ManifestItem item : mEPubAgent.getManifest().getManifestItems()) {
            // The last manifest item whose href appears in the link wins; with no match nothing
            // loads.
            if (link.contains(item.href)) {
                pdfPath = getPdfPath(item.href);
                newChapterIndex = mEPubAgent.getSpine().indexOf(item.id);
            }
        }

        if (pdfPath.isEmpty()==false && newChapterIndex > -1) {
            if (View.GONE != mWebView.getVisibility()) {
                mWebView.setVisibility(View.GONE);
            }
            mController.setCurrentChapterIndex(newChapterIndex);
            // The page is corrected for two-column landscape before it becomes the current column.
            int correctedPage = correctForLandscapePaging(page);
            mController.setCurrentColumn(correctedPage);
            mController.notifyObservers();
            initPdfView(pdfPath);
        }
    }

    /**
     * An HTML href with a fragment keeps its anchor for pageFinished; a plain one starts at column
     * 0 with the default placeholder XPath. A DRM-expired article loads "drm_fallback.html"
     * instead. A PDF href opens at page 0.
     */
    private void followTocPath(String url) {

        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_FOLLOW_TOC_PATH  url = " + url + ", _currentChapterIndex = " + mController.getCurrentChapterIndex());

        if (!url.endsWith(".pdf")) {
            if (url.contains("#")) {  // we have a relative link
                mController._isAnchorLink = true;
                String link = Utils.getAnchorId(url);
                mController._link = link;
                url = stripRelativeLink(url);
            }
            else {
                mController.setCurrentColumn(0);
                mController.setChapterProgressPercent(0);
                mController.setPlaceHolderXpath("HTML[1]/BODY[1]/DIV[1]");
            }
            // to check if fully drm'd article is expired. Need to load error screen
            if (this.mEPubAgent.isArticleExpiredByDrm() == true) {
                mHandler.sendMessage(Message.obtain(mHandler, 59, getHtmlPath("drm_fallback.html")));
            }
            else {
                mHandler.sendMessage(Message.obtain(mHandler, 59, getHtmlPath(url)));
            }
        }
        else { // it's a pdf
            mController.setCurrentColumn(0);
            mController.notifyObservers();
            mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_LOAD_NEXT_PDF, getPdfPath(url)));
        }
    }

    /**
     * Method to keep track of pages we jump to, so that when the magicBackButton is pressed, we can "jump back"
     */
    private void setMagicBackQueueSnapShot() {
        // Records pack id, column, placeholder XPath, chapter index and content type, then
        // refreshes the menu.
        int pageType = mIsPDF ? Constants.TYPE_PDF : Constants.TYPE_HTML;
        EPubSnapshot snapShot = new EPubSnapshot(
                mEPubAgent.getPackID()
                , mController.getCurrentColumn()
                , mController.getPlaceHolderXpath()
                , mController.getCurrentChapterIndex()
                , pageType
                );
        mMagicBackQueue.add(snapShot);
        invalidateOptionsMenu();
    }

    /**
     * Enables the button at full opacity when the queue has entries, otherwise disables it at half
     * opacity.
     */
    private void setupMagicBackButtonUsefulness() {
        if (mMagicBackQueue.size() > 0) {
            magicBackButton.setEnabled(true);
            magicBackButton.setAlpha(1f);
        }
        else {
            magicBackButton.setEnabled(false);
            magicBackButton.setAlpha(0.5f);
        }
    }

    /**
     * Takes one snapshot from the queue and jumps to it; an empty queue does nothing.
     */
    private void doMagicBack() {
        if (mMagicBackQueue.size() > 0) {
            jumpToSnapshot(mMagicBackQueue.poll());
        }
    }

    /**
     * Returns to a snapshot using the same four routes as gotoNote. HTML targets scroll to the
     * saved XPath, at once when the chapter is open or after loading; PDF targets open at the
     * saved page.
     */
    private void jumpToSnapshot(EPubSnapshot snapShot) {
        _isJumpToSnapshot = true;
        invalidateOptionsMenu();

        setupMagicBackButtonUsefulness();

        int spineIndex = snapShot.mSpineIndex;
        int pdfPage = snapShot.mPdfPage;
        int pageType = snapShot.mPageType;
        @SuppressWarnings("unused")
        String packId = snapShot.mPackId;
        String xpath = snapShot.mXpathToLeft;
        String contentId = mEPubAgent.getSpine().get(spineIndex);
        String url = mEPubAgent.getManifest().getHrefById(contentId);
        boolean haveToJumpToDifferentPageType = url.endsWith(".pdf");

        if (!mIsPDF) {
            // we are NOT currently viewing a PDF
            if (haveToJumpToDifferentPageType) {
                // we have to jump to a PDF from the WebView
                // ----------------  GOTO PDF FROM WEBVIEW -------------------
                this.loadNextPdfFromLink(url, pdfPage);
            }
            else {
                mGotoNoteLoad = true; // XPath xtraction from javascript will be triggered from onPageFinished()
                mXPathToColumn = xpath;

                String currentUrl = mWebView.getUrl();
                boolean doJustGotoXPath = currentUrl.contains(url);
                if (doJustGotoXPath) {
                    mWebView.loadUrl("javascript:Xan.gotoXPath(" + jsString(xpath) + ")");
                }
                else {
                    mWebView.loadUrl(getHtmlPath(url));
                }
            }
        } else {
            // we are currently viewing a PDF
            if (haveToJumpToDifferentPageType) {
                // ----------------  GOTO _pdfPage FROM PDF -------------------
                 // jump to pdf from pdf
                String pdfUrl = mPDFDoc.getCurrentUrl();
                boolean pdfUrlIsTheSame = pdfUrl.contains(url);
                if (pdfUrlIsTheSame) {
                    mController.gotoPdfPage(mPDFDoc, pdfPage);
                }
                else {
                    loadNextPdfFromLink(url, pdfPage);
                }
            }
            else {
                mGotoNoteLoad = true;
                mXPathToColumn = xpath;
                loadWebViewPostPdf(getHtmlPath(url));
            }
        }
    }

    /**
     * Hides the web view and opens the PDF.
     */
    private void loadNextPdf(String link) {
        if (View.GONE != mWebView.getVisibility()) {
            mWebView.setVisibility(View.GONE);
        }

        initPdfView(link);
    }

    /**
     * Stores position and scale in the controller slot named by xanEduSide and notifies observers;
     * other values change nothing.
     */
    private void setPdfInfo(int xanEduSide, int xPos, int yPos, Float scale) {
        if (Constants.PDF_LEFT == xanEduSide) {
            mController.setLeftPdfScale(scale);
            mController.setLeftPdfXPos(xPos);
            mController.setLeftPdfYPos(yPos);
            mController.notifyObservers();
        }
        else if (Constants.PDF_RIGHT == xanEduSide) {
            mController.setRightPdfScale(scale);
            mController.setRightPdfXPos(xPos);
            mController.setRightPdfYPos(yPos);
            mController.notifyObservers();
        }
        else if (Constants.PDF_PORTRAIT == xanEduSide) {
            mController.setPortraitPdfScale(scale);
            mController.setPortraitPdfXPos(xPos);
            mController.setPortraitPdfYPos(yPos);
            mController.notifyObservers();
        }
        else if (Constants.PDF_LANDSCAPE == xanEduSide) {
            mController.setLandscapePdfScale(scale);
            mController.setLandscapePdfXPos(xPos);
            mController.setLandscapePdfYPos(yPos);
            mController.notifyObservers();
        }
    }

    /**
     * Does the following:
     *  -  strips the fragment off the url, leaving only the opf fie relative path
     *
     * @param url -- the url with or without a fragment
     * @return -- the url, stripped of the fragment
     */
    private String stripRelativeLink(String url) {
        // Cuts at the last "#", so "ch2.xhtml#sec3" becomes "ch2.xhtml".
        if (url.contains("#")) {
            int index = url.lastIndexOf("#");
            url = url.substring(0, index);
        }
        return url;
    }


    // --------------------------- EPubSearcherInterface Methods -------------------------------

    @Override
    public void finishedEPubSearcher(int searchId, String term, Hashtable<String, ArrayList<SearchResultWrapper>> results) {
        Log.d("XanEduReaderActivity", "Finished EPub Searcher: " + searchId + "; " + term);
    }


    // --------------------------- OnSeekBarChangeListener Methods -------------------------------

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Closes any action mode before the scrubber drag starts.
        if (this.mCurrentActionMode != null) {
            this.mCurrentActionMode.finish();
        }

        int progress = seekBar.getProgress();
        mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SEEKBAR_STARTED, progress));
    }

    private void startSelectionChangeMode() {
        Handler h = this.getHandler();
        // Posting runs the edit mode after the current message, once the previous mode has
        // finished.
        h.post(new Runnable() {
            @Override
            public void run() {
                initiateEditSelectionActionMode();
            }
        });
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // No paging message is sent while in highlight mode.
        if (!mWebViewInHighlightMode) {
            int progress = seekBar.getProgress();
            mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SEEKBAR_CHANGED, progress));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags send updates.
        if (fromUser) {
            if (!mWebViewInHighlightMode) {
                mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SEEKBAR_CHANGING, progress));
            }
        }

    }


    // --------------------------- OnDismissListener Methods --------------------------------

    @Override
    public void onDismiss(DialogInterface dlog) {

        // Only the settings dialog uses this listener; it clears the flipper's focus.
        if ((((Dialog) dlog)).equals(mSettingsDialog)) {
            mSettingsFlipper.clearFocus();
        }
    }

    /**
     * Returns the stored view at the given index.
     */
    public XanEduWebView getRenderedViews(int side) {
        return _backgroundViews.get(side);
    }


    // ----------------------- ListenerInterface Methods ------------------------------

    @Override
    public void actionPerformed(Object target) {

        // JavaScript bridge actions go to getState.
        if (target instanceof XanEduJavaScriptInterface) {
            getState(((XanEduJavaScriptInterface) target));
        }
    }


    public String getUserName() {
        return mLocalUser.userName;
    }

    private String getHtmlPath(String url) {
        File opfPath = this.mEPubAgent.getOpfBasePath();
        return ("file://" + opfPath.getAbsolutePath() + File.separator + url);
    }

    /**
     * Same path without the file scheme.
     */
    private String getPdfPath(String url) {
        File opfPath = this.mEPubAgent.getOpfBasePath();
        return (opfPath.getAbsolutePath() + File.separator + url);
    }

    /**
     * Computes the width in whole inches (1280 px at 320 dpi gives 4) to set the single-column
     * flag, then stores pixel sizes and orientation from the resources.
     */
    private void getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display dis = getWindowManager().getDefaultDisplay();
        mDisplayRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(mDisplayRect);
        dis.getMetrics(metrics);

        this.mDisplayWidth = metrics.widthPixels;
        this.mDisplayHeight = metrics.heightPixels;
        int density = metrics.densityDpi;
        float horzDPI = metrics.xdpi;
        float vertDPI = metrics.ydpi;

        float dispInchesWide = mDisplayWidth/horzDPI;
        float dispInchesTall = mDisplayHeight/vertDPI;

        int dispHorzInchesInt = mDisplayWidth/density;
        int dispVertInchesInt = mDisplayHeight/density;

        mIsSingleColumnClassDevice = dispHorzInchesInt < Constants.MIN_SINGLE_COLUMN_WIDTH_IN_INCHES ? true : false;
        if (mController != null) {
            mController.setIsSingleColumnDeviceClass(mIsSingleColumnClassDevice);
        }

        if (Constants.DEBUG) {
            String dispString = "density = %d\n" + "width = %d, height = %d\n" + "horzDPI = %f, vertDPI = %f\n"
                    + "float width (in) = %f, float height (in) = %f\n" + "int width (in) = %d, int height (in) = %d\n";
            Log.d("XanEduReaderActivity",String.format(dispString, density, this.mDisplayWidth, this.mDisplayHeight, horzDPI, vertDPI, dispInchesWide,
                    dispInchesTall, dispHorzInchesInt, dispVertInchesInt));
        }

        this.mDisplayWidth = mRes.getDisplayMetrics().widthPixels;
        this.mDisplayHeight = mRes.getDisplayMetrics().heightPixels;

        this.mDisplayOrientation = mRes.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";

        if (Constants.DEBUG) {
            Log.d("XanEduReaderActivity", "DisplayMetrics Says! : width = " + mDisplayWidth + ", height = " + mDisplayHeight
                    + "\nDecorView Says! left = " + mDisplayRect.left + ", top = " + mDisplayRect.top + ", right = " + mDisplayRect.right
                    + ", bottom = " + mDisplayRect.bottom + ", width = " + mDisplayRect.width() + ", height = " + mDisplayRect.height());
        }
    }

    private void getViewMetrics() {
        mUberRect = new Rect();
        mUberParent.getDrawingRect(mUberRect);

        if (Constants.DEBUG) {
            Log.d("XanEduReaderActivity", "_uberParent Says! : left = " + mUberRect.left + ", top = " + mUberRect.top
                    + ", right = " + mUberRect.right + ", bottom = " + mUberRect.bottom + ", width = " + mUberRect.width()
                    + ", height = " + mUberRect.height());
        }
    }

    
    /**
     * Refreshes the visible frame, display metrics, epub frame rect and scrubber rect.
     */
    private void getEPubFrameViewMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display dis = getWindowManager().getDefaultDisplay();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(mDisplayRect);
        dis.getMetrics(metrics);

        mMetrics = metrics;
        mEPubFrameRect = new Rect();
        mEPubFrame.getGlobalVisibleRect(mEPubFrameRect);

        if (Constants.DEBUG) {
            Log.d("XanEduReaderActivity", "mEPubFrame Says! : left = " + mEPubFrameRect.left + ", top = " + mEPubFrameRect.top
                    + ", right = " + mEPubFrameRect.right + ", bottom = " + mEPubFrameRect.bottom + ", width = " + mEPubFrameRect.width()
                    + ", height = " + mEPubFrameRect.height());
        }

        mScrubberRect = new Rect();
        mSeekBarLayout.getGlobalVisibleRect(mScrubberRect);

        if (Constants.DEBUG) {
            Log.d("XanEduReaderActivity", "mSeekBarLayout Says! : left = " + mScrubberRect.left + ", top = " + mScrubberRect.top
                    + ", right = " + mScrubberRect.right + ", bottom = " + mScrubberRect.bottom + ", width = " + mScrubberRect.width()
                    + ", height = " + mScrubberRect.height());
        }
    }


    /**
     * Commits a pending edit (stopping when too long) and leaves comments mode, then queues a page
     * forward.
     */
    public void onRightPageClick(View v) {
        if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
            boolean committed = commitCommentDialog();
            if (committed) {
                mCommentsMode = false;
                mEditCommentsOverlayFrame.removeAllViews();
                mEditCommentsOverlayFrame.setVisibility(View.GONE);
                invalidateOptionsMenu();
            }
            else return;
        }
        mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_INC_PAGE));
    }


    /**
     * Same as onRightPageClick, but queues a page back.
     */
    public void onLeftPageClick(View v) {
        if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
            boolean committed = commitCommentDialog();
            if (committed) {
                mCommentsMode = false;
                mEditCommentsOverlayFrame.removeAllViews();
                mEditCommentsOverlayFrame.setVisibility(View.GONE);
                invalidateOptionsMenu();
            }
            else return;
        }
        mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_DEC_PAGE));
    }

	private void setActivityListeners() {
	}

	private void getState(final XanEduJavaScriptInterface jsInterface) {
	}

	public void startAssessmentActivity(String urlPrefix) {
		Uri.Builder urlBuilder = new Uri.Builder();
		// The assessment URL is the server path with url= and the raw chapter prefix, plus an
		// encoded pack_id; the activity class is loaded by name.
		urlBuilder.encodedPath(XanServer.URL_ASSESSMENTS);
		urlBuilder.encodedQuery("url=" + urlPrefix);
		urlBuilder.appendQueryParameter("pack_id", mCoursePackID);
		String assessmentURL = urlBuilder.build().toString();
		Intent assessmentActivityIntent = new Intent();
		assessmentActivityIntent.putExtra("com.DormeDex.reader.interfaces.Constants.OPEN_ASSESSMENT_URL", assessmentURL);
		try {
			assessmentActivityIntent.setClass(this, Class.forName("com.DormeDex.reader.AssessmentActivity"));
			this.startActivity(assessmentActivityIntent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateEPubSearcherResults(Hashtable<String, ArrayList<SearchResultWrapper>> wrappers) {
	}

}
