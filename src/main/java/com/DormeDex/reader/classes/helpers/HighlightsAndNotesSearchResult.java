package com.DormeDex.reader.classes.helpers;

/**
 * A search hit in one of the user's notes: the note, the spine key of its chapter, the wrapped
 * result locating its highlighted text in that chapter, and whether the term matched the note
 * (true) or only its highlight (false).
 */
public class HighlightsAndNotesSearchResult {
	public XanNote note;
	public String chapSpineKey;
	public SearchResultWrapper searchResultWrapper;
	public boolean isNoteResult;
}
