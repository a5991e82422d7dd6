/*
 * Holds one user's note data for a pack: identity strings, the uberNote, a collaborator flag and
 * note collections. The constructor sets the collections to an empty list and map so they start
 * out non-null.
 */
package com.DormeDex.reader.classes.helpers;

import java.util.ArrayList;
import java.util.HashMap;

public class Collaborator {
	
	public String   lastModified;
	public String   userName;
	public String   userGUID;
	public String   packId;
	public String   uberNote;
	public Boolean  isCollaborator;
	
	public ArrayList<ArrayList<XanNote>> notesByChapter;
	public HashMap<String, String> 		 chapters;
	public ArrayList<XanNote> 			 notes;

	public Collaborator() {
		notesByChapter = new ArrayList<ArrayList<XanNote>>();
		chapters = new HashMap<String, String>();
		notes = new ArrayList<XanNote>();
	}
	
	public boolean isSameUser(Object o) {
		if ((o == null) || (!(o instanceof Collaborator))) {
			return false;
		} else {
			Collaborator c = (Collaborator) o;
			// Matches on userGUID ignoring case, so "ABC" and "abc" count as the same user, and
			// all other fields are ignored.
			return c.userGUID.equalsIgnoreCase(userGUID);
		}
	}
	
	public String toString() {
		return userName + ", " + userGUID + ", " + packId + ", " + lastModified + ",\n" + uberNote + ", " + isCollaborator;
	}

}
