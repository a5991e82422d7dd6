package com.DormeDex.reader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.model.XanModel;
import com.DormeDex.model.XanModelDB;
import com.DormeDex.reader.classes.ViewController;
import com.DormeDex.reader.classes.XanEduWebView;
import com.DormeDex.reader.classes.helpers.EPubOpenTask;
import com.DormeDex.reader.classes.helpers.PdfImageManipulateView;
import com.DormeDex.reader.classes.helpers.Sticky;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The reader screen hosts the EPUB web view and the PDF view, plus stickies, comment overlays, the
 * page scrubber and periodic sync. onPause closes the PDF document and cancels the sync timer, and
 * onResume opens the book and restarts sync.
 */
public class XanEduReaderActivity <ReaderActivity> extends Activity implements View.OnTouchListener, View.OnLongClickListener, ListenerInterface, DialogInterface.OnDismissListener,
SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface
{
    /*private member variables*/

    private View mLoadingView;

    private Resources mRes;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    private File mLocalUserNotesBaseDir;

    private Bundle mSearchLibraryBundle;
    private String mCoursePackID;

    private FrameLayout mStickyOverlayFrame;
    private RelativeLayout mVideoParent;
    private FrameLayout mEPubFrame;

    private Rect mEPubFrameRect;
    private Rect mCurrentSelectionRect;
    private ActionBar mActionBar;
    private float mActionBarHeight;
    private Bundle mCurrentState;
    private EPubOpenTask mEPubOpenTask;

    //Text Selection Member Variables
    private ClipboardManager mClipboard;

    private FrameLayout mUberParent;

    private XanEduWebView mWebView;

    private PdfImageManipulateView mPDFView;

    private FrameLayout mOSDFrame;

    //Page Scrubber
    private LinearLayout mSeekBarLayout;
    private SeekBar mScrubber;
    private LinearLayout mTextBubble;

    // View for displaying percent into the epub when using the scrubber
    private TextView mPagePercentBubble;

    // View for displaying page chapter title on left scrubber instance
    private RelativeLayout mPageInfoLayoutLeft;
    private TextView mPageTitleLeft;
    private TextView mPageAndTotalPageLeft;

    // View for displaying page chapter title on right scrubber instance
    private RelativeLayout mPageInfoLayoutRight;
    private TextView mPageTitleRight;
    private TextView mPageAndTotalPageRight;

    private ViewController mController;

    private ProgressDialog mSpinnerView;

    private PdfContainer6 mPDFDoc;

    private boolean mEnteringEditHighlightMode;
    private boolean mWebViewInHighlightMode;

    private ImageButton magicBackButton;

    private XanEduDbAgent mDbAgent;

    private XanCredentials mCreds;
    private String mXanUserName = "";
    /**
     * Initialised here so onPause can always cancel it, even before the first resume schedules
     * anything.
     */
    private Timer mSyncTimer = new Timer();

    private String mSelectedNoteId;

    public FrameLayout mCommentsOverlayFrame;
    public FrameLayout mEditCommentsOverlayFrame;
    private boolean mCommentsMode = false;
    private boolean mCommentsOff = false;

    //text selection callback
    private ActionMode mCurrentActionMode = null;

    private HandleCoords mLeftHandleLastXY = new HandleCoords();
    private HandleCoords mRightHandleLastXY = new HandleCoords();
    /**
     * -25 marks the left handle and 25 the right; updateTempHighlight reads and sets it.
     */
    private int mLastHandleTouched;
    private boolean mLeftCursorTouch = false;
    private boolean mRightCursorTouch = false;
    private boolean mIsPDF;
    private boolean mIsPhone = false;
    public boolean mIsSingleColumnClassDevice;

    /**
     * Handles taps on stickies: inline comments, the local user's stickies and collaborators' stickies.
     */
    private View.OnClickListener _collabStickyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tapped view's tag must be a Sticky, or this cast throws.
            Sticky sticky = (Sticky) v.getTag();
            String uniqueID = sticky.note.uniqueID;

            if (sticky.note.isInlineComment())
            {
                // An open comment editor must commit first. If the commit fails, the tap is
                // ignored.
                if (XanEduReaderActivity.this.mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE
                        && !XanEduReaderActivity.this.commitCommentDialog())
                {
                    return;
                }
                // Message 101 is handled synchronously, with the sticky as its payload.
                XanEduReaderActivity.this.mHandler.dispatchMessage(XanEduReaderActivity.this.mHandler.obtainMessage(101, sticky));
            }
            else if (sticky.isLocalUser)
            {
                if (XanEduReaderActivity.this.mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE)
                {
                    // Comments mode is switched off before the commit attempt, so it stays off
                    // even when the commit fails.
                    XanEduReaderActivity.this.mCommentsMode = false;
                    if (!XanEduReaderActivity.this.commitCommentDialog())
                    {
                        return;
                    }
                    // The options menu is rebuilt because comments mode changed.
                    XanEduReaderActivity.this.invalidateOptionsMenu();
                }
                XanEduReaderActivity.this.showUserStickyDialog(sticky);
            }
            else
            {
                XanEduReaderActivity.this.showCollabCommentStickyView(sticky);
            }
        }
    };

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "OnCreate Called");

        this.killInputMethod(this.getWindow().getDecorView());

        String epubId = this.getIntent().getStringExtra("com.DormeDex.reader.interfaces.Constants.ePubPackId");

        // Disable comments if the bookshelf item has no MB id
        mCommentsOff = XanModelDB.getInstance().getBookshelfItem(epubId).getMbId().isEmpty();
        // This configuration key turns comments off even when the item has an MB id.
        if (Constants.SPECIAL_APP_CONFIG_DISABLE_COMMENTS.containsKey("SharedBook"))
        {
            mCommentsOff = true;
        }

        // Replaced with an empty bundle so mCurrentState is never null.
        if (savedInstanceState == null)
        {
            savedInstanceState = new Bundle();
        }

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

        // The layout depends on mIsSingleColumnClassDevice. Every view looked up below must exist
        // in both epub and epub_sm.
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
        // This value is replaced below whenever the theme resolves actionBarSize.
        this.mActionBarHeight = mActionBar.getHeight();

        this.mActionBar.hide();

        this.mEPubFrame = (FrameLayout) this.findViewById(R.id.epubFrame);
        this.mWebView = (XanEduWebView) this.findViewById(R.id.webView);

        // PDF utilities support
        this.mPDFView = (PdfImageManipulateView) this.findViewById(R.id.display_view);
        this.mStickyOverlayFrame = (FrameLayout) this.findViewById(R.id.eventHandlerFrame);
        // These two lookups search only inside mEPubFrame, so both overlays must be descendants of
        // epubFrame.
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

        // Back on the spinner abandons opening the book. It cancels loading and any busy sync,
        // clears the reader-active flag, then finishes.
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

                // The flag is committed before finish so the cleared value is stored by the time
                // the activity closes.
                XanEduReaderActivity.this.mEditor.putBoolean("com.DormeDex.reader.interfaces.Constants.readerActive", false);
                XanEduReaderActivity.this.mEditor.commit();
                XanEduReaderActivity.this.finish();
            }
         };

        // cache the action bar height from the theme
        TypedValue tv = new TypedValue();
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

    @Override
    protected void onResume()
    {

        super.onResume();

        //resume the web view operation
        if (this.mWebView != null)
        {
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

        // Inflates and installs a new custom view on every resume, replacing the previous one.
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
            if (Constants.DEBUG) Log.d("XanEduReaderActivity", "dbAgent prior to EPubTask call = " + this.mDbAgent);
            this.mEPubOpenTask = new EPubOpenTask(this);
            // The ePubDir extra must hold a File, because it is cast directly.
            mEPubOpenTask.execute((File) this.getIntent().getSerializableExtra("com.DormeDex.reader.interfaces.Constants.ePubDir"));

            // Touching outside cannot dismiss the spinner; only the back-press override above
            // closes it.
            this.mSpinnerView.setCanceledOnTouchOutside(false);
            this.mSpinnerView.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.mSpinnerView.show();
        }

        getWindow().getDecorView().requestLayout();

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
            // dispatchMessage handles message 90 at once on this thread, so the first sync happens
            // before the timer is created.
            mHandler.dispatchMessage(mHandler.obtainMessage(90));
            // A fresh Timer is needed on every resume because onPause cancels the old one, and a
            // cancelled java.util.Timer cannot schedule again.
            mSyncTimer = new Timer();
            mSyncTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own thread, first five minutes after scheduling and
                    // then every five minutes. dispatchMessage calls the handler directly on that
                    // thread.
                    mHandler.dispatchMessage(mHandler.obtainMessage(90));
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
        mActionBar.setDisplayHomeAsUpEnabled(false);

        // Inflate the custom view
        View customView = this.getLayoutInflater().inflate(R.layout.toolbar_buttons_main, null);

        mActionBar.setCustomView(customView);

        mActionBar.setDisplayShowCustomEnabled(true);

        // Remove default left padding
        View homeIcon = this.findViewById(android.R.id.home);
        ((View) homeIcon.getParent()).setLayoutParams(new LinearLayout.LayoutParams(0,0));
        homeIcon.setVisibility(View.GONE);

        // Get button references
        ImageButton btnBookshelf = (ImageButton)customView.findViewById(R.id.btn_bookshelf);
        ImageButton btnToc = (ImageButton)customView.findViewById(R.id.btn_toc);
        magicBackButton = (ImageButton)customView.findViewById(R.id.btn_magic_back);

        btnBookshelf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving for the bookshelf clears the same reader-active flag as backing out of
                // the spinner.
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

        setupMagicBackButtonUsefulness();
    }

    /**
     * Stops syncing and tracking, releases listeners and closes the open document.
     */
    @Override
    protected void onPause()
    {

        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onPause Called");
        // Never null, because the field is initialised at declaration. Cancelling an
        // already-cancelled Timer has no effect.
        mSyncTimer.cancel();

        if (mCurrentActionMode != null)
        {
            // Ends any open selection or edit action mode so it does not outlive the pause.
            mCurrentActionMode.finish();
        }

        if (this.mController != null)
        {
            this.mController.beginTheStoppingOfArticleTimeTracking();
        }

        // dismiss the soft keyboard
        this.killInputMethod(this.getWindow().getDecorView());

        // if this is set, we are still in the process of loading, so cancel the task
        if (this.mEPubOpenTask != null)
        {
            // A held open task means the book is still loading. The task is cancelled and the
            // activity finishes instead of pausing a half-opened reader.
            this.mEPubOpenTask.cancel(true);

            removeListeners();
            CookieSyncManager.getInstance().stopSync();
            this.finish();
        }
        else
        {
            if (!mCreds.getUserID().isEmpty())
            {
                // The sync and unregister happen only for a signed-in user, meaning one with a
                // non-empty user ID.
                performSyncAction();
                XanModel.getInstance().unregisterSync();
            }

            removeListeners();
            this.mController.notifyObservers();

            CookieSyncManager.getInstance().stopSync();
        }

        if (this.mPDFView != null && this.mPDFDoc != null)
        {
            // A failure here is only logged, so the document below is still closed.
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
            // Nulling the document keeps onStop from closing it a second time.
            this.mPDFDoc.close();
            this.mPDFDoc = null;
        }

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

        if (this.mPDFDoc != null)
        {
            this.mPDFDoc.close();
        }

        // dismiss the loading spinner
        if (this.mSpinnerView != null && this.mSpinnerView.isShowing())
        {
            this.mSpinnerView.dismiss();
        }

        // getDbAgent is called again in onResume after this close.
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

        // saveState fills the bundle before the framework saves it. A null outState is replaced
        // with a new bundle.
        super.onSaveInstanceState(this.saveState(outState == null ? new Bundle() : outState));
    }

    private void initiateSelectionActionMode()
    {
        // Only one action mode at a time; a call made while one is active does nothing.
        if (mCurrentActionMode == null)
        {
            this.mWebViewInHighlightMode = true;
            mCurrentActionMode = this.startActionMode(this._highlightCallback);
            enableSelectionHandles();
        }
    }

    private void initiateEditSelectionActionMode()
    {
        // This flag is cleared even when an action mode is already active and nothing else
        // happens.
        this.mEnteringEditHighlightMode = false;
        if (mCurrentActionMode == null)
        {
            this.mWebViewInHighlightMode = true;
            mCurrentActionMode = this.startActionMode(this._highlightEditCallback);
            if (!mIsPDF)
            {
                // The note id is placed inside single quotes in the script, so it must not contain
                // one. PDF documents skip this call.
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
        int x,y,totalEpubWidth, midEPubWidth;
        int xBuffer = 60;
        int yBuffer = 60;

        // Converts screen coordinates into the EPUB frame's coordinates. For example, rawX 500
        // with a frame left of 40 gives x 460.
        x = (int) event.getRawX() - this.mEPubFrameRect.left;
        y = (int) event.getRawY() - this.mEPubFrameRect.top;
        totalEpubWidth = this.mEPubFrameRect.right - this.mEPubFrameRect.left;
        // Integer half-width that splits the two page columns on wider devices. For example,
        // widths 1000 and 1001 both give 500.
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
                // Only -25 (left), 25 (right) or 0 let the left handle move. Any other value
                // returns before the marker below is updated.
                if ((this.mLastHandleTouched != -25) && (this.mLastHandleTouched != 0) && (this.mLastHandleTouched != 25))
                {
                    return;
                }

                int cornerX = transformLeftX(x);
                int cornerY = transformY(y);

                // The top-left request passes -1,-1 and the bottom-right request passes 1,1. Both
                // send the 60 px buffers and the frame's left and right edges.
                mWebView.loadUrl("javascript:Xan.getRectTopLeftCorner(" + cornerX + "," + cornerY + ",-1,-1," + xBuffer + "," + yBuffer + "," + mEPubFrameRect.left + "," + mEPubFrameRect.right + ")");
            }

            // Marks the left handle as the last one dragged. The right branch sets 25.
            this.mLastHandleTouched = -25;

        }
        else if (mRightCursorTouch)
        {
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
            else if ((this.mLastHandleTouched == -25) || (this.mLastHandleTouched == 0) || (this.mLastHandleTouched == 25))
            {
                int cornerX = transformRightX(x);
                int cornerY = transformY(y);

                mWebView.loadUrl("javascript:Xan.getRectBottomRightCorner(" + cornerX + "," + cornerY + ",1,1," + xBuffer + "," + yBuffer + "," + mEPubFrameRect.left + "," + mEPubFrameRect.right + ")");
            }
            // Set on every right-handle move, whether or not the page was asked for a new corner.
            this.mLastHandleTouched = 25;
        }
    }

}
