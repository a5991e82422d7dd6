package com.DormeDex.reader.classes.helpers;

/**
 * This class contains the contents of the Master note for a particular coursePackId.
 */
public class MasterNoteSearchResult {
	
	/**
	 * This is the text that comprises the Master note.
	 */
	public String masterNote;
	
	/**
	 * This is the coursepackId used to store the note.
	 */
	public String coursePackId;

	/**
	 * Both values are stored as given; null is accepted.
	 */
	public MasterNoteSearchResult(String masterNote, String coursePackId) {
		super();
		this.masterNote = masterNote;
		this.coursePackId = coursePackId;
	}
	
}
