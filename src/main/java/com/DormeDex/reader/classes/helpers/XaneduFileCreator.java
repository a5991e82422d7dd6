package com.DormeDex.reader.classes.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.model.XanModel;
import com.DormeDex.reader.utils.FileUtils;
import com.DormeDex.reader.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

/** This class serves to abstract all of the nasty XML writing necessary to
 * output XaneduFiles
 *
 */
public class XaneduFileCreator {

    /**
     * Only one of _app and _ctx is set, depending on the constructor used. The methods here use
     * only _prefs.
     */
    private Activity _app;
    private Context _ctx;
    private EPubAgent _ePubAgent;
    private ArrayList<XanNote> _notes;
    private File _coursePackNotesFile;
    private String _uberNote;
    private String _uberNoteDate;

    private SharedPreferences _prefs;


    /** Constructor taking an Activity
     *
     * @param app
     * @param ePubAgent
     * @param notes
     * @param courseNotesDir
     * @param uberNote
     * @param uberNoteDate
     * @param notesFileName
     */
    public XaneduFileCreator(Activity app, EPubAgent ePubAgent, ArrayList<XanNote> notes, File courseNotesDir, String uberNote, String uberNoteDate, String notesFileName) {
        _app = app;
        _prefs = _app.getSharedPreferences("preferences", android.content.Context.MODE_PRIVATE);
        _ePubAgent = ePubAgent;
        _notes = notes;

        _uberNote = uberNote;
        _uberNoteDate = uberNoteDate;

        _coursePackNotesFile = new File(courseNotesDir, notesFileName);

    }

    /** Constructor taking a Context
     *
     * @param ctx
     * @param ePubAgent
     * @param notes
     * @param courseNotesDir
     * @param uberNote
     * @param uberNoteDate
     * @param notesFileName
     */
    public XaneduFileCreator(Context ctx, EPubAgent ePubAgent, ArrayList<XanNote> notes, File courseNotesDir, String uberNote, String uberNoteDate, String notesFileName) {
        _ctx = ctx;
        _prefs = _ctx.getSharedPreferences("preferences", android.content.Context.MODE_PRIVATE);
        _ePubAgent = ePubAgent;
        _notes = notes;

        _uberNote = uberNote;
        _uberNoteDate = uberNoteDate;

        _coursePackNotesFile = new File(courseNotesDir, notesFileName);

    }

    /** Write Document Notes to string
     *
     * @param notes
     * @return notes sorted by chapter on one big String
     *
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    public String writeNotesToXmlString(ArrayList<XanNote> notes) throws IOException, IllegalArgumentException, IllegalStateException {

        // grab user account info
        XanCredentials credentials = new XanCredentials(XanModel.getInstance().getContext());
        // Every note is written with this current user ID, not with note.userId.
        String userUUID = credentials.getUserID();

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", false);

        serializer.startTag(null, "root");

        serializer.startTag(null, "packID");
        serializer.text(_ePubAgent.getPackID());
        serializer.endTag(null, "packID");

        serializer.startTag(null, "userName");
        // The key is this literal string with the class path in it. Without a stored value,
        // "LocalUser" is written.
        String localuser_name = _prefs.getString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", "LocalUser");
        serializer.text(localuser_name);
        serializer.endTag(null, "userName");

        serializer.startTag(null, "userGUID");
        // Without a stored GUID, each call writes a new random UUID. Nothing is saved here, so two
        // calls can give different GUIDs.
        String localuser_guid = _prefs.getString("xan_localuser_uuid", UUID.randomUUID().toString());
        serializer.text(localuser_guid);
        serializer.endTag(null, "userGUID");

        // Add a last modified date
        serializer.startTag(null, "lastmodified");
        // lastmodified is the time of writing, not the time of the latest note.
        serializer.text(Utils.dateInMillisToXanDate(Calendar.getInstance().getTimeInMillis()));
        serializer.endTag(null, "lastmodified");

        // UberNote, note date not put out if this is null.
        if(_uberNote != null){

            serializer.startTag(null, "uberNote");
            serializer.text(_uberNote);
            serializer.endTag(null, "uberNote");

            serializer.startTag(null, "uberNoteUpdatedAt");
            serializer.text(_uberNoteDate);
            serializer.endTag(null, "uberNoteUpdatedAt");

        }

        // Along with needed lists used to sort contents and write notes to xml
        HashMap<String,String> chapterRefTitles = new HashMap<>();
        ArrayList<XanNote> Notes = new ArrayList<>();
        HashMap<String,ArrayList<XanNote>> notesByChap = new HashMap<>();

        // An empty list still produces a root holding only the header elements.
        if (!notes.isEmpty()){

            // Make the title associated with each article and emulate chapter structure
            for(XanNote note:notes)
                if(!chapterRefTitles.containsKey(note.chapterRelativeHref))
                    chapterRefTitles.put(note.chapterRelativeHref,note.chapterTitle);

            // Sort out the notes by the chapter they belong to
            for(String id : chapterRefTitles.keySet())
                notesByChap.put(id , sortNotesByChap(id, notes));

            // For each chapter and its id write out the notes
            for(String chapterRef_h : chapterRefTitles.keySet()) {

                // Grab the notes belonging to the chapter
                ArrayList<XanNote> chapNotes = notesByChap.get(chapterRef_h);

                // Parent Node
                serializer.startTag(null, "href");
                serializer.attribute("","value",chapterRef_h);
                serializer.attribute("","itemTitle",chapterRefTitles.get(chapterRef_h));

                // Write out all the notes in the chapter
                for (XanNote note : chapNotes) {

                    // Start with building the highlight text since it needs ascii translation
                    String rawString = note.highlightedText;

                    // highlightedText must be non-null. Each UTF-16 char above 127 becomes a hex
                    // entity, for example "café" becomes "caf&#xE9;". A surrogate pair becomes two
                    // entities.
                    char[] rawChars = rawString.toCharArray();
                    String tempStringHLText = "";

                    // Check all characters of string if greater then > 127 then use higher set
                    for (char item : rawChars) {

                        if (item > 127)
                            // Write as string hex to representation
                            tempStringHLText += "&#x" + Integer.toHexString(item).toUpperCase() + ";";
                        else
                            // Append as a string format
                            tempStringHLText += String.valueOf(item);
                    }

                    rawString = tempStringHLText;

                    serializer.startTag(null, "note");
                    serializer.attribute(null, "uniqueID", note.uniqueID);
                    serializer.attribute(null, "startXPath", note.startXPath);
                    serializer.attribute(null, "startOffset", note.startOffset);
                    serializer.attribute(null, "endXPath", note.endXPath);
                    serializer.attribute(null, "endOffset", note.endOffset);
                    serializer.attribute(null, "highlightType", note.highlightType);
                    serializer.attribute(null,"highlightedText", rawString);
                    serializer.attribute(null, "creationDate", note.creationDate);

                    serializer.attribute(null, "userID",  userUUID);

                    if(note.noteType != null && !note.noteType.isEmpty())
                        serializer.attribute(null, "type", note.noteType);

                    if(note.rects != null && !note.rects.isEmpty())
                        serializer.attribute(null, "rects", note.rects);

                    if (note.dbID != null)
                        serializer.attribute(null, "dbID", note.dbID);

                    // Every note gets this fixed appVersion, and note.appVersion is not read.
                    serializer.attribute(null, "appVersion", "4.0.3");

                    // Missing status and updated date are filled in on the note itself
                    if (note.status == null)
                        note.status = "active";
                    serializer.attribute(null, "status", note.status);

                    if (note.updatedDate == null)
                        note.updatedDate = note.creationDate;
                    serializer.attribute(null, "updatedDate", note.updatedDate);

                    // Only comments carry note text, and a comment without text gets an empty
                    // attribute.
                    if (note.isComment) {
                        String comment = (note.noteText != null ? note.noteText : "");
                        serializer.attribute(null, "note", comment);
                    }
                    serializer.endTag(null, "note");

                } // End per note insert loop

                serializer.endTag(null, "href");

            } // End href_h insert loop

        } // end if check for empty note arraylist

        serializer.endTag(null, "root");
        serializer.endDocument();

        return writer.toString();

    }

    /**
     * Writes to the file fixed in the constructor.
     */
    public void writeXaneduFileFromXmlString(String xmlString) throws FileNotFoundException, SecurityException, IOException {
        FileUtils.writeStringToFile(_coursePackNotesFile,xmlString);
    }


    /**
     *
     * @param chapterHref
     * @param notes
     * @return all notes in the arraylist belonging to the given chapter
     */
    private ArrayList<XanNote> sortNotesByChap(String chapterHref, ArrayList<XanNote> notes) {

        // Hrefs are compared ignoring case, and the list keeps input order.
        ArrayList<XanNote> sorted = new ArrayList<XanNote>();
        for (XanNote note: notes)
            if (chapterHref.equalsIgnoreCase(note.chapterRelativeHref))
                sorted.add(note);
        return sorted;
    }

    public void addChapterNode(XanNote note){

    }

    public void appendChapterNode(XanNote note){

    }

}
