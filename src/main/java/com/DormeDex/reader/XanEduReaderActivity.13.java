package com.DormeDex.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.DormeDex.R;
import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.model.XanModel;
import com.DormeDex.reader.classes.EPubSnapshot;
import com.DormeDex.reader.classes.EPubSnapshotQueue;
import com.DormeDex.reader.classes.ViewController;
import com.DormeDex.reader.classes.XanEduJavaScriptInterface;
import com.DormeDex.reader.classes.XanEduWebView;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.LocalUser;
import com.DormeDex.reader.classes.helpers.NotesAndCommentsMenuController;
import com.DormeDex.reader.classes.helpers.PdfImageManipulateView;
import com.DormeDex.reader.classes.helpers.SearchResultWrapper;
import com.DormeDex.reader.classes.helpers.Sticky;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import com.DormeDex.reader.utils.Utils;
import com.DormeDex.structure.ManifestItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class XanEduReaderActivity<ReaderActivity> extends Activity implements View.OnTouchListener, View.OnLongClickListener, ListenerInterface, DialogInterface.OnDismissListener,
                                                              SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface {


    private boolean _isJumpToSnapshot;
    public boolean mIsSingleColumnClassDevice;
    private boolean mCommentsMode = false;


    private Bundle mCurrentState;
    private boolean mGotoNoteLoad;
    private boolean mIsPDF;
    private FrameLayout mUberParent;
    private Rect mUberRect;
    private Rect mEPubFrameRect;
    private Rect mScrubberRect;
    private EPubAgent mEPubAgent;
    private FrameLayout mEPubFrame;
    private ViewController mController;
    private ViewFlipper mSettingsFlipper;
    private View mSearchView;
    private Dialog mSearchDialog;
    private Dialog mSettingsDialog;
    public  ProgressBar mSearchSpinner;
    private LinearLayout mSeekBarLayout;

    private Resources mRes;
    private Rect mDisplayRect;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private String mDisplayOrientation;
    private ImageButton mSearchButton;
    DisplayMetrics mMetrics;
    private FrameLayout mStickyOverlayFrame;
    private EPubSnapshotQueue mMagicBackQueue = new EPubSnapshotQueue();
    private PdfContainer6 mPDFDoc;
    private PdfImageManipulateView mPDFView;
    private XanEduWebView mWebView;
    private String mXPathToColumn;

    private ImageButton magicBackButton;
    private String mCurrentSearchTerm;
    private boolean mWebViewInHighlightMode;
    private NotesAndCommentsMenuController mCollabMenu;
    public  FrameLayout mEditCommentsOverlayFrame;
    private ActionMode mCurrentActionMode = null;
    private ArrayList<XanEduWebView> _backgroundViews = new ArrayList<>();
    private LocalUser mLocalUser = new LocalUser();

    private void restoreDialogState(Bundle state) {
        if (Constants.DEBUG) {
            Log.d("XanEduReaderActivity", "Restoring State Bundle");
        }

        // This is an else-if chain, so only the first matching dialog key is restored. Nested
        // views open their parent menu first so that back navigation has somewhere to return to.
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
            populateImageDialog(state.getParcelable("xanedu.dialog.image.state"));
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
            // The searcher is re-attached only when no term was saved and a search is still
            // running. The spinner then shows that progress continues.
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
            mWebView.loadUrl("javascript:Xan.grabHtml();");
        }
        else if (state.containsKey("xanedu.dialog.pdf")) {
            showPdfDialog();
        }

        // The saved state is consumed once, so a later call does not reopen the dialog.
        mCurrentState = null;
    }

    private void justOpenMasterNotesDialog() {
        Intent intent = getIntent();
        // The extra defaults to false, so a normal launch does not open master notes.
        boolean openMasterNotes = intent.getBooleanExtra("com.DormeDex.reader.interfaces.Constants.OPEN_MASTER_NOTES", false);
        if (openMasterNotes) {
            // The collab menu is built only once.
            if (mCollabMenu == null) {
                setupCollabMenu();
            }
            getDbAgent();
            showNotesViewUberNote();
        }
    }


    private String fixXPathForManual(String xpath) {
        // String.replace changes every occurrence and runs before uppercasing, so only lowercase
        // "html[2]" matches. For example, "html[2]/body[1]" becomes "HTML[1]/BODY[1]", matching
        // the placeholder format used in followTocPath.
        String manualXpath = xpath.replace("html[2]", "html[1]");
        manualXpath = manualXpath.toUpperCase();
        return manualXpath;
    }

    private void killInputMethod(EditText v) {
        if (v != null) {
            // Disabling the field and setting TYPE_NULL stops it from bringing the keyboard back
            // when it regains focus. A null field is allowed; the keyboard is still hidden.
            v.setEnabled(false);
            v.setInputType(InputType.TYPE_NULL);
            v.clearFocus();
        }

        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        // This keeps the keyboard hidden for the window, not only for the view that currently has
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (mSearchButton != null) {
            mSearchButton.setEnabled(false);
        }
    }

    private void killInputMethod(View view) {

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void loadWebViewPostPdf(String htmlPath) {
        // The PDF view drops its references before the document is closed, and mPDFDoc set to null
        // marks that no PDF is open. The web view is made visible only when a PDF was showing.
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
        // The sticky overlay stops handling touches once the content is HTML.
        mStickyOverlayFrame.setOnTouchListener(null);
        mWebView.loadUrl(htmlPath);
    }

    private void loadNextPdfFromLink(String link, int xPos) {
        String pdfPath = "";
        int newChapterIndex = -1;
        // Need to fix the pdf link to include the full path
        for (ManifestItem item : mEPubAgent.getManifest().getManifestItems()) {
            if (link.contains(item.href)) {
                pdfPath = getPdfPath(item.href);
                newChapterIndex = mEPubAgent.getSpine().indexOf(item.id);
            }
        }

        // Both a path and a spine index are required. An item missing from the spine gives -1, and
        // the link is then ignored.
        if (pdfPath.isEmpty()==false && newChapterIndex > -1) {
            if (View.GONE != mWebView.getVisibility()) {
                mWebView.setVisibility(View.GONE);
            }
            mController.setCurrentChapterIndex(newChapterIndex);
            // The column is landscape-corrected before the controller stores it and notifies
            // observers.
            int correctedXPos = correctForLandscapePaging(xPos);
            mController.setCurrentColumn(correctedXPos);
            mController.notifyObservers();
            initPdfView(pdfPath);
        }
    }

    private void followTocPath(String url) {

        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "HANDLER_FOLLOW_TOC_PATH  url = " + url + ", _currentChapterIndex = " + mController.getCurrentChapterIndex());

        if (!url.endsWith(".pdf")) {
            // For an anchor link, the fragment is kept in the controller for the jump, and only
            // the file part is loaded.
            if (url.contains("#")) {  // we have a relative link
                mController._isAnchorLink = true;
                String link = Utils.getAnchorId(url);
                mController._link = link;
                url = stripRelativeLink(url);
            }
            else {
                // A plain chapter link restarts at the first column, zero progress and the
                // top-of-body placeholder.
                mController.setCurrentColumn(0);
                mController.setChapterProgressPercent(0);
                mController.setPlaceHolderXpath("HTML[1]/BODY[1]/DIV[1]");
            }
            // to check if fully drm'd article is expired. Need to load error screen
            if (this.mEPubAgent.isArticleExpiredByDrm() == true) {
                // An expired article loads the fallback page instead of the requested URL.
                mHandler.sendMessage(Message.obtain(mHandler, 59, getHtmlPath("drm_fallback.html")));
            }
            else {
                mHandler.sendMessage(Message.obtain(mHandler, 59, getHtmlPath(url)));
            }
        }
        else { // it's a pdf
            mController.setCurrentColumn(0);
            mController.notifyObservers();
            mHandler.sendMessage(Message.obtain(mHandler, 60, getPdfPath(url)));
        }
    }

    /**
     * Method to keep track of pages we jump to, so that when the magicBackButton is pressed, we can "jump back"
     */
    private void setMagicBackQueueSnapShot() {
        // This is a page-type marker: 666 for PDF, 333 otherwise. The snapshot records the current
        // position before navigating away.
        int pageType = mIsPDF ? 666 : 333;
        EPubSnapshot snapShot = new EPubSnapshot(
                mEPubAgent.getPackID()
                , mController.getCurrentColumn()
                , mController.getPlaceHolderXpath()
                , mController.getCurrentChapterIndex()
                , pageType
                );
        mMagicBackQueue.add(snapShot);
        // The options menu is rebuilt so that the back action reflects the new queue size.
        invalidateOptionsMenu();
    }

    private void setupMagicBackButtonUsefulness() {
        // An empty queue disables the button and dims it to half opacity.
        if (mMagicBackQueue.size() > 0) {
            magicBackButton.setEnabled(true);
            magicBackButton.setAlpha(1f);
        }
        else {
            magicBackButton.setEnabled(false);
            magicBackButton.setAlpha(0.5f);
        }
    }

    private void doMagicBack() {
        // poll() removes the snapshot, so each back press consumes one entry.
        if (mMagicBackQueue.size() > 0) {
            jumpToSnapshot(mMagicBackQueue.poll());
        }
    }

    private void jumpToSnapshot(EPubSnapshot snapShot) {
        _isJumpToSnapshot = true;
        invalidateOptionsMenu();

        // This runs after poll() has already removed the snapshot, so the button reflects what is
        // left in the queue.
        setupMagicBackButtonUsefulness();

        int spineIndex = snapShot.mSpineIndex;
        int pdfPage = snapShot.mPdfPage;
        int pageType = snapShot.mPageType;
        @SuppressWarnings("unused")
        String packId = snapShot.mPackId;
        String xpath = snapShot.mXpathToLeft;
        String contentId = (String) mEPubAgent.getSpine().get(spineIndex);
        String url = mEPubAgent.getManifest().getHrefById(contentId);
        // The view type is chosen from whether the target href ends in .pdf, not from the stored
        // page type. A snapshot's spine index must still be valid in the current spine.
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
                // If the same document is already loaded, only the JavaScript jump runs, which
                // avoids a page reload.
                boolean doJustGotoXPath = currentUrl.contains(url);
                if (doJustGotoXPath) {
                    String jsString = "javascript:Xan.gotoXPath('" + xpath + "')";
                    mWebView.loadUrl(jsString);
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
                    // A different PDF is opened. The stored PDF page goes in as the x position, so
                    // it is landscape-corrected like any link.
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

    private void loadNextPdf(String link) {
        if (View.GONE != mWebView.getVisibility()) {
            mWebView.setVisibility(View.GONE);
        }

        initPdfView(link);
    }

    private void setPdfInfo(int xanEduSide, int xPos, int yPos, Float scale) {
        // Sides 1 to 4 are left, right, portrait and landscape. Any other value changes nothing
        // and sends no notification.
        if (1 == xanEduSide) {
            mController.setLeftPdfScale(scale);
            mController.setLeftPdfXPos(xPos);
            mController.setLeftPdfYPos(yPos);
            mController.notifyObservers();
        }
        else if (2 == xanEduSide) {
            mController.setRightPdfScale(scale);
            mController.setRightPdfXPos(xPos);
            mController.setRightPdfYPos(yPos);
            mController.notifyObservers();
        }
        else if (3 == xanEduSide) {
            mController.setPortraitPdfScale(scale);
            mController.setPortraitPdfXPos(xPos);
            mController.setPortraitPdfYPos(yPos);
            mController.notifyObservers();
        }
        else if (4 == xanEduSide) {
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
        if (url.contains("#")) {
            // lastIndexOf means only the text after the final '#' is dropped. For example,
            // "ch1.html#sec2" becomes "ch1.html".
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
        // An open selection action mode is closed before the column changes under it.
        if (this.mCurrentActionMode != null) {
            this.mCurrentActionMode.finish();
        }

        int column = seekBar.getProgress();
        mHandler.sendMessage(Message.obtain(mHandler, 2, column));
    }

    private void startSelectionChangeMode() {
        Handler h = this.getHandler();
        // Posting defers the action mode until the current event has been handled.
        h.post(new Runnable() {
            @Override
            public void run() {
                initiateEditSelectionActionMode();
            }
        });
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Scrubbing is ignored while the web view is in highlight mode.
        if (!mWebViewInHighlightMode) {
            int column = seekBar.getProgress();
            mHandler.sendMessage(Message.obtain(mHandler, 4, column));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags send updates. Programmatic setProgress calls do not.
        if (fromUser) {
            if (!mWebViewInHighlightMode) {
                mHandler.sendMessage(Message.obtain(mHandler, 3, progress));
            }
        }

    }


    // --------------------------- OnDismissListener Methods --------------------------------

    @Override
    public void onDismiss(DialogInterface dlog) {

        // The settings flipper gives up focus when its dialog closes. Other dialogs are ignored.
        if ((((Dialog) dlog)).equals(mSettingsDialog)) {
            mSettingsFlipper.clearFocus();
        }
    }

    public XanEduWebView getRenderedViews(int side) {
        // The side is a list index. A value outside the background views throws.
        return (XanEduWebView)_backgroundViews.get(side);
    }


    // ----------------------- ListenerInterface Methods ------------------------------

    @Override
    public void actionPerformed(Object target) {

        // Only JavaScript-interface events are handled. Other targets are ignored.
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

    private String getPdfPath(String url) {
        File opfPath = this.mEPubAgent.getOpfBasePath();
        // PDF paths are plain filesystem paths without a scheme, for the PDF container.
        return (opfPath.getAbsolutePath() + File.separator + url);
    }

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

        // Integer division by the density bucket gives whole inches, rounded down. For example,
        // 1280 px / 160 dpi = 8, which gives two columns, while 1080 px / 420 dpi = 2, which gives
        // single column. Anything under 7 inches wide is single column.
        int dispHorzInchesInt = mDisplayWidth/density;
        int dispVertInchesInt = mDisplayHeight/density;

        mIsSingleColumnClassDevice = dispHorzInchesInt < 7 ? true : false;
        // The controller may not exist yet. The flag is still kept on the activity.
        if (mController != null) {
            mController.setIsSingleColumnDeviceClass(mIsSingleColumnClassDevice);
        }

        if (Constants.DEBUG) {
            String dispString = "density = %d\n" + "width = %d, height = %d\n" + "horzDPI = %f, vertDPI = %f\n"
                    + "float width (in) = %f, float height (in) = %f\n" + "int width (in) = %d, int height (in) = %d\n";
            Log.d("XanEduReaderActivity",String.format(dispString, density, this.mDisplayWidth, this.mDisplayHeight, horzDPI, vertDPI, dispInchesWide,
                    dispInchesTall, dispHorzInchesInt, dispVertInchesInt));
        }

        // The width and height from the default display are replaced here by the Resources
        // metrics. These later values are the ones kept in the fields.
        this.mDisplayWidth = mRes.getDisplayMetrics().widthPixels;
        this.mDisplayHeight = mRes.getDisplayMetrics().heightPixels;

        // Orientation value 1 is portrait. Any other value, including undefined, is treated as
        // landscape.
        this.mDisplayOrientation = mRes.getConfiguration().orientation == 1 ? "portrait" : "landscape";

        if (Constants.DEBUG) {
            Log.d("XanEduReaderActivity", "DisplayMetrics Says! : width = " + mDisplayWidth + ", height = " + mDisplayHeight
                    + "\nDecorView Says! left = " + mDisplayRect.left + ", top = " + mDisplayRect.top + ", right = " + mDisplayRect.right
                    + ", bottom = " + mDisplayRect.bottom + ", width = " + mDisplayRect.width() + ", height = " + mDisplayRect.height());
        }
    }

    private void getViewMetrics() {
        mUberRect = new Rect();
        // The drawing rect is in the view's own coordinates, including its scroll offset.
        mUberParent.getDrawingRect(mUberRect);

        if (Constants.DEBUG) {
            Log.d("XanEduReaderActivity", "_uberParent Says! : left = " + mUberRect.left + ", top = " + mUberRect.top
                    + ", right = " + mUberRect.right + ", bottom = " + mUberRect.bottom + ", width = " + mUberRect.width()
                    + ", height = " + mUberRect.height());
        }
    }

    
    private void getEPubFrameViewMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display dis = getWindowManager().getDefaultDisplay();
        // This reuses mDisplayRect, so getDisplayMetrics() must have run first to allocate it. The
        // global rects are screen coordinates and only mean something after layout.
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


    public void onRightPageClick(View v) {
        if (mEditCommentsOverlayFrame.getVisibility() == View.VISIBLE) {
            // An open comment editor must commit before the page turns. A failed commit keeps the
            // editor open and the page in place.
            boolean committed = commitCommentDialog();
            if (committed) {
                mCommentsMode = false;
                mEditCommentsOverlayFrame.removeAllViews();
                mEditCommentsOverlayFrame.setVisibility(View.GONE);
                invalidateOptionsMenu();
            }
            else return;
        }
        mHandler.sendMessage(Message.obtain(mHandler, 13));
    }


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
        mHandler.sendMessage(Message.obtain(mHandler, 12));
    }


}
