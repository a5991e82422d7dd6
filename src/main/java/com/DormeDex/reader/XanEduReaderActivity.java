package com.DormeDex.reader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.DormeDex.R;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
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
import com.DormeDex.reader.classes.helpers.PdfImageManipulateView;
import com.DormeDex.reader.classes.helpers.SettingsMenuController;
import com.DormeDex.reader.classes.helpers.ShareAndExportMenuController;
import com.DormeDex.reader.classes.helpers.SimpleGestureFilter;
import com.DormeDex.reader.classes.helpers.Sticky;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Reader screen for course packs, covering both EPUB (web view) and PDF content. It handles text
 * selection, highlights, notes, collaborator comments, search and sync itself through the listener
 * interfaces it implements.
 */
public class XanEduReaderActivity<ReaderActivity> extends Activity implements View.OnTouchListener, View.OnLongClickListener, ListenerInterface, DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface {

	private static final String TAG = "XanEduReaderActivity";

	private static final boolean DEBUG_LOCAL = true;

	// keys for saving the state of the activity
	private static final String STATE_SYNCING = "xanedu.syncing";

	// dialog identifiers
	private static final int DIALOG_SHARE = 1;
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
	private SharedPreferences.Editor mEditor;
	private boolean mPrefIsCollabChecked;

	// horizontal dialog padding
	private static final int DIALOG_PADDING_X = 8;

	// handle movement identifiers
	private static final int HANDLE_NONE = 0;
	private static final int HANDLE_DRAG = 50;

	private static final int HANDLE_SLOP = 60;
	private static final int HANDLE_LEFT = -25;
	private static final int HANDLE_RIGHT = 25;
	private MotionEvent mLongPressDown;
	private MotionEvent mLastEvent;
	private MotionEvent mSelectionEvent;
	private int mActivePointerId;
	private float mLastDragY;
	private float mLastDragX;
	private int mLastHandleTouched;
	private float mActionBarHeight;
	private Rect mDisplayRect;
	private Rect mEPubFrameRect;
	private Rect mCurrentSelectionRect;
	private Rect mUberRect;

	// display
	private Display mDisplay;
	private int mDisplayHeight;
	private int mDisplayWidth;
	private String mDisplayOrientation;
	private Resources mRes;

	private ClipboardManager mClipboard;

	// last coordinates of the selection handles
	private HandleCoords mLeftHandleLastXY = new HandleCoords();
	private HandleCoords mRightHandleLastXY = new HandleCoords();
	private HandleCoords mDragHandleLastXY = new HandleCoords();

	// flags for tracking handle positions
	private boolean mLeftCursorTouch = false;
	private boolean mRightCursorTouch = false;
	private boolean mDragHandleTouch = false;

	// magic back related
	private EPubSnapshotQueue mMagicBackQueue = new EPubSnapshotQueue();
	/**
	 * Shown together with mMagicBackQueue, which holds the snapshots to return to.
	 */
	private ImageButton magicBackButton;

	// Notes stuff
	private LinearLayout mTextBubble;
	private String mSelectedNoteId;
	private XanNote mTempNote;
	private String mTempHighlightParams;
	/**
	 * Set while a note is being jumped to, as opposed to a normal page load.
	 */
	private boolean mGotoNoteLoad;
	private boolean mIsCommentCreator;
	private LocalUserNoteAgent mLocalUserNotesAgent;
	private File mLocalUserNotesBaseDir;
	private XanEduDbAgent mDbAgent;

	// views
	private LinearLayout mSeekBarLayout;
	private RelativeLayout mPageInfoLayoutLeft;
	private RelativeLayout mPageInfoLayoutRight;
	private TextView mPageAndTotalPageLeft;
	private TextView mPageAndTotalPageRight;
	private TextView mPageTitleLeft;
	private TextView mPageTitleRight;
	private TextView mPagePercentBubble;
	private SeekBar mScrubber;
	private boolean mScrubberIsActive;

	private FrameLayout mOSDFrame;
	private FrameLayout mEPubFrame;
	private RelativeLayout mVideoParent;
	private View mCommentParent;
	public FrameLayout mCommentsOverlayFrame;
	public FrameLayout mEditCommentsOverlayFrame;
	private FrameLayout mStickyOverlayFrame;
	private FrameLayout mUberParent;
	private View mCommentLayout;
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
	/**
	 * Extra web views held alongside mWebView.
	 */
	private ArrayList<XanEduWebView> _backgroundViews = new ArrayList<XanEduWebView>();
	/**
	 * Null whenever no action mode is active. Both callbacks reset it in onDestroyActionMode.
	 */
	private ActionMode mCurrentActionMode = null;
	private boolean mEnteringEditHighlightMode;
	/**
	 * True while _highlightEditCallback is running; reset when that mode is destroyed.
	 */
	private boolean mEditHighlightMode;
	private boolean mWebViewInHighlightMode;
	/**
	 * Public so that helper classes can read the column layout choice.
	 */
	public boolean mIsSingleColumnClassDevice;
	private boolean mIsPhone = false;

	// web view and epub
	private XanEduWebView mWebView;
	private XanEduWebViewClient mWebViewClient;
	private XanEduWebChromeClient mWebChromeClient;
	private XanEduJavaScriptInterface mJSInterface;
	private ViewController mController;
	private EPubAgent mEPubAgent;
	private EPubInfoObject mEPubInfo;
	private EPubOpenTask mEPubOpenTask;
	private String mCoursePackID;
	private String mXPathToColumn;
	private Bundle mCurrentState;

	private XanCredentials mCreds;
	private String mXanUserName = "";
	private View mLoadingView;

	private boolean _isJumpToSnapshot;

	 private GestureDetector mGestures;

	// collaboration objects
	private ArrayList<Collaborator> mCollabs = new ArrayList<Collaborator>();
	/**
	 * Kept side by side with mStickyViews, just as mComments is with mCommentsViews.
	 */
	public ArrayList<Sticky> mStickys = new ArrayList<Sticky>();
	private ArrayList<View> mStickyViews = new ArrayList<View>();
	private ArrayList<Sticky> mComments = new ArrayList<Sticky>();
	private ArrayList<View> mCommentsViews = new ArrayList<View>();
	private LocalUser mLocalUser = new LocalUser();
	private CollabNoteAgent mCollabAgent;
	private Sticky mStickyOnScreen;

	// comments state
	private boolean mCommentsMode = false;
	private boolean mCommentsDisabled = false;
	private boolean mCommentsOff = false;
	private boolean mCommentChanged = false;

	// sync
	public boolean mIsManual = false;
	/**
	 * java.util.Timer starts its own background thread as soon as it is constructed, so this
	 * thread exists from activity creation onward.
	 */
	private Timer mSyncTimer = new Timer();

	// scrubber rect
	private Rect mScrubberRect;

	private SimpleGestureFilter mGestureListener;

	// members for pdf support
	private boolean mIsPDF;
	private PdfContainer6 mPDFDoc;
	private PdfImageManipulateView mPDFView;
	private int mPDFPageCount;
	private int mPDFWidth;
	private int mPDFHeight;
	private String mCurrentSearchTerm;

	// image viewer
	private ImageManipulateView mImageManipulator;

	// search
	private Dialog mSearchDialog;
	private EditText mEditSearch;
	private ExpandableSearchListAdapter mSearchAdapter;
	public ProgressBar mSearchSpinner;

	private Bundle mSearchLibraryBundle;

	// dialogs
	private Dialog mActionWarningDialog;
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

	private final static int SHARE_AND_EXPORT_HOME_VIEW = 0;
	private final static int SHARE_AND_EXPORT_SHARE_VIEW = 1;
	private final static int SHARE_AND_EXPORT_EXPORT_VIEW = 2;
	private final static int SHARE_AND_EXPORT_PRINT_VIEW = 3;
	private final static int SETTINGS_HOME_VIEW = 0;
	private final static int SETTINGS_COLOR_VIEW = 1;
	private final static int SETTINGS_NICKNAME_VIEW = 2;
	private final static int NOTES_HOME_VIEW = 0;
	private final static int NOTES_ARTICLE_VIEW = 1;
	private final static int NOTES_COURSEPACK_VIEW = 2;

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

	private final static String STATE_DIALOG_TOC = "xanedu.dialog.toc";

	//Handle Coord class
	private class HandleCoords {
		int x;
		int y;
	}

	/**
	 * Action mode shown for a fresh text selection, offering highlight, comment, copy and colour
	 * change.
	 */
	ActionMode.Callback _highlightCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode,
				Menu menu) {
			// Inflate a menu written for text-selection mode.
			getMenuInflater().inflate(R.menu.text_select_menu, menu);
			// containsKey is checked first so that get never returns null and fails when unboxed
			// for the comparison with 0. Copy is hidden only when SharedBook maps to 0.
			if (Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.containsKey("SharedBook") &&
					Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.get("SharedBook") == 0)
				menu.findItem(R.id.copy).setVisible(false);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode,
				Menu menu) {
			// The menu is never changed after creation, so false tells the framework nothing needs
			// updating.
			return false;
		}

		// Now we know which menu item was picked.
		// Act on the request accordingly.
		@Override
		public boolean onActionItemClicked(ActionMode mode,
				MenuItem item) {

			switch (item.getItemId()) {
			case R.id.highlight:
				doHighlight();
				// finish() triggers onDestroyActionMode, which cancels the selection.
				mode.finish();
				return true;

			case R.id.comment:
				// Set before doHighlight so the highlight path knows a comment is being created.
				// It is not reset here.
				mIsCommentCreator = true;
				doHighlight();
				mode.finish();
				return true;

			case R.id.copy:
				doCopy();
				mode.finish();
				return true;

			case R.id.change_color:
				doChangeColorDialog();
				// The mode is left open so the selection stays while the colour dialog is shown.
				return false;
			default:
				break;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Cleared first so the activity never holds a reference to a finished mode.
			mCurrentActionMode = null;
			// only cancel the selection when not switching to edit highlight mode
			if (!mEnteringEditHighlightMode) {
				cancelSelectionMode();
			}
		}

	};


	/**
	 * Action mode shown for an existing highlight, identified by mSelectedNoteId. Actions on a
	 * collaborator's highlight are limited in onPrepareActionMode.
	 */
	ActionMode.Callback _highlightEditCallback = new ActionMode.Callback() {

		// menu item id for outputting the current view's HTML
		private final int MENU_ID_OUTPUT_HTML = 666777888;

		@Override
		public boolean onCreateActionMode(ActionMode mode,
				Menu menu) {
			// Inflate a menu written for highlight editing.
			getMenuInflater().inflate(R.menu.edit_highlight_menu, menu);
			if (Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.containsKey("SharedBook") &&
					Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.get("SharedBook") == 0)
				menu.findItem(R.id.copy).setVisible(false);

			return true;
		}

		// Returning true makes the framework apply the menu changes below. It only does so when
		// the selected note belongs to a collaborator whose notes are shown.
		@Override
		public boolean onPrepareActionMode(ActionMode mode,
				Menu menu) {

			// remove the menu items if this was a collaboration note!!
			boolean ret = false;
			for (Collaborator c : mCollabs) {
				// Collaborator visibility is stored in the preferences under the collaborator's
				// GUID. A collaborator with no stored value counts as shown.
				if (mPrefs.getBoolean(c.userGUID, true)) {
					for (XanNote n : c.notes) {
						// mSelectedNoteId must be non-null whenever a shown collaborator has
						// notes, because equals is called on it.
						if (mSelectedNoteId.equals(n.uniqueID)) {
							// Under the SharedBook copy restriction, a collaborator's highlight
							// gets no action menu at all. Finishing the mode runs
							// onDestroyActionMode, which clears the selection and redraws
							// highlights.
							if (Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.containsKey("SharedBook") &&
									Constants.SPECIAL_APP_CONFIG_COPY_RESTRICTION.get("SharedBook") == 0) {
								mode.finish();
								return ret;
							}
							// A collaborator's note cannot be removed, recoloured or annotated
							// here, so only the remaining items (such as copy) stay visible.
							menu.findItem(R.id.remove_highlight).setVisible(
									false);
							menu.findItem(R.id.change_color).setVisible(false);
							menu.findItem(R.id.add_note).setVisible(false);
							ret = true;
							// Stop at the first match; the inner break plus the ret check below
							// leave both loops.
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
			case R.id.remove_highlight:
				// remove the highlight from webview & note file
				note = getSelectedNote();
				// With no selected note nothing is removed, but the mode is still finished.
				if (note != null) {
					// The highlight is removed from the web view first. The note is then marked
					// inactive in the notes file, saved together with this pack's uber note and
					// its date.
					removeHighlight(note.uniqueID);
					mLocalUserNotesAgent.inactivateNoteAndSaveNotesFile(
							note,
							mDbAgent.getUberNoteByPackId(mEPubAgent
									.getPackID()),
							mEPubAgent.getPackID(),
							mDbAgent.getUberNoteDateByPackId(mEPubAgent
									.getPackID()));
					// Reloaded so the in-memory list matches the file just written.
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
				// As with the selection menu, the mode stays open while the colour dialog is
				// shown.
				return false;
			case R.id.copy:
				doCopy();
				mode.finish();
				return true;
			case MENU_ID_OUTPUT_HTML:
				getHtmlFromCurrentView();
				// Returns false and leaves the mode open.
				return false;
			default:
				break;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// All three mode flags are reset before cancelSelectionMode runs. This also lets a
			// later _highlightCallback destroy cancel its selection normally.
			mEnteringEditHighlightMode = false;
			mEditHighlightMode = false;
			mWebViewInHighlightMode = false;

			cancelSelectionMode();
			// Every highlight and sticky is cleared and then redrawn from the current notes, so a
			// removed highlight disappears and a recoloured one shows its new colour.
			clearAllHighlightsAndStickys();
			refreshAllChapterHighlights();
			refreshStickys();
			// Cleared last, after the redraw, so the activity treats the mode as active until
			// cleanup has finished.
			mCurrentActionMode = null;
		}

	};

}
