package com.DormeDex.reader;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.ImageManipulateView;
import com.DormeDex.reader.classes.helpers.LocalUser;
import com.DormeDex.reader.classes.helpers.LocalUserNoteAgent;
import com.DormeDex.reader.classes.helpers.PdfImageManipulateView;
import com.DormeDex.reader.classes.helpers.PdfSearchResult;
import com.DormeDex.reader.classes.helpers.Sticky;
import com.DormeDex.reader.classes.helpers.XHTMLSearchResult;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import com.DormeDex.reader.parsers.SearchPdfSaxParser;
import com.DormeDex.reader.parsers.SearchSaxParser;
import com.DormeDex.reader.utils.Utils;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

/**
 * The reader screen that shows sticky notes, inline PDF comments and image zoom dialogs, and
 * parses search result XML.
 */
public class XanEduReaderActivity<ReaderActivity> extends Activity implements View.OnTouchListener, View.OnLongClickListener, ListenerInterface,
        DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface {

    //region Members
    //region General

    private Dialog mCollabCommentStickyView;
    private Dialog mCreateCommentStickyView;
    private Dialog mUserCommentStickyView;
    private Dialog mActionWarningDialog;
    private Dialog mImageDialog;

    private ImageManipulateView mImageManipulator;
    private PdfImageManipulateView mPDFView;

    public ArrayList<Sticky> mStickys = new ArrayList<>();
    private ArrayList<View> mCommentsViews = new ArrayList<>();
    private Sticky mStickyOnScreen;

    private String mXanUserName = "";
    private XanCredentials mCreds;
    private String mCoursePackID;
    private XanEduDbAgent mDbAgent;
    private LocalUser mLocalUser = new LocalUser();
    private LocalUserNoteAgent mLocalUserNotesAgent;
    private EPubAgent mEPubAgent;

    private SharedPreferences.Editor mEditor;

    private Rect mDisplayRect;

    private String mSelectedNoteId;
    /**
     * Set elsewhere when the comment is edited, and reset after every commit.
     */
    private boolean mCommentChanged = false;

    //endregion General

    //region Comments
    public FrameLayout mEditCommentsOverlayFrame;
    private View mCommentLayout;
    private View mCommentParent;
    private Dialog mCommentsInitialDialog;
    //endregion Comments

    //endregion Members

    //region Search Methods
    private ArrayList<XHTMLSearchResult> getSearchResultsFromXml(String xml) {
        // On any parse failure the empty list is returned, so callers get an empty result rather
        // than null from this path.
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

    private ArrayList<PdfSearchResult> getPdfSearchResultsFromXml(String xml) {
        // As above, a parse failure yields an empty list.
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
        mImageDialog = new Dialog(this, R.style.NoStyle);
        mImageDialog.setContentView(R.layout.image_zoom_dialog);
        mImageDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = mImageDialog.getWindow().getAttributes();
        mImageDialog.getWindow().setAttributes(setMenuDialogParams(lp, 2));

        // The dialog must be created before either populateImageDialog is called, since both use
        // this view.
        mImageManipulator = (ImageManipulateView) mImageDialog.findViewById(R.id.image);
    }

    public void populateImageDialog(String url) {
        WindowManager.LayoutParams lp = mImageDialog.getWindow().getAttributes();
        String fileUrl = url.replaceAll("file://", "");//strips every 'file://' from the url
        // The image is sized to the dialog window's width and height set in createImageDialog.
        mImageManipulator.initView(fileUrl, lp.width, lp.height);

        showImageDialog();
    }

    private void populateImageDialog(Parcelable bitmap) {
        mImageManipulator.onRestoreInstanceState(bitmap);
        showImageDialog();
    }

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
        int screenIndex = mSticky.index;
        XanNote note = mSticky.note;
        LayoutInflater factory = getLayoutInflater();
        View textView = factory.inflate(R.layout.sticky_note_collab, null);

        //set up background
        int highlightTypeIndex;
        // "highlight-user" maps to background index 5. Any other type must be a numeric string
        // within STICKY_LARGE_BG, or parsing or indexing throws.
        if (!(note.highlightType.equalsIgnoreCase("highlight-user"))) {
            highlightTypeIndex = Integer.parseInt(note.highlightType);
        } else {
            highlightTypeIndex = 5;
        }

        int styleId = Constants.STICKY_LARGE_BG[highlightTypeIndex];
        LinearLayout ll = textView.findViewById(R.id.stickyParentLayout);
        ll.setBackgroundResource(styleId);

        //set up view content
        TextView contentView = textView.findViewById(R.id.sticky_collabText);
        contentView.setText(note.noteText);

        TextView dateView = textView.findViewById(R.id.sticky_collabDateText);
        try {
            dateView.setText(Utils.xanDateToDate(note.creationDate).toLocaleString() + " by " + note.userName);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a bad date this falls back to Calendar.toString(), which is not a formatted date.
            dateView.setText(Calendar.getInstance().toString() + " by " + note.userName);
        }

        mCollabCommentStickyView = new Dialog(this, R.style.LargeStickyStyle);
        mCollabCommentStickyView.setContentView(textView);
        mCollabCommentStickyView.setCanceledOnTouchOutside(true);
        mCollabCommentStickyView.show();
    }

    private void createUserStickyDialog(XanNote note) {


        // Here highlightType must be numeric; "highlight-user" is not mapped as it is in the
        // collab view.
        int styleId = Constants.STICKY_LARGE_BG[Integer.parseInt(note.highlightType)];
        LayoutInflater factory = getLayoutInflater();
        View textView = factory.inflate(R.layout.sticky_note_user, null);


        LinearLayout ll = textView.findViewById(R.id.stickyParentLocalUser);
        ll.setBackgroundResource(styleId);
        final EditText editText = (EditText) textView.findViewById(R.id.stickyEditText);
        editText.setTag(note);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                TextView textView = (TextView) view;
                // The note being created is taken to be the last entry of notesList. This listener
                // runs on both focus gain and focus loss. The text is copied each time, but the
                // date, log and file save happen only when focus is lost.
                XanNote note = mLocalUser.notesList.get(mLocalUser.notesList.size() - 1);
                note.noteText = textView.getText().toString() != null ? textView.getText().toString() : "";

                if (!hasFocus) {
                    note.updatedDate = Utils.dateInMillisToXanDate(Calendar.getInstance().getTime().getTime());
                    note.LogNewNoteEvent(mCreds.getUserID(), mXanUserName, mCoursePackID);
                    mLocalUserNotesAgent.createNotesFile(mLocalUser.notesList, mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()), mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));
                }

                Sticky mSticky = null;
                // The sticky is matched by note id. If several match, the last one wins.
                for (int i = 0; i < mStickys.size(); i++) {
                    if (mStickys.get(i).note.uniqueID.equals(mLocalUser.notesList.get(mLocalUser.notesList.size() - 1).uniqueID)) {
                        mSticky = mStickys.get(i);
                    }
                }

                // If no sticky exists yet, one is added using the current list size as its index,
                // so indexes follow insertion order.
                if (null == mSticky) {
                    mSticky = new Sticky(mStickys.size(), mLocalUser.notesList.get(mLocalUser.notesList.size() - 1), true);
                    mStickys.add(mSticky);
                }

                // All stickies are cleared before refreshing so the edited one is not drawn twice.
                mStickyOnScreen = mSticky;
                clearAllStickys();
                refreshStickys();

                InputMethodManager imm = (InputMethodManager) XanEduReaderActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        TextView dateView = textView.findViewById(R.id.stickyDateText);
        try {
            dateView.setText(Utils.xanDateToDate(note.creationDate).toLocaleString());
        } catch (ParseException e) {
            e.printStackTrace();
            dateView.setText(Calendar.getInstance().toString());
        }

        mCreateCommentStickyView = new Dialog(this, R.style.LargeStickyStyle);
        mCreateCommentStickyView.setContentView(textView);
        mCreateCommentStickyView.setCanceledOnTouchOutside(true);
        mCreateCommentStickyView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) XanEduReaderActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                // Clearing focus fires the edit text's focus listener with hasFocus false, which
                // is where the note text gets saved. The keyboard is hidden first while the view
                // still has its window token.
                imm.hideSoftInputFromWindow(((Dialog) dialogInterface).findViewById(R.id.stickyEditText).getWindowToken(), 0);
                ((Dialog) dialogInterface).findViewById(R.id.stickyEditText).clearFocus();
            }
        });
        mCreateCommentStickyView.show();
    }

    private void showUserStickyDialog(Sticky mSticky) {
        // no matter where sticky note is, show in a popup dialog
        XanNote note = mSticky.note;
        mStickyOnScreen = mSticky;
        // highlightType must be a numeric string within STICKY_LARGE_BG.
        int styleId = Constants.STICKY_LARGE_BG[Integer.parseInt(note.highlightType)];
        LayoutInflater factory = getLayoutInflater();
        View textView = factory.inflate(R.layout.sticky_note_user, null);


        LinearLayout ll = textView.findViewById(R.id.stickyParentLocalUser);
        ll.setBackgroundResource(styleId);
        EditText editText = (EditText) textView.findViewById(R.id.stickyEditText);
        editText.setTag(mSticky);
        editText.append(note.noteText);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Work happens only on focus loss, which also fires when the dismiss listener
                // clears focus.
                if (hasFocus) {
                    return;
                }
                TextView textView = (TextView) view;
                Sticky sticky = (Sticky) textView.getTag();
                mStickyOnScreen = sticky;

                for (Sticky i : mStickys) {
                    // Stickies are matched by index rather than note id, so the index must stay
                    // unique within mStickys.
                    if (sticky.index == i.index) {

                        boolean noteChanged;

                        String newText = null != textView.getText().toString() ? textView.getText().toString() : "";

                        noteChanged = !i.note.noteText.equals(newText);

                        i.note.noteText = newText;


                        // Unchanged text leaves the update date, log and notes file untouched.
                        if (noteChanged) {
                            long now = Calendar.getInstance().getTime().getTime();
                            i.note.updatedDate = Utils.dateInMillisToXanDate(now);
                            i.note.LogUpdatedNoteEvent(mCreds.getUserID(), mXanUserName, mCoursePackID);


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

        TextView dateView = textView.findViewById(R.id.stickyDateText);
        try {
            dateView.setText(Utils.xanDateToDate(note.creationDate).toLocaleString());
        } catch (ParseException e) {
            e.printStackTrace();
            dateView.setText(Calendar.getInstance().toString());
        }
        mUserCommentStickyView = new Dialog(this, R.style.LargeStickyStyle);
        mUserCommentStickyView.setContentView(textView);
        mUserCommentStickyView.setCanceledOnTouchOutside(true);
        mUserCommentStickyView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) XanEduReaderActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                // Clearing focus here triggers the save in the focus listener above.
                imm.hideSoftInputFromWindow(((Dialog) dialogInterface).findViewById(R.id.stickyEditText).getWindowToken(), 0);
                ((Dialog) dialogInterface).findViewById(R.id.stickyEditText).clearFocus();
            }
        });
        mUserCommentStickyView.show();
    }

    private void showInitialCommentsDialog() {
        View textView = getLayoutInflater().inflate(R.layout.comments_initial, null);

        LinearLayout ll = textView.findViewById(R.id.comments_initial_parent);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommentsInitialDialog.dismiss();
                // Records under "comments_initial" that the intro was dismissed; commit writes it
                // synchronously.
                mEditor.putBoolean("comments_initial", true);
                mEditor.commit();
            }
        });

        //Dialog params
        mCommentsInitialDialog = new Dialog(this, R.style.CommentEdit);
        mCommentsInitialDialog.setContentView(textView);
        WindowManager.LayoutParams lp = mCommentsInitialDialog.getWindow().getAttributes();
        //set display style params
        DisplayMetrics metrics = new DisplayMetrics();

        Display display = getWindowManager().getDefaultDisplay();
        // mDisplayRect must be set before this call, since the visible frame is written into it.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(mDisplayRect);


        display.getMetrics(metrics);

        // The dialog covers the full display, anchored at the top left corner.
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

                // Cancelling still redraws, restoring whatever was hidden while the dialog was up.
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

    private boolean commitCommentDialog() {
        killInputMethod(null);

        EditText editText = (EditText) mCommentLayout.findViewById(R.id.comment_text_input);
        String commentText = editText.getText().toString();
        boolean commentChanged = false;
        XanNote note = (XanNote) editText.getTag();
        // This is captured before the note may be replaced by the result of setUserHighlight. It
        // keeps the logging below on the new-comment path for notes created here.
        final boolean isExistingNote = null != note;

        // An empty comment with no note saves nothing, but it still falls through to the cleanup
        // below and closes the overlay.
        if (commentText.isEmpty() && note == null) {
        } else if (commentText.length() > 250) {
            showOverCharacterLimitDialog();
            return false;
        } else {
            // Without a change since the overlay opened, nothing is saved, but the overlay is
            // still closed.
            if (mCommentChanged) {

                Rect clickableRect = new Rect((int) this.mCommentLayout.getX(), (int) this.mCommentLayout.getY(),
                        (int) this.mCommentLayout.getX() + this.mCommentLayout.getWidth(), (int) this.mCommentLayout.getY() + this.mCommentLayout.getHeight());

                Rect editTextRect = new Rect((int) editText.getX(), (int) editText.getY(), (int) editText.getX() + editText.getWidth(), (int) editText.getY() + editText.getHeight());

                // The edit text's position is relative to the comment layout, so it is shifted by
                // the layout's origin before mapping to the page. For example, a layout at
                // (100,200) and an edit text at (10,20) sized 300x80 give the rect
                // (110,220,410,300).
                editTextRect.offset(clickableRect.left, clickableRect.top);
                Rect pdfCommentRect = mPDFView.getPageRect(editTextRect);
                if (null != note) {
                    String newCommentText = null != commentText && !commentText.isEmpty() ? commentText : "";
                    commentChanged = !note.noteText.equals(newCommentText);
                    note.noteText = newCommentText;
                    // The stored rect string has the form "[[left,top,width,height]]". The height
                    // is taken as absolute because the page rect may have its top below its
                    // bottom, so a height of -80 is stored as 80.
                    String rectString = "[[" + pdfCommentRect.left + "," + pdfCommentRect.top +
                            "," + pdfCommentRect.width() + "," + Math.abs(pdfCommentRect.height()) + "]]";
                    // only a moved comment counts as changed
                    commentChanged = !note.rects.equals(rectString);
                    note.rects = rectString;
                    note.updatedDate = Utils.dateInMillisToXanDate(Calendar.getInstance().getTime().getTime());
                } else {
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

                    // Nine fields are joined with "|" in a fixed order: id, page, user,
                    // destination, xpath, text, type, rects, note id. This whole string is what
                    // setUserHighlight receives.
                    String sequenceID = StringUtils.join(new String[]{newUniqueID, newPageNumber, newUserID, newDestinationID, newXpath, newText, newHighlightType, newRects, newNoteID}, "|");

                    note = setUserHighlight(sequenceID);
                }

                if (null != note) {
                    // An existing note is logged only when it changed, and a new one is always
                    // logged. The notes file is rewritten either way whenever a note exists.
                    if (isExistingNote && commentChanged) {// updating existing note
                        note.logUpdatedCommentEvent(mCreds.getUserID(), mXanUserName, mCoursePackID);
                    } else if (!isExistingNote) {// Must be inserting a new comment
                        note.logNewCommentEvent(mCreds.getUserID(), mXanUserName, mCoursePackID);
                    }

                    mLocalUserNotesAgent.createNotesFile(mLocalUser.notesList, mDbAgent.getUberNoteByPackId(mEPubAgent.getPackID()), mDbAgent.getUberNoteDateByPackId(mEPubAgent.getPackID()));
                }
            }
        }

        // Every path except the over-limit one reloads, resets the edit state and hides the
        // overlay. The true result means the overlay was closed.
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

    private boolean checkAndShowComment(MotionEvent e) {
        final int touchX = (int) e.getRawX();
        final int touchY = (int) e.getRawY();

        // The first comment view whose visible rect holds the touch wins. Views without a Sticky
        // tag or note are skipped.
        for (View v : mCommentsViews) {

            if (null == v)
                continue;

            Rect sticky_rectF = new Rect();
            v.getGlobalVisibleRect(sticky_rectF);

            // The raw touch point is compared with the view's global visible rect.
            if (sticky_rectF.contains((int) touchX, (int) touchY)) {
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


        // False means the touch hit no comment and was not consumed.
        return false;
    }
    //endregion Notes
}
