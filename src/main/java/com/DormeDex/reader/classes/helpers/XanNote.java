package com.DormeDex.reader.classes.helpers;

import android.util.Log;

import com.DormeDex.model.AnalyticsApi;
import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.XanModelDB;

import java.io.Serializable;

/** Objects of this class represent all of the information in a single note
 * or highlight.
 * <p>
 * For now, the startOffset and endOffset are kept as strings.
 */

public class XanNote implements Serializable {

    // To be serialized this class needs a version number and all
    // of its member objects need to be serializable themselves.
    private static final long serialVersionUID = -7626376074823389639L;

    // Notes and associated chapter data
    public String chapterRelativeHref;     // href we use for each chapter
    public String chapterTitle;            // chapter title as shown in BookNotes
    public String uniqueID;                // id of the note (generated elsewhere)
    public String startXPath;              // first node of selected text
    public String startOffset;             // character offset to start of text in first.node
    public String endXPath;                // last node of selected text
    public String endOffset;               // character offset to end of text in last.node
    public String highlightType;           // highlight color, or its index into highlightColors
    public String highlightedText;         // selected text
    public String creationDate;            // date of creation
    public String noteText;                // note text, if any
    /**
     * Everything with isComment false counts as a highlight when notes are split. Only comments
     * get a "note" attribute when written to XML.
     */
    public boolean isComment;              // is a comment
    public String userName;                // who created this note
    public String userId;                  // who created this note
    public String parserId;

    // Additional note data
    public String noteType;
    /**
     * Written as the "rects" attribute only when non-null and non-empty.
     */
    public String rects;
    /**
     * Written as the "dbID" attribute only when non-null.
     */
    public String dbID;
    public String appVersion;
    /**
     * Writing the notes to XML sets a null status to "active" on this object itself.
     */
    public String status;
    /**
     * Writing the notes to XML sets a null updatedDate to creationDate on this object itself.
     */
    public String updatedDate;

    // For the legacy highlight colors.
    final private String[] highlightColors = { "highlight_yellow",
            "highlight_magenta", "highlight_orange",
            "highlight_green", "highlight_blue" };

    /** Log a NEW highlight event through AnalyticsApi
     *
     * @param screenName: the screen where this occurred
     * @param contextName: the road or the course this occurred on
     * @param bookshelfItemMBID: the mbid of the book where this occurred
     */
    public void logNewHighlightEvent(String screenName, String contextName, String bookshelfItemMBID) {
        // All the log methods share one rule. The note is always written to the log, but the
        // analytics call is made only when the looked-up book has a non-empty MbId and a non-empty
        // SBCustomerId. Otherwise nothing is sent and no error is raised.
        Log.wtf("LOGGING NEW HIGHLIGHT", toString());
        XanModelDB modelDB = XanModelDB.getInstance();
        BookshelfItem book = modelDB.getBookshelfItem(bookshelfItemMBID);
        // Both the passed bookshelfItemMBID and the book's own MbId go to AnalyticsApi.
        if (!book.getMbId().isEmpty() && !book.getSBCustomerId().isEmpty())
            AnalyticsApi.logHighlightCreated(this, screenName, contextName, book.getCustomerId(), book.getSBCustomerId(), bookshelfItemMBID, book.getMbId());
    }

    /** New comment events are currently not logged.
     *
     * @param screenName: the screen where this occurred
     * @param contextName: the road or the course this occurred on
     * @param bookshelfItemMBID: the mbid of the book where this occurred
     */
    public void logNewCommentEvent(String screenName, String contextName, String bookshelfItemMBID) {
    }

    /** Log an UPDATED highlight event through AnalyticsApi
     *
     * @param screenName: the screen where this occurred
     * @param contextName: the road or the course this occurred on
     * @param bookshelfItemMBID: the mbid of the book where this occurred
     */
    public void logUpdatedHighlightEvent(String screenName, String contextName, String bookshelfItemMBID) {
        Log.wtf("LOGGING UPDATED HIGHLIGHT", toString());
        XanModelDB modelDB = XanModelDB.getInstance();
        BookshelfItem book = modelDB.getBookshelfItem(bookshelfItemMBID);
        // Same guard as for new highlights: an empty MbId or SBCustomerId means no event.
        if (!book.getMbId().isEmpty() && !book.getSBCustomerId().isEmpty())
            AnalyticsApi.logHighlightUpdated(this, screenName, contextName, book.getCustomerId(), book.getSBCustomerId(), bookshelfItemMBID, book.getMbId());
    }

    /** Updated comment events are currently not logged.
     *
     * @param screenName: the screen where this occurred
     * @param contextName: the road or the course this occurred on
     * @param bookshelfItemMBID: the mbid of the book where this occurred
     */
    public void logUpdatedCommentEvent(String screenName, String contextName, String bookshelfItemMBID) {
    }

    /** Log a VIEWED comment event through AnalyticsApi
     *
     * @param screenName: the screen where this occurred
     * @param contextName: the road or the course this occurred on
     * @param bookshelfItemMBID: the mbid of the book where this occurred
     */
    public void logViewedCommentEvent(String screenName, String contextName, String bookshelfItemMBID) {
        Log.wtf("LOGGING Viewed Comment", toString());
        XanModelDB modelDB = XanModelDB.getInstance();
        BookshelfItem book = modelDB.getBookshelfItem(bookshelfItemMBID);
        // Same guard: the event is dropped when either book id is empty.
        if (!book.getMbId().isEmpty() && !book.getSBCustomerId().isEmpty())
            AnalyticsApi.logCommentViewed(this, screenName, contextName, book.getCustomerId(), book.getSBCustomerId(), bookshelfItemMBID, book.getMbId());
    }

    /** Log a NEW note event through AnalyticsApi
     *
     * @param screenName: the screen where this occurred
     * @param contextName: the road or the course this occurred on
     * @param bookshelfItemMBID: the mbid of the book where this occurred
     */
    public void LogNewNoteEvent(String screenName, String contextName, String bookshelfItemMBID) {
        Log.wtf("LOGGING NEW NOTE", toString());
        XanModelDB modelDB = XanModelDB.getInstance();
        BookshelfItem book = modelDB.getBookshelfItem(bookshelfItemMBID);
        // Same guard: the event is dropped when either book id is empty.
        if (!book.getMbId().isEmpty() && !book.getSBCustomerId().isEmpty())
            AnalyticsApi.logNoteCreated(this, screenName, contextName, book.getCustomerId(), book.getSBCustomerId(), bookshelfItemMBID, book.getMbId());
    }

    /** Log an UPDATED note event through AnalyticsApi
     *
     * @param screenName: the screen where this occurred
     * @param contextName: the road or the course this occurred on
     * @param bookshelfItemMBID: the mbid of the book where this occurred
     */
    public void LogUpdatedNoteEvent(String screenName, String contextName, String bookshelfItemMBID) {
        Log.wtf("LOGGING UPDATED NOTE", toString());
        XanModelDB modelDB = XanModelDB.getInstance();
        BookshelfItem book = modelDB.getBookshelfItem(bookshelfItemMBID);
        // Same guard: the event is dropped when either book id is empty.
        if (!book.getMbId().isEmpty() && !book.getSBCustomerId().isEmpty())
            AnalyticsApi.logNoteUpdated(this, screenName, contextName, book.getCustomerId(), book.getSBCustomerId(), bookshelfItemMBID, book.getMbId());
    }

    /** Log a HIGHLIGHT AND NOTE SEARCHED event through AnalyticsApi
     *
     * @param screenName: the screen where this occurred
     * @param contextName: the road or the course this occurred on
     * @param queryValue: the note search text
     * @param queryContext: the search context
     * @param bookshelfItemMBID: the mbid of the book where this occurred
     */
    public void LogHighlightAndNoteSearchedEvent(String screenName, String contextName, String queryValue, String queryContext, String bookshelfItemMBID) {
        Log.wtf("LOGGING HIGHLIGHT AND NOTE SEARCHED", toString());
        XanModelDB modelDB = XanModelDB.getInstance();
        BookshelfItem book = modelDB.getBookshelfItem(bookshelfItemMBID);
        // Same guard. This note is passed after the screen and context names, not first as in the
        // other calls.
        if (!book.getMbId().isEmpty() && !book.getSBCustomerId().isEmpty())
            AnalyticsApi.logHighlightAndNoteSearched(screenName, contextName, this, queryValue, queryContext, book.getCustomerId(), book.getSBCustomerId(), bookshelfItemMBID, book.getMbId());
    }

    /** Return the color of the highlight as a string. Numeric values
     * 0 to 4 are translated to their color names; anything else is
     * returned as is.
     *
     * @return Color of the highlight
     */
    public String getHighlightColor() {
        // The pattern must match the whole string, so only a single digit 0 to 4 is mapped. For
        // example "1" gives "highlight_magenta", while "10" or " 1" are returned unchanged. This
        // keeps parseInt from throwing and keeps the index inside the five names. highlightType
        // must be non-null.
        if (highlightType.matches("[0-4]"))
            return highlightColors[Integer.parseInt(highlightType)];
        return highlightType;
    }

    /** Check if the provided text falls within our highlighted text.
     *
     * @param text The text being checked
     * @return the result of the check
     */
    public boolean doesHighlightedTextMatch(final String text) {
        // The match is case sensitive, and an empty text always matches.
        return highlightedText.contains( text );
    }

    /** Check if the provided text falls within our note text.
     *
     * @param text The text being checked
     * @return the result of the check
     */
    public boolean doesNoteMatch(final String text) {
        // A note without text never matches a non-null search text.
        if (noteText == null && text != null)
            return false;
        return noteText.contains( text );
    }

    public boolean hasChapterTitle() {
        return chapterTitle != null;
    }

    @Override
    public String toString() {
        // noteType, rects, dbID, appVersion, status and updatedDate are not part of this text.
        String c = "XanNote = chapterRelativePath: " + chapterRelativeHref
                + ",\nchapterTitle: " + chapterTitle
                + ",\nuniqueID: " + uniqueID
                + ",\nstartXPath: " + startXPath
                + ",\nstartOffset: " + startOffset
                + ",\nendXPath: " + endXPath
                + ",\nendOffset: " + endOffset
                + ",\nhighlightType: " + highlightType
                + ",\nhighlightedText: " + highlightedText
                + ",\ncreationDate: " + creationDate
                + ",\nnoteText: " + noteText
                + ",\nisComment: " + isComment
                + ",\nuserName: " + userName
                + ",\nuserId: " + userId
                + ",\nparserId: " + parserId
                + ",\nhighlightColor: ";
        // This is guarded because getHighlightColor needs a non-null highlightType. When it is
        // null, the label ends the string with nothing after it.
        if (highlightType != null)
            c += getHighlightColor();
        return c;
    }

    public boolean isInlineComment() {

        // This is an exact, case-sensitive compare, and a null noteType is never inline.
        return noteType != null &&
                noteType.equals("inline-comment");
    }
}
