package com.DormeDex.reader.classes.helpers;

import java.util.ArrayList;

/**
 * Local user identity for note taking, with the notes of that user.
 */
public class LocalUser {

	/**
	 * hasNotes is set on its own and is not derived from notesList.
	 */
	public String userId;
	public String userName;
	public boolean hasNotes;
	public ArrayList<XanNote> notesList = new ArrayList<XanNote>();

}
