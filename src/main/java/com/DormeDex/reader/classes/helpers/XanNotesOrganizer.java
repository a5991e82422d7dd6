package com.DormeDex.reader.classes.helpers;

import android.util.Log;

import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/** This class organizes all notes that are read from files or downloaded.
 *
 */
public class XanNotesOrganizer {

    private final static String TAG = "XanNotesOrganizer";
    private final static boolean DEBUG_LOCAL = true;

    // Master List of notes sorted sequentially and not splitup categorically.
    private ArrayList<XanNote> mNotes;

    // Master HashMap of notes sorted by the chapter they live in by date
    private HashMap<String, ArrayList<XanNote>> mNotesAllByArticle;

    // Below are notes split out by type, by chapter, and by date
    private HashMap<String, ArrayList<XanNote>> mNotesHighlightsOnlyByArticle;
    private HashMap<String, ArrayList<XanNote>> mNotesCommentsOnlyByArticle;

    private boolean mHasHighlights = false;
    private boolean mHasComments = false;

    private EPubAgent mEPubAgent;

    /**
     * The notes list and the agent are kept by reference. With null notes every map stays null and
     * both flags are false. Each type map stays null unless a note of that type exists, so the
     * getters can return null.
     */
    public XanNotesOrganizer(ArrayList<XanNote> notes, EPubAgent agent){

        // Local variables passed to objects constructor
        mNotes = notes;
        // When notes is non-null, the agent's spine and manifest are read in this constructor, so
        // they must already be loaded.
        mEPubAgent = agent;

        // Perform the proper comment/note arraylist manipulation to split out
        if (mNotes != null) {

            // returns true if there is a highlight
            mHasHighlights = checkForHighlights();

            // sort out the highlights
            if (mHasHighlights)
                mNotesHighlightsOnlyByArticle = sortOutHighlightsAndArrangeByDate();

            // returns true if there is a note that is a comment
            mHasComments = checkForComments();

            // sort out the comments
            if (mHasComments)
                mNotesCommentsOnlyByArticle = sortOutCommentsAndArrangeByDate();

            // General sort notes by article
            mNotesAllByArticle = sortNotesByArticleAndArrangeByDate();

        }

        if (Constants.DEBUG)
            Log.d(TAG, "Debug Point");

    }


    /****************************************************************************
     *********************************** Private Sorting Methods *****************
     ****************************************************************************/

    /** Note Comparator to facilitate sorting notes by date
     *
     */

    private class XanNoteComparator implements Comparator<XanNote> {

        @Override
        public int compare(XanNote n1, XanNote n2) {

            Date n1Date = null;
            Date n2Date = null;

            try {
                n1Date = Utils.xanDateToDate(n1.creationDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                n2Date = Utils.xanDateToDate(n2.creationDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Sorts in ascending creation date. A creationDate that fails to parse with
            // Utils.xanDateToDate prints the stack trace and sorts before parsed dates.
            if (n1Date == null || n2Date == null)
                return (n1Date == null ? 0 : 1) - (n2Date == null ? 0 : 1);
            return n1Date.compareTo(n2Date);
        }
    }

    /** This sort function is passed in a list of notes in a valid chapter section
     *  and returns a sorted copy of those notes.
     *
     * @param list: notes converted to arraylists
     * @return all notes in the arraylist sorted by date
     */
    private ArrayList<XanNote> sortByDate(ArrayList<XanNote> list) {

        // The clone is shallow. It is a new list holding the same note objects, so the caller can
        // clear its own list afterwards without emptying the stored copy.
        ArrayList<XanNote> sorted = (ArrayList<XanNote>) list.clone();
        Collections.sort(sorted, new XanNoteComparator());

        return sorted;
    }


    /****************************************************************************
     ************************ Check/Split Organize/ Default Sort Get by Article *
     ****************************************************************************/


    /** This function loops through all the notes and checks if there is a highlight.
     *  A highlight is not something that is a comment.
     *
     * @return - boolean value associated with the existence of a highlight <br/>
     */
    private boolean checkForHighlights(){
        // This stops at the first highlight, so it only reports whether one exists.
        for (XanNote note: mNotes) {
            if(!note.isComment)
                return true;
        }
        return false;
    }

    /** This function loops through all the notes and checks if there is a comment.
     *  An highlight is defined as something that is not a comment.
     *
     * @return - boolean value associated with the existence of a comment <br/>
     */
    private boolean checkForComments(){
        for (XanNote note: mNotes) {
            if(note.isComment)
                return true;
        }
        return false;
    }

    /**
     *
     * @return Map with note lists keys are by Article
     */
    private HashMap<String,ArrayList<XanNote>> sortNotesByArticleAndArrangeByDate(){

        // Every spine item gets a key, even one with no notes, which maps to an empty list. A note
        // whose href matches no spine href, ignoring case, lands in no map. HashMap does not keep
        // spine order.
        HashMap<String,ArrayList<XanNote>> notesByChap = new HashMap<>();
        // One list is reused for every chapter. This works only because sortByDate stores a copy.
        ArrayList<XanNote> subList = new ArrayList<>();

        //  See if Notes belong to individual articles and sub divide by href
        for (int i = 0;i < mEPubAgent.getSpine().size(); i++){

            // Grab chapter href_h
            String chapterRelativePath = mEPubAgent.getManifest().getHrefById(mEPubAgent.getSpine().get(i));

            // Loop through all notes and find ones that are pertinent
            for(XanNote note: mNotes)
                if (chapterRelativePath.equalsIgnoreCase(note.chapterRelativeHref))
                    subList.add(note);

            // Put a date-sorted copy of the values in under the chapter
            notesByChap.put(chapterRelativePath, sortByDate(subList));

            // Clear the list so it can be refilled with the next articles notes
            subList.clear();
        }
        return notesByChap;
    }


    /** This function loops through all the notes, which come from the Document,
     *  and grabs only the highlights. A highlight is defined as anything that
     *  is not a comment.
     *
     * @return - a hashmap with article id's as keys and arraylists of highlights as values
     */
    private HashMap<String,ArrayList<XanNote>> sortOutHighlightsAndArrangeByDate() {
        // Same layout as the all-notes map, but only notes with isComment false are kept.
        HashMap<String, ArrayList<XanNote>> notesByChap = new HashMap<>();
        ArrayList<XanNote> subList = new ArrayList<>();

        //  Grab all the highlights and sort them by chapter
        for (int i = 0; i < mEPubAgent.getSpine().size(); i++) {

            // Grab chapter href_h
            String chapterRelativePath = mEPubAgent.getManifest().getHrefById(mEPubAgent.getSpine().get(i));

            // Loop through all notes and find ones that are highlights in correct article
            for (XanNote note : mNotes)
                if (chapterRelativePath.equalsIgnoreCase(note.chapterRelativeHref)) {
                    if(!note.isComment)
                        subList.add(note);
                }


           // Store a date-sorted copy of the highlights.
            notesByChap.put(chapterRelativePath, sortByDate(subList));

            // Clear the list so it can be refilled with the next articles notes
            subList.clear();
        }
        return notesByChap;
    }


    /** This function loops through all the notes, which come from the Document,
     *  and grabs only the comments. A comment is defined as something other than
     *  a highlight.
     *
     * @return - a hashmap with article id's as keys and arraylists of comments as values
     */

    private HashMap<String,ArrayList<XanNote>> sortOutCommentsAndArrangeByDate() {
        // Same layout as the all-notes map, but only notes with isComment true are kept.
        HashMap<String, ArrayList<XanNote>> notesByChap = new HashMap<>();
        ArrayList<XanNote> subList = new ArrayList<>();

        //  Grab all the comments and sort them by chapter
        for (int i = 0; i < mEPubAgent.getSpine().size(); i++) {

            // Grab chapter href_h
            String chapterRelativePath = mEPubAgent.getManifest().getHrefById(mEPubAgent.getSpine().get(i));

            // Loop through all notes and find ones that are comments in correct article
            for (XanNote note : mNotes)
                if (chapterRelativePath.equalsIgnoreCase(note.chapterRelativeHref)) {
                    if(note.isComment)
                        subList.add(note);
                }


            // Store a date-sorted copy of the comments.
           notesByChap.put(chapterRelativePath, sortByDate(subList));

            // Clear the list so it can be refilled with the next articles notes
            subList.clear();
        }

        return notesByChap;

    }


    /****************************************************************************
     *********************************** Getter methods *************************
     ****************************************************************************/


    public boolean hasHighlights(){
        return mHasHighlights;
    }

    public boolean hasComments(){
        return mHasComments;
    }

    /**
     * These getters return the internal maps themselves, not copies.
     */
    public HashMap<String,ArrayList<XanNote>> getNotesByArticle(){
        return mNotesAllByArticle;
    }

    public HashMap<String,ArrayList<XanNote>> getCommentsOnly(){
        return mNotesCommentsOnlyByArticle;
    }

    public HashMap<String,ArrayList<XanNote>> getHighlightsOnly(){
        return mNotesHighlightsOnlyByArticle;
    }

}
