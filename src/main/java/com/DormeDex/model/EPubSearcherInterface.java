/*
 * Callbacks for EPubSearcher, both invoked on its search thread: updateEPubSearcherResults after
 * each pack with hits, and finishedEPubSearcher once at the end.
 */
package com.DormeDex.model;

import com.DormeDex.reader.classes.helpers.SearchResultWrapper;

import java.util.ArrayList;
import java.util.Hashtable;

public interface EPubSearcherInterface {
	
	public void finishedEPubSearcher(int errorLevel, String errorMessage, Hashtable<String, ArrayList<SearchResultWrapper>> searchResults);
	
	public void updateEPubSearcherResults(Hashtable<String, ArrayList<SearchResultWrapper>> searchResults);
}
