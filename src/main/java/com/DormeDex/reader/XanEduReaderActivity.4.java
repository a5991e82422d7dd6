package com.DormeDex.reader;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.DormeDex.R;
import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.reader.classes.ViewController;
import com.DormeDex.reader.classes.XanEduWebView;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.LocalUser;
import com.DormeDex.reader.classes.helpers.PdfImageManipulateView;
import com.DormeDex.reader.classes.helpers.Sticky;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import com.DormeDex.reader.utils.FileUtils;
import com.DormeDex.reader.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

/**
 * Activity that handles reading input for both backends: when mIsPDF is true, selection work goes
 * to mPDFView, otherwise to mWebView through JavaScript calls on the Xan object.
 */
public class XanEduReaderActivity<ReaderActivity> extends Activity implements View.OnTouchListener, View.OnLongClickListener, ListenerInterface, DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface {

    private EPubAgent mEPubAgent;

    private PdfContainer6 mPDFDoc;
    private LocalUser mLocalUser = new LocalUser();

    public boolean mIsManual = false;

    private SharedPreferences mPrefs;



    /********* SELECTION *********************/


    private boolean mIsCommentCreator;
    private String mTempHighlightParams;
    private XanNote mTempNote;
    private String mSelectedNoteId;
    private Rect mEPubFrameRect;

    private Rect mCurrentSelectionRect;

    private ImageView mLeftCursor;
    private ImageView mRightCursor;

    private RelativeLayout mLeftCursorParent;
    private RelativeLayout mRightCursorParent;

    private FrameLayout mOSDFrame; //used to hold the handles for selection


    /**
     * Last handle positions in HTML coordinates, before the frame's left offset is added.
     */
    private HandleCoords mLeftHandleLastXY = new HandleCoords();
    private HandleCoords mRightHandleLastXY = new HandleCoords();


    private boolean mLeftCursorTouch = false;
    private boolean mRightCursorTouch = false;

    private boolean mIsPDF;


    private boolean mWebViewInHighlightMode;

    private MotionEvent mLastEvent;
    private MotionEvent mLongPressDown;

    private XanEduWebView mWebView;

    private PdfImageManipulateView mPDFView;

    private SeekBar mScrubber;
    private GestureDetector mGestures;

    private ActionMode mCurrentActionMode = null;

    private ViewController mController;


    private int mLastHandleTouched;


    private class HandleCoords{
        int x, y;
    }

    /**************************************************************************************************************************

     Selection handling

     ************************************************************************************************************************ */
    private void showLeftHandleView(){
        mLeftCursorParent = (RelativeLayout) mOSDFrame.findViewById(R.id.select_left_handle_parent);
        mLeftCursor = (ImageView) mOSDFrame.findViewById(R.id.select_left_handle);

        mLeftCursor.setVisibility(View.VISIBLE);


        // Returning false leaves the event unconsumed. The flag makes the next ACTION_MOVE in
        // onTouch drag this handle, until ACTION_UP or cancelSelectionMode clears it.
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

    private void moveLeftHandle(int xInHtml, int yInHtml){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLeftCursorParent.getLayoutParams();
        // Puts the handle's right edge on the selection start. For example, frame left 40, x 100
        // and width 30 give a margin of 110, so the right edge lands at 140.
        params.leftMargin = mEPubFrameRect.left+xInHtml-mLeftCursorParent.getWidth();
        params.topMargin = yInHtml ;
        mLeftCursorParent.setLayoutParams(params);
        mLeftHandleLastXY.x = xInHtml;
        mLeftHandleLastXY.y = yInHtml;
    }

    private void moveRightHandle(int xInHtml, int yInHtml){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRightCursorParent.getLayoutParams();
        // The right handle's left edge sits on the selection end, so the two handles hang outward
        // from the selected text.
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
        // Stored before the handles move, so it always matches the handles' current positions.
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
     * Shifts x to the handle's centre. With a width of 30, this adds 15. removeTransformLeftX
     * undoes it.
     */
    public int transformLeftX(int x){
        x += mLeftCursorParent.getWidth()/2;
        return x;
    }
    public int transformRightX(int x){
        x -= mRightCursorParent.getWidth()/2;
        return x;
    }

    public int transformY(int y){
        // Raises y by about two thirds of the handle height, using integer division. With a height
        // of 45, this subtracts 45 - 15 = 30.
        y -= mRightCursorParent.getHeight()-(mRightCursorParent.getHeight()/3);
        return y;
    }

    /**
     * Clean up selections and reset all flags related, plus remove handles
     */
    private void cancelSelectionMode(){
        // The touch flags are reset here too, so a later ACTION_MOVE is not taken as a handle
        // drag.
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


        // The scrubber is re-enabled on every exit from selection, in both backends.
        mScrubber.setVisibility(View.VISIBLE);
        mScrubber.setEnabled(true);
    }

    private XanNote getSelectedNote(){
        // A null or empty id yields null. The match uses contains, so the selected id may hold
        // extra text around a note's uniqueID, and the first matching note wins.
        if (mSelectedNoteId != null && !mSelectedNoteId.isEmpty())
        {
            for (XanNote xn : mLocalUser.notesList){
                if (mSelectedNoteId.contains(xn.uniqueID)) return xn;
            }
        }
        return null;
    }

    private void getHtmlFromCurrentView(){
        mWebView.loadUrl("javascript:Xan.getHtml()");
    }



    private void storeHtml(String html) {
        // The name has only minute precision and a 12-hour clock ("hh"), so saves in the same
        // minute, or at the same clock time twelve hours apart, share one file. A write failure is
        // only logged.
        String fileName = "html_" + DateFormat.format("yyyyMMdd_hhmm", System.currentTimeMillis() );
        File file = new File(getExternalFilesDir(null), fileName );
        try {
            FileUtils.writeStringToFile( file, html);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void removeHighlight(String id){
        String param = "'" + id + "'";
        if (!mIsPDF){
            mWebView.loadUrl("javascript:Xan.removeHighlightsForIdStub2 (" + param + ")");
        }
        else {
            mPDFView.removeSelectedHighlight(id);
        }
    }

    private void doCopy(){
        if (!mIsPDF){
            mWebView.loadUrl("javascript:Xan.getSelectionForCopyPaste()");
        }
        else {
            mPDFView.getSelectionForCopy();
        }
    }

    private void clearHandles(){
        mLeftCursor.setVisibility(View.INVISIBLE);
        mLeftCursor.setOnTouchListener(null);
        mRightCursor.setVisibility(View.INVISIBLE);
        mRightCursor.setOnTouchListener(null);
    }



    private void doHighlight(){

        // The default limit is 5000 characters unless the special config supplies a "SharedBook"
        // value.
        int charLimit = 5000;
        if (Constants.SPECIAL_APP_CONFIG_HIGHLIGHT_RESTRICTION.containsKey("SharedBook"))
        {
            charLimit = Constants.SPECIAL_APP_CONFIG_HIGHLIGHT_RESTRICTION.get("SharedBook");

        }
        if (!mIsPDF){
            // The selection is read before it is cleared.
            mWebView.loadUrl("javascript:Xan.getSelectionPathsAndOffsetsAndSelectedText("+charLimit+")");
            mWebView.loadUrl("javascript:window.getSelection().removeAllRanges();");
        }
        else {
            // The PDF selection is stored before its mashup is requested, with the same limit for
            // both.
            mPDFView.storeSelection(charLimit);
            mPDFView.getSelectionMashup(charLimit);
        }
    }

    private XanNote setUserHighlight(String mashup){

        Log.d("XanEduReaderActivity", mashup);
        // Fields 0 to 3 are the start path, start offset, end path and end offset, and field 4 is
        // the text. With fewer than 5 fields, mTempNote is set to null and null is returned.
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

        String currentUrl = (!mIsPDF)?mWebView.getUrl():mPDFDoc.getCurrentUrl();
        String highlightColor =  "highlight-localuser-00";



        mTempNote.highlightType = "0";
        mTempNote.chapterTitle = mEPubAgent.getChapterTitle(mEPubAgent.getCurrentChapterIndex());


        String resolvedHrefPath = "";

        if (!mIsPDF){
            // The EPUB path gets a trailing "/" only when the HTML path is non-empty. The PDF path
            // uses the parent folder of the current spine item's href.
            resolvedHrefPath = (!mEPubAgent.getHtmlPath().isEmpty())?mEPubAgent.getHtmlPath()+"/":"";
        }
        else {
            String currentHref = mEPubAgent.getManifest().getHrefById((String) mEPubAgent.getSpine().get(mEPubAgent.getCurrentChapterIndex()));
            resolvedHrefPath = Utils.getParentFolderOfFile(currentHref)+"/";
        }

        mTempNote.isComment = mIsCommentCreator;
        mTempNote.chapterRelativeHref = resolvedHrefPath+ Utils.stripPathAndRelativeLink(currentUrl);


        mTempNote.startXPath = mashupData[0];
        mTempNote.startOffset = mashupData[1];
        mTempNote.endXPath = mashupData[2];
        mTempNote.endOffset = mashupData[3];


        // A 9-field mashup carries its own note text, type, rects and highlight style, and always
        // marks the note as a comment.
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

        // The id is a random UUID plus "|" and the creation time in milliseconds.
        String generatedUUID = UUID.randomUUID().toString()+"|"+curDate;
        mTempNote.uniqueID = generatedUUID;
        mTempNote.userName = mPrefs.getString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", "LocalUser");

        // The stored color is used only when the mashup has no style of its own. A stored value
        // matching no case keeps the default "highlight-localuser-00" and type "0".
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


        // Paths and the id are quoted as JavaScript strings. The offsets are passed bare as
        // numbers.
        mTempHighlightParams = "'"+mTempNote.startXPath+"', "+mTempNote.startOffset+", '"+mTempNote.endXPath+"', "+mTempNote.endOffset+", '"+mTempNote.uniqueID+"', '"+highlightColor+"'";
        mController.setPlaceHolderXpath(mTempNote.startXPath);
        mController.notifyObservers();

        // The note is listed before rendering, so getSelectedNote can find it as soon as the
        // highlight exists.
        mLocalUser.notesList.add(mTempNote);

        if (!mIsPDF){
            mWebView.loadUrl("javascript:Xan.performHighlightForPathsAndOffsetsWithIdAndStyle ("+mTempHighlightParams+")");
        }
        else {
            mPDFView.doSelection(highlightColor, mTempNote);
        }



        // Comment creation is one-shot: the flag is cleared before the dialog opens.
        if (mIsCommentCreator) {
            mIsCommentCreator = false;
            createUserStickyDialog(mTempNote);
        }


        return mTempNote;
    }

    @Override
    public boolean onLongClick(View view) {
        // A copy is taken because the framework may recycle MotionEvent objects. This relies on
        // onTouch having saved mLastEvent on ACTION_DOWN.
        mLongPressDown = MotionEvent.obtain(mLastEvent);

        WebView.HitTestResult result = ((XanEduWebView) view).getHitTestResult();

        // With no hit result, selection starts unless in manual mode. The action mode is started
        // only if none is open.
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
            // Every case above the default falls through to the selection branch. IMAGE_TYPE,
            // although placed after default, is still reached by its own label.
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
                    // Images whose URL contains "xanedu_css" are skipped. Others go to the handler
                    // as message 36, run synchronously on this thread.
                    if (!extra.contains("xanedu_css")){
                        if (Constants.DEBUG) Log.d("XanEduReaderActivity", "image != portrait && image != landscape  : "+ extra);
                        Message message = mHandler.obtainMessage(36, extra);
                        mHandler.dispatchMessage(message);
                    }

                    break;
            }

        }
        // The long click is always consumed.
        return true;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Hit-test results are only logged here. They are read only in EPUB mode.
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
                // A copy is kept for onLongClick, since the framework may reuse the original
                // event.
                mLastEvent = MotionEvent.obtain(motionEvent);

                if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onDown::ACTION_DOWN");

                // A down during a handle drag is consumed before mLastHandleTouched is reset.
                if (mLeftCursorTouch || mRightCursorTouch) {
                    return true;
                }

                mLastHandleTouched = 0;



                //use the following to test for flings away from the initial longpress
                if (mCurrentActionMode != null && mLongPressDown!=null){
                    float endRawX = motionEvent.getRawX();
                    float endRawY = motionEvent.getRawY();

                    float threshhold = 60.0f;

                    // With an action mode open from a long press, a down that passes this 60-pixel
                    // test finishes the action mode. EPUB consumes the event, and PDF lets it
                    // through to the view.
                    if ((motionEvent.getX() + threshhold > mLongPressDown.getRawX() ||
                            motionEvent.getX() - threshhold < mLongPressDown.getRawX()) ||
                            motionEvent.getY() + threshhold > mLongPressDown.getRawY() ||
                            motionEvent.getY() - threshhold < mLongPressDown.getRawY()) {

                        mCurrentActionMode.finish();
                        return !mIsPDF;
                    }

                }
                break;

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
                        // PDF drags are made relative to the frame, then moved to the handle
                        // centre and raised, mirroring moveLeftHandle's placement.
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

            case (MotionEvent.ACTION_UP) :
                if (Constants.DEBUG) Log.d("XanEduReaderActivity", "onDown::ACTION_UP");

                MotionEvent startingPress = mLongPressDown;


                // In EPUB, releasing a handle applies a final update and ends the drag. In PDF,
                // the flags are cleared and the event still reaches the gesture detector.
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


        // The gesture detector gets the event unless highlight mode has an open action mode.
        // Highlight mode without an action mode is reset here.
        if (!mWebViewInHighlightMode || mCurrentActionMode == null){
            mWebViewInHighlightMode = false;
            return mGestures.onTouchEvent(motionEvent);
        }
        else{
            return true;
        }
    }
    /**
     * Inverse of transformLeftX. The other remove* methods likewise undo transformRightX and
     * transformY.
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

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        Sticky sticky = (Sticky) view.getTag();
        if (sticky != null) {
            sticky = (Sticky) view.getTag();
            String uniqueID = sticky.note.uniqueID;
            // Message 102 is handled synchronously, before the menu is inflated.
            mHandler.dispatchMessage(mHandler.obtainMessage(102, sticky));
        }
        getMenuInflater().inflate(R.menu.edit_comment_menu, menu);
        // only the local user's own comments can be edited
        if (sticky != null && !sticky.isLocalUser) {
            menu.findItem(R.id.edit_comment).setEnabled(false);
        }
    }

}
