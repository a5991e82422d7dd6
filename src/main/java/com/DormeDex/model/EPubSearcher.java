/*
 * Searches one or more epub course packs for a term on a background thread and reports the hits
 * through EPubSearcherInterface. Each start method resets the shared fields, fills mPackList and
 * starts a new thread running run(). For each pack, run() loads the epub through EPubOpenTask if
 * needed and waits until mHandler sets mEPubInfo or mError. It then searches each spine item as
 * PDF or XHTML, checks local highlights and notes for that item, and finally checks the pack's
 * uber note. Hits are collected per pack ID in mSearchResults, and stopExecution() ends the work
 * at the next checkpoint.
 */
package com.DormeDex.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.DormeDex.XanApplication;
import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.EPubInfoObject;
import com.DormeDex.reader.classes.helpers.EPubOpenTask;
import com.DormeDex.reader.classes.helpers.HighlightsAndNotesSearchResult;
import com.DormeDex.reader.classes.helpers.LocalUserNoteAgent;
import com.DormeDex.reader.classes.helpers.MasterNoteSearchResult;
import com.DormeDex.reader.classes.helpers.PdfSearchResult;
import com.DormeDex.reader.classes.helpers.SearchResultWrapper;
import com.DormeDex.reader.classes.helpers.XHTMLSearchResult;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.interfaces.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import org.xml.sax.SAXException;

public class EPubSearcher implements Runnable {
	/***************************************************************************************************************************
     CONSTANTS
    ***************************************************************************************************************************/
	private final String TAG = "EPubSearcherThread";
	
	/***************************************************************************************************************************
     CLASS DATA MEMBERS
    ***************************************************************************************************************************/
	private Handler handler_;
	private EPubSearcherInterface mCallback;
	private SharedPreferences mPrefs;
	private Context mCtx;
	/**
	 * Written by mHandler when a load completes and polled by the worker thread in loadEPub, hence
	 * volatile; null means no epub is loaded for the current pack.
	 */
	private volatile EPubInfoObject mEPubInfo;
	private String mSearchTerm;
	/**
	 * Pack IDs in search order: one entry in pack mode, one per bookshelf item in library mode.
	 */
	private ArrayList<String> mPackList = new ArrayList<String>();
	private ArrayList<BookshelfItem> mBookshelfItems = new ArrayList<BookshelfItem>();
	/**
	 * Maps pack ID to that pack's hits; a pack gets an entry only when it has at least one hit,
	 * and this same table is passed to both callbacks.
	 */
	private Hashtable<String, ArrayList<SearchResultWrapper>> mSearchResults = new Hashtable<String, ArrayList<SearchResultWrapper>>();
	/**
	 * In library mode run() reopens every pack; in pack mode it first tries to reuse the clone
	 * passed to startEPubSearcherForPack.
	 */
	private boolean mIsLibrary = false;
	private volatile boolean mStop = false;
	/**
	 * 0 means no error, and mHandler sets 1 on a load failure; run() resets it before each pack,
	 * so the value passed to finishedEPubSearcher reflects only the last pack attempted.
	 */
	private volatile int mError;
	private String mErrorMessage;

	
	/**
	 * Single-pack search; mPrefs is not reassigned here, so EPubOpenTask receives whatever an
	 * earlier library search stored.
	 */
	public void startEPubSearcherForPack(EPubSearcherInterface callback, Handler handler, EPubInfoObject epubObject, String packID, String searchTerm) {
		this.mCallback = null;
		this.mEPubInfo = null;
		this.mSearchTerm = null;
		this.handler_ = null;
		mStop = false;
		this.mCtx = XanModel.getInstance().getContext();
		
		this.mCallback = callback;
		this.handler_ = handler;
		// The clone lets run() skip loading when its pack ID matches packID.
		mEPubInfo = epubObject.clone();
		this.mSearchTerm = searchTerm;
		mPackList.clear();
		mPackList.add(packID);
		mSearchResults.clear();
		mIsLibrary = false;
		Thread thread = new Thread(this);
		thread.start();
	}

	public void startEPubSearcherForLibrary(EPubSearcherInterface callback, Handler handler, SharedPreferences prefs, ArrayList<BookshelfItem> bookshelfItems, String searchTerm) {
		this.mCallback = null;
		this.mEPubInfo = null;
		this.mSearchTerm = null;
		this.mPrefs = null;
		this.handler_ = null;
		mStop = false;
		this.mCtx = XanModel.getInstance().getContext();
		
		this.mPrefs = prefs;
		this.mCallback = callback;
		this.handler_ = handler;
		this.mSearchTerm = searchTerm;
		this.mIsLibrary = true;
		mSearchResults.clear();
		mPackList.clear();
		mBookshelfItems.clear();
		
		mBookshelfItems.addAll(bookshelfItems);
		// mPackList was just cleared, so add(i, ...) appends; three bookshelf items give pack IDs
		// at indices 0, 1 and 2, in bookshelf order.
		for (int i = 0; i < bookshelfItems.size(); i++) {
			BookshelfItem bookshelfItem = bookshelfItems.get(i);
			String pacId = bookshelfItem.getCPID();
			mPackList.add(i, pacId);
		}
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Runs on the thread started by a start method, so both callbacks are invoked on that thread,
	 * not the caller's.
	 */
	@Override
	public void run() {
		
		for (int i = 0; i < mPackList.size(); i++) {

			// Stop is checked once per pack here and once per spine item below.
			if (mStop) break;
			
			mError = 0;
			mErrorMessage = "";
			String pacId = mPackList.get(i);
			
			// Null pack IDs are skipped without changing the results.
			if (pacId != null) {
				
				if (mIsLibrary) {
					// Different book, so open it
					loadEPub(pacId);
				} else {
					// Reuses the loaded epub only when it belongs to this pack; otherwise loadEPub
					// replaces it.
					if (mEPubInfo == null || !mEPubInfo.mEPubAgent.getPackID().equals(pacId)) {
						loadEPub(pacId);
					}
				}
				
				// mEPubInfo can still be null when the load wait ended because of mStop.
				if (mError == 0 && mEPubInfo != null) {
					
					// Begin the search after loading is complete
					EPubAgent epubAgent = mEPubInfo.mEPubAgent;
					ArrayList<String> spineIDs = epubAgent.getSpine();
					ArrayList<SearchResultWrapper> searchResults = new ArrayList<SearchResultWrapper>();
					
					for (int x = 0; x < spineIDs.size(); x++) {
						if (mStop) break;						
						// A spine item counts as PDF only when its manifest href ends in "pdf",
						// e.g. "chap1.pdf"; everything else is parsed as XHTML.
						boolean isPDF = epubAgent.getManifest().getHrefById( spineIDs.get(x) ).endsWith("pdf");
						ArrayList<SearchResultWrapper> pdfResults = null;
						ArrayList<SearchResultWrapper> xhtmlResults = null;
						
						if (isPDF) {

							pdfResults = searchPdfForString(epubAgent.getItemPath(x));
							
							if (pdfResults != null && pdfResults.size() > 0) {
								
								// add the small amount of extra info the epub search interface needs
								for(SearchResultWrapper wrapper : pdfResults) {
									// PDF hits come back without chapter context, so the chapter
									// title, spine key and pack ID are filled in here.
									wrapper._pdfSearchResults.setPageTitle(epubAgent.getChapterTitle(x));
									wrapper._pdfSearchResults.setChapSpineKey(spineIDs.get(x));
									wrapper._pacID = pacId;
								}
								
								searchResults.addAll(pdfResults);
							}
						} else {
							// XHTML hits already carry title, spine key and pack ID from
							// buildSearchResultForXHTML.
							xhtmlResults = searchXhtmlForString(epubAgent.getItemPath(x), x);
							
							if(xhtmlResults != null && xhtmlResults.size() > 0) {
								searchResults.addAll(xhtmlResults);
							}
						}
						
						// Notes are reread for every spine item; searchHighlight and searchNote
						// then keep only notes whose chapter href equals this spine item's href,
						// so each note is matched in its own chapter.
						List<XanNote> notesAndHighlights =  getHighlightsAndNotes(pacId);
						// search the highlighted text in search results
						for(XanNote xanNote : notesAndHighlights) {
							
							// This pre-check uses a case-sensitive contains, unlike the
							// case-insensitive matching used to locate XHTML hits.
							if(xanNote.highlightedText.contains(mSearchTerm)) {
								searchHighlight(pacId, epubAgent, spineIDs, searchResults, x, isPDF, xanNote);
							}
							
						}
						// now search the note text in search results
						for(XanNote xanNote : notesAndHighlights) {
							
							// Notes without note text cannot match the note search.
							if(xanNote.noteText == null)
							{
								continue;
							}
							
							if(xanNote.noteText.contains(mSearchTerm)) {
								// A note whose highlight and note text both contain the term
								// yields two results, one from each loop, told apart by
								// isNoteResult.
								searchNote(pacId, epubAgent, spineIDs, searchResults, x, isPDF, xanNote);
							}
							
						}
					}
					
					// Check for uber note results 
					XanEduDbAgent db = new XanEduDbAgent(mCtx);
					// The uber note is checked once per pack, after all spine items.
					String uberNoteText = db.getUberNoteByPackId(pacId);
							
					if(uberNoteText.contains(mSearchTerm)) {
						searchResults.add(new SearchResultWrapper(new MasterNoteSearchResult(uberNoteText, pacId)));
					}
					
					// Check if searchResults is empty (no results for a particular book)
					if (searchResults.size() > 0) {
						// The callback receives the whole table so far, including earlier packs,
						// each time a pack adds hits.
						mSearchResults.put(pacId, searchResults);	
						
						mCallback.updateEPubSearcherResults(mSearchResults);
					}
				}
			}
		}

		// Valid search results notice
		mCallback.finishedEPubSearcher(mError, mErrorMessage, mSearchResults);
	}
	
	/**
	 * Searches and adds Highlights (and Notes - Highlights may have associated notes) texts to the provided 
	 * searchResults array.  
	 * 
	 * @param pacId
	 * @param epubAgent
	 * @param spineIDs
	 * @param searchResults
	 * @param x
	 * @param isPDF
	 * @param xanNote
	 */
	private void searchHighlight(String pacId, EPubAgent epubAgent, ArrayList<String> spineIDs, 
			ArrayList<SearchResultWrapper> searchResults, int x, boolean isPDF, XanNote xanNote) {
		
		// Safety check just in case a method calling this does not do a pre-check
		if(!xanNote.doesHighlightedTextMatch(mSearchTerm) 
				&& !xanNote.doesNoteMatch(mSearchTerm)) {
			// Returns without adding anything when neither the highlight nor the note text
			// matches.
			return;
		}
		
		// Href of the current spine item; the note is used only when its own chapter href equals
		// it.
		String chapterRelativeHref = epubAgent.getManifest().getHrefById( spineIDs.get(x) );
		
		if(xanNote.chapterRelativeHref.equals(chapterRelativeHref)) {
			
			String chapterFullPath = epubAgent.getItemPath(x);
			
			HighlightsAndNotesSearchResult highlightsAndNotesSearchResult = new HighlightsAndNotesSearchResult();
			
			highlightsAndNotesSearchResult.note = xanNote;
			highlightsAndNotesSearchResult.chapSpineKey = spineIDs.get(x);
			
			// search highlighted text
			if(isPDF) {
				// Re-searches the chapter for the full highlighted text, and the first hit becomes
				// the locator for this result.
				List<SearchResultWrapper> pdfSearchResults = searchPdfForString(xanNote.highlightedText, chapterFullPath);
				
				// When the highlighted text is not found in the chapter, no result is added.
				if(pdfSearchResults.size() <= 0) {
					return;
				}
				highlightsAndNotesSearchResult.searchResultWrapper = pdfSearchResults.get(0);
				highlightsAndNotesSearchResult.searchResultWrapper._pdfSearchResults.setPageTitle(epubAgent.getChapterTitle(x));
				highlightsAndNotesSearchResult.searchResultWrapper._pdfSearchResults.setChapSpineKey(spineIDs.get(x));
				highlightsAndNotesSearchResult.searchResultWrapper._pacID = pacId;
				// Marks the locator as coming from a PDF spine item.
				highlightsAndNotesSearchResult.searchResultWrapper._pdfArticle = true;
				// False marks a highlight hit; searchNote sets true for the same structure.
				highlightsAndNotesSearchResult.isNoteResult = false;
			} else {
				
				List<SearchResultWrapper> xhtmlResults = searchXhtmlForString(xanNote.highlightedText, chapterFullPath, x);
				
				if(xhtmlResults.size() <= 0) {
					return;
				}
				
				highlightsAndNotesSearchResult.searchResultWrapper = xhtmlResults.get(0);
				highlightsAndNotesSearchResult.isNoteResult = false;
			}
			
			// The outer wrapper holds the highlight result, and the located hit is nested inside
			// it.
			SearchResultWrapper wrapper = new SearchResultWrapper(highlightsAndNotesSearchResult);
			wrapper._pacID = pacId;
			searchResults.add(wrapper);
		}
	}
	
	/**
	 * Should be called after searchHighlight to add notes to the provided searchResults 
	 * array.  
	 * 
	 * @param pacId
	 * @param epubAgent
	 * @param spineIDs
	 * @param searchResults
	 * @param x
	 * @param isPDF
	 * @param xanNote
	 */
	private void searchNote(String pacId, EPubAgent epubAgent, ArrayList<String> spineIDs, 
			ArrayList<SearchResultWrapper> searchResults, int x, boolean isPDF, XanNote xanNote) {
		
		// Safety check just in case a method calling this does not do a pre-check
		if(!xanNote.doesHighlightedTextMatch(mSearchTerm)
				&& !xanNote.doesNoteMatch(mSearchTerm)) {
			return;
		}
		
		// Requires note text and a non-empty highlight, because the locator is found by searching
		// for the highlighted text.
		if(xanNote.noteText != null && !xanNote.highlightedText.isEmpty()) {
			
			String chapterRelativeHref = epubAgent.getManifest().getHrefById( spineIDs.get(x) );
			
			if(xanNote.chapterRelativeHref.equals(chapterRelativeHref)) {
				
				String chapterFullPath = epubAgent.getItemPath(x);
				
				HighlightsAndNotesSearchResult highlightsAndNotesSearchResult = new HighlightsAndNotesSearchResult();
				
				highlightsAndNotesSearchResult.note = xanNote;
				highlightsAndNotesSearchResult.chapSpineKey = spineIDs.get(x);
				
				// search highlighted text
				if(isPDF) {
					List<SearchResultWrapper> pdfSearchResults = searchPdfForString(xanNote.highlightedText, chapterFullPath);
					
					if(pdfSearchResults.size() <= 0) {
						return;
					}
					highlightsAndNotesSearchResult.searchResultWrapper = pdfSearchResults.get(0);
					highlightsAndNotesSearchResult.searchResultWrapper._pdfSearchResults.setPageTitle(epubAgent.getChapterTitle(x));
					highlightsAndNotesSearchResult.searchResultWrapper._pdfSearchResults.setChapSpineKey(spineIDs.get(x));
					highlightsAndNotesSearchResult.searchResultWrapper._pacID = pacId;
					highlightsAndNotesSearchResult.searchResultWrapper._pdfArticle = true;
					// True marks this as a match in the note text rather than the highlight.
					highlightsAndNotesSearchResult.isNoteResult = true;
				} else {
					
					List<SearchResultWrapper> xhtmlResults = searchXhtmlForString(xanNote.highlightedText, chapterFullPath, x);
					
					if(xhtmlResults.size() <= 0) {
						return;
					}
					
					highlightsAndNotesSearchResult.searchResultWrapper = xhtmlResults.get(0);
					highlightsAndNotesSearchResult.isNoteResult = true;
				}
				
				SearchResultWrapper wrapper = new SearchResultWrapper(highlightsAndNotesSearchResult);
				wrapper._pacID = pacId;
				searchResults.add(wrapper);
			}
		}
	}
	
	
	/**
	 * Parse failures are only printed; the agent's list is returned as populated so far, so the
	 * search continues.
	 */
	private List<XanNote> getHighlightsAndNotes(String cpid) {
		LocalUserNoteAgent localUserNoteAgent = new LocalUserNoteAgent(XanApplication.appContext);
		try {
			localUserNoteAgent.populateLocalUserNotes(cpid);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return localUserNoteAgent.getLocalUserXanNotes();
	}
	

	/**
	 * Opens epubs/<pacId> with EPubOpenTask, which reports back through mHandler, and blocks the
	 * worker thread until the handler sets mEPubInfo or mError or a stop is requested. mHandler is
	 * bound to the looper of the thread that built this object, so the wait ends only if that
	 * looper keeps running.
	 */
	private void loadEPub(String pacId) {
		// Cleared so that the previous pack's epub cannot end the wait loop at once.
		mEPubInfo = null;
		String filename = mCtx.getDir("epubs", Context.MODE_PRIVATE).getAbsolutePath() + "/" + pacId;
		File file = new File(filename);
		EPubOpenTask task;
    	task = new EPubOpenTask(mCtx, mHandler, mPrefs);
    	task.execute(file);
    	
    	// wait until the handler reports the epub as loaded or failed
    	while (mEPubInfo == null && mError == 0 && !mStop) {
    		if(Constants.DEBUG) Log.d(TAG, "Waiting for EPub to load...");
			try {
				// Polls once a second; an interrupt is ignored and the loop simply checks again.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				
			}
    	}
	}
	
	
	/**
	 * Wrapper method where searchTerm is retrieved from class
	 * member.
	 */
	private ArrayList<SearchResultWrapper> searchPdfForString(String pdfPath) {
		
		// Searches the PDF at pdfPath for the current term.
		return searchPdfForString(mSearchTerm, pdfPath);
	}
	
	
	
	/**
	 * This performs the actual pdf search
	 */
	private ArrayList<SearchResultWrapper> searchPdfForString(String searchTerm, String pdfPath) {

		ArrayList<SearchResultWrapper> resultArray = new ArrayList<SearchResultWrapper>();
		
		try {
			
			// Any exception is logged and leaves the list empty, so one unreadable PDF does not
			// end the whole search and callers can call size() without a null check.
			List<PdfSearchResult> pdfSearchResults = PdfContainer6.searchURLforString(pdfPath, searchTerm);
			
			for(PdfSearchResult pdfSearchResult : pdfSearchResults) {
				resultArray.add( new SearchResultWrapper(pdfSearchResult) );
			}
			
		} catch (Exception e) {
			Log.d(TAG, "PDF search result Exception: " + e.toString());
		}
		
		return resultArray;
	}
	
	/**
	 * Wrapper method that retrieves search term from class member
	 */
	private ArrayList<SearchResultWrapper> searchXhtmlForString(String filename, int x) {
	
		// Searches the XHTML file for the current term, with x as the spine index.
		return searchXhtmlForString(mSearchTerm, filename, x);
	}

	/**
	 * searches the xhtml file entitled by filename for searchTerm and adds found strings
	 * to arraylist and returns the arraylist
	 * 
	 * @param searchTerm
	 * @param filename
	 * @param x
	 * @return the list of search results
	 */
	private ArrayList<SearchResultWrapper> searchXhtmlForString(String searchTerm, String filename, int x) {
		Document doc;
		ArrayList<SearchResultWrapper> resultArray = new ArrayList<SearchResultWrapper>();

		try {
			// A file that cannot be read or parsed yields an empty list.
			doc = Jsoup.parse(new File(filename), "UTF-8");
		} catch (Exception e) {
			Log.d(TAG, "Failure opening xhtml file: " + e.toString());
			return resultArray;
		}

		try {
			// Jsoup matches each element's own text, case-insensitively; an element containing the
			// term twice still yields one result.
			Elements searchElements = doc.body().getElementsContainingOwnText(searchTerm);

			if (searchElements != null && searchElements.size() > 0) {
				for(Element element : searchElements) {
					resultArray.add( buildSearchResultForXHTML(element, "file://" + filename, x, searchTerm) );
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Failed to search all nodes: " + e.toString());
		}

		return resultArray;
	}

	/**
	 * Builds two locators for a hit. Example: in <html><body><div><p>a</p><p>foo
	 * term</p></div></body></html> with term "term", the second P gives textXpath
	 * "/HTML[1]/BODY[1]/DIV[1]/P[2]/text()[1]", textOffset 4, and, since P is selectable, the same
	 * path without "/text()[1]" as containerXpath with containerOffset 4.
	 */
	private SearchResultWrapper buildSearchResultForXHTML(Element element, String filename, int x, String searchTerm) {
		
		XHTMLSearchResult xhtmlSearchResult = new XHTMLSearchResult();
		
		Elements parentElements = element.parents();
		int ownNodeOffset = getNodeOffset(element);
		String ownText = element.ownText();
		
		boolean shouldAddParentNodeNumber = isSelectableElement(element);
		
		
		List<TextNode> textNodes = element.textNodes();
		String matchingNodeText = ownText;
		String htmlXPathString = "";
		
		int textNodeCount = 1;
		int textNodeOffset = 0;
		
		// Search element's textnode children
		for(TextNode textNode : textNodes) {
			// Case-insensitive search within each direct text node; the first node that contains
			// the term fixes the offset and its 1-based index.
			textNodeOffset = textNode.text().toUpperCase().indexOf(searchTerm.toUpperCase());
			if(textNodeOffset != -1) {
				textNodeCount = textNodes.indexOf(textNode) + 1;
				matchingNodeText = textNode.text();
				break;
			}
		}
		// no matching text node: offset falls back to 0
		if(textNodeOffset == -1) {
			textNodeOffset = 0;
		}
		
		// Each step is the upper-cased tag plus its 1-based position among same-tag siblings, from
		// getNodeOffset.
		htmlXPathString = "/" + element.tagName().toUpperCase() + "[" + ownNodeOffset + "]" 
						+ "/text()["+ textNodeCount +"]";
		
		
		String containerXPath = "";
		
		// A non-selectable element such as an A tag starts with an empty container path, which
		// begins at the first selectable ancestor instead.
		if(shouldAddParentNodeNumber) {
			containerXPath = "/" + element.tagName().toUpperCase() + "[" + ownNodeOffset + "]";
		}
		
		Iterator<Element> it = parentElements.iterator();
		int containerOffset = textNodeOffset;
		
		// build up the element and container xpath
		while(it.hasNext()) {
			Element parentElement = it.next();
			
			// calculate the container offset based on the first selectable parent element found
			if(!shouldAddParentNodeNumber && isSelectableElement(parentElement)) {
				// Offset is recomputed in the ancestor's full text, e.g. "see term" with the term
				// inside an A tag in a P gives 4.
				containerOffset = parentElement.text().toUpperCase().indexOf(searchTerm.toUpperCase());
				shouldAddParentNodeNumber = true;
			}
			
			int parentNodeOffset = getNodeOffset(parentElement);
			
			htmlXPathString = "/" + parentElement.tagName().toUpperCase() + "[" + parentNodeOffset + "]" 
							+ htmlXPathString;
			
			if(shouldAddParentNodeNumber) {
				containerXPath = "/" + parentElement.tagName().toUpperCase() + "[" + parentNodeOffset + "]" 
								+ containerXPath;
			}
		}
		
		// Relies on mEPubInfo being the loaded epub for this pack, which run() checks before any
		// search.
		String chapSpineKey = mEPubInfo.mEPubAgent.getSpine().get(x);
		
		xhtmlSearchResult.htmlTitle = mEPubInfo.mEPubAgent.getChapterTitle(x);
		xhtmlSearchResult.textXpath = htmlXPathString;
		xhtmlSearchResult.textOffset = textNodeOffset;
		xhtmlSearchResult.matchingNode = matchingNodeText;
		xhtmlSearchResult.containerXpath = containerXPath;
		xhtmlSearchResult.containerOffset = containerOffset;
		xhtmlSearchResult.chapSpineKey = chapSpineKey;
		
		SearchResultWrapper wrapper = new SearchResultWrapper(xhtmlSearchResult);
		wrapper._pacID = mEPubInfo.mEPubAgent.getPackID();
		return wrapper;
	}
	
	/**
	 * Returns the 1-based position of element among earlier siblings with the same tag; in
	 * <div><p/><span/><p/></div> the second P gives 2, and an element without a parent gives 1.
	 */
	private int getNodeOffset(Element element) {
		
		int ownNodeOffSet = 1;
		
		Element parentElement = element.parent();
		if(parentElement == null) {
			return ownNodeOffSet;
		}
		Elements childElements = element.parent().children();
		
		for(Element childElement : childElements) {
			// if the two elements are not equal and are the same element type include it in the count
			if(!childElement.equals(element) 
					&& childElement.tagName().toUpperCase().equals(element.tagName().toUpperCase())) {
				ownNodeOffSet++;
			} else if (childElement.equals(element)) {
				// reached the element itself, stop counting
				break;
			}
		}
		
		return ownNodeOffSet;
	}
	
	/**
	 * Only these tags can anchor containerXpath and containerOffset.
	 */
	private boolean isSelectableElement(Element element) {
		
		String tagName = element.tagName().toUpperCase();
		
		if(tagName.equals("EM") 
				|| tagName.equals("P")
				|| tagName.equals("H1")
				|| tagName.equals("H2")
				|| tagName.equals("H3")
				|| tagName.equals("H4")
				|| tagName.equals("H5")
				|| tagName.equals("H6")
				|| tagName.equals("LI")
				|| tagName.equals("TD")
				|| tagName.equals("SPAN")
				|| tagName.equals("BLOCKQUOTE")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Takes effect between packs, between spine items and during the epub load wait; a search
	 * already running in one spine item finishes first.
	 */
	public void stopExecution() {
		if (Constants.DEBUG) Log.d(TAG, "Stopping EPubSearcher Execution");
		mStop = true;
	}
	
	
	// Handles messages from the EPubOpenTask.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Progress is only logged.
			case Constants.HANDLER_INITIAL_PAGE_LOAD_PROGRESS:
				Log.d(TAG, "Received page load progress: " + (Integer)msg.obj);
				break;
			case Constants.HANDLER_EPUB_LOAD_ERROR:
				Log.d(TAG, "Epub didn't load.");
				// Ends the load wait in loadEPub and makes run() skip searching this pack.
				mError = 1;
				break;
			case Constants.HANDLER_EPUB_LOAD_COMPLETE:
				Log.d(TAG, "Finished loading EPub continue with execution.");
				// Load finished, copy variables!
				mEPubInfo = (EPubInfoObject)msg.obj;
				break;
			default:
				Log.d(TAG, "Received unknown handler message: " + msg.what);
			}
		};
	};
}
