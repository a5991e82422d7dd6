/*
 * Loads and saves one local user's notes and master note for a course pack as a ".xanedu" file in
 * the app-private "local_user_notes" directory. Each pack's file name is the pack id, then a space
 * and the user id when the credentials hold a non-empty one, then ".xanedu". The Activity
 * constructor reads the current pack's file at once through populateLocalUserNotes, which fills
 * _notes, _masterNote and _masterNoteDate for the getters. createNotesFile writes a list out
 * through XaneduFileCreator, and inactivateNoteAndSaveNotesFile marks a note, writes and reads the
 * file back.
 */
package com.DormeDex.reader.classes.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.reader.parsers.XaneduFileSAXParser;
import com.DormeDex.reader.utils.Utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LocalUserNoteAgent {

	private static final String TAG = "LocalUserNoteAgent";

	
	private EPubAgent _ePubAgent;

	private File _notesDir;

	private Activity _app;
	
	private Context _context;
	
	private XanCredentials _creds;
	
	private ArrayList<XanNote> _notes = new ArrayList<XanNote>();

	private String _masterNote;
	
	private String _masterNoteDate;
	
	// Filter for .xanedu files
	private FileFilter _xaneduFilter = new FileFilter() {
		@Override
		public boolean accept(File f) {
			// Matches ".xanedu" anywhere in the name, so "pack.xanedu.bak" is accepted as well as
			// "pack.xanedu".
			return f.getName().contains(".xanedu");
		}
	};

	public LocalUserNoteAgent(final Activity activity, final EPubAgent ePubAgent) {
			this._app = activity;
			// getDir creates the private directory when it does not exist yet, so later File
			// lookups and writes have a real parent directory.
			this._notesDir = _app.getDir("local_user_notes", Context.MODE_PRIVATE);
			this._ePubAgent = ePubAgent;
			this._context = _ePubAgent.get_ctx();
			this._creds = new XanCredentials( this._context );
			// Any load failure, including a pack with no notes file yet, is only printed; _notes
			// then stays the empty list and the master note fields stay null.
			try {
				this.populateLocalUserNotes(_ePubAgent.getPackID());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Leaves _app and _ePubAgent null, while createNotesFile and inactivateNoteAndSaveNotesFile
	 * read them, so those two calls need an agent built with the Activity constructor.
	 */
	public LocalUserNoteAgent(Context ctx) {
		this._context = ctx;
		this._creds = new XanCredentials( this._context );
		this._notesDir = this._context.getDir("local_user_notes", Context.MODE_PRIVATE);
	}

	/**
	 * Writes the given notes and master note to the notes file of the current pack.
	 */
	public void createNotesFile( ArrayList< XanNote> notes, String localUserMasterNote, String localUserMasterNoteDate) {
		// Keeps the caller's list itself, not a copy, as the list that
		// inactivateNoteAndSaveNotesFile later writes back.
		_notes = notes;
		String packID = _ePubAgent.getPackID();
		String ID = "";
		String ePubNoteFileName = "";
		if(!_creds.getUserID().isEmpty()){
			ID = " " + _creds.getUserID();
		}
		// For pack "123" and user id "u9" this gives "123 u9.xanedu"; with an empty user id it
		// gives "123.xanedu".
		ePubNoteFileName = packID + ID;
		ePubNoteFileName += ".xanedu";
		XaneduFileCreator xfc = new XaneduFileCreator(_app, _ePubAgent, notes, _notesDir, localUserMasterNote, localUserMasterNoteDate, ePubNoteFileName);

		String xaneduString = "";
		
		// If the XML text cannot be built the method returns before writing, so an existing notes
		// file stays as it was.
		try {
			// generate xanedu format:
			xaneduString = xfc.writeNotesToXmlString(_notes);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		try {
			// write xanedu format to disk
			xfc.writeXaneduFileFromXmlString(xaneduString);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void populateLocalUserNotes(String packId) throws ParserConfigurationException, SAXException, IOException, FileNotFoundException
	{
		// Null means no regular file with this pack's name, which the caller sees as
		// FileNotFoundException.
		File localNoteFile = getNotesFileByPackId( packId );

		if(localNoteFile == null) throw new FileNotFoundException();

		_notes = new XaneduFileSAXParser().parseLocalUserNotesFromFile( localNoteFile );

		// The master note comes from a second, separate parse, so a failure here leaves _notes
		// already replaced by the first parse.
		Pair<String, String> uberNotePair = new XaneduFileSAXParser().parseLocalUserUberNoteFromFile( localNoteFile );
		_masterNote = uberNotePair.first; // the note
		_masterNoteDate = uberNotePair.second; // the modified date
	}

	private File getNotesFileByPackId( String packId ) {
		String ePubNoteFileName = "";
		String ID = "";
		if(!_creds.getUserID().isEmpty()){
			ID = " " + _creds.getUserID();
		}
		ePubNoteFileName = packId + ID;
		
		ePubNoteFileName += ".xanedu";

		File localUserNotesFile = new File( _notesDir, ePubNoteFileName );

		// A directory with the same name counts as no file.
		if ( localUserNotesFile.exists() && localUserNotesFile.isFile() ) {
			return localUserNotesFile;
		}
		return null;
	}
	
	/**
	 * This returns a File object pointing to the location of the .xanedu file for a given coursePackId
	 */
	public File getNotesFileForPackId(String packId) {
		String ePubNoteFileName = "";
		String ID = "";
		if(!_creds.getUserID().isEmpty()){
			ID = " " + _creds.getUserID();
		}
		ePubNoteFileName = packId + ID;
		ePubNoteFileName += ".xanedu";
		File localUserNotesFile = new File(_notesDir, ePubNoteFileName);
		// Unlike getNotesFileByPackId, the path is returned whether or not the file exists.
		return localUserNotesFile;
	}

	public ArrayList< XanNote> getLocalUserXanNotes() {
		return _notes;
	}
	
	public String getLocalUserMasterNote() {
		return _masterNote;
	}
	
	public String getLocalUserMasterNoteDate() {
		return _masterNoteDate;
	}

	public void inactivateNoteAndSaveNotesFile(final XanNote xanNote, String localUserMasterNote, String packId, String localUserMasterNoteDate) {
		// Stamps the note with the current time, converted from epoch milliseconds to the notes'
		// date format.
		xanNote.updatedDate = Utils.dateInMillisToXanDate(Calendar.getInstance().getTime().getTime());
		xanNote.status = "inactive";
		
		try {
			// The whole _notes list is written, so the new status is saved only when xanNote is an
			// element of it; the reload then replaces _notes and the master note from disk, and
			// any exception from either step is discarded.
			this.createNotesFile( _notes, localUserMasterNote, localUserMasterNoteDate );
			this.populateLocalUserNotes(packId);
		} catch (Exception e) {
		}
	}

}
