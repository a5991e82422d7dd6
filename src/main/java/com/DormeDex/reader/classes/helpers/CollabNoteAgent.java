/*
 * Reads collaborator notes from .xanedu files under the xan_notes folder on external storage and
 * turns each one into a Collaborator through XaneduFileSAXParser, always passing the stored user
 * GUID. populateCollaborator parses one file or stream into the single Collaborator that
 * getCollaborator returns. getCollaboratorNotesForPack lists the files whose names contain a pack
 * ID and parses each of them. It then groups the results by userGUID and folds every group of more
 * than one into a single Collaborator with mergeNotes.
 */
package com.DormeDex.reader.classes.helpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.DormeDex.reader.parsers.XaneduFileSAXParser;
import com.DormeDex.reader.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CollabNoteAgent{

	final private static String	TAG = "CollabAgent";

	private Collaborator 			_collab 		= null;
	
	private Document                _note;
	private boolean                 _isCollaborator = false;
	private String                  _lastModified;
	
	private ArrayList<ArrayList<XanNote>>    _notesByChapter      = new ArrayList<ArrayList<XanNote>>();
    private HashMap<String, String>          _chapters            = new HashMap<String, String>();
    private ArrayList<XanNote>               _notes               = new ArrayList<XanNote>();
    
	private String[]                _userListForPack;
	private String                  _userName;
	private String                  _userGUID;
	private String                  _userGuid;
	private String                  _packID;     
	private String                  _uberNote;
	private boolean                 _isActive;
	private Boolean                 _isSelected;

	private XanEduDbAgent           _dbAgent;
	private Activity                _app;
	private NodeList                _chapterList;
	private Collaborator[]          _collabArray;
	
	
	
	
	
	
	private CollabNoteAgent() {
		
	}
    
    /**
     * Takes the local user GUID from the private "preferences" store. When the key is missing, a
     * new random UUID is generated and is not saved here, so each such agent gets a different one.
     */
    public CollabNoteAgent(Activity activity) {
    	_app = activity;
		SharedPreferences prefs = _app.getSharedPreferences("preferences", Activity.MODE_PRIVATE);
		_userGuid = prefs.getString("xan_localuser_uuid", UUID.randomUUID().toString());
    }
    
    /**
     * Sets _userGUID, which getUserGUID returns, and _userGuid, which the parse methods read.
     */
    public CollabNoteAgent(String userGUID) {
    	_userGUID = userGUID;
    	_userGuid = userGUID;
    }
    
    
    /**
     * Replaces _collab with a fresh Collaborator before parsing, so a caught and printed failure
     * leaves an empty Collaborator rather than the previous one. On success _collab holds whatever
     * the parser returns, not necessarily the object passed in.
     */
    public void populateCollaborator(String articleId, File file) {
    	try 
    	{
        	if (_collab != null) {
        		_collab = null;
        	}
        	
        	_collab = new Collaborator();
    		
    		XaneduFileSAXParser xfsp = new XaneduFileSAXParser();
    		
    		_collab = xfsp.parseXaneduFile(_collab, _userGuid, file);
    		
    	} catch (Exception pce) {
    		pce.printStackTrace();
    	} 	
    	
    }

    /**
     * Works like the File version, but parser exceptions propagate to the caller, and _collab is
     * then left as the empty Collaborator created just below.
     */
    public void populateCollaborator(String articleId, InputStream is) throws ParserConfigurationException,
            SAXException, IOException {
		if (_collab != null) {
			_collab = null;
		}
		
		_collab = new Collaborator();
		
		XaneduFileSAXParser xfsp = new XaneduFileSAXParser();
		
		_collab = xfsp.parseXaneduIS(_collab, _userGuid, is);
    }

    /**
     * Matches ".xanedu" anywhere in the name, so "a.xanedu.bak" passes as well as "a.xanedu".
     */
    private FileFilter _xaneduFilter = new FileFilter() {
        // inline anonymous class fileflter
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            if (name.contains(".xanedu")) {
                return true;
            }
            return false;
        }
    };
    
    /**
     * Precondition: collabArray is non-empty, since its last element is read without a check.
     * After sorting with XanEduFileComparator, the last entry is copied as the base, with null
     * strings turned into "" and a null isCollaborator into false. The other entries are then
     * folded in from the end toward index 0.
     */
    private Collaborator mergeNotes(ArrayList<Collaborator> collabArray) {
    	

    	Collaborator retval;
    	
    	Collections.sort(collabArray, new XanEduFileComparator());
    	
    	Collaborator dup = collabArray.get(collabArray.size()-1);
    	
    	retval = new Collaborator();
    	retval.notes = (dup.notes == null) 		 ? null 			 : new ArrayList<XanNote>(dup.notes);
    	retval.uberNote = (dup.uberNote == null) ? ""	 				 : new String (dup.uberNote);
    	retval.userName = (dup.userName == null) ? ""			 		 : new String (dup.userName);
    	retval.userGUID = (dup.userGUID == null) ? ""			 		 : new String (dup.userGUID);
    	retval.isCollaborator = (dup.isCollaborator == null) ? false 	 : new Boolean(dup.isCollaborator);
    	retval.lastModified = (dup.lastModified == null) ? ""  			 : new String (dup.lastModified);
    	retval.packId = (dup.packId == null) ? "" 			 			 : new String (dup.packId);
    	
    	// The base's uberNote wins if it is non-empty. Otherwise the first non-empty one met while
    	// walking toward index 0 is taken, and no later entry replaces it.
    	boolean uberClaimed = ((retval.uberNote == null) || (retval.uberNote.equals(""))) ? false : true;
    
    	for (int i = collabArray.size()-2; i >= 0; i--) {
    		
    		dup = collabArray.get(i);
    		
	    	if (!uberClaimed) {
	    		if ((dup.uberNote != null) && (!dup.uberNote.equals(""))) {
	    			uberClaimed = true;
	    			
	    			retval.uberNote = dup.uberNote;
	    		}
	    	}
	    	
			// Notes are unioned by uniqueID, and on a clash the note already in retval is kept:
			// base A,B plus dup B',C gives A,B,C with B taken from the base. Because the list is
			// rebuilt from Hashtable.values(), note order is not preserved.
			Hashtable<String, XanNote> hashtable = new Hashtable<String, XanNote>();

			// store the union of the two in the hashtable
			// this first block transfers retval's notes
			
			XanNote note, note2;
			for (Iterator<XanNote> it = retval.notes.iterator(); it.hasNext(); ) {
				note = it.next();
				hashtable.put(note.uniqueID, note);
			}
			
			// transfer dup notes.
			
			for (Iterator<XanNote> it = dup.notes.iterator(); it.hasNext(); ) {
				note2 = it.next();
				if (!hashtable.containsKey(note2.uniqueID)) {
					hashtable.put(note2.uniqueID, note2);
				}

			}
			
			// create the final notes list
			retval.notes = new ArrayList<XanNote>(hashtable.values());
    	}		
		
    	return retval;
    }
    
    
    public String getPackID() {
    	return _packID;
    }
    
    public String getUserName() {
    	return _userName;
    }
    
    public String getUserGUID() {
    	return _userGUID;
    }
    
    public String getLastModified() {
    	// Throws if _lastModified is non-null and contains no "T".
    	String lastModTime = (_lastModified == null) ? null : _lastModified.substring(0, _lastModified.indexOf("T"));
    	return _lastModified;
    }    
    
    public String getUberNote() {
    	return _uberNote;
    }
    
    public Document getNoteDoc() {
    	return _note;
    }
    
    public ArrayList<XanNote> getXanNotes() {
    	return _notes;
    }
    
    public Collaborator getCollaborator() {
    	return _collab;
    }
    
    /**
     * Lists all .xanedu note files in the notes folder on external storage.
     */
    public ArrayList<File> getAllNotesInMemoryList() {
        ArrayList<File> notesForPack = new ArrayList<File>();
        File noteFolderForPack = new File(Environment
                .getExternalStorageDirectory(), "/xan_notes/");
        if (FileUtils.isFolder(noteFolderForPack)) {
            File[] notesDir = noteFolderForPack.listFiles(_xaneduFilter);
            if (notesDir == null) {
                return notesForPack;
            }
            notesForPack.addAll(0, Arrays.asList(notesDir));
        }
        return notesForPack;
    }
    
    
    
    
    /**
     * Matching is a plain substring test, so a pack ID of "12" also selects files named for "123",
     * and an empty ID selects every .xanedu file.
     */
    public ArrayList<File> getNotesListByPackId(final String courseNameSubstring) {
		FileFilter allnotesbyPackId = new FileFilter() {
			@Override
			public boolean accept(File candidate) {
	            if (candidate.getName().contains(".xanedu") && (candidate.getName().contains(courseNameSubstring))) {
	            	return true;
	            }
	            else {
	                return false;
	            }
			}
	    };
	    	
        ArrayList<File> notesForPack = new ArrayList<File>();
		File notesDir = new File(Environment
				.getExternalStorageDirectory(), "/xan_notes/");
		if (FileUtils.isFolder(notesDir)) {
			File[] notesDirContent = notesDir.listFiles(allnotesbyPackId);
			// listFiles returns null on an I/O error, and that case is reported as an empty list,
			// the same as a missing folder.
			if (notesDirContent == null) {
				return notesForPack;
			}
			notesForPack.addAll(0, Arrays.asList(notesDirContent));
		}
		return notesForPack;
    }
    
    
    /**
     * Works like getNotesListByPackId, but the name must also contain the user substring. The two
     * substrings may appear in any order or overlap.
     */
    public ArrayList<File> getNotesListByUserAndPack(final String courseUserSubstring, final String courseNameSubstring) {
		FileFilter allnotesbyPackId = new FileFilter() {
			@Override
			public boolean accept(File candidate) {
	            if (candidate.getName().contains(".xanedu") && (candidate.getName().contains(courseUserSubstring)) &&  (candidate.getName().contains(courseNameSubstring))) {
	            	return true;
	            }
	            else {
	                return false;
	            }
			}
	    };
	    	
        ArrayList<File> notesForPack = new ArrayList<File>();
		File notesDir = new File(Environment
				.getExternalStorageDirectory(), "/xan_notes/");
		if (FileUtils.isFolder(notesDir)) {
			File[] notesDirContent = notesDir.listFiles(allnotesbyPackId);
			if (notesDirContent == null) {
				return notesForPack;
			}
			notesForPack.addAll(0, Arrays.asList(notesDirContent));
		}
		return notesForPack;
    }
    
    
    /**
     * Returns one Collaborator per distinct userGUID among the pack's files, in Hashtable
     * enumeration order rather than file order, or an empty list when no file matches.
     */
    ArrayList<Collaborator> getCollaboratorNotesForPack(String packId) {
    	ArrayList<Collaborator> collaboratorsPack = new ArrayList<Collaborator>();
    	ArrayList<File> allnotesopt = new ArrayList<File>();
    	Collaborator possibleDuplicate;
    	Enumeration<String> e;
    	
		Hashtable<String, ArrayList<Collaborator>> hashtable = new Hashtable<String, ArrayList<Collaborator>>();

		allnotesopt = getNotesListByPackId(packId);

    	if (!allnotesopt.isEmpty()) {
    		
    		boolean isUnique = true;
    		
			for (File xanedu : allnotesopt) {
            	possibleDuplicate = new Collaborator();
            	
            	try {
            		// If parsing throws, possibleDuplicate stays the empty Collaborator made
            		// above, whose userGUID is null, so the check below drops it.
            		possibleDuplicate = new XaneduFileSAXParser().parseXaneduFile(possibleDuplicate, _userGuid, xanedu);
                               
                } catch (Exception e1) {
                    e1.printStackTrace();
            		Log.wtf(TAG, e1.toString());
                } 	
            	
            	
            	// Entries without a userGUID are skipped, so if every file fails to parse the
            	// result is empty even though files were found.
            	if ((possibleDuplicate != null) && (possibleDuplicate.userGUID != null)) {

            		// Grouping uses exact string keys, so GUIDs that differ only in case form
            		// separate groups, unlike Collaborator.isSameUser.
            		if (hashtable.containsKey(possibleDuplicate.userGUID)) {
            			hashtable.get(possibleDuplicate.userGUID).add(possibleDuplicate);
            			
            			// A single repeated GUID anywhere switches the whole result to the merging
            			// branch below.
            			isUnique = false;

                		
            		} else {
            			ArrayList<Collaborator> dupList = new ArrayList<Collaborator>();
            			dupList.add(possibleDuplicate);
                		
            			hashtable.put(possibleDuplicate.userGUID, dupList);
            		}
            		
            	}
            	
            }
			
			
			if (!isUnique) {
				
				for(e = hashtable.keys(); e.hasMoreElements(); ) {
					
					String localGUID = e.nextElement();
					ArrayList<Collaborator> dupList = hashtable.get(localGUID);
					
					Collaborator toSendUp = null;
					
					// mergeNotes is reached only with two or more entries, which meets its
					// non-empty precondition.
					if (dupList.size() > 1) {
						toSendUp = mergeNotes(dupList);
					} else {
						toSendUp = dupList.get(0);
					}
					
					collaboratorsPack.add(toSendUp);					
					
				}
								
			} else {
				
				// With no repeats every group holds exactly one entry, so taking index 0 loses
				// nothing.
				for(e = hashtable.keys(); e.hasMoreElements(); ) {
					ArrayList<Collaborator> dupList = hashtable.get(e.nextElement());
					
					Collaborator toSendUp = dupList.get(0);
					
					collaboratorsPack.add(toSendUp);
				}

			}
    	} else {
    		return new ArrayList<Collaborator>();
    	}
    	
    	
    	
    	return collaboratorsPack; 
    }

}
